/*
 * Covers push messaging. GcmHelper stores a registration id with the app version in the GCM
 * preferences, and GcmService turns a received push into a notification whose intent opens
 * MainActivity with extras from the message. The second test sends the broadcast, takes the
 * service intent the receiver started, and then calls onHandleIntent directly for each case.
 */
package com.miralix.app.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.miralix.app.Device;
import com.miralix.app.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class GcmTest {

    @Test
    public void registrationIdIsRegisteredOnceAndKeptPerAppVersion() throws Exception {
        MainActivity activity = Device.start();
        // No Play services here: MainActivity's check shows their dialog and registers nothing.
        assertNotNull(ShadowDialog.getLatestDialog());
        // With the check failing, regId stays unset.
        assertNull(activity.regId);

        GcmHelper helper = new GcmHelper(activity);
        // Empty while nothing is stored.
        assertEquals("", helper.getRegistrationId());
        helper.registerInBackground();
        SharedPreferences prefs = activity.getSharedPreferences("GCM", 0);
        // Registration runs off the main thread; the id is in place once the preferences hold it.
        Device.waitFor(() -> prefs.contains("RegistrationId"));
        String id = prefs.getString("RegistrationId", null);
        // The id starts with the package and the configured sender.
        assertTrue(id.startsWith("com.miralix.app:YOUR_GCM_SENDER_ID:"));
        assertEquals(id, activity.regId);
        // The id is stored with app version 1 and handed to the activity, and a new helper reads
        // the same id back.
        assertEquals(1, prefs.getInt("AppVersion", 0));
        assertEquals(id, new GcmHelper(activity).getRegistrationId());

        // A stored version other than the current one, or no stored version, makes the id count as
        // absent.
        prefs.edit().putInt("AppVersion", 0).commit();
        assertEquals("", helper.getRegistrationId());
        prefs.edit().remove("AppVersion").commit();
        assertEquals("", helper.getRegistrationId());
    }

    @Test
    public void messageBecomesNotificationOpeningMainActivity() {
        Device.reset();
        Intent sent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage("com.miralix.app")
                .putExtra("title", "Gol").putExtra("content", "1-0").putExtra("country", "5");
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(sent);
        Device.idle();
        // The broadcast only starts GcmService; the test builds the service and handles the intent
        // itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmService.class.getName(), started.getComponent().getClassName());
        GcmService service = Robolectric.buildService(GcmService.class, started).create().get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager nm = shadowOf(manager);

        service.onHandleIntent(started);
        Notification n = nm.getAllNotifications().get(0);
        assertEquals("Gol", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("1-0", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The open intent's extra value is the notification's id.
        assertNotNull(nm.getNotification(open.getIntExtra("extra", 0)));
        assertTrue(open.getBooleanExtra("is_news", false));
        // Country 5 becomes team 5 and marks the open intent as news.
        assertEquals(5, open.getIntExtra("team", 0));

        // A notification keeps its own push's team when a newer push arrives.
        Notification older;
        // Each try clears everything, posts a push with country 7 and then the original. It
        // repeats only when both pushes got the same random id and so left a single notification.
        do {
            manager.cancelAll();
            service.onHandleIntent(new Intent(sent).putExtra("country", "7"));
            older = nm.getAllNotifications().get(0);
            service.onHandleIntent(sent);
        } while (nm.size() < 2); // both drew the same random id
        // The older notification's intent still holds team 7.
        assertEquals(7, shadowOf(older.contentIntent).getSavedIntent().getIntExtra("team", 0));

        // Rules: country "0" is no news, one not a number still notifies, with no team; another
        // message type makes no notification.
        manager.cancelAll();
        service.onHandleIntent(new Intent(sent).putExtra("country", "0"));
        assertFalse(shadowOf(nm.getAllNotifications().get(0).contentIntent).getSavedIntent()
                .getBooleanExtra("is_news", true));
        manager.cancelAll();
        service.onHandleIntent(new Intent(sent).putExtra("country", "Perú"));
        assertFalse(shadowOf(nm.getAllNotifications().get(0).contentIntent).getSavedIntent().hasExtra("team"));
        manager.cancelAll();
        // A message_type of deleted_messages posts nothing.
        service.onHandleIntent(new Intent(sent).putExtra("message_type", "deleted_messages"));
        assertEquals(0, nm.size());
    }
}
