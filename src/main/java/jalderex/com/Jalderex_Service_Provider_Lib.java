/*
 * Holds app-wide constants, server request codes and mutable appearance settings, and applies
 * those settings to whichever screen Jalderex_Lib.curr_activity points at. init colours the
 * background and status bar, puts the horizontal bar at the top or bottom or hides it, and sets up
 * the side drawer. menu_h_init and menu_top_init then attach click handlers that open activities.
 * menu_h_init also starts, once per process, a main-looper timer that sends the user's location
 * with a check code every CHECK_NEW_REQUEST_TIME ms and shows or hides a new-request badge from
 * the reply. The static is_new_request flag carries that badge state to screens created later.
 */
package jalderex.com;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jalderex.activity.R;
import jalderex.activity.com.Activity_Dashboard;
import jalderex.activity.com.Activity_Introduction;
import jalderex.activity.com.Activity_Page;
import jalderex.activity.com.Activity_Search;
import jalderex.activity.com.Activity_Settings;
import jalderex.activity.divar_ads.Activity_Divar_Ads;
import jalderex.activity.shopping.Activity_Shopping_Cart;
import jalderex.activity.snapp_service.Activity_Snapp_History;
import jalderex.activity.snapp_service.Activity_Snapp_Request;
import jalderex.activity.social_media.Activity_Social_Media;
import jalderex.activity.user.Activity_User;
import jalderex.com.jalderex_module.Jalderex_Animation;

import com.google.android.gms.maps.model.LatLng;

public class Jalderex_Service_Provider_Lib {

    /**
     * Paths here are relative, with no leading slash and with a trailing slash, so a file name can
     * be appended directly.
     */
    public static final String IMAGE_PATH = "img/share/";
    public static final String IMAGE_PATH_USER = "img/share/user/";
    public static final String IMAGE_PATH_NEWS = "img/share/news/";
    public static final String IMAGE_PATH_ADS_ICON = "img/share/ads/";
    public static final String IMAGE_PATH_ADS_Item = "img/share/ads_item/";
    public static final String IMAGE_PATH_LIBRARY = "img/share/library/";
    public static final String IMAGE_PATH_SOCIAL_MEDIA = "img/share/app_album_image/";
    public static final String VIDEO_PATH_SOCIAL_MEDIA = "mov/share/app_album_video/";
    public static final String IMAGE_PATH_SLIDESHOW = "img/share/slideshow/";
    public static final String IMAGE_NAME_INTRODUCTION = "2-";

    /**
     * Pixel sizes, kept next to the image paths they go with.
     */
    public static final int IMAGE_SLIDER_SIZE = 512;
    public static final int IMAGE_USER_SIZE = 256;

    public static final String FILE_PATH_LIBRARY = "file/share/library/";
    public static final String FILE_NOTIFICATION = "notification";
    public static final String FILE_ADS_CITY = "ads-city";

    /**
     * Polling interval in milliseconds for the new-request check started in menu_h_init_new_star:
     * 90000 ms is one check every 90 seconds.
     */
    public static final int CHECK_NEW_REQUEST_TIME = 90000;
    public static final int RATING_STAR_MAX = 5;
    public static final int REQUEST_STAT_LED_MAX = 4;
    public static final int NEXT_DAY_NUM_FOR_REQUEST = 7;
    /**
     * User group ids. menu_h_init compares Jalderex_Lib.User.get_user_group_id() with
     * PROJECT_CODE_WORKER to choose between the ads screen and the request screen.
     */
    public static final int PROJECT_CODE_WORKER = 2;
    public static final int PROJECT_CODE_CUSTOMER = 3;

