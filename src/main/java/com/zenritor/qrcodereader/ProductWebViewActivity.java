/*
 * Displays a web page in a WebView. The address comes from the "url" query parameter of a VIEW
 * intent's data, or else from the "URL" extra. Every link followed inside the page loads in the
 * same WebView, and the progress bar hides once a page finishes at full progress. Both the back
 * button and the close icon go through finishActivity. When the shown address is the
 * congratulations address, it restarts the product list and clears the task; otherwise it just
 * finishes.
 */
package com.zenritor.qrcodereader;

import android.content.Intent;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zenritor.qrcodereader.utils.QRLog;
import com.zenritor.qrcodereader.utils.Utilities;

public class ProductWebViewActivity extends BaseActivity {

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(Color.parseColor("#000d2d"));
        setContentView(R.layout.activity_product_web_view);
        hideAppBar();

        mWebView = findViewById(R.id.web_view);
        mProgressBar = findViewById(R.id.progress_bar);
        ImageView iv_close = findViewById(R.id.iv_close);
        Intent i = getIntent();

        // A VIEW intent without data throws here, and the exception is logged with mUrl left null,
        // so the empty check below closes the screen.
        try{
            if (Intent.ACTION_VIEW.equals(i.getAction())) {
                mUrl = i.getData().getQueryParameter("url");
            } else {
                mUrl = getIntent().getStringExtra("URL");
            }
        } catch (Exception e){
            QRLog.printStackTrace(e);
        }

        if(TextUtils.isEmpty(mUrl)){
            // onCreate continues after this call, so loadWebView still runs; its catch logs
            // whatever the missing address causes.
            finishActivity();
        }

        iv_close.setOnClickListener(v -> finishActivity());

        mProgressBar.setVisibility(View.VISIBLE);
        loadWebView();
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    private void finishActivity(){
        if(mUrl != null && mUrl.equalsIgnoreCase(Utilities.getCongratsWebUrl())){
            startActivity(new Intent(this, ProductListActivity.class));
            // Clears the activities below in this task, so back from the product list does not
            // return into the flow behind it.
            finishAffinity();
        } else {
            finish();
        }
    }

    private void loadWebView(){
        try {
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setSupportMultipleWindows(true);
            // An https page may not load http subresources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

            // WEB VIEW CLIENT ===========================
            mWebView.setWebViewClient(new WebViewClient() {
                // LOGS SSL ERRORS; DEFAULT HANDLING CANCELS THE LOAD
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    super.onReceivedSslError(view, handler, error);
                    QRLog.e("WebviewActivity error : ", error.toString());
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Loads the link in this WebView and returns true, so the link is not handed
                    // to another app; the request-based overload below does the same.
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                    // Resends form data without asking the user.
                    resend.sendToTarget();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    view.loadUrl(request.getUrl().toString());
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // The bar stays visible until progress reports 100, so a finish callback at
                    // lower progress leaves it showing.
                    if (view.getProgress() == 100) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                    QRLog.e("WEB", "AUTH_REQUEST");
                    // HTTP authentication is refused, so such pages do not load.
                    handler.cancel();
                }
            });

            if (!mUrl.startsWith("http://") && !mUrl.startsWith("https://"))
                mUrl = "http://" + mUrl;

            // The lambda needs an effectively final copy. post queues the load on the view's
            // message queue instead of running it at once.
            final String finalUrl = mUrl;
            mWebView.post(() -> mWebView.loadUrl(finalUrl));
        } catch (Exception e){
            QRLog.printStackTrace(e);
        }
    }
}
