/*
 * Checks where SplashScreen routes after its delay: to Reset while a reset is pending, to
 * MainActivity with no phone, and to UserMain otherwise.
 */
package com.valdenia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    private String route(String phone, String reset) throws InterruptedException {
        Backend.prefs().edit().putString("Phone", phone).putString("Reset", reset).commit();
        Activity splash = Robolectric.setupActivity(SplashScreen.class);
        // Waits past the splash delay before reading the screen it started.
        Thread.sleep(3300);
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void opensResetThenSignUpThenHomeAfterThreeSeconds() throws Exception {
        // A non-empty "Reset" sends the user to Reset even though a phone is saved.
        assertEquals(Reset.class.getName(), route("01234567890", "reset"));
        assertEquals(MainActivity.class.getName(), route("", ""));
        assertEquals(UserMain.class.getName(), route("01234567890", ""));
    }
}
