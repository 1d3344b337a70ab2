/*
 * Shows two tabs for the signed-in user: server notifications and pending privacy requests on
 * their albums. On create it fetches all notifications, marks them read on the server and builds
 * the receiver that onResume registers; each fetch fills a list that its ListView adapter wraps.
 * Tapping a notification routes by its type: album types open the album screen, permission
 * requests switch to the requests tab, and referral types load mug merchandise and open its detail
 * screen. Accept and reject actions arrive as local broadcasts carrying a row index into the
 * requests list. selected_tab and the two done flags decide which list or empty panel is visible
 * when a response or tab switch happens.
 */
package com.garsanor.dropp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garsanor.dropp.Adapter.NotificationsAdapter;
import com.garsanor.dropp.Adapter.RequestsListAdapter;
import com.garsanor.dropp.Model.Album;
import com.garsanor.dropp.Model.Dimensions;
import com.garsanor.dropp.Model.MerchandDetail;
import com.garsanor.dropp.Model.Notification;
import com.garsanor.dropp.Model.SizesWithDetail;
import com.garsanor.dropp.Model.SizesWithDetailKey;
import com.garsanor.dropp.Model.User;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NotificationsActivity extends BaseActivity {
	Utilities utility;

	ListView notificationsListView;
	AsyncHttpClient client;
	User currentUser;
	FrameLayout emptyPanelView;
	TextView lbl_empty;
	LinearLayout ll_line_request,ll_line_notification;
	Button btnRequest,btnNotifcaiton;
	private NotificationsAdapter notificationsAdapter;
	private RequestsListAdapter requestsListAdapter;
	private ListView requestsListView;
	/**
	 * Backs the notifications ListView. getNotifications and readNotifications both clear it when
	 * called, and entries are added only while the GET response is parsed. The click listener
	 * indexes it by row position, so it must hold exactly what the adapter shows.
	 */
	private List<Notification> notifications = new ArrayList<Notification>();
	/**
	 * Each element is a Map with keys "albumName", "albumPk" and "request" (the JSONObject of one
	 * privacy request). The broadcast receiver reads rows by index, and accept or reject removes
	 * them by the map itself.
	 */
	private List<Object> requests = new ArrayList<Object>();
	/**
	 * Requests are fetched only on the first switch to the requests tab made while online. Later switches reuse the
	 * loaded list without asking the server again.
	 */
	boolean isRequest=false;
	/**
	 * 0 means the notifications tab is active and 1 the requests tab. Network callbacks change
	 * list and empty-panel visibility only when this matches their own tab, so a late reply for
	 * the hidden tab does not cover the one on screen.
	 */
	int selected_tab=0;
	/**
	 * Set in onFinish, which runs after success or failure. Until then btnNotificaionOnClick
	 * leaves the empty panel as it is instead of judging an unloaded list.
	 */
	boolean isNotificationRequestDone=false;
	boolean isRequestsLoadDone=false;
	/**
	 * Merchandise parsed by getMerchandiseDetail, keyed by each top-level key of the reply. keys
	 * keeps those keys in the order they were read and is not cleared between calls, so
	 * keys.get(0) stays the first key of the first successful load; objectItems keeps the raw
	 * string values.
	 */
	Map<String, MerchandDetail> _merchandDetail = new HashMap<String, MerchandDetail>();
	Map<String, Object> objectItems = new HashMap<String, Object>();
	ArrayList<String> keys = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_notifications);
		// Resets so the first tap on the requests tab in this instance triggers a load.
		isRequest=false;

		// Loaded once here; the click listener compares its userId with a notification's user_pk.
		if (currentUser == null) {
			currentUser = User.getUser(NotificationsActivity.this);
		}
		ll_line_notification=(LinearLayout)findViewById(R.id.ll_line_notification);
		ll_line_request=(LinearLayout)findViewById(R.id.ll_line_request);
		ll_line_notification.setVisibility(View.VISIBLE);
		ll_line_request.setVisibility(View.GONE);
		notificationsListView = (ListView) findViewById(R.id.notificationsListView);
		emptyPanelView =  (FrameLayout) findViewById(R.id.emptyPanelView);
		lbl_empty=(TextView)findViewById(R.id.lbl_empty);
		// The first adapter wraps the still-empty list with 5 as its last argument;
		// getNotifications swaps in one built with 0 once data arrives.
		notificationsAdapter = new NotificationsAdapter(this, notifications,NotificationsActivity.this, 5);
		notificationsListView.setAdapter(notificationsAdapter);
		notificationsAdapter.notifyDataSetChanged();
		notificationsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,int position, long id){


				final Notification notification = notifications.get(position);
				// Six album-related types all lead to the album detail screen; any type not named
				// in these branches is ignored on tap.
				if(notification.getNotification_type().equals("near_album_created") ||
 notification.getNotification_type().equals("album_collected") ||
 notification.getNotification_type().equals("user_liked_image") ||
 notification.getNotification_type().equals("new_image_contribution") ||

 notification.getNotification_type().equals("album_access_granted")||
 notification.getNotification_type().equals("album_access_given")){
						// A null album means the album no longer exists, so a toast replaces the
						// navigation.
						if (notification.getAlbum() != null) {


							Intent intent = new Intent(NotificationsActivity.this,
									AlbumDetailActivity.class);
							Global.currentAlbum = notification.getAlbum();
							Album album=notification.getAlbum();
							// The collected flag is false when the notification's user_pk equals
							// the current user's id and true otherwise; for userId "12" and
							// user_pk "12" it becomes false. It is set on both the shared
							// Global.currentAlbum and the local reference, then saved, before the
							// detail screen starts.
							if(currentUser.userId.equals(notification.getUser_pk())){
								Global.currentAlbum.setIsCollected(false);
								album.setIsCollected(false);
							}else{
								Global.currentAlbum.setIsCollected(true);
								album.setIsCollected(true);
							}
							Album.saveAlbum(album,getApplicationContext());
							startActivity(intent);
						} else {
							Global.ShowToast("Sorry, Album is deleted by Admin");
						}
				}else if(notification.getNotification_type().equals("permission_request")){
					// Passing null is fine because btnRequestOnClick never reads its View
					// argument.
					btnRequestOnClick(null);
				}else if(notification.getNotification_type().equals("friend_referral_complete_referrer") ||
						notification.getNotification_type().equals("friend_referral_complete_referree")){
					// Referral notifications load mug merchandise and open its detail screen once
					// the reply is parsed.
					getMerchandiseDetail();
				}

			}});




		btnNotifcaiton=(Button)findViewById(R.id.btnNotifcaiton);


		btnRequest=(Button)findViewById(R.id.btnRequest);



		requestsListView = (ListView) findViewById(R.id.requestsListView);
		// Built with 3 as its last argument over the empty list; getRequests replaces it with one
		// built with 0.
		requestsListAdapter = new RequestsListAdapter(this, requests, NotificationsActivity.this,3);
		requestsListView.setAdapter(requestsListAdapter);
		requestsListAdapter.notifyDataSetChanged();



		// Start with the list visible and the empty panel hidden; getNotifications decides
		// emptiness once its reply arrives.
		lbl_empty.setText("No notifications yet");
		emptyPanelView.setVisibility(View.GONE);
		notificationsListView.setVisibility(View.VISIBLE);
		// Both calls are asynchronous and are not ordered against each other; each clears the
		// notifications list at call time, and only the GET reply refills it.
		getNotifications();
		readNotifications();
		// Must run before onResume, which registers mRegistrationBroadcastReceiver; the activity
		// lifecycle calls onCreate first, so the receiver exists by then.
		setBroadCast();
		selected_tab=0;
	}







	/**
	 * Does nothing while offline, so isNotificationRequestDone stays false and the tab keeps its
	 * initial state. The persistent cookie store makes the request carry cookies saved from
	 * earlier replies.
	 */
	private void getNotifications() {
		if (Global.isConnected()) {
			notifications.clear();
			AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
			PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
			client.setCookieStore(myCookieStore);
			client.setTimeout(Global.TIME_OUT);
			client.get("https://api.photoapp.example/v2/notifications/all/", new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					if (utility == null)
						utility = new Utilities();
				}



				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
					String sResponse = new String(response);
					// Any body containing the text "error" anywhere is taken as an error reply;
					// the empty panel is shown only if the notifications tab is active.
					if(sResponse.contains("error")){
						if(selected_tab==0){
							emptyPanelView.setVisibility(View.VISIBLE);
							notificationsListView.setVisibility(View.GONE);
						}
					}else{

						try {
							// Expects a top-level JSON array with one notification object per
							// element. A parse error ends the loop but keeps the entries built so
							// far, and the UI is still refreshed below.
							JSONArray mainObject = new JSONArray(sResponse);
							for (int idx = 0; idx < mainObject.length(); idx++) {
								JSONObject albumObject1 = mainObject.getJSONObject(idx);
								Notification notification = new Notification(albumObject1);

								notifications.add(notification);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						runOnUiThread(new Runnable() {
							public void run() {
								// A fresh adapter over the same list replaces the initial one,
								// with 0 as its last argument.
								notificationsAdapter = new NotificationsAdapter(NotificationsActivity.this, notifications, NotificationsActivity.this,0);
								notificationsListView.setAdapter(notificationsAdapter);
								notificationsAdapter.notifyDataSetChanged();
								if(selected_tab==0){
									if( notifications.size()>0){
										lbl_empty.setText("No notifications yet");
										emptyPanelView.setVisibility(View.GONE);
										notificationsListView.setVisibility(View.VISIBLE);
									}else{
										lbl_empty.setText("No notifications yet");
										emptyPanelView.setVisibility(View.VISIBLE);
										notificationsListView.setVisibility(View.GONE);
									}
								}
							}
						});
					}

				}

				@SuppressWarnings("unused")
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
					if (errorResponse != null) {
						String response = new String(errorResponse);
					}
					// Timeouts and SSL errors, matched by class name or by "timed out" in the
					// message, show the weak-connection toast; "UnknownHostException" in the
					// message shows the offline toast; anything else shows a generic toast.
					// String.valueOf turns a null message into "null", which falls through to the
					// generic toast.
					if (e.getClass().getName().equals("javax.net.ssl.SSLException")
							|| e.getClass().getName().equals("java.net.SocketTimeoutException")
							|| String.valueOf(e.getLocalizedMessage()).contains("timed out")) {
						Global.ShowToastWeakInternet();
					}
					else if(String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException")){
						Global.ShowToastNoInternet();
					}
					else{
						Global.ShowToast("Oops :( No notifications");
					}
				}

				@Override
				public void onFinish() {
					// Runs after both success and failure, so the tab handler can trust the list's
					// size from here on.
					isNotificationRequestDone=true;
				}
			});

		}
	}

	/**
	 * Marks every notification read on the server with an empty POST; the reply body is not used
	 * and only failures reach the user, through the same toast rules as the fetch.
	 */
	private void readNotifications() {
		if (Global.isConnected()) {
			notifications.clear();
			AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
			PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
			client.setCookieStore(myCookieStore);

			client.setTimeout(Global.TIME_OUT);
			client.post("https://api.photoapp.example/v2/notifications/all/read/",  new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
				}

				@SuppressWarnings("unused")
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
					String sResponse = new String(response);
				}

				@SuppressWarnings("unused")
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
					if (errorResponse != null) {
						String response = new String(errorResponse);
					}
					if (e.getClass().getName().equals("javax.net.ssl.SSLException")
							|| e.getClass().getName().equals("java.net.SocketTimeoutException")
							|| String.valueOf(e.getLocalizedMessage()).contains("timed out")) {
						Global.ShowToastWeakInternet();
					}
					else if(String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException")){
						Global.ShowToastNoInternet();
					}
					else{
						Global.ShowToast("Oops :( No notifications");
					}
				}

				@Override
				public void onFinish() {
				}
			});

		}
	}

	/**
	 * Skipped entirely while offline. The reply is an array of albums, each holding its own
	 * privacy_requests array, and the nested arrays are flattened into one row per request.
	 */
	private void getRequests() {
		if (Global.isConnected()) {
			requests.clear();
			AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
			PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
			client.setCookieStore(myCookieStore);
			client.setTimeout(Global.TIME_OUT);
			client.get("https://api.photoapp.example/v2/privacy_requests", new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					if (utility == null)
						utility = new Utilities();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
					// A null body leaves the list and views unchanged.
					if (response != null) {
						String sResponse = new String(response);
						// The list was cleared when the call began, so an error reply rebuilds the
						// adapter over an empty list and shows "No Requests yet" when the requests
						// tab is active.
						if(sResponse.contains("error")){
							if(selected_tab==1)
								emptyPanelView.setVisibility(View.VISIBLE);
							runOnUiThread(new Runnable() {
								public void run() {
									requestsListAdapter = new RequestsListAdapter(NotificationsActivity.this, requests, NotificationsActivity.this,0);
									requestsListView.setAdapter(requestsListAdapter);
									requestsListAdapter.notifyDataSetChanged();


									if(selected_tab==1){
										if( requests.size()>0 ){
											emptyPanelView.setVisibility(View.GONE);
											requestsListView.setVisibility(View.VISIBLE);
										}else{
											lbl_empty.setText("No Requests yet");
											emptyPanelView.setVisibility(View.VISIBLE);
											requestsListView.setVisibility(View.GONE);
										}
									}
								}
							});

						}else{
							if(selected_tab==1)
								emptyPanelView.setVisibility(View.GONE);
							try {
								JSONArray mainObject = new JSONArray(sResponse);
								for (int idx = 0; idx < mainObject.length(); idx++) {
									JSONObject albumObject1 = mainObject.getJSONObject(idx);
									// Each album must carry "privacy_requests", "name" and "pk"; a
									// missing key throws and stops parsing, keeping the rows added
									// so far. For two albums with two and one requests the list
									// ends with three rows, each tagged with its album's name and
									// pk.
									JSONArray privacyRequests = albumObject1.getJSONArray("privacy_requests");
									String albumName = albumObject1.getString("name").toString();
									String albumPK = albumObject1.getString("pk").toString();
									for (int idx1 = 0; idx1 < privacyRequests.length(); idx1++) {
										JSONObject oneRequest = privacyRequests.getJSONObject(idx1);
										Map<String, Object> requestMap = new HashMap<String, Object>();
										requestMap.put("albumName", albumName);
										requestMap.put("albumPk", albumPK);
										requestMap.put("request", oneRequest);
										requests.add(requestMap);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							runOnUiThread(new Runnable() {
								public void run() {
									requestsListAdapter = new RequestsListAdapter(NotificationsActivity.this, requests, NotificationsActivity.this,0);
									requestsListView.setAdapter(requestsListAdapter);
									requestsListAdapter.notifyDataSetChanged();


									if(selected_tab==1){
										if( requests.size()>0 ){
											emptyPanelView.setVisibility(View.GONE);
											requestsListView.setVisibility(View.VISIBLE);
										}else{
											lbl_empty.setText("No Requests yet");
											emptyPanelView.setVisibility(View.VISIBLE);
											requestsListView.setVisibility(View.GONE);
										}
									}
								}
							});
						}
					}
				}

				@SuppressWarnings("unused")
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
					if (errorResponse != null) {
						String response = new String(errorResponse);
					}
					if (e.getClass().getName().equals("javax.net.ssl.SSLException")
							|| e.getClass().getName().equals("java.net.SocketTimeoutException")
							|| String.valueOf(e.getLocalizedMessage()).contains("timed out")) {
						Global.ShowToastWeakInternet();
					}
					else if(String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException")){
						Global.ShowToastNoInternet();
					}
					else{
						Global.ShowToast("Oops :( No requests");
					}
				}

				@Override
				public void onFinish() {
					// Marks the requests load as finished. btnRequestOnClick
					// reads this flag.
					isRequestsLoadDone=true;
				}
			});

		}
	}





	public void goBack(View v) {
		Utilities.playButtonSound(getApplicationContext(),Utilities.SoundType.Click);
		finish();
	}

	/**
	 * Always shows the notifications list first; the empty panel is reconsidered only after the
	 * fetch has finished, since an unfinished fetch would make any list look empty.
	 */
	public void btnNotificaionOnClick(View v) {
		selected_tab=0;
		Utilities.playButtonSound(getApplicationContext(),Utilities.SoundType.Click);
		notificationsListView.setVisibility(View.VISIBLE);
		requestsListView.setVisibility(View.GONE);
		btnNotifcaiton.setTextColor(getResources().getColor(R.color.camdy_blue));
		btnRequest.setTextColor(getResources().getColor(R.color.black));
		ll_line_notification.setVisibility(View.VISIBLE);
		ll_line_request.setVisibility(View.GONE);

		if(isNotificationRequestDone){
			if( notifications.size()>0 ){
				emptyPanelView.setVisibility(View.GONE);
				notificationsListView.setVisibility(View.VISIBLE);
			}else{
				lbl_empty.setText("No notifications yet");
				emptyPanelView.setVisibility(View.VISIBLE);
				notificationsListView.setVisibility(View.GONE);
			}
		}

	}
	/**
	 * selected_tab is set before loading so the load's callbacks update this tab's views. On the
	 * loading path the empty panel is hidden and getRequests' callback decides it later; on the
	 * cached path it is set from the list once isRequestsLoadDone is true.
	 */
	public void btnRequestOnClick(View v) {
		selected_tab=1;
		Utilities.playButtonSound(getApplicationContext(),Utilities.SoundType.Click);
		if(!isRequest){
			getRequests();
			isRequest=Global.isConnected();
			notificationsListView.setVisibility(View.GONE);
			requestsListView.setVisibility(View.VISIBLE);
			btnNotifcaiton.setTextColor(getResources().getColor(R.color.black));
			btnRequest.setTextColor(getResources().getColor(R.color.camdy_blue));
			ll_line_notification.setVisibility(View.GONE);
			ll_line_request.setVisibility(View.VISIBLE);
			emptyPanelView.setVisibility(View.GONE);
			requestsListView.setVisibility(View.VISIBLE);
		}else{
			notificationsListView.setVisibility(View.GONE);
			requestsListView.setVisibility(View.VISIBLE);
			btnNotifcaiton.setTextColor(getResources().getColor(R.color.black));
			btnRequest.setTextColor(getResources().getColor(R.color.camdy_blue));
			ll_line_notification.setVisibility(View.GONE);
			ll_line_request.setVisibility(View.VISIBLE);
			if(isRequestsLoadDone){
				if( requests.size()>0 ){
					emptyPanelView.setVisibility(View.GONE);
					requestsListView.setVisibility(View.VISIBLE);
				}else{
					lbl_empty.setText("No Requests yet");
					emptyPanelView.setVisibility(View.VISIBLE);
					requestsListView.setVisibility(View.GONE);
				}
			}
		}



	}

	@Override
	public void onPause() {
		// Registration is paired with onResume, so accept and reject broadcasts are handled only
		// while this screen is in the foreground.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mRegistrationBroadcastReceiver);
		super.onPause();
	}

	@Override
	public void onResume() {
		// Listens only for the action "com.garsanor.dropp.RequestSent".
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mRegistrationBroadcastReceiver,
				new IntentFilter("com.garsanor.dropp.RequestSent"));
		super.onResume();
	}



	/**
	 * position is captured when the request is sent. A removal that completes earlier shifts every
	 * later row up by one, so the row is removed by its map rather than by this index.
	 */
	private void requestAccept(final HashMap<String, Object> requestMap, final int position){
		// The requester's id is the request object's "pk". If reading it fails, an empty user_id
		// is still sent.
		JSONObject request = (JSONObject) requestMap.get("request");
		String albumPk = requestMap.get("albumPk").toString();
		String userPk = "";
		try {
			userPk = request.get("pk").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.setTimeout(Global.TIME_OUT);
		// Accept sends album_id and user_id as request parameters on a PUT.
		RequestParams params = new RequestParams();
		params.put("album_id", albumPk);
		params.put("user_id", userPk);

		client.put("https://api.photoapp.example/v2/privacy_request/accept", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (utility == null)
					utility = new Utilities();
				// The loader shown here is removed in onFinish, which runs after success or
				// failure.
				utility.addLoader(NotificationsActivity.this);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				// A null body leaves the row in place.
				if (response != null) {

					Global.ShowToast("Request accepted");
					// List.remove(Object) drops the first element equal to this map; maps compare
					// by content, so the same row goes even if its index has changed.
					requests.remove(requestMap);
					requestsListAdapter.notifyDataSetChanged();
				}
			}

			@SuppressWarnings("unused")
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (errorResponse != null) {
					String response = new String(errorResponse);
				}
				if (e.getClass().getName().equals("javax.net.ssl.SSLException")
						|| e.getClass().getName().equals("java.net.SocketTimeoutException")
						|| String.valueOf(e.getLocalizedMessage()).contains("timed out")) {
					Global.ShowToastWeakInternet();
				}
				else if(String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException")){
					Global.ShowToastNoInternet();
				}
				else{
					Global.ShowToast("Oops :( Could not accept request, please try again");
				}
			}

			@Override
			public void onFinish() {
				if (utility != null)
					utility.removeLoader();
			}
		});
	}

	/**
	 * Reject sends the same album_id and user_id, but as a JSON body on a DELETE with content type
	 * application/json.
	 */
	private void requestReject(final HashMap<String, Object> requestMap, final int position){
		JSONObject request = (JSONObject) requestMap.get("request");
		String albumPk = requestMap.get("albumPk").toString();
		String userPk = "";
		try {
			userPk = request.get("pk").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.setTimeout(Global.TIME_OUT);
		JSONObject jSONObject = new JSONObject();
		try {
			jSONObject.put("album_id", albumPk);
			jSONObject.put("user_id", userPk);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity entity = null;
		try {
			// If the body cannot be encoded, entity stays null and the DELETE goes out with it.
			entity = new StringEntity(jSONObject.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 

		client.delete(this, "https://api.photoapp.example/v2/privacy_request/deny", entity, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (utility == null)
					utility = new Utilities();
				utility.addLoader(NotificationsActivity.this);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				// Unlike accept, success removes the row without checking the body.
				Global.ShowToast("Request Rejected");
				requests.remove(requestMap);
				requestsListAdapter.notifyDataSetChanged();
			}


			@SuppressWarnings("unused")
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (errorResponse != null) {
					String response = new String(errorResponse);
				}
				if (e.getClass().getName().equals("javax.net.ssl.SSLException")
						|| e.getClass().getName().equals("java.net.SocketTimeoutException")
						|| String.valueOf(e.getLocalizedMessage()).contains("timed out")) {
					Global.ShowToastWeakInternet();
				}
				else if(String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException")){
					Global.ShowToastNoInternet();
				}
				else{
					Global.ShowToast("Oops :( Could not deny request, please try again");
				}
			}

			@Override
			public void onFinish() {

				if (utility != null)
					utility.removeLoader();
			}
		});
	}



	private BroadcastReceiver mRegistrationBroadcastReceiver;


	// Handles accept/reject actions broadcast for a row of the request list
	public void setBroadCast(){

		mRegistrationBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// -1 is the default when the extra is missing, and that case, like a missing type,
				// is ignored. The index must be within the requests list at the time the broadcast
				// arrives.
				int position = intent.getIntExtra("Request_Position", -1);
				String result = intent.getStringExtra("Request_Type");
				if(position !=-1 && result != null){
					if(result.equals("Accept"))
						requestAccept((HashMap<String, Object>)requests.get(position), position);
					else if(result.equals("Reject"))
						requestReject((HashMap<String, Object>)requests.get(position), position);
				}
			}
		};
	}

	/**
	 * Fetches the mug catalogue; the reply is a JSON object whose keys are subcategories and whose
	 * values are arrays of products. One MerchandDetail is built per key, and the first key's
	 * detail is saved, stored globally and opened in NewDetailActivity. While offline only the
	 * no-connection toast appears.
	 */
	public void getMerchandiseDetail(){
		if (Global.isConnected()) {
			AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
			PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
			client.setCookieStore(myCookieStore);
			client.setTimeout(Global.TIME_OUT);
			String url="";
			// The mug path is used when the base address contains "dropp"; otherwise the mug_new
			// path is used.
			if("https://api.photoapp.example/v2".toLowerCase().contains("dropp")){
				url="https://api.photoapp.example/v2/merchandise/mug/?subcat";
			}else
				url="https://api.photoapp.example/v2/merchandise/mug_new/?subcat";
			client.get(url, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					if (utility == null)
						utility = new Utilities();
					utility.addLoader(NotificationsActivity.this);
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
					if(response !=null)
					{ 
						String sResponse = new String(response);
						try {
							
							// nextValue reports whether the reply is a JSON object or array, and
							// that picks the branch below.
							Object json = new JSONTokener(sResponse).nextValue();


							if (json instanceof JSONObject){
								Iterator iter = ((JSONObject) json).keys();
								while (iter.hasNext()) {
									String oKey = (String) iter.next();
									String value = ((JSONObject) json).getString(oKey);
									objectItems.put(oKey, value);
									keys.add(oKey);
									// Each subcategory value is read as a string and re-parsed as
									// an array of product objects.
									JSONArray jsonObj= new JSONArray(value.toString());
									ArrayList<SizesWithDetailKey> _SizesWithDetailKey = new ArrayList<SizesWithDetailKey>();
									// One map collects fields from every product of this
									// subcategory, so a later product overwrites earlier values of
									// the same key; the detail below takes each field from the
									// last product that had it.
									Map<String, Object> jsonObject = new HashMap<String, Object>();
									for (int idx = 0; idx < jsonObj.length(); idx++) {
										JSONObject albumObject1 = jsonObj.getJSONObject(idx);
										Iterator iter1 = albumObject1.keys();

										while (iter1.hasNext()) {
											String oKey1 = (String) iter1.next();
											String value1 = albumObject1.getString(oKey1);
											jsonObject.put(oKey1, value1);
											// "sizes" holds an object whose values are re-parsed;
											// only values that are arrays become a
											// SizesWithDetailKey named after their key, and the
											// rest are skipped.
											if(oKey1.contentEquals("sizes")){
												JSONObject jsonObj1= new JSONObject(value1.toString());
												Iterator iter2 = jsonObj1.keys();
												while (iter2.hasNext()) {
													String oKey2 = (String) iter2.next();
													String value2 = jsonObj1.getString(oKey2);
													Object json3 = new JSONTokener(value2.toString()).nextValue();
													if (!(json3 instanceof JSONObject) && json3 instanceof JSONArray) {
														JSONArray mainObject = new JSONArray(json3.toString());
														ArrayList<SizesWithDetail> _sizesWithDetailArray = new ArrayList<SizesWithDetail>();
														Map<String, Object> jsonObject1 = new HashMap<String, Object>();
														for (int idx4 = 0; idx4 < mainObject.length(); idx4++) {
															SizesWithDetail _sizesWithDetail= new SizesWithDetail(); 
															_sizesWithDetail.setkey(oKey2);
															JSONObject albumObject4 = mainObject.getJSONObject(idx4);
															Map<String, Object> albumObj = new HashMap<String, Object>();
															Iterator iter3 = albumObject4.keys();
															while (iter3.hasNext()) {
																String oKey5 = (String) iter3.next();
																String value5 = albumObject4.getString(oKey5);
																albumObj.put(oKey5, value5);
															}
															// Every size entry must carry pk, price, color,
															// description, template_image, points, size, images
															// and dimensions.
															_sizesWithDetail.setPk(albumObj.get("pk").toString()); 
															_sizesWithDetail.setPrice(albumObj.get("price").toString());
															_sizesWithDetail.setColor(albumObj.get("color").toString());
															_sizesWithDetail.setDescription(albumObj.get("description").toString());
															_sizesWithDetail.setTemplate_image(albumObj.get("template_image").toString());
															_sizesWithDetail.setPoints(albumObj.get("points").toString());
															_sizesWithDetail.setSize(albumObj.get("size").toString());
															_sizesWithDetail.setImages(albumObj.get("images").toString().replace("[", "").replace("]", "").replace("\\", "").replace("\"", "").split(","));
															JSONObject jsonObjdem= new JSONObject(albumObj.get("dimensions").toString());
															Iterator iter5 = jsonObjdem.keys();
															Map<String, Object> dim = new HashMap<String, Object>();
															while (iter5.hasNext()) {
																String oKey5 = (String) iter5.next();
																String value5 = jsonObjdem.getString(oKey5);
																dim.put(oKey5, value5);
															}
															Dimensions dimensions = new Dimensions();
															// Radius alone is optional and defaults to "0";
															// height, y, width and x must be present.
															dimensions.setRadius(dim.containsKey("radius")?dim.get("radius").toString():"0");
															dimensions.setHeight(dim.get("height").toString());
															dimensions.setY(dim.get("y").toString());
															dimensions.setWidth(dim.get("width").toString());
															dimensions.setX(dim.get("x").toString());
															_sizesWithDetail.setDimensions(dimensions);
															_sizesWithDetailArray.add(_sizesWithDetail);
														}
														SizesWithDetailKey _sizesWithDetailK = new SizesWithDetailKey();
														_sizesWithDetailK.setSizesWithDetail(_sizesWithDetailArray);
														_sizesWithDetailK.setKey(oKey2);
														_SizesWithDetailKey.add(_sizesWithDetailK);
													}



												}
											}

										}
									}
									MerchandDetail merchandDetail = new MerchandDetail();
									merchandDetail.setPk(jsonObject.get("pk").toString());
									merchandDetail.setDescription(jsonObject.get("description").toString());
									merchandDetail.setMinimum_price(jsonObject.get("minimum_price").toString());
									merchandDetail.setMinimum_point(jsonObject.get("minimum_point").toString());
									merchandDetail.setWeb_slug(jsonObject.get("web_slug").toString());
									// A missing web_ready or the exact text "false" gives false;
									// any other text, such as "true", gives true.
									if(jsonObject.containsKey("web_ready")){
										String isweb_ready=jsonObject.get("web_ready").toString();
										if(isweb_ready.equals("false")){
											merchandDetail.setWeb_ready(false);
										}else{
											merchandDetail.setWeb_ready(true);}
									}else{
										merchandDetail.setWeb_ready(false);
									}
									merchandDetail.setName(jsonObject.get("name").toString());
									// Product images are flattened the same way as size images.
									merchandDetail.setImages(jsonObject.get("images").toString().replace("[", "").replace("]", "").replace("\\", "").replace("\"", "").split(","));
                                    merchandDetail.setSizesWithDetailKey(_SizesWithDetailKey);
									_merchandDetail.put(oKey, merchandDetail);
								}

								// The first key read becomes the selected subcategory; map lookups
								// return the same object, so sub_key is set on one shared detail
								// through every reference here.
								_merchandDetail.get(keys.get(0)).setSub_key(keys.get(0));
								Global.merchandDetail = _merchandDetail.get(keys.get(0));
								Global.merchandDetail.setSub_key(keys.get(0));
								MerchandDetail merchandDetail= _merchandDetail.get(keys.get(0));
								merchandDetail.setSub_key(keys.get(0));
								// Only the detail being opened is tagged as a mug and saved.
								merchandDetail.setMerchantType(Utilities.MerchantType.Mug.ordinal());
								MerchandDetail.saveMerchandDetail(merchandDetail, NotificationsActivity.this);
								Intent myIntent = new Intent(NotificationsActivity.this,NewDetailActivity.class);
								// NewDetailActivity takes its detail, merchant type and key from
								// static fields, so they are assigned before it starts.
								NewDetailActivity.merchandDetail=_merchandDetail.get(keys.get(0));
								NewDetailActivity.merchandDetail.setSub_key(keys.get(0));
								NewDetailActivity.merchantType=Utilities.MerchantType.Mug.ordinal();
								NewDetailActivity.key=keys.get(0);
								startActivity(myIntent);

							}
							else if (json instanceof JSONArray){
								// An array reply is walked entry by entry into local maps, and no
								// detail screen is opened for it.
								JSONArray mainObject = new JSONArray(sResponse);
								Map<String, Object> jsonObject = new HashMap<String, Object>();
								for (int idx = 0; idx < mainObject.length(); idx++) {
									JSONObject albumObject1 = mainObject.getJSONObject(idx);
									Map<String, Object> albumObj = new HashMap<String, Object>();
									Iterator iter = albumObject1.keys();

									while (iter.hasNext()) {
										String oKey = (String) iter.next();
										String value = albumObject1.getString(oKey);
										albumObj.put(oKey, value);

									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}




				@SuppressWarnings("unused")
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
					if (errorResponse != null) {
						String response = new String(errorResponse);
					}
					if (e.getClass().getName().equals("javax.net.ssl.SSLException")
							|| e.getClass().getName().equals("java.net.SocketTimeoutException")
							|| String.valueOf(e.getLocalizedMessage()).contains("timed out")) {
						Global.ShowToastWeakInternet();
					}
					else if(String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException")){
						Global.ShowToastNoInternet();
					}
					else{
						Global.ShowToast("Oops, Please try again");
					}

				}

				@Override
				public void onFinish() {
					// Runs after success or failure, so the loader added in onStart is always
					// taken down.
					if (utility != null)
						utility.removeLoader();
				}
			});
		}else{
			// Offline taps get feedback here, since no request or loader is created.
			Global.ShowToastNoInternet();
		}
	}




}
