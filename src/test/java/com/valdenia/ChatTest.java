/*
 * Drives the clinic chat end to end through the backend. A patient signs up and sends messages
 * from UserChatRoom, the admin finds them in the History list with an unread count, answers in
 * Chat, and the patient's home then shows the count and the room shows all four messages. Messages
 * are read back as text plus a side marker, so order and sender are both checked. A second test
 * sends to a room number the backend does not know on each of the three sending screens and
 * expects the error toast.
 */
package com.valdenia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * A phone number used only by this class, so the backend's room for it holds just these
     * messages.
     */
    private static final String PATIENT = "01000000004";

    /** The messages shown, each as its text and the side it stands on. */
    static List<String> messages(Activity room) {
        LinearLayout list = room.findViewById(R.id.PutInMe);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            LinearLayout bubble = (LinearLayout) list.getChildAt(i);
            // The bubble's gravity gives the side: RIGHT is marked " >", anything else " <", so
            // "Hello" sent from this screen reads "Hello >".
            int gravity = ((LinearLayout.LayoutParams) bubble.getLayoutParams()).gravity;
            shown.add(((TextView) bubble.getChildAt(0)).getText() + (gravity == Gravity.RIGHT ? " >" : " <"));
        }
        return shown;
    }

    static void send(Activity room, String text) {
        ((EditText) room.findViewById(R.id.Message)).setText(text);
        room.findViewById(R.id.Send).performClick();
    }

    private static Activity patientsRoom() throws InterruptedException {
        Backend.saveAccount(PATIENT, "User");
        UserMain home = Robolectric.setupActivity(UserMain.class);
        // The room number ID_ arrives from the backend; until it is set, the chat button opens
        // nothing, so the click waits for it.
        Backend.waitFor(() -> home.ID_ != null);
        home.findViewById(R.id.ChatWithAdmin).performClick();
        Activity room = Backend.open(home, UserChatRoom.class);
        // The progress bar goes away once the room's history has loaded, so messages read after
        // this are complete.
        Backend.waitFor(() -> room.findViewById(R.id.PageProgressBar).getVisibility() == View.GONE);
        return room;
    }

    @Test
    public void patientAndAdminTalkThroughTheClinicChat() throws Exception {
        Backend.start();
        Backend.signUp(PATIENT, false);
        Activity room = patientsRoom();
        // An empty message is not shown or counted: only two bubbles are expected and the admin's
        // unread count is 2.
        send(room, "");
        // Blocks the background queue, so both sends wait; the list is read right after release
        // without waiting, which proves the bubbles appear from the clicks, in send order.
        CountDownLatch slow = Backend.hold();
        send(room, "Hello");
        send(room, "Are you open?");
        slow.countDown();
        assertEquals(List.of("Hello >", "Are you open? >"), messages(room));

        Backend.saveAccount("", "Admin");
        // Tells History to list the patient chats.
        Backend.prefs().edit().putString("Historyfor", "UserChat").commit();
        Activity rooms = Robolectric.setupActivity(History.class);
        GridView grid = rooms.findViewById(R.id.GridView);
        Backend.waitFor(() -> grid.getAdapter() != null);
        // Rows follow History's Phone list, so the patient's row index comes from its phone.
        int row = ((History) rooms).Phone.indexOf(PATIENT);
        View item = grid.getAdapter().getView(row, null, grid);
        assertEquals("2", ((TextView) item.findViewById(R.id.AlertNumber)).getText().toString());
        shadowOf(grid).performItemClick(row);
        Activity chat = Backend.open(rooms, Chat.class);
        // On the admin's side, the same messages stand on the left.
        Backend.waitFor(() -> messages(chat).equals(List.of("Hello <", "Are you open? <")));
        slow = Backend.hold();
        send(chat, "Welcome");
        send(chat, "Yes");
        slow.countDown();

        Backend.saveAccount(PATIENT, "User");
        UserMain home = Robolectric.setupActivity(UserMain.class);
        Button chatButton = home.findViewById(R.id.ChatWithAdmin);
        // The home button shows the admin's two replies as unread, "Clinic Chat(2)".
        Backend.waitFor(() -> chatButton.getText().toString().equals("Clinic Chat(2)"));
        Activity again = patientsRoom();
        assertEquals(List.of("Hello >", "Are you open? >", "Welcome <", "Yes <"), messages(again));
    }

    @Test
    public void reportsAMessageThatTheClinicRefuses() throws Exception {
        Backend.start();
        Backend.saveAccount(PATIENT, "User");
        // Room 999 is unknown to the backend, so every send from it is refused.
        Intent gone = new Intent().putExtra("phone", PATIENT).putExtra("ID", 999);
        for (Class<? extends Activity> screen : List.of(UserChatRoom.class, Chat.class, RequestDetails.class)) {
            Activity room = Robolectric.buildActivity(screen, gone).setup().get();
            // Lets each screen's opening load finish, so the toast read afterwards comes from the
            // send alone.
            Backend.settle();
            ShadowToast.reset();
            send(room, "Hello");
            Backend.settle();
            assertEquals(screen.getSimpleName(), "Error Please Try Again", ShadowToast.getTextOfLatestToast());
        }
    }
}
