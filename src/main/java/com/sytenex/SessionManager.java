package com.sytenex;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {
    private static String TAG = SessionManager.class.getSimpleName();

    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    Context context;
    int mode=0;
    
    public SessionManager(Context context){

        this.context = context;
        // Mode 0 is the value of Context.MODE_PRIVATE.
        prefs = context.getSharedPreferences("SessionTable", mode);
        editor = prefs.edit();
    }

    public void setLoggedIn(boolean isLoggedIn) {
        editor.putBoolean("isLoggedIn", isLoggedIn);
        // commit changes
        editor.commit();
    }

   
}
