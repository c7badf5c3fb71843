/*
 * Drives the browsing screens through a Phone and checks them against ads seeded on LocalBackend:
 * the category trees opened from the home icons and from the drawer, a leaf category's ad list
 * with its order, prices, paging and refresh, keyword search and its refusals, and behaviour
 * without network. Each test gets a fresh Phone and a short suffix u, which goes into every email,
 * title and seller name it seeds, so its assertions pick out its own ads among those of other
 * tests. Helpers seed sellers and ads, then read lists back, either from a ListView adapter (row,
 * open) or by binding every RecyclerView row as the list binds it (rows, texts); until turns a
 * view that is not there yet into false.
 */
package com.sytenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import backend.LocalBackend;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** The category tree, a category's ads, keyword search. */
@RunWith(ApacheFriendlyRobolectricTestRunner.class)
public class BrowseTest {
    Phone phone;
    /**
     * email is the phone user's own address, so an ad seeded under seller(email) is the user's
     * own; u is the suffix shared by everything one test seeds.
     */
    String email, u;

    @Before
    public void setUp() throws Exception {
        // nanoTime modulo one million is written in base 36, which gives a few characters; for
        // example 123456 becomes "2n9c".
        u = Long.toString(System.nanoTime() % 1000000, 36);
        email = "browse" + u + "@example.com";
        phone = new Phone(email);
    }

    /** A seller with this email; returns the mobile digits. */
    String seller(String mail) {
        // Builds a ten-digit mobile from "9" and the last nine digits of nanoTime, zero-padded:
        // nanoTime 12345678901234 gives 678901234 and so the mobile 9678901234.
        String mobile = "9" + String.format("%09d", Math.abs(System.nanoTime()) % 1000000000L);
        // The seller's name carries u as well, so a seller left over from another test has a
        // different name.
        LocalBackend.seedUser(mobile, mail, "Seller " + u);
        return mobile;
    }

    /** An ad `km` north of the phone. */
    static String ad(String mobile, String cat, String title, String price, double km, byte[] photo) {
        // One degree of latitude is taken as 111 km, so km / 111 added to the phone's latitude at
        // the same longitude puts the ad that far due north; km 10 adds about 0.0901 degrees.
        // Distances therefore set the nearest-first order the listing tests expect. The returned
        // id is what the detail screens receive as their "id" extra.
        return LocalBackend.seedAd(mobile, cat, title, price, title + " in good shape",
                String.valueOf(Phone.LATITUDE + km / 111.0), String.valueOf(Phone.LONGITUDE), "New Delhi", photo);
    }

    void home() {
        // Starts at the splash screen, as a user would, and waits for the screen with the category
        // icons that the tests tap.
        phone.launch(SplashScreen.class, null);
        phone.waitFor(Category_Activity.class);
    }

