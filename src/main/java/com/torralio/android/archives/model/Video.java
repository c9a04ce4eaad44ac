package com.torralio.android.archives.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Definition of the json tree structure of a video.
 *
 */
public class Video extends Content {
	
	public static final String TYPE = "video";

	private static final String EMBED_SOURCE = "embed_source";
	private static final String URL = "url";
	private static final String COPYRIGHT = "copyright";
	private static final String DUREE = "duree";
	
	public static final Parcelable.Creator<Video> CREATOR = new Creator<Video>() {
		
		@Override
		public Video[] newArray(int size) {
			return new Video[size];
		}
		
		@Override
		public Video createFromParcel(Parcel source) {
			return new Video(source);
		}
	};
	
	private final String embedSource;
	private final String url;
	private final String copyright;
	/**
	 * Kept as the raw string from the "duree" key and not parsed into a number.
	 */
	private final String duree;

	/**
	 * Constructor used to parse json tree
	 * 
	 * @param object
	 *            json object
	 */
	private Video(JSONObject object) {
		super(object);
		
		// optString gives an empty string for a missing key, so none of these four fields is null
		// after JSON parsing.
		this.embedSource = object.optString(EMBED_SOURCE);
		this.url = object.optString(URL);
		this.copyright = object.optString(COPYRIGHT);
		this.duree = object.optString(DUREE);
	}
	
	private Video(Parcel source) {
		// Reads after the superclass's fields, in the order that writeToParcel writes them.
		super(source);
		
		this.embedSource = source.readString();
		this.url = source.readString();
		this.copyright = source.readString();
		this.duree = source.readString();
	}

	/**
	 * Convert a json object to a video object. Throw an error if the object is
	 * null.
	 * @param jsonObject
	 *            json object.
	 * @return the converted video.
	 */
	public static Video createFromJSON(JSONObject jsonObject) {
		if (jsonObject == null) {
			throw new NullPointerException();
		}

		return new Video(jsonObject);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public String getEmbedSource() {
		return embedSource;
	}

	public String getUrl() {
		return url;
	}

	public String getCopyright() {
		return copyright;
	}

	public String getDuree() {
		return duree;
	}

	@Override
	public String toString() {
		return "Video [embedSource=" + embedSource + ", copyright="
				+ copyright + ", id=" + id + ", title=" + title
				+ ", publicationDate=" + publicationDate + ", tab=" + tab
				+ ", pitch=" + pitch + ", socialLink=" + socialLink + "]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parent fields go first, matching the Parcel constructor, which calls super(source)
		// before reading these strings.
		super.writeToParcel(dest, flags);
		dest.writeString(this.embedSource);
		dest.writeString(this.url);
		dest.writeString(this.copyright);
		dest.writeString(this.duree);
	}


}
