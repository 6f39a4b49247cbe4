/*
 * Shows the user's past orders in a window sized to 95% of the screen. onCreate shows a loading
 * spinner and sends the orders request, and Response_Orders turns the reply into one card per
 * order. The reply is a flat list read seven strings at a time; each card shows the order id, the
 * total price with grouping, the status and the creation time. Views are reached through
 * Jalderex_Lib.curr_activity, and the close button only finishes the screen.
 */
package jalderex.activity.shopping;

import android.app.Activity;
import android.content.Context;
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

///////////////////////////////////////////////////////////////////////////////////////////////
public class Activity_Shop_Orders_History extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature has to be requested before setContentView, which follows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        setContentView(R.layout.activity_shop_orders_history);

        // The window is shrunk to 95% of the display in each direction after the layout is set; on
        // a 1080 x 1920 screen that gives 1026 x 1824 pixels.
        getWindow().setLayout((int) (width * .95), (int) (height * .95));

        Jalderex_Lib.UI.init_without_action_bar(this);
        Jalderex_Service_Provider_Lib.init(getApplicationContext());




        ///////////////////////////////////////////////////////////////////
        /// اعمال فونت
        Jalderex_Lib.UI.set_font( (ViewGroup) Jalderex_Lib.curr_activity.findViewById(R.id.bg));

        ////////////////////////////////////////////////////////
        //// init activity
        Jalderex_Lib.curr_activity.findViewById(R.id.content).setVisibility(View.GONE);
        // The content stays hidden behind the rotating loading image until Response_Orders
        // answers.
        Jalderex_Lib.curr_activity.findViewById(R.id.loading).setVisibility(View.VISIBLE);
        Jalderex_Animation.initRotation((ImageView) Jalderex_Lib.curr_activity.findViewById(R.id.loading));

        //////////////////////////////////////////////
        /// بستن صفحه
        findViewById(R.id.iv_btn_finish_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only finishes this screen; the list is requested again the next time it
                // opens.
                finish();
            }
        });


        /////////////////////////////////////////////////
        /// دریافت سفارش های کاربر
        Jalderex_Lib.Internet.Data_Request_Ex request = new Jalderex_Lib.Internet.Data_Request_Ex(new Response_Orders());
        // Only the request code is sent; the reply goes to Response_Orders.
        request.add_param_data("param0",Jalderex_Service_Provider_Lib.REQUEST_SHOP_ORDERS);
        request.request();

    }


    /////////////////////////////////////////////////////////////////////////////////////////
    ///  سابقه سفارش ها
    static public class Response_Orders implements Jalderex_Lib.OnTaskCompleted{
        /**
         * Shows the content first, then decodes the reply and appends cards to it. The font is
         * applied to the whole bg tree once, after the loop, so every new card picks it up.
         */
        @Override
        public void onTaskCompleted(String server_response) {
            try{

                Log.d(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>", "Response_Orders : " + server_response);

                /// نمایش محیط برنامه
                Jalderex_Lib.curr_activity.findViewById(R.id.content).setVisibility(View.VISIBLE);

                /// غیرفعال کردن نمایش لودینگ
                Jalderex_Lib.curr_activity.findViewById(R.id.loading).setVisibility(View.GONE);

                //// decode Array
                ArrayList<String> content = Jalderex_Lib.Json.decode(server_response);

                NumberFormat nf = NumberFormat.getInstance();
                nf.setGroupingUsed(true) ;


                int index = 0;

                Context context = Jalderex_Lib.curr_activity.getApplicationContext();

                int padding_1 = Jalderex_Lib.Android.dp_to_px(1, context);
                int padding_2 = Jalderex_Lib.Android.dp_to_px(2, context);
                int padding_4 = Jalderex_Lib.Android.dp_to_px(4, context);
                int padding_5 = Jalderex_Lib.Android.dp_to_px(5, context);
                int padding_8 = Jalderex_Lib.Android.dp_to_px(8, context);
                int iv_width = Jalderex_Lib.Android.dp_to_px(24, context);
                int iv_image_width = Jalderex_Lib.Android.dp_to_px(150, context);

                int color_text = Jalderex_Lib.curr_activity.getResources().getColor(R.color.text);
                int color_text_lite = Jalderex_Lib.curr_activity.getResources().getColor(R.color.text_lite);
                int color_app = Jalderex_Lib.curr_activity.getResources().getColor(R.color.app_color);

                /// ظرف سفارش های انجام شده
                LinearLayout ll_content = (LinearLayout) Jalderex_Lib.curr_activity.findViewById(R.id.content);


                // Each order takes seven consecutive strings: a date, the order id, the creation
                // time, the total price, the status, a paid flag and a paid code. Two orders
                // therefore occupy positions 0 to 13. If the length is not a multiple of seven,
                // the last partial record runs past the end and throws, and the cards built before
                // it remain.
                while (index < content.size()){
                    String date          = content.get(index).trim();
                    index++;
                    String order_id      = content.get(index).trim();
                    index++;
                    String order_created_at = content.get(index).trim();
                    index++;
                    String order_total_price = content.get(index).trim();
                    index++;
                    String order_status  = content.get(index).trim();
                    index++;
                    // The paid flag must parse as an integer and is true only for 1; any
                    // non-number throws and ends the list there.
                    boolean payed = Integer.parseInt(content.get(index).trim()) == 1;
                    index++;
                    String payed_code  = content.get(index).trim();
                    index++;

                    // The price must fit in a long, with no decimals or separators. The format
                    // uses the device locale's grouping, for example 1250000 becomes "1,250,000
                    // ریال" in an English locale.
                    order_total_price = nf.format(Long.parseLong(order_total_price)) + " ریال";

                    ///////////////////////////////////////////////////////////////////
                    /// ساخت ردیف مربوط به هر سفارش
                    LinearLayout ll_row = new LinearLayout(context);
                    // Each order gets its own row in content, in reply order, holding one vertical
                    // card.
                    ll_row.setOrientation(LinearLayout.HORIZONTAL);
                    ll_row.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    ll_row.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);
                    ll_row.setPadding(padding_4, padding_4, padding_4, padding_4);
                    LinearLayout.LayoutParams ll_p_1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    ll_p_1.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    ll_row.setLayoutParams(ll_p_1);

                    /// افزودن بلوک به محیط
                    ll_content.addView(ll_row);

                    /// ساخت کارت حاوی اطلاعات هر فاکتور
                    LinearLayout ll_order = new LinearLayout(context);
                    ll_order.setOrientation(LinearLayout.VERTICAL);
                    ll_order.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    ll_order.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);
                    // The card uses the shop_product drawable as its background.
                    ll_order.setBackgroundDrawable(Jalderex_Lib.curr_activity.getResources().getDrawable(R.drawable.shop_product));
                    ll_order.setPadding(padding_4, padding_4, padding_4, padding_4);
                    LinearLayout.LayoutParams ll_p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    ll_p.setMargins(padding_2, padding_8, padding_2, padding_2);
                    ll_p.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    ll_order.setLayoutParams(ll_p);



                    /// افزودن به  ردیف
                    ll_row.addView(ll_order);

                    ////////////////////////////////////////////////////////////////////
                    ///  شماره سفارش
                    TextView tv_order_id = new TextView(context);
                    // The order id goes on its own line under the label.
                    tv_order_id.setText("اطلاعات سفارش : \n" + order_id);
                    tv_order_id.setPadding(padding_1, padding_1, padding_1, padding_1);
                    tv_order_id.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);
                    tv_order_id.setTextDirection(TextView.TEXT_DIRECTION_FIRST_STRONG);
                    tv_order_id.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    tv_order_id.setTextColor(color_text);
                    tv_order_id.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                    LinearLayout.LayoutParams tv_p_0 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    tv_p_0.setMargins(padding_2, padding_8, padding_2, padding_2);
                    tv_p_0.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                    tv_order_id.setLayoutParams(tv_p_0);
                    ll_order.addView(tv_order_id);



                    ////////////////////////////////////////////////////////////////////
                    //// قیمت کل سفارش
                    TextView tv_order_total_price = new TextView(context);
                    tv_order_total_price.setText("مجموع قیمت : " + order_total_price);
                    tv_order_total_price.setPadding(padding_1, padding_1, padding_1, padding_1);
                    tv_order_total_price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    tv_order_total_price.setTextColor(color_text);
                    tv_order_total_price.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                    LinearLayout.LayoutParams tv_p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    tv_p.setMargins(padding_2, padding_8, padding_2, padding_2);
                    tv_p.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                    tv_order_total_price.setLayoutParams(tv_p);
                    ll_order.addView(tv_order_total_price);

                    ////////////////////////////////////////////////////////////////////
                    //// وضعیت سفارش
                    TextView tv_order_status = new TextView(context);
                    tv_order_status.setText("وضعیت سفارش : " + order_status);
                    tv_order_status.setPadding(padding_1, padding_1, padding_1, padding_1);
                    tv_order_status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    tv_order_status.setTextColor(color_text);
                    tv_order_status.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                    LinearLayout.LayoutParams tv_p_1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    tv_p_1.setMargins(padding_2, padding_8, padding_2, padding_2);
                    tv_p_1.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                    tv_order_status.setLayoutParams(tv_p_1);
                    ll_order.addView(tv_order_status);

                    ////////////////////////////////////////////////////////////////////
                    /// زمان سفارش
                    TextView tv_order_date = new TextView(context);
                    // The creation time is smaller, lighter and left-aligned, which sets it apart
                    // from the right-aligned lines above it.
                    tv_order_date.setText("زمان : "+order_created_at);
                    tv_order_date.setPadding(padding_1, padding_1, padding_1, padding_1);
                    tv_order_date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                    tv_order_date.setTextColor(color_text_lite);
                    tv_order_date.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

                    LinearLayout.LayoutParams tv_p_date = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    tv_p_date.setMargins(padding_2, padding_8, padding_2, padding_2);
                    tv_p_date.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                    tv_order_date.setLayoutParams(tv_p_date);
                    ll_order.addView(tv_order_date);

                }

                /////////////////////////////////////////////////
                /// اعمال فونت
                Jalderex_Lib.UI.set_font( (ViewGroup) Jalderex_Lib.curr_activity.findViewById(R.id.bg));







            }
            catch (Exception ex){
                // A parse or index failure stops the list where it happened; the content is
                // already visible, so the cards built so far stay on screen.
                Jalderex_Lib.Android.echo_stack_trace(ex);
                ex.printStackTrace();
            }

        }
    }


}
