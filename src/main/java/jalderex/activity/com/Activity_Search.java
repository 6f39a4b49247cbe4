/*
 * Runs a text search and lists the results as tappable cards. onCreate wires the search button,
 * which clears earlier results, shows the loader, closes the keyboard and, for a non-blank query,
 * sends a search request whose reply goes to Respones_Search. Respones_Search decodes a flat list
 * of strings, four per result, and builds a right-to-left card for each one with a title, an
 * optional subtitle and a thumbnail chosen by type. Tapping a card opens the matching product,
 * category or news screen. All view lookups go through the shared Jalderex_Lib.curr_activity,
 * which the lifecycle methods reset to this activity.
 */
package jalderex.activity.com;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.LayoutDirection;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalderex.activity.R;
import jalderex.activity.news.Activity_News_Item_View;
import jalderex.activity.shopping.Activity_Shop_Category;
import jalderex.activity.shopping.Activity_Shop_Product;
import jalderex.com.Jalderex_Lib;
import jalderex.com.Jalderex_Service_Provider_Lib;
import jalderex.com.NavigationDrawerFragment;
import jalderex.com.jalderex_module.Jalderex_Animation;

import java.util.ArrayList;

public class Activity_Search extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks
{
    @Override
    protected void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate ( savedInstanceState );
        setContentView ( R.layout.activity_search );
        Jalderex_Lib.UI.init_without_action_bar ( this , getSupportActionBar () );
        Jalderex_Service_Provider_Lib.init ( getApplicationContext () , this );
        Jalderex_Service_Provider_Lib.menu_h_init ();

        Jalderex_Lib.UI.set_font ( ( ViewGroup ) Jalderex_Lib.curr_activity.findViewById ( R.id.bg ) );


        final EditText et_search_query = ( EditText ) Jalderex_Lib.curr_activity.findViewById ( R.id.et_search_query );

