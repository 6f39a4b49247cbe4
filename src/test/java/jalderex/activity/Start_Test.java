/*
 * Checks the start-up path: the splash screen syncs values from the test server and then starts
 * the next screen, which each test reads from Robolectric's record of started activities.
 * start_splash advances the main looper in 100 ms steps until the splash has started something, so
 * the sync and its timer finish without real waiting. Tests first change the server's config
 * table, pass a notification key or stop the server, then read what the sync left in
 * Jalderex_Service_Provider_Lib or on the screens.
 */
package jalderex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;

import jalderex.activity.com.Activity_Dashboard;
import jalderex.activity.com.Activity_Page;
import jalderex.activity.com.Activity_Splash;
import jalderex.activity.user.Activity_User;
import jalderex.com.Jalderex_Lib;
import jalderex.com.Jalderex_Service_Provider_Lib;
import jalderex.stub.Stub_Server;

import org.junit.Test;
import org.robolectric.Robolectric;

public class Start_Test extends App_Test_Base {

    /** Starts the splash screen as the launcher does, lets the sync and the 2 s timer run, returns the next screen. */
    private Intent start_splash(String key) {
        Activity_Splash splash = start(Activity_Splash.class, key);
        // A one-element array lets the lambda hand out the intent it finds, as captured locals
        // must be effectively final.
        Intent[] next = new Intent[1];
        wait_for(() -> {
            // Each poll moves the main looper's clock 100 ms forward, so delayed posts such as the
            // splash timer get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return (next[0] = shadowOf(splash).getNextStartedActivity()) != null;
        });
        // The splash finishes itself when it hands over.
        assertTrue(splash.isFinishing());
        return next[0];
    }

    @Test
    public void start_applies_the_servers_values_and_opens_the_dashboard() throws Exception {
        // Changed before the splash starts so its sync reads these values.
        server.update("update config set val = ? where name = ?", "Test title", "project_title");
        server.update("update config set val = ? where name = ?", "#123456", "menu_h_bg_color");
        server.update("update config set val = ? where name = ?", "3", "menu_v_position");

        Intent next = start_splash(null);

        assertEquals(Activity_Dashboard.class.getName(), next.getComponent().getClassName());
        assertEquals("Test title", Jalderex_Service_Provider_Lib.project_title);
        assertEquals("#123456", Jalderex_Service_Provider_Lib.menu_h_bg_color);
        assertEquals(3, Jalderex_Service_Provider_Lib.menu_v_position);
        // No config row is changed for this value; it comes from the seeded data.
        assertTrue(Jalderex_Service_Provider_Lib.is_auth_with_sms_active);
    }

    @Test
    public void start_with_a_notification_key_opens_that_screen() {
        Jalderex_Lib.is_app_first_open(); // the app has been opened before

        Intent next = start_splash("profile");

        // The key "profile" routes to the user screen.
        assertEquals(Activity_User.class.getName(), next.getComponent().getClassName());
        assertEquals(null, next.getExtras()); // a null key adds no extras
    }

    @Test
    public void start_without_a_server_applies_the_fallback_values_and_opens_the_dashboard() {
        String address = server.url();
        // The address stays in the property after the stop, so the sync's requests go to a server
        // that no longer answers.
        server.stop();
        System.setProperty(Stub_Server.SERVER_PROPERTY, address);
        // A non-grey colour set beforehand, so the grey check below proves the fallback replaced
        // it.
        Jalderex_Service_Provider_Lib.menu_h_bg_color = "#ffdddddd";

        Intent next = start_splash(null);

        assertEquals(Activity_Dashboard.class.getName(), next.getComponent().getClassName());
        Activity_Page page = start(Activity_Page.class, "about-us"); // a screen with the bottom bar
        assertEquals(0xff757575, ((ColorDrawable) page.findViewById(R.id.menu_h_color_box).getBackground()).getColor()); // grey
    }

    @Test
    public void dashboard_gives_its_web_view_the_home_page() {
        // Built directly, without the splash, so it uses the values already in place.
        Activity_Dashboard dashboard = Robolectric.buildActivity(Activity_Dashboard.class).setup().get();

        WebView wv = (WebView) dashboard.findViewById(R.id.wv);
        // Only the start of the URL is compared, leaving the query string free.
        assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("https://www.app-host.example/index.php?"));
    }
}