    /**
     * Request-type codes, passed as strings to Jalderex_Lib.Internet.Data_Request, as
     * check_new_request does with CHECK_NEW_REQUEST_AND_UPDATE_LOCATION. Every value in this list
     * is distinct, and the list is not in value order, so check the whole list before adding a
     * code.
     */
    public static final String REQUEST_SAVE_SETTINGS = "0x3FE";
    public static final String REQUEST_INIT_SYNC_APP = "0x400";
    public static final String REQUEST_INTRODUCTION = "0x401";
    public static final String REQUEST_ENTER_REQUEST = "0x402";
    public static final String REQUEST_PROCEED = "0x40B";
    public static final String REQUEST_CANCEL = "0x40E";
    public static final String REQUEST_ACTIVATE = "0x403";
    public static final String REQUEST_SIGNIN = "0x404";
    public static final String REQUEST_SAVE_PROFILE = "0x405";
    public static final String REQUEST_HISTORY = "0x406";
    public static final String REQUEST_RATING = "0x407";
    public static final String REQUEST_SAVE_REQUEST = "0x408";
    public static final String REQUEST_CHECK_DISCOUNT_CODE = "0x40A";
    public static final String REQUEST_LOAD_REQUEST = "0x409";
    public static final String REQUEST_INFO = "0x40D";
    public static final String REQUEST_PAGE = "0x40F";
    public static final String REQUEST_LIBRARY = "0x430";
    public static final String REQUEST_LOAD_ALL_CITY = "0x410";
    public static final String REQUEST_LOAD_ALL_CATEGORY = "0x411";
    public static final String REQUEST_ADS_VIEW_CATEGORY = "0x412";
    public static final String REQUEST_ADS_USER_LIST = "0x413";
    public static final String REQUEST_ADS_VIEW_ITEM = "0x414";
    public static final String REQUEST_ADS_SAVE = "0x415";
    public static final String REQUEST_ADS_DELETE = "0x416";
    public static final String REQUEST_NEWS_IMPORTANT = "0x417";
    public static final String REQUEST_NEWS = "0x418";
    public static final String REQUEST_NEWS_ITEM_VIEW = "0x419";
    public static final String REQUEST_NEWS_COMMENT = "0x41A";
    public static final String REQUEST_NEWS_COMMENT_SAVE = "0x41B";
    public static final String REQUEST_SEARCH = "0x41C";
    public static final String REQUEST_SOCIAL_MEDIA = "0x41D";
    public static final String REQUEST_SHOP_PRODUCT_FEATURE = "0x420";
    public static final String REQUEST_SHOP_PRODUCT = "0x41F";
    public static final String REQUEST_SHOP_PRODUCT_COMMENT = "0x421";
    public static final String REQUEST_SHOP_PRODUCT_COMMENT_SAVE = "0x422";
    public static final String REQUEST_SHOP_PRODUCT_FAVORITES_ADD = "0x423";
    public static final String REQUEST_SHOP_PRODUCT_SAVE_RATE = "0x424";
    public static final String REQUEST_SHOP_ORDER_INFO = "0x425";
    public static final String REQUEST_SHOP_CATEGORY = "0x426";
    public static final String REQUEST_SHOP_CATEGORY_FILTER = "0x427";
    public static final String REQUEST_SHOP_FAVORITES = "0x428";
    public static final String REQUEST_SHOP_FAVORITES_DELETE = "0x429";
    public static final String REQUEST_SHOP_ORDERS = "0x42A";
    public static final String REQUEST_SHOP_HOME_PAGE = "0x42B";
    public static final String REQUEST_SHOP_BRANDS = "0x42D";
    public static final String REQUEST_SHOP_BRAND = "0x42E";
    public static final String REQUEST_SHOP_ORDER_SAVE = "0x42F";
    public static final String CHECK_NEW_REQUEST_AND_UPDATE_LOCATION = "0x40C";


    /**
     * Mutable project settings with defaults. project_website_url is what the share entry of the
     * drawer menu sends.
     */
    public static String project_title = "Sampleco";
    public static String telegram_channel = "sampleco";
    public static String instagram_page = "sampleco";
    public static String project_website = "Sampleco.example";
    public static String project_website_url = "http://www.sampleco.example";
    public static String project_phone = "0900-0000000";
    public static String slideshow_title = "SAMPLECO";
    public static boolean is_auth_with_sms_active = false;
    public static boolean is_active_notification = true;

