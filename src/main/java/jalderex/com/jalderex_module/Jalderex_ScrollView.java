package jalderex.com.jalderex_module;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that tells when it has been scrolled to the end of its content, for lists that
 * load more items there.
 */
public class Jalderex_ScrollView extends ScrollView {

    public Jalderex_ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True when the bottom of the content is on screen.
     */
    public boolean is_scroll_end() {
        if (getChildCount() == 0) {
            return false;
        }
        View child = getChildAt(getChildCount() - 1);
        int rest = child.getBottom() + getPaddingBottom() - (getScrollY() + getHeight());
        return rest <= 0;
    }
}
