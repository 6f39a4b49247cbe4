/*
 * Lists the signed-in user's own ads as cards in a window sized to 95% of the screen. onCreate
 * sends the user-list request only after checking sign-in; otherwise it opens the user screen and
 * closes itself. Response_Ads_User_List splits the reply into groups of five fields and builds one
 * clickable card per ad. Each card starts its own thumbnail download as it is built. A card click
 * closes this list and opens the edit screen for that ad's id.
 */
package jalderex.activity.divar_ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalderex.activity.R;
import jalderex.activity.user.Activity_User;
import jalderex.com.Jalderex_Lib;
import jalderex.com.Jalderex_Service_Provider_Lib;

import java.util.ArrayList;

public class Activity_Divar_Ads_User_List extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, since window features must be set before content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        DisplayMetrics display_metrics = getResources().getDisplayMetrics();
        double width_p  = display_metrics.widthPixels;
        double height_p = display_metrics.heightPixels;
        setContentView(R.layout.activity_divar_ads_user_list);
        // A 1080×1920 screen gives a 1026×1824 window, because the int casts truncate.
        getWindow().setLayout((int)(width_p * 0.95), (int)(height_p * 0.95));

        Jalderex_Lib.UI.init_without_action_bar(this);
        Jalderex_Service_Provider_Lib.init(getApplicationContext());

        Jalderex_Lib.UI.set_font((ViewGroup)Jalderex_Lib.curr_activity.findViewById(R.id.bg));

        // Without sign-in the request is never sent. The return right after finish stops the rest
        // of onCreate from running.
        if(!Jalderex_Lib.User.is_signin())
        {
            Jalderex_Lib.Android.open_activity(Activity_User.class);
            finish();
            return;
        }

        // The request carries no id; the reply is handed to Response_Ads_User_List.
        new Jalderex_Lib.Internet.Data_Request(new Response_Ads_User_List(), Jalderex_Service_Provider_Lib.REQUEST_ADS_USER_LIST).request();
    }

    /**
     * Builds one card per ad into R.id.content, reading views through Jalderex_Lib.curr_activity.
     */
    static public class Response_Ads_User_List implements Jalderex_Lib.OnTaskCompleted
    {
        @Override
        public void onTaskCompleted(String json_result)
        {
            // The dp conversions and colours are computed outside the try, so an exception from
            // them is not caught by the handler below.
            final Context context = Jalderex_Lib.curr_activity.getApplicationContext();
            final int px1  = Jalderex_Lib.Android.dp_to_px(1, context);
            final int px5  = Jalderex_Lib.Android.dp_to_px(5, context);
            final int px10 = Jalderex_Lib.Android.dp_to_px(10, context);
            final int px11 = Jalderex_Lib.Android.dp_to_px(11, context);
            final int px80 = Jalderex_Lib.Android.dp_to_px(80, context);

            final int color_text = Jalderex_Lib.curr_activity.getResources().getColor(R.color.text);
            final int color_text_lite = Jalderex_Lib.curr_activity.getResources().getColor(R.color.text_lite);
            final int color_red = Jalderex_Lib.curr_activity.getResources().getColor(R.color.red);

            try
            {
                // The spinner is hidden before decoding, so it disappears even if the reply cannot
                // be parsed.
                Jalderex_Lib.curr_activity.findViewById(R.id.iv_ads_user_list_loading).setVisibility(View.GONE);

                LinearLayout content = (LinearLayout)Jalderex_Lib.curr_activity.findViewById(R.id.content);

                ArrayList<String> json_items = Jalderex_Lib.Json.decode(json_result);
                // each ad is five fields: id, title, price, confirm flag, create time
                for(int i = 0, index = 0, step = 5; i < json_items.size(); i += step)
                {
                    // i and index both advance by five per pass, so i equals index at the top of
                    // each pass. A size not divisible by five makes the last pass read past the
                    // end. For example, 12 entries build two cards, then get(12) throws into the
                    // catch and those two cards stay.
                    final int ads_item_id   = Integer.parseInt(json_items.get(index++).trim());
                    String ads_item_title   = json_items.get(index++).trim();
                    String ads_item_price   = json_items.get(index++).trim();
                    // Only the exact text "1" marks the ad as confirmed.
                    boolean is_confirm      = json_items.get(index++).trim().equals("1");
                    String create_time      = json_items.get(index++).trim();

                    // Each card is an RTL RelativeLayout with the text column pinned right and the
                    // 80 dp thumbnail pinned left.
                    RelativeLayout ads_item = new RelativeLayout(context);
                    ads_item.setPadding(px5, px5, px5, px5);
                    ads_item.setBackground(context.getResources().getDrawable(R.drawable.border_slider_box));
                    ads_item.setGravity(Gravity.TOP | Gravity.RIGHT);
                    ads_item.setLayoutDirection(RelativeLayout.LAYOUT_DIRECTION_RTL);
                    LinearLayout.LayoutParams ads_item_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    // Cards get 11 dp side margins and 10 dp above but none below, so the gap
                    // between cards comes only from the top margin.
                    ads_item_params.setMargins(px11, px10, px11, 0);
                    ads_item.setLayoutParams(ads_item_params);
                    content.addView(ads_item);
                    ads_item.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // The list is finished before the editor is opened, so it is not left
                            // beneath it. curr_activity is read at click time, not when the card
                            // is built.
                            Jalderex_Lib.curr_activity.finish();
                            // The ad id goes as text. ads_item_id is final so each card's listener
                            // captures its own value.
                            Jalderex_Lib.Android.open_activity(Activity_Divar_Ads_Item_Edit.class, "" + ads_item_id, false, true);
                        }
                    });

                    LinearLayout ads_item_desc = new LinearLayout(context);
                    ads_item_desc.setOrientation(LinearLayout.VERTICAL);
                    ads_item_desc.setGravity(Gravity.TOP | Gravity.RIGHT);
                    ads_item_desc.setLayoutDirection(RelativeLayout.LAYOUT_DIRECTION_RTL);
                    // Each text child takes weight 1 against a sum of 3; an unconfirmed ad adds a
                    // fourth weighted child.
                    ads_item_desc.setWeightSum(3);
                    RelativeLayout.LayoutParams ads_item_desc_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    ads_item_desc_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    ads_item_desc.setLayoutParams(ads_item_desc_params);
                    ads_item.addView(ads_item_desc);

                    TextView title = new TextView(context);
                    title.setText(ads_item_title);
                    title.setPadding(0, px1, 0, px1);
                    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    title.setTextColor(color_text);
                    title.setGravity(Gravity.TOP | Gravity.RIGHT);
                    LinearLayout.LayoutParams title_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    title_params.gravity = Gravity.TOP | Gravity.RIGHT;
                    title_params.weight = 1;
                    title.setLayoutParams(title_params);
                    ads_item_desc.addView(title);

                    TextView price = new TextView(context);
                    // The price is followed by a space and the toman string resource.
                    price.setText(ads_item_price + " " + Jalderex_Lib.curr_activity.getResources().getString(R.string.toman));
                    price.setPadding(0, px1, 0, px1);
                    price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    price.setTextColor(color_text_lite);
                    price.setGravity(Gravity.TOP | Gravity.RIGHT);
                    LinearLayout.LayoutParams price_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    price_params.gravity = Gravity.TOP | Gravity.RIGHT;
                    price_params.weight = 1;
                    price.setLayoutParams(price_params);
                    ads_item_desc.addView(price);

                    TextView time = new TextView(context);
                    time.setText(create_time);
                    time.setPadding(0, px1, 0, px1);
                    time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    time.setTextColor(color_text_lite);
                    time.setGravity(Gravity.TOP | Gravity.RIGHT);
                    LinearLayout.LayoutParams time_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    time_params.gravity = Gravity.TOP | Gravity.RIGHT;
                    time_params.weight = 1;
                    time.setLayoutParams(time_params);
                    ads_item_desc.addView(time);

                    // The red not-confirm line is added only for ads whose flag is not "1".
                    if(!is_confirm)
                    {
                        TextView not_confirm = new TextView(context);
                        not_confirm.setText(Jalderex_Lib.curr_activity.getResources().getString(R.string.not_confirm));
                        not_confirm.setPadding(0, px1, 0, px1);
                        not_confirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        not_confirm.setTextColor(color_red);
                        not_confirm.setGravity(Gravity.TOP | Gravity.RIGHT);
                        LinearLayout.LayoutParams not_confirm_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        not_confirm_params.gravity = Gravity.TOP | Gravity.RIGHT;
                        not_confirm_params.weight = 1;
                        not_confirm.setLayoutParams(not_confirm_params);
                        ads_item_desc.addView(not_confirm);
                    }


                    ImageView ads_item_image = new ImageView(context);
                    ads_item_image.setPadding(px5, px5, px5, px5);
                    ads_item_image.setScaleType(ImageView.ScaleType.FIT_XY);
                    // The loading drawable is the placeholder set before the download below is
                    // started.
                    ads_item_image.setImageDrawable(Jalderex_Lib.curr_activity.getResources().getDrawable( R.drawable.loading));
                    RelativeLayout.LayoutParams ads_item_image_params = new RelativeLayout.LayoutParams(px80, px80);
                    ads_item_image_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    ads_item_image.setLayoutParams(ads_item_image_params);
                    ads_item.addView(ads_item_image);

                    // Downloads the jpg named "img_1-" plus the ad id into this card's ImageView,
                    // passing R.drawable.nophoto. Each card starts its own download inside the
                    // loop.
                    Jalderex_Lib.Internet.Image_Request.download("https://www.media-host.example/img/share/ads_item/", "img_1-" + ads_item_id, ads_item_image, false, R.drawable.nophoto, "jpg");
                }
            }
            catch(Exception e)
            {
                // The trace is logged and the raw reply is written with log_file; cards already
                // added stay on screen.
                e.printStackTrace();
                Jalderex_Lib.Android.echo_stack_trace(e);
                Jalderex_Lib.Android.log_file(json_result);
            }
        }
    }
}
