package com.torralio.android.archives;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torralio.android.archives.activity.MainActivity;
import com.torralio.stubs.server.PublisherServer;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the host would: the stand-in servers, then App (created by Robolectric) and
 * MainActivity, with the deep link of -Ddeeplink as intent data when given. Runs until the
 * splash is gone and the time line shows, prints the texts on screen and writes
 * target/start.png. Run it with `mvn -q test -Dtest=Start`.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Start.SCREEN)
public class Start {

    static final String SCREEN = "w960dp-h600dp-land-mdpi";

    @Test
    public void start() throws Exception {
        PublisherServer.start();
        Host.bindSpiceServices();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        String deepLink = System.getProperty("deeplink");
        if (deepLink != null && !deepLink.isEmpty()) {
            intent.setData(Uri.parse(deepLink));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        if (!Host.runUntil(() -> timeLineShown(activity), 30000)) {
            throw new AssertionError("the time line did not show");
        }
        // Lets the time line's update from the server arrive and settle.
        Host.runUntil(() -> false, 3000);

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(System.getProperty("buildDir", "target") + "/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(decor, texts);
        System.out.println("Screen texts:" + texts);
    }

    static boolean timeLineShown(MainActivity activity) {
        View splash = activity.findViewById(R.id.image_view);
        return activity.findViewById(R.id.layout_time_line) != null && (splash == null || splash.getVisibility() == View.GONE);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
