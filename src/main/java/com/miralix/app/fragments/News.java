/*
 * Shows a vertical list of news for the section currently chosen in the A singleton and loads its
 * pages through Retrofit callbacks. Each refresh posts run, which resets paging to page 1 and
 * calls getData. getData picks featured, special or taxonomy loading from the featured argument
 * and the section's type and url. Every loader passes its list to setNews, and the first-page
 * loaders also show and store a JSON copy kept in SharedPreferences. The endless scroll listener
 * raises page and sets onLoadMore, so later results are appended rather than shown in place of the
 * list.
 */
package com.miralix.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miralix.app.A;
import com.miralix.app.MainActivity;
import com.miralix.app.NewActivity;
import com.miralix.app.R;
import com.miralix.app.adapters.NewsRecyclerViewAdapter;
import com.miralix.app.models.DrawerItem;
import com.miralix.app.models.NewsItem;
import com.miralix.app.models.SpecialNews;
import com.miralix.app.utilities.EndlessRecyclerOnScrollListener;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists news for one section, refreshed by swipe. page is sent with each request; while it is 1,
 * setNews replaces the list instead of appending.
 */
public class News extends Fragment implements SwipeRefreshLayout.OnRefreshListener, Runnable, NewsRecyclerViewAdapter.RecyclerViewHolderListener {

    /**
     * The list bound to the adapter: null until the first setNews, then replaced on page 1 and
     * grown in place on later pages.
     */
    private List<NewsItem> newsDataList;
    private RecyclerView recyclerView;
    private NewsRecyclerViewAdapter adapter;
    private SwipeRefreshLayout swipeContainer;
    private MainActivity mainActivity;
    /**
     * mScrollY keeps only the last vertical scroll delta. page is the 1-based page number sent
     * with each request, and setNews reads it to choose between replacing and appending.
     */
    private int mScrollY, page = 1;
    /**
     * onLoadMore is set by the scroll listener so that loadNews leaves the spinner off while
     * appending; run clears it. featured is read from the arguments in onCreateView.
     */
    private boolean onLoadMore = false,featured;
    int Prueba=0;
    /**
     * especiales becomes true once a special section loads, and it then routes onLoadMore to
     * loadSpecialsMore.
     */
    boolean  noHacer =false, especiales=false;

    /**
     * Parsed from the section url in getData and reused by onLoadMore to request the next pages of
     * the same section; categoria stays empty for featured and special sections.
     */
    private String idSpecial, categoria = "";

    /**
     * The flag goes into the arguments Bundle, so the framework keeps it when it recreates the
     * fragment; onCreateView reads it back.
     */
    public static News getNewInstance(boolean featured) {
        Bundle b = new Bundle();
        b.putBoolean("featured", featured);
        News fragment = new News();

        fragment.setArguments(b);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.news_list);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeContainer.setOnRefreshListener(this);

        mainActivity = (MainActivity) getActivity();

        // This only posts run to the swipe container, so getData runs after onCreateView returns,
        // by which time featured below has been set.
        onRefresh();

        Bundle b = getArguments();
        if(b != null) {
            featured = b.getBoolean("featured");
        }else {
            featured = false;
        }

        setLoaderData(linearLayoutManager);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    public void getData() {

        // A null section, meaning nothing is selected, falls back to loadFeaturedNews.
        DrawerItem d = A.getInstance().getCurrentSection();

        if(featured) {
            idSpecial = "nacionales";
            loadNews("news", idSpecial);
        }else {

            if (d == null) {
                loadFeaturedNews();
            } else if (d.getType().matches(getString(R.string.type_special))) {
                // The url needs at least two "/" segments, or data[1] throws
                // ArrayIndexOutOfBoundsException; for "p/q" idSpecial becomes "q".
                String[] data = d.getUrl().split("/");

                idSpecial = data[1];
                loadSpecials(idSpecial);
                especiales = true;
            } else if (d.getType().matches(getString(R.string.type_taxonomy))) {
                // A taxonomy url needs four segments: "p/q/r/s" gives idSpecial "q" and categoria
                // "s".
                String[] data = d.getUrl().split("/");

                Log.e("VER", data[1]+" - "+ data[3]);
                idSpecial = data[1];
                categoria = data[3];
                loadNews(idSpecial, categoria);
            }
        }
    }

    /**
     * Adds an endless-scroll listener whose onLoadMore receives the number of the page to fetch
     * next.
     */
    public void setLoaderData(LinearLayoutManager linearLayoutManager) {

        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mScrollY = dy;
            }

