/*
 * Collects a phone number, asks the server to send a code for it, checks the six-digit code the
 * user types, and then stores the number locally and on the server. verifyPhoneNo posts the chosen
 * dialing code plus the typed number and, when the reply carries no detail message, reveals the
 * code-entry layout. verification posts the joined code and, on HTTP 200, calls
 * VerificationCompleted, which skipVerificationOnClick also reaches directly.
 * VerificationCompleted saves the user, sends a PUT with the number, closes the screen, and after
 * a successful PUT chains matchReferralUpdate. The phoneNumber field carries the number between
 * these steps, and one utility loader is shared by both request flows.
 */
package com.garsanor.dropp;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.garsanor.dropp.Model.User;
import com.garsanor.dropp.Util.FabricAnalytic;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberVerificationActivity extends BaseActivity {

    /**
     * Display labels for the spinner, index-aligned with countryCodesList so that a spinner
     * position picks the matching dialing code.
     */
    ArrayList<String> countryCodesWithNameList = new ArrayList<>();
    ArrayList<String> countryCodesList = new ArrayList<>();
    Spinner spinner;

    LinearLayout verificationLayout;
    public EditText phoneNoTxt;
    public EditText passcode1Txt;
    public EditText passcode2Txt;
    public EditText passcode3Txt;
    public EditText passcode4Txt;
    public EditText passcode5Txt;
    public EditText passcode6Txt;
    /**
     * Set only by the spinner listener; it is prefixed to the typed number in verifyPhoneNo.
     */
    String selectedCountryCode;
    /**
     * Created in the first request's onStart and reused afterwards, so addLoader and removeLoader
     * always act on the same instance.
     */
    Utilities utility;

    /**
     * Set only in verifyPhoneNo when the number field is non-empty; VerificationCompleted copies
     * it into the user only if it was set.
     */
    String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_number_verification);

        verificationLayout = (LinearLayout) findViewById(R.id.verificationLayout);
        phoneNoTxt = (EditText) findViewById(R.id.phoneNoTxt);
        passcode1Txt = (EditText) findViewById(R.id.passcode1Txt);
        passcode2Txt = (EditText) findViewById(R.id.passcode2Txt);
        passcode3Txt = (EditText) findViewById(R.id.passcode3Txt);
        passcode4Txt = (EditText) findViewById(R.id.passcode4Txt);
        passcode5Txt = (EditText) findViewById(R.id.passcode5Txt);
        passcode6Txt = (EditText) findViewById(R.id.passcode6Txt);

        // Each entry is "name:...:dialing code"
        String[] countries = getResources().getStringArray(R.array.countries);
        for (String entry : countries) {
            // Only parts 0 and 2 are used, so each entry needs at least three colon-separated
            // parts: an entry like "Name:AB:12" yields the label "Name +12" and the code "+12".
            String[] pairs = entry.split(":");
            countryCodesWithNameList.add(pairs[0].toString() + " +" + pairs[2].toString());
            countryCodesList.add("+" + pairs[2]);

        }

        spinner = (Spinner) findViewById(R.id.countriesPicker);

        // The closed spinner uses the app's spinner_layout and the open list uses the platform
        // dropdown row, both showing the name-plus-code labels.
        final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_layout, countryCodesWithNameList);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);
        // Position 0 is the default country until the user picks another.
        spinner.setSelection(0);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The same position indexes both lists, so the stored code matches the label
                // shown.
                selectedCountryCode = countryCodesList.get(position);
                spinner.setSelection(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



        // Fields one and two test count, the number of characters just inserted, while fields
        // three to six test the field's whole length; either way, one typed character moves focus
        // forward and clearing the field moves it back.
        passcode1Txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // count is 1 when a single character was typed and 0 on a deletion; clearing the
                // first field has no earlier field to return to, so the keyboard is hidden
                // instead.
                if (count == 1) {

                    passcode2Txt.requestFocus();
                }
                else{
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(passcode1Txt.getWindowToken(), 0);
                }

            }
        });

        passcode2Txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                if (count == 1) {

                    passcode3Txt.requestFocus();
                }
                else{
                    // An empty second field sends focus back to the first.
                    passcode1Txt.requestFocus();
                }

            }
        });

        passcode3Txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {


                // Typing one digit here gives length 1 and moves on to the fourth field; deleting
                // it leaves length 0 and returns to the second.
                if (passcode3Txt.getText().toString().length() ==1)
                {

                    passcode4Txt.requestFocus();
                }
                else{
                    passcode2Txt.requestFocus();
                }

            }
        });

        passcode4Txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                if (passcode4Txt.getText().toString().length() ==1)
                {

                    passcode5Txt.requestFocus();
                }
                else{
                    passcode3Txt.requestFocus();
                }

            }
        });

        passcode5Txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                if (passcode5Txt.getText().toString().length() ==1)
                {

                    passcode6Txt.requestFocus();
                }
                else{
                    passcode4Txt.requestFocus();
                }

            }
        });

        passcode6Txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,int before, int count) {

                // The last digit hides the keyboard instead of moving focus; clearing it goes back
                // to the fifth field.
                if (passcode6Txt.getText().toString().length() ==1)
                {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(passcode6Txt.getWindowToken(), 0);

                }
                else{
                    passcode5Txt.requestFocus();
                }

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_phone_number_verification, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void verifyPhoneNo(View v){

        // An empty number only shows a toast and sends nothing.
        if (phoneNoTxt.getText().toString().length() > 0)
        {
            // Example: code "+12" and typed "3456789" give "+123456789", which is sent in the URL
            // path and kept for VerificationCompleted.
            phoneNumber = selectedCountryCode + phoneNoTxt.getText().toString();
            // false leaves the library's NoHttpResponseException workaround off; 80 and 443 are
            // the HTTP and HTTPS ports it uses.
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            // A persistent cookie store makes the request carry cookies saved by earlier requests
            // in the app.
            final PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);

            client.post("https://api.snapshare.example/v2/user/phone_number/" + phoneNumber, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    // called before request is started
                    if (utility == null) {
                        utility = new Utilities();
                    }
                    // Shows a loading indicator; onFinish removes it after either success or
                    // failure.
                    utility.addLoader(PhoneNumberVerificationActivity.this);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                    // The raw body text is used both for JSON parsing and for the substring test
                    // below.
                    String sResponse = new String(response);

                    JSONObject mainObject = null;
                    try {
                        mainObject = new JSONObject(sResponse);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Any body whose text contains "detail" is treated as a server message and
                    // shown; only otherwise does the code-entry layout appear, including when the
                    // body is not valid JSON and mainObject stays null.
                    if(mainObject != null && sResponse.contains("detail")) {
                        try {
                            Global.ShowToast(mainObject.get("detail").toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        //after completion of phone no. verify phone no.

                        verificationLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                    // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                    if(e.getClass().getName().equals("javax.net.ssl.SSLException") || e.getClass().getName().equals("java.net.SocketTimeoutException") || String.valueOf(e.getLocalizedMessage()).contains("timed out")){
                        Global.ShowToastWeakInternet();
                    }else if(String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException")){
                        Global.ShowToastNoInternet();
                    }else{
                        // Other failures show the server's detail field, or a generic message when
                        // the body is not JSON with that key; with no body nothing is shown.
                        if(errorResponse != null) {
                            String sResponse = new String(errorResponse);
                            try {
                                Global.ShowToast(new JSONObject(sResponse).get("detail").toString());
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                Global.ShowToast("Something went wrong. Please try again.");
                            }
                        }
                    }
                }

                @Override
                public void onFinish() {
                    // called when request is finished
                    if (utility != null) {
                        utility.removeLoader();
                    }
                }
            });
        }
        else{
            Toast.makeText(getApplicationContext(), "Please enter Phone number", Toast.LENGTH_LONG).show();
        }
    }

    public void cancelVerificaton (View v){
        // Only hides the code entry; the typed digits and phoneNumber keep their values.
        verificationLayout.setVisibility(View.GONE);
    }

    public void verification(View v){

        // Every one of the six boxes must hold text, otherwise a toast asks for the code.
        if (passcode1Txt.getText().toString().length() > 0 && passcode2Txt.getText().toString().length() > 0 && passcode3Txt.getText().toString().length() > 0 && passcode4Txt.getText().toString().length() > 0 && passcode5Txt.getText().toString().length() > 0 && passcode6Txt.getText().toString().length() > 0)
        {

            // Joined in box order, so boxes holding 1,2,3,4,5,6 give "123456", which goes into the
            // request path before "/verify".
            String passcode = passcode1Txt.getText().toString() + passcode2Txt.getText().toString() + passcode3Txt.getText().toString() + passcode4Txt.getText().toString() + passcode5Txt.getText().toString() + passcode6Txt.getText().toString();
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            final PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);
            client.post("https://api.snapshare.example/v2/user/phone_number/"+passcode+"/verify", new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    // called before request is started
                    if (utility == null) {
                        utility = new Utilities();
                    }
                    utility.addLoader(PhoneNumberVerificationActivity.this);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                    // Only status 200 completes verification; any other status that reaches
                    // onSuccess is reported as a wrong code.
                    if (statusCode == 200)
                    {
                        VerificationCompleted();
                    }
                    else{
                        Global.ShowToast("Incorrect verification code. Please try again.");
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                    // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                    String sResponse = "error";
                    if (errorResponse != null)
                        sResponse = new String(errorResponse);

                    // Same network-error tests as in verifyPhoneNo; every other failure, server
                    // errors included, is reported as an incorrect code.
                    if(e.getClass().getName().equals("javax.net.ssl.SSLException") || e.getClass().getName().equals("java.net.SocketTimeoutException") || String.valueOf(e.getLocalizedMessage()).contains("timed out")){
                        Global.ShowToastWeakInternet();
                    }else if(String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException")){
                        Global.ShowToastNoInternet();
                    }else {
                        Global.ShowToast("Incorrect verification code. Please try again.");
                    }
                }

                @Override
                public void onFinish() {
                    // called when request is finished
                    if (utility != null) {
                        utility.removeLoader();
                    }
                }
            });
        }
        else{
            Toast.makeText(getApplicationContext(), "Please enter verification code.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed(){
        // Closes without saving any number, unlike skipVerificationOnClick.
        finish();
    }

    public void skipVerificationOnClick(View v){
        // Skipping still saves and uploads whatever phoneNumber holds; if verifyPhoneNo never ran,
        // the locally stored number is left unchanged.
        VerificationCompleted();
    }

    /**
     * Reached from a 200 verify reply or from skip; the user is saved locally before the PUT, so
     * the local number is kept even if the server update fails.
     */
    private void VerificationCompleted(){
        User currentUser = User.getUser(this);

        //if skip then acheve the no from country code and entered number
        if (phoneNumber != null) {
            currentUser.phoneNo = phoneNumber;
        }
        User.saveUser(currentUser, PhoneNumberVerificationActivity.this);

        //Update phone number on server as well
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        final PersistentCookieStore myCookieStore = new PersistentCookieStore(PhoneNumberVerificationActivity.this);
        client.setCookieStore(myCookieStore);
        client.setTimeout(Global.TIME_OUT);
        RequestParams p = new RequestParams();
        p.put("phone_number", phoneNumber);

        // PUT to the user's own resource, identified by userId, carrying the phone_number
        // parameter.
        client.put("https://api.snapshare.example/v2/user/" + currentUser.userId + "/", p, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // The referral update runs only after the phone-number PUT succeeds; failures
                    // of either request are ignored without a message.
                    matchReferralUpdate();
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            }
        });

        // Closes immediately without waiting for the PUT; its callbacks still run later and use
        // this activity as their Context.
        finish();
    }

    /**
     * Tells the server that signup is complete and, on a non-empty reply, may log a referral
     * analytics event.
     */
    private void matchReferralUpdate() throws JSONException{
        // When Global reports no connection, nothing is sent.
        if(Global.isConnected()) {
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);

            RequestParams p = new RequestParams();
            p.put("is_signup_completed","True");

            client.post("https://api.snapshare.example/v2/referral_friend/update/", p, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    // called before request is started
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // called when response HTTP status is "200 OK"
                    if (response != null) {
                        String sResponse = new String(response);
                        JSONObject reference = Global.getBranchReferrelResponse(PhoneNumberVerificationActivity.this);
                        // JSONObject.length counts keys, so the event is logged only when the
                        // stored referral response has at least three keys; a null or smaller
                        // object logs nothing.
                        if(reference != null && reference.length() > 2) {
                            FabricAnalytic.getInstance().addCustomEventAndAttribute("Referral Installed Sign up Completed", "Referral Installed Sign up Completed","Referral Installed Sign up Completed");
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                }

                @Override
                public void onFinish() {
                    // called when request is finished
                }
            });
        }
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
