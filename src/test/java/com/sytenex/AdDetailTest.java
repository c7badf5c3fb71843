/*
 * Robolectric tests that drive the app as a viewer looking at another user's ad, checking both the
 * screens and what LocalBackend recorded. Each test seeds a seller and one or more ads whose
 * titles end in "zq" plus a per-test tag. It then searches that tag from the splash screen and
 * opens a result. Helpers collect the response types the viewer made and the SMS sent to the
 * seller, so assertions can prove what was sent and what was not. A test signs in through
 * Login_Page only when it needs a signed-in viewer.
 */
package com.sytenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import backend.LocalBackend;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Another user's ad: detail, photos, map and route, contact, report, share, seller profile. */
@RunWith(ApacheFriendlyRobolectricTestRunner.class)
public class AdDetailTest {
    /**
     * Shared refusal text: the tests expect it both once the daily response limit is passed and
     * for a blocked viewer.
     */
    static final String LIMIT = "Sorry, you exceeded max response per day limit";
    Phone phone;
    String tag, seller, viewer, viewerEmail;

    @Before
    public void setUp() throws Exception {
        // Eight digits taken from the microsecond clock. For example, nanoTime 1234567890123456
        // gives 67890123, and "%08d" pads 123 to 00000123. The seller and viewer numbers are
        // therefore ten digits, like 9667890123, which pass Login_Page's check, and the search
        // finds only this run's ads.
        tag = String.format("%08d", System.nanoTime() / 1000 % 100000000L);
        seller = "96" + tag;
        viewer = "97" + tag;
        viewerEmail = "viewer" + tag + "@example.com";
        // types() later filters recorded responses by this same email.
        phone = new Phone(viewerEmail);
        LocalBackend.seedUser(seller, "seller" + tag + "@example.com", "Ravi Seller");
    }

    @Test
    public void detailShowsTheAdCountsTheViewAndOpensThePhotos() throws Exception {
        String id = ad("Red bicycle", "28.65", "77.25", 2);
        // One custom label and value pair, which the detail is expected to render as "label :
        // value".
        LocalBackend.ads().get(id).put("custom", List.of(Map.of("custome_label", "Brand", "custom_ad_values", "Hero")));
        // The seller photo is stored green while ad photos are red or blue, so the green pixel
        // check below proves imgNetwork2 shows the seller's image.
        store("u" + tag + ".jpg", 0xff00ff00);
        LocalBackend.users().get(seller).put("image", "/images/u" + tag + ".jpg");
        openFirst();

        phone.waitFor("custom fields", () -> phone.shows("Brand : Hero"));
        assertTrue(web("p_title").contains("Red bicycle zq" + tag));
        assertTrue(web("disc").contains("A sturdy bike, hardly used"));
        // The seeded "4500" is expected grouped and prefixed with the rupee sign.
        assertEquals("₹4,500", text("p_price"));
        assertEquals("5 kms from you", text("dista"));
        // Joined from the address, locality, city, state and country set in ad().
        assertEquals("12 Park Street, Connaught Place, New Delhi, Delhi, India", text("u_addr"));
        assertEquals("Ravi Seller", text("user_name"));
        // One dot per photo: ad(..., 2) gave the main photo plus one extra.
        assertEquals(2, ((ViewGroup) phone.view("CountDots")).getChildCount());
        phone.waitFor("seller photo", () -> {
            Drawable photo = ((ImageView) phone.view("imgNetwork2")).getDrawable();
            return photo instanceof BitmapDrawable && Color.green(((BitmapDrawable) photo).getBitmap().getPixel(5, 5)) > 200;
        });
        assertEquals(View.GONE, phone.view("user_pic").getVisibility());
        // Opening the detail counts exactly one view.
        assertEquals(1, LocalBackend.ads().get(id).get("views"));

        // Tapping the second photo opens the gallery on page 1, with the same two dots.
        tapPhoto(1);
        assertEquals("Gallery", text("title"));
        assertEquals(1, ((ViewPager) phone.view("gallery")).getCurrentItem());
        assertEquals(2, ((ViewGroup) phone.view("count")).getChildCount());
    }

