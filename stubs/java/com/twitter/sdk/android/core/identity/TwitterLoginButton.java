// Stand-in for Twitter Kit's TwitterLoginButton (not served by any registry). A tap starts the
// sign-in for result (request code 140); the result handed back to onActivityResult, with the
// account's "screen_name" and "user_id" extras, becomes success(...), anything else failure(...).
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button implements View.OnClickListener {
    public static final int REQUEST_CODE = 140;
    public static final String ACTION_LOGIN = "com.twitter.sdk.android.LOGIN";
    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context) {
        this(context, null);
    }

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public TwitterLoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setText("Twitter");
        setOnClickListener(this);
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    /**
     * A tap here only starts an activity for the LOGIN action with request code 140, whereas
     * Twitter Kit's button runs its own authorization flow through its auth client.
     */
    @Override
    public void onClick(View v) {
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        ((Activity) context).startActivityForResult(new Intent(ACTION_LOGIN), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("screen_name")) {
            callback.success(new Result<>(new TwitterSession(data.getStringExtra("screen_name"),
                    data.getLongExtra("user_id", 0))));
        } else {
            callback.failure(new TwitterException("Authorization failed"));
        }
    }
}
