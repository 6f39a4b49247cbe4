/*
 * Shows one ad in a window sized to 95% of the screen. onCreate reads the ad id from the "key"
 * extra, hides the content and slideshow, and sends a request. Response_Ads_View_Item takes the
 * reply and splits it into eleven positional fields. It then fills the screen's text views and
 * builds the slideshow, reaching every view through Jalderex_Lib.curr_activity.
 */
package jalderex.activity.divar_ads;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import jalderex.activity.R;
import jalderex.com.Jalderex_Lib;
import jalderex.com.Jalderex_Service_Provider_Lib;
import jalderex.com.jalderex_module.Jalderex_Slideshow;

import java.util.ArrayList;

public class Activity_Divar_Ads_Item_View extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The no-title feature is requested before setContentView, because Android requires window
        // features to be set before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        DisplayMetrics display_metrics = getResources().getDisplayMetrics();
        double width_p  = display_metrics.widthPixels;
        double height_p = display_metrics.heightPixels;
        setContentView(R.layout.activity_divar_ads_item_view);
        // Width and height are scaled by 0.95 and truncated by the int casts, so a 1080×1920
        // screen gives a 1026×1824 window.
        getWindow().setLayout((int)(width_p * 0.95), (int)(height_p * 0.95));

        Jalderex_Lib.UI.init_without_action_bar(this);
        Jalderex_Service_Provider_Lib.init(getApplicationContext());

        Jalderex_Lib.UI.set_font((ViewGroup)Jalderex_Lib.curr_activity.findViewById(R.id.bg));

        Bundle extras = getIntent().getExtras();
        // Without extras the id stays -1 and is still sent, as the text "-1".
        int item_id = -1;
        if(extras != null)
        {
            // A missing or non-numeric key makes parseInt throw a NumberFormatException, which
            // onCreate does not catch.
            item_id = Integer.parseInt(extras.getString("key"));
        }

        Jalderex_Lib.curr_activity.findViewById(R.id.content).setVisibility(View.GONE);
        Jalderex_Lib.curr_activity.findViewById(R.id.ads_slideshow).setVisibility(View.GONE);

        new Jalderex_Lib.Internet.Data_Request(new Response_Ads_View_Item(), Jalderex_Service_Provider_Lib.REQUEST_ADS_VIEW_ITEM, "" + item_id).request();
    }

    /**
     * Reads every view through Jalderex_Lib.curr_activity, so that must still be this screen when the
     * response arrives.
     */
    static public class Response_Ads_View_Item implements Jalderex_Lib.OnTaskCompleted
    {
        @Override
        public void onTaskCompleted(String json_result)
        {
            try
            {
                // These visibility changes come before decoding, so they take effect even when the
                // reply then fails to parse.
                Jalderex_Lib.curr_activity.findViewById(R.id.iv_ads_item_view_loading).setVisibility(View.GONE);

                Jalderex_Lib.curr_activity.findViewById(R.id.content).setVisibility(View.VISIBLE);

                Jalderex_Lib.curr_activity.findViewById(R.id.ads_slideshow).setVisibility(View.VISIBLE);

                // The reply is read by position: 0 id, 1 image count, 2 and 3 categories, 4 path,
                // 5 phone, 6 title, 7 description, 8 price, 9 banner flag, 10 create time. Fewer
                // than eleven entries make get throw into the catch.
                ArrayList<String> json_items = Jalderex_Lib.Json.decode(json_result);
                int ads_id              = Integer.parseInt(json_items.get(0).trim());
                int slideshow_count     = Integer.parseInt(json_items.get(1).trim());
                String ads_cat          = json_items.get(2).trim();
                String ads_cat_2        = json_items.get(3).trim();
                String ads_path         = json_items.get(4).trim();
                String cellphone        = json_items.get(5).trim();
                String title            = json_items.get(6).trim();
                String desc             = json_items.get(7).trim();
                String price            = json_items.get(8).trim();
                // Only the exact text "1" counts as true.
                boolean is_banner       = json_items.get(9).trim().equals("1");
                String create_time      = json_items.get(10).trim();

                if(slideshow_count == 0)
                {
                    // A count of 0 hides the slideshow again, undoing the show made just above.
                    Jalderex_Lib.curr_activity.findViewById(R.id.ads_slideshow).setVisibility(View.GONE);
                }
                else
                {
                    Jalderex_Lib.curr_activity.findViewById(R.id.ads_slideshow).setVisibility(View.VISIBLE);
                    // The slideshow is built from the image count, the ad id as text and the ad
                    // image path constant.
                    new Jalderex_Slideshow(slideshow_count, ads_id + "", "img", Jalderex_Service_Provider_Lib.IMAGE_PATH_ADS_Item, false, "jpg");
                }

                TextView tv_ads_title = (TextView)Jalderex_Lib.curr_activity.findViewById(R.id.tv_ads_title);
                tv_ads_title.setText(title);

                TextView tv_ads_path = (TextView)Jalderex_Lib.curr_activity.findViewById(R.id.tv_ads_path);
                tv_ads_path.setText(ads_path);

                TextView tv_ads_time = (TextView)Jalderex_Lib.curr_activity.findViewById(R.id.tv_ads_time);
                tv_ads_time.setText(create_time);

                TextView tv_ads_price = (TextView)Jalderex_Lib.curr_activity.findViewById(R.id.tv_ads_price);
                tv_ads_price.setText(price);

                TextView tv_ads_cellphone = (TextView)Jalderex_Lib.curr_activity.findViewById(R.id.tv_ads_cellphone);
                tv_ads_cellphone.setText(cellphone);

                TextView tv_ads_body = (TextView)Jalderex_Lib.curr_activity.findViewById(R.id.tv_ads_body);
                tv_ads_body.setText(desc);
            }
            catch(Exception e)
            {
                // The trace is logged twice and the raw reply is written with log_file, so a
                // malformed response can be inspected. Views already changed stay as they are.
                e.printStackTrace();
                Jalderex_Lib.Android.echo_stack_trace(e);
                Jalderex_Lib.Android.log_file(json_result);
            }
        }
    }
}
