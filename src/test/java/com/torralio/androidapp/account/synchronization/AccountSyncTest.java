/*
 * Each test starts PublisherServer, creates an account whose only cookie is an outdated session,
 * requests a sync, runs it through Host, and polls with Host.runUntil for the outcome. The server
 * knows no session for that cookie, so the first user sync finds no user, and what follows depends
 * on the password, the user answer and whether the server is reachable. Some outcomes are counted
 * from ShadowLog lines rather than read from state. After each test, Host.forgetAccountSingletons
 * runs.
 */
package com.torralio.androidapp.account.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.torralio.android.archives.App;
import com.torralio.android.archives.AppTestRunner;
import com.torralio.android.archives.Config;
import com.torralio.android.archives.Host;
import com.torralio.androidapp.account.R;
import com.torralio.androidapp.account.authentication.AuthenticationController;
import com.torralio.stubs.server.PublisherServer;

import java.util.Collections;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The account sync (SyncService, SyncAdapter, SyncController) against the sign-in service.
 */
@RunWith(AppTestRunner.class)
public class AccountSyncTest {

    private final Context mApp = RuntimeEnvironment.getApplication();
    private AuthenticationController mController;
    private String mAuthority;

    @Before
    public void setUp() throws Exception {
        // After failedSyncRequestSignsInAgainThenEndsTheSync stops the server, this start opens it
        // again, because stop resets the sockets.
        PublisherServer.start();
        mController = App.getAuthenticationController();
        // The same authority string that every sync here is requested and run under.
        mAuthority = mApp.getString(R.string.authentication_provider);
    }

    @After
    public void tearDown() throws Exception {
        Host.forgetAccountSingletons();
    }

    @Test
    public void syncWithOutdatedCookiesSignsInAgainAndStoresTheUser() throws Exception {
        Account account = accountWithOutdatedCookie("archives2015");
        // This test requests the sync through ContentResolver itself; the others go through the
        // controller's requestSync.
        ContentResolver.requestSync(account, mAuthority, new Bundle());
        Host.runRequestedSyncs(account, mAuthority);
        // A non-null services list shows the user answer was stored. The user id and the archives
        // access come from the stub account's user data, and the session cookie has been replaced
        // by the new sign-in's.
        assertTrue(Host.runUntil(() -> mController.getServicesList() != null, 10000));
        assertTrue(mController.isSubscriberToArchives());
        assertEquals(1001, mController.getUserId());
        assertFalse(mController.getCookies().contains("outdated"));
    }

    @Test
    public void refusedSignInRemovesTheAccount() throws Exception {
        // This password does not match the stub account, so the sign-in is refused.
        Account account = accountWithOutdatedCookie("former password");
        mController.requestSync();
        Host.runRequestedSyncs(account, mAuthority);
        assertTrue(Host.runUntil(() -> mController.getAccount() == null, 10000));
    }

    @Test
    public void signInIsRetriedAtMostTwice() throws Exception {
        // A user sync answer without a user (here the setup JSON) asks for new cookies each time.
        mController.setUserSyncUrl(Config.CONFIGURATION_PROPERTIES_URL);
        Account account = accountWithOutdatedCookie("archives2015");
        mController.requestSync();
        Host.runRequestedSyncs(account, mAuthority);
        // Each user sync answer lacks a user and so triggers another sign-in. Two responses are
        // awaited first.
        assertTrue(Host.runUntil(() -> logs("SyncController", "SyncListener#onResponse") == 2, 10000));
        // The condition is never true, so this just runs for the full 1500 ms. A third attempt
        // would show up in the count below.
        Host.runUntil(() -> false, 1500);
        assertEquals(2, logs(AuthenticationController.class.getCanonicalName(), "Success connecting user"));
    }

    @Test
    public void failedSyncRequestSignsInAgainThenEndsTheSync() throws Exception {
        Account account = accountWithOutdatedCookie("archives2015");
        // Stopped before the sync, so every request of it fails.
        PublisherServer.stop();
        mController.requestSync();
        Host.runRequestedSyncs(account, mAuthority);
        // Polls the broadcasts that Robolectric has recorded for the one that stops the sync.
        assertTrue(Host.runUntil(() -> shadowOf((Application) mApp).getBroadcastIntents().stream()
                .anyMatch(intent -> com.torralio.androidapp.account.Config.STOP_SYNC_ACTION.equals(intent.getAction())), 10000));
        // The failed sync leads to exactly one sign-in attempt, which itself fails.
        assertEquals(1, logs(AuthenticationController.class.getCanonicalName(), "error connecting user"));
    }

    private Account accountWithOutdatedCookie(String password) {
        Account account = mController.createAccount(mApp, "abonne@example.com", password);
        // "outdated" is never a token the server handed out, so its user answer is {"user":null}.
        // The domain is one of the server's session hosts.
        BasicClientCookie cookie = new BasicClientCookie("session", "outdated");
        cookie.setDomain("mobiles.news.example");
        mController.setCookiesList(mApp, account, Collections.singletonList(cookie));
        return account;
    }

    /**
     * Counts the lines under that tag whose message matches exactly. ShadowLog collects them over
     * the whole test.
     */
    private static long logs(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.equals(message)).count();
    }
}
