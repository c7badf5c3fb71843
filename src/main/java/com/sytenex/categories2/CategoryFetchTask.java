/*
 * Loads category names from a URL in the background while a blocking spinner covers the screen,
 * then reports them to a listener. Calling execute with the URL runs onPreExecute on the UI thread
 * to show a non-cancelable dialog, then doInBackground calls fetchCategories off the UI thread,
 * which issues a GET and reads the body line by line, taking cat_name from each line parsed as
 * JSON. onPostExecute passes the Boolean outcome to handleResult, which dismisses the dialog and
 * calls either onCategoriesLoaded with the names in line order or onLoadFailed. The names collect
 * in the categories list shared by both steps.
 */
package com.sytenex.categories2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class CategoryFetchTask extends AsyncTask<Object,Object,Object> {

    Activity activity;
    CategoryFetchListener listener;
    ProgressDialog progressDialog;
    /**
     * Set from the first parameter inside fetchCategories; nothing else here reads it.
     */
    String url;
    public interface CategoryFetchListener{
        public void onCategoriesLoaded(String[] categories);
        public void onLoadFailed();
    }

    /**
     * Appended to by fetchCategories and never cleared, so handleResult hands over everything
     * collected so far.
     */
    ArrayList<String> categories = new ArrayList<>();
    public CategoryFetchTask(CategoryFetchListener listener,Activity activity){
        this.activity=activity;
        this.listener=listener;
    }

    // Reads one JSON object per line; returns false when the request or reading fails
    protected Boolean fetchCategories(String... params) {
        try {
            HttpClient httpClient = new DefaultHttpClient();
            url=params[0];
            HttpGet httpGet = new HttpGet(url);
            HttpResponse response = httpClient.execute(httpGet);
            HttpEntity httpEntity = response.getEntity();
            InputStream source = httpEntity.getContent();

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(source));
            String line = bufferedReader.readLine();
            // An empty body, with not even one line, is reported as a failure, not as an empty
            // category list.
            if (line == null) {
                return false;
            } else {
                try {
                    do {
                        String categoryName = null;
                        try {
                            JSONObject jsonObject = new JSONObject(line);
                            categoryName = jsonObject.getString("cat_name");
                        } catch (Exception e) {
                            // unparsable line: a null entry is added
                        }
                        categories.add(categoryName);
                        line = bufferedReader.readLine();
                    } while (line != null);

                    // Success means only that every line was read; for example, two lines that
                    // both fail to parse still give true and a two-element array of nulls.
                    return true;
                } catch (Exception e) {

                }
            }

        } catch (Exception e) {

        }
        // Reached when the request, opening the stream or a read throws; the caught exceptions are
        // dropped, so the listener learns only that loading failed.
        return false;
    }

    public void handleResult(Boolean result){
        // With no activity or a null result it returns early, before the dialog is dismissed and
        // before either listener method is called.
        if(activity==null||result==null)return;

        progressDialog.dismiss();
        if(result){
            // The array is sized to the list, so toArray fills it in place in the order the lines
            // were read.
            String[] cats = new String[categories.size()];
            cats = categories.toArray(cats);
            listener.onCategoriesLoaded(cats);
        }
        else if(!result){
            listener.onLoadFailed();
        }

    }

    @Override
    protected Object doInBackground(Object[] params) {
       // Only the first execute argument is used and it must be a String, or the cast throws; the
       // Boolean result is boxed to Object for onPostExecute.
       return fetchCategories((String) params[0]);

    }

    @Override
    public void onPostExecute(Object result) {
        // Casts back the Boolean that doInBackground returned.
        handleResult((Boolean)result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
       // ProgressDialog.show puts the dialog up at once; its default content is then replaced with
       // a spinner tinted by the given colour on a transparent window. With cancel disabled the
       // user cannot dismiss it, so it stays until handleResult dismisses it.
       progressDialog=ProgressDialog.show(activity, null, null);
        ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyle);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#e3901a"), PorterDuff.Mode.SRC_IN);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(progressBar);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
