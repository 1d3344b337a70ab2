/*
 * Requests a password-reset email for an address the user types. forgotPassword checks
 * connectivity, non-empty text and email validity in that order, with its own toast for each
 * failed check. It then posts the address as an "email" parameter. The response handler keeps its
 * own loader, also stored in the activity field, from start to finish. A JSON body with success
 * true shows a confirmation and closes the screen a second later. A false success value, or a
 * non-JSON body containing "Email", shows a not-registered toast. Network failures map to
 * weak-internet or no-internet toasts.
 */
package com.garsanor.dropp;

import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends BaseActivity {
    /**
     * The address field; its text is read again at each check and when the parameters are built.
     */
    EditText email;
    /**
     * Set in onStart to the Utilities instance of the latest request.
     */
    Utilities utility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        email = (EditText) findViewById(R.id.forgotEmailTxt);
    }

    /**
     * The menu is inflated, but returning false keeps it from being shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_forgot_password, menu);
        return false;
    }

    /**
     * The settings item is consumed with no action; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void forgotPassword(View v) {
        if (Global.isConnected()) {
            // Empty text and invalid addresses get distinct toasts, and Utilities.isValidEmail
            // decides validity.
            if (email.getText().toString().length() > 0) {
                if (Utilities.isValidEmail(email.getText().toString())) {
                    // Passing false keeps the library's default SSL handling; 80 and 443 are the
                    // HTTP and HTTPS ports.
                    AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
                    PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
                    client.setCookieStore(myCookieStore);
                    client.setTimeout(Global.TIME_OUT);
                    RequestParams params = new RequestParams();
                    params.put("email", email.getText().toString());

                    client.post("https://api.photoapp.example/v2/user/reset_password/", params, new AsyncHttpResponseHandler() {
                        // Held per request, so onFinish removes the loader that this request added
                        // even if the activity field is replaced later.
                        private Utilities loader;

                        @Override
                        public void onStart() {
                            loader = new Utilities();
                            utility = loader;
                            loader.addLoader(ForgotPasswordActivity.this);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                            String sResponse = new String(response);
                            JSONObject mainObject = null;
                            try {
                                mainObject = new JSONObject(sResponse);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // A non-JSON body counts as not-registered only when it contains
                            // "Email"; any other non-JSON body shows nothing. JSON without a
                            // "success" key also shows nothing.
                            if(mainObject == null && sResponse.contains("Email")){
                                Toast.makeText(
                                        getApplicationContext(),
                                        "Oops, This email address is not registered with PHOTOAPP",
                                        Toast.LENGTH_LONG).show();
                            }
                            else if (mainObject != null && mainObject.has("success")) {
                                String value = null;
                                try {
                                    value = mainObject.get("success").toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The value is compared in its string form, so both JSON true and
                                // the string "true" count as success.
                                if (value.equals("true")) {
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "Password change request has been sent to your email. Please check your spam mail as well.",
                                            Toast.LENGTH_LONG).show();

                                    // After the confirmation toast, the screen closes 1000 ms
                                    // later.
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    }, 1000);
                                } else {
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "Oops, This email address is not registered with PHOTOAPP",
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                            String sResponse = "";
                            if (errorResponse != null) {
                                sResponse = new String(errorResponse);
                            }

                            // A null message becomes the empty string, so it matches none of the
                            // contains checks below.
                            String message = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : "";
                            if (e.getClass().getName().equals("javax.net.ssl.SSLException")
                                    || e.getClass().getName().equals("java.net.SocketTimeoutException") ||
                                    message.contains("timed out")) {
                                Global.ShowToastWeakInternet();
                            } else {
                                if(message.contains("UnknownHostException"))
                                    Global.ShowToastNoInternet();
                                else
                                    Global.ShowToast("This email is not registered with PHOTOAPP.");
                            }
                        }

                        @Override
                        public void onFinish() {
                            // onStart always runs before onFinish, so the loader is set here.
                            loader.removeLoader();
                        }
                    });
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Please enter a valid email address", Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(getApplicationContext(),
                        "Please enter your email address", Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            Global.ShowToastNoInternet();
        }
    }

    /**
     * Plays the click sound, then closes the screen.
     */
    public void goBack(View v) {
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
