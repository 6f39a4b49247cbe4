/*
 * Shows the shop's home page. onCreate sets up the shared screen helpers and then calls the static
 * init, which hides the content, shows a spinning loading image, sends the home page request and
 * wires the category and brands links. When the reply arrives, Response_Shop_Home_Page shows the
 * content, builds the banner slideshow, may start a two-step tips tour, and adds a horizontal row
 * of ad images built from the decoded reply. All of the static code finds views through
 * Jalderex_Lib.curr_activity, so this screen keeps setting that field back to itself when it comes
 * back into view.
 */
package jalderex.activity.shopping;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jalderex.activity.R;
import jalderex.com.Jalderex_Lib;
import jalderex.com.Jalderex_Service_Provider_Lib;
import jalderex.com.NavigationDrawerFragment;
import jalderex.com.jalderex_module.Jalderex_Animation;
import jalderex.com.jalderex_module.Jalderex_Slideshow;
import jalderex.com.jalderex_module.Jalderex_Tips_View;

import java.util.ArrayList;

public class Activity_Shop extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        Jalderex_Lib.UI.init_without_action_bar(this, getSupportActionBar());
        Jalderex_Service_Provider_Lib.init(getApplicationContext(), this);
        Jalderex_Service_Provider_Lib.menu_h_init();
        Jalderex_Lib.UI.set_font((ViewGroup) Jalderex_Lib.curr_activity.findViewById(R.id.bg));
        Jalderex_Service_Provider_Lib.menu_top_init(true);

        // init is static and does all its lookups through Jalderex_Lib.curr_activity, so that field
        // must already point at this activity.
        init();
    }



    /**
     * Only the request is asynchronous. The links get their listeners right away, but the content
     * stays hidden until the reply handler makes it visible.
     */
    private static void init(){
        Jalderex_Lib.curr_activity.findViewById(R.id.content).setVisibility(View.GONE);
        Jalderex_Lib.curr_activity.findViewById(R.id.loading).setVisibility(View.VISIBLE);
        Jalderex_Animation.initRotation((ImageView) Jalderex_Lib.curr_activity.findViewById(R.id.loading));

        // Sends one parameter, "param0", set to the home page request code. The reply is passed as
        // a string to Response_Shop_Home_Page.onTaskCompleted.
        new Jalderex_Lib.Internet.Data_Request_Ex(new Response_Shop_Home_Page())
                .add_param_data("param0", Jalderex_Service_Provider_Lib.REQUEST_SHOP_HOME_PAGE)
                .request();


        Jalderex_Lib.curr_activity.findViewById(R.id.tv_shop_category_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each link opens its own activity through the shared helper. This screen stays
                // below it and sets curr_activity back to itself on return.
                Jalderex_Lib.Android.open_activity(Activity_Shop_Category.class);
            }
        });

        Jalderex_Lib.curr_activity.findViewById(R.id.tv_shop_brands_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jalderex_Lib.Android.open_activity(Activity_Shop_Brands.class);
            }
        });
    }


    @Override
    public void onNavigationDrawerItemSelected(int position) {
        Jalderex_Service_Provider_Lib.menu_v_click(position);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps Jalderex_Lib.curr_activity on this screen, because the static callbacks use it to
        // find views.
        Jalderex_Lib.curr_activity = this;
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Jalderex_Lib.curr_activity = this;
    }




    /**
     * Runs a two-step tour. The first tip points at the home button in the top menu. Its
     * gotItClicked opens the side menu and shows a second tip on drawer row 2, whose own callback
     * does nothing, so the tour ends there.
     */
    public static void show_tips_view() {

        final Jalderex_Tips_View mBasicTip = new Jalderex_Tips_View.ShowTipsBuilder(Jalderex_Lib.curr_activity)
                .setTarget(Jalderex_Lib.curr_activity.findViewById(R.id.ll_menu_h_2))
                .setTitle("دکمه خانه")
                .setDescription("با این دکمه به دشبورد اپلیکیشن بروید")
                .setDelay(500)
                .setBackgroundAlpha(128)
                .setCloseButtonColor(Jalderex_Lib.curr_activity.getResources().getColor(R.color.app_color))
                .setCloseButtonTextColor(Color.WHITE)
                .build();


        mBasicTip.show(Jalderex_Lib.curr_activity);
        mBasicTip.setCallback(new Jalderex_Tips_View.ShowTipsViewInterface() {


            @Override
            public void gotItClicked() {

                // The drawer is opened before the second tip is built, so that the tip's target,
                // row 2 of the drawer, belongs to the open menu.
                Jalderex_Service_Provider_Lib.open_menu_v();

                final Jalderex_Tips_View mBasicTip = new Jalderex_Tips_View.ShowTipsBuilder(Jalderex_Lib.curr_activity)
                        .setTarget(NavigationDrawerFragment.get_row(2))
                        .setTitle("دکمه پروفایل")
                        .setDescription("امکان مشاهده و ویرایش پروفایل")
                        .setDelay(500)
                        .setBackgroundAlpha(128)
                        .setCloseButtonColor(Jalderex_Lib.curr_activity.getResources().getColor(R.color.app_color))
                        .setCloseButtonTextColor(Color.WHITE)
                        .build();

                mBasicTip.show(Jalderex_Lib.curr_activity);
                mBasicTip.setCallback(new Jalderex_Tips_View.ShowTipsViewInterface() {

                    @Override
                    public void gotItClicked() {


                    }
                });
            }
        });
    }



    /**
     * Handles the home page reply. It runs only after the request from init has finished, and it
     * reaches the screen only through curr_activity.
     */
    public static class Response_Shop_Home_Page implements Jalderex_Lib.OnTaskCompleted {
        @Override
        public void onTaskCompleted(String response) {
            try {
                Log.d(">>>>>>>>>>>>>>>>>>>>", "Response_Shop_Home_Page : "+response);

                Jalderex_Lib.curr_activity.findViewById(R.id.content).setVisibility(View.VISIBLE);
                Jalderex_Lib.curr_activity.findViewById(R.id.loading).setVisibility(View.GONE);

                // The slideshow is given a height of two fifths of the screen. For example, a 1920
                // px screen gives (int)(1920 * 2 / 5) = 768 px.
                new Jalderex_Slideshow(6,"1",
                        "shop_banner", "img/share/shop_slideshow/",
                        false, "jpg", 0, "_",
                        (int)(Jalderex_Lib.Android.get_screen_height() * 2.0f / 5.0f), false);


                // The tour appears only while the app-wide tips setting is on, and the check is
                // repeated each time the page loads.
                if(Jalderex_Lib.is_app_tips_display())
                    show_tips_view();


                // The decoded reply is read as a flat list of ad links. It is turned into an array
                // in the same order, so links[i] belongs to the i-th image.
                ArrayList<String> arr = Jalderex_Lib.Json.decode(response);

                // The reply's links feed the ad row, which goes under the banner.
                ((ViewGroup) Jalderex_Lib.curr_activity.findViewById(R.id.ll_ads_banner)).addView(ads_banner(arr.toArray(new String[0])));


                Jalderex_Lib.UI.set_font((ViewGroup) Jalderex_Lib.curr_activity.findViewById(R.id.bg));

            } catch (Exception e){
                Jalderex_Lib.Android.echo_stack_trace(e);
                e.printStackTrace();
            }
        }

        /**
         * Builds a horizontal scroll view holding one row of images. It reads exactly links[0] to
         * links[4] and ignores any further entries.
         */
        private HorizontalScrollView ads_banner(String[] links){

            Context context = Jalderex_Lib.curr_activity.getApplicationContext();


            int _1dp = Jalderex_Lib.Android.dp_to_px(1, context);
            int _2dp = Jalderex_Lib.Android.dp_to_px(2, context);
            int _4dp = Jalderex_Lib.Android.dp_to_px(4, context);
            int _5dp = Jalderex_Lib.Android.dp_to_px(5, context);
            int _8dp = Jalderex_Lib.Android.dp_to_px(8, context);
            int _24dp = Jalderex_Lib.Android.dp_to_px(24, context);
            int _36dp = Jalderex_Lib.Android.dp_to_px(36, context);
            int _150dp = Jalderex_Lib.Android.dp_to_px(150, context);
            int txt_color = Jalderex_Lib.curr_activity.getResources().getColor(R.color.text);
            int lite_txt_color = Jalderex_Lib.curr_activity.getResources().getColor(R.color.text_lite);
            int app_color = Jalderex_Lib.curr_activity.getResources().getColor(R.color.app_color);


            // sv
            HorizontalScrollView sv_ads = new HorizontalScrollView(context);
            // The scroll view and the row both use right-to-left layout, so the first ad sits at
            // the right edge.
            sv_ads.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);
            sv_ads.setVerticalScrollBarEnabled(false);
            sv_ads.setHorizontalScrollBarEnabled(false);
            sv_ads.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));


            // ll
            LinearLayout ll_ads = new LinearLayout(context);
            ll_ads.setOrientation(LinearLayout.HORIZONTAL);
            ll_ads.setGravity(Gravity.CENTER);
            ll_ads.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);
            ll_ads.setPadding(_8dp, _8dp, _8dp, _8dp);
            LinearLayout.LayoutParams ll_ads_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ll_ads_lp.gravity = Gravity.CENTER;
            ll_ads.setLayoutParams(ll_ads_lp);
            // The row is the scroll view's only child, as a HorizontalScrollView requires. Images
            // are added to the row, not to the scroll view.
            sv_ads.addView(ll_ads);

            // imgv
            for (int i = 0; i < 5; i++) {
                // The link is copied into a final variable so that each click listener keeps its
                // own link rather than the loop index.
                final String ads_banner_link = links[i];

                ImageView imgv = new ImageView(context);
                imgv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imgv.setAdjustViewBounds(true);
                // The loading drawable fills the image until the download replaces it. Each image
                // is 150dp tall, and its width follows from setAdjustViewBounds.
                imgv.setImageDrawable(Jalderex_Lib.curr_activity.getResources().getDrawable(R.drawable.loading));
                LinearLayout.LayoutParams imgv_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, _150dp);
                imgv_lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                imgv_lp.setMargins(_4dp, 0, 0, 0);
                imgv.setLayoutParams(imgv_lp);
                ll_ads.addView(imgv);

                // The image name counts from 1. For example, i = 0 asks for "image-1-1" and opens
                // links[0]. The extension carries a query string with the value of
                // get_random_per_hour, so that value becomes part of the requested address.
                Jalderex_Lib.Internet.Image_Request.download("https://www.app-portal.example/img/share/ads_banner/", "image-"+(i + 1) +"-1",
                        imgv, false, R.drawable.nophoto, "jpg"+"?r="+Jalderex_Lib.Jalderex_Random.get_random_per_hour());

                imgv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Jalderex_Lib.Internet.Opener.open_website(ads_banner_link);
                    }
                });
            }


            // The caller adds this view to ll_ads_banner, and set_font then runs over the whole
            // screen, including the new row.
            return sv_ads;
        }


    }


}
