/*
 * Decides whether the device's user may enter the admin area. On creation it subscribes to a
 * messaging topic, reads the Firebase instance token and takes the name of the first Google
 * account on the device. When both values exist, it starts MyBackground with the "Check" method,
 * which posts them to the server's login script off the main thread. On an exact "OK" reply,
 * onPostExecute stores the role "Admin" in the shared "MyPref" preferences and opens Website; any
 * other outcome keeps the NotAdmin panel on screen.
 */
package com.valdenia;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class Admin extends AppCompatActivity {

    /**
     * Panel shown while the user is not confirmed as admin; it is made visible at start and again
     * after any reply other than "OK".
     */
    LinearLayout NotAdmin;
    String User_Email = "";//For Check If Admin Or not
    /**
     * Firebase instance token; when it is null, no check is sent.
     */
    String token;

    /**
     * Opened under the name "MyPref", the same file Chat reads; the "User" key written here holds
     * the role.
     */
    SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);

        NotAdmin = findViewById(R.id.NotAdmin);
        // Visible before the check finishes, so the screen starts in the not-admin state until the
        // server answers "OK".
        NotAdmin.setVisibility(View.VISIBLE);
        sharedPref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        FirebaseMessaging.getInstance().subscribeToTopic("HI");
        // The null test below skips the server request when no token is returned.
        token = FirebaseInstanceId.getInstance().getToken();
        String UserPhone = sharedPref.getString("Phone", "");


        // Takes the first account of type "com.google" in the order AccountManager lists them;
        // with none, User_Email stays empty and no check runs.
        AccountManager am = AccountManager.get(this);
        Account[] accounts = am.getAccounts();
        for (Account ac : accounts) {
            if (ac.type.equals("com.google")) {
                User_Email = ac.name;
                break;
            }
        }

        // Both values go into the request body, so the request is made only when each is present;
        // otherwise only the NotAdmin panel is left showing.
        if (!User_Email.isEmpty() && token != null) {
            MyBackground backgroundTask = new MyBackground();
            backgroundTask.execute("Check");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause removes this screen once the user leaves it, including right after
        // Website is started by a successful check.
        finish();
    }

    /**
     * Single-use task; params[0] names the request and is kept in Method so onPostExecute, on the
     * main thread, knows which reply it got.
     */
    class MyBackground extends AsyncTask<String, Void, String> {
        String Method;

        @Override
        protected String doInBackground(String... params) {
            Method = params[0];
            if (Method.equals("Check")) {
                try {
                    URL url = new URL("https://api.example/app/Login.php");
                    HttpURLConnection HttpUrlConnection = (HttpURLConnection) url.openConnection();
                    HttpUrlConnection.setRequestMethod("POST");
                    HttpUrlConnection.setDoOutput(true);

                    OutputStream outputStream = HttpUrlConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                    String Data = URLEncoder.encode("GMCID", "UTF-8") + "=" + URLEncoder.encode(token, "UTF-8") + "&" +
                            URLEncoder.encode("Email", "UTF-8") + "=" + URLEncoder.encode(User_Email, "UTF-8");

                    bufferedWriter.write(Data);
                    bufferedWriter.flush();
                    bufferedWriter.close();
                    outputStream.close();

                    InputStream inputStream = HttpUrlConnection.getInputStream();
                    // Lines are read as ISO-8859-1 and joined without separators, so a reply of
                    // "OK" followed by a newline becomes "OK".
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                    String result = "";
                    String Line = "";

                    while ((Line = bufferedReader.readLine()) != null) {
                        result += Line;
                    }

                    bufferedReader.close();
                    inputStream.close();
                    HttpUrlConnection.disconnect();
                    return result;

                } catch (MalformedURLException e) {

                } catch (IOException e) {

                }
            }
            // Reached after a network error or for any method other than "Check"; null tells
            // onPostExecute that the request failed.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            if (Method.equals("Check")) {
                // Exact match only: any other text, such as "OK " with a trailing space, is
                // treated as not admin.
                if ("OK".equals(result)) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("User", "Admin");
                    // commit writes synchronously, so the role is stored before Website starts.
                    editor.commit();

                    Intent intent =
                            new Intent(
                                    Admin.this
                                    , Website.class);
                    startActivity(intent);
                } else {
                    // The toast appears only for a failed request; a server reply other than "OK"
                    // just leaves the NotAdmin panel shown.
                    if (result == null) Toast.makeText(Admin.this, "Error Please Try Again", Toast.LENGTH_LONG).show();
                    NotAdmin.setVisibility(View.VISIBLE);
                }

            }
        }
    }
}
