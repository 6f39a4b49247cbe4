/*
 * Shows a library entry as a four-page curl-style book built from downloaded images. onCreate
 * reads the entry key, wires the download button to a PDF link, hides the content behind a
 * rotating loader and starts one image download per page into detached ImageViews kept in iv_list.
 * Each download callback calls image_download, which counts finished downloads. The fourth one
 * reveals the content and, a second later on the UI thread, hooks PageProvider and
 * SizeChangedObserver into the curl view. PageProvider then renders each page from the drawable
 * held by the matching ImageView.
 */
package jalderex.activity.library;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jalderex.activity.R;
import jalderex.com.Jalderex_Lib;
import jalderex.com.Jalderex_Service_Provider_Lib;
import jalderex.com.NavigationDrawerFragment;
import jalderex.com.jalderex_module.Jalderex_Animation;
import jalderex.com.jalderex_module.Jalderex_Curl;
import jalderex.com.jalderex_module.Jalderex_Curl_View;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

public class Activity_Magazine extends ActionBarActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {


    /**
     * One ImageView per page, in page order, so index 0 is page 1; these views are never added to
     * a layout and only carry the downloaded drawable for PageProvider to read.
     */
    private ArrayList<ImageView> iv_list;

    /**
     * Counts download callbacks; the content is shown when it reaches IMAGE_COUNT.
     */
    private int loaded_image_num;
    private String library_id;
    /**
     * Sets both how many images are fetched and what getPageCount reports.
     */
    private static final int IMAGE_COUNT = 4;

