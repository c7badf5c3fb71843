/*
 * Drives sign-in with an SMS OTP through the Phone helper, then checks three places: the user
 * record in backend.LocalBackend, the app's SharedPreferences tables and the screens. Every test
 * starts on Category_Activity after the splash screen. Login_Page is reached from the drawer, the
 * sell button, an ad's reply button or the help page, and its "secretid" extra tells these entries
 * apart. Tests read the outbox size before acting, so the index of the SMS the server sends next
 * is known.
 */
package com.sytenex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sign in with an OTP (Login_Page, Otp_Section), sign out, edit the profile. */
@RunWith(ApacheFriendlyRobolectricTestRunner.class)
public class LoginTest {
    Phone phone;

    @Before
    public void setUp() throws Exception {
        // The email is what the phone answers the account picker with, and the signed-in user's
        // record ends up with it as its email.
        phone = new Phone("login@example.com");
        // Each test begins from the home screen, so the drawer and the sign_out view are reachable
        // at once.
        phone.launch(SplashScreen.class, null);
        phone.waitFor(Category_Activity.class);
    }

    static SharedPreferences prefs(String name) {
        // Reads the app's own private preference files, since these come from the same application
        // context the app uses.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    String text(String id) {
        // Fails with the Phone's screen dump when the id is not on the window; it assumes the view
        // is a TextView.
        return ((TextView) phone.view(id)).getText().toString();
    }

    /** Waits for My_Profile_Page with its tabs (each tab loads behind a spinner dialog). */
    void profile() {
        // Both parts are needed: the activity can be on top before its tabs have loaded, and only
        // the "Live ads" text shows they have.
        phone.waitFor("My_Profile_Page", () -> phone.top() instanceof My_Profile_Page && phone.shows("Live ads"));
    }

    static Map<String, Object> user(String mobile) {
        // The server-side record, keyed by the ten-digit mobile without any prefix.
        return backend.LocalBackend.users().get(mobile);
    }

    @Test
    public void signInFromTheDrawerWithTheSmsOtp() {
        // The next SMS the server sends will sit at this index, so outbox.get(sent) is the OTP for
        // this sign-in.
        int sent = backend.LocalBackend.outbox().size();
        phone.menu("nav_profile");
        // signIn returns only once neither Login_Page nor Otp_Section is on top; with sms on, the
        // Phone delivers the OTP about two seconds after it reaches the outbox.
        phone.signIn("Asha", "9000000401");

        profile();
        assertEquals("Asha", text("user_name"));
        assertEquals("+91-9000000401", text("user_mno"));
        List<Map<String, Object>> outbox = backend.LocalBackend.outbox();
        assertEquals(sent + 1, outbox.size());
        assertEquals("9000000401", outbox.get(sent).get("to"));
        assertEquals(true, user("9000000401").get("verified"));
        assertEquals("Asha", user("9000000401").get("name"));
        assertEquals("login@example.com", user("9000000401").get("email"));
        assertTrue(prefs("SessionTable").getBoolean("isLoggedIn", false));
        assertEquals(user("9000000401").get("user_id"), prefs("UserRecords").getString("userid", ""));
        assertEquals("login@example.com", prefs("ProfileTable").getString("email", ""));
        // After a clean sign-in the block flag is "0"; a refused OTP sets it to "1" (see the
        // wrong-OTP test).
        assertEquals("0", prefs("UserStatus").getString("block", ""));
        assertFalse(prefs("Proxy").getString("ip", "").isEmpty());

        // Back from the profile returns home, whose drawer header now shows the name and the
        // +91-prefixed mobile.
        phone.back();
        phone.waitFor(Category_Activity.class);
        assertEquals("Asha", text("username"));
        assertEquals("+91-9000000401", text("usermobile"));
        assertEquals(View.VISIBLE, phone.view("sign_out").getVisibility());
    }

    @Test
    public void sellSignsInThenOpensTheCamera() {
        phone.tap("flash");
        // "1" marks the sell entry; once signed in, the app goes on to CameraActivity instead of
        // the profile.
        assertEquals("1", phone.top(Login_Page.class).getIntent().getStringExtra("secretid"));
        phone.signIn("Vikram", "9000000402");
        phone.waitFor(CameraActivity.class);
    }

