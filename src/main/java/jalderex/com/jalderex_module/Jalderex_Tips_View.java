/*
 * A ShowTipsBuilder collects the target view, texts, delay and colours, and build() turns them
 * into the overlay. show() posts the attachment to the main thread after the delay and adds the
 * overlay to the activity's decor view at full size. On each layout the overlay finds the target's
 * centre relative to itself, keeps a hole centre and radius, and moves the text box clear of the
 * hole. onDraw then paints the dim layer with that hole cut out and a white ring around it. The
 * close button and a tap on the overlay both call close(), which detaches the tip and then
 * notifies the callback.
 */
package jalderex.com.jalderex_module;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalderex.com.Jalderex_Lib;

/**
 * A one-time tip over the whole screen: the screen is dimmed except for a circle around the target
 * view, and a title, a description and a close button are shown beside it. A tap anywhere closes
 * the tip and tells the callback.
 */
public class Jalderex_Tips_View extends FrameLayout {

    public interface ShowTipsViewInterface {
        void gotItClicked();
    }

    /**
     * Each setter returns the builder so calls chain; anything not set keeps these defaults: no
     * target, empty texts, no delay, half-dark background, white button with black text.
     */
    public static class ShowTipsBuilder {

        private final Activity activity;
        private View target;
        private String title = "";
        private String description = "";
        private int delay_ms = 0;
        /**
         * Values out of range are clamped when the view is built, so 300 dims to full black and -5
         * leaves the screen clear.
         */
        private int background_alpha = 128;
        private int close_button_color = Color.WHITE;
        private int close_button_text_color = Color.BLACK;

        public ShowTipsBuilder(Activity activity) {
            this.activity = activity;
        }

        public ShowTipsBuilder setTarget(View target) {
            this.target = target;
            return this;
        }

        public ShowTipsBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ShowTipsBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public ShowTipsBuilder setDelay(int delay_ms) {
            this.delay_ms = delay_ms;
            return this;
        }

        /** 0 (clear) to 255 (black) for the dimmed screen. */
        public ShowTipsBuilder setBackgroundAlpha(int alpha) {
            this.background_alpha = alpha;
            return this;
        }

        public ShowTipsBuilder setCloseButtonColor(int color) {
            this.close_button_color = color;
            return this;
        }

        public ShowTipsBuilder setCloseButtonTextColor(int color) {
            this.close_button_text_color = color;
            return this;
        }

        public Jalderex_Tips_View build() {
            return new Jalderex_Tips_View(this);
        }
    }

    private final View target;
    private final int delay_ms;
    private final Paint dim_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path dim_path = new Path();
    private final LinearLayout text_box;
    /**
     * Read only in close(), so it may be set at any time before the tip is closed.
     */
    private ShowTipsViewInterface callback;
    /**
     * Hole centre and radius in this view's coordinates, recomputed in each onLayout(); a radius
     * of 0 means no hole, and the text box is then centred.
     */
    private float hole_x;
    private float hole_y;
    private float hole_radius;

