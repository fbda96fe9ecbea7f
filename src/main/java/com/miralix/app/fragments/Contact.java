/*
 * Shows the station's contact screen: two layout rows open an email draft or place a phone call,
 * and two buttons open the Facebook page and the Twitter profile. The rows share this fragment as
 * their click listener, and onClick dispatches on the view id. Each social button has its own
 * anonymous listener that calls a static helper. Each helper prefers the installed app's deep link
 * and falls back to the web address when the app is missing.
 */
package com.miralix.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.miralix.app.R;

/**
 * Muestra las opciones de contacto: correo, llamada
 * y las redes sociales de la emisora
 *
 */
public class Contact extends Fragment implements View.OnClickListener {

    /**
     * Kept as fields but only used inside onCreateView to attach their listeners.
     */
    Button btnFacebook, btnTwitter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.contact_fragment, container, false);

        LinearLayout email = (LinearLayout) v.findViewById(R.id.email);
        LinearLayout callPhone = (LinearLayout) v.findViewById(R.id.call_phone);
        email.setOnClickListener(this);
        callPhone.setOnClickListener(this);

        btnFacebook = (Button)v.findViewById(R.id.button_facebook);
        btnTwitter = (Button)v.findViewById(R.id.button_twitter);

        // facebook intent
        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The helper only builds the Intent, so it is started here with the fragment's
                // startActivity.
                startActivity(getOpenFacebookIntent(getContext()));
            }
        });

        // twitter intent
        btnTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the Facebook helper, this one starts the activity itself through the
                // given context, so there is no return value to use.
                getOpenTwitterIntent(getContext());
            }
        });

        return v;
    }

    public static Intent getOpenFacebookIntent(Context context) {
        Intent intent;
        try {
            context.getPackageManager()
                    .getPackageInfo("com.facebook.katana", 0);
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("fb://page/100000000000"));
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/radiostation"));
        }
        return intent;
    }

    /**
     * Open twitter from an intent
     */
    public static void getOpenTwitterIntent(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("twitter://user?screen_name=radiostation"));
            context.startActivity(intent);
        } catch (Exception e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://twitter.com/#!/radiostation")));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void sendMail() {
        // The recipient goes in EXTRA_EMAIL as a one-element array, the form that extra expects.
        Intent mail =  new Intent(Intent.ACTION_SEND);
        mail.setData(Uri.parse("mailto:"));
        mail.setType("text/plain");
        String[] mails={"info@radio.example"};
        mail.putExtra(Intent.EXTRA_EMAIL,mails);
        startActivity(mail);
    }

    /**
     * The number is trimmed and prefixed with "tel:", giving a URI of the form tel:<number>.
     */
    public void call() {
        String posted_by = "502 5555-0100";
        String uri = "tel:" + posted_by.trim();

        // On a device without telephony the call intent is never sent, so tapping the row does
        // nothing.
        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse(uri));
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the email and call rows are registered with this listener, and any other id falls
        // through doing nothing.
        switch (v.getId()) {
            case R.id.email:
                sendMail();
                break;
            case R.id.call_phone:
                call();
                break;

        }
    }
}
