/*
 * Draws a one-shot burst: startAnim() picks a random angle, reach, size and colour for each of the
 * 80 dots, then a two-second ValueAnimator moves progress from 0 to 1 with deceleration. Each
 * update stores progress and redraws, and onDraw turns it into distance from the centre and a
 * fading alpha. When the animator ends on its own, progress goes back to -1 so nothing is drawn,
 * and the listener is told. A burst dropped by startAnim() or by detaching loses its listeners
 * first, so neither happens then.
 */
package jalderex.com.jalderex_module;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.Random;

/**
 * A burst of coloured dots from the middle of the view: they fly out, slow down and fade over two
 * seconds, and the listener hears when it is over.
 */
public class Jalderex_Effect_Particle extends View {

    /**
     * Called once a burst has run its full length, never for a burst dropped by a new startAnim()
     * or by detaching.
     */
    public interface ParticleAnimListener {
        void onAnimationEnd();
    }

    private static final int PARTICLE_COUNT = 80;
    private static final int DURATION_MS = 2000;
    private static final int[] COLORS = {
            Color.rgb(244, 67, 54), Color.rgb(255, 193, 7), Color.rgb(76, 175, 80),
            Color.rgb(33, 150, 243), Color.rgb(156, 39, 176)
    };

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    /**
     * Parallel arrays indexed by dot and replaced together by startAnim(); they start empty, so
     * onDraw's loop draws nothing before the first burst.
     */
    private float[] angle = new float[0];
    private float[] reach = new float[0];
    private float[] size = new float[0];
    private int[] color = new int[0];
    /**
     * Animated fraction of the running burst, or -1 when none is showing, which onDraw uses to
     * skip drawing.
     */
    private float progress = -1;
    private ParticleAnimListener listener;
    private ValueAnimator animator;

    public Jalderex_Effect_Particle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnParticleAnimListener(ParticleAnimListener listener) {
        this.listener = listener;
    }

    /**
     * Starts a new burst; a burst still running is dropped.
     */
    public void startAnim() {
        if (animator != null) {
            // Listeners go before cancel(), since cancelling also ends the animator and would
            // otherwise reset progress and tell the listener about the dropped burst.
            animator.removeAllListeners();
            animator.cancel();
        }
        float density = getResources().getDisplayMetrics().density;
        angle = new float[PARTICLE_COUNT];
        reach = new float[PARTICLE_COUNT];
        size = new float[PARTICLE_COUNT];
        color = new int[PARTICLE_COUNT];
        for (int i = 0; i < PARTICLE_COUNT; i++) {
            angle[i] = (float) (random.nextFloat() * Math.PI * 2);
            // A dot stops between 30% and 100% of half the view's shorter side, and its radius is
            // 2 to 6 dp.
            reach[i] = 0.3f + random.nextFloat() * 0.7f;
            size[i] = (2 + random.nextFloat() * 4) * density;
            color[i] = COLORS[random.nextInt(COLORS.length)];
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION_MS);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                progress = (Float) a.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                progress = -1;
                invalidate();
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Same order as in startAnim(): without it, detaching would call the listener as if the
        // burst had finished.
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress < 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float max_reach = Math.min(getWidth(), getHeight()) / 2f;
        paint.setAlpha(255);
        for (int i = 0; i < angle.length; i++) {
            // Example: reach 0.5 in a 400 px square view (max_reach 200) at progress 0.5 puts the
            // dot 50 px from the centre.
            float d = reach[i] * max_reach * progress;
            paint.setColor(color[i]);
            // setColor() also sets alpha from the opaque colour, so the fade must come after it;
            // progress 0.5 gives alpha 127, and 1 gives 0.
            paint.setAlpha((int) (255 * (1 - progress)));
            canvas.drawCircle(
                    cx + (float) Math.cos(angle[i]) * d,
                    cy + (float) Math.sin(angle[i]) * d,
                    size[i],
                    paint);
        }
    }
}
