/*
 * Shows the page whose URL comes in the WEB_ACCOUNT_URL extra inside a WebView, keeps every
 * navigation in that view, and shows a toast for any load or HTTP error.
 */
package ru.bralelix.rtuclient.ui;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ru.alloincognito.phone.R;

public class WebAccountInfoActivity extends AppCompatActivity {

    /**
     * Kept as a field so the anonymous WebViewClient can show toasts.
     */
    private final Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_account_info);

        WebView webView = (WebView) findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Mixed-content mode 2 is MIXED_CONTENT_COMPATIBILITY_MODE, and cache mode 2 is
        // LOAD_NO_CACHE, so the page is always fetched from the network.
        settings.setMixedContentMode(2);
        settings.setCacheMode(2);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                String message = WebAccountInfoActivity.this.getString(R.string.web_cabinet_unreachable);
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                String message = context.getString(R.string.web_cabinet_unreachable);
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Each link is loaded in this same WebView instead of an external browser.
                view.loadUrl(request.getUrl().toString());
                return false;
            }
        });

        String url = getIntent().getStringExtra("WEB_ACCOUNT_URL");
        webView.loadUrl(url);
    }
}
