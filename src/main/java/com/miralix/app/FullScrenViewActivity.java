/*
 * Pages through the URL list held by A, giving each page an ImageView that Picasso fills
 * asynchronously, with the placeholder shown until the image arrives.
 */
package com.miralix.app;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Shows the image URLs set with A.setImagesShow full screen, one at a time, swiping between them.
 */
public class FullScrenViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_view);

        // Read once here; getCount follows its size, so an empty list shows no pages.
        final ArrayList<String> images = A.getInstance().getImagesShow();

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its own ImageView, so identity is the match.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(FullScrenViewActivity.this);
                Picasso.with(FullScrenViewActivity.this)
                        .load(images.get(position))
                        .placeholder(R.drawable.placeholder)
                        .into(imageView);
                // Added here and removed in destroyItem, so the container holds only the pages the
                // pager keeps; the view returned is the key isViewFromObject compares.
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }
}