    @Test
    public void mapShowsThePlaceAndTheRouteFromTheGpsFix() throws Exception {
        ad("Green bicycle", "28.65", "77.25", 1);
        Category_Detail detail = openFirst();
        GoogleMap map = map(detail, R.id.map);
        assertEquals(1, map.getMarkers().size());
        assertAt(map.getMarkers().get(0).getPosition(), 28.65, 77.25);
        assertAt(map.getCameraPosition().target, 28.65, 77.25);

        // The full map page opens from the small map and repeats the distance as its title.
        phone.tap("map");
        Detail_Map_Page page = phone.waitFor(Detail_Map_Page.class);
        assertEquals("5 kms from you", text("title"));
        GoogleMap full = map(page, R.id.fmap);
        assertAt(full.getMarkers().get(0).getPosition(), 28.65, 77.25);
        phone.tap("route_btn");
        // The route is one polyline from the ad to the phone's GPS position, and a second marker
        // appears for that position.
        phone.waitFor("route", () -> full.getPolylines().size() == 1);
        List<LatLng> route = full.getPolylines().get(0).getPoints();
        assertTrue(route.size() > 2);
        assertAt(route.get(0), 28.65, 77.25);
        assertAt(route.get(route.size() - 1), Phone.LATITUDE, Phone.LONGITUDE);
        assertEquals(2, full.getMarkers().size());

        // The map page's buttons ask for sign-in, then respond and send the SMS.
        phone.tap("msg");
        phone.signIn("Asha", viewer);
        phone.top(Detail_Map_Page.class);
        phone.tap("msg");
        sent(1);
        phone.tap("call_butt");
        phone.waitFor("call response", () -> types().size() == 2);
        // The map page's message is recorded as type "1" and its call as type "2".
        assertEquals(List.of("1", "2"), types());
        assertEquals("tel:+91" + seller, lastOutside().getData().toString());
    }

    @Test
    public void contactCallsMessagesAndRepliesOnTheDetailAndItsPhotos() throws Exception {
        ad("Blue bicycle", "28.65", "77.25", 1);
        openFirst();
        phone.tap("msg_button");
        phone.signIn("Asha", viewer);
        phone.top(Category_Detail.class);

        phone.tap("msg_button");
        sent(1);
        assertEquals("Your details have been sent to the advertiser", ShadowToast.getTextOfLatestToast());
        // The seller's SMS carries the viewer's name, number and email in this form.
        assertTrue(outbox().get(0).toString().contains("Asha (" + viewer + ", " + viewerEmail + ")"));
        phone.tap("reply_button");
        sent(2);
        phone.tap("call_button");
        phone.waitFor("call response", () -> types().size() == 3);
        assertEquals(Intent.ACTION_CALL, lastOutside().getAction());
        assertEquals("tel:+91" + seller, lastOutside().getData().toString());

        tapPhoto(0);
        // Waits for the photo page's own "Please wait..." to clear before tapping.
        phone.waitFor("count check", () -> !phone.shows("Please wait..."));
        phone.tap("msg_button");
        sent(3);
        phone.tap("reply_button");
        sent(4);
        // The detail and its photo page record the same type for each button: msg_button "3",
        // reply_button "1", call_button "2".
        assertEquals(List.of("3", "1", "2", "3", "1"), types());
    }

