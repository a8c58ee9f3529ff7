/*
 * Checks each web screen's WebView. Online, it loads its own address, and on a load error it falls
 * back to the bundled offline page. With no active network, it loads that bundled page directly.
 * Pages are kept as class-to-address pairs, and each failure message names the class.
 */
package com.valdenia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    /**
     * The bundled page each screen falls back to.
     */
    private static final String OFFLINE = "file:///android_asset/Mypage.html";

    private static Map<Class<? extends Activity>, String> pages() {
        // LinkedHashMap keeps the pages in the listed order, so runs check them in the same order.
        Map<Class<? extends Activity>, String> pages = new LinkedHashMap<>();
        pages.put(BookPatient.class, "http://www.clinic.example/booking");
        pages.put(Bookingdr.class, "http://www.clinic.example/doctors/booking");
        pages.put(Contact.class, "http://www.clinic.example/contact");
        pages.put(Contactdr.class, "http://www.clinic-site.example/doctors/contact");
        pages.put(Gmail.class, "https://mail.google.com/mail/u/0/#inbox");
        pages.put(Media.class, "http://www.portal.example/media");
        pages.put(Mediadr.class, "http://www.portal.example/doctors/media");
        pages.put(Services.class, "http://www.company.example/our-services");
        pages.put(Servicesdr.class, "http://www.clinic.example/doctors/services");
        pages.put(Trainingms.class, "http://www.clinic.example/doctors/training-program");
        pages.put(Website.class, "http://clinic.example/");
        pages.put(Websiteen.class, "http://site.example/");
        return pages;
    }

    private static WebView load(Class<? extends Activity> page) {
        // Every web screen uses the same MyWebView id.
        return (WebView) Robolectric.setupActivity(page).findViewById(R.id.MyWebView);
    }

    @Test
    public void eachPageLoadsItsAddressOnlineAndFallsBackOnALoadError() {
        for (Map.Entry<Class<? extends Activity>, String> page : pages().entrySet()) {
            WebView view = load(page.getKey());
            assertEquals(page.getKey().getSimpleName(), page.getValue(), shadowOf(view).getLastLoadedUrl());
            // Error -2 is WebViewClient's host-lookup error, reported as the client would receive
            // it.
            shadowOf(view).getWebViewClient().onReceivedError(view, -2, "host lookup", page.getValue());
            assertEquals(page.getKey().getSimpleName(), OFFLINE, shadowOf(view).getLastLoadedUrl());
        }
    }

    @Test
    public void eachPageLoadsTheBundledPageOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network means offline, so each page should skip its address entirely.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (Class<? extends Activity> page : pages().keySet()) {
            assertEquals(page.getSimpleName(), OFFLINE, shadowOf(load(page)).getLastLoadedUrl());
        }
    }
}
