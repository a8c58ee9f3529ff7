package com.valdenia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers a push as the messaging host does and returns the intent that tapping its notification opens. */
    private Intent push(String message) {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("message", message);
        Robolectric.buildService(FirebaseMessagingService.class, event).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals(message.split(",")[0], shadowOf(notification).getContentTitle().toString());
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void eachTypeOpensItsScreen() throws Exception {
        // The device's notification sound, which the service plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo());
        app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit()
                .putString("Phone", "01234567890").putString("User", "Admin").commit();

        Intent doctor = push("New request,From a doctor,Doctor");
        assertEquals(History.class.getName(), doctor.getComponent().getClassName());
        assertEquals("Doctor", doctor.getStringExtra("Historyfor"));

        assertEquals("User", push("New request,From a patient,Patient").getStringExtra("Historyfor"));

        Intent chat = push("Clinic,New message,UserChat,7");
        assertEquals(UserChatRoom.class.getName(), chat.getComponent().getClassName());
        assertEquals(7, chat.getIntExtra("ID", 0));
        assertEquals("01234567890", chat.getStringExtra("phone"));

        Intent other = push("Clinic,Request answered,Request");
        assertEquals(History.class.getName(), other.getComponent().getClassName());
        assertEquals("Admin", other.getStringExtra("Historyfor"));

        ComponentName mail = new ComponentName("com.google.android.gm", "com.google.android.gm.Inbox");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, launcher);
        assertEquals(mail, push("Mail,New mail,Email").getComponent());
    }
}
