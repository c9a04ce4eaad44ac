/*
 * Each test creates an account whose services list and last sync time it chooses, then opens
 * MainActivity on the deep link to topic 102, which is restricted. The folders named 101 and 102
 * under the storage path stand for a free resource and a restricted one, and the tests check which
 * of them survive. Deletion runs off the test thread, so checks poll for it.
 */
package com.torralio.android.archives;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.torralio.android.archives.activity.MainActivity;
import com.torralio.android.archives.fragment.LoginFragment;
import com.torralio.android.archives.model.TimeLineEvent;
import com.torralio.androidapp.account.authentication.AuthenticationController;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Logged in means an account that subscribes to archives and synced within 30 days
 * (MainActivity.isLogged, asked when a restricted event is selected); restricted resources are
 * deleted for a user who is not.
 */
@RunWith(AppTestRunner.class)
public class AccessRulesTest {

    /**
     * The L makes the last product a long, and daysSinceSync * DAY_MS stays long too: 31 days is
     * 2,678,400,000 ms, more than an int holds.
     */
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;

    private final File mRestricted = new File(Config.STORAGE_PATH, "102");
    private final File mFree = new File(Config.STORAGE_PATH, "101");

    @Before
    public void setUp() {
        // Both folders exist before the activity starts, so a missing folder can only mean the app
        // deleted it.
        mRestricted.mkdirs();
        mFree.mkdirs();
    }

    @After
    public void tearDown() throws Exception {
        Host.forgetAccountSingletons();
    }

    @Test
    public void subscriberWhoseLastSyncIsOlderThan30DaysIsNotLoggedAndLosesRestrictedResources() {
        // 31 days is past the 30-day limit, so even an account with "dossiers_archives" gets the
        // login button.
        MainActivity activity = startOnRestrictedEvent("[\"dossiers_archives\"]", 31);
        assertTrue(activity.findViewById(R.id.button_login).isShown());
        assertFalse("asked again", activity.isLogged());
        // runUntil polls for up to 5000 ms, because the folder is removed asynchronously.
        assertTrue(Host.runUntil(() -> !mRestricted.exists(), 5000));
        // Folder 101 belongs to no restricted event, so it has to remain.
        assertTrue(mFree.exists());
    }

    @Test
    public void freeEventKeepsTheFoldersOfAllItsResources() throws Exception {
        MainActivity activity = startOnRestrictedEvent("[\"dossiers_archives\"]", 31);
        assertTrue(Host.runUntil(() -> !mRestricted.exists(), 5000));
        // Event 302 is free with resources 302 and 303; event 102 is restricted with resources 102
        // and 201.
        List<TimeLineEvent> events = Arrays.asList(
                TimeLineEvent.createFromJSON(new JSONObject("{\"id\":302,\"restreint\":false,\"ressources\":[{\"id\":302},{\"id\":303}]}")),
                TimeLineEvent.createFromJSON(new JSONObject("{\"id\":102,\"restreint\":true,\"ressources\":[{\"id\":102},{\"id\":201}]}")));
        activity.onTimeLineEventsListInitialize(events, events);
        File[] kept = {new File(Config.STORAGE_PATH, "302"), new File(Config.STORAGE_PATH, "303")};
        File restricted201 = new File(Config.STORAGE_PATH, "201");
        // The folders are made after the event list is handed over, so only the next isLogged
        // check can delete them.
        for (File folder : new File[] {kept[0], kept[1], mRestricted, restricted201}) {
            folder.mkdirs();
        }
        assertFalse(activity.isLogged());
        // Both resources of the restricted event, 102 and 201, must go, while both of the free
        // event stay.
        assertTrue(Host.runUntil(() -> !mRestricted.exists() && !restricted201.exists(), 5000));
        assertTrue(kept[0].exists());
        assertTrue(kept[1].exists());
    }

    @Test
    public void subscriberSyncedWithin30DaysIsLoggedAndKeepsRestrictedResources() {
        // 29 days is inside the limit, so the open button replaces the login button and folder 102
        // is kept.
        MainActivity activity = startOnRestrictedEvent("[\"dossiers_archives\"]", 29);
        assertTrue(activity.findViewById(R.id.button_open).isShown());
        assertFalse(activity.findViewById(R.id.button_login).isShown());
        assertTrue(mRestricted.exists());
    }

    @Test
    public void accountWithoutArchivesShowsTheLoginDialogWithItsAlert() {
        // The sync time is now, but without "dossiers_archives" the login fragment shows its alert
        // and a subscribe button.
        MainActivity activity = startOnRestrictedEvent("[\"jelec\"]", 0);
        LoginFragment login = (LoginFragment) activity.getSupportFragmentManager().findFragmentByTag("login_fragment");
        assertTrue(login.getView().findViewById(R.id.text_view_alert).isShown());
        assertTrue(login.getView().findViewById(R.id.button_subscribe).isShown());
    }

    /**
     * services is a JSON array string and daysSinceSync sets how far in the past the last sync
     * lies.
     */
    private static MainActivity startOnRestrictedEvent(String services, int daysSinceSync) {
        AuthenticationController controller = App.getAuthenticationController();
        Context app = RuntimeEnvironment.getApplication();
        Account account = controller.createAccount(app, "abonne@example.com", "archives2015");
        controller.addData(app, account, com.torralio.androidapp.account.Config.SERVICES_LIST_KEY, services);
        controller.addData(app, account, com.torralio.androidapp.account.Config.LAST_SYNC_KEY,
                Long.toString(System.currentTimeMillis() - daysSinceSync * DAY_MS));
        return Host.startMainActivity(Uri.parse("archives:topic:102"));
    }
}
