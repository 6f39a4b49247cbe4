/*
 * Shows a settings window sized to 95% of the screen. It reports cache use, opens sign-in or the
 * profile, logs out, clears the image and movie caches, saves the notification choice and changes
 * the app language. onCreate builds everything in one pass: it fills in the version and cache
 * size, attaches the click handlers, shows either the signed-out or the signed-in controls, and
 * fills the language picker from the language enum. Saving sends a request whose reply goes to
 * Respones_Save_Setting. A language change asks for confirmation, saves the choice and opens the
 * splash screen.
 */
package jalderex.activity.com;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ToggleButton;

import jalderex.activity.R;
import jalderex.activity.user.Activity_User;
import jalderex.com.Jalderex_Lib;
import jalderex.com.Jalderex_Service_Provider_Lib;
import jalderex.com.jalderex_module.Jalderex_Dialog;
import jalderex.com.jalderex_module.Jalderex_Wheel_Picker;

public class Activity_Settings extends Activity
{
    private NumberPicker np_language;
    /**
     * Sized once from the language enum and refilled in onCreate. Index i holds the name of the
     * enum constant whose ordinal is i, which is what lets picker values map back to constants.
     */
    private static String[] arr_language = new String [ Jalderex_Lib.Language.Language_Type.values ().length ];

    @Override
    protected void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate ( savedInstanceState );
        requestWindowFeature ( Window.FEATURE_NO_TITLE );

        DisplayMetrics dm = getResources ().getDisplayMetrics ();
        int width_pixels = dm.widthPixels;
        int height_pixels = dm.heightPixels;

        setContentView ( R.layout.activity_settings );

        // The size is set after setContentView, with fractions dropped by the int cast; e.g. a
        // 1080 by 1920 pixel screen gives a 1026 by 1824 window.
        getWindow ().setLayout ( ( int ) ( width_pixels * 0.95 ) , ( int ) ( height_pixels * 0.95 ) );

        Jalderex_Lib.UI.init_without_action_bar ( this );
        Jalderex_Service_Provider_Lib.init ( getApplicationContext () );

        Jalderex_Lib.UI.set_font ( ( ViewGroup ) Jalderex_Lib.curr_activity.findViewById ( R.id.bg ) );

