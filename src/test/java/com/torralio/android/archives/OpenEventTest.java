package com.torralio.android.archives;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.view.View;

import com.torralio.android.archives.activity.HighlightActivity;
import com.torralio.android.archives.activity.MainActivity;
import com.torralio.android.archives.activity.TopicActivity;
import com.torralio.android.archives.common.Preferences;
import com.torralio.android.archives.fragment.LoginFragment;
import com.torralio.android.archives.model.TimeLineEvent;
import com.torralio.stubs.server.PublisherServer;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Opening an event from the time line: downloads, the stored-resources limit, the screen
 * opened, the login dialog for a restricted event, the toast for a folder still missing.
 */
@RunWith(AppTestRunner.class)
public class OpenEventTest {

    private File mHome;

    @Before
    public void setUp() {
        // The app's storage path is fixed by the first test of this JVM: emptied for each test.
        mHome = new File(Config.STORAGE_PATH);
        FileUtils.deleteQuietly(mHome);
        mHome.mkdirs();
    }

    /** Selects the event on the time line, as a tap on it does, and returns it. */
    private static TimeLineEvent select(MainActivity main, int id) {
        View view = Host.eventView(main, id);
        view.performClick();
        return (TimeLineEvent) view.getTag(R.id.time_line_event);
    }

    /** Selects the event and taps the time line's open button. */
    private static void open(MainActivity main, int id) {
        select(main, id);
        main.findViewById(R.id.button_open).performClick();
    }

    private static String waitStarted(MainActivity main) {
        assertTrue(Host.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 30000));
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void freeEventsDownloadedWithinLimitThenOpened() throws Exception {
        PublisherServer.start();
        MainActivity main = Host.startMainActivity(null);
        // Limit 3 with 4 stored and 1 to download: the 2 oldest go.
        Preferences.Resources.setMaxNumberOfResources(3);
        for (int i = 1; i <= 4; i++) {
            File folder = new File(mHome, "90" + i);
            folder.mkdirs();
            folder.setLastModified(1000000000000L + i * 1000000L);
        }

        open(main, 101);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(1, dialog.getMax());
        assertEquals(HighlightActivity.class.getName(), waitStarted(main));
        assertTrue(new File(mHome, "101/data.json").isFile());
        assertTrue(Host.runUntil(() -> !new File(mHome, "902").exists(), 5000));
        String[] stored = mHome.list();
        Arrays.sort(stored);
        assertArrayEquals(new String[] {"101", "903", "904"}, stored);

        open(main, 105);
        assertEquals(TopicActivity.class.getName(), waitStarted(main));
        assertTrue(new File(mHome, "105/data.json").isFile());
    }

    @Test
    public void outdatedResourceDownloadedAgain() throws Exception {
        PublisherServer.start();
        MainActivity main = Host.startMainActivity(null);
        // Stored before the event's lastModified (2015-04-20).
        File folder = new File(mHome, "101");
        File old = new File(folder, "old.txt");
        folder.mkdirs();
        old.createNewFile();
        folder.setLastModified(946684800000L);

        open(main, 101);
        assertEquals(HighlightActivity.class.getName(), waitStarted(main));
        assertFalse(old.exists());
        assertTrue(new File(folder, "data.json").isFile());
    }

    @Test
    public void restrictedEventWhileLoggedOutShowsLoginAndDropsRestrictedFolders() throws Exception {
        PublisherServer.start();
        MainActivity main = Host.startMainActivity(null);
        new File(mHome, "101").mkdirs();
        new File(mHome, "103").mkdirs();

        // As a row of the decades list does: the open button is hidden for it.
        main.onTimeLineEventClick(select(main, 104));
        assertTrue(Host.runUntil(() -> main.getSupportFragmentManager().findFragmentByTag("login_fragment") instanceof LoginFragment
                && !new File(mHome, "103").exists(), 5000));
        assertTrue(new File(mHome, "101").exists());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void failedDownloadGivesNotAvailableToast() throws Exception {
        PublisherServer.stop();
        MainActivity main = Host.startMainActivity(null);

        open(main, 101);
        assertTrue(Host.runUntil(() -> ShadowToast.getLatestToast() != null, 30000));
        assertEquals(main.getString(R.string.resource_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
