/*
 * Shows the terms text in a window sized to 95% of the screen in each direction. onCreate shows a
 * spinning loader, hides the body and requests the terms page. Response_Rules receives the reply,
 * reads the title and body from the decoded list and swaps the loader for the text. The confirm
 * button only closes the window.
 */
package jalderex.activity.user;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import jalderex.activity.R;
import jalderex.com.Jalderex_Lib;
import jalderex.com.Jalderex_Service_Provider_Lib;
import jalderex.com.jalderex_module.Jalderex_Animation;

import java.util.ArrayList;

public class Activity_User_Agreement extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, which follows below.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        double width   = dm.widthPixels;
        double height  = dm.heightPixels;

        setContentView(R.layout.activity_user_agreement);

        // On a 1080 × 1920 px screen the window becomes 1026 × 1824 px; the int cast drops any
        // fraction.
        getWindow().setLayout((int) (width * 0.95), (int) (height * 0.95));

        //Set app font
        //----------------------------------------------
        Jalderex_Lib.UI.init_without_action_bar(this);

        Jalderex_Service_Provider_Lib.init(getApplicationContext());

        // This lookup and the confirm button lookup go through Jalderex_Lib.curr_activity, so they
        // find this screen's views only if it points at this activity after the init calls above.
        Jalderex_Lib.UI.set_font((ViewGroup) Jalderex_Lib.curr_activity.findViewById(R.id.bg));
        //----------------------------------------------

        ImageView iv_loading = (ImageView) findViewById(R.id.iv_loading);
        iv_loading.setVisibility(View.VISIBLE);
        findViewById(R.id.tv_body).setVisibility(View.GONE);
        Jalderex_Animation.initRotation(iv_loading);

        Jalderex_Lib.curr_activity.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity_User_Agreement.this.finish();
            }
        });

        new Jalderex_Lib.Internet.Data_Request(new Response_Rules(), Jalderex_Service_Provider_Lib.REQUEST_PAGE, "terms_and_conditions")
                .request();
    }

    public static class Response_Rules implements Jalderex_Lib.OnTaskCompleted {
        @Override
        public void onTaskCompleted(String string_data) {
            try
            {
                // Items 0 and 1 are the title and body. A shorter list or a null reply ends in the
                // catch, which writes the raw reply to the log file.
                ArrayList<String> params = Jalderex_Lib.Json.decode(string_data);

                String agreement_title   = params.get(0).trim();
                String agreement_body    = params.get(1).trim();

                // Views are found through Jalderex_Lib.curr_activity, so the text appears only if
                // that still points at this screen when the reply arrives.
                Jalderex_Lib.curr_activity.findViewById(R.id.iv_loading).setVisibility(View.GONE);
                TextView tv_header = (TextView) Jalderex_Lib.curr_activity.findViewById(R.id.tv_title);
                tv_header.setVisibility(View.VISIBLE);
                tv_header.setText(agreement_title);

                TextView tv_content = (TextView) Jalderex_Lib.curr_activity.findViewById(R.id.tv_body);
                tv_content.setVisibility(View.VISIBLE);
                tv_content.setText(agreement_body);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                Jalderex_Lib.Android.echo_stack_trace(ex);
                Jalderex_Lib.Android.log_file(string_data);
            }
        }
    }

}
