/*
 * Builds a settings screen that can be dismissed as a dialog (it overrides onDismiss and calls
 * dismiss). The screen shows the sign-in state, a seek bar that saves the maximum number of
 * resources, the storage used with a clear button, and a terms link. onCreateView binds the views
 * and listeners, onActivityCreated fills them through initGui, and onClick sends each tap to
 * sign-in, a confirmed account removal or a confirmed storage wipe. The removal result comes back
 * through DisconnectionCallbackImpl, and hasDisconnected links the confirm handler to onDismiss so
 * the credential fields are cleared.
 */
package com.torralio.android.archives.fragment;

import android.accounts.Account;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torralio.android.archives.App;
import com.torralio.android.archives.R;
import com.torralio.android.archives.activity.WebViewFullscreenActivity;
import com.torralio.android.archives.common.ConfigurationProperties;
import com.torralio.android.archives.common.Preferences;
import com.torralio.android.archives.util.AnalyticsUtils;
import com.torralio.android.archives.util.StorageUtils;
import com.torralio.androidapp.account.user.DisconnectionCallback;

import java.text.DecimalFormat;

public class SettingsFragment extends AuthenticationFragment implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    private Button mButtonLogin;
    private Button mButtonDisconnect;
    private Button mButtonClear;

    private TextView mTextViewMinResources;
    private TextView mTextViewMaxResources;
    private TextView mTextViewMemoryUsed;
    private TextView mTextViewCgu;
    private SeekBar mSeekBar;
    /**
     * Optional outside listener, which may stay null; it is read only when a removal result
     * arrives.
     */
    private DisconnectionCallback mDisconnectionCallback;

    /**
     * Set only by the confirmed disconnect handler, then read and reset in onDismiss.
     */
    private boolean hasDisconnected;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle
            savedInstanceState) {
        View fragmentLayout = inflater.inflate(R.layout.fragment_settings, container, false);

        // These credential fields belong to AuthenticationFragment and must be bound here before
        // initLoginGui reads or disables them.
        mEditTextEmailAddress = (EditText) fragmentLayout.findViewById(R.id.edit_text_email);
        mEditTextPassword = (EditText) fragmentLayout.findViewById(R.id.edit_text_password);

        mButtonLogin = (Button) fragmentLayout.findViewById(R.id.button_login);
        mButtonLogin.setOnClickListener(this);
        mButtonDisconnect = (Button) fragmentLayout.findViewById(R.id.button_disconnect);
        mButtonDisconnect.setOnClickListener(this);

        mTextViewMinResources = (TextView) fragmentLayout.findViewById(R.id.text_view_min_resources);
        mTextViewMaxResources = (TextView) fragmentLayout.findViewById(R.id.text_view_max_resources);
        mSeekBar = (SeekBar) fragmentLayout.findViewById(R.id.seek_bar);
        // The listener is attached before initGui calls setProgress, so that call can reach
        // onProgressChanged and write the same saved value back.
        mSeekBar.setOnSeekBarChangeListener(this);

        mTextViewMemoryUsed = (TextView) fragmentLayout.findViewById(R.id.text_view_memory_used_content);
        mButtonClear = (Button) fragmentLayout.findViewById(R.id.button_clear);
        mButtonClear.setOnClickListener(this);

        mTextViewCgu = (TextView) fragmentLayout.findViewById(R.id.text_view_cgu);
        // The HTML markup of the string is rendered, but no link handling is set, so a tap on the
        // whole view goes to onClick.
        mTextViewCgu.setText(Html.fromHtml(getResources().getString(R.string.cgu_link)));
        mTextViewCgu.setOnClickListener(this);

        return fragmentLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Filling the views waits until here because initGui reads the account, the configuration
        // and the preferences through the activity-backed App context.
        initGui();

        AnalyticsUtils.sendHit(AnalyticsUtils.SETTINGS);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // The fields are cleared only after a confirmed disconnect, and the flag is reset so a
        // later dismiss keeps whatever the user typed.
        if (hasDisconnected) {
            mEditTextEmailAddress.setText("");
            mEditTextPassword.setText("");
            hasDisconnected = false;
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the stored fields, so a click from any other view
        // is ignored.
        if (v == mButtonLogin) {
            startAuthentication();
        } else if (v == mButtonDisconnect) {
            deleteAccount();
        } else if (v == mButtonClear) {
            deleteResources();
        } else if (v == mTextViewCgu) {
            Intent intent = new Intent();
            // The terms HTML travels to the full-screen web view activity under the "html" extra
            // key.
            intent.putExtra("html", ConfigurationProperties.getTermsHtml());
            intent.setClass(getActivity(), WebViewFullscreenActivity.class);
            startActivity(intent);

            AnalyticsUtils.sendHit(AnalyticsUtils.CGU);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Every change is saved at once, whether or not it came from the user, and the raw
        // position is stored with no offset, so position 12 stores 12.
        Preferences.Resources.setMaxNumberOfResources(progress);
    }

    /**
     * Left empty because onProgressChanged already saves on every step.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /*
     * Sets the callback that is notified of the disconnection result
     */
    public void setDisconnectionCallback(DisconnectionCallback disconnectionCallback) {
        // Replaces any earlier callback; null turns forwarding off.
        mDisconnectionCallback = disconnectionCallback;
    }

    private void initGui() {
        initLoginGui();

        // The configured bounds are shown as labels only and are not applied to the seek bar.
        int minResources = ConfigurationProperties.getMinNumberOFResources();
        int maxResources = ConfigurationProperties.getMaxNumberOFResources();
        mTextViewMinResources.setText(Integer.toString(minResources));
        mTextViewMaxResources.setText(Integer.toString(maxResources));
        // Restores the saved limit as the seek bar position.
        mSeekBar.setProgress(Preferences.Resources.getMaxNumberOfResources());

        float memoryUsed = StorageUtils.getMemoryUsed();
        // The pattern keeps at most one decimal and drops a trailing zero, so 12.34 shows "12.3"
        // and 5.0 shows "5".
        DecimalFormat dc = new DecimalFormat("#.#");
        mTextViewMemoryUsed.setText(dc.format(memoryUsed) + " Mo");
    }

    /**
     * Switches between the signed-in state (account name as hint, fields locked, disconnect shown)
     * and the signed-out state; it is called from initGui and again after a successful removal.
     */
    private void initLoginGui() {
        Account account = App.getAuthenticationController().getAccount();
        if (account != null) {
            mEditTextEmailAddress.setHint(account.name);
            mEditTextEmailAddress.setEnabled(false);
            mEditTextPassword.setEnabled(false);
            // Visibility is changed only when it differs from the wanted state.
            if (mButtonLogin.getVisibility() == View.VISIBLE) {
                mButtonLogin.setVisibility(View.GONE);
            }
            if (mButtonDisconnect.getVisibility() != View.VISIBLE) {
                mButtonDisconnect.setVisibility(View.VISIBLE);
            }
        } else {
            mEditTextEmailAddress.setHint(App.getAppContext().getResources()
                    .getString(R.string.email_hint));
            mEditTextEmailAddress.setEnabled(true);
            mEditTextPassword.setEnabled(true);
            if (mButtonDisconnect.getVisibility() == View.VISIBLE) {
                mButtonDisconnect.setVisibility(View.GONE);
            }
            if (mButtonLogin.getVisibility() != View.VISIBLE) {
                mButtonLogin.setVisibility(View.VISIBLE);
            }
        }
    }

    private void deleteAccount() {
        // A confirmation dialog; the null negative listener just closes it without acting.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.disconnection))
                .setMessage(R.string.disconnection_msg)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm_disconnect, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Account account = App.getAuthenticationController().getAccount();
                        // With no account, no progress dialog is shown and nothing is removed, but
                        // the flag is still set and the screen is still dismissed.
                        if (account != null) {
                            // Indeterminate and cancelable, so the user can close it before the
                            // result arrives.
                            mProgressDialog = ProgressDialog.show(getActivity(),
                                    getResources().getString(R.string.disconnection),
                                    getActivity().getString(R.string.wait), true, true);
                            App.getAuthenticationController().removeAccount(
                                    new DisconnectionCallbackImpl());
                        }

                        // Must be set before dismiss so that onDismiss sees it and clears the
                        // fields.
                        hasDisconnected = true;
                        // The screen closes at once; the removal result is handled later by
                        // DisconnectionCallbackImpl.
                        SettingsFragment.this.dismiss();
                    }
                });
        dialog.create().show();
    }

    private void deleteResources() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.delete_external_storage))
                .setMessage(R.string.delete_msg)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm_delete, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The deletion runs asynchronously, so the dismiss does not wait for it
                        // and the memory label is not refreshed here.
                        StorageUtils.deleteAllResourcesAsync();
                        SettingsFragment.this.dismiss();
                        SettingsFragment.this.dismiss();

                        // Sent only after confirmation, not when the dialog is cancelled.
                        AnalyticsUtils.sendHit(AnalyticsUtils.CLEAR_MEMORY);
                    }
                });
        dialog.create().show();
    }

    /*
     * Wraps the DisconnectionCallback to hide the progress dialog if necessary and forward
     * the disconnection result
     */
    private final class DisconnectionCallbackImpl implements DisconnectionCallback {
        @Override
        public void onDisconnectionSucceeded() {
            // The outside listener is told first, then the progress dialog is closed.
            if (mDisconnectionCallback != null) {
                mDisconnectionCallback.onDisconnectionSucceeded();
            }
            dismissDialog();
            // Reads the account again so the views switch to the signed-in or signed-out state
            // that matches it.
            initLoginGui();
        }

        @Override
        public void onDisconnectionFailed() {
            if (mDisconnectionCallback != null) {
                mDisconnectionCallback.onDisconnectionFailed();
            }
            dismissDialog();
            // This fragment was dismissed when the removal started, so it has no activity now.
            Toast.makeText(App.getAppContext(), R.string.disconnection_error_msg, Toast.LENGTH_LONG)
                    .show();
        }

        /**
         * Closes the progress dialog only if it is still showing, since the user may already have
         * cancelled it.
         */
        private void dismissDialog() {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }
}
