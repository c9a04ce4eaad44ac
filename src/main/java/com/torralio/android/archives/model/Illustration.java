/*
 * Builds illustrations from JSON through the null-checked factory or from a Parcel through
 * CREATOR; the constructors are private, and Atom does all the field reading.
 */
package com.torralio.android.archives.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One illustration of a portfolio: an Atom read from the portfolio's illustrations.
 */
public class Illustration extends Atom {

	public static final Parcelable.Creator<Illustration> CREATOR = new Parcelable.Creator<Illustration>() {
		public Illustration createFromParcel(Parcel in) {
			return new Illustration(in);
		}

		public Illustration[] newArray(int size) {
			return new Illustration[size];
		}
	};

	private Illustration(JSONObject jsonObject) {
		super(jsonObject);
	}

	private Illustration(Parcel in) {
		super(in);
	}

	public static Illustration createFromJSON(JSONObject jsonObject) {
		// A null object fails here, before Atom's constructor is reached.
		if (jsonObject == null) {
			throw new NullPointerException();
		}

		return new Illustration(jsonObject);
	}
}
