/*
 * Shows a slideshow in full screen. The slideshow state is read from a static field on
 * Activity_Shop_Product, and the screen height is passed in for sizing. Navigation drawer picks
 * are handed to the shared service-provider menu handler, and the library's current-activity
 * reference is pointed back here on resume and restart.
 */
package jalderex.activity.com;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import jalderex.activity.R;
import jalderex.activity.shopping.Activity_Shop_Product;
import jalderex.com.Jalderex_Lib;
import jalderex.com.Jalderex_Service_Provider_Lib;
import jalderex.com.NavigationDrawerFragment;
import jalderex.com.jalderex_module.Jalderex_Slideshow;

public class Activity_Full_Screen_Slideshow extends ActionBarActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_slideshow);
        Jalderex_Lib.UI.init_without_action_bar(Activity_Full_Screen_Slideshow.this, getSupportActionBar());
        Jalderex_Service_Provider_Lib.init(getApplicationContext(), Activity_Full_Screen_Slideshow.this);
        // Uses whatever slideshow Activity_Shop_Product.jalderex_slideshow holds at the moment
        // this screen opens, and sizes it to the full screen height.
        new Jalderex_Slideshow(Activity_Shop_Product.jalderex_slideshow).init_from_full_screen(Jalderex_Lib.Android.get_screen_height());
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // The drawer position is passed unchanged to the shared menu handler, which decides what
        // each entry does.
        Jalderex_Service_Provider_Lib.menu_v_click(position);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps Jalderex_Lib.curr_activity pointing here whenever this returns to the front.
        Jalderex_Lib.curr_activity = this;
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Also set on restart, which Android runs before onResume.
        Jalderex_Lib.curr_activity = this;
    }
}
