package com.torralio.android.archives;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.SpiceService;
import com.torralio.android.archives.activity.MainActivity;
import com.torralio.android.archives.common.ConfigurationPropertiesController;
import com.torralio.android.archives.model.TimeLineEvent;
import com.torralio.android.archives.net.SampleSpiceService;
import com.torralio.androidapp.account.synchronization.SyncAdapter;
import com.torralio.androidapp.account.synchronization.SyncService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's parts that Robolectric leaves out, shared by the start and the tests: binding the
 * app's SpiceService, running the sync framework's requested syncs, starting the activities the
 * app asks for and handing their results back, and letting the main looper and clock run.
 */
public final class Host {

    private static final Map<ShadowContentResolver.Status, Integer> sSyncsRun = new WeakHashMap<>();

    private Host() {
    }

    /** Registers the binder of each SpiceService that an activity's SpiceManager binds. */
    public static void bindSpiceServices() {
        bindSpiceService(SampleSpiceService.class);
    }

    private static void bindSpiceService(Class<? extends SpiceService> serviceClass) {
        Application app = RuntimeEnvironment.getApplication();
        SpiceService service = Robolectric.buildService(serviceClass).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceClass),
                service.onBind(new Intent(app, serviceClass)));
    }

    /**
     * Creates MainActivity as the launcher would, with the given intent data (or none), and runs
     * until the splash is gone and the time line shows.
     */
    public static MainActivity startMainActivity(Uri data) {
        bindSpiceServices();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setData(data);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        if (!runUntil(() -> timeLineShown(activity), 30000)) {
            throw new AssertionError("the time line did not show");
        }
        return activity;
    }

    public static boolean timeLineShown(MainActivity activity) {
        View splash = activity.findViewById(R.id.image_view);
        return activity.findViewById(R.id.layout_time_line) != null && (splash == null || splash.getVisibility() == View.GONE);
    }

    /**
     * Runs the main looper, and the clock in steps, until the condition holds (or the time is up);
     * other threads (network, sync, unzip) work meanwhile.
     */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /** Lets the main looper's clock run for the given time. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Acts as the sync framework: for each sync the app requested for this account and authority
     * since the last call, creates SyncService and runs its adapter's onPerformSync off the main
     * thread with the request's extras. Returns the number of syncs run.
     */
    public static int runRequestedSyncs(Account account, String authority) throws Exception {
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, authority, true);
        int done = sSyncsRun.getOrDefault(status, 0);
        int toRun = status.syncRequests - done;
        sSyncsRun.put(status, status.syncRequests);
        for (int i = 0; i < toRun; i++) {
            Robolectric.buildService(SyncService.class).create();
            Field field = SyncService.class.getDeclaredField("sSyncAdapter");
            field.setAccessible(true);
            SyncAdapter adapter = (SyncAdapter) field.get(null);
            Bundle extras = status.syncExtras == null ? new Bundle() : status.syncExtras;
            Thread thread = new Thread(() -> adapter.onPerformSync(account, extras, authority, null, new SyncResult()));
            thread.start();
            thread.join();
        }
        return toRun;
    }

    /**
     * Starts the activity that the caller asked for last, as the host would, or returns null when
     * it asked for none.
     */
    public static <T extends Activity> ActivityController<T> startNextActivity(Activity caller, Class<T> expected) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /**
     * Unpacks the stand-in server's content of these resources into the app's files folder
     * (files/<id>/), as a finished download leaves it.
     */
    public static void unpackContent(int... ids) throws IOException {
        for (int id : ids) {
            File folder = new File(Config.STORAGE_PATH, Integer.toString(id));
            folder.mkdirs();
            for (File file : new File("stubs/server/content/resources/" + id).listFiles()) {
                Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
            }
        }
    }

    /**
     * Opens the screen of a bundled time line event (HighlightActivity or TopicActivity, with the
     * event under "time_line_event") as MainActivity does once its resources are in place, the
     * configuration loaded first as the start loads it.
     */
    public static <T extends Activity> ActivityController<T> openEvent(Class<T> screen, int id) throws Exception {
        bindSpiceServices();
        Application app = RuntimeEnvironment.getApplication();
        SpiceManager spiceManager = new SpiceManager(SampleSpiceService.class);
        spiceManager.start(app);
        ConfigurationPropertiesController configuration = new ConfigurationPropertiesController(spiceManager);
        configuration.initConfigurationProperties();
        runUntil(configuration::areConfigurationPropertiesInitialized, 30000);
        spiceManager.shouldStop();
        JSONArray events;
        try (InputStream is = app.getAssets().open("data/timeline.json")) {
            events = new JSONObject(new String(is.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("timeline");
        }
        for (int i = 0; i < events.length(); i++) {
            if (events.getJSONObject(i).getInt("id") == id) {
                Intent intent = new Intent(app, screen).putExtra("time_line_event",
                        TimeLineEvent.createFromJSON(events.getJSONObject(i)));
                return Robolectric.buildActivity(screen, intent).setup();
            }
        }
        throw new AssertionError("no bundled event " + id);
    }

    /** The view of the time line event with this id on the shown time line, or null. */
    public static View eventView(Activity activity, int id) {
        android.view.ViewGroup line = activity.findViewById(R.id.layout_time_line);
        for (int i = 0; i < line.getChildCount(); i++) {
            Object event = line.getChildAt(i).getTag(R.id.time_line_event);
            if (event != null && ((TimeLineEvent) event).getId() == id) {
                return line.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Forgets the account library's singletons (AuthenticationController, SyncService's adapter),
     * which keep the first App's context and request queue, so that the next test's App makes its
     * own: call it from @After in a class whose tests run the app more than once.
     */
    public static void forgetAccountSingletons() throws Exception {
        for (Field field : new Field[] {
                com.torralio.androidapp.account.authentication.AuthenticationController.class.getDeclaredField("sInstance"),
                SyncService.class.getDeclaredField("sSyncAdapter")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Hands the result of a finished activity back to the activity that started it for a result. */
    public static void handResultBack(Activity caller, Intent startIntent, Activity finished) {
        ShadowActivity shadow = shadowOf(finished);
        shadowOf(caller).receiveResult(startIntent, shadow.getResultCode(), shadow.getResultIntent());
    }
}
