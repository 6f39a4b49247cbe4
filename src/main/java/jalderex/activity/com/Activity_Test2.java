/*
 * Loads a remote timeline page into a full-screen WebView with JavaScript on and caching off. A
 * random number between 1 and 31999 is added as the query string. Link taps are routed back into
 * the same WebView, so navigation stays inside the activity.
 */
package jalderex.activity.com;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jalderex.activity.R;
import jalderex.com.Jalderex_Lib;

import java.util.Random;

public class Activity_Test2 extends AppCompatActivity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test2);

        Jalderex_Lib.UI.init_without_action_bar(this, this.getSupportActionBar());

        //start: create web view handler
        final WebView mWebView = (WebView)findViewById(R.id.wv);
        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebChromeClient(new WebChromeClient());

        // hardware layer on KitKat and above, software layer below
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // Uses a hardware layer from KitKat (API 19) up and a software layer below it.
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // open link in my app web view
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println("prevent open url in browser");
                mWebView.loadUrl(url);
                // Returning true tells the WebView not to handle the URL itself, so the explicit
                // loadUrl above is the only load that happens.
                return true;
            }
        });


        // The query string is only the bare number, for example "index.php?4821", so most loads
        // use a different URL.
        mWebView.loadUrl("http://www.vendor.example/app/timeline/index.php?"+get_rand());

        //end: create web view handler
    }

    private int get_rand() {
        // nextInt(31999) returns 0 to 31998, and adding 1 shifts this to 1 to 31999, so the result
        // is never 0.
        return (new Random()).nextInt(31999) + 1;
    }
}
