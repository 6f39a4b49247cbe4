/*
 * Shows the user's shop favorites in a window sized to 95% of the screen. onCreate sizes the
 * window, hides the content behind a spinning loading image and sends a favorites request whose
 * reply goes to Response_Favorites. That callback reads the reply as a flat list of eight fields
 * per favorite and builds a two-column grid of cards with a delete icon, image, name, order count,
 * price and star rating. Tapping a card opens Activity_Shop_Product with the product id. Tapping
 * the delete icon sends a delete request, and Response_Favorites_Delete reports the result and
 * closes the screen instead of redrawing the list.
 */
package jalderex.activity.shopping;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalderex.activity.R;
import jalderex.com.Jalderex_Lib;
import jalderex.com.Jalderex_Service_Provider_Lib;
import jalderex.com.jalderex_module.Jalderex_Animation;

import java.text.NumberFormat;
import java.util.ArrayList;

public class Activity_Shop_Favorites extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // قرار دادن اندازه فعالیت بر روی 95 درصد گوشی ---------------------------------------------------------------------------------------------------
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        double final_width = 0.95 * dm.widthPixels;
        double final_height = 0.95 * dm.heightPixels;
        this.setContentView(R.layout.activity_shop_favorites);
        // The layout is applied after setContentView so the window is resized after its content is
        // set.
        this.getWindow().setLayout((int) final_width, (int) final_height);
        //-------------------------------------------------------------------------------------------------------------------------------------------------

        Jalderex_Lib.UI.init_without_action_bar(this);
        // The application context is passed here rather than the activity.
        Jalderex_Service_Provider_Lib.init(this.getApplicationContext());

        // تغییر فونت پیش فرض
        Jalderex_Lib.UI.set_font((ViewGroup) Jalderex_Lib.curr_activity.findViewById(R.id.bg));

        // نمایش گردی بارگذاری
        Jalderex_Lib.curr_activity.findViewById(R.id.content).setVisibility(View.GONE);
        // Content stays hidden until Response_Favorites makes it visible again when the reply
        // arrives.
        Jalderex_Lib.curr_activity.findViewById(R.id.loading).setVisibility(View.VISIBLE);
        Jalderex_Animation.initRotation((ImageView) Jalderex_Lib.curr_activity.findViewById(R.id.loading));

        // بستن صفحه
        this.findViewById(R.id.iv_btn_finish_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes this screen; any request already sent still calls its callback
                // later.
                Activity_Shop_Favorites.this.finish();
            }
        });

        // درخواست لیست علاقه مندی ها
        Jalderex_Lib.Internet.Data_Request_Ex data_request_ex = new Jalderex_Lib.Internet.Data_Request_Ex(new Response_Favorites());
        // param0 selects the kind of request; the reply text is handed to
        // Response_Favorites.onTaskCompleted.
        data_request_ex.add_param_data("param0", Jalderex_Service_Provider_Lib.REQUEST_SHOP_FAVORITES);
        data_request_ex.request();
    }

    /**
     * Handles the reply to a delete request sent from a card's delete icon; any reply that gets
     * past the equals check closes the screen.
     */
    public static class Response_Favorites_Delete implements Jalderex_Lib.OnTaskCompleted {

        @Override
        public void onTaskCompleted(String responseText) {
            // Both callbacks reach views and finish through Jalderex_Lib.curr_activity, so they act
            // on whichever activity that field holds when the response arrives.
            try {
                // The raw reply is logged before it is checked.
                Log.d(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>", "Response_Favorites_Delete : " + responseText);

                // Only the exact, untrimmed text "1" counts as success and shows the message; any
                // other reply closes the screen with no message. A null reply throws here and goes
                // to the catch, so the screen is not closed.
                if (responseText.equals("1")) {
                    Jalderex_Lib.Android.echo("با موفقیت از لیست علاقه مندی ها حذف شد");
                }

                // بستن صفحه
                Jalderex_Lib.curr_activity.finish();

            } catch (Exception ex) {
                // Errors are reported and printed only; the loading image stays shown and nothing
                // is retried.
                Jalderex_Lib.Android.echo_stack_trace(ex);
                ex.printStackTrace();
            }
        }
    }

    /**
     * Turns the favorites reply into cards inside the content layout, adding them below whatever
     * that layout already holds.
     */
    public static class Response_Favorites implements Jalderex_Lib.OnTaskCompleted {

        @Override
        public void onTaskCompleted(String responseText) {
            try {
                Log.d(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>", "Response_Favorites : " + responseText);

                // The content is shown before parsing, so a failure while reading the reply leaves
                // whatever cards were built up to that point visible rather than the spinner.
                Jalderex_Lib.curr_activity.findViewById(R.id.content).setVisibility(View.VISIBLE);
                Jalderex_Lib.curr_activity.findViewById(R.id.loading).setVisibility(View.GONE);

                // دیکد کردن مقادیر ارسالی از سمت سرور مرکزی
                ArrayList<String> data_items = Jalderex_Lib.Json.decode(responseText);

                // ایجاد فرمت عددی برای قیمت محصول
                NumberFormat price_format = NumberFormat.getInstance();
                // With grouping on, 25000 is shown as 25,000 in a locale that uses commas; the
                // separator follows the default locale.
                price_format.setGroupingUsed(true);
                Context context = Jalderex_Lib.curr_activity.getApplicationContext();
                // Pixel sizes are converted once per reply and reused for every card.
                int _1dp = Jalderex_Lib.Android.dp_to_px(1, context);
                int _2dp = Jalderex_Lib.Android.dp_to_px(2, context);
                int _4dp = Jalderex_Lib.Android.dp_to_px(4, context);
                int _5dp = Jalderex_Lib.Android.dp_to_px(5, context);
                int _24dp = Jalderex_Lib.Android.dp_to_px(24, context);
                int _32dp = Jalderex_Lib.Android.dp_to_px(32, context);
                int _150dp = Jalderex_Lib.Android.dp_to_px(150, context);
                int text_color = Jalderex_Lib.curr_activity.getResources().getColor(R.color.text);
                int text_lite_color = Jalderex_Lib.curr_activity.getResources().getColor(R.color.text_lite);
                LinearLayout llcontent = (LinearLayout) Jalderex_Lib.curr_activity.findViewById(R.id.content);

                // index counts cards so far and decides when a new row starts; row holds the row
                // the next card is added to.
                int index = 0;
                LinearLayout row = null;

                // هر محصول هشت مقدار دارد
                for (int i = 0; i < data_items.size(); i++) {
                    // These are final because the click listeners below capture them.
                    final String id, product_id;
                    String name, price, order_count;
                    int rating_total, rating_count;

                    // دریافت داده های ارسالی از سمت سرور مرکزی در متغیر های مشخص شده
                    id = data_items.get(i++).trim();
                    product_id = data_items.get(i++).trim();
                    name = data_items.get(i++).trim();
                    // The fourth field is read and discarded.
                    data_items.get(i++).trim();
                    price = data_items.get(i++).trim();
                    // Both rating fields must be integer text; otherwise parseInt throws and no
                    // further cards are built.
                    rating_total = Integer.parseInt(data_items.get(i++).trim());
                    rating_count = Integer.parseInt(data_items.get(i++).trim());
                    order_count = data_items.get(i).trim();
                    // The price must parse as an int; e.g. "25000" becomes "25,000 ریال".
                    price = price_format.format(Integer.parseInt(price)) + " ریال";

                    // هر دو کادر از محصولات، در یک ردیف جای می گیرند
                    if (index++ % 2 == 0) {
                        row = new LinearLayout(context);
                        row.setOrientation(LinearLayout.HORIZONTAL);
                        row.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                        row.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                        // A weight sum of 2, with each card weighted 1, keeps a lone card in the
                        // last row at half width instead of stretching it.
                        row.setWeightSum(2);
                        row.setPadding(_4dp, _4dp, _4dp, _4dp);
                        LinearLayout.LayoutParams row_lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        row_lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                        row.setLayoutParams(row_lp);
                        llcontent.addView(row);
                    }

                    // ایجاد کادر محصول
                    LinearLayout ll_container = new LinearLayout(context);
                    ll_container.setOrientation(LinearLayout.VERTICAL);
                    ll_container.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                    ll_container.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    ll_container.setBackgroundDrawable(Jalderex_Lib.curr_activity.getResources().getDrawable(R.drawable.shop_product));
                    ll_container.setPadding(_4dp, _4dp, _4dp, _4dp);
                    // Width 0 with weight 1 lets the two cards split the row equally regardless of
                    // their content.
                    LinearLayout.LayoutParams ll_container_lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    ll_container_lp.setMargins(_2dp, _2dp, _2dp, _2dp);
                    ll_container_lp.weight = 1;
                    ll_container_lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                    ll_container.setLayoutParams(ll_container_lp);
                    row.addView(ll_container);
                    ll_container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The product id is passed as a string; the favorite's own id is used
                            // only for deletion.
                            Jalderex_Lib.Android.open_activity(Activity_Shop_Product.class, product_id + "");
                        }
                    });

                    // ایجاد سطر اول که حاوی عکس حذف محصول است
                    LinearLayout ll_line1 = new LinearLayout(context);
                    ll_line1.setOrientation(LinearLayout.HORIZONTAL);
                    // This strip holds only the delete icon.
                    ll_line1.setGravity(Gravity.LEFT | Gravity.TOP);
                    ll_line1.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    ll_line1.setBackgroundColor(Color.parseColor("#f8f8f8"));
                    ll_line1.setPadding(_4dp, _4dp, _4dp, _4dp);
                    LinearLayout.LayoutParams ll_line1_lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    ll_line1_lp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                    ll_line1.setLayoutParams(ll_line1_lp);
                    ll_container.addView(ll_line1);

                    // ایجاد عکس حذف
                    ImageView iv_delete = new ImageView(context);
                    iv_delete.setPadding(_5dp, _5dp, _5dp, _5dp);
                    iv_delete.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    iv_delete.setAdjustViewBounds(true);
                    iv_delete.setImageDrawable(Jalderex_Lib.curr_activity.getResources().getDrawable(R.drawable.bin));
                    LinearLayout.LayoutParams iv_delete_lp = new LinearLayout.LayoutParams(_32dp, _32dp);
                    iv_delete_lp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                    iv_delete.setLayoutParams(iv_delete_lp);
                    ll_line1.addView(iv_delete);
                    // Sends the favorite's own record id, not the product id. The reply goes to
                    // Response_Favorites_Delete, which closes the screen rather than rebuilding
                    // the grid.
                    iv_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // نمایش گردی بارگذاری
                            Jalderex_Lib.curr_activity.findViewById(R.id.content).setVisibility(View.GONE);
                            // The spinner's rotation was started in onCreate, so showing it again
                            // is enough.
                            Jalderex_Lib.curr_activity.findViewById(R.id.loading).setVisibility(View.VISIBLE);

                            // درخواست حذف از لیست علاقه مندی ها
                            Jalderex_Lib.Internet.Data_Request_Ex data_request_ex = new Jalderex_Lib.Internet.Data_Request_Ex(new Response_Favorites_Delete());
                            data_request_ex.add_param_data("param0", Jalderex_Service_Provider_Lib.REQUEST_SHOP_FAVORITES_DELETE);
                            data_request_ex.add_param_data("shop_favorites_id", id);
                            data_request_ex.request();
                        }
                    });

                    // ایجاد عکس محصول
                    ImageView iv_product = new ImageView(context);
                    iv_product.setPadding(_5dp, _5dp, _5dp, _5dp);
                    iv_product.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    iv_product.setAdjustViewBounds(true);
                    // The loading drawable is shown until the image request below replaces it.
                    iv_product.setImageDrawable(Jalderex_Lib.curr_activity.getResources().getDrawable(R.drawable.loading));
                    LinearLayout.LayoutParams iv_product_lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, _150dp);
                    iv_product_lp1.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                    iv_product.setLayoutParams(iv_product_lp1);
                    ll_container.addView(iv_product);
                    // The image name is built from the product id; e.g. product 42 gives
                    // "image-0-42", passed with the "jpg" extension and R.drawable.nophoto.
                    Jalderex_Lib.Internet.Image_Request.download("https://www.shop.example/img/share/product/", "image-0-" + product_id, iv_product, false, R.drawable.nophoto, "jpg");

                    // ایجاد نام محصول
                    TextView tv_name = new TextView(context);
                    tv_name.setText(name);
                    tv_name.setPadding(_1dp, _1dp, _1dp, _1dp);
                    tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    tv_name.setTextColor(text_color);
                    tv_name.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    LinearLayout.LayoutParams tv_name_lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    tv_name_lp1.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                    tv_name.setLayoutParams(tv_name_lp1);
                    ll_container.addView(tv_name);

                    // ایجاد ضمیمه خطوط ستاره و جمع قیمت و تعداد سفارش
                    LinearLayout ll_line = new LinearLayout(context);
                    ll_line.setOrientation(LinearLayout.HORIZONTAL);
                    ll_line.setGravity(Gravity.CENTER);
                    ll_line.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    ll_line.setWeightSum(2);
                    LinearLayout.LayoutParams ll_line_lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    ll_line_lp.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
                    ll_line.setLayoutParams(ll_line_lp);
                    ll_container.addView(ll_line);

                    // ایجاد مقدار سفارش
                    TextView tv_order_count = new TextView(context);
                    // The order count is shown as received, without the grouping used for the
                    // price.
                    tv_order_count.setText(order_count + " سفارش");
                    tv_order_count.setPadding(_1dp, _1dp, _1dp, _1dp);
                    tv_order_count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    tv_order_count.setTextColor(text_lite_color);
                    tv_order_count.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    LinearLayout.LayoutParams tv_order_count_lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    tv_order_count_lp.weight = 1;
                    tv_order_count_lp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                    tv_order_count.setLayoutParams(tv_order_count_lp);
                    ll_line.addView(tv_order_count);

                    // ایجاد مقدار قیمت
                    TextView tv_price = new TextView(context);
                    tv_price.setText(price);
                    tv_price.setPadding(_1dp, _1dp, _1dp, _1dp);
                    tv_price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    tv_price.setTextColor(text_color);
                    tv_price.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    LinearLayout.LayoutParams tv_price_lp2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    tv_price_lp2.weight = 1;
                    tv_price_lp2.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                    tv_price.setLayoutParams(tv_price_lp2);
                    ll_line.addView(tv_price);

                    // ایجاد ضمیمه خطوط ستاره و جمع قیمت و تعداد سفارش
                    ll_line = new LinearLayout(context);
                    ll_line.setOrientation(LinearLayout.HORIZONTAL);
                    ll_line.setGravity(Gravity.RIGHT | Gravity.CENTER);
                    ll_line.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    LinearLayout.LayoutParams ll_line_lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    ll_line_lp1.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                    ll_line.setLayoutParams(ll_line_lp1);
                    ll_container.addView(ll_line);

                    // ایجاد خط ستاره ها
                    int rate = 0;
                    // The guard avoids dividing by zero. The average is rounded to the nearest
                    // whole star; e.g. total 14 over 3 ratings is 4.67, shown as 5.
                    if (rating_total != 0 && rating_count > 0) {
                        rate = Math.round((float) rating_total / rating_count);
                    }
                    // Stars with index below rate are full and the rest gray; e.g. rate 3 with a
                    // maximum of five gives three full and two gray. A rate above the maximum just
                    // fills every star.
                    for (int j = 0; j < Jalderex_Service_Provider_Lib.RATING_STAR_MAX; j++) {

                        ImageView ivstar = new ImageView(context);
                        ivstar.setPadding(_2dp, _2dp, _2dp, _2dp);
                        ivstar.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        ivstar.setAdjustViewBounds(true);
                        ivstar.setImageDrawable(Jalderex_Lib.curr_activity.getResources().getDrawable(rate > j ? R.drawable.star : R.drawable.star_gray));
                        LinearLayout.LayoutParams row_lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, _24dp);
                        row_lp1.gravity = Gravity.FILL_HORIZONTAL;
                        ivstar.setLayoutParams(row_lp1);
                        ll_line.addView(ivstar);
                    }
                }

                // تغییر فونت پیش فرض
                Jalderex_Lib.UI.set_font((ViewGroup) Jalderex_Lib.curr_activity.findViewById(R.id.bg));

            } catch (Exception ex) {
                // A failure mid-loop keeps the cards already added; the remaining favorites are
                // skipped.
                Jalderex_Lib.Android.echo_stack_trace(ex);
                ex.printStackTrace();
            }
        }
    }
}
