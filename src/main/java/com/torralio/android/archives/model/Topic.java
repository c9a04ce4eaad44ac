/*
 * Models a topic read from JSON, with an id, a title, a social link, a list of sections and a list
 * of HQ images, and passes it between Android components as a Parcelable. createFromJSON and
 * getTopicFromResources, which reads the metadata file in a resource folder, both go through the
 * private JSON constructor. That constructor hands the two arrays to initSectionsList and
 * initImagesHQList. writeToParcel and the Parcel constructor must handle the fields in the same
 * order: id, title, social link, sections, then images.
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

/**
 * Definition of the json tree structure of a topic.
 *
 */
public class Topic implements Parcelable {

	/**
	 * JSON keys: the title is read from "titre" and the sections from "content", not from keys
	 * that match the field names.
	 */
	private static final String ID = "id";
	private static final String TITLE = "titre";
	private static final String SECTIONS = "content";
	private static final String SOCIAL_LINK = "link";
	private static final String IMAGES_HQ = "images_hq";
	
	public static final Parcelable.Creator<Topic> CREATOR = new Creator<Topic>() {
		
		@Override
		public Topic[] newArray(int size) {
			return new Topic[size];
		}
		
		@Override
		public Topic createFromParcel(Parcel source) {
			return new Topic(source);
		}
	};

	protected final int id;
	protected final String title;
	protected final String socialLink;

	private final List<Section> sectionsList;
	private final ArrayList<ImageHQ> imagesHQList;

	/**
	 * Constructor used to parse json tree
	 * 
	 * @param object
	 *            json object
	 */
	private Topic(JSONObject object) {
		// optInt and optString never throw on a missing key: the id becomes 0 and the title or
		// link becomes an empty string.
		this.id = object.optInt(ID);
		this.title = object.optString(TITLE);
		this.socialLink = object.optString(SOCIAL_LINK);
		
		// Each list is null when its key is missing or its value is not an array.
		this.sectionsList = initSectionsList(object);
		this.imagesHQList = initImagesHQList(object);
	}

	private Topic(Parcel source) {
		// Reads in the same order that writeToParcel writes; changing one without the other shifts
		// every later field.
		id = source.readInt();
		title = source.readString();
		socialLink = source.readString();

		sectionsList = new ArrayList<Section>();
		source.readList(sectionsList, Section.class.getClassLoader());
		
		imagesHQList = new ArrayList<ImageHQ>();
		source.readList(imagesHQList, ImageHQ.class.getClassLoader());
	}

	/**
	 * Convert a json object to a topic object. Throw an error if the object is
	 * null.
	 * 
	 * @param jsonObject
	 *            json object.
	 * @return the converted topic.
	 */
	public static Topic createFromJSON(JSONObject jsonObject) {
		if (jsonObject == null) {
			throw new NullPointerException();
		}

		return new Topic(jsonObject);
	}
	
	/**
	 * creates an object representig a topic from resources
	 * @param idResource of the needed topic
	 * @return topic object
	 */
	public static Topic getTopicFromResources(int idResource) {
		// Returns null when the metadata file cannot be opened or read, or when its text is not a
		// JSON object; the exception is only printed.
		Topic topic = null;
		FileInputStream fis = null;
		try {
			File data = new File(Resource.getFolder(idResource), Config.METADATA_FILE_NAME);
			fis = new FileInputStream(data);
			if (fis != null) {
				String topicString = IOUtils.toString(fis);
				topic = new Topic(new JSONObject(topicString));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// closeQuietly ignores a null stream, so this also works when the FileInputStream
			// constructor threw.
			IOUtils.closeQuietly(fis);
		}
		return topic;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public List<Section> getSectionsList() {
		return sectionsList;
	}

	public String getSocialLink() {
		return socialLink;
	}

	public ArrayList<ImageHQ> getImagesHQList() {
		return imagesHQList;
	}
	
	private List<Section> initSectionsList(JSONObject object) {
		List<Section> result = null;
		// Entries that are not JSON objects are skipped, so the list can be shorter than the
		// array: [{...}, 5, {...}] gives two sections.
		JSONArray jsonContentArray = object.optJSONArray(SECTIONS);
		JSONObject section;
		if(jsonContentArray != null) {
			result = new ArrayList<Section>(jsonContentArray.length());			
			for(int i = 0 ; i < jsonContentArray.length() ; i++) {
				section = jsonContentArray.optJSONObject(i);
				if (section != null) {
					result.add(Section.createFromJSON(section));
				}
			}
		}
		return result;
	}
	
	private ArrayList<ImageHQ> initImagesHQList(JSONObject object) {
		ArrayList<ImageHQ> result = null;
		// Same rules as the sections list: null when there is no array, and entries that are not
		// objects are skipped.
		JSONArray jsonImagesHQArray = object.optJSONArray(IMAGES_HQ);
		JSONObject imageHQObject;
		if(jsonImagesHQArray != null) {
			result= new ArrayList<ImageHQ>(jsonImagesHQArray.length());			
			for (int i = 0; i < jsonImagesHQArray.length(); i++) {
				imageHQObject = jsonImagesHQArray.optJSONObject(i);
				if (imageHQObject != null) {
					result.add(ImageHQ.createFromJSON(imageHQObject));
				}
			}
		}
		return result;
	}

	@Override
	public String toString() {
		return "Topic [id=" + id + ", title=" + title + ", sectionsList="
				+ sectionsList + ", imagesHQList=" + imagesHQList + "]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeString(socialLink);
		// writeList stores each element's class with it, so readList can rebuild the items with
		// the given class loader.
		dest.writeList(this.sectionsList);
		dest.writeList(this.imagesHQList);
	}

}
