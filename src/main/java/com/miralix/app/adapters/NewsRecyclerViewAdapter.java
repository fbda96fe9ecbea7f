/*
 * Feeds a news RecyclerView from one list of NewsItem that also carries ad placeholder items.
 * setViews inserts those placeholders into the list itself, and getItemViewType then maps the
 * first position to a large lead row (type 0), each placeholder to a banner ad row (type 1) and
 * every other item to a standard story row (type 2); onCreateViewHolder and onBindViewHolder
 * switch on the same three numbers. Story rows load thumbnails with Picasso and format their time
 * through the A singleton, and a tap on either story row goes to the listener given to the
 * constructor, together with the item last bound to that row. The field pivote carries the next ad
 * slot across calls, so ads keep their spacing as addNews appends more stories.
 */
package com.miralix.app.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miralix.app.A;
import com.miralix.app.R;
import com.miralix.app.models.NewsItem;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;

public class NewsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<NewsItem> dataNews;
    private Context context;
    private RecyclerViewHolderListener recyclerViewHolderListener;
    /**
     * Next index where setViews will insert an ad; it starts at 1 so position 0 holds a story and
     * becomes the lead row, and it only grows.
     */
    private int pivote = 1;

    /**
     * The list given here is kept by reference: setViews inserts ad placeholders into the caller's
     * own list, and later addNews calls grow that same list.
     */
    public NewsRecyclerViewAdapter(Context context, List<NewsItem> news, RecyclerViewHolderListener listener) {
        dataNews = news;
        this.context = context;
        setViews(dataNews);
        recyclerViewHolderListener = listener;
    }

    /**
     * Appends only stories not already present, judged by indexOf and so by NewsItem's equals,
     * then runs setViews so ads continue after the last one placed, and refreshes every row.
     * Example: with pivote at 9 and a list of 7, appending 3 new stories gives size 10, an ad goes
     * in at 9 and pivote becomes 13.
     */
    public void addNews(List<NewsItem> news) {
        for (int i = 0; i < news.size(); i++) {
            if (dataNews.indexOf(news.get(i)) < 0) {
                dataNews.add(news.get(i));
            }
        }
        setViews(dataNews);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType: 0 for the lead row, 1 for an ad, and any other
        // value falls to the standard story layout.
        RecyclerView.ViewHolder holder;

        switch (viewType) {
            case 0:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_item_main, parent, false);
                holder = new ViewHolderMain(v, recyclerViewHolderListener);
                break;

            case 1:
                View ad = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_item_ad, parent, false);
                holder = new ViewHolderAd(ad);
                break;
            default:
                View vItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_item, parent, false);
                holder = new ViewHolderItem(vItem, recyclerViewHolderListener);
                break;

        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each case casts the holder to the class that onCreateViewHolder built for the same type
        // number.
        switch (getItemViewType(position)) {
            case 0:
                final ViewHolderMain viewHolderMain = (ViewHolderMain) holder;
                // Without a thumbnail, Picasso is not called for the lead row.
                if (dataNews.get(position).getThumbnail() != null)
                    Picasso.with(context)
                            .load(dataNews.get(position).getThumbnail().getMedium().getUrl())
                            .fit()
                            .centerCrop()
                            .placeholder(R.drawable.placeholder)
                            .noFade()
                            .into(viewHolderMain.imagen);

                viewHolderMain.titulo.setText(dataNews.get(position).getTitle());
                viewHolderMain.setCurrentNew(dataNews.get(position));

                // Term names are joined with one space after each, so terms "a" and "b" give "a b
                // " with a trailing space; with no terms the lead row's label is not set.
                if (dataNews.get(position).getTerms() != null && dataNews.get(position).getTerms().size() > 0) {
                    String terms = "";
                    for (int i = 0; i < dataNews.get(position).getTerms().size(); i++) {
                        terms += dataNews.get(position).getTerms().get(i).getName() + " ";
                    }

                    viewHolderMain.taxonomy.setText(terms);
                }

                // The icon is hidden only for a non-null, empty list; a null list leaves the icon
                // as it is.
                if (dataNews.get(position).getAudios() != null) {
                    if (dataNews.get(position).getAudios().size() == 0) {
                        viewHolderMain.audio.setVisibility(View.INVISIBLE);
                    }
                }

                if (dataNews.get(position).getVideos() != null) {
                    if (dataNews.get(position).getVideos().size() == 0) {
                        viewHolderMain.video.setVisibility(View.INVISIBLE);
                    }
                }

                // DateUtils.addHours with zero hours returns a new Date at the same instant, whose
                // milliseconds A formats into the lead row's time text.
                Date gmtDate = DateUtils.addHours(dataNews.get(position).getLastModified(), 0);
                viewHolderMain.tiempo.setText(A.getInstance().getTime(gmtDate.getTime()));
                break;
            case 1:
                // Every bind builds a new PublisherAdView and requests a new ad. The container's
                // old ad view is destroyed and removed first so a recycled row holds only one.
                ViewHolderAd viewHolderAd = (ViewHolderAd) holder;
                // Create the adView.
                PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                        .addTestDevice("34FFB1C23D393F141C316DFF0F224E99")
                        .build();
                // Instantiate an PublisherAdView object.
                PublisherAdView adViewTest = new PublisherAdView(context);
                adViewTest.setAdUnitId(context.getString(R.string.ad_unit_id));
                adViewTest.setAdSizes(AdSize.BANNER);
                if (viewHolderAd.container.getChildCount() > 0)
                    ((PublisherAdView) viewHolderAd.container.getChildAt(0)).destroy();
                viewHolderAd.container.removeAllViews();
                viewHolderAd.container.addView(adViewTest);
                adViewTest.loadAd(adRequest);
                break;

            case 2:
                final ViewHolderItem viewHolderItem = (ViewHolderItem) holder;

                // Standard story row: title, time from the last-modified date, and terms in the
                // same spaced form as the lead row, cleared when there are none.
                viewHolderItem.titulo.setText(dataNews.get(position).getTitle());
                dataNews.get(position).getDate();

                viewHolderItem.setCurrentNew(dataNews.get(position));
                    // getLastModified must not return null here, since getTime is called on it
                    // directly.
                    Date currentDate = dataNews.get(position).getLastModified();
                    long milliSeconds = currentDate.getTime();
                    viewHolderItem.tiempo.setText(A.getInstance().getTime(milliSeconds));

                if (dataNews.get(position).getTerms() != null && dataNews.get(position).getTerms().size() > 0) {
                    String terms = "";
                    for (int i = 0; i < dataNews.get(position).getTerms().size(); i++) {
                        terms += dataNews.get(position).getTerms().get(i).getName() + " ";
                    }

                    viewHolderItem.taxonomy.setText(terms);
                } else {
                    viewHolderItem.taxonomy.setText("");
                }

                // A recycled row may come with the icons hidden for the story it showed before.
                viewHolderItem.audio.setVisibility(View.VISIBLE);
                if (dataNews.get(position).getAudios() != null) {
                    if (dataNews.get(position).getAudios().size() == 0) {
                        viewHolderItem.audio.setVisibility(View.INVISIBLE);
                    }
                }

                viewHolderItem.video.setVisibility(View.VISIBLE);
                if (dataNews.get(position).getVideos() != null) {
                    if (dataNews.get(position).getVideos().size() == 0) {
                        viewHolderItem.video.setVisibility(View.INVISIBLE);
                    }
                }

                // Thumbnails are read as the medium variant's URL, the same source the lead row
                // uses.
                if (dataNews.get(position).getThumbnail() != null)
                    Picasso.with(context).load(dataNews.get(position).getThumbnail()
                            .getMedium().getUrl())
                            .fit()
                            .centerCrop()
                            .placeholder(R.drawable.placeholder)
                            .noFade()
                            .into(viewHolderItem.imagen);
                else
                    // No path: Picasso cancels the row's pending load and shows the placeholder.
                    Picasso.with(context).load((String) null).placeholder(R.drawable.placeholder).into(viewHolderItem.imagen);


        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is type 0 whatever its item is; other positions are ads when type matches the
        // whole regex "ad", so each item past the first needs a non-null type. Example: after
        // setViews on five stories, position 5 holds a placeholder and yields 1, while position 4
        // holds a story and yields 2.
        return (position == 0) ? 0 : (dataNews.get(position).type.matches("ad")) ? 1 : 2;
    }

    @Override
    public int getItemCount() {
        return dataNews.size();
    }

    /**
     * Views of the lead row, looked up once when the holder is created; the holder itself is the
     * row's click listener.
     */
    public class ViewHolderMain extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titulo;
        public TextView tiempo;
        public ImageView imagen;
        public ImageView audio;
        public ImageView video;
        public TextView taxonomy;
        public RecyclerViewHolderListener listener;
        public NewsItem newsItem;

        public ViewHolderMain(View itemView, final RecyclerViewHolderListener listener) {
            super(itemView);
            titulo = (TextView) itemView.findViewById(R.id.news_title);
            tiempo = (TextView) itemView.findViewById(R.id.news_time);
            imagen = (ImageView) itemView.findViewById(R.id.thumbnail);
            audio = (ImageView) itemView.findViewById(R.id.audio_icon);
            video = (ImageView) itemView.findViewById(R.id.video_icon);
            taxonomy = (TextView) itemView.findViewById(R.id.taxonomy);

            itemView.setOnClickListener(this);
            this.listener = listener;
        }

        /**
         * Called on each bind, since onClick reports whatever item was stored last and a recycled
         * row would otherwise report its previous story.
         */
        public void setCurrentNew(NewsItem newsItem) {
            this.newsItem = newsItem;
        }

        @Override
        public void onClick(View v) {
            listener.OnItemSelected(v, this.newsItem);
        }
    }

    /**
     * Same fields and click handling as ViewHolderMain, built on the standard story layout.
     */
    public class ViewHolderItem extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titulo;
        public TextView tiempo;
        public ImageView imagen;
        public ImageView audio;
        public ImageView video;
        public TextView taxonomy;
        public RecyclerViewHolderListener listener;
        public NewsItem newsItem;

        public ViewHolderItem(View itemView, final RecyclerViewHolderListener listener) {
            super(itemView);
            titulo = (TextView) itemView.findViewById(R.id.news_title);
            tiempo = (TextView) itemView.findViewById(R.id.news_time);
            imagen = (ImageView) itemView.findViewById(R.id.thumbnail);
            audio = (ImageView) itemView.findViewById(R.id.audio_icon);
            video = (ImageView) itemView.findViewById(R.id.video_icon);
            taxonomy = (TextView) itemView.findViewById(R.id.taxonomy);

            itemView.setOnClickListener(this);
            this.listener = listener;
        }

        public void setCurrentNew(NewsItem newsItem) {
            this.newsItem = newsItem;
        }

        @Override
        public void onClick(View v) {
            listener.OnItemSelected(v, this.newsItem);
        }
    }


    /**
     * The ad layout's root view is used directly as the container, so it must be a LinearLayout or
     * the cast fails.
     */
    public class ViewHolderAd extends RecyclerView.ViewHolder {
        LinearLayout container;

        public ViewHolderAd(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView;
        }
    }

    // Inserts an ad placeholder every fourth position, continuing from where the last call stopped
    public void setViews(List<NewsItem> featureds) {
        // Both names refer to the same list, so the insertions below change the argument and
        // dataNews together.
        List<NewsItem> featuredsWithAds = featureds;
        // One placeholder object is created per call and inserted at every slot filled in this
        // call, so those slots share the same instance.
        NewsItem ad = new NewsItem();
        ad.type = "ad";
        int i;
        // The bound is <= size and size grows by one with each insert, so a slot exactly at the
        // end is appended. Example: with pivote 1 and five stories, an ad goes in at 1 (size 6),
        // then at 5 (size 7), and 9 ends the loop, leaving three stories between ads.
        for (i = pivote; i <= featuredsWithAds.size(); i = i + 4) {
            if (i == featuredsWithAds.size()) {
                featuredsWithAds.add(ad);
            } else {
                featuredsWithAds.add(i, ad);
            }
        }
        dataNews = featuredsWithAds;
        notifyDataSetChanged();
        // The first slot past the list is kept so the next call resumes the four-step pattern
        // instead of restarting at 1.
        pivote = i;
    }

    /**
     * Receives the clicked row view and the item bound to it from either story holder.
     */
    public interface RecyclerViewHolderListener {
        public void OnItemSelected(View view, NewsItem newsItem);
    }
}
