/*
 * Checks UserMain's home screen for each saved role. Each role sees its own set of buttons. The
 * clinic chat opens only once the backend names the room. With no role saved, the device's Google
 * account is checked with the backend: strangers get the NOTUSER notice, and the admin account
 * becomes Admin.
 */
package com.valdenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserMainTest {
    /**
     * Every role-specific button, checked together, so a button shown to the wrong role also
     * fails.
     */
    private static final int[] BUTTONS = {R.id.Contact, R.id.Services, R.id.Website, R.id.BookPatient, R.id.PatientBooking, R.id.Media,
            R.id.Websiteen, R.id.Contactdr, R.id.Bookingdr, R.id.DoctorBooking, R.id.Mediadr, R.id.Servicesdr, R.id.Trainingms,
            R.id.Gmail, R.id.ChatWithAdmin, R.id.PatientChat, R.id.DoctorChat};

    @Before
    public void startBackend() throws Exception {
        Backend.start();
    }

    private static String shown(String user) {
        Backend.saveAccount("01000000003", user);
        Activity home = Robolectric.setupActivity(UserMain.class);
        StringBuilder shown = new StringBuilder();
        for (int id : BUTTONS) {
            // Resource entry names turn the visible buttons into readable text to compare.
            if (home.findViewById(id).getVisibility() == View.VISIBLE) shown.append(home.getResources().getResourceEntryName(id)).append(' ');
        }
        return shown.toString().trim();
    }

    @Test
    public void showsEachRoleItsButtons() {
        // Patients and doctors get the clinic chat; the admin gets the two chat lists instead.
        assertEquals("Contact Services Website BookPatient PatientBooking Media ChatWithAdmin", shown("User"));
        assertEquals("Websiteen Contactdr Bookingdr DoctorBooking Mediadr Servicesdr Trainingms ChatWithAdmin", shown("Doctor"));
        assertEquals("Gmail PatientChat DoctorChat", shown("Admin"));
    }

    @Test
    public void opensNoClinicChatBeforeTheBackendNamesTheRoom() throws Exception {
        Backend.saveAccount("01000000009", "User");
        Activity home = Robolectric.setupActivity(UserMain.class);
        // This phone was never signed up, so after the backend answers, the chat button still
        // opens nothing.
        Backend.settle();
        home.findViewById(R.id.ChatWithAdmin).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void asksTheBackendWhetherAnAccountWithNoRoleIsAnAdmin() throws Exception {
        Backend.saveAccount("", "");
        Activity noAccount = Robolectric.setupActivity(UserMain.class);
        // With no role and no Google account, the NOTUSER notice shows.
        Backend.waitFor(() -> noAccount.findViewById(R.id.NOTUSER).getVisibility() == View.VISIBLE);

        Backend.addGoogleAccount("someone@example.com");
        Activity stranger = Robolectric.setupActivity(UserMain.class);
        Backend.waitFor(() -> stranger.findViewById(R.id.NOTUSER).getVisibility() == View.VISIBLE);
        // A non-admin account is not sent anywhere.
        assertNull(shadowOf(stranger).getNextStartedActivity());
    }

    @Test
    public void makesTheClinicsAdminAccountAnAdmin() throws Exception {
        Backend.addGoogleAccount(Backend.ADMIN);
        Backend.saveAccount("", "");
        Activity admin = Robolectric.setupActivity(UserMain.class);
        Backend.waitFor(() -> "Admin".equals(Backend.prefs().getString("User", "")));
        // Saved as Admin, the screen reopens itself once.
        Backend.open(admin, UserMain.class);
        Backend.settle();
        // After settling, no second start follows, so the reopened screen does not keep
        // restarting.
        assertNull(shadowOf(admin).getNextStartedActivity());
    }
}
