/*
 * Shows one brand's page: a header with the title, an optional description and a six-image
 * slideshow, then the brand's products, loaded page by page as the user scrolls. onCreate reads
 * the brand id from the launching intent's "key" extra and calls init. init shows the spinner,
 * creates a fresh More_Loader and sends the first request, and the scroll listener sends later
 * ones. The brand id and the loader live in static fields so the static Response_Shop_Brand can
 * read them, and each reply appends rows of two products. onRestart copies this screen's own id
 * and loader back into the statics, because another brand screen launched on top overwrites them.
 */
package jalderex.activity.shopping;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalderex.activity.R;
import jalderex.com.Jalderex_Lib;
import jalderex.com.Jalderex_Service_Provider_Lib;
import jalderex.com.NavigationDrawerFragment;
import jalderex.com.jalderex_module.Jalderex_Animation;
import jalderex.com.jalderex_module.Jalderex_ScrollView;
import jalderex.com.jalderex_module.Jalderex_Shop;
import jalderex.com.jalderex_module.Jalderex_Slideshow;

import java.util.ArrayList;

/**
 * Implements the drawer callback only to forward menu picks to
 * Jalderex_Service_Provider_Lib.menu_v_click.
 */
public class Activity_Shop_Brand extends ActionBarActivity implements
        NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Static so the static response handler and send_request share it. onCreate resets it on every
     * launch, and onRestart puts this screen's own brand back.
     */
    private static String brand_id = "";

    /**
     * Holds the paging state for the product list. It is static because the static
     * Response_Shop_Brand reads it. init replaces it on every launch, and onRestart puts this
     * screen's own loader back.
     */
    private static Jalderex_Lib.More_Loader more_loader = null;

    /** This screen's own brand and loader, for onRestart. */
    private String own_brand_id;
    private Jalderex_Lib.More_Loader own_more_loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_brand);

        // powerfull init
        Jalderex_Lib.UI.init_without_action_bar(this, getSupportActionBar());
        Jalderex_Service_Provider_Lib.init(getApplicationContext(), this);
        Jalderex_Service_Provider_Lib.menu_h_init();

        // set_font
        Jalderex_Lib.UI.set_font((ViewGroup) Jalderex_Lib.curr_activity
                .findViewById(R.id.bg));

        // after load menu ribbon
        Jalderex_Service_Provider_Lib.menu_top_init(false);

        // Cleared before reading the extras so that a launch without extras does not inherit the
        // brand of the screen that last set this static.
        brand_id = "";
        Bundle param_list = getIntent().getExtras();
        if (param_list != null) {
            brand_id = param_list.getString("key");
        }
        // Kept per instance, so that onRestart can copy it back into the shared static.
        own_brand_id = brand_id;

        // init_call
        init();
    }// onCreate

    /**
     * Must run after setContentView, because it looks up content, loading and bsv in this layout.
     * The first two lookups go through Jalderex_Lib.curr_activity, so they read whichever activity
     * that field names at this point.
     */
    private void init() {
        Jalderex_Lib.curr_activity.findViewById(R.id.content)
                .setVisibility(View.GONE);
        Jalderex_Lib.curr_activity.findViewById(R.id.loading).setVisibility(
                View.VISIBLE);
        Jalderex_Animation.initRotation((ImageView) Jalderex_Lib.curr_activity
                .findViewById(R.id.loading));

        // A new loader starts last_id at its initial value, and the response takes that as the
        // sign that the header values (title, description and pager ids) come first in the reply.
        more_loader = new Jalderex_Lib.More_Loader(false);
        // Saved right after creation so that onRestart restores the same object the pending
        // reply's handler was built with.
        own_more_loader = more_loader;

        // The first page is requested before the scroll listener exists, so it does not wait for
        // any scrolling.
        send_request();

        // more
        final Jalderex_ScrollView bsv_bg = (Jalderex_ScrollView) findViewById(R.id.bsv);
        bsv_bg.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener() {

                    public void onScrollChanged() {
                        // Scroll events keep firing while the view sits at its end; the allow flag
                        // checked in send_request turns every call after the first into a no-op
                        // until a reply sets the flag again.
                        if (bsv_bg.is_scroll_end()) {
                            send_request();
                        }

                    }
                });

    }// init

    /**
     * Requests the next page for brand_id and passes get_last_id as last_product_index; the reply
     * goes to a new Response_Shop_Brand.
     */
    private void send_request() {
        // Only one request may be in flight at a time. The flag is cleared before the request and
        // set again by the response only when it carried products or was dropped.
        if (!more_loader.is_allow_load_more()) { // load_more
            return;
        }
        more_loader.set_allow_load_more(false);

        Jalderex_Lib.Android.echo(Jalderex_Lib.curr_activity.getApplicationContext()
                .getResources().getString(R.string.loading));

        // The handler is built here, so its screen and loader fields record the activity and
        // loader that are current at the moment of sending.
        new Jalderex_Lib.Internet.Data_Request_Ex(new Response_Shop_Brand()).add_param_data(
                "param0", Jalderex_Service_Provider_Lib.REQUEST_SHOP_BRAND).add_param_data("brand_id", "" + brand_id)
                .add_param_data("last_product_index",
                        "" + more_loader.get_last_id()).request();
    }// send_request

    /**
     * Static, so it reaches views only through Jalderex_Lib.curr_activity. It draws only while the
     * screen that sent the request is the current one.
     */
    public static class Response_Shop_Brand implements Jalderex_Lib.OnTaskCompleted {
        // the screen that asked, and its loader
        private final Activity screen = Jalderex_Lib.curr_activity;
        /**
         * Both fields are bound once at construction; is_reply_dropped is asked about this loader
         * together with the captured screen.
         */
        private final Jalderex_Lib.More_Loader loader = more_loader;

        /**
         * Decodes the reply into a flat list of strings and appends its contents to R.id.content.
         * On the first page the list opens with eight header values, and after them every value
         * belongs to a seven-value product record.
         */
        public void onTaskCompleted(String all_data) {
            // A reply that comes while another screen is in front is dropped; its screen can ask
            // for that page again when it returns.
            if (loader.is_reply_dropped(screen)) return;
            try {
                Log.d(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>",
                        "Response_Shop_Brand : " + all_data);

                // Swaps the spinner for the content on every reply, so later pages leave the
                // content shown.
                Jalderex_Lib.curr_activity.findViewById(R.id.content)
                        .setVisibility(View.VISIBLE);
                Jalderex_Lib.curr_activity.findViewById(R.id.loading)
                        .setVisibility(View.GONE);

                // decode_data
                ArrayList<String> data_list = Jalderex_Lib.Json.decode(all_data);

                // result_data base declare
                Context curr_context = Jalderex_Lib.curr_activity
                        .getApplicationContext();
                int too_small = Jalderex_Lib.Android.dp_to_px(1, curr_context);
                int small = Jalderex_Lib.Android.dp_to_px(2, curr_context);
                int mid = Jalderex_Lib.Android.dp_to_px(4, curr_context);
                int big = Jalderex_Lib.Android.dp_to_px(5, curr_context);
                int be = Jalderex_Lib.Android.dp_to_px(8, curr_context);
                int too_be = Jalderex_Lib.Android.dp_to_px(24, curr_context);
                int too_too_be = Jalderex_Lib.Android.dp_to_px(150, curr_context);

                int color_for_title = Jalderex_Lib.curr_activity.getResources()
                        .getColor(R.color.text);
                int color_for_info = Jalderex_Lib.curr_activity.getResources()
                        .getColor(R.color.text_lite);
                int color_for_action = Jalderex_Lib.curr_activity.getResources()
                        .getColor(R.color.app_color);

                int count = 0;
                // A last_id still at its initial value means no product has been counted yet, so
                // this reply is the first page and carries the header.
                if (more_loader.get_last_id() == more_loader
                        .get_init_id_val()) {
                    /* info 0,1 */
                    int i = 0;
                    String brand_title = data_list.get(i++).trim();
                    String brand_desc = data_list.get(i++).trim();
                    ((TextView) Jalderex_Lib.curr_activity
                            .findViewById(R.id.tv_brand_title))
                            .setText(brand_title);
                    // An empty description hides its view instead of leaving a blank line; the
                    // else branch sets it VISIBLE again.
                    if (brand_desc.isEmpty()) {
                        Jalderex_Lib.curr_activity.findViewById(R.id.tv_brand_desc)
                                .setVisibility(View.GONE);
                    } else {
                        Jalderex_Lib.curr_activity.findViewById(R.id.tv_brand_desc)
                                .setVisibility(View.VISIBLE);
                        ((TextView) Jalderex_Lib.curr_activity
                                .findViewById(R.id.tv_brand_desc))
                                .setText(brand_desc);
                    }

                    String pager_id_0 = data_list.get(i++).trim();
                    String pager_id_1 = data_list.get(i++).trim();
                    String pager_id_2 = data_list.get(i++).trim();
                    String pager_id_3 = data_list.get(i++).trim();
                    String pager_id_4 = data_list.get(i++).trim();
                    String pager_id_5 = data_list.get(i++).trim();

                    // pager param
                    @SuppressWarnings("rawtypes")
                    Class[] list_activity_list = new Class[]{
                            Activity_Shop_Category.class,
                            Activity_Shop_Category.class,
                            Activity_Shop_Category.class,
                            Activity_Shop_Category.class,
                            Activity_Shop_Category.class,
                            Activity_Shop_Category.class};
                    // The six pager ids are matched by position with list_activity_list, so each
                    // slide has an Activity_Shop_Category entry and its own id.
                    String[] pager_param = new String[]{pager_id_0, pager_id_1,
                            pager_id_2, pager_id_3, pager_id_4, pager_id_5};
                    // Six slides for this brand, two fifths of the screen high; on a screen 1920
                    // px tall that is 1920 * 2 / 5 = 768 px.
                    new Jalderex_Slideshow(6, brand_id, "banner",
                            "img/share/shop_brand_banner/", false, "jpg", 0,
                            "_", Jalderex_Lib.Android.get_screen_height() * 2 / 5,
                            false, list_activity_list, pager_param);
                    // Two text values plus six pager ids leave i at 8, where the first product
                    // record starts.
                    count = i; // 8, init skip
                }// init

                LinearLayout bg_ll = (LinearLayout) Jalderex_Lib.curr_activity
                        .findViewById(R.id.content);

                LinearLayout ll = null;
                // Loading is turned back on only if values remain after the header. A reply with
                // no products leaves the flag false, so scrolling sends no more requests and the
                // list ends there.
                if (count < data_list.size()) {
                    more_loader.set_allow_load_more(true);
                }
                // products come in groups of 7 values, two per row
                int product_index = 0;
                // Reads seven values per product: id, name, old price, price, rating sum, rating
                // count and order count. A tail shorter than seven values makes get throw, and a
                // non-numeric rating makes parseInt throw. Both cases end in the catch, and the
                // products already added stay on screen.
                for (int i = count; i < data_list.size(); i += 7) {
                    // 0x42E

                    int num = 0;
                    String id = data_list.get(i + num++).trim();
                    String name = data_list.get(i + num++).trim();
                    String old_price = data_list.get(i + num++).trim();
                    String price = data_list.get(i + num++).trim();
                    int rating_sum = Integer.parseInt(data_list.get(i + num++).trim());
                    int rating_count = Integer.parseInt(data_list.get(i + num++)
                            .trim());
                    String order_count = data_list.get(i + num++).trim();

                    // update last_id
                    more_loader
                            .update_last_id(more_loader.get_last_id() + 1);

                    // A new row starts at each even index, so products fill rows in pairs.
                    // product_index restarts at 0 on each reply, so a page of 3 products ends in a
                    // half-filled row and the next page opens a new row.
                    if (product_index % 2 == 0) {
                        ll = new LinearLayout(curr_context);
                        ll.setOrientation(LinearLayout.HORIZONTAL);
                        ll.setGravity(Gravity.TOP | Gravity.CENTER); // set to
                        // middle
                        ll.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);
                        // Gives the row two weight units to share between the products that
                        // add_product puts into it.
                        ll.setWeightSum(2);

                        ll.setPadding(mid, mid, mid, mid);
                        ll.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        ((LinearLayout.LayoutParams) ll.getLayoutParams()).gravity = Gravity.TOP
                                | Gravity.CENTER;
                        bg_ll.addView(ll);
                    }// if (product_index % 2 == 0) {

                    // shop_product_add
                    Jalderex_Shop.add_product(ll, id, old_price, price, name,
                            order_count, rating_sum,
                            rating_count, 0);

                    product_index++;
                }// i

                // Fonts are applied again because the views added above did not exist when
                // onCreate called set_font.
                Jalderex_Lib.UI.set_font((ViewGroup) Jalderex_Lib.curr_activity
                        .findViewById(R.id.bg));
            } catch (Exception e) {
                // Any decode, index or parse error stops drawing for this reply, and log_file
                // writes out the raw reply text.
                e.printStackTrace();
                Jalderex_Lib.Android.echo_stack_trace(e);
                Jalderex_Lib.Android.log_file(all_data);
            }
        }// onTaskCompleted
    }// class Response

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        Jalderex_Service_Provider_Lib.menu_v_click(position);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Static handlers and requests reach views through curr_activity, so a screen that comes
        // to the front makes itself the target.
        Jalderex_Lib.curr_activity = this;
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Jalderex_Lib.curr_activity = this;
        // Another Activity_Shop_Brand launched on top overwrote the statics. Putting this screen's
        // own values back makes later scroll requests and replies use its brand and paging state.
        brand_id = own_brand_id;
        more_loader = own_more_loader;
        // a first page dropped while another screen was on top is asked for again
        if (more_loader.get_last_id() == more_loader.get_init_id_val()) send_request();
    }

}
