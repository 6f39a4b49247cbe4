package jalderex.com.jalderex_module;

import android.animation.ObjectAnimator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * Small animations for image views. A null view is left alone.
 */
public class Jalderex_Animation {

    /**
     * A turn around the vertical axis, once, for the icon of the current bottom-bar item.
     */
    public static void initFlip(ImageView iv) {
        if (iv == null) {
            return;
        }
        ObjectAnimator flip = ObjectAnimator.ofFloat(iv, "rotationY", 0f, 360f);
        flip.setDuration(1000);
        flip.start();
    }

    /**
     * Grows and shrinks the view without end.
     */
    public static void initPulse(ImageView iv) {
        initPulse(iv, 1000, Animation.INFINITE);
    }

    /**
     * Grows the view to 110% and back over duration_ms each way, repeat_count more times after the
     * first (Animation.INFINITE for no end).
     */
    public static void initPulse(ImageView iv, int duration_ms, int repeat_count) {
        if (iv == null) {
            return;
        }
        ScaleAnimation pulse = new ScaleAnimation(1f, 1.1f, 1f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulse.setDuration(duration_ms);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(repeat_count);
        iv.startAnimation(pulse);
    }

    /**
     * A steady spin without end, for loading images.
     */
    public static void initRotation(ImageView iv) {
        if (iv == null) {
            return;
        }
        RotateAnimation rotation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(1000);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setRepeatCount(Animation.INFINITE);
        iv.startAnimation(rotation);
    }
}