    @Test
    public void contactOnAnAdSignsInThenReturnsToTheAd() {
        String adId = backend.LocalBackend.seedAd("9000000403", "Tablets", "Login test tablet", "5000",
                "A tablet", "28.6", "77.2", "New Delhi", null);
        // The detail screen is opened directly with hand-built extras, so no ad list has to load
        // first.
        Intent ad = new Intent(RuntimeEnvironment.getApplication(), Category_Detail.class)
                .putExtra("secret", "C").putExtra("id", adId).putExtra("itemname", "Login test tablet")
                .putExtra("price", "5000").putExtra("description", "A tablet").putExtra("images", "")
                .putExtra("viewImage", "").putExtra("image_count", 0).putExtra("latitude", "28.6")
                .putExtra("longitude", "77.2").putExtra("latit", "28.6").putExtra("longit", "77.2")
                .putExtra("mobile_no", "9000000403").putExtra("userName", "Seller")
                .putExtra("userEmail", "seller@example.com").putExtra("address3", "New Delhi");
        phone.launch(Category_Detail.class, ad);
        phone.tap("reply_button");
        // "2" marks the contact entry; after sign-in the same ad, found by its id, is back on top.
        assertEquals("2", phone.top(Login_Page.class).getIntent().getStringExtra("secretid"));
        phone.signIn("Ravi", "9000000404");

        assertEquals(adId, phone.top(Category_Detail.class).getIntent().getStringExtra("id"));
        assertTrue(prefs("SessionTable").getBoolean("isLoggedIn", false));
    }

    @Test
    public void signOutInHomeAndHelpAsksForSignInAgain() {
        phone.menu("nav_profile");
        phone.signIn("Meera", "9000000405");
        phone.back();
        phone.menu("nav_help");
        phone.waitFor(Help_Page.class);
        assertEquals("Meera", text("username"));
        phone.tap("sign_out");
        assertEquals(View.VISIBLE, phone.view("user_sign_in").getVisibility());
        assertFalse(prefs("SessionTable").getBoolean("isLoggedIn", true));
        phone.tap("user_sign_in");
        // "3" marks the help page's sign-in entry.
        assertEquals("3", phone.top(Login_Page.class).getIntent().getStringExtra("secretid"));

        phone.signIn("Meera", "9000000405");
        phone.back();
        phone.waitFor(Category_Activity.class);
        phone.tap("sign_out");
        assertEquals(View.GONE, phone.view("username").getVisibility());
        assertEquals(View.VISIBLE, phone.view("user_sign_in").getVisibility());
        // Signing out from home empties the stored user, hides the name and makes the sell button
        // ask for sign-in again.
        assertEquals("", prefs("ProfileTable").getString("user", ""));
        phone.tap("flash");
        phone.waitFor(Login_Page.class);
    }

    @Test
    public void editProfileChangesTheNameAndThePhoto() throws Exception {
        phone.menu("nav_profile");
        phone.signIn("Kiran", "9000000406");
        profile();
        phone.tap("edit01");
        phone.waitFor(Edit_Profile_Page.class);
        assertEquals("Kiran", text("edit_profile_name"));
        // Phone.photo writes a 64x48 JPEG; the width of 64 is what the final wait looks for.
        File photo = Phone.photo("kiran", Color.BLUE);
        phone.tap("edit_profile_gallery");
        // Answers the gallery request that the tap left pending with this file.
        phone.pick(photo);
        phone.type("edit_profile_name", "Kiran Rao");
        phone.tap("edit_profile_save");

        profile();
        assertEquals("Kiran Rao", text("user_name"));
        Map<String, Object> u = user("9000000406");
        assertEquals("Kiran Rao", u.get("name"));
        String image = (String) u.get("image");
        assertTrue(image, image.startsWith("/images/"));
        @SuppressWarnings("unchecked")
        Map<String, byte[]> images = (Map<String, byte[]>) backend.LocalBackend.state().get("images");
        // The record's image is "/images/<key>", and the bytes stored under that key must equal
        // the picked file's bytes.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), images.get(image.substring("/images/".length())));
        assertEquals("https://www.sytenex.com" + image, prefs("MeriProfile").getString("u_fullimage", ""));
        assertEquals("Kiran Rao", prefs("MeriProfile").getString("u_name", ""));
        ImageView pic = (ImageView) phone.view("imgNetwork6");
        // Width 64 shows the uploaded photo itself has reached the ImageView, not a placeholder.
        phone.waitFor("the photo on the screen", () -> pic.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 64);
    }

