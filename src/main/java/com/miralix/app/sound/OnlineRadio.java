/*
 * Lists radio stations and starts the tapped one in SoundService. onCreate shows any station list
 * cached in SharedPreferences at once, then asks the server; a response body replaces both the
 * cache and the list. Playback state lives in static fields of A: onItemClick writes them, and the
 * receiver, registered only between onResume and onPause, reads them to set the status text and
 * make RadioAdapter redraw its icons. The ad view is created in onCreate and follows the
 * activity's pause, resume and destroy.
 */
package com.miralix.app.sound;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miralix.app.A;
import com.miralix.app.R;
import com.miralix.app.models.RadioStation;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Response;

public class OnlineRadio extends ActionBarActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "OnlineRadio";
    private PublisherAdView mAdView;
    private RadioAdapter adapter;
    private TextView statusRadio;

    // Updates the status text and list when the sound service reports a state change
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The label appears only with a stream URL set and both playing flags on, and the text
            // clears only when nothing plays or loads, so while loading the text set in
            // onItemClick stays.
            if (A.radioStreaming != null && A.radioPlaying && A.audioPlaying) {
                statusRadio.setText("Emisoras Unidas");
            } else if (!A.radioPlaying && !A.audioPlaying && !A.audioLoading) {
                statusRadio.setText("");
            }
            // Redraws every row so RadioAdapter re-reads the A flags for its play, pause or
            // loading icons.
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
        // Pairs with the register call in onResume, so broadcasts reach this screen only while it
        // is in the foreground.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
        // The action must match the one SoundService broadcasts.
        registerReceiver(receiver, new IntentFilter(A.SERVICE_MESSAGE));

        A.sendScreenAnalytics(this, getString(R.string.action_radio));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter must exist before fetchStations, which may fill it at once from the cache.
        adapter = new RadioAdapter(this);
        setContentView(R.layout.activity_radio);
        statusRadio = (TextView) findViewById(R.id.status_radio);
        ListView listView = (ListView) findViewById(R.id.radio_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        fetchStations();
        LinearLayout layoutTest = (LinearLayout) findViewById(R.id.layout_test);

        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().addTestDevice("34FFB1C23D393F141C316DFF0F224E99").build();

        PublisherAdView adViewTest = new PublisherAdView(this);
        mAdView = adViewTest;
        adViewTest.setAdUnitId(getString(R.string.ad_unit_id));

        AdSize customAdSize = new AdSize(300, 250);
        adViewTest.setAdSizes(customAdSize);

        layoutTest.addView(adViewTest);
        adViewTest.loadAd(adRequest);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after finish so the closing transition uses these animations instead of the
        // default.
        overridePendingTransition(R.anim.down_from_top, R.anim.up_to_top);
    }

    private void fetchStations() {
        SharedPreferences preferences = getSharedPreferences("RadioStations", Context.MODE_PRIVATE);
        // "1" is the default meaning nothing is cached; matches is a whole-string regex test, so
        // only an exact "1" skips parsing.
        String json = preferences.getString("RadioStations", "1");
        if (!json.matches("1")) {
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                RadioStation[] items = objectMapper.readValue(json, new TypeReference<RadioStation[]>() {
                });
                prepareViews(items);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Runs whether or not the cache parsed, so the list is refreshed from the server each time
        // the screen is created.
        updateFromServer();
    }

    /**
     * Stores the array as JSON under the same key fetchStations reads; commit writes synchronously
     * on the calling thread, here Retrofit's callback thread, which is the main thread on Android.
     */
    private void saveStations(RadioStation[] radioStations) {
        ObjectMapper objectMapper = new ObjectMapper();
        try {

            String json = objectMapper.writeValueAsString(radioStations);
            Log.e("RadioStations", "try");
            SharedPreferences preferences = getSharedPreferences("RadioStations", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("RadioStations", json);
            editor.commit();
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            Log.e("RadioStations", "catch");
        }
    }

    public void prepareViews(RadioStation[] radioStations) {
        // Copies into an ArrayList because the adapter takes one; Arrays.asList alone gives a
        // fixed-size view of the array.
        ArrayList<RadioStation> stations = new ArrayList<RadioStation>(Arrays.asList(radioStations));
        adapter.setViews(stations);
    }

    @Override
    protected void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    public void updateFromServer() {
        Call<RadioStation> call = A.getInstance().getRadioEndPoint().getRadio();
        call.enqueue(new retrofit2.Callback<RadioStation>() {
            @Override
            public void onResponse(Call<RadioStation> call, Response<RadioStation> response) {
                // A missing body, as on an error status, leaves the cached list on screen and the
                // cache untouched.
                if (response.body() != null) {
                    // The server returns one station; wrapping it in a one-element array keeps the
                    // cache in the RadioStation[] format that fetchStations parses.
                    RadioStation[] radioStations = {response.body()};
                    Log.e(TAG, radioStations[0].getUrl());
                    saveStations(radioStations);
                    prepareViews(radioStations);
                }
            }

            @Override
            public void onFailure(Call<RadioStation> call, Throwable t) {
                Log.e(TAG, "onFailure");
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        RadioStation station = (RadioStation) adapter.getItem(position);
        statusRadio.setText(getString(R.string.obteniendo_datos));
        if (station != null) {
            // The URL is stored before startService so RadioAdapter and the receiver can match
            // this station when the service broadcasts.
            A.radioStreaming = station.getUrl();
            A.getInstance().setRadioStation(station);
            Intent stations = new Intent(this, SoundService.class);
            stations.putExtra(A.SERVICE_COMMAND, A.SERVICE_COMMAND_PLAY_RADIO);
            startService(stations);
        }
    }
}
