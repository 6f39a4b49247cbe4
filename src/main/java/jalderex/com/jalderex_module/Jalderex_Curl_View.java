package jalderex.com.jalderex_module;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

/**
 * A book of pages drawn on a Canvas. View mode 1 shows one page; view mode 2 shows two side by
 * side, the current page on the left. A horizontal swipe turns a page: the sheet folds along a
 * vertical line that follows the finger, showing its back, and the page under it comes into view.
 * A swipe to the left goes forward, to the right back. The pages' pictures come from the
 * PageProvider, at the size of one page.
 */
public class Jalderex_Curl_View extends View {

    public interface PageProvider {
        int getPageCount();

        void updatePage(Jalderex_Curl.CurlPage page, int width, int height, int index);
    }

    public interface SizeChangedObserver {
        void onSizeChanged(int width, int height);
    }

    private static final int TURN_DURATION_MS = 300;

    private PageProvider page_provider;
    private SizeChangedObserver size_changed_observer;
    private int current_index = 0;
    private int view_mode = 1;
    private float margin_left = 0;
    private float margin_top = 0;
    private float margin_right = 0;
    private float margin_bottom = 0;

    /** The one page of mode 1, or the left and right pages of mode 2. */
    private final RectF page_rect = new RectF();
    private final RectF left_rect = new RectF();
    private final RectF right_rect = new RectF();
    private final SparseArray<Jalderex_Curl.CurlPage> pages = new SparseArray<Jalderex_Curl.CurlPage>();
    private int page_width = 0;
    private int page_height = 0;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF tmp_rect = new RectF();

    /** The turn under way, or null. */
    private Turn turn;
    private ValueAnimator turn_animator;
    private float down_x;
    private boolean is_dragging = false;

    /**
     * A sheet being turned. The fold line runs from the free edge (t = 0, page flat) to the spine
     * (t = 1, turned over). A turn that undoes a turned sheet starts at 1 and ends at 0.
     */
    private static class Turn {
        int sheet_index;
        RectF sheet_rect;
        /** The page shown on the sheet's back, drawn in back_rect once turned; -1 for the sheet's own back. */
        int back_index;
        RectF back_rect;
        int under_index;
        RectF under_rect;
        /** A page that stays flat, or -1. */
        int still_index;
        RectF still_rect;
        float spine;
        float edge;
        boolean is_edge_following;
        float rest_t;
        float done_t;
        int index_step;
        float t;
    }

    public Jalderex_Curl_View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageProvider(PageProvider page_provider) {
        this.page_provider = page_provider;
        pages.clear();
        current_index = clamp_index(current_index);
        update_pages();
        invalidate();
    }

    /**
     * The observer hears of each new size of the view; when the view has a size already it hears of
     * that one at once.
     */
    public void setSizeChangedObserver(SizeChangedObserver observer) {
        this.size_changed_observer = observer;
        if (observer != null && getWidth() > 0 && getHeight() > 0) {
            observer.onSizeChanged(getWidth(), getHeight());
        }
    }

    public int getCurrentIndex() {
        return current_index;
    }

    public void setCurrentIndex(int index) {
        stop_turn();
        current_index = clamp_index(index);
        if (view_mode == 2) {
            current_index -= current_index % 2;
        }
        update_pages();
        invalidate();
    }

    /**
     * 1 shows one page, 2 shows two pages side by side (then the current page is an even one, on the
     * left).
     */
    public void setViewMode(int view_mode) {
        if (view_mode != 1 && view_mode != 2) {
            return;
        }
        stop_turn();
        this.view_mode = view_mode;
        if (view_mode == 2) {
            current_index -= current_index % 2;
        }
        update_rects();
        update_pages();
        invalidate();
    }

    /**
     * Space around the pages, as parts of the view's width (left, right) and height (top, bottom).
     */
    public void setMargins(float left, float top, float right, float bottom) {
        margin_left = left;
        margin_top = top;
        margin_right = right;
        margin_bottom = bottom;
        update_rects();
        update_pages();
        invalidate();
    }

    /** Ends a turn under way at once. */
    public void onPause() {
        if (turn_animator != null) {
            turn_animator.end();
        }
        stop_turn();
    }

