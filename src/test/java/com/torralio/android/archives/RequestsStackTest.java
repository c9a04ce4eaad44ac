/*
 * Tests RequestsStack, a static queue of file downloads, with a SpiceManager whose execute only
 * records the request and then either fails it at once or leaves it running. Because the stack is
 * static, each test's pushes, adds, starts and cancels act on the one shared queue. The executed
 * list and the listener's counts show the order of runs and how many requests remain after each
 * one.
 */
package com.torralio.android.archives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.torralio.android.archives.net.FileRequest;
import com.torralio.android.archives.net.RequestsStack;
import com.torralio.android.archives.net.SampleSpiceService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The download stack: order, duplicates, cancel, and its listeners.
 */
@RunWith(AppTestRunner.class)
public class RequestsStackTest {

    /**
     * Runs each request at once, as failed (no network), or leaves it running, and records the
     * order.
     */
    private static final class RecordingSpiceManager extends SpiceManager {
        /**
         * Requests in the order execute was called.
         */
        final List<Object> mExecuted = new ArrayList<>();
        boolean mCancelled;
        /**
         * When false, execute never calls the listener, so the request stays running.
         */
        boolean mFinishes = true;
        /**
         * Returned by isStarted. Clearing it makes the manager look stopped.
         */
        boolean mStarted = true;

        RecordingSpiceManager() {
            super(SampleSpiceService.class);
        }

        @Override
        public synchronized boolean isStarted() {
            return mStarted;
        }

        @Override
        public <T> void execute(SpiceRequest<T> request, Object cacheKey, long cacheExpiryDuration, RequestListener<T> listener) {
            mExecuted.add(request);
            if (mFinishes) {
                // A failure with a null exception, as with no network, ends the request at once,
                // and the stack moves on to its next request.
                listener.onRequestFailure(null);
            }
        }

        @Override
        public void dontNotifyAnyRequestListeners() {
        }

        @Override
        public void cancelAllRequests() {
            mCancelled = true;
        }
    }

    private static FileRequest request(String name) {
        // Two requests with the same name are separate objects, yet the stack skips the second as
        // a duplicate.
        return new FileRequest("http://www.publisher.example/" + name, new File(name));
    }

    @Test
    public void runsPushedFirstThenAddedInOrderSkippingDuplicatesAndTellsListeners() {
        RecordingSpiceManager spiceManager = new RecordingSpiceManager();
        List<Integer> remaining = new ArrayList<>();
        RequestsStack.OnDownloadFinishListener listener = remaining::add;
        RequestsStack.registerOnDownloadFinishListener(listener);
        FileRequest a = request("a");
        FileRequest b = request("b");
        FileRequest c = request("c");
        RequestsStack.addRequest(a);
        RequestsStack.addRequest(b);
        RequestsStack.addRequest(request("b"));
        RequestsStack.addRequest(c);
        RequestsStack.pushRequest(a);
        // Four adds and a push give 3: the second "b" is skipped and the pushed a is already in
        // the stack.
        assertEquals(3, RequestsStack.size());

        RequestsStack.start(spiceManager);
        assertEquals(Arrays.asList(a, b, c), spiceManager.mExecuted);
        // The listener gets the count left after each request: 2, 1 and then 0.
        assertEquals(Arrays.asList(2, 1, 0), remaining);
        assertTrue(RequestsStack.isEmpty());

        RequestsStack.unregisterOnDownloadFinishListener(listener);
        RequestsStack.addRequest(a);
        RequestsStack.start(spiceManager);
        // After unregistering, another run adds no count, so the size stays 3.
        assertEquals(3, remaining.size());
    }

    @Test
    public void secondStartWaitsForTheRunningDownloadWhileItsManagerRuns() {
        RecordingSpiceManager spiceManager = new RecordingSpiceManager();
        spiceManager.mFinishes = false;
        FileRequest b = request("b");
        RequestsStack.addRequest(request("a"));
        RequestsStack.addRequest(b);
        RequestsStack.start(spiceManager);
        // The second start executes nothing while a is still running and its manager reports
        // started.
        RequestsStack.start(spiceManager);
        assertEquals(1, spiceManager.mExecuted.size());

        // Its screen stops the manager: the next start goes on with the queue.
        spiceManager.mStarted = false;
        RecordingSpiceManager next = new RecordingSpiceManager();
        RequestsStack.start(next);
        // With the old manager stopped, a new manager runs only b. The running a is not run again.
        assertEquals(Arrays.asList(b), next.mExecuted);
    }

    @Test
    public void cancelEmptiesTheStack() {
        RecordingSpiceManager spiceManager = new RecordingSpiceManager();
        RequestsStack.addRequest(request("a"));
        RequestsStack.addRequest(request("b"));

        // Cancelling calls the manager's cancelAllRequests and empties the stack, so the next
        // start has nothing to execute.
        RequestsStack.cancelAllRequests(spiceManager);
        assertTrue(spiceManager.mCancelled);
        assertTrue(RequestsStack.isEmpty());
        RequestsStack.start(spiceManager);
        assertTrue(spiceManager.mExecuted.isEmpty());
    }
}
