package com.miralix.app.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.miralix.app.MainActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Holds GCM registration for the given MainActivity and keeps it in the "GCM" shared preferences
 * file. It reads and writes the activity's gcm and regId fields directly.
 */
public class GcmHelper {

    private MainActivity activity;

    public GcmHelper(MainActivity a) {
        activity = a;
    }
    /*
    * Register this account with the GCM server
    */
    public void registerInBackground() {
        // register() blocks on network I/O, so it runs on an AsyncTask worker. activity.regId is
        // therefore assigned from a background thread.
        new AsyncTask<Void,Void,Void>(){
            @Override
            protected Void doInBackground(Void... params){

                try {

                    // The GoogleCloudMessaging instance is created once and cached on the activity
                    // so later registrations reuse it.
                    if (activity.gcm == null)
                        activity.gcm = GoogleCloudMessaging.getInstance(activity);

                    activity.regId = activity.gcm.register("YOUR_GCM_SENDER_ID");

                    Log.d("GCM", "New registration ID: " + activity.regId);
                    // This is reached only when register() returns without throwing, so a failed
                    // attempt leaves the stored ID as it was.
                    storeRegistration();
                }
                catch(IOException e){
                    // The IOException is only logged and no retry is scheduled here.
                    Log.e("GCM","Error");
                }
                return null;

            }
        }.execute(null, null, null);
    }

    /**
     * Stores registration ID and app versionCode in the application's
     * shared preferences
     */
    public void  storeRegistration(){
        final SharedPreferences prefs = activity.getSharedPreferences("GCM", Context.MODE_PRIVATE);
        int appVersion = getAppVersion();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("RegistrationId", activity.regId);
        // Saving the versionCode with the ID lets getRegistrationId() drop the ID after an app
        // update.
        editor.putInt("AppVersion", appVersion);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * Retrieves the stored registration ID.
     * If there is no stored registration ID, or it belongs to another app version, returns ""
     */
    public String getRegistrationId() {

        final SharedPreferences prefs = activity.getSharedPreferences("GCM", Context.MODE_PRIVATE);
        String regId = prefs.getString("RegistrationId", "");

        if (regId.isEmpty())
            // If there is no registration ID, the app should register again
            return "";

        // If the app's version has changed, the app should register again
        int registeredVersion = prefs.getInt("AppVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersion();
        // Because the version read above defaults to Integer.MIN_VALUE, a missing stored version
        // counts as a mismatch for any real versionCode.
        if (registeredVersion != currentVersion)
            return "";

        Log.d("GCM","Registration id: "+regId);
        return regId;

    }

    /**
     * Returns the current versionCode of the app
     */
    public int getAppVersion()
    {
        try{
            PackageInfo packageInfo = activity.getApplicationContext().getPackageManager().getPackageInfo(activity.getApplicationContext().getPackageName(), 0);
            return packageInfo.versionCode;
        }
        catch(Exception e) {
            // Any lookup failure becomes unchecked, so storeRegistration() and getRegistrationId()
            // get no fallback version.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Checks that the device is supported
     */
    public boolean checkPlayServices() {
        // Returns true only for ConnectionResult.SUCCESS.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);

        boolean result=false;

        if (resultCode != ConnectionResult.SUCCESS) {
            // For recoverable errors the Play Services dialog is shown with request code 9000.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity,9000).show();
            else
                Log.e("GCM", "Error");

            Log.e("GCM", "Error");
        }
        else
            result=true;

        return result;
    }
}
