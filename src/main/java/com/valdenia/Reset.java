/*
 * Verifies the stored phone number with a code and then re-registers the device's push token with
 * the server. onCreate sets the "Reset" flag, subscribes to the "HI" topic and, when no "CODE" is
 * stored, runs MyBackground with "SendMessage", whose reply body is saved as CODE. The Reset
 * button compares the typed text with that stored CODE and, on a match, runs "UpdateToken" with
 * the phone and token; an "OK" reply clears the flag and opens UserMain. SIGNUP clears the stored
 * user and phone and opens MainActivity instead. The activity finishes in onPause, so each visit
 * builds it afresh.
 */
package com.valdenia;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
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

public class Reset extends AppCompatActivity {
    Button Reset,SIGNUP;
    EditText Code;
    String PhoneNumber;
    String token;
    SharedPreferences sharedPref;
    LinearLayout PageProgressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset);
        PageProgressBar = findViewById(R.id.PageProgressBar);
        // Stays visible until the code request returns, or is hidden at once when a code is
        // already stored.
        PageProgressBar.setVisibility(View.VISIBLE);
        Reset = findViewById(R.id.Reset);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        FirebaseMessaging.getInstance().subscribeToTopic("HI");
        // getToken can return null before a token exists; it is fetched again on each Reset click.
        token = FirebaseInstanceId.getInstance().getToken();
        SIGNUP = findViewById(R.id.SIGNUP);
        Code = findViewById(R.id.Code);
        sharedPref=getSharedPreferences("MyPref", MODE_PRIVATE);
        PhoneNumber = sharedPref.getString("Phone", "");
        SharedPreferences.Editor editor = sharedPref.edit();
        // Sets the "Reset" flag while this screen is in use; commit writes it synchronously, and
        // SIGNUP or a successful token update clears it.
        editor.putString("Reset", "reset");
        editor.commit();
        // Only request a new code when none is stored yet
        if (sharedPref.getString("CODE", "").equals("")) {
            // Once a code is saved, later visits reuse it and send no new request.
            Reset.MyBackground background = new Reset.MyBackground();
            background.execute("SendMessage");
        }
        else
        {
            PageProgressBar.setVisibility(View.GONE);
        }
        SIGNUP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the flag and the stored user and phone; the stored CODE is kept.
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("Reset", "");
                editor.putString("User", "");
                editor.putString("Phone", "");
                editor.commit();
                Intent intent =new Intent(Reset.this, MainActivity.class);
                startActivity(intent);
            }
        });
        Reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String CODE_ = sharedPref.getString("CODE", "");
                FirebaseMessaging.getInstance().subscribeToTopic("HI");
                // Refreshed on each click because the token read in onCreate may still have been
                // null.
                token = FirebaseInstanceId.getInstance().getToken();
                // An empty stored code never matches, even when the field is also empty.
                if (!CODE_.isEmpty() && CODE_.equals(Code.getText().toString())) {
                    MyBackground background = new MyBackground();
                    background.execute("UpdateToken");
                } else {
                    Toast.makeText(Reset.this, "Please Enter The Correct Code.", Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing here removes the screen from the back stack whenever another screen, such as
        // UserMain or MainActivity, comes to the front.
        finish();
    }

    class MyBackground extends AsyncTask<String,Void,String>
    {
        String Method;
        @Override
        protected String doInBackground(String... params) {
            // Method is kept in a field so onPostExecute can tell the two requests apart.
            Method =params[0];
            String response;
            if (Method.equals("SendMessage"))
            {
                try {
                    URL url=new URL("https://api.example/app/insert.php");
                    HttpURLConnection HttpUrlConnection = (HttpURLConnection)url.openConnection();
                    HttpUrlConnection.setRequestMethod("POST");
                    HttpUrlConnection.setDoOutput(true);
                    OutputStream outputStream = HttpUrlConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream,"UTF-8"));
                    // Sends "Method=SendMessage&Phone=..." with the phone number stored in
                    // preferences.
                    String Data =
                            URLEncoder.encode("Method","UTF-8")+"="+URLEncoder.encode("SendMessage","UTF-8")+"&"
                            +URLEncoder.encode("Phone","UTF-8")+"="+URLEncoder.encode(PhoneNumber,"UTF-8");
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
            else if (Method.equals("UpdateToken") && token != null){
                try {
                    URL url=new URL("https://api.example/app/insert.php");
                    HttpURLConnection HttpUrlConnection = (HttpURLConnection)url.openConnection();
                    HttpUrlConnection.setRequestMethod("POST");
                    HttpUrlConnection.setDoOutput(true);
                    OutputStream outputStream = HttpUrlConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream,"UTF-8"));
                    // Sends the phone together with the current push token so the server can link
                    // the two.
                    String Data =
                            URLEncoder.encode("Method","UTF-8")+"="+URLEncoder.encode("UpdateToken","UTF-8")+"&"
                                    +URLEncoder.encode("Phone","UTF-8")+"="+URLEncoder.encode(PhoneNumber,"UTF-8")+"&"
                                    +URLEncoder.encode("token","UTF-8")+"="+URLEncoder.encode(token,"UTF-8");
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
                response =null;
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
            // The progress bar is hidden only for the two known methods.
            if (Method.equals("SendMessage")) {
                PageProgressBar.setVisibility(View.GONE);
                if(result != null && !result.equals("Error"))
                {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // The whole reply text is stored as the code; a reply of "1234" must then be
                    // typed exactly as "1234".
                    editor.putString("CODE", result);
                    editor.commit();
                }
                else
                {
                    // On failure the toast shows the result itself, so a server "Error" reply is
                    // shown word for word.
                    Toast.makeText(Reset.this, result, Toast.LENGTH_LONG).show();
                }
            }

            else if (Method.equals("UpdateToken"))
            {
                PageProgressBar.setVisibility(View.GONE);
                // Only an exact "OK" reply counts as success; a null result also falls to the
                // toast.
                if ("OK".equals(result)){
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("Reset", "");
                    editor.commit();
                    Intent intent =new Intent(Reset.this, UserMain.class);
                    startActivity(intent);
                }
                else {
                    Toast.makeText(Reset.this, "Error Please Try Again", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

}
