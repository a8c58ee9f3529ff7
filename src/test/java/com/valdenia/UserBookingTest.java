/*
 * Books clinic services through UserBooking. book signs the phone up, opens the role's booking
 * button, picks a date a year ahead, ticks the services by number, sends, and waits for the
 * "Sent." toast and the return home. RequestDetailsTest reuses it. A second test checks that the
 * form is refused without a date.
 */
package com.valdenia;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserBookingTest {
    /** Books the given services on a date a year ahead through the role's booking button; returns that date. */
    static String book(String phone, boolean doctor, int... services) throws Exception {
        // Sign-up saves the phone and role, which UserMain uses to choose the booking button.
        Backend.signUp(phone, doctor);
        Activity home = Robolectric.setupActivity(UserMain.class);
        home.findViewById(doctor ? R.id.DoctorBooking : R.id.PatientBooking).performClick();
        Activity form = Backend.open(home, UserBooking.class);
        form.findViewById(R.id.ChooseDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // One year after the picker's current year, so the date is in the future.
        int year = picker.getDatePicker().getYear() + 1;
        // Months are zero-based, so 4 is May: a picker year Y gives "(Y+1)-05-09".
        picker.updateDate(year, 4, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String date = year + "-05-09";
        // The date button shows the chosen date once it is set.
        Backend.waitFor(() -> date.equals(((Button) form.findViewById(R.id.ChooseDate)).getText().toString()));
        for (int service : services) {
            // Service checkboxes are found by name, so 13 becomes the id C13.
            form.findViewById(form.getResources().getIdentifier("C" + service, "id", form.getPackageName())).performClick();
        }
        // Clears earlier toasts, so only the send's "Sent." ends the wait.
        ShadowToast.reset();
        form.findViewById(R.id.Send).performClick();
        Backend.waitFor(() -> "Sent.".equals(ShadowToast.getTextOfLatestToast()));
        // Sending returns to UserMain, which confirms the booking went through.
        Backend.open(form, UserMain.class);
        return date;
    }

    @Test
    public void patientsAndDoctorsBookServicesOnADate() throws Exception {
        Backend.start();
        book("01000000005", false, 1, 4);
        book("01000000006", true, 13);
    }

    @Test
    public void refusesAFormWithNoServiceOrNoDate() {
        Activity form = Robolectric.setupActivity(UserBooking.class);
        form.findViewById(R.id.Send).performClick();
        assertEquals("Please Fill All Fields Then try Again.", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        form.findViewById(R.id.C2).performClick();
        form.findViewById(R.id.Send).performClick();
        assertEquals("Please Fill All Fields Then try Again.", ShadowToast.getTextOfLatestToast());
    }
}