    @Test
    public void reportHidesTheLinkAndShareOffersTheScreenshotAndLink() throws Exception {
        String id = ad("Black bicycle", "28.65", "77.25", 1);
        openFirst();
        phone.tap("re_ad");
        // Reporting hides the link and adds one to the ad's report count.
        phone.waitFor("report", () -> phone.view("re_ad").getVisibility() == View.GONE);
        assertEquals(1, LocalBackend.ads().get(id).get("reports"));
        assertEquals("Ad reported successfully", ShadowToast.getTextOfLatestToast());

        phone.tap("share_01");
        Intent chooser = lastOutside();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text ends with the title, two spaces and the ad's detail link carrying its id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("Black bicycle zq" + tag
                + "  https://www.adboard.example/detail.php?id=" + id));
        File shot = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The screenshot file attached as the stream must be non-empty.
        assertTrue(shot.length() > 0);
        // Without storage rights, share asks to write, since the screenshot is written to storage.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).denyPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With storage denied, the tap asks for write permission first.
        phone.tap("share_01");
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(phone.top()).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void sellerProfileShowsTheCountAndLiveAdsThatOpen() throws Exception {
        ad("White bicycle", "28.65", "77.25", 1);
        String other = LocalBackend.seedAd(seller, "Cars", "Old hatchback", "90000", "Runs well", "28.62", "77.21",
                "New Delhi", null);
        String rejected = LocalBackend.seedAd(seller, "Cars", "Rejected car", "1050.00", "x", "28.62", "77.21", "New Delhi", null);
        // Status "2" puts this ad on the Rejected tab, so the other two count as live.
        LocalBackend.ads().get(rejected).put("status", "2");
        openFirst();
        phone.tap("user_name");
        phone.waitFor(User_Profile_Page.class);
        phone.waitFor("tabs", () -> phone.shows("Live ads (2)") && phone.shows("Rejected ads (1)"));
        assertEquals("Ravi Seller", text("user_name"));
        assertEquals("+91-" + seller, text("user_mno"));
        phone.waitFor("ads", () -> phone.shows("Old hatchback") && phone.shows("Rejected car"));
        // the rejected car shows once, on its own tab, at its whole price
        assertEquals(2, phone.screen().split("Rejected car").length);
        assertTrue(phone.shows("price: ₹1,050\n"));

        // The hatchback is expected as the first grid item, and opening it counts its view.
        phone.item("gridView1", 0);
        phone.waitFor(Category_Detail.class);
        assertTrue(web("p_title").contains("Old hatchback"));
        assertEquals(1, LocalBackend.ads().get(other).get("views"));
    }

    @Test
    public void signedOutEveryContactButtonAsksForSignInAndSendsNothing() throws Exception {
        ad("Grey bicycle", "28.65", "77.25", 1);
        openFirst();
        // Signed out, each contact button opens Login_Page, and going back must land on the detail
        // again.
        for (String button : new String[] {"msg_button", "reply_button", "call_button"}) {
            phone.tap(button);
            phone.waitFor(Login_Page.class);
            phone.back();
            phone.top(Category_Detail.class);
        }
        // The call button still hands out a dialler intent to the seller, while no response is
        // recorded.
        assertEquals("tel:+91" + seller, lastOutside().getData().toString());
        tapPhoto(0);
        for (String button : new String[] {"msg_button", "reply_button"}) {
            phone.tap(button);
            phone.waitFor(Login_Page.class);
            phone.back();
        }
        assertTrue(types().isEmpty());
        assertEquals(0, smsToSeller());
    }

    @Test
    public void pastTheDailyLimitTheScreensSaySoAndNothingIsSent() throws Exception {
        ad("Yellow bicycle", "28.65", "77.25", 1);
        openFirst();
        phone.tap("msg_button");
        phone.signIn("Asha", viewer);
        // Each call records one response; waiting for the count to reach n keeps the calls from
        // overlapping.
        for (int i = 0; i < LocalBackend.DAILY_RESPONSE_LIMIT; i++) {
            phone.tap("call_button");
            int n = i + 1;
            phone.waitFor("call " + n, () -> types().size() == n);
        }
        phone.back();
        openFirst();
        // Reopened past the limit, the detail shows the refusal text and hides the visibile panel,
        // yet the call button still dials the seller.
        assertEquals(LIMIT, text("pw_text"));
        assertEquals(View.GONE, phone.view("visibile").getVisibility());
        phone.tap("call_button");
        assertEquals("tel:+91" + seller, lastOutside().getData().toString());

        tapPhoto(0);
        phone.waitFor("limit", () -> phone.shows(LIMIT));
        phone.tap("msg_button");
        phone.waitFor("refusal", () -> LIMIT.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LocalBackend.DAILY_RESPONSE_LIMIT, types().size());
        assertEquals(0, smsToSeller());
    }

    @Test
    public void aBlockedUserIsToldAndNothingIsSent() throws Exception {
        ad("Pink bicycle", "28.65", "77.25", 1);
        openFirst();
        phone.tap("msg_button");
        phone.signIn("Asha", viewer);
        // The block is set after sign-in, so reopening the detail is what picks it up and stores
        // block = "1" in UserStatus.
        LocalBackend.users().get(viewer).put("blocked", true);
        phone.back();
        Activity detail = openFirst();
        assertEquals("1", detail.getSharedPreferences("UserStatus", 0).getString("block", ""));
        assertEquals(LIMIT, text("pw_text"));
        assertEquals(View.GONE, phone.view("visibile").getVisibility());

        phone.tap("map");
        phone.waitFor(Detail_Map_Page.class);
        phone.waitFor("limit", () -> phone.shows(LIMIT));
        phone.tap("msg");
        phone.waitFor("refusal", () -> "Sorry, you are blocked from responding".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(types().isEmpty());
        assertEquals(0, smsToSeller());
    }

    @Test
    public void distanceIsShownUpToAHundredKilometres() throws Exception {
        ad("Near bicycle", "28.6150", "77.2100", 1);
        // Far enough away to fall outside the range in which distance is shown.
        ad("Far bicycle", "26.9124", "75.7873", 1);
        openFirst();
        assertEquals("few meters from you", text("dista"));
        phone.back();
        // Back on the results list, row 1 is taken to be the far ad, which the title check
        // confirms.
        search(1);
        assertTrue(web("p_title").contains("Far bicycle"));
        assertEquals("", text("dista"));
    }

    // ---------------------------------------------------------------- helpers

    /** Seeds the seller's ad titled "<title> zq<tag>" with photos, address and place. */
    String ad(String title, String lat, String lng, int photos) throws Exception {
        // The main photo is red; each extra photo is blue and added to the ad's images, so photos
        // = 2 gives two pictures.
        String id = LocalBackend.seedAd(seller, "Bicycles", title + " zq" + tag, "4500", "A sturdy bike, hardly used",
                lat, lng, "New Delhi", jpeg(0xffff0000));
        Map<String, Object> ad = LocalBackend.ads().get(id);
        ad.put("address", "12 Park Street");
        ad.put("locality", "Connaught Place");
        ad.put("state", "Delhi");
        ad.put("country", "India");
        for (int i = 1; i < photos; i++) {
            store(id + "_extra" + i + ".jpg", 0xff0000ff);
            AdDetailTest.<List<String>>cast(ad.get("images")).add(id + "_extra" + i + ".jpg");
        }
        return id;
    }

    /** From the start: home, search for the tag, the first result. */
    Category_Detail openFirst() {
        // Reuses an open result list, as after going back from a detail; otherwise it restarts
        // from the splash screen and types the search.
        if (!(phone.top() instanceof Search_Listing)) {
            phone.launch(SplashScreen.class, null);
            phone.waitFor(Category_Activity.class);
            phone.type("search_src_text", "zq" + tag);
        }
        return search(0);
    }

    Category_Detail search(int row) {
        phone.waitFor(Search_Listing.class);
        phone.waitFor("results", () -> {
            RecyclerView list = (RecyclerView) phone.view("my_recycler_view");
            // Waits until the list holds the wanted row before tapping it.
            return list.getAdapter() != null && list.getAdapter().getItemCount() > row;
        });
        phone.item("my_recycler_view", row);
        Category_Detail detail = phone.waitFor(Category_Detail.class);
        // The detail shows "Please wait..." during its count check, and assertions start only
        // after that text goes.
        phone.waitFor("count check", () -> !phone.shows("Please wait..."));
        return detail;
    }

    /** Taps the photo at position in Category_Detail's pager (pages are added in order). */
    void tapPhoto(int position) {
        Phone.clickable(((ViewPager) phone.view("pager")).getChildAt(position)).performClick();
        phone.waitFor(Category_Detail_Image_Page.class);
    }

    static byte[] jpeg(int color) throws Exception {
        // Bytes of the photo file that Phone makes for the colour.
        return java.nio.file.Files.readAllBytes(Phone.photo("p" + color, color).toPath());
    }

    static void store(String name, int color) throws Exception {
        // Stored under its file name; the seller photo path in the first test points to such a
        // name under /images/.
        Map<String, byte[]> images = cast(LocalBackend.state().get("images"));
        images.put(name, jpeg(color));
    }

    @SuppressWarnings("unchecked")
    static <T> T cast(Object o) {
        // Unchecked: the caller picks T, and a wrong type fails only where the value is used.
        return (T) o;
    }

    /** The response types the viewer made, in order. */
    List<String> types() {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> r : LocalBackend.responses()) {
            // Only this viewer's responses, in the order the backend recorded them.
            if (viewerEmail.equals(r.get("email"))) out.add((String) r.get("type"));
        }
        return out;
    }

    List<Object> outbox() {
        List<Object> out = new ArrayList<>();
        // Texts of the SMS addressed to the seller, in outbox order.
        for (Map<String, Object> sms : LocalBackend.outbox()) if (seller.equals(sms.get("to"))) out.add(sms.get("text"));
        return out;
    }

    int smsToSeller() {
        return outbox().size();
    }

    /** Waits until the seller has n SMS and the screen's progress dialogs are gone. */
    void sent(int n) {
        // Also waits for the latest dialog to close, so the next step starts with no progress
        // dialog showing.
        phone.waitFor(n + " sms", () -> smsToSeller() == n && (ShadowDialog.getLatestDialog() == null
                || !ShadowDialog.getLatestDialog().isShowing()));
    }

    Intent lastOutside() {
        // Fails the test if nothing was handed outside the app.
        assertFalse(phone.outside.isEmpty());
        return phone.outside.get(phone.outside.size() - 1);
    }

    String text(String id) {
        return ((TextView) phone.view(id)).getText().toString();
    }

    String web(String id) {
        // The HTML last passed to loadData, since the title and description are rendered in
        // WebViews.
        return shadowOf((WebView) phone.view(id)).getLastLoadData().data;
    }

    static GoogleMap map(Activity activity, int id) {
        MapFragment fragment = (MapFragment) activity.getFragmentManager().findFragmentById(id);
        // Fails here if the screen has no map fragment with that id.
        assertNotNull(fragment);
        return fragment.getMap();
    }

    static void assertAt(LatLng point, double lat, double lng) {
        // A tolerance of 1e-4 degrees, about 11 m of latitude.
        assertEquals(lat, point.latitude, 1e-4);
        assertEquals(lng, point.longitude, 1e-4);
    }
}
