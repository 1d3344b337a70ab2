/*
 * Screen where the user picks photos for a print product from four sources: device images read
 * from MediaStore in pages of fSize, the user's albums and a contributed collection fetched from
 * the web API, and a list of illustrations. The grid's current items live in pictures. The chosen
 * ones are kept in selected_Pictures, with a parallel key list pic_paths, and appear in a bottom
 * strip with an "n / total" counter. Tap reports arrive as the local broadcast
 * "com.garsanor.dropp.AddPhotoCount", carrying an index into pictures; a receiver registered
 * between onResume and onPause turns each into a selectPicture call. A tab switch first records
 * flags with setSelectedPictures, then clears every tab with setBottomButton(None) before opening
 * the new one, while scrolling to the end of the grid loads the next page. btnDone checks the
 * count against the product type and hands the selection to the next screen through static fields.
 */
package com.garsanor.dropp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adobe.creativesdk.aviary.AdobeImageIntent;
import com.adobe.creativesdk.aviary.internal.headless.utils.MegaPixels;
import com.garsanor.dropp.Adapter.AlbumsListAdapter;
import com.garsanor.dropp.Adapter.PictureMultiSelectGridAdapter;
import com.garsanor.dropp.Adapter.PictureSelectIllustrationGridAdapter;
import com.garsanor.dropp.Adapter.PictureSelectedGridAdapter;
import com.garsanor.dropp.Adapter.PrintSelectGalleryAdapter;
import com.garsanor.dropp.Model.Album;
import com.garsanor.dropp.Model.MerchandDetail;
import com.garsanor.dropp.Model.Picture;
import com.garsanor.dropp.Model.User;
import com.garsanor.dropp.Util.CurlViewPage.CurlActivity;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Most state lives in instance fields shared by UI listeners, HTTP callbacks and the AsyncTasks
 * below; getBatchofPhotoPath writes fIndex, isLoading and listOfAllImages from a background
 * thread.
 */
public class PrintShopCreateMultipleActivity extends BaseActivity{
	public User currentUser;
	TextView Title;
    ImageView img_bottom_1, img_bottom_2,img_bottom_3, img_bottom_4;
    TextView txt_myalbum, txt_mycollection,txt_gallery,txt_illustrations;
    /**
     * Which source tab is open; setBottomButton(None) clears all four, and each tab button acts
     * only while its own flag is false, so tapping the open tab again does nothing.
     */
    boolean isMyAlbumOpen = false;
    boolean isMyCollectionOpen=false;
	boolean isGalleryOpen=false;
	boolean isIllustrationsOpen=false;
	public Utilities utility;
	private AlbumsListAdapter albumArrayAdapter;
	ListView albumsListView;
	private BroadcastReceiver mRegistrationBroadcastReceiver;
	/**
	 * Number of photos the product takes, copied from merchandDetail in onCreate; it caps
	 * selection in the grid and is what btnDone checks against.
	 */
	public static int photo_quanity =0;
	GridView gridviewpictures;
	/**
	 * Items of the open source as shown in gridviewpictures; broadcast indexes point into this
	 * list. Gallery loads swap in a new list object, while album and illustration loads clear it
	 * and refill it in place.
	 */
	ArrayList<Picture> pictures;
	Album selectedAlbum;
	/**
	 * Product being built, loaded in onCreate; its type picks the screen btnDone opens, and it is
	 * handed to that screen's static field.
	 */
	public static MerchandDetail merchandDetail;
	public static int merchantType;
	PictureSelectedGridAdapter pictureSelectedGridAdapter;
	PictureMultiSelectGridAdapter pictureMultiSelectGridAdapter;
	PictureSelectIllustrationGridAdapter pictureIllustrationGridAdapter;
	PrintSelectGalleryAdapter printSelectGalleryAdapter;
	public static int remove_index=0;
	TextView txt_quantity_count;
	GridView lvItems;
	 private List<Album> albums = new ArrayList<Album>();
	 /**
	  * Chosen pictures in the order they were picked; the bottom strip adapter holds this same
	  * list object and btnDone passes it on.
	  */
	 ArrayList<Picture> selected_Pictures = new ArrayList<Picture>();
	 /**
	  * Keys of the chosen pictures: the file path for pictures with a file, the URL otherwise.
	  * selectPicture and setSelectedPictures add and remove in both lists together, so position i
	  * here names the same picture as position i in selected_Pictures.
	  */
	 ArrayList<String> pic_paths=new ArrayList<String>();
	 // Image Editing
	 String _orignalImageUrl="";
	 boolean isFromUrl = false;
	 /**
	  * Every gallery picture read so far across pages; getBatchofPhotoPath clears it when fIndex
	  * is 0 and compares its size with the MediaStore row count to tell when the gallery is
	  * exhausted.
	  */
	 ArrayList<Picture> listOfAllImages=new ArrayList<Picture>();
	
