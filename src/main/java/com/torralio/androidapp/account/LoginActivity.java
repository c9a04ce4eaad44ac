/*
 * Runs the login screen: it reads an email and password, asks the AuthenticationController to
 * authenticate, and on success creates the account, stores the returned cookies and requests a
 * sync. The ViewFlipper moves from form to waiting to success, and the activity finishes with
 * RESULT_OK only when the SyncReceiver hears Config.STOP_SYNC_ACTION. When an account already
 * exists, isLogged locks the form and turns the login button into a log-off button, which removes
 * the account and finishes at once. mEmailAddress and mPassword are set before startAuthentication
 * and read again in the connection callback, so they must stay unchanged while a request is
 * running.
 */
package com.torralio.androidapp.account;

import android.accounts.Account;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;

import com.torralio.androidapp.account.authentication.AuthenticationController;
import com.torralio.androidapp.account.user.ConnectionCallback;
import com.torralio.androidapp.account.utils.NetworkUtils;
import com.micromobs.android.floatlabel.FloatLabelEditText;

import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * Activity to display the login / password.
 */
public class LoginActivity extends Activity {

    /**
     * Boolean extra put as true in the result intent after a log-off and after a completed login
     * sync, so the caller can tell the login state changed.
     */
    public static final String LOGIN_STATE_CHANGED = "login_state_changed";
    public static final int LOGIN_REQUEST_CODE = 666;
    /**
     * Boolean extra read in onCreate; a missing extra or a null intent counts as true, and false
     * hides the subscribe and reset buttons.
     */
    public static final String WITH_SUBSCRIBING = "WITH_SUBSCRIBING";
    private static final String SIT_EMAIL = "sit_email";
    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Time the success pane stays visible before the activity finishes.
     */
    private static final int DELAY_LOGIN_SUCCESS_MILLIS = 1200;

    /**
     * Indices of the ViewFlipper children, which must match their order in activity_login.
     */
    private static final int DISPLAYED_CHILD_LOGIN_FORM = 0;
    private static final int DISPLAYED_CHILD_WAITING = 1;
    private static final int DISPLAYED_CHILD_SUCCESS = 2;


    private ViewFlipper mViewFlipper;
    private TextView mButtonPasswordReset;
    private Button mButtonLogin;
    private TextView mMessageError;
    private FloatLabelEditText mEditTextPassword;
    private FloatLabelEditText mEditTextEmailAddress;
    private Button mButtonSubscribe;

    /**
     * Credentials are kept in fields because ConnectionCallbackImpl runs later and passes them to
     * startAccountCreationAndSync.
     */
    private String mEmailAddress;
    private String mPassword;
    private Handler mHandler;
    /**
     * Set by onConnectionSucceeded just before the account is created, so createAccount can attach
     * the cookies to it.
     */
    private List<Cookie> mCookiesList;
    /**
     * Lets onDestroy unregister only when registerSyncReceiver actually ran, which happens only
     * after an account was created.
     */
    private boolean syncReceiverRegistered;
    /**
     * Non-null means a user is logged in; onLoginClick uses it to choose between log-off and
     * log-in.
     */
    private Account mAccount;
    private ApplicationAuthenticable mApplicationAuthenticable;
    private AuthenticationController mAuthenticationController;
    private SyncReceiver syncReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built in onCreate on the main thread, so the delayed finish posted by SyncReceiver runs
        // on the UI thread.
        mHandler = new Handler();

        // check class
        if (!(getApplication() instanceof ApplicationAuthenticable)) {
            throw new IllegalArgumentException("Your Application should implements " + ApplicationAuthenticable.class.getName());
        }

        // The instanceof check above ensures this cast succeeds; otherwise onCreate fails with
        // IllegalArgumentException.
        mApplicationAuthenticable = (ApplicationAuthenticable) getApplication();
        mAuthenticationController = AuthenticationController.getInstance(this, mApplicationAuthenticable.getRequestQueue());

