/*
 * Robolectric tests of SoundService and the player screen, plus static helpers that RadioTest
 * imports. Robolectric only records the service starts an activity asks for. send() therefore
 * takes the next recorded explicit intent and either creates the service from it or hands it to
 * the existing controller, while command() records a start itself first. media() registers
 * ShadowMediaPlayer info under the backend's /media/ route, and step() advances the main looper
 * far enough for one preparation.
 */
package com.miralix.app.sound;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.miralix.app.A;
import com.miralix.app.Device;
import com.miralix.app.MainActivity;
import com.miralix.app.NewActivity;
import com.miralix.app.R;
import com.miralix.app.models.NewsItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
    static final String MEDIA = "http://127.0.0.1:18089/media/";

    /**
     * Returns the first item from the endpoint call whose title starts with the given text, or
     * null if none does.
     */
    static NewsItem article(String title) throws Exception {
        for (NewsItem n : A.getInstance().getNewsEndPoint().getAny(40, 1).execute().body())
            if (n.getTitle().startsWith(title)) return n;
        return null;
    }

    /**
     * MediaInfo takes the duration and a 100 ms preparation delay; the info is returned so a test
     * can schedule an error on it.
     */
    static ShadowMediaPlayer.MediaInfo media(String file, int ms) {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(ms, 100);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA + file), info);
        return info;
    }

    /** Hands the service the next command an activity sent it; the first one creates it. */
    static ServiceController<SoundService> send(ServiceController<SoundService> sc) {
        // An explicit start must still be queued: the loop skips recorded intents that have no
        // component until it reaches one.
        Intent i;
        do i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (i.getComponent() == null); // binds of the SDKs MainActivity starts
        // create() runs only for a new service, so later commands reach the same instance through
        // startCommand with flags 0 and start id 1.
        return sc == null ? Robolectric.buildService(SoundService.class, i).create().startCommand(0, 1)
                : sc.withIntent(i).startCommand(0, 1);
    }

    static ServiceController<SoundService> command(ServiceController<SoundService> sc, String c) {
        // Puts the command in the Command extra as a click would, so explicit commands and UI
        // clicks reach the service by the same path.
        RuntimeEnvironment.getApplication().startService(
                new Intent(RuntimeEnvironment.getApplication(), SoundService.class).putExtra("Command", c));
        return send(sc);
    }

    static void focusLostAndBack(SoundService s) {
        s.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        s.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
    }

    static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Each row: L loading, P playing, - idle. */
    static String rows(ListView list) {
        String s = "";
        // Only laid-out rows are read, and the loading view wins over the pause view; two rows
        // with the first one preparing give L-.
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            s += r.findViewById(R.id.sound_loading).getVisibility() == View.VISIBLE ? "L"
                    : r.findViewById(R.id.sound_pause).getVisibility() == View.VISIBLE ? "P" : "-";
        }
        return s;
    }

    static ActivityController<SoundActivity> openPlayer(String title) throws Exception {
        Device.reset();
        media("tono1.wav", 9000);
        media("tono2.wav", 9000);
        A.getInstance().setCurrentNewItem(article(title));
        NewActivity news = Robolectric.buildActivity(NewActivity.class).setup().get();
        news.findViewById(R.id.audio_icon).performClick();
        return Robolectric.buildActivity(SoundActivity.class, shadowOf(news).getNextStartedActivity()).setup();
    }

    @Test
    public void newsAudiosPlayFromThePlayer() throws Exception {
        SoundActivity player = openPlayer("El Atlético").get();
        ListView list = player.findViewById(R.id.playlist);
        assertEquals(2, list.getCount());
        player.findViewById(R.id.m_play).performClick();
        ServiceController<SoundService> sc = send(null);
        // Device.idle() leaves the 100 ms preparation pending, so row 0 loads; one 300 ms step()
        // later it plays.
        Device.idle();
        assertEquals("L-", rows(list));
        step();
        assertEquals("P-", rows(list));
        // Each click sends one command, delivered with send(sc) and followed by a step() for the
        // new preparation.
        list.performItemClick(list.getChildAt(1), 1, 1);
        send(sc);
        step();
        assertEquals("-P", rows(list));
        player.findViewById(R.id.m_previus).performClick();
        send(sc);
        step();
        assertEquals("P-", rows(list));
        player.findViewById(R.id.m_next).performClick();
        send(sc);
        step();
        assertEquals("-P", rows(list));
        player.findViewById(R.id.m_pause).performClick();
        send(sc);
        Device.idle();
        assertEquals("--", rows(list));
        assertEquals(View.VISIBLE, player.findViewById(R.id.m_play).getVisibility());
        player.findViewById(R.id.m_play).performClick();
        send(sc);
        Device.idle();
        assertEquals("-P", rows(list));
        ((SeekBar) player.findViewById(R.id.volumeBar)).setProgress(3);
        assertEquals(3, ((AudioManager) player.getSystemService(Context.AUDIO_SERVICE))
                .getStreamVolume(AudioManager.STREAM_MUSIC));
        sc.destroy();
    }

    @Test
    public void leavingThePlayerKeepsOnlyAPlayingAudio() throws Exception {
        ActivityController<SoundActivity> pc = openPlayer("Debate");
        pc.get().findViewById(R.id.m_play).performClick();
        ServiceController<SoundService> sc = send(null);
        step();
        // Stopping the player while audio plays sends a command that moves the service into the
        // foreground with a notification.
        pc.pause().stop();
        send(sc);
        Notification n = shadowOf(sc.get()).getLastForegroundNotification();
        assertEquals("Detener", n.actions[0].title);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertFalse(shadowOf(sc.get()).isForegroundStopped());
        // Opening MainActivity through the notification's intent ends the foreground state while
        // the audio keeps playing.
        Robolectric.buildActivity(MainActivity.class, open).setup();
        Device.idle();
        assertTrue(shadowOf(sc.get()).isForegroundStopped());
        assertTrue(A.audioPlaying);
        // Firing the stop action's PendingIntent starts the service with a command that makes it
        // stop itself.
        n.actions[0].actionIntent.send();
        Device.idle();
        assertTrue(shadowOf(sc.get()).isStoppedBySelf());
        sc.destroy();

        // a paused player, then an idle one, end the service instead
        pc = Robolectric.buildActivity(SoundActivity.class).setup();
        pc.get().findViewById(R.id.m_play).performClick();
        sc = send(null);
        step();
        pc.get().findViewById(R.id.m_pause).performClick();
        send(sc);
        pc.pause().stop();
        send(sc);
        assertTrue(shadowOf(sc.get()).isStoppedBySelf());
        assertNull(shadowOf(sc.get()).getLastForegroundNotification());
        sc.destroy();
        // An idle player that stops still records a start, and the service it creates stops itself
        // at once.
        Robolectric.buildActivity(SoundActivity.class).setup().pause().stop();
        sc = send(null);
        assertTrue(shadowOf(sc.get()).isStoppedBySelf());
        sc.destroy();
    }

    @Test
    public void serviceStateRules() throws Exception {
        Device.reset();
        media("tono1.wav", 9000);
        media("tono2.wav", 200);
        // tono2 ends 200 ms into playback and tono3 reports an error at 100 ms, so either one
        // finishes within two 300 ms steps once its 100 ms preparation is done.
        media("tono3.wav", 9000).scheduleErrorAtOffset(100, 1, 0);
        media("radio.wav", 9000);
        A.playlist = article("Debate");
        A.nowPlaying = A.playlist.getAudios().get(0);
        ServiceController<SoundService> sc = command(null, "playAudio");
        // The second command arrives before the 100 ms preparation ends, so it cancels the load
        // instead of pausing.
        command(sc, "playAudio");
        step();
        assertFalse(A.audioLoading || A.audioPlaying); // cancelled while loading
        command(sc, "playAudio");
        step();
        assertTrue(A.audioPlaying);
        focusLostAndBack(sc.get()); // paused and resumed by it
        command(sc, "playAudio");
        assertFalse(A.audioPlaying); // paused
        focusLostAndBack(sc.get()); // stays paused
        command(sc, "playAudio");
        assertTrue(A.audioPlaying); // resumed
        A.radioStreaming = MEDIA + "radio.wav";
        command(sc, "playRadio");
        step();
        assertTrue(A.radioPlaying && A.audioPlaying);
        command(sc, "playAudio");
        assertTrue(A.audioLoading); // the audio again, not a pause of the radio
        assertFalse(A.radioPlaying);
        command(sc, "playRadio");
        step();
        // A second playRadio stops the radio, which also drops the audio load and makes the
        // service stop itself.
        command(sc, "playRadio");
        assertFalse(A.radioPlaying || A.audioPlaying || A.audioLoading);
        assertTrue(shadowOf(sc.get()).isStoppedBySelf());
        sc.destroy();

        for (int i = 1; i <= 2; i++) { // completion, error
            // Each pass creates a new service for one audio. After 600 ms of steps the audio has
            // ended or failed, nowPlaying is cleared and the service has stopped.
            A.nowPlaying = A.playlist.getAudios().get(i);
            sc = command(null, "playAudio");
            step();
            step();
            assertFalse(A.radioPlaying || A.audioPlaying || A.audioLoading);
            assertNull(A.nowPlaying);
            assertTrue(shadowOf(sc.get()).isStoppedBySelf());
            sc.destroy();
        }
    }
}
