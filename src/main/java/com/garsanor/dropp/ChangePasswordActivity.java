/*
 * Lets the user change their password. updatePassword validates the three fields locally,
 * including comparing a hash of the old password with the hash stored on the User. RequestTask
 * then sends the hashed new password in a PUT to the user's endpoint. On HTTP 200 the task stores
 * the new hash in the saved User, so later local checks accept the new password. onPostExecute
 * reports the result and closes the screen one second later.
 */
package com.garsanor.dropp;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garsanor.dropp.Model.User;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ChangePasswordActivity extends BaseActivity {

	public User currentUser;
	public Utilities utility;
	public EditText oldPwdTxt,newPwdTxt,confirmPwdTxt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		
		oldPwdTxt = (EditText) findViewById(R.id.oldPwdTxt);
		newPwdTxt = (EditText) findViewById(R.id.newPwdTxt);
		confirmPwdTxt = (EditText) findViewById(R.id.confirmPwdTxt);
		
		
		// Loaded once here. Its pwd is read in updatePassword and overwritten by RequestTask after
		// a successful change.
		currentUser = User.getUser(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_change_password, menu);
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


	public void updatePassword(View v){
		Utilities.playButtonSound(getApplicationContext(),Utilities.SoundType.Click);
		if (Global.isConnected()) {
			
				if(oldPwdTxt.getText().toString().length() > 0 && 
						newPwdTxt.getText().toString().length() > 0 && 
						confirmPwdTxt.getText().toString().length() > 0){
						
					// The old password is checked against the locally stored hash, with no server
					// round trip. If currentUser.pwd is null, equals returns false and the "not
					// correct" toast is shown.
					if(Utilities.hash(oldPwdTxt.getText().toString()).equals(currentUser.pwd)){
						if(newPwdTxt.getText().toString().equals(confirmPwdTxt.getText().toString()))
						{
							// The target URL is built from userId and ends with a trailing slash.
							new RequestTask().execute("https://api.app.example/v2/user/"+currentUser.userId+"/");
						}
						else{
							Toast.makeText(getApplicationContext(), "New Passwords dont match", Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(getApplicationContext(), "Your current password is not correct", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(getApplicationContext(), "Please enter your old and new passwords.", Toast.LENGTH_LONG).show();
				}
		}
		else {
			Global.ShowToastNoInternet();
		}
	}
	
	public void goBack(View v){
		Utilities.playButtonSound(getApplicationContext(),Utilities.SoundType.Click);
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
	
	
	class RequestTask extends  AsyncTask<String, String, String> {			

		/**
		 * Creates a fresh Utilities on each run; onPostExecute uses this same instance to remove
		 * the loader.
		 */
		protected void onPreExecute() {
	        utility = new Utilities();
			utility.addLoader(ChangePasswordActivity.this);
	    }
		@Override
		protected String doInBackground(String... uri) {			 
			HttpClient httpclient = new DefaultHttpClient();
			String sResponse = null;
			 
			try {
				
				 List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
				 // The form body is "password=" followed by the hash of the new password, not the
				 // plain text.
				 nameValuePair.add(new BasicNameValuePair("password", Utilities.hash(newPwdTxt.getText().toString()) ));
				 
		    	HttpPut httpPut = new HttpPut(uri[0]);		    	
		    	httpPut.setEntity(new UrlEncodedFormEntity(nameValuePair));
	            HttpResponse response = httpclient.execute(httpPut);
	            StatusLine statusLine = response.getStatusLine();
	            // Only exactly 200 counts as success. A 204, for example, throws below, is caught,
	            // and leaves sResponse null. A 200 with an empty body yields "", which still
	            // counts as success.
	            if(statusLine.getStatusCode() == 200){
	                ByteArrayOutputStream out = new ByteArrayOutputStream();
	                response.getEntity().writeTo(out);                
	                sResponse = out.toString();
	                out.close();

	                // Runs only after the body has been read, so if writeTo throws, the stored
	                // hash stays unchanged.
	                currentUser.pwd = Utilities.hash(newPwdTxt.getText().toString());
	                User.saveUser(currentUser, ChangePasswordActivity.this);

	            } else{
	                //Closes the connection.
	                response.getEntity().getContent().close();
	                throw new IOException(statusLine.getReasonPhrase());	                
	            }
		 
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The client is created for each call, so its connection manager is shut down on
				// every path.
				httpclient.getConnectionManager().shutdown();
			}
		 
			return sResponse;
		}
		 
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			utility.removeLoader();
			// A null result means the request failed and the password was not changed
			if(result == null){
				Global.ShowToast("Oops, Please try again");
				return;
			}
			Toast.makeText(getApplicationContext(), "Password updated successfully", Toast.LENGTH_LONG)
			.show();
			// onPostExecute runs on the main thread, so this Handler posts there too. The 1000 ms
			// delay leaves the toast visible before the screen finishes.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					finish();
				}
			}, 1000);
		}
	} //RequestTask class ends
	
} //class ends
