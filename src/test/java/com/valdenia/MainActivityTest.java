/*
 * Checks MainActivity's sign-up form. The email field is prefilled from the device's Google
 * account. A bad phone length is refused before the email is checked. When the form is accepted,
 * the backend decides the next screen: a new phone goes to UserMain, and a phone it already knows
 * goes to Reset for verification.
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
public class MainActivityTest {
    @Test
    public void checksThePhoneLengthThenTheEmail() {
        Backend.addGoogleAccount("patient@example.com");
        Activity activity = Robolectric.setupActivity(MainActivity.class);
        EditText email = activity.findViewById(R.id.Email);
        EditText phone = activity.findViewById(R.id.Phone);
        assertEquals("patient@example.com", email.getText().toString());

        // Ten digits are refused; the eleven-digit number below passes the length check.
        phone.setText("0123456789");
        activity.findViewById(R.id.SignIn).performClick();
        assertEquals("Incorrect Phone Number", ShadowToast.getTextOfLatestToast());

        phone.setText("01234567890");
        // With the phone now valid, the empty email triggers the fill-all-fields toast.
        email.setText("");
        activity.findViewById(R.id.SignIn).performClick();
        assertEquals("Please Fill All Fields.", ShadowToast.getTextOfLatestToast());
        // Neither refusal opened a screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void signsUpANewPhoneAndSendsAKnownOneToVerify() throws Exception {
        Backend.start();
        assertEquals(UserMain.class.getName(), Backend.signUp("01000000001", true).getComponent().getClassName());
        assertEquals("01000000001@example.com", Backend.prefs().getString("Email", ""));
        assertEquals("Doctor", Backend.prefs().getString("User", ""));

        // The backend server keeps the first sign-up, so the same phone now goes to Reset; the
        // role from this second form replaces Doctor.
        assertEquals(Reset.class.getName(), Backend.signUp("01000000001", false).getComponent().getClassName());
        assertEquals("01000000001", Backend.prefs().getString("Phone", ""));
        assertEquals("User", Backend.prefs().getString("User", ""));
    }
}
