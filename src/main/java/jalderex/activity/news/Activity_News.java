/*
 * Lists news for one category as a growing column of rows and fetches more items from the server
 * as the user scrolls to the bottom. send_request posts the category and the count reached so far,
 * and Response_News turns each reply into views. The first reply also adds a title and clickable
 * subcategory rows, and every reply adds item rows that open Activity_News_Item_View. A static
 * More_Loader and category id are shared by these static parts. Each screen keeps its own copies
 * and puts them back on restart, since tapping a subcategory opens another Activity_News on top.
 */
package jalderex.activity.news;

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

public class Activity_News extends ActionBarActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * These are static so the static send_request() and Response_News can reach them. Each
     * onCreate resets both, and onRestart puts back those of the screen that returns.
     */
    private static Jalderex_Lib.More_Loader more_loader;
    private static String category_id = "";
    /**
     * This screen's own loader and category, kept so the statics can be restored when it comes
     * back.
     */
    private Jalderex_Lib.More_Loader own_more_loader;
    private String own_category_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        Jalderex_Lib.UI.init_without_action_bar(this , getSupportActionBar());
        Jalderex_Service_Provider_Lib.init(getApplicationContext(), this);
        Jalderex_Service_Provider_Lib.menu_h_init();
        Jalderex_Lib.UI.set_font((ViewGroup) Jalderex_Lib.curr_activity.findViewById(R.id.bg));
        Jalderex_Animation.initRotation((ImageView)findViewById(R.id.iv_loading));
        // Reset first so a screen opened without extras does not inherit the previous screen's
        // category; with extras but no "key", getString gives null.
        category_id = "";
        Bundle extras = getIntent ().getExtras ();
        if(extras != null){
            category_id = extras.getString("key");
        }
        // A fresh loader for each screen, so paging starts again from its initial id.
        more_loader = new Jalderex_Lib.More_Loader(false);
        own_more_loader = more_loader;
        // Copies are taken before the first request so onRestart can restore exactly this loader
        // and category.
        own_category_id = category_id;
        /** send request to server **/
        send_request();
        // Every scroll change that reaches the end calls send_request; calls made while a request
        // is pending return at its allow check.
        final Jalderex_ScrollView bsv = (Jalderex_ScrollView) findViewById(R.id.bsv);
        bsv.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (bsv.is_scroll_end()) {
                    send_request();
                }
            }
        });

    }


    @Override
    public void onNavigationDrawerItemSelected(int position) {
        Jalderex_Service_Provider_Lib.menu_v_click(position);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Jalderex_Lib.curr_activity = this;
        // Restores the statics that a screen opened on top replaced, before send_request below
        // reads them.
        more_loader = own_more_loader;
        category_id = own_category_id;
        // a first page dropped while another screen was on top is asked for again
        if (more_loader.get_last_id() == more_loader.get_init_id_val()) send_request();
    }

    /**
     * Reads only the statics, so it sends for whichever screen last set them.
     */
    private static void send_request(){
        // At most one request is pending at a time. The flag is cleared here and set again only by
        // a response that carries items or one dropped for another screen on top.
        if (!more_loader.is_allow_load_more()) return;
        // Cleared before the request goes out, so scroll events fired meanwhile cannot start a
        // second one.
        more_loader.set_allow_load_more(false );
        Jalderex_Lib.Android.echo(Jalderex_Lib.curr_activity.getApplicationContext().getResources().getString(R.string.loading));
        // The Response_News is built here, so it captures the current screen and loader at send
        // time. last_item_index carries the loader's last id: its initial value plus one for each
        // item shown so far.
        new Jalderex_Lib.Internet.Data_Request_Ex(new Response_News())
                .add_param_data("param0",Jalderex_Service_Provider_Lib.REQUEST_NEWS)
                .add_param_data("category_id" , category_id)
                .add_param_data("last_item_index" , ""+ more_loader.get_last_id())
                .request();
    }

    /**
     * response decodes to a flat list of strings. The first page has a count, a title, count pairs
     * of (category id, name), then pairs of (item id, title). Later pages contain only item pairs.
     */
    public static class Response_News implements Jalderex_Lib.OnTaskCompleted {
        // the screen that asked, and its loader
        private final Activity screen = Jalderex_Lib.curr_activity;
        /**
         * Captured when send_request builds this object; after the dropped check the body works
         * through the static more_loader and curr_activity instead.
         */
        private final Jalderex_Lib.More_Loader loader = more_loader;

        @Override
        public void onTaskCompleted(String response) {
            // A reply that comes when another screen is on top is dropped, and its screen may ask
            // again when it is back.
            if (loader.is_reply_dropped(screen)) return;
            try{
                Jalderex_Lib.curr_activity.findViewById(R.id.iv_loading).setVisibility(View.GONE);

                Context context = Jalderex_Lib.curr_activity.getApplicationContext();

                //widgets
                final  int dp_1 = Jalderex_Lib.Android.dp_to_px(1, context);
                // Pixel sizes for this device's density, reused by every row built below.
                final  int dp_2 = Jalderex_Lib.Android.dp_to_px(2, context);

                final  int dp_4 = Jalderex_Lib.Android.dp_to_px(4, context);
                final  int dp_5 = Jalderex_Lib.Android.dp_to_px(5, context);
                final  int dp_8 = Jalderex_Lib.Android.dp_to_px(8, context);
                final  int dp_10 = Jalderex_Lib.Android.dp_to_px(10, context);

                final  int dp_64 = Jalderex_Lib.Android.dp_to_px(64, context);
                final  int dp_80 = Jalderex_Lib.Android.dp_to_px(80, context);
                final  int dp_100 = Jalderex_Lib.Android.dp_to_px(100, context);
                final  int dp_110 = Jalderex_Lib.Android.dp_to_px(110, context);
                final  int        COLOR_TEXT = Jalderex_Lib.curr_activity.getResources().getColor(R.color.text);
                final  int        COLOR_TEXT_LITE = Jalderex_Lib.curr_activity.getResources().getColor(R.color.text_lite);
                final  int        COLOR_TEXT_TITLE = Jalderex_Lib.curr_activity.getResources().getColor(R.color.app_color);

                LinearLayout             ll_container = (LinearLayout) (Jalderex_Lib.curr_activity.findViewById(R.id.content));
                // The decoded list is read in order through index i; reading past its end, or a
                // non-number where a count or id is expected, throws and lands in the catch below.
                ArrayList<String>        json_items = Jalderex_Lib.Json.decode(response);
                int i = 0;
                //title
                if(more_loader.get_last_id() == more_loader.get_init_id_val()) {
                    // Example first page: 2, Sports, 5, Football, 6, Tennis, 101, Match A, 102,
                    // Match B. catg_count is 2 and the title is Sports; the loop reads the two
                    // pairs and leaves i at 6, with four strings, two items, still to read.
                    final int catg_count = Integer.parseInt(json_items.get(i++).trim());
                    final  String category_title = json_items.get(i++).trim();
                    TextView tv_title;
                    tv_title = new TextView(context);
                    tv_title.setText(category_title);
                    tv_title.setPadding(dp_8,0,dp_8,dp_8);
                    tv_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    tv_title.setTextColor(COLOR_TEXT_TITLE);
                    tv_title.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                    tv_title.setLayoutParams(lp);
                    ll_container.addView(tv_title);
                    //catg_items
                    for (int m = 0; m < (catg_count * 2); m+=2) {
                        // m only counts catg_count pairs, so a count of zero or below skips the
                        // loop. This final local shadows the static category_id, so each row's
                        // click opens its own subcategory.
                        final String category_id = json_items.get(i++).trim();
                        final  String category_name = json_items.get(i++).trim();
                        //widgets

                        LinearLayout ll = new LinearLayout(context);
                        ll.setOrientation(LinearLayout.VERTICAL);
                        ll.setGravity(Gravity.TOP|Gravity.CENTER);
                        ll.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);//<--right
                        ll.setBackgroundDrawable(Jalderex_Lib.curr_activity.getResources().getDrawable(R.drawable.shop_product));
                        android.widget.LinearLayout.LayoutParams  llp = new android.widget.LinearLayout.LayoutParams(
                                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
                        );
                        llp.setMargins(dp_10, dp_2, dp_10, dp_2);
                        llp.weight = 1;
                        llp.gravity = Gravity.TOP | Gravity.CENTER;
                        ll.setLayoutParams(llp);
                        ll_container.addView(ll);

                        ll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens another Activity_News for the subcategory; its onCreate
                                // replaces the statics, and this screen gets them back in
                                // onRestart.
                                new Jalderex_Lib.Android.Open_Activity(Activity_News.class)
                                .set_is_force_add_to_history(true)
                                .add_param("key", ""+category_id)
                                .exec();
                            }
                        });
                        TextView tv_category_name = new TextView(context);
                        tv_category_name.setText(category_name);
                        tv_category_name.setMaxLines(1);
                        tv_category_name.setSingleLine(true);
                        tv_category_name.setPadding(dp_8,dp_8,dp_8,dp_8);
                        tv_category_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        tv_category_name.setTextColor(COLOR_TEXT);
                        tv_category_name.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        tv_category_name.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        ll.addView(tv_category_name);

                    }
                    // A spacer of dp_10 height follows the subcategories only if there were any.
                    if(catg_count > 0){
                        LinearLayout ll_spacer = new LinearLayout(context);
                        ll_spacer.setPadding(dp_10 , 0 , dp_10 , 0);
                        ll_spacer.setLayoutParams(new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , dp_10));

                        ll_container.addView(ll_spacer);
                    }
                }
                // In the example 10 - 6 = 4 > 0, so further scrolling may fetch the next page.
                if(json_items.size() - i > 0){
                    more_loader.set_allow_load_more(true);
                }

                //grow items
                for (; (json_items.size() - i) > 0;) {
                    // Each pass reads one (id, title) pair; an odd leftover makes the second get
                    // throw.
                    final int item_id = Integer.parseInt(json_items.get(i++).trim());
                    final String title = json_items.get(i++).trim();
                    // Advances the last id by one per item, so in the example it ends two above
                    // where it started and the next request asks from there.
                    more_loader.update_last_id(more_loader.get_last_id()+1);
                    LinearLayout llItem = new LinearLayout(context);
                    llItem.setOrientation(LinearLayout.HORIZONTAL);
                    llItem.setPadding(dp_10 , 0 , dp_10 ,0);
                    llItem.setBackgroundDrawable(Jalderex_Lib.curr_activity.getResources().getDrawable(R.drawable.shop_product));
                    llItem.setGravity(Gravity.RIGHT | Gravity.TOP);
                    llItem.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);//<--right
                    android.widget.LinearLayout.LayoutParams  llp = new android.widget.LinearLayout.LayoutParams(
                            android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                            android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    llp.setMargins(dp_10, dp_2, dp_10, dp_2);
                    llItem.setLayoutParams(llp);
                    ll_container.addView(llItem);
                    llItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the item screen with the item id as its parameter.
                            Jalderex_Lib.Android.open_activity(Activity_News_Item_View.class,""+item_id);
                        }
                    });
                    RelativeLayout rl_img = new RelativeLayout(context);
                    rl_img.setBackgroundColor(Color.parseColor("#445500"));
                    rl_img.setLayoutParams(new LinearLayout.LayoutParams(
                                    dp_110 ,
                                    dp_80
                            )
                    );
                    llItem.addView(rl_img);
                    // The four ALIGN_PARENT rules stretch the image over the fixed 110x80 dp box,
                    // and CENTER_CROP fills it without distortion.
                    final ImageView iv_news = new Jalderex_Lib.Image.Resizable_ImageView(context);
                    iv_news.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(dp_110, dp_80);
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    iv_news.setLayoutParams(rlp);
                    rl_img.addView(iv_news);
                    // The file is named image- plus the item id, with extension jpg, under the
                    // news path; the callback sets CENTER_CROP again when the library calls it.
                    Jalderex_Lib.Internet.Image_Request.download(
                            "https://www.portal.example/img/share/news/" ,
                            "image-"+item_id ,
                            iv_news
                            ,false
                            ,R.drawable.nophoto
                            ,"jpg"
                            ,new Callable<Integer>() {
                        @Override
                        public Integer call() {
                            iv_news.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            return 0;
                        }
                    }
                    );
                    //tv
                    TextView tv_news = new TextView(context);
                    tv_news.setText(title);
                    tv_news.setMaxLines(3);
                    tv_news.setPadding(dp_4 , dp_4 , dp_4 , dp_4);
                    tv_news.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    tv_news.setTextColor(COLOR_TEXT);
                    tv_news.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    tv_news.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    llItem.addView(tv_news);


                }
                // Applied after the new views are added so they get the screen font too.
                Jalderex_Lib.UI.set_font((ViewGroup) Jalderex_Lib.curr_activity.findViewById(R.id.bg));
            }catch (Exception e){
                // A failure while decoding or building views stops this page where it got to; the
                // stack trace is printed and passed to echo_stack_trace, and the raw response goes
                // to log_file.
                e.printStackTrace();
                Jalderex_Lib.Android.echo_stack_trace(e);
                Jalderex_Lib.Android.log_file(response);
            }
        }
    }

}
