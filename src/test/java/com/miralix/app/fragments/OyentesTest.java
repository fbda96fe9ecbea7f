/*
 * Drives the Oyentes screens. The tests cover reading posts without signing in, signing in through
 * Twitter and Facebook, a restored listener the server has blocked, and the rules that saveUser
 * and CustomFields apply. Sign-in results are fed back through the activity's shadow or by calling
 * the screen's callbacks directly, and A holds the signed-in listener that the menu and screens
 * read. show first waits for the cover's two answers, so no late answer lands during a test, and
 * content runs pending fragment transactions before each lookup.
 */
package com.miralix.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.miralix.app.A;
import com.miralix.app.CreateNewsActivity;
import com.miralix.app.Device;
import com.miralix.app.MainActivity;
import com.miralix.app.R;
import com.miralix.app.adapters.OyentesRecyclerViewAdapter;
import com.miralix.app.models.OyentesNews;
import com.miralix.app.models.OyentesUser;
import com.miralix.app.models.oyentes.CustomFields;
import com.miralix.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OyentesTest {

    /** The launcher once the cover's two pages have their news (no answer then comes late). */
    private static MainActivity show(MainActivity a) throws Exception {
        // Exactly two onResponse lines mean both cover pages have been answered.
        Device.waitFor(() -> ShadowLog.getLogsForTag("onResponse").size() == 2);
        return a;
    }

    private static Fragment content(MainActivity a) {
        // Runs pending fragment transactions so a screen that was just swapped in is found.
        a.getSupportFragmentManager().executePendingTransactions();
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static View view(MainActivity a, int id) {
        return content(a).getView().findViewById(id);
    }

    /** The drawer's rows (the fragment tag gives the menu list the id R.id.drawer). */
    private static RecyclerView drawer(MainActivity a) {
        return (RecyclerView) a.getSupportFragmentManager().findFragmentById(R.id.drawer).getView();
    }

    private static List<String> menu(MainActivity a) throws Exception {
        // The drawer fills asynchronously, so its rows are awaited before their titles are read.
        Device.waitFor(() -> drawer(a).getChildCount() > 0);
        return Device.texts(drawer(a), R.id.parent_text_view);
    }

    @Test
    public void laterAfterTurningShowsStoredThenServedPostsAndPullReloads() throws Exception {
        Backend.stop();
        Device.reset();
        ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class).setup();
        Device.tap(show(turned.get()), "Oyentes");
        MainActivity a = turned.recreate().get(); // the sign-in screen is kept for the new activity
        // The mas_tarde button opens the posts without signing in.
        view(a, R.id.mas_tarde).performClick();
        RecyclerView first = (RecyclerView) view(a, R.id.news_list);
        // Three posts arrive, and the first has the title checked below.
        Device.waitFor(() -> first.getAdapter() != null && first.getAdapter().getItemCount() == 3);
        assertEquals("Feria de artesanos en la plaza central", Device.texts(first, R.id.news_title).get(0));

        NewsOyentes news = new NewsOyentes(); // opened again: the stored posts show at once
        a.changeFragment(news);
        RecyclerView list = (RecyclerView) view(a, R.id.news_list);
        // The adapter built from the stored posts. The server's answer then replaces it, and a
        // refresh replaces that one in turn.
        RecyclerView.Adapter<?> stored = list.getAdapter();
        assertEquals(3, stored.getItemCount());
        Device.waitFor(() -> list.getAdapter() != stored);
        RecyclerView.Adapter<?> served = list.getAdapter();
        news.onRefresh();
        Device.waitFor(() -> list.getAdapter() != served);

        // Counts the post log lines so the wait below sees the answer that arrives after the
        // screen was left.
        int answers = ShadowLog.getLogsForTag("post").size();
        news.onRefresh(); // left before the server answers
        a.changeFragment(new Cover());
        Device.waitFor(() -> ShadowLog.getLogsForTag("post").size() > answers);

        // Two posts share a date and only the second has an author. Binding one holder to both
        // shows that the author line turns visible again on reuse.
        OyentesRecyclerViewAdapter rows = new OyentesRecyclerViewAdapter(new ObjectMapper().readValue(
                "{\"posts\":[{\"title\":\"a\",\"date\":\"2016-11-18T08:12:00\"},{\"title\":\"b\","
                + "\"date\":\"2016-11-18T08:12:00\",\"autor_nombre\":\"Tomás Rey\"}]}", OyentesNews.class).getPosts(), a);
        OyentesRecyclerViewAdapter.OyentesViewHolder row = rows.createViewHolder(list, 0);
        rows.bindViewHolder(row, 0); // a row without author, reused for one with
        rows.bindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.taxonomy.getVisibility());
    }

    @Test
    public void twitterSignInStoresListenerAndCloseSessionSignsOut() throws Exception {
        MainActivity a = show(Device.start());
        Device.tap(a, "Oyentes");
        view(a, R.id.login_tw).performClick();
        // The Twitter sign-in is started for a result, and the result carries the screen name and
        // the user id.
        Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra("screen_name", "tomasrey").putExtra("user_id", 7001001L));
        Device.waitFor(() -> content(a) instanceof NewsOyentes);
        // The saved listener's title is the screen name with an @ in front.
        assertEquals("@tomasrey", A.getInstance().getSavedUser().getPost().getTitle());
        List<String> items = menu(a);
        assertEquals("Cerrar sesión", items.get(items.size() - 1));

        // Signing out returns to the login screen, stores 1 under user in the oyentes preferences,
        // clears both users in A and drops the menu row.
        Device.tap(a, "Cerrar sesión");
        assertTrue(content(a) instanceof LoginOyentes);
        assertEquals("1", a.getSharedPreferences("oyentes", 0).getString("user", null));
        assertNull(A.getInstance().getSavedUser());
        assertNull(A.getInstance().getOyentesUser());
        assertFalse(menu(a).contains("Cerrar sesión"));
    }

    @Test
    public void facebookSignInThenAddButtonOpensCreateNews() throws Exception {
        MainActivity a = show(Device.start());
        Device.tap(a, "Oyentes");
        AccessToken.setCurrentAccessToken(null); // signed out of Facebook, whatever ran before
        view(a, R.id.fb_login_button).performClick();
        Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());
        // A cancelled login logs onCancel under the fb tag.
        shadowOf(a).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertEquals("onCancel", ShadowLog.getLogsForTag("fb").get(0).msg);

        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-lucia", FacebookSdk.getApplicationId(),
                "100200300", null, null, null, null, null));
        LoginOyentes screen = (LoginOyentes) content(a);
        FacebookSdk.setFacebookDomain("invalid"); // the profile request fails: no such host
        // onSuccess asks for the profile; the request fails, the progress dialog closes and the
        // login screen stays.
        screen.onSuccess(null);
        Device.waitFor(() -> !screen.progressDialog.isShowing());
        assertTrue(content(a) instanceof LoginOyentes);
        // Registering with a profile JSON signs the listener in with social set to fb.
        screen.registerFacebookuser("fb-token-lucia",
                "{\"id\":\"1\",\"name\":\"Lucía Ferrer\",\"email\":\"lucia.ferrer@example.org\"}");
        Device.waitFor(() -> content(a) instanceof NewsOyentes);
        assertEquals("fb", A.getInstance().getSavedUser().getPost().getCustomFields().getSocial());
        // The floating button on the posts screen opens CreateNewsActivity.
        view(a, R.id.floating_button).performClick();
        Device.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(CreateNewsActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void restoredListenerBlockedByServerIsStoredAndShownLogin() throws Exception {
        Device.reset();
        A app = A.getInstance();
        // A listener stored as enabled (bloqueado no) with Twitter; it is read when the
        // application's onCreate runs again.
        app.getSharedPreferences("oyentes", 0).edit().putString("user", "{\"status\":\"ok\",\"post\":{"
                + "\"title\":\"@brunosalas\",\"custom_fields\":{\"bloqueado\":[\"no\"],\"social\":[\"tw\"],"
                + "\"sid\":[\"7002002\"]}}}").commit();
        app.onCreate();
        MainActivity a = show(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The restored listener counts as signed in, so the menu ends with Cerrar sesión.
        assertTrue(menu(a).contains("Cerrar sesión"));
        Device.tap(a, "Oyentes");
        // After the floating button, the server's answer marks the listener blocked. The login
        // screen shows and the stored listener is no longer enabled.
        view(a, R.id.floating_button).performClick();
        Device.waitFor(() -> content(a) instanceof LoginOyentes);
        assertFalse(app.getSavedUser().getPost().getCustomFields().getEnabled());
    }

    @Test
    public void saveUserNeedsStatusOkAndOnlyNoIsEnabled() throws Exception {
        MainActivity a = show(Device.start());
        ObjectMapper m = new ObjectMapper();
        // A status other than ok only shows a toast: no user is kept and the cover stays.
        A.getInstance().saveUser(m.readValue("{\"status\":\"error\"}", OyentesUser.class), new NewsOyentes(), a);
        assertEquals("No se pudo registrar el usuario", ShadowToast.getTextOfLatestToast());
        assertNull(A.getInstance().getSavedUser());
        assertNull(A.getInstance().getOyentesUser());
        assertTrue(content(a) instanceof Cover);

        // Only the exact value no counts as enabled; No and si do not.
        assertTrue(m.readValue("{\"bloqueado\":[\"no\"]}", CustomFields.class).getEnabled());
        for (String v : new String[]{"No", "si"}) {
            assertFalse(m.readValue("{\"bloqueado\":[\"" + v + "\"]}", CustomFields.class).getEnabled());
        }
    }
}
