/*
 * Sends a login as a Volley POST whose body is the form-encoded username, password and remember
 * flag, and is never cached. The JSON reply is decoded into an AuthenticationResponse by a lenient
 * Jackson mapper. Each Set-Cookie header is converted from java.net.HttpCookie into an Apache
 * BasicClientCookie and attached to that result. The result is then handed to the success
 * listener.
 */
package com.torralio.androidapp.account.net;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.util.ISO8601DateFormat;

import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * Authentication service
 */
public class AuthenticationRequest extends Request<AuthenticationResponse> {

	/**
	 * Compared with equals, so it is case-sensitive: only headers spelled exactly like this are
	 * collected as cookies.
	 */
	private static final String COOKIE_HEADER_KEY = "Set-Cookie";

	private static final String PARAM_USERNAME = "login";
	private static final String PARAM_PASSWORD = "password";
	/**
	 * A complete name=value pair that is appended verbatim, unlike the other two names whose
	 * values are URL-encoded.
	 */
	private static final String PARAM_REMEMBER = "remember=1";

	/** Listener callback */
	private Response.Listener<AuthenticationResponse> listener;

	/** Jackon object mapper */
	protected LmfrMapper mMapper;

	/** Form body holding the credentials */
	private final String mBody;

	/**
	 * Creates a new authentication request.
	 * @param url the url
	 * @param username the username
	 * @param password the password
	 * @param listener the listener
	 * @param errorListener the error callback
	 */
	public AuthenticationRequest(String url, String username, String password, Response.Listener<AuthenticationResponse> listener,
			Response.ErrorListener errorListener) {
		// Authentication request is a POST request: the credentials go in its body, not in the URL
		super(Method.POST, url, errorListener);
		// For example, username "a b" and password "x&y" give
		// "login=a+b&password=x%26y&remember=1", because URLEncoder turns a space into + and &
		// into %26.
		mBody = PARAM_USERNAME + "=" + encodeParam(username) + "&" + PARAM_PASSWORD + "="
				+ encodeParam(password) + "&" + PARAM_REMEMBER;
		this.listener = listener;
		// The LmfrMapper constructor already applies these three settings, so repeating them
		// leaves the mapper unchanged.
		mMapper = new LmfrMapper();
		mMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
		mMapper.enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
		mMapper.setDateFormat(new ISO8601DateFormat());

		// Doesn't need to be cached, but to be sent to the server
		setShouldCache(false);
	}

	/**
	 * Null is returned as is; every Java platform supports UTF-8, so the catch exists only to
	 * satisfy the checked exception.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public byte[] getBody() {
		try {
			// Volley's default body content type is application/x-www-form-urlencoded, which
			// matches the format of mBody.
			return mBody.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Response<AuthenticationResponse> parseNetworkResponse(NetworkResponse response) {
		AuthenticationResponse res = new AuthenticationResponse();
		try {
			// The charset comes from the Content-Type header; Volley's parseCharset falls back to
			// ISO-8859-1 when none is given.
			String jsonStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			res = mMapper.readValue(jsonStr, AuthenticationResponse.class);

			if (response.apacheHeaders != null) {
				res.setCookies(getCookies(response.apacheHeaders));
			}
		} catch (Exception e) {
			res.getError().setMessage("Encoding parsing server response");
		}

		return Response.success(res, HttpHeaderParser.parseCacheHeaders(response));
	}

	/**
	 * Returns an empty list, never null, when headerList is null or has no Set-Cookie entry.
	 */
	public List<Cookie> getCookies(Header[] headerList) {
		List<Cookie> cookiesList = new ArrayList<Cookie>();

		if (headerList != null) {
			for (Header header : headerList) {
				String key = header.getName();
				String value = header.getValue();

				if (COOKIE_HEADER_KEY.equals(key)) {
					cookiesList.add(parseCookie(value));
				}
			}
		}

		return cookiesList;
	}

	private Cookie parseCookie(String value) {
		Cookie cookie = null;
		// One header can hold several cookies, but only the first one parsed is kept.
		List<HttpCookie> parsedCookies = HttpCookie.parse(value);

		if (parsedCookies != null && parsedCookies.size() > 0) {
			HttpCookie httpCookie = parsedCookies.get(0);
			cookie = new BasicClientCookie(httpCookie.getName(), httpCookie.getValue());
			// Max-Age counts seconds from now; -1 (none given) leaves a session cookie.
			((BasicClientCookie) cookie).setExpiryDate(httpCookie.getMaxAge() < 0 ? null
					: new Date(System.currentTimeMillis() + httpCookie.getMaxAge() * 1000L));
			((BasicClientCookie) cookie).setPath(httpCookie.getPath());
			((BasicClientCookie) cookie).setDomain(httpCookie.getDomain());
			((BasicClientCookie) cookie).setComment(httpCookie.getComment());
			((BasicClientCookie) cookie).setVersion(httpCookie.getVersion());
			((BasicClientCookie) cookie).setSecure(httpCookie.getSecure());
		}

		return cookie;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void deliverResponse(AuthenticationResponse response) {
		// Volley calls this on its delivery thread, which is the main thread by default.
		listener.onResponse(response);
	}

}
