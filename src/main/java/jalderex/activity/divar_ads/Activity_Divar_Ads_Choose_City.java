/*
 * Lets the user pick a city from a list fetched from the server and saves the choice to a file
 * that other screens read. The window covers 95% of each screen dimension. onCreate builds the
 * screen, starts the request and wires the select button. The static handler Request_Load_All_City
 * later fills the shared static arr_city and np_city and starts the picker on any city saved
 * earlier. The button writes the city shown in the picker to the file, then either opens the ad
 * list or just finishes, as the "key" extra asks.
 */
package jalderex.activity.divar_ads;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import jalderex.activity.R;
import jalderex.com.Jalderex_Lib;
import jalderex.com.Jalderex_Service_Provider_Lib;
import jalderex.com.jalderex_module.Jalderex_Wheel_Picker;

import java.util.ArrayList;

public class Activity_Divar_Ads_Choose_City extends Activity {

    //___________ DATA
    private static String [] arr_city;
    /**
     * Both fields are static so the static handler Request_Load_All_City can fill them; arr_city
     * holds the trimmed city names in the order the picker shows them.
     */
    private static NumberPicker np_city;

    //___________ RUNTIME
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //___________ window type
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        double width = dm.widthPixels;
        double height = dm.heightPixels;

        //___________ content
        setContentView(R.layout.activity_divar_ads_choose_city);
        // The cast truncates, so a 1080 x 1920 screen gives a 1026 x 1824 window.
        getWindow().setLayout((int)(width*0.95),(int) (height*0.95));

        //___________ init jalderex_lib
        Jalderex_Lib.UI.init_without_action_bar(Activity_Divar_Ads_Choose_City.this);

        //___________ init jalderex_service_provider
        Jalderex_Service_Provider_Lib.init(getApplicationContext());

        //___________ set font
        Jalderex_Lib.UI.set_font((ViewGroup) Jalderex_Lib.curr_activity.findViewById(R.id.bg));

        // The picker sits inside the bmwp_ads_city container, under its child id np.
        np_city = (NumberPicker) findViewById(R.id.bmwp_ads_city).findViewById(R.id.np);

        //___________ load all city from server
        new Jalderex_Lib.Internet.Data_Request(new Request_Load_All_City(),Jalderex_Service_Provider_Lib.REQUEST_LOAD_ALL_CITY).request();

        Bundle bundle = getIntent().getExtras();
        final String param_action;
        if (bundle != null)
        {
            param_action = bundle.getString("key");
        }
        else
        {
            // Without extras the default is to open the ad list after choosing. Any value other
            // than "open", such as the "not-open" the edit form sends, finishes and returns to the
            // caller instead.
            param_action = "open";
        }

        Jalderex_Lib.curr_activity.findViewById(R.id.tv_btn_select_city).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The picker value is used as an index into arr_city, so both must come from the
                // same response. Until a response has come, there is nothing to choose.
                if (arr_city == null)
                {
                    return;
                }
                // The file is written before finish(), so a caller that rereads it in
                // onActivityResult sees the new city.
                Jalderex_Lib.IO.write_to_file(Jalderex_Service_Provider_Lib.FILE_ADS_CITY,arr_city[np_city.getValue()]);

                if (param_action.equals("open"))
                {
                    Jalderex_Lib.Android.open_activity(Activity_Divar_Ads.class);
                }
                else
                {
                    finish();
                }
            }
        });
    }

    //___________ _____________________________________[ request ]
    public static class Request_Load_All_City implements  Jalderex_Lib.OnTaskCompleted
    {

        public void onTaskCompleted(String response)
        {
            try
            {
                // The choice box is shown and the loading image hidden before parsing, so they
                // switch even if parsing then fails.
                Jalderex_Lib.curr_activity.findViewById(R.id.iv_ads_choose_city_box).setVisibility(View.VISIBLE);
                Jalderex_Lib.curr_activity.findViewById(R.id.iv_ads_choose_city_loading).setVisibility(View.GONE);

                // A city saved earlier is read only so the picker can start on it.
                String selected_city = null;
                if (Jalderex_Lib.IO.is_file_exsits(Jalderex_Service_Provider_Lib.FILE_ADS_CITY))
                {
                    selected_city = Jalderex_Lib.IO.read_from_file(Jalderex_Service_Provider_Lib.FILE_ADS_CITY);
                }

                ArrayList<String> arr_list = Jalderex_Lib.Json.decode(response);

                arr_city = new String[arr_list.size()];

                // -1 means no saved file or no name equal to the saved one; the picker then keeps
                // the position that init gives it.
                int selected_city_index = -1;
                for (int i=0;i<arr_list.size();i++)
                {
                    arr_city[i] = arr_list.get(i).trim();

                    // Names are compared after trimming, and if a name repeats, the last match
                    // wins.
                    if (selected_city != null && selected_city.equals(arr_city[i]))
                    {
                        selected_city_index = i;
                    }
                }

                //___________ create wheel picker for city
                Jalderex_Wheel_Picker.init(np_city, Jalderex_Lib.curr_activity.getResources().getColor(R.color.text), arr_city);

                // The saved index is applied only after init has given the picker its values from
                // arr_city.
                if (selected_city_index != -1)
                {
                    np_city.setValue(selected_city_index);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Jalderex_Lib.Android.echo_stack_trace(e);
                // The raw reply is kept in the log file, which helps when a malformed reply makes
                // the decode throw.
                Jalderex_Lib.Android.log_file(response);
            }
        }
    }
}
