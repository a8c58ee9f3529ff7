/*
 * Shows a web page in a WebView, building its address from an integer "ID" extra and falling back
 * to a bundled asset page when there is no network. onCreate builds the URL, checks connectivity
 * through isOnline, and when online enables JavaScript, starts the load and installs a
 * MyViewClient subclass. That client sends link clicks through the same connectivity check and
 * shows the progress bar only while a page loads.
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

public class Websiteen extends AppCompatActivity {
                
WebView MyWebView;

int ID;
String MyURL ;

ProgressBar PageProgressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_website);
      
        PageProgressBar = findViewById(R.id.PageProgressBar);

        PageProgressBar.setVisibility(View.GONE);
        
        MyWebView = findViewById(R.id.MyWebView);
       
         setupActionBar();

        try{
            ID = getIntent().getExtras().getInt("ID");
            MyURL = "http://posts.example/" + ID ;
        }catch (Exception e)
        {
            MyURL = "http://site.example/";
        }
        
        
        // When offline, only the asset page loads: no client is installed and JavaScript keeps its
        // default setting.
        if (isOnline(this) == false) {

            MyWebView.loadUrl("file:///android_asset/Mypage.html");

        } else
        {

            MyWebView.getSettings().setJavaScriptEnabled(true);
            MyWebView.loadUrl(MyURL);


            // On a load error, fall back to the offline page
            final MyViewClient wv=new MyViewClient()
            {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                    try {
                        MyWebView.stopLoading();
                    } catch (Exception e) {
                    }

                    // The asset page load comes after the history step, so the view ends on the
                    // offline page either way.
                    if (MyWebView.canGoBack()) {
                        MyWebView.goBack();
                    }


                    MyWebView.loadUrl("file:///android_asset/Mypage.html");
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

            };
            MyWebView.setWebViewClient(wv);



        }
    }

    /**
     * Used for every navigation once installed, so offline checks and progress bar updates apply
     * to each later page.
     */
    public class MyViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {


            if (isOnline(Websiteen.this) == false) {

                view.loadUrl("file:///android_asset/Mypage.html");

            }else {


                view.loadUrl(url);

            }
            

            // Returning true tells the WebView this client has already handled the navigation
            // through its own loadUrl call.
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
    private void setupActionBar() {
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                        actionBar.setDisplayHomeAsUpEnabled(true);
                }
        }
/**
 * Changes only the bar's value; its visibility stays under the control of the page callbacks.
 */
public void setValue(int progress)
{
    this.PageProgressBar.setProgress(progress);

}
    /**
     * Returns false for a null context or no active network, and true while a connection is still
     * being set up.
     */
    public static boolean isOnline(Context ctx) {
        boolean connected = false;
        if (ctx != null) {
            ConnectivityManager conMgr = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                connected = true;
            }
        }
        return connected;
    }
    
    
}
