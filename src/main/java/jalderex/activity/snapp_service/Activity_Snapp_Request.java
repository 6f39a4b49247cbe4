/*
 * Lets a signed-in user either place a service request on a map or, for any group other than
 * customer, view one existing request, move its status on and see a driving route to it. onCreate
 * picks the mode. Customers get the request form, which Request_Load_Data fills, and a save button
 * whose reply goes to Request_Response. Other groups get the info view, which Request_Info fills,
 * and a proceed button whose reply goes to Proceed_Response. The map arrives asynchronously:
 * onResume asks for it, and onMapReady stores it in the static mMap, places the marker and ends in
 * init_map, which attaches the customer long-press picker. State is shared through static fields,
 * and most view lookups go through Jalderex_Lib.curr_activity, so the static reply handlers expect
 * that activity to be this one.
 */
package jalderex.activity.snapp_service;

import android.Manifest;
import android.content.Context;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;

import jalderex.activity.R;
import jalderex.activity.user.Activity_User;
import jalderex.com.Jalderex_Lib;
import jalderex.com.Jalderex_Service_Provider_Lib;
import jalderex.com.GMapV2Direction;
import jalderex.com.GMapV2DirectionAsyncTask;
import jalderex.com.NavigationDrawerFragment;
import jalderex.com.jalderex_module.JalderexSupportMapFragment;
import jalderex.com.jalderex_module.Jalderex_Animation;
import jalderex.com.jalderex_module.Jalderex_Rounded_ImageView;
import jalderex.com.jalderex_module.Jalderex_Wheel_Picker;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;

/**
 * Implements OnMapReadyCallback so that setup_map_if_needed can pass this to getMapAsync. It
 * implements the drawer callback so that menu picks reach the shared library.
 */
public class Activity_Snapp_Request extends FragmentActivity implements OnMapReadyCallback, NavigationDrawerFragment.NavigationDrawerCallbacks {
    /**
     * Id of the request shown in the info view. It is -1 until init_info parses the "key" extra,
     * and it stays -1, and is sent as "-1", when the intent has no extras. Proceed_Response
     * reopens this activity with it.
     */
    public static int request_id = -1;

    /**
     * Chosen request type, 1 to 4, matching the rows rl_request_type_0 to _3 in order. In customer
     * mode it starts from the "key" extra. In the info view, Request_Info sets it from the reply
     * so that set_request_type ticks the stored type.
     */
    public static int request_type_id = 1;

    /**
     * Static so that the static reply classes and route can draw on the map; null until the first
     * onMapReady.
     */
    private static GoogleMap mMap = null;
    /**
     * The single marker whose position the save button sends; onMapReady, the long-press handler
     * and Request_Info each replace it.
     */
    private static Marker marker = null;

    /**
     * Guards init_map so that its set-up runs once per map. onCreate and onResume clear it because
     * each map callback ends in init_map.
     */
    private static boolean is_init_map = false;

    /**
     * Latitude (x) and longitude (y) of the request from Request_Info, used as the route end and
     * for the request marker.
     */
    private static double location_x = 0.0;
    private static double location_y = 0.0;

    /**
     * Date wheel. Its labels come from the server in Request_Load_Data, and date_values keeps them
     * so that the save click can turn the picked index back into text.
     */
    private static NumberPicker np_date = null;
    private static String[] date_values = null;

