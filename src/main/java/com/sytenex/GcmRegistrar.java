/*
 * Registers the device with Google Cloud Messaging and reports the registration ID to a server.
 * register() gets a GoogleCloudMessaging instance and starts a background task that asks for an
 * ID. storeRegistrationId saves that ID with the current app version in the "GCMRegTable"
 * preferences, then calls sendRegistrationToServer. That method posts the ID with the user's email
 * from "ProfileTable" and sets a "regIdSent" flag there once the server accepts it.
 * getRegistrationId reads the saved ID back and treats an ID saved under a different app version
 * as absent.
 */
package com.sytenex;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONObject;

public class GcmRegistrar {
    /**
     * Set by register() before the task starts; the background task creates its own instance only
     * if this is still null.
     */
    GoogleCloudMessaging gcm;
    /**
     * Holds the ID most recently returned to the background task.
     */
    String regId;
    Context context;
    private String serverUrl = "https://www.classifieds.example/mobileapp/Profile/saveRegId.php";
    public GcmRegistrar(Context context){
        this.context=context;
    }

    /**
     * Reads the versionCode of this app's own package; a failed lookup is rethrown as an unchecked
     * RuntimeException, so callers have no checked exception to handle.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Called from the background task, so the synchronous commit() and the queueing of the server
     * request both happen off the main thread.
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = context.getSharedPreferences("GCMRegTable",
                Context.MODE_PRIVATE);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("regId", regId);
        editor.putInt("appVersion", appVersion);
        // commit() writes synchronously, so the ID is stored before sendRegistrationToServer reads
        // it back from the same preferences.
        editor.commit();
        sendRegistrationToServer();
    }

    /**
     * The register call blocks, so it runs in an AsyncTask's doInBackground rather than on the
     * caller's thread.
     */
    private void registerInBackground() {
        new AsyncTask<Void, String, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    // If this throws, control jumps to the catch and storeRegistrationId is
                    // skipped, so nothing is saved or sent.
                    regId = gcm.register("YOUR_GCM_SENDER_ID");
                    msg = "Device registered, registration ID=" + regId;

                    storeRegistrationId(context, regId);

                } catch (Exception ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }



        }.execute(null, null, null);
    }

    /**
     * An unset "regIdSent" flag counts as not sent yet. The ID and email travel as
     * query parameters of a POST. A reply with "error" false marks the ID as sent in
     * "ProfileTable".
     */
    private void sendRegistrationToServer() {
        boolean regIdSent = context.getSharedPreferences("ProfileTable",Context.MODE_PRIVATE)
                .getBoolean("regIdSent",false);
        SharedPreferences sharedPreferences = context.getSharedPreferences("GCMRegTable", Context.MODE_PRIVATE);
        String rId = sharedPreferences.getString("regId","");
        // Sends only when no earlier send was confirmed and an ID is stored; once regIdSent is
        // true, a new ID saved later is not reported.
        if (!regIdSent && !TextUtils.isEmpty(rId)) {
            sharedPreferences = context.getSharedPreferences("ProfileTable", Context.MODE_PRIVATE);
            String email = sharedPreferences.getString("email", "");
            // The values are joined without URL encoding, so the email enters the query string
            // exactly as stored.
            String url = serverUrl + "?email=" + email + "&regId=" + rId;
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // A reply without a boolean "error" field throws and is swallowed
                                // below, which leaves regIdSent false so the next stored ID is
                                // sent again.
                                boolean error = response.getBoolean("error");
                                if (!error) {
                                    SharedPreferences profilePrefs = context.getSharedPreferences("ProfileTable", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor;
                                    editor = profilePrefs.edit();
                                    editor.putBoolean("regIdSent",true);
                                    editor.commit();
                                } else {
                                    Log.d("RegisterGCM", "RegId not sent successfully");
                                }
                            } catch (Exception ex) {

                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("RegisterFragment", "Error: " + error.getMessage());
                }
            });

            // Adding request to request queue
            if(AppController.getInstance()==null){
            }
            // The request goes on the queue from AppController.getInstance(); Volley calls the
            // listeners above when the reply or error arrives.
            AppController.getInstance().addToRequestQueue(jsonObjReq, "tag_json_arry");
        }
    }


    /**
     * Fetches the instance on the calling thread before starting the task, so the task normally
     * reuses it instead of creating its own.
     */
    public void register() {
        gcm = GoogleCloudMessaging.getInstance(context);
        registerInBackground();
    }

    /**
     * Returns "" when nothing is stored or the app version changed, so a caller can treat "" as a
     * cue to call register().
     */
    public String getRegistrationId() {
        final SharedPreferences prefs = context.getSharedPreferences("GCMRegTable",
                Context.MODE_PRIVATE);
        String registrationId = prefs.getString("regId", "");
        if (registrationId.isEmpty()) {
            return "";
        }
        // A stored ID from another app version counts as missing
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }
}
