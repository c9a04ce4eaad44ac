package com.torralio.android.archives.net;

import com.torralio.android.archives.App;
import com.torralio.android.archives.R;
import com.torralio.android.archives.model.ImageHQ;
import com.torralio.android.archives.model.Resource;
import com.torralio.android.archives.util.ZipUtils;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import org.apache.commons.io.FileUtils;
import org.apache.http.annotation.ThreadSafe;

/**
 * Queue for requests to process asynchronously.
 */
@ThreadSafe
public class RequestsStack {

    public interface OnDownloadFinishListener {
        public void onDownloadFinish(int stackSize);
    }

    private static final List<WeakReference<OnDownloadFinishListener>> LISTENERS_LIST = Collections.synchronizedList(new ArrayList<WeakReference<OnDownloadFinishListener>>());
    private static final Stack<SpiceRequest<InputStream>> REQUESTS_STACK = new Stack<SpiceRequest<InputStream>>();
    private static long cacheDuration = DurationInMillis.ONE_MINUTE;
    private static volatile boolean isStarted = false;
    /** The manager running the started queue; once it stops, the queue is no longer treated. */
    private static volatile SpiceManager sRunningSpiceManager;


    /**
     * Adds a request at last position of the queue of requests to process.
     *
     * <p>The requests should be passed in order.</p>
     *
     * @param request The request to add
     * @throws NullPointerException if request is null
     */
    public static void addRequest(SpiceRequest<InputStream> request) {
        if(request == null) {
            throw new NullPointerException();
        }
        if(!REQUESTS_STACK.contains(request)) {
            // The bottom of the stack is popped last.
            REQUESTS_STACK.add(0, request);
        }
    }
    
    /**
     * Adds a download request for each HQ image of the list that is not yet in the folder. Images
     * already on disk are skipped, so calling it again only queues files that are still missing.
     */
    public static void addImagesHQRequests(List<ImageHQ> imagesHQList, File folder) {
        if (imagesHQList != null && folder != null) {
            for (ImageHQ imageHQ : imagesHQList) {
                if (!imageHQ.isAlreadyDownload(folder)) {
                    addRequest(new FileRequest(imageHQ.getUrl(), imageHQ.getFile(folder)));
                }
            }
        }
    }

    /**
     * @param duration number of milliseconds
     */
    public static void setCacheDuration(long duration) {
        cacheDuration = duration;
    }

    
    /**
     * Starts the first request of the queue.
     * @param spiceManager instance
     * @throws NullPointerException if spiceManager is null
     * @see RequestsStack#isStarted()
     */
    public static void start(SpiceManager spiceManager) {
        if(spiceManager == null) {
            throw new NullPointerException();
        }
        if(!isStarted()) {
            nextDownload(spiceManager);
        }
    }

    /**
     * Tests if the queue of requests is currently treated.
     * @return true if the queue is started
     * @see RequestsStack#start(SpiceManager)
     */
    public static boolean isStarted() {
        return isStarted && sRunningSpiceManager.isStarted();
    }

    /**
     * Adds a request at first position of the queue.
     *
     * <p>The queue is synchronized and thread-safe.</p>
     *
     * @param request The request to add
     * @throws NullPointerException if request is null
     */
    public static void pushRequest(SpiceRequest<InputStream> request) {
        
        if(request == null) {
            throw new NullPointerException();
        }
        
        if(REQUESTS_STACK.contains(request)) {
            REQUESTS_STACK.remove(request);
        }
        
        REQUESTS_STACK.push(request);
    }

    /**
     * Tests if the stack contains any request to execute.
     * @return true if the stack is finished
     */
    public static boolean isEmpty() {
        return REQUESTS_STACK.isEmpty();
    }
    
    /**
     * Count the requests which remains to be executed.
     * @return the size
     */
    public static int size() {
        return REQUESTS_STACK.size();
    }

    /**
     * Registers a listener to be called when a request has finished.
     *
     * @param listener The listener to register
     * @throws NullPointerException if listener is null
     */
    public static void registerOnDownloadFinishListener(OnDownloadFinishListener listener) {
        
        if(listener == null) {
            throw new NullPointerException();
        }
        
        LISTENERS_LIST.add(new WeakReference<OnDownloadFinishListener>(listener));
    }

    /**
     * Unregisters a listener that were previously registered with
     * {@link RequestsStack#registerOnDownloadFinishListener}.
     */
    public static void unregisterOnDownloadFinishListener(OnDownloadFinishListener listener) {
        
        if(listener == null) {
            throw new NullPointerException();
        }
        
        WeakReference<OnDownloadFinishListener> currentListener = null;

        for(WeakReference<OnDownloadFinishListener> weakRef : LISTENERS_LIST) {
            if(weakRef.get() == listener) {
                currentListener = weakRef;
                break;
            }
        }
        
        if(currentListener != null) {
            LISTENERS_LIST.remove(currentListener);
        }
    }

    /**
     * Cancels all requests and removes each from the queue of requests to process.
     * @param spiceManager instance
     * @throws NullPointerException if spiceManager is null
     * @see RequestsStack#isEmpty()
     */
    public static void cancelAllRequests(SpiceManager spiceManager) {
        
        if(spiceManager == null) {
            throw new NullPointerException();
        }
        
        spiceManager.dontNotifyAnyRequestListeners();
        spiceManager.cancelAllRequests();
        
        REQUESTS_STACK.clear();
        
        isStarted = false;
    }

    private static void nextDownload(final SpiceManager spiceManager) {
        
        if(!(spiceManager.isStarted())) {
            throw new IllegalStateException(
                    App.getAppContext().getString(R.string.downloads_stack_error_msg));
        }
        
        SpiceRequest<InputStream> request = null;
        if (REQUESTS_STACK.empty()) {
            isStarted = false;
        }
        else {
            request = REQUESTS_STACK.pop();
            isStarted = true;
            sRunningSpiceManager = spiceManager;
        }
        
        if (request != null) {
            Resource resource = null;
            if(request instanceof ResourceRequest) {
                resource = ((ResourceRequest) request).getResource();
            }
            
            spiceManager.execute(request, request, cacheDuration, 
                    new InputStreamRequestListener(spiceManager, resource));
        }
    }

    private static final class InputStreamRequestListener implements RequestListener<InputStream> {
        
        final SpiceManager spiceManager;
        
        final Resource resource;

        InputStreamRequestListener(final SpiceManager spiceManager, final Resource resource) {
            this.spiceManager = spiceManager;
            this.resource = resource;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            nextDownload();
        }

        @Override
        public void onRequestSuccess(InputStream result) {
            if(resource != null) {
                unzipResource();
            }
            
            nextDownload();
        }
        
        private void nextDownload() {
            // The list's lock is held while it is walked.
            synchronized (LISTENERS_LIST) {
                for(WeakReference<OnDownloadFinishListener> weakRef : LISTENERS_LIST) {
                    if(weakRef.get() != null) {
                        weakRef.get().onDownloadFinish(REQUESTS_STACK.size());
                    }
                }
            }
            
            if (!REQUESTS_STACK.empty()) {
                RequestsStack.nextDownload(spiceManager);
            } else {
                isStarted = false;
            }
        }
        
        private void unzipResource() {
            try {
                ZipUtils.unzipFile(resource.getZipFile(), resource.getFolder());
                resource.getFolder().setLastModified(System.currentTimeMillis());                
            } catch (Exception e) {
                e.printStackTrace();
                // An incomplete folder is not kept: the resource counts as not downloaded.
                FileUtils.deleteQuietly(resource.getFolder());
            }
            finally {
                resource.getZipFile().delete();
            }
        }
        
    }

}
