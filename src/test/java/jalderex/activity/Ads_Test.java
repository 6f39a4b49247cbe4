/*
 * Robolectric tests of the ads screens against the stub server and its seeded ads. They cover
 * browsing a city's category tree with paging, choosing a city or category, viewing an ad, and
 * posting, editing and deleting one, plus the handling of signed-out users, missing fields and
 * other users' ads. Helpers sign a seeded user in, store the chosen city in the ads-city file and
 * drive the choosers' NumberPickers. Each test waits for a screen to fill from the server, then
 * checks the shown texts, the started intents and the rows and files on the server.
 */
package jalderex.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import jalderex.activity.divar_ads.Activity_Divar_Ads;
import jalderex.activity.divar_ads.Activity_Divar_Ads_Choose_Category;
import jalderex.activity.divar_ads.Activity_Divar_Ads_Choose_City;
import jalderex.activity.divar_ads.Activity_Divar_Ads_Item_Edit;
import jalderex.activity.divar_ads.Activity_Divar_Ads_Item_View;
import jalderex.activity.divar_ads.Activity_Divar_Ads_User_List;
import jalderex.activity.user.Activity_User;
import jalderex.com.Jalderex_Lib;
import jalderex.com.jalderex_module.Jalderex_ScrollView;
import jalderex.stub.Stub_Server;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class Ads_Test extends App_Test_Base {

    /**
     * Path label at the top of the tree; each deeper level adds " > " and the category's name.
     */
    private static final String ROOT = "همه آگهی‌ها";
    // a 1x1 PNG, the photo the gallery hands back
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /**
     * Sets the text directly; also used on the category TextView in the missing-field test.
     */
    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /** Taps the row or card that shows s. */
    private static void tap(View root, String s) {
        View v = find_text(root, s);
        assertNotNull("nothing shows " + s, v);
        // Climbs from the text to the first ancestor with a click listener, since rows and cards
        // take the click rather than their TextViews.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The screens' choice of city, kept in the ads-city file. */
    private static void chosen_city(String city) {
        Jalderex_Lib.IO.write_to_file("ads-city", city);
    }

    /** Picks the entry s in a chooser once its list has arrived, and taps select. */
    private static void pick(Activity chooser, int picker_box, int select, String s) {
        NumberPicker np = (NumberPicker) chooser.findViewById(picker_box).findViewById(R.id.np);
        wait_for(() -> np.getDisplayedValues() != null);
        // s must be among the displayed values, because the picker is set to its index in that
        // list.
        np.setValue(Arrays.asList(np.getDisplayedValues()).indexOf(s));
        chooser.findViewById(select).performClick();
    }

    /** Signs in the seeded user 1 (a worker) or 2 (a customer). */
    private static void signin(int user) {
        // User 1 gets worker-key-1 and a third argument of 2; any other number gets customer-key-2
        // and 3.
        Jalderex_Lib.User.signin("" + user, user == 1 ? "worker-key-1" : "customer-key-2", user == 1 ? "2" : "3");
    }

    /** The form of ad 1 (user 1's, in Tehran) as a signed-in user opens it, filled from the server. */
    private static Activity_Divar_Ads_Item_Edit open_ad_1(int user) {
        signin(user);
        chosen_city("تهران");
        // The key "1" is the id of the ad to edit.
        Activity_Divar_Ads_Item_Edit form = start(Activity_Divar_Ads_Item_Edit.class, "1");
        // A filled title shows the ad has arrived from the server.
        wait_for(() -> !text(form, R.id.et_ads_title).isEmpty());
        return form;
    }

    /**
     * Joins the ad with its city and category names; the delete test expects null for an ad that
     * is gone.
     */
    private Map<String, Object> ad(int id) throws Exception {
        return server.row("select a.*, ci.title city, c.title category from ads a join ads_city ci on ci.id = a.city_id"
                + " join ads_category c on c.id = a.category_id where a.id = ?", id);
    }

    @Test
    public void browse_goes_down_the_category_tree_of_the_chosen_city_and_back() {
        chosen_city("تهران");
        Activity_Divar_Ads ads = start(Activity_Divar_Ads.class, null);
        View box = ads.findViewById(R.id.ads_view_category_box);
        View back = ads.findViewById(R.id.tv_btn_ads_back);
        wait_for(() -> !texts(box).isEmpty());

        assertEquals(ROOT, text(ads, R.id.tv_ads_path));
        // The back button is hidden only at the top level.
        assertEquals(View.GONE, back.getVisibility());
        // the top categories, then the approved ads of the city, newest first
        assertEquals(Arrays.asList("وسایل نقلیه", "املاک", "لوازم الکترونیکی",
                "وانت مدل ۱۳۹۵", "300000000 تومان", "2024/05/05",
                "موتور ۱۲۵ سی‌سی", "35000000 تومان", "2024/05/02",
                "سواری مدل ۱۳۹۰", "120000000 تومان", "2024/05/01"), texts(box));

        tap(box, "وسایل نقلیه");
        wait_for(() -> text(ads, R.id.tv_ads_path).equals(ROOT + " > وسایل نقلیه") && !texts(box).isEmpty());
        assertEquals(View.VISIBLE, back.getVisibility());
        // Inside a category its subcategories come first, then its ads; only the first three texts
        // are checked.
        assertEquals(Arrays.asList("خودرو", "موتورسیکلت", "وانت مدل ۱۳۹۵"), texts(box).subList(0, 3));

        tap(box, "خودرو");
        wait_for(() -> text(ads, R.id.tv_ads_path).equals(ROOT + " > وسایل نقلیه > خودرو") && !texts(box).isEmpty());
        assertEquals(Arrays.asList("وانت مدل ۱۳۹۵", "300000000 تومان", "2024/05/05",
                "سواری مدل ۱۳۹۰", "120000000 تومان", "2024/05/01"), texts(box));

        // Back moves up one level, as the path shows.
        back.performClick();
        wait_for(() -> text(ads, R.id.tv_ads_path).equals(ROOT + " > وسایل نقلیه") && !texts(box).isEmpty());

        tap(box, "سواری مدل ۱۳۹۰");
        // The ad's id reaches the detail screen as the "key" extra.
        assertEquals("1", next_started(ads, Activity_Divar_Ads_Item_View.class).getStringExtra("key"));
    }

    @Test
    public void browse_loads_the_next_page_at_the_end_of_the_list() throws Exception {
        for (int i = 1; i <= 11; i++) {
            // Eleven approved ads in a city of their own, so only they fill that city's list.
            server.insert("insert into ads (user_id, city_id, category_id, title, body, price, cellphone, is_confirm)"
                    + " values (2, 4, 8, ?, 'text', '100', '09120000002', '1')", "ad " + i);
        }
        chosen_city("شیراز");
        Activity_Divar_Ads ads = start(Activity_Divar_Ads.class, null);
        View box = ads.findViewById(R.id.ads_view_category_box);
        wait_for(() -> texts(box).contains("ad 2"));
        // With the newest first, the first page reaches ad 2 but not ad 1, so it holds ten of the
        // eleven.
        assertFalse(texts(box).contains("ad 1"));

        Jalderex_ScrollView bsv = (Jalderex_ScrollView) ads.findViewById(R.id.bsv_ads);
        scroll_to_end(bsv);
        wait_for(() -> texts(box).contains("ad 1"));
        // Three top categories plus title, price and date for each of the 11 ads: 3 + 33 = 36
        // texts.
        assertEquals(3 + 11 * 3, texts(box).size());
    }

    @Test
    public void browse_without_a_city_asks_for_one() {
        // a fresh app: no city chosen yet
        ReflectionHelpers.setStaticField(Activity_Divar_Ads.class, "city", null);

        Activity_Divar_Ads ads = start(Activity_Divar_Ads.class, null);
        idle();

        assertEquals("ابتدا شهر را انتخاب کنید.", ShadowToast.getTextOfLatestToast());
        // While no city is chosen, no categories or ads are listed.
        assertTrue(texts(ads.findViewById(R.id.ads_view_category_box)).isEmpty());
        ads.findViewById(R.id.tv_btn_ads_city).performClick();
        // Opened with no extras, the chooser goes on to the ads list after a choice, as the next
        // test shows.
        assertNull(next_started(ads, Activity_Divar_Ads_Choose_City.class).getExtras());
    }

    @Test
    public void choosing_a_city_keeps_it_and_opens_the_ads_of_that_city() {
        chosen_city("مشهد");
        Activity_Divar_Ads_Choose_City chooser = start(Activity_Divar_Ads_Choose_City.class, null);
        NumberPicker np = (NumberPicker) chooser.findViewById(R.id.bmwp_ads_city).findViewById(R.id.np);
        wait_for(() -> np.getDisplayedValues() != null);
        assertArrayEquals(new String[]{"تهران", "مشهد", "اصفهان", "شیراز"}, np.getDisplayedValues());
        // Index 1 is the stored city, so the picker starts on the current choice.
        assertEquals(1, np.getValue());

        pick(chooser, R.id.bmwp_ads_city, R.id.tv_btn_select_city, "اصفهان");

        // The choice is written to the same file that chosen_city() sets.
        assertEquals("اصفهان", Jalderex_Lib.IO.read_from_file("ads-city"));
        next_started(chooser, Activity_Divar_Ads.class);
    }

    @Test
    public void the_choosers_ignore_select_while_they_have_no_list() {
        // a fresh app whose lists cannot be had: the server does not answer
        ReflectionHelpers.setStaticField(Activity_Divar_Ads_Choose_City.class, "arr_city", null);
        ReflectionHelpers.setStaticField(Activity_Divar_Ads_Choose_Category.class, "arr_category", null);
        // Nothing listens on port 1, so each fetch fails and the lists stay empty.
        System.setProperty(Stub_Server.SERVER_PROPERTY, "http://127.0.0.1:1");

        // "not-open" is the key the ad form passes, under which a chooser finishes instead of
        // opening the ads list.
        Activity_Divar_Ads_Choose_City city_chooser = start(Activity_Divar_Ads_Choose_City.class, "not-open");
        wait_for(() -> city_chooser.findViewById(R.id.iv_ads_choose_city_loading).getVisibility() == View.GONE);
        city_chooser.findViewById(R.id.tv_btn_select_city).performClick();
        // Select with no list leaves the chooser open.
        assertFalse(city_chooser.isFinishing());

        Activity_Divar_Ads_Choose_Category category_chooser = start(Activity_Divar_Ads_Choose_Category.class, "not-open");
        wait_for(() -> category_chooser.findViewById(R.id.iv_ads_choose_category_loading).getVisibility() == View.GONE);
        category_chooser.findViewById(R.id.tv_btn_select_category).performClick();
        assertFalse(category_chooser.isFinishing());
    }

    @Test
    public void an_ad_shows_its_details_and_its_own_photos() {
        Activity_Divar_Ads_Item_View view = start(Activity_Divar_Ads_Item_View.class, "1");
        wait_for(() -> !text(view, R.id.tv_ads_title).isEmpty());

        assertEquals("سواری مدل ۱۳۹۰", text(view, R.id.tv_ads_title));
        assertEquals("خودرو", text(view, R.id.tv_ads_path));
        assertEquals("2024/05/01", text(view, R.id.tv_ads_time));
        assertEquals("120000000", text(view, R.id.tv_ads_price));
        assertEquals("09120000001", text(view, R.id.tv_ads_cellphone));
        assertEquals("بدون رنگ، یک دست مالک", text(view, R.id.tv_ads_body));
        // two photos: two bullets, and the pager fetches the ad's own files
        assertEquals(2, ((ViewGroup) view.findViewById(R.id.ll_slideshow_bullet_box)).getChildCount());
        wait_for(() -> server.log().stream().anyMatch(l -> l.startsWith("GET /img/share/ads_item/img_1-1.jpg")));
        // No request goes to the slideshow folder, so only the ad's own photos are used.
        assertFalse(server.log().stream().anyMatch(l -> l.contains("/img/share/slideshow/")));
    }

    @Test
    public void posting_an_ad_with_a_photo_stores_it_for_approval_and_opens_my_ads() throws Exception {
        signin(2);
        chosen_city("تهران");
        Activity_Divar_Ads_Item_Edit form = start(Activity_Divar_Ads_Item_Edit.class, null);
        // A new form starts on the stored city.
        assertEquals("تهران", text(form, R.id.tv_ads_city));

        // the city and the category from their choosers
        form.findViewById(R.id.tv_ads_city).performClick();
        Intent asked = next_started(form, Activity_Divar_Ads_Choose_City.class);
        assertEquals("not-open", asked.getStringExtra("key"));
        Activity_Divar_Ads_Choose_City city_chooser = Robolectric.buildActivity(Activity_Divar_Ads_Choose_City.class, asked).setup().get();
        pick(city_chooser, R.id.bmwp_ads_city, R.id.tv_btn_select_city, "شیراز");
        // Under the "not-open" key the chooser finishes once a city is picked.
        assertTrue(city_chooser.isFinishing());
        shadowOf(form).receiveResult(asked, Activity.RESULT_CANCELED, null);
        // The form shows the new city even though the chooser's result here is cancelled and
        // carries no data.
        assertEquals("شیراز", text(form, R.id.tv_ads_city));

        form.findViewById(R.id.tv_ads_category).performClick();
        asked = next_started(form, Activity_Divar_Ads_Choose_Category.class);
        Activity_Divar_Ads_Choose_Category category_chooser = Robolectric.buildActivity(Activity_Divar_Ads_Choose_Category.class, asked).setup().get();
        NumberPicker np = (NumberPicker) category_chooser.findViewById(R.id.bmwp_ads_category).findViewById(R.id.np);
        wait_for(() -> np.getDisplayedValues() != null);
        assertArrayEquals(new String[]{"خودرو", "موتورسیکلت", "اجاره آپارتمان", "فروش آپارتمان", "موبایل"}, np.getDisplayedValues());
        pick(category_chooser, R.id.bmwp_ads_category, R.id.tv_btn_select_category, "موبایل");
        assertEquals(Activity.RESULT_OK, shadowOf(category_chooser).getResultCode());
        // Unlike the city, the category is read from the chooser's result intent, which is handed
        // to the form here.
        shadowOf(form).receiveResult(asked, Activity.RESULT_OK, shadowOf(category_chooser).getResultIntent());
        assertEquals("موبایل", text(form, R.id.tv_ads_category));

        // a photo for slot 2 from the gallery: its content Uri opens afresh each time, as on a phone
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(PNG));
        form.findViewById(R.id.tv_ads_image_2_from_gallery).performClick();
        Intent gallery = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));

        type(form, R.id.et_ads_title, "گوشی دوم");
        type(form, R.id.et_ads_body, "سالم");
        type(form, R.id.et_ads_cellphone, "09120000002");
        type(form, R.id.et_ads_price, "5000000");
        form.findViewById(R.id.tv_save_ads).performClick();
        // The form finishes once the save has gone through.
        wait_for(form::isFinishing);

        next_started(form, Activity_Divar_Ads_User_List.class);
        // Ad 6 is the first after the five seeded ads; an empty is_confirm marks it as waiting for
        // approval.
        Map<String, Object> ad = ad(6);
        assertEquals(Arrays.asList(2, "شیراز", "موبایل", "گوشی دوم", "سالم", "09120000002", "5000000", ""),
                Arrays.asList(ad.get("user_id"), ad.get("city"), ad.get("category"), ad.get("title"), ad.get("body"),
                        ad.get("cellphone"), ad.get("price"), ad.get("is_confirm")));
        // Photo files are named by slot and ad id: slot 2 of ad 6 holds the picked bytes, and slot
        // 1 has no file.
        assertArrayEquals(PNG, Files.readAllBytes(server.file("img/share/ads_item/img_2-6.jpg")));
        assertFalse(Files.exists(server.file("img/share/ads_item/img_1-6.jpg")));
    }

    @Test
    public void the_ad_form_asks_for_each_missing_field_in_turn() throws Exception {
        signin(2);
        Activity_Divar_Ads_Item_Edit form = start(Activity_Divar_Ads_Item_Edit.class, null);
        View save = form.findViewById(R.id.tv_save_ads);

        save.performClick();
        // The form checks category, title, body and cellphone in that order and names only the
        // first that is missing.
        assertEquals(form.getString(R.string.error_choose_category), ShadowToast.getTextOfLatestToast());
        // Setting the text stands in for the category chooser.
        type(form, R.id.tv_ads_category, "موبایل");
        save.performClick();
        assertEquals(form.getString(R.string.error_fill_title), ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_ads_title, "گوشی");
        save.performClick();
        assertEquals(form.getString(R.string.error_fill_desc), ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_ads_body, "سالم");
        save.performClick();
        assertEquals(form.getString(R.string.error_fill_cellphone), ShadowToast.getTextOfLatestToast());

        assertEquals(View.VISIBLE, form.findViewById(R.id.content).getVisibility());
        // Still five ads, so none of the refused saves reached the server.
        assertEquals("5", server.value("select count(*) from ads"));
    }

    @Test
    public void signed_out_the_ad_form_and_my_ads_open_the_sign_in_screen() {
        Activity_Divar_Ads_Item_Edit form = start(Activity_Divar_Ads_Item_Edit.class, null);
        // With no user signed in, both screens finish at once and start the sign-in screen.
        assertTrue(form.isFinishing());
        next_started(form, Activity_User.class);

        Activity_Divar_Ads_User_List list = start(Activity_Divar_Ads_User_List.class, null);
        assertTrue(list.isFinishing());
        next_started(list, Activity_User.class);
    }

    @Test
    public void my_ads_lists_the_users_ads_with_their_status_and_opens_one_to_edit() {
        signin(1);
        Activity_Divar_Ads_User_List list = start(Activity_Divar_Ads_User_List.class, null);
        View content = list.findViewById(R.id.content);
        wait_for(() -> !texts(content).isEmpty());

        String waiting = list.getString(R.string.not_confirm);
        // Only the unconfirmed ad shows the waiting label; the ads are listed newest first.
        assertEquals(Arrays.asList("گوشی موبایل نو", "9000000 تومان", "2024/05/03", waiting,
                "موتور ۱۲۵ سی‌سی", "35000000 تومان", "2024/05/02",
                "سواری مدل ۱۳۹۰", "120000000 تومان", "2024/05/01"), texts(content));

        tap(content, "موتور ۱۲۵ سی‌سی");
        // Opening an ad replaces the list with the form.
        assertTrue(list.isFinishing());
        assertEquals("2", next_started(list, Activity_Divar_Ads_Item_Edit.class).getStringExtra("key"));
    }

    @Test
    public void editing_an_ad_fills_the_form_and_saves_the_changes_for_approval() throws Exception {
        Activity_Divar_Ads_Item_Edit form = open_ad_1(1);

        assertEquals(Arrays.asList("خودرو", "سواری مدل ۱۳۹۰", "بدون رنگ، یک دست مالک", "09120000001", "120000000"),
                Arrays.asList(text(form, R.id.tv_ads_category), text(form, R.id.et_ads_title), text(form, R.id.et_ads_body),
                        text(form, R.id.et_ads_cellphone), text(form, R.id.et_ads_price)));

        type(form, R.id.et_ads_price, "110000000");
        form.findViewById(R.id.tv_save_ads).performClick();
        wait_for(form::isFinishing);

        next_started(form, Activity_Divar_Ads_User_List.class);
        Map<String, Object> ad = ad(1);
        // The edit saves the new price and empties is_confirm, so the ad waits for approval again.
        assertEquals(Arrays.asList("110000000", "سواری مدل ۱۳۹۰", "خودرو", ""),
                Arrays.asList(ad.get("price"), ad.get("title"), ad.get("category"), ad.get("is_confirm")));
        // photos not sent again are kept
        assertTrue(Files.exists(server.file("img/share/ads_item/img_2-1.jpg")));
    }

    @Test
    public void deleting_an_ad_removes_it_and_its_photos() throws Exception {
        Activity_Divar_Ads_Item_Edit form = open_ad_1(1);

        form.findViewById(R.id.tv_delete_ads).performClick();
        wait_for(form::isFinishing);

        next_started(form, Activity_Divar_Ads_User_List.class);
        assertNull(ad(1));
        assertFalse(Files.exists(server.file("img/share/ads_item/img_1-1.jpg")));
    }

    @Test
    public void another_user_can_neither_change_nor_delete_an_ad() throws Exception {
        // Ad 1 belongs to user 1, and user 2 opens it here.
        Activity_Divar_Ads_Item_Edit form = open_ad_1(2);

        type(form, R.id.et_ads_price, "1");
        form.findViewById(R.id.tv_save_ads).performClick();
        // a refused save brings the form back with a message
        wait_for(() -> form.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        assertEquals(form.getString(R.string.ads_save_fail), ShadowToast.getTextOfLatestToast());
        // Both progress views are hidden again after the refusal.
        assertEquals(View.GONE, form.findViewById(R.id.iv_ads_item_edit_loading).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.uploading_percent).getVisibility());
        form.findViewById(R.id.tv_delete_ads).performClick();
        // Waits until the stub has counted two requests under these two codes together, so both
        // the refused save and the delete have reached it before the price is checked.
        wait_for(() -> requests("0x415") + requests("0x416") == 2);

        // The price is still the seeded one, so neither request changed ad 1.
        assertEquals("120000000", ad(1).get("price"));
    }
}
