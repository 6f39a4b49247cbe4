/*
 * Drives the user screen through a small state machine. A static user_state picks, in
 * do_work_by_user_state, which box setup_view_box shows (cellphone entry, activation code, loader
 * or profile) and which request goes out. Server replies come back to the static Enter_Response,
 * Activate_Response and Signin_Response callbacks, which move user_state forward and either call
 * do_work_by_user_state or draw the profile themselves. All state lives in static fields and all
 * view lookups go through Jalderex_Lib.curr_activity, so every helper assumes onCreate has run for
 * the activity now shown. Signin_Response also handles save replies, filling the profile form and
 * the state wheel from the decoded list.
 */
package jalderex.activity.user;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalderex.activity.R;
import jalderex.activity.com.Activity_Dashboard;
import jalderex.com.Jalderex_Lib;
import jalderex.com.Jalderex_Service_Provider_Lib;
import jalderex.com.NavigationDrawerFragment;
import jalderex.com.jalderex_module.Jalderex_Animation;
import jalderex.com.jalderex_module.Jalderex_Dialog;
import jalderex.com.jalderex_module.Jalderex_Rounded_ImageView;
import jalderex.com.jalderex_module.Jalderex_Wheel_Picker;

import java.util.ArrayList;

public class Activity_User extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Set only when onActivityResult puts a new picture on the profile image; save_profile reads
     * it to decide whether to send the bitmap, then clears it.
     */
    private static boolean     is_user_photo_change = false;
    /**
     * Cellphone typed in the entry box, reused by the activation and resend requests, then
     * overwritten by the number the server returns in Signin_Response.
     */
    public static String       temp_cellphone;
    private static String      uid;
    private static String      nickname;
    private static String      email;
    private static String      address;
    private static String      state_name;
    private static String      city_name;
    /**
     * State names offered by the wheel, filled in Signin_Response; save_profile sends
     * arr_state[np_state.getValue()], so array indices must line up with the picker's values.
     */
    private static String[]    arr_state;
    private static NumberPicker np_state;
    /**
     * When true, the next Signin_Response that carries profile data shows no save confirmation;
     * that reply then resets it to false.
     */
    private static boolean disable_save_alert = false;
    /**
     * Static, so it outlives any single instance of this activity; onCreate sets it again from the
     * stored sign-in each time.
     */
    private static User_State user_state = User_State.Visitor;

    /**
     * Which group of views setup_view_box leaves visible; every other group is hidden first.
     */
    private enum User_Box_Type
    {
        Cellphone_Enter,
        Activate_Code_Enter,
        Profile,
        Loading
    }

    /**
     * Step of the sign-in flow; do_work_by_user_state maps each value to a screen, and
     * Try_Activate means a code has been asked for.
     */
    private enum User_State
    {
        Visitor,
        Try_Signin,
        Try_Activate,
        Auth
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        //Set app font
        //----------------------------------------------
        Jalderex_Lib.UI.init_without_action_bar(this, getSupportActionBar());

        // Runs before the layout work below, which reads
        // Jalderex_Service_Provider_Lib.menu_h_position.
        Jalderex_Service_Provider_Lib.init(getApplicationContext(), this, false, false);
        Jalderex_Service_Provider_Lib.menu_h_init();

        Jalderex_Lib.UI.set_font((ViewGroup) Jalderex_Lib.curr_activity.findViewById(R.id.bg));
        //----------------------------------------------

        is_user_photo_change = false;

        //Adjust vg_bg padding for the horizontal menu (1 = top, 2 = bottom)
        //-----------------------------------------------
        int margin_size = Jalderex_Lib.Android.dp_to_px(64, getApplicationContext());
        View vg_bg = Jalderex_Lib.curr_activity.findViewById(R.id.bg);
        RelativeLayout.LayoutParams rlp;

        rlp = (RelativeLayout.LayoutParams) vg_bg.getLayoutParams();
        // Pads the content by margin_size, the 64 dp converted by dp_to_px, on the side where the
        // horizontal menu sits; any other position value leaves the padding unchanged.
        switch(Jalderex_Service_Provider_Lib.menu_h_position)
        {
            case 1:
                vg_bg.setPadding(0, margin_size, 0, 0);
                break;
            case 2:
                vg_bg.setPadding(0, 0, 0, margin_size);
                break;
        }

        // Sets back the same params object read above; only the padding was changed.
        vg_bg.setLayoutParams(rlp);
        //-----------------------------------------------

        //if user is signin, try signin with current cellphone
        if(Jalderex_Lib.User.is_signin())
        {
            // A stored sign-in starts an automatic sign-in request, and that reply must not show
            // the save dialog, hence disable_save_alert.
            user_state = User_State.Try_Signin;
            disable_save_alert = true;
        }
        else
        {
            user_state = User_State.Visitor;
        }
        // Must run after user_state is set: it picks the first box and registers that box's click
        // handlers.
        do_work_by_user_state();

        //photo picker Listener
        //----------------------------------------------------
        try {
            // Camera and gallery results both come back through onActivityResult, which puts the
            // picked image on the profile view. A missing view lands in the catch and is only
            // logged, so the rest of onCreate still runs.
            TextView tv_select_photo_from_camera  = (TextView) Jalderex_Lib.curr_activity.findViewById(R.id.tv_select_photo_from_camera);
            TextView tv_select_photo_from_gallery = (TextView) Jalderex_Lib.curr_activity.findViewById(R.id.tv_select_photo_from_gallery);

            tv_select_photo_from_camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Jalderex_Lib.Photo_Picker.select_image_from_camera();
                }
            });

            tv_select_photo_from_gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Jalderex_Lib.Photo_Picker.select_image_from_gallery();
                }
            });
        }
        catch (Exception ex)
        {
            Jalderex_Lib.Android.echo_stack_trace(ex);
        }
        //----------------------------------------------------

        //activity_user_agreement opening
        //-------------------------------------------------
        TextView tv_confirm_agreement_link = (TextView) Jalderex_Lib.curr_activity.findViewById(R.id.tv_confirm_agreement_link);

        tv_confirm_agreement_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jalderex_Lib.Android.open_activity(Activity_User_Agreement.class);
            }
        });
        //-------------------------------------------------



    }

    @Override
    public void onNavigationDrawerItemSelected(int i) {
        // Forwards the drawer index to the shared menu handler.
        Jalderex_Service_Provider_Lib.menu_v_click(i);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Every static helper here finds views through Jalderex_Lib.curr_activity. It must point back
        // to this activity whenever it returns to the front, for example after the agreement
        // screen closes.
        Jalderex_Lib.curr_activity = this;
    }

    @Override
    public void onRestart()
    {
        super.onRestart();
        // Same reset of curr_activity as in onResume, for the restart path.
        Jalderex_Lib.curr_activity = this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data) ;
        // Marks the photo as changed so the next save_profile uploads it, only when a photo was
        // set on the image view.
        Jalderex_Rounded_ImageView riv_profile = (Jalderex_Rounded_ImageView) Jalderex_Lib.curr_activity.findViewById(R.id.iv_profile_user) ;
        if (Jalderex_Lib.Photo_Picker.set_image_for_image_view(riv_profile, requestCode, resultCode, data) != null) is_user_photo_change = true;
    }

    /**
     * Hides every box, then shows only the group for user_view_box, so callers never hide the
     * previous box themselves. For Profile it also downloads the user picture keyed by uid, and
     * with no uid it calls logout(false), which reopens this screen. Loading is the auth
     * background plus the loader; uploading_percent is hidden here and shown only by save_profile.
     */
    private static void setup_view_box(User_Box_Type user_view_box)
    {
        ImageView iv_auth_bg = (ImageView) Jalderex_Lib.curr_activity.findViewById(R.id.iv_profile_auth);
        Jalderex_Rounded_ImageView iv_profile_image = (Jalderex_Rounded_ImageView) Jalderex_Lib.curr_activity.findViewById(R.id.iv_profile_user);
        LinearLayout ll_select_photo_box = (LinearLayout) Jalderex_Lib.curr_activity.findViewById(R.id.ll_select_photo_box);

        LinearLayout ll_enter_code    = (LinearLayout) Jalderex_Lib.curr_activity.findViewById(R.id.ll_enter_code);
        LinearLayout ll_activate_code = (LinearLayout) Jalderex_Lib.curr_activity.findViewById(R.id.ll_activate_code);
        LinearLayout ll_profile       = (LinearLayout) Jalderex_Lib.curr_activity.findViewById(R.id.ll_profile);

        ImageView iv_loading          = (ImageView) Jalderex_Lib.curr_activity.findViewById(R.id.iv_user_loading);
        TextView  uploading_percent   = (TextView)  Jalderex_Lib.curr_activity.findViewById(R.id.uploading_percent);

        Jalderex_Animation.initRotation(iv_loading);

        iv_auth_bg.setVisibility(View.GONE);
        iv_profile_image.setVisibility(View.GONE);
        ll_select_photo_box.setVisibility(View.GONE);
        ll_enter_code.setVisibility(View.GONE);
        ll_activate_code.setVisibility(View.GONE);
        ll_profile.setVisibility(View.GONE);
        iv_loading.setVisibility(View.GONE);
        uploading_percent.setVisibility(View.GONE);

        switch (user_view_box)
        {
            case Cellphone_Enter:
                iv_auth_bg.setVisibility(View.VISIBLE);
                ll_enter_code.setVisibility(View.VISIBLE);
                break;

            case Activate_Code_Enter:
                iv_auth_bg.setVisibility(View.VISIBLE);
                ll_activate_code.setVisibility(View.VISIBLE);
                break;

            case Profile:
                ll_select_photo_box.setVisibility(View.VISIBLE);
                iv_profile_image.setVisibility(View.VISIBLE);
                ll_profile.setVisibility(View.VISIBLE);

                if(uid !=null && !uid.isEmpty()) {
                    iv_profile_image.invalidate();
                    Jalderex_Lib.Internet.Image_Request.download("https://www.shop-host.example/img/share/user/", "user-" + uid, iv_profile_image, true);
                }
                else
                {
                    logout(false);
                }

                break;

            case Loading:
                iv_auth_bg.setVisibility(View.VISIBLE);
                iv_loading.setVisibility(View.VISIBLE);
                break;
        }
    }

    private static void do_work_by_user_state()
    {
        // Try_Signin with no stored user falls back to the cellphone box inside try_signin.
        Jalderex_Lib.Android.close_keyboard();

        // Without SMS auth there is no activation step: a stored user is signed in as with SMS, and
        // the other states go straight to the profile.
        if ( Jalderex_Service_Provider_Lib.is_auth_with_sms_active)
        {
            switch (user_state)
            {
                case Visitor: //Enter cellphone
                    try_get_activate_code();
                    break;

                case Try_Signin:
                    try_signin();
                    break;

                case Try_Activate:
                    activate_form();
                    break;

                case Auth: //Enter profile view
                    profile();
                    break;
            }
        }
        else
        {
            switch (user_state)
            {
                case Visitor: //Enter cellphone
                    try_get_activate_code();
                    break;

                case Try_Signin:
                    try_signin();
                    break;

                case Try_Activate:
                case Auth:
                    profile();
                    break;
            }
        }

    }

    /**
     * Clears the stored user, then opens the next screen: true opens the dashboard, false reopens
     * this activity, whose onCreate then chooses its state again from is_signin.
     */
    public static void logout(boolean from_dashboard) {
        Jalderex_Lib.User.logout();
        if(from_dashboard)
        {
            Jalderex_Lib.Android.open_activity(Activity_Dashboard.class);
        }
        else
        {
            Jalderex_Lib.Android.open_activity(Activity_User.class, null, true);
        }
    }

    /**
     * Swaps the profile form for the loader and upload percent, then reads the four text fields.
     * Only when is_user_photo_change is set does it encode the current profile bitmap; otherwise
     * param1 is an empty string. The reply goes to Signin_Response, which redraws the profile and
     * shows the save dialog.
     */
    private static void save_profile()
    {
        Jalderex_Lib.curr_activity.findViewById(R.id.ll_profile).setVisibility(View.GONE);
        Jalderex_Lib.curr_activity.findViewById(R.id.iv_user_loading).setVisibility(View.VISIBLE);
        Jalderex_Lib.curr_activity.findViewById(R.id.uploading_percent).setVisibility(View.VISIBLE);

        String et_profile_nickname_string = ((EditText) Jalderex_Lib.curr_activity.findViewById(R.id.et_profile_nickname)).getText().toString();
        String et_profile_email_string    = ((EditText) Jalderex_Lib.curr_activity.findViewById(R.id.et_profile_email)).getText().toString();
        String et_profile_city_string     = ((EditText) Jalderex_Lib.curr_activity.findViewById(R.id.et_profile_city)).getText().toString();
        String et_profile_address_string  = ((EditText) Jalderex_Lib.curr_activity.findViewById(R.id.et_profile_address)).getText().toString();

        Jalderex_Rounded_ImageView riv_profile = (Jalderex_Rounded_ImageView) Jalderex_Lib.curr_activity.findViewById(R.id.iv_profile_user);
        String user_photo_base_64 = "";

        if(is_user_photo_change)
        {
            // Assumes the drawable is a BitmapDrawable; any other drawable throws
            // ClassCastException on this cast.
            user_photo_base_64 = Jalderex_Lib.Image.bitmap_to_string(((BitmapDrawable)riv_profile.getDrawable()).getBitmap());
        }

        // Cleared before the request, so a later save skips the photo unless a new one is picked.
        is_user_photo_change = false;

        // param4 is the wheel's selected state, or an empty string when the server offered none.
        // With a single state the wheel is never initialized, so getValue returns NumberPicker's
        // default 0 and arr_state[0], that one state, is sent.
        new Jalderex_Lib.Internet.Data_Request_Ex(new Signin_Response())
                .add_param_data("param0", Jalderex_Service_Provider_Lib.REQUEST_SAVE_PROFILE)
                .add_param_data("param1", user_photo_base_64)
                .add_param_data("param2", et_profile_nickname_string)
                .add_param_data("param3", et_profile_email_string)
                .add_param_data("param4", (arr_state.length > 0 ? arr_state[np_state.getValue()] : ""))
                .add_param_data("param5", et_profile_city_string)
                .add_param_data("param6", et_profile_address_string)
                .request()
        ;
    }

    /**
     * Shows the cellphone box and rebinds its button; RECEIVE_SMS is requested only on a real
     * device, and the button label depends on whether SMS auth is on. The click checks, in order,
     * that the field is not empty and that the agreement box is ticked, each failure showing a
     * message. Only with SMS auth is the enter request sent, and Enter_Response handles its reply.
     */
    private static void try_get_activate_code()
    {
        if(!Jalderex_Lib.Android.is_emulator())
            Jalderex_Lib.Android.Permission.request_permission(Manifest.permission.RECEIVE_SMS);

        setup_view_box(User_Box_Type.Cellphone_Enter);
        TextView tv_enter_request = (TextView) Jalderex_Lib.curr_activity.findViewById(R.id.tv_enter_request);
        tv_enter_request.setText(Jalderex_Lib.curr_activity.getApplicationContext().getResources().getString(
                (Jalderex_Service_Provider_Lib.is_auth_with_sms_active ? R.string.request_activate_code : R.string.signin)
        ));

        // Replaces any listener left from an earlier visit to this box, for example after the user
        // asks to change the cellphone.
        tv_enter_request.setOnClickListener(null);
        tv_enter_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                temp_cellphone = ((EditText) Jalderex_Lib.curr_activity.findViewById(R.id.et_cellphone)).getText().toString();
                if (temp_cellphone.isEmpty())
                    Jalderex_Lib.Android.echo(Jalderex_Lib.curr_activity.getApplicationContext().getResources().getString(R.string.enter_cellphone_or_email));
                else
                {
                    if(!((CheckBox) Jalderex_Lib.curr_activity.findViewById(R.id.cb_confirm_agreement)).isChecked())
                    {
                        Jalderex_Lib.Android.echo("برای عضویت ابتدا قوانین را مطالعه و تایید کنید.");
                    }
                    else
                    {
                        if (!Jalderex_Service_Provider_Lib.is_auth_with_sms_active)
                        {
                            setup_view_box(User_Box_Type.Loading);
                        } else {
                            setup_view_box(User_Box_Type.Loading);
                            new Jalderex_Lib.Internet.Data_Request(new Enter_Response(), Jalderex_Service_Provider_Lib.REQUEST_ENTER_REQUEST, temp_cellphone).request();
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows the code box and rebinds its three buttons. One sends the typed code with the saved
     * cellphone, and Activate_Response handles the reply. One asks for a new code, and
     * Enter_Response handles the reply, which reopens this form on "1". The last returns to
     * Visitor so another number can be typed.
     */
    private static void activate_form()
    {
        setup_view_box(User_Box_Type.Activate_Code_Enter);
        TextView tv_activate = (TextView) Jalderex_Lib.curr_activity.findViewById(R.id.tv_activate);

        tv_activate.setOnClickListener(null);
        tv_activate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String temp_activate_code = ((EditText) Jalderex_Lib.curr_activity.findViewById(R.id.et_activate_code)).getText().toString();
                setup_view_box(User_Box_Type.Loading);
                new Jalderex_Lib.Internet.Data_Request(new Activate_Response(), Jalderex_Service_Provider_Lib.REQUEST_ACTIVATE, temp_cellphone, temp_activate_code).request();
            }
        });

        TextView tv_request_activate_code_again = (TextView) Jalderex_Lib.curr_activity.findViewById(R.id.tv_request_activate_code_again);
        tv_request_activate_code_again.setOnClickListener(null);
        tv_request_activate_code_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jalderex_Lib.Android.echo(Jalderex_Lib.curr_activity.getApplicationContext().getResources().getString(R.string.request_activate_code_again_perform));
                new Jalderex_Lib.Internet.Data_Request(new Enter_Response(), Jalderex_Service_Provider_Lib.REQUEST_ENTER_REQUEST, temp_cellphone, "3").request();
            }
        });

        TextView tv_change_cellphone = (TextView) Jalderex_Lib.curr_activity.findViewById(R.id.tv_change_cellphone);
        tv_change_cellphone.setOnClickListener(null);
        tv_change_cellphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                user_state = User_State.Visitor;
                do_work_by_user_state();
            }
        });
    }

    /**
     * Without a stored user it only shows the cellphone box and leaves user_state unchanged. With
     * one, it shows the loader and sends the sign-in request, whose reply goes to Signin_Response.
     * If building or sending the request throws, the cellphone box comes back.
     */
    private static void try_signin()
    {
        if (!Jalderex_Lib.User.is_signin())
        {
            setup_view_box(User_Box_Type.Cellphone_Enter);
        }
        else
        {
            try
            {
                setup_view_box(User_Box_Type.Loading);
                new Jalderex_Lib.Internet.Data_Request(new Signin_Response(), Jalderex_Service_Provider_Lib.REQUEST_SIGNIN).request();
            }
            catch (Exception ex)
            {
                Jalderex_Lib.Android.echo_stack_trace(ex);
                setup_view_box(User_Box_Type.Cellphone_Enter);
            }
        }
    }

    /**
     * Shows the profile box and fills four fields from the static values left by the last
     * Signin_Response; the city field is filled only by Signin_Response.
     */
    private static void profile()
    {
        setup_view_box(User_Box_Type.Profile);
        ((EditText) Jalderex_Lib.curr_activity.findViewById(R.id.et_profile_cellphone)).setText(temp_cellphone);
        ((EditText) Jalderex_Lib.curr_activity.findViewById(R.id.et_profile_nickname)).setText(nickname);
        ((EditText) Jalderex_Lib.curr_activity.findViewById(R.id.et_profile_email)).setText(email);
        ((EditText) Jalderex_Lib.curr_activity.findViewById(R.id.et_profile_address)).setText(address);
    }

    /**
     * Reply to the cellphone request: a trimmed "1" moves to Try_Activate and opens the code form,
     * and any other reply leaves the current box showing. A null reply throws inside the try and
     * is echoed and logged.
     */
    public static class Enter_Response implements Jalderex_Lib.OnTaskCompleted {
        @Override
        public void onTaskCompleted(String string_data) {
            try
            {
                if(string_data.trim().equals("1"))
                {
                    user_state = User_State.Try_Activate;
                    do_work_by_user_state();
                }
            }
            catch (Exception ex)
            {
                Jalderex_Lib.Android.echo(string_data);
                Jalderex_Lib.Android.echo_stack_trace(ex);
                ex.printStackTrace();
            }
        }
    }

    /**
     * A non-empty reply is decoded as a list whose first three items go to User.signin; the screen
     * then signs in with the stored user and skips the save dialog. An empty reply keeps
     * Try_Activate, shows the invalid-code message and redraws the code form. A list shorter than
     * three items throws and is echoed in the catch.
     */
    public static class Activate_Response implements Jalderex_Lib.OnTaskCompleted {
        @Override
        public void onTaskCompleted(String string_data) {
            try
            {
                if(!string_data.trim().isEmpty())
                {
                    ArrayList<String> params = Jalderex_Lib.Json.decode(string_data);
                    Jalderex_Lib.User.signin(params.get(0), params.get(1), params.get(2));
                    disable_save_alert = true;
                    // try_signin shows its own loading box; the activation form is not drawn over it.
                    try_signin();
                    return;
                }
                else
                {
                    user_state = User_State.Try_Activate;
                    Jalderex_Lib.Android.echo(Jalderex_Lib.curr_activity.getApplicationContext().getResources().getString(R.string.invalid_activate_code));
                }

                // Redraws the view for the current user_state after a rejected code.
                do_work_by_user_state();
            }
            catch (Exception ex)
            {
                Jalderex_Lib.Android.echo(string_data);
                Jalderex_Lib.Android.echo_stack_trace(ex);
                ex.printStackTrace();
            }

        }
    }

    /**
     * Handles both sign-in and save replies; item 0 is a status. An empty reply returns to the
     * code form, and with SMS auth so does a non-empty status while no user is stored. Otherwise
     * items 1 to 7 are the cellphone, uid, nickname, email, address, state and city, and every
     * item from 8 on is a selectable state name.
     */
    public static class Signin_Response implements Jalderex_Lib.OnTaskCompleted {
        @Override
        public void onTaskCompleted(String string_data) {
            try
            {
                Jalderex_Lib.Android.close_keyboard();
                ArrayList<String> params = Jalderex_Lib.Json.decode(string_data);
                String status            = params.get(0);

                if(string_data.isEmpty())
                {
                    user_state = User_State.Try_Activate;
                    do_work_by_user_state();
                }
                else if (Jalderex_Service_Provider_Lib.is_auth_with_sms_active && !status.isEmpty() && !Jalderex_Lib.User.is_signin())
                {
                    user_state = User_State.Try_Activate;
                    do_work_by_user_state();
                }
                else
                {
                    temp_cellphone = params.get(1);
                    uid            = params.get(2);
                    nickname       = params.get(3);
                    email          = params.get(4);
                    address        = params.get(5);
                    state_name     = params.get(6);
                    city_name      = params.get(7);

                    // Entries after the first 8 are the selectable state names
                    int state_count = params.size() - 8;
                    // Example: an 11-item reply gives state_count 3, and arr_state holds items 8,
                    // 9 and 10. With exactly 8 items the array is empty and save_profile sends an
                    // empty state.
                    arr_state       = new String[(state_count)];
                    int first_state_index  = 8;

                    TextView tv_profile_state_title = (TextView) Jalderex_Lib.curr_activity.findViewById(R.id.tv_profile_state_title);
                    View bmwp_profile_state  = Jalderex_Lib.curr_activity.findViewById(R.id.bmwp_profile_state);

                    np_state      = (NumberPicker) bmwp_profile_state.findViewById(R.id.np);
                    // Stays -1 when the stored state_name matches no entry, so the wheel keeps its
                    // initial value.
                    int curr_state_index = -1;

                    // The wheel appears only when there is a real choice, two or more states.
                    if(state_count > 1)
                    {
                        tv_profile_state_title.setVisibility(View.VISIBLE);
                        bmwp_profile_state.setVisibility(View.VISIBLE);

                        for (int i = first_state_index; i < params.size(); i++)
                        {
                            arr_state[i - first_state_index] = params.get(i);
                            if(state_name.equals(arr_state[i - first_state_index]))
                            {
                                curr_state_index = i - first_state_index;
                            }
                        }

                        // arr_state is filled before init, so the picker's values 0 to
                        // state_count-1 match the array indices.
                        Jalderex_Wheel_Picker.init(np_state, Jalderex_Lib.curr_activity.getResources().getColor(R.color.white), arr_state);

                        if(curr_state_index != -1)
                        {
                            np_state.setValue(curr_state_index);
                        }
                    }
                    else
                    {
                        tv_profile_state_title.setVisibility(View.GONE);
                        bmwp_profile_state.setVisibility(View.GONE);
                        // The only state is the one the save sends.
                        if(state_count == 1) arr_state[0] = params.get(first_state_index);
                    }

                    Jalderex_Service_Provider_Lib.reload_menu_v();

                    ((EditText) Jalderex_Lib.curr_activity.findViewById(R.id.et_profile_cellphone)).setText(temp_cellphone);
                    ((EditText) Jalderex_Lib.curr_activity.findViewById(R.id.et_profile_nickname)).setText(nickname);
                    ((EditText) Jalderex_Lib.curr_activity.findViewById(R.id.et_profile_email)).setText(email);
                    ((EditText) Jalderex_Lib.curr_activity.findViewById(R.id.et_profile_city)).setText(city_name);
                    ((EditText) Jalderex_Lib.curr_activity.findViewById(R.id.et_profile_address)).setText(address);

                    // Auth makes the next do_work_by_user_state open the profile.
                    // setup_view_box(Profile) also starts the picture download and, with an empty
                    // uid, signs out instead.
                    user_state = User_State.Auth;
                    setup_view_box(User_Box_Type.Profile);
                    Jalderex_Lib.curr_activity.findViewById(R.id.iv_user_loading).setVisibility(View.GONE);
                    LinearLayout ll_profile = (LinearLayout) Jalderex_Lib.curr_activity.findViewById(R.id.ll_profile);
                    ll_profile.setVisibility(View.VISIBLE);

                    TextView tv_save_profile = (TextView) Jalderex_Lib.curr_activity.findViewById(R.id.tv_save_profile);
                    // Rebound on every reply; a click shows the loader and calls save_profile,
                    // whose reply comes back to this class.
                    tv_save_profile.setOnClickListener(null);
                    tv_save_profile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            setup_view_box(User_Box_Type.Loading);
                            save_profile();
                        }
                    });

                    // Profile saves also reply through this class, so this dialog confirms a save.
                    // It is skipped once, after a sign-in (the automatic one from onCreate or by code).
                    if(!disable_save_alert)
                    {
                        new Jalderex_Dialog.iOSDialogBuilder()
                                .setTitle("عملیات موفقیت آمیز")
                                .setSubtitle("اطلاعات پروفایل با موفقیت ذخیره سازی شد.")
                                .setBoldPositiveLabel(true)
                                .setCancelable(false)
                                .setPositiveListener("تایید", new Jalderex_Dialog.iOSDialogClickListener() {
                                    @Override
                                    public void onClick(Jalderex_Dialog.iOSDialog dialog) {
                                        dialog.dismiss();
                                    }
                                }).build().show()
                        ;
                    }
                    disable_save_alert = false;
                }
            }
            catch (Exception ex)
            {
                Jalderex_Lib.Android.echo(string_data);
                Jalderex_Lib.Android.echo_stack_trace(ex);
                ex.printStackTrace();
            }

        }
    }
}
