/*
 * Shows a web page in a WebView with JavaScript on, covered by a loading frame until a page
 * finishes. The launching Intent decides the URL. Without a FEED extra, the PATH extra is appended
 * to the site base URL. With FEED, PATH is used as given, and only when isWebUrl accepts it. Back
 * key presses walk the WebView history before leaving the screen.
 */
package br.com.taltetia.screens.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import br.com.taltetia.R;
import br.com.taltetia.utils.Global;

public class WebviewActivity extends Activity {

    private WebView webView = null;
    private FrameLayout frameLoading;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        Boolean destaque = false;
        String path = "";

        Intent intent = getIntent();

        if(intent.hasExtra("PATH")){
            Bundle extras = intent.getExtras();
            path = extras.getString("PATH");
        }
        if(intent.hasExtra("FEED")){
            destaque = true;
        }

        webView = findViewById(R.id.webview);
        frameLoading = findViewById(R.id.frameLoading);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                frameLoading.setVisibility(View.GONE);
            }

            // Returning false keeps every followed link inside this WebView instead of handing it
            // to another app.
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Global.makeToast(getApplicationContext(),getResources().getText(R.string.alerta_falha_internet).toString(),"bottom");
                webView.setVisibility(View.GONE);
            }
        });

        String url;
        if(!destaque) url = Global.siteBaseUrl+path;
        else url = isWebUrl(path) ? path : null;

        // When a feed link is rejected, no page load is started, so the loading frame is hidden
        // here directly.
        if(url != null) webView.loadUrl(url);
        else frameLoading.setVisibility(View.GONE);
    }

    private static boolean isWebUrl(String url){
        if(url == null) return false;
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void closeAction(View view){
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
    }

}