        boolean subscribing = true;
        Intent activityIntent = getIntent();
        if (activityIntent != null) {
            subscribing = activityIntent.getBooleanExtra(WITH_SUBSCRIBING, true);
        }
        // set the view
        setContentView(R.layout.activity_login);

        injectViews();

        // Restores the email saved by onSaveInstanceState; the password is not saved and must be
        // typed again.
        if (savedInstanceState != null) {
            mEditTextEmailAddress.getEditText().append(savedInstanceState.getString(SIT_EMAIL, ""));
        }

        // With false, the flipper is measured from its displayed child only, so it resizes when
        // switching between form, waiting and success.
        mViewFlipper.setMeasureAllChildren(false);

        mMessageError.setVisibility(View.GONE);

        // display buttons only if the user is not a subscriber
        if (mButtonSubscribe != null) {
            // Subscribe and reset are offered only to non-subscribers and only when the caller
            // allowed it through WITH_SUBSCRIBING; the keyboard is then forced open.
            if (!mAuthenticationController.isSubscriber() && subscribing) {
                mButtonSubscribe.setVisibility(View.VISIBLE);
                mButtonPasswordReset.setVisibility(View.VISIBLE);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            } else {
                mButtonSubscribe.setVisibility(View.INVISIBLE);
                mButtonPasswordReset.setVisibility(View.GONE);
            }
        }

        // The callback must be set before startAuthentication can run, including the automatic run
        // just below.
        mAuthenticationController.setConnectionCallback(new ConnectionCallbackImpl());

        // Called for its side effects: it loads mAccount from the controller and locks the form
        // for an authenticated account.
        isLogged();

