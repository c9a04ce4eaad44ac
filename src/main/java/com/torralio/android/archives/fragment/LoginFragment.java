/*
 * Login screen that puts the email and password views into the fields inherited from
 * AuthenticationFragment and starts authentication from the login button. A subscribe button opens
 * the configured subscription page. Whether that button shows, and a one-time alert, are
 * controlled by flags that must be set before onCreateView runs, since only that method reads
 * them.
 */
package com.torralio.android.archives.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torralio.android.archives.R;
import com.torralio.android.archives.common.ConfigurationProperties;

public class LoginFragment extends AuthenticationFragment implements View.OnClickListener {

    private boolean buttonSubscribeVisible;
    private Button mButtonLogin;
    private Button mButtonSubscribe;
    private boolean showAlertMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentLayout = inflater.inflate(R.layout.fragment_login, container, false);

        mEditTextEmailAddress = (EditText)fragmentLayout.findViewById(R.id.edit_text_email);
        mEditTextPassword = (EditText)fragmentLayout.findViewById(R.id.edit_text_password);
        mButtonLogin = (Button)fragmentLayout.findViewById(R.id.button_login);
        mButtonLogin.setOnClickListener(this);
        mButtonSubscribe = (Button)fragmentLayout.findViewById(R.id.button_subscribe);
        mButtonSubscribe.setOnClickListener(this);

        if (buttonSubscribeVisible) {
            mButtonSubscribe.setVisibility(View.VISIBLE);
        }
        else {
            mButtonSubscribe.setVisibility(View.GONE);
        }

        if (showAlertMessage) {
            TextView textViewTitle = (TextView)fragmentLayout.findViewById(R.id.text_view_title);
            TextView textViewAlert = (TextView)fragmentLayout.findViewById(R.id.text_view_alert);
            textViewTitle.setVisibility(View.GONE);
            textViewAlert.setVisibility(View.VISIBLE);
            // The alert forces the subscribe button to show, whatever buttonSubscribeVisible
            // says.
            mButtonSubscribe.setVisibility(View.VISIBLE);
            // Cleared after use so that a later recreation of the view shows the normal title
            // instead of the alert.
            showAlertMessage = false;
        }

        return fragmentLayout;
    }

    public void setButtonSubscribeVisibility(boolean visible) {
        buttonSubscribeVisible = visible;
    }

    public void showAlertMessage() {
        showAlertMessage = true;
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by identity against the two buttons bound in onCreateView; clicks
        // from any other view are ignored.
        if (v == mButtonLogin) {
            startAuthentication();
        }
        else if (v == mButtonSubscribe) {
            // ACTION_VIEW with the parsed URL lets the system choose the app that opens it;
            // startActivity throws ActivityNotFoundException if no app can handle it.
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(ConfigurationProperties.getUrlAbonnement()));
            startActivity(launchBrowser);
        }
    }
}
