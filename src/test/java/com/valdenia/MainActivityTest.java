package com.valdenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void checksThePhoneLengthThenTheEmail() {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("patient@example.com", "com.google"));
        Activity activity = Robolectric.setupActivity(MainActivity.class);
        EditText email = activity.findViewById(R.id.Email);
        EditText phone = activity.findViewById(R.id.Phone);
        assertEquals("patient@example.com", email.getText().toString());

        phone.setText("0123456789");
        activity.findViewById(R.id.SignIn).performClick();
        assertEquals("Incorrect Phone Number", ShadowToast.getTextOfLatestToast());

        phone.setText("01234567890");
        email.setText("");
        activity.findViewById(R.id.SignIn).performClick();
        assertEquals("Please Fill All Fields.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
