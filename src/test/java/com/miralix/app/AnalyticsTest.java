/*
 * Opens OnlineRadio twice and checks A's tracker cache: one Tracker per TrackerName, reused on
 * later openings, with the screen name set on it.
 */
package com.miralix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.google.android.gms.analytics.Tracker;
import com.miralix.app.sound.OnlineRadio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void openingRadioSetsScreenOnOneTrackerPerName() {
        Device.reset();
        A app = (A) RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(OnlineRadio.class).setup();
        Tracker tracker = app.mTrackers.get(A.TrackerName.APP_TRACKER);
        // &cd is the Analytics screen-name field.
        assertEquals("Radio en línea", tracker.get("&cd"));

        Robolectric.buildActivity(OnlineRadio.class).setup();
        // Checked before GLOBAL_TRACKER is asked for, so only the app tracker has been made.
        assertEquals(1, app.mTrackers.size());
        assertSame(tracker, app.getTracker(A.TrackerName.APP_TRACKER));
        // Another name builds its own tracker.
        assertNotSame(tracker, app.getTracker(A.TrackerName.GLOBAL_TRACKER));
    }
}
