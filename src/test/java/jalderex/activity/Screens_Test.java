/*
 * Robolectric tests for the parts the app's screens share: the bottom bar, the side drawer and the
 * top bar. They also cover the introduction pager, the about and contact pages, slideshows,
 * settings, the wheel picker and the two test screens. Tests drive static state in Jalderex_Lib
 * and Jalderex_Service_Provider_Lib directly (signing in, drawer position, notification flag,
 * saved cart) and then start a screen that reads it. Timers, animations and drawer slides only run
 * when the test moves the main looper's clock with idleFor, so many checks come after a fixed
 * amount of simulated time. Taps are checked through the intent they start, via next_started or
 * the shadow's next started activity.
 */
package jalderex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import jalderex.activity.com.Activity_Dashboard;
import jalderex.activity.com.Activity_Full_Screen_Slideshow;
import jalderex.activity.com.Activity_Introduction;
import jalderex.activity.com.Activity_Page;
import jalderex.activity.com.Activity_Search;
import jalderex.activity.com.Activity_Settings;
import jalderex.activity.com.Activity_Splash;
import jalderex.activity.com.Activity_Test;
import jalderex.activity.com.Activity_Test2;
import jalderex.activity.divar_ads.Activity_Divar_Ads;
import jalderex.activity.shopping.Activity_Shopping_Cart;
import jalderex.activity.snapp_service.Activity_Snapp_History;
import jalderex.activity.snapp_service.Activity_Snapp_Request;
import jalderex.activity.social_media.Activity_Social_Media;
import jalderex.activity.user.Activity_User;
import jalderex.com.Jalderex_Lib;
import jalderex.com.Jalderex_Service_Provider_Lib;
import jalderex.com.jalderex_module.Jalderex_Slideshow;
import jalderex.com.jalderex_module.Jalderex_Slideshow_Ex;
import jalderex.com.jalderex_module.Jalderex_Wheel_Picker;
import jalderex.com.jalderex_module.navigation.EqualBottomBarFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class Screens_Test extends App_Test_Base {

    /** Taps the view with the id and checks the screen that the tap opened. */
    private static void assert_opens(Activity a, int id, Class<?> target) {
        // The tap must start an activity of the target class; next_started checks the intent the
        // tap started.
        click(a, id);
        next_started(a, target);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** An about/contact page once the server's reply has filled it. */
    private Activity_Page page(String key) {
        // The title becomes visible only once the server's reply has filled the page, so returning
        // after that lets callers read the page's texts.
        Activity_Page page = start(Activity_Page.class, key);
        wait_for(() -> visibility(page, R.id.tv_page_title) == View.VISIBLE);
        return page;
    }

    private static ViewGroup drawer_rows(Activity a) {
        return (ViewGroup) a.findViewById(R.id.menu_v_main_box);
    }

    /** Runs the drawer's slide to its end: Robolectric draws nothing, so nothing else calls computeScroll. */
    private static void settle(DrawerLayout drawer) {
        // A hundred steps of 16 ms run 1.6 s of looper time. Calling computeScroll after each step
        // moves the drawer's slide forward, since no drawing pass does it here.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    private static String tab_title(View tab) {
        return ((TextView) tab.findViewById(R.id.tutorial_title)).getText().toString();
    }

    /** The value a static field of the class starts with, as in a new process: the class is loaded afresh. */
    private static Object initial_value(Class<?> c, String field) throws Exception {
        // The class's bytecode is read as a resource from its own class loader.
        byte[] code;
        try (InputStream in = c.getClassLoader().getResourceAsStream(c.getName().replace('.', '/') + ".class")) {
            code = in.readAllBytes();
        }
        // Defining the class again in a new child loader runs its static initialisers afresh,
        // without touching the copy already loaded and changed by other tests. getField finds only
        // public fields, and the null receiver reads the static value.
        return new ClassLoader(c.getClassLoader()) {
            Class<?> fresh() {
                return defineClass(c.getName(), code, 0, code.length);
            }
        }.fresh().getField(field).get(null);
    }

    /** The pager pages on every 5 s while its screen lives, and no more once the screen is destroyed. */
    private static void assert_pages_until_destroyed(ActivityController<?> screen, ViewPager pager) {
        // Five seconds is one paging period, so the current item must have moved past 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        int item = pager.getCurrentItem();
        assertTrue(item > 0);
        screen.pause().stop().destroy();
        // After destroy, fifteen more seconds, three periods, must leave the current item
        // unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(item, pager.getCurrentItem());
    }

    // 1. bottom bar

    @Test
    public void bottom_bar_opens_its_screens_and_shows_the_cart_count() throws Exception {
        // The cart is saved as the string form of a list of two entries, so the bottom bar's
        // counter must read "2".
        ArrayList<Object> cart = new ArrayList<>();
        cart.add(new ArrayList<>(Arrays.asList("7", "کفش", "1000", 1, "", "", "")));
        cart.add(new ArrayList<>(Arrays.asList("8", "کیف", "2000", 1, "", "", "")));
        Jalderex_Lib.DB.save("/shop/shopping_cart/", Jalderex_Lib.String_Util.Converter.toString(cart));
        Activity_Page page = page("about-us");

        assertEquals(View.VISIBLE, visibility(page, R.id.tv_menu_h_cart_num));
        assertEquals("2", text(page, R.id.tv_menu_h_cart_num));
        assert_opens(page, R.id.ll_menu_h_1, Activity_Shopping_Cart.class);
        assert_opens(page, R.id.ll_menu_h_2, Activity_Dashboard.class);
        assert_opens(page, R.id.ll_menu_h_3, Activity_Snapp_History.class);
        assert_opens(page, R.id.ll_menu_h_4, Activity_Snapp_Request.class);
        // Once a user is signed in, the same bottom-bar item opens a different screen than it did
        // signed out.
        Jalderex_Lib.User.signin("1", "worker-key-1", "2");
        assert_opens(page, R.id.ll_menu_h_4, Activity_Divar_Ads.class);
    }

    @Test
    public void bottom_bar_has_the_status_bar_colour_before_the_server_sets_one() throws Exception {
        // Putting the field back to its declared starting value undoes changes made by other tests
        // or server replies. The page is then started with no key.
        Jalderex_Service_Provider_Lib.menu_h_bg_color = (String) initial_value(Jalderex_Service_Provider_Lib.class, "menu_h_bg_color");
        Activity_Page page = start(Activity_Page.class, null);

        int box = ((ColorDrawable) page.findViewById(R.id.menu_h_color_box).getBackground()).getColor();
        // With no colour from the server, the bar gets this grey, which must also equal the
        // window's status-bar colour.
        assertEquals(0xffdddddd, box);
        assertEquals(page.getWindow().getStatusBarColor(), box);
    }

    // 2. drawer

    @Test
    public void drawer_rows_open_their_screens() {
        Activity_Page page = page("about-us");
        ViewGroup rows = drawer_rows(page);
        // The drawer must have exactly these nine rows, in this order, each labelled with its
        // string resource.
        int[] labels = {R.string.menu_v_search, R.string.menu_v_about_us, R.string.menu_v_contact_us,
                R.string.menu_v_share_website, R.string.menu_v_social_media, R.string.menu_v_introduction,
                R.string.menu_v_tips, R.string.menu_v_settings, R.string.menu_v_signin};
        assertEquals(labels.length, rows.getChildCount());
        for (int i = 0; i < labels.length; i++) {
            assertEquals(page.getString(labels[i]), ((TextView) rows.getChildAt(i)).getText().toString());
        }
        // The first call is made before any click, so the true result at the end comes from
        // clicking the tips row.
        Jalderex_Lib.is_app_tips_display(); // the tips have been shown once

        // A null entry marks the share row, index 3. It starts a chooser whose wrapped send intent
        // carries the project website's address as its text.
        Class<?>[] targets = {Activity_Search.class, Activity_Page.class, Activity_Page.class, null,
                Activity_Social_Media.class, Activity_Introduction.class, Activity_Dashboard.class,
                Activity_Settings.class, Activity_User.class};
        for (int i = 0; i < targets.length; i++) {
            rows.getChildAt(i).performClick();
            Intent next = shadowOf(page).getNextStartedActivity();
            if (targets[i] == null) {
                Intent shared = next.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_SEND, shared.getAction());
                assertEquals(Jalderex_Service_Provider_Lib.project_website_url, shared.getStringExtra(Intent.EXTRA_TEXT));
            } else {
                assertEquals(targets[i].getName(), next.getComponent().getClassName());
            }
            // Rows 1 and 2 open the same page screen, told apart only by their "key" extra.
            if (i == 1 || i == 2) {
                assertEquals(i == 1 ? "about-us" : "contact-us", next.getStringExtra("key"));
            }
        }
        assertTrue(Jalderex_Lib.is_app_tips_display()); // row 6 showed them again
    }

    @Test
    public void drawer_last_row_signs_in_or_out_and_follows_a_reload() {
        Activity_Page page = page("contact-us");

        Jalderex_Lib.User.signin("2", "customer-key-2", "3");
        // The drawer was built while signed out, so only the reload turns its last row into the
        // sign-out row.
        Jalderex_Service_Provider_Lib.reload_menu_v(); // as the user screen does after signing in
        // Child 8 is the last of the nine rows.
        View last = drawer_rows(page).getChildAt(8);
        assertEquals(page.getString(R.string.menu_v_signout), ((TextView) last).getText().toString());
        // Tapping sign-out clears the signed-in state and opens the dashboard.
        last.performClick();

        assertFalse(Jalderex_Lib.User.is_signin());
        next_started(page, Activity_Dashboard.class);
    }

    @Test
    public void drawer_side_and_lock_follow_menu_v_position() {
        // Indexed by position: 1 puts the drawer on the right, 2 on the left, and index 0 is
        // unused. Position 3 locks the drawer closed instead.
        int[] gravity = {0, Gravity.RIGHT, Gravity.LEFT};
        for (int position = 1; position <= 3; position++) {
            Jalderex_Service_Provider_Lib.menu_v_position = position;
            Activity_Page page = start(Activity_Page.class, null);
            DrawerLayout drawer = (DrawerLayout) page.findViewById(R.id.drawer_layout);
            View panel = (View) drawer_rows(page).getParent();
            if (position == 3) {
                assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.LEFT));
            } else {
                assertEquals(gravity[position], ((DrawerLayout.LayoutParams) panel.getLayoutParams()).gravity);
                // Bottom-bar item 0 opens the drawer, which only shows as open after settle has
                // run its slide.
                click(page, R.id.ll_menu_h_0); // the bottom bar's item 0
                settle(drawer);
                assertTrue(drawer.isDrawerOpen(gravity[position]));
            }
        }
        // The static position is put back to 1 so later tests start with the drawer on the right.
        Jalderex_Service_Provider_Lib.menu_v_position = 1;
    }

    // 3. top bar

    @Test
    public void top_bar_buttons_open_their_screens() {
        Activity_Shopping_Cart cart = start(Activity_Shopping_Cart.class, null);

        // The cart screen shows the back button instead of the logo and has no share or download
        // buttons.
        assertEquals(View.GONE, visibility(cart, R.id.iv_menu_top_logo));
        assertEquals(View.VISIBLE, visibility(cart, R.id.iv_menu_top_back));
        assertEquals(View.GONE, visibility(cart, R.id.iv_menu_top_share));
        assertEquals(View.GONE, visibility(cart, R.id.iv_menu_top_download));
        assert_opens(cart, R.id.iv_menu_top_setting, Activity_Settings.class);
        assert_opens(cart, R.id.iv_menu_top_search, Activity_Search.class);
        assert_opens(cart, R.id.iv_menu_top_shopping_cart, Activity_Shopping_Cart.class);
        click(cart, R.id.iv_menu_top_back);
        // Back finishes the screen rather than starting another.
        assertTrue(cart.isFinishing());
    }

    // 5. introduction

    @Test
    public void introduction_shows_the_servers_four_pages() {
        // The early reply: the server's answer is handled before the pager's first layout, which
        // waits for the main looper's clock to move on
        Activity_Introduction intro = start(Activity_Introduction.class, null);
        // The test waits for the request to reach the server, then keeps idling for half a second
        // of wall-clock time so the reply is handled. Only then does it move the looper clock 100
        // ms so the pager's first layout can run.
        wait_for(() -> requests("0x401") == 1);
        for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; ) {
            idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewPager pager = (ViewPager) intro.findViewById(R.id.bg);
        Activity_Introduction.SectionsPagerAdapter adapter = (Activity_Introduction.SectionsPagerAdapter) pager.getAdapter();
        String[] titles = {"خوش آمدید", "فروشگاه", "آگهی", "خدمات"};
        int[] effect_boxes = {R.id.introduction_image, R.id.effect_particle_box, R.id.effect_explode, R.id.effect_map_box};
        // The first tab's title is filled only after the reply, so the loop below can read all
        // four titles.
        wait_for(() -> titles[0].equals(((TextView) adapter.getRegisteredFragment(0).getView()
                .findViewById(R.id.tutorial_title)).getText().toString()));

        for (int i = 0; i < 4; i++) {
            if (i > 0) {
                // Each change of page is given 400 ms of looper time for its effect to start.
                pager.setCurrentItem(i);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            }
            View tab = adapter.getRegisteredFragment(i).getView();
            assertEquals(titles[i], ((TextView) tab.findViewById(R.id.tutorial_title)).getText().toString());
            assertEquals(View.VISIBLE, tab.findViewById(effect_boxes[i]).getVisibility());
            if (i == 0) {
                // The first tab's image loads on its own, and the test waits until it holds a
                // bitmap.
                ImageView image = (ImageView) tab.findViewById(R.id.introduction_image);
                wait_for(() -> image.getDrawable() instanceof BitmapDrawable);
            } else if (i == 2) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200)); // it explodes after 1 s
                assertEquals(View.INVISIBLE, tab.findViewById(R.id.effect_explode).getVisibility());
            }
        }

        // The start button leads on to the dashboard.
        assert_opens(intro, R.id.btn_start, Activity_Dashboard.class);
    }

    @Test
    public void introduction_fills_the_page_quick_swipes_stop_on_and_closes_within_400_ms_of_a_swipe() {
        ActivityController<Activity_Introduction> screen = build(Activity_Introduction.class, null).setup();
        Activity_Introduction intro = screen.get();
        ViewPager pager = (ViewPager) intro.findViewById(R.id.bg);
        Activity_Introduction.SectionsPagerAdapter adapter = (Activity_Introduction.SectionsPagerAdapter) pager.getAdapter();
        // Each poll moves the clock by one 16 ms frame. The fragment or its view can be null until
        // the pager has laid out and created the tab.
        wait_for(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); // the frames that lay the pager out
            Fragment tab = adapter.getRegisteredFragment(0);
            return tab != null && tab.getView() != null && !tab_title(tab.getView()).isEmpty();
        });

        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        pager.setCurrentItem(3); // page 1 is gone before its 400 ms are up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        // After the quick swipes the last page must still be filled and visible.
        View tab = adapter.getRegisteredFragment(3).getView();
        assertEquals("خدمات", tab_title(tab));
        assertEquals(View.VISIBLE, tab.getVisibility());

        // The screen is destroyed within 400 ms of a swipe, and the remaining time is then run.
        // Nothing is asserted; the test fails only if that delayed work throws.
        pager.setCurrentItem(2);
        screen.pause().stop().destroy(); // back within the 400 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    // 6. about us / contact us

    @Test
    public void page_shows_the_servers_title_and_body() {
        Activity_Page page = page("about-us");

        // The page shows the server's title and body; the diagonal layout is visible and the
        // loading text is hidden.
        assertEquals("درباره ما", text(page, R.id.tv_page_title));
        assertTrue(text(page, R.id.tv_page_body).startsWith("شرکت نمونه"));
        assertEquals(View.VISIBLE, visibility(page, R.id.diagonalLayout));
        assertEquals(View.GONE, visibility(page, R.id.tv_page_loading));
    }

    @Test
    public void page_for_an_unknown_key_keeps_the_loader() {
        Activity_Page page = start(Activity_Page.class, "no-such-page");
        // The log file appearing shows that the reply for the unknown key has been handled.
        File log = new File(page.getFilesDir(), "jalderex.log"); // the reply the page could not read is logged
        wait_for(log::exists);

        // With no page to show, the loader stays visible and the title stays hidden.
        assertEquals(View.VISIBLE, visibility(page, R.id.tv_page_loading));
        assertEquals(View.GONE, visibility(page, R.id.tv_page_title));
    }

    @Test
    public void page_opened_with_extras_but_no_key_keeps_the_loader_and_asks_nothing() {
        // The intent has an "id" extra but no "key". The page must keep its loader and send no
        // page request.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Page.class).putExtra("id", "1");
        Activity_Page page = Robolectric.buildActivity(Activity_Page.class, intent).setup().get();
        idle();

        assertEquals(View.VISIBLE, visibility(page, R.id.tv_page_loading));
        assertEquals(0, requests("0x40F"));
    }

    @Test
    public void slideshows_open_the_full_screen_on_a_tap_and_stop_paging_when_their_screen_is_destroyed() {
        Activity_Page page = start(Activity_Page.class, null);
        // The slideshow is created while the page is current, and the test then taps the first
        // child of that page's vp_slideshow.
        new Jalderex_Slideshow(2, "1", "slideshow", "img/share/slideshow/", false, "jpg", 1, "_", 100, true,
                new Class[] {Activity_Search.class, Activity_Search.class}, new String[] {"1", "2"});
        // A hundred milliseconds let the slideshow's pages be added before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((ViewGroup) page.findViewById(R.id.vp_slideshow)).getChildAt(0).performClick();
        next_started(page, Activity_Full_Screen_Slideshow.class);
        // Opening the full-screen slideshow leaves the page running.
        assertFalse(page.isFinishing());

        // A second page screen is set up, and its own slideshow pager is checked for paging until
        // it is destroyed.
        ActivityController<Activity_Page> shown = build(Activity_Page.class, null).setup();
        assert_pages_until_destroyed(shown, (ViewPager) shown.get().findViewById(R.id.vp_slideshow));

        // Jalderex_Slideshow_Ex, on a screen that holds its views
        ActivityController<Activity> plain = Robolectric.buildActivity(Activity.class).setup();
        // A plain activity is made current and given, by hand, the ids the test builds: a
        // slideshow_box holding vp_slideshow and ll_slideshow_bullet_box.
        Activity a = Jalderex_Lib.curr_activity = plain.get();
        RelativeLayout box = new RelativeLayout(a);
        box.setId(R.id.slideshow_box);
        ViewPager pager = new Jalderex_Slideshow_Ex.Jalderex_Slideshow_ViewPager(a);
        pager.setId(R.id.vp_slideshow);
        box.addView(pager, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        LinearLayout bullets = new LinearLayout(a);
        bullets.setId(R.id.ll_slideshow_bullet_box);
        box.addView(bullets);
        a.setContentView(box);
        String slide = "https://www.slideshow-host.example/img/share/slideshow/slideshow_1-1.jpg";
        // Two copies of the same slide are passed, so there is a second item to page to.
        new Jalderex_Slideshow_Ex(new String[] {slide, slide}, new String[] {"", ""}, null, null, 100, false, false);
        assert_pages_until_destroyed(plain, pager);
    }

    // 7. settings

    @Test
    public void settings_shows_and_clears_the_caches() throws Exception {
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Jalderex/Sample_App");
        new File(cache, "Image").mkdirs();
        new File(cache, "Movie").mkdirs();
        // 2 MiB plus 1 MiB plus one byte is just over 3 MiB, which the screen shows as "3"
        // megabytes.
        Files.write(new File(cache, "Image/a.jpg").toPath(), new byte[2 * 1024 * 1024]);
        Files.write(new File(cache, "Movie/b.mp4").toPath(), new byte[1024 * 1024 + 1]);
        Activity_Settings settings = start(Activity_Settings.class, null);

        assertEquals("3 " + settings.getString(R.string.megabyte), text(settings, R.id.tv_memory_usage));
        click(settings, R.id.tv_clear);

        // Clearing removes both cache folders, not just their files, and the screen starts itself
        // again to show the new usage.
        assertFalse(new File(cache, "Image").exists());
        assertFalse(new File(cache, "Movie").exists());
        next_started(settings, Activity_Settings.class); // shown again
    }

    @Test
    public void settings_saves_the_notification_flag_for_the_user() throws Exception {
        Jalderex_Lib.User.signin("2", "customer-key-2", "3");
        // The flag is set before the screen starts so the toggle begins checked.
        Jalderex_Service_Provider_Lib.is_active_notification = true;
        Activity_Settings settings = start(Activity_Settings.class, null);
        ToggleButton toggle = (ToggleButton) settings.findViewById(R.id.tb_notification);
        assertTrue(toggle.isChecked());

        toggle.setChecked(false);
        click(settings, R.id.tv_btn_save_setting);
        // Saving ends by starting the next screen, so a started intent means the reply has been
        // handled.
        wait_for(() -> shadowOf(settings).peekNextStartedActivity() != null);

        // The server stores an empty notification value for user 2, and the static flag follows it
        // to false.
        assertEquals("", server.value("select notification from users where id = ?", 2));
        assertEquals(settings.getString(R.string.saved_success), ShadowToast.getTextOfLatestToast());
        assertFalse(Jalderex_Service_Provider_Lib.is_active_notification);
        next_started(settings, Activity_Settings.class);
    }

    @Test
    public void settings_save_from_a_user_the_server_does_not_know_stores_nothing() throws Exception {
        Jalderex_Lib.User.signin("2", "expired-key", "3"); // the server knows no such session
        Activity_Settings settings = start(Activity_Settings.class, null);

        ((ToggleButton) settings.findViewById(R.id.tb_notification)).setChecked(false);
        click(settings, R.id.tv_btn_save_setting);
        wait_for(() -> shadowOf(settings).peekNextStartedActivity() != null);

        // The user's notification value stays "1", and no success toast is shown.
        assertEquals("1", server.value("select notification from users where id = ?", 2));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settings_language_is_saved_after_confirming_and_restarts_the_app() {
        Activity_Settings settings = start(Activity_Settings.class, null);
        NumberPicker np = (NumberPicker) settings.findViewById(R.id.bmwp_language).findViewById(R.id.np);
        Jalderex_Lib.Language.Language_Type english = Jalderex_Lib.Language.Language_Type.English;

        // The listener is called directly, as a turn of the picker to English would call it, which
        // brings up the confirm dialog.
        shadowOf(np).getOnValueChangeListener().onValueChange(np, np.getValue(), english.ordinal());
        // The first answer keeps Persian and restarts settings to reset the picker. The second
        // answer saves English and starts the splash screen.
        click_dialog_button("خیر");
        assertEquals(Jalderex_Lib.Language.Language_Type.Persian, Jalderex_Lib.Language.get_current_language());
        next_started(settings, Activity_Settings.class); // the picker is reset

        shadowOf(np).getOnValueChangeListener().onValueChange(np, np.getValue(), english.ordinal());
        click_dialog_button("بله");
        assertEquals(english, Jalderex_Lib.Language.get_current_language());
        next_started(settings, Activity_Splash.class);
    }

    @Test
    public void wheel_picker_hidden_for_an_empty_list_shows_again_with_entries() {
        NumberPicker np = new NumberPicker(Jalderex_Lib.curr_activity);
        // With no entries the picker is hidden; given two entries it shows again.
        Jalderex_Wheel_Picker.init(np);
        assertEquals(View.GONE, np.getVisibility());

        Jalderex_Wheel_Picker.init(np, "تهران", "اصفهان");
        assertEquals(View.VISIBLE, np.getVisibility());
    }

    @Test
    public void settings_links_sign_in_and_open_the_profile() {
        Activity_Settings signed_out = start(Activity_Settings.class, null);
        assertEquals(View.VISIBLE, visibility(signed_out, R.id.ll_login_box));
        assertEquals(View.GONE, visibility(signed_out, R.id.ll_logout_box));
        assert_opens(signed_out, R.id.tv_login, Activity_User.class);

        Jalderex_Lib.User.signin("1", "worker-key-1", "2");
        Activity_Settings signed_in = start(Activity_Settings.class, null);
        assertEquals(View.GONE, visibility(signed_in, R.id.ll_login_box));
        assert_opens(signed_in, R.id.tv_profile, Activity_User.class);
    }

    // 8. test screens

    @Test
    public void test_screens_show_the_equal_bottom_bar_and_the_timeline() {
        Activity_Test test = start(Activity_Test.class, null);
        // The first test screen puts an EqualBottomBarFragment in content_frame, and its view must
        // be on screen.
        Fragment bar = test.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(bar instanceof EqualBottomBarFragment);
        assertTrue(bar.getView().isShown());

        Activity_Test2 test2 = start(Activity_Test2.class, null);
        WebView wv = (WebView) test2.findViewById(R.id.wv);
        // The second test screen's WebView must have loaded the vendor's timeline page with a
        // query string.
        assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("http://www.vendor.example/app/timeline/index.php?"));
    }
}
