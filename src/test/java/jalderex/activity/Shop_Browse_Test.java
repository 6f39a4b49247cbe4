/*
 * Drives the shop's browsing screens under Robolectric against the server of App_Test_Base:
 * favourites, the brand list, a brand's page, and category pages with their sort spinner and
 * filter popup. Each test starts a screen, waits until its content view is visible, walks the
 * built views by child-index paths, and clicks views to see which screen and key open next. Sort,
 * filter and brand choices live in static fields, so reset_static_choices runs before every test,
 * and the spinner property it sets is cleared after each one. Several tests stop and restart an
 * activity controller to check what a screen does when it comes back to the front.
 */
package jalderex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import jalderex.activity.shopping.Activity_Shop_Brand;
import jalderex.activity.shopping.Activity_Shop_Brands;
import jalderex.activity.shopping.Activity_Shop_Category;
import jalderex.activity.shopping.Activity_Shop_Category_Filter;
import jalderex.activity.shopping.Activity_Shop_Favorites;
import jalderex.activity.shopping.Activity_Shop_Product;
import jalderex.com.Jalderex_Lib;
import jalderex.com.jalderex_module.Jalderex_Slideshow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The shop's favourites, brands, brand page and category page with its sort and filter. */
public class Shop_Browse_Test extends App_Test_Base {

    private static final String REAL_SPINNER = "robolectric.useRealSpinnerSelection";
    private static final String LOADING = "در حال بارگذاری…";
    private static final String REMOVED = "با موفقیت از لیست علاقه مندی ها حذف شد";
    // product cells as Jalderex_Shop.add_product shows them: name, order count, price, old price (" " for none)
    private static final String ALPHA = "گوشی آلفا|1 سفارش|1,250,000 ریال|1,500,000 ریال|";
    private static final String BETA = "گوشی بتا|0 سفارش|990,000 ریال| |";
    private static final String ALPHA_PLUS = "گوشی آلفا پلاس|0 سفارش|1,800,000 ریال| |";
    private static final String ALPHA_MAX = "گوشی آلفا مکس|0 سفارش|2,300,000 ریال|2,500,000 ریال|";

    /**
     * The sort, the filter and the brands' order and category are static: each test starts from the
     * app's first state. Spinners pass the selected item's view to their listener, as on a phone
     * (Robolectric's default: null).
     */
    @Before
    public void reset_static_choices() {
        Activity_Shop_Category.sort_by = "اولویت";
        Activity_Shop_Category_Filter.init();
        ReflectionHelpers.setStaticField(Activity_Shop_Brands.class, "is_new_brand", true);
        ReflectionHelpers.setStaticField(Activity_Shop_Brands.class, "category_id", "");
        System.setProperty(REAL_SPINNER, "true");
    }

    @After
    public void clear_spinner_setting() {
        // System properties are shared by the whole JVM, so clearing this keeps real spinner
        // selection from reaching test classes that run later in the same process.
        System.clearProperty(REAL_SPINNER);
    }

    /** Starts the screen that a opened, which must be of class c, and waits for its content. */
    private static <T extends Activity> T follow(Activity a, Class<T> c) {
        return loaded(start_next_started(a, c));
    }

