/*
 * Runs an auto-advancing image carousel inside the current activity. init sizes the container,
 * gives the pager an adapter that downloads one image per slide, builds a row of bullet dots and
 * starts a UIUpdater that moves one page forward every 5000 ms by default. The adapter reports a
 * near-endless page count and folds each page position back into the slide range, so advancing
 * never runs out of pages. Choosing a page by hand updates the bullets and removes the pending
 * tick. The copy constructor only copies settings; init_from_full_screen then builds the views in
 * full-screen mode.
 */
package jalderex.com.jalderex_module;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jalderex.activity.R;
import jalderex.activity.com.Activity_Full_Screen_Slideshow;
import jalderex.com.Jalderex_Lib;
import jalderex.com.Jalderex_Service_Provider_Lib;

/**
 * The inner adapter reads slide_num, start_index, force_update_image, ext,
 * onclick_open_full_screen and the link arrays straight from this outer instance, so those fields
 * are shared by every page it creates.
 */
public class Jalderex_Slideshow {

    private Jalderex_Slideshow_ViewPager viewPager;
    private UIUpdater mUIUpdater;
    /**
     * The default of three is overwritten by every init call and copied by the copy constructor;
     * it sets both the bullet count and the adapter's slide count.
     */
    private int slide_num = 3;
    /**
     * Holds one bullet view per slide, created by init_slideshow_bullet; it stays null when
     * slide_num is 0, because init returns before building bullets.
     */
    private ImageView[] iv_bullet;

    /**
     * target_link and param_link are parallel arrays indexed by slide: a tap on slide i opens
     * target_link[i] with param_link[i], but only when neither full-screen mode nor open-on-click
     * is set.
     */
    private Class[] target_link;
    private String[] param_link;
    /**
     * Only init_from_full_screen sets this to true; images then fit instead of being cropped, and
     * a tap closes the activity.
     */
    private boolean is_in_full_screen;



    private String
            image_id,
            image_name,
            image_path,
            ext,
            chr;
    private boolean
            force_update_image;
    /**
     * Added to the slide index to form the image file number, so with the default of 1, slide 0
     * loads file number 1.
     */
    private int
            start_index;
    private boolean onclick_open_full_screen;


    /**
     * Defaults to three slides, id "1", name "slideshow", separator "_" and start index 1, with a
     * height of two fifths of the screen, e.g. 768 px on a screen 1920 px tall.
     */
    public Jalderex_Slideshow() {
        this.init(
                3,
                "1",
                "slideshow",
                Jalderex_Service_Provider_Lib.IMAGE_PATH_SLIDESHOW,
                false,
                "jpg",
                1,
                "_",
                Jalderex_Lib.Android.get_screen_height() * 2 / 5,
                false,
                false,
                null,
                null
        );
    }

    public Jalderex_Slideshow(
        int slide_num,
        String image_id,
        String image_name,
        String image_path,
        boolean force_update_image,
        String ext
    ) {
        this.init(
                slide_num,
                image_id,
                image_name,
                image_path,
                force_update_image,
                ext,
                1,
                "_",
                Jalderex_Lib.Android.get_screen_height() * 2 / 5,
                false,
                false,
                null,
                null
        );
    }

    public Jalderex_Slideshow(
        int slide_num,
        String image_id,
        String image_name,
        String image_path,
        boolean force_update_image,
        String ext,
        int start_index,
        String chr,
        int visible_height,
        boolean onclick_open_full_screen
    ) {
        this.init(
            slide_num,
            image_id,
            image_name,
            image_path,
            force_update_image,
            ext,
            start_index,
            chr,
            visible_height,
            onclick_open_full_screen,
            false,
            null,
            null
        );
    }

    public Jalderex_Slideshow(
        int slide_num,
        String image_id,
        String image_name,
        String image_path,
        boolean force_update_image,
        String ext,
        int start_index,
        String chr,
        int visible_height,
        boolean onclick_open_full_screen,
        Class[] target_link,
        String[] param_link
    ) {
        this.init(
            slide_num,
            image_id,
            image_name,
            image_path,
            force_update_image,
            ext,
            start_index,
            chr,
            visible_height,
            onclick_open_full_screen,
            false,
            target_link,
            param_link
        );
    }

