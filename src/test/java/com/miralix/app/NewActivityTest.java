/*
 * Opens the launcher in Spanish on a tall screen, taps a known news row on the cover and builds
 * NewActivity from the intent the tap started. It then checks the header, the HTML loaded into the
 * WebView, the share chooser's text, the photo handoff to FullScrenViewActivity through A, and the
 * collapsing title once the bar collapses.
 */
package com.miralix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

/**
 * Reading a news item: tapped in the cover's list, opened in NewActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-w411dp-h1600dp")
public class NewActivityTest {

    private static final String TITLE = "Rugby: Los Halcones cierran la temporada invictos";
    /**
     * Prefix of the image URLs that the photo tap must store.
     */
    private static final String MEDIA = "http://127.0.0.1:18089/media/";

    @Test
    public void tappedItemShowsPhotoTermsDateBodyShareAndFullScreenPhotos() throws Exception {
        MainActivity main = Device.start();
        final View root = main.getWindow().getDecorView();
        // Waits until the row with that title has been bound.
        Device.waitFor(() -> Device.find(root, TITLE) != null);
        View title = Device.find(root, TITLE);
        ((RecyclerView) title.getParent().getParent().getParent()).findContainingItemView(title).performClick();

        // Robolectric records the start without launching it, so the activity is built from that
        // same intent.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(NewActivity.class.getName(), open.getComponent().getClassName());
        NewActivity activity = Robolectric.buildActivity(NewActivity.class, open).setup().get();

        // The trailing space is part of the shown text; the es qualifier gives the Spanish month
        // name.
        assertEquals("Deportes ", ((TextView) activity.findViewById(R.id.tipo)).getText().toString());
        assertEquals("20 de Noviembre, 2016 07:05", ((TextView) activity.findViewById(R.id.fecha)).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.audio_icon).getVisibility());
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) activity.findViewById(R.id.web_view))
                .getLastLoadDataWithBaseURL();
        // With this base URL, the page's relative style.css resolves inside the app's assets.
        assertEquals("file:///android_asset/", page.baseUrl);
        assertTrue(page.data.contains("href=\"style.css\""));
        assertTrue(page.data.contains("<h1>" + TITLE + "</h1><p>El último encuentro"));

        activity.findViewById(R.id.share_icon).performClick();
        // The share goes through a chooser; the real share intent rides in its EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(TITLE + " - http://127.0.0.1:18089/noticias/rugby-los-halcones-cierran-la-temporada",
                share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.session_photo).performClick();
        Intent photos = shadowOf(activity).getNextStartedActivity();
        // The tap stores the item's photo URLs in A before starting the viewer, which pages
        // exactly those two.
        assertEquals(Arrays.asList(MEDIA + "amarillo.png", MEDIA + "morado.png"), A.getInstance().getImagesShow());
        FullScrenViewActivity full = Robolectric.buildActivity(FullScrenViewActivity.class, photos).setup().get();
        assertEquals(2, ((ViewPager) full.findViewById(R.id.pager)).getAdapter().getCount());

        CollapsingToolbarLayout bar = (CollapsingToolbarLayout) activity.findViewById(R.id.collapsing_toolbar);
        // Expanded, the bar shows a single space; collapsing without animation and stepping the
        // looper lets the title switch to the section name.
        assertEquals(" ", bar.getTitle());
        ((AppBarLayout) activity.findViewById(R.id.appbar)).setExpanded(false, false);
        Device.idle();
        assertEquals("Deportes", bar.getTitle());
    }
}
