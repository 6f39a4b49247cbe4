/*
 * Shows one remote web page full-screen inside a WebView. onCreate sets up the WebView: scripts,
 * DOM storage and file access are enabled and caching is turned off. It keeps every followed link
 * inside the same view and loads the start page with a random query number. onKeyDown makes the
 * back key step back through the WebView's history, and closes the activity only when there is no
 * page left to go back to.
 */
package jalderex.activity.com;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jalderex.activity.R;
import jalderex.com.Jalderex_Lib;

import java.util.Random;

public class Activity_Dashboard extends AppCompatActivity {
    //       ---------------------------------------           variables              ---------------------------------------
    private WebView jalderex_web_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        Jalderex_Lib.UI.init_without_action_bar(Activity_Dashboard.this, getSupportActionBar());

        jalderex_web_view = (WebView) findViewById(R.id.wv);
        final WebView mWebView = jalderex_web_view;
        WebSettings settings = mWebView.getSettings();

        // Lets page audio and video start without a tap from the user.
        settings.setMediaPlaybackRequiresUserGesture(false);

        settings.setJavaScriptEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);


        // With no cache, every load goes to the network, so the page is always fetched fresh.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        mWebView.setWebChromeClient(new WebChromeClient());


        // Uses hardware-layer rendering on KitKat and later, and falls back to software rendering
        // on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Returning true after loading the URL here means the WebView handles the link itself, so
        // no external browser is opened.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println("prevent open url in browser");
                mWebView.loadUrl(url);
                return true;
            }
        });

        // The random number from get_rand makes the URL differ on each launch, for example
        // index.php?517, so no earlier copy of the page is reused.
        mWebView.loadUrl("https://www.app-host.example/index.php?" + get_rand());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Only the key press is handled; key releases and all other keys go to the default
        // handling.
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            switch(keyCode)
            {
                case KeyEvent.KEYCODE_BACK:
                    if(jalderex_web_view.canGoBack()){
                        jalderex_web_view.goBack();
                    }else{
                        finish();
                    }
                    return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

//       ---------------------------------------           methods              ---------------------------------------
    private int get_rand() {
        // nextInt(31999) gives 0 to 31998, and adding 1 shifts the range to 1 to 31999.
        return (new Random()).nextInt(31999) + 1;
    }


}
