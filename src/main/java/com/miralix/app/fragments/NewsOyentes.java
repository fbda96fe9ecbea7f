/*
 * Lists posts from the oyentes endpoint and offers a floating button that either opens
 * LoginOyentes or re-checks the stored user's account. A single run method dispatches on
 * actionType: "news" fetches posts, while "fb" and "tw" re-validate the user held in A. Each
 * caller sets actionType and then posts this object to swipeContainer. onResume first shows the
 * JSON copy kept in SharedPreferences file "oyentes" under key "news", then refreshes; a fetched
 * body is saved there and rebound.
 */
package com.miralix.app.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miralix.app.A;
import com.miralix.app.MainActivity;
import com.miralix.app.R;
import com.miralix.app.adapters.OyentesRecyclerViewAdapter;
import com.miralix.app.models.OyentesNews;
import com.miralix.app.models.OyentesUser;
import com.facebook.AccessToken;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsOyentes extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, Runnable{

    private SwipeRefreshLayout swipeContainer;
    private RecyclerView recyclerView;
    private OyentesRecyclerViewAdapter adapter;
    private FloatingActionButton floatingActionButton;

    /**
     * Holds "news", "fb" or "tw" and selects what run does. It must be set before run is posted,
     * because a switch on a null String throws NullPointerException.
     */
    private String actionType;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_oyentes, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.news_list);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeContainer.setOnRefreshListener(this);

        floatingActionButton = (FloatingActionButton) view.findViewById(R.id.floating_button);

        // ColorStateList uses the first state set that matches, and all four map to the same
        // color, so the button tint stays the same in every state.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_enabled}, // enabled
                new int[] {-android.R.attr.state_enabled}, // disabled
                new int[] {-android.R.attr.state_checked}, // unchecked
                new int[] { android.R.attr.state_pressed}  // pressed
        };

        int[] colors = new int[] {
                Color.rgb(255, 188, 0),
                Color.rgb(255, 188, 0),
                Color.rgb(255, 188, 0),
                Color.rgb(255, 188, 0)
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);
        floatingActionButton.setBackgroundTintList(colorStateList);

        floatingActionButton.setOnClickListener(this);

        return view;
    }

    /**
     * Every resume shows the cached posts at once and then asks the network for fresh ones.
     */
    @Override
    public void onResume() {
        super.onResume();

        fetchLocalNews();
        onRefresh();
    }

    @Override
    public void onRefresh() {
        Log.e("onRefresh", "active");
        // Forcing "news" makes a swipe reload the list even after a button check set "fb" or "tw".
        setActionType("news");
        swipeContainer.post(this);
    }

    /**
     * Has no paging, and every response replaces the whole adapter. An empty body or a failure
     * only stops the spinner and keeps the current list.
     */
    public void fetchNews() {

        Call<OyentesNews> call = A.getInstance().getOyentesEndPoint().getPost();

        call.enqueue(new Callback<OyentesNews>() {
            @Override
            public void onResponse(Call<OyentesNews> call, Response<OyentesNews> response) {
                Log.e("post", "onResponse");
                swipeContainer.setRefreshing(false);
                // Only while attached: saving and the adapter need the context.
                if(response.body() != null && isAdded()) {
                    saveOyentesNews(response.body());

                    adapter = new OyentesRecyclerViewAdapter(response.body().getPosts(), getContext());
                    recyclerView.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(Call<OyentesNews> call, Throwable t) {
                Log.e("post", "onFailure");
                swipeContainer.setRefreshing(false);
            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.floating_button:

                // With no stored user the button opens LoginOyentes through MainActivity;
                // otherwise the stored account is checked.
                if(A.getInstance().getOyentesUser() == null) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.changeFragment(new LoginOyentes());
                }else {
                    validateUser();
                }
                break;
        }
    }

    public void validateUser() {

        // Only a social value that is exactly "fb" picks Facebook; any other value goes the
        // Twitter way.
        if(A.getInstance().getOyentesUser().getPost().getCustomFields().getSocial().matches("fb")) {
            setActionType("fb");
        } else {
            setActionType("tw");
        }
        swipeContainer.post(this);
    }

    /**
     * Sends the current Facebook access token with the stored email. The Facebook SDK returns null
     * from getCurrentAccessToken when nobody is logged in, so a Facebook login must be active.
     */
    public void checkAccountFb(String email) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        Call<OyentesUser> oyentesUserCall = A.getInstance().getOyentesEndPoint().getFbUser(accessToken.getToken(), email);

        oyentesUserCall.enqueue(new Callback<OyentesUser>() {
            @Override
            public void onResponse(Call<OyentesUser> call, Response<OyentesUser> response) {
                swipeContainer.setRefreshing(false);
                // Only while attached: saveUser needs the activity.
                if(response.body() != null && isAdded()) {
                    // An enabled user is saved with no fragment, and a disabled one with a new
                    // LoginOyentes; an empty body does nothing.
                    if(response.body().getPost().getCustomFields().getEnabled()) {
                        A.getInstance().saveUser(response.body(), null ,(MainActivity)getActivity());

                    }else {
                        A.getInstance().saveUser(response.body(),new LoginOyentes() ,(MainActivity)getActivity());
                    }
                }
            }

            @Override
            public void onFailure(Call<OyentesUser> call, Throwable t) {
                swipeContainer.setRefreshing(false);
            }
        });
    }

    public void checkAccountTw(String user, String id) {
        // id must be a decimal long, or Long.parseLong throws NumberFormatException before any
        // request is sent.
        Call<OyentesUser> oyentesUserCall = A.getInstance().getOyentesEndPoint().getTwUser(user, Long.parseLong(id));

        oyentesUserCall.enqueue(new Callback<OyentesUser>() {
            @Override
            public void onResponse(Call<OyentesUser> call, Response<OyentesUser> response) {
                swipeContainer.setRefreshing(false);
                // Only while attached, as saveUser needs the activity. A user that is not enabled
                // goes to the LoginOyentes branch; an empty body does nothing.
                if(response.body() != null && isAdded()) {
                    if(response.body().getPost().getCustomFields().getEnabled()) {
                        A.getInstance().saveUser(response.body(), null ,(MainActivity)getActivity());
                    }else {
                        A.getInstance().saveUser(response.body(),new LoginOyentes() ,(MainActivity)getActivity());
                    }
                }
            }

            @Override
            public void onFailure(Call<OyentesUser> call, Throwable t) {
                swipeContainer.setRefreshing(false);
            }
        });
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getActionType() {
        return actionType;
    }

    @Override
    public void run() {
        // The spinner is turned on before the switch, so an unknown action type leaves it running.
        swipeContainer.setRefreshing(true);

        switch (getActionType()) {
            case "news":
                fetchNews();
                break;
            case "fb":
                checkAccountFb(A.getInstance().getOyentesUser().getPost().getCustomFields().getEmail());
                break;
            case "tw":
                // The user name is the post title without its first character, so "@abc" becomes
                // "abc"; an empty title throws StringIndexOutOfBoundsException.
                checkAccountTw(A.getInstance().getOyentesUser().getPost().getTitle().substring(1), A.getInstance().getOyentesUser().getPost().getCustomFields().getSid());
                break;
        }
    }

    /**
     * Reads the copy written by saveOyentesNews. When nothing is stored, the default "1" is passed
     * to readValue without a check, and any IOException it raises is printed, leaving the adapter
     * unchanged.
     */
    public void fetchLocalNews() {
        final String defaultValue = "1";
        String jsonNews = getContext().getSharedPreferences("oyentes", Context.MODE_PRIVATE).getString("news", defaultValue);

        ObjectMapper mapper = new ObjectMapper();
        OyentesNews news;

        try {
            news = mapper.readValue(jsonNews, OyentesNews.class);

            adapter = new OyentesRecyclerViewAdapter(news.getPosts(), getContext());
            recyclerView.setAdapter(adapter);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the whole response, not just its posts, under file "oyentes" and key "news", where
     * fetchLocalNews reads it back. commit writes synchronously, and a serialization error is
     * printed with nothing saved.
     */
    public void saveOyentesNews(OyentesNews news) {

        ObjectMapper objectMapper = new ObjectMapper();
        String json;

        try {
            json = objectMapper.writeValueAsString(news);

            SharedPreferences sharedPreferences = getContext().getSharedPreferences("oyentes", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putString("news", json);
            editor.commit();

        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }
}
