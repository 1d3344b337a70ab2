/*
 * Runs a screen that either logs in or signs up with email and password, chosen by the signUpType
 * extra read in onCreate, which also relabels the form and may prefill the email. login checks the
 * fields, then posts the email and hashed password to the login or sign-up endpoint. The response
 * handler parses the JSON reply into a string map, saves a User and picks the next screen by
 * signUpType: 1 goes to phone verification, 2 goes to the username screen or the landing activity,
 * and other values only save the user. processSuccess, set by the handler, lets onResume close
 * this screen once a sign-up has gone through.
 */
package com.garsanor.dropp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsanor.dropp.Model.User;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	
	/**
	 * Mode read from the "signUpType" extra, 0 when absent. 1 shows the sign-up form and uses the
	 * sign-up endpoint. 2 uses the login endpoint but takes the full-profile branch in onSuccess.
	 * Any other value is a plain login.
	 */
	public int signUpType = 0;
	/**
	 * Set true only when a reply carries "pk", false when it does not. onResume reads it, so a
	 * finished sign-up closes this screen when the user returns to it.
	 */
	public boolean processSuccess = false;
	/**
	 * Last User built from a server reply and handed to User.saveUser.
	 */
	public User currentUser = null;
	
	/**
	 * Created lazily in the request's onStart and replaced inside the avatar task, so it is null
	 * until the first request starts.
	 */
	Utilities utility;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
        // Panning keeps the focused field visible above the keyboard instead of resizing the
        // layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        EditText EdtEmail = (EditText) findViewById(R.id.emailTxt);
        
        InputMethodManager imm1=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard on the email field without forcing it, so the system
        // may decline.
        imm1.showSoftInput(EdtEmail, InputMethodManager.SHOW_IMPLICIT);
        
        Bundle extras = getIntent().getExtras();
        
        // getInt returns 0 for a missing key, so an intent without the extra leaves the screen in
        // login mode.
        if(extras != null)
        	this.signUpType = extras.getInt("signUpType");
        
        // Sign-up mode swaps the forgot-password row for the privacy-policy row and relabels the
        // button and title. Login mode does the reverse.
        if(this.signUpType == 1)
        {
        	((RelativeLayout)findViewById(R.id.forgotPwdView)).setVisibility(View.GONE);
            ((RelativeLayout)findViewById(R.id.privacyPolicyView)).setVisibility(View.VISIBLE);
        	
            ((Button)findViewById(R.id.loginBtn)).setText("Sign Up");
            ((TextView)findViewById(R.id.titleLbl)).setText("Sign Up");
        }
        else
        {
        	((RelativeLayout)findViewById(R.id.privacyPolicyView)).setVisibility(View.GONE);
            ((RelativeLayout)findViewById(R.id.forgotPwdView)).setVisibility(View.VISIBLE);
            
            ((Button)findViewById(R.id.loginBtn)).setText("Login");
            ((TextView)findViewById(R.id.titleLbl)).setText("Login");

            SharedPreferences settings;
            final String FILE_NAME = "prefs";

            // Get saved data
            settings = getSharedPreferences(
                    FILE_NAME, Activity.MODE_PRIVATE);
            
            // The email saved in the "prefs" file fills the field first. An "email" extra, applied
            // next, overwrites it.
            if (settings.contains("email")) {
            	((EditText)findViewById(R.id.emailTxt)).setText(settings.getString("email", ""));
            }
            
            // This runs after the saved value, so an email passed by the caller wins over the
            // remembered one.
            if (extras != null && extras.containsKey("email")) {
            	((EditText)findViewById(R.id.emailTxt)).setText(extras.getString("email"));
            }
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_login, menu);
		// Returning false keeps the inflated menu from being shown.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without any action. Other items go to the default
		// handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Runs a chain of checks before any request: connectivity, then both fields non-empty, then a
	 * valid email format. Each failed check shows its own toast and sends nothing.
	 */
	public void login(View v) {
		
		if (Global.isConnected()) {
            final EditText emailTF = (EditText) findViewById(R.id.emailTxt);
            final EditText pwdTF = (EditText) findViewById(R.id.pwdTxt);
			if (emailTF.getText().length() > 0 && pwdTF.getText().length() > 0) {
                // The email is lowercased for the request, while the format check below tests the
                // text as typed.
                final String email = emailTF.getText().toString().toLowerCase();
                final String pwd = pwdTF.getText().toString();

                if (Utilities.isValidEmail(emailTF.getText())) {
                    // The two arguments are the ports used for plain HTTP and HTTPS.
                    AsyncHttpClient client = new AsyncHttpClient(80, 443);
                    // The persistent store keeps the cookies the server sets, so they survive
                    // beyond this activity.
                    PersistentCookieStore myCookieStore = new PersistentCookieStore(LoginActivity.this);
                    client.setCookieStore(myCookieStore);
                    client.setTimeout(Global.TIME_OUT);
                    RequestParams params = new RequestParams();
                    params.put("email", email);
                    // Only the hash of the password leaves the device here. The plain text is kept
                    // in pwd for the later hand-offs.
                    params.put("password", Utilities.hash(pwd));

                    String url;
                    // Sign-up mode posts to the user collection. Every other mode, including 2,
                    // posts to the login route.
                    if (signUpType == 1) {
                        url = "https://api.snapalbum.example/v2/user/";
                    } else {
                        url = "https://api.snapalbum.example/v2/user/login/";
                    }

                    client.post(url, params, new AsyncHttpResponseHandler() {

                        @Override
                        public void onStart() {
                            // Creates the helper on first use so the same instance can show the
                            // loader now and remove it in onFinish.
                            if (utility == null) {
                                utility = new Utilities();
                            }
                            utility.addLoader(LoginActivity.this);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                            // Decodes the body with the platform default charset. The null check
                            // below can never fail, because a constructor never returns null.
                            String sResponse = new String(response);
                            JSONObject mainObject;
                            try {
                                if (sResponse != null) {
                                    mainObject = new JSONObject(sResponse);

                                    // A "pk" key marks success. Without it the reply falls through
                                    // to the already-registered alert at the bottom.
                                    if(mainObject.has("pk"))
                                    {

                                        processSuccess = true;
                                        Map<String, String> map = new HashMap<String, String>();

                                        // Copies every top-level value into a string map.
                                        // getString turns a JSON null into the text "null", which
                                        // is why the checks below compare against that string.
                                        Iterator<?> keys = mainObject.keys();
                                        while( keys.hasNext() ){
                                            String key = (String)keys.next();
                                            String value = mainObject.getString(key);
                                            map.put(key, value);
                                        }

                                        // Mode 2 expects the reply to hold pk, email, name,
                                        // phone_number and points. It needs avatar_url too when
                                        // the name is present.
                                        if (signUpType == 2) {
                                            String sPhone = map.get("phone_number").toString();
                                            String sUserName = map.get("name").toString();

                                            // A name of "null" means the account has no username
                                            // yet. The user is saved with an empty name and
                                            // avatar, and the username screen opens with the typed
                                            // email and plain password.
                                            if (sUserName.equals("null")) {
                                                // save logged in user
                                                currentUser = new User(map.get("pk").toString(), "", map.get("email").toString(), Utilities.hash(pwd), "", null, map.get("phone_number").toString(), Integer.parseInt(map.get("points").toString()));
                                                User.saveUser(currentUser, LoginActivity.this);

                                                if (utility != null) {
                                                    utility.removeLoader();
                                                }
                                                // Clears the static editing target so the next
                                                // screen handles a new profile rather than an edit.
                                                UsernameAvatarActivity.editingUser = null;
                                                Intent myIntent = new Intent(LoginActivity.this, UsernameAvatarActivity.class);
                                                myIntent.putExtra("email", email);
                                                myIntent.putExtra("pwd", pwd);
                                                LoginActivity.this.startActivity(myIntent);
                                                LoginActivity.this.overridePendingTransition(R.drawable.slide_in, R.drawable.slide_out);
                                            } else {
                                                String sImageURL = map.get("avatar_url").toString();
                                                if (!sImageURL.equals("null")) {
                                                    // Building the URL makes a malformed avatar address
                                                    // throw MalformedURLException, an IOException. The
                                                    // catch below turns that into the error toast before
                                                    // any user is saved.
                                                    URL url2 = new URL(sImageURL);

                                                    AsyncTask<Void, Void, Void> myTask = new AsyncTask<Void, Void, Void>() {
                                                        @Override
                                                        protected void onPreExecute() {
                                                            // This runs on the calling thread before the
                                                            // background work and swaps in a fresh Utilities.
                                                            // From then on removeLoader calls act on this new
                                                            // instance.
                                                            utility = new Utilities();
                                                            utility.addLoader(LoginActivity.this);
                                                        }

                                                        @Override
                                                        protected Void doInBackground(Void... params) {
                                                            // save logged in user
                                                            currentUser = new User(map.get("pk").toString(), map.get("name").toString(), map.get("email").toString(), Utilities.hash(pwd), map.get("avatar_url").toString(), null, map.get("phone_number").toString(), Integer.parseInt(map.get("points").toString()));
                                                            // Saving happens off the main thread in this branch
                                                            // only. The other branches call saveUser directly
                                                            // inside the response callback.
                                                            User.saveUser(currentUser, LoginActivity.this);
                                                            return null;
                                                        }

                                                        @Override
                                                        protected void onPostExecute(Void result) {
                                                            utility.removeLoader();
                                                            // Navigation happens only after the save finishes.
                                                            // It resets the explore screens' static search state
                                                            // and flags their data and avatar for refresh before
                                                            // opening the landing activity.
                                                            if (processSuccess) {
                                                                if (signUpType == 2) {
                                                                    NewExploreAlbumActivity.searchTerm = "";
                                                                    NewExploreAlbumActivity.selectedOption = 0;
                                                                    Intent myIntent = new Intent(LoginActivity.this, Global.landingActivity);
                                                                    ExploreAlbumsActivity.refreshData = true;
                                                                    ExploreAlbumsActivity.refreshAvatar = true;
                                                                    LoginActivity.this.startActivity(myIntent);
                                                                    LoginActivity.this.overridePendingTransition(R.drawable.slide_in, R.drawable.slide_out);
                                                                }
                                                            } else {
                                                                Toast.makeText(getApplicationContext(), "Error, Please try again.", Toast.LENGTH_LONG).show();
                                                            }
                                                        }
                                                    };

                                                    // From API 11, plain execute() queues tasks on one
                                                    // serial executor, so the thread pool lets this save
                                                    // run without waiting behind other tasks.
                                                    if (Build.VERSION.SDK_INT >= 11)
                                                        myTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                                    else
                                                        myTask.execute();
                                                } else {
                                                    // save logged in user
                                                    currentUser = new User(map.get("pk").toString(), map.get("name").toString(), map.get("email").toString(), Utilities.hash(pwd), "", null, map.get("phone_number").toString(), Integer.parseInt(map.get("points").toString()));
                                                    User.saveUser(currentUser, LoginActivity.this);
                                                    // Same landing transition as the avatar branch, done
                                                    // at once because there is no image to wait on.
                                                    NewExploreAlbumActivity.searchTerm = "";
                                                    NewExploreAlbumActivity.selectedOption = 0;
                                                    Intent myIntent = new Intent(LoginActivity.this, Global.landingActivity);
                                                    ExploreAlbumsActivity.refreshData = true;
                                                    ExploreAlbumsActivity.refreshAvatar = true;
                                                    LoginActivity.this.startActivity(myIntent);
                                                    LoginActivity.this.overridePendingTransition(R.drawable.slide_in, R.drawable.slide_out);
                                                }
                                            }
                                        } else {
                                            // save logged in user
                                            currentUser = new User(map.get("pk").toString(), "", map.get("email").toString(), Utilities.hash(pwd), "", null, "", 0);

                                            User.saveUser(currentUser, LoginActivity.this);
                                        }

                                        if (processSuccess) {
                                            if (signUpType == 1) {
                                                // These locals shadow the captured email and pwd.
                                                // The verification screen therefore gets the email
                                                // as typed, not lowercased, plus the plain password
                                                // from the field.
                                                String email = ((EditText) findViewById(R.id.emailTxt)).getText().toString();
                                                String pwd = ((EditText) findViewById(R.id.pwdTxt)).getText().toString();

                                                Intent myIntent = new Intent(LoginActivity.this, PhoneNumberVerificationActivity.class);
                                                myIntent.putExtra("email", email);
                                                myIntent.putExtra("pwd", pwd);
                                                LoginActivity.this.startActivity(myIntent);
                                                LoginActivity.this.overridePendingTransition(R.drawable.slide_in, R.drawable.slide_out);
                                            }
                                        } else {
                                            Toast.makeText(getApplicationContext(), "Error, Please try again.", Toast.LENGTH_LONG).show();
                                        }

                                    }
                                    else
                                    {
                                        // A successful reply without "pk" is treated as an
                                        // existing account and shown in a dismiss-only dialog.
                                        processSuccess = false;
                                        new AlertDialog.Builder(LoginActivity.this)
                                                .setTitle("Oops !")
                                                .setMessage("You already created an account with this email. Please login OR use Facebook to access this account.")
                                                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.cancel();
                                                    }
                                                })
                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                .show();
                                    }
                                } else {
                                    processSuccess = false;
                                    new AlertDialog.Builder(LoginActivity.this)
                                            .setTitle("Oops !")
                                            .setMessage("You already created an account with this email. Please login OR use Facebook to access this account.")
                                            .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                }
                                            })
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .show();
                                }
                            } catch (JSONException e) {
                                // The exception text is used as the log tag and "1" as the
                                // message.
                                Log.e(e.toString(), "1");
                                Toast.makeText(getApplicationContext(), "Error, Please try again.", Toast.LENGTH_LONG).show();
                            } catch (IOException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Error, Please try again.", Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                            if (errorResponse != null) {
                                new String(errorResponse);
                            }

                            // Sorts failures by exception class name and message text.
                            // String.valueOf turns a null message into "null", so contains() never
                            // throws. SSL errors and timeouts report a weak connection, an unknown
                            // host reports no connection, and anything else, such as an error
                            // status, is shown as wrong credentials.
                            if(e.getClass().getName().equals("javax.net.ssl.SSLException") || e.getClass().getName().equals("java.net.SocketTimeoutException") || String.valueOf(e.getLocalizedMessage()).contains("timed out"))
                                Global.ShowToastWeakInternet();
                            else if(String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException"))
                                Global.ShowToastNoInternet();
                            else
                                Global.ShowToast("Error, Email and password are incorrect, please try again");
                        }

                        @Override
                        public void onFinish() {
                            // Clears whichever loader utility holds at this point, including the
                            // one swapped in by the avatar task.
                            utility.removeLoader();
                        }
                    });
                } else {
                    Toast.makeText(getApplicationContext(), "Invalid email, Please enter a valid email", Toast.LENGTH_LONG).show();
                }
			}
			else
			{
				Toast.makeText(getApplicationContext(), "Please enter email and password", Toast.LENGTH_LONG).show();
			}
		} else {
			Global.ShowToastNoInternet();
        }
	}
	
	public void btnSignInorSignUp(View v) {
		
		
	}
	
	public void btnLoginClick(View v) {
 		
	}
	
	public void btnRegisterClick(View v) {
		
	}
    
    public void forgotPassword(View v) {
		
		// Opens the reset screen without passing the typed email.
		Intent intent = new Intent(this, ForgotPasswordActivity.class);
		startActivity(intent);
		
	}
    
    public void privacyPolicy(View v) {
		
		if (Global.isConnected()) {
        	Intent intent = new Intent(this, TermsNPolicyActivity.class);
        	// The page address and title travel through static fields on the target activity
        	// rather than intent extras, so they must be set before startActivity.
        	TermsNPolicyActivity.webUrl = "https://api.snapalbum.example/v2/privacy_policy/?lang=en";
        	TermsNPolicyActivity.title = "Privacy Policy";
        	startActivity(intent);
    	} else {
			Global.ShowToastNoInternet();
        }
		
	}
    
    public void termsOfUse(View v) {
		
    	if (Global.isConnected()) {
        	Intent intent = new Intent(this, TermsNPolicyActivity.class);
        	// Same hand-off as the privacy policy, pointed at the terms page.
        	TermsNPolicyActivity.webUrl = "https://api.snapalbum.example/v2/term_of_use/?lang=en";
        	TermsNPolicyActivity.title =  "Terms of Use";
        	startActivity(intent);
    	} else {
			Global.ShowToastNoInternet();
        }
		
	}
    
    public void goBack(View v) {
		
		// Plays the click sound before closing, so the feedback starts even as the screen goes
		// away.
		Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
		finish();
		
	}
	
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
		
	}
	
	@Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // back from the phone number after a sign-up: the launcher below goes on to the name
        if (signUpType == 1 && processSuccess)
            finish();
    }
}
