package com.sytenex;

import java.util.ArrayList;

/**
 * Receives the list of image URLs once it is available.
 */
interface ImageListCallback {
    public void onImagesReady(ArrayList<String> imageUrls);
}
