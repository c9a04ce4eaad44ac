/*
 * Exercises the login dialog end to end against the stub publisher server. Each test starts the
 * main screen on a deep link to event 102, opens the dialog from the time line's login button,
 * signs in, and then runs the sync that the sign-in requested, through Host. The stub server and
 * the account singletons are shared by the whole process, so tearDown stops and clears them after
 * every test, and the next test starts offline and signed out. loginDialog opens and fills the
 * dialog, toastIs reads the latest toast, and backgroundOf gives the drawable resource an event
 * view was built from.
 */
package com.torralio.android.archives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.torralio.android.archives.activity.MainActivity;
import com.torralio.android.archives.fragment.LoginFragment;
import com.torralio.android.archives.model.TimeLineEvent;
import com.torralio.androidapp.account.authentication.AuthenticationController;
import com.torralio.stubs.server.PublisherServer;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The login dialog opened from the time line's login button on a restricted event.
 */
@RunWith(AppTestRunner.class)
public class LoginDialogTest {

    @After
    public void tearDown() throws Exception {
        // The server is stopped after every test, so a test that never calls start runs with no
        // network, and a test that needs the server must start it itself.
        PublisherServer.stop();
        // Without this, the account signed in by one test would still be there when the next test
        // starts.
        Host.forgetAccountSingletons();
    }

    /**
     * Walks the dialog through four cases in order: an empty field, no network, a wrong password,
     * and finally a good sign-in that refreshes the time line.
     */
    @Test
    public void loginDialogSignsInSyncsAndRefreshesTheTimeLine() throws Exception {
        MainActivity activity = Host.startMainActivity(Uri.parse("archives:topic:102"));
        AuthenticationController controller = App.getAuthenticationController();
        View login = activity.findViewById(R.id.button_login);
        View open = activity.findViewById(R.id.button_open);
        // Signed out on the restricted event, the time line offers login where a signed-in reader
        // would get the open button.
        assertTrue(login.isShown());
        assertFalse(open.isShown());
        // Event 101's background is compared by the drawable's resource id. After sign-in it must
        // switch from the free variant to the plain one.
        assertEquals(R.drawable.bkg_timeline_event_free, backgroundOf(activity, 101));
        login.performClick();
        // Idling the main looper commits the fragment transaction, so the dialog can be found by
        // its tag on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        LoginFragment dialog = (LoginFragment) activity.getSupportFragmentManager().findFragmentByTag("login_fragment");
        EditText email = (EditText) dialog.getDialog().findViewById(R.id.edit_text_email);
        EditText password = (EditText) dialog.getDialog().findViewById(R.id.edit_text_password);
        // The dialog's sign-in button has the same id as the time line's login button, so it is
        // looked up inside the dialog's own window.
        View signIn = dialog.getDialog().findViewById(R.id.button_login);

        // An empty field does nothing.
        email.setText("abonne@example.com");
        // The password is still empty here, so the click must not bring up a progress dialog,
        // which means no request was sent.
        signIn.performClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        // No network: the sign-in service cannot be reached.
        password.setText("archives2015");
        signIn.performClick();
        // runUntil polls for up to 10000 ms until the network-error toast is the latest one.
        assertTrue(Host.runUntil(() -> toastIs(activity, R.string.authentication_network_error), 10000));

        // From here on the server answers, so the wrong password is refused and no account is
        // created.
        PublisherServer.start();
        password.setText("wrong");
        signIn.performClick();
        assertTrue(Host.runUntil(() -> toastIs(activity, R.string.authentication_credentials_error), 10000));
        assertNull(controller.getAccount());

        password.setText("archives2015");
        signIn.performClick();
        // The account exists as soon as the sign-in succeeds, but the dialog stays open until the
        // requested sync has been run.
        assertTrue(Host.runUntil(() -> controller.getAccount() != null, 10000));
        Account account = controller.getAccount();
        // runRequestedSyncs returns how many syncs it ran for the account and authority. The value
        // 1 shows the sign-in asked for exactly one sync.
        assertEquals(1, Host.runRequestedSyncs(account, activity.getString(R.string.authentication_provider)));
        // The dismissal is checked only after the sync has run, because the dialog is waiting for
        // it.
        assertTrue(Host.runUntil(() -> !dialog.isAdded(), 10000));
        // Once the services list arrives and holds dossiers_archives, the time line swaps login
        // for open and gives event 101 its plain background.
        assertTrue(Host.runUntil(() -> controller.getServicesList() != null, 5000));
        assertTrue(controller.getServicesList().contains("dossiers_archives"));
        assertFalse(login.isShown());
        assertTrue(open.isShown());
        assertEquals(R.drawable.bkg_timeline_event, backgroundOf(activity, 101));
    }

