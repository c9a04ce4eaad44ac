/*
 * Downloadable resource, described by an id, a zip URL and a highlight flag, whose local zip file
 * and unpacked folder both sit under a shared home directory and are named after the id. Instances
 * come from JSON or from a Parcel. Only the three described values are parcelled, and the two File
 * paths are recomputed from the id on the way in, so they stay consistent with it.
 * isAlreadyDownload and shouldUpdate look at the folder on disk to decide whether a download is
 * needed.
 */
package com.torralio.android.archives.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.torralio.android.archives.util.StorageUtils;

import java.io.File;

import org.json.JSONObject;

public class Resource implements Parcelable {

    /**
     * Resolved once when the class loads, so every path built here shares the same root.
     */
    private static final File HOME_DIRECTORY = StorageUtils
            .getHomeDirectory();

    private static final String ZIP_EXTENSION = ".zip";
    private static final String ID = "id";
    private static final String ZIP = "zip";
    private static final String TYPE = "type";
    private static final String HIGHLIGHT = "temps_fort";

    private final int id;

    private final String zipFileUrl;

    private final boolean isHighlight;

    private final File zipFile;

    private final File folder;

    private Resource(JSONObject jsonObject) {
        this.id = jsonObject.optInt(ID);
        this.zipFileUrl = jsonObject.optString(ZIP);
        String type = jsonObject.optString(TYPE);
        // Only the exact type string temps_fort sets the flag; any other type, or a missing one,
        // leaves it false.
        if (type != null && type.equals(HIGHLIGHT)) {
            isHighlight = true;
        } else {
            isHighlight = false;
        }

        // For id 42 this gives a folder named 42 and a zip file named 42.zip, side by side in the
        // home directory.
        folder = new File(HOME_DIRECTORY, Integer.toString(getId()));
        zipFile = new File(HOME_DIRECTORY, getId() + ZIP_EXTENSION);
    }

    private Resource(Parcel in) {
        this.id = in.readInt();
        this.zipFileUrl = in.readString();
        this.isHighlight = in.readByte() == 1;

        folder = new File(HOME_DIRECTORY, Integer.toString(getId()));
        zipFile = new File(HOME_DIRECTORY, getId() + ZIP_EXTENSION);
    }

    public static Resource createFromJSON(JSONObject jsonObject) {
        if (jsonObject == null) {
            throw new NullPointerException();
        } else {
            return new Resource(jsonObject);
        }
    }

    /**
     * Static form of the folder path, for callers that have only an id; it matches getFolder() for
     * the same id.
     */
    public static File getFolder(int id) {
        return new File(HOME_DIRECTORY, Integer.toString(id));
    }

    public int getId() {
        return id;
    }

    public String getZipFileUrl() {
        return zipFileUrl;
    }

    public boolean isHighlight() {
        return isHighlight;
    }

    public boolean isAlreadyDownload() {
        return folder.exists();
    }

    /**
     * File.lastModified returns 0 when the folder does not exist, so any positive timestamp then
     * gives true; TimeLineEvent.getLastModified returns Long.MIN_VALUE for a bad date, which
     * always gives false.
     */
    public boolean shouldUpdate(long lastModified) {
        boolean res = false;

        if (lastModified > folder.lastModified()) {
            res = true;
        }

        return res;
    }

    public File getFolder() {
        return folder;
    }

    public File getZipFile() {
        return zipFile;
    }

    @Override
    public String toString() {
        return "Resource [id=" + id + ", zipFileUrl=" + zipFileUrl + ", isHighlight=" + isHighlight + ", zipFile=" + zipFile + ", folder=" + folder + "]";
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static final Parcelable.Creator<Resource> CREATOR = new Parcelable.Creator() {
        public Resource createFromParcel(Parcel in) {
            return new Resource(in);
        }

        public Resource[] newArray(int size) {
            return new Resource[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: the id, then the URL, then the flag as one
        // byte.
        dest.writeInt(this.id);
        dest.writeString(this.zipFileUrl);
        dest.writeByte((byte) (this.isHighlight ? 1 : 0));
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + id;
        result = prime * result + (isHighlight ? 1231 : 1237);
        result = prime * result
                + ((zipFileUrl == null) ? 0 : zipFileUrl.hashCode());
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
        Resource other = (Resource) obj;
        if (id != other.id)
            return false;
        if (isHighlight != other.isHighlight)
            return false;
        if (zipFileUrl == null) {
            if (other.zipFileUrl != null)
                return false;
        } else if (!zipFileUrl.equals(other.zipFileUrl))
            return false;
        return true;
    }
}
