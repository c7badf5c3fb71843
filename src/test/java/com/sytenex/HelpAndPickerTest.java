package com.sytenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Help_Page (help, privacy, terms, its drawer) and the offline category picker. */
@RunWith(ApacheFriendlyRobolectricTestRunner.class)
public class HelpAndPickerTest {
    Phone phone;

    @Before
    public void setUp() throws Exception {
        phone = new Phone("i9-help@example.com");
    }

    /** Which of the three panels (help, pp1, tou1) shows, with its text. */
    private String panel() {
        String shown = "";
        if (phone.shows("help: " + phone.top().getString(R.string.help))) shown += "help";
        if (phone.shows("pp1: " + phone.top().getString(R.string.pp))) shown += "pp1";
        if (phone.shows("tou1: " + phone.top().getString(R.string.tou))) shown += "tou1";
        return shown;
    }

    private Help_Page openHelpFromHome() {
        phone.launch(SplashScreen.class, null);
        phone.waitFor(Category_Activity.class);
        phone.menu("nav_help");
        return phone.waitFor(Help_Page.class);
    }

    @Test
    public void helpOpensFromTheDrawerAndItsLinksOpenPrivacyAndTerms() {
        openHelpFromHome();
        assertEquals("help", panel());
        assertTrue(phone.shows("pp: Privacy Policy") && phone.shows("tou: Terms of Use"));

        phone.tap("pp");
        assertEquals("pp1", panel());
        // The panel the link opened is kept in the page's intent: a recreated page shows it again.
        phone.stack.get(phone.stack.size() - 1).controller.recreate();
        assertEquals("pp1", panel());

        phone.back();
        openHelpFromHome();
        phone.tap("tou");
        assertEquals("tou1", panel());
        phone.stack.get(phone.stack.size() - 1).controller.recreate();
        assertEquals("tou1", panel());

        // Started without extras it closes; with no "multi" it shows the panel it is asked for.
        assertTrue(phone.launch(Help_Page.class, null).isFinishing());
        phone.launch(Help_Page.class, new Intent().putExtra("confidentialid", "1"));
        assertEquals("pp1", panel());
    }

    @Test
    public void helpDrawerSignsInShowsTheProfileAndGoesHome() {
        Help_Page help = openHelpFromHome();
        assertTrue(help.signInView.getVisibility() == View.VISIBLE && help.signOutView.getVisibility() != View.VISIBLE);
        phone.menu("nav_profile");
        phone.signIn("Helga", "9000000991");
        phone.waitFor(My_Profile_Page.class);
        assertEquals("Helga", backend.LocalBackend.users().get("9000000991").get("name"));

        phone.back();
        phone.waitFor(Category_Activity.class);
        phone.menu("nav_help");
        help = phone.waitFor(Help_Page.class);
        assertEquals("Helga", help.usernameView.getText().toString());
        assertEquals("+91-9000000991", help.userMobileView.getText().toString());
        assertTrue(help.signOutView.getVisibility() == View.VISIBLE && help.signInView.getVisibility() != View.VISIBLE);
        phone.menu("nav_home");
        phone.waitFor(Category_Activity.class);
    }

    private CategoryScreen openPicker(String title) {
        CategoryScreen screen = phone.launch(CategoryScreen.class, new Intent().putExtra("title", title));
        phone.waitFor("categories", () -> screen.findViewById(R.id.categoryView4) != null);
        return screen;
    }

    /** The rows of the category list on the screen, one a line. */
    private String rows() {
        android.widget.ListAdapter adapter = ((android.widget.ListView) phone.view("categoryList")).getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            sb.append(adapter.getItem(i)).append('\n');
        }
        return sb.toString();
    }

    private AdCategoryFragment topLevel(CategoryScreen screen) {
        return (AdCategoryFragment) screen.getFragmentManager().findFragmentById(R.id.categoryContainer);
    }

    @Test
    public void pickerSuggestsFromTheTitleAndReturnsTheChosenLeaf() {
        CategoryScreen screen = openPicker("2 BHK flat for rent in Pune");
        assertTrue(topLevel(screen).categories.contains(" Real Estate > Flat for Rent > 2 BHK Flat for Rent"));
        assertTrue(phone.shows("categoryView4: Real Estate") && phone.shows("categoryView7: Jobs"));

        phone.tap("categoryView4");
        assertTrue(rows().contains("Flat for Rent\n") && rows().contains("Land - Plot for Sale"));
        phone.item("categoryList", 3);
        assertTrue(rows().contains("2 BHK Flat for Rent"));
        phone.item("categoryList", 2);

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Real Estate / Flat for Rent##2 BHK Flat for Rent",
                shadowOf(screen).getResultIntent().getStringExtra("category"));
    }

    @Test
    public void backStepsUpALevelAndDropsItsTitle() {
        CategoryScreen screen = openPicker("old wooden cupboard");
        phone.tap("categoryView4");
        phone.item("categoryList", 3);
        phone.back();
        assertTrue(rows().contains("Land - Plot for Sale") && !rows().contains("2 BHK Flat for Rent"));
        phone.back();
        assertTrue(phone.shows("categoryView7: Jobs"));

        phone.tap("categoryView7");
        phone.item("categoryList", 10);
        assertTrue(rows().contains("Software Developer Jobs"));
        phone.item("categoryList", 2);
        assertEquals("Jobs / IT Jobs##Software Developer Jobs",
                shadowOf(screen).getResultIntent().getStringExtra("category"));

        // Turned (recreated) on a sub-level, the picker starts again at the top: Back there cancels.
        openPicker("old wooden cupboard");
        phone.tap("categoryView4");
        phone.item("categoryList", 3);
        phone.stack.get(phone.stack.size() - 1).controller.recreate();
        phone.waitFor("categories", () -> phone.shows("categoryView4: Real Estate"));
        Activity turned = phone.top();
        phone.back();
        assertTrue(turned.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(turned).getResultCode());
    }

    @Test
    public void pickerRules() {
        // No word of the title names a category: no suggestions, the categories still show.
        CategoryScreen screen = openPicker("zzqx");
        assertTrue(topLevel(screen).categories.isEmpty());
        // A leaf right under a top category returns "Top##leaf"; Back on the top level cancels.
        phone.tap("categoryView4");
        phone.item("categoryList", 6);
        assertEquals("Real Estate##House for Rent", shadowOf(screen).getResultIntent().getStringExtra("category"));

        // Filler words go; more than four matching leaves are cut to the four best.
        CategoryScreen flats = openPicker("new flat for sale");
        assertEquals(4, topLevel(flats).categories.size());
        assertTrue(topLevel(flats).categories.get(0).contains("Flat"));
        // A word also finds the category named by its plural.
        CategoryScreen other = openPicker("bicycle");
        assertTrue(topLevel(other).categories.contains(" Vehicles > Bicycles"));
        phone.back();
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());

        // Hosted by an activity named TestActivity, a category list gets header rows and still shows.
        phone.launch(CategoryScreen.class, new Intent().setClassName("com.sytenex", "com.sytenex.TestActivity")
                .putExtra("title", "zzqx"));
        phone.waitFor("categories", () -> phone.shows("categoryView4: Real Estate"));
        phone.tap("categoryView4");
        assertTrue(rows().contains("Flat for Rent\n"));
    }
}
