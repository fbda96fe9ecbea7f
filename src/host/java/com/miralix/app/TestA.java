package com.miralix.app;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's side of A under Robolectric, which picks this class up for the manifest's A. This
 * device has no ad-id service: the Facebook SDK binds to it on start.
 */
public class TestA extends A {

    @Override
    public void onCreate() {
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
