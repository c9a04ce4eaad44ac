/*
 * Base model for published items, shared by Article, Infographic and Highlight. It is parsed from
 * a JSON object or rebuilt from a Parcel. The subclass constructors call the matching super
 * constructor first, and their writeToParcel calls super first, so a Parcel holds the Content
 * fields ahead of any subclass fields. Raw date strings are kept as received and converted only by
 * the formatted getters, which getCaption joins with the source into one line.
 */
package com.torralio.android.archives.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.torralio.android.archives.App;
import com.torralio.android.archives.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Content implements Parcelable {
	// Dates formats
	private static final DateFormat CONTENT_DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	/**
	 * Example: "2014-03-05T14:30:00" parses with the first formatter and prints as "05.03.2014 à
	 * 14:30"; both formatters use the default locale and time zone.
	 */
	private static final DateFormat DISPLAY_DATE_FORMATTER = new SimpleDateFormat("dd.MM.yyyy 'à' HH:mm");
	
	// Json keys
	private static final String ID = "id";
	private static final String TITLE = "titre";
	private static final String TAB = "onglet";
	private static final String PUBLICATION = "publication";
	private static final String PREMIERE_PUBLICATION = "date_premiere_publication";
	private static final String PITCH = "chapo";
	private static final String AUTHORS_LIST = "signatures";
	private static final String AUTHOR_NAME = "signature_complete";
	private static final String LINK = "link";
	private static final String SOURCE = "source";
	
	// Attributes
	protected final int id;
	protected final String title;
	protected final String tab;
	protected final String publicationDate;
	protected final String premierePublicationDate;
	protected final String pitch;
	/**
	 * Null when the JSON has no "signatures" array; the Parcel constructor always sets a list.
	 */
	private final List<String> authorsList;
	protected final String socialLink;
	protected final String source;
	
	public static final Parcelable.Creator<Content> CREATOR = new Parcelable.Creator<Content>() {
		public Content createFromParcel(Parcel in) {
			return new Content(in);
		}
		
		public Content[] newArray(int size) {
			return new Content[size];
		}
	};
	
	/**
	 * Absent keys give 0 for the id and empty strings for the other fields, so no read here fails.
	 */
	protected Content(JSONObject jsonObject) {
		this.id = jsonObject.optInt(ID);
		this.title = jsonObject.optString(TITLE);
		this.tab = jsonObject.optString(TAB);
		this.publicationDate = jsonObject.optString(PUBLICATION);
		this.premierePublicationDate = jsonObject.optString(PREMIERE_PUBLICATION);
		this.pitch = jsonObject.optString(PITCH);
		this.socialLink = jsonObject.optString(LINK);
		this.source = jsonObject.optString(SOURCE);
		this.authorsList = initAuthorsList(jsonObject);
	}
	
	/**
	 * The read order must mirror writeToParcel field for field; subclasses read their own fields
	 * right after this returns.
	 */
	protected Content(Parcel in) {
		this.id = in.readInt();
		this.title = in.readString();
		this.tab = in.readString();
		this.publicationDate = in.readString();
		this.premierePublicationDate = in.readString();
		this.pitch = in.readString();
		this.socialLink = in.readString();
		this.source = in.readString();
		this.authorsList = new ArrayList<String>();
		in.readStringList(this.authorsList);
	}
	
	public static Content createFromJSON(JSONObject jsonObject) {
		if (jsonObject == null) {
			throw new NullPointerException();
		}
		
		return new Content(jsonObject);
	}
	
	/*
	 * Getters
	 */
	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
	
	public String getTab() {
		return tab;
	}
	
	/**
	 * Falls back to the raw string when parsing fails, so an empty date comes back as an empty
	 * string after a printed stack trace.
	 */
	public String getPublicationDateFormatted() {
		String res = publicationDate;
		
		try {
			// DateFormat.parse reads from the start of the string and may ignore trailing text,
			// such as a zone suffix after the seconds.
			Date contentDate = CONTENT_DATE_FORMATTER.parse(publicationDate);
			res = DISPLAY_DATE_FORMATTER.format(contentDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return res;
	}
	
	public String getPremierePublicationDateFormatted() {
		String res = premierePublicationDate;
		
		try {
			Date contentDate = CONTENT_DATE_FORMATTER.parse(premierePublicationDate);
			res = DISPLAY_DATE_FORMATTER.format(contentDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return res;
	}
	
	/**
	 * Joins the parts that are present as source | premiere date - update label plus update date,
	 * and drops blank parts together with their separators. Example: with source "AFP" and only a
	 * premiere date of "05.03.2014 à 14:30", the result is "AFP | 05.03.2014 à 14:30".
	 */
	public String getCaption(){
		String res = "";
		
		if (StringUtils.isNotBlank(getPublicationDateFormatted())) {
			res += App.getAppContext().getString(R.string.update) + getPublicationDateFormatted();
		}
		
		if (StringUtils.isNotBlank(getPremierePublicationDateFormatted())) {
			res = getPremierePublicationDateFormatted() + (res.equals("") ? "" : " - " + res);
		}
		
		if (StringUtils.isNotBlank(getSource())) {
			res = getSource() + (res.equals("") ? "" : " | " + res);
		}
		
		return res;
	}
	
	/**
	 * Starts with the by label and then adds the names. For [A, B, C], index 0 is followed by ",
	 * ", index 1 (size - 2) by the and label, and the last name by nothing, giving "A, B and C". A
	 * single name gets no separator, and a null or empty list gives an empty string.
	 */
	public String getAuthorsListFormatted() {
		String res = "";
		
		if (authorsList != null && !authorsList.isEmpty()) {
			res = App.getAppContext().getString(R.string.by) + " ";
			
			for (int i = 0 ; i < authorsList.size() ; i++) {
				res += authorsList.get(i);
				
				if (i < authorsList.size() - 2) {
					res += ", ";
				} else if (i == authorsList.size() - 2) {
					res += " " + App.getAppContext().getString(R.string.and) + " ";
				}
			}
		}
		
		return res;
	}

	public String getPitch() {
		return pitch;
	}

	public String getSocialLink() {
		return socialLink;
	}
	
	public String getSource() {
		return source;
	}
	
	/*
	 * Json parsing methods
	 */
	private List<String> initAuthorsList(JSONObject jsonObject) {
		// Skips entries that are not objects and signature names that are blank; returns null when
		// the array key is absent.
		List<String> res = null;
		
		JSONArray jsonArray = jsonObject.optJSONArray(AUTHORS_LIST);
		
		if (jsonArray != null) {
			res = new ArrayList<String>(jsonArray.length());
			
			for (int i = 0 ; i < jsonArray.length() ; i++) {
				JSONObject authorsListElementJsonObject = jsonArray.optJSONObject(i);
				
				if (authorsListElementJsonObject != null) {
					String authorName = authorsListElementJsonObject.optString(AUTHOR_NAME);
					
					if (StringUtils.isNotBlank(authorName)) {
						res.add(authorName);
					}
				}
			}
		}
		
		return res;
	}
	
	/*
	 * Parcelable
	 */
	public int describeContents() {
		return 0;
	}
	
	/**
	 * The Parcel constructor reads this sequence back, and the subclasses append their own fields
	 * after it.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeString(tab);
		dest.writeString(publicationDate);
		dest.writeString(premierePublicationDate);
		dest.writeString(pitch);
		dest.writeString(socialLink);
		dest.writeString(source);
		dest.writeStringList(authorsList);
	}
}
