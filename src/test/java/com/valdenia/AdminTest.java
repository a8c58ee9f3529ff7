/*
 * Checks how the Admin screen treats the device's Google account: a non-admin account gets the
 * NotAdmin notice, no next screen and no saved role, while the backend's admin account is saved as
 * "Admin" and sent on to the Website screen.
 */
package com.valdenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdminTest {
    @Test
    public void signsTheAdminInAndLeavesOthersOut() throws Exception {
        Backend.start();
        // Clears the saved preferences so the empty "User" checked at the end can only reflect
        // what Admin wrote for this account.
        Backend.prefs().edit().clear().commit();
        Backend.addGoogleAccount("someone@example.com");
        Activity other = Robolectric.setupActivity(Admin.class);
        // Lets the account check started by Admin finish and post its answer before the screen is
        // inspected.
        Backend.settle();
        assertEquals(View.VISIBLE, other.findViewById(R.id.NotAdmin).getVisibility());
        assertNull(shadowOf(other).getNextStartedActivity());
        assertEquals("", Backend.prefs().getString("User", ""));
    }

    @Test
    public void opensTheWebsiteForTheAdmin() throws Exception {
        Backend.start();
        Backend.addGoogleAccount(Backend.ADMIN);
        Activity admin = Robolectric.setupActivity(Admin.class);
        // Polls until the backend answer has saved the Admin role; only then is the started screen
        // checked.
        Backend.waitFor(() -> "Admin".equals(Backend.prefs().getString("User", "")));
        Backend.open(admin, Website.class);
    }
}
