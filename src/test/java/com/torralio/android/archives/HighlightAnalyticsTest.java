/*
 * Checks the analytics hits of highlight 101 by reading the lines logged under the ATParams tag
 * after the screen opens and its share item is clicked. Exactly two hits must appear, the page hit
 * first and then the click.
 */
package com.torralio.android.archives;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.torralio.android.archives.activity.HighlightActivity;

import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Logged out, a highlight's page hit and its share click go through the analytics tag.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class HighlightAnalyticsTest {

    @Test
    public void pageHitAndShareClickSent() throws Exception {
        Host.unpackContent(101);
        HighlightActivity activity = Host.openEvent(HighlightActivity.class, 101).get();
        shadowOf(activity).clickMenuItem(R.id.action_share);

        // Each log entry's message is joined with newlines, so the whole sequence, order included,
        // is compared in one assertion.
        String hits = ShadowLog.getLogsForTag("ATParams").stream().map(item -> item.msg).collect(Collectors.joining("\n"));
        assertEquals("page La_liberation_de_Paris::Paris_se_libere::Paris_se_libere::Paris_se_libere {x1=1}\n"
                + "click action [] Partage::La_liberation_de_Paris::Partage {x1=1}", hits);
    }
}
