package com.valdenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import server.ClinicServer;

/** Test helpers: the backend stand-in, the device's saved account, and waiting out the app's background work. */
final class Backend {
    static final String ADMIN = "admin@clinic.example";

    static void start() throws Exception {
        if (System.getProperty("clinic.backend") == null) {
            ClinicServer.start(ADMIN);
            System.setProperty("clinic.backend", "started");
        }
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    static void saveAccount(String phone, String user) {
        prefs().edit().clear().putString("Phone", phone).putString("User", user).commit();
    }

    static void addGoogleAccount(String email) {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(email, "com.google"));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }

    /** Waits until the background tasks sent so far have answered on the main thread. */
    static void settle() throws InterruptedException {
        AtomicBoolean ran = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> ran.set(true));
        waitFor(ran::get);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds back the background tasks sent from now on until the latch is counted down, as a slow network does. */
    static CountDownLatch hold() {
        CountDownLatch latch = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                latch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return latch;
    }

    /** Fills and sends the sign-up form; returns the screen it opened. */
    static Intent signUp(String phone, boolean doctor) throws InterruptedException {
        prefs().edit().clear().commit();
        Activity form = Robolectric.setupActivity(MainActivity.class);
        ((EditText) form.findViewById(R.id.Email)).setText(phone + "@example.com");
        ((EditText) form.findViewById(R.id.Phone)).setText(phone);
        form.findViewById(doctor ? R.id.Radio2 : R.id.Radio1).performClick();
        form.findViewById(R.id.SignIn).performClick();
        Intent[] opened = new Intent[1];
        waitFor(() -> (opened[0] = shadowOf(form).getNextStartedActivity()) != null);
        return opened[0];
    }

    /** Delivers a push as the messaging host does and returns the intent that tapping its notification opens. */
    static Intent push(String message) {
        // The device's notification sound, which the service plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo());
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("message", message);
        Robolectric.buildService(FirebaseMessagingService.class, event).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals(message.split(",")[0], shadowOf(notification).getContentTitle().toString());
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** Opens the screen that an activity started, as the system would. */
    static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
