package com.miralix.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.miralix.app.fragments.Cover;
import com.miralix.app.fragments.Drawer;
import com.miralix.app.gcm.GcmHelper;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Launcher: toolbar, navigation drawer with the Drawer fragment, and the content area, which
 * opens on the Cover. GcmHelper reads and writes gcm and regId.
 */
public class MainActivity extends AppCompatActivity {

    public GoogleCloudMessaging gcm;
    public String regId;

    private DrawerLayout drawerLayout;
    private Drawer drawer;

    // Refreshes the toolbar's playing indicator on every change the sound service broadcasts.
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            supportInvalidateOptionsMenu();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        drawer = (Drawer) getSupportFragmentManager().findFragmentById(R.id.drawer);

        if (savedInstanceState == null) {
            changeFragment(new Cover());
        }

        // Opened from the sound notification: the notification is taken down, playback goes on.
        if (getIntent().hasExtra(A.SERVICE_MESSAGE)) {
            sendBroadcast(new Intent(A.SERVICE_COMMAND_STOP_BACKGROUND));
        }

        GcmHelper gcmHelper = new GcmHelper(this);
        if (gcmHelper.checkPlayServices()) {
            regId = gcmHelper.getRegistrationId();
            if (regId.isEmpty()) {
                gcmHelper.registerInBackground();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(receiver, new IntentFilter(A.SERVICE_MESSAGE));
        supportInvalidateOptionsMenu();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Results of activities started by the activity itself, such as the Twitter sign-in, go to
     * the fragment shown; the fragments' own requests are routed by super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment != null && (requestCode >> 16) == 0) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void changeFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .commit();
    }

    public void closeMenu() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Rebuilds the drawer's menu, so the close-session item follows the stored listener.
     */
    public void updateMenu() {
        drawer.createMenu();
    }

    public void connectProblem(View.OnClickListener retry, String message) {
        Snackbar.make(findViewById(R.id.content_frame), message, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.reintentar, retry)
                .show();
    }
}