        // The loader starts hidden and gets its rotation only once, here; each search click only
        // toggles its visibility.
        Jalderex_Lib.curr_activity.findViewById ( R.id.iv_loading ).setVisibility ( View.GONE );
        Jalderex_Animation.initRotation ( ( ImageView ) Jalderex_Lib.curr_activity.findViewById ( R.id.iv_loading ) );
        Jalderex_Lib.curr_activity.findViewById ( R.id.tv_btn_search ).setOnClickListener ( new View.OnClickListener ()
        {
            @Override
            public void onClick ( View v )
            {
                ( ( LinearLayout ) Jalderex_Lib.curr_activity.findViewById ( R.id.ll_search_result ) ).removeAllViews ();
                // The previous results were removed just above, so each search starts from an
                // empty list; the loader stays visible until Respones_Search hides it.
                Jalderex_Lib.curr_activity.findViewById ( R.id.iv_loading ).setVisibility ( View.VISIBLE );
                Jalderex_Lib.Android.close_keyboard ();


                String query = et_search_query.getText ().toString ();

                // The blank check uses the trimmed text, so a query of only spaces sends nothing.
                // A non-blank query is sent untrimmed, e.g. " shoes " keeps its spaces.
                if ( ! query.trim ().isEmpty () )
                    new Jalderex_Lib.Internet.Data_Request ( new Respones_Search () , Jalderex_Service_Provider_Lib.REQUEST_SEARCH , query ).request ();
            }
        } );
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
        // Respones_Search is static and reads curr_activity, so every way back to this screen
        // resets it, including the return from a screen opened for a result.
        Jalderex_Lib.curr_activity = this;
    }

    @Override
    public void onRestart ()
    {
        super.onRestart ();
        Jalderex_Lib.curr_activity = this;
    }

    @Override
    protected void onActivityResult ( int requestCode , int resultCode , Intent data )
    {
        super.onActivityResult ( requestCode , resultCode , data );
        Jalderex_Lib.curr_activity = this;
    }


    /**
     * Handles the search reply on the shared current activity. It hides the loader, then shows
     * either one no-result line or one card per result, and applies the app font to the new views.
     */
    public static class Respones_Search implements Jalderex_Lib.OnTaskCompleted
    {
        @Override
        public void onTaskCompleted ( String result )
        {
            try
            {
                Jalderex_Lib.curr_activity.findViewById ( R.id.iv_loading ).setVisibility ( View.GONE );

                ArrayList < String > items = Jalderex_Lib.Json.decode ( result );

                Context context = Jalderex_Lib.curr_activity.getApplicationContext ();
                // Spacing is fixed in dp and converted once per reply, so every card uses the same
                // pixel sizes: paddings of 1, 4 and 5 dp, margins of 10 and 11 dp, and an 80 dp
                // square thumbnail.
                int padding_s = Jalderex_Lib.Android.dp_to_px ( 1 , context );
                int padding_m = Jalderex_Lib.Android.dp_to_px ( 4 , context );
                int padding_l = Jalderex_Lib.Android.dp_to_px ( 5 , context );
                int margin_s = Jalderex_Lib.Android.dp_to_px ( 10 , context );
                int margin_m = Jalderex_Lib.Android.dp_to_px ( 11 , context );
                int image_size = Jalderex_Lib.Android.dp_to_px ( 80 , context );


                int default_text_color = Jalderex_Lib.curr_activity.getResources ().getColor ( R.color.text );
                int lite_text_color = Jalderex_Lib.curr_activity.getResources ().getColor ( R.color.text_lite );


                LinearLayout ll_search_result = ( ( LinearLayout ) ( Jalderex_Lib.curr_activity.findViewById ( R.id.ll_search_result ) ) );
                RelativeLayout rl;
                LinearLayout ll;

                TextView tv_title;
                TextView tv_subtitle;
                ImageView iv_image;


                // A null or empty decoded list shows a single line with the no-result string
                // instead of cards, then returns early.
                if ( items == null || items.size () == 0 )
                {
                    tv_title = new TextView ( context );
                    tv_title.setText ( Jalderex_Lib.curr_activity.getResources ().getString ( R.string.search_no_result ) );
                    tv_title.setPadding ( 0 , padding_s , 0 , padding_s );
                    tv_title.setTextSize ( TypedValue.COMPLEX_UNIT_SP , 14 );
                    tv_title.setTextColor ( default_text_color );
                    tv_title.setGravity ( Gravity.TOP | Gravity.RIGHT );

                    LinearLayout.LayoutParams tv_title_params = new LinearLayout.LayoutParams ( ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT );
                    tv_title_params.gravity = Gravity.TOP | Gravity.RIGHT;
                    tv_title_params.weight = 1.0f;
                    tv_title.setLayoutParams ( tv_title_params );

                    ll_search_result.addView ( tv_title );

                    // set_font runs after the view is added because the call in onCreate only
                    // reached the views that existed at that time.
                    Jalderex_Lib.UI.set_font ( ( ViewGroup ) Jalderex_Lib.curr_activity.findViewById ( R.id.ll_search_result ) );
                    return;
                }

                // each result takes four entries: type, id, title, subtitle
                for ( int i = 0 ; i < items.size () ; )
                {
                    // The index advances inside the body, four steps per pass. A list whose length
                    // is not a multiple of four runs past the end and throws into the catch below.
                    // Example: ["News","12","A","B","Shop_Product","7","C",""] gives two cards,
                    // and the second has no subtitle.
                    final String type = items.get ( i++ );
                    // The id must be an integer string. Anything else throws
                    // NumberFormatException, which stops the build at that result and leaves the
                    // cards already added.
                    final int search_item_id = Integer.parseInt ( items.get ( i++ ) );
                    String title = items.get ( i++ );
                    String subtitle = items.get ( i++ );


                    // Each card is a padded, right-to-left relative layout that holds a vertical
                    // text column aligned right and a thumbnail aligned left.
                    rl = new RelativeLayout ( context );
                    rl.setPadding ( padding_l , padding_l , padding_l , padding_l );
                    rl.setBackgroundDrawable ( Jalderex_Lib.curr_activity.getResources ().getDrawable ( R.drawable.shop_product ) );
                    rl.setGravity ( Gravity.TOP | Gravity.RIGHT );
                    rl.setLayoutDirection ( LayoutDirection.RTL );

                    LinearLayout.LayoutParams rlParams = new LinearLayout.LayoutParams ( ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT );
                    rlParams.setMargins ( margin_m , margin_s , margin_m , 0 );
                    rl.setLayoutParams ( rlParams );

                    ll_search_result.addView ( rl );

                    rl.setOnClickListener ( new View.OnClickListener ()
                    {
                        @Override
                        public void onClick ( View v )
                        {
                            // type and search_item_id are final so the listener can capture them.
                            // Only these three types open a screen, each passing the id as a
                            // string; a tap on any other type does nothing.
                            switch ( type )
                            {
                                case "Shop_Product":
                                    Jalderex_Lib.Android.open_activity ( Activity_Shop_Product.class , search_item_id + "" );
                                    break;
                                case "Shop_Category":
                                    Jalderex_Lib.Android.open_activity ( Activity_Shop_Category.class , search_item_id + "" );
                                    break;
                                case "News":
                                    Jalderex_Lib.Android.open_activity ( Activity_News_Item_View.class , search_item_id + "" );
                                    break;
                            }
                        }
                    } );


                    ll = new LinearLayout ( context );
                    ll.setOrientation ( LinearLayout.VERTICAL );
                    ll.setGravity ( Gravity.TOP | Gravity.RIGHT );
                    ll.setLayoutDirection ( LayoutDirection.RTL );
                    ll.setWeightSum ( 3 );

                    RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams ( ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT );
                    llParams.addRule ( RelativeLayout.ALIGN_PARENT_RIGHT );
                    ll.setLayoutParams ( llParams );

                    rl.addView ( ll );


                    tv_title = new TextView ( context );
                    tv_title.setText ( title );
                    tv_title.setPadding ( padding_m , padding_m , padding_m , padding_m );
                    tv_title.setTextSize ( TypedValue.COMPLEX_UNIT_SP , 14 );
                    tv_title.setTextColor ( default_text_color );
                    tv_title.setGravity ( Gravity.TOP | Gravity.RIGHT );

                    LinearLayout.LayoutParams tv_title_params = new LinearLayout.LayoutParams ( ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT );
                    tv_title_params.gravity = Gravity.TOP | Gravity.RIGHT;
                    tv_title_params.weight = 1.0f;
                    tv_title.setLayoutParams ( tv_title_params );

                    ll.addView ( tv_title );


                    // An empty subtitle adds no second text view, so the card shows only the
                    // title.
                    if ( ! subtitle.isEmpty () )
                    {
                        tv_subtitle = new TextView ( context );
                        tv_subtitle.setText ( subtitle );
                        tv_subtitle.setPadding ( padding_m , padding_m , padding_m , padding_m );
                        tv_subtitle.setTextSize ( TypedValue.COMPLEX_UNIT_SP , 12 );
                        tv_subtitle.setTextColor ( lite_text_color );
                        tv_subtitle.setGravity ( Gravity.TOP | Gravity.RIGHT );

                        LinearLayout.LayoutParams tv_subtitle_params = new LinearLayout.LayoutParams ( ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT );
                        tv_subtitle_params.gravity = Gravity.TOP | Gravity.RIGHT;
                        tv_subtitle_params.weight = 1.0f;
                        tv_subtitle.setLayoutParams ( tv_subtitle_params );

                        ll.addView ( tv_subtitle );
                    }


                    // The thumbnail shows the loading drawable until the download below replaces
                    // it.
                    iv_image = new ImageView ( context );
                    iv_image.setPadding ( padding_l , padding_l , padding_l , padding_l );
                    iv_image.setScaleType ( ImageView.ScaleType.FIT_XY );
                    iv_image.setImageDrawable ( Jalderex_Lib.curr_activity.getResources ().getDrawable ( R.drawable.loading ) );

                    RelativeLayout.LayoutParams iv_image_params = new RelativeLayout.LayoutParams ( image_size , image_size );
                    iv_image_params.addRule ( RelativeLayout.ALIGN_PARENT_LEFT );
                    iv_image.setLayoutParams ( iv_image_params );

                    rl.addView ( iv_image );

                    String url = null;
                    String filename = null;

                    // The type selects the image folder and the file name prefix; e.g. a
                    // Shop_Product with id 7 asks for image-0-7 in the product folder. A type
                    // without a case, such as Shop_Category, hides the thumbnail and leaves
                    // filename null, so no download starts.
                    switch ( type )
                    {
                        case "News":
                            url = "https://www.app-host.example/img/share/news/";
                            filename = "image-" + search_item_id;
                            break;
                        case "Ads_Catrgory":
                            url = "https://www.app-host.example/img/share/ads/";
                            filename = "icon-" + search_item_id;
                            break;
                        case "Ads_Item":
                            url = "https://www.app-host.example/img/share/ads_item/";
                            filename = "img_1-" + search_item_id;
                            break;
                        case "Shop_Product":
                            url = "https://www.app-host.example/img/share/product/";
                            filename = "image-0-" + search_item_id;
                            break;
                        default:
                            iv_image.setVisibility ( View.GONE );
                            break;
                    }

                    if ( filename != null )
                    {
                        Jalderex_Lib.Internet.Image_Request.download ( url, filename, iv_image, false,  R.drawable.nophoto,"jpg" );
                    }
                }

                // The font is applied once, after all the cards are built, so the new text views
                // match the rest of the screen.
                Jalderex_Lib.UI.set_font ( ( ViewGroup ) Jalderex_Lib.curr_activity.findViewById ( R.id.ll_search_result ) );
            }
            catch ( Exception e )
            {
                e.printStackTrace ();
                Jalderex_Lib.Android.echo_stack_trace ( e );
                // On any failure the cards added before the error remain, and the raw reply is
                // written out for inspection.
                Jalderex_Lib.Android.log_file ( result );
            }
        }
    }
}
