package jalderex.com.jalderex_module;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import jalderex.activity.R;

/**
 * A location pulse: a dot in the middle of the view with rings that grow from it and fade. count
 * rings are spread evenly over one period of duration ms, and start() sets them going.
 */
public class Jalderex_Effect_Map_Locator extends View {

    private final Paint ring_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dot_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count = 3;
    private int duration_ms = 2000;
    private long start_time = -1;

    public Jalderex_Effect_Map_Locator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        int color = getResources().getColor(R.color.app_color);
        ring_paint.setColor(color);
        ring_paint.setStyle(Paint.Style.FILL);
        dot_paint.setColor(color);
        dot_paint.setStyle(Paint.Style.FILL);
    }

    public void setCount(int count) {
        this.count = Math.max(1, count);
        invalidate();
    }

    public void setDuration(int duration_ms) {
        this.duration_ms = Math.max(1, duration_ms);
        invalidate();
    }

    public void start() {
        start_time = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float max_radius = Math.min(getWidth(), getHeight()) / 2f;
        float dot_radius = max_radius / 8f;
        if (start_time >= 0) {
            long elapsed = SystemClock.uptimeMillis() - start_time;
            for (int i = 0; i < count; i++) {
                // Ring i runs 1/count of a period behind ring i - 1.
                float phase = ((elapsed + (long) i * duration_ms / count) % duration_ms) / (float) duration_ms;
                ring_paint.setAlpha((int) (160 * (1 - phase)));
                canvas.drawCircle(cx, cy, dot_radius + (max_radius - dot_radius) * phase, ring_paint);
            }
            postInvalidateOnAnimation();
        }
        canvas.drawCircle(cx, cy, dot_radius, dot_paint);
    }
}
