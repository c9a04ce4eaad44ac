/*
 * Runs the account library's LoginActivity against PublisherServer as one sequence, because each
 * step rests on state the one before leaves. That state is the configuration loaded at the app's
 * start, then the account created by the login. The sequence checks the two browser links and a
 * login refused for lack of network. It then checks a real login through account creation, first
 * sync, success view and finish, and lastly a log off from a second screen. The nested shadow
 * makes isSyncPending answer false for the whole class.
 */
package com.torralio.androidapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.micromobs.android.floatlabel.FloatLabelEditText;
import com.torralio.android.archives.App;
import com.torralio.android.archives.AppTestRunner;
import com.torralio.android.archives.Host;
import com.torralio.android.archives.common.ConfigurationProperties;
import com.torralio.androidapp.account.authentication.AuthenticationController;
import com.torralio.stubs.server.PublisherServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The account library's login screen, from its links to a login and a log off.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = LoginActivityTest.ShadowSyncFramework.class)
public class LoginActivityTest {

    /** The sync framework's answer that Robolectric lacks: no sync of the new account is pending. */
    @Implements(ContentResolver.class)
    public static class ShadowSyncFramework extends ShadowContentResolver {
        /**
         * This holds for every account and authority in this class, so any check for a pending
         * sync finds none.
         */
        @Implementation
        protected static boolean isSyncPending(Account account, String authority) {
            return false;
        }
    }

    @Test
    public void loginScreenLinksLogsInThenLogsOff() throws Exception {
        // start returns at once when the server is already running.
        PublisherServer.start();
        // The configuration (the subscribe link) is the one the app's start loads.
        Host.startMainActivity(null);
        // Polled after the login for the account that it creates.
        AuthenticationController controller = App.getAuthenticationController();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        // getNextStartedActivity takes intents off the queue in start order, so each assert gets
        // the intent of the click just before it.
        activity.findViewById(R.id.button_subscribe).performClick();
        assertBrowser(ConfigurationProperties.getUrlAbonnement(), shadow.getNextStartedActivity());
        activity.findViewById(R.id.button_password_reset).performClick();
        assertBrowser(com.torralio.android.archives.Config.AUTH_PASSWORD_URL, shadow.getNextStartedActivity());

        ((FloatLabelEditText) activity.findViewById(R.id.float_label_text_login_email)).getEditText().setText("abonne@example.com");
        ((FloatLabelEditText) activity.findViewById(R.id.float_label_text_login_password)).getEditText().setText("archives2015");
        // The real active network is kept here, set to null so that the first login sees no
        // connection, and put back before the second.
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.findViewById(R.id.button_login).performClick();
        assertEquals(activity.getString(R.string.login_no_connection), ((TextView) activity.findViewById(R.id.msg_error)).getText().toString());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        activity.findViewById(R.id.button_login).performClick();
        // The login travels to the server off the main thread, so the account is polled for, for
        // up to 10000 ms.
        assertTrue(Host.runUntil(() -> controller.getAccount() != null, 10000));
        Account account = controller.getAccount();
        // Exactly one sync must have been requested for the new account under the library's
        // provider authority.
        assertEquals(1, Host.runRequestedSyncs(account, activity.getString(R.string.authentication_provider)));
        ViewFlipper flipper = activity.findViewById(R.id.viewFlipper);
        // Child 2 of the flipper is the view shown once the login succeeds.
        assertTrue(Host.runUntil(() -> flipper.getDisplayedChild() == 2, 10000));
        // Advances the clock by 1200 ms, after which the activity must be finishing.
        Host.advance(1200);
        assertTrue(activity.isFinishing());
        assertLoginStateChanged(shadow);
        // "integrale" is the subscriber class held by the signed-in account.
        assertEquals("integrale", controller.getSubscriberClass());

        // A second screen opened while logged in labels the login button as log off. Clicking it
        // removes the account and ends with the same result as the login.
        LoginActivity logOff = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(logOff.getString(R.string.action_logoff), ((TextView) logOff.findViewById(R.id.button_login)).getText().toString());
        logOff.findViewById(R.id.button_login).performClick();
        assertNull(controller.getAccount());
        assertTrue(logOff.isFinishing());
        assertLoginStateChanged(shadowOf(logOff));
    }

    private static void assertBrowser(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(url), intent.getData());
    }

    /**
     * The extra defaults to false, so a result without it fails the assert.
     */
    private static void assertLoginStateChanged(ShadowActivity shadow) {
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(shadow.getResultIntent().getBooleanExtra(LoginActivity.LOGIN_STATE_CHANGED, false));
    }
}
