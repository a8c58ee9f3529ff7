/*
 * Turns each incoming push message into a system notification. The "message" data entry is a
 * comma-separated string: the first field is the title, the second the text, and the third picks
 * which screen a tap opens. For "UserChat", a fourth field carries a numeric chat ID. The default
 * notification sound plays and a vibration pattern is set. Every notification uses ID 0, so a new
 * one replaces the previous one.
 */
package com.valdenia;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService  {
    SharedPreferences sharedPref;
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        showNotification(remoteMessage.getData().get("message"));
    }
    private void showNotification(String message) {
        // The split is on every comma, so a title or text containing a comma shifts the later
        // fields, and fewer than three fields throws when index 2 is read.
        String[] Mess=message.split(",");
        Intent i;
        if(Mess[2].equals("Doctor")) {
            i = new Intent(this, History.class);
            i.putExtra("Historyfor", "Doctor");
        }
        else if(Mess[2].equals("Patient")) {
            i = new Intent(this, History.class);
            i.putExtra("Historyfor", "User");
        }
        else if(Mess[2].equals("UserChat")) {
            sharedPref=getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            String ID=Mess[3];
            String phone = sharedPref.getString("Phone","");
            i = new Intent(this,UserChatRoom.class);
            i.putExtra("phone",phone);
            // parseInt throws NumberFormatException when the fourth field is not an integer.
            i.putExtra("ID",Integer.parseInt(ID));
        }
        else if(Mess[2].equals("Email")) {
            // The package manager returns null when no launchable package with that name is
            // installed.
            i=getPackageManager().getLaunchIntentForPackage("com.google.android.gm");
        }
        else {
            // Any other third field opens History for the role saved under "User" in preferences.
            sharedPref=getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            String User=sharedPref.getString("User","");
            i = new Intent(this, History.class);
            i.putExtra("Historyfor", User);
        }


        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means each new notification overwrites the
        // extras of the same pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Drawable largeIconResource = getResources().getDrawable(R.mipmap.ic_launcher); /// app icon from resources drawable
        Bitmap largeIcon = ((BitmapDrawable) largeIconResource).getBitmap();
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setAutoCancel(true)
                        .setLargeIcon(largeIcon)
                        .setContentTitle(Mess[0])
                        .setContentText(Mess[1])
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentIntent(pendingIntent);
        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), sound);
        r.play();
        // The vibrate pattern waits 500 ms, then vibrates for 500 ms.
        long[] v = {500,500};
        builder.setVibrate(v);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(0, builder.build());
    }
}
