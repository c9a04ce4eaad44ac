/*
 * Drives the portfolio twice: in highlight 101's third tab with HQ images, and in topic 105 with
 * images_hq removed from its data. Both go through openFullScreen and backReturnsSecondPage. The
 * full screen is moved to page 2 and closed with back, Host hands its result to the opening
 * activity, and that activity's pager must then sit on item 1 and read "2/2". The class runs with
 * RealTabHost and RealTabSpec as shadows so the highlight's tab host runs its own code.
 */
package com.torralio.android.archives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import com.torralio.android.archives.activity.HighlightActivity;
import com.torralio.android.archives.activity.PortfolioFullscreenActivity;
import com.torralio.android.archives.activity.TopicActivity;
import com.torralio.stubs.server.PublisherServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

/**
 * The portfolio tab of highlight 101 (pager, page number, source), its HQ image
 * downloaded and then shown full screen, and the page the full screen ends on handed back to the
 * portfolio's pager, in a highlight's tab and in a topic without HQ images.
 */
@RunWith(AppTestRunner.class)
@org.robolectric.annotation.Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class PortfolioFragmentTest {

    @Test
    public void pagesAndFullScreenReturnsItsPage() throws Exception {
        // The server must be running so the HQ image can be downloaded.
        PublisherServer.start();
        Host.unpackContent(101);
        HighlightActivity activity = Host.openEvent(HighlightActivity.class, 101).get();
        ((TabWidget) activity.findViewById(android.R.id.tabs)).getChildTabViewAt(2).performClick();
        // Lets the tab switch's fragment transaction run before the content is read.
        shadowOf(Looper.getMainLooper()).idle();
        View tab = activity.findViewById(R.id.layout_fragment_hightlight_content);
        assertEquals("1/2", text(tab, R.id.text_view_page_number));
        assertEquals("Source : Archives du journal", text(tab, R.id.text_view_source));
        // Waits up to 30000 ms until the HQ file for image 5002 of event 101 exists and is
        // non-empty.
        assertTrue("HQ image", Host.runUntil(() -> new File(Config.STORAGE_PATH, "101/5002_hq").length() > 0, 30000));

        ActivityController<PortfolioFullscreenActivity> controller = openFullScreen(activity, tab);
        PortfolioFullscreenActivity fullscreen = controller.get();
        // The decor view covers the whole window, so the page number and source can be read from
        // it.
        View page = fullscreen.getWindow().getDecorView();
        assertEquals("1/2", text(page, R.id.text_view_page_number));
        // The first page's fragment gets the downloaded HQ file's path as its image_uri.
        assertTrue(fullscreen.getSupportFragmentManager().getFragments().get(0).getArguments()
                .getString("image_uri").endsWith("/101/5002_hq"));
        ((ViewPager) fullscreen.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Pager item 1 is displayed as page "2/2".
        assertEquals("2/2", text(page, R.id.text_view_page_number));
        assertEquals("Source : Agence de presse", text(page, R.id.text_view_source));
        backReturnsSecondPage(activity, controller, tab);
        // The source follows the returned page too, so it shows the second page's agency.
        assertEquals("Source : Agence de presse", text(tab, R.id.text_view_source));
    }

    @Test
    public void topicPortfolioWithoutHQImagesGetsFullScreenPageBack() throws Exception {
        // No server is started, so this topic works only from its unpacked content.
        Host.unpackContent(105);
        Path data = new File(Config.STORAGE_PATH, "105/data.json").toPath();
        JSONObject topic = new JSONObject(new String(Files.readAllBytes(data), StandardCharsets.UTF_8));
        // images_hq is dropped from data.json and the file is rewritten before the topic is
        // opened, so the topic loads without HQ images.
        topic.remove("images_hq");
        Files.write(data, topic.toString().getBytes(StandardCharsets.UTF_8));
        TopicActivity activity = Host.openEvent(TopicActivity.class, 105).get();
        ((ViewGroup) activity.findViewById(R.id.layout_container)).getChildAt(2).performClick();
        // Lets the click on the third entry take effect before the middle content is read.
        shadowOf(Looper.getMainLooper()).idle();
        View content = activity.findViewById(R.id.middle);
        assertEquals("Berlin en fête", text(content, R.id.text_view_title));

        ActivityController<PortfolioFullscreenActivity> controller = openFullScreen(activity, content);
        ((ViewPager) controller.get().findViewById(R.id.view_pager)).setCurrentItem(1);
        backReturnsSecondPage(activity, controller, content);
    }

    /** Taps the shown illustration and starts the full screen it asks for. */
    private static ActivityController<PortfolioFullscreenActivity> openFullScreen(Activity activity, View content) {
        // Only the pager's first page child is tapped. Its first child is the illustration whose
        // click asks for the full screen.
        ViewPager pager = content.findViewById(R.id.view_pager);
        ((ViewGroup) pager.getChildAt(0)).getChildAt(0).performClick();
        // Host.startNextActivity builds the activity that the tap started.
        return Host.startNextActivity(activity, PortfolioFullscreenActivity.class);
    }

    private static void backReturnsSecondPage(Activity activity, ActivityController<PortfolioFullscreenActivity> controller,
            View content) {
        // Back must finish the full screen with RESULT_OK. Host then passes its intent and result
        // to the opening activity.
        controller.get().onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        Host.handResultBack(activity, controller.getIntent(), controller.get());
        // Item 1 and "2/2" show that the page the full screen ended on came back to the
        // portfolio's pager.
        assertEquals(1, ((ViewPager) content.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("2/2", text(content, R.id.text_view_page_number));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
