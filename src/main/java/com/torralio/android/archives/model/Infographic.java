/*
 * Content subclass for an illustrated item that adds an illustration id and a file name, read from
 * JSON or from a Parcel. Highlight creates it for child entries whose type equals TYPE, and
 * CREATOR rebuilds it from the parceled form.
 */
package com.torralio.android.archives.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Infographic extends Content {
	public static final String TYPE = "infographie";
	
	// Json keys
	private static final String ILLUSTRATION = "illustration";
	private static final String FILENAME = "filename";
	
	// Attributes
	private final int illustrationId;
	private final String fileName;
	
	public static final Parcelable.Creator<Infographic> CREATOR = new Parcelable.Creator<Infographic>() {
		public Infographic createFromParcel(Parcel in) {
			return new Infographic(in);
		}
		
		public Infographic[] newArray(int size) {
			return new Infographic[size];
		}
	};
	
	private Infographic(JSONObject jsonObject) {
		super(jsonObject);
		
		// Absent keys give an illustration id of 0 and an empty file name.
		this.illustrationId = jsonObject.optInt(ILLUSTRATION);
		this.fileName = jsonObject.optString(FILENAME);
	}
	
	/**
	 * Reads its two fields after the Content fields, in the order that writeToParcel writes them.
	 */
	private Infographic(Parcel in) {
		super(in);
		
		this.illustrationId = in.readInt();
		this.fileName = in.readString();
	}
	
	/**
	 * Null input throws NullPointerException before parsing starts.
	 */
	public static Infographic createFromJSON(JSONObject jsonObject) {
		if (jsonObject == null) {
			throw new NullPointerException();
		}
		
		return new Infographic(jsonObject);
	}
	
	/*
	 * Getters
	 */
	public int getIllustrationId() {
		return illustrationId;
	}

	public String getFileName() {
		return fileName;
	}
	
	/*
	 * toString
	 */
	@Override
	public String toString() {
		return "Infographic [illustrationId=" + illustrationId
				+ ", fileName=" + fileName + ", id=" + id + ", title="
				+ title + ", publicationDate=" + publicationDate + ", tab="
				+ tab + ", pitch=" + pitch + ", socialLink=" + socialLink
				+ "]";
	}
	
	/*
	 * Parcelable
	 */
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The superclass fields go first so that super(in) in the Parcel constructor reads them
		// back in the right order.
		super.writeToParcel(dest, flags);
		
		dest.writeInt(illustrationId);
		dest.writeString(fileName);
	}
}
