/*
 * Loads and shows one ad category for the stored city. init wires the buttons and sends the first
 * request. Each response lands in View_Category, which sets the path and the back button, draws
 * the sub-category grid on the first page, then hands the remaining entries to
 * display_category_items to append ad cards. Paging runs through the static more_loader:
 * send_request blocks it while a request is out, display_category_items re-opens it only when ads
 * arrived, and the last ad id is sent as the cursor. Scrolling to the end asks for the next page
 * of ads_category_id, while a sub-category or back click swaps in a fresh loader and clears the
 * box first.
 */
package jalderex.activity.divar_ads;

import android.content.Context;
import android.content.Intent;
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
import jalderex.com.jalderex_module.Jalderex_ScrollView;

import java.util.ArrayList;

/**
 * Lists ads of one category under the stored city, with that category's sub-categories shown above
 * the first page. State is kept in static fields, and every view lookup goes through
 * Jalderex_Lib.curr_activity, so that field must point at this activity while responses are handled.
 */
public class Activity_Divar_Ads extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Category of the last request actually sent. The scroll-end listener pages this id. It starts
     * at -1, the same value init sends when no extras arrive.
     */
    private static int ads_category_id=-1;
    /**
     * Paging state for the current category. A new instance replaces it on every category change,
     * so its last id goes back to the initial value and the next response counts as a first page.
     */
    private static Jalderex_Lib.More_Loader more_loader;
    /**
     * Static, so it survives across instances of this activity. It is only assigned from the city
     * file in init, and while it is null every send_request shows a message instead of requesting.
     */
    private static String city;

    private enum Ads_Page_Type{View_Category,View_Item,Edit_Item;}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_divar_ads);
        Jalderex_Lib.UI.init_without_action_bar(Activity_Divar_Ads.this,getSupportActionBar());
        Jalderex_Service_Provider_Lib.init(this.getApplicationContext(),Activity_Divar_Ads.this);
        Jalderex_Service_Provider_Lib.menu_h_init();
        // Fonts applied here reach only the inflated layout; views added later by responses get
        // them from the second set_font at the end of View_Category.
        Jalderex_Lib.UI.set_font((ViewGroup) Jalderex_Lib.curr_activity.findViewById(R.id.bg));
        init(Ads_Page_Type.View_Category);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        Jalderex_Service_Provider_Lib.menu_v_click(position);
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Only results of activities opened for result point curr_activity back at this screen.
        // With other request codes it keeps its current target, and the static helpers look views
        // up there.
        if(requestCode==Jalderex_Lib.Android.Open_Activity.REQUEST_CODE_FOR_RESULT){
            Jalderex_Lib.curr_activity=Activity_Divar_Ads.this;
        }
    }

    private void init(Ads_Page_Type type){
        // A fresh loader for each init, so a blocked state left by an earlier instance cannot stop
        // the first request.
        more_loader=new Jalderex_Lib.More_Loader();

        final Jalderex_ScrollView bsv_ads=(Jalderex_ScrollView)this.findViewById(R.id.bsv_ads);
        bsv_ads.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Scroll events keep firing at the bottom; the loader check inside send_request
                // drops them while a request is outstanding, so only one page request is in
                // flight.
                if (bsv_ads.is_scroll_end())
                    send_request(ads_category_id);
            }
        });

        Jalderex_Lib.curr_activity.findViewById(R.id.tv_btn_ads_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jalderex_Lib.Android.open_activity(Activity_Divar_Ads_Item_Edit.class, null, false, true);
            }
        });

        // Without the file, city keeps whatever the static field already held, which is null on a
        // first start.
        if (Jalderex_Lib.IO.is_file_exsits(Jalderex_Service_Provider_Lib.FILE_ADS_CITY)){
            city=Jalderex_Lib.IO.read_from_file(Jalderex_Service_Provider_Lib.FILE_ADS_CITY);
            ((TextView)Jalderex_Lib.curr_activity.findViewById(R.id.tv_btn_ads_city)).setText(city);
        }

        Jalderex_Lib.curr_activity.findViewById(R.id.tv_btn_ads_city).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jalderex_Lib.Android.open_activity(Activity_Divar_Ads_Choose_City.class,null,false,true);
            }
        });

        Jalderex_Lib.curr_activity.findViewById(R.id.tv_btn_ads_user_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jalderex_Lib.Android.open_activity(Activity_Divar_Ads_User_List.class,null,false,true);
            }
        });

        Jalderex_Lib.curr_activity.findViewById(R.id.tv_ads_loading).setVisibility(View.GONE);
        Jalderex_Lib.curr_activity.findViewById(R.id.tv_btn_ads_back).setVisibility(View.GONE);
        LinearLayout ll=(LinearLayout)Jalderex_Lib.curr_activity.findViewById(R.id.ads_view_category_box);
        ll.setVisibility(View.GONE);
        ll.setVisibility(View.VISIBLE);

        // Without extras the request goes out with -1. With extras, "key" must hold an integer as
        // text, since parseInt throws on null or non-numeric text and nothing here catches it.
        Bundle bundle=getIntent().getExtras();
        int category=-1;
        if (bundle!=null){
            category=Integer.parseInt(bundle.getString("key"));
        }
        send_request(category);
    }

    /**
     * Returns at once while the loader is blocked. With a city set it records the id, blocks the
     * loader until display_category_items re-opens it, and posts the category id, city and last
     * loaded id as text; for example, category 5 with last id 120 sends "5", the city, "120".
     */
    private static void send_request(int ads_category_id){
        if(!more_loader.is_allow_load_more()) return;
        if (city==null){
            Jalderex_Lib.Android.echo("ابتدا شهر را انتخاب کنید.");
        }else {
            // The parameter shadows the field, so the class name is needed to store it.
            Activity_Divar_Ads.ads_category_id=ads_category_id;
            more_loader.set_allow_load_more(false);
            Jalderex_Lib.Android.echo(Jalderex_Lib.curr_activity.getApplicationContext().getResources().getString(R.string.loading));
            new Jalderex_Lib.Internet.Data_Request(new View_Category(), Jalderex_Service_Provider_Lib.REQUEST_ADS_VIEW_CATEGORY, ads_category_id + "", city ,more_loader.get_last_id()+"").request();
        }
    }

    /**
     * Runs before a category switch. It shows the loading label, hides the toolbar and removes
     * every row from the category box, so the next first-page response draws into an empty box.
     */
    private static void loading(){
        Jalderex_Lib.curr_activity.findViewById(R.id.tv_ads_loading).setVisibility(View.VISIBLE);
        Jalderex_Lib.curr_activity.findViewById(R.id.ads_toolbar_box).setVisibility(View.GONE);
        ((LinearLayout)Jalderex_Lib.curr_activity.findViewById(R.id.ads_view_category_box)).removeAllViews();
    }

    /**
     * Undoes loading's visibility changes; called at the start of every response.
     */
    private static void reset(){
        Jalderex_Lib.curr_activity.findViewById(R.id.tv_ads_loading).setVisibility(View.GONE);
        Jalderex_Lib.curr_activity.findViewById(R.id.ads_toolbar_box).setVisibility(View.VISIBLE);
    }

    private static void reset_ads_path(String path){
        TextView tv=(TextView) Jalderex_Lib.curr_activity.findViewById(R.id.tv_ads_path);
        tv.setText(path);
    }

    /**
     * The id is the first entry of the response. -2 hides the button; any other value makes it
     * reload that category with a fresh loader, the same way a sub-category click does.
     */
    private static void reset_back_button(final int ads_category_id){
        boolean is_show = ads_category_id != -2;
        TextView tv_btn_back=(TextView) Jalderex_Lib.curr_activity.findViewById(R.id.tv_btn_ads_back);
        if (is_show) {
            tv_btn_back.setVisibility(View.VISIBLE);
            tv_btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loading();
                    more_loader=new Jalderex_Lib.More_Loader();
                    send_request(ads_category_id);
                }
            });
        }else{
            tv_btn_back.setVisibility(View.GONE);
        }
    }

    /**
     * Reads ads from start_index to the end of arr and appends one card per ad to the category
     * box, below any sub-category rows.
     */
    private static void display_category_items(ArrayList<String> arr,int start_index){
        Context app_context = Jalderex_Lib.curr_activity.getApplicationContext();
        int space1px=Jalderex_Lib.Android.dp_to_px(1, app_context);
        int space5px=Jalderex_Lib.Android.dp_to_px(5, app_context);
        int space10px=Jalderex_Lib.Android.dp_to_px(10, app_context);
        int space11px=Jalderex_Lib.Android.dp_to_px(11, app_context);
        int text_size = 14;
        int text_size12 = 12;
        int text_color = Jalderex_Lib.curr_activity.getResources().getColor(R.color.text);
        int text_color_lite = Jalderex_Lib.curr_activity.getResources().getColor(R.color.text_lite);

        LinearLayout.LayoutParams lp;
		
		int item_width = Jalderex_Lib.Android.dp_to_px(80, app_context);
        int item_height = item_width;

        LinearLayout ads_view_category_box=(LinearLayout) Jalderex_Lib.curr_activity.findViewById(R.id.ads_view_category_box);

        try{
            // Only entries left after the categories are ads. Re-enabling the loader only when
            // some remain means a page without ads leaves it blocked, so scrolling stops
            // requesting until the category changes.
            int size=arr.size()-start_index;
            if (size>0)more_loader.set_allow_load_more(true);
            // each ad item takes four entries: id, title, price, date
            for(int k=0;k<size;k+=4){
                // With 15 entries and start_index 7, size is 8 and the loop reads two ads, at k=0
                // and k=4. A remainder that is not a multiple of four throws
                // IndexOutOfBoundsException into the catch, after the complete ads were added.
                final int ads_item_id=Integer.parseInt(arr.get(start_index++).trim());
                String title=arr.get(start_index++).trim();
                String price=arr.get(start_index++).trim();
                String date=arr.get(start_index++).trim();

                // Each ad id goes to the loader, whose last id becomes the cursor sent with the
                // next page request.
                more_loader.update_last_id(ads_item_id);

                RelativeLayout rl=new RelativeLayout(app_context);
                rl.setPadding(space5px,space5px,space5px,space5px);
                rl.setBackground(app_context.getResources().getDrawable(R.drawable.border_slider_box));
                rl.setGravity(Gravity.RIGHT|Gravity.TOP);
                rl.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
                lp.setMargins(space11px, space10px, space11px, 0);
                rl.setLayoutParams(lp);
                ads_view_category_box.addView(rl);
                rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The card opens the item screen with the ad id as its text argument.
                        Jalderex_Lib.Android.open_activity(Activity_Divar_Ads_Item_View.class, ads_item_id + "", false,true);
                    }
                });

                LinearLayout ll=new LinearLayout(app_context);
                ll.setOrientation(LinearLayout.VERTICAL);
                ll.setGravity(Gravity.RIGHT|Gravity.TOP);
                ll.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                // A weight sum of 3 with three weight-1 text views splits the column evenly
                // between title, price and date.
                ll.setWeightSum(3);

                RelativeLayout.LayoutParams rlp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                ll.setLayoutParams(rlp);
                rl.addView(ll);

                TextView tv_title=new TextView(app_context);
                tv_title.setText(title);
                tv_title.setPadding(0, space1px, 0, space1px);
                tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, text_size);
                tv_title.setTextColor(text_color);
                tv_title.setGravity(Gravity.RIGHT|Gravity.TOP);
                lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity=Gravity.RIGHT|Gravity.TOP;
                lp.weight=1;
                tv_title.setLayoutParams(lp);
                ll.addView(tv_title);

                TextView tv_price=new TextView(app_context);
                // The price text is followed by a space and the currency string resource.
                tv_price.setText(price+" "+Jalderex_Lib.curr_activity.getResources().getString(R.string.toman));
                tv_price.setPadding(0, space1px, 0, space1px);
                tv_price.setTextSize(TypedValue.COMPLEX_UNIT_SP, text_size12);
                tv_price.setTextColor(text_color_lite);
                tv_price.setGravity(Gravity.RIGHT|Gravity.TOP);
                lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity=Gravity.RIGHT|Gravity.TOP;
                lp.weight=1;
                tv_price.setLayoutParams(lp);
                ll.addView(tv_price);

                TextView tv_date=new TextView(app_context);
                tv_date.setText(date);
                tv_date.setPadding(0, space1px, 0, space1px);
                tv_date.setTextSize(TypedValue.COMPLEX_UNIT_SP, text_size12);
                tv_date.setTextColor(text_color_lite);
                tv_date.setGravity(Gravity.RIGHT|Gravity.TOP);
                lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity=Gravity.RIGHT|Gravity.TOP;
                lp.weight=1;
                tv_date.setLayoutParams(lp);
                ll.addView(tv_date);

                ImageView iv=new ImageView(app_context);
                iv.setPadding(space5px,space5px,space5px,space5px);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                iv.setImageDrawable(Jalderex_Lib.curr_activity.getResources().getDrawable(R.drawable.loading));
                // A fixed 80dp square pinned to the left, opposite the right-aligned text column.
                rlp=new RelativeLayout.LayoutParams(item_width,item_height);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                iv.setLayoutParams(rlp);
                rl.addView(iv);
                // The loading drawable shows until the download sets the view. The file name is
                // built from the ad id, and the nophoto drawable and "jpg" are passed along to the
                // helper.
                Jalderex_Lib.Internet.Image_Request.download("https://www.ads-server.example/img/share/ads_item/", "img_1-"+ads_item_id, iv,false,R.drawable.nophoto,"jpg");

            }
        }catch(Exception e){
            // A bad entry stops the loop, but ads added before it stay on screen.
            e.printStackTrace();
            Jalderex_Lib.Android.echo_stack_trace(e);
        }
    }

    /**
     * Handles the response of every category request, whether it came from init, scrolling, back
     * or a sub-category click.
     */
    public static class View_Category implements Jalderex_Lib.OnTaskCompleted {
        public View_Category(){}
        @Override
        public void onTaskCompleted(String result) {
            try {
				Context app_context = Jalderex_Lib.curr_activity.getApplicationContext();
				int space1px=Jalderex_Lib.Android.dp_to_px(1, app_context);
                int space4px=Jalderex_Lib.Android.dp_to_px(4, app_context);
                int space5px=Jalderex_Lib.Android.dp_to_px(5, app_context);
                int space10px=Jalderex_Lib.Android.dp_to_px(10, app_context);
				int item_width = Jalderex_Lib.Android.dp_to_px(64, app_context);
                int item_height = item_width;
                int text_size = 14;
                int text_color = Jalderex_Lib.curr_activity.getResources().getColor(R.color.text);
                LinearLayout.LayoutParams lp;
                LinearLayout ll = null;

                LinearLayout ads_view_category_box=(LinearLayout) Jalderex_Lib.curr_activity.findViewById(R.id.ads_view_category_box);
				
                // Called before decoding, so the loading label is hidden even if parsing fails
                // afterwards.
                reset();
				// Layout of the decoded list: back id, path, category count, id/title pairs, then
				// ad quadruples. For example ["3","P","2","7","A","8","B", ...] gives size 4, and
				// ads start at index 7.
				ArrayList<String> arr = Jalderex_Lib.Json.decode(result);
                int id=Integer.parseInt(arr.get(0).trim());
                String path=arr.get(1).trim();
                reset_back_button(id);
                reset_ads_path(path);
                // Only back id and path: nothing is drawn and the loader stays blocked.
                if (arr.size()==2) return;
                int size=Integer.parseInt(arr.get(2).trim())*2;
                int start_index=3;

                boolean is_first_page=false;
                // The last id still at its initial value means no ad has arrived for this loader
                // yet.
                if (more_loader.get_last_id()==more_loader.get_init_id_val()){
                    is_first_page=true;
                }
				
				// categories are shown two per row, only on the first page
				int k;
				// Pairs are read on every page, even when not drawn, so start_index always ends up
				// past the categories.
				for(k=0;k<size;k+=2){
                    final int category_id = Integer.parseInt(arr.get(start_index++).trim());
                    String title = arr.get(start_index++).trim();

                    if (is_first_page) {

                        // k counts entries, two per category, so k%4==0 opens a new row every
                        // second category: k=0 and k=4 open rows, k=2 joins the first.
                        if (k % 4 == 0) {
                            ll = new LinearLayout(app_context);
                            ll.setOrientation(LinearLayout.HORIZONTAL);
                            ll.setPadding(space10px, 0, space10px, 0);
                            ll.setGravity(Gravity.RIGHT | Gravity.TOP);
                            ll.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                            ll.setWeightSum(2);
                            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            lp.setMargins(0, 0, 0, space1px);
                            ll.setLayoutParams(lp);
                            ads_view_category_box.addView(ll);
                        }

                        LinearLayout linear_layout = new LinearLayout(app_context);
                        linear_layout.setOrientation(LinearLayout.HORIZONTAL);
                        linear_layout.setPadding(space5px, space5px, space5px, space5px);
                        linear_layout.setBackground(app_context.getResources().getDrawable(R.drawable.border_slider_box));
                        linear_layout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        linear_layout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                        // Zero width with weight 1 in a row of weight sum 2 gives each cell half
                        // the row.
                        lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                        lp.setMargins(space1px, 0, space1px, 0);
                        lp.weight = 1;
                        linear_layout.setLayoutParams(lp);
                        ll.addView(linear_layout);

                        linear_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The fresh loader resets the last id, so the reply counts as a
                                // first page and the new category's grid is drawn.
                                loading();
                                more_loader = new Jalderex_Lib.More_Loader();
                                send_request(category_id);
                            }
                        });

                        ImageView iv = new ImageView(app_context);
                        iv.setPadding(space5px, space5px, space5px, space5px);
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        iv.setImageDrawable(Jalderex_Lib.curr_activity.getResources().getDrawable(R.drawable.loading));
                        lp = new LinearLayout.LayoutParams(item_width, item_height);
                        iv.setLayoutParams(lp);
                        linear_layout.addView(iv);
                        // Icons are named from the category id; the loading drawable stays until
                        // the download sets the view.
                        Jalderex_Lib.Internet.Image_Request.download("https://www.ads-server.example/img/share/ads/", "icon-" + category_id, iv);

                        TextView tv = new TextView(app_context);
                        tv.setText(title);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, text_size);
                        tv.setTextColor(text_color);
                        tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                        tv.setLayoutParams(lp);
                        linear_layout.addView(tv);
                    }

				}
                // fill the last row with an empty cell when the count is odd
                if (is_first_page && k%4==2){
                    // Three categories leave k at 6, and 6%4==2, so a blank cell completes the
                    // second row. With two, k ends at 4 and no cell is added; with none, k is 0
                    // and ll is never used.
                    LinearLayout linear_layout = new LinearLayout(app_context);
                    linear_layout.setOrientation(LinearLayout.HORIZONTAL);
                    linear_layout.setPadding(space5px,space5px,space5px,space5px);
                    linear_layout.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
                    linear_layout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    lp=new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
                    lp.setMargins(space1px,0,space1px,0);
                    lp.weight=1;
                    linear_layout.setLayoutParams(lp);
                    ll.addView(linear_layout);
                }

                // Ads start right after the last category pair, whether or not the categories were
                // drawn.
                display_category_items(arr,start_index);

                // Applies fonts again so the rows and cards created by this response get them.
                Jalderex_Lib.UI.set_font((ViewGroup) Jalderex_Lib.curr_activity.findViewById(R.id.bg));
            }catch(Exception e){
				e.printStackTrace();
				Jalderex_Lib.Android.echo_stack_trace(e);
				// The raw response is written to the log file so the failing input can be
				// inspected.
				Jalderex_Lib.Android.log_file(result);
			}
        }
    }

}
