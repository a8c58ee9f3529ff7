/*
 * Startup screen that reads the saved "Phone" and "Reset" values from the "MyPref" preferences,
 * waits three seconds on a background thread, then opens one of three screens. A non-empty Reset
 * takes priority, an empty Phone opens MainActivity, and a stored Phone opens UserMain.
 */
package com.valdenia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SplashScreen extends AppCompatActivity {
    SharedPreferences sharedPref;
    String Phone_;
    String Reset;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        sharedPref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        Phone_ = sharedPref.getString("Phone", "");
        Reset = sharedPref.getString("Reset", "");

        Thread timer = new Thread() {
            public void run() {
                try {
                    sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // onPause finishes this activity, so leaving the splash during the wait stops
                    // the routing; because this runs in finally, an interrupted sleep still
                    // routes.
                    if (isFinishing()) return;
                    if (!Reset.isEmpty()){
                        Intent a = new Intent(SplashScreen.this, Reset.class);
                        startActivity(a);
                    }
                    else if(Phone_.isEmpty()) {
                        Intent a = new Intent(SplashScreen.this, MainActivity.class);
                        startActivity(a);
                    }
                    else if(!Phone_.isEmpty()) {
                        Intent a = new Intent(SplashScreen.this, UserMain.class);
                        startActivity(a);
                    }


                }


            }
        };

        timer.start();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause removes the splash from the back stack once the next screen starts.
        finish();
    }

}
