package com.miralix.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miralix.backend.Backend;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the tests share: the app's state as a fresh process has it, the backend replacement, the
 * main looper stepped while the network answers, and the texts a screen shows.
 */
public final class Device {

    private Device() {
    }

    /** A's static state as a new process has it, the backend up, then the launcher shown. */
    public static MainActivity start() {
        reset();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static void reset() {
        A.playlist = null;
        A.nowPlaying = null;
        A.radioPlaying = false;
        A.audioPlaying = false;
        A.audioLoading = false;
        A.showPlayListItem = false;
        A.radioStreaming = null;
        A.currentNews = null;
        A.currentNewsSound = null;
        A.currentPlaylist = null;
        Backend.start();
    }

    /** Steps the main looper until the condition holds, as the app's callbacks arrive there. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Taps the drawer's row with that title, once the menu shows it. */
    public static void tap(MainActivity activity, final String title) throws Exception {
        final View menu = activity.getSupportFragmentManager().findFragmentById(R.id.drawer).getView();
        waitFor(() -> find(menu, title) != null);
        find(menu, title).performClick();
        idle();
    }

    /** The first TextView below view that shows exactly that text, or null. */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the views with that id below root, in layout order. */
    public static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    private static void collect(View view, int id, List<String> out) {
        if (view.getId() == id && view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }
}
