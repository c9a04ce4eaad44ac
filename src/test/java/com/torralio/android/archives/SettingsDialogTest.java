/*
 * Drives one logged-in pass through the settings screen of MainActivity: the account shown
 * read-only, the size of stored data, the resource limit saved from the seek bar, the terms page,
 * clearing stored resources and disconnecting. Each stage goes through openSettings, which clicks
 * the menu item and idles the main looper, and confirm, which clicks the positive button of the
 * latest dialog and idles again. The order of the stages matters: the size check needs the file
 * written beforehand, and the account checks must run before the disconnect removes the account.
 */
package com.torralio.android.archives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torralio.android.archives.activity.MainActivity;
import com.torralio.android.archives.activity.WebViewFullscreenActivity;
import com.torralio.android.archives.common.ConfigurationProperties;
import com.torralio.android.archives.common.Preferences;
import com.torralio.android.archives.fragment.SettingsFragment;
import com.torralio.androidapp.account.authentication.AuthenticationController;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The settings dialog of the menu with a logged-in account.
 */
@RunWith(AppTestRunner.class)
public class SettingsDialogTest {

    @Test
    public void settingsShowAccountSaveLimitClearResourcesAndDisconnect() throws Exception {
        // The account is created before the activity starts, so the settings screen opens in its
        // logged-in state.
        AuthenticationController controller = App.getAuthenticationController();
        controller.createAccount(RuntimeEnvironment.getApplication(), "abonne@example.com", "archives2015");
        MainActivity activity = Host.startMainActivity(null);
        // A file of 2 × 1024 × 1024 = 2097152 bytes in folder 103 gives the memory-used field a
        // known size; setLength extends the empty file without writing its bytes.
        File stored = new File(Config.STORAGE_PATH, "103/data.bin");
        stored.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(stored, "rw")) {
            file.setLength(2 * 1024 * 1024);
        }

        View settings = openSettings(activity);
        EditText email = settings.findViewById(R.id.edit_text_email);
        // While logged in, the address is shown as the hint rather than as text, and the field
        // cannot be edited.
        assertEquals("abonne@example.com", email.getHint().toString());
        assertFalse(email.isEnabled());
        assertTrue(settings.findViewById(R.id.button_disconnect).isShown());
        assertFalse(settings.findViewById(R.id.button_login).isShown());
        // The 2 MiB file is reported as "2 Mo", so the size is given in whole megabytes of 1048576
        // bytes.
        assertEquals("2 Mo", ((TextView) settings.findViewById(R.id.text_view_memory_used_content)).getText().toString());
        ((SeekBar) settings.findViewById(R.id.seek_bar)).setProgress(7);
        // The seek bar's progress is stored as the limit unchanged: progress 7 gives a maximum of
        // 7 resources, with no offset or scale.
        assertEquals(7, Preferences.Resources.getMaxNumberOfResources());

        settings.findViewById(R.id.text_view_cgu).performClick();
        // Robolectric records the intent of the activity that would start, without launching it,
        // so the test can read its target class and its extras.
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewFullscreenActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(ConfigurationProperties.getTermsHtml(), terms.getStringExtra("html"));

        // Clearing only runs after the confirmation dialog, and it runs in the background, so the
        // test polls for up to 5000 ms until the storage folder is empty.
        settings.findViewById(R.id.button_clear).performClick();
        confirm();
        assertTrue(Host.runUntil(() -> new File(Config.STORAGE_PATH).list().length == 0, 5000));

        // The settings are reached again through the menu, and their disconnect button then goes
        // through the same confirmation step as clearing.
        openSettings(activity).findViewById(R.id.button_disconnect).performClick();
        confirm();
        // Disconnecting also finishes later, so the test waits until the controller no longer
        // holds an account.
        assertTrue(Host.runUntil(() -> controller.getAccount() == null, 5000));
        settings = openSettings(activity);
        // After the disconnect, the reopened screen is in its logged-out state: the email field
        // can be edited and the login button shows.
        assertTrue(settings.findViewById(R.id.edit_text_email).isEnabled());
        assertTrue(settings.findViewById(R.id.button_login).isShown());
    }

    /**
     * Idling the main looper lets the menu click's fragment transaction run; only then does the
     * fragment tagged "settings_fragment" have a view to return.
     */
    private static View openSettings(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        shadowOf(Looper.getMainLooper()).idle();
        return ((SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("settings_fragment")).getView();
    }

    /**
     * Acts on whichever alert dialog was shown last, so it must follow the click that opens the
     * dialog; the idle then runs the work that the positive click posted.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
