/*
 * Shows the signed-in user's request history as a scrolling list of cards, loaded from the server
 * one page at a time. onCreate prepares the screen, sends users who are not signed in to the user
 * screen, and requests the first page; a scroll listener requests the next page when the scroll
 * view reaches its end. History splits each reply into 11-field records and builds one card per
 * record with an avatar, status lights and text details. Depending on the user group, a card also
 * gets a star rating row and action links. A static More_Loader holds the paging position and a
 * flag that blocks a new page request until the last one has returned data.
 */
package jalderex.activity.snapp_service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalderex.activity.R;
import jalderex.activity.user.Activity_User;
import jalderex.com.Jalderex_Lib;
import jalderex.com.Jalderex_Lib.Internet.Data_Request;
import jalderex.com.Jalderex_Lib.Internet.Image_Request;
import jalderex.com.Jalderex_Lib.More_Loader;
import jalderex.com.Jalderex_Lib.OnTaskCompleted;
import jalderex.com.Jalderex_Service_Provider_Lib;
import jalderex.com.NavigationDrawerFragment;
import jalderex.com.jalderex_module.Jalderex_Rounded_ImageView;
import jalderex.com.jalderex_module.Jalderex_ScrollView;

import java.util.ArrayList;

import static jalderex.com.Jalderex_Lib.Android.dp_to_px;
import static jalderex.com.Jalderex_Lib.Android.echo;
import static jalderex.com.Jalderex_Lib.Android.echo_stack_trace;
import static jalderex.com.Jalderex_Lib.Android.log_file;
import static jalderex.com.Jalderex_Lib.Android.open_activity;
import static jalderex.com.Jalderex_Lib.Internet.Opener.open_website;
import static jalderex.com.Jalderex_Lib.Json.decode;
import static jalderex.com.Jalderex_Lib.UI.set_font;
import static jalderex.com.Jalderex_Lib.User.get_user_group_id;
import static jalderex.com.Jalderex_Lib.User.is_signin;
import static jalderex.com.Jalderex_Lib.curr_activity;
import static jalderex.com.Jalderex_Lib.md5;
import static jalderex.com.Jalderex_Service_Provider_Lib.check_new_request;
import static jalderex.com.Jalderex_Service_Provider_Lib.get_next_request_stat_name;

/**
 * Besides building the list, the activity forwards navigation drawer selections to the shared
 * service-provider menu handler.
 */
