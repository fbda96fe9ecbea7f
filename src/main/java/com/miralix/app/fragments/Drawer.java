/*
 * Builds the navigation drawer from a menu list that is cached as JSON in the "menu"
 * SharedPreferences file and fetched from the backend. onCreateView first renders whatever is
 * cached with createMenu, then calls updateMenu. When the request succeeds, updateMenu stores the
 * list with saveMenu and renders it again. While a listener user is logged in, a close-session
 * entry is appended to the list. Expanding an entry that has no children routes through
 * changeFragment and loadSchemeType, which pick the fragment or action for it and hand it to
 * MainActivity.
 */
package com.miralix.app.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.miralix.app.A;
import com.miralix.app.MainActivity;
import com.miralix.app.R;
import com.miralix.app.adapters.MenuAdapter;
import com.miralix.app.models.DrawerItem;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Muestra las secciones del drawer, peticion de
 * las secciones desde el backend al endpoint
 *
 */
public class Drawer extends Fragment {
    RecyclerView mRecyclerView;
    MainActivity mainActivity;
    MenuAdapter menuAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.menu_fragment, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.menu_items);
        // Lets the RecyclerView skip re-measuring itself when the adapter contents change.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Drawing the cached menu first fills the drawer at once, and the network refresh then
        // replaces it when it arrives.
        createMenu();
        updateMenu();
        // Assigned after the menu is built; the field is only read from click handling, which
        // cannot run before this line.
        mainActivity = (MainActivity) getActivity();

        return view;
    }

    /**
     * Pide las secciones en JSON.
     * Si tiene exito agarra el response y lo guarda en las
     * preferencias por medio del metodo saveMenu
     *
     */
    public void updateMenu() {
        // The call is enqueued, so the response arrives later on Retrofit's callback thread and
        // this method returns immediately.
        Call<List<DrawerItem>> call = A.getInstance().getMenu().getItems();
        call.enqueue(new retrofit2.Callback<List<DrawerItem>>() {
            @Override
            public void onResponse(Call<List<DrawerItem>> call, Response<List<DrawerItem>> response) {
                // Una respuesta tardia, con el fragmento ya fuera de la actividad, no se guarda.
                if(response.body() != null && isAdded()) {
                    saveMenu(response.body());
                    createMenu();
                }
            }

            // A failed request is ignored, and the drawer keeps whatever menu was last cached.
            @Override
            public void onFailure(Call<List<DrawerItem>> call, Throwable t) {

            }
        });

    }

    /**
     * Guarda la respuesta del endpoint en formato JSON files shared de la app
     */
    public void  saveMenu(List<DrawerItem> drawerItems) {
        // Turns the list into a JSON string, which is stored under key "menu". commit() writes
        // synchronously, so createMenu called right after reads the new value.
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            String json = objectMapper.writeValueAsString(drawerItems);
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("menu", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("menu", json);
            editor.commit();

            Log.e("savemenu", "try");
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            Log.e("savemenu", "catch");
        }
    }

    /**
     * Crea las opciones del menu con lo que se obtuvo
     * de las files shared menu
     */
    public void createMenu() {
        // "1" is the default returned when nothing has been saved yet. matches() needs a full
        // regex match, so only the exact string "1" counts as an empty cache.
        String menu = getActivity().getSharedPreferences("menu", Context.MODE_PRIVATE).getString("menu", "1");
        if(!menu.matches("1")) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                // A parse failure lands in the IOException catch below, and then no adapter is
                // set.
                final List<DrawerItem> itemsMenu = mapper.readValue(menu, new TypeReference<List<DrawerItem>>(){});
                // The close-session entry exists only while a listener user is logged in. Its URL
                // is the close-session scheme, so loadSchemeType routes it to deleteUser.
                if(A.getInstance().getOyentesUser() != null) {
                    DrawerItem closeSession = new DrawerItem();
                    closeSession.setTitle(getString(R.string.title_session));
                    closeSession.setType("scheme");
                    closeSession.setUrl(getString(R.string.scheme_close_session));
                    // An empty child list makes this entry a leaf, so expanding it navigates at
                    // once.
                    closeSession.setChildrens(new ArrayList<DrawerItem>());
                    itemsMenu.add(closeSession);

                }

                 menuAdapter = new MenuAdapter(getContext(), itemsMenu, (MainActivity)getActivity());

                // Expansion is used as the tap event. A parent with children just opens, while a
                // childless item navigates immediately.
                menuAdapter.setExpandCollapseListener(new ExpandableRecyclerAdapter.ExpandCollapseListener() {
                    @Override
                    public void onListItemExpanded(int position) {
                        // Uses the expanded adapter position as an index into the original item
                        // list.
                        DrawerItem dItem = itemsMenu.get(position);

                        if(dItem.getChildItemList().size() == 0) {
                            Log.e("onListItemExpanded", Integer.toString(position));
                            changeFragment(dItem);
                        }
                        // colapse all parents
                        menuAdapter.collapseAllParents();
                        // open selected
                        menuAdapter.expandParent(position);
                    }

                    @Override
                    public void onListItemCollapsed(int position) {
                        Log.e("onListItemCollapsed", Integer.toString(position));
                    }
                });
                mRecyclerView.setAdapter(menuAdapter);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            updateMenu();
        }

    }

    /**
     * Carga un nuevo fragmento
     * @param drawerItem objeto {@link DrawerItem}
     */
    public void changeFragment(DrawerItem drawerItem) {
        // The type is matched as a regex against the home type resource. A match clears the
        // current section and shows Cover; every other item is routed by its URL.
        if(drawerItem.getType().matches(getString(R.string.type_home))) {
            // cover
            A.getInstance().setCurrentSection(null);
            mainActivity.changeFragment(new Cover());
        } else {
            loadSchemeType(drawerItem.getUrl());
        }
        // The drawer closes after every leaf tap, whichever branch ran.
        mainActivity.closeMenu();
    }

    /**
     * Carga fragmentos preescritos en la carpeta local xml de scheme
     */
    public void loadSchemeType(String url) {
        // The URL is compared in turn with the contact, radio, listeners and close-session schemes
        // from string resources. A URL that matches none only reaches the log line.
        if(url.matches(getString(R.string.scheme_contact))) {
            mainActivity.changeFragment(new Contact());
        } else if(url.matches(getString(R.string.scheme_radio))) {
            A.getInstance().showOnlineRadio(getActivity());
        } else if(url.matches(getString(R.string.scheme_oyentes))) {
            // The listeners section shows the login screen when no user is stored and the
            // listeners news otherwise.
            if(A.getInstance().getOyentesUser() == null) {
                mainActivity.changeFragment(new LoginOyentes());
            } else {
                mainActivity.changeFragment(new NewsOyentes());
            }
        } else if(url.matches(getString(R.string.scheme_close_session))) {
            A.getInstance().deleteUser(mainActivity);
        }
        Log.e("scheme", url);
    }

}
