/*
 * Stand-in for Android's legacy android.net.http.AndroidHttpClient (absent from recent Android
 * releases): the members the app calls, handed on to Apache HttpClient 4.x with the system's
 * settings (default trust store, proxy and host name resolution).
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.HttpContext;

public final class AndroidHttpClient {

    private final CloseableHttpClient mClient;

    private AndroidHttpClient(String userAgent) {
        mClient = HttpClientBuilder.create().useSystemProperties().setUserAgent(userAgent).build();
    }

    /**
     * @param userAgent the User-Agent header, or null for the default one
     * @return a new client, to be closed when done
     */
    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return mClient.execute(request);
    }

    public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException {
        return mClient.execute(request, context);
    }

    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler) throws IOException {
        return mClient.execute(request, responseHandler);
    }

    /**
     * Releases the client's connections.
     */
    public void close() {
        try {
            mClient.close();
        } catch (IOException e) {
            // Nothing left to release.
        }
    }
}
