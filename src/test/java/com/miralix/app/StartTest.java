/*
 * Starts the app the way the launcher does and checks the first screen. It checks that the launch
 * intent resolves to MainActivity, that the application is A, and that the toolbar title, the
 * drawer fragment and two tabs are there. It then waits until the list on the first pager page has
 * news rows with titles.
 */
package com.miralix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.miralix.app.fragments.Drawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsToolbarDrawerAndCoverWithNews() throws Exception {
        Device.reset();
        // The launch intent comes from the manifest's launcher entry for the package.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.miralix.app");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup runs create, start and resume, so the layout and fragments exist for the lookups
        // below.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertTrue(activity.getApplication() instanceof A);
        assertEquals("Radio Miralix", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.drawer) instanceof Drawer);

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Últimas", tabs.getTabAt(0).getText().toString());
        assertEquals("Portada", tabs.getTabAt(1).getText().toString());

        final ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        // News come from the backend asynchronously, so the page 0 list counts as ready once it
        // has an adapter with at least one row.
        Device.waitFor(() -> {
            RecyclerView list = (RecyclerView) pager.getChildAt(0).findViewById(R.id.news_list);
            return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        assertFalse(Device.texts(pager.getChildAt(0), R.id.news_title).isEmpty());
        assertNotNull(Device.texts(pager.getChildAt(0), R.id.news_title).get(0));
    }
}