    /**
     * Hour wheel with 24 labels; its value is a 0-based index, so the hour is the index plus one.
     */
    private static NumberPicker np_time = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Forces the Persian locale on the default and on the base context's resources before
        // setContentView, so the layout and every getString below use the fa resources.
        Locale locale = new Locale("fa");
        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_snapp_request);

        // Library set-up runs before anything reads Jalderex_Lib.curr_activity, which the rest of
        // this class uses in place of this for view lookups.
        Jalderex_Lib.UI.init_without_action_bar(this);
        Jalderex_Service_Provider_Lib.init(getApplicationContext(), this);
        Jalderex_Service_Provider_Lib.menu_h_init();

        Jalderex_Lib.UI.set_font((ViewGroup) Jalderex_Lib.curr_activity.findViewById(R.id.bg));

        // The sign-in check comes after the layout is set. Returning right after finish keeps the
        // form code and the network requests from running for a signed-out user.
        if (!Jalderex_Lib.User.is_signin()) {
            Jalderex_Lib.Android.open_activity(Activity_User.class);
            finish();
            return;
        }
        // Cleared so that the init_map calls of this creation, including the one after onMapReady,
        // are not skipped.
        is_init_map = false;
        // Customers get the new-request form, and every other group gets the read-only view of one
        // request.
        if(Jalderex_Lib.User.get_user_group_id() == Jalderex_Service_Provider_Lib.PROJECT_CODE_CUSTOMER){
            init_request();
        }
        else{
            init_info();
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Drawer picks are handed on by position to the shared library's menu handler.
        Jalderex_Service_Provider_Lib.menu_v_click(position);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume asks for the map again. Because onMapReady ends in init_map, the flag is
        // cleared so that call is not skipped.
        is_init_map = false;
        setup_map_if_needed(true);
    }

    /**
     * In this mode the "key" extra carries a request id, parsed as an int.
     */
    private void init_info(){
        request_id = -1;
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            request_id = Integer.parseInt(extras.getString("key"));
        }

        // Asks for the request's details, and Request_Info fills the view when the reply comes.
        // Until then both forms stay hidden and the spinner turns.
        new Jalderex_Lib.Internet.Data_Request(
                new Request_Info(),
                Jalderex_Service_Provider_Lib.REQUEST_INFO,
                "" + request_id
        ).request();

        Jalderex_Lib.curr_activity.findViewById(R.id.ll_info_form).setVisibility(View.GONE);
        Jalderex_Lib.curr_activity.findViewById(R.id.ll_request_form).setVisibility(View.GONE);
        Jalderex_Lib.curr_activity.findViewById(R.id.iv_request_loading).setVisibility(View.VISIBLE);

        Jalderex_Animation.initRotation((ImageView) Jalderex_Lib.curr_activity.findViewById(R.id.iv_request_loading));
    }

    /**
     * Builds the customer form. The load request goes out first; its reply, handled by
     * Request_Load_Data, fills the address and the date wheel and shows the form. The init_map
     * call here usually finds no map on a fresh creation, so is_init_map stays false and the later
     * onMapReady completes the set-up.
     */
    private void init_request(){
        new Jalderex_Lib.Internet.Data_Request(
                new Request_Load_Data(),
                Jalderex_Service_Provider_Lib.REQUEST_LOAD_REQUEST
        ).request();

        Jalderex_Lib.curr_activity.findViewById(R.id.ll_info_form).setVisibility(View.GONE);
        Jalderex_Lib.curr_activity.findViewById(R.id.ll_request_form).setVisibility(View.GONE);
        Jalderex_Lib.curr_activity.findViewById(R.id.iv_request_loading).setVisibility(View.VISIBLE);

        init_map();

        /**
         * get passed type
         */
        request_type_id = 1;
        // Here the "key" extra holds the preselected type id rather than a request id; without
        // extras the type stays 1.
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            request_type_id = Integer.parseInt(extras.getString("key"));
        }
        // Ticks the row of the starting type before any click.
        set_request_type();
        /**
         * type click
         */
        Jalderex_Lib.curr_activity.findViewById(R.id.rl_request_type_0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request_type_id = 1;
                set_request_type();
            }
        });
        Jalderex_Lib.curr_activity.findViewById(R.id.rl_request_type_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request_type_id = 2;
                set_request_type();
            }
        });
        Jalderex_Lib.curr_activity.findViewById(R.id.rl_request_type_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request_type_id = 3;
                set_request_type();
            }
        });
        Jalderex_Lib.curr_activity.findViewById(R.id.rl_request_type_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request_type_id = 4;
                set_request_type();
            }
        });

        // The save click hides the form and shows the spinner. It then sends the type, the marker
        // coordinates, the date-and-hour text and the four text fields, and Request_Response shows
        // the outcome.
        TextView tv_save_request = (TextView) Jalderex_Lib.curr_activity.findViewById(R.id.tv_save_request);
        tv_save_request.setOnClickListener(null);
        tv_save_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without location permission, or before the map is ready, no marker has been put.
                if (marker == null) {
                    Jalderex_Lib.Android.echo(Jalderex_Lib.curr_activity.getApplicationContext().getResources().getString(R.string.error_choose_location));
                    return;
                }

                // The form stays hidden after the send because the reply handler moves on to the
                // history screen rather than showing it again.
                Jalderex_Lib.curr_activity.findViewById(R.id.iv_request_loading).setVisibility(View.VISIBLE);

                Jalderex_Lib.curr_activity.findViewById(R.id.ll_request_form).setVisibility(View.GONE);

                String address = ((EditText) Jalderex_Lib.curr_activity.findViewById(R.id.et_request_address)).getText().toString();
                String desc = ((EditText) Jalderex_Lib.curr_activity.findViewById(R.id.et_request_desc)).getText().toString();
                String price = ((EditText) Jalderex_Lib.curr_activity.findViewById(R.id.et_request_price)).getText().toString();
                String discount_code = ((EditText) Jalderex_Lib.curr_activity.findViewById(R.id.et_request_discount_code)).getText().toString();

                // The pickers hold 0-based indexes. np_date selects one of the seven labels from
                // Request_Load_Data, and np_time + 1 matches the shown hour label. For example,
                // picker value 8 shows hour 9 and sends "9". date_values is set before the form
                // is shown.
                new Jalderex_Lib.Internet.Data_Request(
                        new Request_Response(),
                        Jalderex_Service_Provider_Lib.REQUEST_SAVE_REQUEST,
                        "" + request_type_id,
                        "" + marker.getPosition().latitude,
                        "" + marker.getPosition().longitude,
                        date_values[np_date.getValue()] + " " + Jalderex_Lib.curr_activity.getApplicationContext().getResources().getString(R.string.hour) + " " + (np_time.getValue() + 1),
                        address,
                        desc,
                        price,
                        discount_code
                ).request();
            }
        });
        /**
         * Date Picker
         */
        np_date = (NumberPicker) findViewById(R.id.bmwp_date).findViewById(R.id.np);
        /**
         * Time Picker
         */
        np_time = (NumberPicker) findViewById(R.id.bmwp_time).findViewById(R.id.np);
        // Builds 24 labels, the hour word followed by 1 to 24 with no space, so index 0 shows hour
        // 1 and index 23 shows hour 24.
        String[] times = new String[24];
        for(int i = 1; i <= 24; i++){
            times[i - 1] = Jalderex_Lib.curr_activity.getApplicationContext().getResources().getString(R.string.hour) + i;
        }
        Jalderex_Wheel_Picker.init(np_time, times);
        /**
         * Number of workers
         */
        View worker_num_layout = findViewById(R.id.l_worker_num);
        // The worker-count stepper reads the shown number and keeps it between 1 and 10: at 10 a
        // plus click does nothing, and at 1 a minus click does nothing.
        TextView tv_inc_worker_num = (TextView) worker_num_layout.findViewById(R.id.tv_inc);
        TextView tv_dec_worker_num = (TextView) worker_num_layout.findViewById(R.id.tv_dec);
        final TextView tv_val_worker_num = (TextView) worker_num_layout.findViewById(R.id.tv_val);
        tv_inc_worker_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The displayed text is the only store of the count, so it must hold a plain
                // integer, including whatever the view starts with.
                int val = Integer.parseInt(tv_val_worker_num.getText().toString());
                if(val < 10){
                    val++;
                    tv_val_worker_num.setText(val + "");
                }
            }
        });
        tv_dec_worker_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int val = Integer.parseInt(tv_val_worker_num.getText().toString());
                if(val > 1){
                    val--;
                    tv_val_worker_num.setText(val + "");
                }
            }
        });
        /**
         * Number of hours
         */
        View hours_layout = findViewById(R.id.l_hour_val);
        // The same 1 to 10 clamp applies to the number of hours; for example, 3 becomes 4 on plus
        // and 2 on minus.
        TextView tv_inc_hour_val = (TextView) hours_layout.findViewById(R.id.tv_inc);
        TextView tv_dec_hour_val = (TextView) hours_layout.findViewById(R.id.tv_dec);
        final TextView tv_val_hour_val = (TextView) hours_layout.findViewById(R.id.tv_val);
        tv_inc_hour_val.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int val = Integer.parseInt(tv_val_hour_val.getText().toString());
                if(val < 10){
                    val++;
                    tv_val_hour_val.setText(val + "");
                }
            }
        });
        tv_dec_hour_val.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int val = Integer.parseInt(tv_val_hour_val.getText().toString());
                if(val > 1){
                    val--;
                    tv_val_hour_val.setText(val + "");
                }
            }
        });

        /**
         * check discount
         */
        TextView btn_check_discount_code = (TextView) Jalderex_Lib.curr_activity.findViewById(R.id.tv_check_discount_code);
        final TextView tv_discount_code_result = (TextView) Jalderex_Lib.curr_activity.findViewById(R.id.tv_discount_code_result);
        final EditText et_request_discount_code = (EditText) Jalderex_Lib.curr_activity.findViewById(R.id.et_request_discount_code);
        // The check shows the loading text at once. Request_Check_Discount_Code_Response later
        // replaces it with the verdict for the code typed at click time.
        btn_check_discount_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_discount_code_result.setText(Jalderex_Lib.curr_activity.getApplicationContext().getResources().getString(R.string.loading));
                new Jalderex_Lib.Internet.Data_Request(
                        new Request_Check_Discount_Code_Response(),
                        Jalderex_Service_Provider_Lib.REQUEST_CHECK_DISCOUNT_CODE,
                        et_request_discount_code.getText().toString()
                ).request();
            }
        });
    }

    /**
     * Shows exactly one tick. All four are hidden first, and then type ids 1 to 4 reveal the ticks
     * for rows 0 to 3; any other id leaves all of them hidden. It is static and looks views up
     * through curr_activity, so Request_Info can call it too.
     */
    public static void set_request_type(){
        View cb_type_0 = Jalderex_Lib.curr_activity.findViewById(R.id.iv_request_type_0_ok);
        View cb_type_1 = Jalderex_Lib.curr_activity.findViewById(R.id.iv_request_type_1_ok);
        View cb_type_2 = Jalderex_Lib.curr_activity.findViewById(R.id.iv_request_type_2_ok);
        View cb_type_3 = Jalderex_Lib.curr_activity.findViewById(R.id.iv_request_type_3_ok);

        cb_type_0.setVisibility(View.GONE);
        cb_type_1.setVisibility(View.GONE);
        cb_type_2.setVisibility(View.GONE);
        cb_type_3.setVisibility(View.GONE);

        switch(request_type_id){
            case 1: cb_type_0.setVisibility(View.VISIBLE); break;
            case 2: cb_type_1.setVisibility(View.VISIBLE); break;
            case 3: cb_type_2.setVisibility(View.VISIBLE); break;
            case 4: cb_type_3.setVisibility(View.VISIBLE); break;
        }
    }

    /**
     * Attaches the customer long-press picker to the current map. It is called both before the map
     * exists (from init_request and Request_Info) and after (from onMapReady), and only a call
     * that finds mMap set marks the work done.
     */
    private void init_map(){
        // The flag is set true once mMap exists, for every group.
        if(is_init_map)
            return;
        try {

            // getMapAsync calls onMapReady, which calls back into init_map once mMap is set, so the
            // map is asked for only while there is none, and that round trip ends there.
            if(mMap == null)
                setup_map_if_needed(true);
            // True only when a map is present, so a call made too early can be repeated later.
            is_init_map = mMap != null;

            if(Jalderex_Lib.User.get_user_group_id() == Jalderex_Service_Provider_Lib.PROJECT_CODE_CUSTOMER) {
                if (mMap != null) {
                    // A long press reverse-geocodes the pressed point and moves the marker there,
                    // which is how a customer picks a place other than their own position.
                    mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                        @Override
                        public void onMapLongClick(final LatLng latLng) {
                            final Geocoder geocoder = new Geocoder(Jalderex_Lib.curr_activity);
                            // The geocoder may wait on the network, so it runs off the main
                            // thread and the marker is put back on it.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    List<Address> addresses = null;
                                    try {
                                        // Asks for at most one address; an IOException leaves the
                                        // marker where it was.
                                        addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        return;
                                    }

                                    // no address found for this point
                                    if (addresses == null || addresses.isEmpty()) {
                                        return;
                                    }

                                    // Only the first result is used, and only its locality, as the
                                    // marker title; the marker's position is the pressed point,
                                    // not the address's.
                                    final Address address = addresses.get(0);

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // clear wipes every marker and polyline on the map, so
                                            // only the newly picked marker remains.
                                            mMap.clear();

                                            if (marker != null) {
                                                marker.remove();
                                                marker = null;
                                            }

                                            MarkerOptions option = new MarkerOptions()
                                                    .title(address.getLocality())
                                                    .position(new LatLng(latLng.latitude, latLng.longitude));

                                            marker = mMap.addMarker(option);
                                        }
                                    });
                                }
                            }).start();
                        }
                    });
                }
            }
        }
        catch (Exception e){
            // Any failure during set-up is printed and swallowed, and is_init_map keeps whatever
            // value it was already given.
            e.printStackTrace();
        }
    }

    /**
     * Starts an asynchronous map request that ends in onMapReady on this activity, and does
     * nothing when is_needed is false. The cast means Jalderex_Lib.curr_activity must be this
     * activity when it runs.
     */
    private void setup_map_if_needed(boolean is_needed) {
        if (is_needed) {
            ((SupportMapFragment) ((Activity_Snapp_Request) Jalderex_Lib.curr_activity).getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored before the permission check, so the map reference exists even while the rest
        // waits for permission.
        mMap = googleMap;
        // Without fine location, the permission is requested and nothing else happens on this
        // call. There is no marker, camera or long-press listener until a later onMapReady finds
        // the permission granted, such as the one each onResume triggers.
        if(!Jalderex_Lib.Android.Permission.has_permission(Manifest.permission.ACCESS_FINE_LOCATION)){
            Jalderex_Lib.Android.Permission.request_permission(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        else {
            if(mMap != null) {

                // get_user_location falls back to a fixed point when there is no last fix, so loc
                // is never null here.
                LatLng loc = get_user_location();

                mMap.setMyLocationEnabled(true);

                // For customers, the starting marker is the user's own position, which is what the
                // save button sends unless a long press moves it.
                if(Jalderex_Lib.User.get_user_group_id() == Jalderex_Service_Provider_Lib.PROJECT_CODE_CUSTOMER) {
                    // Each onMapReady puts the marker afresh, so the one before is taken off.
                    if (marker != null)
                        marker.remove();
                    marker = mMap.addMarker(new MarkerOptions().position(loc).title("Marker"));
                    // On an emulator the camera set-up is skipped, and with it the zoom controls,
                    // the location button and the scroll-touch handling.
                    if(!Jalderex_Lib.Android.is_emulator())
                        create_map_camera(loc);
                }
                else {

                    create_map_camera(loc);
                }

                // Runs now that mMap is set, so the flag gets set and, for customers, the
                // long-press picker is attached.
                init_map();
            }
        }
    }

    /**
     * Animates to loc and turns on the map controls. The touch listener on the custom map fragment
     * stops the surrounding scroll view from taking touches, so drags pan the map instead of
     * scrolling the page. This needs mMap to be set and R.id.bg to be a ScrollView.
     */
    private static void create_map_camera(LatLng loc){
        // Zoom 14 with a 60 degree tilt; the move animates over 3000 ms with no completion
        // callback.
        CameraPosition camera_position = CameraPosition.builder()
                .target(loc)
                .zoom(14)
                .tilt(60)
                .build();

        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(camera_position), 3000, null);

        mMap.setBuildingsEnabled(true);

        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);

        final ScrollView sv_page = (ScrollView) Jalderex_Lib.curr_activity.findViewById(R.id.bg);

        JalderexSupportMapFragment fragment = (JalderexSupportMapFragment) ((Activity_Snapp_Request) Jalderex_Lib.curr_activity).getSupportFragmentManager().findFragmentById(R.id.map);
        if (fragment != null) {
            fragment.setListener(new JalderexSupportMapFragment.OnTouchListener() {
                @Override
                public void onTouch() {
                    sv_page.requestDisallowInterceptTouchEvent(true);
                }
            });
        }
    }

    /**
     * Draws a route from src to dest. The async task fetches a directions document and posts it to
     * the handler, which turns it into a polyline of width 15 in the link colour.
     */
    protected static void route(LatLng src, LatLng dest, String mode) {
        // A Handler made with no looper argument is bound to the calling thread's looper, so route
        // must be called on a thread that has one, and the polyline is added on that same thread.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // msg.obj is cast to a DOM Document; any other object, or a failure reading
                    // it, lands in the catch and no line is drawn.
                    Document doc = (Document) msg.obj;
                    GMapV2Direction md = new GMapV2Direction();

                    ArrayList<LatLng> directionPoint = md.getDirection(doc);

                    PolylineOptions rectLine = new PolylineOptions().width(15).color(Jalderex_Lib.curr_activity.getResources().getColor(R.color.link));

                    // Points are added in the order returned, so the line runs along the route
                    // from src to dest.
                    for (int i = 0; i < directionPoint.size(); i++) {
                        rectLine.add(directionPoint.get(i));
                    }
                    mMap.addPolyline(rectLine);
                    String duration = md.getDurationText(doc);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        GMapV2DirectionAsyncTask asyncTask = new GMapV2DirectionAsyncTask(handler, src, dest, "driving");
        asyncTask.execute();
    }

    /**
     * Returns the best last known fix as a LatLng. When there is no fix, getLastKnownLocation
     * returns null and reading it throws, so the catch reports the error and returns a fixed
     * default point instead; callers never get null.
     */
    public static LatLng get_user_location(){
        LatLng user_location;
        try {
            LocationManager mgr = (LocationManager) Jalderex_Lib.curr_activity.getSystemService(Context.LOCATION_SERVICE);

            Criteria criteria = new Criteria();

            Location loc = getLastKnownLocation(mgr);

            user_location = new LatLng(loc.getLatitude(), loc.getLongitude());
        }
        catch (Exception e){
            e.printStackTrace();
            Jalderex_Lib.Android.echo_stack_trace(e);
            user_location = new LatLng(35.754228, 51.368205);
        }

        return user_location;
    }

    /**
     * Among the enabled providers, picks the last fix with the smallest accuracy radius; for
     * example, a 10 m fix beats a 50 m one. Providers with no fix are skipped. Without coarse
     * location permission, or with no fix anywhere, it returns null.
     */
    private static Location getLastKnownLocation(LocationManager mLocationManager) {

        if(Jalderex_Lib.Android.Permission.has_permission(Manifest.permission.ACCESS_COARSE_LOCATION)) {

            LocationManager location_manager = (LocationManager) Jalderex_Lib.curr_activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = location_manager.getProviders(true);
            Location bestLocation = null;
            for (String provider : providers) {
                Location l = location_manager.getLastKnownLocation(provider);
                if (l == null) {
                    continue;
                }
                if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = l;
                }
            }
            return bestLocation;
        }
        return null;
    }

    /**
     * Handles the reply to the proceed button. A trimmed "1" reopens this activity with
     * request_id, so the info view loads again with the new status; any other reply changes
     * nothing on screen.
     */
    public static class Proceed_Response implements Jalderex_Lib.OnTaskCompleted {
        @Override
        public void onTaskCompleted(String result) {
            try {
                result = result.trim();

                if(result.equals("1")){
                    Jalderex_Lib.Android.open_activity(
                            Activity_Snapp_Request.class,
                            request_id + ""
                    );
                }
            } catch (Exception e) {
                e.printStackTrace();
                Jalderex_Lib.Android.echo_stack_trace(e);
                Jalderex_Lib.Android.log_file(result);
            }
        }
    }

    /**
     * Fills the info view from a JSON reply decoded into a list of strings read by position.
     * Entries 1 to 10 are the id, status, type, profile image, nickname, cellphone, date and time,
     * price, description and address, and entries 11 and 12 are the coordinates. A missing entry
     * or a bad number jumps to the catch, which logs the reply.
     */
    public static class Request_Info implements Jalderex_Lib.OnTaskCompleted {
        @Override
        public void onTaskCompleted(String result) {
            try {
                // The form is shown before parsing, so a reply that fails part way still leaves
                // the fields set so far visible.
                Jalderex_Lib.curr_activity.findViewById(R.id.ll_info_form).setVisibility(View.VISIBLE);
                Jalderex_Lib.curr_activity.findViewById(R.id.iv_request_loading).setVisibility(View.GONE);

                ArrayList<String> temp = Jalderex_Lib.Json.decode(result);

                String status_code = temp.get(0);

                // This local, final copy of the id is used by the proceed click; it comes from the
                // reply, not from the static request_id.
                final int request_id = Integer.parseInt(temp.get(1));
                int request_stat_id = Integer.parseInt(temp.get(2));
                int type_id = Integer.parseInt(temp.get(3));
                String profile_image = temp.get(4);
                String nickname = temp.get(5);
                String cellphone = temp.get(6);
                String date_time = temp.get(7);
                String price = temp.get(8);
                String desc = temp.get(9);
                String address = temp.get(10);
                // Kept in static fields because the map callback below reads them after this
                // method has returned.
                location_x = Double.parseDouble(temp.get(11));
                location_y = Double.parseDouble(temp.get(12));

                // Copies the stored type into the shared field so that the tick rows show it.
                request_type_id = type_id;
                set_request_type();

                // Loads the user's picture, named "user-" plus the returned image name, into the
                // rounded image view.
                Jalderex_Lib.Internet.Image_Request.download(
                        "https://www.app-host.example/img/share/user/",
                        "user-" + profile_image,
                        (Jalderex_Rounded_ImageView)Jalderex_Lib.curr_activity.findViewById(R.id.iv_info_user_image)
                );

                /**
                 * Proceed
                 */
                TextView btn_proceed = (TextView) Jalderex_Lib.curr_activity.findViewById(R.id.tv_proceed);
                // The button is labelled with the status that follows the current one, and its
                // click asks the server to move the request on.
                btn_proceed.setText(Jalderex_Service_Provider_Lib.get_next_request_stat_name(request_stat_id));
                btn_proceed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new Jalderex_Lib.Internet.Data_Request(
                                new Proceed_Response(),
                                Jalderex_Service_Provider_Lib.REQUEST_PROCEED,
                                request_id + ""
                        ).request();
                    }
                });
                /**
                 * Request Stat
                 */
                ((TextView) Jalderex_Lib.curr_activity.findViewById(R.id.et_request_stat))
                        .setText(Activity_Snapp_History.get_request_stat_name(request_stat_id));
                /**
                 * Profile Nick Name
                 */
                ((TextView) Jalderex_Lib.curr_activity.findViewById(R.id.et_info_nickname)).setText(nickname);
                /**
                 * cellphone
                 */
                ((TextView) Jalderex_Lib.curr_activity.findViewById(R.id.et_info_cellphone)).setText("0" + cellphone);
                /**
                 * Date Time
                 */
                ((TextView) Jalderex_Lib.curr_activity.findViewById(R.id.et_info_date_time)).setText(date_time);
                /**
                 * Price
                 */
                ((TextView) Jalderex_Lib.curr_activity.findViewById(R.id.et_info_price)).setText(price);
                /**
                 * Desc
                 */
                ((TextView) Jalderex_Lib.curr_activity.findViewById(R.id.et_info_desc)).setText(desc);
                /**
                 * Address
                 */
                ((TextView) Jalderex_Lib.curr_activity.findViewById(R.id.et_info_address)).setText(address);
                /**
                 * map
                 */

                ((Activity_Snapp_Request)Jalderex_Lib.curr_activity).init_map();

                // With the details in place, the map is set up, and then a route is drawn from the
                // user's position (or the fallback point) to the request.
                route(
                        get_user_location(),
                        new LatLng(location_x, location_y),
                        ""
                );

                // The request location marker waits for the map, which may be ready only after
                // this reply.
                ((SupportMapFragment) ((Activity_Snapp_Request) Jalderex_Lib.curr_activity).getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        marker = googleMap.addMarker(new MarkerOptions().position(new LatLng(location_x, location_y)).title("Marker"));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                Jalderex_Lib.Android.echo_stack_trace(e);
                Jalderex_Lib.Android.log_file(result);
            }
        }
    }

    /**
     * Shows the verdict on a discount code. The invalid text is set first, so an empty reply, a
     * blank one or one that is not a whole number all leave it showing. A number such as "15"
     * becomes the valid message followed by " 15%".
     */
    public static class Request_Check_Discount_Code_Response implements Jalderex_Lib.OnTaskCompleted {
        @Override
        public void onTaskCompleted(String result) {
            try {
                TextView tv_discount_code_result = (TextView) Jalderex_Lib.curr_activity.findViewById(R.id.tv_discount_code_result);

                tv_discount_code_result.setText(Jalderex_Lib.curr_activity.getApplicationContext().getResources().getString(R.string.invalid_discount_code));

                if(result.isEmpty() || result.trim().isEmpty()) {
                    return;
                }

                int discount = Integer.parseInt(result.trim());

                tv_discount_code_result.setText(Jalderex_Lib.curr_activity.getApplicationContext().getResources().getString(R.string.has_valid) + " " + discount + "%");
            } catch (Exception e) {
                e.printStackTrace();
                Jalderex_Lib.Android.echo_stack_trace(e);
                Jalderex_Lib.Android.log_file(result);
            }
        }
    }
    /**
     * Reports whether the save succeeded, with a trimmed "1" meaning success, and opens the
     * history screen either way.
     */
    public static class Request_Response implements Jalderex_Lib.OnTaskCompleted {
        @Override
        public void onTaskCompleted(String result) {
            try {
                result = result.trim();

                if(result.equals("1")) {
                    Jalderex_Lib.Android.echo(
                            Jalderex_Lib.curr_activity.getApplicationContext().getResources().getString(R.string.request_success)
                    );
                }
                else
                    Jalderex_Lib.Android.echo(
                            Jalderex_Lib.curr_activity.getApplicationContext().getResources().getString(R.string.request_fail)
                    );

                Jalderex_Lib.Android.open_activity(Activity_Snapp_History.class);
            } catch (Exception e) {
                e.printStackTrace();
                Jalderex_Lib.Android.echo_stack_trace(e);
                Jalderex_Lib.Android.log_file(result);
            }
        }
    }


    /**
     * Fills the customer form from the load reply: entry 0 is the user's address and the next
     * NEXT_DAY_NUM_FOR_REQUEST entries are the date labels. The form is shown before parsing.
     * date_values is replaced with a new array on each reply, and the save click indexes it with
     * the date wheel's value.
     */
    public static class Request_Load_Data implements Jalderex_Lib.OnTaskCompleted {
        @Override
        public void onTaskCompleted(String result) {
            try {
                Jalderex_Lib.curr_activity.findViewById(R.id.ll_request_form).setVisibility(View.VISIBLE);
                Jalderex_Lib.curr_activity.findViewById(R.id.iv_request_loading).setVisibility(View.GONE);

                ArrayList<String> temp = Jalderex_Lib.Json.decode(result);

                date_values = new String[Jalderex_Service_Provider_Lib.NEXT_DAY_NUM_FOR_REQUEST];

                String user_address = temp.get(0).trim();

                // If the reply has fewer entries than expected, get throws, the catch logs the
                // reply and the date wheel is left unfilled.
                for(int i = 0; i < Jalderex_Service_Provider_Lib.NEXT_DAY_NUM_FOR_REQUEST; i++){
                    date_values[i] = temp.get(i + 1).trim();
                }

                Jalderex_Wheel_Picker.init(np_date, date_values);

                /**
                 * Address
                 */
                ((EditText) Jalderex_Lib.curr_activity.findViewById(R.id.et_request_address)).setText(user_address);
            } catch (Exception e) {
                e.printStackTrace();
                Jalderex_Lib.Android.echo_stack_trace(e);
                Jalderex_Lib.Android.log_file(result);
            }
        }
    }
}
