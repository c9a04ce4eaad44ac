/*
 * Downloads the zip of a Resource over HTTP into the resource's zip file and returns a stream
 * opened on that file. When a cookie store is given, it is attached through an HttpContext so the
 * request carries its cookies. Equality and hash code depend only on the resource, which lets
 * RequestsStack spot a repeated request. RequestsStack's listener later unzips the saved file into
 * the resource folder and deletes the zip.
 */
package com.torralio.android.archives.net;

import android.net.Uri;
import android.net.http.AndroidHttpClient;

import com.torralio.android.archives.model.Resource;
import com.octo.android.robospice.request.SpiceRequest;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Class that provides a request to download a resource.
 */
public class ResourceRequest extends SpiceRequest<InputStream> {

    private final Resource resource;

    private final CookieStore cookieStore;

    /**
     * cookieStore may be null; the request is then executed without a context.
     */
    public ResourceRequest(Resource resource, CookieStore cookieStore) {
        super(InputStream.class);
        this.resource = resource;
        this.cookieStore = cookieStore;
    }

    @Override
    public final InputStream loadDataFromNetwork() throws Exception {
        HttpResponse response;
        InputStream result = null;

        Uri.Builder builder = Uri.parse(resource.getZipFileUrl()).buildUpon();
        String url = builder.build().toString();

        AndroidHttpClient httpclient = AndroidHttpClient.newInstance(null);
        HttpGet get = new HttpGet(url);

        try {
            if (cookieStore != null) {
                HttpContext localContext = new BasicHttpContext();
                localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
                response = httpclient.execute(get, localContext);
            }
            else {
                response = httpclient.execute(get);
            }

            // The returned stream is closed here, so the downloaded data is reached through
            // resource.getZipFile() rather than through the result.
            if (response != null) {
                long fileSize = response.getEntity().getContentLength();
                InputStream is = response.getEntity().getContent();
                result = processStream(fileSize, is);
                result.close();
            }
        } finally {
            // Runs even when execute or the copy to disk throws, so the client is always released.
            httpclient.close();
        }

        return result;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((resource == null) ? 0 : resource.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires an exact class match, so a subclass instance is never equal to one of these.
        if (ResourceRequest.class != obj.getClass())
            return false;
        ResourceRequest other = (ResourceRequest) obj;
        if (resource == null) {
            if (other.resource != null)
                return false;
        }
        else if (!resource.equals(other.resource))
            return false;
        return true;
    }

    public Resource getResource() {
        return resource;
    }

    private InputStream processStream(long fileSize, InputStream is) throws IOException {
        // Opening the output truncates any earlier zip file at that path. copyLarge counts bytes
        // in a long, so files larger than 2 GB do not overflow the count.
        OutputStream out = new FileOutputStream(this.resource.getZipFile());

        try {
            IOUtils.copyLarge(is, out);
        } finally {
            IOUtils.closeQuietly(out);
        }

        // The file is reopened only after out has been closed, so every copied byte is flushed
        // before it is read.
        return new FileInputStream(this.resource.getZipFile());
    }
}
