/*
 * Fills the current activity's horizontal slider with one card per item, followed by a final card
 * that opens the full news list. Each item card shows a downloaded image, a one-line title and a
 * one-line description, and opens that item's news view when tapped. Cards are appended to
 * ll_slider_box without clearing it, so a second call adds a second set. After all cards are
 * built, one font pass runs over the whole box. A delayed post then scrolls the slider to its
 * right end.
 */
package jalderex.com.jalderex_module;

import static jalderex.com.Jalderex_Lib.curr_activity;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalderex.activity.R;
import jalderex.activity.news.Activity_News;
import jalderex.activity.news.Activity_News_Item_View;
import jalderex.com.Jalderex_Lib.Android;
import jalderex.com.Jalderex_Lib.Internet.Image_Request;
import jalderex.com.Jalderex_Lib.UI;

public class Jalderex_Slider {
    /**
     * Precondition: curr_activity's layout must contain tv_sharing_title, ll_slider_box and
     * hsv_slider. The title is set outside the try block, so a missing title view throws to the
     * caller instead of being logged.
     */
    public static void init(String title, Slider_Item[] items) {

        TextView tv_sharing_title = (TextView) curr_activity.findViewById(R.id.tv_sharing_title);
        tv_sharing_title.setText(title);

        Context context = curr_activity.getApplicationContext();

        int dp1 = Android.dp_to_px(1, context);
        int dp2 = Android.dp_to_px(2, context);
        int dp5 = Android.dp_to_px(5, context);
        int dp10 = Android.dp_to_px(10, context);
        int dp25 = Android.dp_to_px(25, context);
        int dp40 = Android.dp_to_px(40, context);
        int dp75 = Android.dp_to_px(75, context);

        int dp200 = Android.dp_to_px(200, context);
        int dp250 = Android.dp_to_px(250, context);
        int dp265 = Android.dp_to_px(265, context);
        int dp275 = Android.dp_to_px(275, context);


        int text_color = curr_activity.getResources().getColor(R.color.text);
        int desc_color = curr_activity.getResources().getColor(R.color.text_desc);

        LinearLayout ll_slider_box = curr_activity.findViewById(R.id.ll_slider_box);

        final Jalderex_HorizontalScrollView hsv_slider = curr_activity.findViewById(R.id.hsv_slider);
        try {
            // A null items array throws inside the try block and is only logged. An empty array
            // produces just the final "more" card.
            for (int i = 0; i < items.length; i++) {

                // Copied into a final local because the anonymous listener below cannot capture
                // the changing loop index.
                final int item_id = items[i].id;

                final LinearLayout ll_box = new LinearLayout(context);
                ll_box.setOrientation(LinearLayout.VERTICAL);
                ll_box.setPadding(dp1, dp1, dp1, dp1);
                ll_box.setBackground(context.getResources().getDrawable(R.drawable.border_slider_box));
                ll_box.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                ll_box.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);
                // Fixed 250 by 265dp card with 10dp side margins, the same size as the trailing
                // "more" card.
                LinearLayout.LayoutParams ll_box_param = new LinearLayout.LayoutParams(dp250, dp265);
                ll_box_param.gravity = Gravity.TOP | Gravity.RIGHT;
                ll_box_param.setMargins(dp10, 0, dp10, 0);
                ll_box.setLayoutParams(ll_box_param);
                ll_slider_box.addView(ll_box);

                ll_box.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the item's news view, passing its id as a string.
                        Android.open_activity(Activity_News_Item_View.class, item_id + "", false, true);
                    }
                });

                ImageView img_view = new ImageView(context);
                img_view.setScaleType(ImageView.ScaleType.FIT_START);
                img_view.setImageDrawable(curr_activity.getResources().getDrawable(R.drawable.loading));
                img_view.setPadding(0, 0, 0, 0);
                LinearLayout.LayoutParams ll_img_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp200);
                ll_img_param.gravity = Gravity.TOP | Gravity.RIGHT;
                img_view.setLayoutParams(ll_img_param);
                ll_box.addView(img_view);
                // The loading drawable set above stays as a placeholder until the helper replaces
                // it with the downloaded image.
                Image_Request.download(items[i].image_path, items[i].image_name, img_view);

                TextView tv_title = new TextView(context);
                tv_title.setText(items[i].title);
                tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tv_title.setTextColor(text_color);
                tv_title.setMaxLines(1);
                // Title and description are each cut to one line ending in an ellipsis, keeping
                // every card the same height.
                tv_title.setEllipsize(TextUtils.TruncateAt.END);
                tv_title.setVerticalScrollBarEnabled(true);
                tv_title.setHorizontalScrollBarEnabled(false);
                tv_title.setPadding(dp10, dp5, dp10, dp5);
                tv_title.setGravity(Gravity.TOP | Gravity.RIGHT);
                LinearLayout.LayoutParams ll_tv_title_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp40);
                ll_tv_title_param.gravity = Gravity.TOP | Gravity.RIGHT;
                tv_title.setLayoutParams(ll_tv_title_param);
                ll_box.addView(tv_title);


                TextView tv_desc = new TextView(context);
                tv_desc.setText(items[i].desc);
                tv_desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                tv_desc.setTextColor(desc_color);
                tv_desc.setMaxLines(1);
                tv_desc.setEllipsize(TextUtils.TruncateAt.END);
                tv_desc.setVerticalScrollBarEnabled(true);
                tv_desc.setHorizontalScrollBarEnabled(false);
                tv_desc.setPadding(dp10, dp2, dp10, dp2);
                tv_desc.setGravity(Gravity.RIGHT);
                LinearLayout.LayoutParams ll_tv_desc_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp25);
                ll_tv_desc_param.gravity = Gravity.BOTTOM;
                tv_desc.setLayoutParams(ll_tv_desc_param);
                ll_box.addView(tv_desc);

            }

            // Added after every item card, so the "more" card always comes last in child order.
            final LinearLayout ll_box = new LinearLayout(context);
            ll_box.setOrientation(LinearLayout.VERTICAL);
            ll_box.setPadding(dp1, dp1, dp1, dp1);
            ll_box.setBackground(context.getResources().getDrawable(R.drawable.border_slider_box));
            ll_box.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            ll_box.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);
            LinearLayout.LayoutParams ll_box_param = new LinearLayout.LayoutParams(dp250, dp265);
            ll_box_param.gravity = Gravity.TOP | Gravity.RIGHT;
            ll_box_param.setMargins(dp10, 0, dp10, 0);
            ll_box.setLayoutParams(ll_box_param);
            ll_slider_box.addView(ll_box);

            ll_box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the full news list with no extra id.
                    Android.open_activity(Activity_News.class, null, false, true);
                }
            });

            TextView tv_more = new TextView(context);
            // The resource string, a line break, then three dots, centred across the whole card.
            tv_more.setText(curr_activity.getResources().getString(R.string.more) + "\n...");
            tv_more.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            tv_more.setTextColor(text_color);
            tv_more.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams ll_tv_more_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            ll_tv_more_param.gravity = Gravity.CENTER;
            tv_more.setLayoutParams(ll_tv_more_param);
            ll_box.addView(tv_more);

            // Runs after every card is added, so the font reaches all new text views.
            UI.set_font((ViewGroup) curr_activity.findViewById(R.id.ll_slider_box));

            // Posted with a 100ms delay so the scroll runs on a later turn of the message loop,
            // after the new cards have had a chance to be measured; before that the box's width
            // would not yet include them.
            hsv_slider.postDelayed(new Runnable() {
                public void run() {
                    hsv_slider.fullScroll(View.FOCUS_RIGHT);
                }
            }, 100L);
        } catch (Exception ex) {
            // On failure, the cards added so far stay in place and the remaining cards, the font
            // pass and the scroll are skipped.
            ex.printStackTrace();
            Android.echo_stack_trace(ex);
        }
    }

    /**
     * Plain data holder for one card. Its fields are read once in init, so changing them
     * afterwards does not update cards already built.
     */
    public static class Slider_Item {
        public int id;
        public String title, desc;
        public String image_path, image_name;

        public Slider_Item(int id, String title, String desc, String image_path, String image_name) {
            this.id = id;
            this.title = title;
            this.desc = desc;
            this.image_path = image_path;
            this.image_name = image_name;
        }
    }
}
