/*
 * Checks the main screen when no server is running: the bundled time line, deep links choosing the
 * shown event, the action bar's home and about-us items, and how long the splash lasts. All but
 * the last test start through Host.startMainActivity. The splash test builds the activity itself,
 * waits for its interstitial view, and then uses reflection on its private handler and start time
 * to ask for the ad again from a known moment.
 */
package com.torralio.android.archives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torralio.android.archives.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start without a server (bundled setup and time line), the deep link, the action bar and
 * the splash under the interstitial stand-in.
 */
@RunWith(AppTestRunner.class)
public class MainScreenTest {

    private static String shownTitle(MainActivity activity) {
        // Reads the title shown for the selected event, which is how the deep-link tests see which
        // event was chosen.
        return ((TextView) activity.findViewById(R.id.text_view_title)).getText().toString();
    }

    @Test
    public void startShowsBundledTimeLine() {
        MainActivity activity = Host.startMainActivity(null);
        String[] titles = {"La libération de Paris", "La construction européenne", "Mai 68",
                "Les premiers pas sur la Lune", "La chute du mur de Berlin", "Le passage à l'an 2000"};
        // Event ids run from 101 to 106 in title order: i = 0 checks 101 and i = 5 checks 106. The
        // view's text only has to contain the title.
        for (int i = 0; i < titles.length; i++) {
            assertTrue(((TextView) Host.eventView(activity, 101 + i)).getText().toString().contains(titles[i]));
        }
        // By the time Host returns the activity, the splash image is gone and the action bar is
        // visible.
        assertEquals(View.GONE, activity.findViewById(R.id.image_view).getVisibility());
        assertTrue(activity.getActionBar().isShowing());
    }

    @Test
    public void deepLinkSelectsItsEvent() {
        // topic:105 selects the fifth bundled event.
        assertEquals("La chute du mur de Berlin", shownTitle(Host.startMainActivity(Uri.parse("archives:topic:105"))));
    }

    @Test
    public void deepLinkWithoutIdSelectsDefaultEvent() {
        // A non-numeric id falls back to the first event, 101.
        assertEquals("La libération de Paris", shownTitle(Host.startMainActivity(Uri.parse("archives:topic:abc"))));
    }

    @Test
    public void actionBarOpensCompanionAppStoreOrAboutUs() {
        MainActivity activity = Host.startMainActivity(null);
        String app = "com.torralio.android.news";
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("market://details?id=" + app), intent.getData());

        // Installing the package and giving it a MAIN/LAUNCHER activity makes the next home click
        // start that activity directly.
        PackageInfo info = new PackageInfo();
        info.packageName = app;
        shadowOf(activity.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(app, app + ".MainActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, filter);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());

        // The about-us item views the Config.ABOUT_US address.
        shadowOf(activity).clickMenuItem(R.id.action_about_us);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(Config.ABOUT_US), intent.getData());
    }

    @Test
    public void splashHidesOnlyAfterItsMinimumWhenNoAd() {
        // The spice services are bound before the activity is built, because this test does not go
        // through Host.startMainActivity.
        Host.bindSpiceServices();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits up to 20000 ms for the activity to create its interstitial view.
        assertTrue(Host.runUntil(() -> ReflectionHelpers.getField(activity, "mInterstitialView") != null, 20000));
        // Asks for the ad again at a known time on the splash's (wall) clock, its first answer dropped.
        ((Handler) ReflectionHelpers.getField(activity, "mHandler")).removeCallbacksAndMessages(null);
        // Setting the start time to now makes the splash minimum count from this point.
        ReflectionHelpers.setField(activity, "mSplashScreenStartTime", System.currentTimeMillis());
        activity.initInterstitiel();
        shadowOf(Looper.getMainLooper()).idle();
        View splash = activity.findViewById(R.id.image_view);
        // After 1000 ms the splash is still visible and the time line has not been inflated. After
        // 2000 ms it is shown, so the minimum falls between these two times.
        Host.advance(1000);
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertNull(activity.findViewById(R.id.layout_time_line));
        Host.advance(1000);
        assertTrue(Host.timeLineShown(activity));
    }
}
