package com.torralio.android.archives.fragment;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.Toast;

import com.torralio.android.archives.App;
import com.torralio.android.archives.R;
import com.torralio.android.archives.interfaces.OnLoginSuccessListener;
import com.torralio.androidapp.account.Config;
import com.torralio.androidapp.account.user.ConnectionCallback;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.cookie.Cookie;

/**
 * Dialog that collects an email address and password, authenticates through the shared controller,
 * then creates or retrieves an Android account and waits for the sync to finish before reporting
 * success.
 */
public class AuthenticationFragment extends DialogFragment {

    protected ProgressDialog mProgressDialog;
    protected EditText mEditTextEmailAddress;
    protected EditText mEditTextPassword;
    private OnLoginSuccessListener mOnLoginSuccessListener;
    private String mEmailAddress;
    private String mPassword;
    private Account mAccount;
    private SyncReceiver mSyncReceiver;
    /**
     * True only while mSyncReceiver is registered on the application context, so onDestroy
     * unregisters it at most once.
     */
    private boolean syncReceiverRegistered;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);

        // Add a ConnectionCallback to the AuthenticationController
        App.getAuthenticationController().setConnectionCallback(new ConnectionCallbackImpl());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The receiver is registered on the application context rather than the activity, so it
        // must be removed here explicitly. Unregistering a receiver that is not registered throws
        // IllegalArgumentException, hence the flag.
        if (syncReceiverRegistered) {
            App.getAppContext().unregisterReceiver(mSyncReceiver);
            syncReceiverRegistered = false;
        }
    }

    public void setOnAccountCreationListener(OnLoginSuccessListener onAccountCreationListener) {
        mOnLoginSuccessListener = onAccountCreationListener;
    }

    /**
     * Launch the authentication process.
     */
    protected void startAuthentication() {
        // Cache the email address and password entered by
        // the user in order to be able future access
        mEmailAddress = mEditTextEmailAddress.getText().toString();
        mPassword = mEditTextPassword.getText().toString();

        // The email must contain a non-whitespace character, but the password only has to be
        // non-empty, so a password of spaces is accepted. If either check fails, nothing is shown
        // to the user.
        if (StringUtils.isNotBlank(mEmailAddress) && StringUtils.isNotEmpty(mPassword)) {
            // Show the authentication ProgressDialog
            mProgressDialog = ProgressDialog.show(getActivity(), getResources().getString(
                    R.string.authentification_dialog_title), getActivity().getString(R.string.wait),
                    true,
                    true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancel the authentication on user request
                    App.getAuthenticationController().cancelAuthentication();
                }
            });            
            
            // Start the authentication task
            App.getAuthenticationController().startAuthentication(com.torralio.android.archives.Config.AUTH_LOGIN_URL,
                    mEmailAddress, mPassword);
        }
    }

    /**
     * The credentials come from the values cached when authentication started, not from the
     * current field contents.
     */
    private void startAccountCreationAndSync(String emailAddress, String password,
            List<Cookie> cookiesList) {
        // The callback can arrive after the fragment has left its activity; in that case the whole
        // step is skipped.
        if (getActivity() != null) {
            // Try to create or retrieve an Android account associated
            // to the user email address
            mAccount = createAccount(emailAddress, password);

            if (mAccount != null) {
                // If the account creation succeeded, send the authentication
                // cookies to the sync adapter to allow it to perform WebService
                // requests on premium level
                App.getAuthenticationController().setCookiesList(getActivity(), mAccount,
                        cookiesList);

                // Register the a SyncReceiver to this instance in order to be notified
                // when the sync process is complete
                registerSyncReceiver();

                // Start the synchronization
                App.getAuthenticationController().requestSync();
            } else {
                // If the account could not be created or retrieved, stop the process to avoid
                // performing useless actions
                mProgressDialog.dismiss();
                Toast.makeText(getActivity(), R.string.authentication_error, Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * Create or retrieve an Android account associated to the provided email addess.
     */
    private Account createAccount(String emailAddress, String password) {
        return App.getAuthenticationController().createAccount(getActivity(), emailAddress,
                password);
    }

    /**
     * Register a SyncReceiver to this instance
     */
    private void registerSyncReceiver() {
        // A new receiver is built on each call and listens only for Config.STOP_SYNC_ACTION. The
        // one of an earlier sign-in (its progress dialog cancelled) is unregistered first.
        if (syncReceiverRegistered) {
            App.getAppContext().unregisterReceiver(mSyncReceiver);
        }
        mSyncReceiver = new SyncReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Config.STOP_SYNC_ACTION);
        App.getAppContext().registerReceiver(mSyncReceiver, intentFilter);
        syncReceiverRegistered = true;
    }

    private final class ConnectionCallbackImpl implements ConnectionCallback {
        @Override
        public void onConnectionSucceeded(List<Cookie> cookies) {
            // If the authentication succeeded, start the Android account
            // creation and the content synchronization
            startAccountCreationAndSync(mEmailAddress, mPassword, cookies);
        }

        @Override
        public void onAuthenticationFailed() {
            // Both failure paths dismiss the progress dialog but keep this dialog open, so the
            // user can retry.
            mProgressDialog.dismiss();
            Toast.makeText(App.getAppContext(), R.string.authentication_credentials_error,
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onNetworkFailed() {
            mProgressDialog.dismiss();
            Toast.makeText(App.getAppContext(), R.string.authentication_network_error,
                    Toast.LENGTH_LONG).show();
        }
    }

    private final class SyncReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // If the sync process is complete
            if (intent.getAction().equals(Config.STOP_SYNC_ACTION)) {
                // Call the OnAccountCreationListener provided by the parent Activity
                // in order to notify it that the account was successfully created
                mOnLoginSuccessListener.onLoginSuccess(mAccount);
                // Dismiss the ProgressDialog and this DialogFragment
                mProgressDialog.dismiss();
                // This dialog is closed only after the listener has received the account.
                dismiss();
            }
        }
    }
}
