/*
 * Application subclass that starts the app-wide libraries (Facebook SDK, Fabric with Twitter and
 * Crashlytics, OneSignal) and then serves as a process-wide hub reachable through getInstance. It
 * owns the RestClient whose endpoints other screens fetch through it, the default
 * SharedPreferences, a cache of Google Analytics trackers, and the logged-in listener account.
 * saveUser and deleteUser keep that account in step with the "oyentes" preferences file that
 * getSavedUser reads back. Many static fields hold playback and news state that any screen can
 * read or change directly. getInstance returns null until onCreate has run, so no instance helper
 * can be reached through it before then.
 */
package com.miralix.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.miralix.app.fragments.LoginOyentes;
import com.miralix.app.models.DrawerItem;
import com.miralix.app.models.NewsItem;
import com.miralix.app.models.OyentesUser;
import com.miralix.app.models.RadioStation;
import com.miralix.app.models.news.Audio;
import com.miralix.app.networking.RestClient;
import com.miralix.app.networking.endpoints.MenuEndPoint;
import com.miralix.app.networking.endpoints.NewsEndPoint;
import com.miralix.app.networking.endpoints.OyentesEndPoint;
import com.miralix.app.networking.endpoints.OyentesPixmentaEndPoint;
import com.miralix.app.networking.endpoints.RadioEndPoint;
import com.miralix.app.sound.OnlineRadio;
import com.facebook.FacebookSdk;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.onesignal.OneSignal;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class A extends MultiDexApplication {

    /**
     * Shared string constants for intent commands and extras; being public static final, they are
     * inlined at compile time into the classes that use them, so changing one needs those classes
     * rebuilt too.
     */
    public static final String SERVICE_COMMAND_PLAY_RADIO        = "playRadio";
    public static final String SERVICE_COMMAND_STOP_BACKGROUND   = "Hide the st*pid notification b*tch!";
    public static final String SERVICE_COMMAND_STOP_RADIO        = "stopRadio";
    public static final String SERVICE_COMMAND_BACKGROUND_OR_DIE = "Background or die b*tch!";
    public static final String SERVICE_COMMAND_PLAY_AUDIO = "playAudio";
    public static final String SERVICE_COMMAND = "Command";
    public static final String SERVICE_MESSAGE = "Service_message!!!";

    public static final String INTENT_EXTRA_NEWS = "is_news";
    public static final String INTENT_EXTRA_TEAM = "team";
    public static final String INTENT_EXTRA = "extra";


    /**
     * Static playback and news state shared by all screens; it lives only as long as the process
     * and is not saved, so it starts from these defaults again after a restart.
     */
    public static NewsItem playlist;
    static public Audio nowPlaying;

    public static boolean radioPlaying = false;
    public static boolean audioPlaying = false;
    public static boolean audioLoading = false;

    public static boolean showPlayListItem = false;

    public static float DENSITY;
    public static String radioStreaming;

    public static NewsItem currentNews;
    public static NewsItem currentNewsSound;
    /**
     * In-memory copy of the logged-in listener; null when nobody is logged in or the saved JSON
     * could not be read.
     */
    private OyentesUser oyentesUser;

    public static NewsItem currentPlaylist;
    /**
     * Set in onCreate and returned by getInstance.
     */
    private static A app;
    private RestClient restClient;
    private DrawerItem currentSection;
    /**
     * Default preferences, a different file from the "oyentes" one that holds the saved user.
     */
    private SharedPreferences prefs;
    public RadioStation radioStation;
    public Boolean openSound = false;


    public ArrayList<String> imagesShow;

    public Tracker mTracker;

    /**
     * One Tracker per TrackerName, created lazily by getTracker and guarded by its synchronized
     * access.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Lazily creates a single tracker for PROPERTY_ID. It is a separate object from the
     * APP_TRACKER entry that getTracker caches, though both report to the same id, and it does not
     * turn on advertising-id collection.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(PROPERTY_ID);
        }
        return mTracker;
    }

    /**
     * Creates the tracker for trackerId on first request and returns the cached one afterwards.
     * APP_TRACKER uses PROPERTY_ID and the other two names use fixed ids; advertising-id
     * collection is switched on once, at creation.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = (trackerId == TrackerName.APP_TRACKER) ? analytics.newTracker(PROPERTY_ID)
                    : (trackerId == TrackerName.GLOBAL_TRACKER) ? analytics.newTracker("Global Traker prueba")
                    : analytics.newTracker("ecommerce_tracker prueba");

            t.enableAdvertisingIdCollection(true);

            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }

    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";
    /**
     * Keys for the tracker cache; each maps to one tracking id in getTracker.
     */
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Order matters: app must be set before getInstance is called a few lines down, and restClient
     * and prefs must exist before any endpoint or preferences getter is used.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(getApplicationContext());

        app             = this;
        restClient      = new RestClient(this);
        prefs           = PreferenceManager.getDefaultSharedPreferences(this);

        // Fabric starts with Twitter login, using the consumer key pair from string resources, and
        // with Crashlytics crash reporting.
        TwitterAuthConfig authConfig =
                new TwitterAuthConfig(getString(R.string.consumer_key), getString(R.string.consumer_secret));
        Fabric.with(this, new TwitterCore(authConfig), new Crashlytics());

        // getInstance is this object here. Restores the listener saved by saveUser; a missing or
        // unreadable entry leaves the user null.
        OyentesUser oyentesUser = getInstance().getSavedUser();
        getInstance().setOyentesUser(oyentesUser);


        //OneSignal
        OneSignal.startInit(this).init();
    }

    /**
     * Writes the static currentNews, so the value is shared by every caller rather than kept per
     * instance.
     */
    public void setCurrentNewItem(NewsItem item) {
        currentNews = item;

    }

    public NewsItem getCurrentNewItem(){
        return currentNews;
    }

    /**
     * Reads the "oyentes" preferences that saveUser writes and parses the "user" entry with a new
     * Jackson ObjectMapper. When no entry exists, or deleteUser has reset it, the text is "1". If
     * the text can't be read as an OyentesUser, the IOException is printed and null is returned.
     */
    public OyentesUser getSavedUser(){
        //INICIO PREFERENCES
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                "oyentes",getApplicationContext().MODE_PRIVATE);
        String restoredText = prefs.getString("user", "1");
        ObjectMapper mapper = new ObjectMapper();
        OyentesUser user = null;
        try {
            user = mapper.readValue(restoredText, OyentesUser.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return user;

    }

    /**
     * Logs the listener out. The entry is reset to "1", the same text getSavedUser defaults to,
     * and commit writes it synchronously before the in-memory user is cleared. The activity is
     * then sent to the login fragment and its menu is refreshed so it no longer shows the account.
     */
    public void deleteUser(MainActivity activity){
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("oyentes",getApplicationContext().MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("user", "1");
        editor.commit();
        getInstance().setOyentesUser(null);
        activity.changeFragment(new LoginOyentes());
        activity.updateMenu();
    }

    /**
     * Null until onCreate has run.
     */
    public static A getInstance() {
        return app;
    }

    /**
     * Each endpoint getter hands back what the shared RestClient built, so it needs onCreate to
     * have created restClient.
     */
    public MenuEndPoint getMenu() {
        return restClient.getMenuEndPoint();
    }

    public NewsEndPoint getNewsEndPoint() {
        return restClient.getNewsEndPoint();
    }

    public RadioEndPoint getRadioEndPoint() {
        return restClient.getRadioEndPoint();
    }

    public OyentesEndPoint getOyentesEndPoint(){
        return restClient.getOyentesEndPoint();
    }

    public OyentesPixmentaEndPoint getOyentesPixmentaEndPoint(){
        return restClient.getOyentesPixmentaEndPoint();
    }


    public void setCurrentSection(DrawerItem item) {
        currentSection = item;
    }

    public DrawerItem getCurrentSection() {
        return currentSection;
    }

    /**
     * Turns a past epoch time in milliseconds into a Spanish "Hace N unit" text by integer
     * division in steps. Seconds become minutes; above 59 minutes the value becomes hours, from 24
     * hours days, from 7 days weeks, from 5 weeks months (weeks / 4), and from 12 months years.
     * Example: 3 days ago is 259200 s, 4320 min and 72 h, giving "Hace 3 días"; 40 days gives 5
     * weeks and 5 / 4 = 1, "Hace 1 meses". Under a minute gives "Hace 0 minutos", and a future
     * time gives a negative number of minutes.
     */
    public String getTime(long timeInMillis) {
        String timeAgoSrt;
        Calendar cal = Calendar.getInstance();
        long currentTime = cal.getTimeInMillis();
        long elapsedTime = (currentTime - timeInMillis) / 1000;
        long diff = elapsedTime;
        diff /= 60;
        if ( diff > 59)
        {
            diff /= 60;
            if ( diff >= 24)
            {
                diff /= 24;
                if ( diff >= 7)
                {
                    diff /= 7;
                    if ( diff >= 5)
                    {
                        // approximate weeks to months
                        diff /= 4;
                        if ( diff >= 12)
                        {
                            diff /= 12;
                            timeAgoSrt = "Hace " + diff + " años";
                        }
                        else
                        {
                            timeAgoSrt = "Hace " + diff + " meses";
                        }
                    }
                    else
                    {
                        timeAgoSrt = "Hace " + diff + " semanas";
                    }
                }
                else
                {
                    timeAgoSrt = "Hace " + diff + " días";
                }
            }
            else
            {
                timeAgoSrt = "Hace " + diff + " horas";
            }
        }
        else
        {
            timeAgoSrt = "Hace " + diff + " minutos";
        }
        return timeAgoSrt;
    }


    /**
     * Default SharedPreferences opened in onCreate.
     */
    public SharedPreferences preferences() {
        return prefs;
    }

    /**
     * Sends a screen-view hit on the cached APP_TRACKER. The cast throws ClassCastException unless
     * the activity's application is an A. The screen name stays set on the tracker, so later hits
     * on it carry this name until another call changes it.
     */
    public static void sendScreenAnalytics(Activity activity, String screenName) {
        Tracker t = ((A) activity.getApplication()).getTracker(TrackerName.APP_TRACKER);
        t.setScreenName(screenName);
        t.enableAdvertisingIdCollection(true);

        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * overridePendingTransition applies to this start only because it is called right after
     * startActivity.
     */
    public void showOnlineRadio(Activity activity){
        Intent i = new Intent(activity, OnlineRadio.class);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.down_from_top, R.anim.down_to_bottom);
    }

    public OyentesUser getOyentesUser() {
        return oyentesUser;
    }

    public void setOyentesUser(OyentesUser oyentesUser) {
        this.oyentesUser = oyentesUser;
    }

    /**
     * Stores a successful login or registration reply. String.matches needs the whole status to
     * equal "ok", and a null respond or status throws. On success the reply is serialised to JSON,
     * committed under "user" in "oyentes" and set as the in-memory user. A null fragment starts
     * the news-creation screen, any other fragment is shown in the activity, and the menu is
     * refreshed in both cases. If serialisation fails, nothing is saved and no screen changes.
     */
    public void saveUser(OyentesUser respond, Fragment fragment, MainActivity activity) {
        if(!respond.getStatus().matches("ok")){
            Toast.makeText(activity, "No se pudo registrar el usuario", Toast.LENGTH_SHORT).show();
        }else {
            ObjectMapper objectMapper = new ObjectMapper();
            String newUserStr = null;
            try {
                newUserStr = objectMapper.writeValueAsString(respond);
                //INICIO PREFERENCES
                SharedPreferences prefs = activity.getSharedPreferences("oyentes", activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("user", newUserStr);
                // commit writes synchronously, so the entry exists before CreateNewsActivity reads
                // it through getSavedUser in its onCreate.
                editor.commit();
                setOyentesUser(respond);
                //INICIO LIST OYENTES
                if(fragment == null){
                    Intent intent = new Intent(activity.getApplicationContext(), CreateNewsActivity.class);
                    activity.startActivity(intent);
                }else{
                    activity.changeFragment(fragment);
                }
                activity.updateMenu();
                Log.e("saveuser","try");
                //FIN LIST OYENTES
            } catch (JsonProcessingException e) {
                e.printStackTrace();
                Log.e("saveuser","catch");
            }

        }
    }

    public ArrayList<String> getImagesShow() {
        return imagesShow;
    }

    public void setImagesShow(ArrayList<String> imagesShow) {
        this.imagesShow = imagesShow;
    }

    public RadioStation getRadioStation() {
        return radioStation;
    }

    public void setRadioStation(RadioStation radioStation) {
        this.radioStation = radioStation;
    }

    /**
     * openSound is a boxed Boolean, so a null set here throws wherever a caller unboxes it.
     */
    public Boolean getOpenSound() {
        return openSound;
    }

    public void setOpenSound(Boolean openSound) {
        this.openSound = openSound;
    }

    public static NewsItem getCurrentNewsSound() {
        return currentNewsSound;
    }

    public static void setCurrentNewsSound(NewsItem currentNewsSound) {
        A.currentNewsSound = currentNewsSound;
    }

    public static boolean isShowPlayListItem() {
        return showPlayListItem;
    }

    public static void setShowPlayListItem(boolean showPlayListItem) {
        A.showPlayListItem = showPlayListItem;
    }
}
