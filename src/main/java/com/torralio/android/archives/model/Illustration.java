package com.torralio.android.archives.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One illustration of a portfolio. A missing JSON key gives 0 for the id and an empty string for
 * text fields.
 */
public class Illustration implements Parcelable {
	// Json keys
	private static final String ID = "id";
	private static final String FILENAME = "filename";
	private static final String SOURCE = "source";

	// Attributes
	private final int id;
	private final String fileName;
	private final String source;

	public static final Parcelable.Creator<Illustration> CREATOR = new Parcelable.Creator<Illustration>() {
		public Illustration createFromParcel(Parcel in) {
			return new Illustration(in);
		}

		public Illustration[] newArray(int size) {
			return new Illustration[size];
		}
	};

	private Illustration(JSONObject jsonObject) {
		this.id = jsonObject.optInt(ID);
		this.fileName = jsonObject.optString(FILENAME);
		this.source = jsonObject.optString(SOURCE);
	}

	private Illustration(Parcel in) {
		// The fields are read in the same order writeToParcel writes them; keep the two in step.
		this.id = in.readInt();
		this.fileName = in.readString();
		this.source = in.readString();
	}

	public static Illustration createFromJSON(JSONObject jsonObject) {
		if (jsonObject == null) {
			throw new NullPointerException();
		}

		return new Illustration(jsonObject);
	}

	/*
	 * Getters
	 */
	public int getId() {
		return id;
	}

	public String getFileName() {
		return fileName;
	}

	public String getSource() {
		return source;
	}

	/*
	 * Parcelable
	 */
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(fileName);
		dest.writeString(source);
	}
}
