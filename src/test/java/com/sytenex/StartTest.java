/*
 * Runs the app under Robolectric, with a fresh Phone for each test, and checks first launch, the
 * home screen, the no-network detour and the Back dialogs. What the app sent to the server is read
 * back from LocalBackend's shared state. Steps that wait on background work go through
 * phone.waitFor.
 */
package com.sytenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** First launch and home: account, location, GCM id, home screen, no network, Back. */
@RunWith(ApacheFriendlyRobolectricTestRunner.class)
public class StartTest {
    Phone phone;

    @Before
    public void setUp() throws Exception {
        // Each test starts with this account email, and both the preference check and installed()
        // expect exactly this address.
        phone = new Phone("first@example.com");
    }

    @Test
    public void firstLaunchReachesHomeAndTellsTheServer() {
        phone.launch(SplashScreen.class, null);
        Category_Activity home = phone.waitFor(Category_Activity.class);
        assertEquals("first@example.com", home.getSharedPreferences("EmailTable", 0).getString("email", ""));
        assertTrue(home.getFragmentManager().findFragmentById(R.id.containerFrame) instanceof HomeFragment);
        for (String icon : new String[] {"mobile_tablet", "electronic", "vehicle", "real_estates",
                "home_furnishing", "fashion_lifestyle", "job", "service", "toolbar", "drawer_layout"}) {
            assertTrue(icon, phone.view(icon).isShown());
        }
        // The condition is polled until the backend holds an installation record with a gcmId,
        // because one read could come before the app's post arrives.
        phone.waitFor("the app-user post", () -> installed() != null && installed().get("gcmId") != null);
        Map<String, Object> installed = installed();
        String gcmId = home.getSharedPreferences("GCMRegTable", 0).getString("regId", "");
        assertFalse(gcmId.isEmpty());
        assertEquals(gcmId, installed.get("gcmId"));
        assertNotNull(installed.get("appversion"));
        // the location was read, and no provider is left sending updates
        android.location.LocationManager lm = (android.location.LocationManager) home.getSystemService(android.content.Context.LOCATION_SERVICE);
        // An empty listener list means every location request the app made was removed after the
        // read.
        assertTrue(org.robolectric.Shadows.shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void cancellingTheAccountPickerClosesTheSplash() {
        phone.email = null;
        assertTrue(phone.launch(SplashScreen.class, null).isFinishing());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> installed() {
        // LocalBackend keys this table by the trimmed, lower-cased email, which the literal
        // already is, and get gives null until the app has posted.
        return ((Map<String, Map<String, Object>>) backend.LocalBackend.state().get("appUsers")).get("first@example.com");
    }

    @Test
    public void httpHelperAnswersNullForAFailedRequestNotAnEarlierAnswer() {
        String page = "https://www.sytenex.com/sytenex_app/ci_multiple_img.php?AdId=1";
        assertNotNull(new HttpHelper().request(page, 1));
        // Nothing listens on loopback port 1 in a normal run, so this request fails and must give
        // null even though the call before it succeeded.
        assertNull(new HttpHelper().request("http://127.0.0.1:1/", 1));
        assertNotNull(new HttpHelper().request(page, 1));
        assertNull(new HttpHelper().request(page, 3));
    }

    @Test
    public void withoutNetworkHomeSendsToNetworkActivityAndRetryComesBack() {
        phone.network(false);
        phone.launch(SplashScreen.class, null);
        phone.waitFor(NetworkActivity.class);
        phone.tap("retry");
        phone.top(NetworkActivity.class);
        phone.network(true);
        phone.tap("retry");
        phone.waitFor(Category_Activity.class);
    }

    @Test
    public void backShowsRateOnTheFirstDayThenExitAndExitShowTheInterstitialAndTheScreenAfterIt() {
        phone.launch(SplashScreen.class, null);
        phone.waitFor(Category_Activity.class);
        phone.back();
        // The screen text is the assertion message, so a failure shows what was on display
        // instead.
        assertTrue(phone.screen(), phone.shows("Rate Listora"));
        // button3 and button1 are the platform's neutral and positive dialog button ids.
        phone.tap("button3");
        phone.top(ShowAfterIntertialAd.class);
        phone.waitFor("ShowAfterIntertialAd to close", phone.stack::isEmpty);
        // The stack is empty once the interstitial screen closes, so home is launched again to
        // reach the exit dialog.
        phone.launch(Category_Activity.class, null);
        phone.back();
        assertTrue(phone.screen(), phone.shows("Are you sure you want to exit?"));
        phone.tap("button1");
        phone.top(ShowAfterIntertialAd.class);
        phone.waitFor("ShowAfterIntertialAd to close", phone.stack::isEmpty);
    }
}
