/*
 * Shows a list of alert subscriptions in a RecyclerView and lets the user cancel one on the
 * server. Each row's title is built from its Plads entry's category, city and ad type. The row's
 * button starts UnsubscribeTask, which posts the entry's category id, city id and ad type, plus
 * the adapter's mobile number, as a multipart form. When the server answers with JSON whose error
 * flag is false, the task opens My_Profile_Page and finishes the hosting screen, so the context
 * passed in must be an Activity.
 */
package com.sytenex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sytenex.POJO.Plads;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AlertAdapter extends RecyclerView.Adapter{

    /**
     * Used to launch the profile screen and, cast to Activity, to finish the current screen after
     * a successful unsubscribe.
     */
    Context context;
    private List<Plads> plads;
    /**
     * Sent as the mobile part of every unsubscribe request.
     */
    String mobile;

    public AlertAdapter(Context context, List<Plads> plads, String mobile){
        this.context=context;
        this.plads=plads;
        this.mobile=mobile;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAlertViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return plads.size();
    }

    @Override
    public long getItemId(int pos) {
        // Reports the adapter position as the id, so ids follow row positions rather than the
        // entries themselves.
        return pos;
    }

    public AlertViewHolder createAlertViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.alert_view, parent, false);
        return new AlertViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAlert((AlertViewHolder) holder, position);
    }

    public void bindAlert(AlertViewHolder holder, final int position) {

        String cat_name = plads.get(position).getCategory();
        String cat_loc = plads.get(position).getCity();


        // Ad types "0" and "1" give an offering title and "2" and "3" a looking title; any other
        // value leaves the title text untouched by this method. For example, category Cars in city
        // Delhi with type "2" shows People looking Cars in Delhi.
        if (plads.get(position).getAd_type().equals("0") || plads.get(position).getAd_type().equals("1")) {
            holder.titleView.setText("People offering " + cat_name + " in " + cat_loc );
        } else if (plads.get(position).getAd_type().equals("2") || plads.get(position).getAd_type().equals("3")) {
            holder.titleView.setText("People looking " + cat_name + " in " + cat_loc);
        }

        holder.unsubscribeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
               // The entry is read again at click time, using the position captured when the row
               // was bound.
               String cat = plads.get(position).getCategory_id();
               String city_id = plads.get(position).getCity_id();
               String type = plads.get(position).getAd_type();
               // The argument order must match doInBackground, which reads them as category, city
               // and ad type.
               new UnsubscribeTask().execute(cat,city_id,type);
                }
            }
         );

    }

    public class AlertViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        Button unsubscribeButton;

        public AlertViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.ad_title);
            unsubscribeButton = (Button) itemView.findViewById(R.id.unsubscribe);
        }
    }
    private class UnsubscribeTask extends AsyncTask<String , String, String> {

        /**
         * Returns a string rather than throwing: a 200 reply yields the body, any other status a
         * readable message, and any exception, including one from building the parts or the
         * network call, its toString. Only the 200 body can parse as JSON later, so the other two
         * cases end quietly.
         */
        private String unsubscribe(String cat, String city_id, String ad_type) {

            String responseString = "";

            try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("https://api.classifieds.example/app/user_alert.php");

                    // The progress callback is empty; the entity is used only for its multipart
                    // encoding.
                    ProgressMultipartEntity entity = new ProgressMultipartEntity(
                            new ProgressMultipartEntity.ProgressListener() {
                                @Override
                                public void onProgress(long progress) {
                                }
                            });

                    entity.addPart("unsubscribe", new StringBody("unsubscribe"));
                    entity.addPart("category_id", new StringBody(cat));
                    entity.addPart("city_id", new StringBody(city_id));
                    entity.addPart("ad_type", new StringBody(ad_type));
                    entity.addPart("mobile", new StringBody(mobile));

                    httpPost.setEntity(entity);
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity r_entity = response.getEntity();

                    int statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode == 200) {
                        responseString = EntityUtils.toString(r_entity);
                    } else {
                        responseString = "Error occurred! Http Status Code: "
                                + statusCode;
                        }

            } catch (Exception e) {
                responseString = e.toString();
            }

            return responseString;
        }

        @Override
        protected String doInBackground(String... params) {
            return unsubscribe(params[0], params[1], params[2]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A parse failure, a missing error key or a true error flag leaves the screen
            // unchanged.
            if (result != null) {
                try {
                    JSONObject obj = new JSONObject(result);
                    if (!obj.getBoolean("error")) {

                        Intent intent = new Intent(context, My_Profile_Page.class);
                        context.startActivity(intent);
                        ((Activity)context).finish();

                    }
                } catch (Exception e) {
                }
            }
        }
    }
}
