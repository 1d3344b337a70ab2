package com.garsanor.dropp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsanor.dropp.Adapter.AlbumsListAdapter;
import com.garsanor.dropp.Adapter.MyUploadsGridAdapter;
import com.garsanor.dropp.Model.Album;
import com.garsanor.dropp.Model.AlbumModel;
import com.garsanor.dropp.Model.User;
import com.garsanor.dropp.Util.CircularImageTransformation;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manage the current User profile
 */

public class MyProfileActivity extends BaseActivity {
	private final static int MY_UPLOADS = 0;
	private final static int MY_ALBUMS = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_profile);
		// The soft keyboard stays hidden when this screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		avatarIV = (ImageView) findViewById(R.id.avatarIV);
		pointsLbl = (TextView) findViewById(R.id.pointsLbl);
		nameLbl = (TextView) findViewById(R.id.titleLbl);

		myAlbumsBtn = (Button) findViewById(R.id.myAlbumsBtn);
		myUploadsBtn = (Button) findViewById(R.id.myUploadsBtn);
		
		contributedPicturesView = (LinearLayout) findViewById(R.id.contributedPicturesView);
		myAlbumsView =(LinearLayout) findViewById(R.id.myAlbumsView);
		addAlbumView = (FrameLayout) findViewById(R.id.emptyPanelView);
		emptyUploadsView = (FrameLayout) findViewById(R.id.emptyUploadsView);
		myUploadsGridView = (GridView)findViewById(R.id.contributedPicturesGrid);
		myUploadsGridAdapter = new MyUploadsGridAdapter(this, albums, myUploadsGridView);
		myUploadsGridView.setAdapter(myUploadsGridAdapter);
		
		rl_mycollection_arrow = (RelativeLayout) findViewById(R.id.rl_mycollection_arrow);
		rl_myalbum_arrow = (RelativeLayout) findViewById(R.id.rl_myalbum_arrow);
		// Both arrows start hidden. Each tab method shows only the arrow for its own tab, also when
		// offline.
		rl_mycollection_arrow.setVisibility(View.INVISIBLE);
		rl_myalbum_arrow.setVisibility(View.INVISIBLE);
	
		myUploadsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	// The position indexes the albums list that both adapters were built on. If that
		    	// list is replaced without rebuilding the adapter, positions can point at the
		    	// wrong album.
		    	Album selectedAlbum = albums.get(position);
 				Intent myIntent = new Intent(MyProfileActivity.this, AlbumDetailActivity.class);
 				// The album is handed over both through Global.currentAlbum and through saveAlbum
 				// before the detail screen starts.
 				Global.currentAlbum = selectedAlbum;
 				//Pass the selected album to the activity detail
 				Album.saveAlbum(selectedAlbum, getApplicationContext());
 				//We have a view 88 for 'album view'.
 				AlbumDetailActivity.viewFlag = 88;
 	            startActivity(myIntent);
		    }
		});

		// Both panels start hidden until a tab handler makes one visible.
		contributedPicturesView.setVisibility(View.GONE);
		myAlbumsView.setVisibility(View.GONE);

		
		albumsListView = (ListView) findViewById(R.id.albumsListView);
		albumArrayAdapter = new AlbumsListAdapter(this, albums, this);
		albumsListView.setAdapter(albumArrayAdapter);
		albumsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	Album selectedAlbum = albums.get(position);
 				Intent myIntent = new Intent(MyProfileActivity.this, AlbumDetailActivity.class);
 				Global.currentAlbum = selectedAlbum;
 				//Pass the selected album to the activity detail
 				Album.saveAlbum(selectedAlbum, getApplicationContext());
 				//We have a view 88 for 'album view'.
 				AlbumDetailActivity.viewFlag = 88;
 	            startActivity(myIntent);
		    }
		});
		
		// The field is null on first creation, so the user is loaded from storage.
		if(currentUser == null){ 
			currentUser = User.getUser(this);
		}
		// With an empty avatarURL, the image from the layout is kept and no load is made.
		if(currentUser.avatarURL.length() > 0)
		{
			// The old bitmap and background are cleared so only the placeholder and then the new
			// avatar show.
			avatarIV.setImageBitmap(null);
			avatarIV.setBackgroundResource(0);
			// Skipping both the memory and network caches forces a fresh download, so a changed
			// avatar appears at once. ARGB_4444 uses 2 bytes per pixel instead of 4, so a 200x200
			// avatar takes 80,000 bytes rather than 160,000.
			Picasso.with(this).load(
					currentUser.avatarURL ).memoryPolicy(MemoryPolicy.NO_CACHE)
			           .networkPolicy(NetworkPolicy.NO_CACHE) .config(Bitmap.Config.ARGB_4444)			
			           .placeholder(R.drawable.circularavatar).transform(new CircularImageTransformation()).into(avatarIV);
		}
		
		nameLbl.setText(currentUser.username);
		// Concatenating with "" makes the value text. An int passed straight to setText would
		// select the resource-id overload.
		pointsLbl.setText(currentUser.points+"");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Manage the selected button color
		if (selectedOption == MY_ALBUMS) {
			((Button) findViewById(R.id.myAlbumsBtn)).performClick();
			myAlbumsBtn.setBackgroundResource(R.drawable.whiteblockbtn);
			myAlbumsBtn.setTextColor(getResources().getColor(R.color.camdy_blue));
			myUploadsBtn.setBackgroundResource(R.drawable.loginbutton);
			myUploadsBtn.setTextColor(Color.parseColor("#767676"));
		} else if (selectedOption == MY_UPLOADS) {
			((Button) findViewById(R.id.myUploadsBtn)).performClick();
			myUploadsBtn.setBackgroundResource(R.drawable.whiteblockbtn);
			myUploadsBtn.setTextColor(getResources().getColor(R.color.camdy_blue));
			myAlbumsBtn.setBackgroundResource(R.drawable.loginbutton);
			myAlbumsBtn.setTextColor(Color.parseColor("#767676"));
		}
	}

	// Variables definitions
	ImageView avatarIV;
	Button myAlbumsBtn, myUploadsBtn;
	LinearLayout myAlbumsView, contributedPicturesView;
	FrameLayout addAlbumView, emptyUploadsView;
	TextView nameLbl, pointsLbl;
	Utilities utility;
	
	/**
	 * selectedOption
	 * 
	 *  this variable helps in detecting which Segmented controller 
	 *  was last clicked and also in restarting this Activity as it 
	 *  needs to have whether My Albums or My Uploads selected by default.
	 *	 
	 */
	public static int selectedOption = MY_UPLOADS;
	GridView myUploadsGridView;
	private List<Album> albums = new ArrayList<Album>();
	/**
	 * Counts tab requests, so only the latest one fills the shared list.
	 */
	private int requestCount;
	private MyUploadsGridAdapter myUploadsGridAdapter;
	private AlbumsListAdapter albumArrayAdapter;
	ListView albumsListView;
	User currentUser;
	RelativeLayout rl_myalbum_arrow;
	RelativeLayout rl_mycollection_arrow;
	String test = "";
	// Single background thread that runs the My Albums and My Uploads cache writes one at a time,
	// in order.
	private static final ExecutorService albumsDbExecutor = Executors.newSingleThreadExecutor();
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_my_albums, menu);
		// Returning false keeps the inflated menu from being shown.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * This method retrieve the active albums This method for the "My
	 * Albumls" tab.
	 * 
	 * @param v
	 *            - the MyAlbum option from the menu
	 * @return Nothing.
	 * 
	 *         A call to AsyncHttpClient client will get all the active albums
	 *         and return List of albums. Notice, that the client is assigned an
	 *         instance of a PersistentCookieStore.
	 * 
	 */
	public void getMyAlbums(View v) {
		/**
		 * Checking network connectivity
		 * If there is access to the network, retrieving data
		 * in mainstream way.
		 * If there is not access to network, getting data from 
		 * internal database SQLite.
		 */
		if(Global.isConnected()){
			rl_mycollection_arrow.setVisibility(View.INVISIBLE);
			rl_myalbum_arrow.setVisibility(View.VISIBLE);
			selectedOption = MY_ALBUMS;
			final int request = ++requestCount;

			// Clear the local albums list
			albums.clear();
			albumArrayAdapter.notifyDataSetChanged();

			// Manage the selected button color
			myAlbumsBtn.setBackgroundResource(R.drawable.whiteblockbtn);
			myAlbumsBtn.setTextColor(getResources().getColor(R.color.camdy_blue));
			myUploadsBtn.setBackgroundResource(R.drawable.loginbutton);
			myUploadsBtn.setTextColor(Color.parseColor("#767676"));

			// Manage views visibility
			addAlbumView.setVisibility(View.GONE);
			contributedPicturesView.setVisibility(View.GONE);
			myAlbumsView.setVisibility(View.VISIBLE);
			emptyUploadsView.setVisibility(View.GONE);

			/**
			 * Get albums from server side.
			 */
			AsyncHttpClient client = new AsyncHttpClient(80, 443);
			// The persistent cookie store sends cookies kept from earlier requests, such as a
			// session, with this call.
			PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
			client.setCookieStore(myCookieStore);
			client.setTimeout(Global.TIME_OUT);

			// This local shadows the field and reloads the stored user, so the query uses the
			// latest userId.
			User currentUser = User.getUser(this);
			String targetURL = "https://api.service.example/v2/album/?user_id=" + currentUser.userId;
			client.get(targetURL,
					new AsyncHttpResponseHandler() {

				// The Utilities instance is created lazily and kept in a field, so onFinish
				// removes the same loader this call added.
				@Override
				public void onStart() {
					// called before request is started
					// Show the loader
					if(utility == null)
					{
						utility = new Utilities();
					}
					utility.addLoader(MyProfileActivity.this);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] response) {
					// called when response HTTP status is "200 OK"
					if (request != requestCount) {
						return;
					}
					if (response != null) {
						final String sResponse = new String(response);
												
						/**
						 * All data stored in SQLite 
						 * will be deleted in order
						 * to store new data there.
						 */
						// The cache is cleared on the database thread before any insert queued
						// below, so the table should end up holding only the albums from this
						// response. If the body is not valid JSON, the cache stays empty.
						albumsDbExecutor.execute(new Runnable() {
							public void run() {
								AlbumModel albumModel = new AlbumModel(MyProfileActivity.this);
								albumModel.open();
								albumModel.deleteAllProfileMyAlbums();
								albumModel.close();
							}
						});
						
						try {
							JSONArray mainObject = new JSONArray(sResponse);
							if(mainObject.length() > 0){
								HashMap<String, List<Album>> categoryHashMap = new HashMap<String, List<Album>>();
		
								// Get all the albums from the response and store it in are current albums list
								for (int index = 0; index < mainObject.length(); index++) {
									JSONObject albumObject = mainObject.getJSONObject(index);
									// Declared final so the insert Runnable below can capture this
									// album.
									final Album album = new Album(albumObject);
									albums.add(album);
									
									/**
									 * Proceeding with the storing in background,
									 * displaying first in the screen.
									 */
									Runnable storingSQLITE = new Runnable() {
										// The inserts run on the database thread, so the list can be
										// shown without waiting for SQLite. They run one at a time,
										// in order.
										public void run() {
											AlbumModel albumModel = new AlbumModel(MyProfileActivity.this);
											albumModel.open();
											albumModel.AddProfileMyAlbum(album);
											albumModel.close();
										}
									};
									albumsDbExecutor.execute(storingSQLITE);
								}
							}else{
								// An empty array shows the add-album panel in place of the list.
								MyProfileActivity.this.addAlbumView.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							// Albums parsed before a malformed entry stay in the list and are
							// still shown by the notify below.
							e.printStackTrace();
						}
						// This runs on empty and error responses too, so the list redraws from the
						// albums list cleared before the request.
						albumArrayAdapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] errorResponse, Throwable e) {
					// called when response HTTP status is "4XX" (eg. 401, 403,
					// 404)
					if (errorResponse != null) {
						String sResponse = new String(errorResponse);
					}
				}

				@Override
				public void onFinish() {
					// called when the request has finished
					if(utility != null)
					{
						utility.removeLoader();
					}
				}

			});
		}else{
			/**
			 * There is no access to network,
			 * initializing variables values with
			 * database information.
			 */
			Global.ShowToastNoInternet();
			// The offline path also records the selected tab and shows its arrow marker.
			selectedOption = MY_ALBUMS;
			rl_mycollection_arrow.setVisibility(View.INVISIBLE);
			rl_myalbum_arrow.setVisibility(View.VISIBLE);
			AlbumModel albumModel = new AlbumModel(MyProfileActivity.this);
			albumModel.open();
			// The cached albums are copied into the existing albums list, so both adapters
			// keep pointing at the same list.
			albums.clear();
			albums.addAll(albumModel.getProfileMyAlbums());
			albumModel.close();
			
			myAlbumsBtn.setBackgroundResource(R.drawable.whiteblockbtn);
			myAlbumsBtn.setTextColor(getResources().getColor(R.color.camdy_blue));
			myUploadsBtn.setBackgroundResource(R.drawable.loginbutton);
			myUploadsBtn.setTextColor(Color.parseColor("#767676"));

			// Manage views visibility
			addAlbumView.setVisibility(View.GONE);
			contributedPicturesView.setVisibility(View.GONE);
			myAlbumsView.setVisibility(View.VISIBLE);
			emptyUploadsView.setVisibility(View.GONE);
			
			// When this is reached from a button click it is already on the UI thread, and
			// runOnUiThread then runs the Runnable at once.
			runOnUiThread(new Runnable() {
				public void run() {				
					albumArrayAdapter = new AlbumsListAdapter(MyProfileActivity.this, albums, MyProfileActivity.this);
					albumsListView.setAdapter(albumArrayAdapter);
					albumArrayAdapter.notifyDataSetChanged();								
				}
			});
	
		}
	}

	/**
	 * This method retrieve the my contributions This method for the "My
	 * Uploads" tab.
	 * 
	 * @param v
	 *            - the MyUpload option from the menu
	 * @return Nothing.
	 */
	public void getMyUploads(View v) {
		/**
		 * Checking connection exists in order to 
		 * make request to the server side.
		 */
		if(Global.isConnected()){
			rl_mycollection_arrow.setVisibility(View.VISIBLE);
			rl_myalbum_arrow.setVisibility(View.INVISIBLE);
			selectedOption = MY_UPLOADS;
			final int request = ++requestCount;
			// Clear found Albums
			albums.clear();
			myUploadsGridAdapter.notifyDataSetChanged();

			// Manage the selected button color
			myUploadsBtn.setBackgroundResource(R.drawable.whiteblockbtn);
			myUploadsBtn.setTextColor(getResources().getColor(R.color.camdy_blue));
			myAlbumsBtn.setBackgroundResource(R.drawable.loginbutton);
			myAlbumsBtn.setTextColor(Color.parseColor("#767676"));

			// Manage views visibility
			addAlbumView.setVisibility(View.GONE);
			myAlbumsView.setVisibility(View.GONE);
			contributedPicturesView.setVisibility(View.VISIBLE);
			emptyUploadsView.setVisibility(View.GONE);

			/**
			 * Get albums from server side.
			 */
			AsyncHttpClient client = new AsyncHttpClient(80, 443);
			PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
			client.setCookieStore(myCookieStore);
			client.setTimeout(Global.TIME_OUT);

			User.getUser(this);
			String targetURL = "https://api.service.example/v2/album/collection/";
			client.get(targetURL,
					new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					// called before request is started

					// Showing loader
					if(utility == null)
					{
						utility = new Utilities();
					}
					utility.addLoader(MyProfileActivity.this);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] response) {
					// called when response HTTP status is "200 OK"
					if (request != requestCount) {
						return;
					}
					if (response != null) {
						final String sResponse = new String(response);
						
						/**
						 * All data stored in SQLite 
						 * will be deleted in order
						 * to store new data there.
						 */
						// The collection cache is cleared on the database thread before the
						// inserts queued below, so it should mirror only this response.
						albumsDbExecutor.execute(new Runnable() {
							public void run() {
								AlbumModel albumModel = new AlbumModel(MyProfileActivity.this);
								albumModel.open();
								albumModel.deleteAllMyCollectionAlbums();
								albumModel.close();
							}
						});
						
						try {
							JSONArray mainObject = new JSONArray(sResponse);
							if(mainObject.length() > 0){
								
								HashMap<String, List<Album>> categoryHashMap = new HashMap<String, List<Album>>();
		
								// Get all the albums from the response and store it in are current albums list
								for (int index = 0; index < mainObject.length(); index++) {
									JSONObject albumObject = mainObject.getJSONObject(index);
									final Album album = new Album(albumObject);
									albums.add(album);
									
									/**
									 * Proceeding with the storing in background,
									 * displaying first in the screen.
									 */
									Runnable storingSQLITE = new Runnable() {
										public void run() {
											AlbumModel albumModel = new AlbumModel(MyProfileActivity.this);
											albumModel.open();
											albumModel.AddMyCollectionAlbum(album);
											albumModel.close();
										}
									};
									albumsDbExecutor.execute(storingSQLITE);
								}
							}else{
								// An empty array shows the empty-uploads panel in place of the
								// grid.
								MyProfileActivity.this.emptyUploadsView.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// This notifies even when nothing was added, so the grid reflects the list
						// cleared before the request.
						myUploadsGridAdapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] errorResponse, Throwable e) {
					// called when response HTTP status is "4XX" (eg. 401, 403,
					// 404)
					if (errorResponse != null) {
						String sResponse = new String(errorResponse);
					}
				}

				@Override
				public void onFinish() {
					// called when the request has finished
					// Removing loader
					if(utility != null)
					{
						utility.removeLoader();
					}
				}

			});
		}else{
			Global.ShowToastNoInternet();
			// The offline path also records the selected tab and shows its arrow marker.
			selectedOption = MY_UPLOADS;
			rl_mycollection_arrow.setVisibility(View.VISIBLE);
			rl_myalbum_arrow.setVisibility(View.INVISIBLE);
			/**
			 * Getting information from the database SQLITE.
			 */
			AlbumModel albumModel = new AlbumModel(MyProfileActivity.this);
			albumModel.open();
			// The cached albums are copied into the existing albums list, so both adapters
			// keep pointing at the same list.
			albums.clear();
			albums.addAll(albumModel.getMyCollectionAlbums());
			albumModel.close();
			
			myUploadsBtn.setBackgroundResource(R.drawable.whiteblockbtn);
			myUploadsBtn.setTextColor(getResources().getColor(R.color.camdy_blue));
			myAlbumsBtn.setBackgroundResource(R.drawable.loginbutton);
			myAlbumsBtn.setTextColor(Color.parseColor("#767676"));

			addAlbumView.setVisibility(View.GONE);
			myAlbumsView.setVisibility(View.GONE);
			contributedPicturesView.setVisibility(View.VISIBLE);
			emptyUploadsView.setVisibility(View.GONE);
			runOnUiThread(new Runnable() {
				public void run() {				
					myUploadsGridAdapter = new MyUploadsGridAdapter(MyProfileActivity.this, albums, myUploadsGridView);
					myUploadsGridView.setAdapter(myUploadsGridAdapter);
					myUploadsGridAdapter.notifyDataSetChanged();								
				}
			});
		}
	}

	/**
	 * This method create a new Album
	 * 
	 * @param v
	 *            - the create album button
	 */
	public void createAlbum(View v) {
		// Reset before starting the create screen, so a value set by an earlier visit is not
		// carried into it.
		CreateNewAlbumActivity.editingAlbum = null;
		Intent myIntent = new Intent(MyProfileActivity.this, CreateNewAlbumActivity.class);
		startActivity(myIntent);
		// This Activity is finished, so going back from the create screen does not return here.
		finish();
	}

	/**
	 * This method redeem points
	 * 
	 * @param v
	 *            - the redeem button
	 *            
	 *            Go to the print shop.
	 */
	public void redeemPoints(View v) {
		Intent myIntent = new Intent(MyProfileActivity.this, PrintShopActivity.class);
		startActivity(myIntent);
	}

	/**
	 * This method is for Missions
	 * 
	 * @param v
	 *            - the missions button
	 */
	public void missions(View v) {
		Intent myIntent = new Intent(MyProfileActivity.this, MissionsActivity.class);
		startActivity(myIntent);
	}

	/**
	 * This method plays the click sound and
	 * closes this Activity.
	 * 
	 * @param v
	 *            - get out when is clicked
	 * @return Nothing.
	 */
	public void goBack(View v) {
		// The click sound plays before the Activity is finished.
		Utilities.playButtonSound(getApplicationContext(),
				Utilities.SoundType.Click);
		finish();
	}
	
	/**
	 * OnPause method
	 */
	@Override
	public void onPause(){
		super.onPause();
	}
}
