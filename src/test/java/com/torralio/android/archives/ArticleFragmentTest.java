/*
 * Unpacks the content of highlight 101 and opens its event, then checks the article texts and the
 * HTML loaded into its WebView. It follows the "fullscreen:5001" link into
 * ImageFullscreenActivity. It sends raw touch events to check that taps toggle the caption and
 * drags do not. Finally it adds a "5001_hq" file and checks that the full screen view uses it.
 */
package com.torralio.android.archives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.torralio.android.archives.activity.HighlightActivity;
import com.torralio.android.archives.activity.ImageFullscreenActivity;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The article tab of highlight 101 (texts, HTML body with its atom's image injected), its
 * fullscreen link opening the image full screen (its HQ image once downloaded), where a tap, not
 * a drag, toggles the caption.
 */
@RunWith(AppTestRunner.class)
@org.robolectric.annotation.Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class ArticleFragmentTest {

    @Test
    public void showsArticleAndOpensAtomFullScreen() throws Exception {
        // The content must be on disk before the event opens, or the article has nothing to read.
        Host.unpackContent(101);
        HighlightActivity activity = Host.openEvent(HighlightActivity.class, 101).get();
        String folder = new File(Config.STORAGE_PATH, "101").getPath();

        assertEquals("Paris se libère", text(activity, R.id.text_view_title));
        assertEquals("Archives du journal | 26.08.1944 à 08:00 - Mis à jour le 20.04.2015 à 10:00",
                text(activity, R.id.text_view_caption));
        assertEquals("Par Jean Valmont et Lucie Arnaud", text(activity, R.id.text_view_autors));
        assertTrue(text(activity, R.id.text_view_pitch).startsWith("Le 25 août 1944, la garnison"));
        WebView webView = activity.findViewById(R.id.web_view);
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.startsWith("<html>") && html.contains("<p>Depuis le 19 août"));
        // The two groups are the image URL and the caption passed to injectImg for atom 5001. They
        // are ECMAScript-escaped inside the script, so they are unescaped before comparing.
        Matcher inject = Pattern.compile("injectImg\\('5001','(.*?)','(.*?)'\\);").matcher(html);
        assertTrue(html, inject.find());
        assertEquals("file://" + folder + "/atome_5001.png", StringEscapeUtils.unescapeEcmaScript(inject.group(1)));
        assertEquals("Une barricade rue de Rivoli, le 22 août 1944.", StringEscapeUtils.unescapeEcmaScript(inject.group(2)));

        // True means the WebView does not load the URL; the app opens the next activity instead.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "fullscreen:5001"));
        ImageFullscreenActivity fullscreen = Host.startNextActivity(activity, ImageFullscreenActivity.class).get();
        assertEquals("Une barricade rue de Rivoli, le 22 août 1944.", text(fullscreen, R.id.text_view_caption));
        assertEquals("Source : Archives du journal", text(fullscreen, R.id.text_view_source));
        WebView image = fullscreen.findViewById(R.id.web_view);
        assertTrue(shadowOf(image).getLastLoadDataWithBaseURL().data.contains("url('file://" + folder + "/atome_5001.png')"));

        View caption = fullscreen.findViewById(R.id.layout_caption);
        // A drag of 40 px, from x 100 to 140, must leave the caption as it was.
        touch(image, MotionEvent.ACTION_DOWN, 100);
        touch(image, MotionEvent.ACTION_MOVE, 140);
        touch(image, MotionEvent.ACTION_UP, 140);
        assertEquals(View.VISIBLE, caption.getVisibility());
        // A 10 px move still counts as a tap and hides the caption, so the tap limit lies between
        // 10 and 40 px.
        touch(image, MotionEvent.ACTION_DOWN, 100);
        touch(image, MotionEvent.ACTION_UP, 110);
        assertEquals(View.INVISIBLE, caption.getVisibility());
        // A tap with no move shows the caption again.
        touch(image, MotionEvent.ACTION_DOWN, 100);
        touch(image, MotionEvent.ACTION_UP, 100);
        assertEquals(View.VISIBLE, caption.getVisibility());

        // Once its HQ image is in the folder, the full screen shows that one.
        new File(folder, "5001_hq").createNewFile();
        // The same link is followed again and must now pick the HQ file over atome_5001.png.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "fullscreen:5001");
        image = Host.startNextActivity(activity, ImageFullscreenActivity.class).get().findViewById(R.id.web_view);
        assertTrue(shadowOf(image).getLastLoadDataWithBaseURL().data.contains("url('file://" + folder + "/5001_hq')"));
    }

    private static void touch(View view, int action, float x) {
        // Down time, event time and meta state are 0 and y stays at 100, so only x and the action
        // change between calls.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 100, 0));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
