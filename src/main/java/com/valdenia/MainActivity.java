/*
 * Registers the device user with a remote service and sends them to the next screen. On start it
 * opens UserMain at once when a phone number is already saved in the "MyPref" preferences. It then
 * subscribes to a messaging topic, reads the messaging token and prefills the e-mail field.
 * Tapping the sign-in button picks a role from the two radio buttons, checks the inputs and runs
 * MyBackground, which posts the activity's fields as a form. A reply of "OK" or "THISIN" saves
 * details and opens UserMain or Reset; any other reply shows an error toast.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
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

public class MainActivity extends AppCompatActivity {
    EditText Phone,Email;
    RadioButton Radio1,Radio2;
    /**
     * The click handler writes User, PhoneString, EmailString and token, and MyBackground later
     * reads them on its worker thread, so these fields carry the request data between the two.
     */
    String User,PhoneString,EmailString,token="";
    Button Send;
    SharedPreferences sharedPref;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // onPostExecute writes to this same file, so a non-empty "Phone" means an earlier reply
        // was "OK" or "THISIN".
        sharedPref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String Phone_ = sharedPref.getString("Phone", "");
        // startActivity does not end this method, so the rest of the setup still runs, and the
        // onPause below then finishes this activity.
        if(!Phone_.isEmpty()){
            Intent intent = new Intent(MainActivity.this, UserMain.class);
            startActivity(intent);
        }
        FirebaseMessaging.getInstance().subscribeToTopic("Karim");
        // getToken can return null before a token exists, so the click handler fetches it again
        // and refuses to send while it is still null.
        token = FirebaseInstanceId.getInstance().getToken();
        Radio1 = findViewById(R.id.Radio1);
        Radio2 = findViewById(R.id.Radio2);
        Email = findViewById(R.id.Email);
        Phone = findViewById(R.id.Phone);
        Send = findViewById(R.id.SignIn);
        AccountManager am = AccountManager.get(this);
        Account[] accounts = am.getAccounts();
        // Prefill the e-mail field with the first Google account on the device
        for (Account ac : accounts) {
            if (ac.type.equals("com.google")) {
                Email.setText(ac.name);
                break;
            }
        }
        Send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseMessaging.getInstance().subscribeToTopic("Karim");
                token = FirebaseInstanceId.getInstance().getToken();
                // If neither button is checked, User keeps its earlier value, which starts as null
                // and is rejected below.
                if(Radio1.isChecked()){
                    User="User";
                }else if(Radio2.isChecked()){
                    User="Doctor";
                }
                PhoneString = Phone.getText().toString();
                EmailString = Email.getText().toString();

                // This check comes first, so an empty phone (length 0) gets this message. For
                // example, a 10-digit number stops here and an 11-digit one goes on to the other
                // checks.
                if(PhoneString.length()!=11){
                    Toast.makeText(MainActivity.this,"Incorrect Phone Number",Toast.LENGTH_LONG).show();
                }else if(PhoneString.isEmpty() || EmailString.isEmpty() || token == null || User == null){
                    Toast.makeText(MainActivity.this,"Please Fill All Fields.",Toast.LENGTH_LONG).show();
                }else{
                    MyBackground myBackground = new MyBackground();
                    // "Insert" is the only method MyBackground acts on.
                    myBackground.execute("Insert");
                }


            }
        });

    }
    @Override
    protected void onPause()
    {
        super.onPause();
        // Because it finishes on every pause, launching UserMain or Reset, or leaving the app,
        // ends this screen, and going back does not return to it.
        finish();
    }
    class MyBackground extends AsyncTask<String, Void, String> {

        String Method;
        @Override
        protected String doInBackground(String... params) {
            // Kept in a field so that onPostExecute, which only receives the result string, can
            // tell which request it answers.
            Method = params[0];
            String Login_URL ="https://demo.service.example/app/insert.php";


            if (Method.equals("Insert")) {
                try {
                    URL url = new URL(Login_URL);
                    HttpURLConnection HttpUrlConnection = (HttpURLConnection) url.openConnection();
                    HttpUrlConnection.setRequestMethod("POST");
                    HttpUrlConnection.setDoOutput(true);
                    OutputStream outputStream = HttpUrlConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream,"UTF-8"));
                    String Data= URLEncoder.encode("Method","UTF-8")+"="+URLEncoder.encode("Insert","UTF-8")+"&"+
                            URLEncoder.encode("Email","UTF-8")+"="+URLEncoder.encode(EmailString,"UTF-8")+"&"+
                            URLEncoder.encode("Phone","UTF-8")+"="+URLEncoder.encode(PhoneString,"UTF-8")+"&"+
                            URLEncoder.encode("token","UTF-8")+"="+URLEncoder.encode(token,"UTF-8")+"&"+
                            URLEncoder.encode("User","UTF-8")+"="+URLEncoder.encode(User,"UTF-8");

                    bufferedWriter.write(Data);

                    bufferedWriter.flush();
                    // Closing the writer completes the request body before getInputStream reads
                    // the reply.
                    bufferedWriter.close();
                    outputStream.close();
                    InputStream inputStream = HttpUrlConnection.getInputStream();
                    // The reply lines are joined without separators, so "OK" followed by a newline
                    // becomes exactly "OK" for the comparison in onPostExecute.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                    String Line;
                    String s="";
                    while ((Line = bufferedReader.readLine()) != null) {
                        s += Line;
                    }

                    bufferedReader.close();
                    inputStream.close();
                    HttpUrlConnection.disconnect();
                    return s;


                } catch (MalformedURLException e) {
                    // A null result matches no reply below, so the user sees the error toast.
                    return null;
                } catch (IOException e) {
                    return null;
                }
            }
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
            if (Method.equals("Insert")) {
                if("OK".equals(result)){

                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("Email", EmailString);
                    editor.putString("Phone", PhoneString);
                    editor.putString("User", User);
                    // commit writes synchronously, so the phone is stored before UserMain starts,
                    // and a later launch of this screen skips straight to UserMain.
                    editor.commit();
                    Intent intent = new Intent(MainActivity.this, UserMain.class);
                    startActivity(intent);


                } else if("THISIN".equals(result)){
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("Phone", PhoneString);
                    editor.putString("User", User);
                    editor.commit();
                    Intent intent = new Intent(MainActivity.this, Reset.class);
                    startActivity(intent);
                }else{
                    Toast.makeText(MainActivity.this,"Error Please Try Again",Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
