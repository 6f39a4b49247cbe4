package jalderex.com.jalderex_module;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn inside a circle (the largest circle in its padded area). The drawable itself is
 * kept as given, so a bitmap set on it stays a BitmapDrawable.
 */
public class Jalderex_Rounded_ImageView extends ImageView {

    private final Path circle = new Path();

    public Jalderex_Rounded_ImageView(Context context) {
        super(context);
    }

    public Jalderex_Rounded_ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Jalderex_Rounded_ImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        circle.reset();
        circle.addCircle(left + w / 2f, top + h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
