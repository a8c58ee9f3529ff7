/*
 * Shows one request's details as a scrolling stack of views and lets the user post messages to
 * that request's thread. onCreate reads the stored user and phone from the "MyPref" preferences
 * and the "ID" extra, then starts a MyBackground task with "GETData". That task POSTs a form to
 * the server off the UI thread, and its onPostExecute parses the JSON reply into rows through
 * DrawLayout. The Send button starts a second task with "SendMassege" and draws the message at
 * once, without waiting for the reply. DrawLayout appends to PutInMe in call order, so the screen
 * shows services, then the booking date, then the messages.
 */
package com.valdenia;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestDetails extends AppCompatActivity{
    LinearLayout PageProgressBar;
    List<String> AdapterList = new ArrayList<>();
    ArrayAdapter<String> ArrayAdapt;
    GridView gridView;
    /**
     * Request id taken from the "ID" extra and sent with both the load and the send request.
     */
    int ID;
    SharedPreferences sharedPref;
    LinearLayout PutInMe;
    String Phone_;
    String User_;
    TextView BookingDate;
    String MessageString;
    EditText MessageText;
    Button Send;
    ScrollView MyScroll;
    /**
     * Shared layout params used by the wrapper layout of every DrawLayout call; its left margin of
     * 25 is set again on each call, so all those wrappers point at this one object.
     */
    LinearLayout.LayoutParams llLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Full-width, wrap-height params reused by every message and service TextView.
     */
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_details);
        MessageText = findViewById(R.id.Message);
        PutInMe =findViewById(R.id.PutInMe);
        MyScroll = findViewById(R.id.MyScroll);
        // User and Phone fall back to the empty string when missing, and are then sent to the
        // server as empty values.
        sharedPref = getSharedPreferences("MyPref", MODE_PRIVATE);
        setupActionBar();
        User_ = sharedPref.getString("User","");
        Phone_ = sharedPref.getString("Phone","");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Scrolls to the bottom once, one second after creation, so the newest messages are in
        // view if the load has finished by then.
        MyScroll.postDelayed(new Runnable() {
            @Override
            public void run() {
                MyScroll.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 1000);

        PageProgressBar = findViewById(R.id.PageProgressBar);
        Send =findViewById(R.id.Send);
        // getExtras() must not be null here; a bundle without an "ID" int yields 0.
        ID = getIntent().getExtras().getInt("ID");
        ArrayAdapt = new ArrayAdapter<String>(this,android.R.layout.
                simple_list_item_1,AdapterList);
        // Stays visible until the load task's onPostExecute hides it.
        PageProgressBar.setVisibility(View.VISIBLE);

        RequestDetails.MyBackground background=new RequestDetails.MyBackground();
        // An AsyncTask instance can run only once, so each request builds a new MyBackground.
        background.execute("GETData");
        Send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageString = MessageText.getText().toString();
                // Empty input is ignored; the field is cleared before the request starts, and the
                // text travels to the task as params[1].
                if (!MessageString.isEmpty()){
                    MessageText.setText("");
                    RequestDetails.MyBackground background=new RequestDetails.MyBackground();
                    background.execute("SendMassege", MessageString);
                    // Drawn as type 1 from User_, so it lines up on the right as the user's own
                    // message; a failed send only adds a toast and leaves this bubble in place.
                    DrawLayout(MessageString,User_,1,0);
                    MyScroll.scrollTo(0,MyScroll.getBottom());
                    MyScroll.fullScroll(View.FOCUS_DOWN);
                }
            }
        });
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }



    /**
     * params[0] picks the request, and Method is kept in a field because onPostExecute receives
     * only the result string and must know which branch ran.
     */
    class MyBackground extends AsyncTask<String,Void,String>
    {
        String Method;
        @Override
        protected String doInBackground(String... params) {
            Method =params[0];
            String response;



            // Builds the body "Method=GetDetails&ID=...&User=..."; for ID 7 and user "ann" it is
            // "Method=GetDetails&ID=7&User=ann".
            if (Method.equals("GETData")){
                try {
                    URL url=new URL("https://api.example/app/GETREQUESTES.php");
                    HttpURLConnection HttpUrlConnection = (HttpURLConnection)url.openConnection();
                    HttpUrlConnection.setRequestMethod("POST");
                    HttpUrlConnection.setDoOutput(true);
                    OutputStream outputStream = HttpUrlConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream,"UTF-8"));
                    String Data =
                            URLEncoder.encode("Method","UTF-8")+"="+URLEncoder.encode("GetDetails","UTF-8")+"&"
                                    +URLEncoder.encode("ID","UTF-8")+"="+URLEncoder.encode(ID+"","UTF-8")+"&"
                                    +URLEncoder.encode("User","UTF-8")+"="+URLEncoder.encode(User_,"UTF-8");
                    bufferedWriter.write(Data);
                    bufferedWriter.flush();
                    bufferedWriter.close();
                    outputStream.close();
                    InputStream inputStream = HttpUrlConnection.getInputStream();
                    // The reply is decoded as ISO-8859-1 while the request is written as UTF-8,
                    // and lines are joined with no separator, so line breaks in the reply are
                    // dropped.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream,"iso-8859-1"));
                    String Line ="";
                    response="";
                    while ((Line = bufferedReader.readLine())!=null)
                    {
                        response+=Line;
                    }
                    bufferedReader.close();
                    inputStream.close();
                    HttpUrlConnection.disconnect();
                    return response;
                }catch (MalformedURLException e){
                    response=null;
                } catch (IOException e) {
                    response=null;
                }
            }


            else if (Method.equals("SendMassege"))
            {
                try {
                    URL url=new URL("https://api.example/app/SendMassege.php");
                    HttpURLConnection HttpUrlConnection = (HttpURLConnection)url.openConnection();
                    HttpUrlConnection.setRequestMethod("POST");
                    HttpUrlConnection.setDoOutput(true);
                    OutputStream outputStream = HttpUrlConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream,"UTF-8"));
                    // Sends the message text together with the request ID, the sender as WHO and
                    // the phone number.
                    String Data =
                            URLEncoder.encode("Method","UTF-8")+"="+URLEncoder.encode("SendMassege","UTF-8")+"&"
                                    +URLEncoder.encode("Message","UTF-8")+"="+URLEncoder.encode(params[1],"UTF-8")+"&"
                                    +URLEncoder.encode("ID","UTF-8")+"="+URLEncoder.encode(ID+"","UTF-8")+"&"
                                    +URLEncoder.encode("WHO","UTF-8")+"="+URLEncoder.encode(User_,"UTF-8")+"&"
                                    +URLEncoder.encode("phone","UTF-8")+"="+URLEncoder.encode(Phone_,"UTF-8");
                    bufferedWriter.write(Data);
                    bufferedWriter.flush();
                    bufferedWriter.close();
                    outputStream.close();
                    InputStream inputStream = HttpUrlConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream,"iso-8859-1"));
                    String Line ="";
                    response="";
                    while ((Line = bufferedReader.readLine())!=null)
                    {
                        response+=Line;
                    }
                    bufferedReader.close();
                    inputStream.close();
                    HttpUrlConnection.disconnect();
                    return response;
                }catch (MalformedURLException e){
                    response=null;
                } catch (IOException e) {
                    response=null;
                }
            }

            else {
                // Any other method name returns null without touching the network.
                response=null;
            }
            return response;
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
            // Hidden for both methods, whatever the result.
            PageProgressBar.setVisibility(View.GONE);
            if (Method.equals("GETData"))
            {
                // Expects an object with a "ServerResponse" array of "Services" strings, a "Date"
                // array and a "Messages" array of "Message"/"WHO" pairs.
                if (result != null && !result.equals("Error"))
                {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray jsonArray = jsonObject.getJSONArray("ServerResponse");
                        for (int count = 0; count < jsonArray.length(); count++) {
                            JSONObject JO = jsonArray.getJSONObject(count);
                            // Type 0 falls to DrawLayout's numbered branch, and count+1 numbers
                            // the services from 1, giving "1- ...", "2- ...".
                            DrawLayout(JO.getString("Services"),"",0,count+1);
                        }
                        jsonArray = jsonObject.getJSONArray("Date");
                        // Only the first "Date" entry is used; an empty array throws
                        // JSONException, which shows the toast while the service rows already
                        // drawn stay on screen.
                        DrawLayout("Booking Date: "+jsonArray.getJSONObject(0).getString("Date"),"",2,0);
                        // Parses the whole result a second time to reach the "Messages" array.
                        jsonArray = new JSONObject(result).getJSONArray("Messages");
                        for (int count = 0; count < jsonArray.length(); count++) {
                            JSONObject JO = jsonArray.getJSONObject(count);
                            DrawLayout(JO.getString("Message"),JO.getString("WHO"),1,0);
                        }
                    }catch (JSONException e)
                    {
                        // A missing key at any step stops parsing here, so rows drawn before the
                        // failure remain visible.
                        Toast.makeText(RequestDetails.this,"Error Please Try Again",Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(RequestDetails.this,"Error Please Try Again",Toast.LENGTH_LONG).show();
                }
            }
            else if (Method.equals("SendMassege") && !"OK".equals(result))
            {
                Toast.makeText(RequestDetails.this,"Error Please Try Again",Toast.LENGTH_LONG).show();
            }
        }
    }





    /**
     * Type 1 draws a chat bubble, type 2 a date header with a divider line, and any other value a
     * numbered service row of the form "Count- Message".
     */
    void DrawLayout(String Message , String From , int Type , int Count)
    {
        LinearLayout Layout = new LinearLayout(this);
        Layout.setOrientation(LinearLayout.VERTICAL);
        llLP.setMargins(25, 0, 0, 0);
        Layout.setLayoutParams(llLP);

       if (Type == 1){
           // This local params object shadows the field, so each bubble gets its own top margin
           // and gravity; the wrapper built above is replaced by a new one.
           LinearLayout.LayoutParams llLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                   LinearLayout.LayoutParams.WRAP_CONTENT);
           Layout = new LinearLayout(RequestDetails.this);
           Layout.setOrientation(LinearLayout.VERTICAL);
           llLP.setMargins(0,20,0,0);
           Layout.setLayoutParams(llLP);
           TextView MyTextView = new TextView(RequestDetails.this);
           // Alignment depends on an exact string match of the sender with User_: own messages sit
           // right on LightWhite, others left on MyColor.
           if (From.equals(User_)){
               llLP.gravity = Gravity.RIGHT;
               MyTextView.setTextColor(getResources().getColor(R.color.Black));
               Layout.setBackgroundColor(getResources().getColor(R.color.LightWhite));
           }
           else {
               llLP.gravity = Gravity.LEFT;
               MyTextView.setTextColor(getResources().getColor(R.color.Black));
               Layout.setBackgroundColor(getResources().getColor(R.color.MyColor));
           }
           MyTextView.setLayoutParams(lp);
           MyTextView.setText(Message);
           MyTextView.setTextSize(20);
           MyTextView.setPadding(8,8,8,8);
           Layout.addView(MyTextView);
       }

       else if (Type ==2){
           // The header text and divider are added straight to PutInMe, so the empty wrapper
           // Layout is still appended after them at the end of the method.
           TextView MyTextView = new TextView(RequestDetails.this);
           LinearLayout.LayoutParams DateLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
           DateLP.setMargins(0,20,0,0);
           MyTextView.setLayoutParams(DateLP);
           MyTextView.setText(Message);
           MyTextView.setTextSize(20);
           MyTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
           PutInMe.addView(MyTextView);
           LinearLayout.LayoutParams LineLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
           // A height of 1 pixel turns the empty View into a thin divider line.
           LineLP.height = 1;
           LineLP.setMargins(0,25,0,0);
           View MyView = new View(this);
           MyView.setLayoutParams(LineLP);
           MyView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
           PutInMe.addView(MyView);
       }

        else {
            TextView MyTextView = new TextView(RequestDetails.this);
            MyTextView.setLayoutParams(lp);
            MyTextView.setText(Count+"- "+ Message);
            MyTextView.setTextSize(20);
            MyTextView.setPadding(8,8,8,8);
            Layout.addView(MyTextView);
        }

        PutInMe.addView(Layout);
    }
}
