/*
 * Portfolio content item that adds an intro text, a closing text and a list of Illustration
 * objects to the fields it inherits from Content. It is built either from a JSON object through
 * createFromJSON or from a Parcel through CREATOR. writeToParcel writes Content's fields first and
 * then its own, which is the same order the Parcel constructor reads them back.
 */
package com.torralio.android.archives.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PortFolio extends Content {

    private static final String INTRO_TEXT = "intro_texte";
    private static final String OUTRO_TEXT = "fin_texte";
    private static final String ILLUSTRATIONS = "illustrations";

    /**
     * Value of the JSON type field that Section matches to send an element to
     * PortFolio.createFromJSON.
     */
    public static final String TYPE = "portfolio";

    private final String introText;

    private final String outroText;

    /**
     * Null when built from JSON that has no illustrations array; when built from a Parcel it is
     * always a new list.
     */
    private final List<Illustration> illustationsList;

    private PortFolio(JSONObject jsonObject) {
        super(jsonObject);
        // Content reads its own keys first; a missing text key becomes an empty string, because
        // optString falls back to one.
        introText = jsonObject.optString(INTRO_TEXT);
        outroText = jsonObject.optString(OUTRO_TEXT);
        illustationsList = initIllustrationsList(jsonObject);
    }
    
    private PortFolio(Parcel in) {
        // Content's fields must be read first, because writeToParcel writes them first through
        // super.writeToParcel.
        super(in);
        introText = in.readString();
        outroText = in.readString();
        illustationsList = new ArrayList<Illustration>();
        in.readList(illustationsList, Illustration.class.getClassLoader());
    }
    
    public static PortFolio createFromJSON(JSONObject jsonObject) {
        if (jsonObject == null) {
            throw new NullPointerException();
        } else {
            return new PortFolio(jsonObject);
        }
    }

    public String getIntroText() {
        return introText;
    }

    public String getOutroText() {
        return outroText;
    }

    public List<Illustration> getIllustationsList() {
        return illustationsList;
    }

    @Override
    public String toString() {
        return "PortFolio [introText=" + introText + ", outroText=" + outroText + ", illustationsList=" + illustationsList
                + ", id=" + id + ", title=" + title + ", publicationDate=" + publicationDate + ", tab=" + tab + ", pitch=" + pitch
                + ", socialLink=" + socialLink + "]";
    }

    private List<Illustration> initIllustrationsList(JSONObject jsonObject) {
        List<Illustration> res = null;

        // Entries that are not JSON objects are skipped, so the list can be shorter than the
        // array; a missing or non-array key leaves the result null.
        JSONArray jsonArray = jsonObject.optJSONArray(ILLUSTRATIONS);
        if (jsonArray != null) {
            res = new ArrayList<Illustration>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject illustrationJsonObject = jsonArray.optJSONObject(i);
                if (illustrationJsonObject != null) {
                    res.add(Illustration.createFromJSON(illustrationJsonObject));
                }
            }
        }

        return res;
    }
    

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static final Parcelable.Creator<PortFolio> CREATOR = new Parcelable.Creator() {
        public PortFolio createFromParcel(Parcel in) {
            return new PortFolio(in);
        }

        public PortFolio[] newArray(int size) {
            return new PortFolio[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(introText);
        dest.writeString(outroText);
        dest.writeList(illustationsList);

    }
}
