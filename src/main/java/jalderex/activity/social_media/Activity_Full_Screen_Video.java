/*
 * Plays one video full screen. onCreate builds a VideoView with a media controller and a spinning
 * loading icon, splits the "key" extra into an id and a relative path, and starts a download that
 * is tied to the VideoView. When the download completes, Response_Video hides the loading icon and
 * shows the video view. It finds both views through Jalderex_Lib.curr_activity, so it acts on
 * whichever screen is current at that moment.
 */
package jalderex.activity.social_media;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import jalderex.activity.R;
import jalderex.com.Jalderex_Lib;
import jalderex.com.Jalderex_Service_Provider_Lib;
import jalderex.com.NavigationDrawerFragment;
import jalderex.com.jalderex_module.Jalderex_Animation;

public class Activity_Full_Screen_Video extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {
    public static String title;
    public static Uri mUri;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_video);

        Jalderex_Lib.UI.init_without_action_bar (this,getSupportActionBar ());
        Jalderex_Service_Provider_Lib.init (getApplicationContext(),this);
        {
            Jalderex_Lib.UI.set_font((ViewGroup) Jalderex_Lib.curr_activity.findViewById(R.id.bg));

            // The icon spins until Response_Video hides it.
            Jalderex_Animation.initRotation((ImageView) findViewById(R.id.iv_loading));
            // Hides the status bar for this window.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            Jalderex_Lib.curr_activity.findViewById(R.id.bg).setBackgroundColor(getResources().getColor(R.color.transparent));


            VideoView video_view = (VideoView) findViewById(R.id.vv_full_screen);


            // Uses curr_activity as the context, which is this activity after the init calls
            // above.
            MediaController mediaController = new MediaController(Jalderex_Lib.curr_activity);
            mediaController.setAnchorView(video_view);
            mediaController.setVisibility(View.VISIBLE);

            video_view.setMediaController(mediaController);

            // Without extras, no download starts and the loading icon keeps spinning.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                {
                    // key has the form "<id>-<relative path>"
                    String[]key_parts=extras.getString("key").trim().split("-", 2);

                    // For example, "7-mov/share/app_album_video/" gives id 7 and file
                    // "mov/share/app_album_video/". The path may hold '-' itself, and a
                    // non-numeric id throws NumberFormatException.
                    int id=Integer.parseInt(key_parts[0].trim());

                    String path=key_parts[1].trim();

                    // The file name is "movie-" plus the parsed id, and the VideoView is passed in
                    // so the download can be tied to it.
                    Jalderex_Lib.Internet.Video_Request.download(new Response_Video(),"https://www.app-media.example/"+path, "movie-" + id, video_view, true);
                }
            }
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        Jalderex_Service_Provider_Lib.menu_v_click(position);
    }

    /**
     * Runs when the video download finishes.
     */
    public static class Response_Video implements Jalderex_Lib.OnTaskCompleted {
        @Override
        public void onTaskCompleted(String response) {
            // If curr_activity is another screen without these views, findViewById returns null
            // and setVisibility throws; the catch then logs the stack trace and the response.
            try {
                Jalderex_Lib.curr_activity.findViewById(R.id.iv_loading).setVisibility(View.GONE);
                Jalderex_Lib.curr_activity.findViewById(R.id.vv_full_screen).setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ex.printStackTrace();
                Jalderex_Lib.Android.echo_stack_trace(ex);
                Jalderex_Lib.Android.log_file(response);
            }
        }

    }
}
