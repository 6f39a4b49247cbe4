/*
 * Shows a form for creating a new ad or editing an existing one, then uploads it with up to four
 * photos. Without a "key" extra the ad is new and its id stays -1. With one, the ad is fetched and
 * Response_Ads_View_Item fills the form. City and category come from chooser screens opened for a
 * result. The city returns through the shared city file and the category through a "key" extra,
 * and onActivityResult takes both in. Photo buttons store a code in wait_for_select_image before
 * starting the picker, and onActivityResult uses that code to route the result to the right image
 * slot. Save checks the required fields and sends one multipart request. The static response
 * handlers act on whatever Jalderex_Lib.curr_activity points to when the reply arrives.
 */
package jalderex.activity.divar_ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import jalderex.activity.R;
import jalderex.activity.user.Activity_User;
import jalderex.com.Jalderex_Lib;
import jalderex.com.Jalderex_Service_Provider_Lib;
import jalderex.com.jalderex_module.Jalderex_Rounded_ImageView;

import java.util.ArrayList;

public class Activity_Divar_Ads_Item_Edit extends Activity {

    //___________ VAR
    private static int        wait_for_select_image = -1;
    /**
     * These are the URIs of photos picked for slots 1 to 4, used as upload sources; null means no
     * new photo for that slot.
     */
    private static Uri        image_1_uri;
    private static Uri        image_2_uri;
    private static Uri        image_3_uri;
    private static Uri        image_4_uri;
    /**
     * Each flag is set to true when a pick result arrives for its slot.
     */
    private static boolean    image_1_changed;
    private static boolean    image_2_changed;
    private static boolean    image_3_changed;
    private static boolean    image_4_changed;
    private static String     city;
    /**
     * This stays -1 for a new ad and holds the server id of the ad being edited.
     */
    private static int        ads_item_id     = -1;
    private static int        ads_category_id = -1;

    //___________ RUNTIME
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //___________ window type
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //___________ set window size
        DisplayMetrics dm = getResources().getDisplayMetrics();
        double width = dm.widthPixels;
        double height = dm.heightPixels;

        //___________ content
        setContentView(R.layout.activity_divar_ads_item_edit);
        // The cast truncates, so a 1080 x 1920 screen gives a 1026 x 1824 window.
        getWindow().setLayout((int)(width*0.95),(int) (height*0.95));

        Jalderex_Lib.UI.init_without_action_bar(Activity_Divar_Ads_Item_Edit.this);

        //___________ init jalderex_service_provider
        Jalderex_Service_Provider_Lib.init(getApplicationContext());

        //___________ set font
        Jalderex_Lib.UI.set_font((ViewGroup) Jalderex_Lib.curr_activity.findViewById(R.id.bg));

        //___________ check signin user
        if (!Jalderex_Lib.User.is_signin())
        {
            Jalderex_Lib.Android.open_activity(Activity_User.class);
            finish();
            // The early return skips every listener and request below, since this instance is
            // already finishing.
            return;
        }

