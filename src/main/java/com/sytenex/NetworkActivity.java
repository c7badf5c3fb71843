/*
 * Shows a no-connection screen and lets the user retry: when an active network exists it opens the
 * category screen and closes itself, otherwise it shows a toast.
 */
package com.sytenex;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

public class NetworkActivity extends AppCompatActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_no_wifi);
    }

    public void retry(View view)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

        // Only checks that some active network is reported; connection state and reachability of
        // the server are not tested.
        if (activeNetInfo != null)
        {
            Intent intent = new Intent(this, Category_Activity.class);
            startActivity(intent);
            finish();
        }
        else
        {
            Toast.makeText(getBaseContext(), "Check Your Connection and Retry", Toast.LENGTH_SHORT).show();
        }
    }
}
