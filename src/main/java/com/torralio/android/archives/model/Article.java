/*
 * Parses and parcels an article: the shared Content fields plus a body text and an ordered list of
 * Atom entries built from the JSON array under "atomes". JSON objects come in through
 * createFromJSON. CREATOR rebuilds the parceled form through the Parcel constructor. That
 * constructor must read the superclass fields first and then its own, in the same order that
 * writeToParcel writes them.
 */
package com.torralio.android.archives.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A Content that adds body text and atoms. Highlight parses JSON entries of type TYPE or
 * TYPE_ARCHIVE into this class.
 */
public class Article extends Content {
	public static final String TYPE = "article";
	public static final String TYPE_ARCHIVE = "article_archive";
	
	// Json keys
	private static final String TEXT = "texte";
	private static final String ATOMS = "atomes";
	
	// Attributes
	private final String text;
	/**
	 * Null when the JSON has no "atomes" array; the Parcel constructor always sets a list instead.
	 */
	private final List<Atom> atomsList;
	
	public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>() {
		public Article createFromParcel(Parcel in) {
			return new Article(in);
		}
		
		public Article[] newArray(int size) {
			return new Article[size];
		}
	};
	
	private Article(JSONObject jsonObject) {
		super(jsonObject);
		
		this.text = jsonObject.optString(TEXT);
		this.atomsList = initAtomsList(jsonObject);
	}
	
	/**
	 * Reads the Content fields first through super, then the text, then the atoms, mirroring
	 * writeToParcel.
	 */
	private Article(Parcel in) {
		super(in);
		
		this.text = in.readString();
		this.atomsList = new ArrayList<Atom>();
		in.readList(this.atomsList, Atom.class.getClassLoader());
	}
	
	/**
	 * Rejects null input with a NullPointerException before any field is read.
	 */
	public static Article createFromJSON(JSONObject jsonObject) {
		if (jsonObject == null) {
			throw new NullPointerException();
		}
		
		return new Article(jsonObject);
	}
	
	/*
	 * Getters
	 */
	public String getText() {
		return text;
	}
	
	public List<Atom> getAtomsList() {
		return atomsList;
	}
	
	/*
	 * toString
	 */
	@Override
	public String toString() {
		return "Article [text=" + text + ", id=" + id + ", title=" + title
				+ ", publicationDate=" + publicationDate + ", tab=" + tab
				+ ", pitch=" + pitch + ", socialLink=" + socialLink + "]";
	}
	
	/*
	 * Json parsing methods
	 */
	private List<Atom> initAtomsList(JSONObject jsonObject) {
		// Entries that are not JSON objects are skipped, so [{...}, 5, {...}] yields two atoms in
		// their source order.
		List<Atom> res = null;
		
		JSONArray jsonArray = jsonObject.optJSONArray(ATOMS);
		
		if (jsonArray != null) {
			res = new ArrayList<Atom>(jsonArray.length());
			
			for (int i = 0 ; i < jsonArray.length() ; i++) {
				JSONObject atomJsonObject = jsonArray.optJSONObject(i);
				
				if (atomJsonObject != null) {
					Atom atom = Atom.createFromJSON(atomJsonObject);
					res.add(atom);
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
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		
		dest.writeString(text);
		dest.writeList(atomsList);
	}
}
