/*
 * Shows a splash screen while two things run side by side: a remote sync request handled by
 * Init_Sync_App, and a 2000 ms timer posted on a Handler. Each of them sets one of two static
 * flags, and whichever finishes second sees both flags set and calls open_next_activity. That
 * method picks the next screen from the first-open state and an optional "key" intent extra, then
 * finishes the current activity. Init_Sync_App copies the decoded sync values into static fields
 * of Jalderex_Service_Provider_Lib, which the rest of the app reads. onCreate must reset both
 * flags before starting the timer and the request.
 */
package jalderex.activity.com;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.widget.ImageView;

import jalderex.activity.R;
import jalderex.activity.divar_ads.Activity_Divar_Ads;
import jalderex.activity.snapp_service.Activity_Snapp_History;
import jalderex.activity.snapp_service.Activity_Snapp_Request;
import jalderex.activity.user.Activity_User;
import jalderex.com.Jalderex_Lib;
import jalderex.com.Jalderex_Service_Provider_Lib;
import jalderex.com.jalderex_module.Jalderex_Animation;

import java.util.ArrayList;

public class Activity_Splash extends ActionBarActivity {

    //splash screen display time
    private final int SPLASH_DISPLAY_TIME = 2000;


    //allow to pass splash screen
    //if and only if both static boolean value is true
    private static boolean allow_pass_splash_screen_0 = false;
    /**
     * The flags are static so the static nested Init_Sync_App callback and the static
     * open_next_activity can reach them without holding a reference to the activity.
     */
    private static boolean allow_pass_splash_screen_1 = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ////START: init code
        //remove title of action bar
        Jalderex_Lib.UI.init_without_action_bar(this, getSupportActionBar());

        //active application notification
        Jalderex_Lib.Notification.set_active(true);

        //clear old notification
        Jalderex_Lib.Notification.clear_all();

        //allow pass splash screen flag
        allow_pass_splash_screen_0 = false;
        // Static fields outlive the activity instance, so without this reset a second launch of
        // the splash would start with flags left true by an earlier run and could move on before
        // its own timer or sync had finished.
        allow_pass_splash_screen_1 = false;
        ////END: init code


        ////START: set run time element
        //splash screen image animation
        ImageView iv_splash_banner =(ImageView)Jalderex_Lib.curr_activity.findViewById(R.id.iv_splash_banner);
        Jalderex_Lib.Internet.Image_Request.download("https://www.customer.example/img/share/splash/", "splash_banner-1", iv_splash_banner, false, R.drawable.nophoto, "jpg");
        Jalderex_Animation.initPulse(iv_splash_banner, 500, 1);

        ////END: set run time element


        ////START: sync app
        //app'll sync with remote online db
        new Jalderex_Lib.Internet.Data_Request(new Init_Sync_App(), Jalderex_Service_Provider_Lib.REQUEST_INIT_SYNC_APP).request();
        ////END: sync app


        ////START: wait for splash screen display time
        //wait for splash screen display time
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // This method will be executed once the timer is over
                // Open next activity if sync has also finished
                allow_pass_splash_screen_0 = true;

