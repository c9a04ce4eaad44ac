/*
 * Both tests open an event's video screen and then share backLeavesFullScreenFirst, so they differ
 * only in how the video is reached. The highlight test unpacks event 101 and switches to the
 * activity's second tab. The topic test writes event 105's data.json into storage itself and
 * clicks an entry of the topic's container. The main looper is idled after each click so that
 * posted view work runs before views are looked up. The helper raises full screen by calling the
 * WebView's WebChromeClient directly, the call a page makes when its player goes full screen.
 */
package com.torralio.android.archives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.torralio.android.archives.activity.HighlightActivity;
import com.torralio.android.archives.activity.TopicActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * A video shows its embed in a WebView; its full-screen view is left with back before
 * back leaves the screen, in a highlight's tab and in a topic.
 */
@RunWith(AppTestRunner.class)
@org.robolectric.annotation.Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class VideoFragmentTest {

    @Test
    public void highlightVideoFullScreenLeftWithBack() throws Exception {
        Host.unpackContent(101);
        // The controller is kept, not just the activity, so that the test can drive the pause and
        // resume lifecycle further down.
        ActivityController<HighlightActivity> controller = Host.openEvent(HighlightActivity.class, 101);
        HighlightActivity activity = controller.get();
        ((TabWidget) activity.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // This is the exact text expected for event 101: the duration and the image credit joined
        // by " | ".
        assertEquals("Durée : 2 min 10 | Images : Actualités françaises",
                ((TextView) activity.findViewById(R.id.text_view_copyright)).getText().toString());
        // The shadow records only the latest loadDataWithBaseURL call, so these asserts check what
        // the WebView holds after the tab switch.
        ShadowWebView.LoadDataWithBaseURL load = shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL();
        // The base URL is the video's page, and the loaded HTML wraps an iframe whose src is the
        // embed path for the same id, 1012.
        assertEquals("http://www.publisher.example/videos/1012", load.baseUrl);
        assertTrue(load.data.contains("<iframe src=\"http://www.publisher.example/videos/embed/1012\""));
        // Leaving the screen pauses the embed; coming back resumes it.
        controller.pause().resume();
        // Only the resume half is checked, on the same WebView instance looked up again.
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.web_view)).wasOnResumeCalled());
        backLeavesFullScreenFirst(activity);
    }

    @Test
    public void topicVideoFullScreenLeftWithBack() throws Exception {
        // The topic's content goes straight into the storage folder named after the event id,
        // rather than being unpacked from a resource.
        File folder = new File(Config.STORAGE_PATH, "105");
        folder.mkdirs();
        // A single section, "Images", holds a single video element, id 1053, whose embed is a bare
        // iframe.
        Files.write(new File(folder, "data.json").toPath(), ("{\"id\":105,\"titre\":\"Berlin\",\"content\":[{\"titre\":\"Images\","
                + "\"elements\":[{\"type\":\"video\",\"id\":1053,\"titre\":\"La nuit\",\"embed_source\":\"<iframe></iframe>\"}]}]}")
                .getBytes(StandardCharsets.UTF_8));
        // Only the activity is needed here, because this test drives no lifecycle.
        TopicActivity activity = Host.openEvent(TopicActivity.class, 105).get();
        ((ViewGroup) activity.findViewById(R.id.layout_container)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        backLeavesFullScreenFirst(activity);
    }

    // Precondition: the activity shows a WebView with id web_view that has a WebChromeClient, and
    // it has an action bar.
    private static void backLeavesFullScreenFirst(Activity activity) {
        // A one-element array lets the lambda below set the flag from inside the callback.
        boolean[] hidden = {false};
        View video = new View(activity);
        // The lambda is the CustomViewCallback, and it records whether the app calls
        // onCustomViewHidden when it leaves full screen.
        shadowOf((WebView) activity.findViewById(R.id.web_view)).getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
        // The custom view must hang directly under android.R.id.content, covering the whole
        // screen, with the action bar hidden.
        assertEquals(android.R.id.content, ((View) video.getParent()).getId());
        assertFalse(activity.getActionBar().isShowing());

        // The first back must only leave full screen: the view is detached, the callback is run
        // and the action bar is back, while the activity keeps running.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(video.getParent());
        assertTrue(hidden[0] && activity.getActionBar().isShowing() && !activity.isFinishing());
        // With no custom view left, a second back falls through to finishing the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
