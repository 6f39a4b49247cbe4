/*
 * Shows one bitmap with its title full screen, in a zoomable image view over a transparent
 * background, and closes when the image is tapped. The image and title come from two static fields
 * that the opening screen fills before it starts this activity. Navigation drawer picks are passed
 * to the shared provider's menu handler.
 */
package jalderex.activity.social_media;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jalderex.activity.R;
import jalderex.com.Jalderex_Lib;
import jalderex.com.Jalderex_Service_Provider_Lib;
import jalderex.com.NavigationDrawerFragment;
import jalderex.com.jalderex_module.Jalderex_Zoomable_ImageView;

public class Activity_Full_Screen_Image extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {
    /**
     * Read only once, in onCreate, so the opener must set this and title before it calls
     * open_activity.
     */
    public static Bitmap bitmap;
    public static String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image);

        Jalderex_Lib.UI.init_without_action_bar (this,getSupportActionBar ());
        // Runs after the UI init and before the view lookups, which go through
        // Jalderex_Lib.curr_activity.
        Jalderex_Service_Provider_Lib.init (getApplicationContext(),this);
        {
            // These lookups go through Jalderex_Lib.curr_activity rather than this, so they depend on
            // it referring to this activity at this point.
            Jalderex_Lib.UI.set_font((ViewGroup) Jalderex_Lib.curr_activity.findViewById(R.id.bg));

            Jalderex_Lib.curr_activity.findViewById(R.id.bg).setBackgroundColor(getResources().getColor(R.color.transparent));

            Jalderex_Zoomable_ImageView image_view=(Jalderex_Zoomable_ImageView)findViewById(R.id.iv_full_screen);
            image_view.setImageBitmap(bitmap);

            TextView textView=(TextView)Jalderex_Lib.curr_activity.findViewById(R.id.tv_title);
            textView.setText(title);

            image_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing returns to the screen that opened this one.
                    finish();
                }
            });
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        Jalderex_Service_Provider_Lib.menu_v_click(position);
    }
}
