/*
 * Inflates the cover layout without attaching it, gives its pager the adapter, then ties the tabs
 * to the pager so they follow its pages.
 */
package com.miralix.app.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miralix.app.R;
import com.miralix.app.adapters.CoverViewPagerAdapter;

/**
 * Portada: las dos paginas de noticias de CoverViewPagerAdapter con sus pestañas.
 */
public class Cover extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cover, container, false);

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // The child fragment manager nests the adapter's fragments inside this one, tying them to
        // the cover's lifecycle.
        viewPager.setAdapter(new CoverViewPagerAdapter(getChildFragmentManager(), getContext()));

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // Called after setAdapter, because setupWithViewPager builds the tabs from the adapter's
        // page titles.
        tabLayout.setupWithViewPager(viewPager);

        return view;
    }
}
