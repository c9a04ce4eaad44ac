/*
 * With the server running, its time line replaces the bundled one on both the time line and the
 * decades list (107 appears and 106 is gone), and its setup replaces the bundled version along
 * with its Last-Modified date.
 */
package com.torralio.android.archives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.torralio.android.archives.activity.MainActivity;
import com.torralio.android.archives.common.ConfigurationProperties;
import com.torralio.android.archives.common.Preferences;
import com.torralio.android.archives.model.TimeLineEvent;
import com.torralio.stubs.server.PublisherServer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Updates from the server: its time line (106 removed, 107 added) on the time line and
 * the decades list, and its setup (version 2) with its date.
 */
@RunWith(AppTestRunner.class)
public class ServerUpdateTest {

    @Test
    public void serverTimeLineAndSetupReplaceBundledOnes() throws Exception {
        PublisherServer.start();
        MainActivity activity = Host.startMainActivity(null);
        // Waits up to 20000 ms for the server's time line to arrive, shown by event 107 getting a
        // view.
        assertTrue(Host.runUntil(() -> Host.eventView(activity, 107) != null, 20000));
        assertNull(Host.eventView(activity, 106));

        shadowOf(activity).clickMenuItem(R.id.action_list_decades);
        assertTrue(Host.runUntil(() -> activity.findViewById(R.id.list_view) != null, 5000));
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.list_view)).getAdapter();
        Set<Integer> listed = new HashSet<>();
        // The adapter mixes decade headings, which are strings, with lists of events, so only the
        // List items are collected as event ids.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof List) {
                for (Object event : (List<?>) adapter.getItem(i)) {
                    listed.add(((TimeLineEvent) event).getId());
                }
            }
        }
        assertTrue(listed.contains(107));
        assertFalse(listed.contains(106));
        // Item 0 is the heading of the latest decade.
        assertEquals("1990 à nos jours", adapter.getItem(0));

        // Polls until the server's setup, version "2", has replaced the bundled one.
        assertTrue(Host.runUntil(() -> "2".equals(ConfigurationProperties.getVersion()), 10000));
        // Kept for the next load's If-Modified-Since (ConfigurationPropertiesRequestTest).
        assertEquals("Tue, 01 Dec 2015 08:00:00 GMT", Preferences.Net.getConfigurationPropertiesLastModified());
    }
}
