/*
 * Lets a signed-in user finish an order. It asks the server for the receiver details and delivery
 * dates, fills the form and a table of delivery slots from the reply, and on the place-payment
 * button posts the form, the chosen slot, the device location and the cart contents. onCreate
 * sends the info request and wires the buttons. Response_Shop_Order_Info builds the slot rows
 * through add_row_time, which sets the shared static receive_date_time and keeps every slot cell
 * in the static time_cell list so a click can clear the others. Response_Shop_Order_Save then
 * either confirms and empties the cart or restores the form through show_order_save_failed. All
 * views are found through Jalderex_Lib.curr_activity, which onResume and onRestart point back at
 * this screen.
 */
package jalderex.activity.shopping;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalderex.activity.R;
import jalderex.activity.snapp_service.Activity_Snapp_Request;
import jalderex.activity.user.Activity_User;
import jalderex.com.Jalderex_Lib;
import jalderex.com.Jalderex_Service_Provider_Lib;
import jalderex.com.NavigationDrawerFragment;
import jalderex.com.jalderex_module.Jalderex_Animation;
import jalderex.com.jalderex_module.Jalderex_Dialog;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
public class Activity_Shop_Order extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks{
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// نوبت های تحویل سفارش را نگهداری می کنیم
    private static ArrayList<TextView> time_cell;
    /**
     * Slot sent as receive_date_time with the order, in the form date + " " + slot text, for
     * example a date followed by " 9 - 15". It is first set when the reply builds the row marked
     * selected and is replaced on each slot click; until the info reply arrives it holds null or
     * whatever an earlier instance left, since onCreate never resets it.
     */
    private static String receive_date_time;
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shop_order);

        //////////////////////////////////////////////////////////////
        /// initialization
        Jalderex_Lib.UI.init_without_action_bar(this, getSupportActionBar());
        Jalderex_Service_Provider_Lib.init(getApplicationContext(), this);

        //////////////////////////////////////////////////////////////
        /// init menu and NavigationDrawer
        Jalderex_Service_Provider_Lib.menu_h_init();

        ///////////////////////////////////////////////////////////////////
        /// اعمال فونت
        Jalderex_Lib.UI.set_font( (ViewGroup) Jalderex_Lib.curr_activity.findViewById(R.id.bg));

        //////////////////////////////////////////////////////////
        /// init menu top
        Jalderex_Service_Provider_Lib.menu_top_init(false);

        ////////////////////////////////////////////////////////
        //// init activity
        Jalderex_Lib.curr_activity.findViewById(R.id.content).setVisibility(View.GONE);
        // The form stays hidden behind the rotating loading image until Response_Shop_Order_Info
        // makes it visible.
        Jalderex_Lib.curr_activity.findViewById(R.id.loading).setVisibility(View.VISIBLE);
        Jalderex_Animation.initRotation((ImageView) Jalderex_Lib.curr_activity.findViewById(R.id.loading));

        /////////////////////////////////////////////////////////////
        /// بررسی لاگین بودن کاربر
        if(!Jalderex_Lib.User.is_signin()){
            //// باید وارد برنامه شود
            Jalderex_Lib.Android.open_activity(Activity_User.class);
            // Finishing and returning here skips the permission check, the info request and the
            // button wiring, so none of the callbacks below run for a user who is not signed in.
            this.finish();
            return;
        }

        ///////////////////////////////////////////////////////////////
        /// آیا دسترسی لازم برای استفاده از موقعیت جغرافیایی را داریم
        if(!Jalderex_Lib.Android.Permission.has_permission(Manifest.permission.ACCESS_FINE_LOCATION)){
            /// درخواست دسترسی به موقعیت جغرافیایی
            Jalderex_Lib.Android.Permission.request_permission(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        //////////////////////////////////////////////////////////////
        //// دریافت اطلاعات حمل و نقل
        Jalderex_Lib.Internet.Data_Request_Ex request = new Jalderex_Lib.Internet.Data_Request_Ex(new Response_Shop_Order_Info());
        // Only the request code is sent; the reply goes to Response_Shop_Order_Info, which needs
        // at least ten strings in it.
        request.add_param_data("param0",Jalderex_Service_Provider_Lib.REQUEST_SHOP_ORDER_INFO);
        // time_cell gets a fresh list right after this call, and add_row_time appends to it when
        // the reply arrives, so it must be non-null by then.
        request.request();

        //////////////////////////////////////////////////////////////
        /// پر کردن نوبت های کاری کوریر
        time_cell = new ArrayList<>();


        {
            /////////////////////////////////////////////////////////////////////////////////////////
            //// خرید و پرداخت توسط درگاه بانکی

            findViewById(R.id.tv_order).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bank gateway button only shows this fixed message; nothing is sent and
                    // the form is left as it is.
                    Jalderex_Lib.Android.echo("اتصال موفق به درگاه بانکی ایجاد نشد");
                    return;
                }
            });
        }


        {
            /////////////////////////////////////////////////////////////////////////////////////////
            //// حضوری

            findViewById(R.id.tv_order_payment_at_the_place).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /// نمایش لودینگ
                    Jalderex_Lib.curr_activity.findViewById(R.id.content).setVisibility(View.GONE);
                    // The spinner is shown again for the save. Response_Shop_Order_Save hides it;
                    // on any reply but "1" it shows the content again with a message.
                    Jalderex_Lib.curr_activity.findViewById(R.id.loading).setVisibility(View.VISIBLE);

                    ////////////////////////////////////////////////////////
                    ////
                    LatLng location = Activity_Snapp_Request.get_user_location();
                    // Builds the save request from the current form contents;
                    // Response_Shop_Order_Save handles the reply and the loading view.
                    Jalderex_Lib.Internet.Data_Request_Ex request = new Jalderex_Lib.Internet.Data_Request_Ex(new Response_Shop_Order_Save());
                    request.add_param_data("param0",Jalderex_Service_Provider_Lib.REQUEST_SHOP_ORDER_SAVE);
                    // type is sent as this fixed value on every save.
                    request.add_param_data("type","پست");
                    request.add_param_data("receiver_name", ((EditText)Jalderex_Lib.curr_activity.findViewById(R.id.et_receiver_name)).getText().toString());
                    request.add_param_data("receiver_cellphone", ((EditText)Jalderex_Lib.curr_activity.findViewById(R.id.et_receiver_cellphone)).getText().toString());
                    request.add_param_data("receiver_state", ((EditText)Jalderex_Lib.curr_activity.findViewById(R.id.et_state)).getText().toString());
                    request.add_param_data("receiver_city", ((EditText)Jalderex_Lib.curr_activity.findViewById(R.id.et_city)).getText().toString());
                    request.add_param_data("receiver_address", ((EditText)Jalderex_Lib.curr_activity.findViewById(R.id.et_address)).getText().toString());
                    // The invoice flag is "1" when the box is ticked and an empty string
                    // otherwise.
                    request.add_param_data("shopping_invoice", ((CheckBox)Jalderex_Lib.curr_activity.findViewById(R.id.cb_shopping_invoice)).isChecked() ? "1" : "");
                    // The slot picked in the table, in the date + " " + slot form set by
                    // add_row_time or by a slot click.
                    request.add_param_data("receive_date_time",  receive_date_time);
                    // location_x carries the latitude and location_y the longitude of the point
                    // from Activity_Snapp_Request.get_user_location().
                    request.add_param_data("location_x", "" + location.latitude);
                    request.add_param_data("location_y", "" + location.longitude);
                    request.add_param_data("discount_code", ((EditText)Jalderex_Lib.curr_activity.findViewById(R.id.et_discount_code)).getText().toString());
                    request.add_param_data("gift_card", ((EditText)Jalderex_Lib.curr_activity.findViewById(R.id.et_gift_card)).getText().toString());


                    ////////////////////////////////////////////
                    /// قرار دادن تمامی محصولات برای ذخیر شدن در سابقه سفارش ها
                    ArrayList cart = Activity_Shopping_Cart.db_load_shopping_cart();


                    // Each cart item is an ArrayList read by position: 0 is the product id, 3 the
                    // count, 4 the color, and 5 and 6 are parallel lists of custom field titles
                    // and values. Keys take the item index as a suffix, so a two-item cart sends
                    // product_id_0 and product_id_1.
                    for(int i = 0; i<cart.size(); i++){

                        // The element is cast without a check, so every entry of cart must be an
                        // ArrayList laid out as described above.
                        ArrayList cart_item = (ArrayList)(cart.get(i));

                        request.add_param_data("product_id_" + i, cart_item.get(0).toString());
                        request.add_param_data("product_num_" + i, cart_item.get(3).toString());
                        request.add_param_data("product_color_" + i, cart_item.get(4).toString());

                        /// محصول های انتخاب شده به همراه ویژگی های آن
                        ArrayList titles = (ArrayList)cart_item.get(5);
                        ArrayList values = (ArrayList)cart_item.get(6);

                        // values is read with the same index as titles, so it needs at least as
                        // many entries; the second field of item 1 goes out as
                        // product_custom_field_title_1_1 and product_custom_field_value_1_1.
                        for(int j = 0; j<titles.size(); j++){
                            request.add_param_data("product_custom_field_title_" + i + "_" + j, titles.get(j).toString());
                            request.add_param_data("product_custom_field_value_" + i + "_" + j, values.get(j).toString());
                        }
                    }


                    // Sent once, after all cart items are added; the loading view stays up until
                    // Response_Shop_Order_Save answers.
                    request.request();


                    return;
                }
            });
        }



    }

    /// لیست ستون های نوبت دهی سفارش به کوریر
    static private void add_row_time(String date, Boolean selected) {

        // Builds one row of the delivery table: a date cell, then the "9 - 15" and "15 - 21" slot
        // cells. Views are looked up through Jalderex_Lib.curr_activity, so this must run on the UI
        // thread while this screen is current.
        Context context = Jalderex_Lib.curr_activity.getApplicationContext();

        // Sizes are converted from dp to pixels for the current screen density.
        int padding_2 = Jalderex_Lib.Android.dp_to_px(4, context);
        int ll_height = Jalderex_Lib.Android.dp_to_px(48, context);
        int ll_margin = Jalderex_Lib.Android.dp_to_px(1, context);
        int tv_padding = Jalderex_Lib.Android.dp_to_px(5, context);
        int tv_margin = Jalderex_Lib.Android.dp_to_px(8, context);
        int iv_height = Jalderex_Lib.Android.dp_to_px(11, context);
        int iv_width = Jalderex_Lib.Android.dp_to_px(80, context);

        // Colors come from the app resources; only color_text is applied to the cells.
        int color_text = Jalderex_Lib.curr_activity.getResources().getColor(R.color.text);
        int color_text_lite = Jalderex_Lib.curr_activity.getResources().getColor(R.color.text_lite);
        int color_app = Jalderex_Lib.curr_activity.getResources().getColor(R.color.app_color);

        //*************************************************

        LinearLayout ll_time_table = (LinearLayout) Jalderex_Lib.curr_activity.findViewById(R.id.ll_time_table);

        /////////////////////////////////////////////////////////////////////////////////////
        /// ساخت لی اوت
        LinearLayout ll_row = new LinearLayout(context);
        ll_row.setOrientation(LinearLayout.HORIZONTAL);
        ll_row.setGravity(Gravity.CENTER);
        // Right-to-left direction puts the date cell, added first, on the right and the two slots
        // to its left.
        ll_row.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);
        LinearLayout.LayoutParams ll_p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll_p.gravity = Gravity.CENTER;
        ll_row.setLayoutParams(ll_p);

        /////////////////////////////////////////////////////////////////////////////////////
        //// جایگذاری سطر
        ll_row.setWeightSum(3);
        // The new row goes at the bottom of ll_time_table, so rows appear in the order
        // add_row_time is called.
        ll_time_table.addView(ll_row);

        ///////////////////////////////////////////////////////////////////////////////////
        /// افزودن تاریخ
        TextView tv = new TextView(context);
        tv.setText(date);
        tv.setPadding(tv_padding, tv_padding, tv_padding, tv_padding);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tv.setTextColor(color_text);
        tv.setGravity(Gravity.CENTER);
        // The date cell keeps the darker shade and is never added to time_cell, so it has no click
        // handling and is not reset.
        tv.setBackgroundColor(Color.parseColor("#cccccc"));

        // Width 0 with weight 1 against the row's weight sum of 3 makes each of the three cells
        // take a third of the row.
        LinearLayout.LayoutParams tv_p = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv_p.setMargins(ll_margin, 0, 0, 0);
        tv_p.gravity = Gravity.CENTER;
        tv_p.weight = 1;
        tv.setLayoutParams(tv_p);

        ll_row.addView(tv);


        ///////////////////////////////////////////////////////////////////////////////////
        /// ساعت - 9 - 15
        tv = new TextView(context);
        tv.setText("9 - 15");
        tv.setPadding(tv_padding, tv_padding, tv_padding, tv_padding);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tv.setTextColor(color_text);
        tv.setGravity(Gravity.CENTER);
        // Only the 9 - 15 cell can start selected; the lighter shade marks the chosen slot.
        tv.setBackgroundColor(Color.parseColor(selected ? "#dddddd" : "#cccccc"));

        if(selected)
        {
            // A row built as selected also stores its morning slot as the default, for example
            // date_1 + " 9 - 15".
            receive_date_time = date + " " + tv.getText().toString();
        }
        /// تنظیم پارامتر چینش
        LinearLayout.LayoutParams tv_p_1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv_p_1.setMargins(ll_margin, 0, 0, 0);
        tv_p_1.gravity = Gravity.CENTER;
        tv_p_1.weight = 1;
        tv.setLayoutParams(tv_p_1);

        // The cell goes into the shared static list, so a slot click in any row can reset it.
        ll_row.addView(tv);

        /// افزودن به لیست
        time_cell.add(tv);

        // A click first resets every slot cell in all rows to the darker shade, then lightens the
        // clicked one, so only one slot looks chosen and the stored value matches it.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                /// بررسی تمامی ستون ها و بدون رنگ نمودنشان
                for(int i = 0; i<time_cell.size(); i++){
                    TextView cell = time_cell.get(i);
                    cell.setBackgroundColor(Color.parseColor("#cccccc"));
                }

                // The row's own date is captured from the parameter, so clicking 15 - 21 in the
                // third row stores date_3 + " 15 - 21".
                receive_date_time = date + " " + ((TextView)view).getText().toString();
                view.setBackgroundColor(Color.parseColor("#dddddd"));
            }
        });


        ///////////////////////////////////////////////////////////////////////////////////
        /// ساعت - 15 - 21
        tv = new TextView(context);
        tv.setText("15 - 21");
        tv.setPadding(tv_padding, tv_padding, tv_padding, tv_padding);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tv.setTextColor(color_text);
        tv.setGravity(Gravity.CENTER);
        // The afternoon slot always starts unselected, whatever selected is.
        tv.setBackgroundColor(Color.parseColor("#cccccc"));

        /// تنظیم پارامتر چینش
        LinearLayout.LayoutParams tv_p_2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv_p_2.setMargins(ll_margin, 0, 0, 0);
        tv_p_2.gravity = Gravity.CENTER;
        tv_p_2.weight = 1;
        tv.setLayoutParams(tv_p_2);

        ll_row.addView(tv);

        /// افزودن به لیست
        time_cell.add(tv);

        // Same handling as the morning slot: clear all cells, then store and highlight this one.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                /// بررسی تمامی ستون ها و بدون رنگ نمودنشان
                for(int i = 0; i<time_cell.size(); i++){
                    TextView cell = time_cell.get(i);
                    cell.setBackgroundColor(Color.parseColor("#cccccc"));
                }

                receive_date_time = date + " " + ((TextView)view).getText().toString();
                view.setBackgroundColor(Color.parseColor("#dddddd"));
            }
        });

    }


    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Menu clicks are passed on by position to the shared service library.
        Jalderex_Service_Provider_Lib.menu_v_click(position);
    }

    @Override
    public void onResume(){
        super.onResume();

        // Static helpers and reply handlers find views through curr_activity, so it is pointed
        // back at this screen each time it comes to the front.
        Jalderex_Lib.curr_activity = this;

    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Set again on restart for the same reason as in onResume.
        Jalderex_Lib.curr_activity = this;
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    /// ثبت سفارش
    static public class Response_Shop_Order_Save implements Jalderex_Lib.OnTaskCompleted{
        /**
         * Success only when the trimmed reply is exactly "1"; a blank reply or any other text goes
         * to show_order_save_failed. On success only the loading view is hidden, and the form
         * stays hidden behind the dialog.
         */
        @Override
        public void onTaskCompleted(String server_response) {
            try{

                Log.d(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>", "Response_Shop_Order_Save : " + server_response);

                //// ساختار دریافتی : 1
                if(server_response.isEmpty() == false && server_response.trim().equals("1")){
                    //// موفقیت در ثبت سفارش
                    /// غیرفعال کردن نمایش لودینگ
                    Jalderex_Lib.curr_activity.findViewById(R.id.loading).setVisibility(View.GONE);

                    /////////////////////////////////////////////////
                    /// نمایش یک دیالوگ با پیام موفقیت در ثبت سفارش
                    new Jalderex_Dialog.iOSDialogBuilder()
                            .setTitle("با سپاس از خرید شما")
                            .setSubtitle("سفارش با موفقیت ثبت شد")
                            .setBoldPositiveLabel(true)
                            .setCancelable(false)
                            .setPositiveListener("تایید",new Jalderex_Dialog.iOSDialogClickListener() {
                                // The dialog is built non-cancelable, and this listener is where
                                // the stored cart is emptied before Activity_Shop is opened, so
                                // the ordered items do not stay in the cart.
                                @Override
                                public void onClick(Jalderex_Dialog.iOSDialog dialog) {

                                    ///////////////////////////////////////////////////////////////////////////////
                                    /// حذف محتویات جداول مربوط به سبد خرید محصول
                                    Activity_Shopping_Cart.cart_delete_all_item();

                                    //////////////////////////////////////////
                                    /// بستن دیالوگ
                                    dialog.dismiss();

                                    /////////////////////////////////////////
                                    /// برگشت به محیط برنامه
                                    Jalderex_Lib.Android.open_activity(Activity_Shop.class);
                                }
                            }).build().show();
                }
                else {
                    show_order_save_failed();
                }



            }
            catch (Exception ex){
                ex.printStackTrace();
                Jalderex_Lib.Android.echo_stack_trace(ex);
                Jalderex_Lib.Android.log_file(server_response);
                // Any exception, such as a null reply, is logged with the raw reply and then
                // handled like a refused save, so the form comes back.
                show_order_save_failed();
            }

        }
    }

    /// The form comes back with a message, so the user is not left with the spinner.
    private static void show_order_save_failed(){
        // The content is shown again with the user's entries still in the fields, so the order can
        // be sent again.
        Jalderex_Lib.curr_activity.findViewById(R.id.content).setVisibility(View.VISIBLE);
        Jalderex_Lib.curr_activity.findViewById(R.id.loading).setVisibility(View.GONE);
        Jalderex_Lib.Android.echo("ثبت سفارش انجام نشد");
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    /// تکمیل اطلاعات سفارش
    static public class Response_Shop_Order_Info implements Jalderex_Lib.OnTaskCompleted{
        @Override
        public void onTaskCompleted(String server_response) {
            // The form is made visible before decoding, so a reply that fails to decode still
            // leaves a usable empty form instead of the spinner.
            try{
                /// نمایش محیط برنامه
                Jalderex_Lib.curr_activity.findViewById(R.id.content).setVisibility(View.VISIBLE);

                /// غیرفعال کردن نمایش لودینگ
                Jalderex_Lib.curr_activity.findViewById(R.id.loading).setVisibility(View.GONE);

                //// decode
                ArrayList<String> content = Jalderex_Lib.Json.decode(server_response);

                // The reply must decode to at least ten strings: positions 0 to 4 are the
                // receiver's name, cellphone, state, city and address. All ten are read before any
                // row is built, so a shorter list throws here and no slot rows or defaults are
                // added.
                String receiver_name = content.get(0).trim();
                String receiver_cellphone = content.get(1).trim();
                String receiver_state = content.get(2).trim();
                String receiver_city = content.get(3).trim();
                String receiver_address = content.get(4).trim();

                // Positions 5 to 9 become five rows of the slot table. Only the first row is built
                // as selected, so the default receive_date_time is date_1 + " 9 - 15".
                String date_1 = content.get(5).trim();
                String date_2 = content.get(6).trim();
                String date_3 = content.get(7).trim();
                String date_4 = content.get(8).trim();
                String date_5 = content.get(9).trim();


                /// جدول زمانی کار کوریر
                add_row_time(date_1, true);
                add_row_time(date_2, false);
                add_row_time(date_3, false);
                add_row_time(date_4, false);
                add_row_time(date_5, false);

                ////////////////////////////////////
                //// اطلاعات پیش فرض

                ((EditText)Jalderex_Lib.curr_activity.findViewById(R.id.et_receiver_name)).setText(receiver_name);
                ((EditText)Jalderex_Lib.curr_activity.findViewById(R.id.et_receiver_cellphone)).setText(receiver_cellphone);
                ((EditText)Jalderex_Lib.curr_activity.findViewById(R.id.et_state)).setText(receiver_state);
                ((EditText)Jalderex_Lib.curr_activity.findViewById(R.id.et_city)).setText(receiver_city);
                ((EditText)Jalderex_Lib.curr_activity.findViewById(R.id.et_address)).setText(receiver_address);


                /////////////////////////////////////////////////
                /// اعمال فونت
                Jalderex_Lib.UI.set_font( (ViewGroup) Jalderex_Lib.curr_activity.findViewById(R.id.content));



            }
            catch (Exception ex){
                // Failures are logged with the raw reply; the form stays visible with whatever was
                // filled before the failure.
                ex.printStackTrace();
                Jalderex_Lib.Android.echo_stack_trace(ex);
                Jalderex_Lib.Android.log_file(server_response);
            }

        }
    }


}
