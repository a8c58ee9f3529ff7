/*
 * Shows a web page in a WebView inside an activity with an Up button: a post page when the
 * starting Intent carries an int "ID" extra, otherwise a fixed home page. When the device has no
 * active network, a bundled asset page is loaded instead and no page client is attached. Online,
 * MyViewClient loads every link itself after rechecking the connection and shows the progress bar
 * only between page start and finish; the client set in onCreate also replaces a failed load with
 * the asset page.
 */
package com.valdenia;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class Website extends AppCompatActivity {
    WebView MyWebView;
    ProgressBar PageProgressBar ;
    int ID;
    String MyURL;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_website);
        PageProgressBar = findViewById(R.id.PageProgressBar);
        PageProgressBar.setVisibility(View.GONE);


        MyWebView= findViewById(R.id.MyWebView);
        // Enable the Up button
        setupActionBar();
        //try to read parameter
        try {
            // getExtras() is null when the Intent has no extras, and the exception lands in the
            // catch; extras without "ID" give 0, so the URL ends in "/0".
            ID = getIntent().getExtras().getInt("ID");
            MyURL = "http://posts.example/"+ID;
        }catch (Exception e){
            //No ID given: open the home page
            MyURL ="http://clinic.example/";
        }



        // Offline loads leave JavaScript off and use the default client.
        if(!isOnline(this)){
            MyWebView.loadUrl("file:///android_asset/Mypage.html");

        }else {
            MyWebView.getSettings().setJavaScriptEnabled(true);
            MyWebView.loadUrl(MyURL);
            MyWebView.setWebViewClient(new MyViewClient(){


                //handle Error loading======================================
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    try {

                        MyWebView.stopLoading();

                    } catch (Exception e) {
                    }

                    // Steps back first when history allows, then shows the asset page in place of
                    // the failed one.
                    if (MyWebView.canGoBack()) {

                        MyWebView.goBack();
                    }
                    MyWebView.loadUrl("file:///android_asset/Mypage.html");
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }


                //==========================================================

            });
        }



    }
    /**
     * Set up the {@link android.support.v7.app.ActionBar}.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Show the Up button in the action bar.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
    public void setValue(int progress) {
        this.PageProgressBar.setProgress(progress);
    }
    /**
     * Counts a connecting network as online; a null context or no active network gives false.
     */
    public static boolean isOnline(Context ctx) {


        boolean connected = false;
        if (ctx != null) {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                connected = true;
            }
        }
        return connected;
    }
    public class MyViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (!isOnline(Website.this)){
                view.loadUrl("file:///android_asset/Mypage.html");

            }else {

                view.loadUrl(url);
            }


            // Returning true tells the WebView this client handled the URL, so each navigation
            // goes through the connectivity check.
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            PageProgressBar.setVisibility(View.GONE);
            setValue(100);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            PageProgressBar.setVisibility(View.VISIBLE);
            setValue(0);
            super.onPageStarted(view, url, favicon);
        }
    }

}
