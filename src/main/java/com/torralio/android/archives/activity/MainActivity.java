package com.torralio.android.archives.activity;

import android.accounts.Account;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.torralio.android.archives.App;
import com.torralio.android.archives.Config;
import com.torralio.android.archives.R;
import com.torralio.android.archives.common.ConfigurationProperties;
import com.torralio.android.archives.common.ConfigurationPropertiesController;
import com.torralio.android.archives.common.Preferences;
import com.torralio.android.archives.controller.TimeLineController;
import com.torralio.android.archives.fragment.ListDecadesFragment;
import com.torralio.android.archives.fragment.LoginFragment;
import com.torralio.android.archives.fragment.SettingsFragment;
import com.torralio.android.archives.fragment.TimeLineFragment;
import com.torralio.android.archives.interfaces.ILoginManager;
import com.torralio.android.archives.interfaces.IRobospiceActivity;
import com.torralio.android.archives.interfaces.ITimeLineController;
import com.torralio.android.archives.interfaces.OnConfigurationPropertiesInitializeListener;
import com.torralio.android.archives.interfaces.OnLoginSuccessListener;
import com.torralio.android.archives.interfaces.OnTimeLineEventClickListener;
import com.torralio.android.archives.interfaces.OnTimeLineEventsListInitializeListener;
import com.torralio.android.archives.interfaces.OnTimeLineEventsListUpdateListener;
import com.torralio.android.archives.model.Resource;
import com.torralio.android.archives.model.TimeLineEvent;
import com.torralio.android.archives.net.RequestsStack;
import com.torralio.android.archives.net.ResourceRequest;
import com.torralio.android.archives.net.SampleSpiceService;
import com.torralio.android.archives.util.AnalyticsUtils;
import com.torralio.android.archives.util.StorageUtils;
import com.torralio.androidapp.account.user.DisconnectionCallback;
import com.octo.android.robospice.SpiceManager;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.io.FileUtils;
import org.apache.http.client.CookieStore;

/**
 * Entry activity: shows a splash screen while configuration properties and the time line load,
 * then hosts TimeLineFragment and ListDecadesFragment. It also starts resource downloads before
 * opening an event, and gates restricted events behind login.
 */
