/*
 * setUp creates an account through the app's controller before each test, with no data beyond its
 * login and password. Host.forgetAccountSingletons runs after each test. One test checks the age
 * window of the last sync, and the other checks that a stored services list overrides the stored
 * archives flag.
 */
package com.torralio.androidapp.account.authentication;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.Context;

import com.torralio.android.archives.App;
import com.torralio.android.archives.AppTestRunner;
import com.torralio.android.archives.Host;
import com.torralio.androidapp.account.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The access rules that MainActivity.isLogged rests on.
 */
@RunWith(AppTestRunner.class)
public class AuthenticationControllerTest {

    private final Context mApp = RuntimeEnvironment.getApplication();
    private AuthenticationController mController;
    private Account mAccount;

    @Before
    public void setUp() {
        mController = App.getAuthenticationController();
        mAccount = mController.createAccount(mApp, "abonne@example.com", "archives2015");
    }

    @After
    public void tearDown() throws Exception {
        Host.forgetAccountSingletons();
    }

    @Test
    public void upToDateOnlyWhenTheLastSyncIsWithin30Days() {
        // With no last-sync time stored yet, both checks are false.
        assertFalse(mController.isUpToDate());
        assertFalse(mController.isSubscriberUpToDate());
        lastSyncDaysAgo(0);
        assertTrue(mController.isSubscriberUpToDate());
        // 29 days is still up to date and 31 is not, so the limit lies between them; exactly 30 is
        // not tested.
        lastSyncDaysAgo(29);
        assertTrue(mController.isUpToDate());
        lastSyncDaysAgo(31);
        assertFalse(mController.isUpToDate());
    }

    @Test
    public void servicesListDecidesArchivesAccessOverTheStoredFlag() {
        mController.addData(mApp, mAccount, Config.SUBSCRIBER_ARCHIVES_KEY, "true");
        assertTrue(mController.isSubscriberToArchives());
        // Once a services list is stored it decides alone: ["jelec"] gives no archives access,
        // even though the flag still says "true".
        mController.addData(mApp, mAccount, Config.SERVICES_LIST_KEY, "[\"jelec\"]");
        assertFalse(mController.isSubscriberToArchives());
    }

    /**
     * Stores now minus the given days as a decimal millisecond string. The 1000L makes the product
     * a long: 25 days is 2,160,000,000 ms, which is past the int maximum.
     */
    private void lastSyncDaysAgo(int days) {
        mController.addData(mApp, mAccount, Config.LAST_SYNC_KEY,
                Long.toString(System.currentTimeMillis() - days * 24 * 60 * 60 * 1000L));
    }
}