        // An exception anywhere in this block stops the rest of the setup at that point; handlers
        // attached before it stay in place.
        try
        {
            ( ( TextView ) ( findViewById ( R.id.tv_app_version ) ) ).setText ( "1.3 - 14000610" );


            long image_cache_size = Jalderex_Lib.IO.directory_size ( Jalderex_Lib.Config.CACHE_PATH + "/Jalderex/Sample_App/Image" );
            long movie_cache_size = Jalderex_Lib.IO.directory_size ( Jalderex_Lib.Config.CACHE_PATH + "/Jalderex/Sample_App/Movie" );
            // The two cache folders are summed and divided by 1048576 using integer division. So
            // 3,500,000 bytes shows as 3 megabytes, and anything under one megabyte shows as 0.
            long memory_usage = ( image_cache_size + movie_cache_size ) / ( 1024 * 1024 );
            ( ( TextView ) ( findViewById ( R.id.tv_memory_usage ) ) ).setText ( memory_usage + " " + Jalderex_Lib.curr_activity.getResources ().getString ( R.string.megabyte ) );


            findViewById ( R.id.iv_btn_finish_setting ).setOnClickListener ( new View.OnClickListener ()
            {
                @Override
                public void onClick ( View v )
                {

                    finish ();
                }
            } );


            findViewById ( R.id.tv_login ).setOnClickListener ( new View.OnClickListener ()
            {
                @Override
                public void onClick ( View v )
                {
                    Jalderex_Lib.Android.open_activity ( Activity_User.class );
                }
            } );


            findViewById ( R.id.tv_profile ).setOnClickListener ( new View.OnClickListener ()
            {
                @Override
                public void onClick ( View v )
                {
                    Jalderex_Lib.Android.open_activity ( Activity_User.class );
                }
            } );


            findViewById ( R.id.tv_logout ).setOnClickListener ( new View.OnClickListener ()
            {
                @Override
                public void onClick ( View v )
                {
                    Activity_User.logout ( true );
                }
            } );


            findViewById ( R.id.tv_clear ).setOnClickListener ( new View.OnClickListener ()
            {
                @Override
                public void onClick ( View v )
                {
                    ( ( TextView ) ( findViewById ( R.id.tv_clear ) ) ).setText ( "..." );
                    // Both deletions complete in order on the click handler before
                    // refresh_activity is called.
                    Jalderex_Lib.IO.directory_delete ( Jalderex_Lib.Config.CACHE_PATH + "/Jalderex/Sample_App/Image" );
                    Jalderex_Lib.IO.directory_delete ( Jalderex_Lib.Config.CACHE_PATH + "/Jalderex/Sample_App/Movie" );
                    Jalderex_Lib.Android.refresh_activity ();
                }
            } );


            final TextView tv_btn_save_setting = ( TextView ) ( findViewById ( R.id.tv_btn_save_setting ) );
            tv_btn_save_setting.setOnClickListener ( new View.OnClickListener ()
            {
                @Override
                public void onClick ( View v )
                {
                    tv_btn_save_setting.setText ( "..." );
                    // The listener is removed at once so that repeated taps cannot send more save
                    // requests; the label shows an ellipsis in the meantime.
                    tv_btn_save_setting.setOnClickListener ( null );

                    boolean is_active_notification = ( ( ToggleButton ) ( findViewById ( R.id.tb_notification ) ) ).isChecked ();
                    // The choice is stored in the shared flag and passed to
                    // Notification.set_active before the request goes out, so the local setting
                    // changes even if the request fails. The server receives "1" when
                    // notifications are on and an empty string when they are off.
                    Jalderex_Service_Provider_Lib.is_active_notification = is_active_notification;
                    Jalderex_Lib.Notification.set_active ( is_active_notification );
                    new Jalderex_Lib.Internet.Data_Request ( new Respones_Save_Setting () , Jalderex_Service_Provider_Lib.REQUEST_SAVE_SETTINGS , ( is_active_notification ) ? "1" : "" ).request ();
                }
            } );

            // Signed-out users see only the login box. Signed-in users see the profile, logout and
            // notification controls and the save button, with the toggle set from the stored flag.
            if ( ! Jalderex_Lib.User.is_signin () )
            {
                findViewById ( R.id.ll_login_box ).setVisibility ( View.VISIBLE );
                findViewById ( R.id.ll_profile_box ).setVisibility ( View.GONE );
                findViewById ( R.id.ll_logout_box ).setVisibility ( View.GONE );
                findViewById ( R.id.tv_notifications_title ).setVisibility ( View.GONE );
                findViewById ( R.id.ll_notification_box ).setVisibility ( View.GONE );
                findViewById ( R.id.tv_btn_save_setting ).setVisibility ( View.GONE );
            }

            else
            {
                findViewById ( R.id.ll_login_box ).setVisibility ( View.GONE );
                findViewById ( R.id.ll_profile_box ).setVisibility ( View.VISIBLE );
                findViewById ( R.id.ll_logout_box ).setVisibility ( View.VISIBLE );
                findViewById ( R.id.tv_notifications_title ).setVisibility ( View.VISIBLE );
                findViewById ( R.id.ll_notification_box ).setVisibility ( View.VISIBLE );
                findViewById ( R.id.tv_btn_save_setting ).setVisibility ( View.VISIBLE );
                ( ( ToggleButton ) ( findViewById ( R.id.tb_notification ) ) ).setChecked ( Jalderex_Service_Provider_Lib.is_active_notification );
            }

            for ( int i = 0 ; i < Jalderex_Lib.Language.Language_Type.values ().length ; i++ )
                arr_language[ i ] = Jalderex_Lib.Language.Language_Type.values ()[ i ].toString ();
            // The picker sits inside the bmwp_language view, so its np child is looked up within
            // that view.
            np_language = ( NumberPicker ) ( ( findViewById ( R.id.bmwp_language ) ).findViewById ( R.id.np ) );
            Jalderex_Wheel_Picker.init ( np_language ,  Jalderex_Lib.curr_activity.getResources ().getColor ( R.color.text )  , arr_language );
            // The current language is selected before the change listener is attached, so setting
            // this first value does not raise the confirmation dialog.
            np_language.setValue ( Jalderex_Lib.Language.get_current_language ().ordinal () );

            np_language.setOnValueChangedListener ( null );
            np_language.setOnValueChangedListener ( new NumberPicker.OnValueChangeListener ()
            {
                @Override
                public void onValueChange ( NumberPicker picker , int oldVal , int newVal )
                {
                    // This assumes picker values start at 0 in the order of arr_language. A
                    // value outside the enum range throws.
                    final Jalderex_Lib.Language.Language_Type selected = Jalderex_Lib.Language.Language_Type.values ()[ newVal ];

                    // Scrolling back to the current language does nothing. Any other choice asks
                    // for confirmation in a dialog that cannot be cancelled, so one of its two
                    // buttons must be chosen.
                    if ( selected != Jalderex_Lib.Language.get_current_language () )
                    {
                        Jalderex_Dialog.iOSDialog confirmBox = new Jalderex_Dialog.iOSDialogBuilder ()
                                .setTitle ( "تغییر زبان" )
                                .setSubtitle ( "آیا از تغییر زبان مطمئن هستید؟" )
                                .setBoldPositiveLabel ( true )
                                .setCancelable ( false )
                                .setPositiveListener ( "بله" , new Jalderex_Dialog.iOSDialogClickListener ()
                                {
                                    @Override
                                    public void onClick ( Jalderex_Dialog.iOSDialog dialog )
                                    {
                                        dialog.dismiss ();

                                        // The splash screen is opened only after the new language
                                        // has been saved.
                                        Jalderex_Lib.Language.save ( selected );
                                        Jalderex_Lib.Android.open_activity ( Activity_Splash.class );
                                    }
                                } )
                                .setNegativeListener ( "خیر" , new Jalderex_Dialog.iOSDialogClickListener ()
                                {
                                    @Override
                                    public void onClick ( Jalderex_Dialog.iOSDialog dialog )
                                    {
                                        dialog.dismiss ();
                                        // Declining saves nothing, so the current language stays
                                        // as it was before refresh_activity is called.
                                        Jalderex_Lib.Android.refresh_activity ();
                                    }
                                } )
                                .build ();
                        confirmBox.show ();
                    }
                }
            } );
        }

        catch ( Exception e )
        {
            Jalderex_Lib.Android.echo_stack_trace ( e );
            e.printStackTrace ();
        }
    }

    /**
     * Handles the save reply. A trimmed reply of exactly "1" shows the saved message, and any
     * other reply goes to refresh_activity without a message. A null result throws on trim, so the
     * catch logs it and no refresh happens.
     */
    public static class Respones_Save_Setting implements Jalderex_Lib.OnTaskCompleted
    {
        @Override
        public void onTaskCompleted ( String result )
        {
            try
            {
                result = result.trim ();
                if ( result.equals ( "1" ) )
                    Jalderex_Lib.Android.echo ( Jalderex_Lib.curr_activity.getResources ().getString ( R.string.saved_success ) );
                Jalderex_Lib.Android.refresh_activity ();
            }
            catch ( Exception e )
            {
                Jalderex_Lib.Android.echo_stack_trace ( e );
                e.printStackTrace ();
            }
        }
    }
}
