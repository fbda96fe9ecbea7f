/*
 * Shows one news article: a header photo, terms, a date, a share button, the article body in a
 * WebView, and a bar with the current audio or radio state and its controls. The article comes
 * from A.currentPlaylist when A.showPlayListItem is set, and otherwise from
 * A.getInstance().getCurrentNewItem(). onCreate wires every view and listener. Play state lives in
 * static flags on A (radioPlaying, audioPlaying, nowPlaying, currentPlaylist); onCreate, onResume
 * and the broadcast receiver each read it to choose which of the play and pause icons shows and
 * what text the bar shows. Clicks send commands to SoundService or open OnlineRadio,
 * SoundActivity, FullScrenViewActivity or another NewActivity.
 */
package com.miralix.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miralix.app.models.NewsItem;
import com.miralix.app.models.news.Image;
import com.miralix.app.sound.OnlineRadio;
import com.miralix.app.sound.SoundActivity;
import com.miralix.app.sound.SoundService;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;

public class NewActivity extends AppCompatActivity {


    /**
     * Set as the header photo's transition name, so a shared-element transition that uses this key
     * can match the photo.
     */
    public static final String EXTRA_IMAGE = "NewActivity:image";
    public static final String BANNER = "NewActivity:banner";
    ImageView mPhotoView;
    public Toolbar mActionBarToolbar;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    ImageView iconAudio, iconShare;
    TextView txtTipo, txtFecha;
    private AppBarLayout appBarr;

    private LinearLayout mainBarSound;

    ImageView playIcon, pauseIcon;
    TextView audioName;

