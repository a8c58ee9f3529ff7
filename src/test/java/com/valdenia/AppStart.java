package com.valdenia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start (README): starts the backend stand-in, runs the launcher, SplashScreen, waits it out and opens the screen it chose. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Backend.start();
        Activity splash = Robolectric.setupActivity(SplashScreen.class);
        Thread.sleep(3300);
        Intent next = shadowOf(splash).getNextStartedActivity();
        Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup();
        System.out.println("SplashScreen opened " + next.getComponent().getShortClassName().substring(1));
    }
}