    @Test
    public void editProfileRefusesAnEmptyNameAndTakesACameraPhoto() throws Exception {
        phone.menu("nav_profile");
        phone.signIn("Dev", "9000000407");
        profile();
        phone.tap("edit01");
        // A lone space is refused like an empty name, and the stored name stays as it was.
        phone.type("edit_profile_name", " ");
        phone.tap("edit_profile_save");
        assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());
        assertEquals("Dev", user("9000000407").get("name"));

        phone.type("edit_profile_name", "Dev");
        phone.tap("edit_profile_camera");
        // For a camera request pick writes into EXTRA_OUTPUT when the app gave one, else it hands
        // back a bitmap as "data".
        phone.pick(Phone.photo("dev", Color.RED));
        phone.tap("edit_profile_save");
        phone.waitFor("the photo", () -> !((String) user("9000000407").get("image")).isEmpty()
                && phone.top() instanceof My_Profile_Page);
    }

    @Test
    public void wrongOtpIsRefusedByTheServerAndTheTypedOneSignsIn() {
        // The user exists beforehand and is marked blocked on the server.
        backend.LocalBackend.seedUser("9000000408", "blocked@example.com", "Blocked").put("blocked", true);
        // With SMS off, the OTP never arrives on its own, so it must be typed into misscallnum.
        phone.sms = false;
        int sent = backend.LocalBackend.outbox().size();
        phone.menu("nav_profile");
        phone.type("login_name", "Sunil");
        phone.type("login_mobile", "9000000408");
        phone.tap("login_submit");
        phone.waitFor(Otp_Section.class);
        phone.waitFor("the OTP", () -> backend.LocalBackend.outbox().size() > sent
                && phone.shows("9000000408"));
        // The test takes the first six characters of the SMS text as the code.
        String code = ((String) backend.LocalBackend.outbox().get(sent).get("text")).substring(0, 6);
        // Any six digits other than the code will do: "111111", or "222222" if the code happens to
        // be "111111".
        String wrong = code.equals("111111") ? "222222" : "111111";

        phone.type("misscallnum", wrong);
        phone.tap("verifywithclipboard");
        phone.waitFor("the refusal", () -> "Please enter correct otp".equals(ShadowToast.getTextOfLatestToast()));
        // Throws if the screen moved on, so a refused OTP must leave the user on Otp_Section.
        phone.top(Otp_Section.class);
        assertEquals(false, user("9000000408").get("verified"));
        // The refusal stores block "1"; the correct code then still signs in.
        assertEquals("1", prefs("UserStatus").getString("block", ""));

        phone.type("misscallnum", code);
        phone.tap("verifywithclipboard");
        profile();
        assertEquals(true, user("9000000408").get("verified"));
        assertEquals("Sunil", text("user_name"));
    }

    @Test
    public void badNameOrMobileAndBackOnTheOtpScreenAreRefused() {
        // None of the refused inputs below may send an SMS; this count is checked after the loop.
        int sent = backend.LocalBackend.outbox().size();
        phone.menu("nav_profile");
        phone.type("login_mobile", "9000000409");
        phone.tap("login_submit");
        assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());
        phone.type("login_name", "Leela");
        // Nine digits, a letter among the digits, and a +91 prefix each get the same toast and
        // leave Login_Page on top.
        for (String mobile : new String[] {"900000040", "90000004x9", "+919000000409"}) {
            phone.type("login_mobile", mobile);
            phone.tap("login_submit");
            assertEquals("Please enter a valid 10 digit mobile number", ShadowToast.getTextOfLatestToast());
            phone.top(Login_Page.class);
        }
        assertEquals(sent, backend.LocalBackend.outbox().size());

        // With SMS off, Otp_Section stays on screen, so Back is what leaves it.
        phone.sms = false;
        phone.type("login_mobile", "9000000409");
        phone.tap("login_submit");
        phone.waitFor(Otp_Section.class);
        phone.back();
        phone.waitFor(Login_Page.class);
        // Leaving the OTP screen unverified returns to Login_Page with this toast and leaves no
        // session.
        assertEquals("Mobile number not verified", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs("SessionTable").getBoolean("isLoggedIn", false));
    }
}
