/*
 * Runs MainActivity against the test backend on a tall screen and drives the drawer, the cover's
 * two pages and the section and special lists through their loading paths. These paths are first
 * load, paging at the end of a list, pull to refresh, a server that answers 500, and no connection
 * with cached lists. Each test starts a fresh activity in start. failing swaps the backend for a
 * server that fails every request, and retry puts the backend back and clicks the snackbar's
 * Reintentar. Waits poll through Device.waitFor, and the count of onResponse and onFailure log
 * lines tells when answers have arrived.
 */
package com.miralix.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.miralix.app.A;
import com.miralix.app.Device;
import com.miralix.app.MainActivity;
import com.miralix.app.R;
import com.miralix.app.adapters.NewsRecyclerViewAdapter;
import com.miralix.app.models.NewsItem;
import com.miralix.app.models.OyentesUser;
import com.miralix.app.sound.OnlineRadio;
import com.miralix.backend.Backend;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

/**
 * The drawer, its sections and the news lists, run from the launcher against the backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class NewsTest {

    private MainActivity activity;
    /**
     * The failing server, if one runs; backendBack stops it after each test so the port is free
     * again.
     */
    private HttpServer failing;

    @Before
    public void start() {
        activity = Device.start();
    }

    @After
    public void backendBack() {
        if (failing != null) {
            failing.stop(0);
        }
    }

    @Test
    public void drawerListsServerMenuKeepsItAndAddsCloseSessionForListener() throws Exception {
        // The menu comes from the server and is ready when six parent rows show.
        Device.waitFor(() -> menuTitles().size() == 6);
        assertEquals(Arrays.asList("Portada", "Secciones", "Especiales", "Radio en vivo", "Oyentes", "Contacto"),
                menuTitles());
        // The answer is also stored in the menu preferences, including the special's path.
        assertTrue(activity.getSharedPreferences("menu", 0).getString("menu", "1").contains("special/elecciones"));

        // A listener with status ok counts as signed in, so updateMenu adds Cerrar sesión as the
        // seventh row.
        A.getInstance().setOyentesUser(new ObjectMapper().readValue("{\"status\":\"ok\"}", OyentesUser.class));
        activity.updateMenu();
        Device.idle();
        assertEquals("Cerrar sesión", menuTitles().get(6));

        // A screen closed before the menu's answer comes; a later screen's answers come after it.
        Robolectric.buildActivity(MainActivity.class).create().destroy();
        // Counts the onResponse lines so far; the new screen's two answers are awaited on top of
        // this count.
        final int answers = ShadowLog.getLogsForTag("onResponse").size();
        Robolectric.buildActivity(MainActivity.class).setup();
        Device.waitFor(() -> ShadowLog.getLogsForTag("onResponse").size() == answers + 2);
        // Half a second more lets any answer for the destroyed screen arrive while the test still
        // runs.
        final long until = System.currentTimeMillis() + 500;
        Device.waitFor(() -> System.currentTimeMillis() > until);
    }

    @Test
    public void reusedRowShowsItsOwnTermsIconsAndMediumImage() throws Exception {
        // Three stories share a title and date. The first has no audio. The second has a term, no
        // audio or video, and both image sizes. The third has one audio and one video. Images are
        // served from the loopback address.
        String media = "http://127.0.0.1:18089/media/", story = "{\"title\":\"s\",\"last_modified\":1000,";
        List<NewsItem> news = new ObjectMapper().readValue("[" + story + "\"audios\":[]}, " + story
                + "\"terms\":[{\"name\":\"Deportes\"}],\"audios\":[],\"videos\":[],\"thumbnail\":{\"full\":{\"url\":\""
                + media + "grande.png\"},\"medium\":{\"url\":\"" + media + "verde.png\"}}}, " + story
                + "\"audios\":[{}],\"videos\":[{}]}]", new TypeReference<List<NewsItem>>() { });
        // Used only as a parent to inflate the row into.
        RecyclerView parent = list(page(content(), 0));
        NewsRecyclerViewAdapter adapter = new NewsRecyclerViewAdapter(activity, news, null);
        NewsRecyclerViewAdapter.ViewHolderItem row = (NewsRecyclerViewAdapter.ViewHolderItem)
                adapter.onCreateViewHolder(parent, 2);
        // Measuring at 400 pixels wide and laying out gives the row a real size before it is
        // bound.
        row.itemView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), 0);
        row.itemView.layout(0, 0, 400, row.itemView.getMeasuredHeight());

        adapter.onBindViewHolder(row, 2); // after the ad at 1: terms, no audio or video, sized images
        final ImageView image = row.imagen;
        Device.waitFor(() -> !placeholder(image)); // the medium size; the server has no full size
        assertEquals("Deportes ", row.taxonomy.getText().toString());
        // An empty audios list leaves the audio icon invisible.
        assertEquals(View.INVISIBLE, row.audio.getVisibility());

        adapter.onBindViewHolder(row, 3); // no terms, an audio and a video, no image
        Device.idle();
        // Rebinding the same holder clears the previous story's term, shows both icons and puts
        // the placeholder back, so nothing from place 2 remains.
        assertEquals("", row.taxonomy.getText().toString());
        assertEquals(View.VISIBLE, row.audio.getVisibility());
        assertEquals(View.VISIBLE, row.video.getVisibility());
        assertTrue(placeholder(image));
    }

    @Test
    public void errorStatusStopsSpinnerAndRetryReloads() throws Exception {
        // Waits for the cover's featured page before changing screens.
        Device.waitFor(() -> count(list(page(content(), 1))) > 0);
        // An empty entry stands for the cover's featured page; each other entry is a drawer row
        // and then one of its children.
        for (String[] section : new String[][]{{}, {"Secciones", "Nacionales"}, {"Especiales", "Elecciones"}}) {
            if (section.length > 0) {
                tap(section[0]);
                tap(section[1]);
            }
            final News news = (News) (section.length > 0 ? content() : page(content(), 1));
            final RecyclerView list = list(news);
            Device.waitFor(() -> count(list) > 0);
            // The adapter shown before the failure; the retry must replace it.
            RecyclerView.Adapter shown = list.getAdapter();
            failing();
            // With every request answered by 500, the refresh ends in the Reintentar snackbar and
            // the spinner stops.
            news.onRefresh();
            Device.waitFor(() -> Device.find(root(), "Reintentar") != null);
            assertFalse(((SwipeRefreshLayout) news.getView().findViewById(R.id.swipe_container)).isRefreshing());
            if (section.length > 0 && section[1].equals("Elecciones")) { // the next page, too
                retry();
                failing();
                // Scrolling far past the end asks for the next page, and that request also fails.
                list.scrollBy(0, 100000);
                Device.waitFor(() -> Device.find(root(), "Reintentar") != null);
            }
            retry();
            assertTrue(list.getAdapter() != shown);
        }
    }

    @Test
    public void coverListsLatestAndFeaturedInRelevanceOrderWithAdsAndTimes() throws Exception {
        Fragment cover = content();
        final RecyclerView latest = list(page(cover, 0));
        final RecyclerView featured = list(page(cover, 1));
        Device.waitFor(() -> count(latest) > 0 && count(featured) > 0);

        // Latest shows its newest story first and featured follows relevance order; the titles
        // come from the backend's data.
        assertEquals("Ajedrez: el torneo abierto define a su campeón", titles(latest).get(0));
        assertEquals(Arrays.asList("Temporada de lluvias: recomendaciones para los hogares",
                "Empate sin goles en el derbi del valle", "Deportivo Sierra Alta presenta a su nuevo entrenador"),
                titles(featured).subList(0, 3));
        // The lead keeps place 0; an ad row stands at 1, 5, 9, ...
        assertEquals(0, featured.getAdapter().getItemViewType(0));
        assertEquals(1, featured.getAdapter().getItemViewType(1));
        assertEquals(2, featured.getAdapter().getItemViewType(2));
        assertEquals(1, featured.getAdapter().getItemViewType(5));
        // The time label is getTime of the story's date, parsed in the default time zone.
        assertEquals(A.getInstance().getTime(date("2016-11-20 21:30:00")),
                Device.texts(latest, R.id.news_time).get(0));
    }

    @Test
    public void sectionRowsOpenTheirNewsAndParentRowsTheirScreens() throws Exception {
        tap("Secciones");
        tap("Nacionales");
        final RecyclerView section = list(content());
        Device.waitFor(() -> count(section) > 0);
        assertEquals(Arrays.asList("Campaña nacional de vacunación llega a las escuelas",
                "Nuevo tren une la capital con el puerto en dos horas"), titles(section).subList(0, 2));
        // Every row's term line is the section name followed by a space.
        for (String term : Device.texts(section, R.id.taxonomy)) {
            assertEquals("Nacionales ", term);
        }

        tap("Especiales");
        tap("Elecciones");
        final RecyclerView special = list(content());
        Device.waitFor(() -> count(special) > 0);
        // main, then featured, then posts
        assertEquals(Arrays.asList("Participación récord en la jornada electoral",
                "Las urnas llegan a los pueblos de montaña"), titles(special).subList(0, 2));

        // Each other drawer row puts its own fragment in the content frame, while Radio en vivo
        // starts OnlineRadio.
        tap("Contacto");
        assertTrue(content() instanceof Contact);
        tap("Oyentes");
        assertTrue(content() instanceof LoginOyentes);
        tap("Portada");
        assertTrue(content() instanceof Cover);
        tap("Radio en vivo");
        assertEquals(OnlineRadio.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scrollingToTheEndAppendsNextPageAndPullReloadsFirst() throws Exception {
        tap("Secciones");
        tap("Deportes");
        final News news = (News) content();
        final RecyclerView section = list(news);
        // The first page of the section shows 14 rows.
        Device.waitFor(() -> count(section) == 14);

        section.scrollBy(0, 100000);
        // Scrolling to the end loads the next page, which brings the count to 20.
        Device.waitFor(() -> count(section) == 20);
        section.scrollBy(0, 100000);
        Device.idle();
        // After a scroll to the bottom of the longer list, a story from the appended page is among
        // the rows shown.
        assertTrue(titles(section).contains("El Atlético Ribera gana el clásico regional por dos a uno"));

        news.onRefresh();
        // A refresh loads the first page again, so the count drops back to 14.
        Device.waitFor(() -> count(section) == 14);
    }

    @Test
    public void withoutConnectionCachedCoverAndSpecialShowAndRetryReloads() throws Exception {
        // Visiting the special and the cover first lets their answers be kept for the offline
        // start below.
        tap("Especiales");
        tap("Elecciones");
        Device.waitFor(() -> count(list(content())) > 0);
        tap("Portada");
        Device.waitFor(() -> count(list(page(content(), 1))) > 0);

        // With the backend stopped, a new activity shows the cached featured list and the
        // no-connection snackbar.
        Backend.stop();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView featured = list(page(content(), 1));
        assertEquals("Temporada de lluvias: recomendaciones para los hogares", titles(featured).get(0));
        Device.waitFor(() -> Device.texts(root(), android.support.design.R.id.snackbar_text)
                .contains("Sin conexión a internet"));

        tap("Especiales");
        tap("Elecciones");
        assertEquals("Participación récord en la jornada electoral", titles(list(content())).get(0));
        // The special's own failure, and its snackbar settled in place of the cover's.
        Device.waitFor(() -> ShadowLog.getLogsForTag("onFailure").stream().anyMatch(l -> l.msg.equals("loadSpecials")));
        // Running the main looper one second on lets the snackbar change finish before the backend
        // comes back.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        Backend.start();
        final RecyclerView special = list(content());
        // The cached adapter, which the retry's answer replaces.
        final RecyclerView.Adapter cached = special.getAdapter();
        Device.waitFor(() -> Device.find(root(), "Reintentar") != null);
        Device.find(root(), "Reintentar").performClick();
        Device.waitFor(() -> special.getAdapter() != cached);
        assertEquals("Participación récord en la jornada electoral", titles(special).get(0));
    }

    private void tap(String title) throws Exception {
        Device.tap(activity, title);
    }

    /** In place of the backend, a server that answers every request with 500 and no body. */
    private void failing() throws Exception {
        Backend.stop();
        // This binds the backend's port, so the backend must be stopped first.
        failing = HttpServer.create(new InetSocketAddress("127.0.0.1", Backend.PORT), 0);
        failing.createContext("/", exchange -> {
            // A length of -1 sends the 500 with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
    }

    /** The backend back in place, then the snackbar's retry, until its answer has come. */
    private void retry() throws Exception {
        // Counts the answers so far, so the wait below needs one new answer and the snackbar gone.
        final int answers = ShadowLog.getLogsForTag("onResponse").size();
        backendBack();
        // Cleared so the after-test step does not stop the same server twice.
        failing = null;
        Backend.start();
        Device.find(root(), "Reintentar").performClick();
        Device.waitFor(() -> ShadowLog.getLogsForTag("onResponse").size() > answers
                && Device.find(root(), "Reintentar") == null);
    }

    private List<String> menuTitles() {
        return Device.texts(menu(), R.id.parent_text_view);
    }

    private View menu() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.drawer).getView();
    }

    private View root() {
        return activity.getWindow().getDecorView();
    }

    private Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static Fragment page(Fragment cover, int position) {
        // FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>.
        return cover.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
    }

    private static RecyclerView list(Fragment news) {
        return (RecyclerView) news.getView().findViewById(R.id.news_list);
    }

    private static int count(RecyclerView list) {
        // Zero until the list has an adapter.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static List<String> titles(RecyclerView list) {
        return Device.texts(list, R.id.news_title);
    }

    private static boolean placeholder(ImageView image) {
        // True while the image still shows the placeholder drawable.
        return shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.placeholder;
    }

    static long date(String text) throws Exception {
        // Parsed in the default time zone, the same way the expected labels are built.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime();
    }
}
