package com.miralix.app.sound;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.miralix.app.A;
import com.miralix.app.MainActivity;
import com.miralix.app.R;
import com.miralix.app.models.news.Audio;

import java.io.IOException;

/*
 * La clase service se encarga de comunicarse con el Audio Player.
 * Inicia, pausa y cancela la reproducción
 * Cuando pasa a background mientras reproduce, coloca el Notification
 */

public class SoundService extends Service implements Sound, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {
    private static final int NOTIFICATION_ID = 1;

    private boolean isPaused;
    private boolean isLoading;
    /**
     * This is static, so one player is kept per process. onDestroy and onCompletion set it back to
     * null, and the next command builds a new one through preparePlayer.
     */
    private static MediaPlayer mediaPlayer = null;
    private static final String STOP_COMMAND = "staaaahp";
    private BroadcastReceiver receiver;
    private BroadcastReceiver stopReceiver;

    private Audio current; // Audio Actual

    private WifiManager.WifiLock wifiLock;

    // Controle de audios
    private AudioManager audioManager;

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
        isPaused = false;
        isLoading = false;

        // Agregamos el receiver que va a recibir la notificacion de corte
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                stopSelf();
            }
        };

        stopReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                stopBackground();
            }
        };

        // Both receivers are unregistered in onDestroy and must stay paired with these
        // registrations.
        registerReceiver(receiver, new IntentFilter(STOP_COMMAND));
        registerReceiver(stopReceiver, new IntentFilter(
                A.SERVICE_COMMAND_STOP_BACKGROUND));

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Seteo un request del focus
        int result = audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // Si no pudo settear el foco entonces salgo
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            stopSelf();
        }
    }

    /**
     * Atiende el comando recibido en el intent. Devuelve START_NOT_STICKY
     * para que el servicio no se reinicie si el sistema lo mata.
     *
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("Service", "Service started");
        // Unknown commands are ignored and leave the service running. A null intent or a missing
        // command stops it.
        if (intent != null && intent.hasExtra(A.SERVICE_COMMAND)) {
            String command = intent.getStringExtra(A.SERVICE_COMMAND);
            if (command.equals(A.SERVICE_COMMAND_PLAY_AUDIO)) {
                // A.nowPlaying must be set before the playAudio intent is sent.
                startSound(A.nowPlaying);
            } else if (command.equals(A.SERVICE_COMMAND_BACKGROUND_OR_DIE)) {
                stopped();
            } else if (command.equals(A.SERVICE_COMMAND_PLAY_RADIO)) {
                startRadio(A.radioStreaming);
            }
        } else {
            // Sin intent o sin comando no hay nada que reproducir,
            // se detiene el servicio
            stopSelf();
        }
        // Not restarted after being killed by the system, since the command extras would be lost
        // anyway.
        return START_NOT_STICKY;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        // Des-registro los receivers
        unregisterReceiver(receiver);
        unregisterReceiver(stopReceiver);

        // Chequear si el mediaPlayer no es null
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        mediaPlayer = null;

        // Liberamos el foco del audio
        audioManager.abandonAudioFocus(this);

        // Liberar el Wifi lock si no es null
        if (wifiLock != null) {
            wifiLock.release();
            wifiLock = null;
        }

        // Removemos el background
        stopBackground();

        current = null;
        A.audioLoading = false;
        A.audioPlaying = false;
        A.radioPlaying = false;
        isLoading = false;
        isPaused = false;

        super.onDestroy();
    }

    /*
     * Metodo que se usa para comprobar si el player esta reproduciendo
     * de lo contrario matamos el servicio.
     */
    public void stopped() {
        // Only a player that is playing or still preparing keeps running with the notification. A
        // paused or idle player ends the service.
        if (mediaPlayer != null && (mediaPlayer.isPlaying() || isLoading)) {
            startBackground();
        } else {
            stopSelf();
        }
    }

    /**
     * Inicia la reproducción del sonido, o la pausa, reanuda o cancela
     * si es el mismo audio.
     *
     * @param audio
     */
    @Override
    public void startSound(Audio audio) {
        if (mediaPlayer == null) {
            preparePlayer();
        }
        // Caso que la URL sea la misma
        if (current != null && audio.getUrl().equals(current.getUrl())) {
            // Same source: a playing audio is paused, a paused one resumes, a loading one is
            // cancelled, and an idle one is loaded again.
            if (mediaPlayer.isPlaying()) {
                // Si es el mismo audio y esta reproduciendo
                // entonces pauso
                mediaPlayer.pause();
                isPaused = true;
                A.audioPlaying = false;
                A.audioLoading = false;
                A.radioPlaying = false;
                broadcastChange();
            } else if (isPaused) {
                // Si es el mismo audio y esta pausado
                // entonces resumo y seteo pausado en false
                isPaused = false;
                mediaPlayer.start();
                A.audioPlaying = true;
                A.radioPlaying = false;
                broadcastChange();
            } else if (isLoading) {
                // Si es el mismo audio y esta cargando
                // entonces lo cancelo
                isLoading = false;
                isPaused = false;
                A.audioLoading = false;
                A.audioPlaying = false;
                A.radioPlaying = false;
                // reset cancels the pending prepareAsync and leaves the player idle. A later
                // request for the same URL then reaches the final branch and loads it again.
                mediaPlayer.reset();
                broadcastChange();
            } else {
                // Si es el mismo audio entonces lanzamos el audio
                setSound(audio.getUrl());
            }
        } else {
            // Si no existe o es un nuevo audio entonces lo cargo
            current = audio;
            setSound(audio.getUrl());
        }
    }

    /*
     * Se encarga de preparar el reproductor
     */
    private void preparePlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(this);

        // Ponemos el estado por defecto
        isPaused = false;
        A.audioPlaying = false;
        broadcastChange();

        // Esto es para que el CPU no se duerma
        mediaPlayer.setWakeMode(getApplicationContext(),
                PowerManager.PARTIAL_WAKE_LOCK);

        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        // A lock still held from a player that completed is kept, not replaced.
        if (wifiLock == null) {
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL,
                    "euapp");

            wifiLock.acquire();
        }
    }

    /*
     * Se encarga de configurar el sonido
     */
    private void setSound(String relPath) {
        AudioManager manager = (AudioManager) getSystemService(
                Context.AUDIO_SERVICE);
        // Request audio focus for playback
        int result = manager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // Could not gain focus
            stopSelf();
        } else {
            try {
                // Seteo el reproductor
                isPaused = false;
                // setDataSource is only valid on an idle player, so the reused player is reset
                // first.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(relPath);
                // This returns at once. onPrepared starts playback and clears the loading flags.
                mediaPlayer.prepareAsync();
                isLoading = true;
                A.audioLoading = true;
                A.audioPlaying = false;
                // An audio records the playlist it came from. Radio sets this to null.
                A.currentPlaylist = A.playlist;
                A.radioPlaying = false;
                broadcastChange();
            } catch (IOException ioe) {
                stopSelf();
            }
        }
    }

    /*
     * Se encarga de configurar la radio
     */
    @Override
    public void startRadio(String radioURL) {
        if (mediaPlayer == null) {
            preparePlayer();
        }

        // A repeated request for the same station while it is loading or playing stops the whole
        // service. Any other request switches the source.
        if (A.radioPlaying && radioURL.equals(A.radioStreaming)
                && (isLoading || mediaPlayer.isPlaying())) {
            A.radioPlaying = false;
            A.audioLoading = false;
            A.audioPlaying = false;
            broadcastChange();
            stopSelf();
        } else {
            current = null;
            mediaPlayer.reset();
            // set the data source
            try {
                mediaPlayer.setDataSource(radioURL);
                mediaPlayer.prepareAsync(); // prepare async to not block
                // main
                // Thread
                isLoading = true;
                isPaused = false;
                A.audioLoading = true;
                A.audioPlaying = false;
                A.currentPlaylist = null;
                A.radioPlaying = true;
                broadcastChange();
            } catch (IOException e) {
                stopSelf();
            }
        }

    }

    /**
     * Agrega el notification en background, mientras esta reproduciendo el
     * sonido
     */
    @Override
    public void startBackground() {
        // Actividad a abrir cuando toca la notificacion
        Intent notIntent = new Intent(getApplicationContext(),
                MainActivity.class);

        // Seteo el mensaje de actualización
        notIntent.putExtra(A.SERVICE_MESSAGE,
                A.SERVICE_MESSAGE);

        // Genero el pending intent con el contexto
        PendingIntent notPendingIntent = PendingIntent.getActivity(
                getApplicationContext(), 0, notIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Intent que detiene el servicio desde la notificacion
        Intent notCancelListener = new Intent(STOP_COMMAND);
        // Tapping "Detener" sends STOP_COMMAND to receiver, which calls stopSelf. onDestroy then
        // clears every flag and the notification.
        PendingIntent cancelPendingInent = PendingIntent.getBroadcast(
                getApplicationContext(), 0, notCancelListener,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Genero el objeto notificador
        NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(
                getApplicationContext());

        // When not on radio, the text comes from A.nowPlaying, which must be non-null here.
        Notification notification = notBuilder
                .setContentIntent(notPendingIntent)
                .setColor(getResources().getColor(R.color.eucolor))
                .addAction(R.drawable.stopp, "Detener", cancelPendingInent)
                .setTicker("Reproduciendo audio").setSmallIcon(R.drawable.euicono)
                .setContentTitle(getString(R.string.app_name))
                .setStyle(
                        new NotificationCompat.BigTextStyle()
                                .bigText(A.radioPlaying ? "Radio en línea"
                                        : A.nowPlaying.getDescription()))
                .setContentText(A.radioPlaying ? "Radio en línea"
                        : A.nowPlaying.getDescription()).build();

        // Pasamos el servicio a primer plano con la notificacion
        startForeground(NOTIFICATION_ID, notification);

    }

    /*
     * Se encarga de remover el notificador y se pone el status bar al normal
     */
    @Override
    public void stopBackground() {
        // Removes the notification. This is also called from onDestroy and from stopReceiver.
        stopForeground(true);

    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.media.MediaPlayer.OnPreparedListener#onPrepared(android.
     * media.MediaPlayer)
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Reproduzco el audio y seteo loading en falso
        mp.start();
        isLoading = false;
        A.audioPlaying = true;
        A.audioLoading = false;
        broadcastChange();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.media.MediaPlayer.OnErrorListener#onError(android.media.
     * MediaPlayer, int, int)
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion. reset clears the error state.
        mp.reset();
        A.nowPlaying = null;
        isPaused = false;
        isLoading = false;
        A.audioPlaying = false;
        A.audioLoading = false;
        A.radioPlaying = false;
        broadcastChange();
        stopSelf();
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.media.MediaPlayer.OnCompletionListener#
     * onCompletion(android.media.MediaPlayer)
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        A.nowPlaying = null;
        A.audioPlaying = false;
        A.audioLoading = false;
        A.radioPlaying = false;
        broadcastChange();
        isPaused = false;
        // A released player cannot be reused, so the field is cleared together with the release.
        mp.release();
        mediaPlayer = null;
        stopSelf();
    }

    /**
     * SoundActivity listens for this action to refresh its rows and buttons.
     */
    public void broadcastChange() {
        Intent i = new Intent();
        i.setAction(A.SERVICE_MESSAGE);
        sendBroadcast(i);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            // Caso que recupero el audio focus
            case AudioManager.AUDIOFOCUS_GAIN:
                // Verificar el mediaplayer
                if (mediaPlayer != null) {
                    // Restores full volume after a duck to 0.1 or a radio mute.
                    mediaPlayer.setVolume(1.0f, 1.0f);
                    // Si es un audio pausado por la perdida del foco, lo reanudo. One the user
                    // paused has A.audioPlaying false and stays paused.
                    if (!A.radioPlaying && isPaused && A.audioPlaying) {
                        isPaused = false;
                        mediaPlayer.start();
                    }
                }
                break;
            // Perdio el focus por mucho tiempo por lo cual paramos el servicio
            case AudioManager.AUDIOFOCUS_LOSS:
                // On a permanent loss the service stops, and onDestroy releases the player and the
                // focus.
                stopSelf();
                break;
            // Perdio el focus por un rato
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Verifico si el mediaplayer existe
                if (mediaPlayer != null) {
                    // Verifico si se estaba reproduciendo
                    if (mediaPlayer.isPlaying()) {
                        // Si estaba reproduciendo un audio, pausar
                        // para reanudarlo despues
                        if (!A.radioPlaying) {
                            mediaPlayer.pause();
                            isPaused = true;
                        }
                        // Si es una radio entonces solo mutear
                        // y seguir reproduciendo
                        else
                            mediaPlayer.setVolume(0.0f, 0.0f);
                    }
                }
                break;
            // Perdio el focus por un rato pero sigue reproduciendo
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Si se esta reproduciendo, reducimos el volumen
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    // Ducks to 10 percent of the stream volume while keeping playback running.
                    mediaPlayer.setVolume(0.1f, 0.1f);
                }
                break;
        }

    }

}