        // With the need_update extra, the credentials come from the intent and authentication
        // starts without the user pressing login.
        if (getIntent() != null && getIntent().getBooleanExtra("need_update", false)) {
            mEmailAddress = getIntent().getStringExtra("email");
            mPassword = getIntent().getStringExtra("password");
            startAuthentication();
        }

    }

    @Override
    public void onDestroy() {
        // Cancels any request still in flight before the activity goes away, then releases the
        // receiver if one was registered.
        mAuthenticationController.cancelAuthentication();
        if (syncReceiverRegistered) {
            unregisterReceiver(syncReceiver);
            syncReceiverRegistered = false;
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the email survives recreation; see the restore step in onCreate.
        outState.putString(SIT_EMAIL, mEditTextEmailAddress.getText());
        super.onSaveInstanceState(outState);
    }

    private void injectViews() {

        mEditTextEmailAddress = ButterKnife.findById(this, R.id.float_label_text_login_email);
        mEditTextEmailAddress.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        mEditTextPassword = ButterKnife.findById(this, R.id.float_label_text_login_password);

        final EditText passwordEditText = mEditTextPassword.getEditText();
        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEditText.setTypeface(Typeface.DEFAULT);
        // IME_ACTION_GO gives the keyboard a Go key, handled in the listener below the same way as
        // the login button.
        passwordEditText.setImeOptions(EditorInfo.IME_ACTION_GO);
        passwordEditText.setNextFocusForwardId(R.id.button_login);
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;

                if (actionId == EditorInfo.IME_ACTION_GO) {
                    // Hide keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
                    // Log in
                    onLoginClick();
                    // Returning true marks the Go action as consumed; other actions return false
                    // and keep their default handling.
                    handled = true;
                }

                return handled;
            }
        });

        mMessageError = ButterKnife.findById(this, R.id.msg_error);

        mButtonLogin = ButterKnife.findById(this, R.id.button_login);
        mButtonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginClick();
            }
        });

        mButtonPasswordReset = ButterKnife.findById(this, R.id.button_password_reset);
        mButtonPasswordReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResetClick();
            }
        });

        mButtonSubscribe = ButterKnife.findById(this, R.id.button_subscribe);
        mButtonSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubscribeClick();
            }
        });

        mViewFlipper = ButterKnife.findById(this, R.id.viewFlipper);
    }

    /**
     * When an account exists the button acts as log-off: it removes the account and returns
     * RESULT_OK with LOGIN_STATE_CHANGED without any network call.
     */
    private void onLoginClick() {
        if (mAccount != null) {
            removeAccount();
            mAccount = null;
            Intent i = new Intent();
            i.putExtra(LOGIN_STATE_CHANGED, true);
            setResult(Activity.RESULT_OK, i);

            finish();
        } else {
            // Without a network the fields are not read and only the no-connection message is
            // shown.
            if (NetworkUtils.isNetworkConnectionAvailable(this)) {
                mEmailAddress = mEditTextEmailAddress.getText();
                mPassword = mEditTextPassword.getText();
                startAuthentication();
            } else {
                mMessageError.setVisibility(View.VISIBLE);
                mMessageError.setText(R.string.login_no_connection);
            }

        }
    }

    /**
     * Open the registration url.
     */
    private void onSubscribeClick() {
        openLink(mApplicationAuthenticable.getRegistrationUrl());
    }

    /**
     * Open the reset password url.
     */
    private void onResetClick() {
        openLink(mApplicationAuthenticable.getResetPassword());
    }

    /**
     * Opens the url in the browser. Any failure, such as no app able to open the url, shows an
     * error instead of crashing.
     */
    private void openLink(String url) {
        try {
            Intent navigate = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(navigate);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            if (getApplicationContext() != null) {
                mMessageError.setVisibility(View.VISIBLE);
                mMessageError.setText(R.string.error_opening_link);
            }
        }
    }

    /**
     * Method to remove an existing {@link Account}, this method is also called when the
     * authentication fails.
     */
    private void removeAccount() {
        if (mAuthenticationController.getAccount() != null) {
            mAuthenticationController.removeAccount(null);
            mAccount = null;
        } else {
            Log.w(TAG, "The account does not exist and therefore we cannot delete it");
        }
    }

    /**
     * Start the authentication using an {@link AuthenticationController}.
     */
    private void startAuthentication() {
        // If either field is empty nothing happens: the form stays visible and no error message is
        // shown.
        if (!TextUtils.isEmpty(mEmailAddress) && !TextUtils.isEmpty(mPassword)) {
            mViewFlipper.setDisplayedChild(DISPLAYED_CHILD_WAITING);

            // While waiting, touching outside the window does not finish the activity;
            // SyncReceiver sets this back to true before finishing.
            setFinishOnTouchOutside(false);

            String authenticationUrl = mApplicationAuthenticable.getAuthenticationUrl();

            mAuthenticationController.startAuthentication(authenticationUrl, mEmailAddress, mPassword);
        }
    }

    /**
     * Runs after a successful authentication; the receiver is registered before requestSync so the
     * end-of-sync broadcast can be received.
     */
    private void startAccountCreationAndSync(String emailAddress, String password) {
        mAccount = createAccount(emailAddress, password);
        if (mAccount != null) {
            registerSyncReceiver();
            // Cancel a pending or active sync before requesting a new one.
            if (ContentResolver.isSyncPending(mAccount, getString(R.string.authentication_provider))
                    || ContentResolver.isSyncActive(mAccount, getString(R.string.authentication_provider))) {
                Log.i("ContentResolver", "SyncPending, canceling");
                ContentResolver.cancelSync(mAccount, getString(R.string.authentication_provider));
            }
            mAuthenticationController.requestSync();
        } else {
            // When no account could be created, the form comes back with a generic error and the
            // sync is not requested.
            mViewFlipper.setDisplayedChild(DISPLAYED_CHILD_LOGIN_FORM);
            mMessageError.setVisibility(View.VISIBLE);
            mMessageError.setText(R.string.authentication_generic_error);
        }
    }

    /**
     * Creates an {@link Account} if the data is correct.
     *
     * @param emailAddress The account email address.
     * @param password     The account password.
     * @return The {@link Account} if the datas are correct, null otherwise.
     */
    private Account createAccount(String emailAddress, String password) {

        Account account = mAuthenticationController.createAccount(this, emailAddress, password);

        // Cookies are stored only when both the account and a cookie list exist; a null list
        // leaves the account without cookies.
        if (account != null && mCookiesList != null) {
            mAuthenticationController.setCookiesList(this, account, mCookiesList);
        }

        return account;
    }

    /**
     * Register a broadcast receiver to keep track of the end of the
     * {@link com.torralio.androidapp.account.synchronization.SyncAdapter} synchronization.
     */
    private void registerSyncReceiver() {
        syncReceiver = new SyncReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Config.STOP_SYNC_ACTION);
        registerReceiver(syncReceiver, intentFilter);
        syncReceiverRegistered = true;
    }


    /**
     * Check if an account already exists and fill the form for an authenticated account.
     *
     * @return True if an account already exists and the user is logged in, false otherwise.
     */
    private boolean isLogged() {

        // With no cached account, logged-in needs an account, an authenticated controller and
        // isUpToDate; for example, an account that is authenticated but not up to date returns
        // false yet still gets the locked form below.
        boolean isLogged = false;

        // check if the user is logged
        if (mAccount != null) {
            // Is logged
            isLogged = true;
        } else {
            mAccount = mAuthenticationController.getAccount();
            if (mAccount != null && mAuthenticationController.isAuthenticated() && mAuthenticationController.isUpToDate()) {
                isLogged = true;
            }
        }

        // set textfields
        if (mEditTextEmailAddress != null && mEditTextPassword != null && mAuthenticationController.isAuthenticated() && mAccount != null && mAccount.name != null) {
            EditText emailAddressEditText = mEditTextEmailAddress.getEditText();
            emailAddressEditText.setText(mAccount.name);
            emailAddressEditText.setEnabled(false);
            EditText passwordEditText = mEditTextPassword.getEditText();
            // A fixed mask is shown, not the real password.
            passwordEditText.setText("*******");
            passwordEditText.setEnabled(false);
            // After relabelling, a click reaches the log-off branch of onLoginClick because
            // mAccount is non-null.
            mButtonLogin.setText(getString(R.string.action_logoff));
        }

        return isLogged;
    }

    private final class ConnectionCallbackImpl implements ConnectionCallback {

        @Override
        public void onConnectionSucceeded(List<Cookie> cookiesList) {
            // Saved before account creation because createAccount reads mCookiesList.
            mCookiesList = cookiesList;
            startAccountCreationAndSync(mEmailAddress, mPassword);
        }

        @Override
        public void onAuthenticationFailed() {
            handleFailure(R.string.authentication_credentials_error);
        }

        @Override
        public void onNetworkFailed() {
            handleFailure(R.string.authentication_network_error);
        }

        /**
         * Both failure kinds remove any existing account and return to the form with their own
         * message.
         */
        private void handleFailure(int messageFailure) {
            removeAccount();
            mViewFlipper.setDisplayedChild(DISPLAYED_CHILD_LOGIN_FORM);
            mMessageError.setVisibility(View.VISIBLE);
            mMessageError.setText(messageFailure);
        }

    }

    private final class SyncReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {

            // Only Config.STOP_SYNC_ACTION is handled; any other intent is ignored.
            if (intent != null && intent.getAction() != null && intent.getAction().equals(Config.STOP_SYNC_ACTION)) {
                mMessageError.setVisibility(View.GONE);
                mMessageError.setText("");
                mViewFlipper.setDisplayedChild(DISPLAYED_CHILD_SUCCESS);

                // The result is set and the activity finishes after DELAY_LOGIN_SUCCESS_MILLIS, so
                // the success pane is visible for that time first.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent();
                        i.putExtra(LOGIN_STATE_CHANGED, true);
                        LoginActivity.this.setResult(Activity.RESULT_OK, i);
                        setFinishOnTouchOutside(true);

                        finish();
                    }
                }, DELAY_LOGIN_SUCCESS_MILLIS);
            }
        }
    }
}
