/*
 * Follows booking requests from the patient and the doctor into the admin's request lists. The
 * admin opens the patient's request and replies twice, and the patient then sees the request with
 * its two unread replies. History is opened from the notification intents that Backend.push
 * returns. Rows and detail contents are read back as plain strings to compare.
 */
package com.valdenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class RequestDetailsTest {
    /**
     * Phones used only here, so each list row belongs to this test.
     */
    private static final String PATIENT = "01000000007", DOCTOR = "01000000008";

    /** Opens the list that a tapped notification opens; returns its rows as "title unread". */
    private static List<String> rows(Activity[] list, Intent notification) throws InterruptedException {
        // The list is returned through the array, so the caller can then open rows from the list
        // it just read.
        list[0] = Robolectric.buildActivity(History.class, notification).setup().get();
        GridView grid = list[0].findViewById(R.id.GridView);
        Backend.waitFor(() -> grid.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            TextView unread = row.findViewById(R.id.AlertNumber);
            rows.add(((TextView) row.findViewById(R.id.RequestNumber)).getText() + " "
                    + (unread.getVisibility() == View.VISIBLE ? unread.getText() : "0"));
        }
        return rows;
    }

    /** Opens the given row's request and waits for what it shows. */
    private static Activity open(Activity list, String row, List<String> expected) throws InterruptedException {
        GridView grid = list.findViewById(R.id.GridView);
        // Rows follow History's Phone list, so a row is clicked at its phone's index.
        shadowOf(grid).performItemClick(((History) list).Phone.indexOf(row));
        Activity details = Backend.open(list, RequestDetails.class);
        Backend.waitFor(() -> shown(details).equals(expected));
        return details;
    }

    private static List<String> shown(Activity details) {
        ViewGroup content = details.findViewById(R.id.PutInMe);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            // A detail entry is either a TextView or a group whose first child holds the text, as
            // chat bubbles are.
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 0) child = ((ViewGroup) child).getChildAt(0);
            if (child instanceof TextView) shown.add(((TextView) child).getText().toString());
        }
        return shown;
    }

    @Test
    public void requestsReachTheirListsAndCarryMessagesBothWays() throws Exception {
        Backend.start();
        // Renames service 4 to "Root canal", so the request shows the new name.
        Activity edit = Robolectric.setupActivity(PutServices.class);
        ((EditText) edit.findViewById(R.id.ID)).setText("4");
        ((EditText) edit.findViewById(R.id.Text)).setText("Root canal");
        edit.findViewById(R.id.Update).performClick();
        Backend.settle();
        // The patient books services 2 and 4, and the doctor books 13; the returned date appears
        // in the request details.
        String date = UserBookingTest.book(PATIENT, false, 2, 4);
        UserBookingTest.book(DOCTOR, true, 13);
        Activity[] list = new Activity[1];

        Backend.saveAccount("", "Admin");
        List<String> doctors = rows(list, Backend.push("New request,From a doctor,Doctor"));
        // Each list holds its own role's requests only.
        assertTrue(doctors.contains(DOCTOR + " 0") && !doctors.contains(PATIENT + " 0"));
        List<String> patients = rows(list, Backend.push("New request,From a patient,Patient"));
        assertTrue(patients.contains(PATIENT + " 0") && !patients.contains(DOCTOR + " 0"));
        // Services are listed numbered from 1 in booking order, followed by the booking date.
        List<String> request = List.of("1- Service 2", "2- Root canal", "Booking Date: " + date);
        Activity details = open(list[0], PATIENT, request);
        // Holds the background queue, so both replies are sent together once it is released.
        CountDownLatch slow = Backend.hold();
        ChatTest.send(details, "Your visit is confirmed");
        ChatTest.send(details, "Please come at nine");
        slow.countDown();

        Backend.saveAccount(PATIENT, "User");
        // Saved as the patient, a "Request" push opens the patient's own requests.
        List<String> mine = rows(list, Backend.push("Clinic,Request answered,Request"));
        assertEquals(1, mine.size());
        // Cuts from the first space to keep the unread count: the admin's two replies.
        assertEquals(" 2", mine.get(0).substring(mine.get(0).indexOf(' ')));
        List<String> answered = new ArrayList<>(request);
        answered.add("Your visit is confirmed");
        answered.add("Please come at nine");
        // The row's title, before the space, is the key used to find it.
        open(list[0], mine.get(0).split(" ")[0], answered);
    }
}
