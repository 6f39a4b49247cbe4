package jalderex.activity.news;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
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

public class Activity_News_Item_View extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Static, so every instance of this activity shares one id. onCreate resets it to -1 before
     * reading the extras, and onRestart puts back the id of the screen that returns.
     */
    private static int news_item_id= -1;
    /**
     * Static because the static response classes read and update it. It is replaced with a fresh
     * loader on every onCreate, and onRestart puts back the loader of the screen that returns.
     */
    private static Jalderex_Lib.More_Loader more_loader;
    private int own_news_item_id;
    private Jalderex_Lib.More_Loader own_more_loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_item_view);
        Jalderex_Lib.UI.init_without_action_bar(this, getSupportActionBar());
        Jalderex_Service_Provider_Lib.init(getApplicationContext(), this);
        Jalderex_Service_Provider_Lib.menu_h_init();
        Jalderex_Lib.UI.set_font((ViewGroup) Jalderex_Lib.curr_activity.findViewById(R.id.bg));
        Jalderex_Animation.initRotation((ImageView) findViewById(R.id.iv_loading));

        news_item_id = -1;
        // With no extras the id stays -1 and all three requests are sent with "-1". If extras
        // exist, "key" must hold a decimal integer string, or parseInt throws and onCreate fails.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
            news_item_id = Integer.parseInt(bundle.getString("key"));

        // The body stays hidden behind the spinner until Response_News_Item_View swaps them.
        Jalderex_Lib.curr_activity.findViewById(R.id.content).setVisibility(View.GONE);
        Jalderex_Lib.curr_activity.findViewById(R.id.iv_loading).setVisibility(View.VISIBLE);

        // get news(item) from server
        // The item request and the first comment request are both started before any response
        // comes back. Their callbacks may run in either order.
        new Jalderex_Lib.Internet.Data_Request(new Response_News_Item_View(), Jalderex_Service_Provider_Lib.REQUEST_NEWS_ITEM_VIEW, news_item_id + "").request();

        // comments
        more_loader = new Jalderex_Lib.More_Loader();
        own_news_item_id = news_item_id;
        own_more_loader = more_loader;

        // get comments from server
        send_request();

        // more_loader must be created before this listener is attached, because a scroll to the
        // end calls send_request straight away.
        final Jalderex_ScrollView bsv_bg = (Jalderex_ScrollView) findViewById(R.id.bsv);
        bsv_bg.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // This can fire many times at the bottom. send_request's gate lets only one
                // request run at a time.
                if(bsv_bg.is_scroll_end())
                    send_request();
            }
        });

        // Final copy for the click listeners. It freezes the id this instance was opened with, so a
        // later onCreate changing the static field does not alter the share link or the comment.
        final int temp_news_item_id = news_item_id;

        // button share
        Jalderex_Lib.curr_activity.findViewById(R.id.iv_news_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = ((TextView) Jalderex_Lib.curr_activity.findViewById(R.id.tv_title)).getText().toString();
                String intro = ((TextView) Jalderex_Lib.curr_activity.findViewById(R.id.tv_intro)).getText().toString();
                String body = ((TextView) Jalderex_Lib.curr_activity.findViewById(R.id.tv_body)).getText().toString();

                // The title goes unescaped into both the link path and the anchor text. Example:
                // id 42, title "Sale" gives .../news/42/Sale.
                String html = "<a href='https://www.app-portal.example/news/"+temp_news_item_id+"/"+title+"'>"+title+"</a><br><br>";

                // The shared HTML is: link, blank line, intro, blank line, body, line break.
                html += intro + "<br><br>" + body + "<br>";

                Jalderex_Lib.Internet.Opener.open_share_android_dialog_html(html);
            }
        });


        // button save comment
        if(!Jalderex_Lib.User.is_signin()) {
            // Signed-out users can read comments but get no input box or save button.
            Jalderex_Lib.curr_activity.findViewById(R.id.et_news_comment).setVisibility(View.GONE);
            Jalderex_Lib.curr_activity.findViewById(R.id.tv_save_comment).setVisibility(View.GONE);
        } else {
            Jalderex_Lib.curr_activity.findViewById(R.id.et_news_comment).setVisibility(View.VISIBLE);
            Jalderex_Lib.curr_activity.findViewById(R.id.tv_save_comment).setVisibility(View.VISIBLE);
            Jalderex_Lib.curr_activity.findViewById(R.id.tv_save_comment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText et_news_comment = (EditText) Jalderex_Lib.curr_activity.findViewById(R.id.et_news_comment);
                    String msg = et_news_comment.getText().toString();
                    // The box is cleared even when the text is blank and nothing is sent.
                    et_news_comment.setText("");
                    // Whitespace-only messages never reach the server.
                    if (!msg.trim().isEmpty()) {
                        // save data on server
                        new Jalderex_Lib.Internet.Data_Request(new Response_News_Comment_Save(), Jalderex_Service_Provider_Lib.REQUEST_NEWS_COMMENT_SAVE, temp_news_item_id + "", msg).request();
                    }
                }
            });
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        Jalderex_Service_Provider_Lib.menu_v_click(position);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // The comment responses and the view lookups go through Jalderex_Lib.curr_activity, so it
        // must point back here when the user returns.
        Jalderex_Lib.curr_activity = this;
        news_item_id = own_news_item_id;
        more_loader = own_more_loader;
        // a first comment page dropped while another screen was on top is asked for again
        if(more_loader.get_last_id() == more_loader.get_init_id_val()) send_request();
    }


    /**
     * Requests the next comment page after the last id seen so far. The gate closes here and only
     * a non-empty page, or one dropped for another screen on top, reopens it. An empty page ends
     * paging for good, and so does a response that fails to decode.
     */
    private void send_request(){
        if(!more_loader.is_allow_load_more()) return;
        more_loader.set_allow_load_more(false);
        Jalderex_Lib.Android.echo(Jalderex_Lib.curr_activity.getApplicationContext().getResources().getString(R.string.loading));
        // get comment(item) from server
        new Jalderex_Lib.Internet.Data_Request(new Response_News_Comment(), Jalderex_Service_Provider_Lib.REQUEST_NEWS_COMMENT, news_item_id + "", more_loader.get_last_id() + "").request();
    }


    /**
     * Fills the header views. The response must decode to at least five entries in this order: id,
     * title, intro, body, time.
     */
    public static class Response_News_Item_View implements Jalderex_Lib.OnTaskCompleted{
        // the screen that asked: the item goes there, even when another screen is on top by then
        private final Activity screen = Jalderex_Lib.curr_activity;

        @Override
        public void onTaskCompleted(String response) {
            try {
                // The content is shown before parsing, so if parsing fails the layout's default
                // texts stay visible.
                screen.findViewById(R.id.content).setVisibility(View.VISIBLE);
                screen.findViewById(R.id.iv_loading).setVisibility(View.GONE);

                ArrayList<String> arr = Jalderex_Lib.Json.decode(response);
                int index = 0;

                // Fewer than five entries throw IndexOutOfBoundsException. The catch below logs it
                // along with the raw response.
                int news_id = Integer.parseInt(arr.get(index++).trim());
                String title = arr.get(index++).trim();
                String intro = arr.get(index++).trim();
                String body = arr.get(index++).trim();
                String time = arr.get(index++).trim();

                ((TextView) screen.findViewById(R.id.tv_title)).setText(title);
                ((TextView) screen.findViewById(R.id.tv_time)).setText(time);
                ((TextView) screen.findViewById(R.id.tv_intro)).setText(intro);
                ((TextView) screen.findViewById(R.id.tv_body)).setText(body);




                // The image name is built from the id, for example id 42 gives "image-42" with a
                // jpg extension. R.drawable.nophoto is passed as the fallback image.
                Jalderex_Lib.Internet.Image_Request.download("https://www.app-portal.example/img/share/news/", "image-" + news_id,
                        (ImageView) screen.findViewById(R.id.iv_news), false, R.drawable.nophoto, "jpg");


            } catch(Exception e){
                e.printStackTrace();
                Jalderex_Lib.Android.echo_stack_trace(e);
                Jalderex_Lib.Android.log_file(response);
            }
        }


        public static final int HYPHENATION_FREQUENCY_NONE = 0;
        public static final int HYPHENATION_FREQUENCY_NORMAL = 1;
        public static final int HYPHENATION_FREQUENCY_FULL = 2;
        public static final int JUSTIFICATION_MODE_NONE = 0;
        public static final int JUSTIFICATION_MODE_INTER_WORD = 1;

    }


    /**
     * Appends one page of comments to ll_comment_box. Earlier pages stay, so the list grows with
     * each page.
     */
    public static class Response_News_Comment implements Jalderex_Lib.OnTaskCompleted{
        // the screen that asked, and its loader
        private final Activity screen = Jalderex_Lib.curr_activity;
        private final Jalderex_Lib.More_Loader loader = more_loader;

        @Override
        public void onTaskCompleted(String response) {
            // A page that comes when another screen is on top is dropped, and its screen may ask
            // again when it is back.
            if (loader.is_reply_dropped(screen)) return;
            try {
                ArrayList<String> arr = Jalderex_Lib.Json.decode(response);
                int index = 0;

                // An empty page leaves loading disabled, which marks the end of the comments.
                if(arr.size() > 0)
                    more_loader.set_allow_load_more(true);

                Context context = Jalderex_Lib.curr_activity.getApplicationContext();
                int _1dp = Jalderex_Lib.Android.dp_to_px(1, context);
                int _5dp = Jalderex_Lib.Android.dp_to_px(5, context);
                int _10dp = Jalderex_Lib.Android.dp_to_px(10, context);
                int _11dp = Jalderex_Lib.Android.dp_to_px(11, context);
                int _80dp = Jalderex_Lib.Android.dp_to_px(80, context);
                int txt_color = Jalderex_Lib.curr_activity.getResources().getColor(R.color.text);
                int txt_lite_color = Jalderex_Lib.curr_activity.getResources().getColor(R.color.text_lite);


                LinearLayout ll_comment_box = (LinearLayout) Jalderex_Lib.curr_activity.findViewById(R.id.ll_comment_box);


                // each comment is 4 entries: id, user name, message, date
                for(int i = 0; i < arr.size(); i+=4){
                    // If the entry count is not a multiple of 4, the last partial group throws.
                    // Comments already added stay, and loading has already been re-enabled.
                    int comment_id = Integer.parseInt(arr.get(index++));
                    String user_name = arr.get(index++);
                    String comment_msg = arr.get(index++);
                    String date = arr.get(index++);

                    // The highest or latest id becomes the cursor for the next send_request.
                    more_loader.update_last_id(comment_id);


                    RelativeLayout rl_moudule = new RelativeLayout(context);
                    rl_moudule.setPadding(_5dp, _5dp, _5dp, _5dp);
                    rl_moudule.setBackground(context.getResources().getDrawable(R.drawable.border_slider_box));
                    rl_moudule.setGravity(Gravity.TOP | Gravity.RIGHT);
                    // RTL direction plus right gravity at every level makes the rows
                    // right-aligned.
                    rl_moudule.setLayoutDirection(View.LAYOUT_DIRECTION_RTL); // key
                    LinearLayout.LayoutParams rl_moudule_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    rl_moudule_lp.setMargins(_11dp, _10dp, _11dp, 0);
                    rl_moudule.setLayoutParams(rl_moudule_lp);
                    ll_comment_box.addView(rl_moudule);


                    LinearLayout ll_moudule = new LinearLayout(context);
                    ll_moudule.setOrientation(LinearLayout.VERTICAL);
                    ll_moudule.setGravity(Gravity.TOP | Gravity.RIGHT); // key
                    ll_moudule.setLayoutDirection(View.LAYOUT_DIRECTION_RTL); // key
                    // The three text rows each have weight 1, which matches this sum of 3.
                    ll_moudule.setWeightSum(3);
                    RelativeLayout.LayoutParams ll_moudule_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    ll_moudule_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); // key
                    ll_moudule.setLayoutParams(ll_moudule_lp);
                    rl_moudule.addView(ll_moudule);


                    TextView tv_user_name = new TextView(context);
                    tv_user_name.setText(user_name);
                    tv_user_name.setPadding(0, _1dp, 0, _1dp);
                    tv_user_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_user_name.setTextColor(txt_color);
                    tv_user_name.setGravity(Gravity.TOP | Gravity.RIGHT); // key
                    LinearLayout.LayoutParams tv_user_name_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    tv_user_name_lp.gravity = Gravity.TOP | Gravity.RIGHT; // key
                    tv_user_name_lp.weight = 1;
                    tv_user_name.setLayoutParams(tv_user_name_lp);
                    ll_moudule.addView(tv_user_name);


                    TextView tv_date = new TextView(context);
                    tv_date.setText(date);
                    tv_date.setPadding(0, _1dp, 0, _1dp);
                    tv_date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    tv_date.setTextColor(txt_lite_color);
                    tv_date.setGravity(Gravity.TOP | Gravity.RIGHT); // key
                    LinearLayout.LayoutParams tv_date_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    tv_date_lp.gravity = Gravity.TOP | Gravity.RIGHT; // key
                    tv_date_lp.weight = 1;
                    tv_date.setLayoutParams(tv_date_lp);
                    ll_moudule.addView(tv_date);


                    TextView tv_comment_msg = new TextView(context);
                    tv_comment_msg.setText(comment_msg);
                    tv_comment_msg.setPadding(0, _1dp, 0, _1dp);
                    tv_comment_msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    tv_comment_msg.setTextColor(txt_color);
                    tv_comment_msg.setGravity(Gravity.TOP | Gravity.RIGHT); // key
                    LinearLayout.LayoutParams tv_comment_msg_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    tv_comment_msg_lp.gravity = Gravity.TOP | Gravity.RIGHT; // key
                    tv_comment_msg_lp.weight = 1;
                    tv_comment_msg.setLayoutParams(tv_comment_msg_lp);
                    ll_moudule.addView(tv_comment_msg);
                }


                // New TextViews start with the default font, so the font is applied again after
                // all rows are added.
                Jalderex_Lib.UI.set_font((ViewGroup) Jalderex_Lib.curr_activity.findViewById(R.id.ll_comment_box));

            } catch(Exception e){
                e.printStackTrace();
                Jalderex_Lib.Android.echo_stack_trace(e);
                Jalderex_Lib.Android.log_file(response);
            }
        }
    }

    public static class Response_News_Comment_Save implements Jalderex_Lib.OnTaskCompleted{

        @Override
        public void onTaskCompleted(String response) {
            try {
                // Only a trimmed "1" shows the confirmation. Any other reply, or a failed request,
                // says that the comment was not saved.
                if(response.trim().equals("1"))
                    Jalderex_Lib.Android.echo(Jalderex_Lib.curr_activity.getApplicationContext().getResources().getString(R.string.contirm_comment_msg));
                else
                    Jalderex_Lib.Android.echo(Jalderex_Lib.curr_activity.getApplicationContext().getResources().getString(R.string.request_fail));

            } catch(Exception e){
                e.printStackTrace();
                Jalderex_Lib.Android.echo_stack_trace(e);
                Jalderex_Lib.Android.log_file(response);
            }
        }
    }


}
