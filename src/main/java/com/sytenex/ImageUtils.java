/*
 * Bitmap helpers for decoding and saving. decodeSampledBitmap first reads only the image bounds,
 * then picks a subsample factor from the screen size through calculateInSampleSize and
 * computeSampleSize, and decodes again with density scaling so the width lands near the screen
 * width. saveBitmap center-crops the image, writes it as a JPEG into a dot-named folder under the
 * public Pictures directory, and broadcasts a media scan for the new file.
 */
package com.sytenex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.Display;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtils {
    /**
     * Rounds the raw factor from computeSampleSize up to a power of two when it is 8 or less, and
     * otherwise up to a multiple of 8. Examples: 3 becomes 4; 5 goes 1, 2, 4, 8 and ends at 8; 10
     * becomes (10 + 7) / 8 * 8 = 16.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        int initialSize = computeSampleSize(options, reqWidth, reqHeight);
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }
    public static Bitmap decodeSampledBitmap(Context context, byte[] bytesArray) {
        // The default display's size is the target size for decoding.
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        int reqWidth;
        int reqHeight;

        // Display.getSize exists from API 13; older devices use getWidth and getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
            reqWidth = size.x;
            reqHeight = size.y;
        } else {
            reqHeight = display.getHeight();
            reqWidth = display.getWidth();
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inMutable = true;
        // With inJustDecodeBounds set, this decode only fills outWidth and outHeight and returns
        // null, so inBitmap receives null.
        options.inBitmap = BitmapFactory.decodeByteArray(bytesArray, 0, bytesArray.length, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inScaled = true;
        // inDensity set to the source width and inTargetDensity set to reqWidth times the sample
        // factor scale the subsampled image to about reqWidth. Example: 4000 px source, 1080 px
        // screen, factor 2 gives 2000 px, scaled by 2160/4000 = 0.54 to 1080 px, with height
        // scaled by the same ratio.
        options.inDensity = options.outWidth;
        options.inTargetDensity = reqWidth * options.inSampleSize;
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;

        return BitmapFactory.decodeByteArray(bytesArray, 0, bytesArray.length, options);
    }
    /**
     * lowerBound is the smallest factor that keeps the pixel count within the screen area;
     * upperBound is the largest factor that keeps the shorter screen side covered. Example: a
     * 4000x3000 image on a 1080x1920 screen gives lowerBound ceil(sqrt(12000000 / 2073600)) = 3
     * and upperBound min(3, 2) = 2; 2 < 3, so the result is 3, and calculateInSampleSize turns it
     * into 4.
     */
    private static int computeSampleSize(BitmapFactory.Options options,
                                         int reqWidth, int reqHeight) {
        int initialSize;
        double h = options.outHeight;
        double w = options.outWidth;
        // A negative product or side disables that bound: lowerBound falls back to 1 and
        // upperBound to 128.
        long maxNumOfPixels = reqWidth * reqHeight;
        int minSideLength = Math.min(reqHeight, reqWidth);
        int lowerBound = (maxNumOfPixels < 0) ? 1 : (int) Math.ceil(Math
                .sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength < 0) ? 128 : (int) Math.min(Math
                .floor(w / minSideLength), Math.floor(h / minSideLength));

        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            initialSize = lowerBound;
        } else if ((maxNumOfPixels < 0) && (minSideLength < 0)) {
            // Both limits disabled means no subsampling.
            initialSize = 1;
        } else if (minSideLength < 0) {
            initialSize = lowerBound;
        } else {
            // When the ranges overlap, the larger factor, upperBound, is used.
            initialSize = upperBound;
        }
        return initialSize;
    }
    /**
     * Center-crops to a square of the shorter side and recycles the input, so the caller's bitmap
     * is unusable afterward. Returns null when the folder can't be created or the file can't be
     * written; then no scan is sent.
     */
    public static Uri saveBitmap(Context context, Bitmap bitmap){
        Uri uri = null;
        // The shorter side becomes the square's edge, so a 1080x1920 bitmap becomes 1080x1080.
        int size = bitmap.getHeight() > bitmap.getWidth() ? bitmap.getWidth() : bitmap.getHeight();
        Bitmap ThumbImage = ThumbnailUtils.extractThumbnail (bitmap, size, size, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ".CIIImages");
        if (dir.exists() || dir.mkdirs()) {
            // The name has one-second resolution, and FileOutputStream replaces an existing file,
            // so a second save in the same second overwrites the first.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File  file = new File(dir.getPath() + File.separator + "Image_" + timeStamp + ".jpg");
            try{
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Quality 70 JPEG is built fully in memory and then written with a single write
                // call.
                ThumbImage.compress(Bitmap.CompressFormat.JPEG, 70, bytes);
                FileOutputStream fo = new FileOutputStream(file);
                fo.write(bytes.toByteArray());
                fo.close();
            }catch (Exception e){ return null; }
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            uri = Uri.fromFile(file);
            mediaScanIntent.setData(uri);
            context.sendBroadcast(mediaScanIntent);
        }
        return uri;
    }
}
