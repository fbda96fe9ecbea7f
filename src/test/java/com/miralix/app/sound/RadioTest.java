/*
 * Robolectric tests drive the radio list, the news screen's sound controls and the toolbar's
 * playing indicator against SoundService, using the helpers imported from SoundTest. Each step
 * clicks a view or sends a command, hands the recorded start intent to the service with send() or
 * command(), then runs the looper with Device.idle() or step() before asserting. The first
 * send(null) in a block builds and creates the service, and later calls reuse that controller.
 * Each block destroys the service before the next one is built.
 */
package com.miralix.app.sound;

import static com.miralix.app.sound.SoundTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import com.miralix.app.A;
import com.miralix.app.Device;
import com.miralix.app.MainActivity;
import com.miralix.app.NewActivity;
import com.miralix.app.R;
import com.miralix.app.models.RadioStation;
import com.miralix.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class RadioTest {

    @Test
    public void radioFromTheDrawerPlaysStopsAndIsCached() throws Exception {
        MainActivity main = Device.start();
        Device.tap(main, "Radio en vivo");
        // Under Robolectric the tap only records the OnlineRadio intent, so the test builds the
        // activity from that intent itself.
        ActivityController<OnlineRadio> rc = Robolectric.buildActivity(OnlineRadio.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ListView list = (ListView) rc.get().findViewById(R.id.radio_list);
        TextView status = (TextView) rc.get().findViewById(R.id.status_radio);
        Device.waitFor(() -> list.getCount() == 1);
        assertEquals(MEDIA + "radio.wav", ((RadioStation) list.getItemAtPosition(0)).getUrl());
        // Registered before the click, so the station URL prepares after a 100 ms delay.
        media("radio.wav", 9000);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("Obteniendo datos…", status.getText().toString());
        ServiceController<SoundService> sc = send(null);
        // Device.idle() leaves that delay pending, so the row still loads; step() advances 300 ms
        // and the station plays.
        Device.idle();
        assertEquals("L", rows(list));
        step();
        assertEquals("Emisoras Unidas", status.getText().toString());
        assertEquals("P", rows(list));
        // A second click on the playing station stops it: the service ends itself and both the row
        // and the status clear.
        list.performItemClick(list.getChildAt(0), 0, 0);
        send(sc);
        Device.idle();
        assertTrue(shadowOf(sc.get()).isStoppedBySelf());
        assertEquals("", status.getText().toString());
        assertEquals("-", rows(list));
        sc.destroy();
        rc.pause().stop().destroy();

        Backend.stop(); // the station saved by the load above still shows
        ListView cached = (ListView) Robolectric.buildActivity(OnlineRadio.class).setup().get()
                .findViewById(R.id.radio_list);
        assertEquals(1, cached.getCount());
    }

    @Test
    public void soundBarsPauseStopTheRadio() throws Exception {
        Device.reset();
        media("radio.wav", 9000);
        A.getInstance().setCurrentNewItem(article("El Atlético"));
        ActivityController<NewActivity> nc = Robolectric.buildActivity(NewActivity.class).setup();
        nc.get().findViewById(R.id.play).performClick();
        nc.pause();
        ActivityController<OnlineRadio> rc = Robolectric.buildActivity(OnlineRadio.class,
                shadowOf(nc.get()).getNextStartedActivity()).setup();
        ListView list = (ListView) rc.get().findViewById(R.id.radio_list);
        Device.waitFor(() -> list.getCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        ServiceController<SoundService> sc = send(null);
        // The radio screen is gone before preparation ends, so the resumed news screen must show
        // the playing state on its own.
        rc.pause().stop().destroy();
        nc.resume();
        step(); // prepared while the news shows
        assertEquals("Radio en línea", ((TextView) nc.get().findViewById(R.id.namesound)).getText().toString());
        // Pausing the radio from the news bar ends the service rather than pausing it.
        nc.get().findViewById(R.id.pause).performClick();
        send(sc);
        assertTrue(shadowOf(sc.get()).isStoppedBySelf());
        assertFalse(A.radioPlaying);
        sc.destroy();

        nc.pause();
        rc = Robolectric.buildActivity(OnlineRadio.class).setup();
        ListView again = (ListView) rc.get().findViewById(R.id.radio_list);
        // Row 0 is clicked without waiting, so the station must already be listed when setup()
        // returns.
        again.performItemClick(again.getChildAt(0), 0, 0);
        sc = send(null);
        step();
        rc.pause();
        nc.get().findViewById(R.id.audio_icon).performClick();
        SoundActivity player = Robolectric.buildActivity(SoundActivity.class,
                shadowOf(nc.get()).getNextStartedActivity()).setup().get();
        player.findViewById(R.id.m_pause).performClick();
        send(sc);
        assertTrue(shadowOf(sc.get()).isStoppedBySelf());
        assertFalse(A.radioPlaying);
        sc.destroy();
    }

    /**
     * Returns whether the toolbar's ActionMenuView holds any item view, and false when the toolbar
     * has no such view.
     */
    static boolean indicator(Toolbar bar) {
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof ActionMenuView)
                return ((ActionMenuView) bar.getChildAt(i)).getChildCount() > 0;
        return false;
    }

    @Test
    public void playingIndicatorShowsForOtherItemsAndRadio() throws Exception {
        MainActivity main = Device.start();
        Toolbar bar = (Toolbar) main.findViewById(R.id.toolbar);
        media("radio.wav", 9000);
        media("tono1.wav", 9000);
        Device.idle();
        assertFalse(indicator(bar));
        // No radio screen is used here, so the stream URL is set before the command is sent.
        A.radioStreaming = MEDIA + "radio.wav";
        ServiceController<SoundService> sc = command(null, "playRadio");
        step();
        assertTrue(indicator(bar));
        command(sc, "playRadio");
        Device.idle();
        assertFalse(indicator(bar));
        sc.destroy();

        A.playlist = article("Debate");
        A.nowPlaying = A.playlist.getAudios().get(0);
        // The shown item differs from the playing playlist, which is the case where the indicator
        // shows, both while loading and once prepared.
        A.getInstance().setCurrentNewItem(article("El Atlético"));
        sc = command(null, "playAudio");
        Device.idle();
        assertTrue(indicator(bar)); // loading
        step();
        assertTrue(indicator(bar)); // playing
        // With the playlist now on screen, the two commands pause and then resume it, so audio
        // plays again yet the indicator stays hidden.
        A.getInstance().setCurrentNewItem(A.playlist);
        command(sc, "playAudio");
        command(sc, "playAudio");
        Device.idle();
        assertTrue(A.audioPlaying);
        assertFalse(indicator(bar));
        sc.destroy();
    }
}
