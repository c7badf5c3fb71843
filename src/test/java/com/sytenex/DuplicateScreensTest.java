/*
 * Checks the ad detail screens that repeat live ones (Search_Detail, DetailPage,
 * User_Profile_Detail_Page and their photo pages), and RuntimePermissionActivity. Each detail test
 * calls start with its own buyer email and seller mobile, which seeds the seller and an ad with a
 * single photo and brings the phone to home. adExtras then builds, from the backend's stored
 * records, the extras a list sends with an ad, and the test launches a screen with them. Effects
 * are read back from LocalBackend (view and report counters on the ad, the buyer's responses by
 * type, SMS in the outbox), while calls and messages handed to other apps collect in
 * phone.outside.
 */
package com.sytenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import backend.LocalBackend;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The screens that duplicate live ones, opened with an ad from the server. */
@RunWith(ApacheFriendlyRobolectricTestRunner.class)
public class DuplicateScreensTest {
    Phone phone;
    /**
     * Both are set by start; adId keys LocalBackend.ads() and seller keys LocalBackend.users().
     */
    String adId, seller;

    /** A buyer (email) on home, and a seller's ad with one photo on the server. */
    private void start(String buyer, String sellerMobile) throws Exception {
        phone = new Phone(buyer);
        seller = sellerMobile;
        // The seller's email is built from the buyer's, so each test has its own seller. The name
        // takes the mobile from index 7: 9000000911 gives "Seller 911", which showsTheAd expects.
        LocalBackend.seedUser(seller, "seller-" + buyer, "Seller " + seller.substring(7));
        // The price 15000 is what showsTheAd expects as ₹15,000.
        adId = LocalBackend.seedAd(seller, "2 BHK Flat for Rent", "Sunny flat " + seller, "15000", "Two rooms and a balcony",
                "28.6200", "77.2100", "New Delhi", Files.readAllBytes(Phone.photo("flat" + seller, Color.BLUE).toPath()));
        phone.launch(SplashScreen.class, null);
        phone.waitFor(Category_Activity.class);
    }

    /** The extras the live adapters put for an ad, from the server's record of it. */
    private Intent adExtras() {
        // Reads the ad and its owner as the server stores them, so the extras match its data.
        Map<String, Object> ad = LocalBackend.ads().get(adId);
        Map<String, Object> owner = LocalBackend.users().get(seller);
        @SuppressWarnings("unchecked")
        List<String> images = (List<String>) ad.get("images");
        // The stored image names are joined with commas into "viewImage", and their count goes
        // into "image_count"; dist "3" is what DetailPage turns into 3000 meters.
        Intent i = new Intent().putExtra("id", adId).putExtra("image_count", images.size())
                .putExtra("viewImage", String.join(",", images)).putExtra("dist", "3").putExtra("key", "flat")
                .putExtra("latit", String.valueOf(Phone.LATITUDE)).putExtra("longit", String.valueOf(Phone.LONGITUDE));
        // Each pair is an extra name and the server field it comes from. String.valueOf turns a
        // missing field into the text "null".
        String[][] keys = {{"itemname", "title"}, {"price", "price"}, {"description", "description"}, {"latitude", "lat"},
            {"longitude", "lng"}, {"address1", "address"}, {"address2", "locality"}, {"address3", "city"},
            {"address4", "state"}, {"address6", "country"}};
        for (String[] k : keys) i.putExtra(k[0], String.valueOf(ad.get(k[1])));
        // mobile_no is the seller's mobile, which the call and message buttons dial as +91 plus
        // those digits.
        return i.putExtra("userName", (String) owner.get("name")).putExtra("userEmail", (String) owner.get("email"))
                .putExtra("user_id", (String) owner.get("user_id")).putExtra("mobile_no", seller);
    }

    private void showsTheAd() {
        Map<String, Object> ad = LocalBackend.ads().get(adId);
        assertTrue(phone.shows("p_title: " + ad.get("title")) && phone.shows("disc: " + ad.get("description")));
        assertTrue(phone.shows("p_price: ₹15,000") && phone.shows("user_name: Seller " + seller.substring(7)));
        assertTrue(phone.shows("New Delhi"));
    }

