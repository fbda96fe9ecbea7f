/*
 * Boots the app under Robolectric on a 411x731dp screen with native drawing. It then steps the
 * main looper in real time until a news title is visible, lets the screen settle and reads it
 * again. The toolbar title and those titles go to standard output, and the decor view is drawn
 * into a PNG.
 */
package com.miralix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miralix.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android does: the backend replacement, then A and the manifest's launcher
 * activity, shown and resumed. Prints the toolbar title and the news titles on screen and writes
 * a PNG of the screen. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before any activity, so the requests sent during setup have something to answer
        // them.
        Backend.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the views are laid out
        // before the loop reads them.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        List<String> titles = new ArrayList<>();
        // Gives up after 30 s of wall time; with no title found, the run still prints the toolbar
        // and writes the screenshot, with no News lines.
        long end = System.currentTimeMillis() + 30000;
        while (titles.isEmpty() && System.currentTimeMillis() < end) {
            // idleFor advances the paused main looper's clock and runs what is due; the sleep
            // gives background threads real time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            collectTitles(activity.getWindow().getDecorView(), titles);
        }
        // About 2 s more of looper time, so callbacks that arrive after the first title still land
        // before the final read.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // Cleared so titles from the polling pass are not listed twice.
        titles.clear();
        collectTitles(activity.getWindow().getDecorView(), titles);

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        System.out.println("Toolbar: " + toolbar.getTitle());
        for (String title : titles) {
            System.out.println("News: " + title);
        }

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Resolved against the working directory; FileOutputStream fails if the target folder does
        // not exist.
        File png = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    /**
     * Depth first: a matching view is taken without searching below it, and the cast assumes
     * news_title views are TextViews.
     */
    private static void collectTitles(View view, List<String> titles) {
        // getGlobalVisibleRect is false for views clipped out of the window, so rows or pages off
        // screen are skipped.
        if (view.getId() == R.id.news_title && view.getGlobalVisibleRect(new Rect())) {
            titles.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTitles(group.getChildAt(i), titles);
            }
        }
    }
}
