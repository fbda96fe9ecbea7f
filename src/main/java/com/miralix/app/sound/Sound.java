/*
 * Playback contract: start a sound, a radio URL or background audio; stop background.
 */
package com.miralix.app.sound;

import com.miralix.app.models.news.Audio;

public interface Sound {
    void startSound(Audio audio);

    void startBackground();

    void startRadio(String url);

    void stopBackground();
}