public class MainActivity extends FragmentActivity implements IRobospiceActivity, ILoginManager,
    OnConfigurationPropertiesInitializeListener, OnTimeLineEventsListInitializeListener, OnTimeLineEventsListUpdateListener,
    RequestsStack.OnDownloadFinishListener, OnLoginSuccessListener, DisconnectionCallback, OnTimeLineEventClickListener,
    View.OnClickListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    private static final String LOGIN_TAG = "login_fragment";
    private static final String SETTINGS_TAG = "settings_fragment";

    /**
     * The splash screen stays at least 2000 ms after onCreate when the ad fails. It stays at most
     * 20000 ms after the fragments are built if the ad never reaches state type 2.
     */
    private static final int SPLASH_SCREEN_MIN_DURATION = 2000;
    private static final int SPLASH_SCREEN_MAX_DURATION = 20000;

    private Handler mHandler;

    private Account mAccount;
    private CookieStore mCookieStore;

    private long mSplashScreenStartTime;

    private ITimeLineController mTimeLineController;
    private List<TimeLineEvent> mTimeLineEventsList;
    private List<TimeLineEvent> mLastModifiedTimeLineEventsList;
    private ConfigurationPropertiesController mConfigurationPropertiesController;
    /**
     * These flags make each fragment get rebuilt at most once after a time line update, when it is
     * next shown.
     */
    private boolean isTimeLineEventsListUpdated = false;
    private boolean isTimeLineFragmentUpdated = false;
    private boolean isListDecadesFragmentUpdated = false;

    private TimeLineEvent mCurrentTimeLineEvent;
    private ImageView mImageView;
    private SASInterstitialView mInterstitialView;
    private ProgressDialog mProgressDialog;
    private ConnectivityManager mConnectivityManager;
    private final SpiceManager mSpiceManager = new SpiceManager(SampleSpiceService.class);

    private ListDecadesFragment mListDecadesFragment;
    private LoginFragment mLoginFragment;
    private SettingsFragment mSettingsFragment;
    private TimeLineFragment mTimeLineFragment;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        getActionBar().hide();
        // Record the current time because we need to wait at least SPLASH_SCREEN_MIN_DURATION before hiding the Splash Screen.
        // In that time we will wait for adLoadingCompleted or adLoadingFailed
        mSplashScreenStartTime = System.currentTimeMillis();

        // Handler to manage time out and hide splash screen message
        mHandler = new SplashScreenHandler(this);

        // Must run before the controllers are created: later callbacks use mProgressDialog and
        // mImageView, which are assigned here.
        initGUI();

        mConfigurationPropertiesController = new ConfigurationPropertiesController(mSpiceManager);
        mConfigurationPropertiesController.setOnConfigurationPropertiesInitializeListener(this);
        // Starts the chain: configuration properties, then initData, which loads the time line,
        // then initializeFragments once both are in.
        mConfigurationPropertiesController.initConfigurationProperties();

        mSettingsFragment = new SettingsFragment();
        mSettingsFragment.setOnAccountCreationListener(this);
        mSettingsFragment.setDisconnectionCallback(this);

        mLoginFragment = new LoginFragment();
        mLoginFragment.setOnAccountCreationListener(this);

    }

    // =========================================================================
    // LIFE CYCLE METHODS
    // =========================================================================

    @Override
    protected void onStart() {
        // .start() takes an activity context in parameter
        mSpiceManager.start(this);

        // If the stack isn't empty when onStart is called, we need to start the execution of the stack
        if (!RequestsStack.isEmpty()) {
            // RequestsStack outlives the activity, so requests queued before the last onStop are
            // resumed. This comes after mSpiceManager.start because requests run through that
            // manager.
            RequestsStack.start(mSpiceManager);
        }

        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mSettingsFragment.isVisible()) {
            mSettingsFragment.dismiss();
        }
        if (mLoginFragment.isVisible()) {
            mLoginFragment.dismiss();
        }
    }

    @Override
    protected void onStop() {
        // Pairs with mSpiceManager.start in onStart.
        mSpiceManager.shouldStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // mProgressDialog is never null here because initGUI assigns it in onCreate.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        if (mInterstitialView != null) {
            mInterstitialView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            // The home button leaves this app for the companion application, or its store page
            // (see redirect).
            redirect();
            break;
        case R.id.action_list_decades:
            showListDecadesFragment();
            break;
        case R.id.action_timeline:
            showTimeLineFragment();
            break;
        case R.id.action_settings:
            mSettingsFragment.show(getSupportFragmentManager().beginTransaction(), SETTINGS_TAG);
            break;
        case R.id.action_about_us:
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Config.ABOUT_US)));
            break;
        default:
            consumed = super.onOptionsItemSelected(item);
            break;
        }
        return consumed;
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        if (mInterstitialView != null) {
            mInterstitialView.handleKeyUpEvent(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Touches feed the time line gesture detector only while that fragment is attached.
        if (mTimeLineFragment != null && mTimeLineFragment.isAdded()) {
            mTimeLineFragment.getGestureDetector().onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(final View v) {
        if (mTimeLineFragment != null && mTimeLineFragment.isVisible()) {
            mTimeLineFragment.onClick(v);
        }
    }

    // =========================================================================
    // LOGIN MANAGER METHODS
    // =========================================================================

    @Override
    public SpiceManager getSpiceManager() {
        return mSpiceManager;
    }

    /**
     * Has side effects. It caches the account of a logged user, may show the login dialog, and
     * deletes restricted resources whenever the result is false. Once mAccount is non-null, later
     * calls return true without querying the authentication controller again. An account that is a subscriber but
     * has not accepted the latest terms gives false with no dialog.
     */
    @Override
    public boolean isLogged() {
        boolean isLogged = false;
        boolean shouldDeleteRestrictedResources = true;
        if (mAccount != null) {
            // The user is already connected, he is subscriber to archives and have accepted latest cgu
            isLogged = true;
            shouldDeleteRestrictedResources = false;
        } else {
            Account account = App.getAuthenticationController().getAccount();
            if (account != null) {
                // An account exists
                if (App.getAuthenticationController().isSubscriberToArchives()) {
                    // The user is subscriber to archives
                    if (App.getAuthenticationController().isUpToDate()) {
                        // The user has accepted most recent cgu
                        mAccount = account;
                        mCookieStore = App.getAuthenticationController().getCookieStore();
                        isLogged = true;
                        shouldDeleteRestrictedResources = false;
                    }
                } else {
                    // Account exists but user is not subscriber anymore
                    mLoginFragment.showAlertMessage();
                    displayLoginDialog();
                }
            }
        }

        // Runs on every false result, so restricted downloads never stay on disk for a user who is
        // not logged.
        if (shouldDeleteRestrictedResources) {
            deleteRestrictedResources();
        }

        return isLogged;
    }

    @Override
    public void displayLoginDialog() {
        // A dialog already shown, or queued by an earlier call, is not shown again: show() sets its
        // fragment manager at once, and the manager is cleared once the dialog is removed.
        if (mLoginFragment.getFragmentManager() == null) {
            mLoginFragment.show(getSupportFragmentManager().beginTransaction(), LOGIN_TAG);
        }
    }

    // =========================================================================
    // CALLBACKS
    // =========================================================================

    @Override
    public void onConfigurationPropertiesInitialize() {
        // initData creates mTimeLineController, so the null check below is false the first time
        // this callback runs.
        initData();
        // In some cases, we have received timeLineEventsList before the configurationProperties
        // We need to initialize all the fragments at the same time and only when all the informations needed are received
        if (mTimeLineController != null && mTimeLineController.isInitialized()) {
            // Whichever of the two callbacks arrives second builds the fragments; this check keeps
            // the other one from building them again.
            if (mTimeLineFragment == null || mListDecadesFragment == null) {
                initializeFragments();
            }
        }
    }

    @Override
    public void onTimeLineEventsListInitialize(final List<TimeLineEvent> timeLineEventsList, final List<TimeLineEvent> lastModifiedTimeLineEventsList) {
        mTimeLineEventsList = timeLineEventsList;
        mLastModifiedTimeLineEventsList = lastModifiedTimeLineEventsList;
        // In some cases, we have received configurationProperties before the timeLineEventsList
        // We need to initialize all the fragments at the same time and only when all the informations needed are received
        if (mConfigurationPropertiesController != null && mConfigurationPropertiesController.areConfigurationPropertiesInitialized()) {
            if (mTimeLineFragment == null || mListDecadesFragment == null) {
                initializeFragments();
            }
        }
    }

    /**
     * Both fragments are dereferenced without a null check. An update must therefore never arrive
     * before initializeFragments has run.
     */
    @Override
    public void onTimeLineEventsListUpdate(final List<TimeLineEvent> newTimeLineEventsList, final List<TimeLineEvent> lastModifiedTimeLineEventsList,
        final List<TimeLineEvent> addedTimeLineEventsList, final List<TimeLineEvent> deletedTimeLineEventsList) {
        isTimeLineEventsListUpdated = true;
        mTimeLineEventsList = newTimeLineEventsList;
        mLastModifiedTimeLineEventsList = lastModifiedTimeLineEventsList;

        mTimeLineFragment.onTimeLineEventsListUpdate(newTimeLineEventsList, lastModifiedTimeLineEventsList, addedTimeLineEventsList,
            deletedTimeLineEventsList);
        mListDecadesFragment.onTimeLineEventsListUpdate(newTimeLineEventsList, lastModifiedTimeLineEventsList, addedTimeLineEventsList,
            deletedTimeLineEventsList);
    }

    @Override
    public void onTimeLineEventClick(final TimeLineEvent timeLineEvent) {
        if (timeLineEvent.isRestricted() && !isLogged()) {
            // The user clicked on a restricted TimeLineEvent and is not logged
            // We show the login dialog
            displayLoginDialog();
        } else {
            mCurrentTimeLineEvent = timeLineEvent;
            // We add requests to RequestsStack for each resources needed for this event
            int numberOfResourcesToDownload = addDownloadResourcesRequestsToRequestsStack(timeLineEvent);

            if (numberOfResourcesToDownload > 0) {
                // We have to download one or more resources before displaying the Event
                // The ProgressDialog must show the sum for downloading total number of resource
                mProgressDialog.setMax(RequestsStack.size());
                mProgressDialog.setProgress(0);
                mProgressDialog.show();

                // Makes room before the downloads start, so the stored count stays within the
                // preference limit.
                deleteResourcesIfRequired(numberOfResourcesToDownload);

                RequestsStack.registerOnDownloadFinishListener(this);
                RequestsStack.start(mSpiceManager);
            } else {
                // All the resources are already download
                // The display of the topic can begin directly
                startDetailActivity(mCurrentTimeLineEvent);
            }
        }
    }

    /**
     * The argument is ignored; only the emptiness of RequestsStack decides. The last finished
     * request dismisses the dialog, and every earlier one advances it by 1.
     */
    @Override
    public void onDownloadFinish(final int remainingFileToDownload) {
        if (RequestsStack.isEmpty()) {
            // Dismissing also fires the dismiss listener, which unregisters this activity and
            // cancels requests on the now empty stack.
            mProgressDialog.dismiss();
            Log.d(TAG, "All resources download for event = " + mCurrentTimeLineEvent.getTitle());
            startDetailActivity(mCurrentTimeLineEvent);
        } else {
            mProgressDialog.incrementProgressBy(1);
        }
    }

    @Override
    public void onLoginSuccess(final Account accountJustCreatedOrLogged) {
        // The signed-in account is checked as one found at the start: isLogged() caches it only
        // when it subscribes to archives and is up to date.
        mAccount = null;
        isLogged();
        if (mTimeLineFragment != null) {
            mTimeLineFragment.onLoginSuccess(accountJustCreatedOrLogged);
        }
        if (mListDecadesFragment != null) {
            mListDecadesFragment.onLoginSuccess(accountJustCreatedOrLogged);
        }
    }

    @Override
    public void onDisconnectionSucceeded() {
        mAccount = null;
        mCookieStore = null;
        if (mTimeLineFragment != null) {
            mTimeLineFragment.onDisconnectionSuccess();
        }
        if (mListDecadesFragment != null) {
            mListDecadesFragment.onDisconnectionSuccess();
        }
    }

    @Override
    public void onDisconnectionFailed() {
    }

    // =========================================================================
    // PRIVATE METHODS
    // =========================================================================

    private void initData() {
        AnalyticsUtils.sendHit(AnalyticsUtils.SPLASHSCREEN);

        mTimeLineController = new TimeLineController(mSpiceManager);
        mTimeLineController.setOnTimeLineEventsListInitializeListener(this);
        mTimeLineController.setOnTimeLineEventsListUpdateListener(this);
        mTimeLineController.initTimeLine();
    }

    /**
     * Takes the last ':'-separated token of the intent data as an event id. "scheme:topic:42"
     * gives 42. No data, or a last token that is not an integer, gives 0.
     */
    private int getDefaultTimeLineEventIdFromUrlScheme() {
        int res = 0;
        Uri uri = getIntent().getData();
        if (uri != null) {
            String defaultTimeLineEvent = null;
            StringTokenizer tokenizer = new StringTokenizer(uri.toString(), ":");
            while (tokenizer.hasMoreTokens()) {
                defaultTimeLineEvent = tokenizer.nextToken();
            }
            if (defaultTimeLineEvent != null) {
                try {
                    res = Integer.parseInt(defaultTimeLineEvent);
                } catch (NumberFormatException e) {
                    Log.e(TAG, defaultTimeLineEvent + " from url scheme cannot be parse to integer");
                }
            }
        }
        return res;
    }

    /**
     *
     * @param timeLineEvent
     *            Adds a request for each resource of the event if the resource hasn't been download yet and if it can be downloaded.
     * @return The number of request added to the request stack
     */
    private int addDownloadResourcesRequestsToRequestsStack(final TimeLineEvent timeLineEvent) {

        // When the event is restricted and there is no cookie store, nothing is queued and 0 is
        // returned. The caller then goes straight to startDetailActivity, which shows the "not
        // available" toast if the folder is missing.
        int numberOfResourcesToDownload = 0;
        // If the event is restricted cookies must be not null
        if (!timeLineEvent.isRestricted() || mCookieStore != null) {
            boolean pendingRequestsCanceled = false;
            for (Resource resource : timeLineEvent.getResourcesList()) {
                // A resource found outdated while online is deleted in the background by
                // shouldUpdateResource and queued again.
                if (!resource.isAlreadyDownload() || shouldUpdateResource(resource, timeLineEvent)) {
                    // Pending requests are cancelled at most once per call, and only when this
                    // event actually needs a download.
                    if (RequestsStack.isStarted() && !pendingRequestsCanceled) {
                        // We cancel all others request for the last selected event because the user want this event to be downloaded first
                        RequestsStack.cancelAllRequests(mSpiceManager);
                        pendingRequestsCanceled = true;
                    }
                    final ResourceRequest request = new ResourceRequest(resource, mCookieStore);
                    RequestsStack.addRequest(request);
                    numberOfResourcesToDownload++;
                }
            }
        }
        return numberOfResourcesToDownload;
    }

    /**
     * Returns true only when the resource is outdated and a network is connected or connecting. In
     * that case its folder is deleted in the background. Offline, an outdated resource is kept.
     */
    private boolean shouldUpdateResource(final Resource resource, final TimeLineEvent timeLineEvent) {
        // TODO find a better logic
        boolean res = false;
        if (resource.shouldUpdate(timeLineEvent.getLastModified())) {
            // The resource is outdated: we check the connectivity status
            // and delete the resource if we are connected to the network
            if (mConnectivityManager == null) {
                mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            }
            NetworkInfo nwInfo = mConnectivityManager.getActiveNetworkInfo();
            if (nwInfo != null && nwInfo.isConnectedOrConnecting()) {

                res = true;
                // The delete runs off the UI thread, so it may still be in progress after this
                // method returns.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (resource.getFolder().isDirectory()) {
                            try {
                                FileUtils.deleteDirectory(resource.getFolder());
                            } catch (final IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            resource.getFolder().delete();
                        }
                    }
                }).start();
            }
        }
        return res;
    }
    /**
     * Example: limit 10, 8 stored, 5 to download. 13 > 10, so 5 - (10 - 8) = 3 of the oldest are
     * deleted, which is exactly the overflow.
     */
    private void deleteResourcesIfRequired(final int numberOfResourcesToDownload) {
        if ((StorageUtils.getNumberOfResourcesDownload() + numberOfResourcesToDownload) > Preferences.Resources.getMaxNumberOfResources()) {
            int numberOfResourcesToDelete = numberOfResourcesToDownload
                - (Preferences.Resources.getMaxNumberOfResources() - StorageUtils.getNumberOfResourcesDownload());
            StorageUtils.deleteOldestResourcesAsync(numberOfResourcesToDelete);
        }
    }

    /**
     * Keeps the folder of every resource of every unrestricted event and deletes everything else.
     */
    private void deleteRestrictedResources() {
        if (mTimeLineEventsList != null) {
            List<TimeLineEvent> unrestrictedTimeLineEventList = TimeLineEvent.getUnrestrictedTimeLineEventList(mTimeLineEventsList);
            List<File> unrestrictedFilesList = new ArrayList<File>();
            for (TimeLineEvent timeLineEvent : unrestrictedTimeLineEventList) {
                for (Resource resource : timeLineEvent.getResourcesList()) {
                    unrestrictedFilesList.add(resource.getFolder());
                }
            }
            StorageUtils.deleteAllRestrictedResourcesAsync(unrestrictedFilesList);
        } else {
            // Before the time line is known, unrestricted folders cannot be told apart, so all
            // resources are deleted.
            StorageUtils.deleteAllResourcesAsync();
        }
    }

    /**
     * A null event is ignored. A missing resource folder means the download did not complete, so a
     * toast is shown instead of opening the event. Highlight events open HighlightActivity; all
     * others open TopicActivity.
     */
    private void startDetailActivity(final TimeLineEvent timeLineEvent) {
        if (timeLineEvent != null) {
            // On teste si le dossier de la ressource a bien été téléchargé, s'il ne l'est pas cela indique qu'il y a eu un problème lors du
            // téléchargement.
            if (!Resource.getFolder(timeLineEvent.getId()).exists()) {
                // On affiche un toast indiquant que la ressource n'est pas (encore) disponible
                Toast.makeText(this, R.string.resource_not_available, Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent();
                intent.putExtra(TimeLineEvent.KEY, timeLineEvent);

                if (timeLineEvent.isHighlight()) {
                    intent.setClass(this, HighlightActivity.class);
                } else {
                    intent.setClass(this, TopicActivity.class);
                }
                startActivity(intent);
            }
        }
    }

    private void redirect() {
        boolean isAppInstalled = false;
        try {
            // Throws NameNotFoundException when the package is not installed, which leaves
            // isAppInstalled false.
            getPackageManager().getPackageInfo(ConfigurationProperties.getLeMondeAppPackageName(), 0);
            isAppInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            // Package not found
        }

        if (isAppInstalled) {
            // Open the companion application
            Intent leMondeIntent = getPackageManager().getLaunchIntentForPackage(ConfigurationProperties.getLeMondeAppPackageName());
            startActivity(leMondeIntent);
        } else {
            // Open the companion application in the store
            String marketUrl = Config.MARKET_URL + ConfigurationProperties.getLeMondeAppPackageName();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
        }
    }

    /**
     * Called once both the configuration properties and the time line lists are available.
     */
    private void initializeFragments() {
        // The casts require the controller to deliver ArrayList instances. The id from the URL
        // scheme applies only to this first TimeLineFragment.
        mTimeLineFragment = TimeLineFragment.newInstance((ArrayList<TimeLineEvent>) mTimeLineEventsList,
            (ArrayList<TimeLineEvent>) mLastModifiedTimeLineEventsList, getDefaultTimeLineEventIdFromUrlScheme());
        mListDecadesFragment = ListDecadesFragment.newInstance((ArrayList<TimeLineEvent>) mTimeLineEventsList,
            (ArrayList<TimeLineEvent>) mLastModifiedTimeLineEventsList);

        // The interstitial is requested only now, because hiding the splash screen adds
        // mTimeLineFragment, which must already exist.
        initInterstitiel();

        // We wait at most SPLASH_SCREEN_MAX_DURATION, if interstitial haven't been display at the end hide splashScreen
        mHandler.sendEmptyMessageDelayed(SplashScreenHandler.HIDE_SPLASH_SCREEN_WHAT, SPLASH_SCREEN_MAX_DURATION);
    }

    private synchronized void showTimeLineFragment() {
        if (!mTimeLineFragment.isAdded()) {
            // After an update, the fragment is rebuilt from the current lists once, with default
            // event id 0.
            if (isTimeLineEventsListUpdated && !isTimeLineFragmentUpdated) {
                mTimeLineFragment = TimeLineFragment.newInstance((ArrayList<TimeLineEvent>) mTimeLineEventsList,
                    (ArrayList<TimeLineEvent>) mLastModifiedTimeLineEventsList, 0);
                isTimeLineFragmentUpdated = true;
            }
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.up_to_bottom_enter, R.anim.up_to_bottom_exit);
            fragmentTransaction.replace(android.R.id.content, mTimeLineFragment);
            fragmentTransaction.commit();
            // The login dialog's subscribe button is hidden in the time line and shown in the
            // decades list.
            mLoginFragment.setButtonSubscribeVisibility(false);
        }
    }

    private synchronized void showListDecadesFragment() {
        if (!mListDecadesFragment.isAdded()) {
            if (isTimeLineEventsListUpdated && !isListDecadesFragmentUpdated) {
                mListDecadesFragment = ListDecadesFragment.newInstance((ArrayList<TimeLineEvent>) mTimeLineEventsList,
                    (ArrayList<TimeLineEvent>) mLastModifiedTimeLineEventsList);
                isListDecadesFragmentUpdated = true;
            }
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.bottom_to_up_enter, R.anim.bottom_to_up_exit);
            fragmentTransaction.replace(android.R.id.content, mListDecadesFragment);
            fragmentTransaction.commit();
            mLoginFragment.setButtonSubscribeVisibility(true);
        }
    }

    private void initGUI() {
        mImageView = (ImageView) findViewById(R.id.image_view);

        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setLogo(R.drawable.ab_left_logo);
        getActionBar().setDisplayUseLogoEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        ImageView imageViewCentralLogo = new ImageView(this);
        imageViewCentralLogo.setImageResource(R.drawable.ab_central_logo);

        getActionBar().setCustomView(imageViewCentralLogo, params);
        getActionBar().setDisplayShowCustomEnabled(true);

        mProgressDialog = initProgressDialog();
    }

    private ProgressDialog initProgressDialog() {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.wait));
        progressDialog.setMessage(getString(R.string.downloading));
        // A null format removes the percentage text, so only the count against the maximum is
        // shown.
        progressDialog.setProgressPercentFormat(null);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Fires on every dismissal, including the one in onDownloadFinish. Closing the dialog
        // therefore always stops the downloads.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                // If the progress dialog is closed, we must stop the downloading
                RequestsStack.unregisterOnDownloadFinishListener(MainActivity.this);
                RequestsStack.cancelAllRequests(mSpiceManager);
            }
        });
        return progressDialog;
    }

    private void hideSplashScreen() {
        // Runs only while the splash image is visible, so a second call has no effect.
        if (mImageView.getVisibility() == View.VISIBLE) {
            // Display now the TimeLineFragment
            // The commit is allowed after the state was saved, so the time line is never left out
            // behind a hidden splash; an IllegalStateException is still ignored
            try {
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, mTimeLineFragment).commitAllowingStateLoss();
            } catch (IllegalStateException e) {

            }
            // The action bar is shown and the splash image hidden.
            getActionBar().show();

            mImageView.setVisibility(View.GONE);
        }

    }

    // =========================================================================
    // PUBLIC METHODS
    // =========================================================================

    /**
     * Loads the interstitial ad displayed over the splash screen.
     */
    public void initInterstitiel() {
        mInterstitialView = new SASInterstitialView(this);
        // A null loader view means no loading view is placed over the splash screen while the ad
        // loads.
        mInterstitialView.setLoaderView(null);

        SASAdView.AdResponseHandler interstitialResponseHandler = new SASAdView.AdResponseHandler() {
            @Override
            public void adLoadingFailed(final Exception exception) {
                Log.d("adLoadingFailed", "adLoadingFailed");
                // Wait for minimum duration of the splash screen
                long splashScreenCurrentDuration = System.currentTimeMillis() - mSplashScreenStartTime;
                // Example: a failure 500 ms after onCreate schedules the hide 1500 ms later; a
                // failure after 2000 ms hides at once.
                if (splashScreenCurrentDuration < SPLASH_SCREEN_MIN_DURATION) {
                    mHandler.sendEmptyMessageDelayed(SplashScreenHandler.HIDE_SPLASH_SCREEN_WHAT,
                        SPLASH_SCREEN_MIN_DURATION - splashScreenCurrentDuration);
                } else {
                    mHandler.sendEmptyMessage(SplashScreenHandler.HIDE_SPLASH_SCREEN_WHAT);
                }
            }

            @Override
            public void adLoadingCompleted(final SASAdElement adElement) {
                // A successful load does not hide the splash screen. It is hidden on a state
                // change of type 2 or by the maximum-duration message.
                Log.d("adLoadingCompleted", "adLoadingCompleted");
            }
        };
        mInterstitialView.addStateChangeListener(new SASAdView.OnStateChangeListener() {

            @Override
            public void onStateChanged(final SASAdView.StateChangeEvent event) {
                // Only state changes of type 2 hide the splash screen.
                if (event.getType() == 2) {
                    // Posting through the image view sends the message from the UI thread.
                    mImageView.post(new Runnable() {
                        @Override
                        public void run() {
                            mHandler.sendEmptyMessage(SplashScreenHandler.HIDE_SPLASH_SCREEN_WHAT);
                        }
                    });
                }
            }


        });

        // request the ad
        int siteID = ConfigurationProperties.getSmartSiteId();
        int formatId = ConfigurationProperties.getSmartFormatId();
        String pageId = ConfigurationProperties.getSmartPageId();
        mInterstitialView.loadAd(siteID, pageId, formatId, true, "", interstitialResponseHandler);
    }

    // =========================================================================
    // INNER CLASSES
    // =========================================================================

    /**
     * Static so it holds no strong reference on the activity.
     *
     */
    private static class SplashScreenHandler extends Handler {

        static final int HIDE_SPLASH_SCREEN_WHAT = 1;

        private final WeakReference<MainActivity> mActivity;

        SplashScreenHandler(final MainActivity mainActivity) {
            mActivity = new WeakReference<MainActivity>(mainActivity);
        }

        /**
         * The first message handled clears all pending ones, including the maximum-duration
         * timeout, so the splash screen is hidden only once.
         */
        @Override
        public void handleMessage(final Message msg) {
            // Remove all pending messages so the splash screen is hidden only once
            removeCallbacksAndMessages(null);
            // Messages that arrive after the activity is collected or finishing are dropped.
            if (mActivity.get() != null && !mActivity.get().isFinishing()) {
                switch (msg.what) {
                case HIDE_SPLASH_SCREEN_WHAT:
                    mActivity.get().hideSplashScreen();
                    break;
                default:
                    // Nothing to do
                }
            }
        }
    }
}
