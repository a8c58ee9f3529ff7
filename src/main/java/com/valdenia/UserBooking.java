/*
 * Booking form that sends a chosen date and a set of checked services to a server. The user picks
 * a date in a DatePickerDialog, which stores it in cdate as a yyyy-MM-dd string, and ticks any of
 * thirteen checkboxes. The Send button turns the ticks into a "$"-separated list in Details,
 * checks that both values are present and starts MyBackground. MyBackground posts them along with
 * the stored Phone and User values. On an "OK" reply the form returns to UserMain and finishes;
 * any other reply or a failed request shows an error toast and leaves the form open.
 */
package com.valdenia;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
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
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UserBooking extends AppCompatActivity {
    Button buttonDate;
    /**
     * Id passed to showDialog and matched in onCreateDialog to build the date picker.
     */
    static final int DIALOG_ID = 0;
    /**
     * Captured once at creation; it supplies the picker's initial date and its minimum date.
     */
    Calendar cal;
    /**
     * Stays null until a date is picked, and the Send check treats null as missing.
     */
    String cdate;
    int Year;
    int Month;
    int Day;
    Button SendData;
    ProgressBar ProgressBar;
    LinearLayout PageProgressBar;
    SharedPreferences sharedPref;
    String Phone_;
    String User_;
    /**
     * Each checked box adds its own number, 1 to 13, to Details.
     */
    CheckBox C1, C2, C3, C4, C5, C6, C7, C8, C9, C10, C11, C12, C13;

    /**
     * Read by MyBackground on its worker thread when building the POST body.
     */
    String Details ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_booking);

        PageProgressBar=findViewById(R.id.PageProgressBar);
        ProgressBar=findViewById(R.id.ProgressBar);

        setupActionBar();
        cal = Calendar.getInstance();
        Year = cal.get(Calendar.YEAR);
        Month = cal.get(Calendar.MONTH);
        Day = cal.get(Calendar.DAY_OF_MONTH);
        buttonDate = findViewById(R.id.ChooseDate);
        SendData = findViewById(R.id.Send);
        // Get stored Data From Shared Preference
        sharedPref = getSharedPreferences("MyPref", MODE_PRIVATE);
        Phone_ = sharedPref.getString("Phone", "");
        User_ = sharedPref.getString("User", "");

        C1 = findViewById(R.id.C1);
        C2 = findViewById(R.id.C2);
        C3 = findViewById(R.id.C3);
        C4 = findViewById(R.id.C4);
        C5 = findViewById(R.id.C5);
        C6 = findViewById(R.id.C6);
        C7 = findViewById(R.id.C7);
        C8 = findViewById(R.id.C8);
        C9 = findViewById(R.id.C9);
        C10 = findViewById(R.id.C10);
        C11 = findViewById(R.id.C11);
        C12 = findViewById(R.id.C12);
        C13 = findViewById(R.id.C13);

        SendData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Rebuild the selection on every click
                Details = "";
                // Only C1 adds no leading "$". For example, C3 and C10 checked alone give "$3$10",
                // which is trimmed below to "3$10", while C1 with C3 gives "1$3".
                if (C1.isChecked()){ Details=Details + "1" ;}
                if (C2.isChecked()){ Details=Details + "$" + "2" ;}
                if (C3.isChecked()){ Details=Details + "$" + "3" ;}
                if (C4.isChecked()){ Details=Details + "$" + "4" ;}
                if (C5.isChecked()){ Details=Details + "$" + "5" ;}
                if (C6.isChecked()){ Details=Details + "$" + "6" ;}
                if (C7.isChecked()){ Details=Details + "$" + "7" ;}
                if (C8.isChecked()){ Details=Details + "$" + "8" ;}
                if (C9.isChecked()){ Details=Details + "$" + "9" ;}
                if (C10.isChecked()){ Details=Details + "$" + "10" ;}
                if (C11.isChecked()){ Details=Details + "$" + "11" ;}
                if (C12.isChecked()){ Details=Details + "$" + "12" ;}
                if (C13.isChecked()){ Details=Details + "$" + "13" ;}
                // Removes the separator left at the front when C1 is unchecked, so the list never
                // starts with "$".
                if (Details.startsWith("$")){ Details=Details.substring(1) ;}


                // A service and a date are both required; otherwise nothing is sent.
                if(Details.isEmpty() || cdate == null || cdate.isEmpty())
                {
                    Toast.makeText(UserBooking.this,"Please Fill All Fields Then try Again.",Toast.LENGTH_LONG).show();
                }
                else {


                    // Both progress views stay visible until onPostExecute hides them.
                    PageProgressBar.setVisibility(View.VISIBLE);
                    ProgressBar.setVisibility(View.VISIBLE);
                    MyBackground background = new MyBackground();
                    background.execute("Send");
                }

            }
        });
        buttonDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(DIALOG_ID);
            }
        });
    }


    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Show the Up button in the action bar.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause means that navigating away discards the form instead of keeping it on
        // the back stack.
        finish();
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // Only DIALOG_ID builds a dialog; any other id returns null.
        switch (id) {
            case DIALOG_ID:
                DatePickerDialog dialog = new DatePickerDialog(this,
                        dpickerListener, Year, Month, Day);
                // Uses the time captured at creation, so days before that cannot be picked.
                dialog.getDatePicker().setMinDate(cal.getTime().getTime());
                return dialog;
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener dpickerListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            Year = year;
            // The picker's month is zero-based, so an index of 2 becomes 3 here.
            Month = monthOfYear + 1;
            Day = dayOfMonth;
            String DateString = Year + "-" + Month + "-" + Day;
            // Parsing and then re-formatting pads single-digit parts, so a month of 3 is sent as
            // "03". If parsing fails, cdate becomes null and Send reports missing fields.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            String newDateString = null;
            try {
                Date startDate = df.parse(DateString);
                newDateString = df.format(startDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            cdate = newDateString;
            buttonDate.setText(cdate);

        }
    };


    /**
     * Runs the POST off the main thread; only the "Send" argument is handled, and any other
     * argument yields null.
     */
    class MyBackground extends AsyncTask<String, Void, String> {
        String Method;

        @Override
        protected String doInBackground(String... params) {
            Method = params[0];
            String Data, Line;
            HttpURLConnection HttpUrlConnection = null;
            URL url = null;
            OutputStream outputStream;
            BufferedWriter bufferedWriter;
            InputStream inputStream;
            BufferedReader bufferedReader;
            StringBuilder Result = null;
            if (Method.equals("Send")) {

                try {
                    url = new URL("https://demo.example/booking/Request.php");
                    HttpUrlConnection = (HttpURLConnection) url.openConnection();
                    HttpUrlConnection.setRequestMethod("POST");
                    HttpUrlConnection.setDoOutput(true);
                    outputStream = HttpUrlConnection.getOutputStream();
                    bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                    // Form-encoded body with the fields Method, Phone, Date, details and User;
                    // cdate is non-null here because the Send check required it.
                    Data = URLEncoder.encode("Method", "UTF-8") + "=" + URLEncoder.encode("Send", "UTF-8") + "&"
                            + URLEncoder.encode("Phone", "UTF-8") + "=" + URLEncoder.encode(Phone_, "UTF-8")+ "&"
                            + URLEncoder.encode("Date", "UTF-8") + "=" + URLEncoder.encode(cdate, "UTF-8")+ "&"
                            + URLEncoder.encode("details", "UTF-8") + "=" + URLEncoder.encode(Details, "UTF-8")+ "&"
                            + URLEncoder.encode("User", "UTF-8") + "=" + URLEncoder.encode(User_, "UTF-8");

                    bufferedWriter.write(Data);
                    bufferedWriter.flush();
                    bufferedWriter.close();
                    outputStream.close();
                    inputStream = HttpUrlConnection.getInputStream();
                    // The reply is decoded as ISO-8859-1 and its lines are joined without
                    // separators, so "OK" followed by a newline still compares equal to "OK".
                    bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                    Result = new StringBuilder();
                    while ((Line = bufferedReader.readLine()) != null) {
                        Result.append(Line);
                    }
                    bufferedReader.close();
                    inputStream.close();
                    HttpUrlConnection.disconnect();

                    // The finally block below still runs and disconnects after this return.
                    return Result.toString();
                } catch (MalformedURLException e) {
                } catch (IOException e) {
                } finally {
                    if (HttpUrlConnection != null) HttpUrlConnection.disconnect();
                }
            }
            // Reached after a malformed URL or an I/O error, and onPostExecute treats the null as
            // an error.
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

            if (Method.equals("Send")){
                // Exact match against the server reply; null or any other text goes to the error
                // branch.
                if ("OK".equals(result)) {
                    PageProgressBar.setVisibility(View.GONE);
                    ProgressBar.setVisibility(View.GONE);
                    Toast.makeText(UserBooking.this, "Sent.", Toast.LENGTH_LONG).show();

                    Intent a = new Intent(UserBooking.this, UserMain.class);
                    // REORDER_TO_FRONT brings an existing UserMain instance forward instead of
                    // stacking a new one.
                    a.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(a);
                    // onPause here ends in finish(), which closes the booking form.
                    onPause();
                }
                else{
                    PageProgressBar.setVisibility(View.GONE);
                    ProgressBar.setVisibility(View.GONE);
                    Toast.makeText(UserBooking.this, "Error, Please Try Again" , Toast.LENGTH_LONG).show();
                }
            }
        }
    }

}
