/*
 * Edits an existing classified ad on an Android screen. It fills the title, description, price and
 * category from the launching intent, then again from a Volley request; it lets the user add
 * photos by camera or by a multiple-pick gallery intent, remove a photo by tapping it, and post
 * the edited text fields. Photo paths collect in selectedPaths and UploadImageTask sends them one
 * at a time: each finished task advances uploadIndex and starts the next. The load, upload and
 * delete replies each rebuild the thumbnail strip from a comma-separated list of image names, and
 * the imageCount from the same reply decides whether thumbnails can be tapped for deletion. Camera
 * use is gated by runtime permissions, and the permission callback either launches the camera or
 * explains the denial.
 */
package com.sytenex;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * All form, upload and permission state lives in instance fields of this activity. The inner
 * AsyncTask classes reach that state through the enclosing instance. Each task makes its network
 * call on a worker thread and touches views only in onPostExecute, which runs on the main thread.
 */
public class Edit_Ad_Page extends Activity {
    ImageView addPhotoButton;
    LinearLayout imageHolderLayout;
    public static final String TAG = Edit_Ad_Page.class
            .getSimpleName();
    FrameLayout cameraIconFrame;
    Button submitButton;
    TextView spinnerTextView;
    /**
     * Target prepared by launchCamera for a capture. It is saved and restored under the "file_uri"
     * key, so it survives the activity being recreated while the camera app is in front.
     */
    private Uri photoUri;
    EditText priceInput;
    EditText titleInput;
    EditText descriptionInput;
    private ImageLoader imageLoader;
    ImageView backArrow;
    /**
     * These four hold the trimmed form values that submitAd captures just before it starts
     * SubmitEditTask. submitEdit reads them on the worker thread, so they must be set before
     * execute is called.
     */
    String titleText;
    String descriptionText;
    String priceText;
    String categoryText;
    String savedTitle;
    String savedPrice;
    String savedDescription;
    String savedCategory;
    LinearLayout imageListLayout;
    /**
     * Comma-separated image names from the last load reply, split there to build one thumbnail per
     * name.
     */
    String savedImageNames;
    SharedPreferences countPrefs;
    /**
     * Name of the image the delete request sends. deleteImage reads this field instead of taking a
     * parameter, so it must hold the tapped name before DeleteImageTask starts.
     */
    String imageToDelete;

    /**
     * Sends a multipart POST with the ad id and one image name, then rebuilds the thumbnail strip
     * from the names the server still lists for the ad.
     */
    private class DeleteImageTask extends AsyncTask {
        /**
         * Any exception, including a network failure, is swallowed and leaves the result null.
         * handleResponse treats null as no reply and changes nothing.
         */
        private String deleteImage() {
            String serverResponse = null;
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("https://www.classifieds.example/app/delete_image.php");
                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                // Both values are read from the activity when the request is built, on the worker
                // thread, not when the task is created.
                entity.addPart("ad_id", new StringBody(Edit_Ad_Page.this.adId));
                entity.addPart("img_del", new StringBody(Edit_Ad_Page.this.imageToDelete));
                httppost.setEntity(entity);
                serverResponse = EntityUtils.toString(httpclient.execute(httppost).getEntity());
            } catch (Exception e) {
            }
            return serverResponse;
        }

        /**
         * The params are ignored; everything the request needs comes from activity fields.
         */
        protected String runInBackground(String... params) {
            return deleteImage();
        }

