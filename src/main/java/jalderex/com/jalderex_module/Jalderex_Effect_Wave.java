package jalderex.com.jalderex_module;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import jalderex.activity.R;

/**
 * A voice wave: a few sine lines across the view, thinner and fainter one after another, whose
 * phase moves on while the view is on screen. It runs by itself.
 */
public class Jalderex_Effect_Wave extends View {

    private static final int WAVE_COUNT = 5;
    private static final float FREQUENCY = 1.5f;
    private static final long PERIOD_MS = 1200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final long start_time = SystemClock.uptimeMillis();

    public Jalderex_Effect_Wave(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setColor(getResources().getColor(R.color.app_color));
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        long elapsed = SystemClock.uptimeMillis() - start_time;
        double phase = 2 * Math.PI * (elapsed % PERIOD_MS) / PERIOD_MS;
        // The loudness breathes slowly so that the waves grow and settle.
        float level = 0.55f + 0.45f * (float) Math.sin(2 * Math.PI * (elapsed % (PERIOD_MS * 3)) / (PERIOD_MS * 3));
        float mid = h / 2f;
        for (int k = 0; k < WAVE_COUNT; k++) {
            float progress = 1f - (float) k / WAVE_COUNT;
            float amplitude = (h / 2f - 2 * density) * level * (1.5f * progress - 0.5f);
            paint.setStrokeWidth(k == 0 ? 2 * density : density);
            paint.setAlpha((int) (255 * Math.max(0.2f, progress)));
            path.reset();
            for (int x = 0; x <= w; x += Math.max(1, (int) density)) {
                float s = (float) x / w;
                // The ends are pinned at the middle line; the wave is tallest in the centre.
                float scaling = 1 - (float) Math.pow(2 * s - 1, 2);
                float y = mid + scaling * amplitude * (float) Math.sin(2 * Math.PI * FREQUENCY * s + phase + k * 0.6);
                if (x == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, paint);
        }
        postInvalidateOnAnimation();
    }
}
