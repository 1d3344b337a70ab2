/*
 * Collects free-text feedback and posts it to the server as a "text" parameter. sendFeedback
 * checks connectivity and a non-empty field before posting, and shows a loader from the shared
 * Utilities field while the request runs. On success the field is cleared. When the body is
 * non-null, the user also gets a points animation, an analytics event and a delayed thank-you
 * toast. Failures are mapped to weak-internet, no-internet or generic retry toasts.
 */
package com.garsanor.dropp;

import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garsanor.dropp.Util.FabricAnalytic;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class FeedbackActivity extends BaseActivity {

    public EditText feedbackTxt;
    /**
     * Null until the first request starts, then reused by the start, success and finish callbacks.
     */
    Utilities utility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        feedbackTxt =(EditText)findViewById(R.id.feedbackTxt);

    }


    /**
     * The menu is inflated, but returning false keeps it from being shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_feedback, menu);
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

    public void sendFeedback(View v) {
        if (Global.isConnected()) {
			// An empty field shows a prompt toast instead of posting; whitespace-only text counts
			// as non-empty.
			if(feedbackTxt.getText().toString().length()>0) {
				// Passing false keeps the library's default SSL handling; 80 and 443 are the HTTP
				// and HTTPS ports.
				final AsyncHttpClient client = new AsyncHttpClient(false, 80,
						443);
				PersistentCookieStore myCookieStore = new PersistentCookieStore(
						this);
				client.setCookieStore(myCookieStore);
                client.setTimeout(Global.TIME_OUT);
				RequestParams params = new RequestParams();
				params.put("text", feedbackTxt.getText().toString());
				
				client.post(
						"https://api.photoapp.example/v2/feedback/",
						params, new AsyncHttpResponseHandler() {
							@Override
							public void onStart() {
								if (utility == null)
									{
                                    utility = new Utilities();
                                }
								
								utility.addLoader(FeedbackActivity.this);
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] response) {
								String sResponse = "";
								// The field is cleared on any success, even when the body is null
								// and no reward follows.
								feedbackTxt.setText("");
								if (response != null) {
									sResponse = new String(response);
									FeedbackActivity.this
                                            .runOnUiThread(new Runnable() {

                                                @Override
												public void run() {
													if (utility == null)
														utility = new Utilities();
													// The reward defaults to 100 points. It is replaced
													// by the "giving_feedback" entry of Global.points
													// when both the map and the key exist. The value
													// goes through Integer.parseInt, so it must hold a
													// decimal integer.
													String feeback_points = "100";
													if (Global.points !=null){
														if (Global.points.containsKey("giving_feedback")){
															feeback_points =Global.points.get("giving_feedback");
														}
													}

                                                    utility.pointsAnimation(FeedbackActivity.this, Integer.parseInt(feeback_points));
                                                    FabricAnalytic.getInstance().addCustomEvent("Feedback");
                                                    // Created inside runOnUiThread, so the handler is
                                                    // bound to the main thread. The thank-you toast
                                                    // appears 2000 ms after the animation starts.
                                                    Handler handler = new Handler();
                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Global.ShowToast("Thank you :) We love your feedback! Keep telling us how we can make it more better.");
                                                        }
                                                    }, 2000);
												}
											});
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] errorResponse,
									Throwable e) {
								String sResponse = "";
								if (errorResponse != null) {
									sResponse = new String(errorResponse);
								}
								// SSL errors, socket timeouts, or any message containing "timed
								// out" count as weak internet. A message mentioning
								// UnknownHostException counts as no internet, and anything else
								// gets a generic error toast. String.valueOf keeps a null message
								// from throwing.
								if (e.getClass().getName()
										.equals("javax.net.ssl.SSLException")
										|| e.getClass()
												.getName()
												.equals("java.net.SocketTimeoutException") ||
                                        String.valueOf(e.getLocalizedMessage()).contains("timed out")) {
									Global.ShowToastWeakInternet();
								} else {
                                    if(String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException"))
                                        Global.ShowToastNoInternet();
                                    else
									    Global.ShowToast("Error, Please try again");
								}
							}

							@Override
							public void onFinish() {
								// onFinish runs after success or failure; the null check covers a
								// finish with no loader created.
								if (utility != null)
									utility.removeLoader();
							}
						});

			}
			else
			{
				Toast.makeText(getApplicationContext(), "Please share your feedback :) Thank you.", Toast.LENGTH_LONG).show();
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
