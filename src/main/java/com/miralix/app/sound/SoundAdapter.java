/*
 * Binds the playlist array to list rows, each showing a title, a duration and one of the play,
 * pause or loading icons. getView chooses the icon from the shared A.nowPlaying, A.audioLoading
 * and A.audioPlaying fields, so callers redraw rows with notifyDataSetChanged whenever those
 * fields change. Rows are reused through a ViewHolder kept in the view tag.
 */
package com.miralix.app.sound;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miralix.app.A;
import com.miralix.app.R;
import com.miralix.app.models.news.Audio;

public class SoundAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * This is null until setPlaylist is called, and getCount treats null as an empty list.
     */
    private Audio[] playlist;

    public SoundAdapter(Activity context) {
        this.inflater = context.getLayoutInflater();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return playlist == null ? 0 : playlist.length;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return playlist[position];
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        String title = "";

        // A fresh row is inflated once, and its child views are looked up and stored in the tag.
        // Recycled rows skip both steps and read the holder back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sound_item, parent, false);

            holder = new ViewHolder();
            holder.play = convertView.findViewById(R.id.sound_play);
            holder.pause = convertView.findViewById(R.id.sound_pause);
            holder.loading = convertView
                    .findViewById(R.id.sound_loading);

            holder.title = (TextView) convertView
                    .findViewById(R.id.sound_title);
            holder.time = (TextView) convertView.findViewById(R.id.sound_length);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // An empty description falls back to a placeholder title.
        if (playlist[position].getDescription().isEmpty()) {
            title = "<< sin título >>";
        } else {
            title = playlist[position].getDescription();
        }

        holder.title.setText(title);
        holder.time.setText(playlist[position].getDuration());

        // Rows are matched to the playing audio by URL, not by identity. Loading is tested first,
        // so a row that is both loading and flagged as playing shows the loading view. Every
        // branch sets all three icons because a recycled row still carries the previous row's
        // visibility.
        if (A.nowPlaying != null
                && A.nowPlaying.getUrl().equals(playlist[position].getUrl())
                && A.audioLoading) {
            holder.pause.setVisibility(View.GONE);
            holder.play.setVisibility(View.GONE);
            holder.loading.setVisibility(View.VISIBLE);
        } else if (A.nowPlaying != null
                && A.nowPlaying.getUrl().equals(playlist[position].getUrl())
                && A.audioPlaying) {
            holder.pause.setVisibility(View.VISIBLE);
            holder.play.setVisibility(View.GONE);
            holder.loading.setVisibility(View.GONE);
        } else {
            holder.pause.setVisibility(View.GONE);
            holder.play.setVisibility(View.VISIBLE);
            holder.loading.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Replaces the array and redraws, so getCount and getView use the new one.
     */
    public void setPlaylist(Audio[] playlist) {
        this.playlist = playlist;
        this.notifyDataSetChanged();
    }

    /**
     * Caches a row's child views so that getView does not search the hierarchy on each bind.
     */
    private class ViewHolder {
        public View play;
        public View pause;
        public View loading;
        public TextView title;
        public TextView time;

        public View getPlay() {
            return play;
        }

        public View getPause() {
            return pause;
        }

    }

    /**
     * Turns seconds into mm:ss by truncation. For 125.7, 125.7 / 60 = 2.09 becomes 2 and 125.7 %
     * 60 = 5.7 becomes 5, giving "02:05". Minutes are not capped, so 3725 seconds gives "62:05".
     */
    public String formatLength(double duration) {
        double minuteVal = (duration / 60);
        double secondVal = (duration % 60);
        return String.format("%02d", (int) minuteVal) + ":"
                + String.format("%02d", (int) secondVal);
    }
}