    /**
     * Read by Color.parseColor, so it may be "#rrggbb" or "#aarrggbb". The default has an alpha
     * byte.
     */
    public static String bg_color = "#ffffffff";

    // "#rrggbb", as the server sends it: the bar's colour box gets it through hex_rgb_to_argb.
    public static String menu_h_bg_color = "#dddddd";
    /**
     * 1 puts the bar at the top, 2 at the bottom, 3 hides it. Any other value leaves the bar's
     * layout rules and the content padding as they were.
     */
    public static int menu_h_position = 2;
    /**
     * Unlike menu_h_bg_color, this goes straight to Color.parseColor, so it may carry an alpha
     * byte.
     */
    public static String menu_v_bg_color = "#ffffffff";
    /**
     * 1 opens the drawer from the right, 2 from the left, 3 locks it closed. open_menu_v does
     * nothing for 3 or for any other value.
     */
    public static int menu_v_position = 1;
    /**
     * Last badge state received from the server. It is static so a screen built later starts with
     * the badge hidden when no request is pending.
     */
    private static boolean is_new_request;
    /**
     * One updater per process. menu_h_init_new_star creates and starts it only while this is null,
     * so later screens reuse the running polling chain.
     */
    private static UIUpdater_New_Request ui_updater_new_star;

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static void init(Context context) {
        // Passes no activity, so only the background, status bar and horizontal bar are set up.
        // The drawer block is skipped.
        init(context, null);
    }

    public static void init(Context context, FragmentActivity activity) {
        // Default form: applies both the background colour and the menu colour.
        init(context, activity, true, true);
    }

