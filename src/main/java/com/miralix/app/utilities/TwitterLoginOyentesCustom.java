/*
 * Twitter SDK login button restyled as an image-only control: each constructor runs the parent
 * setup, then init swaps the stock icon, text and padding for a mipmap background.
 */
package com.miralix.app.utilities;

import android.content.Context;
import android.util.AttributeSet;

import com.miralix.app.R;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

public class TwitterLoginOyentesCustom extends TwitterLoginButton {


    public TwitterLoginOyentesCustom(Context context) {
        super(context);
        init();
    }

    public TwitterLoginOyentesCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TwitterLoginOyentesCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        // In the layout editor's preview this restyling is skipped and the parent's own look
        // stays.
        if (!isInEditMode()) {

            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            setBackgroundResource(R.mipmap.icotwit);
            setText("");
            setTextSize(20);
            // Zero padding lets the background image fill the whole button.
            setPadding(0, 0, 0, 0);
            setTextColor(getResources().getColor(R.color.tw__blue_default));

        }
    }
}
