/*
 * Shows a single content page fetched by key. onCreate sets up the layout and shared helpers, init
 * puts the screen into a loading state, and a page request is sent whose reply goes to
 * Page_Response. Page_Response decodes the reply, hides the spinning loader and fills in the title
 * and body. Views are found through the shared Jalderex_Lib.curr_activity, which onResume and
 * onRestart point back at this activity, so a reply must arrive while this is still the current
 * screen.
 */
package jalderex.activity.com;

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
import jalderex.com.jalderex_module.Jalderex_Arc;
import jalderex.com.jalderex_module.Jalderex_Slideshow;

import java.util.ArrayList;

public class Activity_Page extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks
{
    @Override
    protected void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate ( savedInstanceState );
        setContentView ( R.layout.activity_page );
        Jalderex_Lib.UI.init_without_action_bar ( this , getSupportActionBar () );
        Jalderex_Service_Provider_Lib.init ( getApplicationContext () , this );
        Jalderex_Service_Provider_Lib.menu_h_init ();

        // This and later lookups go through Jalderex_Lib.curr_activity rather than this, so they
        // assume it already refers to this activity.
        Jalderex_Lib.UI.set_font ( ( ViewGroup ) Jalderex_Lib.curr_activity.findViewById ( R.id.bg ) );

        new Jalderex_Slideshow ();

        // init must run after setContentView and set_font so the views it looks up exist; it
        // leaves only the loader visible until a reply arrives.
        init ();


        // This defaults to empty so that an intent without the key skips the request. The loader
        // then keeps spinning and no content is shown.
        String key = "";
        Bundle bundle = getIntent ().getExtras ();
        if ( bundle != null ) key = bundle.getString ( "key" , "" );


        if ( ! key.isEmpty () )
            new Jalderex_Lib.Internet.Data_Request ( new Page_Response () , Jalderex_Service_Provider_Lib.REQUEST_PAGE , key ).request ();
    }

    @Override
    public void onNavigationDrawerItemSelected ( int position )
    {
        Jalderex_Service_Provider_Lib.menu_v_click ( position );
    }

    @Override
    public void onResume ()
    {
        super.onResume ();
        // Page_Response is static and holds no reference to this activity, so each return to this
        // screen must restore the shared pointer it reads.
        Jalderex_Lib.curr_activity = this;
    }

    @Override
    public void onRestart ()
    {
        super.onRestart ();
        Jalderex_Lib.curr_activity = this;
    }


    /**
     * Sets up the loading state: the loader image gets its rotation and is shown, while the arc
     * layout, title and body stay hidden until Page_Response reveals them.
     */
    private void init ()
    {
        ImageView tv_page_loading = ( ImageView ) Jalderex_Lib.curr_activity.findViewById ( R.id.tv_page_loading );
        Jalderex_Arc diagonalLayout = ( Jalderex_Arc ) Jalderex_Lib.curr_activity.findViewById ( R.id.diagonalLayout );
        TextView tv_page_title = ( TextView ) Jalderex_Lib.curr_activity.findViewById ( R.id.tv_page_title );
        TextView tv_page_body = ( TextView ) Jalderex_Lib.curr_activity.findViewById ( R.id.tv_page_body );


        Jalderex_Animation.initRotation ( tv_page_loading );
        tv_page_loading.setVisibility ( View.VISIBLE );
        diagonalLayout.setVisibility ( View.GONE );
        tv_page_title.setVisibility ( View.GONE );
        tv_page_body.setVisibility ( View.GONE );
    }



    public static class Page_Response implements Jalderex_Lib.OnTaskCompleted
    {
        @Override
        public void onTaskCompleted ( String result )
        {
            try
            {
                // The decoded list must hold the title at index 0 and the body at index 1. A
                // shorter list throws, the catch below logs the raw reply, and the screen keeps
                // showing the loader. Entries after index 1 are ignored.
                ArrayList < String > items = Jalderex_Lib.Json.decode ( result );
                String title = items.get ( 0 ).trim ();
                String body = items.get ( 1 ).trim ();
                ImageView tv_page_loading = ( ImageView ) Jalderex_Lib.curr_activity.findViewById ( R.id.tv_page_loading );
                Jalderex_Arc diagonalLayout = ( Jalderex_Arc ) Jalderex_Lib.curr_activity.findViewById ( R.id.diagonalLayout );
                TextView tv_page_title = ( TextView ) Jalderex_Lib.curr_activity.findViewById ( R.id.tv_page_title );
                TextView tv_page_body = ( TextView ) Jalderex_Lib.curr_activity.findViewById ( R.id.tv_page_body );

                tv_page_loading.setVisibility ( View.GONE );
                diagonalLayout.setVisibility ( View.VISIBLE );
                tv_page_title.setVisibility ( View.VISIBLE );
                tv_page_body.setVisibility ( View.VISIBLE );
                tv_page_title.setText ( title );
                tv_page_body.setText ( body );
            }
            catch ( Exception e )
            {
                e.printStackTrace ();
                Jalderex_Lib.Android.echo_stack_trace ( e );
                // The raw reply is written out so a response that failed to parse can be
                // inspected.
                Jalderex_Lib.Android.log_file ( result );
            }
        }
    }
}