        //___________ ads item id
        ads_item_id = -1;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            // The "key" extra must hold a decimal integer string: "42" gives id 42, and a
            // non-numeric value throws here.
            ads_item_id = Integer.parseInt(bundle.getString("key"));
        }

        // The URIs are static and keep their values from an earlier form, so they are cleared
        // here. Otherwise a new ad could upload photos picked for a previous one.
        image_1_uri = null;
        image_2_uri = null;
        image_3_uri = null;
        image_4_uri = null;

        //___________ init upload percent
        Jalderex_Lib.curr_activity.findViewById(R.id.uploading_percent).setVisibility(View.GONE);

        //___________ new ads item (ads_item_id == -1)
        if (ads_item_id == -1)
        {
            // A new ad has nothing to load, so the form appears at once.
            Jalderex_Lib.curr_activity.findViewById(R.id.content).setVisibility(View.VISIBLE);
            Jalderex_Lib.curr_activity.findViewById(R.id.iv_ads_item_edit_loading).setVisibility(View.GONE);
        }
        else // edit (ads_item_id != -1)
        {
            // An edit hides the form until Response_Ads_View_Item shows it again.
            Jalderex_Lib.curr_activity.findViewById(R.id.content).setVisibility(View.GONE);
            Jalderex_Lib.curr_activity.findViewById(R.id.iv_ads_item_edit_loading).setVisibility(View.VISIBLE);

            // The id travels as a string parameter of the view request.
            new Jalderex_Lib.Internet.Data_Request(new Response_Ads_View_Item(),Jalderex_Service_Provider_Lib.REQUEST_ADS_VIEW_ITEM,"" + ads_item_id).request();
        }

        //___________ load city from file
        load_city_from_file();

        //___________ show city picker
        Jalderex_Lib.curr_activity.findViewById(R.id.tv_ads_city).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The chooser finishes instead of opening the ad list when its "key" extra is not
                // "open". It writes the chosen city to the file, and onActivityResult rereads it
                // through load_city_from_file.
                Jalderex_Lib.Android.open_activity(Activity_Divar_Ads_Choose_City.class,"not-open",false,true);
            }
        });

        //___________ create category select action
        Jalderex_Lib.curr_activity.findViewById(R.id.tv_ads_category).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // onActivityResult copies the "key" extra of the returned data into the category
                // field.
                Jalderex_Lib.Android.open_activity(Activity_Divar_Ads_Choose_Category.class,"not-open",false,true);
            }
        });

        //___________ handle action for image_1 tv
        try
        {
            TextView tv_from_camera = (TextView) Jalderex_Lib.curr_activity.findViewById(R.id.tv_ads_image_1_from_camera);
            TextView tv_from_gallery = (TextView) Jalderex_Lib.curr_activity.findViewById(R.id.tv_ads_image_1_from_gallery);

            tv_from_camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Camera codes 1, 3, 5 and 7 and gallery codes 2, 4, 6 and 8 mark slots 1 to
                    // 4. They are set before the picker starts, because onActivityResult reads
                    // them when the result comes back.
                    wait_for_select_image = 1;
                    Jalderex_Lib.Photo_Picker.select_image_from_camera();
                }
            });

            tv_from_gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    wait_for_select_image = 2;
                    Jalderex_Lib.Photo_Picker.select_image_from_gallery();
                }
            });

            //___________ handle action for image_2 tv
            TextView tv_2_from_camera = (TextView) Jalderex_Lib.curr_activity.findViewById(R.id.tv_ads_image_2_from_camera);
            TextView tv_2_from_gallery = (TextView) Jalderex_Lib.curr_activity.findViewById(R.id.tv_ads_image_2_from_gallery);

            tv_2_from_camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    wait_for_select_image = 3;
                    Jalderex_Lib.Photo_Picker.select_image_from_camera();
                }
            });

            tv_2_from_gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    wait_for_select_image = 4;
                    Jalderex_Lib.Photo_Picker.select_image_from_gallery();
                }
            });

            //___________ handle action for image_3 tv
            TextView tv_3_from_camera = (TextView) Jalderex_Lib.curr_activity.findViewById(R.id.tv_ads_image_3_from_camera);
            TextView tv_3_from_gallery = (TextView) Jalderex_Lib.curr_activity.findViewById(R.id.tv_ads_image_3_from_gallery);

            tv_3_from_camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    wait_for_select_image = 5;
                    Jalderex_Lib.Photo_Picker.select_image_from_camera();
                }
            });

            tv_3_from_gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    wait_for_select_image = 6;
                    Jalderex_Lib.Photo_Picker.select_image_from_gallery();
                }
            });

            //___________ handle action for image_4 tv
            TextView tv_4_from_camera = (TextView) Jalderex_Lib.curr_activity.findViewById(R.id.tv_ads_image_4_from_camera);
            TextView tv_4_from_gallery = (TextView) Jalderex_Lib.curr_activity.findViewById(R.id.tv_ads_image_4_from_gallery);

            tv_4_from_camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    wait_for_select_image = 7;
                    Jalderex_Lib.Photo_Picker.select_image_from_camera();
                }
            });

            tv_4_from_gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    wait_for_select_image = 8;
                    Jalderex_Lib.Photo_Picker.select_image_from_gallery();
                }
            });
        }
        catch (Exception e)
        {
            // A missing view in any slot's lookup stops wiring the remaining photo buttons, and
            // the error is shown instead.
            e.printStackTrace();
            Jalderex_Lib.Android.echo_stack_trace(e);
        }

        //___________ create delete button click action
        Jalderex_Lib.curr_activity.findViewById(R.id.tv_delete_ads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current ads_item_id is sent, and the reply is handled by
                // Response_Ads_Delete.
                new Jalderex_Lib.Internet.Data_Request(new Response_Ads_Delete(),Jalderex_Service_Provider_Lib.REQUEST_ADS_DELETE,"" + ads_item_id).request();
            }
        });

        //___________ create save button click action
        Jalderex_Lib.curr_activity.findViewById(R.id.tv_save_ads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    //___________ check fields
                    if (((TextView) Jalderex_Lib.curr_activity.findViewById(R.id.tv_ads_category)).getText().toString().equals("")) {
                        Jalderex_Lib.Android.echo(Jalderex_Lib.curr_activity.getApplicationContext().getResources().getString(R.string.error_choose_category));
                        return;
                    }

                    if (((EditText) Jalderex_Lib.curr_activity.findViewById(R.id.et_ads_title)).getText().toString().equals("")) {
                        Jalderex_Lib.Android.echo(Jalderex_Lib.curr_activity.getApplicationContext().getResources().getString(R.string.error_fill_title));
                        return;
                    }

                    if (((EditText) Jalderex_Lib.curr_activity.findViewById(R.id.et_ads_body)).getText().toString().equals("")) {
                        Jalderex_Lib.Android.echo(Jalderex_Lib.curr_activity.getApplicationContext().getResources().getString(R.string.error_fill_desc));
                        return;
                    }

                    if (((EditText) Jalderex_Lib.curr_activity.findViewById(R.id.et_ads_cellphone)).getText().toString().equals("")) {
                        Jalderex_Lib.Android.echo(Jalderex_Lib.curr_activity.getApplicationContext().getResources().getString(R.string.error_fill_cellphone));
                        return;
                    }

                    //___________ show loading progressbar
                    Jalderex_Lib.curr_activity.findViewById(R.id.content).setVisibility(View.GONE);
                    Jalderex_Lib.curr_activity.findViewById(R.id.iv_ads_item_edit_loading).setVisibility(View.VISIBLE);
                    Jalderex_Lib.curr_activity.findViewById(R.id.uploading_percent).setVisibility(View.VISIBLE);
                    //___________ upload image and data to the server
                    new Jalderex_Lib.Internet.Data_Request_Ex(new Response_Ads_Save()).add_param_data("param0",Jalderex_Service_Provider_Lib.REQUEST_ADS_SAVE)
                            .add_param_data("param1",""+ads_item_id)
                            .add_param_data("param2",((TextView) Jalderex_Lib.curr_activity.findViewById(R.id.tv_ads_city)).getText().toString())
                            .add_param_data("param3",((TextView) Jalderex_Lib.curr_activity.findViewById(R.id.tv_ads_category)).getText().toString())
                            .add_param_data("param4",((TextView) Jalderex_Lib.curr_activity.findViewById(R.id.et_ads_title)).getText().toString())
                            .add_param_data("param5",((TextView) Jalderex_Lib.curr_activity.findViewById(R.id.et_ads_body)).getText().toString())
                            .add_param_data("param6",((TextView) Jalderex_Lib.curr_activity.findViewById(R.id.et_ads_cellphone)).getText().toString())
                            .add_param_data("param7",((TextView) Jalderex_Lib.curr_activity.findViewById(R.id.et_ads_price)).getText().toString())
                            .add_param_file("img0",image_1_uri == null ? "" : Jalderex_Lib.Uri_Util.getPath(getApplicationContext(),image_1_uri))
                            .add_param_file("img1",image_2_uri == null ? "" : Jalderex_Lib.Uri_Util.getPath(getApplicationContext(),image_2_uri))
                            .add_param_file("img2",image_3_uri == null ? "" : Jalderex_Lib.Uri_Util.getPath(getApplicationContext(),image_3_uri))
                            .add_param_file("img3",image_4_uri == null ? "" : Jalderex_Lib.Uri_Util.getPath(getApplicationContext(),image_4_uri))
                            .request();
                }
                catch (Exception e)
                {
                    // Any exception while reading the fields or building the request, such as a
                    // failed path lookup, brings the form back with the failure message.
                    Log.d("Jalderex Error",e.getMessage());
                    e.printStackTrace();
                    show_save_failed();
                }
            }
        });
    }

    /**
     * Shows the form again, without the loading indicator, after a save that did not go through,
     * and tells the user.
     */
    private static void show_save_failed()
    {
        Jalderex_Lib.curr_activity.findViewById(R.id.content).setVisibility(View.VISIBLE);
        Jalderex_Lib.curr_activity.findViewById(R.id.iv_ads_item_edit_loading).setVisibility(View.GONE);
        Jalderex_Lib.curr_activity.findViewById(R.id.uploading_percent).setVisibility(View.GONE);
        Jalderex_Lib.Android.echo(Jalderex_Lib.curr_activity.getApplicationContext().getResources().getString(R.string.ads_save_fail));
    }

    //___________ ____________________________________[ city ]
    private void load_city_from_file()
    {
        //___________ load city from file
        if (Jalderex_Lib.IO.is_file_exsits(Jalderex_Service_Provider_Lib.FILE_ADS_CITY))
        {
            // The file holds the last city chosen in the city chooser. If the file is missing,
            // tv_ads_city keeps its current text, which is then sent as param2.
            city = Jalderex_Lib.IO.read_from_file(Jalderex_Service_Provider_Lib.FILE_ADS_CITY);
            ((TextView)Jalderex_Lib.curr_activity.findViewById(R.id.tv_ads_city)).setText(city);
        }
    }

    //___________ ____________________________________[ image ]
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A pending photo pick is checked before the chooser result.
        if (wait_for_select_image != -1)
        {
            Jalderex_Rounded_ImageView imgView = null;
            // The codes pair up by slot, for example 3 from the camera and 4 from the gallery both
            // fill image 2.
            switch (wait_for_select_image)
            {
                case 1:
                case 2:
                    image_1_changed = true;
                    imgView = (Jalderex_Rounded_ImageView) Jalderex_Lib.curr_activity.findViewById(R.id.iv_ads_image_1);
                    // The URI returned by the helper is kept as the upload source for this slot at
                    // save time.
                    image_1_uri     = Jalderex_Lib.Photo_Picker.set_image_for_image_view(imgView,requestCode,resultCode,data);
                    break;
                case 3:
                case 4:
                    image_2_changed = true;
                    imgView = (Jalderex_Rounded_ImageView) Jalderex_Lib.curr_activity.findViewById(R.id.iv_ads_image_2);
                    image_2_uri     = Jalderex_Lib.Photo_Picker.set_image_for_image_view(imgView,requestCode,resultCode,data);
                    break;
                case 5:
                case 6:
                    image_3_changed = true;
                    imgView = (Jalderex_Rounded_ImageView) Jalderex_Lib.curr_activity.findViewById(R.id.iv_ads_image_3);
                    image_3_uri     = Jalderex_Lib.Photo_Picker.set_image_for_image_view(imgView,requestCode,resultCode,data);
                    break;
                case 7:
                case 8:
                    image_4_changed = true;
                    imgView = (Jalderex_Rounded_ImageView) Jalderex_Lib.curr_activity.findViewById(R.id.iv_ads_image_4);
                    image_4_uri     = Jalderex_Lib.Photo_Picker.set_image_for_image_view(imgView,requestCode,resultCode,data);
                    break;
            }

            Jalderex_Lib.Photo_Picker.set_image_for_image_view(imgView,requestCode,resultCode,data);
            // Clearing the code lets the next result reach the chooser branch below.
            wait_for_select_image = -1;
        }
        //___________ wait for select category
        else if (requestCode == Jalderex_Lib.Android.Open_Activity.REQUEST_CODE_FOR_RESULT)
        {
            // Jalderex_Lib.curr_activity is pointed back at this form before the lookups below,
            // which all go through it.
            Jalderex_Lib.curr_activity = this;
            // The city comes back through the shared file and not through the returned intent, so
            // it is reread here.
            load_city_from_file();

            if(data != null)
            {
                Bundle bundle = data.getExtras();
                if (bundle != null)
                {
                    // The category chooser returns the category name itself, which is later sent
                    // as param3.
                    String category      = bundle.getString("key");
                    ((TextView)Jalderex_Lib.curr_activity.findViewById(R.id.tv_ads_category)).setText(category);
                }
            }
        }
    }

    //___________ _____________________________________[ response ]
    public static class Response_Ads_View_Item implements  Jalderex_Lib.OnTaskCompleted
    {
        /**
         * The reply decodes to a positional list of at least 11 entries. Index 0 is the item id, 4
         * the category, 5 the cellphone put in the form, 6 the title, 7 the body and 8 the price.
         * A shorter list or a non-numeric id at 0 or 1 throws, and the catch logs the raw reply.
         */
        public void onTaskCompleted(String response)
        {
            try
            {
                //___________ hide loading progressbar
                Jalderex_Lib.curr_activity.findViewById(R.id.content).setVisibility(View.VISIBLE);
                Jalderex_Lib.curr_activity.findViewById(R.id.iv_ads_item_edit_loading).setVisibility(View.GONE);

                ArrayList<String> arr_list = Jalderex_Lib.Json.decode(response);

                int    item_id     = Integer.parseInt(arr_list.get(0).trim());
                int    category_id = Integer.parseInt(arr_list.get(1).trim());
                String cellphone   = arr_list.get(2).trim();
                String image_1     = arr_list.get(3).trim();
                String category    = arr_list.get(4).trim();
                String cellphone_2 = arr_list.get(5).trim();
                String title       = arr_list.get(6).trim();
                String body        = arr_list.get(7).trim();
                String price       = arr_list.get(8).trim();
                boolean active     = arr_list.get(9).trim().equals("1");
                String create_date = arr_list.get(10).trim();


                //___________ init data with loaded array list
                ((TextView)Jalderex_Lib.curr_activity.findViewById(R.id.tv_ads_category)).setText(category);
                ((TextView)Jalderex_Lib.curr_activity.findViewById(R.id.et_ads_title)).setText(title);
                ((TextView)Jalderex_Lib.curr_activity.findViewById(R.id.et_ads_body)).setText(body);
                ((TextView)Jalderex_Lib.curr_activity.findViewById(R.id.et_ads_cellphone)).setText(cellphone_2);
                ((TextView)Jalderex_Lib.curr_activity.findViewById(R.id.et_ads_price)).setText(price);

                //___________ download current returned photos
                Jalderex_Rounded_ImageView iv;

                iv = (Jalderex_Rounded_ImageView) Jalderex_Lib.curr_activity.findViewById(R.id.iv_ads_image_1);
                // Each photo is looked up under one base path with the name "img_<slot>-<item id>"
                // and extension jpg. For example, item 42, slot 3 is "img_3-42", with
                // R.drawable.nophoto passed in as well.
                Jalderex_Lib.Internet.Image_Request.download("https://www.ads-server.example/img/share/ads_item/", "img_1-" + item_id, iv, true, R.drawable.nophoto, "jpg");

                iv = (Jalderex_Rounded_ImageView) Jalderex_Lib.curr_activity.findViewById(R.id.iv_ads_image_2);
                Jalderex_Lib.Internet.Image_Request.download("https://www.ads-server.example/img/share/ads_item/", "img_2-" + item_id, iv, true, R.drawable.nophoto, "jpg");

                iv = (Jalderex_Rounded_ImageView) Jalderex_Lib.curr_activity.findViewById(R.id.iv_ads_image_3);
                Jalderex_Lib.Internet.Image_Request.download("https://www.ads-server.example/img/share/ads_item/", "img_3-" + item_id, iv, true, R.drawable.nophoto, "jpg");

                iv = (Jalderex_Rounded_ImageView) Jalderex_Lib.curr_activity.findViewById(R.id.iv_ads_image_4);
                Jalderex_Lib.Internet.Image_Request.download("https://www.ads-server.example/img/share/ads_item/", "img_4-" + item_id, iv, true, R.drawable.nophoto, "jpg");
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Jalderex_Lib.Android.echo_stack_trace(e);
                Jalderex_Lib.Android.log_file(response);
            }
        }
    }

    //___________ _____________________________________[ response ]
    public static class Response_Ads_Save implements  Jalderex_Lib.OnTaskCompleted
    {
        public void onTaskCompleted(String response)
        {
            try
            {
                Log.d(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>", "Response_Ads_Save : " + response);

                // Only a trimmed "1" counts as success. The form then closes and the user's ad
                // list opens. Any other reply shows the form again with a message.
                if (response.trim().equals("1"))
                {
                    // The form closes first and the user's ad list opens after it.
                    Jalderex_Lib.curr_activity.finish();
                    Jalderex_Lib.Android.open_activity(Activity_Divar_Ads_User_List.class,null,false,true);
                }
                else
                {
                    show_save_failed();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Jalderex_Lib.Android.echo_stack_trace(e);
                Jalderex_Lib.Android.log_file(response);
            }
        }
    }

    //___________ _____________________________________[ response ]
    public static class Response_Ads_Delete implements  Jalderex_Lib.OnTaskCompleted
    {
        public void onTaskCompleted(String response)
        {
            try
            {
                // Only a trimmed "1" acts. Any other reply leaves the form as it is and shows no
                // message.
                if (response.trim().equals("1"))
                {
                    Jalderex_Lib.curr_activity.finish();
                    Jalderex_Lib.Android.open_activity(Activity_Divar_Ads_User_List.class,null,false,true);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Jalderex_Lib.Android.echo_stack_trace(e);
                Jalderex_Lib.Android.log_file(response);
            }
        }
    }
}
