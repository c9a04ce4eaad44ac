/*
 * Holds one media entry of an article: a numeric id plus file name, caption, description and
 * source strings, read from a JSON object or a Parcel. Article builds its atom list through
 * createFromJSON and restores it through CREATOR. The Parcel constructor reads the fields in the
 * exact order that writeToParcel writes them.
 */
package com.torralio.android.archives.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Atom implements Parcelable {
	// Json keys
	private static final String ID = "id";
	private static final String FILENAME = "filename";
	private static final String CAPTION = "legende";
	private static final String DESCRIPTION = "description";
	private static final String SOURCE = "source";
	
	// Attributes
	private final int id;
	private final String fileName;
	private final String caption;
	private final String description;
	private final String source;
	
	public static final Parcelable.Creator<Atom> CREATOR = new Parcelable.Creator<Atom>() {
		public Atom createFromParcel(Parcel in) {
			return new Atom(in);
		}
		
		public Atom[] newArray(int size) {
			return new Atom[size];
		}
	};
	
	/**
	 * Missing keys do not fail: optInt yields 0 and optString yields an empty string.
	 */
	protected Atom(JSONObject jsonObject) {
		this.id = jsonObject.optInt(ID);
		this.fileName = jsonObject.optString(FILENAME);
		this.caption = jsonObject.optString(CAPTION);
		this.description = jsonObject.optString(DESCRIPTION);
		this.source = jsonObject.optString(SOURCE);
	}
	
	protected Atom(Parcel in) {
		this.id = in.readInt();
		this.fileName = in.readString();
		this.caption = in.readString();
		this.description = in.readString();
		this.source = in.readString();
	}
	
	/**
	 * Throws NullPointerException on null rather than letting the constructor fail on its first
	 * field.
	 */
	public static Atom createFromJSON(JSONObject jsonObject) {
		if (jsonObject == null) {
			throw new NullPointerException();
		}
		
		return new Atom(jsonObject);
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
	
	public String getCaption() {
		return caption;
	}

	public String getDescription() {
		return description;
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
	
	/**
	 * The write order id, fileName, caption, description, source must match the Parcel
	 * constructor.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(fileName);
		dest.writeString(caption);
		dest.writeString(description);
		dest.writeString(source);
	}
}
