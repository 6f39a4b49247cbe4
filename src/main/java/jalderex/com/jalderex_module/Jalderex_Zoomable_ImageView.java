/*
 * Two matrices combine: fit_matrix scales the drawable to fit the view and centres it, and
 * zoom_matrix holds the user's pinch, double-tap and drag in view coordinates. apply_matrix()
 * multiplies them into draw_matrix, shifts the result so the image stays over the view, and
 * installs it. A new drawable or a new size goes through reset_zoom(), which recomputes the fit
 * and drops any zoom. Touches go first to the ScaleGestureDetector, and to the GestureDetector for
 * taps and drags only while no pinch is in progress.
 */
package jalderex.com.jalderex_module;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose image fits the view and can be zoomed with two fingers (1x to 4x), moved with
 * one finger while zoomed, and zoomed to 2x or back with a double tap. A single tap is a click.
 */
public class Jalderex_Zoomable_ImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    private final Matrix fit_matrix = new Matrix();
    /**
     * Holds only the user's changes on top of the fit, including the corrections apply_matrix()
     * adds; identity means no zoom.
     */
    private final Matrix zoom_matrix = new Matrix();
    private final Matrix draw_matrix = new Matrix();
    /**
     * Overall zoom relative to the fit, kept between 1 and MAX_ZOOM by zoom_by().
     */
    private float zoom = 1f;
    private ScaleGestureDetector scale_detector;
    private GestureDetector gesture_detector;

    public Jalderex_Zoomable_ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        scale_detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom_by(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gesture_detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Called only once a double tap is ruled out, so a double tap does not also click.
                performClick();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles: any zoom above 1 goes back to the fit, otherwise the image zooms 2x
                // around the tapped point.
                if (zoom > 1f) {
                    zoom_matrix.reset();
                    zoom = 1f;
                    apply_matrix();
                } else {
                    zoom_by(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (zoom > 1f) {
                    // The distances are the previous position minus the current one, hence the
                    // negation; at zoom 1 the image stays put.
                    zoom_matrix.postTranslate(-distanceX, -distanceY);
                    apply_matrix();
                }
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        reset_zoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reset_zoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // setImageDrawable() can run from the superclass constructor before init() makes the
        // detectors; until then touches go to ImageView.
        if (scale_detector == null) {
            return super.onTouchEvent(event);
        }
        scale_detector.onTouchEvent(event);
        // Dragging is skipped during a pinch so the fingers' movement is not applied twice.
        if (!scale_detector.isInProgress()) {
            gesture_detector.onTouchEvent(event);
        }
        return true;
    }

    private void zoom_by(float factor, float focus_x, float focus_y) {
        // The factor is recomputed from the clamped zoom: at zoom 3 a factor of 2 becomes 4/3 so
        // zoom lands on 4, and at zoom 1 a factor of 0.5 becomes 1.
        float new_zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        factor = new_zoom / zoom;
        zoom = new_zoom;
        zoom_matrix.postScale(factor, factor, focus_x, focus_y);
        apply_matrix();
    }

    /** Fits the image in the view (centred, whole) and forgets any zoom. */
    private void reset_zoom() {
        // Reached from the superclass constructor, field initialisers have not run yet and the
        // matrices are still null.
        if (zoom_matrix == null) {
            return;
        }
        zoom = 1f;
        zoom_matrix.reset();
        fit_matrix.reset();
        Drawable d = getDrawable();
        int w = getWidth();
        int h = getHeight();
        // Without a drawable, a laid-out view or positive intrinsic sizes, the fit stays identity.
        if (d != null && w > 0 && h > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            fit_matrix.setRectToRect(
                    new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, w, h),
                    Matrix.ScaleToFit.CENTER);
        }
        apply_matrix();
    }

    /** Keeps the zoomed image over the view: no gap is left at an edge that the image could cover. */
    private void apply_matrix() {
        Drawable d = getDrawable();
        if (d != null && getWidth() > 0) {
            draw_matrix.set(fit_matrix);
            draw_matrix.postConcat(zoom_matrix);
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            draw_matrix.mapRect(r);
            float dx = 0;
            float dy = 0;
            // A side no larger than the view is centred; a larger side is pulled back so no edge
            // gap remains. Example: view width 1000 and an image mapped from 100 to 2100 gives dx
            // = -100.
            if (r.width() <= getWidth()) {
                dx = (getWidth() - r.width()) / 2f - r.left;
            } else if (r.left > 0) {
                dx = -r.left;
            } else if (r.right < getWidth()) {
                dx = getWidth() - r.right;
            }
            if (r.height() <= getHeight()) {
                dy = (getHeight() - r.height()) / 2f - r.top;
            } else if (r.top > 0) {
                dy = -r.top;
            } else if (r.bottom < getHeight()) {
                dy = getHeight() - r.bottom;
            }
            // The shift is stored in zoom_matrix too, so the next gesture starts from the shown
            // position.
            zoom_matrix.postTranslate(dx, dy);
            draw_matrix.postTranslate(dx, dy);
            setImageMatrix(draw_matrix);
        } else {
            setImageMatrix(fit_matrix);
        }
        invalidate();
    }
}
