/*
 * Robolectric tests for the service request screen and its history list, run as a customer or a
 * worker account signed in through Jalderex_Lib.User.signin, with results read back from the test
 * server's tables by SQL. A shadow geocoder answers every lookup with a Tehran address and records
 * whether it ran on the main thread. set_device_location grants the location permissions and
 * simulates a GPS fix, and map_of gets the map from the map fragment after idling the main looper.
 * The tests cover creating a request from the map, refusing to save without a place, a worker
 * viewing a route and accepting a request, receipt and cancel, rating, loading the next page,
 * redirecting signed-out users, and the periodic check for waiting requests.
 */
package jalderex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jalderex.activity.snapp_service.Activity_Snapp_History;
import jalderex.activity.snapp_service.Activity_Snapp_Request;
import jalderex.activity.user.Activity_User;
import jalderex.com.Jalderex_Lib;
import jalderex.com.Jalderex_Service_Provider_Lib;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class Service_Test extends App_Test_Base {

    /** The device's geocoder: every point lies in Tehran. */
    @Implements(Geocoder.class)
    public static class Tehran_Geocoder {
        // whether the last lookup ran on the main thread, where a slow network would freeze the screen
        static boolean on_main_thread;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // isCurrentThread is true only when the lookup runs on the main looper's thread.
            on_main_thread = Looper.getMainLooper().isCurrentThread();
            // Only the locality is set, which is what the marker's title is expected to show.
            Address address = new Address(Locale.ROOT);
            address.setLocality("Tehran");
            return Collections.singletonList(address);
        }
    }

    private static String str(int id) {
        // Expected texts are read from the app's resources, so the checks follow the resource
        // values and do not hard-code them.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The device has a GPS fix at (lat, lng) and the app may read it. */
    private static void set_device_location(double lat, double lng) {
        // The permissions are granted before the fix is simulated, so the app is allowed to read
        // the location when the screen asks for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The simulated fix becomes the GPS provider's latest location and is also delivered to
        // any registered listeners.
        shadowOf(lm).simulateLocation(fix);
    }

    private static GoogleMap map_of(Activity_Snapp_Request a) {
        // A one-element array lets the callback store the map; the callback runs only once the
        // looper is idled, which is why idle() comes before the return.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    private static void assert_at(double lat, double lng, LatLng p) {
        // A 1e-9 tolerance lets coordinates pass through doubles and still compare equal.
        assertEquals(lat, p.latitude, 1e-9);
        assertEquals(lng, p.longitude, 1e-9);
    }

    /** The next screen a opens, once it has opened one (permission requests left out). */
    private Intent wait_for_next_started(Activity a) {
        final Intent[] next = new Intent[1];
        // Each poll takes one started intent off the queue, so intents without a component are
        // dropped until one that names a screen turns up.
        wait_for(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    private Activity_Snapp_History open_history(int cards) {
        Activity_Snapp_History h = Robolectric.buildActivity(Activity_Snapp_History.class).setup().get();
        ViewGroup content = (ViewGroup) h.findViewById(R.id.content);
        // The cards are added asynchronously, so the test waits until the expected number is
        // present.
        wait_for(() -> content.getChildCount() == cards);
        return h;
    }

    @Test
    @Config(shadows = Tehran_Geocoder.class)
    public void customer_puts_a_new_request_on_the_map_and_the_history_holds_it() throws Exception {
        Jalderex_Lib.User.signin("2", "customer-key-2", "3");
        set_device_location(35.70, 51.40);

        // bottom menu item 4 opens the screen without extras
        Activity_Snapp_Request a = Robolectric.buildActivity(Activity_Snapp_Request.class).setup().get();
        wait_for(() -> a.findViewById(R.id.ll_request_form).getVisibility() == View.VISIBLE);
        assertEquals("تهران، خیابان آزادی، پلاک 5", text(a, R.id.et_request_address)); // of the last request
        NumberPicker np_date = (NumberPicker) a.findViewById(R.id.bmwp_date).findViewById(R.id.np);
        NumberPicker np_time = (NumberPicker) a.findViewById(R.id.bmwp_time).findViewById(R.id.np);
        String[] days = np_date.getDisplayedValues();
        // The date picker offers exactly seven day entries.
        assertEquals(7, days.length);

        // the marker starts at the device's place, once; a long press moves it, the address looked up off the main thread
        GoogleMap map = map_of(a);
        List<Marker> markers = map.get_markers();
        assertEquals(1, markers.size());
        assert_at(35.70, 51.40, markers.get(0).getPosition());
        // The flag is set to true first, so the assertFalse below can only pass if a new lookup
        // actually ran off the main thread.
        Tehran_Geocoder.on_main_thread = true;
        map.simulate_long_click(new LatLng(35.71, 51.42));
        // The title appears only after the lookup finishes on another thread, so the test waits
        // for it.
        wait_for(() -> "Tehran".equals(map.get_markers().get(0).getTitle()));
        assertFalse(Tehran_Geocoder.on_main_thread);
        // Still one marker: the long press moves the existing marker and does not add a second
        // one.
        assertEquals(1, map.get_markers().size());
        assert_at(35.71, 51.42, map.get_markers().get(0).getPosition());
        assertEquals("Tehran", map.get_markers().get(0).getTitle());

        // Choosing the type-2 option shows its tick and hides the tick of option 0, which was
        // selected before.
        a.findViewById(R.id.rl_request_type_2).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_request_type_2_ok).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.iv_request_type_0_ok).getVisibility());
        // Picker values 2 and 8 are saved below as days[2] with the hour text 9.
        np_date.setValue(2);
        np_time.setValue(8);
        ((EditText) a.findViewById(R.id.et_request_address)).setText("تهران، خیابان انقلاب، پلاک 7");
        ((EditText) a.findViewById(R.id.et_request_desc)).setText("هرس درختان");
        ((EditText) a.findViewById(R.id.et_request_price)).setText("400000");

        EditText code = (EditText) a.findViewById(R.id.et_request_discount_code);
        TextView code_result = (TextView) a.findViewById(R.id.tv_discount_code_result);
        // An unknown code must produce the invalid message before a valid code is tried.
        code.setText("NOPE");
        a.findViewById(R.id.tv_check_discount_code).performClick();
        wait_for(() -> code_result.getText().toString().equals(str(R.string.invalid_discount_code)));
        code.setText("OFF15");
        a.findViewById(R.id.tv_check_discount_code).performClick();
        // A valid code shows the has_valid text followed by its percentage, here " 15%".
        wait_for(() -> code_result.getText().toString().equals(str(R.string.has_valid) + " 15%"));

        a.findViewById(R.id.tv_save_request).performClick();
        Intent next = wait_for_next_started(a);
        assertEquals(Activity_Snapp_History.class.getName(), next.getComponent().getClassName());
        assertEquals(str(R.string.request_success), ShadowToast.getTextOfLatestToast());
        // The newest row is the one just saved.
        Map<String, Object> saved = server.row("select * from service_request order by id desc limit 1");
        assertEquals(2, saved.get("customer_id"));
        // The type-2 option is stored with type_id 3.
        assertEquals(3, saved.get("type_id"));
        assertEquals(35.71, (Double) saved.get("lat"), 1e-9);
        assertEquals(51.42, (Double) saved.get("lng"), 1e-9);
        assertEquals(days[2] + " ساعت 9", saved.get("date_time"));
        assertEquals("400000", saved.get("price"));
        assertEquals("OFF15", saved.get("discount_code"));
        // A newly saved request has stat_id 1.
        assertEquals(1, saved.get("stat_id"));

        // The history is built from the intent the request screen started, so it receives the same
        // extras.
        Activity_Snapp_History h = Robolectric.buildActivity(Activity_Snapp_History.class, next).setup().get();
        ViewGroup content = (ViewGroup) h.findViewById(R.id.content);
        // Three cards: the customer's two existing requests plus the new one.
        wait_for(() -> content.getChildCount() == 3);
        assertNotNull(find_text(content.getChildAt(0), str(R.string.desc) + " : هرس درختان"));
        assertNotNull(find_text(content.getChildAt(0), str(R.string.request_type) + " : باغبانی"));
    }

    @Test
    public void customer_without_a_place_on_the_map_is_asked_for_one_on_save() throws Exception {
        Jalderex_Lib.User.signin("2", "customer-key-2", "3");
        // location not allowed: no marker is put on the map
        ReflectionHelpers.setStaticField(Activity_Snapp_Request.class, "marker", null);
        Activity_Snapp_Request a = Robolectric.buildActivity(Activity_Snapp_Request.class).setup().get();
        wait_for(() -> a.findViewById(R.id.ll_request_form).getVisibility() == View.VISIBLE);

        a.findViewById(R.id.tv_save_request).performClick();
        // The error toast is shown at once on the click, and the form stays open.
        assertEquals(str(R.string.error_choose_location), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_request_form).getVisibility());
        idle();
        // The looper is idled first, so that any request the click had queued would already be
        // counted.
        assertEquals(0, requests("0x408"));
    }

    @Test
    public void worker_sees_a_request_with_its_route_and_accepts_it() throws Exception {
        Jalderex_Lib.User.signin("1", "worker-key-1", "2");
        set_device_location(35.75, 51.40);

        // the history's "view detail" opens the screen with the request id as key
        Activity_Snapp_Request a = start(Activity_Snapp_Request.class, "2");
        GoogleMap map = map_of(a);
        // The route is drawn only after the request loads, so the test waits for the single
        // polyline.
        wait_for(() -> map.get_polylines().size() == 1);

        assertEquals("09120000002", text(a, R.id.et_info_cellphone));
        assertEquals(str(R.string.request_stat_name_0), text(a, R.id.et_request_stat));
        assertEquals("نظافت آشپزخانه", text(a, R.id.et_info_desc));
        assertEquals("تهران، خیابان آزادی، پلاک 5", text(a, R.id.et_info_address));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_request_type_0_ok).getVisibility());
        // the route from the worker's place, along its latitude, then to the request's place
        List<LatLng> route = map.get_polylines().get(0).getPoints();
        // Worker at (35.75, 51.40), then a corner at (35.75, 51.338) that keeps the worker's
        // latitude and takes the request's longitude, then the request at (35.7004, 51.338).
        assertEquals(3, route.size());
        assert_at(35.75, 51.40, route.get(0));
        assert_at(35.75, 51.338, route.get(1));
        assert_at(35.7004, 51.338, route.get(2));
        List<Marker> markers = map.get_markers();
        // The request's own marker is the last one added.
        assert_at(35.7004, 51.338, markers.get(markers.size() - 1).getPosition());

        TextView proceed = (TextView) a.findViewById(R.id.tv_proceed);
        // For a new request the proceed button shows the accept label.
        assertEquals(str(R.string.request_stat_name_1_0), proceed.getText().toString());
        proceed.performClick();
        Intent next = wait_for_next_started(a);
        // Accepting reopens the same screen with the same request key.
        assertEquals(Activity_Snapp_Request.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("key"));
        // Accepting moves request 2 to stat_id 2 and assigns it to worker 1.
        assertEquals("2", server.value("select stat_id from service_request where id = 2"));
        assertEquals("1", server.value("select worker_id from service_request where id = 2"));
    }

    @Test
    public void customer_opens_the_receipt_of_a_new_request_and_cancels_it() throws Exception {
        Jalderex_Lib.User.signin("2", "customer-key-2", "3");
        Activity_Snapp_History h = open_history(2);
        ViewGroup content = (ViewGroup) h.findViewById(R.id.content);
        View new_card = content.getChildAt(0);
        // Only the new request's card offers a cancel button.
        assertNull(find_text(content.getChildAt(1), str(R.string.cancel))); // a done request stays

        find_text(new_card, str(R.string.receipt)).performClick();
        Intent browser = shadowOf(h).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // md5("Request2PRINT_KEY_SALT")
        assertEquals("https://www.service.example/index.php?page=Request&grid_print_mode=1&id=2"
                + "&key=b0bbfd3a123c2a100fcfdbefe898ae56", browser.getDataString());

        find_text(new_card, str(R.string.cancel)).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.delete_confirmation), shadowOf(dialog).getMessage().toString());
        // Confirming deletes the row and restarts the history screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Activity_Snapp_History.class.getName(), wait_for_next_started(h).getComponent().getClassName());
        assertNull(server.value("select id from service_request where id = 2"));
    }

    @Test
    public void worker_rates_a_done_request_and_accepts_a_new_one() throws Exception {
        Jalderex_Lib.User.signin("1", "worker-key-1", "2");
        Activity_Snapp_History h = open_history(2); // the done request no longer ends the list
        ViewGroup content = (ViewGroup) h.findViewById(R.id.content);
        ViewGroup new_card = (ViewGroup) content.getChildAt(0);
        // The second child of the done card holds its five star views.
        ViewGroup done_stars = (ViewGroup) ((ViewGroup) content.getChildAt(1)).getChildAt(1);

        ((ViewGroup) new_card.getChildAt(1)).getChildAt(0).performClick();
        assertEquals(str(R.string.rating_active_after_work_done), ShadowToast.getTextOfLatestToast());

        // Index 3 is the fourth star, which saves rating 4; stars 0 to 3 then show the full star
        // and star 4 the gray one.
        done_stars.getChildAt(3).performClick();
        wait_for(() -> "4".equals(server_value("select rating from service_request where id = 1")));
        for (int i = 0; i < 5; i++) {
            int star = shadowOf(((ImageView) done_stars.getChildAt(i)).getDrawable()).getCreatedFromResId();
            assertEquals(i < 4 ? R.drawable.star : R.drawable.star_gray, star);
        }

        // Accepting from the history card restarts the history and assigns the request, as on the
        // detail screen.
        find_text(new_card, str(R.string.request_stat_name_1_0)).performClick();
        assertEquals(Activity_Snapp_History.class.getName(), wait_for_next_started(h).getComponent().getClassName());
        assertEquals("2", server.value("select stat_id from service_request where id = 2"));
        assertEquals("1", server.value("select worker_id from service_request where id = 2"));
    }

    @Test
    public void history_loads_the_next_page_at_the_end_of_the_list() throws Exception {
        Jalderex_Lib.User.signin("2", "customer-key-2", "3");
        // Twelve added rows plus the customer's two existing ones make 14; the first page shows 10
        // of them.
        for (int i = 0; i < 12; i++) {
            server.insert("insert into service_request (customer_id, type_id, lat, lng, date_time, address, description, price, discount_code)"
                    + " values (2, 1, 35.7, 51.3, 'd', 'a', ?, '1', '')", "request " + i);
        }
        Activity_Snapp_History h = open_history(10);

        // Reaching the end of the list loads the remaining four cards; card 13, the last one, is
        // the oldest existing request.
        scroll_to_end(h.findViewById(R.id.bg));
        ViewGroup content = (ViewGroup) h.findViewById(R.id.content);
        wait_for(() -> content.getChildCount() == 14);
        assertNotNull(find_text(content.getChildAt(13), str(R.string.desc) + " : تعمیر شیر آب"));
    }

    @Test
    public void signed_out_both_screens_open_the_sign_in_screen() {
        for (Class<? extends Activity> screen : List.of(Activity_Snapp_Request.class, Activity_Snapp_History.class)) {
            Activity a = Robolectric.buildActivity(screen).setup().get();
            assertEquals(Activity_User.class.getName(), wait_for_next_started(a).getComponent().getClassName());
            // Each screen finishes itself after starting the sign-in screen.
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void worker_is_told_of_a_waiting_request_by_the_90_second_check() throws Exception {
        Jalderex_Lib.User.signin("1", "worker-key-1", "2");
        set_device_location(35.75, 51.40);
        // Removing all stat_id 1 rows means the first check finds no waiting request and the
        // indicator stays hidden.
        server.update("delete from service_request where stat_id = 1");
        // the check is started once per process: start it afresh on this test's main looper
        Field updater = Jalderex_Service_Provider_Lib.class.getDeclaredField("ui_updater_new_star");
        updater.setAccessible(true);
        // Setting the static field to null lets the next history screen start the check again on
        // this test's looper.
        updater.set(null, null);

        Activity_Snapp_History h = open_history(1);
        View marker = h.findViewById(R.id.tv_new_request);
        // The first check runs as soon as the screen opens.
        wait_for(() -> requests("0x40C") >= 1 && marker.getVisibility() == View.GONE);

        server.insert("insert into service_request (customer_id, type_id, lat, lng, date_time, address, description, price, discount_code)"
                + " values (2, 1, 35.7, 51.3, 'd', 'a', 'b', '1', '')");
        // The device moves before the next check, so that check sends the new position.
        set_device_location(35.76, 51.41);
        // Advancing the main looper clock by 90 s triggers the second check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        wait_for(() -> marker.getVisibility() == View.VISIBLE);
        assertEquals(2, requests("0x40C")); // one check at the start, one after 90 s
        // The second check stored the worker's new position in user_location.
        assertEquals("35.76", server.value("select lat from user_location where user_id = 1"));
        assertEquals("51.41", server.value("select lng from user_location where user_id = 1"));
    }
}
