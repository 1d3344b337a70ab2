/*
 * Lets the user send an album invitation to an email address. onCreate loads the current album and
 * user and prefills the email field from an optional "email" intent extra. The send button
 * validates the address, then sentEmailRequest issues an asynchronous GET whose path carries the
 * album key and the email. A shared Utilities instance shows a loading indicator from the start of
 * the request to its finish, and the handler reports the outcome with toasts.
 */
package com.garsanor.dropp;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.garsanor.dropp.Model.Album;
import com.garsanor.dropp.Model.User;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailRequestActivity extends BaseActivity {

    /**
     * The same text is read twice in one click, once to validate it and once to build the invite
     * URL.
     */
    EditText txt_email;
    User currentUser;
    Album currentAlbum;
    /**
     * Created in onCreate, and created again by the request handler if it is null; it owns the
     * loader shown during the request.
     */
    Utilities utility;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_request_activity);
        currentAlbum=Global.currentAlbum;
        // The album key used in the invite URL comes from the object assigned here.
        currentAlbum=Album.getAlbum(getApplicationContext());
        utility= new Utilities();
        currentUser=User.getUser(this);
        txt_email=(EditText)this.findViewById(R.id.txt_email);
        String email="";
        // The extra is optional: with no extras bundle, a missing key or a null value, the field
        // starts empty.
        Bundle bundle= getIntent().getExtras();
        if(bundle!=null) {
            if (bundle.containsKey("email") && bundle.get("email") != null) {
                email = getIntent().getExtras().getString("email");
            }
        }

        txt_email.setText(email);
    }

    public void goBack(View v){
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        finish();
    }

    /**
     * Invalid input shows a toast and sends nothing; valid input starts the request.
     */
    public void btnClickEmailRequest(View v){
        if(isValidEmail(txt_email.getText().toString()))
            sentEmailRequest();
        else
        {
            Global.ShowToast("Email is not valid.");
            return;
        }

    }

    /**
     * Null or empty text fails before the pattern check. Otherwise the whole string must match
     * Android's built-in email pattern, so an address followed by extra text is rejected.
     */
    private boolean isValidEmail(CharSequence target) {
        return (!TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }


    /**
     * Without a connection only the no-internet toast appears; otherwise a client with a
     * persistent cookie store and the global timeout sends the invite.
     */
    private void sentEmailRequest() {
        if (Global.isConnected()) {
            // Passing false keeps the library's default SSL handling; 80 and 443 are the HTTP and
            // HTTPS ports.
            final AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(
                    this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);

            client.get("https://api.photoapp.example/v2/album/"+currentAlbum.getAlbumPK()+"/invite/"+txt_email.getText().toString()+"/",new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    if (utility == null)
                        utility = new Utilities();

                    utility.addLoader(EmailRequestActivity.this);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    String sResponse = "";
                    if (response != null) {
                        sResponse = new String(response);
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(sResponse);
                            // Only a non-null "result" whose string form is "true" shows a toast.
                            // A false or missing result ends silently, and a parse error is only
                            // printed.
                            if (!jsonObject.isNull("result")) {
                                if (jsonObject.get("result").toString().equals("true")) {
                                    Global.ShowToast("Invitation sent.");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    // SSL errors, socket timeouts, or any message containing "timed out" count as
                    // weak internet. A message mentioning UnknownHostException counts as no
                    // internet, and anything else gets a retry toast. String.valueOf turns a null
                    // message into "null", so the checks never throw.
                    if (e.getClass().getName().equals("javax.net.ssl.SSLException")
                            || e.getClass().getName().equals("java.net.SocketTimeoutException") ||
                            String.valueOf(e.getLocalizedMessage()).contains("timed out")) {
                        Global.ShowToastWeakInternet();
                    } else {
                        if (String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException"))
                            Global.ShowToastNoInternet();
                        else
                            Global.ShowToast("Oops :( Please try again");
                    }
                }
                @Override
                public void onFinish() {
                    // onFinish runs after success or failure, so the loader added in onStart is
                    // removed either way.
                    if (utility != null)
                        utility.removeLoader();
                }
            });

        } else {
            Global.ShowToastNoInternet();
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
