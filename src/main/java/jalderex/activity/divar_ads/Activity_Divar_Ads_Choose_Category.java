/*
 * Shows a near-full-screen picker of ad categories and returns the chosen one to the caller.
 * onCreate sizes the window, requests the category list and wires the select button.
 * Request_Load_All_Category fills the static arr_category and the wheel picker when the response
 * arrives. Both fields are static, and the handler finds views through Jalderex_Lib.curr_activity.
 */
package jalderex.activity.divar_ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import jalderex.activity.R;
import jalderex.com.Jalderex_Lib;
import jalderex.com.Jalderex_Service_Provider_Lib;
import jalderex.com.jalderex_module.Jalderex_Wheel_Picker;

import java.util.ArrayList;

public class Activity_Divar_Ads_Choose_Category extends Activity {

    private static NumberPicker np_category;
    private static String arr_category[];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        double Width = dm.widthPixels;
        double Height = dm.heightPixels;

        this.setContentView(R.layout.activity_divar_ads_choose_category);
        // Each screen dimension is scaled by 0.95 and truncated; a 1080x1920 screen gives a
        // 1026x1824 window.
        this.getWindow().setLayout((int) (Width * .95), (int) (Height * .95));

        Jalderex_Lib.UI.init_without_action_bar(Activity_Divar_Ads_Choose_Category.this);
        Jalderex_Service_Provider_Lib.init(this.getApplicationContext());
        Jalderex_Lib.UI.set_font((ViewGroup) Jalderex_Lib.curr_activity.findViewById(R.id.bg));

        View bmwp_ads_category=findViewById(R.id.bmwp_ads_category);
        np_category=(NumberPicker)bmwp_ads_category.findViewById(R.id.np);
        // arr_category stays null until this response arrives, and the select button does nothing
        // until then.
        new Jalderex_Lib.Internet.Data_Request(new Request_Load_All_Category(),Jalderex_Service_Provider_Lib.REQUEST_LOAD_ALL_CATEGORY).request();

        Bundle bundle=getIntent().getExtras();
        if (bundle!=null){
            String key=bundle.getString("key");
        }

        Jalderex_Lib.curr_activity.findViewById(R.id.tv_btn_select_category).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (arr_category == null) return;
                Intent intent = new Intent();
                // The picker's current value is the index into arr_category; the chosen text goes
                // back in the "key" extra with RESULT_OK.
                intent.putExtra("key",arr_category[np_category.getValue()]);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

    public static class Request_Load_All_Category implements Jalderex_Lib.OnTaskCompleted{
        public Request_Load_All_Category(){}

        @Override
        public void onTaskCompleted(String result) {
            try {
                Log.d(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>","Request_Load_All_Category : "+result);

                // Visibility is switched before decoding, so the box shows even if the decode
                // fails.
                Jalderex_Lib.curr_activity.findViewById(R.id.iv_ads_choose_category_box).setVisibility(View.VISIBLE);
                Jalderex_Lib.curr_activity.findViewById(R.id.iv_ads_choose_category_loading).setVisibility(View.GONE);

                int i;
                ArrayList<String> arr= Jalderex_Lib.Json.decode(result);
                // The array matches the decoded list in size with each entry trimmed; an empty
                // list gives an empty array.
                arr_category=new String[arr.size()];
                for (i=0;i<arr.size();i++){
                    arr_category[i]=arr.get(i).trim();
                }

                // The picker gets the category texts and the text color resource.
                Jalderex_Wheel_Picker.init(np_category, Jalderex_Lib.curr_activity.getResources().getColor(R.color.text), arr_category);

            }catch(Exception e){
                e.printStackTrace();
                Jalderex_Lib.Android.echo_stack_trace(e);
                // The raw result is logged to a file for inspection.
                Jalderex_Lib.Android.log_file(result);
            }
        }
    }

}
