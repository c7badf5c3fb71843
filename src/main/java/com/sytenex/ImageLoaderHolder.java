package com.sytenex;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

/**
 * Helper class that encapsulates image-loading functionality.
 */
public class ImageLoaderHolder {
    /////// Members ///////
    /**
     * our Singleton instance
     */
    private static ImageLoaderHolder instance;
    /**
     * context used for the disk cache
     */
    private static Context context;


    /**
     * ImageLoader instance
     */
    private ImageLoader imageLoader;
    /**
     * queue where all our requests will be added
     */
    private RequestQueue requestQueue;

    /**
     * The first caller's context is kept in a static field for the life of the process; later
     * contexts are ignored.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private ImageLoaderHolder(Context context) {
        // keep the context for the disk cache
        this.context = context;

        // initialize the request queue
        this.requestQueue = getRequestQueue();

        // setup the ImageLoader and, most importantly, the memory cache
        this.imageLoader = new ImageLoader(requestQueue,
                new ImageLoader.ImageCache() {
                    // With the default sizeOf, this counts entries, so it holds up to 20 bitmaps
                    // whatever their byte size.
                    private final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(20);

                    // android.util.LruCache first appeared in API 12.
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
                    @Override
                    public Bitmap getBitmap(String url) {
                        return bitmapCache.get(url);
                    }

                    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
                    @Override
                    public void putBitmap(String url, Bitmap bitmap) {
                        bitmapCache.put(url, bitmap);
                    }
                });

    }
    /**
     * Get the Singleton instance of ImageLoaderHolder, creating a new one
     * if none has been instantiated yet.
     */
    public static synchronized ImageLoaderHolder getInstance(Context context) {
        // synchronized, so concurrent first calls still create only one instance.
        if (instance == null) {
            instance = new ImageLoaderHolder(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        // Created lazily; the constructor calls this before the ImageLoader exists. Disk cache is
        // 10 * 1024 * 1024 = 10,485,760 bytes.
        if (this.requestQueue == null) {
            // set the size of the cache
            int cacheSize = 1024 * 1024 * 10;
            // create the cache
            DiskBasedCache cache = new DiskBasedCache(context.getCacheDir(), cacheSize);
            //create a network interface
            BasicNetwork network = new BasicNetwork(new HurlStack());
            // create the request queue using the cache & network
            this.requestQueue = new RequestQueue(cache, network);
            //start the queue
            this.requestQueue.start();
        }
        return this.requestQueue;
    }

    public ImageLoader getImageLoader() {

        return this.imageLoader;
    }

}
