/*
 * Builds the home screen and shows a button set chosen by the role saved under "User" in the
 * "MyPref" preferences: "User", "Doctor", or any other value, which covers "Admin" and the empty
 * value of a device with no role yet. On a device with no role, onCreate takes the first Google
 * account and posts it with the messaging token through MyBackground's "Check" call; an "OK" reply
 * saves the role "Admin" and reopens this screen. For "User" and "Doctor", onResume posts a
 * "NotiNum" call whose reply labels ChatWithAdmin with a count and stores the conversation id it
 * opens. The click handlers start other activities.
 */
package com.valdenia;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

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

/**
 * An activity whose onCreate fixes the layout for one role per launch; a role change shows only
 * once a new UserMain is created, as happens after an "OK" check reply.
 */
public class UserMain extends AppCompatActivity {


    /**
     * All of these are bound in onCreate; the role rules set most of them, while Update, and for
     * "User" and "Doctor" the three chat buttons, keep whatever visibility the layout gives them.
     */
    Button Contact,Services,ChatWithAdmin,PatientChat,DoctorChat,Update,Website,Websiteen,Media,
    Contactdr,Gmail,Bookingdr,Mediadr,Servicesdr,Trainingms,BookPatient,DoctorBooking,PatientBooking;

    /**
     * token and Admin are the two values the "Check" request sends; User and phone_ are read once
     * in onCreate from preferences; ID_ is set only by a "NotiNum" reply that contains a comma and
     * stays null until then.
     */
    String token,User,Admin,phone_,ID_;
    /**
     * Starts false in every new instance; the first role block that launches the account check
     * sets it, so one onCreate never starts two checks.
     */
    boolean Checking;
    SharedPreferences sharedPref;
    /**
     * The code only ever makes this visible, when a "Check" reply is anything but "OK".
     */
    LinearLayout NOTUSER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_main);
        // Every view must be bound before the role blocks below set visibility on it.
        Contact = findViewById(R.id.Contact);
        Services = findViewById(R.id.Services);
        Website = findViewById(R.id.Website);
        BookPatient = findViewById(R.id.BookPatient);//بحجز المرضى
        Websiteen = findViewById(R.id.Websiteen);
        ChatWithAdmin = findViewById(R.id.ChatWithAdmin);
        Media = findViewById(R.id.Media);
        Contactdr = findViewById(R.id.Contactdr);
        Gmail = findViewById(R.id.Gmail);
        Bookingdr = findViewById(R.id.Bookingdr);
        Mediadr = findViewById(R.id.Mediadr);
        Servicesdr = findViewById(R.id.Servicesdr);
        Trainingms = findViewById(R.id.Trainingms);
        NOTUSER = findViewById(R.id.NOTUSER);
        Update = findViewById(R.id.Update);
        PatientChat = findViewById(R.id.PatientChat);
        DoctorChat = findViewById(R.id.DoctorChat);
        PatientBooking = findViewById(R.id.PatientBooking);
        DoctorBooking = findViewById(R.id.DoctorBooking);
        //token

        FirebaseMessaging.getInstance().subscribeToTopic("test");
        // If the token is still null here, the "Check" task makes no request and returns null,
        // which onPostExecute treats as a failed check.
        token= FirebaseInstanceId.getInstance().getToken();
        // Both keys fall back to the empty string, so a fresh install has role "" and takes every
        // else branch below.
        sharedPref  = getSharedPreferences("MyPref", MODE_PRIVATE);
        User = sharedPref.getString("User", "");
        phone_ = sharedPref.getString("Phone", "");
        // Each of the eleven role blocks follows one pattern: "User" and "Doctor" set that block's
        // views, while any other role hides them (Gmail is shown instead), reveals PatientChat and
        // DoctorChat, hides ChatWithAdmin, and for an empty role also starts the account check.
        if (User.equals("User")){
            Websiteen.setVisibility(View.GONE);
        }else if (User.equals("Doctor")){
            Websiteen.setVisibility(View.VISIBLE);
        }else {
            Websiteen.setVisibility(View.GONE);
            PatientChat.setVisibility(View.VISIBLE);
            DoctorChat.setVisibility(View.VISIBLE);
            ChatWithAdmin.setVisibility(View.GONE);
            // Only an empty role reaches the check; "Admin" skips it. With role "", this first
            // block sets Checking, so the same code in the ten later blocks does nothing.
            if (User.equals("") && !Checking){
                AccountManager am = AccountManager.get(this);
                Account[] accounts = am.getAccounts();
                // Uses the first account of type "com.google"; with none, Admin stays null and the
                // task returns null without a request, so NOTUSER appears.
                for (Account ac : accounts) {
                    if (ac.type.equals("com.google")) {
                        Admin = ac.name;
                        break;
                    }
                }
                // execute runs the request off the UI thread; its reply reaches onPostExecute only
                // after onCreate returns, so every view is already bound by then.
                MyBackground background = new MyBackground();
                background.execute("Check");
                Checking = true;
            }
        }

        // Services shows only for "User"; testing "Doctor" before "User" here does not change the
        // result.
        if (User.equals("Doctor")){
            Services.setVisibility(View.GONE);

        }else if (User.equals("User")){
            Services.setVisibility(View.VISIBLE);
        }else {
            Services.setVisibility(View.GONE);
            PatientChat.setVisibility(View.VISIBLE);
            DoctorChat.setVisibility(View.VISIBLE);
            ChatWithAdmin.setVisibility(View.GONE);
            if (User.equals("") && !Checking){
                AccountManager am = AccountManager.get(this);
                Account[] accounts = am.getAccounts();
                for (Account ac : accounts) {
                    if (ac.type.equals("com.google")) {
                        Admin = ac.name;
                        break;
                    }
                }
                MyBackground background = new MyBackground();
                background.execute("Check");
                Checking = true;
            }
        }
        // Contact is another "User"-only button.
        if (User.equals("Doctor")){
            Contact.setVisibility(View.GONE);

        }else if (User.equals("User")){
            Contact.setVisibility(View.VISIBLE);
        }else {
            Contact.setVisibility(View.GONE);
            PatientChat.setVisibility(View.VISIBLE);
            DoctorChat.setVisibility(View.VISIBLE);
            ChatWithAdmin.setVisibility(View.GONE);
            if (User.equals("") && !Checking){
                AccountManager am = AccountManager.get(this);
                Account[] accounts = am.getAccounts();
                for (Account ac : accounts) {
                    if (ac.type.equals("com.google")) {
                        Admin = ac.name;
                        break;
                    }
                }
                MyBackground background = new MyBackground();
                background.execute("Check");
                Checking = true;
            }
        }

        // Media is the third "User"-only button.
        if (User.equals("Doctor")){
            Media.setVisibility(View.GONE);

        }else if (User.equals("User")){
            Media.setVisibility(View.VISIBLE);
        }else {
            Media.setVisibility(View.GONE);
            PatientChat.setVisibility(View.VISIBLE);
            DoctorChat.setVisibility(View.VISIBLE);
            ChatWithAdmin.setVisibility(View.GONE);
            if (User.equals("") && !Checking){
                AccountManager am = AccountManager.get(this);
                Account[] accounts = am.getAccounts();
                for (Account ac : accounts) {
                    if (ac.type.equals("com.google")) {
                        Admin = ac.name;
                        break;
                    }
                }
                MyBackground background = new MyBackground();
                background.execute("Check");
                Checking = true;
            }
        }


        // Website, BookPatient and PatientBooking form one "User"-only group and are all hidden
        // for other roles.
        if (User.equals("Doctor")){
            Website.setVisibility(View.GONE);
            BookPatient.setVisibility(View.GONE);
            PatientBooking.setVisibility(View.GONE);

        }else if (User.equals("User")){
            Website.setVisibility(View.VISIBLE);
            BookPatient.setVisibility(View.VISIBLE);
            PatientBooking.setVisibility(View.VISIBLE);
        }else {
            Website.setVisibility(View.GONE);
            BookPatient.setVisibility(View.GONE);
            PatientBooking.setVisibility(View.GONE);
            PatientChat.setVisibility(View.VISIBLE);
            DoctorChat.setVisibility(View.VISIBLE);
            ChatWithAdmin.setVisibility(View.GONE);
            if (User.equals("") && !Checking){
                AccountManager am = AccountManager.get(this);
                Account[] accounts = am.getAccounts();
                for (Account ac : accounts) {
                    if (ac.type.equals("com.google")) {
                        Admin = ac.name;
                        break;
                    }
                }
                MyBackground background = new MyBackground();
                background.execute("Check");
                Checking = true;
            }
        }

        // Trainingms, Contactdr, Bookingdr, DoctorBooking, Mediadr and Servicesdr are the
        // "Doctor"-only set; Gmail, between them, follows its own rule.
        if (User.equals("User")){
            Trainingms.setVisibility(View.GONE);

        }else if (User.equals("Doctor")){
            Trainingms.setVisibility(View.VISIBLE);

        }else {
            Trainingms.setVisibility(View.GONE);
            PatientChat.setVisibility(View.VISIBLE);
            DoctorChat.setVisibility(View.VISIBLE);
            ChatWithAdmin.setVisibility(View.GONE);
            if (User.equals("") && !Checking){
                AccountManager am = AccountManager.get(this);
                Account[] accounts = am.getAccounts();
                for (Account ac : accounts) {
                    if (ac.type.equals("com.google")) {
                        Admin = ac.name;
                        break;
                    }
                }
                MyBackground background = new MyBackground();
                background.execute("Check");
                Checking = true;
            }
        }



        if (User.equals("User")){
            Contactdr.setVisibility(View.GONE);

        }else if (User.equals("Doctor")){
            Contactdr.setVisibility(View.VISIBLE);

        }else {
            Contactdr.setVisibility(View.GONE);
            PatientChat.setVisibility(View.VISIBLE);
            DoctorChat.setVisibility(View.VISIBLE);
            ChatWithAdmin.setVisibility(View.GONE);
            if (User.equals("") && !Checking){
                AccountManager am = AccountManager.get(this);
                Account[] accounts = am.getAccounts();
                for (Account ac : accounts) {
                    if (ac.type.equals("com.google")) {
                        Admin = ac.name;
                        break;
                    }
                }
                MyBackground background = new MyBackground();
                background.execute("Check");
                Checking = true;
            }
        }


        // Gmail is the one button hidden for both "User" and "Doctor" and shown for every other
        // role, "Admin" and the empty role alike.
        if (User.equals("User")){
            Gmail.setVisibility(View.GONE);

        }else if (User.equals("Doctor")){
            Gmail.setVisibility(View.GONE);

        }else {
            Gmail.setVisibility(View.VISIBLE);
            PatientChat.setVisibility(View.VISIBLE);
            DoctorChat.setVisibility(View.VISIBLE);
            ChatWithAdmin.setVisibility(View.GONE);
            if (User.equals("") && !Checking){
                AccountManager am = AccountManager.get(this);
                Account[] accounts = am.getAccounts();
                for (Account ac : accounts) {
                    if (ac.type.equals("com.google")) {
                        Admin = ac.name;
                        break;
                    }
                }
                MyBackground background = new MyBackground();
                background.execute("Check");
                Checking = true;
            }
        }

        // DoctorBooking shares its click handler with PatientBooking, but at most one of the two
        // is shown for any role.
        if (User.equals("User")){
            Bookingdr.setVisibility(View.GONE);
            DoctorBooking.setVisibility(View.GONE);

        }else if (User.equals("Doctor")){
            Bookingdr.setVisibility(View.VISIBLE);
            DoctorBooking.setVisibility(View.VISIBLE);

        }else {
            Bookingdr.setVisibility(View.GONE);
            DoctorBooking.setVisibility(View.GONE);
            PatientChat.setVisibility(View.VISIBLE);
            DoctorChat.setVisibility(View.VISIBLE);
            ChatWithAdmin.setVisibility(View.GONE);
            if (User.equals("") && !Checking){
                AccountManager am = AccountManager.get(this);
                Account[] accounts = am.getAccounts();
                for (Account ac : accounts) {
                    if (ac.type.equals("com.google")) {
                        Admin = ac.name;
                        break;
                    }
                }
                MyBackground background = new MyBackground();
                background.execute("Check");
                Checking = true;
            }
        }


        // Mediadr and Servicesdr close the "Doctor"-only set.
        if (User.equals("User")){
            Mediadr.setVisibility(View.GONE);

        }else if (User.equals("Doctor")){
            Mediadr.setVisibility(View.VISIBLE);

        }else {
            Mediadr.setVisibility(View.GONE);
            PatientChat.setVisibility(View.VISIBLE);
            DoctorChat.setVisibility(View.VISIBLE);
            ChatWithAdmin.setVisibility(View.GONE);
            if (User.equals("") && !Checking){
                AccountManager am = AccountManager.get(this);
                Account[] accounts = am.getAccounts();
                for (Account ac : accounts) {
                    if (ac.type.equals("com.google")) {
                        Admin = ac.name;
                        break;
                    }
                }
                MyBackground background = new MyBackground();
                background.execute("Check");
                Checking = true;
            }
        }



        // With role "", an earlier block has already started the check by this point, so this copy
        // never starts one.
        if (User.equals("User")){
            Servicesdr.setVisibility(View.GONE);

        }else if (User.equals("Doctor")){
            Servicesdr.setVisibility(View.VISIBLE);

        }else {
            Servicesdr.setVisibility(View.GONE);
            PatientChat.setVisibility(View.VISIBLE);
            DoctorChat.setVisibility(View.VISIBLE);
            ChatWithAdmin.setVisibility(View.GONE);
            if (User.equals("") && !Checking){
                AccountManager am = AccountManager.get(this);
                Account[] accounts = am.getAccounts();
                for (Account ac : accounts) {
                    if (ac.type.equals("com.google")) {
                        Admin = ac.name;
                        break;
                    }
                }
                MyBackground background = new MyBackground();
                background.execute("Check");
                Checking = true;
            }
        }




        // No role block sets Update's visibility, so the layout alone decides who sees it.
        Update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserMain.this,PutServices.class);
                startActivity(intent);
            }
        });

        // From here each listener starts the activity class named like its button; the Button
        // field of the same name does not clash, because a class literal names a type.
        Media.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserMain.this,Media.class);
                startActivity(intent);
            }
        });
        Contactdr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserMain.this,Contactdr.class);
                startActivity(intent);
            }
        });
        Gmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserMain.this,Gmail.class);
                startActivity(intent);
            }
        });
        Bookingdr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserMain.this,Bookingdr.class);
                startActivity(intent);
            }
        });
        Mediadr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserMain.this,Mediadr.class);
                startActivity(intent);
            }
        });
        Servicesdr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserMain.this,Servicesdr.class);
                startActivity(intent);
            }
        });
        Trainingms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserMain.this,Trainingms.class);
                startActivity(intent);
            }
        });





        // Hidden for every role except "User" and "Doctor", which are also the only roles that
        // fetch its conversation id.
        ChatWithAdmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Open with conversation, once the backend has named it
                if (ID_ == null) return;
                Intent intent = new Intent(UserMain.this,UserChatRoom.class);
                intent.putExtra("phone",phone_);
                // ID_ is the second comma-separated part of the last "NotiNum" reply and must be
                // an integer string to pass as the int extra "ID".
                intent.putExtra("ID",Integer.parseInt(ID_));
                startActivity(intent);
            }
        });

        PatientChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Open chat history
                Intent intent = new Intent(UserMain.this,History.class);
                // History starts after "Historyfor" is set to "UserChat"; commit() writes
                // synchronously, so the value is stored before startActivity runs.
                SharedPreferences.Editor prefsEditor= sharedPref.edit();
                prefsEditor.putString("Historyfor","UserChat");
                prefsEditor.commit();
                startActivity(intent);
            }
        });


        DoctorChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Open chat history
                Intent intent = new Intent(UserMain.this,History.class);
                // Same steps as PatientChat, storing "DoctorChat" instead.
                SharedPreferences.Editor prefsEditor= sharedPref.edit();
                prefsEditor.putString("Historyfor","DoctorChat");
                prefsEditor.commit();
                startActivity(intent);
            }
        });

        //Webview
        Website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Open Website activity
                Intent intent = new Intent(UserMain.this,Website.class);
                startActivity(intent);
            }
        });
        BookPatient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Open BookPatient activity
                Intent intent = new Intent(UserMain.this,BookPatient.class);
                startActivity(intent);
            }
        });
        // Both booking buttons share this handler and open the same UserBooking form.
        View.OnClickListener booking = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Open the booking form
                Intent intent = new Intent(UserMain.this,UserBooking.class);
                startActivity(intent);
            }
        };
        PatientBooking.setOnClickListener(booking);
        DoctorBooking.setOnClickListener(booking);
        // Websiteen shows only for "Doctor".
        Websiteen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Open Websiteen activity
                Intent intent = new Intent(UserMain.this,Websiteen.class);
                startActivity(intent);
            }
        });

        Services.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Open Services activity
                Intent intent = new Intent(UserMain.this,Services.class);
                startActivity(intent);
            }
        });



        Contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Open Contact activity
                Intent intent = new Intent(UserMain.this,Contact.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onCreate has already set User, so it is not null here. Only "User" and "Doctor" fetch
        // the count, since other roles hide ChatWithAdmin; doing it in onResume refreshes the
        // label each time the screen returns to the front.
        if (User.equals("User")||User.equals("Doctor")) {

            MyBackground background = new MyBackground();
            background.execute("NotiNum");
        }

    }

    //Back ground class

    class MyBackground extends AsyncTask<String,Void,String> {

        /**
         * Holds the name passed to execute, "Check" or "NotiNum"; doInBackground sets it and
         * onPostExecute branches on it, so one instance serves one call.
         */
        String Method;

        @Override
        protected String doInBackground(String... params) {
            // Every execute call in this class passes exactly one name, so params[0] is that name.
            Method = params[0];
            String server_url = "https://backend.example/app/insert.php";
            String Update_URL = "https://backend.example/app/Chat.php";
            // The first request needs both Admin and token; "Check" with either null, or any other
            // name, falls through to return null without a request.
            if (Method.equals("Check") && Admin != null && token != null){
                try {
                    // POSTs a form-encoded body with the method name, account name and token to
                    // insert.php.
                    URL url = new URL(server_url);
                    HttpURLConnection HttpUrlConnection = (HttpURLConnection) url.openConnection();
                    HttpUrlConnection.setRequestMethod("POST");
                    HttpUrlConnection.setDoOutput(true);
                    OutputStream outputStream = HttpUrlConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                    //**********Data to Post*******************************
                    String Data = URLEncoder.encode("Method", "UTF-8") + "=" + URLEncoder.encode("InsertAdmin", "UTF-8") + "&" +
                            URLEncoder.encode("Email", "UTF-8") + "=" + URLEncoder.encode(Admin, "UTF-8")+ "&" +
                            URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode(token, "UTF-8");

                    // The body is written and the stream closed before getInputStream, which sends
                    // the request and waits for the reply.
                    bufferedWriter.write(Data);
                    bufferedWriter.flush();
                    bufferedWriter.close();
                    outputStream.close();
                    //----------Reading Data--------------------------
                    InputStream inputStream = HttpUrlConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                    String Line = "", result = "";
                    // readLine drops line breaks, so lines are joined with nothing between them: a
                    // reply "OK\n" becomes exactly "OK", the value onPostExecute looks for.
                    while ((Line = bufferedReader.readLine()) != null) {
                        result += Line;
                    }
                    bufferedReader.close();
                    inputStream.close();
                    HttpUrlConnection.disconnect();
                    //************************************************************
                    return result;
                } catch (MalformedURLException e) {
                } catch (IOException e) {
                }
            }
            else if (Method.equals("NotiNum")){
            // Same exchange with Chat.php, sending the saved phone; with no saved phone it sends
            // "phone=" with an empty value.
            try {
                URL url = new URL(Update_URL);
                HttpURLConnection HttpUrlConnection = (HttpURLConnection) url.openConnection();
                HttpUrlConnection.setRequestMethod("POST");
                HttpUrlConnection.setDoOutput(true);
                OutputStream outputStream = HttpUrlConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                //**********Data to Post*******************************
                String Data = URLEncoder.encode("Method", "UTF-8") + "=" + URLEncoder.encode("NotiNum", "UTF-8")+ "&" +
                        URLEncoder.encode("phone", "UTF-8") + "=" + URLEncoder.encode(phone_, "UTF-8");

                bufferedWriter.write(Data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                //----------Reading Data--------------------------
                InputStream inputStream = HttpUrlConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                String Line = "", result = "";
                while ((Line = bufferedReader.readLine()) != null) {
                    result += Line;
                }
                bufferedReader.close();
                inputStream.close();
                HttpUrlConnection.disconnect();
                //************************************************************
                return result;
            } catch (MalformedURLException e) {
            } catch (IOException e) {
            }
        }


            // Reached after a caught URL or IO error, whose details are dropped, or when no
            // request was made; onPostExecute reads null as a failed check or as no count.
            return null;
        }

        /**
         * These two overrides only call the base class.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        //**Important*******************************************************************
        //********Setting Operation on UI Thread UI thread**********************************

        @Override
        protected void onPostExecute(final String result) {

            // Any result except exactly "OK", including null, shows NOTUSER.
            if (Method.equals("Check")) {


                // equals is called on the literal, so a null result needs no separate check.
                if ("OK".equals(result)) {
                    SharedPreferences.Editor prefsEditor = sharedPref.edit();
                    // With "Admin" saved, later launches take every else branch but skip the
                    // account check, because the role is no longer empty.
                    prefsEditor.putString("User", "Admin");
                    prefsEditor.commit();
                    // A new UserMain reads the saved role in onCreate and lays out the admin
                    // button set.
                    Intent intent = new Intent(UserMain.this, UserMain.class);
                    startActivity(intent);
                }else {

                    NOTUSER.setVisibility(View.VISIBLE);
                }
            }

            else if (Method.equals("NotiNum")){
// For "3,17" the parts are "3" and "17": ID_ becomes "17" and the label "Clinic Chat(3)"; "0,17"
// gives the plain label. A reply of "No", null, or text without a comma only resets the label and
// keeps the previous ID_.
if (result != null && !result.equals("No") && result.contains(",")){
    // reply is "<unread count>,<chat id>"
    String[] Reply = result.split(",");
    // Only the first two parts are read, so extra comma-separated parts are ignored.
    ID_ = Reply[1];

    // The count is compared as text, so only the exact string "0" gives the plain label.
    if (Reply[0].equals("0")){
        ChatWithAdmin.setText("Clinic Chat");

    }else {
        ChatWithAdmin.setText("Clinic Chat("+Reply[0]+")");


    }
}else {
    // Also reached when the request failed, so an error shows no count rather than an old one.
    ChatWithAdmin.setText("Clinic Chat");



}

}






        }


    }


}
