/*
 * Checks the Reset verification screen. A phone that was never signed up has no code, so Reset
 * refuses. After a real sign-up, the code the screen saves is refused when altered and accepted as
 * is, which clears the reset flag and opens UserMain. SIGNUP clears the account and returns to the
 * form.
 */
package com.valdenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResetTest {
    @Test
    public void verifiesThePhoneWithTheSentCodeOnlyOrSignsUpAgain() throws Exception {
        Backend.start();
        // This phone was never signed up, so no code exists and an empty entry is refused.
        Backend.saveAccount("01000000099", "User");
        Activity uncoded = Robolectric.setupActivity(Reset.class);
        Backend.settle();
        uncoded.findViewById(R.id.Reset).performClick();
        assertEquals("Please Enter The Correct Code.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(uncoded).getNextStartedActivity());

        Backend.signUp("01000000002", false);
        Backend.saveAccount("01000000002", "User");
        Activity reset = Robolectric.setupActivity(Reset.class);
        // The code arrives asynchronously and is saved under "CODE", so the test polls for it.
        Backend.waitFor(() -> !Backend.prefs().getString("CODE", "").isEmpty());
        String code = Backend.prefs().getString("CODE", "");

        ((EditText) reset.findViewById(R.id.Code)).setText(code + "1");
        reset.findViewById(R.id.Reset).performClick();
        assertEquals("Please Enter The Correct Code.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(reset).getNextStartedActivity());

        ((EditText) reset.findViewById(R.id.Code)).setText(code);
        reset.findViewById(R.id.Reset).performClick();
        // The default "x" tells a missing key from one that success cleared to empty.
        Backend.waitFor(() -> Backend.prefs().getString("Reset", "x").isEmpty());
        Backend.open(reset, UserMain.class);

        Activity again = Robolectric.setupActivity(Reset.class);
        // SIGNUP empties the saved phone and role and returns to MainActivity.
        again.findViewById(R.id.SIGNUP).performClick();
        assertEquals("", Backend.prefs().getString("Phone", "x"));
        assertEquals("", Backend.prefs().getString("User", "x"));
        Backend.open(again, MainActivity.class);
    }
}
