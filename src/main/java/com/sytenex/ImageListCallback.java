package com.sytenex;

import java.util.ArrayList;

/**
 * Receives the list of suggested category paths once it is available.
 */
interface ImageListCallback {
    public void onSuggestionsReady(ArrayList<String> suggestions);
}
