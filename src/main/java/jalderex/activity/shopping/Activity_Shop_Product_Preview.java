/*
 * Shows one product's image and title in a window sized to 95% of the screen. The caller sets the
 * two static fields before opening it, and onCreate only reads them, so they keep their values
 * until the next caller replaces them.
 */
package jalderex.activity.shopping;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import jalderex.activity.R;
import jalderex.com.Jalderex_Lib;
import jalderex.com.Jalderex_Service_Provider_Lib;

public class Activity_Shop_Product_Preview extends Activity {

    /**
     * The caller fills this static field before opening the screen. A null bitmap leaves the image
     * view empty.
     */
    public static Bitmap bitmap;
    public static String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        setContentView(R.layout.activity_shop_product_preview);
        // Worked example: a 1080 x 1920 screen gives a 1026 x 1824 window, since each side is
        // scaled by 0.95 and truncated to an int.
        getWindow().setLayout((int) (width * .95), (int) (height * .95));

        Jalderex_Lib.UI.init_without_action_bar(this);
        Jalderex_Service_Provider_Lib.init(getApplicationContext());
        Jalderex_Lib.UI.set_font((ViewGroup) Jalderex_Lib.curr_activity.findViewById(R.id.bg));

        ((ImageView) findViewById(R.id.iv_product_image)).setImageBitmap(bitmap);
        ((TextView) findViewById(R.id.tv_product_title)).setText(title);
    }
}