    /** Taps the first photo of the ad's pager (the full-screen photo page opens). */
    private void tapPhoto() {
        // The ad has one photo, so the pager must hold exactly one page.
        ViewPager pager = (ViewPager) phone.view("pager");
        assertEquals(1, pager.getAdapter().getCount());
        View v = pager.getChildAt(0);
        while (v instanceof ViewGroup) v = ((ViewGroup) v).getChildAt(0);
        v.performClick();
        phone.settle();
        // The full-screen photo page must have opened, titled Gallery, with the one photo.
        assertTrue(phone.shows("title: Gallery"));
        assertEquals(1, ((ViewPager) phone.view("gallery")).getAdapter().getCount());
    }

    /** The responses the buyer made on the ad, by type. */
    private List<String> responses() {
        List<String> types = new ArrayList<>();
        // Iterates the responses under the lock of LocalBackend.state(), keeping those whose ad_id
        // is this ad and whose email is the buyer's, in stored order, e.g. ["1", "3"].
        synchronized (LocalBackend.state()) {
            for (Map<String, Object> r : LocalBackend.responses()) {
                if (adId.equals(r.get("ad_id")) && phone.email.equals(r.get("email"))) types.add((String) r.get("type"));
            }
        }
        return types;
    }

    /** Waits until the seller got n SMS about the ad and the screen's progress dialog is gone. */
    private void smsToSeller(long n) {
        // True only when exactly n SMS to the seller mention "id " plus the ad id and the latest
        // dialog, if any, is no longer showing.
        phone.waitFor(n + " SMS", () -> {
            synchronized (LocalBackend.state()) {
                android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                return LocalBackend.outbox().stream().filter(m -> seller.equals(m.get("to"))
                        && ((String) m.get("text")).contains("id " + adId)).count() == n && (d == null || !d.isShowing());
            }
        });
    }

    private Intent lastOutside() {
        // The most recent intent handed to another app; it fails if there is none.
        return phone.outside.get(phone.outside.size() - 1);
    }

    @Test
    public void searchDetailAndItsPhotoPage() throws Exception {
        start("i9-search@example.com", "9000000911");
        phone.launch(Search_Detail.class, adExtras());
        showsTheAd();
        // Opening the detail counts one view on the server.
        phone.waitFor("view counted", () -> (Integer) LocalBackend.ads().get(adId).get("views") == 1);

        // Not signed in, Message first asks the buyer to sign in, then returns to the detail page,
        // where a second tap sends the SMS.
        phone.tap("msg_button");
        phone.signIn("Sid", "9000000912");
        phone.waitFor(Search_Detail.class);
        phone.tap("msg_button");
        smsToSeller(1);
        assertEquals(List.of("3"), responses());

        phone.tap("re_ad");
        // Reporting raises reports to 1, and the report link then disappears.
        phone.waitFor("reported", () -> (Integer) LocalBackend.ads().get(adId).get("reports") == 1);
        phone.waitFor("link hidden", () -> !phone.shows("Report this ad"));

        tapPhoto();
        phone.top(Search_Detail_Image_Page.class);
        // Reply on the photo page sends a second SMS and records a second response of the same
        // type.
        phone.tap("reply_button");
        smsToSeller(2);
        assertEquals(List.of("3", "3"), responses());
        phone.tap("call_button");
        // Calls dial +91 followed by the seller's mobile.
        assertEquals("tel:+919000000911", lastOutside().getDataString());
        phone.waitFor("call recorded", () -> responses().size() == 3);
    }

