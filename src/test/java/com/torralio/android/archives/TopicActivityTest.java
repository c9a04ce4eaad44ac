/*
 * Opens TopicActivity on event 102 and checks the rows of its list, then that clicking a row shows
 * the matching fragment in the middle container and marks only that row as selected. The content
 * of 102 and of its highlight 201 is unpacked first. choose performs the click, idles the looper
 * and returns the fragment now in the middle container, and text reads a TextView only within that
 * container. The RealTabHost shadows are added for this class through @Config.
 */
package com.torralio.android.archives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torralio.android.archives.activity.TopicActivity;
import com.torralio.android.archives.fragment.ArticleFragment;
import com.torralio.android.archives.fragment.HighlightFragment;
import com.torralio.android.archives.fragment.InfographicFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The topic screen of event 102 lists its sections and contents (highlight 201 included);
 * choosing a row shows that content beside the list.
 */
@RunWith(AppTestRunner.class)
@org.robolectric.annotation.Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class TopicActivityTest {

    @Test
    public void listsSectionsAndShowsChosenContent() throws Exception {
        // Both folders are unpacked because the highlight is read from its own folder.
        Host.unpackContent(102, 201);
        TopicActivity activity = Host.openEvent(TopicActivity.class, 102).get();

        ViewGroup list = activity.findViewById(R.id.layout_container);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every row is a TextView: section headers appear in capitals ("LES TRAITÉS", where
            // the data says "Les traités"), each followed by its contents' titles.
            rows.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        assertEquals(List.of("LES TRAITÉS", "Six pays signent à Rome", "Le traité de Rome", "REPÈRES",
                "De six à quinze membres"), rows);

        // An article row opens an ArticleFragment whose title is the row's text.
        assertTrue(choose(activity, list.getChildAt(1)) instanceof ArticleFragment);
        assertEquals("Six pays signent à Rome", text(activity, R.id.text_view_title));
        assertTrue(list.getChildAt(1).isSelected());

        assertTrue(choose(activity, list.getChildAt(4)) instanceof InfographicFragment);
        assertEquals("De six à quinze membres", text(activity, R.id.text_view_title));
        // Choosing a new row clears the selection on the row chosen before.
        assertTrue(!list.getChildAt(1).isSelected() && list.getChildAt(4).isSelected());

        // A highlight row shows the highlight's own title in the middle container's text_view, and
        // the title of its first article in text_view_title.
        assertTrue(choose(activity, list.getChildAt(2)) instanceof HighlightFragment);
        View title = activity.findViewById(R.id.middle).findViewById(R.id.text_view);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("Le traité de Rome", ((TextView) title).getText().toString());
        assertEquals("Le Capitole, 25 mars 1957", text(activity, R.id.text_view_title));
    }

    private static Fragment choose(TopicActivity activity, View row) {
        row.performClick();
        // Idling the looper lets the fragment transaction started by the click commit before the
        // container is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.middle);
    }

    private static String text(TopicActivity activity, int id) {
        // The lookup is limited to the middle container, so views with the same ids elsewhere in
        // the activity are not matched.
        return ((TextView) activity.findViewById(R.id.middle).findViewById(id)).getText().toString();
    }
}