                // Only the later of the two events sees both flags true. If sync has not answered
                // yet, this timer run just sets its flag and leaves navigation to Init_Sync_App.
                if (allow_pass_splash_screen_0 && allow_pass_splash_screen_1) {
                    open_next_activity();
                }
            }
        }, SPLASH_DISPLAY_TIME);
        ////END: wait for splash screen display time


        ////START: show logo
        ImageView iv = (ImageView)findViewById(R.id.iv_splash_logo);
        Jalderex_Animation.initPulse(iv);
        ////END: show logo


        ////START: call website
        //call website in background
        try {
            // Its exceptions are only logged, so a failing request does not stop onCreate or the
            // splash flow.
            new Jalderex_Lib.Internet.Data_Request("http://www.vendor.example/").request_just_call();
        } catch (Exception ex) {
            Jalderex_Lib.Android.echo_stack_trace(ex);
            Jalderex_Lib.Android.echo_stack_trace_in_log_file(ex);
        }
        ////END: call website
    }




    /**
     * Reads Jalderex_Lib.curr_activity rather than a parameter, so it depends on that field
     * pointing at the splash when it runs. Any exception is logged and the splash stays open.
     */
    private static void open_next_activity() {
        try {

            //get curr activity
            Activity activity = Jalderex_Lib.curr_activity;

            // On first open the notification key is ignored and the dashboard always opens. Only
            // later opens honour the key.
            if (Jalderex_Lib.is_app_first_open() == false) {
                //handle notification on passive state
                Bundle bundle = Jalderex_Lib.curr_activity.getIntent().getExtras();
                String key = null;
                if (bundle != null) {
                    key = bundle.getString("key");
                }




                // The null check must come before the switch, because switching on a null String
                // throws NullPointerException.
                if (key == null) {
                    Jalderex_Lib.Android.open_activity(Activity_Dashboard.class, null, true, Jalderex_Lib.Android.Activity_Animation.Bottom_To_Up);
                } else {
                    switch (key) {
                        case "dashboard":
                        // "default" shares its body with "dashboard", so an unknown key such as
                        // "xyz" also opens the dashboard.
                        default:
                            Jalderex_Lib.Android.open_activity(Activity_Dashboard.class, null, true, Jalderex_Lib.Android.Activity_Animation.Bottom_To_Up);
                            break;

                        case "tutorial":
                            Jalderex_Lib.Android.open_activity(Activity_Introduction.class, null, true, Jalderex_Lib.Android.Activity_Animation.Bottom_To_Up);
                            break;

                        case "ads":
                            Jalderex_Lib.Android.open_activity(Activity_Divar_Ads.class, null, true, Jalderex_Lib.Android.Activity_Animation.Bottom_To_Up);
                            break;

                        case "profile":
                            Jalderex_Lib.Android.open_activity(Activity_User.class, null, true, Jalderex_Lib.Android.Activity_Animation.Bottom_To_Up);
                            break;

                        case "request":
                            Jalderex_Lib.Android.open_activity(Activity_Snapp_Request.class, null, true, Jalderex_Lib.Android.Activity_Animation.Bottom_To_Up);
                            break;

                        case "request_history":
                            Jalderex_Lib.Android.open_activity(Activity_Snapp_History.class, null, true, Jalderex_Lib.Android.Activity_Animation.Bottom_To_Up);
                            break;
                    }
                }


                //open next activity and finish curr activity
            } else {
                Jalderex_Lib.Android.open_activity(Activity_Dashboard.class, null, true, Jalderex_Lib.Android.Activity_Animation.Bottom_To_Up);
            }

            // Finishes the activity captured before navigation, so the splash leaves the back
            // stack whichever branch ran.
            activity.finish();
        } catch(Exception ex) {
            Jalderex_Lib.Android.echo_stack_trace(ex);
            Jalderex_Lib.Android.echo_stack_trace_in_log_file(ex);
            ex.printStackTrace();
        }

    }



    /**
     * Static nested class, so it holds no reference to the activity and works only through static
     * state.
     */
    public static class Init_Sync_App implements Jalderex_Lib.OnTaskCompleted {

        @Override
        public void onTaskCompleted(String json) {

            try {
                // Expects at least 14 values at fixed positions 0 to 13. A shorter list or a
                // non-numeric value at 11 or 12 throws, and fields assigned before the failing
                // index keep their new values.
                ArrayList<String> arr_str = Jalderex_Lib.Json.decode(json);


                //is (username, password) with sms authorization code active
                Jalderex_Service_Provider_Lib.is_auth_with_sms_active = arr_str.get(0).trim().equals("1");

                //various application specs
                Jalderex_Service_Provider_Lib.project_title = arr_str.get(1).trim();
                Jalderex_Service_Provider_Lib.project_website = arr_str.get(2).trim();
                Jalderex_Service_Provider_Lib.project_website_url = arr_str.get(3).trim();
                Jalderex_Service_Provider_Lib.project_phone = arr_str.get(4).trim();
                Jalderex_Service_Provider_Lib.slideshow_title = arr_str.get(5).trim();
                Jalderex_Service_Provider_Lib.telegram_channel = arr_str.get(6).trim();
                Jalderex_Service_Provider_Lib.instagram_page = arr_str.get(7).trim();
                Jalderex_Service_Provider_Lib.bg_color = arr_str.get(8).trim();
                Jalderex_Service_Provider_Lib.menu_h_bg_color = arr_str.get(9).trim();
                Jalderex_Service_Provider_Lib.menu_v_bg_color = arr_str.get(10).trim();
                Jalderex_Service_Provider_Lib.menu_h_position = Integer.parseInt(arr_str.get(11).trim());
                Jalderex_Service_Provider_Lib.menu_v_position = Integer.parseInt(arr_str.get(12).trim());

                Jalderex_Service_Provider_Lib.is_active_notification = arr_str.get(13).trim().equals("1");
            } catch (Exception ex) {

                //set default value
                Jalderex_Service_Provider_Lib.bg_color = "#ffffffff";
                Jalderex_Service_Provider_Lib.menu_h_bg_color = "#757575";
                Jalderex_Service_Provider_Lib.menu_v_bg_color = "#ff757575";

                Jalderex_Lib.Android.echo_stack_trace(ex);
                Jalderex_Lib.Android.echo_stack_trace_in_log_file(ex);
                ex.printStackTrace();
            } finally {

                try {
                    // Set in finally, so navigation still happens when decoding or parsing fails.
                    allow_pass_splash_screen_1 = true;

                    if (allow_pass_splash_screen_0 && allow_pass_splash_screen_1) {
                        // Runs before the notification and GPS steps. When set_active runs, a
                        // signed-out user gets true; a signed-in user gets is_active_notification,
                        // for example false when index 13 was "0".
                        open_next_activity();
                    }

                    //notification is active unless a signed-in user has it turned off
                    Jalderex_Lib.Notification.set_active(!Jalderex_Lib.User.is_signin() || Jalderex_Service_Provider_Lib.is_active_notification);

                    //check for gps service
                    if (Jalderex_Lib.Android.is_gps_active() == false) {
                        // Shows a user-facing message when GPS is off. It does not block
                        // navigation.
                        Jalderex_Lib.Android.echo("برای استفاده بهتر از این اپلیکیشن لطفا سرویس مکان نما دستگاه خود را روشن کنید.");
                    }
                } catch (Exception ex) {
                    Jalderex_Lib.Android.echo_stack_trace(ex);
                    Jalderex_Lib.Android.echo_stack_trace_in_log_file(ex);
                    ex.printStackTrace();
                }

            }

        }
    }

}
