/*
 * A titled group of content items parsed from a JSON elements array, where each entry's type field
 * picks the Content subclass that builds it. Articles of both the regular and the archive type,
 * videos, infographics and portfolios are created from the entry itself. A highlight is instead
 * looked up by its id through Highlight.getHighlightFromResources. The resulting list is parcelled
 * as a whole with writeList and read back with Content's class loader.
 */
package com.torralio.android.archives.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Section implements Parcelable {

    private static final String TITLE = "titre";
    private static final String ELEMENTS = "elements";
    
    private static final String TYPE = "type";
    private static final String ID = "id";

    private final String title;

    /**
     * Holds mixed Content subtypes in JSON order; null when the JSON had no elements array.
     */
    private final List<? super Content> contentsList;

    private Section(JSONObject jsonObject) {
        title = jsonObject.optString(TITLE);
        contentsList = initContentsList(jsonObject);
    }
    
    /**
     * Reads the title and then the list, the same order writeToParcel writes them.
     */
    private Section(Parcel in) {
        title = in.readString();
        contentsList = new ArrayList<Content>();
        in.readList(contentsList, Content.class.getClassLoader());
    }

    public static Section createFromJSON(JSONObject jsonObject) {
        if (jsonObject == null) {
            throw new NullPointerException();
        } else {
            return new Section(jsonObject);
        }
    }

    @SuppressWarnings("unchecked")
    private List<? super Content> initContentsList(JSONObject jsonObject) {
        List<? super Content> res = null;

        JSONArray contentsJsonArray = jsonObject.optJSONArray(ELEMENTS);
        if (contentsJsonArray != null) {
            // Sized to the array length, but skipped entries can make the final list smaller.
            res = new ArrayList<Object>(contentsJsonArray.length());
            for (int i = 0; i < contentsJsonArray.length(); i++) {
                JSONObject contentJsonObject = contentsJsonArray.optJSONObject(i);
                if (contentJsonObject != null) {
                    String type = contentJsonObject.optString(TYPE);

                    // Ajout de l'objet de type Content en fonction du type de la définition json
                    if (type != null) {
                        // A type outside this chain, including the empty string that optString
                        // gives for a missing type key, adds nothing.
                        if (type.equals(Article.TYPE) || type.equals(Article.TYPE_ARCHIVE)) {
                            res.add(Article.createFromJSON(contentJsonObject));
                        } else if (type.equals(Video.TYPE)) {
                            res.add(Video.createFromJSON(contentJsonObject));
                        } else if (type.equals(Infographic.TYPE)) {
                            res.add(Infographic.createFromJSON(contentJsonObject));
                        } else if (type.equals(PortFolio.TYPE)) {
                            res.add(PortFolio.createFromJSON(contentJsonObject));
                        } else if (type.equals(Highlight.TYPE)) {
                            // A highlight is not built from this JSON; a missing id becomes 0, and
                            // when the lookup returns null the entry is dropped.
                            int id = contentJsonObject.optInt(ID);
                            Highlight highlight = Highlight.getHighlightFromResources(id);
                            if (highlight != null) {
                                res.add(highlight);
                            }
                        }
                    }
                }
            }
        }

        return res;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the field itself, not a copy, so a caller's changes show up in this section.
     */
    public List<? super Content> getContentsList() {
        return contentsList;
    }

    @Override
    public String toString() {
        return "Section [title=" + title + ", contentsList=" + contentsList + "]";
    }


    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static final Parcelable.Creator<Section> CREATOR = new Parcelable.Creator() {
        public Section createFromParcel(Parcel in) {
            return new Section(in);
        }

        public Section[] newArray(int size) {
            return new Section[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeList(contentsList);
    }
}
