/*
 * Lets the logged-in listener write a news item (a title, a text and one photo) and send it to the
 * server as a multipart request. The photo comes from the camera or the gallery; both paths end in
 * setPic, which shows it and leaves mCurrentPhotoPath at the file to upload. That field is saved
 * across recreation of the screen. Sending needs a photo path plus a non-empty title and text, and
 * goes through the Facebook or Twitter upload chosen once in onCreate from the saved user's social
 * field. The upload runs asynchronously and its outcome is only logged.
 */
package com.miralix.app;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.miralix.app.models.OyentesUser;
import com.miralix.app.models.oyentes.NewCreated;
import com.facebook.AccessToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateNewsActivity extends AppCompatActivity {
    private ImageView iv;
    /**
     * Request codes that onActivityResult uses to tell camera results from gallery results.
     */
    public static final int REQUEST_IMAGE = 3;
    public static final int REQUEST_GALLERY = 4;
    private EditText title, content;
    /**
     * File to upload. It is set by createImageFile, a gallery pick or setPic, and cleared when the
     * camera is cancelled; null means there is no photo yet.
     */
    private String mCurrentPhotoPath = null;
    private OyentesUser user;
    /**
     * FACEBOOK or TWITTER, fixed in onCreate by setType.
     */
    private String type;

    public static final String FACEBOOK = "facebook";
    public static final String TWITTER = "twitter";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_news);
        // Reads the user from preferences rather than from the in-memory copy. setType below
        // dereferences it, so a saved user must exist when this screen opens.
        user = A.getInstance().getSavedUser();
        // Back from the camera after the system closed this screen: its photo path comes back.
        if(savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString("photoPath");
        }

        iv = (ImageView) findViewById(R.id.upload_imageview);
        title = (EditText) findViewById(R.id.upload_title);
        content = (EditText) findViewById(R.id.upload_content);

        setType(user);

    }

    /**
     * matches needs the whole social field to equal "fb" to pick Facebook; any other value,
     * including "FB", selects Twitter. A null post, custom fields or social value throws.
     */
    public void setType(OyentesUser user){
        if(user.getPost().getCustomFields().getSocial().matches("fb")){
            type = FACEBOOK;
        }else{
            type = TWITTER;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the photo path when the system destroys the screen while the camera is open;
        // onCreate reads it back.
        outState.putString("photoPath", mCurrentPhotoPath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Dispatches clicks by view id to send, gallery or camera; other ids are ignored.
     */
    public void actions(View v){
        switch(v.getId()){
            case R.id.upload_news:
                uploadNew(type);
                break;
            case R.id.cargar_galeria:
                openGallery();
                break;
            case R.id.cargar_camara:
                openCamera();
                break;
            default:
                break;
        }
    }

    /**
     * A photo path, a title and a text are all required, otherwise a Spanish toast says so. The
     * string switch compares with equals against the two constants, so the default branch runs
     * only for a type other than them.
     */
    public void uploadNew(String type){
        if(!(mCurrentPhotoPath == null) && !title.getText().toString().isEmpty() && !content.getText().toString().isEmpty() ){
            switch(type){
                case FACEBOOK:
                    createNewsByFacebookUser();
                    break;
                case TWITTER:
                    createNewsByTwitterUser();
                    break;
                default:
                    Toast.makeText(this, "News Activity", Toast.LENGTH_SHORT).show();
                    break;
            }
        }else{
            Toast.makeText(getApplicationContext(), "Es requerido el título, descripción y una imagen para poder enviar una noticia", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Does nothing when the device has no camera or no app handles the capture intent. The target
     * file is created first, which also sets mCurrentPhotoPath, and the camera writes the
     * full-size photo into it through EXTRA_OUTPUT. If the file can't be created, the IOException
     * is swallowed and the camera is not opened.
     */
    public void openCamera(){
        if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getPackageManager()) != null){
                File photoFile = null;
                try{
                    photoFile = createImageFile();
                } catch(IOException ex){

                }
                if(photoFile != null){
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));
                    startActivityForResult(takePictureIntent, REQUEST_IMAGE);
                }
            }
        }
    }

    /**
     * Asks a picker app for an image; the reply is a content Uri that onActivityResult turns into
     * a file path.
     */
    public void openGallery() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        galleryIntent.setType("image/*");
        startActivityForResult(galleryIntent,REQUEST_GALLERY);
    }



    /**
     * Creates an empty .jpg in the shared Pictures folder. The name is JPEG_ plus a
     * yyyyMMdd_HHmmss timestamp and an underscore, followed by the unique part createTempFile
     * adds. As a side effect mCurrentPhotoPath points at the new file, which openCamera and setPic
     * both rely on.
     */
    public File createImageFile() throws IOException{
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.
                getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName,".jpg",storageDir);
        mCurrentPhotoPath = image.getAbsolutePath();
        Log.d("Photo path", mCurrentPhotoPath);
        return  image;
    }

    /**
     * Broadcasts a media scan so the camera file shows up in gallery apps; it needs
     * mCurrentPhotoPath to still point at the captured photo.
     */
    private void galleryAddPic(){
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(mCurrentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * Shows the picture scaled to the view and rotated by its EXIF tag. It then writes a PNG copy
     * and, through createImageFile, points mCurrentPhotoPath at that copy, which is the file
     * getImage uploads; if writing the copy fails, the photo itself is uploaded.
     */
    private void setPic(){
        String imagePath = new File(mCurrentPhotoPath).getAbsolutePath();

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the size is read and no pixels, so a large photo is
        // measured without being allocated.
        BitmapFactory.decodeFile(imagePath, bmOptions);
        int photoW = bmOptions.outWidth;

        // Determine how much to scale down the image; before the first layout (a result handed
        // to a screen made again) the view has no width yet, and the screen's width stands in.
        int scaleFactor = Math.max(1, photoW / (iv.getWidth() > 0 ? iv.getWidth() : getResources().getDisplayMetrics().widthPixels));
        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        // Example: a photo 4000 px wide and a view 1080 px wide give 4000 / 1080 = 3 by integer
        // division. A photo narrower than the view gives 0, which Math.max raises to 1, so it is
        // decoded at full size. Only the width is compared.
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, bmOptions);

        //here is the output of the rotated and shrinked Bitmap
        Bitmap rotatedBitmap = bitmap;

        ExifInterface ei;
        try {
            // Orientation is read from the same file just decoded. Only the 90 and 180 tags
            // rotate; any other value keeps the decoded bitmap.
            ei = new ExifInterface(mCurrentPhotoPath);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotatedBitmap = rotateImage(bitmap, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotatedBitmap = rotateImage(bitmap, 90);
                    break;
                default:
                    break;
            }
        }  catch (IOException e) {
            // When the EXIF can't be read, the method returns before showing or copying the
            // picture, so mCurrentPhotoPath stays at the original file and that file is uploaded.
            return;
        }

        iv.setImageBitmap(rotatedBitmap);  // New Image assignment

        try {
            File tempFile = createImageFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            rotatedBitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
            byte[] bmdata = bos.toByteArray();

            FileOutputStream fos = new FileOutputStream(tempFile);
            fos.write(bmdata);
            fos.close();
        } catch (IOException e) {
            Crashlytics.log("IOException on thumbnail creation");
            // The copy failed: the photo itself is uploaded instead.
            mCurrentPhotoPath = imagePath;
        }
    }

    /**
     * Returns a rotated copy drawn with filtering and recycles source, so callers must use only
     * the returned bitmap afterwards, as setPic does.
     */
    private static Bitmap rotateImage(Bitmap source, int angle) {
        Bitmap retVal;

        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        retVal = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        source.recycle();
        return retVal;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Camera success: the file created in openCamera already holds the photo.
        if (REQUEST_IMAGE == requestCode && resultCode == RESULT_OK){
            galleryAddPic();
            setPic();
        } else if(REQUEST_IMAGE == requestCode){
            // Camera cancelled or failed. openCamera had already pointed the path at the new,
            // empty file, so it is cleared; a photo chosen earlier is forgotten too, and uploadNew
            // will ask for one again.
            mCurrentPhotoPath = null;
        } else if(REQUEST_GALLERY == requestCode && resultCode == RESULT_OK){

            // With RESULT_OK the reply is expected to carry a Uri. Its MediaStore DATA column
            // gives a file path that BitmapFactory and the upload can open.
            Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            String picked = null;
            if(cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                picked = cursor.getString(columnIndex);
            }
            if(cursor != null) {
                cursor.close();
            }
            // No cursor, no row or no path in it: the pick is dropped and an earlier photo stays.
            if(picked != null) {
                mCurrentPhotoPath = picked;
                setPic();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create_news, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                retValue = true;
                break;
            case R.id.action_enviar:
                uploadNew(type);
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    public void createNewsByTwitterUser(){
        // Drops the first character of the post title; for example "xname" gives "name". An empty
        // title throws.
        String username = user.getPost().getTitle().substring(1);
        String userId = user.getPost().getCustomFields().getSid();
        String titleS = title.getText().toString();
        String contentS = content.getText().toString();

        // The photo goes as a file part and each string as a text/plain part.
        Call<NewCreated> newCreatedCall = A.getInstance().getOyentesPixmentaEndPoint().createTwNew(
                getImage(),
                getStringToRequest(username),
                getStringToRequest(userId),
                getStringToRequest(titleS),
                getStringToRequest(contentS)
        );
        // Runs asynchronously and both callbacks only log, so the screen stays open and the user
        // sees no result. Any HTTP reply, including an error status, lands in onResponse.
        newCreatedCall.enqueue(new Callback<NewCreated>() {
            @Override
            public void onResponse(Call<NewCreated> call, Response<NewCreated> response) {
                Log.e("createdByTwitterUser","onResponse");
            }

            @Override
            public void onFailure(Call<NewCreated> call, Throwable t) {
                Log.e("createdByTwitterUser","onFailure");
            }
        });
    }

    public void createNewsByFacebookUser(){
        // getCurrentAccessToken returns null when no Facebook session exists, and the token is
        // read from it right below, so such a session must exist.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        String titleS = title.getText().toString();
        String contentS = content.getText().toString();

        Call<NewCreated> newCreatedCall = A.getInstance().getOyentesPixmentaEndPoint().createFbNew(
                getImage(),
                getStringToRequest(accessToken.getToken()),
                getStringToRequest(titleS),
                getStringToRequest(contentS)
        );

        // As with the Twitter call, the outcome is only logged.
        newCreatedCall.enqueue(new Callback<NewCreated>() {
            @Override
            public void onResponse(Call<NewCreated> call, Response<NewCreated> response) {
                Log.e("createNewsByFbUser","onResponse");
            }

            @Override
            public void onFailure(Call<NewCreated> call, Throwable t) {
                Log.e("createNewsByFbUser","onFailure");
            }
        });
    }

    public RequestBody getImage(){
        File attachment = new File(mCurrentPhotoPath);
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"),attachment);
        return requestBody;

    }

    /**
     * Wraps a string as a text/plain part body.
     */
    public RequestBody getStringToRequest(String content){
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), content);
        return requestBody;
    }
}
