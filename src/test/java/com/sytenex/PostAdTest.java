/*
 * Robolectric tests drive the app end to end through a fresh Phone driver launched at the splash
 * screen, then check both the screens and the in-process LocalBackend's ad and image maps. Helpers
 * wrap recurring paths: sell, pickCategory and row walk the UI, while adsOf, images, url and strip
 * read state back. Ad maps taken from the backend are held as live references, so an ad fetched
 * early reflects later uploads, deletions and submits. Several flows depend on call order: a
 * picker list must be filled before a row is tapped, and a permission must be granted before its
 * result is delivered.
 */
package com.sytenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Posting an ad with photos (Sell, Gallery_Page) and the own ad: view, edit, push, delete, share. */
@RunWith(ApacheFriendlyRobolectricTestRunner.class)
public class PostAdTest {
    /**
     * Seeded users are given this same email, which is why their ads open as own ads in
     * Own_Detail_Page.
     */
    static final String EMAIL = "seller@example.com";
    Phone phone;

    /**
     * Each test starts on the home screen: the splash screen is launched and the test waits until
     * Category_Activity is on top, so helpers can tap home controls straight away.
     */
    @Before
    public void setUp() throws Exception {
        phone = new Phone(EMAIL);
        phone.launch(SplashScreen.class, null);
        phone.waitFor(Category_Activity.class);
    }

