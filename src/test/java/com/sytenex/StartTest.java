package com.sytenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(ApacheFriendlyRobolectricTestRunner.class)
public class StartTest {
    Phone phone;

    @Before
    public void setUp() throws Exception {
        phone = new Phone("first@example.com");
    }

    @Test
    public void firstLaunchPicksTheAccountAndReachesHome() {
        phone.launch(SplashScreen.class, null);
        Category_Activity home = phone.waitFor(Category_Activity.class);
        System.out.println(phone.screen());
        assertEquals("first@example.com", home.getSharedPreferences("EmailTable", 0).getString("email", ""));
    }

    @Test
    public void signInFromTheDrawer() {
        phone.launch(SplashScreen.class, null);
        phone.waitFor(Category_Activity.class);
        phone.menu("nav_profile");
        phone.signIn("Asha", "9876543210");
        System.out.println(phone.screen());
    }
}
