package jalderex.com.jalderex_module;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The horizontal scroll view of the app's layouts.
 */
public class Jalderex_HorizontalScrollView extends HorizontalScrollView {

    public Jalderex_HorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
