package com.miralix.app.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.miralix.app.A;
import com.miralix.app.MainActivity;
import com.miralix.app.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * IntentService runs onHandleIntent on one worker thread, one intent at a time. The wakeful
 * completion at the end runs whether or not a notification was built.
 */
public class GcmService extends IntentService {

    public GcmService() {
        super("GcmService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Empty extras and any type other than a plain message produce no notification.
        if (extras != null && !extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                sendNotification(extras);
                Log.i("GCM", "Received: " + extras.toString());
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(Bundle msg){
        String msgTitle = msg.getString("title");
        String msgTxt = msg.getString("content");
        String team = msg.getString("country");

        // Math.random() * 100 is 0 to 99.99; the cast truncates to 0–99, and +1 gives 1–100. A
        // repeated id replaces the earlier notification with that id.
        int randomNotificationId=(int)(Math.random() * (100)) + 1;

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent myIntent = new Intent(this, MainActivity.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        myIntent.putExtra(A.INTENT_EXTRA, randomNotificationId);

        // "0" sets is_news to false, and any other value sets it to true. A country that is not a
        // decimal integer adds no team; the notification is still shown.
        if (team!=null){
            myIntent.putExtra(A.INTENT_EXTRA_NEWS, (team==null || !team.equals("0")));
            try {
                myIntent.putExtra(A.INTENT_EXTRA_TEAM, Integer.valueOf(team));
            } catch (NumberFormatException e) {
                // no team
            }
        }

        // The request code is the notification's id, so each notification keeps its own
        // PendingIntent and extras. A repeated id replaces both, with the notification.
        PendingIntent contentIntent = PendingIntent.getActivity(this, randomNotificationId, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Log.d("GCM",msg.toString());

        Bitmap bm= BitmapFactory.decodeResource(getResources(), R.mipmap.h_eu);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.h_eu)
                .setLargeIcon(bm)
                .setContentTitle(msgTitle)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(contentIntent)
                .setContentText(msgTxt);

        mNotificationManager.notify(randomNotificationId, mBuilder.build());
    }

}
