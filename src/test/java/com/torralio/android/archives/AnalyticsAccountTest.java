/*
 * An account is created with a user id and a subscription class, MainActivity starts, and the test
 * searches the "ATParams" log for the splash screen hit.
 */
package com.torralio.android.archives;

import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.Context;

import com.torralio.androidapp.account.Config;
import com.torralio.androidapp.account.authentication.AuthenticationController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * With an account, the analytics hits carry its user id and subscription class.
 */
@RunWith(AppTestRunner.class)
public class AnalyticsAccountTest {

    @Test
    public void hitsCarryTheAccountIdAndClass() {
        AuthenticationController controller = App.getAuthenticationController();
        Context app = RuntimeEnvironment.getApplication();
        Account account = controller.createAccount(app, "abonne@example.com", "archives2015");
        // These two account values should come back as an=1001 and ac=integrale.
        controller.addData(app, account, Config.USER_ID_KEY, "1001");
        controller.addData(app, account, Config.SUBSCRIBER_CLASS_KEY, "integrale");
        // A null URI means no deep link, so the app opens on its splash screen.
        Host.startMainActivity(null);
        assertTrue(ShadowLog.getLogsForTag("ATParams").stream().anyMatch(log ->
                log.msg.equals("page Splashscreen::Splashscreen::Splashscreen::Splashscreen {x1=1, an=1001, ac=integrale}")));
    }
}
