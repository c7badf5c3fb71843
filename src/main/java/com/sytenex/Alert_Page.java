/*
 * Screen where a logged-in user subscribes to alerts for one category in one city. onCreate reads
 * the extras and fills the category label and the city field, taking the city from LocationHelper
 * when no "al_city" extra arrives. Tapping the category hands off to Alert_Search_listing, which
 * later starts a fresh Alert_Page with the choice. Submit checks both fields, capitalises the
 * city, matches it against the city list and reads the login flag. It then opens Login_Page or
 * runs SubmitAlertTask, which reads the category and selectedCity fields that the submit handler
 * has just set.
 */
package com.sytenex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Alert_Page extends Activity {

    private LocationHelper locationHelper;

    /**
     * This list both feeds the city suggestions and decides in isKnownCity which city names are
     * accepted. Entries are trimmed before they are compared, so "Gandhinagar " with its trailing
     * space still matches "Gandhinagar".
     */
    private String[] cities = {"Agartala", "Agra", "Ahmedabad", "Ahmednagar", "Aizawl", "Ajmer", "Aligarh", "Allahabad", "Aluva", "Alwar", "Amalapuram", "Ambala", "Amravati", "Amritsar", "Anand", "Anantapur", "Angamaly", "Anjuna", "Asansol", "Aurangabad", "Auroville", "Baga", "Bahadurgarh", "Bahraich", "Balasore", "Bangalore", "Bareilly", "Belgaum", "Bellary", "Bhadohi", "Bhagalpur", "Bharuch", "Bhatinda", "Bhatpara", "Bhavnagar", "Bhilai", "Bhilai Nagar", "Bhilwara", "Bhiwandi", "Bhopal", "Bhubaneswar", "Bhuj", "Bijapur", "Bijnor", "Bikaner", "Bilaspur", "Calangute", "Calicut", "Canacona", "Chandigarh", "Chengannur", "Chennai", "Chitradurga", "Chittorgarh", "Coimbatore", "Cuttack", "Dabolim", "Daman", "Davanagere", "Dehradun", "Delhi", "Dhamtari", "Dhanbad", "Dhule", "Dispur", "Durg", "Durgapur", "Ernakulam", "Erode", "Faizabad", "Faridabad", "Gandhinagar ", "Gangtok", "Gaya", "Ghaziabad", "Gobindgarh", "Gondia", "Gorakhpur", "Greater Noida", "Gulbarga", "Guna", "Guntur", "Gurgaon", "Guwahati", "Gwalior", "Haldwani", "Hamirpur", "Hapur", "Hardoi", "Haridwar", "Hisar", "Hoshairpur", "Hospet", "Hosur", "Howrah", "Hubli-Dharwad", "Hyderabad", "Imphal", "India", "Indore", "International", "Itanagar", "Itawa", "Jabalpur", "Jaipur", "Jakhau", "Jalandhar", "Jalgaon", "Jammu", "Jamnagar", "Jamshedpur", "Jaypore", "Jhansi", "Jodhpur", "Kalyan", "Kancheepuram", "Kangra", "Kannur", "Kanpur", "Karnal", "Kavaratti", "Kharagpur", "Khurja", "Kochi", "Kohima", "Kolhapur", "Kolkata", "Kollam", "Kota", "Kottayam", "Kozhikode", "Krishna", "Kullu-Manali", "Kurukshetra", "Ladakh", "Lucknow", "Ludhiana", "Madgaon", "Madurai", "Malappuram", "Malda", "Mandi", "Mangalore", "Manipal", "Mapusa", "Matheran", "Mathura", "Mayiladuthurai", "Meerut", "Mira-Bhayandar", "Mirzapur", "Mohali", "Moradabad", "Morbi", "Mount Abu", "Mumbai", "Mundra", "Munnar", "Mussoorie", "Muzaffarnagar", "Mysore", "Nagpur", "Nainital", "Namakkal", "Nanded", "Nashik", "Navi Mumbai", "Nellore", "New Town", "Noida", "Ooty", "Other", "Palakkad", "Panaji", "Panchkula", "Panipat", "Pantnagar", "Paradip", "Parwanoo", "Pathankot", "Patiala", "Patna", "Pilani", "Pimpri Chinchwad", "Ponda", "Pondicherry", "Porbandar", "Port Blair", "Porvorim", "Pune", "Raigarh", "Raipur", "Rajahmundry", "Rajkot", "Rajpura", "Ramanathapuram", "Ranchi", "Rishikesh", "Rohtak", "Roorkee", "Ropar", "Rourkela", "Saharanpur", "Saharsa", "Salem", "Sambalpur", "Sangli", "Sangrur", "Secunderabad", "Shahjanpur", "Shekhawati", "Shillong", "Shimla", "Shimoga", "Sijua", "Silchar", "Siliguri", "Silvassa", "Sivakasi", "Solapur", "Sonepat", "South Dum Dum", "Srinagar", "Surat", "Thane", "Thanjavur", "Thiruvanamalai", "Thiruvananthapuram", "Thrissur", "Tiruchirapalli", "Tirunelveli", "Tirupati", "Tiruppur", "Tumkur", "Tuticorin", "Udaipur", "Udupi", "Ujjain", "Vadodara", "Vallabh Vidhyanagar", "Valsad", "Varanasi", "Vasai", "Vasco da gama", "Vellore", "Verna", "Vijayawada", "Visakhapatnam", "Vizag", "Vizianagaram", "Vrindavan", "Warangal", "Wardha"};
    ArrayAdapter<String> adapter;

    String cityName, latitude, longitude, catName;
    String majorCatId, searchKeyword;
    String selectedCity, catKey;
    Button submitButton;
    String secret, category, email;

    TextInputLayout myCityInputLayout;
    boolean loginStatus;

    String item;
    String categoryName;

    ImageView itemBack;
    TextView itemCat;
    AutoCompleteTextView itemCity;

    private void getSavedLocation() {
        // The three fields are copied only when the helper reports a location. Otherwise cityName
        // stays null and the city field is handled by the null path in onCreate.
        locationHelper.geocodeLocation();

        // only when a location is available
        if (locationHelper.canGetLocation()) {

            latitude = locationHelper.getLatitude();
            longitude = locationHelper.getLongitude();
            cityName = locationHelper.getCity();

        }


    }

    /**
     * Takes no parameters and reads the category and selectedCity fields instead, so it must be
     * started only after the submit handler has assigned them.
     */
    private class SubmitAlertTask extends AsyncTask<String, Void, String> {
        private ProgressDialog pDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created empty, and its content is then replaced by a tinted spinner on
            // a transparent window. Because it cannot be cancelled, the screen stays blocked until
            // onPostExecute dismisses it.
            pDialog = ProgressDialog.show(Alert_Page.this, null, null);
            ProgressBar progressBar = new ProgressBar(Alert_Page.this,null,android.R.attr.progressBarStyle);
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#3d4db5"), PorterDuff.Mode.SRC_IN);
            pDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            pDialog.setContentView(progressBar);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread. The result is the response body on HTTP 200, and otherwise
            // a plain error sentence or the exception's text.
            return postAlertRequest();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pDialog.dismiss();
            // Only a JSON body gets past the JSONObject constructor. The error sentence or
            // exception text returned by postAlertRequest makes it throw, the empty catch takes
            // that, and the user sees no message.
            try {
                if (s != null) {
                    JSONObject jsonObject = new JSONObject(s);
                    Log.i("HelloJSON", "" + jsonObject);
                    // An "error" key that is missing or not boolean also throws and lands in the
                    // same empty catch.
                    boolean error = jsonObject.getBoolean("error");
                    if (!error) {
                        Toast toast = Toast.makeText(Alert_Page.this, "Alert subscribed for " + category + " in " + selectedCity, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                        // On success the user is sent to Category_Activity and this screen
                        // finishes, so back does not return to the form.
                        Intent homeIntent = new Intent(Alert_Page.this, Category_Activity.class);
                        startActivity(homeIntent);
                        finish();
                    } else {
                        Toast toast = Toast.makeText(Alert_Page.this, "Alert not subscribed", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                    }
                }
            } catch (Exception e) {
            }
        }

        private String postAlertRequest() {
            HttpClient client = new DefaultHttpClient();
            String url = "https://www.classifieds.example/classifieds_app/ci_cat_alert.php";
            HttpPost post = new HttpPost(url);
            try {
                // The listener is empty, so upload progress is not reported anywhere.
                ProgressMultipartEntity entity = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {
                    @Override
                    public void onProgress(long num) {

                    }
                });

                SharedPreferences userStatus = getSharedPreferences("UserStatus", MODE_PRIVATE);
                // The email comes from the "UserStatus" preferences and is an empty string if none
                // was saved.
                email=userStatus.getString("email","");
                entity.addPart("category", new StringBody(category));
                entity.addPart("city", new StringBody(selectedCity));
                entity.addPart("email", new StringBody(email));

                post.setEntity(entity);
                HttpResponse response = client.execute(post);
                HttpEntity httpEntity = response.getEntity();
                int statusCode = response.getStatusLine().getStatusCode();

                // Only a 200 response body is passed on for JSON parsing; any other status becomes
                // a text message.
                if (statusCode == 200) {
                    return EntityUtils.toString(httpEntity);
                } else {
                    return "Error occurred! Http Status Code: " + statusCode;
                }
            } catch (Exception e) {
                return e.toString();
            }

        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_dialog);
        locationHelper = new LocationHelper(Alert_Page.this);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Every extra is read from the bundle here, and any key that was not sent is null.
        // "al_cat" falls back to the "category" extra.
        secret = extras.getString("secret");

        item = extras.getString("item");
        categoryName = extras.getString("category");
        searchKeyword = extras.getString("search_keyword");
        catKey = extras.getString("cat_key");
        // Without "al_city" (the city is unknown) the saved location is tried.
        cityName = extras.getString("al_city");
        // The listings send their category as "category"; the chooser answers with "al_cat".
        catName= extras.getString("al_cat", categoryName);
        majorCatId = extras.getString("majorCatid");

        itemBack=(ImageView) findViewById(R.id.al_back);
        itemCat=(TextView) findViewById(R.id.al_cat);
        itemCity=(AutoCompleteTextView) findViewById(R.id.al_city);
        submitButton=(Button) findViewById(R.id.al_submit);
        myCityInputLayout=(TextInputLayout) findViewById(R.id.textInputLayout);

        // A null city means the caller sent none, so the device location is tried instead.
        if (cityName == null) {
            getSavedLocation();

        }
        try{
        // If catName is null, calling equals on it throws NullPointerException, the empty catch
        // swallows it, and the label keeps its layout text.
        if (!catName.equals(null) && !catName.isEmpty()) {
            itemCat.setText(catName);
        }
        else{
            itemCat.setText("");
        }
        }catch(Exception e){

        }try{
            // The null check comes last, so a null cityName (no extra and no location) throws on
            // the first equals. It is caught, and the field keeps its layout text. "Unknown" and
            // "" both clear the field.
            if (!cityName.equals("Unknown")&&!cityName.equals("")&&!cityName.isEmpty()&& cityName !=null) {
                itemCity.setText(cityName);
            }
            else{
                itemCity.setText("");
            }
        }catch(Exception e){

        }



        itemBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        adapter = new ArrayAdapter<String>(this, R.layout.activity_cat_city, R.id.textViewrandom, cities);

        // A threshold of 1 shows suggestions from the first typed character.
        itemCity.setThreshold(1);
        itemCity.setAdapter(adapter);

        itemCat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen finishes here, so a chosen category comes back through a new
                // Alert_Page started with "al_cat"; the city and caller go along to come back.
                Intent intent = new Intent(Alert_Page.this, Alert_Search_listing.class);
                intent.putExtra("CatID", "0");
                intent.putExtra("al_city", itemCity.getText().toString());
                intent.putExtra("secret", secret);
                intent.putExtra("Responses", "category");
                intent.putExtra("Header","Choose Category");
                intent.putExtra("pagename", "Alert");
                startActivity(intent);
                finish();

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Both values are trimmed and stored in fields so
                                                // that SubmitAlertTask can read them later.
                                                category = itemCat.getText().toString().trim();
                                                selectedCity = itemCity.getText().toString().trim();
                                                // The first three branches cover a missing category,
                                                // a missing city or both, each with its own toast.
                                                // Only when both are filled does the code reach the
                                                // else branch.
                                                if (category.isEmpty() && selectedCity.isEmpty()) {
                                                    Toast toast = Toast.makeText(Alert_Page.this, "Please enter category or city", Toast.LENGTH_LONG);
                                                    toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                                                    toast.show();
                                                } else if (!category.isEmpty() && selectedCity.isEmpty()) {
                                                    Toast toast = Toast.makeText(Alert_Page.this, "Please enter city", Toast.LENGTH_LONG);
                                                    toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                                                    toast.show();
                                                } else if (category.isEmpty() && !selectedCity.isEmpty()) {
                                                    Toast toast = Toast.makeText(Alert_Page.this, "Please enter category", Toast.LENGTH_LONG);
                                                    toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                                                    toast.show();
                                                } else {
                                                    //Uppercasing the first character
                                                    String first = selectedCity.substring(0, 1).toUpperCase();
                                                    String after = selectedCity.substring(1);
                                                    selectedCity = first + after;

                                                    //check correct city
                                                    boolean isKnown = isKnownCity();

                                                    //Check User Logged In or Not
                                                    SharedPreferences alertTableEntry = getSharedPreferences("SessionTable", MODE_PRIVATE);
                                                    // The login flag defaults to false when
                                                    // "SessionTable" has no entry.
                                                    loginStatus = alertTableEntry.getBoolean("isLoggedIn", false);


                                                    if (loginStatus) {
                                                       if (isKnown) {
                                                           // A new task is made for each submit because an
                                                           // AsyncTask instance can be executed only once.
                                                           new SubmitAlertTask().execute();
                                                       } else {
                                                           Toast toast = Toast.makeText(Alert_Page.this, "Please choose correct city name", Toast.LENGTH_LONG);
                                                           toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                                                           toast.show();
                                                       }
                                                    } else {

                                                        // This screen is not finished here, so returning
                                                        // from the login screen lands back on the filled
                                                        // form.
                                                        Intent loginIntent = new Intent(Alert_Page.this, Login_Page.class);
                                                       loginIntent.putExtra("secretid", "2");
                                                       startActivity(loginIntent);

                                                    }
                                                }

                                            }
                                        }
        );


    }

    /**
     * Matches the whole name, so "Pune" is known and a fragment such as "Pun" is not. The loop
     * stops at the first hit.
     */
    public boolean isKnownCity() {
        boolean isKnown = false;
        for (String city : cities) {
            // The match is exact and case-sensitive. Only the list side is trimmed here, because
            // selectedCity was already trimmed in the submit handler.
            if (city.trim().equals(selectedCity)) {
                isKnown = true;
                break;
            }
        }

        return isKnown;
    }


}
