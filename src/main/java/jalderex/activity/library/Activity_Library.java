/*
 * Shows a library category page: first its sub-categories, then magazine items loaded page by page
 * as the scroll view reaches its end. onCreate sets the shared static category and loader and
 * sends the first request. Each scroll to the end calls send_request again, which sends only while
 * the loader allows it. Response_Library builds category rows on the first page and item cards on
 * every page, advancing the loader's count and reopening paging when items arrived. Category rows
 * open another Activity_Library, which takes over the statics until onRestart puts this screen's
 * back.
 */
package jalderex.activity.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalderex.activity.R;
import jalderex.com.Jalderex_Lib;
import jalderex.com.Jalderex_Service_Provider_Lib;
import jalderex.com.NavigationDrawerFragment;
import jalderex.com.jalderex_module.Jalderex_Animation;
import jalderex.com.jalderex_module.Jalderex_ScrollView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class Activity_Library extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks
{
    /**
     * These are static, so every Activity_Library instance shares them, and each onCreate resets
     * both. onRestart puts back those of the screen that returns.
     */
    static private String category_id = "";
    static private Jalderex_Lib.More_Loader more_loader;
    /**
     * This screen's own category and loader. own_more_loader refers to the same object as
     * more_loader after onCreate, so every page update made through the static is seen here too,
     * and onRestart can hand it back.
     */
    private String own_category_id;
    private Jalderex_Lib.More_Loader own_more_loader;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library);

        // The action bar, service provider and horizontal menu are set up before any view is
        // looked up through curr_activity.
        Jalderex_Lib.UI.init_without_action_bar(this, getSupportActionBar());
        Jalderex_Service_Provider_Lib.init(getApplicationContext(), this);
        Jalderex_Service_Provider_Lib.menu_h_init();

        Jalderex_Lib.UI.set_font((ViewGroup)Jalderex_Lib.curr_activity.findViewById(R.id.bg));

        // The loading image is handed to Jalderex_Animation.initRotation; Response_Library hides
        // it once a reply is handled.
        Jalderex_Animation.initRotation((ImageView)findViewById(R.id.iv_loading));

        // The reset comes first because the field is static. Without it, a screen opened without
        // extras would keep the category of the last Activity_Library created. With extras but no
        // "key", getString returns null and null is what gets sent.
        category_id = "";
        final Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            category_id = extras.getString("key");
        }

        // Each screen gets a new loader, so paging state from an earlier screen is not reused.
        more_loader = new Jalderex_Lib.More_Loader(false);
        own_category_id = category_id;
        own_more_loader = more_loader;
        // The first request goes out before the scroll listener is attached.
        send_request();

        final Jalderex_ScrollView bsv = (Jalderex_ScrollView)findViewById(R.id.bsv);
        bsv.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener()
        {
            @Override
            public void onScrollChanged()
            {
                // Scroll events arrive in bursts. The allow flag in send_request turns all but the
                // first into no-ops until a reply with items reopens it.
                if(bsv.is_scroll_end())
                {
                    send_request();
                }
            }
        });
    }

    @Override
    public void onNavigationDrawerItemSelected(int position)
    {
        // Drawer selections are forwarded by position to the service provider's menu handler.
        Jalderex_Service_Provider_Lib.menu_v_click(position);
    }

    @Override
    public void onRestart()
    {
        super.onRestart();
        // curr_activity is set back first, because send_request and the response read views and
        // resources through it.
        Jalderex_Lib.curr_activity = this;
        category_id = own_category_id;
        more_loader = own_more_loader;
        // a first page dropped while another screen was on top is asked for again
        if(more_loader.get_last_id() == more_loader.get_init_id_val()) send_request();
    }

    /**
     * The load flag is cleared before the request so repeated scroll events send nothing more.
     * Only a response holding items, or one dropped for another screen on top, opens it again. An
     * empty response, or one that throws before that point, ends paging for this screen.
     */
    static private void send_request()
    {
        if(!more_loader.is_allow_load_more())
        {
            return;
        }
        more_loader.set_allow_load_more(false);
        // The loading string resource is echoed each time a page is requested.
        Jalderex_Lib.Android.echo(Jalderex_Lib.curr_activity.getApplicationContext().getResources().getString(R.string.loading));
        // The request carries the library request constant, the category id and last_item_index,
        // which is the loader's current count as text.
        new Jalderex_Lib.Internet.Data_Request_Ex(new Response_Library()).
                add_param_data("param0", Jalderex_Service_Provider_Lib.REQUEST_LIBRARY).
                add_param_data("category_id", category_id).
                add_param_data("last_item_index", "" + more_loader.get_last_id()).
        request();
    }

    static public class Response_Library implements Jalderex_Lib.OnTaskCompleted
    {
        // the screen that asked, and its loader
        private final Activity screen = Jalderex_Lib.curr_activity;
        /**
         * Both fields are set when send_request creates the response object. They hold the screen
         * and loader current at send time, not at reply time.
         */
        private final Jalderex_Lib.More_Loader loader = more_loader;

        @Override
        public void onTaskCompleted(String json_result)
        {
            // A reply that comes when another screen is on top is dropped, and its screen may ask
            // again when it is back.
            if (loader.is_reply_dropped(screen)) return;
            try
            {
                Jalderex_Lib.curr_activity.findViewById(R.id.iv_loading).setVisibility(View.GONE);

                final Context context = Jalderex_Lib.curr_activity.getApplicationContext();
                final int px1  = Jalderex_Lib.Android.dp_to_px(1, context);
                final int px2  = Jalderex_Lib.Android.dp_to_px(2, context);
                final int px4  = Jalderex_Lib.Android.dp_to_px(4, context);
                final int px5  = Jalderex_Lib.Android.dp_to_px(5, context);
                final int px8  = Jalderex_Lib.Android.dp_to_px(8, context);
                final int px10  = Jalderex_Lib.Android.dp_to_px(10, context);
                final int px64 = Jalderex_Lib.Android.dp_to_px(64, context);
                final int px180 = Jalderex_Lib.Android.dp_to_px(180, context);
                final int px100 = Jalderex_Lib.Android.dp_to_px(100, context);
                final int px110 = Jalderex_Lib.Android.dp_to_px(110, context);

                final int color_text = Jalderex_Lib.curr_activity.getResources().getColor(R.color.text);
                final int color_text_lite = Jalderex_Lib.curr_activity.getResources().getColor(R.color.text_lite);
                final int title_color = Jalderex_Lib.curr_activity.getResources().getColor(R.color.app_color);

                // New rows are appended to content, so each page lands below the previous one.
                LinearLayout content = (LinearLayout)Jalderex_Lib.curr_activity.findViewById(R.id.content);

                ArrayList<String> json_items = Jalderex_Lib.Json.decode(json_result);
                // index is the read position shared by the category section and the item loop
                // below.
                int index = 0;
                // the first page starts with the sub-category list
                if(more_loader.get_last_id() == more_loader.get_init_id_val())
                {
                    // The first page starts with a count, a title, then that many pairs of id and
                    // name. For example, a count of 2 uses indexes 0 to 5, so index is 6 when the
                    // items begin. This check and the updates below read the static more_loader,
                    // not the captured loader.
                    int categories_size = Integer.parseInt(json_items.get(index++).trim());

                    String categories_title = json_items.get(index++).trim();
                    TextView tv_categories_title = new TextView(context);
                    tv_categories_title.setText(categories_title);
                    tv_categories_title.setPadding(px8, 0, px8, px8);
                    tv_categories_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    tv_categories_title.setTextColor(title_color);
                    tv_categories_title.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    LinearLayout.LayoutParams tv_categories_title_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    tv_categories_title_params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                    tv_categories_title.setLayoutParams(tv_categories_title_params);
                    content.addView(tv_categories_title);

                    // i counts fields, two per category, so the loop runs categories_size times
                    // while index advances alongside it. A count of 0 adds only the title.
                    for(int i = 0; i < categories_size * 2; i += 2)
                    {
                        // This local category_id shadows the static one, and each row's listener
                        // captures its own value.
                        final String category_id = json_items.get(index++).trim();
                        String category_name = json_items.get(index++).trim();

                        final LinearLayout ll_category = new LinearLayout(context);
                        ll_category.setOrientation(LinearLayout.VERTICAL);
                        ll_category.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                        ll_category.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);
                        ll_category.setBackgroundDrawable(Jalderex_Lib.curr_activity.getResources().getDrawable( R.drawable.shop_product));
                        LinearLayout.LayoutParams ll_category_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        ll_category_params.setMargins(px10, px2, px10, px2);
                        ll_category_params.weight = 1;
                        ll_category_params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        ll_category.setLayoutParams(ll_category_params);
                        content.addView(ll_category);
                        ll_category.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                // Opens a new Activity_Library for that category. Its onCreate
                                // replaces the shared statics, and this screen regains them in
                                // onRestart.
                                new Jalderex_Lib.Android.Open_Activity(Activity_Library.class).
                                        set_is_force_add_to_history(true).
                                        add_param("key", category_id + "").
                                        exec();
                            }
                        });

                        TextView tv_category_name = new TextView(context);
                        tv_category_name.setText(category_name);
                        tv_category_name.setMaxLines(1);
                        tv_category_name.setSingleLine(true);
                        tv_category_name.setPadding(px8, px8, px8, px8);
                        tv_category_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        tv_category_name.setTextColor(color_text);
                        tv_category_name.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                        LinearLayout.LayoutParams tv_category_name_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        tv_category_name.setLayoutParams(tv_category_name_params);
                        ll_category.addView(tv_category_name);
                    }

                    // The spacer is added only when at least one category was shown.
                    if(categories_size > 0)
                    {
                        LinearLayout ll_spacer = new LinearLayout(context);
                        ll_spacer.setPadding(px10, 0, px10, 0);
                        LinearLayout.LayoutParams ll_spacer_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, px10);
                        ll_spacer.setLayoutParams(ll_spacer_params);
                        content.addView(ll_spacer);
                    }
                }

                // Any field left after the category section means at least one item, so paging is
                // reopened before the items are built. An item loop that then throws leaves it
                // open.
                if(json_items.size() > index)
                {
                    more_loader.set_allow_load_more(true);
                }

                // i and index advance together by two. An odd number of remaining fields makes the
                // last get read past the end and throw into the catch, after the earlier cards
                // were added.
                for(int i = index; i < json_items.size(); i += 2)
                {
                    final int item_id = Integer.parseInt(json_items.get(index++).trim());
                    final String desc = json_items.get(index++).trim();
                    // The last id counts items, not item ids. It grows by one per card, so after
                    // two pages of 10 it is the initial value plus 20, and that count is what the
                    // next request sends.
                    more_loader.update_last_id(more_loader.get_last_id() + 1);

                    final LinearLayout magazine = new LinearLayout(context);
                    magazine.setOrientation(LinearLayout.HORIZONTAL);
                    magazine.setPadding(px10, 0, px10, 0);
                    magazine.setBackgroundDrawable(Jalderex_Lib.curr_activity.getResources().getDrawable( R.drawable.shop_product));
                    magazine.setGravity(Gravity.TOP | Gravity.RIGHT);
                    magazine.setLayoutDirection(RelativeLayout.LAYOUT_DIRECTION_RTL);
                    LinearLayout.LayoutParams magazine_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    magazine_params.setMargins(px10, px2, px10, px2);
                    magazine.setLayoutParams(magazine_params);
                    content.addView(magazine);
                    magazine.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // The description is passed through Activity_Magazine's static field;
                            // only the id goes as the activity parameter.
                            Activity_Magazine.desc = desc;
                            Jalderex_Lib.Android.open_activity(Activity_Magazine.class, "" + item_id);
                        }
                    });

                    final RelativeLayout magazine_image_p = new RelativeLayout(context);
                    // A fixed background fills the 110×180 dp frame behind the image.
                    magazine_image_p.setBackgroundColor(Color.parseColor("#445500"));
                    magazine_image_p.setLayoutParams(new LinearLayout.LayoutParams(px110, px180));
                    magazine.addView(magazine_image_p);

                    // The image has the same 110×180 dp size and is aligned to all four edges of
                    // its frame.
                    final ImageView iv_magazine_image = new Jalderex_Lib.Image.Resizable_ImageView(context);
                    iv_magazine_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    RelativeLayout.LayoutParams iv_magazine_image_params = new RelativeLayout.LayoutParams(px110, px180);
                    iv_magazine_image_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    iv_magazine_image_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    iv_magazine_image_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    iv_magazine_image_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    iv_magazine_image.setLayoutParams(iv_magazine_image_params);
                    magazine_image_p.addView(iv_magazine_image);
                    // Downloads the jpg named "image-1-" plus the item id into this card's image
                    // view. It passes R.drawable.nophoto and a callable that sets CENTER_CROP
                    // again and returns 0.
                    Jalderex_Lib.Internet.Image_Request.download("https://www.media-host.example/img/share/library/", "image-1-" + item_id, iv_magazine_image, false, R.drawable.nophoto, "jpg", new Callable<Integer>()
                    {
                        @Override
                        public Integer call()
                        {
                            iv_magazine_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            return 0;
                        }
                    });

                    TextView tv_desc = new TextView(context);
                    tv_desc.setText(desc);
                    // The description is capped at five lines, which keeps the card height
                    // bounded.
                    tv_desc.setMaxLines(5);
                    tv_desc.setPadding(px4, px4, px4, px4);
                    tv_desc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    tv_desc.setTextColor(color_text);
                    tv_desc.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    LinearLayout.LayoutParams tv_desc_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    tv_desc.setLayoutParams(tv_desc_params);
                    magazine.addView(tv_desc);
                }

                // set_font ran in onCreate before these views existed, so it is applied again to
                // the whole bg tree after each page. Views from earlier pages get it again too.
                Jalderex_Lib.UI.set_font((ViewGroup)Jalderex_Lib.curr_activity.findViewById(R.id.bg));
            }
            catch(Exception e)
            {
                // The trace is logged and the raw reply is written with log_file; rows already
                // added stay.
                e.printStackTrace();
                Jalderex_Lib.Android.echo_stack_trace(e);
                Jalderex_Lib.Android.log_file(json_result);
            }
        }
    }
}
