/*
 * Login button that keeps the Facebook SDK sign-in behaviour but changes its look: every
 * constructor runs the parent setup first, then init restyles the button.
 */
package com.miralix.app.utilities;

import android.content.Context;
import android.util.AttributeSet;

import com.miralix.app.R;
import com.facebook.login.widget.LoginButton;

public class FacebookLoginBtnCustom extends LoginButton {


    public FacebookLoginBtnCustom(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        init();
    }

    public FacebookLoginBtnCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FacebookLoginBtnCustom(Context context) {
        super(context);
        init();
    }

    public void init() {

        // Drops the parent's compound icons so only the background image shows.
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        setBackgroundResource(R.mipmap.icoface);
        setText("");
        setTextSize(20);
        setTextColor(getResources().getColor(R.color.tw__blue_default));
        // setHeight takes pixels, so the drawn height varies with screen density.
        setHeight(100);
    }
}
