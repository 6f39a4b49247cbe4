/*
 * Lists the items of a social media category page by page. onCreate reads the category id from the
 * "key" extra, creates a paging loader and asks for the first page, and reaching the end of the
 * scroll view asks for the next page. send_request posts the category and the last item index.
 * Response_Social_Media decodes the reply into a flat list of strings, adds a title and
 * sub-category rows for the first page only, and then adds image or movie cells, three to a row.
 * Tapping a sub-category opens another instance of this screen, so the static category and loader
 * are saved per instance and restored in onRestart.
 */
package jalderex.activity.social_media;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalderex.activity.R;
import jalderex.com.Jalderex_Lib;
import jalderex.com.Jalderex_Service_Provider_Lib;
import jalderex.com.NavigationDrawerFragment;
import jalderex.com.jalderex_module.Jalderex_Animation;
import jalderex.com.jalderex_module.Jalderex_ScrollView;

import java.util.ArrayList;

public class Activity_Social_Media extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {
    /**
     * This is static and reset in every onCreate, and onRestart puts back the category of the
     * screen that returns, so send_request uses the category of the screen on top.
     */
    private static String category_id = "";
    /**
     * Static so that the static send_request and the response objects can reach it.
     */
    private static Jalderex_Lib.More_Loader more_loader;
    /**
     * Per-instance copies of the two static fields, kept for onRestart.
     */
    private String own_category_id;
    private Jalderex_Lib.More_Loader own_more_loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_media);

        Jalderex_Lib.UI.init_without_action_bar (this,getSupportActionBar ());
        Jalderex_Service_Provider_Lib.init (getApplicationContext(),this);
        // Sets up the shared horizontal menu for this screen.
        Jalderex_Service_Provider_Lib.menu_h_init();
        {
            Jalderex_Lib.UI.set_font((ViewGroup) Jalderex_Lib.curr_activity.findViewById(R.id.bg));

            Jalderex_Animation.initRotation((ImageView) findViewById(R.id.iv_loading));
            // Reset first, so a launch without extras does not keep the previous screen's
            // category; if extras exist but hold no "key", getString gives null.
            category_id = "";
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                category_id = extras.getString("key");
            }
            more_loader = new Jalderex_Lib.More_Loader(false);
            // Saved right after they are set, so onRestart can restore this screen's values after
            // another instance has replaced them.
            own_category_id = category_id;
            own_more_loader = more_loader;

            // The first request goes out while the last id still has its initial value, which the
            // response reads as the first page.
            send_request();


            {
                final Jalderex_ScrollView bsv = (Jalderex_ScrollView) findViewById(R.id.bsv);
                // The listener fires on every scroll change, but send_request returns early while
                // a request is pending, because paging is switched off until the response arrives.
                bsv.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        if (bsv.is_scroll_end()) {
                            send_request();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        Jalderex_Service_Provider_Lib.menu_v_click(position);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // send_request and the responses look views up through curr_activity, so it must point
        // back at this screen before the request below.
        Jalderex_Lib.curr_activity = this;
        category_id = own_category_id;
        more_loader = own_more_loader;
        // a first page dropped while another screen was on top is asked for again
        if (more_loader.get_last_id() == more_loader.get_init_id_val()) send_request();
    }

    private static void send_request() {
        if (!more_loader.is_allow_load_more()) {
            return;
        }
        // Cleared before the request. It is set back only when a response contains items or is
        // dropped for another screen on top, so an empty or failing response stops all further
        // paging until the next launch.
        more_loader.set_allow_load_more(false);
        Jalderex_Lib.Android.echo(Jalderex_Lib.curr_activity.getApplicationContext().getResources().getString(R.string.loading));

        new Jalderex_Lib.Internet.Data_Request_Ex(new Response_Social_Media()).add_param_data("param0", Jalderex_Service_Provider_Lib.REQUEST_SOCIAL_MEDIA).add_param_data("category_id", category_id).add_param_data("last_item_index", "" + more_loader.get_last_id()).request();
    }

    public static class Response_Social_Media implements Jalderex_Lib.OnTaskCompleted {
        // the screen that asked, and its loader
        private final Activity screen = Jalderex_Lib.curr_activity;
        /**
         * Both are captured when the object is built inside send_request, so they belong to the
         * screen that sent the request.
         */
        private final Jalderex_Lib.More_Loader loader = more_loader;

        @Override
        public void onTaskCompleted(String response) {
            // A reply that comes when another screen is on top is dropped, and its screen may ask
            // again when it is back.
            if (loader.is_reply_dropped(screen)) return;
            try {
                // Hidden on the first response with content; later pages hide an icon that is
                // already gone.
                Jalderex_Lib.curr_activity.findViewById(R.id.iv_loading).setVisibility(View.GONE);

                Context context = Jalderex_Lib.curr_activity.getApplicationContext();

                int border_size = Jalderex_Lib.Android.dp_to_px(1, context);

                int padding_tiny = Jalderex_Lib.Android.dp_to_px(2, context);
                int padding_very_small = Jalderex_Lib.Android.dp_to_px(4, context);
                int padding_small = Jalderex_Lib.Android.dp_to_px(5, context);
                int padding_medium = Jalderex_Lib.Android.dp_to_px(8, context);
                int padding_normal = Jalderex_Lib.Android.dp_to_px(10, context);
                int padding_large = Jalderex_Lib.Android.dp_to_px(64, context);

                int cell_height = Jalderex_Lib.Android.dp_to_px(100, context);

                int txt_color = Jalderex_Lib.curr_activity.getResources().getColor(R.color.text);
                int txt_light_color = Jalderex_Lib.curr_activity.getResources().getColor(R.color.text_lite);
                int txt_app_color = Jalderex_Lib.curr_activity.getResources().getColor(R.color.app_color);

                // Holds every row added below, in the order the response lists them.
                LinearLayout container_box = (LinearLayout) Jalderex_Lib.curr_activity.findViewById(R.id.content);

                // Every value in the reply is a string, and the code trims each one before use.
                ArrayList<String> json_items = Jalderex_Lib.Json.decode(response);

                int index_start = 0;

                // The first page starts with the sub-category count, the category title and id/title pairs
                if (more_loader.get_last_id() == more_loader.get_init_id_val()) {

                    // A non-numeric count throws, and the catch at the end logs the whole
                    // response.
                    int category_count = Integer.parseInt(json_items.get(index_start++).trim());

                    {

                        String category_title = json_items.get(index_start++).trim();

                        {
                            {
                                TextView textView = new TextView(context);
                                textView.setText(category_title);
                                textView.setPadding(padding_medium, 0, padding_medium, padding_medium);
                                // Sizes are in sp here, so the user's font scale applies.
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                                textView.setTextColor(txt_app_color);
                                textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                                textView.setLayoutParams(layoutParams);

                                container_box.addView(textView);
                            }

                            // i steps by 2 up to twice the count, so the loop runs once per
                            // sub-category and reads two strings each time; a count of 3 reads 6
                            // strings after the title.
                            for (int i = 0; i < (category_count * 2); i += 2) {
                                // This local shadows the static category_id and is final so the
                                // click listener can capture it.
                                final String category_id = json_items.get(index_start++).trim();
                                final String title = json_items.get(index_start++).trim();

                                LinearLayout ll_category = new LinearLayout(context);
                                ll_category.setOrientation(LinearLayout.VERTICAL);
                                ll_category.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                                ll_category.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);
                                ll_category.setBackgroundDrawable(Jalderex_Lib.curr_activity.getResources().getDrawable(R.drawable.shop_product));

                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                layoutParams.setMargins(padding_normal, padding_tiny, padding_normal, padding_tiny);

                                layoutParams.weight = 1.0F;
                                layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

                                ll_category.setLayoutParams(layoutParams);

                                container_box.addView(ll_category);

                                // Each sub-category opens a new instance of this screen with its
                                // own id as the "key" extra.
                                ll_category.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        new Jalderex_Lib.Android.Open_Activity(Activity_Social_Media.class)
                                                .set_is_force_add_to_history(true)
                                                .add_param("key", "" + category_id)
                                                .exec();
                                    }
                                });

                                {
                                    TextView textView = new TextView(context);
                                    textView.setText(title);

                                    // Long titles stay on one line.
                                    textView.setMaxLines(1);
                                    textView.setSingleLine(true);

                                    textView.setPadding(padding_medium, padding_medium, padding_medium, padding_medium);
                                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                                    textView.setTextColor(txt_color);
                                    textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                                    layoutParams = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                    textView.setLayoutParams(layoutParams);

                                    ll_category.addView(textView);
                                }
                            }
                        }
                        // The spacer is added only when sub-category rows were added, and its
                        // height is padding_normal.
                        if (category_count > 0) {
                            LinearLayout separator = new LinearLayout(context);
                            separator.setPadding(padding_normal, 0, padding_normal, 0);
                            separator.setLayoutParams(new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    padding_normal));

                            container_box.addView(separator);
                        }
                    }
                }
                // Paging is switched back on only if items follow the header. For example, a first
                // page with a count of 2 decodes to 6 strings (count, title, two id/title pairs);
                // with nothing after them, paging stays off.
                if (json_items.size() > index_start) {
                    more_loader.set_allow_load_more(true);
                }

                // Each item is a type/id/title triple; three items share one row
                int i = 0;
                LinearLayout container_box_horizontal = null;
                // Each pass reads three strings, so a tail of one or two strings throws; the cells
                // built before it stay on screen and the catch logs the response.
                while (index_start < json_items.size()) {
                    final String type = json_items.get(index_start++).trim();
                    // The id must be numeric, or parseInt throws here.
                    final int id = Integer.parseInt(json_items.get(index_start++).trim());
                    final String title = json_items.get(index_start++).trim();

                    // Counts every item, including those whose type draws nothing, so the next
                    // request asks for items after all of them.
                    more_loader.update_last_id(more_loader.get_last_id() + 1);

                    i++;
                    // i is 1, 4, 7 and so on at the start of each row. With weightSum 3 and each
                    // cell at width 0 and weight 1, every cell takes one third of the row, and a
                    // last row with only one item leaves the other two thirds empty.
                    if ((i % 3) == 1) {
                        container_box_horizontal = new LinearLayout(context);
                        container_box_horizontal.setOrientation(LinearLayout.HORIZONTAL);
                        container_box_horizontal.setPadding(padding_normal, 0, padding_normal, 0);
                        container_box_horizontal.setGravity(Gravity.RIGHT | Gravity.TOP);
                        container_box_horizontal.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);

                        // Keeps each cell at one third of the row even when the row holds fewer
                        // than three cells.
                        container_box_horizontal.setWeightSum(3);

                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        // The bottom margin separates rows.
                        layoutParams.setMargins(0, 0, 0, border_size);

                        container_box_horizontal.setLayoutParams(layoutParams);
                        container_box.addView(container_box_horizontal);
                    }
                    {
                        RelativeLayout container_box_vertical = new RelativeLayout(context);
                        container_box_vertical.setBackground(context.getResources().getDrawable(R.drawable.border_slider_box));
                        container_box_vertical.setGravity(Gravity.CENTER);
                        container_box_vertical.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);

                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                0,
                                cell_height);

                        layoutParams.setMargins(border_size, border_size, border_size, border_size);
                        layoutParams.weight = 1.0F;
                        container_box_vertical.setLayoutParams(layoutParams);

                        // container_box_horizontal is never null here, because the first item
                        // always has i == 1 and creates a row.
                        container_box_horizontal.addView(container_box_vertical);

                        // A type other than "image" or "movie" leaves an empty bordered cell in
                        // the row.
                        if (type.equals("image")) {
                            add_image(id, title, container_box_vertical);
                        } else if (type.equals("movie")) {
                            add_movie(id, title, container_box_vertical);
                        }
                    }
                }
                // Runs again so the views added in this response get the font as well.
                Jalderex_Lib.UI.set_font((ViewGroup) Jalderex_Lib.curr_activity.findViewById(R.id.bg));
            } catch (Exception ex) {
                ex.printStackTrace();
                Jalderex_Lib.Android.echo_stack_trace(ex);
                Jalderex_Lib.Android.log_file(response);
            }
        }

        /**
         * Fills a cell with a thumbnail that takes the whole cell and a play icon of the same size
         * on top of it. Because the icon is added after the thumbnail, it lies over it and gets
         * the taps.
         */
        private static void add_movie(final int id, final String title, RelativeLayout container_box_vertical) {
            Context context = Jalderex_Lib.curr_activity.getApplicationContext();

            int border_size = Jalderex_Lib.Android.dp_to_px(1, context);

            int padding_very_small = Jalderex_Lib.Android.dp_to_px(4, context);
            int padding_small = Jalderex_Lib.Android.dp_to_px(5, context);
            int padding_normal = Jalderex_Lib.Android.dp_to_px(10, context);
            int padding_large = Jalderex_Lib.Android.dp_to_px(64, context);

            int txt_color = Jalderex_Lib.curr_activity.getResources().getColor(R.color.text);

            Jalderex_Lib.Image.Resizable_ImageView iv_thumbnail = new Jalderex_Lib.Image.Resizable_ImageView(context);
            iv_thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            iv_thumbnail.setLayoutParams(layoutParams);
            container_box_vertical.addView(iv_thumbnail);

            // The thumbnail is saved as "movie-" plus the id, with a "jpg" extension.
            Jalderex_Lib.Internet.Image_Request.download("https://www.app-media.example/mov/share/app_album_video/", "movie-" + id, iv_thumbnail, false, -1, "jpg");

            Jalderex_Lib.Image.Resizable_ImageView iv_play = new Jalderex_Lib.Image.Resizable_ImageView(context);
            iv_play.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv_play.setImageDrawable(Jalderex_Lib.curr_activity.getResources().getDrawable(R.drawable.video_play));

            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            iv_play.setLayoutParams(layoutParams2);
            container_box_vertical.addView(iv_play);

            iv_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // title must be set before the activity starts, because onCreate there reads
                    // it once.
                    Activity_Full_Screen_Video.title = title;
                    // The key is id, '-', then the path; Activity_Full_Screen_Video splits it at
                    // the first '-', so the path may hold further dashes.
                    Jalderex_Lib.Android.open_activity(Activity_Full_Screen_Video.class,id+"-"+Jalderex_Service_Provider_Lib.VIDEO_PATH_SOCIAL_MEDIA);
                }
            });
        }

        /**
         * Fills a cell with a thumbnail at the fixed cell height, which opens full screen when
         * tapped. The thumbnail's own drawable is handed over, so the full-screen view shows the
         * bitmap that was downloaded for this cell.
         */
        private static void add_image(final int id, final String title, RelativeLayout container_box_vertical) {
            Context context = Jalderex_Lib.curr_activity.getApplicationContext();

            int border_size = Jalderex_Lib.Android.dp_to_px(1, context);

            int padding_very_small = Jalderex_Lib.Android.dp_to_px(4, context);
            int padding_small = Jalderex_Lib.Android.dp_to_px(5, context);
            int padding_normal = Jalderex_Lib.Android.dp_to_px(10, context);
            int padding_large = Jalderex_Lib.Android.dp_to_px(64, context);

            int cell_height = Jalderex_Lib.Android.dp_to_px(100, context);

            int txt_color = Jalderex_Lib.curr_activity.getResources().getColor(R.color.text);

            Jalderex_Lib.Image.Resizable_ImageView iv_thumbnail = new Jalderex_Lib.Image.Resizable_ImageView(context);
            iv_thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    cell_height);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            iv_thumbnail.setLayoutParams(layoutParams);
            container_box_vertical.addView(iv_thumbnail);

            iv_thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cell has nothing to show full screen before its download has set it.
                    if (((ImageView) view).getDrawable() == null) return;
                    Activity_Full_Screen_Image.title = title;
                    // The bitmap and title are set in static fields before the activity starts,
                    // because its onCreate reads them once.
                    Activity_Full_Screen_Image.bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
                    Jalderex_Lib.Android.open_activity(Activity_Full_Screen_Image.class);
                }
            });
            // The listener is attached before the download starts, and the null check above covers
            // a tap that comes before the download has set an image.
            Jalderex_Lib.Internet.Image_Request.download("https://www.app-media.example/img/share/app_album_image/", "image-" + id, iv_thumbnail, false, -1, "jpg");
        }
    }
}