    /**
     * This reader signs in and syncs, yet the time line still shows login. Tapping the restricted
     * event in the decades list reopens the same dialog, this time with its alert.
     */
    @Test
    public void readerWithoutArchivesIsNotLoggedAfterSignInAndGetsTheAlertFromTheList() throws Exception {
        MainActivity activity = Host.startMainActivity(Uri.parse("archives:topic:102"));
        PublisherServer.start();
        LoginFragment dialog = loginDialog(activity, "lecteur@example.com", "lecteur2015");
        dialog.getDialog().findViewById(R.id.button_login).performClick();
        AuthenticationController controller = App.getAuthenticationController();
        assertTrue(Host.runUntil(() -> controller.getAccount() != null, 10000));
        assertEquals(1, Host.runRequestedSyncs(controller.getAccount(), activity.getString(R.string.authentication_provider)));
        assertTrue(Host.runUntil(() -> !dialog.isAdded(), 10000));
        // The account exists, but it lacks the archives service, so the reader is still treated as
        // signed out.
        assertTrue(activity.findViewById(R.id.button_login).isShown());
        assertFalse(activity.findViewById(R.id.button_open).isShown());

        // The restricted event 102 in the decades list (line 7, whether or not the server's time
        // line, retried by RoboSpice, has come in): the login dialog with its alert, once.
        shadowOf(activity).clickMenuItem(R.id.action_list_decades);
        // The decades list is inflated after the menu click, so the test waits up to 5000 ms for
        // it.
        assertTrue(Host.runUntil(() -> activity.findViewById(R.id.list_view) != null, 5000));
        ListView list = activity.findViewById(R.id.list_view);
        // Selected again at each step, since the server's time line sends the list back to its top.
        assertTrue(Host.runUntil(() -> {
            list.setSelection(7);
            return list.getLastVisiblePosition() >= 7;
        }, 5000));
        // Each list item is a list of events. Row 7's first event must be 102 before it is tapped.
        assertEquals(102, ((TimeLineEvent) ((List<?>) list.getAdapter().getItem(7)).get(0)).getId());
        ((ViewGroup) list.getChildAt(7 - list.getFirstVisiblePosition())).getChildAt(0).findViewById(R.id.layout_container).performClick();
        // Lets the click's fragment transaction run before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isAdded());
        // assertSame proves the latest dialog is the login dialog itself, so the alert appears
        // inside it and not in a separate dialog.
        assertSame(dialog.getDialog(), ShadowDialog.getLatestDialog());
        assertTrue(dialog.getDialog().findViewById(R.id.text_view_alert).isShown());
    }

    /**
     * The progress dialog is cancelled after the first sign-in and the user signs in again. After
     * both syncs run, no STOP_SYNC_ACTION receiver may stay registered.
     */
    @Test
    public void signInAgainAfterCancellingTheProgressLeavesNoSyncReceiver() throws Exception {
        MainActivity activity = Host.startMainActivity(Uri.parse("archives:topic:102"));
        PublisherServer.start();
        LoginFragment dialog = loginDialog(activity, "abonne@example.com", "archives2015");
        AuthenticationController controller = App.getAuthenticationController();
        String authority = activity.getString(R.string.authentication_provider);
        View signIn = dialog.getDialog().findViewById(R.id.button_login);
        signIn.performClick();
        // Once the account exists, the sync has been requested but not yet run, so the progress
        // dialog is still the latest dialog.
        assertTrue(Host.runUntil(() -> controller.getAccount() != null, 10000));
        // The progress dialog is cancelled during the sync, and the user signs in again.
        ShadowDialog.getLatestDialog().cancel();
        // Lets the cancel's callbacks run before the second click.
        shadowOf(Looper.getMainLooper()).idle();
        signIn.performClick();
        // syncRequests counts the requests recorded for this account and authority. The value 2
        // means the second sign-in has asked for its own sync.
        assertTrue(Host.runUntil(() -> ShadowContentResolver.getStatus(controller.getAccount(), authority, true).syncRequests == 2, 10000));
        // Both requested syncs run here, and the second one lets the dialog close.
        assertEquals(2, Host.runRequestedSyncs(controller.getAccount(), authority));
        assertTrue(Host.runUntil(() -> !dialog.isAdded(), 10000));
        // An empty list means the receivers registered by both sign-ins have been unregistered,
        // including the one from the cancelled attempt.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
                new Intent(com.torralio.androidapp.account.Config.STOP_SYNC_ACTION)).isEmpty());
    }

    /** Opens the login dialog with the time line's login button and fills it in. */
    private static LoginFragment loginDialog(MainActivity activity, String email, String password) {
        activity.findViewById(R.id.button_login).performClick();
        // Commits the dialog's fragment transaction before it is looked up by tag. The caller
        // still has to click sign-in.
        shadowOf(Looper.getMainLooper()).idle();
        LoginFragment dialog = (LoginFragment) activity.getSupportFragmentManager().findFragmentByTag("login_fragment");
        ((EditText) dialog.getDialog().findViewById(R.id.edit_text_email)).setText(email);
        ((EditText) dialog.getDialog().findViewById(R.id.edit_text_password)).setText(password);
        return dialog;
    }

    private static boolean toastIs(MainActivity activity, int resId) {
        // equals returns false while no toast has been shown yet, because the latest toast's text
        // is then null, so runUntil keeps polling.
        return activity.getString(resId).equals(ShadowToast.getTextOfLatestToast());
    }

    private static int backgroundOf(MainActivity activity, int eventId) {
        // Returns the resource id the event view's background drawable was created from, which
        // lets tests compare backgrounds by id.
        return shadowOf(Host.eventView(activity, eventId).getBackground()).getCreatedFromResId();
    }
}