    /** The screen a once its content is shown. */
    private static <T extends Activity> T loaded(T a) {
        wait_for(() -> a.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        return a;
    }

    private static ViewGroup group(Activity a, int id) {
        return (ViewGroup) a.findViewById(id);
    }

    /**
     * Walks down g one child index at a time: child(content, 3, 0, 4) is the star row of the first
     * cell in the fourth child of content. Every step casts to ViewGroup, so a path that ends on a
     * plain view throws ClassCastException, and an empty path returns g itself.
     */
    private static ViewGroup child(ViewGroup g, int... path) {
        for (int i : path) {
            g = (ViewGroup) g.getChildAt(i);
        }
        return g;
    }

    /**
     * Counts the slides the adapter holds, not the pager's child views: on the brand page the
     * adapter has six slides while the pager is waited on for only two children.
     */
    private static int slides(Activity a) {
        return ((Jalderex_Slideshow.ImageAdapter) ((Jalderex_Slideshow.Jalderex_Slideshow_ViewPager)
                a.findViewById(R.id.vp_slideshow)).getAdapter()).getRealCount();
    }

    /** Clicks v on screen a: the key of the screen of class c that it opens. */
    private static String key_of(Activity a, View v, Class<?> c) {
        // Returns the "key" extra of the intent the click started, which the assertions compare
        // with a product, brand or category id such as "1" or "4".
        v.performClick();
        return next_started(a, c).getStringExtra("key");
    }

    private static int star(ViewGroup stars, int i) {
        // getCreatedFromResId gives the resource a drawable came from, so each star compares with
        // R.drawable.star or R.drawable.star_gray; i counts from 0, so star(row, 3) is the fourth
        // star.
        return shadowOf(((ImageView) stars.getChildAt(i)).getDrawable()).getCreatedFromResId();
    }

    /** Scrolls the paging scroll view to its end, as the user does, and waits for the next page. */
    private static void scroll_to_end_of(Activity a, int scroll_view) {
        ViewGroup content = group(a, R.id.content);
        // The row count is taken before scrolling, so the wait below ends only after the next page
        // has added rows to content.
        int rows = content.getChildCount();
        View sv = a.findViewById(scroll_view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // layout
        scroll_to_end(sv);
        wait_for(() -> content.getChildCount() > rows);
    }

    private void signin_customer() {
        // The first argument is the user id the server rows are checked with: favourites, ratings
        // and orders all use user_id 2.
        Jalderex_Lib.User.signin("2", "customer-key-2", "3");
    }

    @Test
    public void favourites_show_the_users_products_and_the_bin_removes_one() throws Exception {
        signin_customer();
        Activity_Shop_Favorites fav = loaded(start(Activity_Shop_Favorites.class, null));

        ViewGroup content = group(fav, R.id.content);
        // Cells sit two to a row, so the user's two favourites fill a single row.
        assertEquals(1, content.getChildCount());
        assertEquals("گوشی آلفا پلاس|0 سفارش|1,800,000 ریال|تی شرت بتا|0 سفارش|180,000 ریال|", joined_texts(content));
        // box is the first cell, product 4; its child 4 holds the stars and the first view of its
        // child 0 is the bin.
        ViewGroup box = child(content, 0, 0);
        assertEquals(R.drawable.star, star(child(box, 4), 2)); // one vote of 3
        assertEquals(R.drawable.star_gray, star(child(box, 4), 3));
        assertEquals("4", key_of(fav, box, Activity_Shop_Product.class));

        child(box, 0).getChildAt(0).performClick(); // the bin
        // The loading view shows as soon as the bin is clicked, before the server answers.
        assertEquals(View.VISIBLE, fav.findViewById(R.id.loading).getVisibility());
        wait_for(fav::isFinishing);
        assertEquals(REMOVED, ShadowToast.getTextOfLatestToast());
        // User 2 had products 4 and 3 as favourites; removing 4 leaves one row, for product 3.
        assertEquals("1", server.value("select count(*) from shop_favorite where user_id = 2"));
        assertEquals("3", server.value("select product_id from shop_favorite where user_id = 2"));
    }

    @Test
    public void removing_a_favourite_that_is_already_gone_changes_nothing_and_closes_the_list() throws Exception {
        signin_customer();
        Activity_Shop_Favorites fav = loaded(start(Activity_Shop_Favorites.class, null));
        server.update("delete from shop_favorite where id = 1"); // e.g. removed on another phone

        // The same bin of the first cell, whose favourite row the server no longer has.
        child(group(fav, R.id.content), 0, 0, 0).getChildAt(0).performClick();
        wait_for(fav::isFinishing);
        // The removal toast appears only when a row was deleted; here the list finishes without
        // it.
        assertNotEquals(REMOVED, ShadowToast.getTextOfLatestToast());
        // The count is over the whole table: the two rows left after the direct delete remain, so
        // the click removed no row of any user.
        assertEquals("2", server.value("select count(*) from shop_favorite"));
    }

    @Test
    public void brands_new_or_best_by_category_open_a_brand() {
        Activity_Shop_Brands brands = loaded(start(Activity_Shop_Brands.class, null));

        assertEquals(6, slides(brands));
        ViewGroup box = group(brands, R.id.ll_brand_box);
        assertEquals(3, box.getChildCount()); // logos, category chips, brand 1's banner
        ViewGroup logos = child(box, 0);
        assertEquals(2, logos.getChildCount());
        assertEquals("2", key_of(brands, logos.getChildAt(0), Activity_Shop_Brand.class)); // the newest
        ImageView logo = (ImageView) child(logos, 0).getChildAt(0);
        // The logo's image arrives after the screen has loaded; a BitmapDrawable shows it was
        // downloaded and set.
        wait_for(() -> logo.getDrawable() instanceof BitmapDrawable);
        ViewGroup chips = child(box, 1, 0);
        // Chips are "all" followed by each category; the chosen chip is drawn in app_color, and
        // with no category chosen that is the first chip.
        assertEquals("همه|کالای دیجیتال|پوشاک|", joined_texts(chips));
        int app_color = brands.getResources().getColor(R.color.app_color);
        assertEquals(app_color, ((TextView) chips.getChildAt(0)).getCurrentTextColor());
        assertEquals("1", key_of(brands, box.getChildAt(2), Activity_Shop_Brand.class));

        brands.findViewById(R.id.iv_brand_best).performClick();
        // Choosing "best" replaces the screen: the old list finishes and a new one of the same
        // class orders brands best first, so brand 1 now leads brand 2.
        Activity_Shop_Brands best = follow(brands, Activity_Shop_Brands.class);
        assertTrue(brands.isFinishing());
        assertEquals("1", key_of(best, child(group(best, R.id.ll_brand_box), 0).getChildAt(0), Activity_Shop_Brand.class));

        child(group(best, R.id.ll_brand_box), 1, 0).getChildAt(2).performClick(); // clothes
        Activity_Shop_Brands clothes = follow(best, Activity_Shop_Brands.class);
        box = group(clothes, R.id.ll_brand_box);
        assertEquals(2, box.getChildCount()); // no featured brand sells clothes
        assertEquals(1, child(box, 0).getChildCount());
        assertEquals("2", key_of(clothes, child(box, 0).getChildAt(0), Activity_Shop_Brand.class));
        assertEquals(app_color, ((TextView) child(box, 1, 0).getChildAt(2)).getCurrentTextColor());

        // the chip "all" keeps the order: the best brands of every category
        child(box, 1, 0).getChildAt(0).performClick();
        Activity_Shop_Brands all = follow(clothes, Activity_Shop_Brands.class);
        assertTrue(clothes.isFinishing());
        box = group(all, R.id.ll_brand_box);
        // Back to three children: with every category the featured banner returns.
        assertEquals(3, box.getChildCount());
        assertEquals(app_color, ((TextView) child(box, 1, 0).getChildAt(0)).getCurrentTextColor());
        assertEquals("1", key_of(all, child(box, 0).getChildAt(0), Activity_Shop_Brand.class));

        // "new" puts the newest brand first again
        all.findViewById(R.id.iv_brand_new).performClick();
        Activity_Shop_Brands newest = follow(all, Activity_Shop_Brands.class);
        assertTrue(all.isFinishing());
        assertEquals("2", key_of(newest, child(group(newest, R.id.ll_brand_box), 0).getChildAt(0), Activity_Shop_Brand.class));
    }

    @Test
    public void brand_page_shows_its_header_and_slides_then_pages_its_products_on_scroll() {
        Activity_Shop_Brand brand = loaded(start(Activity_Shop_Brand.class, "1"));

        assertEquals(LOADING, ShadowToast.getTextOfLatestToast());
        assertEquals("آلفا", ((TextView) brand.findViewById(R.id.tv_brand_title)).getText().toString());
        assertEquals("سازنده گوشی", ((TextView) brand.findViewById(R.id.tv_brand_desc)).getText().toString());
        assertEquals(6, slides(brand));
        ViewGroup content = group(brand, R.id.content);
        assertEquals(5, content.getChildCount()); // title, description, slides, two rows
        assertEquals(ALPHA + ALPHA_PLUS, joined_texts(content.getChildAt(3)));
        assertEquals(R.drawable.star, star(child(content, 3, 0, 4), 3)); // votes 4 and 3
        // The average of votes 4 and 3 is 3.5, which lights the fourth star (index 3) and leaves
        // the fifth gray.
        assertEquals(R.drawable.star_gray, star(child(content, 3, 0, 4), 4));
        ViewGroup pager = group(brand, R.id.vp_slideshow);
        // The pager adds its child views after the slides are in the adapter, so this waits for
        // two of them before clicking the first.
        wait_for(() -> pager.getChildCount() == 2);
        assertEquals("4", key_of(brand, pager.getChildAt(0), Activity_Shop_Category.class)); // slide 1
        assertEquals("1", key_of(brand, child(content, 3).getChildAt(0), Activity_Shop_Product.class));

        scroll_to_end_of(brand, R.id.bsv);
        assertEquals(6, content.getChildCount()); // no header again
        // The next page held a single product, the tablet, alone in the new sixth row.
        assertEquals("تبلت آلفا|0 سفارش|9,000,000 ریال| |", joined_texts(content.getChildAt(5)));
        // Paging adds only rows; the header keeps brand 1's title.
        assertEquals("آلفا", ((TextView) brand.findViewById(R.id.tv_brand_title)).getText().toString());
    }

    @Test
    public void category_page_shows_sub_categories_and_pages_products_and_a_sale_counts_down() {
        Activity_Shop_Category root = loaded(start(Activity_Shop_Category.class, null)); // as the shop home opens it

        // The root level shows the category menu and hides the filter, which only a chosen
        // category offers.
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_shop_category_menu).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ll_filter).getVisibility());
        assertEquals(6, slides(root));
        ViewGroup content = group(root, R.id.content);
        assertEquals("همه محصولات فروشگاه|زیر رده های فروشگاه|کالای دیجیتال|پوشاک|محصولات فروشگاه|" + ALPHA + BETA
                + "تی شرت بتا|0 سفارش|180,000 ریال|200,000 ریال|" + ALPHA_PLUS, joined_texts(content));

