/*
 * Builds an animated menu action view and decides, from playback flags on A, whether its menu item
 * shows.
 */
package com.miralix.app.menu;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.ActionProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.miralix.app.A;
import com.miralix.app.R;

public class PlayingActionProvider extends ActionProvider {

    private Context context;

    public PlayingActionProvider(Context context) {
        super(context);
        this.context=context;

    }

    @Override
    public boolean overridesItemVisibility() {
        return true;
    }

    @Override
    public boolean isVisible(){
        // Needs A.audioLoading or A.audioPlaying, plus either A.currentPlaylist != A.currentNews
        // or A.radioPlaying; asked only because overridesItemVisibility returns true.
        return (A.audioLoading || A.audioPlaying) && (A.currentPlaylist!=A.currentNews || A.radioPlaying);
    }

    @Override
    public View onCreateActionView() {
        ImageButton itemView=(ImageButton)LayoutInflater.from(context).inflate(R.layout.menu_sound_playing, null);

        // The layout root must be an ImageButton with an AnimationDrawable, or these casts fail.
        AnimationDrawable frameAnimation = (AnimationDrawable) itemView.getDrawable();
        frameAnimation.start();

        return itemView;
    }
}
