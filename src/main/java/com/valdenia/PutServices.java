/*
 * Sends an ID and a text typed by the user to a remote update script and reports the reply in a
 * toast. The button handler copies both fields into ID_ and Text_ and passes them, after the
 * method name, as arguments to a MyBackground task. That task posts them as a form on a worker
 * thread, joins the reply lines into one string and hands it to onPostExecute. "Done.." is shown
 * only for an exact "OK" reply.
 */
package com.valdenia;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class PutServices extends AppCompatActivity {

    EditText ID,Text;
    String ID_,Text_;
    Button Update;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_put_services);
        ID=findViewById(R.id.ID);
        Text=findViewById(R.id.Text);
        Update=findViewById(R.id.Update);
        Update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is checked here, so empty fields are sent as empty values.
                ID_=ID.getText().toString();
                Text_=Text.getText().toString();
                MyBackground myBackground = new MyBackground();
                // Argument order matters: doInBackground reads the method from params[0], the ID
                // from params[1] and the text from params[2].
                myBackground.execute("Insert", ID_, Text_);
            }
        });
    }
    class MyBackground extends AsyncTask<String, Void, String> {

        String Method;
        @Override
        protected String doInBackground(String... params) {
            // Stored so that onPostExecute can tell which request the result belongs to.
            Method = params[0];



            String INSERTURL ="https://demo.service.example/app/Update.php";


            if (Method.equals("Insert")) {
                try {
                    URL url = new URL(INSERTURL);
                    HttpURLConnection HttpUrlConnection = (HttpURLConnection) url.openConnection();
                    HttpUrlConnection.setRequestMethod("POST");
                    HttpUrlConnection.setDoOutput(true);
                    OutputStream outputStream = HttpUrlConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream,"UTF-8"));
                    // For example, ID 5 and text "hello world" become "ID=5&DATA=hello+world".
                    String Data= URLEncoder.encode("ID","UTF-8")+"="+URLEncoder.encode(params[1],"UTF-8")+"&"+
                            URLEncoder.encode("DATA","UTF-8")+"="+URLEncoder.encode(params[2],"UTF-8");

                    bufferedWriter.write(Data);
                    bufferedWriter.flush();
                    // Closing the writer completes the body before the reply is read.
                    bufferedWriter.close();
                    outputStream.close();
                    InputStream inputStream = HttpUrlConnection.getInputStream();
                    // The reply is decoded as ISO-8859-1 with line breaks dropped, so "OK" plus a
                    // trailing newline still equals "OK".
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                    String Line="";
                    String s="";
                    while ((Line = bufferedReader.readLine()) != null) {
                        s += Line;
                    }

                    bufferedReader.close();
                    inputStream.close();
                    HttpUrlConnection.disconnect();
                    return s;


                } catch (MalformedURLException e) {
                    // A null result falls through to the error toast in onPostExecute.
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
                // Any reply other than exactly "OK", including null after a failure, counts as an
                // error.
                if("OK".equals(result)){
                    Toast.makeText(PutServices.this,"Done..",Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(PutServices.this,"Error Please Try Again",Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
