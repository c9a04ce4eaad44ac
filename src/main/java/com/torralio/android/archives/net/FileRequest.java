/*
 * Downloads a file to a target path through RoboSpice's BigBinaryRequest. Equality and hash code
 * depend only on the URL, so two requests for the same URL are equal whatever their target files.
 * RequestsStack uses this equality through contains and remove to avoid queuing the same download
 * twice.
 */
package com.torralio.android.archives.net;

import com.octo.android.robospice.request.simple.BigBinaryRequest;

import java.io.File;

/**
 * Class that provides a request to download a sample file.
 *
 */
public class FileRequest extends BigBinaryRequest {
    
    public FileRequest(String fileUrl, File target) {
        super(fileUrl, target);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((getUrl() == null) ? 0 : getUrl().hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires an exact class match, so a subclass instance is never equal to one of these.
        if (FileRequest.class != obj.getClass())
            return false;
        FileRequest other = (FileRequest) obj;
        if (getUrl() == null) {
            if (other.getUrl() != null)
                return false;
        } else if (!getUrl().equals(other.getUrl()))
            return false;
        return true;
    }
}