    private Jalderex_Tips_View(ShowTipsBuilder b) {
        super(b.activity);
        Context context = b.activity;
        target = b.target;
        delay_ms = b.delay_ms;
        // FrameLayout skips onDraw() by default; without this the dim layer and the ring would not
        // be painted.
        setWillNotDraw(false);
        // Being clickable makes the overlay take every tap, so views underneath get none while the
        // tip shows.
        setClickable(true);

        // Example: the default 128 gives black at about half opacity, and 0 leaves the screen
        // undimmed.
        dim_paint.setColor(Color.argb(Math.max(0, Math.min(255, b.background_alpha)), 0, 0, 0));
        dim_paint.setStyle(Paint.Style.FILL);
        ring_paint.setColor(Color.WHITE);
        ring_paint.setStyle(Paint.Style.STROKE);
        ring_paint.setStrokeWidth(Jalderex_Lib.Android.dp_to_px(2, context));

        int padd_px = Jalderex_Lib.Android.dp_to_px(16, context);
        text_box = new LinearLayout(context);
        text_box.setOrientation(LinearLayout.VERTICAL);
        text_box.setGravity(Gravity.CENTER_HORIZONTAL);
        text_box.setPadding(padd_px, padd_px, padd_px, padd_px);

        TextView tv_title = new TextView(context);
        tv_title.setText(b.title);
        tv_title.setTextColor(Color.WHITE);
        tv_title.setTextSize(20);
        tv_title.setTypeface(Jalderex_Lib.UI.getFont(), Typeface.BOLD);
        tv_title.setGravity(Gravity.CENTER);
        text_box.addView(tv_title);

        TextView tv_description = new TextView(context);
        tv_description.setText(b.description);
        tv_description.setTextColor(Color.WHITE);
        tv_description.setTextSize(15);
        tv_description.setTypeface(Jalderex_Lib.UI.getFont());
        tv_description.setGravity(Gravity.CENTER);
        tv_description.setPadding(0, padd_px / 2, 0, padd_px);
        text_box.addView(tv_description);

        TextView tv_close = new TextView(context);
        tv_close.setText("متوجه شدم");
        tv_close.setTextColor(b.close_button_text_color);
        tv_close.setTextSize(15);
        tv_close.setTypeface(Jalderex_Lib.UI.getFont());
        tv_close.setGravity(Gravity.CENTER);
        tv_close.setPadding(padd_px * 2, padd_px / 2, padd_px * 2, padd_px / 2);
        GradientDrawable close_bg = new GradientDrawable();
        close_bg.setColor(b.close_button_color);
        close_bg.setCornerRadius(Jalderex_Lib.Android.dp_to_px(6, context));
        tv_close.setBackground(close_bg);
        tv_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        text_box.addView(tv_close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Full width, so the horizontally centred children sit in the middle of the screen; only
        // the box's y is changed later.
        addView(text_box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    /**
     * Puts the tip over activity's window after the builder's delay.
     */
    public void show(final Activity activity) {
        // The attachment touches the view tree, so it runs on the main looper; even a delay of 0
        // defers it to a later message.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Nothing is shown if the activity is closing by then, and a second show() of a
                // tip already attached does nothing.
                if (activity.isFinishing() || getParent() != null) {
                    return;
                }
                ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
                decor.addView(Jalderex_Tips_View.this, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }, delay_ms);
    }

    /**
     * The callback is read when the tip is closed, so it may be set after show().
     */
    public void setCallback(ShowTipsViewInterface callback) {
        this.callback = callback;
    }

    private void close() {
        // The tip is detached before the callback runs, so the callback sees the screen without
        // it.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (callback != null) {
            callback.gotItClicked();
        }
    }

    /**
     * Finds the target's circle and places the texts below it, or above it when it is in the lower
     * half of the screen.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int h = bottom - top;
        hole_radius = 0;
        // A target that is hidden, not shown in the tree or not yet laid out (width 0) leaves
        // hole_radius at 0.
        if (target != null && target.isShown() && target.getWidth() > 0) {
            int[] own = new int[2];
            int[] at = new int[2];
            getLocationInWindow(own);
            target.getLocationInWindow(at);
            // Both locations are window coordinates, so subtracting this view's own offset gives
            // the target's centre in this view's space.
            hole_x = at[0] - own[0] + target.getWidth() / 2f;
            hole_y = at[1] - own[1] + target.getHeight() / 2f;
            // The circle covers the target's larger side plus 8 dp; a 100 x 40 px target gives 50
            // px plus the padding.
            hole_radius = Math.max(target.getWidth(), target.getHeight()) / 2f
                    + Jalderex_Lib.Android.dp_to_px(8, getContext());
        }
        float box_y;
        if (hole_radius == 0) {
            // text_box.getHeight() already holds the new size here, because super.onLayout() has
            // just laid out the child.
            box_y = (h - text_box.getHeight()) / 2f;
        } else if (hole_y > h / 2f) {
            box_y = hole_y - hole_radius - text_box.getHeight();
        } else {
            box_y = hole_y + hole_radius;
        }
        // Clamped so the whole box stays on screen, between 0 and h minus its height.
        text_box.setY(Math.max(0, Math.min(h - text_box.getHeight(), box_y)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        dim_path.reset();
        // With even-odd filling the circle inside the rectangle counts as outside, so the dim fill
        // leaves the target showing through.
        dim_path.setFillType(Path.FillType.EVEN_ODD);
        dim_path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (hole_radius > 0) {
            dim_path.addCircle(hole_x, hole_y, hole_radius, Path.Direction.CW);
        }
        canvas.drawPath(dim_path, dim_paint);
        if (hole_radius > 0) {
            // The ring is stroked on the hole's edge, so half of its 2 dp width falls over the
            // target.
            canvas.drawCircle(hole_x, hole_y, hole_radius, ring_paint);
        }
    }
}
