/*
 * Shows an album's pictures full screen in a swipeable pager and lets the user like, save, share,
 * delete, report or print the picture in view. The caller fills the static pictures list and
 * pictureIndex before starting the screen. onCreate builds the pager, and
 * TouchImageAdapter.setPrimaryItem keeps currentIndex, mCurrentView and the header labels in step
 * with the visible page. Most action handlers read pictures.get(currentIndex), so they act on
 * whatever page was last made primary. Likes, deletes and paging go to the server through
 * AsyncHttpClient with a persistent cookie store. When a server picture at a multiple of eight
 * becomes primary, getAllPhotos fetches ten more pictures and rebuilds the adapter.
 */
package com.garsanor.dropp;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore.Images;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsanor.dropp.Model.Album;
import com.garsanor.dropp.Model.ContactUser;
import com.garsanor.dropp.Model.Picture;
import com.garsanor.dropp.Model.User;
import com.garsanor.dropp.Util.AlwaysAsyncHttpResponseHandler;
import com.garsanor.dropp.Util.CircularImageTransformation;
import com.garsanor.dropp.Util.FabricAnalytic;
import com.garsanor.dropp.Util.Fresco.ZoomableDraweeView;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.ImageUtility;
import com.garsanor.dropp.Util.Utilities;
import com.garsanor.dropp.Util.Utilities.SoundType;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ortiz.touch.ExtendedViewPager;
import com.ortiz.touch.TouchImageView;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PictureDetailActivity extends BaseActivity {

	/**
	 * Album whose pictures are shown; its key is part of every server URL built here, and its
	 * owner key decides who may delete.
	 */
	public Album currentAlbum;
	ExtendedViewPager mViewPager;

	TouchImageAdapter touchImageAdapter;
	/**
	 * Shared with the screen that launches this one: it must be filled before onCreate iterates
	 * it, and deletes and paging change it in place, so other holders see the same list.
	 */
	public static List<Picture> pictures;
	/**
	 * Page the pager opens on; it is copied into currentIndex at the end of onCreate.
	 */
	public static int pictureIndex;
	/**
	 * Index of the page last made primary; the action handlers look up their picture with it.
	 */
	public int currentIndex;
	
	RelativeLayout captionView;
	Button likeBtn;
	private TextView captionLbl, dateLbl, albumNameLbl, usernameLbl, lblLikeCount;
	private ImageView avatarIV, likeIV, image_like;
	/**
	 * Page view last made primary; shareImage captures its drawn pixels, so it stays null until
	 * the pager reports a primary page.
	 */
	private ZoomableDraweeView mCurrentView;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Created on first use by save or single delete and reused afterwards; the menu delete path
	 * makes a new one for each request.
	 */
	Utilities utility;
	SimpleDateFormat format;
	/**
	 * Number of pictures that come from local files when the screen opens; getAllPhotos subtracts
	 * it so the server skip counts server pictures only.
	 */
	int uploadCount = 0;
	/**
	 * Guards getAllPhotos against overlapping requests; it stays true after an empty page, which
	 * stops further paging.
	 */
	boolean isLoading = false;
	
	/**
	 * Like animation taken from likeIV's background in onCreate; it is started on a like and
	 * stopped by a delayed runnable.
	 */
	AnimationDrawable mFasterAnimationsContainer;
	
	User currentUser;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_picture_detail);
		currentAlbum = Global.currentAlbum;
		currentAlbum = Album.getAlbum(getApplicationContext());

        // Fresco has to be initialized before the adapter creates ZoomableDraweeView pages further
        // down.
        Fresco.initialize(this);

		// Counts pictures flagged as from file; for example, 12 pictures with 2 still uploading
		// give uploadCount 2.
		for (Picture pic : pictures) {
			if (pic.getIsFromFile())
				uploadCount++;
		}
		captionView = (RelativeLayout) findViewById(R.id.captionView);
		captionView.setVisibility(View.GONE);
		captionLbl = (TextView) findViewById(R.id.captionLbl);
		captionLbl.setText("");
		likeBtn = (Button) findViewById(R.id.likeBtn);
		image_like = (ImageView) findViewById(R.id.image_like);
		likeIV = (ImageView) findViewById(R.id.likeIV);
		// Setting the animation as background first is what lets getBackground be cast to
		// AnimationDrawable below.
		likeIV.setBackgroundResource(R.drawable.like_animation);
		likeIV.setVisibility(View.VISIBLE);
		mFasterAnimationsContainer = (AnimationDrawable)likeIV.getBackground();
		avatarIV = (ImageView) findViewById(R.id.avatarIV);
		albumNameLbl = (TextView) findViewById(R.id.titleLbl);
		usernameLbl = (TextView) findViewById(R.id.usernameLbl);
		dateLbl = (TextView) findViewById(R.id.dateLbl);
		lblLikeCount = (TextView) findViewById(R.id.lblLikeCount);
		
		albumNameLbl.setText(currentAlbum.getAlbumName());
		usernameLbl.setText(currentAlbum.getUserName());
		
		likeBtn.setBackground(getResources().getDrawable(R.drawable.new_btn_unlike));
		
		currentUser = User.getUser(PictureDetailActivity.this);
		// With no owner key on the album the header starts with the signed-in user's avatar,
		// otherwise with the album owner's; setPrimaryItem later replaces it with the picture
		// author's avatar.
		if (currentAlbum.getUserPK() == null) {				
			Picasso.with(PictureDetailActivity.this).load(currentUser.avatarURL).config(Bitmap.Config.RGB_565).placeholder(R.drawable.circularavatar).transform(new CircularImageTransformation()).into(avatarIV);
		}
		else {
			Picasso.with(PictureDetailActivity.this).load(currentAlbum.getUserAvatarURL()).config(Bitmap.Config.RGB_565).placeholder(R.drawable.circularavatar).transform(new CircularImageTransformation()).into(avatarIV);
		}
		
		// Initializes the shared ImageLoader singleton with default settings for this context.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).build();
		ImageLoader.getInstance().init(config);

		mViewPager = (ExtendedViewPager)findViewById(R.id.view_pager);
		touchImageAdapter =	new TouchImageAdapter();
		mViewPager.setAdapter(touchImageAdapter);
		// The header labels for this picture are filled once the pager calls setPrimaryItem for
		// it.
		mViewPager.setCurrentItem(pictureIndex);
		currentIndex = pictureIndex;
		
		
	}
	/**
	 * Downloads and decodes an image on the calling thread, so it must run off the main thread, as
	 * saveImage does. It returns null on an IOException or when the stream cannot be decoded, and
	 * closes the stream and connection in every case through Utilities.closeConnection.
	 */
	public static Bitmap getBitmapFromURL(String src) {
	    HttpURLConnection connection = null;
	    InputStream input = null;
	    try {
	        java.net.URL url = new java.net.URL(src);
	        connection = (HttpURLConnection) url
	                .openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        input = connection.getInputStream();
	        Bitmap myBitmap = BitmapFactory.decodeStream(input);
	        Log.e("Bitmap", "returned");
	        return myBitmap;
	    } catch (IOException e) {
	        e.printStackTrace();
	        Log.e("Exception",  e.getMessage());
	        return null;
	    } finally {
	        Utilities.closeConnection(input, connection);
	    }
	}

	/**
	 * Inflates the menu but returns false, so the framework does not display it; picture actions
	 * come from the menu(View) dialog instead.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_picture_detail, menu);
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Detaching the adapter makes the pager remove its page views through destroyItem before
		// the activity finishes.
		mViewPager.setAdapter(null);
		touchImageAdapter = null;
		finish();
	}
	public void goBack(View v) {
		Utilities.playButtonSound(getApplicationContext(), SoundType.Click);
		finish();
	}

	/**
	 * Saves the current picture to the device gallery in the background. Pictures still loaded
	 * from a local file are left alone, with no message.
	 */
	public void saveImage(View v) {
		Utilities.playButtonSound(getApplicationContext(), SoundType.Click);
		FabricAnalytic.getInstance().addCustomEventAndAttribute("Picture", "Action", "Save to Device");
		Picture currentPicture = pictures.get(currentIndex);
		if (!currentPicture.getIsFromFile()) {
			// The loader is shown in onPreExecute and removed in onPostExecute, both on the main
			// thread, so it brackets the download whether it succeeds or not.
			AsyncTask<Void, String, String> myTask = new AsyncTask<Void, String, String>(){
				@Override
		        protected void onPreExecute() {
		        	if (utility == null) {
		    			utility = new Utilities();
		    		}
		    		utility.addLoader(PictureDetailActivity.this);
		            }
			    @Override
			    protected String doInBackground(Void... params) {
			    	// Reads currentIndex again on the worker thread, so the picture saved is the
			    	// one current when the download starts.
			    	Picture currentPicture = pictures.get(currentIndex);
			        String imageURL = currentPicture.getPictureURL();
			        Bitmap bitmap = getBitmapFromURL(imageURL);
			        // A null path from ImageUtility.insertImage selects the error toast in
			        // onPostExecute.
			        String imagePath = ImageUtility.insertImage(getContentResolver(), bitmap, "SNAPBOOK", "Taken from SNAPBOOK", PictureDetailActivity.this);
			        return imagePath;
				   }
			    @Override
			    protected void onPostExecute(String result) {
			    	super.onPostExecute(result);
			    	if (utility != null) {
		    			utility.removeLoader();
		    		}
			    	if (result != null) {
			    		LayoutInflater inflater = getLayoutInflater();
			    		View layout = inflater.inflate(R.layout.success_toast_message, (ViewGroup) findViewById(R.id.relativeLayout1));

			    		// Clears the inflated layout's background so the custom toast shows only
			    		// its own content.
			    		layout.setBackgroundColor(0);
			    		
			    		Toast toast = new Toast(getApplicationContext());
			    		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			    		toast.setDuration(Toast.LENGTH_SHORT);
			    		toast.setView(layout);
			    		toast.show();
	    	        } else {
	    	            Toast.makeText(getApplicationContext(), "Oops! Sorry couldnt save the photo, Please try again", Toast.LENGTH_LONG).show();
	    	        }
			    }
			};
			// On Honeycomb and later the task runs on the shared thread pool, so it is not queued
			// behind other AsyncTasks on the serial executor.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				myTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else {
				myTask.execute();
			}
		}	
	}
	
	  public void shareImageOnClick(View v) {
		  Utilities.playButtonSound(getApplicationContext(), SoundType.Click);
		  shareImage();
	  }

	  public void onClickDeleteImage(View v) {
		  Utilities.playButtonSound(getApplicationContext(), SoundType.Click);
		  singleImageDelete();
	  }
	  
	  /**
	   * Shares what the current page shows as drawn on screen, not the full-size original. The
	   * drawing cache is copied with createBitmap before the cache is disabled, because disabling
	   * releases the cached bitmap.
	   */
	  public void shareImage() {
		  mCurrentView.setDrawingCacheEnabled(true);
		  Bitmap icon = Bitmap.createBitmap(mCurrentView.getDrawingCache());
		  mCurrentView.setDrawingCacheEnabled(false);

		  Intent share = new Intent(Intent.ACTION_SEND);
		  share.setType("image/jpeg");

		  // A new media store row supplies a content URI that other apps can read. The bitmap is
		  // written into it as PNG at quality 100, and only that URI is attached to the share
		  // intent.
		  ContentValues values = new ContentValues();
		  values.put(Images.Media.TITLE, "SNAPBOOK");
		  values.put(Images.Media.MIME_TYPE, "image/jpeg");
		  Uri uri = getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
		  try (OutputStream outstream = getContentResolver().openOutputStream(uri)) {
		    if (!icon.compress(CompressFormat.PNG, 100, outstream)) {
		      throw new IOException("Could not write image");
		    }
		  } catch (Exception e) {
		    System.err.println(e.toString());
		    Global.ShowToast("Oops :( Could not share the photo, please try again");
		    return;
		  }

		  share.putExtra(Intent.EXTRA_STREAM, uri);
		  // createChooser makes the user pick a target app each time instead of using a default.
		  startActivity(Intent.createChooser(share, "Share picture to..."));
	  }

	public void sharePhoto(View v) {
		Utilities.playButtonSound(getApplicationContext(), SoundType.Click);
		shareImage();
	}

	/**
	 * Builds the settings dialog for the current picture. Its author or the album owner gets
	 * Download and Delete Picture; anyone else gets Download and Report.
	 */
	public void menu(View v) {
		Utilities.playButtonSound(getApplicationContext(), SoundType.Click);
		final List<String> listItems = new ArrayList<String>();
		final Picture currentPicture = pictures.get(currentIndex);
		// The album owner may be unset, so compare against the current user's id
		if (currentPicture.getPictureUserPK().equals(currentUser.userId) || currentUser.userId.equals(currentAlbum.getUserPK())) {
			listItems.add("Download");
			listItems.add("Delete Picture");
		}
		else {
			listItems.add("Download");
			listItems.add("Report");
		}
		// The listener matches the tapped entry by its text, so the labels added above must be
		// spelled exactly as in the checks below.
		final CharSequence[] charSequenceItems = listItems.toArray(new CharSequence[listItems.size()]);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(PictureDetailActivity.this);

		builder.setTitle("Settings");
		builder.setItems(charSequenceItems, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (charSequenceItems[item].equals("Share")) {
					if (currentPicture.getIsFromFile()) {
						Global.ShowToast("Photo is currently uploading.");
					}
					else {
						shareImage();
					}
				}
				else if (charSequenceItems[item].equals("Delete Picture")) {
					if (currentPicture.getIsFromFile()) {
						Global.ShowToast("Photo is currently uploading.");
					}	
					else {
						// Builds a client that sends the session cookies kept in
						// PersistentCookieStore, uses ports 80 and 443 and the app-wide timeout;
						// the other requests in this screen set up their client the same way.
						AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
						PersistentCookieStore myCookieStore = new PersistentCookieStore(PictureDetailActivity.this);
						client.setCookieStore(myCookieStore);
						client.setTimeout(Global.TIME_OUT);
						
						client.delete("https://api.snapbook.example/v2/album/" + currentAlbum.getAlbumPK() + "/image/" + currentPicture.getPictureId() + "/", new AsyncHttpResponseHandler() {
							@Override
							public void onStart() {
								
								utility = new Utilities();
						        utility.addLoader(PictureDetailActivity.this);
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers,	byte[] response) {
								String sResponse = new String(response);
								Toast.makeText(getApplicationContext(), "Picture deleted", Toast.LENGTH_LONG).show();
								
								// After the removal the adapter is detached and re-attached so the
								// pager rebuilds every page, since notifyDataSetChanged alone
								// keeps existing pages under the default getItemPosition. The
								// pager then jumps to the first picture, or the screen closes when
								// none remain. refreshAlbum is set for AlbumDetailActivity.
								pictures.remove(currentPicture);
								touchImageAdapter.notifyDataSetChanged();
								mViewPager.setAdapter(null);
				                mViewPager.setAdapter(touchImageAdapter);
								AlbumDetailActivity.refreshAlbum = true;
								if (pictures.size() > 0) {
									mViewPager.setCurrentItem(0);
								}
								else
								{
									finish();
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,	byte[] errorResponse, Throwable e) {
								String sResponse = "";
								if (errorResponse != null) {
									sResponse = new String(errorResponse);
								}
								// Failures are sorted by exception class name and message text:
								// SSL errors and timeouts give the weak-connection toast, an
								// unknown host gives the no-connection toast, and anything else a
								// generic one. String.valueOf turns a null message into the text
								// null, so contains never sees null.
								if (e.getClass().getName().equals("javax.net.ssl.SSLException") || e.getClass().getName().equals("java.net.SocketTimeoutException") || String.valueOf(e.getLocalizedMessage()).contains("timed out")) {
									Global.ShowToastWeakInternet();
								}
								else if (String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException")) {
									Global.ShowToastNoInternet();
								}
								else {
									Global.ShowToast("Oops :( Could not delete, please try again");
								}
							}
							
							@Override
							public void onFinish() {							
								// onFinish runs after success and failure alike, so the loader is
								// removed in both cases.
								if (utility != null) {
									utility.removeLoader();
								}
								
							}
						});
					}
				}
				else if (charSequenceItems[item].equals("Report")) {
					Intent myIntent = new Intent(PictureDetailActivity.this, ReportActivity.class);
					// ReportActivity reads its target from static fields, which must be set before
					// the activity starts; 2 is the type this screen passes for pictures.
					ReportActivity.reportType = 2;
					ReportActivity.reportObjectId = currentPicture.getPictureId();
					startActivity(myIntent);
				}
				else if (charSequenceItems[item].equals("Download")) {
					// Download reuses saveImage, which does not read its view argument, so null is
					// accepted.
					saveImage(null);
				}
			}
		});
		builder.setNegativeButton("Cancel", null);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Opens the profile of the current picture's author, handing the user over through
	 * UserProfileActivity's static fields; a missing avatar URL becomes an empty string.
	 */
	public void userProfile(View v) {
		Utilities.playButtonSound(getApplicationContext(), SoundType.Click);
		Picture currentPicture = pictures.get(currentIndex);
		ContactUser contactUser = new ContactUser();
		contactUser.setPk(currentPicture.getPictureUserPK());
		contactUser.setName(currentPicture.getPictureUserName());
		if (currentPicture.getPictureAvatarURL() != null) {
			contactUser.setAvatar_url(currentPicture.getPictureAvatarURL());
		}
		else {
			contactUser.setAvatar_url("");
		}
		Intent intent = new Intent(PictureDetailActivity.this,
				UserProfileActivity.class);
		UserProfileActivity.currentUser = contactUser;
		UserProfileActivity.isFromAlbum = false;
		startActivity(intent);
	}

	/**
	 * Toggles the like on the current picture optimistically. The request verb is chosen from the
	 * state before the toggle, then the model and UI flip at once, and a failed request flips them
	 * back.
	 */
	public void likeImage(View v) {
		Utilities.playButtonSound(getApplicationContext(), SoundType.Click);
		FabricAnalytic.getInstance().addCustomEventAndAttribute("Picture", "Action", "Like");
		final Picture currentPicture = pictures.get(currentIndex);
		if (currentPicture.getIsFromFile()) {
			Global.ShowToast("Photo is currently uploading.");
		}
		else {
			AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
			PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
			client.setCookieStore(myCookieStore);
			client.setTimeout(Global.TIME_OUT);

			// Success needs no work, because the model already holds the new state. Failure flips
			// liked again and moves the count one step the matching way; for example, a like that
			// raised 4 to 5 returns it to 4.
			AlwaysAsyncHttpResponseHandler responseHandler = new AlwaysAsyncHttpResponseHandler() { 
				@Override
				public void onSuccess(int statusCode, Header[] headers,	byte[] response) {
					String sResponse = new String(response);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,	byte[] errorResponse, Throwable e) {
					String sResponse = "";
					if (errorResponse != null) {
						sResponse = new String(errorResponse);
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							boolean liked = !currentPicture.getLiked();
							currentPicture.setLiked(liked);
							currentPicture.setNumberOfLikes(currentPicture.getNumberOfLikes() + (liked ? 1 : -1));
							// The page is redrawn only if the same picture is still primary, so a
							// failure that arrives after a swipe or a delete leaves the other
							// page's labels alone.
							if (touchImageAdapter != null && mCurrentView != null && currentIndex < pictures.size() && pictures.get(currentIndex) == currentPicture) {
								touchImageAdapter.setPrimaryItem(mViewPager, currentIndex, mCurrentView);
							}
							Global.ShowToast("Oops :( Could not update like, please try again");
						}
					});
				}
			};
			// An existing like is removed with DELETE, otherwise POST adds one. This has to come
			// before the toggle below, which changes getLiked.
			if (currentPicture.getLiked())
				client.delete("https://api.snapbook.example/v2/album/" + currentAlbum.getAlbumPK() + "/image/" + currentPicture.getPictureId() + "/like/", responseHandler);
			else
				client.post("https://api.snapbook.example/v2/album/" + currentAlbum.getAlbumPK() + "/image/" + currentPicture.getPictureId() + "/like/", responseHandler);
			// likeImage runs from a click on the main thread, so runOnUiThread runs this at once,
			// after the request has been queued.
			runOnUiThread(new Runnable() {
                @Override
                public void run() {
        			int numberOfLikes = currentPicture.getNumberOfLikes();
        			if (currentPicture.getLiked()) {
        				numberOfLikes--;
        				currentPicture.setLiked(false);
        				currentPicture.setNumberOfLikes(numberOfLikes);
        				likeBtn.setBackground(getResources().getDrawable(R.drawable.new_btn_unlike));
        			}
        			else {
        				numberOfLikes++;
        				currentPicture.setLiked(true);
        				currentPicture.setNumberOfLikes(numberOfLikes);
        				likeBtn.setBackground(getResources().getDrawable(R.drawable.new_btn_like));
        				likeIV.setVisibility(View.VISIBLE);
        				mFasterAnimationsContainer.start();
        			}
        			// The label wording follows the count: 1 shows "1 like", 3 shows "3 likes",
        			// and 0 hides both the label and the heart icon.
        			if (numberOfLikes > 0) {
        				if (numberOfLikes > 1) {
            				lblLikeCount.setText(numberOfLikes + " likes");
            			}
        				else {
            				lblLikeCount.setText(numberOfLikes + " like");
            			}
        				lblLikeCount.setVisibility(View.VISIBLE);
        				image_like.setVisibility(View.VISIBLE);
        			}
        			else {
        				lblLikeCount.setText("");
        				lblLikeCount.setVisibility(View.INVISIBLE);
        				image_like.setVisibility(View.INVISIBLE);
        			}
        			pictures.set(currentIndex, currentPicture);
        			// The like animation plays for 1250 ms before it is stopped and its view
        			// hidden; the Handler binds to the main looper because this code runs on the
        			// main thread.
        			Handler handler = new Handler(); 
        		    handler.postDelayed(new Runnable() { 
        		         public void run() { 
        		        	mFasterAnimationsContainer.stop();
        		    		likeIV.setVisibility(View.GONE);
        		         } 
        		    }, 1250); 
        			
                }
            });
		}	
	}

	/**
	 * Passes the current picture's URL through Global.photoToPrint and flags the print screen as
	 * opened from a picture.
	 */
	public void printImage(View v) {

		Utilities.playButtonSound(getApplicationContext(), SoundType.Click);
		FabricAnalytic.getInstance().addCustomEventAndAttribute("Picture", "Action", "PrintShop");
		Global.photoToPrint = pictures.get(currentIndex).getPictureURL();
		Intent myIntent = new Intent(PictureDetailActivity.this, PrintShopActivity.class);
		myIntent.putExtra("isFromPicture", true);    	
		startActivity(myIntent);
	}

	/**
	 * Opens the members list for the current picture only when getLiked is true, otherwise the tap
	 * does nothing; MemberActivity reads the picture from its static fields.
	 */
	public void onClickLikes(View v) {
		Utilities.playButtonSound(getApplicationContext(), SoundType.Click);
		if (pictures.get(currentIndex).getLiked()) {
			Intent myIntent = new Intent(PictureDetailActivity.this, com.garsanor.dropp.MemberActivity.class);
			MemberActivity.isFromPicture = true;
			MemberActivity.currentPicture = pictures.get(currentIndex);
			startActivity(myIntent);
		}
	}

	/**
	 * Only the album owner gets the confirmation dialog. Everyone else sees an uploading notice
	 * for a local picture, or a message that they can delete only their own photos.
	 */
	public void singleImageDelete() {
		final Picture currentPicture = pictures.get(currentIndex);
		if (currentUser.userId.equals(currentAlbum.getUserPK())) {
			AlertDialog.Builder builder = new AlertDialog.Builder(PictureDetailActivity.this);

			builder.setTitle("Ohh !");
			builder.setMessage("Do you really want to delete this photo?");
			builder.setPositiveButton("Yes, Delete",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The loader is posted to the main looper, so it appears after this
							// click handler returns, while the request below starts right away.
							new Handler(Looper.getMainLooper()).post(new Runnable(){

								@Override
								public void run() {
									if (utility == null) {
										utility = new Utilities();
									}
									
						    		utility.addLoader(PictureDetailActivity.this);
								}});
				    		
							AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
							// A dedicated single-thread executor carries this request and is shut
							// down in onFinish, so its thread ends once the delete completes
							// either way.
							final ExecutorService deletePool = Executors.newSingleThreadExecutor();
							client.setThreadPool(deletePool);
							PersistentCookieStore myCookieStore = new PersistentCookieStore(PictureDetailActivity.this);
							client.setCookieStore(myCookieStore);
							client.setTimeout(Global.TIME_OUT);
							 
	 						client.delete("https://api.snapbook.example/v2/album/" + currentAlbum.getAlbumPK() + "/image/" + currentPicture.getPictureId() + "/", new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode, Header[] headers,	byte[] response) {
									
									
									// Removing the picture and rebuilding the pager run inside
									// runOnUiThread, so views are touched only from the main
									// thread.
									runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                        	Toast.makeText(getApplicationContext(), "Picture deleted", Toast.LENGTH_LONG).show();
        									
        									pictures.remove(currentPicture);
        									mViewPager.setAdapter(null);
        					                mViewPager.setAdapter(touchImageAdapter);
        					                touchImageAdapter.notifyDataSetChanged();
        									AlbumDetailActivity.refreshAlbum = true;
        									if (pictures.size() > 0) {
        										mViewPager.setCurrentItem(0);
        									}
        									else
        									{
        										finish();
        									}
                                        }
                                    });
								}

								@Override
								public void onFailure(int statusCode, Header[] headers,	byte[] errorResponse, Throwable e) {
									
									if (e.getClass().getName().equals("javax.net.ssl.SSLException") || e.getClass().getName().equals("java.net.SocketTimeoutException") || String.valueOf(e.getLocalizedMessage()).contains("timed out")) {
										Global.ShowToastWeakInternet();
									}
									else if (String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException")) {
										Global.ShowToastNoInternet();
									}
									else {
										Global.ShowToast("Oops :( Could not delete, please try again");
									}
								}
								
								@Override
								public void onFinish() {							
									if (utility != null) {
										utility.removeLoader();
									}
									deletePool.shutdown();
								} 
							});
						}
					});
			builder.setNegativeButton("No", null);
			AlertDialog alert = builder.create();
			alert.show();
		}
		else {		
			if (currentPicture.getIsFromFile()) {
				Global.ShowToast("Photo is currently uploading.");
			}
			else {
				AlertDialog.Builder builder = new AlertDialog.Builder(PictureDetailActivity.this);
				builder.setTitle("Oops !");
				builder.setMessage("You can only delete your own photos.");
				builder.setNegativeButton("Ok", null);
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}

	
	/**
	 * Supplies one ZoomableDraweeView per picture, and uses setPrimaryItem as the hook that syncs
	 * the activity's header, like state, caption and date with the page in view.
	 */
	class TouchImageAdapter extends PagerAdapter {
		
		
		/**
		 * Called by the pager to name the page in view, possibly more than once for the same page,
		 * and called directly by likeImage's failure path. It records the view and index the
		 * activity's handlers rely on, and refreshes every header element from that picture.
		 */
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			mCurrentView = (ZoomableDraweeView)object;
			currentIndex = position;
			Picture currentPicture = pictures.get(position);
			Picasso.with(PictureDetailActivity.this).load(currentPicture.getPictureAvatarURL()).config(Bitmap.Config.RGB_565).placeholder(R.drawable.circularavatar).transform(new CircularImageTransformation()).into(avatarIV);
			usernameLbl.setText(currentPicture.getPictureUserName());
			
			// The liked state only decides the button when the count is above zero; with no likes
			// the button always shows unliked.
			if (currentPicture.getNumberOfLikes() > 0) {
				lblLikeCount.setVisibility(View.VISIBLE);
				image_like.setVisibility(View.VISIBLE);
				if (currentPicture.getNumberOfLikes() > 1) {
					lblLikeCount.setText(currentPicture.getNumberOfLikes() + " likes");
				}
				else {
					lblLikeCount.setText(currentPicture.getNumberOfLikes() + " like");
				}
				if (currentPicture.getLiked()) {
					likeBtn.setBackground(getResources().getDrawable(R.drawable.new_btn_like));
				}
				else {
					likeBtn.setBackground(getResources().getDrawable(R.drawable.new_btn_unlike));
				}
				
			}
			else {
				lblLikeCount.setVisibility(View.INVISIBLE);
				image_like.setVisibility(View.INVISIBLE);
				likeBtn.setBackground(getResources().getDrawable(R.drawable.new_btn_unlike));
				
			}
			// getPictureCaption must not be null, since its length decides whether the caption bar
			// shows.
			if(currentPicture.getPictureCaption().length()>0) {
				captionView.setVisibility(View.VISIBLE);
				captionLbl.setText(currentPicture.getPictureCaption());
			}
			else {
				captionView.setVisibility(View.GONE);
				captionLbl.setText("");
			}
			
			// Pictures from a local file show no date and never trigger paging.
			if (currentPicture.getIsFromFile()) {
				dateLbl.setText("");
			}
			else {
				// Drops the fractional seconds at the first dot and parses the rest as
				// yyyy-MM-ddTHH:mm:ss in the device zone. It then adds that zone's offset at the
				// parsed instant; with a one-hour offset, 10:00 becomes 11:00.
				String serverDateS = currentPicture.getDateCreated().split("\\.")[0];
				int gmtOffset = TimeZone.getDefault().getRawOffset(); 
				format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				try {
					Date serverDate = format.parse(serverDateS);
					gmtOffset = TimeZone.getDefault().getOffset(serverDate.getTime());
					// The shifted time is formatted and parsed back, so dayDifference gets a Date
					// at minute precision. When dayDifference answers "Date", the text is split on
					// spaces into day, time and AM/PM marker, shown as the day on one line and the
					// time with its marker on the next. Otherwise its own text is shown as is.
					String sDateS = Utilities.getDate(serverDate.getTime() + gmtOffset, "dd-MM-yyyy hh:mm a");
					format = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
					Date serverDate2 = format.parse(sDateS);
					String pictureDateS = format.format(serverDate2);
					String dayDiff = Utilities.dayDifference(serverDate2);
					if (dayDiff.equals("Date")) {
						pictureDateS = pictureDateS.split(" ")[0] + "\n" + pictureDateS.split(" ")[1] + " " + pictureDateS.split(" ")[2];
					}
					else {
						pictureDateS = dayDiff;
					}
					dateLbl.setText(pictureDateS);					
				} catch (ParseException e) {					
					e.printStackTrace();
				}
				
				// Paging triggers at positions 8, 16, 24 and so on, with position 0 excluded;
				// isLoading keeps a second request from starting while one is out.
				if (position > 0 && position%8 == 0) {
					if (!isLoading) {
						isLoading = true;
						getAllPhotos();
					}
					
				}
			}
		}
		@Override
		public int getCount() {
			// Reads the shared list live, so the count follows deletes and appended pages once the
			// pager is told of the change.
			return pictures.size();
		}

		/**
		 * Builds a Fresco page for the picture. Server pictures load from their URL and local ones
		 * from a file URI built from getFilePath, both with progressive rendering so partial JPEGs
		 * show while loading.
		 */
		@Override
		public View instantiateItem(ViewGroup container, int position) {
			TouchImageView img = new TouchImageView(container.getContext());
			img.setTag(position);
			Picture currentPicture = pictures.get(position);
			ZoomableDraweeView draweeView = new ZoomableDraweeView(PictureDetailActivity.this);
			draweeView.setTag(position);
			
			DraweeController controller;
			if (!currentPicture.getIsFromFile()) {
				String imageUrl = currentPicture.getPictureURL();
				
				ImageRequest request =
						ImageRequestBuilder
								.newBuilderWithSource(Uri.parse(imageUrl))
								.setProgressiveRenderingEnabled(true)
								.build();
				 controller = Fresco.newDraweeControllerBuilder()
						.setImageRequest(request)
						.setOldController(draweeView.getController()).build();
				draweeView.setController(controller);
			}
			else {

				String imageUrl = currentPicture.getFilePath();
				Uri data= new Uri.Builder().scheme("file").path(imageUrl).build();
				ImageRequest request =
						ImageRequestBuilder
								.newBuilderWithSource(data)
								.setProgressiveRenderingEnabled(true)
								.build();
				 controller = Fresco.newDraweeControllerBuilder()
						.setImageRequest(request)
						.setOldController(draweeView.getController()).build();
				draweeView.setController(controller);
			}
			
			container.addView(draweeView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// The view itself is returned as the page key, which isViewFromObject compares by
			// identity and destroyItem removes.
			return draweeView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			container.removeView(view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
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
	/**
	 * Fetches the next ten server pictures and appends them. Nothing is sent when
	 * Global.isConnected is false, and isLoading is then left as it was.
	 */
	public void getAllPhotos() {
		if (Global.isConnected()) {
			AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
			PersistentCookieStore myCookieStore = new PersistentCookieStore(PictureDetailActivity.this);
			client.setCookieStore(myCookieStore);
			client.setTimeout(Global.TIME_OUT);
			
			// The skip counts only server pictures: with 20 in the list and 2 from local files,
			// skip is 18 and the request covers pictures 18 to 27.
			int skip = pictures.size() - uploadCount;
			client.get("https://api.snapbook.example/v2/album/" + currentAlbum.getAlbumPK() + "/images?skip=" + skip + "&limit=10", new AsyncHttpResponseHandler() {
			
				@Override
				public void onStart() {
									
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,	byte[] response) {
					if (response != null) {
						String sResponse = new String(response);
						final ArrayList<Picture> all_pictures = new ArrayList<Picture>();
						try {
							// Only a top-level JSON array is read; an object body, like a
							// JSONException, returns without resetting isLoading.
							Object json = new JSONTokener(sResponse).nextValue();
							if (json instanceof JSONObject) {
							} else if (json instanceof JSONArray) {
								JSONArray mainObject = new JSONArray(sResponse);
								
								
								for (int idx = 0; idx < mainObject.length(); idx++) {
									JSONObject albumObject = mainObject.getJSONObject(idx);
									// Every field is copied with getString, so numbers and
									// booleans arrive as text. likes is parsed back with
									// Integer.parseInt, and is_liked counts as liked unless it
									// reads exactly false; a missing is_liked means not liked.
									Map<String,Object> albumObj = new HashMap<String,Object>();
								    Iterator iter = albumObject.keys();
								    while(iter.hasNext()){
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
									picture.setIsFromFile(false);
									picture.setIsDeleted(false);
									picture.setIsUploaded(true);
									picture.setAlbumId(currentAlbum.getAlbumPK());
									if (albumObj.containsKey("is_liked")) {
										String isLiked = albumObj.get("is_liked").toString();
										if (isLiked.equals("false")) {
											picture.setLiked(false);
										}
										else {
											picture.setLiked(true);
										}
									}
									else {
										picture.setLiked(false);
									}
									
									Map<String,Object> userObj = new HashMap<String,Object>();
									// A null or absent user leaves the map empty, so the name,
									// avatar and author key become empty strings.
									if (!albumObject.isNull("user")) {
										JSONObject userObject = (JSONObject) albumObject.get("user");
										Iterator ite = userObject.keys();
									    while(ite.hasNext()){
									        String key = (String)ite.next();
									        String value = userObject.getString(key);
									        userObj.put(key, value);
									    }								    
									}
									picture.setPictureUserName(userObj.containsKey("name") ? userObj.get("name").toString(): "");							
									picture.setPictureAvatarURL(userObj.containsKey("avatar_url") ? userObj.get("avatar_url").toString(): "");
									picture.setPictureUserPK(userObj.containsKey("pk") ? userObj.get("pk").toString(): "");
									all_pictures.add(picture);
								}
								
								if (all_pictures.size() > 0) {
									// The new entries, the adapter and the page are set on the
									// main thread. The saved currentIndex is restored after the
									// new adapter is attached, so the user stays on the same
									// picture.
									new Thread(new Runnable() {
					                    public void run() {
											runOnUiThread(new Runnable() {
												public void run() {
													
													isLoading = false;
													pictures.addAll(all_pictures);
													touchImageAdapter = new TouchImageAdapter();
								                    int currentIdx = currentIndex;
								                    mViewPager.setAdapter(touchImageAdapter);
								                    mViewPager.setCurrentItem(currentIdx);
												}
											});
					                    }
					                }).start();
									
									
								}
								else {
									// After an empty page isLoading stays true, so no further page
									// is requested while the screen lives.
									isLoading = true;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,	byte[] errorResponse, Throwable e) {
					// Resetting on failure lets the next multiple-of-eight page try again.
					isLoading = false;
				}

				@Override
				public void onFinish() {

				}
			});
		}
	}
	    

}
