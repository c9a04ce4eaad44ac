/*
 * Timeline event parsed from JSON or from a Parcel, carrying a title, texts, a period, two image
 * URLs, a weight, restricted and highlight flags, and a list of Resource objects to download.
 * Dates arrive as strings in the format yyyy-MM-dd'T'HH:mm:ss and are stored as raw strings. Each
 * date getter parses them on demand and falls back to a default value when parsing fails.
 * getUnrestrictedTimeLineEventList filters a list down to the events that are not restricted, and
 * writeToParcel mirrors the Parcel constructor field by field.
 */
package com.torralio.android.archives.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeLineEvent implements Parcelable {

    @SuppressLint("SimpleDateFormat")
    private static final DateFormat CONTENT_DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.FRANCE);
    
    @SuppressLint("SimpleDateFormat") 
    private static final DateFormat DISPLAY_DATE_FORMATTER = new SimpleDateFormat("dd MMMM yyyy", Locale.FRANCE);
    
    @SuppressLint("SimpleDateFormat") 
    private static final DateFormat DISPLAY_DATE_FORMATTER_WITHOUT_YEAR = new SimpleDateFormat("dd MMMM", Locale.FRANCE);

    public static final String KEY = "time_line_event";

    private static final String ID = "id";
    private static final String RESTRICTED = "restreint";
    private static final String PONDERATION = "ponderation";
    private static final String TITLE = "titre";
    private static final String LAST_MODIFIED = "lastModified";
    private static final String START_DATE = "startDate";
    private static final String TEXT = "text";
    private static final String PERIODE = "periode";
    private static final String IMAGES = "images";
    private static final String TIMELINE_IMAGE = "frise";
    private static final String LIST_DECADES_IMAGE = "liste";
    private static final String RESSOURCES = "ressources";
    private static final String TYPE = "type";
    private static final String HIGHLIGHT = "temps_fort";

    private final int id;

    private final boolean restricted;

    /**
     * Weight read from the ponderation key; it is 0 when the key is missing.
     */
    private final int ponderation;

    private final String title;

    /**
     * Kept as the raw JSON string; getLastModified turns it into milliseconds.
     */
    private final String lastModified;

    private final String startDate;

    private final String textContent;

    private final String period;

    private final String imageTimeLineUrl;

    private final String imageListDecadesUrl;

    private final boolean isHighlight;

    /**
     * Never null: it is an empty list when the JSON has no ressources array.
     */
    private final List<Resource> resourcesList;
    
    private TimeLineEvent(JSONObject jsonObject) {
        id = jsonObject.optInt(ID);
        // When the key is missing, the event counts as restricted, so it is left out of the
        // unrestricted list.
        restricted = jsonObject.optBoolean(RESTRICTED, true);
        ponderation = jsonObject.optInt(PONDERATION);
        title = jsonObject.optString(TITLE);
        lastModified = jsonObject.optString(LAST_MODIFIED);
        startDate = jsonObject.optString(START_DATE);
        textContent = jsonObject.optString(TEXT);
        period = jsonObject.optString(PERIODE);

        JSONObject imagesJSONObject = jsonObject.optJSONObject(IMAGES);
        // Both URLs are null when there is no images object; when there is one, a missing key
        // gives an empty string instead.
        imageTimeLineUrl = imagesJSONObject != null ? imagesJSONObject.optString(TIMELINE_IMAGE) : null;
        imageListDecadesUrl = imagesJSONObject != null ? imagesJSONObject.optString(LIST_DECADES_IMAGE) : null;

        resourcesList = new ArrayList<Resource>();
        JSONArray ressourcesJSONArray = jsonObject.optJSONArray(RESSOURCES);
        if (ressourcesJSONArray != null) {
            for (int i = 0; i < ressourcesJSONArray.length(); i++) {
                JSONObject ressourceJSONObject = ressourcesJSONArray.optJSONObject(i);
                if (ressourceJSONObject != null) {
                    // Entries that are not JSON objects are skipped.
                    resourcesList.add(Resource.createFromJSON(ressourceJSONObject));
                }
            }
        }

        String type = jsonObject.optString(TYPE);
        // Only the type temps_fort marks a highlight, the same rule that Resource uses for its own
        // flag.
        if (type != null && type.equals(HIGHLIGHT)) {
            isHighlight = true;
        } else {
            isHighlight = false;
        }
    }
    
    /**
     * The field order here must match writeToParcel exactly; the two flags travel as single bytes
     * holding 1 or 0.
     */
    private TimeLineEvent(Parcel in) {
        id = in.readInt();
        restricted = in.readByte() == 1;
        ponderation = in.readInt();
        title = in.readString();
        lastModified = in.readString();
        startDate = in.readString();
        textContent = in.readString();
        period = in.readString();
        imageTimeLineUrl = in.readString();
        imageListDecadesUrl = in.readString();
        isHighlight = in.readByte() == 1;
        resourcesList = new ArrayList<Resource>();
        in.readList(resourcesList, Resource.class.getClassLoader());
    }

    public static TimeLineEvent createFromJSON(JSONObject jsonObject) {
        if (jsonObject == null) {
            throw new NullPointerException();
        } else {
            return new TimeLineEvent(jsonObject);
        }
    }
    
    /**
     * Builds a new list that keeps the input order; the given list is not changed, and a null list
     * throws NullPointerException.
     */
    public static List<TimeLineEvent> getUnrestrictedTimeLineEventList(List<TimeLineEvent> timeLineEventsList) {
        List<TimeLineEvent> unrestrictedTimeLineEventsList = new ArrayList<TimeLineEvent>();

        for (TimeLineEvent timeLineEvent : timeLineEventsList) {
            if (timeLineEvent.isRestricted()) {
                // We don't add restricted Time Line Event to the list to get back
            } else {
                unrestrictedTimeLineEventsList.add(timeLineEvent);
            }
        }
        return unrestrictedTimeLineEventsList;
    }

    public String getTitle() {
        return title;
    }

    public long getLastModified() {
        // Long.MIN_VALUE is the fallback when the string cannot be parsed, so the event compares
        // as older than any date.
        long lastModified = Long.MIN_VALUE;

        try {
            // A bad string throws ParseException, which is caught and printed, and the fallback
            // value stays.
            Date res = CONTENT_DATE_FORMATTER.parse(this.lastModified);
            if (res != null) {
                lastModified = res.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return lastModified;
    }

    /**
     * Returns null when startDate cannot be parsed, for example when it is empty.
     */
    public Date getStartDate() {
        Date res = null;
        try {
            res = CONTENT_DATE_FORMATTER.parse(this.startDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return res;
    }

    public String getStartDateFormatted() {
        // Starts with the raw string, so a date that cannot be parsed is shown as it came from the
        // JSON.
        String res = this.startDate;
        try {
            // An empty startDate, which optString gives for a missing key, fails to parse and ends
            // up in the catch.
            Date contentDate = CONTENT_DATE_FORMATTER.parse(this.startDate);
            res = DISPLAY_DATE_FORMATTER.format(contentDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        
        return res;
    }
    
    public String getStartDateFormattedWithoutYear() {
        // Same fallback as above: the raw string.
        String res = this.startDate;
        try {
            Date contentDate = CONTENT_DATE_FORMATTER.parse(this.startDate);
            res = DISPLAY_DATE_FORMATTER_WITHOUT_YEAR.format(contentDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        
        return res;
    }
    
    public int getStartYear() {
        // Returns 0 when startDate cannot be parsed; otherwise it returns the calendar year in the
        // default time zone, so 2014-03-05T10:20:00 gives 2014.
        int res = 0;
        Date contentDate = null;
        try {
            contentDate = CONTENT_DATE_FORMATTER.parse(this.startDate);
            if (contentDate != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(contentDate);
                res = calendar.get(Calendar.YEAR);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        } finally {
            if (contentDate != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(contentDate);
                res = calendar.get(Calendar.YEAR);
            }
        }
        
        return res;
    }

    public String getTextContent() {
        return textContent;
    }

    public String getPeriod() {
        return period;
    }

    public String getImageTimeLineUrl() {
        return imageTimeLineUrl;
    }

    public String getImageListDecadesUrl() {
        return imageListDecadesUrl;
    }

    public int getPonderation() {
        return ponderation;
    }

    public boolean isHighlight() {
        return isHighlight;
    }

    /**
     * Returns the field itself, not a copy.
     */
    public List<Resource> getResourcesList() {
        return resourcesList;
    }

    public int getId() {
        return id;
    }

    public boolean isRestricted() {
        return restricted;
    }

    /**
     * Combines the same fields that equals compares: id, both flags, lastModified, startDate,
     * textContent and title; ponderation, period, the image URLs and the resources take no part.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + id;
        result = prime * result + (isHighlight ? 1231 : 1237);
        result = prime * result + ((lastModified == null) ? 0 : lastModified.hashCode());
        result = prime * result + (restricted ? 1231 : 1237);
        result = prime * result + ((startDate == null) ? 0 : startDate.hashCode());
        result = prime * result + ((textContent == null) ? 0 : textContent.hashCode());
        result = prime * result + ((title == null) ? 0 : title.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        TimeLineEvent other = (TimeLineEvent) obj;
        if (id != other.id)
            return false;
        if (isHighlight != other.isHighlight)
            return false;
        if (lastModified == null) {
            if (other.lastModified != null)
                return false;
        } else if (!lastModified.equals(other.lastModified))
            return false;
        if (restricted != other.restricted)
            return false;
        if (startDate == null) {
            if (other.startDate != null)
                return false;
        } else if (!startDate.equals(other.startDate))
            return false;
        if (textContent == null) {
            if (other.textContent != null)
                return false;
        } else if (!textContent.equals(other.textContent))
            return false;
        if (title == null) {
            if (other.title != null)
                return false;
        } else if (!title.equals(other.title))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "TimeLineEvent [id=" + id + ", restricted=" + restricted + ", ponderation=" + ponderation + ", title=" + title + ", lastModified="
                + lastModified + ", startDate=" + startDate + ", textContent=" + textContent + ", period=" + period + ", imageTimeLineUrl="
                + imageTimeLineUrl + ", imageListDecadesUrl=" + imageListDecadesUrl + ", resourcesList=" + resourcesList + ", isHighlight="
                + isHighlight + "]";
    }
    

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static final Parcelable.Creator<TimeLineEvent> CREATOR = new Parcelable.Creator() {
        public TimeLineEvent createFromParcel(Parcel in) {
            return new TimeLineEvent(in);
        }

        public TimeLineEvent[] newArray(int size) {
            return new TimeLineEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Mirrors the Parcel constructor; a new field has to be added at the same place in both.
        dest.writeInt(this.id);
        dest.writeByte((byte) (this.restricted ? 1 : 0));
        dest.writeInt(this.ponderation);
        dest.writeString(this.title);
        dest.writeString(this.lastModified);
        dest.writeString(this.startDate);
        dest.writeString(this.textContent);
        dest.writeString(this.period);
        dest.writeString(this.imageTimeLineUrl);
        dest.writeString(this.imageListDecadesUrl);
        dest.writeByte((byte) (this.isHighlight ? 1 : 0));
        dest.writeList(this.resourcesList);
    }
}
