/*
 * Turns a view into square pieces that fly out and fall on a see-through overlay laid over an
 * activity's whole window. explode() snapshots the view into a bitmap, samples a GRID by GRID set
 * of pixel colours, and stores each piece's start point, speed and colour in parallel arrays
 * indexed by k. One ValueAnimator then moves progress from 0 to 1 and onDraw places every piece by
 * simple projectile motion. While progress is -1 nothing is drawn.
 */
package jalderex.com.jalderex_module;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

import java.util.Random;

/**
 * Breaks a view into coloured pieces that fly apart and fall.
 */
public class Jalderex_Effect_Explotion {

    private Jalderex_Effect_Explotion() {
    }

    /**
     * A see-through layer over a whole window on which the pieces are drawn.
     */
    public static class ExplosionField extends View {

        /**
         * Pieces per side: 15 gives 225 pieces.
         */
        private static final int GRID = 15;
        private static final int DURATION_MS = 1200;

        private final Paint paint = new Paint();
        private final Random random = new Random();
        /**
         * Set on the first explode() and never cleared in this class.
         */
        private boolean is_exploded = false;
        /**
         * Parallel arrays with one slot per piece; empty until explode(), so onDraw's loop draws
         * nothing before then.
         */
        private float[] start_x = new float[0];
        private float[] start_y = new float[0];
        private float[] speed_x = new float[0];
        private float[] speed_y = new float[0];
        private int[] color = new int[0];
        private float piece_size;
        /**
         * Animation fraction from 0 to 1 while pieces fly; -1 when none are shown.
         */
        private float progress = -1;

        private ExplosionField(Context context) {
            super(context);
        }

        /**
         * Lays a new field over the activity's window and returns it.
         */
        public static ExplosionField attach2Window(Activity activity) {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            ExplosionField field = new ExplosionField(activity);
            decor.addView(field, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return field;
        }

        public boolean is_exploded() {
            return is_exploded;
        }

        /**
         * Hides view and throws its picture out as pieces from where it was.
         */
        public void explode(final View view) {
            is_exploded = true;
            int[] own = new int[2];
            // Both locations are on screen, so their difference places the view in this field's
            // coordinates.
            getLocationOnScreen(own);
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            int left = at[0] - own[0];
            int top = at[1] - own[1];
            // At least 1 so createBitmap gets a valid size even for a view that has no size yet.
            int w = Math.max(1, view.getWidth());
            int h = Math.max(1, view.getHeight());

            Bitmap picture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(picture));

            int count = GRID * GRID;
            start_x = new float[count];
            start_y = new float[count];
            speed_x = new float[count];
            speed_y = new float[count];
            color = new int[count];
            // The side comes from the longer edge: a 300 by 150 view gives 20 px pieces, while
            // rows are only 10 px apart, so pieces overlap vertically.
            piece_size = Math.max(w, h) / (float) GRID;
            float density = getResources().getDisplayMetrics().density;
            for (int i = 0; i < GRID; i++) {
                for (int j = 0; j < GRID; j++) {
                    int k = i * GRID + j;
                    // Samples the centre of each cell: for w = 300 and j = 0, px = 0.5 * 300 / 15
                    // = 10; min keeps it inside the bitmap.
                    int px = Math.min(w - 1, (int) ((j + 0.5f) * w / GRID));
                    int py = Math.min(h - 1, (int) ((i + 0.5f) * h / GRID));
                    int c = picture.getPixel(px, py);
                    // Fully transparent pixels become gray so that every piece can be seen.
                    color[k] = Color.alpha(c) == 0 ? Color.GRAY : c;
                    start_x[k] = left + px;
                    start_y[k] = top + py;
                    // Horizontal speed lies within about 200 dp/s either way; vertical lies from
                    // -320 to +80 dp/s, so most pieces start upward, since y grows downward.
                    speed_x[k] = (random.nextFloat() - 0.5f) * 400 * density;
                    speed_y[k] = (random.nextFloat() - 0.8f) * 400 * density;
                }
            }
            picture.recycle();

            // The view fades and shrinks over 150 ms, then turns INVISIBLE, which keeps its place
            // in the layout.
            view.animate().alpha(0f).scaleX(0f).scaleY(0f).setDuration(150).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.INVISIBLE);
                }
            }).start();

            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(DURATION_MS);
            animator.setInterpolator(new AccelerateInterpolator(0.6f));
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
                    // Back to -1 so that onDraw stops drawing pieces.
                    progress = -1;
                    invalidate();
                }
            });
            animator.start();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (progress < 0) {
                return;
            }
            // Maps progress onto the 1.2 s span; since the interpolator bends progress, this is
            // not elapsed wall time.
            float t = progress * DURATION_MS / 1000f;
            // Downward pull of 900 dp/s², used in y = y0 + v t + g t² / 2.
            float gravity = 900 * getResources().getDisplayMetrics().density;
            // Pieces shrink to 30% of their size by the end.
            float size = piece_size * (1 - progress * 0.7f);
            for (int k = 0; k < color.length; k++) {
                float x = start_x[k] + speed_x[k] * t;
                float y = start_y[k] + speed_y[k] * t + gravity * t * t / 2;
                paint.setColor(color[k]);
                // Opacity falls linearly with progress, to nothing at 1.
                paint.setAlpha((int) (Color.alpha(color[k]) * (1 - progress)));
                canvas.drawRect(x - size / 2, y - size / 2, x + size / 2, y + size / 2, paint);
            }
        }
    }
}
