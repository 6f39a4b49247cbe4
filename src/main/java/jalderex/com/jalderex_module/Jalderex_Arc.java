package jalderex.com.jalderex_module;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A header box whose bottom edge is a downward curve: its background and children are cut along an
 * arc that dips by a fifth of the box's height (at most 40 dp) in the middle.
 */
public class Jalderex_Arc extends FrameLayout {

    private final Path clip_path = new Path();

    public Jalderex_Arc(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float arc_height = Math.min(h / 5f, 40 * getResources().getDisplayMetrics().density);
        clip_path.reset();
        clip_path.moveTo(0, 0);
        clip_path.lineTo(w, 0);
        clip_path.lineTo(w, h - arc_height);
        // The control point sits below the box so that the curve's lowest point is the bottom edge.
        clip_path.quadTo(w / 2f, h + arc_height, 0, h - arc_height);
        clip_path.close();
    }

    @Override
    public void draw(Canvas canvas) {
        int save = canvas.save();
        if (!clip_path.isEmpty()) {
            canvas.clipPath(clip_path);
        }
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
