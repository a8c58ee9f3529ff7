/*
 * Shows the Gmail web inbox in a WebView with JavaScript on when a network is active, and the
 * bundled offline asset page otherwise. The nested client checks connectivity again on every link
 * and routes to the offline page when that check fails. It also shows the progress bar at zero
 * when a page starts and hides it at 100 when it finishes. A load error stops the page, steps back
 * in history when possible, and then loads the offline page.
 */
package com.valdenia;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class Gmail extends AppCompatActivity {
    WebView MyWebView;
    ProgressBar PageProgressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_website);
        PageProgressBar=findViewById(R.id.PageProgressBar);
        // Stays hidden until the client's onPageStarted runs.
        PageProgressBar.setVisibility(View.GONE);
        MyWebView=findViewById(R.id.MyWebView);
        // When offline, no client is set and JavaScript stays off, so the asset page loads with no
        // progress display.
        if(!isOnline(this))
            MyWebView.loadUrl("file:///android_asset/Mypage.html");
        else {
            MyWebView.getSettings().setJavaScriptEnabled(true);
            MyWebView.loadUrl("https://mail.google.com/mail/u/0/#inbox");
            MyWebView.setWebViewClient(new MyViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    try {
                        MyWebView.stopLoading();
                    } catch (Exception e) {
                    }
                    if (MyWebView.canGoBack()) {
                        MyWebView.goBack();
                    }
                    MyWebView.loadUrl("file:///android_asset/Mypage.html");
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            });
        }
    }
    /**
     * Sets the bar directly, while the client callbacks only ever set 0 and 100.
     */
    public void setValue(int progress) {    this.PageProgressBar.setProgress(progress);    }
    public class MyViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(!isOnline(Gmail.this))
                view.loadUrl("file:///android_asset/Mypage.html");
            else
                view.loadUrl(url);
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            PageProgressBar.setVisibility(View.GONE);
            PageProgressBar.setProgress(100);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            PageProgressBar.setVisibility(View.VISIBLE);
            PageProgressBar.setProgress(0);
            super.onPageStarted(view, url, favicon);
        }
    }
    public static boolean isOnline(Context ctx) {
        // Stays false for a null context or when no network is active.
        boolean flag=false;
        if (ctx != null) {
            // Ask the connectivity service for the active network
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(ctx.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // Online only if a network is connected or connecting
            if (netInfo != null && netInfo.isConnectedOrConnecting())
                flag=true;
        }
        return flag;
    }
}