	/**
	 * Page size and skip offset, shared by the MediaStore pager and the server's skip and limit
	 * query; onScroll adds fSize before each further page, giving 0, 20, 40.
	 */
	int fSize = 20;// limit
	int fIndex=0;// skip
	 /**
	  * Set while a page is loading so onScroll does not start a second request; an empty or final
	  * page can leave it set, which stops paging until the tab is opened again.
	  */
	 boolean isLoading = false;
	 /**
	  * Flips on each over-limit report, so the limit toast shows on the first, third, fifth report
	  * and so on, and stays hidden on the ones between.
	  */
	 boolean isShow = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multiple_print_shop_create);
		utility=new Utilities();
		currentUser=User.getUser(this);	
		merchandDetail = MerchandDetail.getMerchandDetail(this);	
		
		// The product type chosen here routes btnDone, and the photo count becomes the selection
		// cap.
		merchantType =merchandDetail.getMerchantType();
		photo_quanity= merchandDetail.getPhoto_quanity();
		
		// Replaced before the strip adapter is built below, so that adapter and the rest of the
		// activity share this one list object.
		selected_Pictures = new ArrayList<Picture>();
		
		
		fIndex=0;
		// Global starts at zero selected and this product's count; the broadcast receiver keeps
		// photo_selected in step with selected_Pictures afterwards.
		Global.photo_selected=0;
		Global.photo_quanity=photo_quanity;
		
		
		// wire controls
		Title=(TextView)findViewById(R.id.Title);
	    txt_myalbum = (TextView)findViewById(R.id.txt_myalbum);
	    txt_mycollection = (TextView)findViewById(R.id.txt_mycollection);
	    txt_gallery=(TextView)findViewById(R.id.txt_gallery);
	    txt_illustrations=(TextView)findViewById(R.id.txt_illustrations);
	    
	    lvItems=(GridView)findViewById(R.id.lvItems);
	    txt_quantity_count=(TextView)findViewById(R.id.txt_quantity_count);
	    
	    
		img_bottom_1=(ImageView)findViewById(R.id.img_bottom_1);
		img_bottom_2=(ImageView)findViewById(R.id.img_bottom_2);
		img_bottom_3=(ImageView)findViewById(R.id.img_bottom_3);
		img_bottom_4= (ImageView)findViewById(R.id.img_bottom_4);
		albumsListView = (ListView) findViewById(R.id.albumsListView);		
		gridviewpictures = (GridView) findViewById(R.id.gridviewpictures);
		gridviewpictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View v,
					final int position, long id) {
				// Direct toggle on a grid tap, matched by Picture equality rather than by
				// pic_paths. Adding stops at the cap: with photo_quanity 4 and 4 chosen, tapping a
				// fifth picture returns with nothing changed, while tapping a chosen one removes
				// it.
				if (selected_Pictures.contains(pictures.get(position)))
					selected_Pictures.remove(pictures.get(position));
				else {
					if (selected_Pictures.size() >= photo_quanity)
						return;
					else
						selected_Pictures.add(pictures.get(position));
				}
				
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Counter text has the form "selected / total", for example "3 / 4".
						txt_quantity_count.setText(selected_Pictures.size()+" / " + photo_quanity);						
					}
				});
			}
		});

		gridviewpictures.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(isGalleryOpen)
				{
					// The last row is on screen when first visible plus visible count equals the
					// total, e.g. 8 + 12 = 20; a page is then requested only if none is pending.
					if (((firstVisibleItem + visibleItemCount) == totalItemCount)
							&& totalItemCount != 0 && !isLoading) {
						// Fewer than 20 loaded items means the first page was already short, so no
						// further page is requested.
						if (pictures.size() >= 20) {
							isLoading = true;
							fIndex=fIndex+fSize;
							new AsyncTaskLoadInBatchGalleryPhotos().execute("");
						}
					}
				}
				else if(isMyAlbumOpen)
				{
					if (((firstVisibleItem + visibleItemCount) == totalItemCount)
							&& totalItemCount != 0 && !isLoading) {
						if (pictures.size() >= 20) {
								isLoading = true;
								fIndex=fIndex+fSize;
								loadMyAlbumImages(selectedAlbum);
						}
					}
				}
				else if(isMyCollectionOpen)
				{
					if (((firstVisibleItem + visibleItemCount) == totalItemCount)
							&& totalItemCount != 0 && !isLoading) {
						if (pictures.size() >= 20) {
								isLoading = true;
								fIndex=fIndex+fSize;
								loadMyAlbumImages(selectedAlbum);
						}
					}
				}
			}
		});
		
		// Bottom strip showing selected_Pictures, with the picture grid handed to its adapter.
		pictureMultiSelectGridAdapter = new PictureMultiSelectGridAdapter(
				PrintShopCreateMultipleActivity.this, selected_Pictures, gridviewpictures);
		lvItems.setAdapter(pictureMultiSelectGridAdapter);
		pictureMultiSelectGridAdapter.notifyDataSetChanged();
		
		// Refreshes the counter and the strip after a tap here; this listener changes no selection
		// itself.
		lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						txt_quantity_count.setText(selected_Pictures.size()+" / " + photo_quanity);
						pictureMultiSelectGridAdapter.notifyDataSetChanged();
					}
				});
			}
		});
		
		
		//set title
		Title.setText(merchandDetail.getName());
		//quantity...
		txt_quantity_count.setText(selected_Pictures.size()+" / " + photo_quanity);
		
		albumArrayAdapter = new AlbumsListAdapter(this, albums, this);
		albumsListView.setAdapter(albumArrayAdapter);
		
		albumsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
            	// The tapped album is kept in selectedAlbum so onScroll can request later pages of
            	// it.
            	selectedAlbum = albums.get(position);
				getAlbumDetails(selectedAlbum);
			}
		});
		
		// Empty list until the first gallery page finishes and replaces it; isGalleryOpen is set
		// at once, so the gallery button is ignored while that load runs.
		pictures = new ArrayList<Picture>();
		new AsyncTaskLoadGalleryPhotos().execute("");
		isGalleryOpen = true;
		// The receiver is built here because onResume, which runs after onCreate, registers it.
		setBroadCast();
	}

	@Override
	public void onResume() {
		// Registered only while the activity is in front; onPause removes it, so reports sent
		// while paused do not update the selection.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mRegistrationBroadcastReceiver,
				new IntentFilter("com.garsanor.dropp.AddPhotoCount"));
		super.onResume();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_album_detail, menu);
		// Returning false means the inflated menu is not displayed.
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
	
	public void btnDetailClick(View v) {
		Intent myIntent = new Intent(this, PrintShopItemDetailActivity.class);
		// The detail screen takes its product through a static field set just before it starts.
		PrintShopItemDetailActivity.merchandDetail = merchandDetail;
		startActivity(myIntent);
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	public void goBack(View v) {
		Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
		finish();
	}
	
	public void setBottomButton(BottomBar bottomBar)
    {
    	// Each named tab only switches itself on; callers pass None first to switch all four off.
    	// MyAlbum and MyCollection reset paging. Gallery resets only fIndex, because
    	// getBatchofPhotoPath clears isLoading when fIndex is 0, and Illustrations has no paging.
    	if(bottomBar == BottomBar.MyAlbum)
    	{
    		fIndex=0;
    		isLoading = false;
    		img_bottom_1.setBackgroundResource(R.drawable.myalbum_click);
    		txt_myalbum.setTextColor(Color.parseColor("#0F75BC"));
    		isMyAlbumOpen = true;
    		getlistOfMyAlbums();    		
    	}
    	else if(bottomBar == BottomBar.MyCollection)
    	{
    		fIndex=0;
    		isLoading = false;
    		img_bottom_2.setBackgroundResource(R.drawable.mycollection_click);
    		txt_mycollection.setTextColor(Color.parseColor("#0F75BC"));
    		isMyCollectionOpen = true;
    		getlistOfContributedPictures();
    	}
    	else if(bottomBar==BottomBar.Gallery)
    	{
    		fIndex=0;
    		img_bottom_3.setBackgroundResource(R.drawable.gallery_click);
    		txt_gallery.setTextColor(Color.parseColor("#0F75BC"));
    		isGalleryOpen = true;
    		 new AsyncTaskLoadGalleryPhotos().execute("");
    	}
    	else if(bottomBar==BottomBar.Illustrations)
    	{
    		img_bottom_4.setBackgroundResource(R.drawable.gorilla_click);
    		txt_illustrations.setTextColor(Color.parseColor("#0F75BC"));
    		isIllustrationsOpen = true;
    		getIllustrations();
    	}
    	else
    	{
    		img_bottom_1.setBackgroundResource(R.drawable.myalbum);
    		img_bottom_2.setBackgroundResource(R.drawable.mycollection);
    		img_bottom_3.setBackgroundResource(R.drawable.gallery);
    		img_bottom_4.setBackgroundResource(R.drawable.gorilla);
    		isMyAlbumOpen = false;
    		isMyCollectionOpen = false;
    		isGalleryOpen=false;
    		isIllustrationsOpen=false;
    		txt_myalbum.setTextColor(Color.parseColor("#AA808080"));
    		txt_mycollection.setTextColor(Color.parseColor("#AA808080"));
    		txt_gallery.setTextColor(Color.parseColor("#AA808080"));
    		txt_illustrations.setTextColor(Color.parseColor("#AA808080"));
    	}
    }
    
    
    public void btnMyAlbumClick(View v) {
    	if(!isMyAlbumOpen) {
    		// Order matters: setSelectedPictures must run while pictures still holds the old tab's
    		// items, before the reset and the new load replace them.
    		setSelectedPictures();
    		setBottomButton(BottomBar.None);
    		setBottomButton(BottomBar.MyAlbum);
    		albumsListView.setVisibility(View.VISIBLE);
    		gridviewpictures.setVisibility(View.INVISIBLE);
    	}
    }
    
    public void btnMyCollectionClick(View v) {
    	if(!isMyCollectionOpen) {
    		setSelectedPictures();
    		setBottomButton(BottomBar.None);
    		setBottomButton(BottomBar.MyCollection);
    		albumsListView.setVisibility(View.VISIBLE);
    		gridviewpictures.setVisibility(View.INVISIBLE);
    	}
    }
    
    public void btnGalleryClick(View v) {
    	if(!isGalleryOpen) {
    		setSelectedPictures();
    		setBottomButton(BottomBar.None);
    		setBottomButton(BottomBar.Gallery);
    		albumsListView.setVisibility(View.INVISIBLE);
    		gridviewpictures.setVisibility(View.VISIBLE);
    		
    	}
    }
    
    public void btnIllustrationsClick(View v) {
    	if(!isIllustrationsOpen) {
    		setSelectedPictures();
    		setBottomButton(BottomBar.None);
    		setBottomButton(BottomBar.Illustrations);
    		albumsListView.setVisibility(View.INVISIBLE);
    		gridviewpictures.setVisibility(View.VISIBLE);
    	}
    }
    
    public void btnCloseBottomBar(View v) {
    	finish();
    }
    
    public void btnDone(View v) {
    	
    	// Only the 4R/5R type checks the count; photo book and calendar go on with any number
    	// chosen, and other types do nothing here.
    	if(merchantType == Utilities.MerchantType.Photo4RAND5R.ordinal()) {
    		// Fewer than photo_quanity keeps the user on this screen with a prompt.
    		if(selected_Pictures.size()<photo_quanity) {
    			Global.ShowToast("Please select "+photo_quanity+" photos to continue.");
    		} else {
    			if(selected_Pictures.size()>photo_quanity){
    				// Trims from the end down to the cap: with photo_quanity 2 and 4 chosen,
    				// indices 3 and 2 are removed, along with the matching pic_paths entries when
    				// they exist.
    				for(int i=selected_Pictures.size()-1;i>=0 && selected_Pictures.size()>photo_quanity;i--){
    					selected_Pictures.remove(i); 
    					if(i<pic_paths.size())
    						pic_paths.remove(i);
    				}
    			}
    			// After trimming this check passes, so the 4R/5R screen gets exactly photo_quanity
    			// pictures.
    			if(selected_Pictures.size()==photo_quanity){
    				Intent myIntent = new Intent(this, PrintShopCreate4R5RActivity.class);
					PrintShopCreate4R5RActivity.merchandDetail = merchandDetail;
					PrintShopCreate4R5RActivity.merchantType = merchantType;
					PrintShopCreate4R5RActivity.pictures = selected_Pictures;
					startActivity(myIntent);
    			}
    			else
    			{
    				Global.ShowToast("Please select "+photo_quanity+" photos to continue.");
    			}
    		}    		
    		
    	} else if(merchantType == Utilities.MerchantType.PhotoBook.ordinal()) {
			Intent myIntent = new Intent(this, PrintShopPhotoBookActivity.class);
			PrintShopPhotoBookActivity.merchandDetail = merchandDetail;
			PrintShopPhotoBookActivity.merchantType = merchantType;
			PrintShopPhotoBookActivity.pictures = selected_Pictures;
			startActivity(myIntent);
		} else if(merchantType == Utilities.MerchantType.Calendar.ordinal()) {
			Intent myIntent = new Intent(this, PrintShopCalendarActivity.class);
			PrintShopCalendarActivity.merchandDetail = merchandDetail;
			PrintShopCalendarActivity.merchantType = merchantType;
			PrintShopCalendarActivity.pictures = selected_Pictures;
			startActivity(myIntent);
		}
    }
    
    public void btnEditedImage(View v) {
    	// With no edited image yet, the transparent template in the app's print folder is opened
    	// if that file exists, and otherwise nothing happens; once set, the last edited image is
    	// reopened.
    	if (_orignalImageUrl == null || _orignalImageUrl.equals("")) {

			File file = new File(
					"/data/data/com.garsanor.dropp/app_print/transparentimageforprint.png");
			if (file.exists()) {
				String imageUrlTransparent = "/data/data/com.garsanor.dropp/app_print/transparentimageforprint.png";

				imageEditingSetupForTransparet(imageUrlTransparent);

			}

		} else {
			imageEditingSetup();
		}
    }
    
    public void btnCheckOutClick(View v) {
    	
    }
    
    
    
    /**
     * Fills albums with the user's albums for the MyAlbum tab. With no network it shows a toast
     * and leaves the list unchanged.
     */
    public void getlistOfMyAlbums() {
		if(!Global.isConnected()) {
			Global.ShowToastNoInternet();
			return;
		}
		albumsListView.setVisibility(View.VISIBLE);
		gridviewpictures.setVisibility(View.INVISIBLE);
		// Cleared before the request, so the old entries are gone even if the request fails.
		albums.clear();
		AsyncHttpClient client = new AsyncHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.setTimeout(Global.TIME_OUT);
		// The request carries the persisted cookies and sends the user id as a query value.
		client.get("https://api.photoprint.example/v2/album/" + "?user_id=" + currentUser.userId, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (utility == null)
					utility = new Utilities();
				// A loader is shown from start to finish; onFinish removes it after either success
				// or failure.
				utility.addLoader(PrintShopCreateMultipleActivity.this);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				if (response != null) {
					String sResponse = new String(response);
					try {
						// The body must be a JSON array of album objects; on a parse error, albums
						// added before it are kept and the list is refreshed anyway.
						JSONArray mainObject = new JSONArray(sResponse);
						Map<String, Object> map = new WeakHashMap<String, Object>();
						Map<Integer, Object> numericMap = new WeakHashMap<Integer, Object>();
						for (int idx = 0; idx < mainObject.length(); idx++) {
							JSONObject albumObject = mainObject.getJSONObject(idx);
							Album album = new Album(albumObject);
							albums.add(album);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					albumArrayAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (errorResponse != null) {
					String sResponse = new String(errorResponse);
				} 
				// Failures are sorted by class name or message text: SSL errors and timeouts count
				// as a weak connection, a message naming UnknownHostException as no connection,
				// and anything else gets a generic retry prompt. String.valueOf turns a null
				// message into "null", so contains does not throw.
				if (e.getClass().getName().equals("javax.net.ssl.SSLException")|| e.getClass().getName().equals("java.net.SocketTimeoutException")
						|| String.valueOf(e.getLocalizedMessage()).contains("timed out")) {
					Global.ShowToastWeakInternet();
			    }else if(String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException")) {
					Global.ShowToastNoInternet();
				} else{
					Global.ShowToast("Oops, Please try again");
				}
			}

			@Override
			public void onFinish() {
				if (utility != null) {
					utility.removeLoader();
				}
			}
		});
	}
    
    /**
     * Same flow as getlistOfMyAlbums but for the collection endpoint, with no user id; results go
     * into the same albums list and adapter.
     */
    public void getlistOfContributedPictures() {
		if(!Global.isConnected()) {
			Global.ShowToastNoInternet();
			return;
		}
		albumsListView.setVisibility(View.VISIBLE);
		gridviewpictures.setVisibility(View.INVISIBLE);
		albums.clear();
		AsyncHttpClient client = new AsyncHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.setTimeout(Global.TIME_OUT);
		
		client.get("https://api.photoprint.example/v2/album/collection/", new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (utility == null)
					utility = new Utilities();
				utility.addLoader(PrintShopCreateMultipleActivity.this);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				if (response != null) {
					String sResponse = new String(response);
					try {
						JSONArray mainObject = new JSONArray(sResponse);
						Map<String, Object> map = new WeakHashMap<String, Object>();
						Map<Integer, Object> numericMap = new WeakHashMap<Integer, Object>();
						for (int idx = 0; idx < mainObject.length(); idx++) {
							JSONObject albumObject = mainObject.getJSONObject(idx);
							Album album = new Album(albumObject);
							albums.add(album);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					albumArrayAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (errorResponse != null) {
					String sResponse = new String(errorResponse);
				} 
				if (e.getClass().getName().equals("javax.net.ssl.SSLException")|| e.getClass().getName().equals("java.net.SocketTimeoutException")
						|| String.valueOf(e.getLocalizedMessage()).contains("timed out")) {
					Global.ShowToastWeakInternet();
			    }else if(String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException")) {
					Global.ShowToastNoInternet();
				} else{
					Global.ShowToast("Oops, Please try again");
				}
			}

			@Override
			public void onFinish() {
				if (utility != null) {
					utility.removeLoader();
				}
			}
		});
	}
    
    /**
     * Loads the first page of an album's images and binds a fresh adapter. The grid is shown even
     * when offline, but pictures is cleared only once the connection check passes.
     */
    public void getAlbumDetails(Album selectedAlbum) {
    	albumsListView.setVisibility(View.INVISIBLE);
		gridviewpictures.setVisibility(View.VISIBLE);
    	if(!Global.isConnected()) {
			Global.ShowToastNoInternet();
			return;
		}
    	pictures.clear();
		AsyncHttpClient client = new AsyncHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.setTimeout(Global.TIME_OUT);
		// The page window comes from fIndex and fSize; opening the MyAlbum or MyCollection tab has
		// set fIndex to 0.
		client.get("https://api.photoprint.example/v2/album/" + selectedAlbum.getAlbumPK() + "/images" + "?skip="+fIndex+"&limit="+fSize, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (utility == null)
					utility = new Utilities();
				utility.addLoader(PrintShopCreateMultipleActivity.this);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				if (response != null) {
					String sResponse = new String(response);
					try {
						// Only a JSON array is parsed; an object body is ignored, leaving pictures
						// empty.
						Object json = new JSONTokener(sResponse).nextValue();
						if (json instanceof JSONObject) {
							
						}else if (json instanceof JSONArray){
							JSONArray mainObject = new JSONArray(sResponse);
							Map<String, Object> map = new HashMap<String, Object>();
							for (int idx = 0; idx < mainObject.length(); idx++) {
								JSONObject albumObject = mainObject.getJSONObject(idx);
								Map<String, Object> albumObj = new HashMap<String, Object>();
								Iterator<?> iter = albumObject.keys();
								while (iter.hasNext()) {
								    String oKey = (String)iter.next();
								    // Each field is read as text, so likes goes through
								    // Integer.parseInt and is_liked is compared with the string
								    // "false".
								    String value = albumObject.getString(oKey);
								    albumObj.put(oKey, value);
								}
								Picture picture = new Picture();
								picture.setPictureId(albumObj.get("_id").toString());
								picture.setPictureURL(albumObj.get("url").toString());
								picture.setDateCreated(albumObj.get("date_created").toString());
								picture.setNumberOfLikes(Integer.parseInt(albumObj.get("likes").toString()));
								picture.setPictureCaption(albumObj.get("caption").toString());
								// An is_liked of "false", or no is_liked at all, gives false; any
								// other value gives true.
								if (albumObj.containsKey("is_liked")){
									String isLiked = albumObj.get("is_liked").toString();
									if (isLiked.equals("false")) {
										picture.setLiked(false);
									} else {
										picture.setLiked(true);
									}
								} else {
									picture.setLiked(false);
								}
								// The user block is a nested object, read separately for name,
								// avatar and key.
								JSONObject userObject = (JSONObject) albumObject.get("user");
								Map<String, Object> userObj = new HashMap<String, Object>();
								Iterator<?> ite = userObject.keys();
								while (ite.hasNext()) {
								    String key = (String)ite.next();
								    String value = userObject.getString(key);
								    userObj.put(key, value);
								}
								picture.setPictureUserName(userObj.get("name").toString());
								picture.setPictureAvatarURL(userObj.get("avatar_url").toString());
								picture.setPictureUserPK(userObj.get("pk").toString());
								pictures.add(picture);
							}
							// A page with no items hides the grid instead of binding an empty
							// adapter.
							if(pictures.size() > 0) {
								gridviewpictures.setVisibility(View.VISIBLE);
								setGridViewPictures();
							} else {
								gridviewpictures.setVisibility(View.GONE);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (errorResponse != null) {
					String sResponse = new String(errorResponse);
				} 
				if (e.getClass().getName().equals("javax.net.ssl.SSLException")|| e.getClass().getName().equals("java.net.SocketTimeoutException")
						|| String.valueOf(e.getLocalizedMessage()).contains("timed out")) {
					Global.ShowToastWeakInternet();
			    } else if (String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException")) {
					Global.ShowToastNoInternet();
				} else {
					Global.ShowToast("Oops, Please try again");
				}
			}

			@Override
			public void onFinish() {
				if (utility != null) {
					utility.removeLoader();
				}
			}
		});
	}
    
    
    /**
     * Loads the next album page and appends it to pictures. It needs getAlbumDetails to have bound
     * pictureSelectedGridAdapter, which is only notified here, never replaced.
     */
    public void loadMyAlbumImages(Album selectedAlbum) {
    	albumsListView.setVisibility(View.INVISIBLE);
		gridviewpictures.setVisibility(View.VISIBLE);
    	if(!Global.isConnected()) {
			Global.ShowToastNoInternet();
			return;
		}
    	
		AsyncHttpClient client = new AsyncHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.setTimeout(Global.TIME_OUT);
		client.get("https://api.photoprint.example/v2/album/" + selectedAlbum.getAlbumPK() + "/images" + "?skip="+fIndex+"&limit="+fSize, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (utility == null)
					utility = new Utilities();
				utility.addLoader(PrintShopCreateMultipleActivity.this);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				if (response != null) {
					String sResponse = new String(response);
					try {
						Object json = new JSONTokener(sResponse).nextValue();
						if (json instanceof JSONObject) {
							
						}else if (json instanceof JSONArray){
							JSONArray mainObject = new JSONArray(sResponse);
							Map<String, Object> map = new HashMap<String, Object>();
							for (int idx = 0; idx < mainObject.length(); idx++) {
								JSONObject albumObject = mainObject.getJSONObject(idx);
								Map<String, Object> albumObj = new HashMap<String, Object>();
								Iterator<?> iter = albumObject.keys();
								while (iter.hasNext()) {
								    String oKey = (String)iter.next();
								    String value = albumObject.getString(oKey);
								    albumObj.put(oKey, value);
								}
								Picture picture = new Picture();
								picture.setPictureId(albumObj.get("_id").toString());
								picture.setPictureURL(albumObj.get("url").toString());
								picture.setDateCreated(albumObj.get("date_created").toString());
								picture.setNumberOfLikes(Integer.parseInt(albumObj.get("likes").toString()));
								picture.setPictureCaption(albumObj.get("caption").toString());
								if (albumObj.containsKey("is_liked")){
									String isLiked = albumObj.get("is_liked").toString();
									if (isLiked.equals("false")) {
										picture.setLiked(false);
									} else {
										picture.setLiked(true);
									}
								} else {
									picture.setLiked(false);
								}
								JSONObject userObject = (JSONObject) albumObject.get("user");
								Map<String, Object> userObj = new HashMap<String, Object>();
								Iterator<?> ite = userObject.keys();
								while (ite.hasNext()) {
								    String key = (String)ite.next();
								    String value = userObject.getString(key);
								    userObj.put(key, value);
								}
								picture.setPictureUserName(userObj.get("name").toString());
								picture.setPictureAvatarURL(userObj.get("avatar_url").toString());
								picture.setPictureUserPK(userObj.get("pk").toString());
								pictures.add(picture);
							}
							if(pictures.size() > 0) {
								gridviewpictures.setVisibility(View.VISIBLE);
								pictureSelectedGridAdapter.notifyDataSetChanged();
							} else {
								gridviewpictures.setVisibility(View.GONE);
							}
							// isLoading is cleared only when the page had items; an empty page
							// leaves it set, so onScroll stops asking for this album.
							if(mainObject.length()>0){
							 isLoading = false;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				// Rolls the offset back and frees the guard so the next scroll retries the same
				// page: a failed request at skip 40 returns fIndex to 20, and the next onScroll
				// asks for 40 again.
				fIndex=fIndex-fSize;
				isLoading = false;
				if (errorResponse != null) {
					String sResponse = new String(errorResponse);
				} 
				if (e.getClass().getName().equals("javax.net.ssl.SSLException")|| e.getClass().getName().equals("java.net.SocketTimeoutException")
						|| String.valueOf(e.getLocalizedMessage()).contains("timed out")) {
					Global.ShowToastWeakInternet();
			    } else if (String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException")) {
					Global.ShowToastNoInternet();
				} else {
					Global.ShowToast("Oops, Please try again");
				}
			}

			@Override
			public void onFinish() {
				if (utility != null) {
					utility.removeLoader();
				}
			}
		});
	}
    
    /**
     * Loads the illustration list into pictures; only url is set on each item.
     */
    public void getIllustrations() {
    	albumsListView.setVisibility(View.INVISIBLE);
		gridviewpictures.setVisibility(View.VISIBLE);
    	if(!Global.isConnected()) {
			Global.ShowToastNoInternet();
			return;
		}
    	pictures.clear();
		AsyncHttpClient client = new AsyncHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.setTimeout(Global.TIME_OUT);
		client.get("https://api.photoprint.example/v2/merchandise/illustrations/", new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (utility == null)
					utility = new Utilities();
				utility.addLoader(PrintShopCreateMultipleActivity.this);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				if (response != null) {
					String sResponse = new String(response);
					try {
						Object json = new JSONTokener(sResponse).nextValue();
						if (json instanceof JSONObject) {
							
						}else if (json instanceof JSONArray){
							JSONArray mainObject = new JSONArray(sResponse);
							Map<String, Object> map = new HashMap<String, Object>();
							for (int idx = 0; idx < mainObject.length(); idx++) {
								JSONObject albumObject = mainObject.getJSONObject(idx);
								Map<String, Object> albumObj = new HashMap<String, Object>();
								Iterator<?> iter = albumObject.keys();
								while (iter.hasNext()) {
								    String oKey = (String)iter.next();
								    String value = albumObject.getString(oKey);
								    albumObj.put(oKey, value);
								}
								Picture picture = new Picture();
								picture.setPictureURL(albumObj.get("url").toString());
								pictures.add(picture);
							}
							if(pictures.size() > 0) {
								gridviewpictures.setVisibility(View.VISIBLE);
								setGridViewIllustrations();
							} else {
								gridviewpictures.setVisibility(View.GONE);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (errorResponse != null) {
					String sResponse = new String(errorResponse);
				} 
				if (e.getClass().getName().equals("javax.net.ssl.SSLException")|| e.getClass().getName().equals("java.net.SocketTimeoutException")
						|| String.valueOf(e.getLocalizedMessage()).contains("timed out")) {
					Global.ShowToastWeakInternet();
			    } else if (String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException")) {
					Global.ShowToastNoInternet();
				} else {
					Global.ShowToast("Oops, Please try again");
				}
			}

			@Override
			public void onFinish() {
				utility.removeLoader();
			}
		});
	}
    
    private void setGridViewPictures()
	{
		// Restores the selected flag on items whose URL is already chosen, so picks survive
		// reloads and tab switches, then binds a new adapter over pictures.
		for (final Picture pics : pictures)
		{
			if (pic_paths.contains(pics.getPictureURL()))
			{
				pics.setIsSelected(true);
			}
		}
		pictureSelectedGridAdapter = new PictureSelectedGridAdapter(PrintShopCreateMultipleActivity.this, pictures, gridviewpictures);
		gridviewpictures.setAdapter(pictureSelectedGridAdapter);
		pictureSelectedGridAdapter.notifyDataSetChanged();
	}
    
    private void setGridViewIllustrations()
	{
		// Same flag restore as setGridViewPictures, bound to the illustration adapter.
		for (final Picture pics : pictures)
		{
			if (pic_paths.contains(pics.getPictureURL()))
			{
				pics.setIsSelected(true);
			}
		}
		pictureIllustrationGridAdapter = new PictureSelectIllustrationGridAdapter(PrintShopCreateMultipleActivity.this, pictures, gridviewpictures);
		gridviewpictures.setAdapter(pictureIllustrationGridAdapter);
		pictureIllustrationGridAdapter.notifyDataSetChanged();
	}
    
    private void getGalleryPictures()
	{
    	pictures.clear();
		if (listOfAllImages.size() > 0)
		{
			pictures=new ArrayList<Picture>(listOfAllImages);
			Collections.reverse(pictures);
		}
		else
		{
			pictures = new ArrayList<Picture>(getAllShownImagesPath());
			Collections.reverse(pictures);
		}
		printSelectGalleryAdapter = new PrintSelectGalleryAdapter(PrintShopCreateMultipleActivity.this, pictures, gridviewpictures);
		gridviewpictures.setAdapter(printSelectGalleryAdapter);
		printSelectGalleryAdapter.notifyDataSetChanged();
	}
	
	public ArrayList<Picture> getAllShownImagesPath()
	{
		// Reads every image path, looks up its _ID by path and then its mini thumbnail, and
		// appends each path with its thumbnail as a Picture. It skips images with no thumbnail and
		// those in the app's own files folder, and returns listOfAllImages itself, not a copy.
		final Uri uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		while (cursor.moveToNext())
		{
			String absolutePathOfImage = cursor.getString(column_index_data);
			Cursor ca = getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]
			{ android.provider.MediaStore.Images.Media._ID }, android.provider.MediaStore.Images.Media.DATA + "=?", new String[]
			{ absolutePathOfImage }, null);
			if (ca != null && ca.moveToFirst())
			{
				int id = ca.getInt(ca.getColumnIndex(MediaStore.Images.Media._ID));
				ca.close();
				Cursor cursor1 = MediaStore.Images.Thumbnails.queryMiniThumbnail(getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, null);
				if (cursor1 != null && cursor1.getCount() > 0) 
				{
					cursor1.moveToFirst();
					String uri1 = cursor1.getString(cursor1.getColumnIndex(MediaStore.Images.Media.DATA));
					if(!absolutePathOfImage.contains("/data/data/com.garsanor.dropp/files/"))
					{
						listOfAllImages.add(new Picture(new File(absolutePathOfImage), new File(uri1), true));
					}
					cursor1.close();
				}
			}
			ca.close();
		}
		return listOfAllImages;
	}
	
	public ArrayList<Picture> getBatchofPhotoPath(){
		// Loads the gallery images in batches of fSize, newest first

		ArrayList<Picture> picture_batch=new ArrayList<Picture>();
		
		final Uri uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = { MediaStore.Images.Media.DATA,MediaStore.Images.Media.DATE_MODIFIED };
		// Newest first by modification time, so page offsets count from the most recent image.
		Cursor cursor = getContentResolver().query(uri, projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		// i counts pictures added to this batch, j counts rows scanned.
		int i=0;
		int j=0;
		
		
		// On the first call, or when the gallery is reopened (fIndex 0), the list is cleared. move(0) leaves the cursor before the first
		// row, so reading starts at the newest image. Once listOfAllImages holds as many entries
		// as the cursor has rows, or fIndex is past the end, an empty batch is returned and
		// isLoading stays true, which stops onScroll from asking again.
		if(listOfAllImages.size()==0 || fIndex==0){
			listOfAllImages.clear();
			cursor.move(0);
			isLoading = false;
		}
		else if(listOfAllImages.size()>=cursor.getCount()) {
			isLoading = true;
			cursor.close();
			return picture_batch;
		}else if(fIndex>=cursor.getCount()){
			isLoading = true;
			cursor.close();
			return picture_batch;
		}
		else {
			// Cursor.move is relative to the starting position before the first row (-1). With
			// fIndex 20 the cursor lands on position 19, and the first moveToNext reads row 20.
			cursor.move(fIndex);
			isLoading = false;
		}
		while (cursor.moveToNext())
		{
			String absolutePathOfImage = cursor.getString(column_index_data);
			Cursor ca = getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]
			{ android.provider.MediaStore.Images.Media._ID }, android.provider.MediaStore.Images.Media.DATA + "=?", new String[]
			{ absolutePathOfImage }, null);
			// A row becomes a Picture only if its _ID lookup and mini thumbnail both exist and it
			// is not in the app's own files folder; rows that fail are scanned but not added.
			if (ca != null && ca.moveToFirst())
			{
				int id = ca.getInt(ca.getColumnIndex(MediaStore.Images.Media._ID));
				ca.close();
				Cursor cursor1 = MediaStore.Images.Thumbnails.queryMiniThumbnail(getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, null);
				if (cursor1 != null && cursor1.getCount() > 0) 
				{
					cursor1.moveToFirst();
					String uri1 = cursor1.getString(cursor1.getColumnIndex(MediaStore.Images.Media.DATA));
					if(!absolutePathOfImage.contains("/data/data/com.garsanor.dropp/files/"))
					{
						listOfAllImages.add(new Picture(new File(absolutePathOfImage), new File(uri1), true));
						picture_batch.add(new Picture(new File(absolutePathOfImage), new File(uri1), true));
						i++;
					}
					cursor1.close();
				}
			}
			ca.close();
			j++;
			// The batch ends once fSize pictures are collected; a cursor that runs out first gives
			// a shorter batch and leaves fIndex as it was.
			if(i>=fSize){
				
				// advance the skip offset by the rows passed over without a usable thumbnail
				int k;
				// Example: at fIndex 20, scanning 23 rows to collect 20 gives k 3, so fIndex
				// becomes 23; onScroll then adds 20, and the next batch starts at row 43, just
				// after row 42, the last one scanned.
				if(j<fSize){
					k=0;
				}
				else k=j-fSize;
				fIndex=fIndex+k;
				break;
			}
		}
		cursor.close();
		return picture_batch;
	}
	
	@Override
	public void onPause() {
		// Paired with the registration in onResume.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mRegistrationBroadcastReceiver);
		super.onPause();
	}

	// Image editing
	private void imageEditingSetup() {
		Uri imageUri = Uri.parse(_orignalImageUrl);
		Bitmap.CompressFormat extention = Bitmap.CompressFormat.JPEG;
		String ext = ".jpg";
		// Output format follows the source: any path containing ".png" gives PNG, any other gives
		// JPEG. The result goes to a new random file name in the app's files folder, at 5
		// megapixels and quality 90, under request code 1, which onActivityResult checks.
		if (_orignalImageUrl.contains(".png")) {
			extention = Bitmap.CompressFormat.PNG;
			ext = ".png";

		}

		String pic_name = UUID.randomUUID().toString();

		Intent imageEditorIntent = new AdobeImageIntent.Builder(this)
				.setData(imageUri)
				.withOutput(
						Uri.parse("file://" + this.getFilesDir() + "/"
								+ pic_name + ext))
				.withOutputFormat(extention).withOutputSize(MegaPixels.Mp5)
				.withOutputQuality(90).build();
		startActivityForResult(imageEditorIntent, 1);
	}

	/**
	 * Same as imageEditingSetup but for the template, with PNG output.
	 */
	private void imageEditingSetupForTransparet(String imageUrlTransparent) {
		Uri imageUri = Uri.parse(imageUrlTransparent);
		String pic_name = UUID.randomUUID().toString();

		Intent imageEditorIntent = new AdobeImageIntent.Builder(this)
				.setData(imageUri)
				.withOutput(
						Uri.parse("file://" + this.getFilesDir() + "/"
								+ pic_name + ".png"))
				.withOutputFormat(Bitmap.CompressFormat.PNG)
				.withOutputSize(MegaPixels.Mp5).withOutputQuality(90).build();
		startActivityForResult(imageEditorIntent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result with request code 1 is used; its path becomes _orignalImageUrl,
		// so the next btnEditedImage opens the edited image again.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				Uri editedImageUri = data.getData();
				new RoundedTransformationBuilder()
						.borderColor(Color.TRANSPARENT).borderWidthDp(3f)
						.cornerRadiusDp(5).oval(false).build();
				isFromUrl = false;
				// getPath keeps only the path part of the returned URI.
				_orignalImageUrl = editedImageUri.getPath();
				break;
			default:
				break;
			}

		}
	}

	
//	Set Broadcast for receiving data back
	public void setBroadCast() {
		// Handles each tap report: index is a position in pictures, and -1 stands for the cap
		// having been hit.
		mRegistrationBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						boolean isAdd=intent.getBooleanExtra("isAdd", false);
						int index = intent.getIntExtra("index", -1);
						// Both branches call selectPicture, which decides add or remove from the
						// picture's own selected flag, not from isAdd.
						if(isAdd) {
							if(index!=-1) {
								selectPicture(index);
							}							
						} else {							
							if(index!=-1) {
								selectPicture(index);
							}
						}
						// An index of -1 changes no selection; it only triggers the cap message.
						if (index == -1) {
							if(isShow==false) {
								Toast toast = Toast.makeText(getApplicationContext(), "You can only select "+photo_quanity + " photos for this product.", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								isShow = true;
							} else {
								isShow = false;
							}
						}
						// Global.photo_selected and the counter follow selected_Pictures after
						// every report.
						Global.photo_selected=selected_Pictures.size();
						txt_quantity_count.setText(selected_Pictures.size() + " / " + photo_quanity);
					}
				});
			}
		};
	}
	
	
	private void selectPicture(int idx)
	{
		// Applies one picture's selected flag to the two lists, keyed by the file path when the
		// picture has a file and by its URL otherwise. A selected picture not yet keyed is
		// appended to both lists. A cleared picture that is keyed loses the key's position in
		// both: keys [a, b, c] with b cleared leave [a, c], and the picture at index 1 is dropped.
		// Adding the same key again is ignored.
		Picture pics = pictures.get(idx);
		if (pics.getIsSelected())
		{
			if (pics.getfile() != null)
			{
				if (!pic_paths.contains(pics.getfile().getPath()))
				{
					pic_paths.add(pics.getfile().getPath());
					selected_Pictures.add(pics);
				}
			}
			else
			{
				if (!pic_paths.contains(pics.getPictureURL()))
				{
					pic_paths.add(pics.getPictureURL());
					selected_Pictures.add(pics);
				}
			}
		}
		else
		{
			if (pics.getfile() != null)
			{
				if (pic_paths.contains(pics.getfile().getPath()))
				{
					int indx = pic_paths.indexOf(pics.getfile().getPath());
					if (indx >= 0 && indx < selected_Pictures.size())
					{
						selected_Pictures.remove(indx);
					}
					pic_paths.remove(pics.getfile().getPath());
				}
			}
			else
			{
				if (pic_paths.contains(pics.getPictureURL()))
				{
					int indx = pic_paths.indexOf(pics.getPictureURL());
					if (indx != -1)
						selected_Pictures.remove(indx);
					pic_paths.remove(pics.getPictureURL());

				}
			}
		}
	}
		
	private void setSelectedPictures()
	{
		// Same rule as selectPicture, applied to every item in pictures; it runs before a tab
		// switch so flags set in the grid reach the selection before pictures is replaced.
		for (final Picture pics : pictures)
		{
			if (pics.getIsSelected())
			{
				if (pics.getfile() != null)
				{
					if (!pic_paths.contains(pics.getfile().getPath()))
					{
						pic_paths.add(pics.getfile().getPath());
						selected_Pictures.add(pics);
					}
				}
				else
				{
					if (!pic_paths.contains(pics.getPictureURL()))
					{
						pic_paths.add(pics.getPictureURL());
						selected_Pictures.add(pics);
					}
				}
			}
			else
			{
				if (pics.getfile() != null)
				{
					if (pic_paths.contains(pics.getfile().getPath()))
					{
						int indx = pic_paths.indexOf(pics.getfile().getPath());
						if (indx >= 0)
						{
							selected_Pictures.remove(indx);
						}
						pic_paths.remove(pics.getfile().getPath());
					}
				}
				else
				{
					if (pic_paths.contains(pics.getPictureURL()))
					{
						int indx = pic_paths.indexOf(pics.getPictureURL());
						if (indx != -1)
							selected_Pictures.remove(indx);
						pic_paths.remove(pics.getPictureURL());
					}
				}
			}
		}
	}
			
	
	
	
	// Loads the selected pictures as bitmaps and opens the page-curl preview
	public class AsyncTaskLoadMultiImage extends AsyncTask<String, String, ArrayList<Bitmap>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (utility == null)
				utility = new Utilities();
			utility.addLoader(PrintShopCreateMultipleActivity.this);

		}

		@Override
		protected ArrayList<Bitmap> doInBackground(String... params) {
			// Builds one bitmap per chosen picture: non-file pictures are downloaded from their
			// URL, and file pictures are decoded from disk. A picture whose download throws is
			// left out, so the list can be shorter than selected_Pictures.
			Bitmap bitmap;
			final ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
			for (Picture multipleImage : selected_Pictures){
				if (!multipleImage.getIsFromFile()) {
					try {
						URL url = new URL(multipleImage.getPictureURL());
						HttpURLConnection connection = (HttpURLConnection) url
								.openConnection();
						connection.setDoInput(true);
						connection.connect();
						InputStream input = connection.getInputStream();
						bitmap = BitmapFactory.decodeStream(input);
						bitmaps.add(bitmap);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					BitmapFactory.Options bmOptions = new BitmapFactory.Options();
					bitmap = BitmapFactory.decodeFile(multipleImage.getfile().getAbsolutePath(), bmOptions);
					bitmaps.add(bitmap);

				}
			}
			return bitmaps;
		}

		@Override
		protected void onPostExecute(
				ArrayList<Bitmap> bitmap) {
			if (utility != null)
				utility.removeLoader();
			// The preview screen receives the bitmaps and the chosen pictures through static
			// fields set just before it starts.
			final ArrayList<Bitmap> orignal_image = new ArrayList<Bitmap>(bitmap);
			final Intent myIntent = new Intent(
					PrintShopCreateMultipleActivity.this, CurlActivity.class);
			CurlActivity.pictures = selected_Pictures;
			CurlActivity.orignal_image = orignal_image;
			startActivity(myIntent);

		}

	}

		
		
	/**
	 * Appends the next gallery page to pictures; onScroll starts it after advancing fIndex.
	 */
	public class AsyncTaskLoadInBatchGalleryPhotos extends AsyncTask<String, String, Boolean> {
		/**
		 * Written in doInBackground and read in onPostExecute, after the background work
		 * completes.
		 */
		ArrayList<Picture> loadedPictures;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (utility == null)
				utility = new Utilities();
			utility.addLoader(PrintShopCreateMultipleActivity.this);

		}
		@Override
		protected Boolean doInBackground(String... params) {
			// Marks entries already in pic_paths as selected. Batch pictures are always built with
			// a File, which getfile() relies on here. The batch is appended to pictures, and the
			// adapter notified, only in onPostExecute on the UI thread.
			loadedPictures = new ArrayList<Picture>(getBatchofPhotoPath());
			for (Picture pict : loadedPictures)
			{
				if (pic_paths.contains(pict.getfile().getPath()))
				{
					pict.setIsSelected(true);
				}
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean iscompleted) {
			if (utility != null)
				utility.removeLoader();
			
			
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					for(Picture pic:loadedPictures){
						pictures.add(pic);
					}
					// Relies on printSelectGalleryAdapter, bound by AsyncTaskLoadGalleryPhotos,
					// holding this same pictures list, so notifying it shows the appended items.
					printSelectGalleryAdapter.notifyDataSetChanged();
				}
			});
		}

	}
	
	/**
	 * Loads the first gallery page and makes the gallery tab active on screen; it is started from
	 * onCreate and from setBottomButton(Gallery), both with fIndex 0.
	 */
	public class AsyncTaskLoadGalleryPhotos extends AsyncTask<String, String, Boolean>
	{
		ArrayList<Picture> loadedPictures;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			if (utility == null)
				utility = new Utilities();
			utility.addLoader(PrintShopCreateMultipleActivity.this);

		}

		@Override
		protected Boolean doInBackground(String... params)
		{
			
			// pictures is replaced with a new list object in onPostExecute, which binds a new
			// adapter instead of notifying the old one.
			loadedPictures = new ArrayList<Picture>(getBatchofPhotoPath());
			for (final Picture pics : loadedPictures)
			{
				if (pic_paths.contains(pics.getfile().getPath()))
				{
					pics.setIsSelected(true);
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean iscompleted)
		{
			if (utility != null)
				utility.removeLoader();

			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Sets the tab's look and flag here as well, so the screen matches even when
					// the load started from onCreate, which does not go through setBottomButton.
					img_bottom_3.setBackgroundResource(R.drawable.gallery_click);
		    		txt_gallery.setTextColor(Color.parseColor("#0F75BC"));
		    		isGalleryOpen = true;
		    		albumsListView.setVisibility(View.INVISIBLE);
		    		gridviewpictures.setVisibility(View.VISIBLE);
		    		// The old list is emptied before loadedPictures takes its place; later batch
		    		// loads append to the list installed here.
		    		pictures.clear();
		    		pictures = loadedPictures;
		    		printSelectGalleryAdapter = new PrintSelectGalleryAdapter(PrintShopCreateMultipleActivity.this, pictures, gridviewpictures);
		    		gridviewpictures.setAdapter(printSelectGalleryAdapter);
				    printSelectGalleryAdapter.notifyDataSetChanged();
				}
			});
		}

	}
	
	/**
	 * Source tabs; None is passed first on every switch to turn all tabs off.
	 */
	public enum BottomBar{
		None,
		MyAlbum,
		MyCollection,
		Gallery,
		Illustrations
	}
	
}
