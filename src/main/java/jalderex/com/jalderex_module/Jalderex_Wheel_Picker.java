/*
 * Extends NumberPicker so its edit field uses the app font, and offers static helpers that turn a
 * string list into a wrap-around wheel of labels. init clears the old labels, sets the range 0 to
 * n-1 with the list as labels, then colours the text and divider through reflection on private
 * framework fields; an empty list hides the wheel instead. Errors in either helper are logged and
 * swallowed, leaving the picker as far as it got.
 */
package jalderex.com.jalderex_module;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import jalderex.activity.R;
import jalderex.com.Jalderex_Lib;

public class Jalderex_Wheel_Picker extends NumberPicker {

    public Jalderex_Wheel_Picker(Context context) {
        super(context);
    }

    public Jalderex_Wheel_Picker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only children added through this one-argument overload get the font; the other addView
     * overloads are not overridden.
     */
    @Override
    public void addView(View child) {
        super.addView(child);

        if (child instanceof EditText) {
            ((EditText) child).setTypeface(Jalderex_Lib.UI.getFont());
        }
    }

    /**
     * Uses the theme text colour; the divider always takes text_lite.
     */
    public static void init(NumberPicker wheel_picker, String... list) {
        init(wheel_picker, Jalderex_Lib.curr_activity.getResources().getColor(R.color.text), list);
    }

    public static void init(final NumberPicker wheel_picker, int text_color, String... list) {
        try {
            // Clearing the labels first keeps a stale, shorter label array from being paired with
            // the new range while min and max change.
            wheel_picker.setDisplayedValues(null);

            // An empty list hides the picker instead of showing an empty range; entries show it
            // again.
            if (list.length == 0) {
                wheel_picker.setVisibility(View.GONE);
            } else {
                wheel_picker.setVisibility(View.VISIBLE);
                wheel_picker.setMinValue(0);
                // Values are indices into list: three entries give 0 to 2, and value v shows
                // list[v].
                wheel_picker.setMaxValue(list.length - 1);
                wheel_picker.setDisplayedValues(list);
                Jalderex_Wheel_Picker.setDividerColor(wheel_picker, text_color, Jalderex_Lib.curr_activity.getResources().getColor(R.color.text_lite));
                wheel_picker.setWrapSelectorWheel(true);
                // Replaces any earlier listener with one that does nothing.
                wheel_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            Jalderex_Lib.Android.echo_stack_trace(e);
            Jalderex_Lib.Android.echo_stack_trace_in_log_file(e);
        }
    }


    /**
     * Colours private NumberPicker fields through reflection. text_color sets the wheel text and
     * the edit field, and divider_color tints the selection divider. If a field is missing or
     * inaccessible, the catch logs it and the default look stays.
     */
    private static void setDividerColor(NumberPicker picker, int text_color, int divider_color) {
        try {
            // The paint is read from this picker instance, so the colour change applies to this
            // wheel only.
            java.lang.reflect.Field selector_wheel_paint_field = NumberPicker.class.getDeclaredField("mSelectorWheelPaint");
            selector_wheel_paint_field.setAccessible(true);
            ((Paint) selector_wheel_paint_field.get(picker)).setColor(text_color);

            final int count = picker.getChildCount();
            View child;

            for (int i = 0; i < count; i++) {
                child = picker.getChildAt(i);

                if (child instanceof EditText)
                    ((EditText) child).setTextColor(text_color);
            }
            picker.invalidate();

            java.lang.reflect.Field selectionDivider = NumberPicker.class.getDeclaredField("mSelectionDivider");
            selectionDivider.setAccessible(true);
            // A null divider skips the tint, leaving only the text colours changed.
            android.graphics.drawable.Drawable drawable = (android.graphics.drawable.Drawable) selectionDivider.get(picker);
            if (drawable != null) {
                drawable.setColorFilter(divider_color, PorterDuff.Mode.SRC_ATOP);
                drawable.invalidateSelf();
            }

            picker.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
            Jalderex_Lib.Android.echo_stack_trace(e);
            Jalderex_Lib.Android.echo_stack_trace_in_log_file(e);
        }
    }
}
