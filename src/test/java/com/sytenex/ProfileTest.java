/*
 * Robolectric tests that drive the profile, alert and photo screens through a Phone helper while
 * LocalBackend plays the server, and then check both the screen and the server's stored rows.
 * signIn fills the shared phone, mobile and email fields. Most helpers read those fields, so they
 * must run after signIn, or after a test sets them itself as the home-alert test does. Other users
 * act by multipart POSTs or by seeding LocalBackend directly. Screen lists are found by adapter
 * class and rows are tapped by view id name.
 */
package com.sytenex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import backend.LocalBackend;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My profile with its four tabs, and alerts. */
@RunWith(ApacheFriendlyRobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Seeded from the clock so that separate runs produce different mobiles, and bumped by
     * newMobile on each call.
     */
    static long next = System.nanoTime() % 1000000L;
    /**
     * Set by signIn, or by the home-alert test, and used by every helper that touches the screen.
     */
    Phone phone;
    String mobile, email;

    static String newMobile() {
        // The result is always ten digits starting with 8. 7919 shares no factor with 10^9, so
        // within a run no two values of next give the same number. For example, next = 5 gives
        // 39595, so the mobile is 8000039595.
        return String.valueOf(8000000000L + (next++ * 7919) % 1000000000L);
    }

    /** Starts the app and signs a new user in through the drawer's My Profile. */
    void signIn(String name) throws Exception {
        mobile = newMobile();
        // The mobile is part of the email, so every signed-in user also gets a distinct email.
        email = name.toLowerCase() + mobile + "@example.com";
        phone = new Phone(email);
        phone.launch(SplashScreen.class, null);
        phone.waitFor(Category_Activity.class);
        phone.menu("nav_profile");
        phone.signIn(name, mobile);
        phone.waitFor(My_Profile_Page.class);
        // Returns only after the tab labels exist and no loading dialog is showing, so tests can
        // read counts right away.
        loaded();
    }

    /** Waits until the profile's tabs are there and their lists have loaded. */
    void loaded() {
        // Runs first because the profile's tabs have to be built before the dialog check means
        // anything.
        tabs();
        ready();
    }

    /** Waits until no loading dialog covers the screen. */
    void ready() {
        // Re-reads top() on every poll because the front activity may change while waiting.
        phone.waitFor("the screen", () -> phone.window() == phone.top().getWindow().getDecorView());
    }

    /** Another user's app: a multipart POST to the server. */
    static String post(String url, String... kv) throws Exception {
        HttpPost post = new HttpPost(url);
        MultipartEntity entity = new MultipartEntity();
        // Arguments are read as alternating part names and values, so an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < kv.length; i += 2) entity.addPart(kv[i], new StringBody(kv[i + 1]));
        post.setEntity(entity);
        return EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity());
    }

    /**
     * Subscribes the email to alerts for that category and city, the way the app's alert form
     * would, and returns the server's reply body.
     */
    static String alert(String email, String category, String city) throws Exception {
        return post("https://www.classifieds.example/classifieds_app/ci_cat_alert.php", "category", category, "city", city,
                "email", email);
    }

    /** A user who answers the ad through its detail page's message button. */
    static String respond(String adId, String name) throws Exception {
        // Each responder is a new user, and is seeded first so that the server knows the email it
        // posts with.
        String m = newMobile(), e = name.toLowerCase() + m + "@example.com";
        LocalBackend.seedUser(m, e, name);
        post("https://www.adboard.example/adboard_app/ci_response_live.php", "ad_id", adId, "email", e,
                "response_type", "3");
        // The responder's email is returned so that a test can tell which stored response row
        // survived.
        return e;
    }

    /**
     * Leaving and reopening the profile makes it fetch its counts again. Callers still have to
     * wait for the tabs, through tabs() or tab().
     */
    void reopenProfile() {
        phone.back();
        phone.waitFor(Category_Activity.class);
        phone.menu("nav_profile");
        phone.waitFor(My_Profile_Page.class);
    }

    String[] tabs() {
        // Waits for exactly four tabs, then fetches the layout again because the profile activity
        // may have been replaced during the wait.
        phone.waitFor("the tabs", () -> ((TabLayout) phone.top().findViewById(R.id.tab_layout)).getTabCount() == 4);
        TabLayout t = (TabLayout) phone.top().findViewById(R.id.tab_layout);
        String[] out = new String[4];
        // Labels are trimmed and include the count when one is shown, such as "My Alerts (1)".
        for (int i = 0; i < 4; i++) out[i] = t.getTabAt(i).getText().toString().trim();
        return out;
    }

    void tab(int i) {
        // Called first so that getTabAt(i) can't return null on a profile that is still building.
        tabs();
        ((TabLayout) phone.top().findViewById(R.id.tab_layout)).getTabAt(i).select();
        phone.settle();
    }

    /** The list on screen whose adapter is of this class (the tabs share one list id). */
    View list(Class<?> adapterClass) {
        phone.waitFor(adapterClass.getSimpleName(), () -> find(phone.window(), adapterClass) != null);
        return find(phone.window(), adapterClass);
    }

    /**
     * A depth-first, pre-order search, so a matching parent wins over its children, and earlier
     * children win over later ones. The third test matches the view's own class; it is how the
     * SearchView is found.
     */
    static View find(View v, Class<?> adapterClass) {
        if (v instanceof RecyclerView && adapterClass.isInstance(((RecyclerView) v).getAdapter())
                || v instanceof AdapterView && adapterClass.isInstance(((AdapterView<?>) v).getAdapter())
                || adapterClass.isInstance(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), adapterClass);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Any view that isn't a RecyclerView is cast to AdapterView, so other view types throw
     * ClassCastException.
     */
    static int rows(View list) {
        return list instanceof RecyclerView ? ((RecyclerView) list).getAdapter().getItemCount()
                : ((AdapterView<?>) list).getAdapter().getCount();
    }

    /** Taps the view idName inside row `position` of the list. */
    void tapIn(View list, int position, String idName) {
        View row;
        if (list instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) list;
            // A fixed 480x800 measure and layout makes the RecyclerView bind its visible holders.
            // Positions that don't fit in that height have no holder, and the next line then
            // throws NullPointerException.
            rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 480, 800);
            row = rv.findViewHolderForAdapterPosition(position).itemView;
        } else {
            // For an AdapterView a fresh row is built with no convertView. The click goes to that
            // detached row's child, and that child's listener does the work.
            row = ((AdapterView<?>) list).getAdapter().getView(position, null, (ViewGroup) list);
        }
        // The id is looked up by name in the app package. getIdentifier returns 0 for a name it
        // doesn't know.
        row.findViewById(row.getResources().getIdentifier(idName, "id", "com.sytenex")).performClick();
        phone.settle();
    }

    /** Waits until the app has replaced the screen by a new one of the same class. */
    void reopened(Activity old) {
        // Needs both the same class and a different instance, because the app reloads the profile
        // by starting it again rather than refreshing it.
        phone.waitFor("a new " + old.getClass().getSimpleName(),
                () -> old.getClass().isInstance(phone.top()) && phone.top() != old);
    }

    List<Map<String, Object>> alerts() {
        // Keeps only this test's user's alerts, since the backend also holds rows made by other
        // tests and users.
        return LocalBackend.alerts().stream().filter(a -> mobile.equals(a.get("mobile"))).collect(Collectors.toList());
    }

    List<Map<String, Object>> responses(String adId) {
        return LocalBackend.responses().stream().filter(r -> adId.equals(r.get("ad_id"))).collect(Collectors.toList());
    }

    @Test
    public void myProfileShowsTheUserAndFourTabsWithTheirCounts() throws Exception {
        signIn("Asha");
        // The price is stored with decimals here so that the profile's formatting of it can be
        // checked further down.
        String mine = LocalBackend.seedAd(mobile, "Cars", "Red Swift", "250000.00", "One owner", "28.61", "77.20", "Delhi", null);
        String other = newMobile();
        LocalBackend.seedUser(other, "ravi" + other + "@example.com", "Ravi");
        LocalBackend.seedAd(other, "Cars", "Blue Alto", "90000", "Clean", "28.62", "77.21", "Delhi", null);
        // This alert for Cars in Delhi is what makes the other user's Blue Alto ad show up under
        // My Leads.
        alert(email, "Cars", "Delhi");
        respond(mine, "Ravi");
        phone.back();
        phone.waitFor(Category_Activity.class);
        // Location is denied before the profile is reopened, so My Leads has to ask for it and the
        // request can be answered by hand.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        phone.menu("nav_profile");
        phone.waitFor(My_Profile_Page.class);
        // My Leads asks for the location; the user allows it (fine and coarse are one group).
        phone.waitFor("the location request",
                () -> shadowOf(phone.top()).getLastRequestedPermission() != null && phone.pendingRequest != null);
        String[] asked = phone.pendingRequest.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Delivers the request's result as if the user had allowed it, using the platform's
        // permission-result extras, and then waits for the lists to load.
        shadowOf(phone.top()).receiveResult(phone.pendingRequest, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {PackageManager.PERMISSION_GRANTED}));
        loaded();

        assertTrue(phone.shows("user_name: Asha") && phone.shows("user_mno: +91-" + mobile));
        // Each of the four tabs shows a count of 1: the own ad, the lead, the alert and Ravi's
        // response.
        assertArrayEquals(new String[] {"Live ads (1)", "My Leads (1)", "My Alerts (1)", "My Responses (1)"}, tabs());
        Class<?>[] adapters = {ItemAdapter.class, RecommendedAdapter.class, AlertAdapter.class, ResponseAdapter.class};
        String[] shown = {"Red Swift", "Blue Alto", "People offering Cars in Delhi", "Response to your ad \"Red Swift\""};
        for (int i = 0; i < 4; i++) {
            tab(i);
            // The tab's label is used as the assertion message, so a failure names the tab.
            assertEquals(tabs()[i], 1, rows(list(adapters[i])));
            String text = shown[i];
            phone.waitFor(text, () -> phone.shows(text));
        }
        assertTrue(phone.shows("sender_name: Ravi"));

        tab(0);
        // The stored "250000.00" has to appear as ₹250,000, without the decimals and with
        // thousands grouping.
        phone.waitFor("the whole price", () -> phone.shows("price: ₹250,000"));
        tapIn(list(ItemAdapter.class), 0, "GridItem");
        // Tapping the card must open the owner's detail page, with the ad's id in the "id" extra.
        assertEquals(mine, phone.waitFor(Own_Detail_Page.class).getIntent().getStringExtra("id"));
    }

    @Test
    public void myLeadsShowWholePricesAndTheTitleOnAReusedCard() throws Exception {
        signIn("Tara");
        String other = newMobile();
        LocalBackend.seedUser(other, "dev" + other + "@example.com", "Dev");
        LocalBackend.seedAd(other, "Cars", "Grey Zen", "90000.00", "Clean", "27.17", "78.00", "Agra", null);
        // An ad with no title and a zero price, used for the "Negotiable" label and for the
        // reused-card check.
        LocalBackend.seedAd(other, "Cars", "", "0.00", "No title", "27.17", "78.00", "Agra", null);
        alert(email, "Cars", "Agra");
        reopenProfile();
        tab(1);
        RecyclerView leads = (RecyclerView) list(RecommendedAdapter.class);
        assertEquals(2, rows(leads));
        // Leads show "90000.00" as ₹90000, without decimals or grouping, and a zero price as
        // Negotiable.
        assertTrue(phone.shows("salary: ₹90000\n") && phone.shows("salary: Negotiable"));
        // A card shown for the untitled ad and then reused for the next one shows its title.
        RecyclerView.ViewHolder card = leads.getAdapter().createViewHolder(leads, 0);
        // Binding position 0 and then position 1 on the same holder copies how RecyclerView
        // recycles a card. The title has to be visible again once the titled ad is bound.
        leads.getAdapter().bindViewHolder(card, 0);
        leads.getAdapter().bindViewHolder(card, 1);
        assertEquals(View.VISIBLE, card.itemView.findViewById(R.id.ad_title).getVisibility());
    }

    @Test
    public void tabsStayUsableWhenTheServerAnswersWithAnError() throws Exception {
        signIn("Isha");
        Map<String, Object> server = LocalBackend.state();
        String other = newMobile();
        LocalBackend.seedUser(other, "om" + other + "@example.com", "Om");
        LocalBackend.seedAd(other, "Cars", "Black Zen", "80000", "Clean", "25.18", "75.83", "Kota", null);
        Object alerts, responses;
        // The alert and response data are swapped out under the map's lock. put hands back the old
        // values so they can be put back afterwards.
        synchronized (server) {
            // Alerts, leads and responses fail on the server for a while: an error status, no body.
            alerts = server.put("alerts", null);
            responses = server.put("responses", null);
        }
        try {
            tab(3);
            tab(1);
            ready();
        } finally {
            synchronized (server) {
                server.put("alerts", alerts);
                server.put("responses", responses);
            }
        }
        // After the error the leads tab shows its plain label with no count, instead of failing.
        assertEquals("My Leads", tabs()[1]);
        phone.top(My_Profile_Page.class);
    }

    @Test
    public void unsubscribeAndDeleteRemoveOnlyThatRowOnTheServer() throws Exception {
        signIn("Meera");
        String ad = LocalBackend.seedAd(mobile, "Bikes - Scooters", "Green Activa", "30000", "2019", "28.61", "77.20", "Delhi",
                null);
        // Two alerts and two responses are set up, so that deleting one of each can be shown to
        // leave the other.
        alert(email, "Cars", "Delhi");
        alert(email, "Bicycles", "Mumbai");
        respond(ad, "Kiran");
        String vikram = respond(ad, "Vikram");
        reopenProfile();
        assertEquals("My Alerts (2)", tabs()[2]);

        tab(2);
        assertEquals(2, rows(list(AlertAdapter.class)));
        Activity old = phone.top();
        tapIn(list(AlertAdapter.class), 0, "unsubscribe");
        // Unsubscribing reloads the profile as a new activity, and the count and rows are read
        // only after that.
        reopened(old);
        assertEquals(1, alerts().size());
        // Row 0 was the Cars alert, so only the Bicycles alert may remain on the server.
        assertEquals("Bicycles", alerts().get(0).get("category"));
        assertEquals("My Alerts (1)", tabs()[2]);

        tab(3);
        assertEquals(2, rows(list(ResponseAdapter.class)));
        old = phone.top();
        tapIn(list(ResponseAdapter.class), 0, "del_res");
        reopened(old);
        assertEquals(1, responses(ad).size());
        // Row 0 was Kiran's response, so only Vikram's may remain.
        assertEquals(vikram, responses(ad).get(0).get("email"));
        assertEquals("My Responses (1)", tabs()[3]);
        // The tab is chosen again because the reloaded profile opens on its own default tab.
        tab(3);
        phone.waitFor("Vikram's response", () -> phone.shows("sender_name: Vikram"));
        assertFalse(phone.shows("Kiran"));
    }

    @Test
    public void photoFromTheCameraIsUploadedAndShown() throws Exception {
        signIn("Ravi");
        Activity profile = phone.top();
        phone.tap("imgNetwork6");
        phone.waitFor(Edit_Profile_Page.class);
        phone.tap("edit_profile_camera");
        phone.pick(Phone.photo("face", Color.RED));
        phone.tap("edit_profile_save");
        reopened(profile);

        String path = (String) LocalBackend.users().get(mobile).get("image");
        // The server records a path under /images/. Fetching that path from the site proves the
        // image bytes were uploaded and not just the path.
        assertTrue(path, path.startsWith("/images/"));
        try (InputStream in = new URL("https://www.sytenex.com" + path).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
        phone.waitFor("the photo", () -> {
            ImageView pic = (ImageView) phone.top().findViewById(R.id.imgNetwork6);
            if (!(pic.getDrawable() instanceof BitmapDrawable)) return false;
            Bitmap b = ((BitmapDrawable) pic.getDrawable()).getBitmap();
            // The check only asks for a centre pixel that is strongly red, allowing for scaling
            // and compression of the red test photo.
            return Color.red(b.getPixel(b.getWidth() / 2, b.getHeight() / 2)) > 200
                    && Color.green(b.getPixel(b.getWidth() / 2, b.getHeight() / 2)) < 60;
        });
    }

    @Test
    public void aNewUsersTabsAreEmptyAndDeactivateSignsOut() throws Exception {
        signIn("Zoya");
        // A new user's tab labels carry no counts, and every list is checked to have zero rows.
        assertArrayEquals(new String[] {"Live ads", "My Leads", "My Alerts", "My Responses"}, tabs());
        Class<?>[] adapters = {ItemAdapter.class, RecommendedAdapter.class, AlertAdapter.class, ResponseAdapter.class};
        for (int i = 0; i < 4; i++) {
            tab(i);
            assertEquals(0, rows(list(adapters[i])));
        }

        phone.tap("deactivate");
        // button1 is the Android id of a dialog's positive button, and this tap confirms the
        // deactivation.
        phone.tap("button1");
        phone.waitFor(Category_Activity.class);
        phone.waitFor("deactivated", () -> Boolean.FALSE.equals(LocalBackend.users().get(mobile).get("active")));
        // The default is true, so a missing isLoggedIn key fails the check just as a stale login
        // would.
        assertFalse(phone.top().getSharedPreferences("SessionTable", 0).getBoolean("isLoggedIn", true));
        phone.menu("nav_profile");
        // Once signed out, My Profile leads to the login page instead of the profile.
        phone.waitFor(Login_Page.class);
    }

    @Test
    public void alertFromHomeChoosesTheCategoryAsksForSignInAndShowsInMyAlerts() throws Exception {
        // Sets mobile by hand and does not sign in, so alerts() can filter by it before the user
        // exists.
        mobile = newMobile();
        phone = new Phone("neha" + mobile + "@example.com");
        phone.launch(SplashScreen.class, null);
        phone.waitFor(Category_Activity.class);
        phone.tap("sub_alert");
        phone.waitFor(Alert_Page.class);
        assertTrue(phone.shows("al_city: New Delhi"));

        phone.type("al_city", "Delhi");
        phone.tap("al_cat");
        phone.waitFor(Alert_Search_listing.class);
        phone.waitFor("top categories", () -> phone.shows("cat_name: Vehicles"));
        // Row 0 of the top categories list is Vehicles, and row 3 of the Vehicles list is Cars.
        tapIn(phone.view("listview"), 0, "line1");
        phone.waitFor("Vehicles' categories", () -> phone.shows("cat_name: Cars"));
        tapIn(phone.view("listview"), 3, "line1");
        phone.waitFor(Alert_Page.class);
        assertTrue(phone.shows("al_cat: Cars") && phone.shows("al_city: Delhi"));

        phone.tap("al_submit");
        // Submitting while signed out must store nothing. Signing in then returns to the form with
        // the category and city kept.
        assertTrue(alerts().isEmpty());
        phone.signIn("Neha", mobile);
        phone.waitFor(Alert_Page.class);
        phone.tap("al_submit");
        phone.waitFor(Category_Activity.class);
        assertEquals("Alert subscribed for Cars in Delhi", ShadowToast.getTextOfLatestToast());
        assertEquals(1, alerts().size());
        assertEquals("5", alerts().get(0).get("category_id"));

        phone.menu("nav_profile");
        phone.waitFor(My_Profile_Page.class);
        assertEquals("My Alerts (1)", tabs()[2]);
        tab(2);
        phone.waitFor("the alert", () -> phone.shows("People offering Cars in Delhi"));
    }

    @Test
    public void alertFormTakesTheListingsCategoryAndRefusesAnEmptyCategoryOrCity() throws Exception {
        signIn("Arjun");
        phone.back();
        phone.waitFor(Category_Activity.class);
        phone.tap("vehicle");
        phone.waitFor("Vehicles' categories", () -> phone.shows("cat_name: Cars"));
        tapIn(phone.view("listview"), 3, "line1");
        phone.waitFor(Category_Listing.class);
        ready();
        phone.tap("sub_alert");
        phone.waitFor(Alert_Page.class);
        // Coming from a listing, the form is filled with that listing's category and the default
        // city.
        assertTrue(phone.shows("al_cat: Cars") && phone.shows("al_city: New Delhi"));

        phone.tap("al_submit");
        // The default "New Delhi" is refused as a city, just like the partial "Pun". An empty city
        // gets its own message.
        assertEquals("Please choose correct city name", ShadowToast.getTextOfLatestToast());
        phone.type("al_city", "Pun");
        phone.tap("al_submit");
        assertEquals("Please choose correct city name", ShadowToast.getTextOfLatestToast());
        phone.type("al_city", "");
        phone.tap("al_submit");
        assertEquals("Please enter city", ShadowToast.getTextOfLatestToast());
        phone.back();

        phone.waitFor(Category_Listing.class);
        ready();
        ((SearchView) find(phone.window(), SearchView.class)).setQuery("Swift", true);
        phone.waitFor(Search_Listing.class);
        ready();
        phone.tap("sub_alert");
        phone.waitFor(Alert_Page.class);
        assertTrue(phone.shows("al_city: New Delhi") && !phone.shows("al_cat:"));
        phone.tap("al_submit");
        assertEquals("Please enter category", ShadowToast.getTextOfLatestToast());
        phone.type("al_city", "");
        phone.tap("al_submit");
        // With both fields empty the message names both fields, and the last check proves no
        // invalid form stored an alert.
        assertEquals("Please enter category or city", ShadowToast.getTextOfLatestToast());
        assertTrue(alerts().isEmpty());
    }
}
