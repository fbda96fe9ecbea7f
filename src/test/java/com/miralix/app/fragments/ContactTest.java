/*
 * Opens the Contacto screen from the drawer, clicks each of its four buttons and reads the intent
 * each click starts from Robolectric's shadows. The phone and Facebook buttons are clicked twice,
 * with a device feature or an installed package changed between the clicks, to show how each
 * button's choice depends on the device.
 */
package com.miralix.app.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.View;

import com.miralix.app.Device;
import com.miralix.app.MainActivity;
import com.miralix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    @Test
    public void drawerContactOpensMailCallFacebookAndTwitter() throws Exception {
        MainActivity activity = Device.start();
        Device.tap(activity, "Contacto");
        Fragment contact = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(contact instanceof Contact);
        View v = contact.getView();
        // getNextStartedActivity removes the intent it returns, so each check below sees only the
        // intent of the click just before it.
        ShadowActivity shadow = shadowOf(activity);
        PackageManager pm = activity.getPackageManager();

        v.findViewById(R.id.email).performClick();
        Intent mail = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"info@radio.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Without telephony the call button starts nothing; with it, the button starts an
        // ACTION_CALL to the tel: URI.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        v.findViewById(R.id.call_phone).performClick();
        assertNull(shadow.getNextStartedActivity());
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        v.findViewById(R.id.call_phone).performClick();
        Intent call = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:502 5555-0100", call.getDataString());

        v.findViewById(R.id.button_facebook).performClick();
        assertEquals("https://www.facebook.com/radiostation", shadow.getNextStartedActivity().getDataString());
        PackageInfo fb = new PackageInfo();
        fb.packageName = "com.facebook.katana";
        shadowOf(pm).installPackage(fb);
        v.findViewById(R.id.button_facebook).performClick();
        assertEquals("fb://page/100000000000", shadow.getNextStartedActivity().getDataString());

        v.findViewById(R.id.button_twitter).performClick();
        // The Twitter intent is read from the application's shadow, not the activity's, so it is
        // started through the application context.
        Intent tw = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tw.getAction());
        assertEquals("twitter://user?screen_name=radiostation", tw.getDataString());
    }
}