public class Activity_Snapp_History extends ActionBarActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Static so that the static History callback can re-enable loading and record ids. It is
     * created fresh on every successful onCreate, so a new screen starts again from the first
     * page.
     */
    private static More_Loader more_loader;


    /**
     * The order matters: the shared library and menus are initialised before the sign-in check,
     * and more_loader must exist before send_request runs, because send_request reads its flag
     * straight away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_snapp_history);

        Jalderex_Lib.UI.init_without_action_bar(
                Activity_Snapp_History.this, getSupportActionBar());

        Jalderex_Service_Provider_Lib.init(getApplicationContext(), Activity_Snapp_History.this);
        Jalderex_Service_Provider_Lib.menu_h_init();

        // Applies the app font to the views already in the layout; cards added later get the font
        // in History after they are built.
        Jalderex_Lib.UI.set_font((ViewGroup) Jalderex_Lib.curr_activity.findViewById(R.id.bg));

        // A user who is not signed in is sent to the user screen and this activity closes. The
        // early return means more_loader is never created and no request is sent in that case.
        if(!is_signin()){
            open_activity(Activity_User.class);
            finish();
            return;
        }

        more_loader = new More_Loader();

        // Loads the first page before any scrolling has happened.
        send_request();

        final Jalderex_ScrollView bsv_bg = (Jalderex_ScrollView)findViewById(R.id.bg);

        // Scroll-changed callbacks fire many times while the user is at the bottom. send_request
        // ignores them while a page is still pending, so duplicate requests for the same page are
        // not sent.
        bsv_bg.getViewTreeObserver().
                addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                    public void onScrollChanged() {
                        if(bsv_bg.is_scroll_end()){
                            send_request();
                        }
                    }
                });
    }



    /**
     * Drawer clicks are handled by the shared menu code, which receives the selected position
     * unchanged.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        Jalderex_Service_Provider_Lib.menu_v_click(position);
    }



    /**
     * Requests the next history page unless one is already pending. The flag is cleared before the
     * request goes out and is set again only by History when the reply holds at least one item. An
     * empty reply therefore stops all further paging for this screen.
     */
    private void send_request(){
        if(!more_loader.is_allow_load_more())
            return;

        more_loader.set_allow_load_more(false);

        // Shows a short loading message through the library's echo helper while the request runs.
        echo(curr_activity.getApplicationContext().getResources().getString(R.string.loading));

        // Sends the last request id seen so far as the paging argument. History receives the reply
        // and appends cards to the content layout.
        new Data_Request(new History(),Jalderex_Service_Provider_Lib.REQUEST_HISTORY,more_loader.get_last_id() + "").request();
    }



    /**
     * Fills ll with RATING_STAR_MAX stars: the first count are full and the rest are gray. For
     * example, with a maximum of 5 and count 3, indices 0 to 2 are full and 3 to 4 are gray. A
     * count at or above the maximum gives only full stars, and a count of 0 gives only gray ones.
     */
    private static void rating_box(final int request_id, final int request_stat_id,
                            int count, LinearLayout ll){

        // i is shared by both loops, so the gray loop continues from the index where the full-star
        // loop stopped.
        int i = 0;
        for(; i<count; i++){
            add_rating_item(true, i, request_id, request_stat_id, ll);
        }

        for(; i<Jalderex_Service_Provider_Lib.RATING_STAR_MAX; i++){
            add_rating_item(false, i, request_id, request_stat_id, ll);
        }
    }



    /**
     * Adds one 40dp square star with 5dp padding to ll and attaches a click handler that knows its
     * own index i. Clicking that star rates the request i+1.
     */
    private static void add_rating_item(final boolean full, final int i,
                                 final int request_id, final int request_stat_id, LinearLayout ll){

        Context context = curr_activity.getApplicationContext();

        int padd_dp = 5;
        int padd_px = dp_to_px(padd_dp,context);

        int dp = 40;
        int px = dp_to_px(dp,context);


        ImageView star = new ImageView(context);
        star.setPadding(padd_px, padd_px, padd_px, padd_px);
        star.setScaleType(ImageView.ScaleType.FIT_XY);

        LinearLayout.LayoutParams view_param = new LinearLayout.LayoutParams(px, px);
        star.setLayoutParams(view_param);

        int drawable;
        if(full)
            drawable = R.drawable.star;
        else
            drawable = R.drawable.star_gray;

        star.setImageDrawable(curr_activity.getResources().getDrawable(drawable));

        ll.addView(star);

        // Each star's listener captures request_id, request_stat_id and i, so rating works on any
        // card without looking anything up.
        star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ratings are accepted only when the request's status id is 4. For any other
                // status the user only sees a message.
                if(request_stat_id == 4) {

                    // The star's parent is the rating row. Clearing it and rebuilding it with i+1
                    // full stars updates the display at once, without waiting for the server. For
                    // example, clicking the third star (i = 2) redraws 3 full stars.
                    LinearLayout ll = (LinearLayout) v.getParent();
                    ll.removeAllViews();

                    rating_box(request_id, request_stat_id, i+1, ll);

                    // Sends the request id and the chosen star count, both as strings; the reply
                    // goes to the Rating callback.
                    new Data_Request(new Rating(), Jalderex_Service_Provider_Lib.REQUEST_RATING,
                            request_id + "",
                            (i+1) + "").request();
                }
                else
                    echo(curr_activity.getApplicationContext().getResources().getString(R.string.rating_active_after_work_done));
            }
        });

    }



    /**
     * Shows status progress as a row of REQUEST_STAT_LED_MAX lights, with the first count lit.
     * History passes the status id as count, so status 2 lights two lights.
     */
    private static void led_box(int count, LinearLayout ll){

        int i = 0;
        for(; i<count; i++){
            add_led_item(true, ll);
        }

        for(; i<Jalderex_Service_Provider_Lib.REQUEST_STAT_LED_MAX; i++){
            add_led_item(false, ll);
        }
    }



    /**
     * Adds one 22dp light with 1dp padding, centred in its row, drawn with the on or off image.
     */
    private static void add_led_item(final boolean on, LinearLayout ll){

        Context context = curr_activity.getApplicationContext();

        int padd_dp = 1;
        int padd_px = dp_to_px(padd_dp,context);

        int dp = 22;
        int px = dp_to_px(dp,context);


        ImageView led = new ImageView(context);
        led.setPadding(padd_px, padd_px, padd_px, padd_px);
        led.setScaleType(ImageView.ScaleType.FIT_XY);

        LinearLayout.LayoutParams view_param = new LinearLayout.LayoutParams(px, px);
        view_param.gravity = Gravity.CENTER;
        led.setLayoutParams(view_param);

        int drawable;
        if(on)
            drawable = R.drawable.led_on;
        else
            drawable = R.drawable.led_off;

        led.setImageDrawable(curr_activity.getResources().getDrawable(drawable));

        ll.addView(led);

    }



    /**
     * Maps status ids 1 to 4 onto the string resources numbered 0 to 3. Any other id returns an
     * empty string, so the status line on the card shows only its label.
     */
    public static String get_request_stat_name(int request_stat){

        String request_stat_name = "";

        switch (request_stat){
            case 1:
                request_stat_name = curr_activity.getResources().getString(R.string.request_stat_name_0);
                break;
            case 2:
                request_stat_name = curr_activity.getResources().getString(R.string.request_stat_name_1);
                break;
            case 3:
                request_stat_name = curr_activity.getResources().getString(R.string.request_stat_name_2);
                break;
            case 4:
                request_stat_name = curr_activity.getResources().getString(R.string.request_stat_name_3);
                break;
        }

        return request_stat_name;
    }




    /**
     *
     *  OnTaskCompleted - begin
     *
     */

    public static class Rating implements OnTaskCompleted {

        @Override
        public void onTaskCompleted(String data) {

        }
    }



    /**
     * Handles the reply to a cancel request. A trimmed reply of "1" opens this history activity
     * again so the list is rebuilt with the new status; any other reply changes nothing.
     */
    public static class Response_Request_Cancel implements OnTaskCompleted {

        @Override
        public void onTaskCompleted(String data) {

            try {

                if(data.trim().equals("1")){
                    open_activity(Activity_Snapp_History.class);
                }

            }
            catch (Exception e) {
                // Any exception, including one from a missing reply, is printed, shown through
                // echo_stack_trace, and the raw reply is written to the log file.
                e.printStackTrace();

                echo_stack_trace(e);

                log_file(data);
            }

        }
    }



    /**
     * Handles the reply to a worker's proceed request in the same way as a cancel: a trimmed "1"
     * reopens the history screen, and other replies are ignored.
     */
    public static class Proceed_Response implements OnTaskCompleted {

        @Override
        public void onTaskCompleted(String data) {

            try {

                if(data.trim().equals("1")){
                    open_activity(Activity_Snapp_History.class);
                }

            }
            catch (Exception e) {
                e.printStackTrace();

                echo_stack_trace(e);

                log_file(data);
            }

        }
    }




    /**
     * Builds one card per record in the history reply and appends it to the content layout. It
     * also re-enables paging and advances the last id that send_request uses for the next page.
     */
    public static class History implements OnTaskCompleted {

        @Override
        public void onTaskCompleted(String data) {

            try {

                // The decoded list is flat, with 11 strings per record in a fixed order. A reply
                // of 22 items becomes two cards, with i taking the values 0, 11 and then 22, which
                // ends the loop.
                ArrayList<String> items = decode(data);

                // Loading is re-enabled as soon as any item arrives, before parsing. A later parse
                // failure still allows another page request.
                if(items.size() > 0){
                    more_loader.set_allow_load_more(true);
                }

                // Pixel sizes are computed once per reply: 5dp and 10dp paddings and an 80dp
                // avatar.
                Context context = curr_activity.getApplicationContext();

                int padd_dp = 5;
                int padd_px = dp_to_px(padd_dp,context);

                int padd10_dp = 10;
                int padd10_px = dp_to_px(padd10_dp,context);

                int img_dp = 80;
                int img_px = dp_to_px(img_dp,context);


                int i = 0;

                LinearLayout bg = (LinearLayout)(curr_activity.findViewById(R.id.content));

                int text_color = curr_activity.getResources().getColor(R.color.text);
                int link_color = curr_activity.getResources().getColor(R.color.link);
                int link_info_color = curr_activity.getResources().getColor(R.color.link_info);

                // Set to 1 if any record has a status other than 4. After the loop, this shows the
                // new-star marker in the top menu.
                int has_star = 0;
                // Each pass reads a full record. A reply whose length is not a multiple of 11, or
                // a non-numeric id or status, throws here. The catch below then logs it, and cards
                // added before that point stay on screen.
                while(i<items.size()){

                    final String user_id = items.get(i);

                    final int request_id = Integer.parseInt(items.get(i+1));
                    final int request_stat_id = Integer.parseInt(items.get(i+2));
                    String request_type = items.get(i+3);
                    String name = items.get(i+4);
                    String phone = items.get(i+5);
                    String date_time = items.get(i+6);
                    String price = items.get(i+7);
                    String desc = items.get(i+8);
                    String address = items.get(i+9);

                    // The rating field may be blank and is then treated as 0 stars. Otherwise it
                    // must parse as an integer.
                    int rating_count;
                    if(items.get(i+10).trim().isEmpty()){
                        rating_count = 0;
                    }
                    else{
                        rating_count = Integer.parseInt(items.get(i+10));
                    }

                    // Moves to the start of the next 11-field record.
                    i += 11;

                    // Every request id on the page is passed to the loader, which supplies the
                    // value sent as the paging argument of the next request.
                    more_loader.update_last_id(request_id);

                    if(request_stat_id != 4){
                        has_star = 1;
                    }

                    // The card is a vertical box with 10dp padding, a bordered background, and a
                    // 10dp bottom margin that separates it from the next card.
                    LinearLayout ll_box = new LinearLayout(context);
                    ll_box.setOrientation(LinearLayout.VERTICAL);
                    ll_box.setPadding(padd10_px, padd10_px, padd10_px, padd10_px);
                    ll_box.setBackground(context.getResources().getDrawable(R.drawable.border_slider_box));
                    ll_box.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

                    LinearLayout.LayoutParams box_param =
                            new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);

                    box_param.setMargins(0,0,0,padd10_px);
                    ll_box.setLayoutParams(box_param);


                    // The avatar starts as the default user image and is replaced only when a user
                    // id is present, so cards without one keep the placeholder.
                    Jalderex_Rounded_ImageView riv_user_pid = new Jalderex_Rounded_ImageView(context);
                    riv_user_pid.setPadding(padd_px, padd_px, padd_px, padd_px);
                    riv_user_pid.setScaleType(ImageView.ScaleType.FIT_XY);
                    riv_user_pid.setImageDrawable(
                            curr_activity.getResources().getDrawable(R.drawable.user));

                    LinearLayout.LayoutParams riv_view_param =
                            new LinearLayout.LayoutParams(img_px, img_px);

                    riv_user_pid.setLayoutParams(riv_view_param);

                    ll_box.addView(riv_user_pid);

                    if(!user_id.isEmpty()){
                        // Downloads the picture for this user id into the avatar view.
                        Image_Request.download("https://www.service.example/img/share/user/",
                                "user-" + user_id, riv_user_pid);
                    }


                    // Only workers get a star row. It is forced left-to-right so star 1 is always
                    // on the left whatever the app's layout direction.
                    if(get_user_group_id() == Jalderex_Service_Provider_Lib.PROJECT_CODE_WORKER) {
                        LinearLayout ll_rating = new LinearLayout(context);
                        ll_rating.setOrientation(LinearLayout.HORIZONTAL);
                        ll_rating.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LTR);
                        ll_rating.setPadding(padd10_px, padd10_px, padd10_px, padd10_px);
                        ll_rating.setGravity(Gravity.CENTER);

                        ll_box.addView(ll_rating);

                        rating_box(request_id,request_stat_id,rating_count,ll_rating);

                    }


                    TextView tv_name = new TextView(context);
                    tv_name.setText(name);
                    tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    tv_name.setTextColor(text_color);
                    tv_name.setGravity(Gravity.CENTER);

                    LinearLayout.LayoutParams tv_view_param =
                            new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);

                    tv_view_param.gravity = Gravity.CENTER;
                    tv_name.setLayoutParams(tv_view_param);

                    ll_box.addView(tv_name);


                    // A blank phone field adds no line. Otherwise the number is shown with a
                    // leading "0" added to the stored value.
                    if(!phone.trim().isEmpty()){
                        TextView tv_phone = new TextView(context);
                        tv_phone.setText("0" + phone);
                        tv_phone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        tv_phone.setTextColor(text_color);
                        tv_phone.setGravity(Gravity.CENTER);

                        LinearLayout.LayoutParams view_param =
                                new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);

                        view_param.gravity = Gravity.CENTER;
                        tv_phone.setLayoutParams(view_param);

                        ll_box.addView(tv_phone);
                    }


                    // The status light row runs right-to-left, so lit lights start from the right
                    // side of the row.
                    LinearLayout ll_led = new LinearLayout(context);
                    ll_led.setOrientation(LinearLayout.HORIZONTAL);
                    ll_led.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    ll_led.setGravity(Gravity.CENTER);

                    ll_box.addView(ll_led);

                    led_box(request_stat_id, ll_led);


                    // Status line, followed by price, type, date and time, description and
                    // address, each shown as a resource label, " : " and the raw field.
                    TextView tv_request_stat = new TextView(context);
                    tv_request_stat.setText(curr_activity.getResources().getString(R.string.request_stat) + " : " +
                            get_request_stat_name(request_stat_id));
                    tv_request_stat.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_request_stat.setTextColor(text_color);
                    ll_box.addView(tv_request_stat);


                    TextView tv_price = new TextView(context);
                    tv_price.setText(curr_activity.getResources().getString(R.string.price) + " : " + price);
                    tv_price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_price.setTextColor(text_color);
                    ll_box.addView(tv_price);


                    TextView tv_request_type = new TextView(context);
                    tv_request_type.setText(curr_activity.getResources().getString(R.string.request_type) + " : " + request_type);
                    tv_request_type.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_request_type.setTextColor(text_color);
                    ll_box.addView(tv_request_type);


                    TextView tv_date_time = new TextView(context);
                    tv_date_time.setText(curr_activity.getResources().getString(R.string.date_time) + " : " +
                            date_time);
                    tv_date_time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_date_time.setTextColor(text_color);
                    ll_box.addView(tv_date_time);


                    TextView tv_desc = new TextView(context);
                    tv_desc.setText(curr_activity.getResources().getString(R.string.desc) + " : " + desc);
                    tv_desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_desc.setTextColor(text_color);
                    ll_box.addView(tv_desc);


                    TextView tv_address = new TextView(context);
                    tv_address.setText(curr_activity.getResources().getString(R.string.address) + " : " + address);
                    tv_address.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_address.setTextColor(text_color);
                    ll_box.addView(tv_address);


                    // Customers see action links only while a request has status 1 or 2. Workers
                    // see action links on every card.
                    if(get_user_group_id() == Jalderex_Service_Provider_Lib.PROJECT_CODE_CUSTOMER){

                        if(request_stat_id == 1 || request_stat_id == 2){

                            LinearLayout ll_action = new LinearLayout(context);
                            ll_action.setOrientation(LinearLayout.HORIZONTAL);
                            ll_action.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LTR);
                            ll_action.setPadding(padd10_px, padd10_px, padd10_px, padd10_px);
                            ll_action.setGravity(Gravity.CENTER);
                            // Weight sum 2, with each of the two links at weight 1, gives each
                            // link half the row.
                            ll_action.setWeightSum(2);
                            ll_action.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

                            LinearLayout.LayoutParams ll_view_param =
                                    new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);

                            ll_action.setLayoutParams(ll_view_param);

                            ll_box.addView(ll_action);


                            TextView tv_receipt = new TextView(context);
                            tv_receipt.setText(curr_activity.getResources().getString(R.string.receipt));
                            tv_receipt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                            tv_receipt.setTextColor(link_color);

                            tv_receipt.setPadding(padd10_px, padd10_px, padd10_px, padd10_px);
                            tv_receipt.setGravity(Gravity.RIGHT);

                            LinearLayout.LayoutParams tr_view_param =
                                    new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);

                            tr_view_param.gravity = Gravity.RIGHT;
                            tr_view_param.weight = 1;

                            tv_receipt.setLayoutParams(tr_view_param);

                            ll_action.addView(tv_receipt);

                            tv_receipt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The receipt link hashes the request id together with a fixed
                                    // string. It then opens the print view of that request in the
                                    // browser, passing the id and the hash as the key.
                                    String print_key =
                                            md5("Request" + request_id + "PRINT_KEY_SALT");

                                    open_website("https://www.service.example/index.php?page=Request" +
                                            "&grid_print_mode=1" +
                                            "&id=" + request_id +
                                            "&key=" + print_key);
                                }
                            });


                            TextView tv_cancel = new TextView(context);
                            tv_cancel.setText(curr_activity.getResources().getString(R.string.cancel));
                            tv_cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                            tv_cancel.setTextColor(link_info_color);

                            tv_cancel.setPadding(padd10_px, padd10_px, padd10_px, padd10_px);
                            tv_cancel.setGravity(Gravity.LEFT);

                            LinearLayout.LayoutParams tc_view_param =
                                    new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);

                            tc_view_param.gravity = Gravity.LEFT;
                            tc_view_param.weight = 1;

                            tv_cancel.setLayoutParams(tc_view_param);
                            ll_action.addView(tv_cancel);


                            // A final copy of the cancel view, so the dialog's yes handler can
                            // change it.
                            final TextView v = tv_cancel;
                            tv_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View onclick_v) {
                                    // Cancelling asks for confirmation first. Choosing no closes
                                    // the dialog and sends nothing.
                                    new AlertDialog.Builder(curr_activity)
                                            .setTitle(curr_activity.getResources().getString(R.string.information_delete))
                                            .setMessage(curr_activity.getResources().getString(R.string.delete_confirmation))
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {

                                                    // Removing the listener and showing the loading text
                                                    // stops a second tap from sending another cancel for
                                                    // the same request.
                                                    v.setOnClickListener(null);

                                                    v.setText(curr_activity.getResources().getString(R.string.loading));

                                                    new Data_Request(new Response_Request_Cancel(), Jalderex_Service_Provider_Lib.REQUEST_CANCEL,
                                                            request_id + "").request();
                                                }
                                            })
                                            .setNegativeButton(android.R.string.no, null).show();
                                }
                            });

                        }


                    }else if(get_user_group_id() == Jalderex_Service_Provider_Lib.PROJECT_CODE_WORKER){

                        LinearLayout ll_action = new LinearLayout(context);
                        ll_action.setOrientation(LinearLayout.HORIZONTAL);
                        ll_action.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LTR);
                        ll_action.setPadding(padd10_px, padd10_px, padd10_px, padd10_px);
                        ll_action.setGravity(Gravity.CENTER);
                        ll_action.setWeightSum(2);
                        ll_action.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

                        LinearLayout.LayoutParams ll_view_param =
                                new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);

                        ll_action.setLayoutParams(ll_view_param);

                        ll_box.addView(ll_action);


                        TextView tv_next_request_stat = new TextView(context);
                        // The link text names the status the request would move to next, as given
                        // by the shared library for the current status.
                        tv_next_request_stat.setText(get_next_request_stat_name(request_stat_id));
                        tv_next_request_stat.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        tv_next_request_stat.setTextColor(link_color);

                        tv_next_request_stat.setPadding(padd10_px, padd10_px, padd10_px, padd10_px);
                        tv_next_request_stat.setGravity(Gravity.RIGHT);

                        LinearLayout.LayoutParams tnrs_view_param =
                                new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);

                        tnrs_view_param.gravity = Gravity.RIGHT;
                        tnrs_view_param.weight = 1;

                        tv_next_request_stat.setLayoutParams(tnrs_view_param);

                        ll_action.addView(tv_next_request_stat);

                        tv_next_request_stat.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The listener is removed and the text changed to loading before
                                // the request is sent, so repeated taps cannot send several
                                // proceed requests.
                                v.setOnClickListener(null);

                                ((TextView) (v)).
                                        setText(curr_activity.getResources().getString(R.string.loading));

                                new Data_Request(new Proceed_Response(), Jalderex_Service_Provider_Lib.REQUEST_PROCEED,
                                        request_id + "").request();

                                // Runs the shared new-request check straight after the proceed
                                // request is sent, without waiting for its reply.
                                check_new_request();
                            }
                        });


                        TextView tv_detail = new TextView(context);
                        tv_detail.setText(curr_activity.getResources().getString(R.string.view_detail));
                        tv_detail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        tv_detail.setTextColor(link_info_color);

                        tv_detail.setPadding(padd10_px, padd10_px, padd10_px, padd10_px);
                        tv_detail.setGravity(Gravity.LEFT);

                        LinearLayout.LayoutParams tdv_view_param =
                                new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);

                        tdv_view_param.gravity = Gravity.LEFT;
                        tdv_view_param.weight = 1;

                        tv_detail.setLayoutParams(tdv_view_param);

                        ll_action.addView(tv_detail);

                        tv_detail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the request detail screen with the request id passed as a
                                // string.
                                open_activity(Activity_Snapp_Request.class,request_id + "");
                            }
                        });
                    }


                    // The card is appended after any cards already present, so later pages extend
                    // the list below earlier ones.
                    bg.addView(ll_box);
                }

                // Applies the app font again so the views created for this page get it too.
                set_font((ViewGroup)curr_activity.findViewById(R.id.bg));

                if(has_star == 1)
                    Jalderex_Service_Provider_Lib.menu_h_set_visible_new_star(true);

            }
            catch (Exception e) {
                // Parse or layout errors are printed, shown through echo_stack_trace, and the
                // whole raw reply is written to the log file for inspection.
                e.printStackTrace();

                echo_stack_trace(e);

                log_file(data);
            }

        }
    }

    /**
     *
     *  OnTaskCompleted - end
     *
     */
}
