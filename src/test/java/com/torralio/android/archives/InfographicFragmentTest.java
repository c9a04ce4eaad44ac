/*
 * Opens highlight 101 with its resources unpacked, switches to the fourth tab, and checks the
 * infographic's title and image. It then creates an empty 5004_hq file in the event folder before
 * tapping the image. The full-screen activity started from that tap is therefore expected to load
 * this HQ file in its WebView, not the regular image.
 */
package com.torralio.android.archives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.torralio.android.archives.activity.HighlightActivity;
import com.torralio.android.archives.activity.ImageFullscreenActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The infographic tab of highlight 101 shows its image from the resource folder; a tap on
 * it opens the image full screen, in HQ once that is downloaded.
 */
@RunWith(AppTestRunner.class)
@org.robolectric.annotation.Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class InfographicFragmentTest {

    @Test
    public void showsImageAndOpensItFullScreen() throws Exception {
        Host.unpackContent(101);
        HighlightActivity activity = Host.openEvent(HighlightActivity.class, 101).get();
        ((TabWidget) activity.findViewById(android.R.id.tabs)).getChildTabViewAt(3).performClick();
        // Idling the main looper lets the tab switch take effect before the fragment's views are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("L'avancée des Alliés", ((TextView) activity.findViewById(R.id.text_view_title)).getText().toString());
        // The image is looked up inside the content fragment's layout, because the activity has
        // its own image_view for the cover.
        ImageView image = activity.findViewById(R.id.layout_fragment_hightlight_content).findViewById(R.id.image_view);
        assertTrue("image loaded", Host.runUntil(() -> image.getDrawable() != null, 30000));

        // The HQ image, once downloaded, is the one shown full screen.
        new File(Config.STORAGE_PATH, "101/5004_hq").createNewFile();
        image.performClick();
        // Host starts the activity that the tap asked for, and fails if it is not
        // ImageFullscreenActivity.
        ImageFullscreenActivity fullscreen = Host.startNextActivity(activity, ImageFullscreenActivity.class).get();
        assertEquals("L'avancée des Alliés", ((TextView) fullscreen.findViewById(R.id.text_view_caption)).getText().toString());
        String html = shadowOf((WebView) fullscreen.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("url('file://" + new File(Config.STORAGE_PATH, "101").getPath() + "/5004_hq')"));
    }
}
