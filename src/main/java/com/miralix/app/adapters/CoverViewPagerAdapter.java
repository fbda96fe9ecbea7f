package com.miralix.app.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.miralix.app.R;
import com.miralix.app.fragments.News;

// Since we extend FragmentPagerAdapter, we use a FragmentManager
public class CoverViewPagerAdapter extends FragmentPagerAdapter {
    Context context;
    /*
     * Create an adapter parameter. Always call super() to suplement a default behaviour
    */
    public CoverViewPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    // Returns the fragment to display for position passed.
    @Override
    public Fragment getItem(int position) {
        // Position 0 gets a News built through getNewInstance(true); every other position gets a
        // default News.
        if (position == 0) {
            News news = News.getNewInstance(true);
            return news;
        } else {
            return new News();
        }
    }

    // Returns the page title for the top indicator
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are read from the cover_view_pager_titles array by position, so that array needs
        // at least getCount() entries.
        return context.getResources().getStringArray(R.array.cover_view_pager_titles)[position];
    }

    // Returns the number of pages
    @Override
    public int getCount() {
        // Fixed at two pages. Raising this also needs matching title entries.
        return 2;
    }

}