    /**
     * Views are looked up on Jalderex_Lib.curr_activity, not on the activity argument, so
     * curr_activity must already be the screen being set up. Any exception, including a bad colour
     * string or a missing bar item, ends the rest of the method in the catch below. The drawer is
     * then left unconfigured.
     */
    public static void init(Context context, FragmentActivity activity, boolean set_bg_color, boolean set_menu_color) {
        try {
            // Bar height in dp, converted to pixels once. It is used as the top or bottom padding
            // of the content so the bar does not cover it.
            int menu_h_height_dp = 80;
            int menu_h_height_px = Jalderex_Lib.Android.dp_to_px(menu_h_height_dp, context);

            //////////////////////////////////////////////////////////////////////////////////////////////
            //Set Background

            if (set_bg_color) {
                // The bg view is optional. Layouts without it keep their own background.
                View bg_view = Jalderex_Lib.curr_activity.findViewById(R.id.bg);
                if (bg_view != null) {
                    bg_view.setBackgroundColor(Color.parseColor(bg_color));
                }
            }

            // setStatusBarColor exists only from Lollipop on. With set_menu_color false the status
            // bar is black. menu_h_bg_color is "#rrggbb", which parseColor accepts directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = Jalderex_Lib.curr_activity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor(set_menu_color ? menu_h_bg_color : "#000000"));
            }

            int iv_menu_top_logo_size = Jalderex_Lib.Android.dp_to_px(40, Jalderex_Lib.curr_activity.getApplicationContext());

            View content_view = Jalderex_Lib.curr_activity.findViewById(R.id.content);
            View menu_h_view = Jalderex_Lib.curr_activity.findViewById(R.id.menu_h);
            View menu_h_color_box_view = Jalderex_Lib.curr_activity.findViewById(R.id.menu_h_color_box);

            LinearLayout ll_menu_h_0 = (LinearLayout) Jalderex_Lib.curr_activity.findViewById(R.id.ll_menu_h_0);
            LinearLayout ll_menu_h_1 = (LinearLayout) Jalderex_Lib.curr_activity.findViewById(R.id.ll_menu_h_1);
            LinearLayout ll_menu_h_2 = (LinearLayout) Jalderex_Lib.curr_activity.findViewById(R.id.ll_menu_h_2);
            LinearLayout ll_menu_h_3 = (LinearLayout) Jalderex_Lib.curr_activity.findViewById(R.id.ll_menu_h_3);
            LinearLayout ll_menu_h_4 = (LinearLayout) Jalderex_Lib.curr_activity.findViewById(R.id.ll_menu_h_4);

            if (menu_h_view != null) {

                // Fonts are applied even when the bar is about to be hidden.
                Jalderex_Lib.UI.set_font((ViewGroup) menu_h_view);
                // Position 3 removes the bar and the content padding, so content fills the screen.
                if (menu_h_position == 3) {
                    if (content_view != null) {
                        content_view.setPadding(0, 0, 0, 0);
                    }
                    menu_h_view.setVisibility(View.GONE);
                } else {
                    // The colour box gets the menu colour made fully opaque, for example "#dddddd"
                    // becomes "#FFdddddd". Without set_menu_color it is fully transparent.
                    // menu_h_color_box_view must exist whenever menu_h_view does, or the catch
                    // ends init.
                    menu_h_color_box_view.setBackgroundColor(Color.parseColor(set_menu_color ? hex_rgb_to_argb(menu_h_bg_color) : "#00000000"));
                    RelativeLayout.LayoutParams menu_h_params = (RelativeLayout.LayoutParams) menu_h_view.getLayoutParams();
                    RelativeLayout.LayoutParams menu_h_color_box_params = (RelativeLayout.LayoutParams) menu_h_color_box_view.getLayoutParams();
                    switch (menu_h_position) {
                        case 1:
                            // The opposite rule is removed, so a RelativeLayout that was aligned
                            // to the bottom by its layout moves cleanly to the top.
                            menu_h_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            menu_h_params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            menu_h_color_box_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            menu_h_color_box_params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            if (content_view != null) {
                                // Top bar: content is pushed down by the bar height.
                                content_view.setPadding(0, menu_h_height_px, 0, 0);
                            }

                            // Only the top position re-aligns the five items to the top centre. A
                            // missing item throws and ends init here.
                            set_menu_h_item_setup(ll_menu_h_0);
                            set_menu_h_item_setup(ll_menu_h_1);
                            set_menu_h_item_setup(ll_menu_h_2);
                            set_menu_h_item_setup(ll_menu_h_3);
                            set_menu_h_item_setup(ll_menu_h_4);
                            break;

                        case 2:
                            // Bottom bar: the mirror of case 1, with padding at the bottom instead
                            // of the top. Item gravity is left as in the layout.
                            menu_h_params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                            menu_h_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            menu_h_color_box_params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                            menu_h_color_box_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            if (content_view != null) {
                                content_view.setPadding(0, 0, 0, menu_h_height_px);
                            }
                            break;
                    }
                    // The edited params are set back so the new alignment rules take effect on the
                    // next layout pass.
                    menu_h_color_box_view.setLayoutParams(menu_h_color_box_params);
                    menu_h_view.setLayoutParams(menu_h_params);
                }
            }

            //////////////////////////////////////////////////////////////////////////////////////////////

            if (activity != null) {
                //////////////////////////////////////////////////////////////////////////////////////////////
                //Set Menu Vertical
                LinearLayout menu_v_main_box = ((LinearLayout) Jalderex_Lib.curr_activity.findViewById(R.id.menu_v_main_box));
                if (menu_v_main_box != null) {
                    // Background colour of the drawer contents. It is applied even when the drawer
                    // is then locked.
                    menu_v_main_box.setBackgroundColor(Color.parseColor(menu_v_bg_color));
                }

                NavigationDrawerFragment navigationDrawerFragment = (NavigationDrawerFragment)
                        activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

                // Position 3 keeps the drawer closed and does not call setUp, so the fragment is
                // never wired to the DrawerLayout.
                if (menu_v_position == 3) {
                    DrawerLayout drawer_layout = ((DrawerLayout) Jalderex_Lib.curr_activity.findViewById(R.id.drawer_layout));
                    drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    if (navigationDrawerFragment != null) {
                        // setUp receives the DrawerLayout from the activity argument, while the
                        // other lookups use curr_activity.
                        navigationDrawerFragment.setUp(
                                R.id.navigation_drawer,
                                (DrawerLayout) activity.findViewById(R.id.drawer_layout));
                        // Fixed 250dp drawer width at full height. The gravity below decides which
                        // edge it slides from.
                        int menu_v_width_px = Jalderex_Lib.Android.dp_to_px(250, context);
                        DrawerLayout.LayoutParams layoutParams = new DrawerLayout.LayoutParams(menu_v_width_px, ViewGroup.LayoutParams.MATCH_PARENT);
                        // Values other than 1 and 2 leave the gravity unset on the new params.
                        switch (menu_v_position) {
                            case 1:
                                layoutParams.gravity = Gravity.RIGHT;
                                break;
                            case 2:
                                layoutParams.gravity = Gravity.LEFT;
                                break;
                        }
                        navigationDrawerFragment.getView().setLayoutParams(layoutParams);
                    }
                }
            }
            //////////////////////////////////////////////////////////////////////////////////////////////
        } catch (Exception ex) {
            // Errors are reported twice: through the app's own logger and to standard error.
            Jalderex_Lib.Android.echo_stack_trace(ex);
            ex.printStackTrace();
        }
    }

