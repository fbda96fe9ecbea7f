/*
 * Lists Post items in the standard story layout, binding each post's title, a time derived from
 * its date string, its author in the taxonomy label and its thumbnail. Audio and video icons are
 * hidden on every row, and rows have no click handling.
 */
package com.miralix.app.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miralix.app.A;
import com.miralix.app.R;
import com.miralix.app.models.NewsItem;
import com.miralix.app.models.oyentes.Post;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OyentesRecyclerViewAdapter extends RecyclerView.Adapter<OyentesRecyclerViewAdapter.OyentesViewHolder> {
    private List<Post> data;
    private Context context;

    /**
     * The list is held by reference, so later changes to it show only after the caller notifies
     * the adapter.
     */
    public OyentesRecyclerViewAdapter(List<Post> news, Context context) {
        data = news;
        this.context = context;
    }

    @Override
    public OyentesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_item, parent, false);
        OyentesViewHolder vh = new OyentesViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(OyentesViewHolder viewHolderItem, int position) {
        viewHolderItem.titulo.setText(data.get(position).getTitle());
        String dateInStr = data.get(position).getDate();
        try {
            // The date string must match this pattern exactly and is read in the device's default
            // time zone, with a new formatter built per bind; a string that does not parse is
            // logged and the time text is left unchanged.
            Date currentDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(dateInStr);
            long milliSeconds = currentDate.getTime();
            viewHolderItem.tiempo.setText(A.getInstance().getTime(milliSeconds));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A null author hides the taxonomy label with GONE, which also removes its space from the
        // layout; a reused row shows it again for a post with an author.
        if (data.get(position).getAuthor() == null) {
            viewHolderItem.taxonomy.setVisibility(View.GONE);
        } else {
            viewHolderItem.taxonomy.setVisibility(View.VISIBLE);
            viewHolderItem.taxonomy.setText(data.get(position).getAuthor());
        }

        // Both icons are set invisible on each bind, keeping their space in the layout so rows
        // keep the same shape as the news list.
        viewHolderItem.audio.setVisibility(View.INVISIBLE);
        viewHolderItem.video.setVisibility(View.INVISIBLE);

        // getThumbnail is passed to Picasso directly as the image path, unlike news items, which
        // go through a medium-size URL.
        Picasso.with(context)
                .load(data.get(position).getThumbnail())
                .fit()
                .centerCrop()
                .placeholder(R.drawable.placeholder)
                .noFade()
                .into(viewHolderItem.imagen);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the same view ids as the news adapter's story holder, since both inflate news_item.
     */
    public class OyentesViewHolder extends RecyclerView.ViewHolder {
        public TextView titulo;
        public TextView tiempo;
        public ImageView imagen;
        public ImageView audio;
        public ImageView video;
        public TextView taxonomy;
        public NewsItem newsItem;

        public OyentesViewHolder(View itemView) {
            super(itemView);
            titulo = (TextView) itemView.findViewById(R.id.news_title);
            tiempo = (TextView) itemView.findViewById(R.id.news_time);
            imagen = (ImageView) itemView.findViewById(R.id.thumbnail);
            audio = (ImageView) itemView.findViewById(R.id.audio_icon);
            video = (ImageView) itemView.findViewById(R.id.video_icon);
            taxonomy = (TextView) itemView.findViewById(R.id.taxonomy);
        }
    }
}
