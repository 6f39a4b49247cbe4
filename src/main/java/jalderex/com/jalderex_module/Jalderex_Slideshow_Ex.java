/*
 * Builds an endlessly looping image slideshow inside the current activity. The constructor sizes
 * the slideshow box, gives the image names and titles to an ImageAdapter on the pager, creates one
 * bullet per slide and starts a repeating timer that moves the pager one page forward. The adapter
 * reports Integer.MAX_VALUE pages and maps each page to a slide with position modulo the slide
 * count, and set_slideshow_bullet picks the bullet and title the same way. Any page change removes
 * the pending tick, so a swipe between ticks ends automatic advancing. Taps either close the full
 * screen view, open it, or open a per-slide target activity.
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
import android.widget.TextView;

import jalderex.activity.R;
import jalderex.activity.com.Activity_Full_Screen_Slideshow;
import jalderex.com.Jalderex_Lib;

public class Jalderex_Slideshow_Ex {

    private Jalderex_Slideshow_ViewPager viewPager;
    /**
     * Number of slides, taken from image_name.length; zero leaves the pager with no bullets and no
     * timer.
     */
    private int slide_num = 0;
    private ImageView[] iv_bullet;
    /**
     * target_link and param_link are indexed by slide position, like image_name; a null array or
     * entry turns off the tap action for that slide.
     */
    private Class[] target_link;
    private String[] param_link;
    private String[] image_name;
    private String[] image_title;
    private int height;
    private boolean force_update_image = false;
    /**
     * When true and the adapter's own flag is false, tapping a slide opens the full screen
     * slideshow activity instead of the slide's target.
     */
    private boolean is_in_full_screen = false;

    /**
     * @param param_link parameter passed to the target activity. "-1" value means does nothing
     */
    public Jalderex_Slideshow_Ex(String[] image_name, String[] image_title, Class[] target_link, String[] param_link, int height, boolean force_update_image, boolean is_in_full_screen) {
        try {
            // slide_num must be set before the adapter is built, because ImageAdapter sizes its
            // placeholder array from it.
            this.slide_num = image_name.length;
            this.target_link = target_link;
            this.param_link = param_link;
            this.image_name = image_name;
            this.image_title = image_title;
            this.height = height;
            this.force_update_image = force_update_image;
            this.is_in_full_screen = is_in_full_screen;
            // The box takes the full parent width and the given height, in pixels because layout
            // params are in pixels.
            ViewGroup.LayoutParams params = ((ViewGroup)Jalderex_Lib.curr_activity.findViewById(R.id.slideshow_box)).getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = height;
            ((ViewGroup)Jalderex_Lib.curr_activity.findViewById(R.id.slideshow_box)).setLayoutParams(params);


            viewPager = Jalderex_Lib.curr_activity.findViewById(R.id.vp_slideshow);
            ImageAdapter adapter = new ImageAdapter(Jalderex_Lib.curr_activity.getApplicationContext());
            adapter.image_name = image_name;
            adapter.image_title = image_title;
            adapter.is_in_full_screen = force_update_image;
            viewPager.setAdapter(adapter);

            // With no slides the empty adapter stays set, but bullets and timer are skipped, which
            // also keeps set_slideshow_bullet from taking a modulo by zero.
            if (slide_num == 0) {
                return;
            }

            init_slideshow_bullet();
            // Bullet 0 is marked active to match the pager's first page, 0.
            set_slideshow_bullet(0);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // During a timer tick this runs before the tick reposts itself, so
                    // auto-advance goes on; after a swipe between ticks the pending post is
                    // removed and nothing posts it again, so auto-advance stops.
                    if (mUIUpdater != null) {
                        mUIUpdater.stopUpdates();
                    }

                    set_slideshow_bullet(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            if (mUIUpdater != null) {
                mUIUpdater.stopUpdates();
            }
            // Each tick moves one page forward; with three slides, page 5 shows slide 5 % 3 = 2,
            // so the show wraps without jumping back. The child check skips ticks that come before
            // the pager has laid out any pages.
            mUIUpdater = new UIUpdater(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (viewPager != null && viewPager.getChildCount() > 0) {
                                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            Jalderex_Lib.Android.echo_stack_trace(e);
            Jalderex_Lib.Android.echo_stack_trace_in_log_file(e);
            e.printStackTrace();
        }

    }

    private UIUpdater mUIUpdater;

    /**
     * Rebuilds the bullet row: removing the old views first keeps bullets from stacking when a
     * slideshow is built again on the same box, then slide_num bullets of 8 dp with 4 dp side
     * margins are added, each showing the plain bullet.
     */
    private void init_slideshow_bullet () {
        Context context  = Jalderex_Lib.curr_activity.getApplicationContext();
        int margin = Jalderex_Lib.Android.dp_to_px(4, context);
        int iv_size = Jalderex_Lib.Android.dp_to_px(8, context);
        LinearLayout ll_slideshow_bullet_box = Jalderex_Lib.curr_activity.findViewById(R.id.ll_slideshow_bullet_box);
        iv_bullet = new ImageView[slide_num];
        ll_slideshow_bullet_box.removeAllViews();

        for (int i = 0; i < slide_num; i++) {
            iv_bullet[i] = new ImageView(context);
            iv_bullet[i].setScaleType(ImageView.ScaleType.FIT_XY);
            iv_bullet[i].setImageDrawable(Jalderex_Lib.curr_activity.getResources().getDrawable(R.drawable.loading));
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(iv_size, iv_size);
            params1.setMargins(margin, 0, margin, 0);
            iv_bullet[i].setLayoutParams( params1);
            ll_slideshow_bullet_box.addView(iv_bullet[i]);
            iv_bullet[i].setImageDrawable(
                    Jalderex_Lib.curr_activity.getResources().getDrawable(
                        ((slide_num == 0) ? R.drawable.bullet_active : R.drawable.bullet)
                    )
            );
        }

        ll_slideshow_bullet_box.invalidate();
        ll_slideshow_bullet_box.postInvalidate();
    }

    /**
     * Marks bullet pos modulo slide_num as active and shows that slide's title, hiding the title
     * view for an empty title. Example: page 4 with three slides gives pos 1, so bullet 1 and
     * image_title[1]. Exceptions are logged, not thrown.
     */
    private void set_slideshow_bullet(int pos) {
        try {
            if (iv_bullet[0] == null) {
                return;
            }

            pos = pos % slide_num;

            for (int i = 0; i < slide_num; i++) {
                iv_bullet[i].setImageDrawable(
                        Jalderex_Lib.curr_activity.getResources().getDrawable(
                                ((pos == i ? R.drawable.bullet_active : R.drawable.bullet))
                        )
                );
            }

            if (Jalderex_Lib.curr_activity.findViewById(R.id.tv_slideshow_title) != null) {
                // A title array shorter than the slide list leaves the previous title on screen
                // for the positions it lacks.
                if (pos >= 0 && image_title.length > 0 && pos < image_title.length) {
                    if (image_title[pos].isEmpty()) {
                        Jalderex_Lib.curr_activity.findViewById(R.id.tv_slideshow_title).setVisibility(View.GONE);
                    } else {
                        Jalderex_Lib.curr_activity.findViewById(R.id.tv_slideshow_title).setVisibility(View.VISIBLE);
                        ((TextView) Jalderex_Lib.curr_activity.findViewById(R.id.tv_slideshow_title)).setText(image_title[pos]);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Jalderex_Lib.Android.echo_stack_trace(e);
        }
    }

    /**
     * Pager whose touch handling can be switched off: while disabled both touch hooks return
     * false, so swipes are ignored, yet setCurrentItem from the timer still moves pages.
     */
    public static class Jalderex_Slideshow_ViewPager extends ViewPager {
        public Jalderex_Slideshow_ViewPager(Context context) {
            super(context);
        }

        public Jalderex_Slideshow_ViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
        private float initialX;
        private float initialY;
        private Boolean disable = false;

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return disable ? false:super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return disable ? false :super.onTouchEvent(ev);
        }

        public void disableScroll(Boolean value){
             this.disable = value;
        }
    }

    /**
     * Runs the given task on the main looper and then reposts itself every UPDATE_INTERVAL ms
     * until stopUpdates() removes it or the pager leaves its window.
     */
    public class UIUpdater {

        private Handler mHandler = new Handler(Looper.getMainLooper());
        private Runnable mStatusChecker;
        /**
         * Delay in milliseconds between ticks; the two-argument constructor sets it before init,
         * so the first repost already uses the new value.
         */
        private int UPDATE_INTERVAL = 5000;

        public UIUpdater(final Runnable uiUpdater) {
            super();
            init(uiUpdater);
        }

        public UIUpdater(final Runnable uiUpdater, int interval) {
            UPDATE_INTERVAL = interval;
            init(uiUpdater);
        }

        private void init(final Runnable uiUpdater) {
            // runOnUiThread runs the checker at once when called on the main thread and posts it
            // otherwise; either way ticking starts here without any call to startUpdates, and each
            // run posts the next one UPDATE_INTERVAL ms later on the main looper.
            Jalderex_Lib.curr_activity.runOnUiThread(mStatusChecker = new Runnable() {
                @Override
                public void run() {
                    if (uiUpdater != null) {
                        uiUpdater.run();
                    }

                    if (mHandler != null) {
                        mHandler.postDelayed(mStatusChecker, UPDATE_INTERVAL);
                    }
                }

            });
            // The ticks end when the pager leaves its window, as it does when its activity is
            // destroyed.
            Jalderex_Slideshow.stop_on_detach(viewPager, mHandler, mStatusChecker);
        }

        /**
         * Runs a tick now, which also posts another. removeCallbacks in stopUpdates removes every
         * pending post of the checker, so one stopUpdates call ends them all.
         */
        public synchronized void startUpdates() {
            if (mStatusChecker != null) {
                mStatusChecker.run();
            }
        }

        public synchronized void stopUpdates() {
            if (mHandler != null) {
                mHandler.removeCallbacks(mStatusChecker);
            }
        }
    }

    /**
     * Page adapter with a virtual page count: positions are reduced modulo the slide count before
     * use, and the image, title and link arrays are indexed by that real position.
     */
    public class ImageAdapter extends PagerAdapter {

        public String[] image_name;
        public String[] image_title;
        public boolean is_in_full_screen;
        private int[] images = new int[slide_num];
        Context context;

        ImageAdapter(Context context) {
            this.context = context;
            images = new int[slide_num];

            // Every slide starts on the loading drawable as a placeholder.
            for (int i=0; i < slide_num; i++) {
                images[i] = R.drawable.loading;
            }
        }


        public int getRealCount() {
            return images.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // An empty adapter maps every position to 0, which instantiateVirtualItem answers with
            // null.
            return instantiateVirtualItem(container, getRealCount() > 0 ? position % getRealCount() : 0);
        }

        public Object instantiateVirtualItem(ViewGroup container, final int position) {

            Jalderex_ImageView_Ex imageView = new Jalderex_ImageView_Ex(context);
            try {
                if (images.length == 0) {
                    return null;
                }

                // Full screen fits the whole image in view; otherwise the image is cropped to fill
                // the page, with the crop settings set on the custom view.
                imageView.setScaleType(is_in_full_screen ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
                imageView.setImageResource(images[position]);

                if (!is_in_full_screen) {
                    imageView.setCropAlign(4);
                    imageView.setCropType(1);
                }

                imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                Jalderex_Lib.Internet.Image_Request.download(image_name[position], imageView);

                // The adapter flag is checked first: if both flags are set, a tap finishes the
                // activity rather than opening a new full screen one.
                if (is_in_full_screen) {
                    // Tapping closes the full screen slideshow
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Jalderex_Lib.curr_activity.finish();
                        }
                    });
                } else if (Jalderex_Slideshow_Ex.this.is_in_full_screen) {
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Jalderex_Lib.Android.open_activity(Activity_Full_Screen_Slideshow.class);
                        }
                    });
                }   else {
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.d(">>>>>>", "POS:" + position);
                            // Opens the target only when both arrays and both entries are non-null
                            // and the parameter is neither empty nor "-1"; for example a parameter
                            // of "-1" makes that slide ignore taps.
                            if (target_link != null && param_link != null && target_link[position] != null && param_link[position] != null && !param_link[position].isEmpty() && !param_link[position].equals("-1")) {
                                Jalderex_Lib.Android.open_activity(target_link[position], param_link[position]);
                            }
                        }
                    });
                }

                container.addView(imageView, 0);

            } catch (Exception e) {
                e.printStackTrace();
                Jalderex_Lib.Android.echo_stack_trace(e);
            }

            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Uses the same modulo as instantiateItem; with no slides nothing is removed.
            int realPosition = getRealCount() > 0 ? position % getRealCount() : -1;

            if(realPosition != -1) {
                destroyVirtualItem(container, realPosition, object);
            }
        }

        public void destroyVirtualItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // The huge count lets the user swipe forward practically without end; paging starts at
            // 0, so there is nothing to the left of the first slide.
            return Integer.MAX_VALUE;
        }
    }
}