////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static String hex_rgb_to_argb(String hex_color) {
        return "#FF" + hex_color.substring(1, 3) + hex_color.substring(3, 5) + hex_color.substring(5, 7);
    }

    /**
     * Sets both the item's own gravity for its children and its gravity inside the parent, so the
     * icon and label sit at the top centre of a top bar. A null argument throws.
     */
    public static void set_menu_h_item_setup(LinearLayout linearLayout) {
        linearLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        linearLayout.setLayoutParams(layoutParams);
    }

    /**
     * Only stat ids 1, 2 and 3 have a next status; any other (4, done) gets "".
     */
    public static String get_next_request_stat_name(int stat_id) {
        // -1 marks "no resource", so ids without a next status return "" without a resource
        // lookup. For example, stat_id 2 returns the text of request_stat_name_2.
        int name_res_id = -1;
        switch (stat_id) {
            case 1:
                name_res_id = R.string.request_stat_name_1_0;
                break;
            case 2:
                name_res_id = R.string.request_stat_name_2;
                break;
            case 3:
                name_res_id = R.string.request_stat_name_3;
                break;
            default:
                name_res_id = -1;
                break;
        }
        return name_res_id == -1 ? "" : Jalderex_Lib.curr_activity.getResources().getString(name_res_id);
    }

    /**
     * The cart count is refreshed before the bar check, so screens without the bar still get it.
     * Everything after the return needs all five items and their icons present.
     */
    public static void menu_h_init() {
        Activity_Shopping_Cart.display_cart_num();
        final LinearLayout ll_menu_h_0;
        if (Jalderex_Lib.curr_activity.findViewById(R.id.ll_menu_h_0) == null) {
            return;
        }

        // Runs before the click handlers. It hides the badge when nothing is pending and starts
        // polling the first time any screen with the bar opens.
        menu_h_init_new_star();

        // Item 0 opens the side drawer on the side given by menu_v_position.
        ll_menu_h_0 = (LinearLayout) Jalderex_Lib.curr_activity.findViewById(R.id.ll_menu_h_0);
        ll_menu_h_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.equals(ll_menu_h_0)) {
                    Jalderex_Service_Provider_Lib.open_menu_v();
                }
            }
        });

        final LinearLayout ll_menu_h_1 = (LinearLayout) Jalderex_Lib.curr_activity.findViewById(R.id.ll_menu_h_1);
        if (Jalderex_Lib.curr_activity instanceof Activity_Shopping_Cart) {
            // On the screen an item leads to, that item's icon gets the flip animation. The same
            // pattern repeats for items 2, 3 and 4.
            Jalderex_Animation.initFlip((ImageView) Jalderex_Lib.curr_activity.findViewById(R.id.iv_main_h_1));
        }
        ll_menu_h_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.equals(ll_menu_h_1)) {
                    Jalderex_Lib.Android.open_activity(Activity_Shopping_Cart.class);
                }
            }
        });

        final LinearLayout ll_menu_h_2 = (LinearLayout) Jalderex_Lib.curr_activity.findViewById(R.id.ll_menu_h_2);
        if (Jalderex_Lib.curr_activity instanceof Activity_Dashboard) {
            Jalderex_Animation.initFlip((ImageView) Jalderex_Lib.curr_activity.findViewById(R.id.iv_main_h_2));
        }
        ll_menu_h_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.equals(ll_menu_h_2)) {
                    // A tap on the dashboard item does nothing while the dashboard is already
                    // showing, so no duplicate dashboard is opened.
                    if (!(Jalderex_Lib.curr_activity instanceof Activity_Dashboard)) {
                        Jalderex_Lib.Android.open_activity(Activity_Dashboard.class);
                    }
                }
            }
        });

        final LinearLayout ll_menu_h_3 = (LinearLayout) Jalderex_Lib.curr_activity.findViewById(R.id.ll_menu_h_3);
        if (Jalderex_Lib.curr_activity instanceof Activity_Snapp_History) {
            Jalderex_Animation.initFlip((ImageView) Jalderex_Lib.curr_activity.findViewById(R.id.iv_main_h_3));
        }
        ll_menu_h_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.equals(ll_menu_h_3)) {
                    Jalderex_Lib.Android.open_activity(Activity_Snapp_History.class);
                }
            }
        });

        final LinearLayout ll_menu_h_4 = (LinearLayout) Jalderex_Lib.curr_activity.findViewById(R.id.ll_menu_h_4);
        if (Jalderex_Lib.curr_activity instanceof Activity_Snapp_Request) {
            Jalderex_Animation.initFlip((ImageView) Jalderex_Lib.curr_activity.findViewById(R.id.iv_main_h_4));
        }
        ll_menu_h_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.equals(ll_menu_h_4)) {
                    // The group is read at tap time, not when the bar is built, so a sign-in
                    // change applies without rebuilding the bar.
                    if (Jalderex_Lib.User.get_user_group_id() == PROJECT_CODE_WORKER) {
                        Jalderex_Lib.Android.open_activity(Activity_Divar_Ads.class);
                    } else {
                        Jalderex_Lib.Android.open_activity(Activity_Snapp_Request.class);
                    }
                }
            }
        });
    }

    /**
     * Only hides the badge. When is_new_request is true the view keeps its layout visibility,
     * which is shown only if the layout makes it visible.
     */
    private static void menu_h_init_new_star() {
        View tv_new_request = Jalderex_Lib.curr_activity.findViewById(R.id.tv_new_request);
        if (tv_new_request != null) {
            if (!is_new_request) {
                tv_new_request.setVisibility(View.GONE);
            }
        }

        if (ui_updater_new_star == null) {
            // The check runs on the main looper every CHECK_NEW_REQUEST_TIME ms. Because the
            // updater is static and never stopped here, polling continues across every screen
            // change.
            ui_updater_new_star = new UIUpdater_New_Request(
                    new Runnable() {
                        @Override
                        public void run() {
                            check_new_request();
                        }
                    },
                    CHECK_NEW_REQUEST_TIME);
            // Start updates
            ui_updater_new_star.startUpdates();
        }
    }

    /**
     * Sends the last known latitude and longitude as decimal strings, for example "35.7" and
     * "51.4", with the check code. The reply goes to Has_New_Request_Response, which sets the
     * badge.
     */
    public static void check_new_request() {
        LatLng last_known_location = Activity_Snapp_Request.get_user_location();
        new Jalderex_Lib.Internet.Data_Request(new Has_New_Request_Response(), CHECK_NEW_REQUEST_AND_UPDATE_LOCATION, last_known_location.latitude + "", last_known_location.longitude + "").request();
    }

    /**
     * Repeats a task on the main thread at a fixed delay, by having the task repost itself after
     * each run.
     */
    public static class UIUpdater_New_Request {
        private Runnable mStatusChecker;
        /**
         * Default delay of 5000 ms, used only by the single-argument constructor.
         */
        private int UPDATE_INTERVAL = 5000;
        /**
         * Bound to the main looper, so every run after the first happens on the UI thread,
         * whichever thread created the updater.
         */
        private Handler mHandler = new Handler(Looper.getMainLooper());

        public UIUpdater_New_Request(final Runnable uiUpdater, int intervalMillis) {
            UPDATE_INTERVAL = intervalMillis;
            init(uiUpdater);
        }

        public UIUpdater_New_Request(final Runnable uiUpdater) {
            init(uiUpdater);
        }

        /**
         * Builds the checker only; startUpdates runs it first, so there is one chain.
         */
        private void init(final Runnable uiUpdater) {
            mStatusChecker = new Runnable() {
                @Override
                public void run() {
                    if (uiUpdater != null) {
                        uiUpdater.run();
                    }
                    if (mHandler != null) {
                        // The repost comes after the task, so the delay counts from the end of one
                        // run to the start of the next. An exception thrown by the task skips the
                        // repost and ends the chain.
                        mHandler.postDelayed(this, UPDATE_INTERVAL);
                    }
                }
            };
        }

        /**
         * Each call starts another self-reposting chain, so calling it twice doubles the check
         * rate.
         */
        public synchronized void startUpdates() {
            if (mStatusChecker != null) {
                mStatusChecker.run();
            }
        }

        /**
         * Removes only the pending post. A run already in progress still reposts itself when it
         * finishes.
         */
        public synchronized void stopUpdates() {
            if (mHandler != null)
                mHandler.removeCallbacks(mStatusChecker);
        }
    }

    /**
     * Treats the reply as a flag: "1", after trimming, shows the badge, and any other text hides
     * it.
     */
    public static class Has_New_Request_Response implements Jalderex_Lib.OnTaskCompleted {
        @Override
        public void onTaskCompleted(String response) {
            try {
                menu_h_set_visible_new_star(response.trim().equals("1"));
            } catch (Exception ex) {
                ex.printStackTrace();
                Jalderex_Lib.Android.echo_stack_trace(ex);
                Jalderex_Lib.Android.log_file(response);
            }
        }
    }

    /**
     * Stores the flag before touching the view, so it survives even when the current screen has no
     * badge. A positive reply plays the sound each time it arrives while the badge is on screen,
     * which is every 90 seconds while a request is pending.
     */
    public static void menu_h_set_visible_new_star(boolean is_visible) {
        is_new_request = is_visible;
        View tv_new_request = Jalderex_Lib.curr_activity.findViewById(R.id.tv_new_request);
        if (tv_new_request != null) {
            if (is_visible) {
                new Jalderex_Lib.Audio_Player().play(R.raw.new_request);
            }
            tv_new_request.setVisibility(is_visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Mirrors the gravity chosen in init: 1 opens from the right and 2 from the left. For 3 or any
     * other value nothing opens. A screen without drawer_layout throws.
     */
    public static void open_menu_v() {
        DrawerLayout drawer_layout = ((DrawerLayout) Jalderex_Lib.curr_activity.findViewById(R.id.drawer_layout));
        switch (menu_v_position) {
            case 1:
                drawer_layout.openDrawer(Gravity.RIGHT);
                break;
            case 2:
                drawer_layout.openDrawer(Gravity.LEFT);
                break;
        }
    }

    /**
     * A missing navigation fragment is ignored through the NullPointerException catch, so screens
     * without a drawer can call this safely.
     */
    public static void reload_menu_v() {
        try {
            FragmentActivity activity = (FragmentActivity) Jalderex_Lib.curr_activity;
            NavigationDrawerFragment navigationDrawerFragment = (NavigationDrawerFragment)
                    activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
            navigationDrawerFragment.reload();
        } catch (NullPointerException ex) {

        }
    }

    /**
     * Index order must match the order of the drawer's entries. Indices outside 0 to 8 do nothing.
     */
    public static void menu_v_click(int index) {
        switch (index) {
            case 0:
                Jalderex_Lib.Android.open_activity(Activity_Search.class);
                break;
            case 1:
                Jalderex_Lib.Android.open_activity(Activity_Page.class, "about-us");
                break;
            case 2:
                Jalderex_Lib.Android.open_activity(Activity_Page.class, "contact-us");
                break;
            case 3:
                // Shares the site URL as plain text through the system share sheet.
                Jalderex_Lib.Internet.Opener.open_share_android_dialog_text(project_website_url);
                break;
            case 4:
                Jalderex_Lib.Android.open_activity(Activity_Social_Media.class);
                break;
            case 5:
                Jalderex_Lib.Android.open_activity(Activity_Introduction.class);
                break;
            case 6:
                // Tips are cleared first, so the dashboard that opens next shows them again.
                Jalderex_Lib.clear_app_tips_display();
                Jalderex_Lib.Android.open_activity(Activity_Dashboard.class);
                break;
            case 7:
                Jalderex_Lib.Android.open_activity(Activity_Settings.class);
                break;
            case 8:
                // Entry 8 toggles: it signs a signed-in user out, and opens the user screen
                // otherwise.
                if (Jalderex_Lib.User.is_signin()) {
                    Activity_User.logout(true);
                } else {
                    Jalderex_Lib.Android.open_activity(Activity_User.class);
                }
                break;
        }
    }

    public static void menu_top_init(boolean is_logo) {
        // Short form: no share or download button, no share link, and the top bar keeps its layout
        // background.
        menu_top_init(is_logo, false, false, null, null);
    }


    /**
     * is_logo shows the logo and hides the back button; false shows the back button and hides the
     * logo.
     */
    public static void menu_top_init(
            boolean is_logo,
            boolean is_share_button,
            boolean is_download_button,
            final String share_link,
            String bg_color) {
        // Every id used below must exist in the layout. There is no null check, so a missing one
        // throws to the caller.
        if (is_logo) {
            Jalderex_Lib.curr_activity.findViewById(R.id.iv_menu_top_back).setVisibility(View.GONE);
        } else {
            Jalderex_Lib.curr_activity.findViewById(R.id.iv_menu_top_logo).setVisibility(View.GONE);
        }

        // Download visibility is set both ways, while share is only ever hidden. Its shown state
        // comes from the layout.
        if (is_download_button) {
            Jalderex_Lib.curr_activity.findViewById(R.id.iv_menu_top_download).setVisibility(View.VISIBLE);
        } else {
            Jalderex_Lib.curr_activity.findViewById(R.id.iv_menu_top_download).setVisibility(View.GONE);
        }

        if (!is_share_button) {
            Jalderex_Lib.curr_activity.findViewById(R.id.iv_menu_top_share).setVisibility(View.GONE);
        }

        if (bg_color != null) {
            // A null bg_color leaves the layout background. Otherwise the colour is parsed by
            // Color.parseColor, so "#aarrggbb" also works.
            Jalderex_Lib.curr_activity.findViewById(R.id.ll_menu_top_box).setBackgroundColor(Color.parseColor(bg_color));
        }

        // Handlers are attached even to hidden views. Back reads curr_activity at tap time, so it
        // closes whichever screen is current.
        Jalderex_Lib.curr_activity.findViewById(R.id.iv_menu_top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jalderex_Lib.curr_activity.finish();
            }
        });

        Jalderex_Lib.curr_activity.findViewById(R.id.iv_menu_top_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jalderex_Lib.Android.open_activity(Activity_Settings.class);
            }
        });

        // share_link is captured when this method runs. With the short form it is null, though
        // that button is then hidden.
        Jalderex_Lib.curr_activity.findViewById(R.id.iv_menu_top_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jalderex_Lib.Internet.Opener.open_share_android_dialog_text(share_link);
            }
        });

        Jalderex_Lib.curr_activity.findViewById(R.id.iv_menu_top_shopping_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jalderex_Lib.Android.open_activity(Activity_Shopping_Cart.class);
            }
        });

        // Search and shopping cart always get handlers. Their visibility comes from the layout
        // alone.
        Jalderex_Lib.curr_activity.findViewById(R.id.iv_menu_top_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jalderex_Lib.Android.open_activity(Activity_Search.class);
            }
        });
    }
}
