package jalderex.com.jalderex_module;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The rounded image view of the layouts and screens: Jalderex_Shop's RoundedImageView under the name
 * they use. The drawable itself is kept as given, so a bitmap set on it stays a BitmapDrawable.
 */
public class Jalderex_Rounded_ImageView extends Jalderex_Shop.RoundedImageView {

    public Jalderex_Rounded_ImageView(Context context) {
        super(context);
    }

    public Jalderex_Rounded_ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
