/*
 * Stores the logged-in flag as "isLoggedIn" in the private "SessionTable" preferences; the editor
 * is made once in the constructor and reused by every setLoggedIn call, which commits
 * synchronously.
 */
package com.sytenex;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {
    private static String TAG = SessionManager.class.getSimpleName();

    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    Context context;
    int mode=Context.MODE_PRIVATE;
    
    public SessionManager(Context context){

        this.context = context;
        prefs = context.getSharedPreferences("SessionTable", mode);
        editor = prefs.edit();
    }

    public void setLoggedIn(boolean isLoggedIn) {
        editor.putBoolean("isLoggedIn", isLoggedIn);
        // commit changes
        editor.commit();
    }

   
}
