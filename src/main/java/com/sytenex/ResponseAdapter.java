/*
 * Shows responses to the user's ads in a RecyclerView and lets the user email or phone a sender,
 * or delete a response. onCreateViewHolder inflates response_view into a ResponseViewHolder.
 * onBindViewHolder fills the header, hides the empty text, name and mobile sections, and attaches
 * click handlers that read the Plads item at the bound position. Delete runs DeleteResponseTask,
 * which posts the sender email and ad id on a background thread. When the server's JSON reports no
 * error, the task reopens My_Profile_Page and finishes the current activity, so the context passed
 * in must be an Activity.
 */
package com.sytenex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class ResponseAdapter extends RecyclerView.Adapter<ResponseAdapter.ResponseViewHolder> {

    Context context;
    private List<Plads> responses;
    String dialNumber;

    public ResponseAdapter(Context context, List<Plads> responses) {
        this.context    = context;
        this.responses  = responses;
    }

    /**
     * Opens a chooser of mail apps with a mailto: address and a fixed subject; if no activity can
     * be started, the exception is swallowed and nothing happens.
     */
    private void sendEmail(String email){
        Intent draftEmail = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + email));
        draftEmail.putExtra(Intent.EXTRA_SUBJECT, "Feedback for classifieds app");
        draftEmail.putExtra(Intent.EXTRA_TEXT, "");
        try {
            context.startActivity(Intent.createChooser(draftEmail, "Send mail..."));
        } catch (Exception ex) {

        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, and the user still places the
     * call. Unlike sendEmail, a failure to start the activity is not caught here.
     */
    private void dialPhone(String number){
        dialNumber = "tel:0" + number;
        Intent callIntent = new Intent(Intent.ACTION_DIAL,
                Uri.fromParts("tel", number, null));
        context.startActivity(callIntent);
    }

    @Override
    public int getItemCount() {
        return this.responses.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes if items before it are removed.
        return position;
    }

    public ResponseViewHolder createResponseViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.response_view, parent, false);
        return new ResponseViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ResponseViewHolder viewHolder, int position) {
        bindItem(viewHolder, position);
    }

    /**
     * Each branch sets both visibility and text because holders are recycled; without the else
     * branches, a row would keep text left over from an earlier item.
     */
    public void bindItem(final ResponseViewHolder holder, final int position) {
        String adTitle = responses.get(position).getAd_title();
        String responseDate = responses.get(position).getResponse_date();
        holder.responseHeader.setText("Response to your ad \""+adTitle+"\" on "+responseDate);

        if (!responses.get(position).getResponse_text().isEmpty()){
            holder.titleLayout.setVisibility(View.VISIBLE);
            holder.responseText.setText("\""+responses.get(position).getResponse_text()+"\"");
        } else {
            holder.titleLayout.setVisibility(View.GONE);
            holder.responseText.setText("");
        }
        if (!responses.get(position).getSender_name().isEmpty()){
            holder.senderNameLayout.setVisibility(View.VISIBLE);
            holder.senderName.setText(responses.get(position).getSender_name());
        } else {
            holder.senderNameLayout.setVisibility(View.GONE);
            holder.senderName.setText("");
        }
        // The call listener is attached only when a mobile number exists; otherwise the hidden
        // section keeps the button out of reach.
        if (!responses.get(position).getSender_mobile().isEmpty()){
            holder.senderMobileLayout.setVisibility(View.VISIBLE);
            holder.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item is looked up by the captured position when the button is clicked,
                    // so it reflects the list's contents at that moment.
                    String number = responses.get(position).getSender_mobile();
                    dialPhone(number);
                }
            });
        }else {
            holder.senderMobileLayout.setVisibility(View.GONE);
        }
        holder.emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String senderEmail = responses.get(position).getSender_email();
                sendEmail(senderEmail);
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String senderEmail = responses.get(position).getSender_email();
                String adId = responses.get(position).getAd_id();
                // A new task is created per click, since an AsyncTask can be executed only once;
                // execute passes the email, then the ad id, which runInBackground reads as
                // params[0] and params[1].
                DeleteResponseTask deleteResponseTask = new DeleteResponseTask();
                deleteResponseTask.execute(senderEmail, adId);
            }
        });
    }

    @Override
    public ResponseViewHolder onCreateViewHolder(ViewGroup viewGroup,int viewType){

        return  createResponseViewHolder(viewGroup, viewType);
    }

    /**
     * Caches a row's views once per inflated row, so binding needs no view lookups.
     */
    public class ResponseViewHolder extends RecyclerView.ViewHolder {

        LinearLayout titleLayout, senderNameLayout, senderMobileLayout;
        TextView responseHeader, responseText, senderName;
        Button emailButton, callButton;
        ImageView deleteButton;

        public ResponseViewHolder(View itemView) {
            super(itemView);
            titleLayout = (LinearLayout) itemView.findViewById(R.id.lin_res_tit);
            senderNameLayout = (LinearLayout) itemView.findViewById(R.id.lin_sender_name);
            senderMobileLayout = (LinearLayout) itemView.findViewById(R.id.lin_sender_mobile);
            responseHeader = (TextView) itemView.findViewById(R.id.res_head);
            responseText = (TextView) itemView.findViewById(R.id.res_tit);
            senderName = (TextView) itemView.findViewById(R.id.sender_name);
            emailButton = (Button) itemView.findViewById(R.id.sender_email);
            callButton = (Button) itemView.findViewById(R.id.sender_mobile);
            deleteButton = (ImageView) itemView.findViewById(R.id.del_res);
        }
    }

    private class DeleteResponseTask extends AsyncTask<String, Integer, String>{

        /**
         * Sends both values as multipart form fields. Returns the body on HTTP 200, otherwise a
         * text naming the status code, or the exception text if the request throws. Neither of
         * those two texts is JSON, so handleResult's parse fails on them and nothing happens.
         */
        private String postResponse(String senderEmail, String adId){
            String result = "";
            try{
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost postRequest = new HttpPost("https://www.classifieds.example/classifieds_app/ci_app_user_response.php");

                ProgressMultipartEntity entity = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener() {

                            @Override
                            public void onProgress(long progress) {

                            }
                        });

                entity.addPart("responder_email", new StringBody(senderEmail));
                entity.addPart("ad_id", new StringBody(adId));
                postRequest.setEntity(entity);
                HttpResponse response = httpClient.execute(postRequest);
                HttpEntity responseEntity = response.getEntity();
                int statusCode = response.getStatusLine().getStatusCode();

                if (statusCode == 200) {
                    result = EntityUtils.toString(responseEntity);
                } else {
                    result = "Error occurred! Http Status Code: "
                            + statusCode;
                }
            }catch (Exception e){
                result = e.toString();
            }
            return result;
        }

        protected String runInBackground(String... params) {
            return postResponse(params[0], params[1]);
        }

        /**
         * Runs on the main thread through onPostExecute. A reply that is not JSON, or one with a
         * missing or non-boolean "error" field, throws and is swallowed, leaving the screen
         * unchanged; only error=false navigates.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean error = jsonObject.getBoolean("error");
                    if (!error) {
                        // The adapter's list is not updated in place; the profile page is started
                        // again and this activity is finished.
                        Intent gotoProfile = new Intent(context,My_Profile_Page.class);
                        context.startActivity(gotoProfile);
                        ((Activity) context).finish();
                    }
                } catch (Exception ex) {
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // AsyncTask calls this on a worker thread; it delegates to runInBackground.
            return runInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