    /**
     * Chosen once in onCreate; every listener and the offset callback read it later.
     */
    NewsItem newsItem;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new);

        // showPlayListItem works as a one-shot flag: it is cleared right after it is read, so the
        // next launch falls back to the current news item unless the sound bar sets the flag
        // again.
        if(A.showPlayListItem) {
            newsItem = A.currentPlaylist;
            A.showPlayListItem = false;
        }else {
            newsItem = A.getInstance().getCurrentNewItem();
        }

        mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        mPhotoView = (ImageView)findViewById(R.id.session_photo);

        // The photo is loaded only when the medium thumbnail URL is non-null; fit plus centerCrop
        // scales it to fill the view's bounds.
        if (newsItem.getThumbnail().getMedium().getUrl() != null) {
            Picasso.with(this)
                    .load(newsItem.getThumbnail().getMedium().getUrl())
                    .fit()
                    .centerCrop()
                    .noFade()
                    .into(mPhotoView);
        }
        ViewCompat.setTransitionName(mPhotoView, EXTRA_IMAGE);

        iconAudio = (ImageView) findViewById(R.id.audio_icon);
        iconShare = (ImageView )findViewById(R.id.share_icon);
        txtTipo =(TextView) findViewById(R.id.tipo) ;
        txtFecha =(TextView) findViewById(R.id.fecha) ;
        appBarr = (AppBarLayout) findViewById(R.id.appbar);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        setSupportActionBar(mActionBarToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        playIcon = (ImageView) findViewById(R.id.play);
        pauseIcon = (ImageView) findViewById(R.id.pause);

        audioName = (TextView) findViewById(R.id.namesound);

        mainBarSound = (LinearLayout) findViewById(R.id.main_sound_bar);

        if(A.currentPlaylist != null) {
            Log.e("Current", A.currentPlaylist.getTitle());
            Log.e("NewsItem", newsItem.getTitle());
        }

        mainBarSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Radio takes priority, so OnlineRadio opens whenever radioPlaying is set,
                // whatever audio state is present. The flag also decides which icon shows in the
                // branches at 132.
                if (A.radioPlaying) {
                    Intent i = new Intent(getApplicationContext(), OnlineRadio.class);
                    startActivity(i);
                } else if (A.currentPlaylist != null && A.audioPlaying) {
                    // If the playing item's title differs from the shown article, this sets the
                    // flags and relaunches NewActivity. That new instance then shows
                    // A.currentPlaylist, and because openSound is set, its onCreate ends by
                    // opening SoundActivity. If the titles match, SoundActivity opens directly.
                    if (!TextUtils.equals(A.currentPlaylist.getTitle(), newsItem.getTitle())) {
                        A.showPlayListItem = true;
                        A.getInstance().openSound = true;
                        A.playlist = A.currentPlaylist;

                        Intent intent = new Intent(getApplicationContext(), NewActivity.class);
                        startActivity(intent);
                        Log.e("IF", "ENTRO IF");
                    } else {
                        Intent intent = new Intent(getApplicationContext(), SoundActivity.class);
                        startActivity(intent);
                        Log.e("ELSE", "ELSE");
                    }
                } else{
                    Intent i = new Intent(getApplicationContext(), OnlineRadio.class);
                    startActivity(i);
                }

            }
        });


        if(A.radioPlaying){
            playIcon.setVisibility(View.GONE);
            pauseIcon.setVisibility(View.VISIBLE);
            audioName.setText(R.string.action_radio);
        }else {
            if (A.audioPlaying) {
                playIcon.setVisibility(View.GONE);
                pauseIcon.setVisibility(View.VISIBLE);
                audioName.setText(A.nowPlaying.getDescription());
            }else {
                playIcon.setVisibility(View.VISIBLE);
                pauseIcon.setVisibility(View.GONE);
                audioName.setText(R.string.action_radio);
            }
        }


        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Play starts the service only when nothing is playing and nowPlaying is set. The
                // icons swap at once instead of waiting for a broadcast. In any other state, play
                // opens OnlineRadio instead.
                if(!A.audioPlaying && A.nowPlaying!= null) {
                    Intent intent = new Intent(getApplicationContext(), SoundService.class);
                    intent.putExtra(A.SERVICE_COMMAND, A.SERVICE_COMMAND_PLAY_AUDIO);

                    playIcon.setVisibility(View.GONE);
                    pauseIcon.setVisibility(View.VISIBLE);
                    startService(intent);
                }else{
                    Intent i = new Intent(getApplicationContext(), OnlineRadio.class);
                    startActivity(i);
                }

            }
        });


        pauseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends the command for whatever is playing now. Before a radio command, the
                // station URL is copied into A.radioStreaming. When neither flag is set, no
                // command is sent.
                if(A.radioPlaying){
                    A.radioStreaming = A.getInstance().radioStation.getUrl();
                    Intent intent = new Intent(getApplicationContext(), SoundService.class);
                    intent.putExtra(A.SERVICE_COMMAND, A.SERVICE_COMMAND_PLAY_RADIO);
                    startService(intent);
                }else
                if(A.audioPlaying){
                    Intent intent = new Intent(getApplicationContext(), SoundService.class);
                    intent.putExtra(A.SERVICE_COMMAND, A.SERVICE_COMMAND_PLAY_AUDIO);
                    startService(intent);
                }

            }
        });

    /*
     Cuando hacemos click en la flecha <-
     nos represeenta el item selectionado o  que levanto el evendo
     */
        mActionBarToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        collapsingToolbarLayout.setTitle(" ");

        iconAudio.setVisibility(View.INVISIBLE);
        if(newsItem.getAudios()!=null && newsItem.getAudios().size() > 0) {
            iconAudio.setVisibility(View.VISIBLE);
        }

        // verticalOffset runs from 0 (fully expanded) down to minus the total scroll range. The
        // range is read on the first callback and cached.
        appBarr.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // Example: with a range of 300, an offset of -300 gives 0, so the bar is fully
                // collapsed and the main term's name becomes the title. isShow makes the title
                // clear only once, on the first offset after leaving the collapsed state.
                if (scrollRange + verticalOffset == 0) {
                    if (newsItem.getMainterm() != null) {
                        collapsingToolbarLayout.setTitle(newsItem.getMainterm().getName());
                    } else{
                        collapsingToolbarLayout.setTitle("");
                    }
                    isShow = true;
                } else if (isShow) {
                    collapsingToolbarLayout.setTitle("");
                    isShow = false;
                }
            }
        });

        iconShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The shared text is the title, a spaced hyphen, then the article URL, sent
                // through a chooser.
                String shareBody = newsItem.getTitle() + " - " + newsItem.getUrl();

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sendIntent, "Compartir noticia"));

            }
        });

        // Sets A.playlist to this article before opening SoundActivity through showSound.
        iconAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                A.playlist = newsItem;
                showSound();
            }
        });

        // Each term name is followed by a space, so terms "X" and "Y" show as "X Y ". If there are
        // no terms, the text is left as it was.
        if(newsItem.getTerms()!=null && newsItem.getTerms().size()>0) {
            String terms = "";
            for (int i = 0; i < newsItem.getTerms().size(); i++) {
                terms += newsItem.getTerms().get(i).getName() + " ";
            }
            txtTipo.setText(terms);
        }


        //FECHA

        SimpleDateFormat format = new SimpleDateFormat("dd 'de' MMMM, yyyy HH:mm");
        // capitalize upper-cases the first letter of every word, which also turns the literal "de"
        // into "De"; the replace turns it back while the month name stays capitalised.
        txtFecha.setText(WordUtils.capitalize(format.format(newsItem.getLastModified())).replace("De", "de"));


        mPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ArrayList<String> imagesPut = new ArrayList<>();
                // Passes the large URL of every image, or only the large thumbnail URL when the
                // image list is empty, to FullScrenViewActivity through
                // A.getInstance().setImagesShow.
                if(newsItem.getImages().size() > 0) {
                    for (Image imagePut : newsItem.getImages()) {
                        imagesPut.add(imagePut.getLarge().getUrl().toString());
                    }
                }else{
                    imagesPut.add(newsItem.getThumbnail().getLarge().getUrl().toString());
                }

                A.getInstance().setImagesShow(imagesPut);

                Intent intent = new Intent(getApplicationContext(), FullScrenViewActivity.class);
                startActivity(intent);
            }
        });

        WebView wv = (WebView) findViewById(R.id.web_view);
        wv.setWebChromeClient(new WebChromeClient());


        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setUseWideViewPort(true);
        wv.getSettings().setAllowFileAccessFromFileURLs(false);
        wv.getSettings().setAllowUniversalAccessFromFileURLs(false);

        wv.clearView();

        String viewport = "<meta name=\"viewport\" content=\"maximum-scale=1.0,width=device-width, user-scalable=no\" />";
        String stylesheet = "<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" />";
        // The title is HTML-escaped so its markup characters display as text, and a null title
        // becomes an empty heading. The content is appended as markup.
        String html = "<!DOCTYPE html><html><head>"+ viewport + stylesheet  + "</head><body>"
                + "<h1>" + TextUtils.htmlEncode(newsItem.getTitle() != null ? newsItem.getTitle() : "") + "</h1>"
                + newsItem.getContent()
                + "</body></html>";

        String updatedHtml = html.replaceAll("src=\"//", "src=\"http://");
        updatedHtml = updatedHtml.replace("<p>&nbsp;</p>", "");
        updatedHtml = updatedHtml.replace("<p><br></p>", "");

        // The asset base URL lets the relative href style.css load from the app's assets.
        wv.loadDataWithBaseURL("file:///android_asset/", updatedHtml, "text/html", "utf-8", null);

        // openSound is set by the sound bar click at 110 and cleared here, so SoundActivity opens
        // once on top of this activity.
        if(A.getInstance().openSound){
            A.getInstance().openSound = false;

            Intent intent = new Intent(getApplicationContext(), SoundActivity.class);
            startActivity(intent);
        }

    }

    /**
     * The receiver maps play state to the bar. Audio paused but loaded shows play with the audio's
     * description. Audio playing shows pause with the description. Radio shows pause with the
     * radio label. Anything else shows play with the radio label.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if(!A.audioPlaying && A.nowPlaying !=null && !A.radioPlaying) {
                playIcon.setVisibility(View.VISIBLE);
                pauseIcon.setVisibility(View.GONE);
                audioName.setText(A.nowPlaying.getDescription());
            }else if(A.audioPlaying && !A.radioPlaying) {
                playIcon.setVisibility(View.GONE);
                pauseIcon.setVisibility(View.VISIBLE);
                audioName.setText(A.nowPlaying.getDescription());
            }else if(A.radioPlaying) {
                playIcon.setVisibility(View.GONE);
                pauseIcon.setVisibility(View.VISIBLE);
                audioName.setText(R.string.action_radio);
            }else{
                playIcon.setVisibility(View.VISIBLE);
                pauseIcon.setVisibility(View.GONE);
                audioName.setText(R.string.action_radio);
            }

        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        Log.e("ON RESUME", "DEBIO REGISTRAR");

        // The receiver is registered here and unregistered in onPause, so it updates the bar only
        // while this activity is in the foreground. The two calls must stay paired, because
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        registerReceiver(receiver, new IntentFilter(A.SERVICE_MESSAGE));

        if(A.radioPlaying){
            playIcon.setVisibility(View.GONE);
            pauseIcon.setVisibility(View.VISIBLE);
            audioName.setText(R.string.action_radio);
        }else{
            if (A.audioPlaying) {
                playIcon.setVisibility(View.GONE);
                pauseIcon.setVisibility(View.VISIBLE);
                // Unlike onCreate, this shows the playlist item's title rather than nowPlaying's
                // description. Titles of 84 or more characters show their first 80 characters plus
                // "...", so a 90-character title shows 80 characters and the ellipsis.
                if(A.currentPlaylist.getTitle().length() >=84){
                    audioName.setText(A.currentPlaylist.getTitle().substring(0, 80) + "...");
                }else {
                    audioName.setText(A.currentPlaylist.getTitle());
                }
            }else {
                playIcon.setVisibility(View.VISIBLE);
                pauseIcon.setVisibility(View.GONE);
                audioName.setText(R.string.action_radio);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(receiver);
    }

    /**
     * Opens SoundActivity with no extras; it is called from the audio icon after A.playlist has
     * been set.
     */
    public void showSound(){

        Intent intent = new Intent(this, SoundActivity.class);
        startActivity(intent);
    }

    /**
     * The toolbar's navigation arrow calls this, so going up behaves the same as pressing back.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
