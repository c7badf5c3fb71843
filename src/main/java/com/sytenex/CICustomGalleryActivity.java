/*
 * Shows the device's images in a grid and returns the user's choice to the calling activity. The
 * intent action picks the mode: multi-pick toggles selections and returns the chosen paths as
 * "all_path" when OK is tapped, while single-pick returns the tapped path as "single_path" at
 * once. onCreate must run initImageLoader before initViews, because the adapter and the scroll
 * listener both take the shared loader. Image paths come from a MediaStore query that runs through
 * the main-thread handler, and the empty placeholder is updated afterwards.
 */
package com.sytenex;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class CICustomGalleryActivity extends Activity {
    private ImageLoader imageLoader;

    GalleryAdapter galleryAdapter;

    GridView gridView;
    ImageView noMediaView;
    TextView okButton;
    String action;
    Handler handler;

    /**
     * Copies each selected item's value, in the order getSelectedItems gives them, into a string
     * array. With nothing selected an empty array is still returned with RESULT_OK.
     */
    View.OnClickListener okListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArrayList<SelectedItem> selected = galleryAdapter.getSelectedItems();
            String[] allPath = new String[selected.size()];
            for (int i = 0; i < allPath.length; i++) {
                allPath[i] = selected.get(i).value;
            }

            Intent data = new Intent().putExtra("all_path", allPath);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    };

    /**
     * Multi-pick only changes selection state in the adapter; nothing is returned until OK is
     * tapped.
     */
    AdapterView.OnItemClickListener multiPickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            galleryAdapter.toggleSelection(view, position);
        }
    };

    /**
     * Returns the tapped row's path and closes at once, which is why single-pick hides the OK bar.
     */
    AdapterView.OnItemClickListener singlePickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SelectedItem selectedItem = galleryAdapter.getItemAt(position);
            Intent data = new Intent().putExtra("single_path", selectedItem.value);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    };

    @SuppressWarnings("deprecation")
    private void initImageLoader() {
        try {
            // The cache folder sits under the external storage root; mkdirs creates it and any
            // missing parents, and does nothing if it already exists.
            String CACHE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp_tmp";
            new File(CACHE_DIR).mkdirs();

            File cacheDir = com.nostra13.universalimageloader.utils.StorageUtils.getOwnCacheDirectory(getBaseContext(), CACHE_DIR);

            // getInstance gives the process-wide loader that initViews later hands to the adapter
            // and the PauseOnScrollListener.
            imageLoader = ImageLoader.getInstance();
            // Loader configuration: cached RGB_565 images scaled exactly, stored on disk in cacheDir
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getBaseContext())
                    .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                            .cacheOnDisk(true)
                            .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .build()
                    )
                    .diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(cacheDir))
                    .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache())
                    .build();
            // If any step in this block throws, the exception is dropped, so imageLoader may stay
            // null or uninitialised when initViews passes it on.
            imageLoader.init(config);
        } catch (Exception e) {
        }
    }

    private void initViews() {
        // The handler is created here on the main thread, since initViews runs from onCreate, so
        // its posts run on the main looper; the worker thread below relies on that.
        handler = new Handler();
        gridView = (GridView) findViewById(R.id.gridGallery);
        gridView.setFastScrollEnabled(true);
        galleryAdapter = new GalleryAdapter(getApplicationContext(), imageLoader);

        // The two true flags make the loader pause while the grid is dragged and while it flings,
        // and resume when scrolling stops.
        com.nostra13.universalimageloader.core.listener.PauseOnScrollListener listener = new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(imageLoader,true,true);
        gridView.setOnScrollListener(listener);

        // The action is matched ignoring case; an action that matches neither string leaves the
        // grid without a click listener and the adapter's select mode untouched.
        if (action.equalsIgnoreCase("luminous.ACTION_MULTIPLE_PICK")) {
            findViewById(R.id.llBottomContainer).setVisibility(View.VISIBLE);
            gridView.setOnItemClickListener(multiPickListener);
            galleryAdapter.setMultiSelect(true);
        } else if (action.equalsIgnoreCase("luminous.ACTION_PICK")) {
            findViewById(R.id.llBottomContainer).setVisibility(View.GONE);
            gridView.setOnItemClickListener(singlePickListener);
            galleryAdapter.setMultiSelect(false);
        }

        gridView.setAdapter(galleryAdapter);
        noMediaView = (ImageView) findViewById(R.id.imgNoMedia);

        okButton = (TextView) findViewById(R.id.btnGalleryOk);
        // The OK listener is attached in both modes, but in single-pick its container is hidden.
        okButton.setOnClickListener(okListener);

        // This thread only posts to the main-thread handler, so loadImages and setItems run on the
        // UI thread. Its own looper is quit before it loops, so Looper.loop() returns at once and
        // the thread ends.
        Thread thread = new Thread() {
            @Override
            public void run() {
                // prepare gives this thread its own looper, so Looper.myLooper() below is not
                // null.
                Looper.prepare();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        galleryAdapter.setItems(loadImages());
                        updateEmptyView();
                    }
                });
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        };
        thread.start();
    }

    /**
     * Runs after setItems, so isEmpty reflects the freshly loaded list; a device with no images
     * shows the placeholder.
     */
    private void updateEmptyView() {
        if (galleryAdapter.isEmpty()) {
            noMediaView.setVisibility(View.VISIBLE);
        } else {
            noMediaView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the file path column of every external image ordered by _ID ascending, then reverses
     * the list so the highest _ID comes first; for ids 3, 7 and 9 the grid shows 9, 7, 3.
     */
    private ArrayList<SelectedItem> loadImages() {
        ArrayList<SelectedItem> list = new ArrayList<>();
        try {
            String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns._ID};
            // managedQuery ties the cursor to this activity's lifecycle, so it is not closed here.
            Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.ImageColumns._ID);
            // A null or empty cursor yields an empty list, which leads to the placeholder.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    SelectedItem selectedItem = new SelectedItem();
                    selectedItem.value = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    list.add(selectedItem);
                }
            }
        } catch (Exception e) {
        }
        // Also runs after an exception, so any paths read before the failure are still returned,
        // reversed.
        Collections.reverse(list);
        return list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView for the no-title feature to take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gallery);
        action = getIntent().getAction();
        // Without an action there is no mode to choose, so the activity closes before the loader
        // or any views are set up.
        if (action == null) {
            finish();
            return;
        }
        initImageLoader();
        initViews();
    }
}