    /** The ads the server holds for this owner. */
    static List<Map<String, Object>> adsOf(String mobile) {
        // Keeps ads whose "owner" equals the given mobile; calling equals on the mobile means an
        // ad with no owner just fails the match. The maps are the backend's own, not copies, and
        // an empty result makes a later get(0) throw.
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> ad : backend.LocalBackend.ads().values()) {
            if (mobile.equals(ad.get("owner"))) {
                out.add(ad);
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    static List<String> images(Map<String, Object> ad) {
        // Unchecked cast of the "images" entry; the returned list is the backend's own, so later
        // size and contains checks see deletions made through the app.
        return (List<String>) ad.get("images");
    }

    /** The URL an image view of the app loads. */
    static String url(android.view.View image) {
        // Reads the image view's private mUrl by reflection; every URL assertion here depends on
        // that field name.
        return org.robolectric.util.ReflectionHelpers.getField(image, "mUrl");
    }

    /** The thumbnail URLs the form's photo strip shows. */
    static List<String> strip(LinearLayout strip) {
        // Children are read in order, so an index in the result is the thumbnail's position in the
        // strip.
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            urls.add(url(strip.getChildAt(i)));
        }
        return urls;
    }

    /** Sell from home: sign in, take a photo; the form opens with it. */
    Post_Ad_Page sell(String name, String mobile) {
        // Tapping flash while signed out goes through sign-in to the camera, and one capture opens
        // the form; callers expect a draft ad to exist once this returns.
        phone.tap("flash");
        phone.signIn(name, mobile);
        phone.waitFor(CameraActivity.class);
        phone.tap("capture_image_button");
        return phone.waitFor(Post_Ad_Page.class);
    }

    /** Drills the server category tree of a picker: top category, then the leaf. */
    void pickCategory(String top, String leaf) {
        // Each list fills asynchronously, so the test waits for the name to appear before
        // computing its row, both for the top level and again after the list is replaced by the
        // leaves.
        phone.waitFor("categories", () -> phone.shows(top));
        phone.item("listview", row(top));
        phone.waitFor("sub categories", () -> phone.shows(leaf));
        phone.item("listview", row(leaf));
    }

    /** The position of a category row ("name#id#status") in the list on the screen. */
    int row(String name) {
        // Matches on the name plus "#", so "Cars" finds a row "Cars#…" but not one starting "Cars
        // Parts#…". An absent row fails the test with the name in the message.
        android.widget.ListView list = (android.widget.ListView) phone.view("listview");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().startsWith(name + "#")) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** A file the user picks that holds no picture (the phone's decoder then gives null). */
    static File broken() throws Exception {
        // With invalid image data disallowed, Robolectric's decoder returns null for these text
        // bytes, so the app sees a file that is not a picture.
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "broken.jpg");
        Files.write(file.toPath(), "not a photo".getBytes());
        return file;
    }

    /** Camera on a form with storage denied: both are asked for, the camera waits until granted. */
    void cameraOnceStorageIsGranted(Activity form, String photoView) {
        // Storage is denied before the tap so the form has to ask; the grant is made after the
        // request and before the result, so the handler then finds it held.
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        phone.tap(photoView);
        phone.item("select_dialog_listview", 0); // Camera
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", phone.pendingRequest.getAction());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity.PermissionsRequest asked = shadowOf(form).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // A new int array is all zeros and 0 is PERMISSION_GRANTED, so every requested permission
        // is reported as granted; settle lets the camera step run before the caller picks a photo.
        form.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        phone.settle();
    }

    @Test
    public void sellPostsAnAdWithItsPhotos() throws Exception {
        // Right after the first capture the strip holds one thumbnail and the server already has a
        // draft ad for this owner.
        Post_Ad_Page form = sell("Ravi", "9811100001");
        LinearLayout strip = (LinearLayout) form.findViewById(R.id.ll_multi_img_holder1);
        assertEquals(1, strip.getChildCount());
        // This live map is kept for the whole test to watch uploads, the deletion and the final
        // submit land on the same ad.
        Map<String, Object> draft = adsOf("9811100001").get(0);
        assertEquals("draft", draft.get("status"));

        phone.tap("iv_multi_img1");
        phone.item("select_dialog_listview", 0); // Camera
        // The second photo comes from the camera option, the third from the app's own gallery; the
        // photo is registered before the picker opens, and the grid fills asynchronously, hence
        // the wait for a count above zero.
        phone.pick(Phone.photo("second", Color.RED));
        phone.waitFor("second photo", () -> strip.getChildCount() == 2);
        phone.gallery(Phone.photo("third", Color.BLUE));
        phone.tap("iv_multi_img1");
        phone.item("select_dialog_listview", 1); // Gallery
        phone.waitFor(CICustomGalleryActivity.class);
        phone.waitFor("gallery", () -> ((android.widget.GridView) phone.view("gridGallery")).getCount() > 0);
        phone.item("gridGallery", 0);
        phone.tap("btnGalleryOk");
        phone.waitFor("third photo", () -> strip.getChildCount() == 3);
        // One draft ad holds all three photos, each named with one dot, the strip showing their _th copies.
        assertEquals(1, adsOf("9811100001").size());
        assertEquals(3, images(draft).size());
        for (String name : images(draft)) {
            // For ad id 12 a valid name is "12_3.jpg", and its thumbnail is "12_3_th.jpg"; replace
            // swaps every dot, so the check depends on the name having just one.
            assertTrue(name, name.matches(draft.get("ad_id") + "_\\d+\\.jpg"));
            assertTrue(strip(strip).contains("https://www.sytenex.com/images/" + name.replace(".", "_th.")));
        }

        // The name is taken before deleting because the list shrinks afterwards; settle lets the
        // photo's dialog show before Delete at position 0 is chosen.
        String second = images(draft).get(1);
        strip.getChildAt(1).performClick();
        phone.settle();
        phone.item("select_dialog_listview", 0); // Delete Photo: Delete
        phone.waitFor("photo deleted", () -> strip.getChildCount() == 2);
        assertFalse(images(draft).contains(second));
        assertFalse(strip(strip).contains("https://www.sytenex.com/images/" + second.replace(".", "_th.")));

        // Sell uses the Sell_Category_listing_post picker, and picking returns to the same form
        // instance, so photos already added stay on it.
        phone.tap("spinner2");
        phone.waitFor(Sell_Category_listing_post.class);
        pickCategory("Vehicles", "Cars");
        assertSame(form, phone.waitFor(Post_Ad_Page.class));
        assertTrue(phone.shows("spinner2: Cars"));
        phone.type("title", "Maruti Swift 2015 for sale");
        phone.type("desc", "Well kept car, single owner, new tyres.");
        phone.type("selling_price", "350000");
        // Submit lands on My_Profile_Page; the draft map then holds status "1", the typed fields,
        // cat_id "5" for the Cars leaf, the Phone location as strings, and two images after the
        // deletion.
        phone.tap("btn_submit");
        phone.waitFor(My_Profile_Page.class);
        phone.waitFor("the ad in Live ads", () -> phone.shows("title: Maruti Swift 2015 for sale"));
        assertEquals("1", draft.get("status"));
        assertEquals("Maruti Swift 2015 for sale", draft.get("title"));
        assertEquals("350000", draft.get("price"));
        assertEquals("5", draft.get("cat_id"));
        assertEquals(String.valueOf(Phone.LATITUDE), draft.get("lat"));
        assertEquals(String.valueOf(Phone.LONGITUDE), draft.get("lng"));
        assertEquals(2, images(draft).size());
    }

    @Test
    public void editsOwnAdFromProfile() throws Exception {
        // The seeded ad carries a JPEG made by Phone.photo and belongs to a user with the shared
        // email; opening the profile while signed out asks for sign-in first.
        byte[] jpeg = Files.readAllBytes(Phone.photo("seed", Color.GREEN).toPath());
        backend.LocalBackend.seedUser("9811100002", EMAIL, "Meera");
        String id = backend.LocalBackend.seedAd("9811100002", "Cars", "Honda City 2012 white", "420000",
                "Family car, serviced on time, good mileage.", "28.6139", "77.2090", "New Delhi", jpeg);
        Map<String, Object> ad = backend.LocalBackend.ads().get(id);
        phone.menu("nav_profile");
        phone.signIn("Meera", "9811100002");
        phone.waitFor("the ad in Live ads", () -> phone.shows("Honda City 2012 white"));
        phone.tap("GridItem");
        Own_Detail_Page detail = phone.waitFor(Own_Detail_Page.class);
        // The price is shown grouped with a rupee sign (420000 as "₹420,000"), and the title goes
        // into a WebView, so it is read from the shadow's last loaded data.
        assertTrue(phone.shows("p_price: ₹420,000"));
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.p_title)).getLastLoadData().data.contains("Honda City 2012 white"));
        // The detail page and its full-screen pager both load the "_large" copy, so "x_1.jpg" is
        // expected as "x_1_large.jpg".
        String large = "https://img.classifieds.example/images/" + images(ad).get(0).replace(".", "_large.");
        assertEquals(large, url(((ViewGroup) phone.view("prod")).getChildAt(0)));
        ((ViewGroup) phone.view("prod")).getChildAt(0).performClick();
        phone.waitFor(Own_Detail_Image_Page.class);
        assertEquals(large, url(((ViewGroup) phone.view("img_pager_item")).getChildAt(0)));
        phone.tap("go_back");

        phone.waitFor(Own_Detail_Page.class);
        phone.tap("edit");
        Edit_Ad_Page edit = phone.waitFor(Edit_Ad_Page.class);
        phone.waitFor("the ad loaded", () -> phone.shows("title: Honda City 2012 white"));
        LinearLayout strip = (LinearLayout) edit.findViewById(R.id.ll_multi_img_holder1);
        String first = images(ad).get(0);
        // The second photo slot is used here, going through the storage permission request before
        // the camera photo is picked.
        cameraOnceStorageIsGranted(edit, "iv_multi_img2");
        phone.pick(Phone.photo("fourth", Color.YELLOW));
        phone.waitFor("second photo", () -> strip.getChildCount() == 2);
        // Deleting the seeded photo at position 0 leaves only the newly added one, both in the
        // strip and in the ad's server list.
        strip.getChildAt(0).performClick();
        phone.settle();
        phone.item("select_dialog_listview", 0); // Delete
        phone.waitFor("first photo deleted", () -> strip.getChildCount() == 1);
        assertEquals(1, images(ad).size());
        assertFalse(images(ad).contains(first));
        // The category row is hidden on this form; its field still opens the picker.
        phone.tap("spinner2");
        // The edit form opens Sell_Category_listing rather than the _post picker Sell uses; the
        // Bikes - Scooters leaf is then stored as cat_id "3".
        phone.waitFor(Sell_Category_listing.class);
        pickCategory("Vehicles", "Bikes - Scooters");
        phone.waitFor(Edit_Ad_Page.class);
        phone.type("title", "Honda City 2012 silver");
        phone.type("selling_price", "400000");
        phone.tap("btn_submit");
        phone.waitFor(My_Profile_Page.class);
        phone.waitFor("the changed ad", () -> phone.shows("title: Honda City 2012 silver"));
        assertEquals("Honda City 2012 silver", ad.get("title"));
        assertEquals("400000", ad.get("price"));
        assertEquals("3", ad.get("cat_id"));
    }

    @Test
    public void pushesSharesAndDeletesOwnAdFromAList() throws Exception {
        // The seeded ad is reached by browsing from home's vehicle tile to the Bicycles listing
        // instead of the profile.
        byte[] jpeg = Files.readAllBytes(Phone.photo("bike", Color.CYAN).toPath());
        backend.LocalBackend.seedUser("9811100003", EMAIL, "Arun");
        String id = backend.LocalBackend.seedAd("9811100003", "Bicycles", "Hero Sprint cycle 26 inch", "6500",
                "Geared cycle, used one year, new brakes.", "28.6139", "77.2090", "New Delhi", jpeg);
        Map<String, Object> ad = backend.LocalBackend.ads().get(id);
        // Home: Vehicles, then Bicycles; the own ad (same email) opens Own_Detail_Page.
        phone.tap("vehicle");
        phone.waitFor(Cat_listing.class);
        phone.waitFor("categories", () -> phone.shows("Bicycles"));
        phone.item("listview", row("Bicycles"));
        phone.waitFor(Category_Listing.class);
        phone.waitFor("the ad listed", () -> phone.shows("Hero Sprint cycle 26 inch"));
        phone.item("my_recycler_view", 0);
        phone.waitFor(Own_Detail_Page.class);

        phone.tap("share_01");
        // The last intent sent outside the app is a chooser whose EXTRA_INTENT holds the
        // ACTION_SEND intent with the title and a detail link carrying the ad id.
        Intent chooser = phone.outside.get(phone.outside.size() - 1);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Hero Sprint cycle 26 inch"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("detail.php?id=" + id));

        // The push counter is read first; the first ptt tap, made while signed out, leads to
        // sign-in and back to the ad, and the second one pushes and opens the profile, so only an
        // increase is checked.
        int pushed = (Integer) ad.get("pushed");
        phone.tap("ptt"); // signed out: sign in first, then back to the ad
        phone.signIn("Arun", "9811100003");
        phone.waitFor(Own_Detail_Page.class);
        phone.tap("ptt");
        phone.waitFor(My_Profile_Page.class);
        assertEquals("Ad pushed to top", ShadowToast.getTextOfLatestToast());
        assertTrue((Integer) ad.get("pushed") > pushed);

        phone.waitFor("the ad in Live ads", () -> phone.shows("Hero Sprint cycle 26 inch"));
        phone.tap("GridItem");
        phone.waitFor(Own_Detail_Page.class);
        // The confirmation dialog's button1 is its positive button; waiting for "My Leads" makes
        // sure the profile has loaded, so the absence check is not passing on an empty screen.
        phone.tap("delete");
        assertTrue(phone.shows("Do you want to permanently delete this ad?"));
        phone.tap("button1");
        phone.waitFor(My_Profile_Page.class);
        phone.waitFor("profile counts", () -> phone.shows("My Leads"));
        assertFalse(phone.shows("Hero Sprint cycle 26 inch"));
        assertFalse(backend.LocalBackend.ads().containsKey(id));
    }

    @Test
    public void uploadsKeepOneDraftAndNameEachFileWithOneDot() throws Exception {
        // Launching Gallery_Page opens CICustomGalleryActivity; both picked photos are expected in
        // one new draft ad holding two images.
        phone.menu("nav_profile");
        phone.signIn("Lata", "9811100005");
        phone.waitFor(My_Profile_Page.class);
        // Gallery_Page: two photos picked first go into one new draft ad.
        phone.gallery(Phone.photo("pick1", Color.RED));
        phone.gallery(Phone.photo("pick2", Color.BLUE));
        phone.launch(Gallery_Page.class, null);
        phone.waitFor(CICustomGalleryActivity.class);
        phone.waitFor("gallery", () -> ((android.widget.GridView) phone.view("gridGallery")).getCount() == 2);
        phone.item("gridGallery", 0);
        phone.item("gridGallery", 1);
        phone.tap("btnGalleryOk");
        Post_Ad_Page form = phone.waitFor(Post_Ad_Page.class);
        LinearLayout strip = (LinearLayout) form.findViewById(R.id.ll_multi_img_holder1);
        phone.waitFor("both photos", () -> strip.getChildCount() == 2);
        assertEquals(1, adsOf("9811100005").size());
        assertEquals(2, images(adsOf("9811100005").get(0)).size());

        // UploadServer sends the camera file as it is; the server keeps one dot in the name.
        File photo = Phone.photo("dotted", Color.GRAY);
        // A file named with three dots is passed to UploadServer; the name handed on in
        // "imag_name" must be digits, underscore, digits and ".jpeg", keeping one dot and the
        // extension.
        File dotted = new File(photo.getParentFile(), "my.holiday.photo.jpeg");
        assertTrue(photo.renameTo(dotted));
        phone.launch(UploadServer.class, new Intent().putExtra("filePath", dotted.getAbsolutePath()));
        Post_Ad_Page second = phone.waitFor(Post_Ad_Page.class);
        // The upload opens a new form instance and a second draft ad, and its bytes are stored in
        // the backend's images map under that name.
        assertNotSame(form, second);
        String name = second.getIntent().getStringExtra("imag_name");
        assertTrue(name, name.matches("\\d+_\\d+\\.jpeg"));
        assertEquals(2, adsOf("9811100005").size());
        LinearLayout strip2 = (LinearLayout) second.findViewById(R.id.ll_multi_img_holder1);
        assertEquals("https://www.sytenex.com/images/" + name.replace(".", "_th."), strip(strip2).get(0));
        @SuppressWarnings("unchecked")
        Map<String, byte[]> stored = (Map<String, byte[]>) backend.LocalBackend.state().get("images");
        assertNotNull(stored.get(name));
    }

    @Test
    public void categoryPickersStayEmptyWhenTheServerFails() {
        // The same state map is locked while taking the categories out and while putting them
        // back.
        Map<String, Object> state = backend.LocalBackend.state();
        Object cats;
        synchronized (state) {
            cats = state.remove("cats"); // cat_listing.php then answers 500
        }
        // The finally block restores the categories even when an assertion fails, so the removal
        // does not outlive this test.
        try {
            for (Class<? extends Activity> picker : List.of(Sell_Category_listing.class, Sell_Category_listing_post.class)) {
                // Each picker is launched for CatID "1"; once the progress dialog closes after the
                // failed call, its list must have no rows.
                Activity screen = phone.launch(picker, new Intent().putExtra("CatID", "1"));
                phone.waitFor("the spinner to close", () -> !ShadowDialog.getLatestDialog().isShowing());
                assertEquals(0, ((ListView) screen.findViewById(R.id.listview)).getCount());
            }
        } finally {
            synchronized (state) {
                state.put("cats", cats);
            }
        }
    }

    @Test
    public void refusesAnIncompleteForm() {
        // An empty submit and one missing only the category both get the same toast.
        Post_Ad_Page form = sell("Kiran", "9811100006");
        phone.tap("btn_submit");
        assertEquals("All fields are mandatory", ShadowToast.getTextOfLatestToast());
        phone.type("title", "Redmi Note 9 64GB");
        phone.type("desc", "Almost new phone with box and bill.");
        phone.type("selling_price", "9000");
        phone.tap("btn_submit");
        assertEquals("All fields are mandatory", ShadowToast.getTextOfLatestToast()); // no category
        phone.tap("spinner2");
        pickCategory("Vehicles", "Bicycles");
        phone.waitFor(Post_Ad_Page.class);
        // Clearing the title after picking a category shows the inline error, and submit then
        // gives a different toast while the form stays on top and the ad stays a draft.
        phone.type("title", "");
        assertTrue(phone.shows("titleerror: Min 10 characters required"));
        phone.tap("btn_submit");
        assertEquals("Minimum characters required", ShadowToast.getTextOfLatestToast());
        assertSame(form, phone.top());
        assertEquals("draft", adsOf("9811100006").get(0).get("status"));
    }

    @Test
    public void aPhotoThatFailsIsSkippedAndTheNextOneIsSent() throws Exception {
        // The broken file from the gallery adds no thumbnail, and the next camera photo still
        // uploads, giving two images: the first capture and this one.
        Post_Ad_Page form = sell("Nina", "9811100007");
        LinearLayout strip = (LinearLayout) form.findViewById(R.id.ll_multi_img_holder1);
        phone.gallery(broken());
        phone.tap("iv_multi_img1");
        phone.item("select_dialog_listview", 1); // Gallery
        phone.waitFor("gallery", () -> ((android.widget.GridView) phone.view("gridGallery")).getCount() > 0);
        phone.item("gridGallery", 0);
        phone.tap("btnGalleryOk");
        cameraOnceStorageIsGranted(form, "iv_multi_img1");
        phone.pick(Phone.photo("next", Color.RED));
        phone.waitFor("the next photo", () -> strip.getChildCount() == 2);
        assertEquals(2, images(adsOf("9811100007").get(0)).size());
    }

    @Test
    public void galleryPageSaysWhenAnUploadFails() throws Exception {
        // The mobile is written straight into preferences in place of signing in, so Gallery_Page
        // has an owner for the upload.
        RuntimeEnvironment.getApplication().getSharedPreferences("MeriProfile", 0).edit().putString("u_mobile", "+91-9811100008").commit();
        phone.gallery(broken());
        phone.launch(Gallery_Page.class, null);
        phone.waitFor("gallery", () -> ((android.widget.GridView) phone.view("gridGallery")).getCount() == 1);
        phone.item("gridGallery", 0);
        phone.tap("btnGalleryOk");
        phone.waitFor("the failure said", () -> "Image not uploaded".equals(ShadowToast.getTextOfLatestToast()));
        // After the toast the progress dialog must be closed, and the wait below passes only once
        // no thread has a stack frame in a CICustomGalleryActivity inner class.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The gallery's loader thread has ended.
        phone.waitFor("no gallery thread", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> Arrays.stream(
                t.getStackTrace()).anyMatch(f -> f.getClassName().startsWith("com.sytenex.CICustomGalleryActivity$"))));
    }

    @Test
    public void aPhotoThatCannotBeSavedOrSentIsSaidSo() throws Exception {
        // The photo name is "Image_" plus the time to the second; at 10:15:30 the folders cover
        // ..._101530 up to ..._101629, whichever second the capture lands on.
        phone.tap("flash");
        phone.signIn("Omar", "9811100009");
        phone.waitFor(CameraActivity.class);
        // Each name the photo may take this minute is a folder, so it can't be written.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ".CIIImages");
        List<File> taken = new ArrayList<>();
        for (int s = 0; s < 60; s++) {
            taken.add(new File(dir, "Image_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis() + s * 1000L)) + ".jpg"));
            taken.get(s).mkdirs();
        }
        phone.tap("capture_image_button");
        // The folders are removed after the capture so they don't remain in storage after the
        // test.
        taken.forEach(File::delete);
        assertEquals("Photo could not be saved", ShadowToast.getTextOfLatestToast());
        phone.top(CameraActivity.class);
        // Uploading a path that does not exist must end with the upload failure toast.
        phone.launch(UploadServer.class, new Intent().putExtra("filePath", new File(dir, "gone.jpg").getAbsolutePath()));
        phone.waitFor("the failure said", () -> "File not uploaded!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sellAsksForTheCameraAgainAfterADenialAndGoesOnOnceGranted() {
        // The camera is denied with a rationale to show; the home fragment then gets result 101,
        // where storage is 0 (granted) and camera is -1 (denied).
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        Category_Activity home = phone.top(Category_Activity.class);
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        home.getFragmentManager().findFragmentById(R.id.containerFrame).onRequestPermissionsResult(101, asked, new int[] {0, -1});
        // OK on the rationale dialog asks again; the camera is granted before the result with both
        // permissions granted is delivered, and being signed out the flow opens Login_Page.
        phone.tap("button1"); // OK: asked again
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(home).receiveResult(phone.pendingRequest, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {0, 0}));
        phone.waitFor(Login_Page.class);
    }
}
