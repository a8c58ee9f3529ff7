/*
 * Runs one chat room. On creation it reads the room id and phone number from the intent and the
 * user's role from "MyPref", then starts a "GETData" task that fetches the room's history as JSON
 * and draws each message. Pressing Send clears the field, draws the message at once as the user's
 * own, and starts a "SendMassege" task that posts it with the room id, role and phone. Both tasks
 * post form data to the same chat script; onPostExecute parses or checks the reply on the main
 * thread. DrawLayout appends the bubbles to PutInMe in call order.
 */
package com.valdenia;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Chat extends AppCompatActivity {

    ScrollView MyScroll;
    SharedPreferences sharedPref;
    /**
     * Loading overlay (a LinearLayout here), shown from creation until a task completes.
     */
    LinearLayout PageProgressBar;
    EditText MessageText;
    LinearLayout PutInMe;
    Button Send;

    /**
     * Shared LayoutParams instance whose margins DrawLayout changes on every call.
     */
    LinearLayout.LayoutParams llLP = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT
            , LinearLayout.LayoutParams.WRAP_CONTENT
    );
    /**
     * One instance reused by every message TextView: full width, wrapped height.
     */
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT
            , LinearLayout.LayoutParams.WRAP_CONTENT
    );
    /**
     * Role read from "MyPref" under the "User" key; it is sent as WHO and compared with each
     * message's WHO to choose its side.
     */
    String User_;
    /**
     * Room id from the int "ID" extra turned into text, for example 7 becomes "7"; a missing key
     * gives "0".
     */
    String ID_;
    /**
     * Text of the latest send; the click handler passes it to the task as params[1].
     */
    String MessageString;
    /**
     * Value of the "phone" extra, sent only with new messages.
     */
    String phone_;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        PutInMe = findViewById(R.id.PutInMe);
        sharedPref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        phone_ = getIntent().getExtras().getString("phone");
        setupActionBar();

        MyScroll = findViewById(R.id.MyScroll);

        User_ = sharedPref.getString("User", "");
        PageProgressBar = findViewById(R.id.PageProgressBar);
        PageProgressBar.setVisibility(View.VISIBLE);
        // Keeps the soft keyboard closed when the screen opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        ID_ = "" + getIntent().getExtras().getInt("ID");
        // Loads the history immediately; the overlay stays visible until this or a later task
        // reaches onPostExecute.
        MyBackground MyBackgroundTask = new MyBackground();
        MyBackgroundTask.execute("GETData");

        Send = findViewById(R.id.Send);
        MessageText = findViewById(R.id.Message);

        // One-time scroll to the end a second after creation; it runs regardless of when GETData
        // completes.
        MyScroll.postDelayed(new Runnable() {
            @Override
            public void run() {
                MyScroll.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 1000);


        Send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageString = MessageText.getText().toString();
                // Empty text is ignored; text made only of spaces is still sent.
                if (!MessageString.isEmpty()) {
                    MessageText.setText("");
                    MyBackground MyBackgroundTask = new MyBackground();
                    MyBackgroundTask.execute("SendMassege", MessageString);
                    // Drawn at once as the user's own message because From equals User_; it stays
                    // on screen whatever the server later replies.
                    DrawLayout(MessageString, User_);
                    MyScroll.scrollTo(0, MyScroll.getBottom());
                }
            }
        });
    }

    //////////////////////////ActionBar//////////////////////////////////////
    private void setupActionBar() {
        // Show the Up button in the action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Show the Up button in the action bar.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Appends one message bubble to PutInMe: Layout1 gets a 20 px top margin, and its side and
     * colour depend on whether From matches User_.
     */
    void DrawLayout(String Message, String From) {
        LinearLayout Layout = new LinearLayout(Chat.this);
        Layout.setOrientation(LinearLayout.VERTICAL);
        llLP.setMargins(25, 0, 0, 0);
        Layout.setLayoutParams(llLP);

        LinearLayout.LayoutParams llLP1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT
                , LinearLayout.LayoutParams.WRAP_CONTENT
        );
        LinearLayout Layout1 = new LinearLayout(Chat.this);
        Layout1.setOrientation(LinearLayout.VERTICAL);
        llLP1.setMargins(0, 20, 0, 0);
        Layout1.setLayoutParams(llLP1);

        TextView MyTextView = new TextView(Chat.this);
        // Exact, case-sensitive match: with User_ "Admin", a WHO of "Admin" goes right on
        // LightWhite and any other value goes left on MyColor; the text is black either way.
        if (From.equals(User_)) {
            llLP1.gravity = Gravity.RIGHT;
            MyTextView.setTextColor(getResources().getColor(R.color.Black));
            Layout1.setBackgroundColor(getResources().getColor(R.color.LightWhite));
        } else {
            llLP1.gravity = Gravity.LEFT;
            MyTextView.setTextColor(getResources().getColor(R.color.Black));
            Layout1.setBackgroundColor(getResources().getColor(R.color.MyColor));
        }

        MyTextView.setLayoutParams(lp);
        MyTextView.setText(Message);
        // setTextSize(float) uses scaled pixels, so 20 here means 20sp.
        MyTextView.setTextSize(20);
        MyTextView.setPadding(8, 8, 8, 8);
        Layout1.addView(MyTextView);
        PutInMe.addView(Layout1);
    }

    /**
     * Each instance runs once; params[0] picks the request ("GETData" or "SendMassege") and is
     * stored in Method so onPostExecute handles the matching reply.
     */
    class MyBackground extends AsyncTask<String, Void, String> {
        String Method;

        @Override
        protected String doInBackground(String... params) {
            Method = params[0];
            if (Method.equals("GETData")) {
                try {
                    URL url = new URL("https://api.example/app/Chat.php");
                    HttpURLConnection HttpUrlConnection = (HttpURLConnection) url.openConnection();
                    HttpUrlConnection.setRequestMethod("POST");
                    HttpUrlConnection.setDoOutput(true);

                    OutputStream outputStream = HttpUrlConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                    // For room 7 viewed with role Admin, the body is
                    // Method=ChatRoom&ID=7&WHO=Admin.
                    String Data = URLEncoder.encode("Method", "UTF-8") + "=" + URLEncoder.encode("ChatRoom", "UTF-8") + "&" +
                            URLEncoder.encode("ID", "UTF-8") + "=" + URLEncoder.encode(ID_, "UTF-8") + "&" +
                            URLEncoder.encode("WHO", "UTF-8") + "=" + URLEncoder.encode(User_, "UTF-8");

                    bufferedWriter.write(Data);
                    bufferedWriter.flush();
                    bufferedWriter.close();
                    outputStream.close();

                    InputStream inputStream = HttpUrlConnection.getInputStream();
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

            } else if (Method.equals("SendMassege")) {
                try {
                    URL url = new URL("https://api.example/app/Chat.php");
                    HttpURLConnection HttpUrlConnection = (HttpURLConnection) url.openConnection();
                    HttpUrlConnection.setRequestMethod("POST");
                    HttpUrlConnection.setDoOutput(true);

                    OutputStream outputStream = HttpUrlConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                    // Adds the message text and the phone number; URL encoding turns spaces into +
                    // and & into %26, so message text cannot break the form fields.
                    String Data = URLEncoder.encode("Method", "UTF-8") + "=" + URLEncoder.encode("SendMassege", "UTF-8") + "&" +
                            URLEncoder.encode("Message", "UTF-8") + "=" + URLEncoder.encode(params[1], "UTF-8") + "&" +
                            URLEncoder.encode("ID", "UTF-8") + "=" + URLEncoder.encode(ID_, "UTF-8") + "&" +
                            URLEncoder.encode("WHO", "UTF-8") + "=" + URLEncoder.encode( User_, "UTF-8") + "&" +
                            URLEncoder.encode("phone", "UTF-8") + "=" + URLEncoder.encode( phone_, "UTF-8");

                    bufferedWriter.write(Data);
                    bufferedWriter.flush();
                    bufferedWriter.close();
                    outputStream.close();

                    InputStream inputStream = HttpUrlConnection.getInputStream();
                    // Reply lines are joined without separators, so a one-line "OK" compares equal
                    // in onPostExecute.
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
            // null marks a network failure or an unknown method; onPostExecute shows the error
            // toast for either request kind.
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
            // Hidden after every task, whichever request finished.
            PageProgressBar.setVisibility(View.GONE);
            if (Method.equals("GETData")) {
                // The literal reply "Error" and a failed request both end in a toast, with nothing
                // drawn.
                if (result != null && !result.equals("Error")) {
                    try {
                        // Expected shape is {"ServerResponse":[{"message":"Hi","WHO":"Admin"},
                        // ...]}; items are drawn in array order, so the server's order is the
                        // display order.
                        JSONObject ServerResponse = new JSONObject(result);
                        JSONArray jsonArray = ServerResponse.getJSONArray("ServerResponse");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject JO = jsonArray.getJSONObject(i);
                            DrawLayout(JO.getString("message"), JO.getString("WHO"));
                        }
                    } catch (JSONException e) {
                        // A bad item stops the loop, but bubbles already drawn for earlier items
                        // stay on screen.
                        Toast.makeText(Chat.this, "Error Please Try Again", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(Chat.this, "Error Please Try Again", Toast.LENGTH_LONG).show();
                }
            } else if (Method.equals("SendMassege") && !"OK".equals(result)) {
                // Any reply other than exactly "OK", including null from a failed request, counts
                // as a failed send.
                Toast.makeText(Chat.this, "Error Please Try Again", Toast.LENGTH_LONG).show();
            }
        }
    }
}