            @Override
            public void onLoadMore(int current_page) {
                // The next page of the same section is appended by setNews.
                page = current_page;
                onLoadMore = true;
                // With idSpecial still null, as after the featured-news fallback, no further page
                // is requested.
                if (especiales) {
                    loadSpecialsMore(idSpecial);
                } else if (idSpecial != null) {
                    loadNews(idSpecial, categoria);
                }
            }
        });
    }

    /**
     * Shows the cached list stored under file "featured" and key "featured" first, then fetches
     * without a page number. The result is sorted by relevance before it is saved and shown, so
     * the cache keeps that order.
     */
    public void loadFeaturedNews() {
        fetchLocalNews("featured", "featured");

        Call<List<NewsItem>> call = A.getInstance().getNewsEndPoint().getFeaturedNews();

        call.enqueue(new Callback<List<NewsItem>>() {
            @Override
            public void onResponse(Call<List<NewsItem>> call, Response<List<NewsItem>> response) {
                Log.e("onResponse", "featuredNews");
                if(response.body() != null) {
                    List<NewsItem> listSet = response.body();

                    // Collections.sort reorders the response list in place.
                    Collections.sort(listSet, NewsItem.relevanceComparator);
                    // Only while attached: saveNews needs the context.
                    if (isAdded()) {
                        saveNews(listSet, "featured", "featured");
                    }
                    setNews(listSet, "featured", "featured");

                } else {
                    // An error status has no body: the failure is shown as on no connection.
                    connectProblem();
                }
                swipeContainer.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<List<NewsItem>> call, Throwable t) {
                Log.e("onFailure", "featuredNews");
                swipeContainer.setRefreshing(false);
                // getString needs an attached fragment, so the retry prompt is shown only while
                // added; its click restarts from page 1 through onRefresh.
                if(isAdded()) {
                    mainActivity.connectProblem(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onRefresh();
                        }
                    }, getString(R.string.no_conection));
                }
            }
        });
    }

    /**
     * Fetches page `page` in blocks of 10 for the special id and appends only the posts. Nothing
     * is cached for these later pages.
     */
    public void loadSpecialsMore(final String id) {
        Call<SpecialNews> call = A.getInstance().getNewsEndPoint().getSpecials(id, 10, page, "android");

        call.enqueue(new Callback<SpecialNews>() {
            @Override
            public void onResponse(Call<SpecialNews> call, Response<SpecialNews> response) {
                Log.e("onResponse", "loadSpecials");
                if(response.body() != null) {
                    List<NewsItem> listNewsP = new ArrayList<>();
                    listNewsP.addAll(response.body().getPosts());
                    Log.e("VER", response.body().getFeatured().toString());
                    setNews(listNewsP, "special", id);
                } else {
                    connectProblem();
                }
                swipeContainer.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<SpecialNews> call, Throwable t) {
                Log.e("onFailure", "loadSpecials");
                swipeContainer.setRefreshing(false);
                connectProblem();
            }
        });

    }

    /**
     * First page of a special section: the cached copy under file "special" and key id is shown
     * first. The network list is built as main, then featured, then posts, in that order, and is
     * then saved and shown.
     */
    public void loadSpecials(final String id) {
        fetchLocalNews("special", id);
        Call<SpecialNews> call = A.getInstance().getNewsEndPoint().getSpecials(id, 10, page, "android");

        call.enqueue(new Callback<SpecialNews>() {
            @Override
            public void onResponse(Call<SpecialNews> call, Response<SpecialNews> response) {
                Log.e("onResponse", "loadSpecials");
                if(response.body() != null) {

                    List<NewsItem> listNewsP = new ArrayList<>();
                    listNewsP.add(response.body().getMain());
                    listNewsP.addAll(response.body().getFeatured());
                    listNewsP.addAll(response.body().getPosts());

                    // Only while attached: saveNews needs the context.
                    if (isAdded()) {
                        saveNews(listNewsP, "special", id);
                    }
                    setNews(listNewsP, "special", id);


                } else {
                    connectProblem();
                }
                swipeContainer.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<SpecialNews> call, Throwable t) {
                Log.e("onFailure", "loadSpecials");
                swipeContainer.setRefreshing(false);
                connectProblem();
            }
        });

    }

    /**
     * A featured fragment calls getAny and ignores postType and category; any other fragment asks
     * getArticles for 10 items of the given page. Results are not cached.
     */
    public void loadNews(final String postType, final String category) {

        if (!onLoadMore) {
            swipeContainer.setRefreshing(true);
        }

        Call<List<NewsItem>> call;
        if(featured)
            call = A.getInstance().getNewsEndPoint().getAny(10, page);
        else
            call = A.getInstance().getNewsEndPoint().getArticles(postType, category, 10, page);

        call.enqueue(new Callback<List<NewsItem>>() {
            @Override
            public void onResponse(Call<List<NewsItem>> call, Response<List<NewsItem>> response) {
                Log.e("onResponse", postType);
                if(response.body() != null) {
                    List<NewsItem> listSet = response.body();

                    // Each page is sorted on its own, so appended pages keep their order only
                    // within themselves.
                    Collections.sort(listSet, NewsItem.lasModifiedComparator);
                    setNews(listSet, postType, category);
                } else {
                    connectProblem();
                }
                swipeContainer.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<List<NewsItem>> call, Throwable t) {
                Log.e("onFailure", "news");
                swipeContainer.setRefreshing(false);
                connectProblem();
            }
        });
    }

    /**
     * If nothing is shown yet, or page is 1, the adapter is rebuilt around newsData. Otherwise
     * newsData is appended to both the list and the adapter.
     */
    public void setNews(List<NewsItem> newsData, String postType, String category) {

        if(newsDataList != null && !newsDataList.isEmpty()) {

            // For example, a cached list shown by fetchLocalNews is replaced here when the network
            // result for page 1 arrives.
            if (page == 1) {
                newsDataList = newsData;
                adapter = new NewsRecyclerViewAdapter(getContext(), newsDataList, this);
                recyclerView.setAdapter(adapter);
            } else {
                newsDataList.addAll(newsData);

                adapter.addNews(newsData);
                // notifyDataSetChanged redraws every row rather than only the appended range.
                adapter.notifyDataSetChanged();
            }
        }else {
            // This branch also runs when page is above 1 and the list is null or empty, so that
            // page becomes the whole list.
            newsDataList = newsData;
            adapter = new NewsRecyclerViewAdapter(getContext(), newsDataList, this);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Returns true at the first item whose title equals itemEval's title, compared
     * case-sensitively with equals, and false for an empty list; index is counted but not
     * returned.
     */
    public boolean findItemIndex(NewsItem itemEval, List<NewsItem> listEval) {

        int index = 0;
        boolean existe = false;

        for (NewsItem item: listEval) {
            if(item.getTitle().equals(itemEval.getTitle())) {
                existe = true;
                break;
            }
            index++;
        }
        return existe;
    }

    /**
     * Both a swipe and the retry action land here; posting defers run to the main thread's queue
     * instead of loading inside the callback.
     */
    @Override
    public void onRefresh() {
        Log.e("onRefresh", "active");
        swipeContainer.post(this);
    }

    /**
     * mainActivity stays null until onCreateView, and getString needs an attached fragment; both
     * are checked before the prompt is shown.
     */
    public void connectProblem() {
        if (mainActivity != null && isAdded()) {
            mainActivity.connectProblem(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRefresh();
                }
            }, getString(R.string.no_conection));
        }
    }

    /**
     * page must be 1 before getData, so the loaders request the first page and setNews replaces
     * the list.
     */
    @Override
    public void run() {
        swipeContainer.setRefreshing(true);
        onLoadMore = false;
        page = 1;
        getData();
    }

    /**
     * Writes the list as JSON into the SharedPreferences file named postType under key category.
     * For example, a special with id X goes to file "special", key X. commit writes synchronously
     * on the calling thread, and a serialization error is printed with nothing saved.
     */
    public void saveNews(List<NewsItem> news, String postType, String category) {

        ObjectMapper objectMapper = new ObjectMapper();
        String json;

        try {
            json = objectMapper.writeValueAsString(news);

            SharedPreferences sharedPreferences = getContext().getSharedPreferences(postType, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putString(category, json);
            editor.commit();

        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    /**
     * "1" stands for no stored value, and matches only accepts the exact string "1". getActivity
     * must be non-null, so the fragment must be attached. A parse error is printed and leaves the
     * list as it was.
     */
    public void fetchLocalNews(String postType, String category) {

        final String defaultValue = "1";
        String jsonNews = getActivity().getSharedPreferences(postType, getActivity().MODE_PRIVATE).getString(category, defaultValue);

        if (!jsonNews.matches(defaultValue)) {
            ObjectMapper mapper = new ObjectMapper();

            try {
                final List<NewsItem> news = mapper.readValue(jsonNews, new TypeReference<List<NewsItem>>(){});
                setNews(news, postType, category);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the tapped item in the A singleton and starts NewActivity with no extras, only a
     * shared-element transition. The caller view must contain R.id.thumbnail, which is tagged with
     * the name NewActivity.EXTRA_IMAGE.
     */
    @Override
    public void OnItemSelected(View caller, NewsItem newsItem) {

        A.getInstance().setCurrentNewItem(newsItem);
        ImageView thumbnail = (ImageView) caller.findViewById(R.id.thumbnail);

        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), thumbnail, NewActivity.EXTRA_IMAGE);
        Intent intent = new Intent(getActivity(), NewActivity.class);
        ActivityCompat.startActivity(getActivity(), intent, options.toBundle());
    }
}
