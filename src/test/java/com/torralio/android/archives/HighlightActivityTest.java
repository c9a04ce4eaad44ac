/*
 * Opens HighlightActivity on bundled events through Host.openEvent and checks what the screen
 * shows. For event 101, its resources are unpacked and the publisher server runs. The test checks
 * the title, the tab labels in content order, the cover, the four HQ image files appearing in the
 * event folder, and the share chooser wrapping an ACTION_SEND intent. For event 103, whose folder
 * is never unpacked, the activity shows a toast and finishes at once.
 */
package com.torralio.android.archives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.torralio.android.archives.activity.HighlightActivity;
import com.torralio.stubs.server.PublisherServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/**
 * The highlight screen of event 101 (cover, title, one tab per content, HQ images
 * downloaded into its folder, share intent); a highlight whose folder is missing.
 */
@RunWith(AppTestRunner.class)
@org.robolectric.annotation.Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class HighlightActivityTest {

    @Test
    public void showsHighlightDownloadsHqImagesAndShares() throws Exception {
        PublisherServer.start();
        // The folder files/101 must exist before the activity opens; without it the screen
        // finishes, as in the second test.
        Host.unpackContent(101);
        HighlightActivity activity = Host.openEvent(HighlightActivity.class, 101).get();

        assertEquals("La libération de Paris", ((TextView) activity.findViewById(R.id.text_view)).getText().toString());
        TabWidget tabs = activity.findViewById(android.R.id.tabs);
        String[] expected = {"RÉCIT", "VIDÉO", "PORTFOLIO", "INFOGRAPHIE"};
        assertEquals(expected.length, tabs.getTabCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((TextView) tabs.getChildTabViewAt(i)).getText().toString());
        }
        File folder = new File(Config.STORAGE_PATH, "101");
        ImageView cover = activity.findViewById(R.id.image_view);
        // HQ images download in the background, so the main looper runs until the cover has a
        // drawable and each of the four <id>_hq files is non-empty, for up to 30 seconds.
        assertTrue("cover and HQ images", Host.runUntil(() -> cover.getDrawable() != null
                && new File(folder, "5001_hq").length() > 0 && new File(folder, "5002_hq").length() > 0
                && new File(folder, "5003_hq").length() > 0 && new File(folder, "5004_hq").length() > 0, 30000));

        shadowOf(activity).clickMenuItem(R.id.action_share);
        // The share action starts a chooser whose EXTRA_INTENT carries the actual send intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("[Archives] La libération de Paris", share.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The text carries the event's date and title on two lines, followed by the content's
        // public address.
        assertTrue(text, text.contains("25 août 1944\nLa libération de Paris")
                && text.contains("http://www.publisher.example/archives/liberation-de-paris/"));
    }

    @Test
    public void missingFolderShowsToastAndFinishes() throws Exception {
        HighlightActivity activity = Host.openEvent(HighlightActivity.class, 103).get();

        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.resource_not_available), ShadowToast.getTextOfLatestToast());
    }
}