    @Test
    public void detailPageAndFullScreen() throws Exception {
        start("i9-detail@example.com", "9000000921");
        phone.launch(DetailPage.class, adExtras());
        showsTheAd();
        assertTrue(phone.shows("dista: 3 kms from you") && phone.shows("msg_button: Message"));

        // Here the call is an ACTION_CALL handed to another app.
        phone.tap("call_button");
        assertEquals(Intent.ACTION_CALL, lastOutside().getAction());
        assertEquals("tel:+919000000921", lastOutside().getDataString());
        phone.waitFor("call recorded", () -> responses().size() == 1);

        // another ad's page, with two photos, opens on top; back on this one, its own photo shows
        DetailPage first = (DetailPage) phone.top();
        phone.launch(DetailPage.class, adExtras().putExtra("image_count", 2).putExtra("viewImage", "a.jpg,b.jpg").putExtra("dist", "7"));
        phone.back();
        // The dist extra "3" is held in meters as 3000, and the photo still shows after another
        // DetailPage was opened and closed.
        assertEquals(3000, first.distanceMeters); // what its map hands the route page
        tapPhoto();
        phone.top(FullScreen.class);
        phone.tap("msg_button");
        // The photo page's Message hands over an SMS addressed to +91 plus the mobile, and is
        // recorded after the call.
        assertEquals("+919000000921", lastOutside().getStringExtra("address"));
        phone.waitFor("message recorded", () -> responses().equals(List.of("1", "3")));
        // With CALL_PHONE denied, a call asks for the permission instead.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        phone.tap("call_button");
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(phone.top()).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void userProfileDetailPageAndItsPhotoPage() throws Exception {
        start("i9-profile@example.com", "9000000931");
        phone.launch(User_Profile_Detail_Page.class, adExtras());
        showsTheAd();
        // With the same dist of "3", this screen reads "few meters from you".
        assertTrue(phone.shows("dista: few meters from you") && phone.shows("reply_button: Reply"));
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        phone.tap("call_button");
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(phone.top()).getLastRequestedPermission().requestedPermissions[0]);
        // Granted again before the later call on the photo page, which must then dial.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);

        phone.tap("reply_button");
        // Reply needs a signed-in buyer; after signing in the detail comes back and the second tap
        // sends the SMS.
        phone.signIn("Uma", "9000000932");
        phone.waitFor(User_Profile_Detail_Page.class);
        phone.tap("reply_button");
        smsToSeller(1);
        assertEquals(List.of("1"), responses());
        phone.waitFor("toast", () -> "Your details have been sent to the advertiser".equals(ShadowToast.getTextOfLatestToast()));

        phone.tap("re_ad");
        phone.waitFor("reported", () -> (Integer) LocalBackend.ads().get(adId).get("reports") == 1);

        tapPhoto();
        phone.top(Detail_Image_Page.class);
        phone.tap("call_button");
        assertEquals("tel:+919000000931", lastOutside().getDataString());
        phone.waitFor("call recorded", () -> responses().equals(List.of("1", "2")));
    }

    @Test
    public void runtimePermissionActivityAnswersForTheAskedPermissions() throws Exception {
        phone = new Phone("i9-perm@example.com");
        // The permissions go in "requested_permission", and the result comes back under the same
        // key as a boolean.
        ArrayList<String> granted = new ArrayList<>(List.of(Manifest.permission.CAMERA));
        Activity a = phone.launch(RuntimePermissionActivity.class, new Intent().putStringArrayListExtra("requested_permission", granted));
        // A CAMERA request finishes at once with true.
        assertTrue(a.isFinishing() && shadowOf(a).getResultIntent().getBooleanExtra("requested_permission", false));

        ArrayList<String> missing = new ArrayList<>(List.of(Manifest.permission.RECORD_AUDIO));
        Activity b = phone.launch(RuntimePermissionActivity.class, new Intent().putStringArrayListExtra("requested_permission", missing));
        // A RECORD_AUDIO request is asked of the system; when it is denied, the screen still ends
        // with RESULT_OK but false.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(b).getLastRequestedPermission().requestedPermissions[0]);
        b.onRequestPermissionsResult(1, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
        assertTrue(!shadowOf(b).getResultIntent().getBooleanExtra("requested_permission", true));

        // With a rationale, Ok asks the system and the screen waits for its answer.
        shadowOf(b.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        Activity c = phone.launch(RuntimePermissionActivity.class, new Intent().putStringArrayListExtra("requested_permission", missing));
        // button1 is the dialog's positive button.
        phone.tap("button1");
        assertTrue(!c.isFinishing());
        // The screen stays open until the system's answer arrives; when it is granted, the result
        // is true.
        c.onRequestPermissionsResult(1, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(shadowOf(c).getResultIntent().getBooleanExtra("requested_permission", false));
    }
}
