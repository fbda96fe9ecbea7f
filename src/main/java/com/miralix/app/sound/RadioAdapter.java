/*
 * List adapter for radio stations whose rows take their play, pause or loading icon from static
 * playback flags in A, so rows change only when notifyDataSetChanged is called after those flags
 * change.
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
import com.miralix.app.models.RadioStation;

import java.util.ArrayList;

public class RadioAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<RadioStation> stations;

    public RadioAdapter(Activity activity) {
        inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        // Empty until setViews supplies a list, so the ListView can be bound before stations
        // arrive.
        return stations == null ? 0 : stations.size();
    }

    @Override
    public Object getItem(int position) {
        return stations == null ? null : stations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates a row only when no recycled view is given, caching its child views in a
        // ViewHolder tag for reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sound_item, parent, false);
            holder = new ViewHolder();
            holder.titulo = (TextView) convertView.findViewById(R.id.sound_title);
            holder.play = convertView.findViewById(R.id.sound_play);
            holder.pause = convertView.findViewById(R.id.sound_pause);
            holder.loading = convertView.findViewById(R.id.sound_loading);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RadioStation station = stations.get(position);
        holder.titulo.setText("Emisoras Unidas");
        // Loading is checked first: with this station's URL streaming and radioPlaying set,
        // audioLoading true shows only the spinner even if audioPlaying is also true; audioPlaying
        // alone shows pause; any other case shows play.
        if (A.radioStreaming != null && A.radioStreaming.equals(station.getUrl()) && A.radioPlaying && A.audioLoading) {
            holder.loading.setVisibility(View.VISIBLE);
            holder.play.setVisibility(View.GONE);
            holder.pause.setVisibility(View.GONE);
        } else if (A.radioStreaming != null && A.radioStreaming.equals(station.getUrl()) && A.radioPlaying && A.audioPlaying) {
            holder.loading.setVisibility(View.GONE);
            holder.play.setVisibility(View.GONE);
            holder.pause.setVisibility(View.VISIBLE);
        } else {
            holder.loading.setVisibility(View.GONE);
            holder.play.setVisibility(View.VISIBLE);
            holder.pause.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Keeps the given list itself rather than a copy, then redraws all rows.
     */
    public void setViews(ArrayList<RadioStation> radioStations) {
        stations = radioStations;
        notifyDataSetChanged();

    }

    private class ViewHolder {
        public View loading;
        public TextView titulo;
        public View play;
        public View pause;
    }
}
