/*
 * Lists requests or chats fetched from a backend in a grid and opens a detail or chat screen for
 * the tapped row. onCreate reads the phone, role and list type from "MyPref" preferences, and a
 * "Historyfor" intent extra overrides the list type. Each onResume clears the four parallel lists
 * and starts a MyBackground task whose method name depends on that list type and role. The task
 * POSTs form-encoded fields off the UI thread. onPostExecute then parses the JSON "ServerResponse"
 * array into the lists the adapter shares and attaches the adapter. Row position i refers to the
 * same entry in every list.
 */
package com.valdenia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class History extends AppCompatActivity {
    GridView gv;
    /**
     * A layout that serves as a page-wide loading cover, separate from the ProgressBar field
     * below.
     */
    LinearLayout PageProgressBar;
    /**
     * Shown only when a user request query returns an empty array.
     */
    LinearLayout NoRequest;
    CustomAdapter adapter;
    /**
     * Holds each row's title: "Request" plus the ID for user requests, or the DoneBy value for
     * admin and chat lists.
     */
    ArrayList<String> Phone = new ArrayList<>();
    ArrayList<String> Date = new ArrayList<>();
    ArrayList<String> NumNoti = new ArrayList<>();
    /**
     * Not passed to the adapter; the click listener reads it to send the server ID of the tapped
     * row.
     */
    ArrayList<Integer> ID = new ArrayList<>();
    SharedPreferences sharedPref;
    String Phone_;
    String User_;
    ProgressBar ProgressBar;
    String DataOF;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        gv = findViewById(R.id.GridView);
        PageProgressBar = findViewById(R.id.PageProgressBar);
        NoRequest = findViewById(R.id.NoRequest);
        NoRequest.setVisibility(View.GONE);
        ProgressBar = findViewById(R.id.ProgressBar);
        // The adapter receives these list objects themselves, so later clear and add calls on them
        // change its rows.
        adapter = new CustomAdapter(this, Phone, NumNoti, Date);
        sharedPref = this.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        Phone_ = sharedPref.getString("Phone", "");
        User_ = sharedPref.getString("User", "");
        DataOF = sharedPref.getString("Historyfor", "");
        // An extra, such as the one a notification tap sends, takes precedence over the stored
        // value.
        if (getIntent().hasExtra("Historyfor"))
            DataOF = getIntent().getStringExtra("Historyfor");
        setupActionBar();
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Chat lists open Chat with the row's ID and its DoneBy value as "phone". Other
                // lists open RequestDetails only for the roles Admin, User or Doctor, so taps do
                // nothing for any other role.
                if(DataOF.equals("UserChat")||DataOF.equals("DoctorChat")) {
                    Intent A = new Intent(History.this, Chat.class);
                    A.putExtra("ID", ID.get(position));
                    A.putExtra("phone", Phone.get(position));
                    startActivity(A);
                }
                else {
                    if (User_.equals("Admin") || User_.equals("User") || User_.equals("Doctor")) {
                        Intent A = new Intent(History.this, RequestDetails.class);
                        A.putExtra("ID", ID.get(position));
                        startActivity(A);
                    }
                }
            }
        });
    }
    private void setupActionBar(){
        ActionBar actionBar=this.getSupportActionBar();
        if(actionBar!=null)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Clearing before each fetch keeps rows from repeating when the activity returns to the
        // foreground.
        ID.clear();
        Phone.clear();
        Date.clear();
        NumNoti.clear();
        PageProgressBar.setVisibility(View.VISIBLE);
        ProgressBar.setVisibility(View.VISIBLE);
        // The list type is checked before the role, so a chat list type wins even for Admin; if
        // nothing matches, no task starts and both loading indicators stay visible.
        if(DataOF.equals("UserChat")) {
            MyBackground background=new MyBackground();
            background.execute("GETChat","User");
        }
        else if(DataOF.equals("DoctorChat")) {
            MyBackground background=new MyBackground();
            background.execute("GETChat","Doctor");
        }
        else if(User_.equals("User")||User_.equals("Doctor")) {
            MyBackground background=new MyBackground();
            background.execute("GETUserRequest");
        }
        else if(User_.equals("Admin")) {
            MyBackground background = new MyBackground();
            background.execute("GETAdminRequest");
        }
    }
    /**
     * Runs one HTTP POST per execution. The first parameter selects the request, and for "GETChat"
     * the second names the side whose chats are wanted.
     */
    class MyBackground extends AsyncTask<String, Void, String> {
        String Method;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String line;
            // Stored so that onPostExecute, which receives only the response body, knows how to
            // parse it.
            Method=params[0];
            if(Method.equals("GETUserRequest")) {
                try {
                    URL url = new URL("https://demo.backend.example/App/GETREQUESTES.php");
                    HttpURLConnection HttpUrlConnection = (HttpURLConnection) url.openConnection();
                    HttpUrlConnection.setRequestMethod("POST");
                    HttpUrlConnection.setDoOutput(true);
                    OutputStream outputStream = HttpUrlConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                    String Data = URLEncoder.encode("Method", "UTF-8") + "=" + URLEncoder.encode("GETUserRequest", "UTF-8") + "&" +
                            URLEncoder.encode("Phone", "UTF-8") + "=" + URLEncoder.encode(Phone_, "UTF-8");
                    bufferedWriter.write(Data);
                    bufferedWriter.flush();
                    bufferedWriter.close();
                    outputStream.close();

                    InputStream inputStream = HttpUrlConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                    String result = "";

                    // Lines are joined with no separator, so line breaks in the body are dropped
                    // before JSON parsing.
                    while ((line = bufferedReader.readLine()) != null)
                        result += line;
                    bufferedReader.close();
                    inputStream.close();
                    HttpUrlConnection.disconnect();
                    return result;

                } catch (MalformedURLException e) {
                } catch (IOException e) {
                }
            }
            else if(Method.equals("GETAdminRequest")) {
                try {
                    URL url = new URL("https://demo.backend.example/App/GETREQUESTES.php");
                    HttpURLConnection HttpUrlConnection = (HttpURLConnection) url.openConnection();
                    HttpUrlConnection.setRequestMethod("POST");
                    HttpUrlConnection.setDoOutput(true);
                    OutputStream outputStream = HttpUrlConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                    // The admin query sends the list type, not the role, as the "User" field.
                    String Data = URLEncoder.encode("Method", "UTF-8") + "=" + URLEncoder.encode("GETAdminRequest", "UTF-8") + "&" +
                            URLEncoder.encode("User", "UTF-8") + "=" + URLEncoder.encode(DataOF, "UTF-8");
                    bufferedWriter.write(Data);
                    bufferedWriter.flush();
                    bufferedWriter.close();
                    outputStream.close();

                    InputStream inputStream = HttpUrlConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                    String result = "";

                    while ((line = bufferedReader.readLine()) != null)
                        result += line;
                    bufferedReader.close();
                    inputStream.close();
                    HttpUrlConnection.disconnect();

                    return result;

                } catch (MalformedURLException e) {
                } catch (IOException e) {
                }
            }
            else if(Method.equals("GETChat")) {
                try {
                    URL url = new URL("https://demo.backend.example/App/GETREQUESTES.php");
                    HttpURLConnection HttpUrlConnection = (HttpURLConnection) url.openConnection();
                    HttpUrlConnection.setRequestMethod("POST");
                    HttpUrlConnection.setDoOutput(true);
                    OutputStream outputStream = HttpUrlConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                    // The second execute parameter, "User" or "Doctor", becomes the "User" field.
                    String Data = URLEncoder.encode("Method", "UTF-8") + "=" + URLEncoder.encode("GETChat", "UTF-8") + "&" +
                                URLEncoder.encode("User", "UTF-8") + "=" + URLEncoder.encode(params[1], "UTF-8") ;
                    bufferedWriter.write(Data);
                    bufferedWriter.flush();
                    bufferedWriter.close();
                    outputStream.close();

                    InputStream inputStream = HttpUrlConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                    String result = "";

                    while ((line = bufferedReader.readLine()) != null)
                        result += line;
                    bufferedReader.close();
                    inputStream.close();
                    HttpUrlConnection.disconnect();
                    return result;

                } catch (MalformedURLException e) {
                } catch (IOException e) {
                }
            }
            // I/O failures in each of the three methods end here with null, which onPostExecute
            // reports with the error toast.
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so the views and the lists shared with the adapter are only
            // changed here, never in doInBackground.
            ProgressBar.setVisibility(View.GONE);
            PageProgressBar.setVisibility(View.GONE);
            if(Method.equals("GETUserRequest")) {
                // A body of exactly "Error" is the server's failure signal and is checked before
                // any JSON parsing.
                if ("Error".equals(result))
                    Toast.makeText(History.this, "Error Please Try Again", Toast.LENGTH_LONG).show();
                else if (result != null) {
                    try {
                        JSONObject JO;
                        JSONArray jsonArray = new JSONObject(result).getJSONArray("ServerResponse");
                        // Only this branch shows the empty-state layout; the admin and chat
                        // branches leave it hidden on empty results.
                        if(jsonArray.length()<=0)
                            NoRequest.setVisibility(View.VISIBLE);
                        for (int count = 0; count < jsonArray.length(); count++) {
                            JO = jsonArray.getJSONObject(count);
                            Date.add(JO.getString("DateMadeIn"));
                            // Example: an entry with ID 12 and MessageNum "3" becomes row
                            // "Request12" showing count 3, while MessageNum "0" hides the count.
                            Phone.add("Request"+JO.getInt("ID"));
                            NumNoti.add(JO.getString("MessageNum"));
                            ID.add(JO.getInt("ID"));
                        }
                        // Attaching the adapter again after the loop makes the grid read the
                        // refilled lists.
                        gv.setAdapter(adapter);

                    } catch (JSONException e) {
                        Toast.makeText(History.this, "Error Please Try Again", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(History.this, "Error Please Try Again", Toast.LENGTH_LONG).show();
                }
            }
            // Admin and chat lists share one parser: DoneBy becomes the row title and
            // AdminNotification the count.
            if(Method.equals("GETAdminRequest")||Method.equals("GETChat")) {
                ProgressBar.setVisibility(View.GONE);
                PageProgressBar.setVisibility(View.GONE);
                if ("Error".equals(result))
                    Toast.makeText(History.this, "Error Please Try Again", Toast.LENGTH_LONG).show();
                else if (result != null) {
                    try {
                        JSONObject JO;
                        JSONArray jsonArray = new JSONObject(result).getJSONArray("ServerResponse");
                        for (int count = 0; count < jsonArray.length(); count++) {
                            JO = jsonArray.getJSONObject(count);
                            Date.add(JO.getString("DateMadeIn"));
                            Phone.add(JO.getString("DoneBy"));
                            NumNoti.add(JO.getString("AdminNotification"));
                            ID.add(JO.getInt("ID"));
                        }
                        gv.setAdapter(adapter);
                    } catch (JSONException e) {
                        Toast.makeText(History.this, "Error Please Try Again", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(History.this, "Error Please Try Again", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