        scroll_to_end_of(root, R.id.bg);
        // The joined text doubles as the failure message, so a failing run prints what the page
        // really shows.
        assertTrue(joined_texts(content), joined_texts(content).endsWith(ALPHA_PLUS + "|" + ALPHA_MAX + "لپ تاپ آلفا|0 سفارش|28,000,000 ریال|"
                + "30,000,000 ریال|تبلت آلفا|0 سفارش|9,000,000 ریال| |گوشی بتا پرو|0 سفارش|1,400,000 ریال| |"));

        child(content, 2).getChildAt(0).performClick(); // the tile of category 1
        // Sub-category tiles open the next page for a result with the library's shared request
        // code.
        assertEquals(Jalderex_Lib.Android.Open_Activity.REQUEST_CODE_FOR_RESULT, shadowOf(root).peekNextStartedActivityForResult().requestCode);
        Activity_Shop_Category digital = follow(root, Activity_Shop_Category.class);
        assertEquals(View.VISIBLE, digital.findViewById(R.id.ll_filter).getVisibility());
        content = group(digital, R.id.content);
        TextView timer = (TextView) content.getChildAt(0);
        wait_for(() -> timer.getText().toString().startsWith(" فرصت باقیمانده تا پایان این حراجی 71:59:")); // 3 days
        // A sale of 72 hours shows 71:59 once its first second has passed; taking the text after
        // the first '|' drops the countdown, whose seconds keep changing.
        assertEquals("گوشی و لوازم جانبی|زیر رده های کالای دیجیتال|موبایل|لپ تاپ|محصولات کالای دیجیتال|" + ALPHA + BETA
                + ALPHA_PLUS + ALPHA_MAX, joined_texts(content).substring(joined_texts(content).indexOf('|') + 1));
    }

    @Test
    public void sorting_reloads_the_category_in_the_chosen_order() {
        Activity_Shop_Category mobiles = loaded(start(Activity_Shop_Category.class, "2"));
        // In the default order the first page holds four of the category's five products, so beta
        // pro is not yet among them.
        assertTrue(joined_texts(group(mobiles, R.id.content)).endsWith(ALPHA + BETA + ALPHA_PLUS + ALPHA_MAX));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // layout
        ((Spinner) mobiles.findViewById(R.id.sp_sort)).setSelection(5); // most expensive
        // A new sort makes the page finish and reopen itself in the new order.
        wait_for(mobiles::isFinishing);
        Activity_Shop_Category sorted = follow(mobiles, Activity_Shop_Category.class);
        // The reopened spinner starts at 5 because sort_by is static and outlives the finished
        // screen.
        assertEquals(5, ((Spinner) sorted.findViewById(R.id.sp_sort)).getSelectedItemPosition());
        // Most expensive first: 2,300,000, 1,800,000, 1,400,000, then 1,250,000; beta at 990,000
        // falls to the next page.
        assertTrue(joined_texts(group(sorted, R.id.content)).endsWith(ALPHA_MAX + ALPHA_PLUS
                + "گوشی بتا پرو|0 سفارش|1,400,000 ریال| |" + ALPHA));
    }

    @Test
    public void filter_chosen_in_the_popup_reloads_the_category_with_only_matching_products() {
        // A controller rather than start, so the page can be stopped while the popup covers it and
        // brought back afterwards.
        ActivityController<Activity_Shop_Category> mobiles = build(Activity_Shop_Category.class, "2").setup();
        loaded(mobiles.get()).findViewById(R.id.ll_filter).performClick();
        Intent popup = next_started(mobiles.get(), Activity_Shop_Category_Filter.class);
        assertEquals("2", popup.getStringExtra("key"));
        // The category goes behind the popup before the popup is built, in the order the platform
        // calls them.
        mobiles.pause().stop();

        // Built straight from the captured intent, as Robolectric does not launch the next
        // activity by itself.
        Activity_Shop_Category_Filter filter = Robolectric.buildActivity(Activity_Shop_Category_Filter.class, popup).setup().get();
        wait_for(() -> filter.findViewById(R.id.tv_btn_filter).getVisibility() == View.VISIBLE);
        ViewGroup brands = group(filter, R.id.ll_brand_box);
        ViewGroup colors = group(filter, R.id.ll_color_box);
        ViewGroup content = group(filter, R.id.content);
        assertEquals("آلفا|بتا|", joined_texts(brands));
        assertEquals("قرمز|آبی|مشکی|", joined_texts(colors));
        assertEquals("حافظه|128GB|32GB|64GB|", joined_texts(content.getChildAt(5)) + joined_texts(content.getChildAt(6)));
        // Picks brand alpha, the third colour and the second memory option.
        brands.getChildAt(0).performClick();
        colors.getChildAt(2).performClick();
        child(content, 6).getChildAt(1).performClick();
        filter.findViewById(R.id.tv_btn_filter).performClick();
        // Applying closes the popup; the choices stay in the filter's static state for the
        // category to read when it reloads.
        assertTrue(filter.isFinishing());

        mobiles.restart().start().resume();
        loaded(mobiles.get());
        // Only alpha plus matches all three choices, after the page title and its products
        // heading.
        assertEquals("گوشی های همراه|محصولات موبایل|" + ALPHA_PLUS, joined_texts(group(mobiles.get(), R.id.content)));

        // another sort order reloads the page with the filter kept; a page opened from elsewhere starts unfiltered
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // layout
        ((Spinner) mobiles.get().findViewById(R.id.sp_sort)).setSelection(5);
        wait_for(mobiles.get()::isFinishing);
        Activity_Shop_Category sorted = follow(mobiles.get(), Activity_Shop_Category.class);
        assertEquals("گوشی های همراه|محصولات موبایل|" + ALPHA_PLUS, joined_texts(group(sorted, R.id.content)));
        assertTrue(joined_texts(group(loaded(start(Activity_Shop_Category.class, "2")), R.id.content)).contains(ALPHA_MAX));
    }

    @Test
    public void a_brand_page_back_in_front_loads_and_pages_its_own_products() {
        // getAndSet(false) returns the old value, true on the first call and false on every later
        // one, so the predicate matches a single reply.
        AtomicBoolean first = new AtomicBoolean(true);
        CountDownLatch gate = hold_replies("0x42E", r -> first.getAndSet(false)); // alpha's first page waits
        ActivityController<Activity_Shop_Brand> alpha = build(Activity_Shop_Brand.class, "1").setup();
        alpha.pause().stop(); // another brand opens before alpha's first page comes
        loaded(start(Activity_Shop_Brand.class, "2")).finish();
        release(gate, "0x42E", 2);

        // Alpha returns to the front after brand 2 has loaded in the same screen class.
        alpha.restart().start().resume();
        Activity_Shop_Brand brand = loaded(alpha.get());
        assertEquals("آلفا", ((TextView) brand.findViewById(R.id.tv_brand_title)).getText().toString());
        // Paging must ask for alpha's next page: the new sixth row is alpha's tablet.
        scroll_to_end_of(brand, R.id.bsv);
        ViewGroup content = group(brand, R.id.content);
        assertEquals(6, content.getChildCount());
        assertEquals("تبلت آلفا|0 سفارش|9,000,000 ریال| |", joined_texts(content.getChildAt(5)));
    }

    @Test
    public void a_category_back_from_a_screen_opened_for_a_result_loads_its_first_page_once() {
        ActivityController<Activity_Shop_Category> mobiles = build(Activity_Shop_Category.class, "2").setup();
        loaded(mobiles.get());
        Intent product = new Intent(mobiles.get(), Activity_Shop_Product.class);
        // ACTIVITY_RELOAD_REQUIRE is the request code whose result makes the category reload.
        mobiles.get().startActivityForResult(product, Activity_Shop_Category.ACTIVITY_RELOAD_REQUIRE);
        mobiles.pause().stop();
        // First-page requests are counted before the return, so the later check sees only what the
        // return added.
        long pages = requests("0x426");

        // Restart and start come before the result and resume after it, the order Android delivers
        // a result to a stopped activity.
        mobiles.restart().start();
        shadowOf(mobiles.get()).receiveResult(product, Activity.RESULT_OK, null);
        mobiles.resume();
        loaded(mobiles.get());
        // Both the result and the resume could start a load; exactly one first-page request is
        // allowed.
        assertEquals(pages + 1, requests("0x426"));
        assertTrue(joined_texts(group(mobiles.get(), R.id.content)).endsWith(ALPHA + BETA + ALPHA_PLUS + ALPHA_MAX));
    }
}
