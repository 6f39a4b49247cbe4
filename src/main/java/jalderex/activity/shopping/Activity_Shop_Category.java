/*
 * Shows a shop category page that is filled from a server reply and extended by infinite
 * scrolling. init clears the content, shows a rotating loading image and calls send_request.
 * send_request posts the category id, the current sort label, the filter selections held in
 * Activity_Shop_Category_Filter and a paging index; reaching the end of the bg scroll view asks
 * again. The static Response_Shop_Category callback decodes the reply into a flat list of strings
 * and builds views into whichever activity curr_activity points at, which is why category_id,
 * sort_by and more_loader are static and why onResume, onRestart and onActivityResult set
 * curr_activity to this. The first page carries a header, an optional countdown, a banner
 * slideshow and a sub-category grid, and any page may carry product records laid out two per row.
 */
package jalderex.activity.shopping;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import jalderex.activity.R;
import jalderex.com.Jalderex_Lib.Android;
import jalderex.com.Jalderex_Lib.Internet.Data_Request_Ex;
import jalderex.com.Jalderex_Lib.OnTaskCompleted;
import jalderex.com.Jalderex_Lib.UI;
import jalderex.com.Jalderex_Service_Provider_Lib;
import jalderex.com.NavigationDrawerFragment;
import jalderex.com.jalderex_module.Jalderex_Animation;
import jalderex.com.jalderex_module.Jalderex_ScrollView;
import jalderex.com.jalderex_module.Jalderex_Shop;
import jalderex.com.jalderex_module.Jalderex_Slideshow;

import java.util.ArrayList;

import static jalderex.com.Jalderex_Lib.curr_activity;

