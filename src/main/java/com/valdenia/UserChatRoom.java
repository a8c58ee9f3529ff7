/*
 * Shows one chat conversation. On creation it reads the current user name from shared preferences
 * and the conversation ID and phone from the launching intent, then posts a request to the chat
 * endpoint on a background task and draws each returned message as a bubble inside PutInMe.
 * Tapping Send clears the input, posts the text together with the conversation ID, user and phone,
 * and draws the bubble at once without waiting for the server. Both requests go through
 * MyBackground: its first parameter picks the request, and its onPostExecute hides the progress
 * bar and shows a toast on failure. DrawLayout serves both the initial load and the send path, and
 * it compares the sender with User_ to choose the side and colour.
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
import android.view.ViewGroup;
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

public class UserChatRoom extends AppCompatActivity {

    LinearLayout.LayoutParams llLP =
            new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
    SharedPreferences sharedPref;
    LinearLayout PageProgressBar;
    LinearLayout PutInMe;
    /**
     * User_, ID_ and phone_ are all set in onCreate before any MyBackground task starts, and both
     * request bodies read them from the worker thread.
     */
    String User_, ID_,phone_;
    Button Send;
    EditText MessageText;
    String MessageString;
    /**
     * One instance is shared by every message TextView, so each text spans the full width of its
     * bubble.
     */
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
    ViewGroup.LayoutParams.
    MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    ScrollView MyScroll;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_chat_room);
        PutInMe = findViewById(R.id.PutInMe);
        sharedPref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // The launching intent must carry extras, because getExtras returns null when there are
        // none and this call would throw.
        phone_=getIntent().getExtras().getString("phone");
        setupActionBar();
        MyScroll = findViewById(R.id.MyScroll);
        User_ = sharedPref.getString("User", "");
        PageProgressBar = findViewById(R.id.PageProgressBar);
        // The bar stays visible until the first task's onPostExecute runs, and a send task hides
        // it too.
        PageProgressBar.setVisibility(View.VISIBLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The conversation ID arrives as an int and is turned into a string for the form body, so
        // 42 becomes "42"; getInt gives 0 when the key is absent.
        ID_ = "" + getIntent().getExtras().getInt("ID");
        MyBackground mybackground = new MyBackground();
        // Starting the load here, before Send and MessageText are looked up, is fine:
        // onPostExecute runs on the main thread only after onCreate has returned.
        mybackground.execute("GETData");
        Send = findViewById(R.id.Send);
        MessageText = findViewById(R.id.Message);
        // This scroll runs once, one second after creation, so it only reaches the bottom of the
        // messages drawn by then.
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
                // Only a fully empty field is ignored, so whitespace-only text is still sent and
                // drawn.
                if (!MessageString.isEmpty()) {
                    MessageText.setText("");
                    MyBackground background = new MyBackground();
                    // The text travels as params[1], which the SendMassege branch puts in the
                    // Message field.
                    background.execute("SendMassege", MessageString);
                    // The bubble is drawn straight away with User_ as the sender, so it goes on
                    // the right. If the server then fails, a toast is shown but the bubble stays.
                    DrawLayout(MessageString, User_);
                    MyScroll.scrollTo(0, MyScroll.getBottom());
                }
            }
        });
    }

        /**
         * Shows the up arrow only when the theme provides a support action bar.
         */
        private void setupActionBar () {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

    // Adds a message bubble: own messages on the right, others on the left
    void DrawLayout(String Message, String From) {
        LinearLayout Layout = new LinearLayout(this);
        Layout.setOrientation(LinearLayout.VERTICAL);
        llLP.setMargins(25, 0, 0, 0);
        Layout.setLayoutParams(llLP);
        // A fresh params object is made on each call because each bubble needs its own gravity.
        LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout linearTwo = new LinearLayout(this);
        linearTwo.setOrientation(LinearLayout.VERTICAL);
        LP.setMargins(0, 20, 0, 0);
        linearTwo.setLayoutParams(LP);
        TextView MyTextView = new TextView(this);
        // Gravity is set after LP has already been handed to linearTwo. This still works because
        // linearTwo holds the same LP object. A message whose WHO equals the stored user name goes
        // right with the LightWhite background, and any other goes left with MyColor.
        if (From.equals(User_)) {
            LP.gravity = Gravity.RIGHT;
            MyTextView.setTextColor(getResources().getColor(R.color.Black));
            linearTwo.setBackgroundColor(getResources().getColor(R.color.LightWhite));
        } else {
            LP.gravity = Gravity.LEFT;
            MyTextView.setTextColor(getResources().getColor(R.color.Black));
            linearTwo.setBackgroundColor(getResources().getColor(R.color.MyColor));

        }


        MyTextView.setLayoutParams(lp);
        MyTextView.setText(Message);

        MyTextView.setTextSize(20);
        MyTextView.setPadding(8, 8, 8, 8);
        linearTwo.addView(MyTextView);
        PutInMe.addView(linearTwo);


    }


    /**
     * Each execute needs a new instance. Method is written in doInBackground on the worker thread
     * and read back in onPostExecute, which is how the result handler knows which request it
     * belongs to.
     */
    class MyBackground extends AsyncTask<String, Void, String> {
        String Method;


        @Override
        protected String doInBackground(String... params) {
            // params[0] picks the request. Any value other than GETData or SendMassege skips both
            // branches and returns null.
            Method = params[0];
            String Response = null;
            if (Method.equals("GETData")) {
                try {
                    URL url = new URL("https://chat.example/api/Chat.php");
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setDoOutput(true);
                    OutputStream os = httpURLConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    // Produces a URL-encoded form body such as Method=ChatRoom&ID=42&WHO=<user>.
                    String data = URLEncoder.encode("Method", "UTF-8") + "=" + URLEncoder.encode("ChatRoom", "UTF-8") + "&" +
                            URLEncoder.encode("ID", "UTF-8") + "=" + URLEncoder.encode(ID_, "UTF-8") + "&" +
                            URLEncoder.encode("WHO", "UTF-8") + "=" + URLEncoder.encode(User_, "UTF-8");
                    bufferedWriter.write(data);
                    bufferedWriter.flush();
                    bufferedWriter.close();
                    os.close();
                    InputStream is = httpURLConnection.getInputStream();
                    // The body is decoded as ISO-8859-1, one character per byte, and its lines are
                    // joined with no separator, so newlines in the response are dropped.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"));
                    Response = "";
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        Response += line;
                    }
                    bufferedReader.close();
                    is.close();
                    httpURLConnection.disconnect();
                    // Success returns here. Either exception falls through to the final return
                    // with Response null.
                    return Response;
                } catch (MalformedURLException e) {
                    Response = null;
                } catch (IOException e) {
                    Response = null;
                }
            } else if (Method.equals("SendMassege")) {
                try {
                    URL url = new URL("https://chat.example/api/Chat.php");
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setDoOutput(true);
                    OutputStream os = httpURLConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    // Same form as the load request, with Method=SendMassege and the extra Message
                    // and phone fields added.
                    String data = URLEncoder.encode("Method", "UTF-8") + "=" + URLEncoder.encode("SendMassege", "UTF-8") + "&" +
                            URLEncoder.encode("Message", "UTF-8") + "=" + URLEncoder.encode(params[1], "UTF-8") + "&" +
                            URLEncoder.encode("ID", "UTF-8") + "=" + URLEncoder.encode(ID_, "UTF-8") + "&" +
                            URLEncoder.encode("WHO", "UTF-8") + "=" + URLEncoder.encode(User_, "UTF-8")+"&"+
                            URLEncoder.encode("phone", "UTF-8") + "=" + URLEncoder.encode(phone_, "UTF-8");
                    bufferedWriter.write(data);
                    bufferedWriter.flush();
                    bufferedWriter.close();
                    os.close();
                    InputStream is = httpURLConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"));
                    Response = "";
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        Response += line;
                    }
                    bufferedReader.close();
                    is.close();
                    httpURLConnection.disconnect();
                    return Response;
                } catch (MalformedURLException e) {
                    Response = null;
                } catch (IOException e) {
                    Response = null;
                }

            }
            // Reached only on an exception or an unknown method name, so the value returned is
            // null.
            return Response;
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
            // Hidden for every request type, including sends that ran while the bar was already
            // gone.
            PageProgressBar.setVisibility(View.GONE);
            if (Method.equals("GETData")) {
                // Both a null result and the literal body "Error" count as failure.
                if (result != null && !result.equals("Error")) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // Expects {"ServerResponse":[{"message":...,"WHO":...},...]}. If parsing
                        // fails partway through, the bubbles already drawn stay and the toast is
                        // shown as well.
                        JSONArray JsonMainNode = obj.getJSONArray("ServerResponse");
                        for (int i = 0; i < JsonMainNode.length(); i++) {
                            JSONObject jsonObject = JsonMainNode.getJSONObject(i);
                            DrawLayout(jsonObject.getString("message"), jsonObject.getString("WHO"));
                        }
                    } catch (JSONException e) {
                        Toast.makeText(UserChatRoom.this, "Error Please Try Again", Toast.LENGTH_LONG).show();

                    }
                } else {
                    Toast.makeText(UserChatRoom.this, "Error Please Try Again", Toast.LENGTH_LONG).show();

                }

            } else if (Method.equals("SendMassege") && !"OK".equals(result)) {
                Toast.makeText(UserChatRoom.this, "Error Please Try Again", Toast.LENGTH_LONG).show();
            }

        }
    }
}
