/*
 * Checks which screen a tapped push notification opens. Each push is a comma-separated message:
 * the first field is the title, and the third picks the target. For chats, a fourth field gives
 * the room number. The account saved as Admin supplies the phone passed on.
 */
package com.valdenia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachTypeOpensItsScreen() throws Exception {
        // This phone comes back as the chat intent's "phone" extra.
        Backend.saveAccount("01234567890", "Admin");

        Intent doctor = Backend.push("New request,From a doctor,Doctor");
        assertEquals(History.class.getName(), doctor.getComponent().getClassName());
        assertEquals("Doctor", doctor.getStringExtra("Historyfor"));

        // A "Patient" request opens History for "User", not for "Patient".
        assertEquals("User", Backend.push("New request,From a patient,Patient").getStringExtra("Historyfor"));

        // The fourth field, "7", arrives as the integer extra ID.
        Intent chat = Backend.push("Clinic,New message,UserChat,7");
        assertEquals(UserChatRoom.class.getName(), chat.getComponent().getClassName());
        assertEquals(7, chat.getIntExtra("ID", 0));
        assertEquals("01234567890", chat.getStringExtra("phone"));

        Intent other = Backend.push("Clinic,Request answered,Request");
        assertEquals(History.class.getName(), other.getComponent().getClassName());
        assertEquals("Admin", other.getStringExtra("Historyfor"));

        // Registers a launcher activity for the mail package, so the Email push has an app to
        // open.
        ComponentName mail = new ComponentName("com.google.android.gm", "com.google.android.gm.Inbox");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, launcher);
        assertEquals(mail, Backend.push("Mail,New mail,Email").getComponent());
    }
}
