/*
 * Exercises the user screen against the test server: cellphone and SMS-code sign-in, its input
 * checks, the terms page, profile saving with a gallery photo, sign-out from Settings and sign-in
 * without SMS. The before-method turns SMS sign-in on, and open_user keeps the started screen in
 * the user field that the view, text, type and shown helpers read, so each test opens the screen
 * before using them and reopens it to get a fresh screen. Which panel is visible, ll_enter_code,
 * ll_activate_code or ll_profile, marks the sign-in stage. Results are confirmed both in the views
 * and in the server's rows, log and image files.
 */
package jalderex.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

import jalderex.activity.com.Activity_Dashboard;
import jalderex.activity.com.Activity_Settings;
import jalderex.activity.user.Activity_User;
import jalderex.activity.user.Activity_User_Agreement;
import jalderex.com.Jalderex_Lib;
import jalderex.com.Jalderex_Service_Provider_Lib;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class User_Test extends App_Test_Base {

    /**
     * Set only by open_user; the helpers read it, so they fail before the first open.
     */
    private Activity_User user;

    @Before
    public void sms_sign_in() {
        // the start-up sync (0x400) sets it from the server's auth_with_sms, which the seed sets to "1"
        Jalderex_Service_Provider_Lib.is_auth_with_sms_active = true;
    }

    /** Opens the user screen as the drawer and Settings do: no extras. */
    private Activity_User open_user() {
        user = start(Activity_User.class, null);
        return user;
    }

    private View view(int id) {
        return user.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    /** Types the cellphone, ticks the terms if asked and taps the request button. */
    private void request_code(String cellphone, boolean accept_terms) {
        // Both the text and the tick are overwritten each call, so a later call keeps nothing from
        // an earlier one.
        type(R.id.et_cellphone, cellphone);
        ((CheckBox) view(R.id.cb_confirm_agreement)).setChecked(accept_terms);
        view(R.id.tv_enter_request).performClick();
        // Lets the click's work run before the caller checks toasts or panels.
        idle();
    }

    /** The activation code the SMS gateway's stand-in wrote to the server's log for this cellphone. */
    private String sms_code(String cellphone) {
        String prefix = "SMS to " + cellphone + ": activation code ";
        // The loop keeps the last matching line, so after repeated requests the newest code wins;
        // null if none was logged.
        String code = null;
        for (String line : server.log()) {
            if (line.startsWith(prefix)) {
                code = line.substring(prefix.length());
            }
        }
        return code;
    }

    @Test
    public void sign_in_with_a_cellphone_and_the_sms_code_shows_the_profile_and_stays_signed_in() throws Exception {
        open_user();
        assertTrue(shown(R.id.ll_enter_code));
        // Signed out, the request button carries the request-code label.
        assertEquals(user.getString(R.string.request_activate_code), text(R.id.tv_enter_request));

        request_code("09125550000", true);
        wait_for(() -> shown(R.id.ll_activate_code));
        String code = sms_code("09125550000");
        // The code in the log must equal the one stored for that cellphone.
        assertEquals(code, server.value("select activate_code from users where cellphone = ?", "09125550000"));

        type(R.id.et_activate_code, code);
        view(R.id.tv_activate).performClick();
        wait_for(() -> shown(R.id.ll_profile));
        assertNull(ShadowDialog.getLatestDialog()); // signing in saved nothing

        // The new user row gets group 3, and the client stores the same group.
        assertEquals(3, server.row("select group_id from users where cellphone = ?", "09125550000").get("group_id"));
        assertEquals("09125550000", text(R.id.et_profile_cellphone));
        assertTrue(Jalderex_Lib.User.is_signin());
        assertEquals(3, Jalderex_Lib.User.get_user_group_id());

        // the next visit signs in with the stored user, without a code
        open_user();
        wait_for(() -> shown(R.id.ll_profile));
        assertEquals("09125550000", text(R.id.et_profile_cellphone));
    }

    @Test
    public void a_wrong_activation_code_says_so_and_stays_signed_out() {
        open_user();
        request_code("09120000002", true);
        wait_for(() -> shown(R.id.ll_activate_code));

        type(R.id.et_activate_code, "wrong");
        view(R.id.tv_activate).performClick();
        // The wrong code changes no panel, so the toast text is what the wait can watch.
        wait_for(() -> user.getString(R.string.invalid_activate_code).equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(shown(R.id.ll_activate_code));
        assertFalse(Jalderex_Lib.User.is_signin());
    }

    @Test
    public void an_empty_cellphone_or_unaccepted_terms_send_no_request() throws Exception {
        open_user();
        // Taken after the screen opens, so any request from either bad attempt would grow the log.
        int log_lines = server.log().size();

        request_code("", true);
        // The empty cellphone is reported even though the terms are ticked.
        assertEquals(user.getString(R.string.enter_cellphone_or_email), ShadowToast.getTextOfLatestToast());

        request_code("09125550000", false);
        // With a cellphone but no tick, the terms message is shown instead.
        assertEquals("برای عضویت ابتدا قوانین را مطالعه و تایید کنید.", ShadowToast.getTextOfLatestToast());

        assertTrue(shown(R.id.ll_enter_code));
        assertEquals(log_lines, server.log().size());
    }

    @Test
    public void the_terms_link_opens_the_terms_from_the_server() throws Exception {
        open_user();
        view(R.id.tv_confirm_agreement_link).performClick();
        Activity_User_Agreement terms = start_next_started(user, Activity_User_Agreement.class);
        TextView tv_body = (TextView) terms.findViewById(R.id.tv_body);
        // The body becomes visible once the page reply is shown.
        wait_for(() -> tv_body.getVisibility() == View.VISIBLE);

        // Title and body are compared with the seeded pages row.
        Map<String, Object> page = server.row("select title, body from pages where name = ?", "terms_and_conditions");
        assertEquals(page.get("title"), ((TextView) terms.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(page.get("body"), tv_body.getText().toString());
        assertEquals(View.GONE, terms.findViewById(R.id.iv_loading).getVisibility());

        terms.findViewById(R.id.tv_confirm).performClick();
        assertTrue(terms.isFinishing());
    }

    @Test
    public void saving_the_profile_with_a_gallery_photo_stores_it_and_shows_it() throws Exception {
        // Stores user 2 with its key and group 3, so opening the screen signs in without a code.
        Jalderex_Lib.User.signin("2", "customer-key-2", "3");
        open_user();
        wait_for(() -> shown(R.id.ll_profile));
        assertEquals("مریم", text(R.id.et_profile_nickname));
        NumberPicker np_state = (NumberPicker) view(R.id.bmwp_profile_state).findViewById(R.id.np);
        // The picker's value indexes its displayed names, so this reads the state it has selected.
        assertEquals("اصفهان", np_state.getDisplayedValues()[np_state.getValue()]);
        assertNull(ShadowDialog.getLatestDialog()); // the automatic sign-in shows no "saved" dialog

        // a cancelled pick, then a save: the stored photo stays as it was
        byte[] seeded_photo = Files.readAllBytes(server.file("img/share/user/user-2.jpg"));
        view(R.id.tv_select_photo_from_gallery).performClick();
        // A cancelled pick with no data must leave no photo to upload.
        shadowOf(user).receiveResult(shadowOf(user).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        view(R.id.tv_save_profile).performClick();
        // The save is done once its dialog appears; it is kept to tell the next save's dialog
        // apart.
        wait_for(() -> ShadowDialog.getLatestDialog() != null);
        Dialog first_save = ShadowDialog.getLatestDialog();
        assertArrayEquals(seeded_photo, Files.readAllBytes(server.file("img/share/user/user-2.jpg")));

        // a red photo from the gallery
        BufferedImage red = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                red.setRGB(x, y, 0xff0000);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(red, "png", png);
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // Registered before the pick so the result handler can read these bytes from the Uri.
        shadowOf(user.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        view(R.id.tv_select_photo_from_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(user).getNextStartedActivityForResult();
        // The gallery is asked with ACTION_PICK, and the result carries the Uri as its data.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(user).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));

        type(R.id.et_profile_nickname, "Maryam");
        type(R.id.et_profile_email, "maryam@example.com");
        // Index 1 of the picker's list; the row check below expects the server to store that
        // entry's name.
        np_state.setValue(1);
        type(R.id.et_profile_city, "Karaj");
        type(R.id.et_profile_address, "Karaj, Street 3");
        view(R.id.tv_save_profile).performClick();
        // Waits for a new dialog, since the first save's dialog stays the latest until this save
        // ends.
        wait_for(() -> ShadowDialog.getLatestDialog() != first_save);

        Map<String, Object> row = server.row("select nickname, email, state, city, address from users where id = 2");
        assertEquals("Maryam", row.get("nickname"));
        assertEquals("maryam@example.com", row.get("email"));
        assertEquals("البرز", row.get("state"));
        assertEquals("Karaj", row.get("city"));
        assertEquals("Karaj, Street 3", row.get("address"));
        BufferedImage stored = ImageIO.read(Files.newInputStream(server.file("img/share/user/user-2.jpg")));
        // The stored file may be re-encoded, so the centre pixel is checked loosely: red channel
        // above 200 and blue below 60.
        assertTrue(((stored.getRGB(4, 4) >> 16) & 0xff) > 200 && (stored.getRGB(4, 4) & 0xff) < 60);

        Dialog saved = ShadowDialog.getLatestDialog();
        assertTrue(saved.isShowing());
        assertTrue(shown(R.id.ll_profile));
        assertEquals("Maryam", text(R.id.et_profile_nickname));
        assertEquals("maryam@example.com", text(R.id.et_profile_email));
        // The picker still holds index 1 after the reply refills the profile.
        assertEquals(1, np_state.getValue());
        assertEquals("Karaj", text(R.id.et_profile_city));
        assertEquals("Karaj, Street 3", text(R.id.et_profile_address));
    }

    @Test
    public void signing_out_in_settings_opens_the_dashboard_and_the_user_screen_asks_for_a_cellphone() {
        Jalderex_Lib.User.signin("2", "customer-key-2", "3");
        Activity_Settings settings = start(Activity_Settings.class, null);

        settings.findViewById(R.id.tv_logout).performClick();

        // Logging out must start the dashboard.
        next_started(settings, Activity_Dashboard.class);
        assertFalse(Jalderex_Lib.User.is_signin());
        open_user();
        assertTrue(shown(R.id.ll_enter_code));
    }

    @Test
    public void without_sms_a_stored_user_is_signed_in_on_a_fresh_start_and_one_state_is_saved_as_that_state() throws Exception {
        // SMS sign-in is off, so the stored user alone should reach the profile.
        Jalderex_Service_Provider_Lib.is_auth_with_sms_active = false;
        ReflectionHelpers.setStaticField(Activity_User.class, "uid", null); // a fresh process
        // Leaves one state, so the picker has a single entry and the save must still send its
        // name.
        server.update("delete from states where name <> ?", "فارس");
        Jalderex_Lib.User.signin("2", "customer-key-2", "3");
        open_user();
        // The nickname check waits until the profile reply has filled the fields, not only until
        // the panel shows.
        wait_for(() -> shown(R.id.ll_profile) && !text(R.id.et_profile_nickname).isEmpty());
        assertTrue(Jalderex_Lib.User.is_signin());
        assertEquals("مریم", text(R.id.et_profile_nickname));

        view(R.id.tv_save_profile).performClick();
        wait_for(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("فارس", server.value("select state from users where id = 2"));
    }
}
