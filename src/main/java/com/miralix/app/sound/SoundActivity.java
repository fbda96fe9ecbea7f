/*
 * Shows the playlist held in A.playlist, with transport buttons and a volume bar, and drives
 * playback by sending command intents to SoundService rather than using a player itself. The
 * static fields of A carry state in both directions. The activity writes A.nowPlaying before each
 * play command. The service updates the playing, loading and radio flags and broadcasts
 * A.SERVICE_MESSAGE, which the receiver here uses to refresh the list and buttons. The receiver
 * listens only between onResume and onPause, and onStop hands the service its background-or-stop
 * command.
 */
package com.miralix.app.sound;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.miralix.app.A;
import com.miralix.app.R;
import com.miralix.app.models.NewsItem;
import com.miralix.app.models.news.Audio;

public class SoundActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * The play and pause icons are switched in pairs, one made visible and the other gone, while
     * previous and next are hidden when the playlist holds a single audio.
     */
    ImageView pause_m;
    ImageView play_m;
    ImageView previus_m;
    ImageView next_m;
    private AudioManager audioManager;
    private SeekBar volumeSeekbar;
    private SoundAdapter adapter;
    /**
     * Adapter position of the audio last put into A.nowPlaying from this screen. It starts at 0,
     * previous and next step from it, and it is updated together with A.nowPlaying on every
     * selection.
     */
    int currentAudioIndex = 0;

    // Receiver que se encarga de refrescar la vista
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Redrawing the rows lets SoundAdapter re-read A.nowPlaying and the loading and
            // playing flags for its icons. When audio is playing the pause icon is shown;
            // otherwise the buttons are left as they are.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (A.audioPlaying){
                play_m.setVisibility(View.GONE);
                pause_m.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onResume() {
        // Registration here and removal in onPause must stay paired, because unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        super.onResume();
        // Registramos
        registerReceiver(receiver,
                new IntentFilter(A.SERVICE_MESSAGE));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dejamos de recibir
        unregisterReceiver(receiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound);

        previus_m = (ImageView) findViewById(R.id.m_previus);
        next_m = (ImageView) findViewById(R.id.m_next);
        pause_m = (ImageView) findViewById(R.id.m_pause);
        play_m = (ImageView) findViewById(R.id.m_play);

        // The buttons start from the shared flag, since the service may already be playing when
        // this screen opens.
        if (A.audioPlaying){
            play_m.setVisibility(View.GONE);
            pause_m.setVisibility(View.VISIBLE);
        }

        // Moves the window to the bottom of the display and stretches it to full width. y is the
        // display height minus the window height, so a 1920-pixel display and a 600-pixel window
        // give y = 1320.
        WindowManager.LayoutParams wlmp = getWindow().getAttributes();
        wlmp.y = getWindowManager().getDefaultDisplay().getHeight() - getWindow().getAttributes().height;
        wlmp.width = getWindowManager().getDefaultDisplay().getWidth();
        getWindow().setAttributes(wlmp);

        // The hardware volume keys then adjust the music stream, which is the same stream the seek
        // bar and the service's player use.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        volumeSeekbar = (SeekBar) findViewById(R.id.volumeBar);

        adapter = new SoundAdapter(this);
        ListView playlist = (ListView) findViewById(R.id.playlist);

        NewsItem news = A.playlist;

        adapter.setPlaylist(news.getAudios().toArray(new Audio[news.getAudios().size()]));

        playlist.setAdapter(adapter);
        playlist.setOnItemClickListener(this);


        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The seek bar uses the music stream's own 0..max scale, so each progress value maps
        // directly to a volume step with no conversion.
        int maxValue = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeSeekbar.setMax(maxValue);

        // This is set before the change listener is attached below, so the initial sync does not
        // call setStreamVolume.
        volumeSeekbar.setProgress(audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC));

        pause_m.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Radio is paused by resending PLAY_RADIO with the current station URL. The
                // service sees the same URL while radio plays or loads, clears its flags and stops
                // itself. If neither radio nor audio is playing, the click does nothing.
                if (A.radioPlaying) {
                    A.radioStreaming = A.getInstance().radioStation.getUrl();

                    Intent intent = new Intent(getApplicationContext(), SoundService.class);
                    intent.putExtra(A.SERVICE_COMMAND, A.SERVICE_COMMAND_PLAY_RADIO);
                    startService(intent);

                    play_m.setVisibility(View.VISIBLE);
                    pause_m.setVisibility(View.GONE);
                }
                else if (A.audioPlaying) {
                    // For audio, PLAY_AUDIO with A.nowPlaying unchanged makes the service find the
                    // same URL while playing, so it pauses the player.
                    Intent intent = new Intent(getApplicationContext(), SoundService.class);
                    intent.putExtra(A.SERVICE_COMMAND, A.SERVICE_COMMAND_PLAY_AUDIO);
                    startService(intent);
                    play_m.setVisibility(View.VISIBLE);
                    pause_m.setVisibility(View.GONE);
                }
            }
        });

        play_m.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, playback starts from the first row.
                if (A.nowPlaying == null){
                    Intent intent = new Intent(getApplicationContext(), SoundService.class);
                    intent.putExtra(A.SERVICE_COMMAND, A.SERVICE_COMMAND_PLAY_AUDIO);
                    A.nowPlaying = (Audio) adapter.getItem(0);
                    currentAudioIndex = 0;
                    play_m.setVisibility(View.GONE);
                    pause_m.setVisibility(View.VISIBLE);
                    startService(intent);
                }
                else{
                    // The service receives the same A.nowPlaying again. It resumes the audio if
                    // paused, cancels it if still loading, or loads it anew otherwise.
                    Intent intent = new Intent(getApplicationContext(), SoundService.class);
                    intent.putExtra(A.SERVICE_COMMAND, A.SERVICE_COMMAND_PLAY_AUDIO);
                    play_m.setVisibility(View.GONE);
                    pause_m.setVisibility(View.VISIBLE);
                    startService(intent);
                }
            }
        });

        previus_m.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 has no predecessor, so the click is ignored there. Otherwise the
                // previous row becomes A.nowPlaying and the list is refreshed so its icons follow.
                if (currentAudioIndex > 0) {
                    Intent intent = new Intent(getApplicationContext(), SoundService.class);
                    intent.putExtra(A.SERVICE_COMMAND, A.SERVICE_COMMAND_PLAY_AUDIO);
                    A.nowPlaying = (Audio) adapter.getItem(currentAudioIndex - 1);
                    currentAudioIndex = currentAudioIndex - 1;
                    play_m.setVisibility(View.GONE);
                    pause_m.setVisibility(View.VISIBLE);
                    startService(intent);
                    adapter.notifyDataSetChanged();
                }

            }
        });


        next_m.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bound is the playlist size: with 3 audios and index 2, 3 < 3 fails and the
                // click is ignored.
                if ((currentAudioIndex + 1) < A.playlist.getAudios().size()) {
                    Log.e("PASO ACA", "VER: " + currentAudioIndex);

                    Intent intent = new Intent(getApplicationContext(), SoundService.class);
                    intent.putExtra(A.SERVICE_COMMAND, A.SERVICE_COMMAND_PLAY_AUDIO);
                    A.nowPlaying = (Audio) adapter.getItem(currentAudioIndex + 1);
                    currentAudioIndex = currentAudioIndex + 1;
                    play_m.setVisibility(View.GONE);
                    pause_m.setVisibility(View.VISIBLE);
                    startService(intent);
                    adapter.notifyDataSetChanged();
                }

            }
        });

        // A single audio has nowhere to step to, so both skip buttons are hidden.
        if (A.playlist.getAudios().size() == 1) {
            next_m.setVisibility(View.GONE);
            previus_m.setVisibility(View.GONE);
        }

        try {
            volumeSeekbar
                    .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar,
                                                      int progress, boolean fromUser) {
                            // Every progress change, including those made while dragging, writes
                            // the volume at once. Flags of 0 mean no system volume UI is shown.
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                    progress, 0);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Iniciar el servicio para que corra en background
        Intent i = new Intent(this, SoundService.class);
        // The service keeps running with a foreground notification if its player is playing or
        // loading, and stops itself otherwise.
        i.putExtra(A.SERVICE_COMMAND, A.SERVICE_COMMAND_BACKGROUND_OR_DIE);
        startService(i);
    }

    @Override
    public void finish() {
        super.finish();
        // This is called after super.finish so that closing uses the slide animations instead of
        // the default transition.
        overridePendingTransition(R.anim.up_from_bottom, R.anim.down_to_bottom);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.e("Playlist", "Item " + position + " clicked");
        Intent intent = new Intent(SoundActivity.this, SoundService.class);
        intent.putExtra(A.SERVICE_COMMAND, A.SERVICE_COMMAND_PLAY_AUDIO);
        // Selecting the current row again makes the service toggle it, while a different row makes
        // the service load that audio.
        A.nowPlaying = (Audio) adapter.getItem(position);
        currentAudioIndex = position;

        startService(intent);

        // startService only queues the command, so this flag still holds the state from before it
        // is handled. If audio was playing the play icon is shown, otherwise the pause icon.
        if (A.audioPlaying){
            play_m.setVisibility(View.VISIBLE);
            pause_m.setVisibility(View.GONE);
        }
        else{
            play_m.setVisibility(View.GONE);
            pause_m.setVisibility(View.VISIBLE);
        }
    }
}
