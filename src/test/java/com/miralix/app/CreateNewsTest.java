/*
 * Drives CreateNewsActivity as a stored listener. The post JSON is written to the oyentes
 * preferences before setup, and a photo comes from the gallery or from a camera intent. After
 * sending, the test waits for the log tag of that login kind and reads the first row of
 * NewsOyentes back. A third test destroys the activity while the camera is out and checks that the
 * photo still appears. The backend is stopped around each test so that one test's upload does not
 * reach the next.
 */
package com.miralix.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.miralix.app.fragments.NewsOyentes;
import com.miralix.backend.Backend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CreateNewsTest {

    /**
     * A Twitter listener's post: its social list holds tw and it carries a sid.
     */
    private static final String TOMAS = "{\"title\":\"@tomasrey\",\"custom_fields\":{\"social\":[\"tw\"],\"sid\":[\"7001001\"]}}";

    @After
    public void dropUploads() {
        Backend.stop(); // the next start serves the data files only
    }

    /** The media store: starting the camera has it scan the target file; it hands it back as is. */
    public static class Media extends ContentProvider {
        /**
         * Answers the activity's call with a file URI for the path it was given.
         */
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Opens the screen as the stored listener whose "post" is given. */
    private static ActivityController<CreateNewsActivity> open(String post) {
        // Stopped first so that Device.reset starts a fresh backend; the preference is written
        // with commit before setup so that onCreate reads it.
        Backend.stop();
        Device.reset();
        A.getInstance().getSharedPreferences("oyentes", 0).edit()
                .putString("user", "{\"status\":\"ok\",\"post\":" + post + "}").commit();
        return Robolectric.buildActivity(CreateNewsActivity.class).setup();
    }

    /** Taps the camera button with a camera app there; the photo it takes goes to the file returned. */
    private static File camera(CreateNewsActivity c) {
        // The provider, the camera feature and an app that resolves ACTION_IMAGE_CAPTURE are all
        // set before the tap.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        shadowOf(c.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camara";
        camera.activityInfo.name = "camara.Foto";
        shadowOf(c.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        c.findViewById(R.id.cargar_camara).performClick();
        // peek leaves the intent queued, so a test can still take it with
        // getNextStartedActivityForResult and answer it.
        Intent take = shadowOf(c).peekNextStartedActivityForResult().intent;
        // EXTRA_OUTPUT is a file URI; its path is where the photo must be written.
        return new File(((Uri) take.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
    }

    /** Writes a 40x20 JPEG whose EXIF orientation says "turn 90°". */
    private static File photo(File f) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            // 40x20, so a 90° turn shows as 20 wide by 40 high.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The orientation is written after the JPEG and saveAttributes rewrites the file with it.
        ExifInterface exif = new ExifInterface(f.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        return f;
    }

    private static void send(CreateNewsActivity c, String title, String tag) throws Exception {
        ((EditText) c.findViewById(R.id.upload_title)).setText(title);
        ((EditText) c.findViewById(R.id.upload_content)).setText("Desde la mañana.");
        c.findViewById(R.id.upload_news).performClick();
        // Each login kind logs under its own tag; waitFor throws after 20 s if the tag never
        // appears.
        Device.waitFor(() -> !ShadowLog.getLogsForTag(tag).isEmpty());
    }

    /** Title and author of the first post NewsOyentes shows once the launcher has settled. */
    private static List<String> newest() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.waitFor(() -> ShadowLog.getLogsForTag("onResponse").size() == 2); // the cover's pages
        a.changeFragment(new NewsOyentes());
        // Waits until the list exists and its adapter holds four rows; texts reads them in layout
        // order, so index 0 is the top row.
        Device.waitFor(() -> {
            RecyclerView list = (RecyclerView) a.findViewById(R.id.news_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 4;
        });
        return Arrays.asList(Device.texts(a.findViewById(R.id.news_list), R.id.news_title).get(0),
                Device.texts(a.findViewById(R.id.news_list), R.id.taxonomy).get(0));
    }

    @Test
    public void twitterListenerSendsGalleryPhotoTurnedByExif() throws Exception {
        CreateNewsActivity c = open(TOMAS).get();
        // A one-element array lets the cursor, built now, return a path that is set later.
        String[] path = {null};
        Uri picked = Uri.parse("content://fotos/7");
        // Only picked gets a cursor; the first pick below asks for a URI with none.
        shadowOf(c.getContentResolver()).setCursor(picked, new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnIndex(String name) { return 0; }
            public String getString(int i) { return path[0]; }
            public void close() { }
        });
        // picks with no cursor, then with no path: nothing is picked
        c.onActivityResult(CreateNewsActivity.REQUEST_GALLERY, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://fotos/6")));
        // path[0] is still null here, so this pick yields no photo either, and sending is refused
        // with the toast.
        c.onActivityResult(CreateNewsActivity.REQUEST_GALLERY, Activity.RESULT_OK, new Intent().setData(picked));
        c.findViewById(R.id.upload_news).performClick();
        assertEquals("Es requerido el título, descripción y una imagen para poder enviar una noticia",
                ShadowToast.getTextOfLatestToast());

        path[0] = photo(File.createTempFile("foto", ".jpg")).getPath();
        c.findViewById(R.id.cargar_galeria).performClick();
        // getNext takes the pick intent off the queue; receiveResult delivers the result to the
        // activity's onActivityResult.
        Intent pick = shadowOf(c).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Bitmap shown = ((BitmapDrawable) ((ImageView) c.findViewById(R.id.upload_imageview)).getDrawable()).getBitmap();
        // The 40x20 source turned by its EXIF tag: width and height swap.
        assertEquals(20, shown.getWidth());
        assertEquals(40, shown.getHeight());

        send(c, "Árbol caído en la ruta", "createdByTwitterUser");
        // The sent post must be the newest row, with the listener's name as its taxonomy.
        assertEquals(Arrays.asList("Árbol caído en la ruta", "Tomás Rey"), newest());
    }

    @Test
    public void facebookListenerSendsCameraPhotoWithToken() throws Exception {
        CreateNewsActivity c = open("{\"title\":\"Lucía Ferrer\",\"custom_fields\":{\"social\":[\"fb\"]}}").get();
        // Set as the current Facebook token before sending, so the upload can carry it.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-lucia", FacebookSdk.getApplicationId(),
                "100200300", null, null, null, null, null));
        photo(camera(c));
        // The camera answers with no data; the photo is read from the file the activity named.
        shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(20, ((BitmapDrawable) ((ImageView) c.findViewById(R.id.upload_imageview)).getDrawable())
                .getBitmap().getWidth());

        send(c, "Semáforo apagado", "createNewsByFbUser");
        assertEquals(Arrays.asList("Semáforo apagado", "Lucía Ferrer"), newest());
    }

    @Test
    public void cameraPhotoShownOnScreenMadeAgainAfterSystemClosedIt() throws Exception {
        // The activity's state is saved and it is destroyed while the camera is out, then a new
        // instance is made from that bundle.
        ActivityController<CreateNewsActivity> closed = open(TOMAS);
        photo(camera(closed.get()));
        Bundle state = new Bundle();
        // State is saved between stop and destroy, so the bundle holds what the camera step
        // stored.
        closed.pause().stop().saveInstanceState(state).destroy();
        ActivityController<CreateNewsActivity> again = Robolectric.buildActivity(CreateNewsActivity.class)
                .create(state).start().restoreInstanceState(state).postCreate(state);
        again.get().onActivityResult(CreateNewsActivity.REQUEST_IMAGE, Activity.RESULT_OK, null); // before its layout
        again.resume().visible();
        // A width of 20 shows that the turned photo reached the new instance, so the target file
        // came through the saved state.
        assertEquals(20, ((BitmapDrawable) ((ImageView) again.get().findViewById(R.id.upload_imageview)).getDrawable())
                .getBitmap().getWidth());
    }
}
