/*
 * Parses a grouped item: the Content fields plus a mixed list of child contents and a list of
 * ImageHQ entries. Each child JSON object is routed by its "type" value to the matching factory,
 * so the list can hold Article, Video, Infographic and PortFolio instances side by side.
 * getHighlightFromResources loads the same structure from a metadata JSON file on disk. When
 * parceling, writeList records each element's class so that readList can recreate the right
 * subclass.
 */
package com.torralio.android.archives.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.torralio.android.archives.Config;

public class Highlight extends Content {
	public static final String TYPE = "temps_fort";
	
	// Json keys
	private static final String TYPE_KEY = "type";
	private static final String CONTENT = "content";
	private static final String IMAGES_HQ = "images_hq";
	
	// Attributes
	private final List<? super Content> contentsList;
	/**
	 * Null when the JSON lacks an "images_hq" array; the Parcel constructor always sets a list
	 * here, as it does for contentsList.
	 */
	private final ArrayList<ImageHQ> imagesHQList;
	
	public static final Parcelable.Creator<Highlight> CREATOR = new Parcelable.Creator<Highlight>() {
		public Highlight createFromParcel(Parcel in) {
			return new Highlight(in);
		}
		
		public Highlight[] newArray(int size) {
			return new Highlight[size];
		}
	};
	
	private Highlight(JSONObject jsonObject) {
		super(jsonObject);
		
		this.contentsList = initContentsList(jsonObject);
		this.imagesHQList = initImagesHQList(jsonObject);
	}
	
	private Highlight(Parcel in) {
		super(in);
		
		this.contentsList = new ArrayList<Content>();
		// Each child is rebuilt through its own class's CREATOR, so an Article comes back as an
		// Article.
		in.readList(this.contentsList, Content.class.getClassLoader());
		this.imagesHQList = new ArrayList<ImageHQ>();
		in.readList(this.imagesHQList, ImageHQ.class.getClassLoader());
	}
	
	public static Highlight createFromJSON(JSONObject jsonObject) {
		if (jsonObject == null) {
			throw new NullPointerException();
		}
		
		return new Highlight(jsonObject);
	}
	
	/**
	 * Returns null when the metadata file is missing or unreadable, or when its text is not valid
	 * JSON; both failures are only printed.
	 */
	public static Highlight getHighlightFromResources(int highlightId) {
		Highlight res = null;
		
		FileInputStream is = null;
		
		try {
			File jsonFile = new File(Resource.getFolder(highlightId), Config.METADATA_FILE_NAME);
			is = new FileInputStream(jsonFile);
			if (jsonFile != null) {
				// IOUtils.toString without a charset decodes the file with the platform default
				// charset.
				String json = IOUtils.toString(is);
				JSONObject jsonObject = new JSONObject(json);
				res = Highlight.createFromJSON(jsonObject);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// closeQuietly accepts null, which covers the case where opening the file threw.
			IOUtils.closeQuietly(is);
		}
		
		return res;
	}
	
	/*
	 * Getters
	 */
	public List<? super Content> getContentsList() {
		return contentsList;
	}

	public ArrayList<ImageHQ> getImagesHQList() {
		return imagesHQList;
	}

	/*
	 * Json parsing methods
	 */
	private List<? super Content> initContentsList(JSONObject jsonObject) {
		// Null when the JSON lacks a "content" array; entries that are not objects are skipped.
		List<? super Content> res = null;
		
		JSONArray contentsJsonArray = jsonObject.optJSONArray(CONTENT);
		
		if (contentsJsonArray != null) {
			res = new ArrayList<Content>(contentsJsonArray.length());
			
			for (int i = 0 ; i < contentsJsonArray.length() ; i++) {
				JSONObject contentJsonObject = contentsJsonArray.optJSONObject(i);
				
				if (contentJsonObject != null) {
					String type = contentJsonObject.optString(TYPE_KEY);
					
					if (type != null) {
						// Both article type values map to Article, and unknown types are dropped,
						// so [{"type":"article"},{"type":"podcast"}] yields one child.
						if (type.equals(Article.TYPE) || type.equals(Article.TYPE_ARCHIVE)) {
							res.add(Article.createFromJSON(contentJsonObject));
						} else if (type.equals(Video.TYPE)) {
							res.add(Video.createFromJSON(contentJsonObject));
						} else if (type.equals(Infographic.TYPE)) {
							res.add(Infographic.createFromJSON(contentJsonObject));
						} else if (type.equals(PortFolio.TYPE)) {
							res.add(PortFolio.createFromJSON(contentJsonObject));
						}
					}
				}
			}
		}
		
		return res;
	}
	
	private ArrayList<ImageHQ> initImagesHQList(JSONObject jsonObject) {
		ArrayList<ImageHQ> res = null;
		
		JSONArray jsonArray = jsonObject.optJSONArray(IMAGES_HQ);
		
		if (jsonArray != null) {
			res = new ArrayList<ImageHQ>(jsonArray.length());
			
			for (int i = 0 ; i < jsonArray.length() ; i++) {
				JSONObject imageHQJsonObject = jsonArray.optJSONObject(i);
				
				if (imageHQJsonObject != null) {
					res.add(ImageHQ.createFromJSON(imageHQJsonObject));
				}
			}
		}
		
		return res;
	}
	
	
	/*
	 * toString
	 */
	@Override
	public String toString() {
		return "Highlight [contentsList=" + contentsList + ", imagesHQList="
				+ imagesHQList + ", id=" + id + ", title=" + title
				+ ", publicationDate=" + publicationDate + ", tab=" + tab
				+ ", pitch=" + pitch + ", socialLink=" + socialLink + "]";
	}
	
	/*
	 * Parcelable
	 */
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Content fields go first, then the children, then the images, matching the Parcel
		// constructor.
		super.writeToParcel(dest, flags);
		
		dest.writeList(contentsList);
		dest.writeList(imagesHQList);
	}
}