    /** The row of a ListView whose item (or its "name#id#status" form) is this name. */
    int row(String list, String name) {
        // Any adapter of an AdapterView works; a missing adapter reads as zero rows.
        Adapter a = ((AdapterView<?>) phone.view(list)).getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            // Only the part before the first '#' of the item's string form is compared, so both a
            // plain name and a "name#id#status" item match the name.
            if (name.equals(String.valueOf(a.getItem(i)).split("#")[0])) return i;
        }
        // The failure carries the screen dump, which shows what the list held instead.
        throw new AssertionError("no row " + name + "\n" + phone.screen());
    }

    /** Waits until the condition holds; a view not (yet) on the screen counts as false. */
    void until(String what, BooleanSupplier condition) {
        // An AssertionError from row, or a cast or lookup failing on a view that is not up yet,
        // becomes false, so waitFor is given a plain answer in place of an exception.
        phone.waitFor(what, () -> {
            try {
                return condition.getAsBoolean();
            } catch (AssertionError | RuntimeException e) {
                return false;
            }
        });
    }

    void open(String list, String name) {
        // The wait only yields a boolean, so the row is looked up again for the tap.
        until(name, () -> row(list, name) >= 0);
        phone.item(list, row(list, name));
    }

    /** What each row of the list shows, bound as the list binds it ("" for an ad banner row). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    List<String> rows(String list) {
        RecyclerView rv = (RecyclerView) phone.view(list);
        RecyclerView.Adapter a = rv.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.getItemCount(); i++) {
            // A fresh ViewHolder of the row's own view type is created and bound at i, so every
            // row is read through the adapter's binding, including rows that are not laid out on
            // the screen.
            RecyclerView.ViewHolder vh = a.createViewHolder(rv, a.getItemViewType(i));
            a.bindViewHolder(vh, i);
            // trim drops the space that texts leaves after the last TextView.
            out.add(texts(vh.itemView).trim());
        }
        return out;
    }

    static String texts(View v) {
        // A hidden view contributes nothing, and neither does its subtree.
        if (v.getVisibility() != View.VISIBLE) return "";
        // A TextView ends the walk here, with a space after its text as a separator.
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        // An ImageView holding Picasso's PicassoDrawable adds "[photo] ", so a row whose photo has
        // loaded reads like "[photo] Loom near … ₹1,20,000".
        String s = v instanceof ImageView && ((ImageView) v).getDrawable() != null
                && ((ImageView) v).getDrawable().getClass().getSimpleName().equals("PicassoDrawable") ? "[photo] " : "";
        // Children are read depth first, in layout order.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += texts(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    int count(String list) {
        // Banner rows are counted too; before an adapter is set the count is 0.
        RecyclerView.Adapter<?> a = ((RecyclerView) phone.view(list)).getAdapter();
        return a == null ? 0 : a.getItemCount();
    }

    @Test
    public void categoryIconOpensTheServerTreeAndALeafListsItsAdsNearestFirst() throws Exception {
        // Three ads in one leaf category at 40, 1 and 10 km, only the nearest with a photo, must
        // list near, mid, far.
        String other = seller("other" + u + "@example.com");
        ad(other, "Textile Machinery", "Loom far " + u, "250000", 40, null);
        String near = ad(other, "Textile Machinery", "Loom near " + u, "120000", 1,
                java.nio.file.Files.readAllBytes(Phone.photo("loom" + u, 0xff3366cc).toPath()));
        ad(other, "Textile Machinery", "Loom mid " + u, "0", 10, null);
        home();
        // The electronic icon opens the first level of the server's tree in a Cat_listing.
        phone.tap("electronic");
        Cat_listing first = phone.waitFor(Cat_listing.class);
        until("first level", () -> phone.shows("name: Electronic"));
        open("listview", "Industrial Machines"); // has children: the next level
        // Both levels are Cat_listing screens, so top() != first tells the new level from the
        // first.
        until("next level", () -> phone.top() != first && phone.shows("name: Industrial Machines"));
        open("listview", "Textile Machinery"); // a leaf: its ads
        Category_Listing listing = phone.waitFor(Category_Listing.class);
        assertEquals("2141", listing.categoryId);
        assertEquals("Textile Machinery", listing.categoryName);
        // Also waits for the first row to start with [photo], which holds only once the photo is
        // in its ImageView.
        until("ads", () -> count("my_recycler_view") == 3 && rows("my_recycler_view").get(0).startsWith("[photo]"));
        List<String> rows = rows("my_recycler_view");
        // The optional comma accepts both ₹1,20,000 and ₹120,000.
        assertTrue(rows.get(0), rows.get(0).matches("\\[photo\\] Loom near " + u + " ₹1,?20,000"));
        assertEquals("Loom mid " + u, rows.get(1)); // price 0: hidden
        assertTrue(rows.get(2), rows.get(2).matches("Loom far " + u + " ₹2,?50,000"));
        // Someone else's ad opens Category_Detail, which is given the ad's id.
        phone.item("my_recycler_view", 0); // someone else's ad
        Category_Detail detail = phone.waitFor(Category_Detail.class);
        assertEquals(near, detail.getIntent().getStringExtra("id"));
    }

    @Test
    public void servicesTreeListsWithoutImagesAndOwnAdOpensOwnDetail() {
        // One ad belongs to the phone user (seller(email)), the other to a separate tutor.
        String mine = ad(seller(email), "Home Tuitions", "Maths tuition " + u, "500", 2, null);
        ad(seller("tutor" + u + "@example.com"), "Home Tuitions", "Physics tuition " + u, "", 1, null);
        home();
        // The service tree uses the list screen without images.
        phone.tap("service");
        phone.waitFor(Cat_listing_NonImage.class);
        open("listview", "Coaching & Tuitions");
        until("level 2", () -> phone.shows("name: Coaching & Tuitions"));
        open("listview", "Home Tuitions");
        Non_Image_Listing listing = phone.waitFor(Non_Image_Listing.class);
        assertEquals("661", listing.majorCategoryId);
        until("ads", () -> count("recclerview") == 2);
        List<String> rows = rows("recclerview");
        // Physics at 1 km is listed before Maths at 2 km, and its empty price reads "Negotiable".
        assertEquals("Physics tuition " + u + " Price : Negotiable", rows.get(0));
        assertEquals("Maths tuition " + u + " Price : ₹500", rows.get(1));
        // The user's own ad opens Own_Detail_Page, not a buyer's detail screen.
        phone.item("recclerview", 1); // my own ad
        Own_Detail_Page own = phone.waitFor(Own_Detail_Page.class);
        assertEquals(mine, own.getIntent().getStringExtra("id"));
    }

    @Test
    public void pricesWithDecimalsShowTheirWholeAmountAndZeroOrNoPriceShowsNone() {
        String seller = seller("cents" + u + "@example.com");
        // The price 1050.00 must show as ₹1,050, and 0.00 must show no price at all.
        ad(seller, "Earth Movers", "Mover" + u + " cent", "1050.00", 1, null);
        ad(seller, "Earth Movers", "Mover" + u + " zero", "0.00", 1.5, null);
        // Opened directly with a category id in "item" and its name in "catname", without going
        // through the tree.
        phone.launch(Category_Listing.class, new Intent().putExtra("item", "2128").putExtra("catname", "Earth Movers"));
        until("ads", () -> rows("my_recycler_view").equals(List.of("Mover" + u + " cent ₹1,050", "Mover" + u + " zero")));
        // Search for the shared prefix must show the two ads the same way as the category list.
        phone.launch(Search_Listing.class, new Intent().putExtra("search_data", "Mover" + u));
        until("matches", () -> rows("my_recycler_view").equals(List.of("Mover" + u + " cent ₹1,050", "Mover" + u + " zero")));

        ad(seller, "Dance - Music Classes", "Violin" + u, "1050.00", 1.4, null);
        String none = ad(seller, "Dance - Music Classes", "Flute" + u, "", 1.5, null);
        // The stored price is replaced with null after seeding, so the list without images must
        // show "Negotiable" for a missing price as well as for an empty one.
        LocalBackend.ads().get(none).put("price", null);
        // This screen takes the category in "item" and the major category in "majorCatid".
        phone.launch(Non_Image_Listing.class, new Intent().putExtra("item", "2144").putExtra("majorCatid", "661"));
        until("ads", () -> rows("recclerview").equals(List.of("Violin" + u + " Price : ₹1,050", "Flute" + u + " Price : Negotiable")));
    }

    @Test
    public void drawerCategoriesBrowsesTopCategoriesThenTheServersSubcategories() {
        String pads = ad(seller("parts" + u + "@example.com"), "Spare Parts", "Brake pads " + u, "900", 3, null);
        home();
        phone.tap("job");
        phone.waitFor(Cat_listing_NonImage.class);
        open("listview", "Health - Pharma Jobs");
        phone.waitFor(Non_Image_Listing.class);
        // A category with no ads shows the no_r_f view with "No results found".
        until("empty category", () -> phone.view("no_r_f").getVisibility() == View.VISIBLE);
        assertTrue(phone.shows("No results found"));
        // The drawer's Categories entry opens Category_Activity1, whose list starts with the top
        // categories.
        phone.menu("nav_categories");
        phone.waitFor(Category_Activity1.class);
        open("localizedListView", "Vehicles"); // CategoryFragment: the top categories
        until("subcategories", () -> phone.shows("cat_head: Vehicles"));
        // Turned (recreated), the screen shows the same list, once.
        phone.stack.get(phone.stack.size() - 1).controller.recreate();
        // After recreation the heading and a subcategory must both show again before the count
        // below is checked.
        until("subcategories again", () -> phone.shows("cat_head: Vehicles") && phone.shows("Spare Parts"));
        assertEquals(1, ((ViewGroup) phone.view("containerFrame")).getChildCount());
        open("localizedListView", "Spare Parts"); // CategoryListFragment, from cat_listing.php?cat_id=1
        Category_Listing listing = phone.waitFor(Category_Listing.class);
        assertEquals("6", listing.categoryId);
        assertEquals("Spare Parts", listing.categoryName);
        // The ad seeded under Spare Parts at the start must appear in that category's list, shown
        // by title and price.
        until("ad", () -> rows("my_recycler_view").contains("Brake pads " + u + " ₹900"));
        assertTrue(LocalBackend.ads().containsKey(pads));
    }

    @Test
    public void searchBoxListsMatchesPagedAndRefusesPunctuationSpamAndUnknownWords() {
        String seller = seller("bikes" + u + "@example.com");
        // Twelve matches titled 00 to 11 lie 0 to 11 km away, so nearest first is also numeric
        // order.
        for (int i = 0; i < 12; i++) ad(seller, "Bicycles", String.format("Tandem%s bike %02d", u, i), "5000", i, null);
        home();
        // Typing the keyword with a trailing "!" leads to Search_Listing, with the punctuation
        // stripped from the keyword.
        phone.type("search_src_text", "Tandem" + u + "!");
        Search_Listing search = phone.waitFor(Search_Listing.class);
        assertEquals("Tandem" + u, search.searchKeyword); // punctuation stripped
        // The first page holds 10 rows; scrolling to the end fetches the remaining 2, and bike 10
        // opens the second page.
        until("page 1", () -> count("my_recycler_view") == 10);
        assertEquals("Tandem" + u + " bike 00 ₹5,000", rows("my_recycler_view").get(0));
        phone.scroll("my_recycler_view");
        until("page 2", () -> count("my_recycler_view") == 12);
        assertEquals("Tandem" + u + " bike 10 ₹5,000", rows("my_recycler_view").get(10));

        // A keyword of punctuation only leaves nothing to search, so the user gets a toast and no
        // new screen opens.
        phone.type("search_src_text", "!?.");
        assertEquals("Please type valid keyword", ShadowToast.getTextOfLatestToast());
        assertSame(search, phone.top());

        // "casino" counts as a spam word: a new Search_Listing opens but never loads (loadCount 0)
        // and shows its no-results view.
        phone.type("search_src_text", "casino");
        Search_Listing spam = phone.waitFor(Search_Listing.class);
        assertTrue(spam != search && spam.containsSpamWord());
        assertEquals(0, spam.loadCount); // never sent
        assertEquals(View.VISIBLE, phone.view("no_r_f").getVisibility());

        // A word nothing matches is sent once; the answer shows "No results found" and hides the
        // swipe layout.
        phone.type("search_src_text", "Zebracycle" + u);
        Search_Listing none = phone.waitFor(Search_Listing.class);
        until("answer", () -> none.loadCount == 1);
        assertTrue(phone.shows("No results found"));
        assertEquals(View.GONE, phone.view("swipe_refresh_layout").getVisibility());
    }

    @Test
    public void listingPagesOnScrollRestartsAfterRefreshAndTellsAnEmptyCategory() throws Exception {
        String seller = seller("towers" + u + "@example.com");
        // 23 ads at 5 to 27 km, so nearest first matches the numbering and the pages hold 10, 10
        // and 3.
        for (int i = 0; i < 23; i++) ad(seller, "Cooling Towers", String.format("Tower %02d %s", i, u), "1000", 5 + i, null);
        phone.launch(Category_Listing.class, new Intent().putExtra("item", "2126").putExtra("catname", "Cooling Towers"));
        until("page 1", () -> count("my_recycler_view") == 10);
        List<Integer> inserted = new ArrayList<>(); // each page's range insert: its start and row count
        ((RecyclerView) phone.view("my_recycler_view")).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.addAll(List.of(start, count));
            }
        });
        phone.scroll("my_recycler_view");
        until("page 2", () -> count("my_recycler_view") == 20);
        phone.scroll("my_recycler_view");
        until("page 3", () -> count("my_recycler_view") == 23);
        // A scroll with all 23 rows loaded must add nothing.
        phone.scroll("my_recycler_view");
        assertEquals(23, count("my_recycler_view"));
        // Two range inserts as (start, count) pairs: 10 rows at position 10, then 3 rows at 20.
        assertEquals(List.of(10, 10, 20, 3), inserted);
        List<String> rows = rows("my_recycler_view");
        for (int i = 0; i < 23; i++) { // nearest first across pages; every 4th row is an ad banner
            // For example, rows 3, 7, 11, 15 and 19 read as empty banners, while row 4 reads
            // "Tower 04 … ₹1,000".
            assertEquals(i % 4 == 3 ? "" : String.format("Tower %02d %s ₹1,000", i, u), rows.get(i));
        }
        // Refresh starts over with page 1 of 10, and paging must continue from there as before.
        phone.pull("swipe_refresh_layout");
        until("page 1 again", () -> count("my_recycler_view") == 10);
        phone.scroll("my_recycler_view");
        until("page 2 again", () -> count("my_recycler_view") == 20);

        // A category without ads must end on the visible no_r_f view.
        phone.launch(Category_Listing.class, new Intent().putExtra("item", "2124").putExtra("catname", "Carriages"));
        until("empty category", () -> phone.view("no_r_f").getVisibility() == View.VISIBLE);
    }

    @Test
    public void withoutNetworkTheTreeAndRefreshOnlySaySo() throws Exception {
        // Offline, the tree screen only toasts and never sets an adapter on its list.
        phone.network(false);
        phone.launch(Cat_listing.class, new Intent().putExtra("CatID", "591").putExtra("Header", "Electronic"));
        assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ((AdapterView<?>) phone.view("listview")).getAdapter());
        phone.network(true);
        String seller = seller("cams" + u + "@example.com");
        ad(seller, "Video Cameras - Handycams", "Handycam " + u, "7000", 1, null);
        phone.launch(Category_Listing.class, new Intent().putExtra("item", "605").putExtra("catname", "Video Cameras - Handycams"));
        until("ad", () -> count("my_recycler_view") == 1);
        // Offline, a pull to refresh toasts and keeps the one row already loaded.
        phone.network(false);
        ShadowToast.reset();
        phone.pull("swipe_refresh_layout");
        assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("my_recycler_view"));
        // Opening a listing offline leads to NetworkActivity.
        phone.launch(Category_Listing.class, new Intent().putExtra("item", "605"));
        phone.waitFor(NetworkActivity.class);
    }

    @Test
    public void listingDrawerMyProfileSignsInThenOpensTheProfileAndShowsTheUserInTheHeader() {
        home(); // the splash keeps the phone's email
        Category_Listing listing = phone.launch(Category_Listing.class, new Intent().putExtra("item", "2126").putExtra("catname", "Cooling Towers"));
        until("listed", () -> phone.window() == listing.getWindow().getDecorView()); // the loading dialog is gone
        phone.menu("nav_profile");
        // Not yet signed in, the drawer's profile entry goes to Login_Page with secretid "3".
        assertEquals("3", phone.top(Login_Page.class).getIntent().getStringExtra("secretid"));
        // Signs in with a name carrying u and a ten-digit mobile starting with 8.
        phone.signIn("Lister " + u, "8" + String.format("%09d", Math.abs(System.nanoTime()) % 1000000000L));
        My_Profile_Page first = phone.waitFor(My_Profile_Page.class);
        // A later screen's drawer header must show the signed-in user.
        Search_Listing search = phone.launch(Search_Listing.class, new Intent().putExtra("search_data", "Lister" + u));
        until("answer", () -> phone.window() == search.getWindow().getDecorView());
        phone.menu("nav_profile");
        // The drawer must open a second My_Profile_Page, not bring back the first.
        until("profile", () -> phone.top() instanceof My_Profile_Page && phone.top() != first);
        // its counts and tab lists have arrived, so no task of it outlives the test
        until("counts", () -> ((android.support.design.widget.TabLayout) phone.view("tab_layout")).getTabCount() == 4
                && phone.window() == phone.top().getWindow().getDecorView());
        // The header shows the signed-in name, the email the splash kept, and the profile label.
        assertEquals("Lister " + u, search.nameView.getText().toString());
        assertEquals(email, search.emailView.getText().toString());
        assertEquals(View.VISIBLE, search.profileLabel.getVisibility());
    }
}