public class Activity_Shop_Category extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Paging state shared with the static response callback: it gates send_request and counts the
     * products loaded so far, which becomes last_product_index in the next request.
     */
    private static jalderex.com.Jalderex_Lib.More_Loader more_loader = null;
    /**
     * Key of the shown category, read from the intent's "key" extra on every init; "-1" or empty
     * is treated as the root listing, which hides the filter button and uses the root banner set.
     */
    private static String category_id = "";
    /**
     * Current sort label, sent as sort_by and used to preselect the spinner; being static, it
     * survives the activity refresh that a sort change triggers.
     */
    public static String sort_by = "اولویت";
    /**
     * Set by init and cleared on resume, so a return that runs both onRestart and onActivityResult
     * rebuilds the page once.
     */
    private boolean is_rebuilt = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_category);
        UI.init_without_action_bar(this, getSupportActionBar());
        Jalderex_Service_Provider_Lib.init(getApplicationContext(), this);
        Jalderex_Service_Provider_Lib.menu_h_init();
        UI.set_font((ViewGroup) curr_activity.findViewById(R.id.bg));
        Jalderex_Service_Provider_Lib.menu_top_init(false);
        // A fresh open runs Activity_Shop_Category_Filter.init, while a reload started by a sort
        // change skips it, so the filter lists read in send_request carry over.
        if (!getIntent().getBooleanExtra("is_reload", false)) Activity_Shop_Category_Filter.init();
        init();
    }

    /**
     * Rebuilds the page from scratch and starts loading the first page. It runs from onCreate,
     * from onRestart and from onActivityResult, so every step here must tolerate being repeated on
     * the same views.
     */
    private void init() {
        is_rebuilt = true;
        // Reset before reading the extras, so a missing "key" extra gives the root listing rather
        // than the previous category.
        category_id = "";
        final Bundle extras = getIntent().getExtras();
        if (extras != null)
            category_id = extras.getString("key");



        if (category_id.equals("-1") || category_id.isEmpty())
            curr_activity.findViewById(R.id.ll_filter).setVisibility(View.GONE);


        ((LinearLayout) curr_activity.findViewById(R.id.content)).removeAllViews();
        curr_activity.findViewById(R.id.content).setVisibility(View.GONE);
        curr_activity.findViewById(R.id.ll_shop_category_menu).setVisibility(View.GONE);
        curr_activity.findViewById(R.id.loading).setVisibility(View.VISIBLE);

        Jalderex_Animation.initRotation((ImageView) curr_activity.findViewById(R.id.loading));


        // A new loader replaces the previous one, so its last id is back at its initial value and
        // the next reply is parsed as a first page, header included.
        more_loader = new jalderex.com.Jalderex_Lib.More_Loader(false);
        send_request();
        final Jalderex_ScrollView bsv_bg = (Jalderex_ScrollView) (findViewById(R.id.bg));
        // The scroll listener can fire many times at the end of the list; send_request ignores the
        // extra calls while a request is in flight.
        bsv_bg.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                if (bsv_bg.is_scroll_end()) send_request();
            }
        });


        curr_activity.findViewById(R.id.ll_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the filter activity with the category id as its parameter; the selections
                // it leaves in Activity_Shop_Category_Filter's static lists are read by
                // send_request.
                jalderex.com.Jalderex_Lib.Android.open_activity(Activity_Shop_Category_Filter.class, "" + category_id);
            }
        });


        Spinner sp_sort = (Spinner) curr_activity.findViewById(R.id.sp_sort);


        // Spinner labels in display order; sort_by holds one of these labels, and that label text
        // is sent to the server unchanged.
        String[] sort = {"اولویت", "پربازدیدترین", "جدیدترین", "نام", "ارزانترین", "گرانترین"};
        // Falls back to the first label when sort_by matches none of them.
        int init_sort = 0;
        for (int i = 0; i < sort.length; i++)
            if (sort[i].equals(sort_by))
                init_sort = i;


        sp_sort.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_style, sort));
        sp_sort.setSelection(init_sort);

        // Because the label equal to sort_by is preselected, the spinner's initial selection
        // callback finds no change and does not reload.
        sp_sort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View v, int index, long arg3) {
                // Reads the label from the selected view's text rather than from the array, so the
                // value compared with sort_by is exactly what the spinner shows.
                String sort = ((TextView) v).getText().toString();
                Boolean allow_reload = !sort.equals(sort_by);
                sort_by = sort;
                if (allow_reload) {
                    // Marked as this page's own reload, so the new page keeps the chosen filter.
                    getIntent().putExtra("is_reload", true);
                    Android.refresh_activity();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


    }

    private void send_request() {
        // Returns while a request is outstanding, and also after a reply that held no product
        // records, since only such a reply re-enables loading.
        if (!more_loader.is_allow_load_more()) return;

        // Cleared before the request is sent, so scroll events during the network call cannot
        // start a second request for the same page.
        more_loader.set_allow_load_more(false);
        Android.echo(curr_activity.getApplicationContext().getResources().getString(R.string.loading));

        // Each filter list becomes a "~"-terminated string through arraylist_as_param, for example
        // colours [a, b] become "a~b~".
        String color = arraylist_as_param(Activity_Shop_Category_Filter.selected_colors);
        String brand = arraylist_as_param(Activity_Shop_Category_Filter.selected_brands);

        String custom_field = "";
        // Builds one "index=values-" block per selected custom field, for example field index 3
        // with values [x, y] gives "3=x~y~-". The index list and the values list are read at the
        // same position, so they must stay the same length.
        for (int i = 0; i < Activity_Shop_Category_Filter.selected_custom_field_multiple_field_index.size(); i++) {
            custom_field += Activity_Shop_Category_Filter.selected_custom_field_multiple_field_index.get(i).toString() + "=" + arraylist_as_param((ArrayList) Activity_Shop_Category_Filter.selected_custom_field_multiple_values.get(i)) + "-";
        }

        // The reply is handled by Response_Shop_Category, which needs curr_activity and the static
        // fields to still describe this page when it arrives.
        new Data_Request_Ex(new Response_Shop_Category())
                .add_param_data("param0", Jalderex_Service_Provider_Lib.REQUEST_SHOP_CATEGORY)
                .add_param_data("category_id", "" + category_id)
                .add_param_data("sort_by", sort_by)
                .add_param_data("filter_color", color)
                .add_param_data("filter_brand", brand)
                .add_param_data("filter_custom_field", custom_field)
                .add_param_data("last_product_index", "" + more_loader.get_last_id()).request();
    }


    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Drawer item clicks are passed straight to the shared menu handler by position.
        jalderex.com.Jalderex_Service_Provider_Lib.menu_v_click(position);
    }



    /**
     * Parses a reply as a flat list of strings read with a running index j. On the first page it
     * reads count_category, title, description, timer seconds and six slide parameters, then
     * count_category id/alias pairs. After that, on every page, come product records of seven
     * entries each. Any parse or view error is caught, printed, shown through echo_stack_trace and
     * written to the log file along with the raw reply.
     */
    public static class Response_Shop_Category implements OnTaskCompleted {
        @Override
        public void onTaskCompleted(String response) {

            try {

                // The loading state set by init is ended here even if parsing later fails, so the
                // page never stays on the spinner after a reply.
                curr_activity.findViewById(R.id.ll_shop_category_menu).setVisibility(View.VISIBLE);
                curr_activity.findViewById(R.id.content).setVisibility(View.VISIBLE);
                curr_activity.findViewById(R.id.loading).setVisibility(View.GONE);
                ArrayList<String> res = jalderex.com.Jalderex_Lib.Json.decode(response);
                java.text.NumberFormat.getInstance().setGroupingUsed(true);
                Context context = curr_activity.getApplicationContext();
                int _1px = Android.dp_to_px(1, context);
                int _2px = Android.dp_to_px(2, context);
                int _4px = Android.dp_to_px(4, context);
                int _5px = Android.dp_to_px(5, context);
                int _8px = Android.dp_to_px(8, context);
                int _24px = Android.dp_to_px(24, context);
                int _150px = Android.dp_to_px(150, context);
                int text_color = curr_activity.getResources().getColor(R.color.text);
                int text_lite_color = curr_activity.getResources().getColor(R.color.text_lite);
                int app_color = curr_activity.getResources().getColor(R.color.app_color);


                LinearLayout content = (LinearLayout) curr_activity.findViewById(R.id.content);

                int j = 0;
                LinearLayout row = null;

                String title = "";

                int count_category = 0;

                // Only the first page starts with the category header and its sub-categories
                if (more_loader.get_last_id() == more_loader.get_init_id_val()) {

                    // The header is read only when the loader's last id is still at its initial
                    // value; later pages start directly with product records, and count_category
                    // stays 0 for them.
                    count_category = Integer.parseInt(res.get(j++).trim());
                    title = res.get(j++).trim();
                    String description = res.get(j++).trim();


                    int timer = Integer.parseInt(res.get(j++).trim());
                    String slide_a = res.get(j++).trim();
                    String slide_b = res.get(j++).trim();
                    String slide_c = res.get(j++).trim();
                    String slide_d = res.get(j++).trim();
                    String slide_e = res.get(j++).trim();
                    String slide_f = res.get(j++).trim();


                    // A countdown appears only for a positive number of seconds; zero or negative
                    // skips it.
                    if (timer > 0) {
                        final TextView tv_timer = new TextView(context);
                        String init_time = "00:00:00";

                        tv_timer.setText(init_time);
                        tv_timer.setPadding(_8px, _8px, _8px, _8px);
                        tv_timer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_timer.setTextColor(text_lite_color);
                        tv_timer.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(0, _8px, 0, 0);
                        layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                        tv_timer.setLayoutParams(layoutParams);
                        content.addView(tv_timer);

                        // Ticks once per second for timer seconds in total. For example 3725
                        // seconds shows "01:02:05" on the first tick (1 hour, 2 minutes, 5
                        // seconds). Hours of 100 or more print with three digits, and the view is
                        // hidden when the count ends.
                        CountDownTimer counter = new CountDownTimer(timer * 1000L, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                int seconds = (int) (millisUntilFinished / 1000);
                                int hours = seconds / 3600;
                                int minutes = (seconds % 3600) / 60;
                                int secs = seconds % 60;
                                String hr = hours < 10 ? "0" + hours : "" + hours;
                                String min = minutes < 10 ? "0" + minutes : "" + minutes;
                                String sec = secs < 10 ? "0" + secs : "" + secs;
                                tv_timer.setText(" فرصت باقیمانده تا پایان این حراجی " + hr + ":" + min + ":" + sec);
                            }

                            @Override
                            public void onFinish() {
                                tv_timer.setVisibility(View.GONE);
                            }
                        };
                        counter.start();
                    }


                    TextView tv_description = new TextView(context);
                    tv_description.setText(description);
                    tv_description.setPadding(_1px, _1px, _1px, _1px);
                    tv_description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    tv_description.setTextColor(text_lite_color);
                    tv_description.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                    tv_description.setLayoutParams(layoutParams);
                    content.addView(tv_description);


                    // All six slides are linked to this same activity class, paired by position
                    // with the six slide parameters from the reply.
                    Class act[] = {Activity_Shop_Category.class, Activity_Shop_Category.class, Activity_Shop_Category.class, Activity_Shop_Category.class, Activity_Shop_Category.class, Activity_Shop_Category.class};
                    String act_param[] = {slide_a, slide_b, slide_c, slide_d, slide_e, slide_f};
                    try {
                        // The root listing uses banner set "1" with the "root_banner" prefix; any
                        // other category uses its own id with "banner". The height is 30% of the
                        // screen height, for example 576 px on a 1920 px tall screen.
                        if (category_id.equals("-1") || category_id.isEmpty())
                            new Jalderex_Slideshow(6, "1", "root_banner", "img/share/shop_category_banner/", false, "jpg", 0, "_", (int) ((Android.get_screen_height() * 1.5) / 5), false, act, act_param);
                        else
                            new Jalderex_Slideshow(6, category_id, "banner", "img/share/shop_category_banner/", false, "jpg", 0, "_", (int) ((Android.get_screen_height() * 1.5) / 5), false, act, act_param);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Android.echo_stack_trace(e);
                        Android.log_file(response);
                        // A slideshow failure ends parsing of this reply, so no sub-categories or
                        // products are added, and load-more stays off because it is only
                        // re-enabled further down.
                        return;
                    }
                }


                // The sub-category heading is added only when the header reported at least one
                // sub-category.
                if (count_category > 0) {
                    TextView tv_sub_category = new TextView(context);
                    if (more_loader.get_last_id() == more_loader.get_init_id_val())
                        tv_sub_category.setText("زیر رده های " + title);
                    tv_sub_category.setPadding(_8px, _8px, _8px, _8px);
                    tv_sub_category.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_sub_category.setTextColor(app_color);
                    tv_sub_category.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, _8px, 0, 0);
                    layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                    tv_sub_category.setLayoutParams(layoutParams);
                    content.addView(tv_sub_category);
                }

                // i advances by 2 per id/alias pair, so i / 2 is the sub-category's position and
                // is used for the row breaks.
                for (int i = 0; i < count_category * 2; i += 2) {
                    String id = res.get(j++).trim();
                    String alias = res.get(j++).trim();

                    int columns = 3;
                    // The SHIK_SHOP_AROOS_CAT_ID category lays sub-categories out two per row, and
                    // every other category three per row. For example seven sub-categories in
                    // three columns start rows at positions 0, 3 and 6, giving three rows.
                    if (category_id.equals(Jalderex_Shop.SHIK_SHOP_AROOS_CAT_ID)) columns = 2;
                    if ((i / 2) % columns == 0) {

                        row = new LinearLayout(context);
                        row.setOrientation(LinearLayout.HORIZONTAL);
                        row.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                        row.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

                        float weight_sum = 3.0f;
                        if (category_id.equals(Jalderex_Shop.SHIK_SHOP_AROOS_CAT_ID)) weight_sum = 2.0f;

                        row.setWeightSum(weight_sum);
                        row.setPadding(_4px, _4px, _4px, _4px);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        row.setLayoutParams(layoutParams);

                        content.addView(row);

                    }


                    // Each item goes into the row most recently created above, which position 0
                    // always creates.
                    Jalderex_Shop.add_category(row, category_id, id, alias);

                }


                // Entries left after the sub-categories are product records; the products heading
                // is added only when there are some.
                if (res.size() != j) {
                    TextView tv_rel_product = new TextView(context);
                    if (more_loader.get_last_id() == more_loader.get_init_id_val())
                        tv_rel_product.setText("محصولات " + title);
                    tv_rel_product.setPadding(_8px, _8px, _8px, _8px);
                    tv_rel_product.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_rel_product.setTextColor(app_color);
                    tv_rel_product.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, _8px, 0, 0);
                    layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                    tv_rel_product.setLayoutParams(layoutParams);
                    content.addView(tv_rel_product);
                }

                // Loading more is re-enabled only when this reply held products, so a reply
                // without product records ends the infinite scroll for this page.
                if (res.size() > j)
                    more_loader.set_allow_load_more(true);

                // Each pass consumes seven entries, and the loop checks the bound only before a
                // record, so the product section must be a whole number of seven-entry records.
                for (int i = 0; j < res.size(); i++) {


                    String id = res.get(j++).trim();
                    String name = res.get(j++).trim();
                    String old_price = res.get(j++).trim();
                    String price = res.get(j++).trim();
                    int rating_sum = Integer.parseInt(res.get(j++).trim());
                    int rating_count = Integer.parseInt(res.get(j++).trim());
                    String order_count = res.get(j++).trim();

                    // Advances the paging index by one per product, so the next request asks for
                    // records after the ones shown; it also makes later replies skip the
                    // first-page header.
                    more_loader.update_last_id(more_loader.get_last_id() + 1);

                    // Products are laid out two per row: for example five products make rows at i
                    // = 0, 2 and 4, the last holding one product.
                    if (i % 2 == 0) {

                        row = new LinearLayout(context);
                        row.setOrientation(LinearLayout.HORIZONTAL);
                        row.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                        row.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                        row.setWeightSum(2.0f);
                        row.setPadding(_4px, _4px, _4px, _4px);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        row.setLayoutParams(layoutParams);

                        content.addView(row);

                    }

                    Jalderex_Shop.add_product(row, id, old_price, price, name, order_count, rating_sum, rating_count, 0, true);
                }

                // Runs the font setup again so the views added from this reply get the same font
                // as the layout views.
                UI.set_font((ViewGroup) curr_activity.findViewById(R.id.bg));

            } catch (Exception e) {
                e.printStackTrace();
                Android.echo_stack_trace(e);
                Android.log_file(response);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Makes this instance the target for the static response callback and the shared helpers
        // while it is in the foreground.
        jalderex.com.Jalderex_Lib.curr_activity = this;
        is_rebuilt = false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for request code 123 leave the page as it is; any other code resets
        // curr_activity and rebuilds the page, unless onRestart has just rebuilt it.
        if (requestCode != Android.Open_Activity.REQUEST_CODE_FOR_RESULT && !is_rebuilt)
        {
            jalderex.com.Jalderex_Lib.curr_activity = this;
            init();
        }
    }


    @Override
    public void onRestart() {
        super.onRestart();
        // Set before init, because init and the callbacks it registers find every view through
        // curr_activity.
        jalderex.com.Jalderex_Lib.curr_activity = this;
        // Coming back to this activity rebuilds the content and restarts paging, so filter or sort
        // changes made elsewhere take effect; once, if onActivityResult has just rebuilt it.
        if (!is_rebuilt) init();
    }



    /**
     * Joins the items with a "~" after each one, so [a, b] gives "a~b~" and an empty list gives an
     * empty string.
     */
    private static String arraylist_as_param(ArrayList array) {
        String res = "";
        for (int i = 0; i < array.size(); i++) {
            res += array.get(i) + "~";
        }
        return res;
    }


    public static final int ACTIVITY_RELOAD_REQUIRE = 124;

}