    /**
     * Copies settings only and touches no view, so the same slides can be rebuilt later in another
     * activity's views by calling init_from_full_screen there.
     */
    public Jalderex_Slideshow(Jalderex_Slideshow parent) {
        this.target_link = parent.target_link;
        this.param_link = parent.param_link;
        this.is_in_full_screen = parent.is_in_full_screen;

        this.slide_num = parent.slide_num;
        this.image_id = parent.image_id;
        this.image_name = parent.image_name;
        this.image_path = parent.image_path;
        this.force_update_image = parent.force_update_image;
        this.ext = parent.ext;
        this.chr = parent.chr;
        this.start_index = parent.start_index;
        this.onclick_open_full_screen = parent.onclick_open_full_screen;
    }

    /**
     * Rebuilds from the copied settings in full-screen mode and passes null link arrays, so a tap
     * there only closes the activity.
     */
    public void init_from_full_screen(int visible_height) {
        this.init(
            this.slide_num,
            this.image_id,
            this.image_name,
            this.image_path,
            this.force_update_image,
            this.ext,
            this.start_index,
            this.chr,
            visible_height,
            this.onclick_open_full_screen,
            true,
            null,
            null
        );
    }
    private void init(
        int slide_num,
        String image_id,
        String image_name,
        String image_path,
        boolean force_update_image,
        String ext,
        int start_index,
        String chr,
        int visible_height,
        boolean onclick_open_full_screen,
        boolean is_in_full_screen,
        Class[] target_link,
        String[] param_link
    ) {
        try {
            this.target_link = target_link;
            this.param_link = param_link;
            this.is_in_full_screen = is_in_full_screen;

            this.slide_num = slide_num;
            this.image_id = image_id;
            this.image_name = image_name;
            this.image_path = image_path;
            this.force_update_image = force_update_image;
            this.ext = ext;
            this.chr = chr;
            this.start_index = start_index;
            this.onclick_open_full_screen = onclick_open_full_screen;

            // The current activity must contain slideshow_box, vp_slideshow and
            // ll_slideshow_bullet_box; if one is missing, the exception is caught below and the
            // slideshow stays partly set up.
            ViewGroup slideshow_box = (ViewGroup) Jalderex_Lib.curr_activity.findViewById(R.id.slideshow_box);
            ViewGroup.LayoutParams lp = slideshow_box.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = visible_height;
            slideshow_box.setLayoutParams(lp);

            this.viewPager = (Jalderex_Slideshow_ViewPager) Jalderex_Lib.curr_activity.findViewById(R.id.vp_slideshow);
            // The adapter receives these four strings and the mode flag per init; the other
            // settings it reads live, so changing those fields later affects only pages created
            // afterwards.
            ImageAdapter adapter = new ImageAdapter(Jalderex_Lib.curr_activity.getApplicationContext());
            adapter.chr = chr;
            adapter.image_id = image_id;
            adapter.image_name = image_name;
            adapter.image_path = image_path;
            adapter.is_in_full_screen = is_in_full_screen;

            this.viewPager.setAdapter(adapter);

            // With no slides, init sets up no bullets, page listener or auto-advance, and the
            // adapter, whose image array is empty, returns null for every page.
            if (slide_num == 0) {
                return;
            }else {
                this.init_slideshow_bullet();
                this.set_slideshow_bullet(0);
            }

            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // A swipe selects a page and removes the queued tick, which ends auto-advance.
                    // An automatic advance also reaches this point, but from inside the running
                    // tick, which reposts itself after its callback returns, so the cycle goes on.
                    if (mUIUpdater != null) mUIUpdater.stopUpdates();
                    // For example, position 7 with three slides lights bullet 1.
                    set_slideshow_bullet(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

            });

            // Removes the previous updater's queued tick, so a repeated init does not leave two
            // cycles advancing the same pager.
            if (mUIUpdater != null) mUIUpdater.stopUpdates();

            // Advances the pager to the next page periodically
            mUIUpdater = new UIUpdater(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Skips the advance until the pager has child pages, for example before
                        // its first layout.
                        if (viewPager != null && viewPager.getChildCount() > 0)
                        {
                            // Because the adapter's count is Integer.MAX_VALUE, adding 1 can keep
                            // moving forward; the adapter wraps the index back into the slide
                            // range.
                            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        } catch (Exception e) {
            // The exception is logged three ways and not rethrown, so the constructor returns with
            // whatever fields had been set before the failure.
            Jalderex_Lib.Android.echo_stack_trace(e);
            Jalderex_Lib.Android.echo_stack_trace_in_log_file(e);
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds the bullet row as squares of 8 dp with a 4 dp gap on each side.
     */
    private void init_slideshow_bullet() {
        Context context = Jalderex_Lib.curr_activity.getApplicationContext();
        int margin = Jalderex_Lib.Android.dp_to_px(4, context);
        int width_and_height = Jalderex_Lib.Android.dp_to_px(8, context);
        LinearLayout ll_slideshow_bullet_box = (LinearLayout) Jalderex_Lib.curr_activity.findViewById(R.id.ll_slideshow_bullet_box);
        this.iv_bullet = new ImageView[this.slide_num];
        // Clears the old bullets first, so that a second init does not append a second row beside
        // the first.
        ll_slideshow_bullet_box.removeAllViews();
        for (int i=0; i<this.slide_num; i++) {
            this.iv_bullet[i] = new ImageView(context);
            this.iv_bullet[i].setScaleType(ImageView.ScaleType.FIT_XY);
            this.iv_bullet[i].setImageDrawable(Jalderex_Lib.curr_activity.getResources().getDrawable(R.drawable.loading));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width_and_height, width_and_height);
            params.setMargins(margin, 0, margin, 0);
            this.iv_bullet[i].setLayoutParams(params);
            ll_slideshow_bullet_box.addView(this.iv_bullet[i]);
            this.iv_bullet[i].setImageDrawable(Jalderex_Lib.curr_activity.getResources().getDrawable(this.slide_num == 0 ? R.drawable.bullet_active : R.drawable.bullet));
        }
        // Requests a redraw so the new bullets show without waiting for another layout pass.
        ll_slideshow_bullet_box.invalidate();
        ll_slideshow_bullet_box.postInvalidate();
    }


    private void set_slideshow_bullet(int selected_index) {
        if (this.iv_bullet[0] == null) return;
        for (int i=0; i<this.slide_num; i++) {
            // The modulo maps the virtual page to its slide before comparing it, so exactly one
            // bullet gets the active drawable.
            this.iv_bullet[i].setImageDrawable(Jalderex_Lib.curr_activity.getResources().getDrawable((selected_index % this.slide_num) == i ? R.drawable.bullet_active : R.drawable.bullet));
        }
    }

    /**
     * A ViewPager whose touch handling can be switched off with disableScroll(true), which makes
     * both touch methods return false so swipes are ignored. setCurrentItem is not affected, so
     * auto-advance still runs.
     */
    public static class Jalderex_Slideshow_ViewPager extends ViewPager {
        private Boolean disable = false;
        public Jalderex_Slideshow_ViewPager(Context context) {
            super(context);
        }
        public Jalderex_Slideshow_ViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
        @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
            return this.disable ? false : super.onInterceptTouchEvent(ev);
        }
        @Override public boolean onTouchEvent(MotionEvent ev) {
            return this.disable ? false : super.onTouchEvent(ev);
        }
        public void disableScroll(Boolean disable) {
            this.disable = disable;
        }

        private float initialX;
        private float initialY;
    }

    /**
     * Creates pages on demand for each virtual position. Each page is an image view that starts
     * with the loading drawable and is then filled by a download.
     */
    public class ImageAdapter extends PagerAdapter {

        public String
           image_id,
           image_name,
           image_path,
           chr;

        public boolean is_in_full_screen;

        private int[] images;
        Context context;

        ImageAdapter(Context context) {
            this.context = context;
            // Holds one loading drawable per slide; its length is the real count used to wrap
            // positions.
            images = new int[slide_num];
            for (int i=0; i<slide_num; i++) {
                this.images[i] = R.drawable.loading;
            }
        }

        public int getRealCount() {
            return images.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        // Virtually endless so the pager can keep advancing
        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // For example, position 7 with three slides maps to slide 1; with no slides every
            // position maps to 0.
            position = getRealCount() > 0 ? position % getRealCount() : 0;
            return instantiateVirtualItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // -1 marks that there is no real slide, so nothing is removed.
            position = getRealCount() > 0 ? position % getRealCount() : -1;
            if (position != -1) {
                destroyVirtualItem(container, position, object);
            }
        }

        /**
         * position is already reduced to the range 0 to slide_num - 1.
         */
        public Object instantiateVirtualItem(ViewGroup container, int position) {
            if (images.length == 0) return null;

            int d = Jalderex_Lib.Android.dp_to_px(50, this.context);

            Jalderex_ImageView_Ex fb = new Jalderex_ImageView_Ex(this.context);

            // Full screen shows the whole image; otherwise the image is cropped to fill the page,
            // and only in that case are the crop settings applied.
            fb.setScaleType(
                this.is_in_full_screen ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP
            );

            fb.setImageResource(images[position]);

            if (this.is_in_full_screen == false) {
                fb.setCropAlign(4);
                fb.setCropType(1);
            }


            fb.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // The file name is name + separator + (start_index + position) + "-" + id, e.g.
            // "slideshow", "_", 1 + 1 and "1" give "slideshow_2-1". The "?r=" value is appended
            // after the extension.
            Jalderex_Lib.Internet.Image_Request.download(
                    "https://www.slideshow-host.example/" + image_path,
                    image_name + chr + (start_index + position) + "-" + image_id,
                    fb,
                    force_update_image,
                    R.drawable.nophoto,
                    ext + "?r=" + Jalderex_Lib.Jalderex_Random.get_random_per_hour()
            );
            // The tap action is chosen in this order: in full screen a tap closes the activity,
            // with open-on-click it opens the full-screen activity, and otherwise it follows the
            // slide's link.
            if (this.is_in_full_screen) {
                fb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Jalderex_Lib.curr_activity.finish();
                    }
                });
            }
            else if (onclick_open_full_screen) {
                fb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Jalderex_Lib.Android.open_activity(Activity_Full_Screen_Slideshow.class);
                    }
                });
            } else {
                fb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the reduced slide index, so each link array needs an entry
                        // for every slide.
                        Log.d(">>>>>>>>>>>>>>>>>>>>>>>>>", "POS:" + position);
                        // A null target, or an empty or "-1" parameter, marks a slide that has no
                        // link, and the tap does nothing.
                        if (
                            target_link != null &&
                            param_link != null &&
                            target_link[position] != null &&
                            param_link[position] != null &&
                            !param_link[position].isEmpty() &&
                            !param_link[position].equals("-1")
                        ) {
                            Jalderex_Lib.Android.open_activity(
                                target_link[position],
                                param_link[position]
                            );
                        }
                    }
                });
            }


            // The page view itself is the key object returned, which is why isViewFromObject
            // compares by identity.
            container.addView(fb, 0);
            return fb;
        }

        /**
         * Removes exactly the view that instantiateVirtualItem returned for this page.
         */
        public void destroyVirtualItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }


    /**
     * Removes the pager's pending tick from the handler when the pager leaves its window, as it
     * does when its activity is destroyed; Jalderex_Slideshow_Ex's ticks end the same way.
     */
    static void stop_on_detach(View pager, final Handler handler, final Runnable tick) {
        pager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Without this, the tick would keep reposting itself on the main looper after the
                // pager is gone.
                handler.removeCallbacks(tick);
            }
        });
    }

    /**
     * Repeats a callback on the main thread: each run invokes the callback, then reposts itself
     * after UPDATE_INTERVAL ms.
     */
    public class UIUpdater {
        // Create a Handler that uses the Main Looper to run in
        private Handler mHandler = new Handler(Looper.getMainLooper());

        public UIUpdater(Runnable cb){
            init (cb);
        }
        public UIUpdater(Runnable cb, int interval){
            // Field initializers run before the constructor body, so this replaces the 5000
            // default before init posts the first tick.
            this.UPDATE_INTERVAL = interval;
            init (cb);
        }

        private Runnable mStatusChecker;
        private int UPDATE_INTERVAL = 5000;


        private void init (Runnable cb) {
            this.mStatusChecker = new Runnable() {
                @Override
                public void run() {
                    // The callback runs before the repost, so a stopUpdates call made during the
                    // callback finds nothing queued, and the cycle continues.
                    if (cb != null) cb.run();
                    if (mHandler != null) {
                        mHandler.postDelayed(this, UPDATE_INTERVAL);
                    }
                }
            };

            // Construction already starts the cycle: the first tick runs on the UI thread right
            // away, and each tick then reposts itself until the pager leaves its window, as it
            // does when its activity is destroyed.
            Jalderex_Lib.curr_activity.runOnUiThread(this.mStatusChecker);
            // Relies on viewPager already being set, which init does before it builds the updater.
            stop_on_detach(viewPager, mHandler, mStatusChecker);
        }


        /**
         * Starts the periodical update routine (mStatusChecker
         * adds the callback to the handler).
         */
        public synchronized void startUpdates(){
            // Runs one tick at once, and that tick queues the next one.
            if (this.mStatusChecker != null) this.mStatusChecker.run();
        }

        /**
         * Stops the periodical update routine from running,
         * by removing the callback.
         */
        public synchronized void stopUpdates(){
            // Only a queued tick is removed; a tick that is running at that moment still reposts
            // itself afterwards.
            if (this.mHandler != null) this.mHandler.removeCallbacks(mStatusChecker);
        }
    }

}
