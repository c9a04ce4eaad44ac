/*
 * Jackson mapper that ignores unknown JSON properties, accepts a single value where an array is
 * expected, and reads and writes dates as ISO-8601.
 */
package com.torralio.androidapp.account.net;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.util.ISO8601DateFormat;

/**
 * Jackson Object mapper
 */
public class LmfrMapper extends ObjectMapper {

	/**
	 * Object mapper constructor
	 */
	public LmfrMapper() {
		disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
		enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
		setDateFormat(new ISO8601DateFormat());
	}

}
