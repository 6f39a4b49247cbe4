/*
 * Covers the shop's buying path under Robolectric against the test server: the shop home, a
 * product page with its tabs, gallery, comments, ratings and favourites, the long-press preview,
 * the cart, checkout and order history. Each test signs in when it needs a user, opens a screen,
 * waits for its content to become visible, then compares shown texts with the server's seeded rows
 * or reads the server to see what a click stored. The cart persists between screens, so counts
 * saved by one cart screen show in the next cart opened. Two tests hold server replies to check
 * that a screen brought back to the front handles only its own data.
 */
package jalderex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import jalderex.activity.com.Activity_Full_Screen_Slideshow;
import jalderex.activity.shopping.Activity_Shop;
import jalderex.activity.shopping.Activity_Shop_Brands;
import jalderex.activity.shopping.Activity_Shop_Category;
import jalderex.activity.shopping.Activity_Shop_Order;
import jalderex.activity.shopping.Activity_Shop_Orders_History;
import jalderex.activity.shopping.Activity_Shop_Product;
import jalderex.activity.shopping.Activity_Shop_Product_Preview;
import jalderex.activity.shopping.Activity_Shopping_Cart;
import jalderex.activity.user.Activity_User;
import jalderex.com.Jalderex_Lib;
import jalderex.com.jalderex_module.Jalderex_Shop;
import jalderex.com.jalderex_module.Jalderex_Slideshow;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class Shop_Test extends App_Test_Base {

    private static View view(Activity a, int id) {
        return a.findViewById(id);
    }

    /** The number of real slides of a slideshow pager. */
    private static int slides(View pager) {
        // Uses the adapter's real slide count rather than the pager's child views, which appear
        // only after layout.
        return ((Jalderex_Slideshow.ImageAdapter) ((Jalderex_Slideshow.Jalderex_Slideshow_ViewPager) pager).getAdapter()).getRealCount();
    }

    private static boolean has_bitmap(ImageView iv) {
        // A BitmapDrawable means the downloaded image has replaced what the view showed before.
        return iv.getDrawable() instanceof BitmapDrawable;
    }

    private Activity_Shop_Product open_product(String id) {
        Activity_Shop_Product p = start(Activity_Shop_Product.class, id);
        // A product page counts as loaded once its content view is visible; every test reads it
        // only after this wait.
        wait_for(() -> view(p, R.id.content).getVisibility() == View.VISIBLE);
        return p;
    }

    /** The product page's "add to cart", then the cart it opens. */
    private Activity_Shopping_Cart add_to_cart(Activity_Shop_Product p) {
        view(p, R.id.tv_add_to_cart).performClick();
        // The click only records the started intent; start_next_started launches it, so the
        // returned cart is live.
        return start_next_started(p, Activity_Shopping_Cart.class);
    }

    private void signin_customer() {
        // User 2 is the id the server's rating, favourite and order rows are checked with.
        Jalderex_Lib.User.signin("2", "customer-key-2", "3");
    }

    /**
     * Every other receiver column gets an empty string; only the user, total and status vary
     * between orders.
     */
    private void insert_order(int user_id, long total_price, String status) throws Exception {
        server.insert("insert into shop_order (user_id, type, receiver_name, receiver_cellphone, receiver_state, receiver_city,"
                + " receiver_address, shopping_invoice, receive_date_time, location_x, location_y, discount_code, gift_card,"
                + " total_price, status) values (?, '', '', '', '', '', '', '', '', '', '', '', '', ?, ?)", user_id, total_price, status);
    }

    @Test
    public void shop_home_shows_the_banner_the_servers_ads_and_links_to_categories_and_brands() {
        Activity_Shop shop = start(Activity_Shop.class, null);
        // Once the ads have been added, the banner holds a single child, a horizontal scroll view.
        wait_for(() -> ((ViewGroup) view(shop, R.id.ll_ads_banner)).getChildCount() == 1);

        assertEquals(View.GONE, view(shop, R.id.loading).getVisibility());
        assertEquals(6, slides(view(shop, R.id.vp_slideshow)));
        // The ads sit in the LinearLayout inside that scroll view, one view per ad.
        LinearLayout ads = (LinearLayout) ((HorizontalScrollView) ((ViewGroup) view(shop, R.id.ll_ads_banner)).getChildAt(0)).getChildAt(0);
        assertEquals(5, ads.getChildCount());
        // Only the fifth ad's image is awaited before an ad is clicked.
        wait_for(() -> has_bitmap((ImageView) ads.getChildAt(4)));
        ads.getChildAt(1).performClick();
        Intent ad = shadowOf(shop).getNextStartedActivity();
        // An ad opens its link through ACTION_VIEW rather than a screen of the app.
        assertEquals(Intent.ACTION_VIEW, ad.getAction());
        assertEquals("https://www.sampleco.example/ads/2", ad.getDataString());

        view(shop, R.id.tv_shop_category_link).performClick();
        next_started(shop, Activity_Shop_Category.class);
        view(shop, R.id.tv_shop_brands_link).performClick();
        next_started(shop, Activity_Shop_Brands.class);
    }

    @Test
    public void product_page_shows_the_product_and_its_features_review_and_approved_comments() {
        Activity_Shop_Product p = open_product("1");

        assertEquals("گوشی آلفا", text(p, R.id.tv_name));
        assertEquals("کالای دیجیتال > موبایل", text(p, R.id.tv_path));
        assertEquals("1,250,000 ریال", text(p, R.id.tv_price));
        assertEquals("1,500,000 ریال", text(p, R.id.tv_price_original));
        // The old price is shown because product 1 has one, 1,500,000 above its 1,250,000.
        assertEquals(View.VISIBLE, view(p, R.id.tv_price_original).getVisibility());
        assertEquals("برند : آلفا", text(p, R.id.tv_brand));
        assertEquals("گارانتی : 18 ماه, گارانتی شرکتی", text(p, R.id.tv_warranty));
        assertEquals(View.GONE, view(p, R.id.tv_is_unavailable).getVisibility());
        // votes 4 and 3: four stars
        assertEquals(R.drawable.star, shadowOf(((ImageView) view(p, R.id.iv_rating_3)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.star_gray, shadowOf(((ImageView) view(p, R.id.iv_rating_4)).getDrawable()).getCreatedFromResId());
        assertEquals("قرمز|آبی|", joined_texts(view(p, R.id.ll_color_box)));
        // The first colour and the first option of each field start selected, held in static
        // fields of the product screen.
        assertEquals("قرمز", Activity_Shop_Product.selected_color);
        assertEquals("حافظه|32GB|64GB|", joined_texts(view(p, R.id.ll_custom_field_multiple)));
        assertEquals("32GB", Activity_Shop_Product.selected_custom_field_multiple_values.get(0));
        // Similar products show the raw price without grouping: 990000, not 990,000.
        assertEquals("گوشی بتا|990000ریال|", joined_texts(view(p, R.id.ll_similar_product)));
        assertEquals(3, slides(view(p, R.id.vp_slideshow)));
        assertEquals(View.GONE, view(p, R.id.rl_product_movie).getVisibility());
        // Opening the page raised the product's view count on the server to 1.
        assertEquals("1", server_value("select view_count from shop_product where id = 1"));

        view(p, R.id.tv_btn_product_feature).performClick();
        // Features load on the first click of their tab, so this waits for the two feature rows.
        wait_for(() -> ((ViewGroup) view(p, R.id.ll_product_feature)).getChildCount() == 2);
        assertEquals("وزن|150 گرم|صفحه نمایش|6 اینچ|", joined_texts(view(p, R.id.ll_product_feature)));

        view(p, R.id.tv_btn_product_review).performClick();
        // The review tab shows the review text and hides the feature list.
        assertEquals(View.VISIBLE, view(p, R.id.tv_product_review).getVisibility());
        assertEquals(View.GONE, view(p, R.id.ll_product_feature).getVisibility());
        assertEquals("صفحه نمایش روشن و باتری پرقدرت", text(p, R.id.tv_product_review));

        view(p, R.id.tv_btn_product_comment).performClick();
        wait_for(() -> ((ViewGroup) view(p, R.id.ll_product_comment_msgs)).getChildCount() > 0);
        // Only the two approved comments come back, each as an author line followed by its text.
        assertEquals("علی(2019/07/23)|محصول خوبی است|سارا(2019/07/25)|ارسال سریع بود|", joined_texts(view(p, R.id.ll_product_comment_msgs)));

        // a similar product opens its own page
        ((ViewGroup) view(p, R.id.ll_similar_product)).getChildAt(0).performClick();
        assertEquals("2", next_started(p, Activity_Shop_Product.class).getStringExtra("key"));
    }

    @Test
    public void product_gallery_opens_full_screen_with_the_products_images() {
        Activity_Shop_Product p = open_product("1");
        ViewGroup gallery = (ViewGroup) view(p, R.id.vp_slideshow);
        // Slides become child views only after layout, so the click waits for the first one.
        wait_for(() -> gallery.getChildCount() > 0);

        gallery.getChildAt(0).performClick();
        // The full-screen viewer shows the same three images as the page's gallery.
        Activity_Full_Screen_Slideshow full = start_next_started(p, Activity_Full_Screen_Slideshow.class);

        ViewGroup pager = (ViewGroup) view(full, R.id.vp_slideshow);
        assertEquals(3, slides(pager));
        wait_for(() -> pager.getChildCount() > 0 && has_bitmap((ImageView) pager.getChildAt(0)));
    }

    @Test
    public void a_product_the_server_does_not_have_shows_an_empty_page() {
        Activity_Shop_Product p = open_product("999");

        // The page stops loading even for an id the server lacks, and leaves the name field empty.
        assertEquals(View.GONE, view(p, R.id.loading).getVisibility());
        assertEquals("", text(p, R.id.tv_name));
    }

    @Test
    public void a_comment_waits_for_approval_and_an_empty_field_sends_nothing() throws Exception {
        Activity_Shop_Product p = open_product("1");
        ((EditText) view(p, R.id.et_comment_email)).setText("mina@sampleco.example");
        ((EditText) view(p, R.id.et_comment_msg)).setText("عالی بود");

        // The name is checked first; on failure the message stays so the user can send again.
        view(p, R.id.tv_save_product_comment).performClick();
        assertEquals("نام را وارد کنید", ShadowToast.getTextOfLatestToast());
        assertEquals("عالی بود", ((EditText) view(p, R.id.et_comment_msg)).getText().toString());

        ((EditText) view(p, R.id.et_comment_name)).setText("مینا");
        view(p, R.id.tv_save_product_comment).performClick();
        // A sent comment clears the message field at once, before the server has stored it.
        assertEquals("", ((EditText) view(p, R.id.et_comment_msg)).getText().toString());
        // Three comments were seeded, so a count of 4 means this one was stored.
        wait_for(() -> server_value("select count(*) from shop_comment").equals("4"));
        Map<String, Object> c = server.row("select * from shop_comment order by id desc limit 1");
        assertEquals("مینا", c.get("name"));
        assertEquals("mina@sampleco.example", c.get("email"));
        // New comments stay unapproved, which keeps them out of the list shown on the comments
        // tab.
        assertEquals(0, c.get("is_approved"));
    }

    @Test
    public void rating_is_recorded_once_per_user() throws Exception {
        signin_customer();
        Activity_Shop_Product p = open_product("1");

        // iv_rating_4, the fifth star, records 5 points.
        view(p, R.id.iv_rating_4).performClick();
        wait_for(() -> "با سپاس رای شما در سیستم ثبت شد.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("5", server_value("select point from shop_rating where user_id = 2 and product_id = 1"));
        assertTrue(p.isFinishing()); // the page reloads

        // A second vote from the same user, now the first star, is refused.
        view(p, R.id.iv_rating_0).performClick();
        wait_for(() -> "رای شما قبلا ثبت شده است".equals(ShadowToast.getTextOfLatestToast()));
        // Still one rating for user 2, the earlier one.
        assertEquals("1", server_value("select count(*) from shop_rating where user_id = 2"));
    }

    @Test
    public void favourites_add_the_product_for_the_signed_in_user_and_ask_others_to_sign_in() throws Exception {
        Activity_Shop_Product p = open_product("1");
        view(p, R.id.ll_add_to_favorites).performClick();
        // Signed out, the click asks the user to sign in and opens the user screen instead of
        // saving.
        assertEquals("ابتدا وارد حساب کاربری خود شوید", ShadowToast.getTextOfLatestToast());
        next_started(p, Activity_User.class);

        signin_customer();
        // The same page accepts the click once signed in, without reopening.
        view(p, R.id.ll_add_to_favorites).performClick();
        assertEquals("به لیست علاقه مندی ها اضافه شد", ShadowToast.getTextOfLatestToast());
        // The toast comes before the server row is written, so the row is waited for.
        wait_for(() -> server_value("select count(*) from shop_favorite where user_id = 2 and product_id = 1").equals("1"));
    }

    @Test
    public void long_press_on_a_product_cell_previews_it_until_the_finger_lifts() {
        // The cell is built straight into a LinearLayout on the current activity, without opening
        // any product list.
        LinearLayout box = new LinearLayout(Jalderex_Lib.curr_activity);
        Jalderex_Shop.add_product(box, "2", "990000", "990000", "گوشی بتا", "0", 0, 0, 0);
        View cell = box.getChildAt(0);
        // The photo is the first view of the cell's first child.
        ImageView photo = (ImageView) ((ViewGroup) ((ViewGroup) cell).getChildAt(0)).getChildAt(0);
        Drawable loading = photo.getDrawable();
        wait_for(() -> photo.getDrawable() != loading); // the downloaded photo replaced the placeholder

        // A long press opens the preview for the cell's product.
        cell.performLongClick();
        Activity_Shop_Product_Preview preview = start_next_started(Jalderex_Lib.curr_activity, Activity_Shop_Product_Preview.class);
        assertEquals("2", preview.getIntent().getStringExtra("key"));
        assertEquals("گوشی بتا", text(preview, R.id.tv_product_title));
        // The preview shows the same bitmap the cell downloaded.
        assertEquals(((BitmapDrawable) photo.getDrawable()).getBitmap(),
                ((BitmapDrawable) ((ImageView) view(preview, R.id.iv_product_image)).getDrawable()).getBitmap());

        long now = SystemClock.uptimeMillis();
        // Lifting the finger is a single ACTION_UP at (0, 0) sent to the cell, not to the preview,
        // and that alone closes the preview.
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(preview.isFinishing());
    }

    @Test
    public void add_to_cart_keeps_the_chosen_colour_and_options() {
        Activity_Shop_Product p = open_product("1");
        ((ViewGroup) view(p, R.id.ll_color_box)).getChildAt(1).performClick();
        ViewGroup memory = (ViewGroup) ((ViewGroup) view(p, R.id.ll_custom_field_multiple)).getChildAt(1);
        // The second memory option, 64GB, in place of the preselected 32GB.
        memory.getChildAt(1).performClick();

        Activity_Shopping_Cart cart = add_to_cart(p);

        assertEquals(1, Activity_Shopping_Cart.get_cart_item_count());
        String row = joined_texts(view(cart, R.id.ll_cart_content));
        assertTrue(row, row.startsWith("گوشی آلفا|"));
        assertTrue(row, row.contains("|آبی|"));
        assertTrue(row, row.contains("|حافظه : |64GB|"));
        // The sum for one phone at 1,250,000.
        assertEquals("1,250,000 ریال", text(cart, R.id.tv_sum));
        // The header's cart badge counts one row.
        assertEquals("1", text(cart, R.id.tv_menu_h_cart_num));
    }

    @Test
    public void cart_counts_from_1_to_50_keeps_the_count_deletes_rows_and_goes_to_checkout() {
        Activity_Shopping_Cart cart = add_to_cart(open_product("2"));
        TextView count = (TextView) cart.findViewById(R.id.tv_val);
        // Decreasing at 1 keeps 1: the count does not go below 1.
        cart.findViewById(R.id.tv_dec).performClick();
        assertEquals("1", count.getText().toString());
        cart.findViewById(R.id.tv_inc).performClick();
        cart.findViewById(R.id.tv_inc).performClick();
        assertEquals("3", count.getText().toString());
        // 990,000 × 3 = 2,970,000.
        assertEquals("2,970,000 ریال", text(cart, R.id.tv_sum));

        // a reopened cart shows the saved count
        Activity_Shopping_Cart again = start(Activity_Shopping_Cart.class, null);
        assertEquals("3", ((TextView) again.findViewById(R.id.tv_val)).getText().toString());
        assertEquals("2,970,000 ریال", text(again, R.id.tv_sum));
        // Fifty clicks from 3 would reach 53; the count stops at 50.
        for (int i = 0; i < 50; i++) {
            again.findViewById(R.id.tv_inc).performClick();
        }
        assertEquals("50", ((TextView) again.findViewById(R.id.tv_val)).getText().toString());

        View row = ((ViewGroup) again.findViewById(R.id.ll_cart_content)).getChildAt(0);
        ((ViewGroup) ((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(1)).getChildAt(0).performClick(); // the bin
        // The bin asks first; only the "yes" button deletes the row.
        click_dialog_button("بله");
        assertEquals(0, Activity_Shopping_Cart.get_cart_item_count());
        // With its row gone the cart reopens itself.
        next_started(again, Activity_Shopping_Cart.class);

        // The checkout button opens the order screen even from an empty cart.
        again.findViewById(R.id.tv_order).performClick();
        next_started(again, Activity_Shop_Order.class);
    }

    @Test
    public void checkout_fills_the_receiver_stores_the_order_with_the_carts_rows_and_opens_the_shop() throws Exception {
        signin_customer();
        Activity_Shopping_Cart cart = add_to_cart(open_product("1"));
        // Two phones: 2 × 1,250,000 = 2,500,000 is the total the order must store.
        cart.findViewById(R.id.tv_inc).performClick();
        cart.findViewById(R.id.tv_order).performClick();
        Activity_Shop_Order order = start_next_started(cart, Activity_Shop_Order.class);
        wait_for(() -> view(order, R.id.content).getVisibility() == View.VISIBLE);

        // The receiver fields come filled in from the signed-in user's profile.
        assertEquals("مشتری نمونه", text(order, R.id.et_receiver_name));
        assertEquals("خیابان آزادی، پلاک ۱", text(order, R.id.et_address));
        ViewGroup days = (ViewGroup) view(order, R.id.ll_time_table);
        // The table ends with five days, each a label followed by two time slots.
        assertTrue(joined_texts(days), joined_texts(days).endsWith("1398/05/10|9 - 15|15 - 21|1398/05/11|9 - 15|15 - 21|1398/05/12|9 - 15|15 - 21|"
                + "1398/05/13|9 - 15|15 - 21|1398/05/14|9 - 15|15 - 21|"));
        // Counting from the end, -5 is the first of those days and -4 the second.
        ViewGroup day_2 = (ViewGroup) days.getChildAt(days.getChildCount() - 4);
        // Child 2 is the day's later slot, stored together with its day as receive_date_time.
        day_2.getChildAt(2).performClick();
        ((CheckBox) view(order, R.id.cb_shopping_invoice)).setChecked(true);

        view(order, R.id.tv_order).performClick(); // online payment: no gateway
        assertEquals("اتصال موفق به درگاه بانکی ایجاد نشد", ShadowToast.getTextOfLatestToast());

        view(order, R.id.tv_order_payment_at_the_place).performClick();
        // The confirming dialog appears once the order is stored, so the rows are read only after
        // it.
        wait_for(() -> ShadowDialog.getLatestDialog() != null);
        Map<String, Object> o = server.row("select * from shop_order order by id desc limit 1");
        assertEquals(2, o.get("user_id"));
        assertEquals("1398/05/11 15 - 21", o.get("receive_date_time"));
        // The checked invoice box is stored as "1".
        assertEquals("1", o.get("shopping_invoice"));
        assertEquals(2500000, o.get("total_price"));
        Map<String, Object> row = server.row("select * from shop_order_row where order_id = ?", o.get("id"));
        assertEquals(2, row.get("num"));
        // Colour and memory were left as chosen at load, so red and 32GB are stored with the row.
        assertEquals("قرمز", row.get("color"));
        assertEquals("32GB", server.value("select val from shop_order_row_field where order_row_id = ? and title = 'حافظه'", row.get("id")));

        // Confirming empties the cart and returns to the shop home.
        click_dialog_button("تایید");
        assertEquals(0, Activity_Shopping_Cart.get_cart_item_count());
        next_started(order, Activity_Shop.class);
    }

    @Test
    public void checkout_signed_out_opens_the_sign_in_screen() {
        Activity_Shop_Order order = start(Activity_Shop_Order.class, null);

        // Without a user, checkout opens the sign-in screen and finishes itself.
        next_started(order, Activity_User.class);
        assertTrue(order.isFinishing());
    }

    @Test
    public void order_history_shows_the_signed_in_users_orders() throws Exception {
        // An order of user 1 whose status text marks it, so its absence shows the list holds only
        // the signed-in user's orders.
        insert_order(1, 777, "other user");
        signin_customer();
        Activity_Shop_Orders_History history = start(Activity_Shop_Orders_History.class, null);
        wait_for(() -> view(history, R.id.content).getVisibility() == View.VISIBLE);

        String cards = joined_texts(view(history, R.id.content));
        // The seeded order of user 2 shows its id, total, status and time.
        assertTrue(cards, cards.contains("اطلاعات سفارش : \n1|مجموع قیمت : 1,250,000 ریال|وضعیت سفارش : تحویل شده|زمان : 2019/07/01 10:00|"));
        assertFalse(cards, cards.contains("other user"));
    }

    @Test
    public void a_product_page_back_in_front_reloads_and_rates_its_own_product() throws Exception {
        signin_customer();
        // A controller lets the page be stopped and brought back as a real return would.
        ActivityController<Activity_Shop_Product> first = build(Activity_Shop_Product.class, "1").setup();
        wait_for(() -> view(first.get(), R.id.content).getVisibility() == View.VISIBLE);
        first.pause().stop();
        // The predicate picks only requests that carry product_id 2.
        CountDownLatch gate = hold_replies("0x41F", r -> "2".equals(r.fields.get("product_id")));
        start(Activity_Shop_Product.class, "2").finish(); // e.g. from its brand page, then back before it loads

        // Product 1 returns to the front while product 2's reply is still held.
        first.restart().start().resume();
        wait_for(() -> view(first.get(), R.id.content).getVisibility() == View.VISIBLE);
        release(gate, "0x41F", 3); // the other product's reply comes while this one is on top
        // The late reply for product 2 leaves product 1's name in place.
        assertEquals("گوشی آلفا", text(first.get(), R.id.tv_name));
        view(first.get(), R.id.iv_rating_4).performClick();
        wait_for(() -> "با سپاس رای شما در سیستم ثبت شد.".equals(ShadowToast.getTextOfLatestToast()));
        // The vote is stored for product 1, the page on top, not for product 2.
        assertEquals("5", server_value("select point from shop_rating where user_id = 2 and product_id = 1"));
    }

    @Test
    public void an_order_the_server_does_not_save_shows_the_form_again_with_a_message() {
        signin_customer(); // with an empty cart the server saves no order
        Activity_Shop_Order order = start(Activity_Shop_Order.class, null);
        wait_for(() -> view(order, R.id.content).getVisibility() == View.VISIBLE);

        // The page hides its content while saving and shows it again when no order is saved.
        view(order, R.id.tv_order_payment_at_the_place).performClick();
        wait_for(() -> view(order, R.id.content).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(order, R.id.loading).getVisibility());
        assertEquals("ثبت سفارش انجام نشد", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rial_totals_past_the_int_range_show_in_the_order_history_and_the_cart() throws Exception {
        // The column is widened so the server can store 3,000,000,000, past the int maximum of
        // 2,147,483,647.
        server.update("alter table shop_order alter column total_price bigint");
        insert_order(2, 3000000000L, "");
        signin_customer();
        Activity_Shop_Orders_History history = start(Activity_Shop_Orders_History.class, null);
        wait_for(() -> view(history, R.id.content).getVisibility() == View.VISIBLE);
        String cards = joined_texts(view(history, R.id.content));
        // Totals past the int range are grouped in threes like smaller ones.
        assertTrue(cards, cards.contains("مجموع قیمت : 3,000,000,000 ریال|"));
        assertTrue(cards, cards.contains("مجموع قیمت : 1,250,000 ریال|")); // the order before it

        // 50 of each of the six seeded phones, laptop and tablet
        ArrayList<ArrayList<Object>> rows = new ArrayList<>();
        // The six prices add up to 43,750,000; fifty of each is 2,187,500,000, again past the int
        // maximum.
        for (String price : new String[] {"28000000", "9000000", "2300000", "1800000", "1400000", "1250000"}) {
            // Each row gives the price twice and 50 as the count, in the shape
            // db_save_shopping_cart is passed.
            rows.add(new ArrayList<>(Arrays.asList(price, "", price, 50, "", new ArrayList<>(), new ArrayList<>())));
        }
        // The cart's own save method is called through reflection to store the rows without fifty
        // clicks for each.
        ReflectionHelpers.callStaticMethod(Activity_Shopping_Cart.class, "db_save_shopping_cart",
                ReflectionHelpers.ClassParameter.from(ArrayList.class, rows));
        assertEquals("2,187,500,000 ریال", text(start(Activity_Shopping_Cart.class, null), R.id.tv_sum));
    }

    @Test
    public void adding_a_product_already_in_the_cart_keeps_one_row_and_one_cart_screen() {
        Activity_Shop_Product p = open_product("1");
        add_to_cart(p);
        // A second add of the same product from the same page.
        Activity_Shopping_Cart cart = add_to_cart(p);

        assertEquals(1, Activity_Shopping_Cart.get_cart_item_count());
        // The cart started no further screen for the repeated add.
        assertEquals(null, shadowOf(cart).getNextStartedActivity());
        assertFalse(cart.isFinishing());
    }
}
