/*
 * Describes a high-quality image by its id and source URL, and maps that id to a local file named
 * by the id plus "_hq". Download code can check a folder for that file through the static or
 * instance helpers, which all build the same name. getImageHQToDownload picks the entry whose file
 * is still missing.
 */
package com.torralio.android.archives.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class ImageHQ implements Parcelable {
	// For file name
	private static final String HQ_SUFFIX = "_hq";
	
	// Json keys
	private static final String ID = "id";
	/**
	 * The image URL arrives under the JSON key "src".
	 */
	private static final String URL = "src";
	
	// Attributes
	private final int id;
	private final String url;
	
	public static final Parcelable.Creator<ImageHQ> CREATOR = new Parcelable.Creator<ImageHQ>() {
		public ImageHQ createFromParcel(Parcel in) {
			return new ImageHQ(in);
		}
		
		public ImageHQ[] newArray(int size) {
			return new ImageHQ[size];
		}
	};
	
	/**
	 * A missing id reads as 0 and a missing src reads as an empty string.
	 */
	private ImageHQ(JSONObject jsonObject) {
		this.id = jsonObject.optInt(ID);
		this.url = jsonObject.optString(URL);
	}
	
	private ImageHQ(Parcel in) {
		this.id = in.readInt();
		this.url = in.readString();
	}
	
	public static ImageHQ createFromJSON(JSONObject jsonObject) {
		if (jsonObject == null) {
			throw new NullPointerException();
		}
		
		return new ImageHQ(jsonObject);
	}
	
	/*
	 * Utils methods
	 */
	/**
	 * The image of this id in the list while it is not yet in the folder; null once it is there,
	 * so nothing is queued for it.
	 */
	public static ImageHQ getImageHQToDownload(List<ImageHQ> imagesHQList, int imageId, File dir) {
		// A null list throws here. Because the file check depends only on the id, duplicate
		// entries with one id all give the same answer.
		for (ImageHQ imageHQ : imagesHQList) {
			if (imageHQ.getId() == imageId && !imageHQ.isAlreadyDownload(dir)) {
				return imageHQ;
			}
		}
		return null;
	}

	/**
	 * Id 42 maps to "42_hq" inside fileDirPath, the same name that getFileName(42) returns.
	 */
	public static boolean isAlreadyDownload(String fileDirPath, int imageId) {
		File file = new File(fileDirPath, imageId + HQ_SUFFIX);
		return file.exists();
	}

	public static String getFileName(int imageId) {
		return imageId + HQ_SUFFIX;
	}
	
	/*
	 * Getters
	 */
	public int getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}
	
	/**
	 * Checks whether the file that getFile(dir) would return exists, without creating anything.
	 */
	public boolean isAlreadyDownload(File dir) {
		File file = new File(dir, getId() + HQ_SUFFIX);
		return file.exists();
	}
	
	public boolean isAlreadyDownload(String parentFolderName) {
		File file = new File(parentFolderName, getId() + HQ_SUFFIX);
		return file.exists();
	}
	
	public String getFileName() {
		return id + HQ_SUFFIX;
	}
	
	public File getFile(File dir) {
		return new File(dir, getId() + HQ_SUFFIX);
	}
	
	public File getFile(String parentFolderName) {
		return new File(parentFolderName, getId() + HQ_SUFFIX);
	}
	
	/*
	 * toString
	 */
	@Override
	public String toString() {
		return "ImageHQ [id=" + id + ", url=" + url + "]";
	}
	
	/*
	 * Parcelable
	 */
	public int describeContents() {
		return 0;
	}
	
	/**
	 * The order id then url matches the Parcel constructor.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(url);
	}
}