    public void onResume() {
        update_pages();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        stop_turn();
        if (size_changed_observer != null) {
            size_changed_observer.onSizeChanged(w, h);
        }
        update_rects();
        update_pages();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (turn_animator != null) {
            turn_animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    private int page_count() {
        return page_provider == null ? 0 : page_provider.getPageCount();
    }

    private int clamp_index(int index) {
        return Math.max(0, Math.min(index, page_count() - 1));
    }

    private void update_rects() {
        int w = getWidth();
        int h = getHeight();
        page_rect.set(w * margin_left, h * margin_top, w - w * margin_right, h - h * margin_bottom);
        float mid = page_rect.centerX();
        left_rect.set(page_rect.left, page_rect.top, mid, page_rect.bottom);
        right_rect.set(mid, page_rect.top, page_rect.right, page_rect.bottom);
    }

    /**
     * Asks the provider for the pages near the current one that are not at hand yet, at the size of
     * one page, and lets the others go.
     */
    private void update_pages() {
        if (page_provider == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        RectF one = view_mode == 2 ? left_rect : page_rect;
        int w = Math.round(one.width());
        int h = Math.round(one.height());
        if (w <= 0 || h <= 0) {
            return;
        }
        if (w != page_width || h != page_height) {
            pages.clear();
            page_width = w;
            page_height = h;
        }
        int first = view_mode == 2 ? current_index - 2 : current_index - 1;
        int last = view_mode == 2 ? current_index + 3 : current_index + 1;
        for (int i = pages.size() - 1; i >= 0; i--) {
            int key = pages.keyAt(i);
            if (key < first || key > last) {
                pages.removeAt(i);
            }
        }
        int count = page_count();
        for (int i = Math.max(0, first); i <= Math.min(last, count - 1); i++) {
            if (pages.get(i) == null) {
                Jalderex_Curl.CurlPage page = new Jalderex_Curl.CurlPage();
                page_provider.updatePage(page, w, h, i);
                pages.put(i, page);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (page_provider == null) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down_x = x;
                // A touch while a sheet is still falling neither turns another nor clicks.
                is_dragging = turn_animator != null && turn_animator.isRunning();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (turn_animator != null && turn_animator.isRunning()) {
                    return true;
                }
                if (!is_dragging && Math.abs(x - down_x) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    is_dragging = true;
                    turn = start_turn(x < down_x);
                }
                if (turn != null) {
                    turn.t = t_at(turn, x);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (turn != null && (turn_animator == null || !turn_animator.isRunning())) {
                    float min_swipe = Math.min(page_rect.width() / 5f, 48 * getResources().getDisplayMetrics().density);
                    boolean is_forward = turn.index_step > 0;
                    float moved = is_forward ? down_x - x : x - down_x;
                    finish_turn(event.getActionMasked() == MotionEvent.ACTION_UP && moved > min_swipe);
                } else if (!is_dragging && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                is_dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** The sheet to turn for a swipe forward or back, or null when there is no page that way. */
    private Turn start_turn(boolean is_forward) {
        int count = page_count();
        Turn n = new Turn();
        n.still_index = -1;
        if (view_mode == 2) {
            if (is_forward) {
                if (current_index + 2 >= count) {
                    return null;
                }
                n.sheet_index = current_index + 1;
                n.sheet_rect = right_rect;
                n.back_index = current_index + 2;
                n.back_rect = left_rect;
                n.under_index = current_index + 3;
                n.under_rect = right_rect;
                n.still_index = current_index;
                n.still_rect = left_rect;
                n.edge = right_rect.right;
                n.index_step = 2;
            } else {
                if (current_index - 2 < 0) {
                    return null;
                }
                n.sheet_index = current_index;
                n.sheet_rect = left_rect;
                n.back_index = current_index - 1;
                n.back_rect = right_rect;
                n.under_index = current_index - 2;
                n.under_rect = left_rect;
                n.still_index = current_index + 1;
                n.still_rect = right_rect;
                n.edge = left_rect.left;
                n.index_step = -2;
            }
            n.spine = page_rect.centerX();
            n.is_edge_following = true;
            n.rest_t = 0;
            n.done_t = 1;
        } else {
            if (is_forward) {
                if (current_index + 1 >= count) {
                    return null;
                }
                n.sheet_index = current_index;
                n.under_index = current_index + 1;
                n.is_edge_following = true;
                n.rest_t = 0;
                n.done_t = 1;
                n.index_step = 1;
            } else {
                if (current_index - 1 < 0) {
                    return null;
                }
                // The sheet before this one lies turned over the spine; it is brought back.
                n.sheet_index = current_index - 1;
                n.under_index = current_index;
                n.is_edge_following = false;
                n.rest_t = 1;
                n.done_t = 0;
                n.index_step = -1;
            }
            n.sheet_rect = page_rect;
            n.back_index = -1;
            n.back_rect = new RectF(2 * page_rect.left - page_rect.right, page_rect.top, page_rect.left, page_rect.bottom);
            n.under_rect = page_rect;
            n.spine = page_rect.left;
            n.edge = page_rect.right;
        }
        n.t = n.rest_t;
        return n;
    }

    /** How far turned the sheet is with the finger at x: the free edge or the fold is under it. */
    private static float t_at(Turn n, float x) {
        float fold = n.is_edge_following ? (x + n.edge) / 2f : x;
        float t = (fold - n.edge) / (n.spine - n.edge);
        return Math.max(0f, Math.min(1f, t));
    }

    /** Lets the sheet fall the rest of the way: turned over when is_done, else back to where it lay. */
    private void finish_turn(final boolean is_done) {
        final Turn n = turn;
        float target = is_done ? n.done_t : n.rest_t;
        turn_animator = ValueAnimator.ofFloat(n.t, target);
        turn_animator.setDuration((long) (TURN_DURATION_MS * Math.max(0.2f, Math.abs(target - n.t))));
        turn_animator.setInterpolator(new DecelerateInterpolator());
        turn_animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                n.t = (Float) a.getAnimatedValue();
                invalidate();
            }
        });
        turn_animator.addListener(new AnimatorListenerAdapter() {
            private boolean is_canceled = false;

            @Override
            public void onAnimationCancel(Animator a) {
                is_canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator a) {
                if (turn != n) {
                    return;
                }
                turn = null;
                if (is_done && !is_canceled) {
                    current_index = clamp_index(current_index + n.index_step);
                }
                update_pages();
                invalidate();
            }
        });
        turn_animator.start();
    }

    private void stop_turn() {
        if (turn_animator != null && turn_animator.isRunning()) {
            turn_animator.cancel();
        }
        turn = null;
        is_dragging = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (page_provider == null || page_rect.width() <= 0) {
            return;
        }
        if (turn == null) {
            if (view_mode == 2) {
                draw_page(canvas, current_index, 1, left_rect, null);
                draw_page(canvas, current_index + 1, 1, right_rect, null);
            } else {
                draw_page(canvas, current_index, 1, page_rect, null);
            }
            return;
        }
        Turn n = turn;
        float fold = n.edge + (n.spine - n.edge) * n.t;
        float free_edge = 2 * fold - n.edge;
        float clip_left;
        float clip_right;

        if (n.still_index >= 0) {
            draw_page(canvas, n.still_index, 1, n.still_rect, null);
        }
        // The page under the sheet shows between the fold and the sheet's free edge at rest.
        draw_page(canvas, n.under_index, 1, n.under_rect, span(n.under_rect, fold, n.edge));
        // The part of the sheet between the spine and the fold still lies flat.
        draw_page(canvas, n.sheet_index, 1, n.sheet_rect, span(n.sheet_rect, n.spine, fold));

        // The folded part lies between the fold and the free edge, back side up. Its picture is the
        // one it shows once turned over, moved along with the fold. What would reach past the book's
        // pages is not drawn.
        float shift = 2 * (fold - n.spine);
        tmp_rect.set(n.back_rect.left + shift, n.back_rect.top, n.back_rect.right + shift, n.back_rect.bottom);
        clip_left = Math.max(page_rect.left, Math.min(fold, free_edge));
        clip_right = Math.min(page_rect.right, Math.max(fold, free_edge));
        if (clip_right - clip_left > 0.5f) {
            RectF clip = new RectF(clip_left, n.sheet_rect.top, clip_right, n.sheet_rect.bottom);
            if (n.back_index >= 0) {
                draw_page(canvas, n.back_index, 1, tmp_rect, clip);
            } else {
                draw_page(canvas, n.sheet_index, 2, tmp_rect, clip);
            }
            // Shade of the fold on the back side, and the sheet's shadow on the page under it.
            float shade = 24 * getResources().getDisplayMetrics().density;
            float toward_edge = Math.signum(n.edge - n.spine);
            draw_shadow(canvas, fold, fold - toward_edge * Math.min(shade, clip_right - clip_left), n.sheet_rect, 0x50000000);
            draw_shadow(canvas, fold, fold + toward_edge * Math.min(shade, Math.abs(n.edge - fold)), n.sheet_rect, 0x60000000);
        }
    }

    /** The part of rect between the two x positions. */
    private static RectF span(RectF rect, float x1, float x2) {
        return new RectF(Math.max(rect.left, Math.min(x1, x2)), rect.top, Math.min(rect.right, Math.max(x1, x2)), rect.bottom);
    }

    private void draw_page(Canvas canvas, int index, int side, RectF rect, RectF clip) {
        Jalderex_Curl.CurlPage page = pages.get(index);
        if (page == null) {
            return;
        }
        if (clip != null && (clip.width() <= 0 || clip.height() <= 0)) {
            return;
        }
        int save = canvas.save();
        if (clip != null) {
            canvas.clipRect(clip);
        }
        page.draw_side(canvas, side, rect, paint);
        canvas.restoreToCount(save);
    }

    /** A band from x_from (dark) to x_to (clear) over the height of rect. */
    private void draw_shadow(Canvas canvas, float x_from, float x_to, RectF rect, int color) {
        if (Math.abs(x_to - x_from) < 1) {
            return;
        }
        paint.setShader(new LinearGradient(x_from, 0, x_to, 0, color, Color.TRANSPARENT, Shader.TileMode.CLAMP));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(Math.min(x_from, x_to), rect.top, Math.max(x_from, x_to), rect.bottom, paint);
        paint.setShader(null);
    }
}
