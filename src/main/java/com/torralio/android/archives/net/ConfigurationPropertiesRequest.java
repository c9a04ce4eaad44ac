/*
 * Fetches the configuration properties text over HTTP as a RoboSpice request, using a conditional
 * GET. The last Last-Modified value seen is kept in Preferences and sent back as
 * If-Modified-Since. A 304 reply cancels the request and yields null. Any other reply stores the
 * new Last-Modified value and returns the body through BasicResponseHandler.
 */
package com.torralio.android.archives.net;

import android.net.Uri;
import android.net.http.AndroidHttpClient;

import com.torralio.android.archives.Config;
import com.torralio.android.archives.common.Preferences;
import com.octo.android.robospice.request.SpiceRequest;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;

/**
 * Class that provides a request to access to the setup.
 *
 */
public class ConfigurationPropertiesRequest extends SpiceRequest<String> {
    
    public ConfigurationPropertiesRequest() {
        super(String.class);
    }
    
    @Override
    public String loadDataFromNetwork() throws Exception {
        String result;
        
        Uri.Builder builder = Uri.parse(Config.CONFIGURATION_PROPERTIES_URL).buildUpon();
        String url = builder.build().toString();
        
        // A new client is created for each call and closed in finally, so it is released even when
        // execute throws.
        AndroidHttpClient httpclient = AndroidHttpClient.newInstance(null);
        HttpGet get = new HttpGet(url);
        
        // The header is sent only after an earlier response has stored a Last-Modified value.
        if (Preferences.Net.getConfigurationPropertiesLastModified() != null) {
            get.setHeader("If-Modified-Since", Preferences.Net.getConfigurationPropertiesLastModified());
        }
        
        try {
            result = httpclient.execute(get, new CustomBasicResponseHandler());
        } finally {
            httpclient.close();
        }
                
        return result;
    }
    
    private final class CustomBasicResponseHandler extends BasicResponseHandler {
        
        @Override
        public String handleResponse(HttpResponse response) throws HttpResponseException, IOException {
            String responseBody = null;
            StatusLine statusLine = response.getStatusLine();
            
            if (statusLine.getStatusCode() == HttpStatus.SC_NOT_MODIFIED) {
                // Marks the request as cancelled; the body stays null because the data has not
                // changed.
                cancel();
            }
            else {
                
                Header lastModified = response.getFirstHeader("Last-Modified");
                if(lastModified != null) {
                    Preferences.Net.setConfigurationPropertiesLastModified(lastModified.getValue());
                }
                
                // BasicResponseHandler throws HttpResponseException for status 300 and above, and
                // the Last-Modified value has already been saved by then.
                responseBody = super.handleResponse(response);
            }
            
            return responseBody;
        }
    }
}