    public static String desc;
    /**
     * Null until the timer in image_download sets it up, which is why onPause and onResume check
     * it first.
     */
    private Jalderex_Curl_View mCurlView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magazine);
        Jalderex_Lib.UI.init_without_action_bar(this , getSupportActionBar());
        Jalderex_Service_Provider_Lib.init(getApplicationContext(), this);
        Jalderex_Service_Provider_Lib.menu_h_init();
        // From here views are reached through Jalderex_Lib.curr_activity rather than this, so
        // these lookups depend on that field pointing at this screen after the init calls above.
        Jalderex_Lib.UI.set_font((ViewGroup) Jalderex_Lib.curr_activity.findViewById(R.id.bg));
            Jalderex_Service_Provider_Lib.menu_top_init(true,false,true,null,null);
            Jalderex_Lib.curr_activity.findViewById(R.id.iv_menu_top_setting).setVisibility(View.GONE);
            Jalderex_Lib.curr_activity.findViewById(R.id.iv_menu_top_shopping_cart).setVisibility(View.GONE);
            Jalderex_Lib.curr_activity.findViewById(R.id.iv_menu_top_logo).setVisibility(View.GONE);
            Jalderex_Lib.curr_activity.findViewById(R.id.iv_menu_top_search).setVisibility(View.GONE);
            Jalderex_Lib.curr_activity.findViewById(R.id.tv_menu_top_cart_num).setVisibility(View.GONE);
        // Content stays hidden behind the spinning loading image until every page image has
        // reported back.
        Jalderex_Lib.curr_activity.findViewById(R.id.content).setVisibility(View.GONE);
        Jalderex_Lib.curr_activity.findViewById(R.id.loading).setVisibility(View.VISIBLE);
        Jalderex_Animation.initRotation((ImageView)Jalderex_Lib.curr_activity.findViewById(R.id.loading));
        library_id = "";
        Bundle extras = getIntent ().getExtras ();
        if(extras != null){
            // If the extras lack "key", getString gives null and the URLs built below contain the
            // text null.
            library_id = extras.getString("key");
        }
        Jalderex_Lib.curr_activity.findViewById(R.id.iv_menu_top_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the PDF address from library_id at click time; the click can happen
                // before the page images finish.
                Jalderex_Lib.Internet.Opener.open_website("https://www.portal.example/file/share/library/pdf-"+library_id+".pdf");
            }
        });

        loaded_image_num = 0;
        /** load images **/
        iv_list = new ArrayList<>();
        // Pages are numbered from 1 in the URL, so page 1 lands at iv_list index 0, the index
        // PageProvider asks for first.
        for (int page = 1;page<=IMAGE_COUNT;page++) {
            ImageView iv = new ImageView(getApplicationContext());
            // The r query value comes from get_random_per_hour, so the URL text changes whenever
            // that value does; nophoto is passed as the fallback drawable.
            Jalderex_Lib.Internet.Image_Request.download(
                    "https://www.portal.example/img/share/library/image-" + page + "-" + library_id + ".jpg" +
                            "?r="+ Jalderex_Lib.Jalderex_Random.get_random_per_hour(),
                    iv,
                    false,
                    R.drawable.nophoto,
                    new Callable<Integer>() {
                        @Override
                        public Integer call() {
                            return image_download();
                        }
                    },
                    new Callable<Integer>() {
                        @Override
                        public Integer call() {
                            return image_download();
                        }
                    }
            );
            iv_list.add(iv);
        }
    }
    /**
     * Runs once per finished download; returns 0 only to satisfy Callable.
     */
    private Integer image_download(){
        loaded_image_num++;
        // Uses ==, so only the call that makes the count exactly 4 sets up the view; any later
        // call passes through.
        if(IMAGE_COUNT == loaded_image_num){//loaded
            // this screen's views, also when another screen is on top by now
            findViewById(R.id.loading).setVisibility(View.GONE);
            findViewById(R.id.content).setVisibility(View.VISIBLE);
            // The one-second delay runs on the Timer's own thread, so the view setup is posted
            // back with runOnUiThread, since Android views may only be touched on the UI thread.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // the timer's one task: its thread ends with it
                    timer.cancel();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCurlView = (Jalderex_Curl_View) findViewById(R.id.curl);
                            mCurlView.setPageProvider(new PageProvider());
                            mCurlView.setSizeChangedObserver(new SizeChangedObserver());
                            // Starts the book at page 1.
                            mCurlView.setCurrentIndex(0);
                            // Same dark grey as the page bitmaps' background, so the area around
                            // the pages matches them.
                            mCurlView.setBackgroundColor(0xFF252525);
                        }
                    });
                }
            }, 1_000);
        }
        return 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mCurlView != null) mCurlView.onPause();
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        Jalderex_Service_Provider_Lib.menu_v_click(position);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The library's static calls go through curr_activity, so it is pointed back at this
        // screen on resume and on restart.
        Jalderex_Lib.curr_activity = this;
        // Forwards resume only once the curl view exists; before all images load there is nothing
        // to resume.
        if(mCurlView != null) mCurlView.onResume();
    }
    @Override
    public void onRestart() {
        super.onRestart();
        Jalderex_Lib.curr_activity = this;
    }

    /** curl_view stuff **/
    /**
     * Bitmap provider.
     */
    private class PageProvider implements Jalderex_Curl_View.PageProvider {

        @Override
        public int getPageCount() {
            return IMAGE_COUNT;
        }

        /**
         * Draws page index centered on a width x height bitmap: a 7 px margin, a 3 px silver
         * frame, and the drawable scaled to fit inside the frame while keeping its aspect ratio.
         */
        private Bitmap loadBitmap(int width, int height, int index) {
            Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            b.eraseColor(0xFF252525);

                    Canvas c = new Canvas(b);
                    Drawable d;
                    try{
                        // An index outside iv_list throws here and falls back to the nophoto
                        // drawable.
                        d = iv_list.get(index).getDrawable();
                    }catch (Exception e){
                        d = Jalderex_Lib.curr_activity.getResources().getDrawable(R.drawable.nophoto);
                    }

                    int margin = 7;
                    int border = 3;
                    Rect r = new Rect(margin, margin, width - margin, height - margin);

                    // Fits by width first, then by height if too tall. Example: a 400x600 bitmap
                    // gives r 386x586 and a 380 px wide image; an 800x1000 drawable gives
                    // 380*1000/800 = 475 px high, under the 580 limit, so 380x475 is kept.
                    int imageWidth = r.width() - (border * 2);
                    int imageHeight = imageWidth * d.getIntrinsicHeight() / d.getIntrinsicWidth();
                    if (imageHeight > r.height() - (border * 2)) {
                        imageHeight = r.height() - (border * 2);
                        imageWidth = imageHeight * d.getIntrinsicWidth() / d.getIntrinsicHeight();
                    }

                    // Centers the frame in r. Continuing the example: left = 7 + (386-380)/2 - 3 =
                    // 7, right = 7+380+6 = 393, top = 7 + 111/2 - 3 = 59, bottom = 59+475+6 = 540.
                    r.left += ((r.width() - imageWidth) / 2) - border;
                    r.right = r.left + imageWidth + border + border;
                    r.top += ((r.height() - imageHeight) / 2) - border;
                    r.bottom = r.top + imageHeight + border + border;
                    Paint p = new Paint();
                    p.setColor(0xFFC0C0C0);
                    c.drawRect(r, p);
                    // Shrinks back by the border so the drawable covers the inside of the silver
                    // rectangle and the 3 px frame stays visible: 10,62 to 390,537 in the example.
                    r.left += border;
                    r.right -= border;
                    r.top += border;
                    r.bottom -= border;
                    d.setBounds(r);
                    d.draw(c);

            return b;
        }

        @Override
        public void updatePage(Jalderex_Curl.CurlPage page, int width, int height, int index) {

            // A new bitmap is drawn on every update, from whatever drawable the page's ImageView
            // holds at that moment.
            Bitmap front = loadBitmap(width, height, index);
            // front side
            page.setTexture(front, 1);
            // back side
            page.setColor(Color.rgb(180, 180, 180), 2);
            int minPage = 1;
            int maxPage = IMAGE_COUNT;
            int current = Math.min(Math.max(mCurlView.getCurrentIndex() + 1, minPage), maxPage);
            ((TextView)findViewById(R.id.tv_mag_page)).setText("");
        }
    }
    /**
     * CurlView SizeChangeObserver.
     */
    private class SizeChangedObserver implements Jalderex_Curl_View.SizeChangedObserver {
        @Override
        public void onSizeChanged(int w, int h) {
            // landscape: two pages, portrait: one page
            if(w > h) {
                mCurlView.setViewMode(2);
                mCurlView.setMargins(.1f, .05f, .1f, .05f);
            } else {
                mCurlView.setViewMode(1);
                mCurlView.setMargins(.1f, .1f, .1f, .1f);
            }
        }
    }

}