        protected void handleResponse(String response) {
            super.onPostExecute(response);
            // With a null response the current thumbnails and imageCount stay as they are, and no
            // message is shown.
            if (response != null) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    boolean error = jsonObj.getBoolean("error");
                    // Img_count and all_image_name are read before the error flag is checked. A
                    // reply missing either key therefore lands in the catch and shows the
                    // exception message, not the "Image not deleted" toast.
                    Edit_Ad_Page.this.imageCount = jsonObj.getInt("Img_count");
                    String[] imageNames = jsonObj.getString("all_image_name").split(",");
                    if (!error) {
                        Edit_Ad_Page.this.imageListLayout.removeAllViews();
                        for (int i = 0; i < imageNames.length; i++) {
                            // The thumbnail URL inserts "_m" before each dot of the stored name,
                            // so "car.jpg" becomes "car_m.jpg". An empty name list still splits
                            // into one empty entry, which adds one view.
                            String url = "https://img.classifieds.example/images/" + imageNames[i].replace(".", "_m.");
                            final NetworkImageView imageView = new NetworkImageView(Edit_Ad_Page.this);
                            // Each thumbnail gets a fixed 240 by 1000 pixel size and a 15 pixel
                            // left margin separating it from the previous one.
                            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(240, 1000);
                            ll.setMargins(15, 0, 0, 0);
                            imageView.setLayoutParams(ll);
                            // The explicit get uses edit_camera_icon as both the loading and the
                            // error image, so that drawable shows until the download succeeds.
                            // setImageUrl then binds the view to the same URL through the same
                            // loader.
                            Edit_Ad_Page.this.imageLoader = ImageLoaderHolder.getInstance(Edit_Ad_Page.this.getApplicationContext()).getImageLoader();
                            Edit_Ad_Page.this.imageLoader.get(url, ImageLoader.getImageListener(imageView, R.drawable.edit_camera_icon, R.drawable.edit_camera_icon));
                            imageView.setImageUrl(url, Edit_Ad_Page.this.imageLoader);
                            // The tag keeps the name without "_m". That is the form the delete
                            // request expects, and the click handler reads it back from the tag.
                            imageView.setTag(imageNames[i]);
                            Edit_Ad_Page.this.imageListLayout.addView(imageView);
                            // Deletion is offered only while more than one image exists. With
                            // Img_count 1 the single thumbnail gets no click listener, so the last
                            // photo cannot be removed from this page.
                            if (Edit_Ad_Page.this.imageCount > 1) {
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The field is written here and again inside
                                        // showDeleteDialog. In both places it holds the tapped
                                        // name before Delete can be chosen.
                                        imageToDelete = String.valueOf(imageView.getTag());

                                        showDeleteDialog(imageToDelete);
                                    }
                                });
                            }
                        }
                    } else {
                        Toast.makeText(Edit_Ad_Page.this, "Image not deleted", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(Edit_Ad_Page.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * execute(new String[0]) passes that String array itself as the varargs array, so the cast
         * to String[] succeeds. A call that built an Object[] from separate arguments would throw
         * ClassCastException here.
         */
        @Override
        protected Object doInBackground(Object... params) {
            return runInBackground((String[])params);
        }

        @Override
        protected void onPostExecute(Object response) {
            // onPostExecute runs on the main thread, which is why handleResponse may change views
            // and show toasts.
            handleResponse((String)response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Shows Delete and Cancel as a list. Delete sends an analytics event and starts
     * DeleteImageTask; Cancel sends an event and dismisses. Choices are matched by their text, so
     * the strings in items must match the literals compared below.
     */
    private void showDeleteDialog(final String img) {
        imageToDelete = img;
        final CharSequence[] items = {"Delete", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete Photo");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Delete")) {
                    Edit_Ad_Page.this.tracker.send(new HitBuilders.EventBuilder().setCategory("Ad Editing").setAction("Uploaded Image").setLabel("Delete").build());
                    // The empty String array exists only so doInBackground has a String[] to cast;
                    // the task takes no real arguments.
                    new DeleteImageTask().execute(new String[0]);
                } else if (items[item].equals("Cancel")) {
                    Edit_Ad_Page.this.tracker.send(new HitBuilders.EventBuilder().setCategory("Ad Editing").setAction("Uploaded Image").setLabel("Cancel").build());
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Number of images the server last reported in a load, upload or delete reply. Thumbnails are
     * tappable only when it exceeds 1.
     */
    int imageCount;
    /**
     * Comma-separated names from the launching intent. They are forwarded to the category screen
     * and stored under "filepath_single".
     */
    String imageNames;
    /**
     * Ad id from the intent. The load, submit, upload and delete requests all identify the ad with
     * it.
     */
    String adId;
    /**
     * Analytics tracker set in onCreate. The dialogs and buttons send events through it, so it
     * must exist before any of them can be clicked.
     */
    Tracker tracker;

    /**
     * Three-item chooser, and each choice sends an analytics event first. Camera goes through
     * checkCameraPermission, which either launches the camera now or leaves that to the permission
     * callback. Gallery starts the multiple-pick intent, whose result returns under
     * PICK_IMAGE_MULTIPLE. Cancel only dismisses the dialog.
     */
    private void showAddPhotoDialog() {
        final CharSequence[] items = {"Camera", "Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo");
        builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int item) {
                        if (items[item].equals("Camera")) {
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Ad Editing")
                                    .setAction("Upload Image")
                                    .setLabel("Camera")
                                    .build());
                            checkCameraPermission();
                        } else if (items[item].equals("Gallery")) {
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Ad Editing")
                                    .setAction("Upload Image")
                                    .setLabel("Gallery")
                                    .build());
                            // Handled by whichever installed app registers this action. Its result
                            // must carry the chosen file paths as the "all_path" string array that
                            // onActivityResult reads.
                            Intent intent = new Intent(
                                    "luminous.ACTION_MULTIPLE_PICK");
                            startActivityForResult(intent,
                                    PICK_IMAGE_MULTIPLE);
                        } else if (items[item].equals("Cancel")) {
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Ad Editing")
                                    .setAction("Upload Image")
                                    .setLabel("Cancel")
                                    .build());
                            dialog.dismiss();
                        }
                    }
                }
        );
        builder.show();
    }

    /**
     * CAMERA and storage are checked. When one is missing, camera and storage permissions are
     * requested together and false is returned; the camera is then started from
     * onRequestPermissionsResult.
     * Both rationale branches make the same request.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean checkCameraPermission() {
        // Before API 23 permissions are granted at install time, so the camera starts without any
        // check.
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= Build.VERSION_CODES.M) {
            // A request is made when either permission is missing. Three permissions are requested
            // together under PERMISSIONS_REQUEST_CAMERA, and onRequestPermissionsResult requires
            // all of them to be granted.
            if (ContextCompat.checkSelfPermission(Edit_Ad_Page.this,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(Edit_Ad_Page.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        Edit_Ad_Page.this,
                        Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(
                            Edit_Ad_Page.this,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                            PERMISSIONS_REQUEST_CAMERA);
                } else {
                    ActivityCompat.requestPermissions(
                            Edit_Ad_Page.this,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                            PERMISSIONS_REQUEST_CAMERA);
                }
                return false;
            } else {
                // With both permissions held, the camera starts here and execution falls through
                // to the final return true.
                launchCamera();
            }
        } else {
            launchCamera();
            return true;
        }
        return true;
    }

    /**
     * Builds a File in a dot-prefixed ".CIImages" folder under the shared Pictures directory,
     * creating the folder if it is missing. The name is IMG_ plus a timestamp to the second in the
     * default locale, so two captures in the same second get the same name. Returns null when the
     * folder cannot be created or the type is not MEDIA_TYPE_IMAGE. Nothing is written to disk
     * here.
     */
    private static File createImageFile(int type) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ".CIImages");
        File mediaFile = null;
        if (mediaStorageDir.exists()
                || mediaStorageDir.mkdirs()) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                    Locale.getDefault()).format(new Date());
            if (type == MEDIA_TYPE_IMAGE) {
                mediaFile = new File(mediaStorageDir.getPath()
                        + File.separator + "IMG_" + timeStamp + ".jpg");
            }
        }
        return mediaFile;
    }

    public Uri fileUri(int type) {
        return Uri.fromFile(createImageFile(type));
    }

    /**
     * Content URI through FileProvider with the authority "com.sytenex". The manifest must declare
     * a provider with that authority whose paths cover the capture folder, or getUriForFile throws
     * IllegalArgumentException.
     */
    public Uri fileProviderUri(int type) {
        return FileProvider.getUriForFile(getApplicationContext(), "com.sytenex", createImageFile(type));
    }
    /**
     * Saves the camera bitmap into the MediaStore image collection under the title "Title". It
     * returns the content URI parsed from the string insertImage gives back, which
     * getRealPathFromUri then turns into a file path.
     */
    public Uri insertBitmapUri(Context context, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }
    /**
     * Returns the DATA column of the first row, the file path that UploadImageTask later decodes.
     * It expects the query to find a row for the URI that was just inserted.
     */
    public String getRealPathFromUri(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri,
                null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        return cursor.getString(idx);
    }

    /**
     * Prepares photoUri and starts the camera app. The capture result returns to onActivityResult
     * under CAMERA_CAPTURE_IMAGE_REQUEST_CODE.
     */
    private void launchCamera() {
        //camera intent
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
            photoUri = fileProviderUri(MEDIA_TYPE_IMAGE);
        } else {
            photoUri = fileUri(MEDIA_TYPE_IMAGE);
        }
        // Lets the receiving camera app read through a content URI that this intent grants.
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(takePictureIntent,
                CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }

    /**
     * Returns true when fine location is already granted or the device is below API 23. Otherwise
     * it requests fine and coarse location under PERMISSIONS_REQUEST_LOCATION and returns false,
     * leaving the outcome to onRequestPermissionsResult. Both rationale branches make the same
     * request. In this class its only caller is the location retry dialog.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean checkLocationPermission() {
        boolean ret = false;
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(Edit_Ad_Page.this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        Edit_Ad_Page.this,
                        android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                    ActivityCompat.requestPermissions(
                            Edit_Ad_Page.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                            PERMISSIONS_REQUEST_LOCATION);
                } else {
                    ActivityCompat.requestPermissions(
                            Edit_Ad_Page.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                            PERMISSIONS_REQUEST_LOCATION);
                }
                ret = false;
            }
            else {
                ret = true;
            }
        }
        else {
            ret = true;
        }
        return ret;
    }

    /**
     * Image count string from the intent. It is forwarded to the category screen and saved under
     * "counts".
     */
    String imageCountText;
    /**
     * File path of the latest camera capture. It stays null until a photo is taken, and is
     * forwarded to the category screen.
     */
    String photoPath=null;
    String filePath;
    /**
     * Both are set from the category result: parentCategory is the first path segment and
     * categoryName the part after "##".
     */
    String parentCategory;
    String categoryName;
    String uploadState= null;
    /**
     * Every local image path queued for upload, in the order added. Entries are never removed, and
     * uploadIndex points at the next one to send.
     */
    public ArrayList<String> selectedPaths = new ArrayList<String>();
    /**
     * Checks run in order and stop at the first failure: title and description both empty, then
     * price empty, then category empty, then title under 10 or description under 20 characters
     * after trimming. For example, an empty title with a 25-character description passes the first
     * check and fails the length check with "Minimum characters required". SubmitEditTask starts
     * only when every check passes.
     */
    private void submitAd(){
        this.titleText = this.titleInput.getText().toString().trim();
        this.descriptionText = this.descriptionInput.getText().toString().trim();
        this.priceText = this.priceInput.getText().toString().trim();
        this.categoryText = this.categoryInput.getText().toString().trim();
        if (this.titleText.isEmpty() && this.descriptionText.isEmpty()) {
            Toast alert_context = Toast.makeText(this, "All fields are mandatory", Toast.LENGTH_LONG);
            alert_context.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
            alert_context.show();
        } else if (this.priceText.isEmpty()) {
            Toast alert_price = Toast.makeText(this, "All fields are mandatory", Toast.LENGTH_LONG);
            alert_price.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
            alert_price.show();
        } else if (this.categoryText.isEmpty()) {
            Toast alert_category = Toast.makeText(this, "All fields are mandatory", Toast.LENGTH_LONG);
            alert_category.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
            alert_category.show();
        } else if (this.titleText.length() < 10 || this.descriptionText.length() < 20) {
            Toast min = Toast.makeText(this, "Minimum characters required", Toast.LENGTH_LONG);
            min.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
            min.show();
        } else {
            new SubmitEditTask().execute(new String[0]);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            // The captured bitmap is taken from the result's "data" extra, written to the
            // MediaStore and resolved to a file path that can be queued for upload.
            Bitmap photo = (Bitmap) data.getExtras().get("data");

            Uri uri = insertBitmapUri(getApplicationContext(), photo);
            photoPath = getRealPathFromUri(uri);

            // The single path reaches selectedPaths through a one-element list, so the loop adds
            // exactly that path.
            ArrayList newArray = new ArrayList();
            newArray.add(photoPath);
            for (int i=0; i<newArray.size();i++){
                selectedPaths.add(newArray.get(i).toString());
            }

            // The upload starts at uploadIndex, not at the new path's position. For example, with
            // two photos already sent, uploadIndex is 2 and the new path sits at index 2, so it
            // goes up as "camera2.jpg". Any later uploads that this task chains use "gallery"
            // names.
            new UploadImageTask().execute(uploadIndex + "", "camera"+uploadIndex+".jpg");

        } else if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            // Any result other than OK or CANCELED for the camera request is reported as a failed
            // capture.
            if (resultCode == Activity.RESULT_CANCELED) {
                // user cancelled Image capture
                Toast.makeText(getApplicationContext(),
                        "User cancelled image capture", Toast.LENGTH_SHORT)
                        .show();
            } else {
                // failed to capture image
                Toast.makeText(getApplicationContext(),
                        "Sorry! Failed to capture image", Toast.LENGTH_SHORT)
                        .show();
            }
        } else if (requestCode == PICK_IMAGE_MULTIPLE && resultCode == Activity.RESULT_OK) {
            // The picker returns file paths under "all_path", and each is appended in order. One
            // task then starts at uploadIndex and the rest follow through the chain in
            // handleResponse. With uploadIndex 0 and three paths, tasks for 0, 1 and 2 run one
            // after another, named gallery0.jpg to gallery2.jpg.
            String[] imagesPathList = data.getStringArrayExtra("all_path");
            List<String> imagesPathListArray = new ArrayList<String>(Arrays.asList(imagesPathList));
            for (int i = 0; i < imagesPathListArray.size(); i++) {
                selectedPaths.add(imagesPathListArray.get(i).toString());
            }
            new UploadImageTask().execute(uploadIndex + "", "gallery"+uploadIndex+".jpg");
        } else if (requestCode == PICK_IMAGE_MULTIPLE && resultCode == Activity.RESULT_CANCELED) {
            // gallery pick cancelled: nothing to do
        } else if (requestCode == CATEGORY && resultCode == Activity.RESULT_OK) {
            // The value must contain "##" with the parent path before it. "Vehicles/Cars ## Sedan"
            // gives categoryName "Sedan" and parentCategory "Vehicles". Only categoryName goes
            // into the field, and that text is what submitAd validates and sends.
            String category = data.getExtras().get("category").toString();
            String parCat[] = category.split("##");
            String cat_name=parCat[1];
            String cat_parent=parCat[0];
            String category_parent[]=cat_parent.trim().split("/");
            categoryName = cat_name.trim();
            parentCategory = category_parent[0].trim();
            categoryInput.setText(categoryName);
        }
    }

    /**
     * Holds the category text. It is hidden in onCreate, yet its text is what submitAd checks and
     * SubmitEditTask sends as the category.
     */
    TextView categoryInput;
    private String[] categoryNames = {"  Cars & Bikes", "  Electronics & Computers", "  Fashion & Lifestyle", "  Furniture & Accessories", "  Home Appliances", "  Mobile Phones", "  Real Estate", "  Other"};
    /**
     * These preference fields and countPrefs all hold the same default preferences, so only the
     * keys used in the category click handler keep their values apart.
     */
    SharedPreferences filepathSinglePrefs;
    SharedPreferences titlePrefs;
    SharedPreferences descriptionPrefs;
    SharedPreferences pricePrefs;
    SharedPreferences multiplePathPrefs;
    /**
     * Sets the layout and analytics, finds the views, fills the form from the intent extras,
     * starts loadAdDetails, and then wires the listeners. The load reply arrives later and
     * overwrites the values taken from the extras.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ae);
        AppController application = (AppController) getApplication();
        // The tracker comes from the application object. A screen-view hit is sent and advertising
        // id collection is enabled before any listener can send events.
        tracker = application.getTracker(AppController.TrackerId.APP_TRACKER);
        tracker.setScreenName("Edit_Ad_Page");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        tracker.enableAdvertisingIdCollection(true);
        backArrow = (ImageView) findViewById(R.id.a_01_back);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Ad Editing")
                        .setAction("Back Arrow")
                        .build());
                Edit_Ad_Page.this.onBackPressed();
            }
        });
        filepathSinglePrefs = PreferenceManager.getDefaultSharedPreferences(this);
        multiplePathPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        titlePrefs = PreferenceManager.getDefaultSharedPreferences(this);
        descriptionPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        pricePrefs = PreferenceManager.getDefaultSharedPreferences(this);
        countPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        imageHolderLayout = (LinearLayout) findViewById(R.id.ll_multi_img_holder);
        imageListLayout = (LinearLayout) findViewById(R.id.ll_multi_img_holder1);
        cameraIconFrame = (FrameLayout) findViewById(R.id.camera_ico1);
        submitButton = (Button) findViewById(R.id.btn_submit);
        addPhotoButton = (ImageView) findViewById(R.id.iv_multi_img2);
        spinnerTextView = (TextView) findViewById(R.id.spinner1);
        priceInput = (EditText) findViewById(R.id.selling_price);
        titleInput = (EditText) findViewById(R.id.title);
        Intent intent = getIntent();
        if (filePath != null) {
            filePath = intent.getStringExtra("filePath");
        }
            // adId must be read before loadAdDetails runs, because the request URL is built from
            // it.
            adId = intent.getStringExtra("ad_id");

        imageCountText = intent.getStringExtra("count");
        imageNames = intent.getStringExtra("imag_name");
        // Exceptions while copying the extras into the views are swallowed, so onCreate always
        // goes on to loadAdDetails and the listener setup.
        try {
            savedPrice = intent.getStringExtra("price");
            priceInput.setText(savedPrice);
            savedTitle = intent.getStringExtra("title");
            titleInput.setText(savedTitle);
            savedDescription = intent.getStringExtra("description");
            // The description arrives as HTML and fromHtml turns its markup into styled text. The
            // later submit reads the editor's plain string without the tags.
            Spanned html = Html.fromHtml(savedDescription);
            descriptionInput.setText(html);
            savedCategory = intent.getStringExtra("al_cat");
            categoryInput.setText(savedCategory);
        }catch (Exception e){

        }
        // Queues the request now. Volley delivers the reply later on the main thread, replacing
        // the values from the extras with the server's.
        loadAdDetails();
        this.addPhotoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Ad Editing")
                        .setAction("Upload Image")
                        .build());
                uploadState="fulfilled";
                showAddPhotoDialog();
            }
        });
        this.titleInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TextView titlecount = (TextView) Edit_Ad_Page.this.findViewById(R.id.titlecount);
                TextView titlecount1 = (TextView) Edit_Ad_Page.this.findViewById(R.id.titlecount1);
                TextView title_error = (TextView) Edit_Ad_Page.this.findViewById(R.id.titleerror);
                // The counter updates up to 100 characters. At 10 or more, the error is cleared
                // and the count moves to titlecount1; below 10, titlecount shows it with the
                // error. For example, 9 characters shows "9/100" and the message.
                if (s.length() <= 100) {
                    titlecount.setText((s.length() + 0) + "/100");
                }
                int length = Edit_Ad_Page.this.titleInput.getText().toString().length();
                if (length >= 10) {
                    title_error.setText("");
                    titlecount1.setVisibility(View.VISIBLE);
                    titlecount.setVisibility(View.GONE);
                    titlecount1.setText((s.length() + 0) + "/100");
                    return;
                }
                titlecount1.setVisibility(View.GONE);
                titlecount.setVisibility(View.VISIBLE);
                titlecount.setText((s.length() + 0) + "/100");
                title_error.setText("Min 10 characters required");
            }
        });
        // Checks the 10-character minimum again when the field loses focus, which also covers
        // leaving the field without typing.
        this.titleInput.setOnFocusChangeListener(this.titleFocusListener);

        this.descriptionInput = (EditText) findViewById(R.id.desc);
        this.descriptionInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TextView desc_count = (TextView) Edit_Ad_Page.this.findViewById(R.id.desccount);
                TextView desc_count1 = (TextView) Edit_Ad_Page.this.findViewById(R.id.desccount1);
                TextView desc_error = (TextView) Edit_Ad_Page.this.findViewById(R.id.descerror);
                // Works like the title watcher with a 20-character minimum and a 1600 counter. 19
                // characters shows "19/1600" in desccount with the error; 20 shows the count in
                // desccount1 and clears the error. Above 1600 this first counter stops changing,
                // but the branch below still writes the full count.
                if (s.length() <= 1600) {
                    desc_count.setText((s.length() + 0) + "/1600");
                }
                int length = Edit_Ad_Page.this.descriptionInput.getText().toString().length();
                if (length >= 20) {
                    desc_error.setText("");
                    desc_count1.setVisibility(View.VISIBLE);
                    desc_count.setVisibility(View.GONE);
                    desc_count1.setText((s.length() + 0) + "/1600");
                    return;
                }
                desc_error.setText("Min 20 characters required");
                desc_count1.setVisibility(View.GONE);
                desc_count.setVisibility(View.VISIBLE);
                desc_count.setText((s.length() + 0) + "/1600");
            }
        });
        this.descriptionInput.setOnFocusChangeListener(this.descriptionFocusListener);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_linear_category);
        this.categoryInput = (TextView) findViewById(R.id.spinner2);
        // Both category views start hidden, so the click listener below fires only if they are
        // made visible. Until then the category comes from the extras and the load reply.
        linearLayout.setVisibility(View.GONE);
        this.categoryInput.setVisibility(View.GONE);
        this.categoryInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current form goes to the category listing as extras and is also committed
                // synchronously to the default preferences under "filepath_single",
                // "filepath_multiple", "title", "price", "description" and "counts". The title
                // travels under the "tittle" key, while "title" carries a fixed string, so the
                // listing must read these exact keys. Its result returns under CATEGORY.
                Intent intent = new Intent(Edit_Ad_Page.this, Sell_Category_listing.class);
                intent.putExtra("description", descriptionInput.getText().toString());
                intent.putExtra("price", priceInput.getText().toString());
                intent.putExtra("tittle", titleInput.getText().toString());
                intent.putExtra("counts", imageCountText);
                intent.putExtra("photopath", photoPath);
                intent.putExtra("filepath",imageNames);
                intent.putExtra("title", "Sam Sample");
                intent.putExtra("CatID", "0");

                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                filepathSinglePrefs.edit().putString("filepath_single", imageNames).commit();
                multiplePathPrefs.edit().putString("filepath_multiple",photoPath).commit();
                titlePrefs.edit().putString("title", titleInput.getText().toString()).commit();
                pricePrefs.edit().putString("price",priceInput.getText().toString()).commit();
                descriptionPrefs.edit().putString("description",descriptionInput.getText().toString()).commit();
                countPrefs.edit().putString("counts",imageCountText).commit();
                startActivityForResult(intent, CATEGORY);
            }
        });
        // Submission sends an analytics event and then runs the checks in submitAd, which decide
        // whether a request is made at all.
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Ad Editing")
                        .setAction("Ad Edit - Submit")
                        .build());
                Edit_Ad_Page.this.submitAd();
            }
        });
    }

    /**
     * Posts with no body and the ad id in the query string. It expects JSON with category, title,
     * desc, price, Img_count and img_name. A missing key or bad value stops parsing in the catch,
     * and fields already set from this reply keep their new values.
     */
    public void loadAdDetails() {
        JsonObjectRequest adRequest =
                new JsonObjectRequest(Request.Method.POST, "https://www.classifieds.example/app/edit_ad.php?ad=" + adId, null, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        parseAdDetails((JSONObject) response);
                    }

                    public void parseAdDetails(JSONObject jsonObj) {
                        try {
                            savedCategory = jsonObj.getString("category");
                            categoryInput.setText(savedCategory);
                            savedTitle = jsonObj.getString("title");
                            titleInput.setText(savedTitle);
                            savedDescription = jsonObj.getString("desc");
                            Spanned html = Html.fromHtml(savedDescription);
                            descriptionInput.setText(html);
                            savedPrice = jsonObj.getString("price");
                            priceInput.setText(savedPrice);
                            // imageCount is set before the strip is rebuilt, so the more-than-one
                            // check below uses this reply's count.
                            imageCount = jsonObj.getInt("Img_count");
                            savedImageNames = jsonObj.getString("img_name");
                            final String[] imageNames = savedImageNames.split(",");
                            // Clears the strip before adding, so repeated replies replace the
                            // thumbnails rather than appending to them.
                            imageListLayout.removeAllViews();
                            for (int i = 0; i < imageNames.length; i++) {
                                String url = "https://img.classifieds.example/images/" + imageNames[i].replace(".", "_m.");
                                final NetworkImageView imageView = new NetworkImageView(Edit_Ad_Page.this);
                                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(240, 1000);
                                ll.setMargins(15, 0, 0, 0);
                                imageView.setLayoutParams(ll);
                                imageLoader = ImageLoaderHolder.getInstance(getApplicationContext()).getImageLoader();
                                imageLoader.get(url, ImageLoader.getImageListener(imageView, R.drawable.edit_camera_icon, R.drawable.edit_camera_icon));
                                imageView.setImageUrl(url, imageLoader);
                                imageView.setTag(imageNames[i]);
                                imageListLayout.addView(imageView);
                                if (imageCount > 1) {
                                    imageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            String img = String.valueOf(imageView.getTag());

                                            showDeleteDialog(img);
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network and server errors are only logged, and the form keeps
                                // the values it already shows.
                                VolleyLog.d("Home_Page", "Error: " + error.getMessage());
                            }
                        });

            if (AppController.getInstance() == null) {
        }
        // The request joins the application-wide Volley queue held by AppController, under the
        // "tag_json_arry" tag.
        AppController.getInstance().addToRequestQueue(adRequest, "tag_json_arry");
    }

    /**
     * Checks the 10-character minimum only when the title loses focus. It counts untrimmed text,
     * so five spaces followed by "abcde" passes here with 10 characters but is 5 after trimming
     * and fails in submitAd.
     */
    private View.OnFocusChangeListener titleFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                TextView title_error = (TextView) Edit_Ad_Page.this.findViewById(R.id.titleerror);
                int titleLength = Edit_Ad_Page.this.titleInput.getText().toString().length();
                if (titleLength < 10) {
                    title_error.setText("Min 10 characters required");
                } else {
                    title_error.setText("");
                }
            }
        }
    };
    /**
     * Applies the same focus-loss check to the description, with a 20-character minimum, again
     * counting untrimmed text.
     */
    private View.OnFocusChangeListener descriptionFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                TextView desc_error = (TextView) Edit_Ad_Page.this.findViewById(R.id.descerror);
                int descLength = Edit_Ad_Page.this.descriptionInput.getText().toString().length();
                if (descLength < 20) {
                    desc_error.setText("Min 20 characters required");
                } else {
                    desc_error.setText("");
                }
            }
        }
    };


    /**
     * cameraPermission becomes 1 only when every grant result is granted; the first denial resets
     * it and ends the loop. An empty result array, as when the request is interrupted, leaves it 0
     * and takes the denial path.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permission[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permission, grantResults);
        int locationPermission = 0;
        int cameraPermission = 0;
        if (requestCode == PERMISSIONS_REQUEST_CAMERA) {
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    cameraPermission = 1;
                } else {
                    cameraPermission = 0;
                    break;
                }
            }
            // When all permissions are granted the camera starts here, finishing the flow that
            // checkCameraPermission deferred.
            if ((cameraPermission == 1)) {
                // Permission Granted
                launchCamera();
            }  else {
                // After a denial, a true rationale means the user can still be asked, so OK
                // retries through checkCameraPermission. False usually means "don't ask again" was
                // chosen, so the dialog offers this app's details page in Settings instead.
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        Edit_Ad_Page.this,
                        Manifest.permission.CAMERA)) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                    builder.setMessage("Adboard need to access your Camera & Storage to continue");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            checkCameraPermission();
                        }

                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }

                    });
                    builder.show();
                } else

                {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                    builder.setMessage("Adboard need to access your Camera & Storage to continue");
                    builder.setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(intent);
                        }

                    });

                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }

                    });
                    builder.show();
                }
            }
        } else
        if (requestCode == PERMISSIONS_REQUEST_LOCATION) {
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    locationPermission = 1;
                } else {
                    locationPermission = 0;
                    break;
                }
            }
            // Location follows the same pattern as the camera, but both dialogs are non-cancelable
            // and close only through their buttons. A grant triggers nothing further here.
            if ((locationPermission == 0)) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        Edit_Ad_Page.this,
                        android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // user rejected the permission
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setMessage("Adboard need to access your Location to continue");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            checkLocationPermission();
                        }

                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }

                    });
                    builder.show();
                } else

                {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                    builder.setMessage("Adboard need to access your Location to continue");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Go to Settings",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(intent);
                        }

                    });

                    builder.setNegativeButton("Cancel ", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }

                    });
                    builder.show();
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores photoUri so a capture that was running when the activity was recreated keeps
        // its target.
        super.onRestoreInstanceState(savedInstanceState);
        // get the file url
        photoUri = savedInstanceState.getParcelable("file_uri");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores photoUri so onRestoreInstanceState can bring it back after recreation.
        outState.putParcelable("file_uri", photoUri);
    }

    /**
     * The permission and activity-result codes are separate number spaces.
     */
    private static final int PERMISSIONS_REQUEST_CAMERA = 0;
    private static final int PERMISSIONS_REQUEST_LOCATION = 1;
    /**
     * onActivityResult tells results apart by these codes, so 100 for camera, 300 for gallery and
     * 2 for category must stay distinct from each other.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    /**
     * The only type createImageFile accepts; any other value makes it return null.
     */
    private static final int MEDIA_TYPE_IMAGE = 1;
    private static final int PICK_IMAGE_MULTIPLE = 300;
    private static final int CATEGORY = 2;

    /**
     * Shows a non-cancelable spinner, then posts the ad id, title, price, description and category
     * as multipart fields. On a success reply it shows the server's message, opens the profile
     * page and finishes this activity.
     */
    private class SubmitEditTask extends AsyncTask {
        ProgressDialog progressDialog;

        /**
         * Any exception, including a network failure, leaves the result null. handleResponse then
         * only dismisses the spinner, and the page stays open for another try.
         */
        private String submitEdit() {
            String serverResponse = null;
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("https://www.classifieds.example/app/edit_ad.php");
                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                entity.addPart("ad", new StringBody(adId));
                entity.addPart("title", new StringBody(titleText));
                entity.addPart("price", new StringBody(priceText));
                entity.addPart("description", new StringBody(descriptionText));
                entity.addPart("category", new StringBody(categoryText));
                httppost.setEntity(entity);
                serverResponse = EntityUtils.toString(httpclient.execute(httppost).getEntity());
            } catch (Exception e) {
            }
            return serverResponse;
        }

        protected String runInBackground(String... params) {
            return submitEdit();
        }

        protected void handleResponse(String response) {
            super.onPostExecute(response);
            // dismiss the blocking dialog also when the request failed
            progressDialog.dismiss();
            // "message" is read before the error flag, so a reply without it lands in the empty
            // catch, shows nothing and leaves the page as it is. The same happens with a reply
            // that is not JSON.
            if (response != null) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    boolean error = jsonObj.getBoolean("error");
                        String message = jsonObj.getString("message");
                    if (!error) {
                        Toast toast = Toast.makeText(Edit_Ad_Page.this, message, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                        Intent intent = new Intent(Edit_Ad_Page.this, My_Profile_Page.class);
                        startActivity(intent);
                        // finish removes the edit page from the back stack, so pressing back on
                        // the profile page does not return to it.
                        finish();
                    } else {
                        Toast.makeText(Edit_Ad_Page.this, "Your ad not updated with us", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                }
            }
        }

        @Override
        protected Object doInBackground(Object... params) {
            return runInBackground((String[])params);
        }

        @Override
        protected void onPostExecute(Object response) {
            handleResponse((String)response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // ProgressDialog.show already displays the dialog. Its content is replaced by a tinted
            // ProgressBar on a transparent window. setCancelable(false) keeps back from closing it
            // while the request runs, and handleResponse always dismisses it.
            this.progressDialog = ProgressDialog.show(Edit_Ad_Page.this, null, null);
            ProgressBar progressBar = new ProgressBar(Edit_Ad_Page.this, null, android.R.attr.progressBarStyle);
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#e3901a"), PorterDuff.Mode.SRC_IN);
            this.progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.progressDialog.setContentView(progressBar);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }
    }

    int uploadIndex=0;
    /**
     * Each task uploads one path from selectedPaths, given its index as a string and a file name
     * for the multipart part. handleResponse starts the next task while uploadIndex is below the
     * list size, so uploads run strictly one after another.
     */
    private class UploadImageTask extends AsyncTask {
        ProgressDialog progressDialog;

        /**
         * Decodes the whole file at full size, re-encodes it as JPEG at quality 70, and posts the
         * bytes as the "image" part together with the ad id.
         */
        private String uploadImage(String indexText, String fileName) {
            int index = Integer.parseInt(indexText);
            String serverResponse = null;
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("https://www.classifieds.example/app/image.php");
                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                // decodeFile returns null for an unreadable file. compress then throws, the catch
                // turns it into a null response, and the upload chain moves on to the next path.
                Bitmap bitmap = BitmapFactory.decodeFile(selectedPaths.get(index));
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                ByteArrayBody bab = new ByteArrayBody(stream.toByteArray(), "image/jpeg", fileName);
                entity.addPart("image", bab);
                entity.addPart("ad", new StringBody(adId));
                httppost.setEntity(entity);
                serverResponse = EntityUtils.toString(httpclient.execute(httppost).getEntity());
            } catch (Exception e) {
            }
            return serverResponse;
        }

        protected String runInBackground(String... params) {
            // The first parameter is the index as a decimal string, such as "2", and the second is
            // the part's file name, such as "gallery2.jpg".
            int index = Integer.parseInt(params[0]);
            String filename = params[1];
            return uploadImage(String.valueOf(index), filename);
        }

        protected void handleResponse(String response) {
            super.onPostExecute(response);
            // dismiss the blocking dialog also when the upload failed
            progressDialog.dismiss();
            if (response != null) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    boolean error = jsonObj.getBoolean("error");
                    // This reply lists names under "Img_Name", unlike the delete reply's
                    // "all_image_name", while the count key is "Img_count" in both.
                    imageCount = jsonObj.getInt("Img_count");
                    final String[] imageNames = jsonObj.getString("Img_Name").split(",");
                    if (!error) {
                        // Replaces the whole strip with the server's current list, which includes
                        // the image just uploaded.
                        imageListLayout.removeAllViews();
                        for (int i = 0; i < imageNames.length; i++) {
                            String url = "https://img.classifieds.example/images/" + imageNames[i].replace(".", "_m.");
                            final NetworkImageView imageView = new NetworkImageView(Edit_Ad_Page.this);
                            final LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(240, 1000);
                            ll.setMargins(15, 0, 0, 0);
                            imageView.setLayoutParams(ll);
                            imageLoader = ImageLoaderHolder.getInstance(getApplicationContext()).getImageLoader();
                            imageLoader.get(url, ImageLoader.getImageListener(imageView, R.drawable.edit_camera_icon, R.drawable.edit_camera_icon));
                            imageView.setImageUrl(url, imageLoader);
                            imageView.setTag(imageNames[i]);
                            imageListLayout.addView(imageView);
                            if (imageCount > 1) {
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        String img = String.valueOf(imageView.getTag());

                                        showDeleteDialog(img);
                                    }
                                });
                            }
                        }
                    } else {
                        // A server-side error still lets the chain below continue with the next
                        // queued path.
                        Toast.makeText(Edit_Ad_Page.this, "Your ad not updated with us", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {

                }
            }
            // The index advances even when the server reports an error or the upload failed (no
            // reply, or no JSON), so a failed image is not retried and the next added photo is
            // the one sent.
            uploadIndex++;
            // The chain stops once the index reaches the list size. With three paths, after index
            // 2 uploadIndex becomes 3, 3 < 3 is false, and the next added photo resumes at index
            // 3.
            if (uploadIndex < selectedPaths.size()) {
                new UploadImageTask().execute(uploadIndex + "", "gallery"+uploadIndex+".jpg");
            }
        }

        @Override
        protected Object doInBackground(Object... params) {
            // execute(index, name) hands over an Object[], so the values are copied into a String[].
            return runInBackground(Arrays.copyOf(params, params.length, String[].class));
        }

        @Override
        protected void onPostExecute(Object response) {
            handleResponse((String)response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This is the same spinner as the submit task, so each upload in a chain shows and
            // dismisses its own dialog.
            this.progressDialog = ProgressDialog.show(Edit_Ad_Page.this, null, null);
            ProgressBar progressBar = new ProgressBar(Edit_Ad_Page.this, null, android.R.attr.progressBarStyle);
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#e3901a"), PorterDuff.Mode.SRC_IN);
            this.progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.progressDialog.setContentView(progressBar);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }
    }

    /**
     * The start and stop reports are paired so that analytics activity reporting follows this
     * screen's visible lifetime.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Google Analytics: start activity reporting
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Google Analytics: stop activity reporting
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
