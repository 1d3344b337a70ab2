/*
 * Lets a user put together a printed photo book from page slots, four optional front-cover paths,
 * an optional back cover and a cover caption, then either preview it or turn it into an order.
 * Pages and covers change through results from other screens, from the image editor and from a
 * local broadcast, and each change marks the book as changed. Preview and checkout both run
 * AsyncTaskLoadMultiImage, whose onPostExecute hands its bitmap list to PhotoBookComplete.
 * PhotoBookComplete branches on isPreview: for a preview it slices the bitmaps into the preview
 * screen's static fields, and for checkout it builds a ProductUploadData and opens billing. State
 * crosses screens through public static fields, so pictures must be set before this activity
 * starts, and the cover fields are reset in each onCreate.
 */
package com.garsanor.dropp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adobe.creativesdk.aviary.AdobeImageIntent;
import com.adobe.creativesdk.aviary.internal.headless.utils.MegaPixels;
import com.garsanor.dropp.Adapter.PhotoBookListviewAdapter;
import com.garsanor.dropp.Model.MerchandDetail;
import com.garsanor.dropp.Model.MultipleImage;
import com.garsanor.dropp.Model.Picture;
import com.garsanor.dropp.Model.ProductUploadData;
import com.garsanor.dropp.Model.SizesWithDetail;
import com.garsanor.dropp.Model.SizesWithDetailKey;
import com.garsanor.dropp.Model.User;
import com.garsanor.dropp.Util.FabricAnalytic;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PrintShopPhotoBookActivity extends BaseActivity {
	/**
	 * Read in onCreate; the first detail of its first size key supplies the price, points, pk and
	 * size shown here and put in the order.
	 */
	public static MerchandDetail merchandDetail;
	
	ListView listView;
	LinearLayout ll_photobook;
	public static int merchantType = 0;
	 TextView  Title;
	/**
	 * Working copy of the page slots, taken from pictures in onCreate. Every insert, edit and
	 * delete changes this list, and both the preview and the order read it in slot order. A file
	 * picture with a null file is an empty slot.
	 */
	private static ArrayList<Picture> picture_array;
	
	/**
	 * Count of free page slots out of 36. It starts at 36 minus the pages passed in, falls when a
	 * result fills an empty slot and rises on delete. For example, 30 pages passed in gives 6.
	 */
	public static int total_remain_photo_size = 0;
	User currentUser;
	/**
	 * Reset to null in onCreate. When it is set, the preview and the order use it as the
	 * front-cover bitmap in place of the first loaded cover bitmap.
	 */
	public static Bitmap img_front_cover;
	/**
	 * Cover paths or URLs, where an empty string means none. A value containing http is downloaded
	 * and any other value is decoded as a file. front_cover to front_cover3 are set together from
	 * a result of exactly four paths.
	 */
	public static String front_cover  = "";
	public static String front_cover1 = "";
	public static String front_cover2 = "";
	public static String front_cover3 = "";
	public static String back_cover   = "";
	/**
	 * Passed to the preview and stored as the order's cover caption; reset to empty in onCreate.
	 */
	public static String front_cover_text = "";
	PhotoBookListviewAdapter photoBookListviewAdapter;
	TextView txt_price;
	TextView txt_points;
	Button btnCheckout; 
	RelativeLayout rl_quantity;
	/**
	 * Must be set before this activity starts, because onCreate copies it and a null here throws
	 * there.
	 */
	public static ArrayList<Picture> pictures;
	Utilities utility;
	/**
	 * Slot being edited in the image editor. It is set by the broadcast receiver or by an Edit
	 * result and read when the editor returns with request code 1.
	 */
	int current_idx = 0;
	/**
	 * Decides whether the task loads any bitmaps and what PhotoBookComplete does with them: true
	 * for a preview, false for checkout.
	 */
	boolean isPreview = false;
	/**
	 * True when the book changed since the last preview. A later preview then reloads the bitmaps;
	 * otherwise it reopens the preview with the fields set last time.
	 */
	boolean isChangeInBook = true;
	private BroadcastReceiver  mRegistrationBroadcastReceiver;
	/**
	 * Step counter for the scroll sequences in loadReference and loadReferenceFront. Cases 100 and
	 * 101 in onActivityResult use a local variable of the same name instead.
	 */
	int index = 0;
	/**
	 * Cache of page and back-cover bitmaps keyed by URL or absolute file path. The loading task
	 * fills it, and onDestroy recycles its bitmaps and sets it to null so that a task still
	 * running skips PhotoBookComplete.
	 */
	Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_print_shop_phonebook);
		
		merchandDetail = MerchandDetail.getMerchandDetail(this);
		merchantType = merchandDetail.getMerchantType();
		isChangeInBook = true;
		front_cover_text = "";
		// One book: the order quantity is read from this count, which only the badge screen set.
		Global.total_badge_quanity = 1;
		currentUser = User.getUser(this);

		// The list itself is copied but the Picture objects are shared with pictures, so an
		// in-place change to a Picture shows in both lists.
		picture_array = new ArrayList<Picture>(pictures);
		btnCheckout = (Button) findViewById(R.id.btnCheckout);
		rl_quantity = (RelativeLayout) findViewById(R.id.rl_quantity);	
		// The quantity panel starts hidden; btnNextClick shows it and the back actions hide it.
		rl_quantity.setVisibility(View.GONE);

		ll_photobook = (LinearLayout) findViewById(R.id.ll_photobook);
		txt_price = (TextView)  findViewById(R.id.txt_price);
		txt_points = (TextView) findViewById(R.id.txt_points);
		Title = (TextView) findViewById(R.id.Title);
		listView = (ListView) findViewById(R.id.listView);
		img_front_cover = null;
		front_cover   = "";
		front_cover1 = "";
		front_cover2 = "";
		front_cover3 = "";
		back_cover    = "";
		
		
		// The last argument is false here and true in loadImages, where the adapter is rebuilt
		// with the current cover paths before checkout.
		photoBookListviewAdapter = new PhotoBookListviewAdapter(PrintShopPhotoBookActivity.this,picture_array,getApplicationContext(),front_cover,back_cover,false);
		listView.setAdapter(photoBookListviewAdapter);		
		DecimalFormat formatter = new DecimalFormat("#,###,###");
		// An empty size list throws here. Points are parsed as a number and grouped, so 12500
		// shows as 12,500pts.
		String points = formatter.format(Double.parseDouble(merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getPoints() )) ;
		txt_price.setText("MYR" + merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getPrice());
		txt_points.setText(points + "pts");
		total_remain_photo_size = 36 - picture_array.size();
		 // Creates the receiver before onResume registers it.
		 setBroadCast();
		 Global.isLoadGallary = true;
	}
	
	
	/**
	 * Back first closes the quantity panel if it is open, and otherwise leaves the screen.
	 * onBackPressed does the same without the click sound.
	 */
	public void goBack(View v) {
		Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
		if (rl_quantity.getVisibility() == View.VISIBLE) {
			rl_quantity.setVisibility(View.GONE);
			btnCheckout.setVisibility(View.VISIBLE);
		}
		else {
			finish();
		}
	}
	
	/**
	 * Only closes the quantity panel, and does nothing when the panel is hidden.
	 */
	public void backtoCustomize(View v) {
		if (rl_quantity.getVisibility() == View.VISIBLE) {
			rl_quantity.setVisibility(View.GONE);
			btnCheckout.setVisibility(View.VISIBLE);
		}
	}
	
	public void btnNextClick(View v) {
		rl_quantity.setVisibility(View.VISIBLE);
		// INVISIBLE keeps the button's space in the layout while the panel is open.
		btnCheckout.setVisibility(View.INVISIBLE);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_album_detail, menu);
		// Returning false keeps the inflated menu from being shown.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == R.id.action_settings)
		{
			// The settings item is consumed with no action.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Registered only while the activity is in the foreground and unregistered in onPause, so
		// an edit request sent while paused is not received.
		LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,new IntentFilter("com.garsanor.dropp.EditedImage"));
	}
	@Override
	public void onBackPressed()
	{
		if (rl_quantity.getVisibility() == View.VISIBLE) {
			rl_quantity.setVisibility(View.GONE);
			btnCheckout.setVisibility(View.VISIBLE);
		}
		else {
			finish();
		}
	}
	
	@Override
	public  void onPause() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
	    super.onPause();
	  }
	
	public void btnDetailClick(View v)
	{
		Intent myIntent = new Intent(PrintShopPhotoBookActivity.this, PrintShopItemDetailActivity.class);
		// The product reaches the detail screen through its static field, set before the screen
		// starts.
		PrintShopItemDetailActivity.merchandDetail = merchandDetail;
		startActivity(myIntent);
	}
	
	
	
	public void BtnPreviewPhotoBookClick(View v) {
		FabricAnalytic.getInstance().addCustomEventAndAttribute("PhotoBook", "Preview Button", "");
		// With changes, the task reloads all bitmaps and PhotoBookComplete opens the preview.
		// Without changes, only the front cover and the caption are set again, and the other
		// preview fields keep what the last preview set.
		if (isChangeInBook) {
			isPreview = true;
			new AsyncTaskLoadMultiImage().execute("");
		}
		else {
			Intent myIntent = new Intent(PrintShopPhotoBookActivity.this, PhotoShopPhotoBookPreviewActivity.class);
			PhotoShopPhotoBookPreviewActivity.img_front_cover = img_front_cover;
			PhotoShopPhotoBookPreviewActivity.front_cover_text = front_cover_text;
			startActivity(myIntent);
		}
	}

	public void BtnDoneClick(View v) {
		// The order data is built on every checkout; a preview loads bitmaps but builds no order.
		loadImages();
	}
	
	/**
	 * Shows the loader, rebuilds the adapter with the current cover paths, then starts the scroll
	 * sequence from index 0. The loader is removed when that sequence ends.
	 */
	private void loadImages() {
		 if (utility == null) {
				utility = new Utilities();
			}
		utility.addLoader(this);
		photoBookListviewAdapter = new PhotoBookListviewAdapter(PrintShopPhotoBookActivity.this,picture_array,getApplicationContext(),front_cover,back_cover,true);
		listView.setAdapter(photoBookListviewAdapter);	
		photoBookListviewAdapter.notifyDataSetChanged();
		// loadReference counts up from this value.
		index = 0;
		loadReference();
	}
	
	
	 // Steps the list through its first rows and back to the top, then loads the images.
	 private void loadReference(){
	    	// Each step waits 500 ms on a new thread and then acts on the UI thread. Index 1 to 3
	    	// scroll to those rows, 4 scrolls back to row 0, and 5 removes the loader and starts
	    	// the task for checkout, so the sequence takes five steps of about 500 ms each.
	    	new Thread(new Runnable() {
			     public void run() {
			    	 try {Thread.sleep(500);} catch (InterruptedException e) {e.printStackTrace(); }
			    	 runOnUiThread(new Runnable() {
			             public void run() {
			            	 index = index + 1;
			            	 if (index < 4) {
			            		 listView.smoothScrollToPosition(index);
			            		 loadReference();	 
			            	 }
			            	 else if (index == 4) {
			            		 listView.smoothScrollToPosition(0);
			            		 loadReference();
			            	}
			            	 else {
			            		if (utility != null) {	 
			        				utility.removeLoader();
			        			}
								 // isPreview must be false before execute, so the task returns an
								 // empty list and PhotoBookComplete builds the order.
								 isPreview = false;
								 new AsyncTaskLoadMultiImage().execute("");
			            	 }
			             }
			         });
			     }
			   }).start();
	    }
	 
	 /**
	  * Counts index down, scrolling to each row above 0, then removes the loader and starts the
	  * task for a preview. Starting from index 3, it scrolls to rows 2 and 1 and then, at 0, opens
	  * the preview.
	  */
	 private void loadReferenceFront(){
	    	new Thread(new Runnable() {
			     public void run() {
			    	 runOnUiThread(new Runnable() {
			             public void run() {
			            	 try {Thread.sleep(500);} catch (InterruptedException e) {e.printStackTrace(); }
			            	 index = index - 1;
			            	 if (index > 0) {
			            		 listView.smoothScrollToPosition(index);
			            		 loadReferenceFront();	 
			            	 }
			            	 else {
			            		if (utility != null) {	 
			        				utility.removeLoader();
			        			}
								 isPreview = true;
								 new AsyncTaskLoadMultiImage().execute("");
			            	 }
			             }
			         });
			     }
			   }).start();
	    }	
	 
	 /**
	  * After a 500 ms wait it scrolls to row 2, then hands over to loadReferenceFront, which
	  * counts down from the current value of index.
	  */
	 private void loadReferenceListdown(){
	    	new Thread(new Runnable() {
			     public void run() {
			    	 runOnUiThread(new Runnable() {
			             public void run() {
			            	 try {Thread.sleep(500);} catch (InterruptedException e) {e.printStackTrace(); }
			            		listView.smoothScrollToPosition(2);
			            		loadReferenceFront();	 
			             }
			         });
			     }
			   }).start();
	    }	 

	/**
	 * Runs on the UI thread from onPostExecute. A preview slices the bitmap list by the order
	 * doInBackground used; checkout ignores the list and builds the order from the paths alone.
	 */
	private void PhotoBookComplete(ArrayList<Bitmap> bitmap) {
		if (utility != null) {	 
			utility.removeLoader();
		}
	
		Bitmap Front_cover = null;
		if (isPreview) {
			// Only a preview fills the preview fields that an unchanged book reuses.
			isChangeInBook = false;
			ArrayList<Bitmap> orignal_image = new ArrayList<Bitmap>(bitmap);
			Intent myIntent = new Intent(PrintShopPhotoBookActivity.this, PhotoShopPhotoBookPreviewActivity.class);
			PhotoShopPhotoBookPreviewActivity.pictures = picture_array;
			
			// With both covers and 36 loaded pages the list holds 41 bitmaps. Indexes 0 to 3 are
			// the front covers, subList(4, 40) gives the 36 pages, and index 40 is the back cover.
			if ( !front_cover.equals("") && ! back_cover.equals("") ) {
				if ( orignal_image.size() > 3) {
					// A sublist is a view of orignal_image, so clearing it in onDestroy also
					// removes those items from orignal_image.
					PhotoShopPhotoBookPreviewActivity.orignal_image = orignal_image.subList(4, orignal_image.size() - 1 );
				}
				else {
					PhotoShopPhotoBookPreviewActivity.orignal_image = null;
				}
				// The first four bitmaps are the front covers, because front_cover to front_cover3
				// are loaded first.
				PhotoShopPhotoBookPreviewActivity.img_front_covers = new ArrayList<Bitmap>(orignal_image.subList(0,4));
				// A set img_front_cover takes the place of the first loaded cover.
				Front_cover = img_front_cover != null ? img_front_cover : orignal_image.get(0);
				PhotoShopPhotoBookPreviewActivity.img_front_cover = Front_cover;
				PhotoShopPhotoBookPreviewActivity.img_back_cover = orignal_image.get(orignal_image.size() -1);
				
			}
			else if (  !front_cover.equals("") ) {
				if ( orignal_image.size() > 3) {
					PhotoShopPhotoBookPreviewActivity.orignal_image = orignal_image.subList(4,orignal_image.size());
				}
				else {
					PhotoShopPhotoBookPreviewActivity.orignal_image = null;
				}
				PhotoShopPhotoBookPreviewActivity.img_front_covers = new ArrayList<Bitmap>(orignal_image.subList(0,4));
				Front_cover = img_front_cover != null ? img_front_cover : orignal_image.get(0);
				PhotoShopPhotoBookPreviewActivity.img_front_cover = Front_cover;
				PhotoShopPhotoBookPreviewActivity.img_back_cover = null;
			}
			else if ( ! back_cover.equals("") ) {
				PhotoShopPhotoBookPreviewActivity.orignal_image = orignal_image.subList(0, orignal_image.size()-1);
				Front_cover = orignal_image.get(orignal_image.size() - 1);
				PhotoShopPhotoBookPreviewActivity.img_back_cover = Front_cover;
				PhotoShopPhotoBookPreviewActivity.img_front_cover = null;
				PhotoShopPhotoBookPreviewActivity.img_front_covers = null;
			}
			else {
				PhotoShopPhotoBookPreviewActivity.orignal_image = orignal_image;
				PhotoShopPhotoBookPreviewActivity.img_front_cover = null;
				PhotoShopPhotoBookPreviewActivity.img_back_cover = null;
				PhotoShopPhotoBookPreviewActivity.img_front_covers = null;
			}
			PhotoShopPhotoBookPreviewActivity.front_cover_text = front_cover_text;
			startActivity(myIntent);
		}

		else {
			// Builds the upload list in print order: front covers, then pages, then the back
			// cover. An entry is marked as a URL when its path contains http, and the same path is
			// used as both photo path and reference path.
			ProductUploadData productUploadData  = new ProductUploadData();
			ArrayList<MultipleImage> orignal_images  = new ArrayList<MultipleImage>();
			
			MultipleImage multipleImage = null;
			// front_cover1 to front_cover3 are added only when front_cover is set.
			if ( !front_cover.equals("") ) {
				productUploadData.setFrontCover(true);
				multipleImage = new MultipleImage();
				multipleImage.setIsFrontCover(true);
				if (front_cover.contains("http")) {
					multipleImage.setIsUrl(true);	
				} else {
					multipleImage.setIsUrl(false);
				}
				multipleImage.setPhotoPath(front_cover);
				multipleImage.setReferencePhotoPath(front_cover);
				orignal_images.add(multipleImage);
				// The front-cover bitmap goes with the order; it is null unless img_front_cover
				// was set.
				productUploadData.setBitmap_ref_front_cover(img_front_cover);
				
				if (!front_cover1.equals("")) {
					MultipleImage multipleImage1 = new MultipleImage();
					multipleImage1.setIsFrontCover(true);
					if (front_cover1.contains("http")) {
						multipleImage1.setIsUrl(true);	
					} else {
						multipleImage1.setIsUrl(false);
					}
					multipleImage1.setPhotoPath(front_cover1);
					multipleImage1.setReferencePhotoPath(front_cover1);
					orignal_images.add(multipleImage1);
				}
				if (!front_cover2.equals("")) {
					MultipleImage multipleImage1 = new MultipleImage();
					multipleImage1.setIsFrontCover(true);
					if (front_cover2.contains("http")) {
						multipleImage1.setIsUrl(true);	
					} else {
						multipleImage1.setIsUrl(false);
					}
					multipleImage1.setPhotoPath(front_cover2);
					multipleImage1.setReferencePhotoPath(front_cover2);
					orignal_images.add(multipleImage1);
				}
				if (!front_cover3.equals("")) {
					MultipleImage multipleImage1 = new MultipleImage();
					multipleImage1.setIsFrontCover(true);
					if (front_cover3.contains("http")) {
						multipleImage1.setIsUrl(true);	
					} else {
						multipleImage1.setIsUrl(false);
					}
					multipleImage1.setPhotoPath(front_cover3);
					multipleImage1.setReferencePhotoPath(front_cover3);
					orignal_images.add(multipleImage1);
				}
				
				
			}
			// URL pictures are always added, but empty slots (file pictures with no file) are left
			// out, so the list holds only the chosen pages.
			for (Picture pics :picture_array) {

				 multipleImage = new MultipleImage();
				
					if (!pics.getIsFromFile()) { 
					multipleImage.setIsUrl(true);
					multipleImage.setPhotoPath(pics.getPictureURL());
					multipleImage.setReferencePhotoPath(pics.getPictureURL());
					orignal_images.add(multipleImage);
				}
				else {
					if (pics.getfile() != null) {
						multipleImage.setIsUrl(false);
						multipleImage.setPhotoPath(pics.getfile().getAbsolutePath());
						multipleImage.setReferencePhotoPath(pics.getfile().getAbsolutePath());
						orignal_images.add(multipleImage);
					}
				}
			}
			
			if ( !back_cover.equals("") ) {
				productUploadData.setBackCover(true);
				MultipleImage multipleImage1 = new MultipleImage();
				if (back_cover.contains("http")) {
					multipleImage1.setIsUrl(true);	
				} else {
					multipleImage1.setIsUrl(false);
				}
				multipleImage1.setPhotoPath(back_cover);
				multipleImage1.setReferencePhotoPath(back_cover);
				orignal_images.add(multipleImage1);
			}
			
			
			productUploadData.setCoverCaption(front_cover_text);
			productUploadData.setOrignal_images(orignal_images);
			// The same list serves as both the original images and the reference images.
			productUploadData.setRef_images(orignal_images);
			productUploadData.setMerchandDetail(merchandDetail);
			productUploadData.setPk(merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getPk());
			productUploadData.setName(merchandDetail.getName());
			productUploadData.setQuantity(Global.total_badge_quanity);
			productUploadData.setPrice(merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getPrice());
			productUploadData.setPoints(merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getPoints());
			// The size is the first size key's key, matching the pk, price and points taken from
			// its first detail.
			productUploadData.setSize(merchandDetail.getSizesWithDetailKey().get(0).getKey());
			productUploadData.setMultipleItems(true);
			productUploadData.setIsPhotoBook(true);
			Intent myIntent = new Intent(PrintShopPhotoBookActivity.this, BillingInfoActivity.class);
			// The order reaches the summary screens through their static fields, which are set
			// before billing starts.
			MultipleProductSummaryActivity._productUploadData = productUploadData;
			NewSummaryActivity.productUploadData = productUploadData;
			// Billing learns that this is a photo book from the enum ordinal.
			BillingInfoActivity.merchandType = Utilities.MerchantType.PhotoBook.ordinal();
			startActivity(myIntent);
		}
	}
	
	/**
	 * Loads bitmaps off the UI thread. onPreExecute shows the loader, and PhotoBookComplete
	 * removes it.
	 */
	public class AsyncTaskLoadMultiImage extends AsyncTask<String, String, ArrayList<Bitmap>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			 if (utility == null) {
					utility = new Utilities();
				}
			  utility.addLoader(PrintShopPhotoBookActivity.this);
		}
		@Override
		protected ArrayList<Bitmap> doInBackground(String... params) {
			 // Bitmaps are appended in the order front covers, pages, back cover, and
			 // PhotoBookComplete slices the list by that order. A failed cover download adds
			 // null, so it keeps its place; a failed page download is skipped rather than
			 // added, which shifts every later index. An empty page slot adds null, so
			 // it keeps its place. When isPreview is false nothing is loaded and the list comes
			 // back empty.
			 ArrayList<Bitmap> bitmap_load = new ArrayList<Bitmap>();
			 // Local alias of the activity's cache. It is null once onDestroy has run, and then
			 // nothing is loaded.
			 Map<String, Bitmap> bitmaps = PrintShopPhotoBookActivity.this.bitmaps;
			 if (bitmaps == null) {
				 return bitmap_load;
			 }
			if (isPreview) {
				 Bitmap bitmap;
				// Front covers are downloaded or decoded on every preview and are never put in the
				// cache, unlike pages and the back cover.
				if(!front_cover.equals("")) {
					if (front_cover.contains("http")) {
						try {
							  URL url = new URL(front_cover);
							  HttpURLConnection connection = (HttpURLConnection) url.openConnection();
							  connection.setDoInput(true);
						      connection.connect();
							  InputStream input = connection.getInputStream();
							  bitmap = BitmapFactory.decodeStream(input);
							  input.close();
							  connection.disconnect();
							  bitmap_load.add(bitmap);
						} catch (MalformedURLException e) {
							e.printStackTrace();
							bitmap_load.add(null);
						} catch (IOException e) {
							e.printStackTrace();
							bitmap_load.add(null);
						}

					}
					else {
						  // A local cover is decoded from its file and passed through
						  // Utilities.getResizedBitmap with 600.
						  BitmapFactory.Options bmOptions = new BitmapFactory.Options();
						  bitmap = Utilities.getResizedBitmap(BitmapFactory.decodeFile(front_cover,bmOptions),600);
						  bitmap_load.add(bitmap); 	
					}
				}
				
				
				if(!front_cover1.equals("")) {
					if (front_cover1.contains("http")) {
						try {
							  URL url = new URL(front_cover1);
							  HttpURLConnection connection = (HttpURLConnection) url.openConnection();
							  connection.setDoInput(true);
						      connection.connect();
							  InputStream input = connection.getInputStream();
							  bitmap = BitmapFactory.decodeStream(input);
							  input.close();
							  connection.disconnect();
							  bitmap_load.add(bitmap);
						} catch (MalformedURLException e) {
							e.printStackTrace();
							bitmap_load.add(null);
						} catch (IOException e) {
							e.printStackTrace();
							bitmap_load.add(null);
						}

					}
					else {
						  BitmapFactory.Options bmOptions = new BitmapFactory.Options();
						  bitmap = Utilities.getResizedBitmap(BitmapFactory.decodeFile(front_cover1,bmOptions),600);
						  bitmap_load.add(bitmap); 	
					}
				}
				
				if(!front_cover2.equals("")) {
					if (front_cover2.contains("http")) {
						try {
							  URL url = new URL(front_cover2);
							  HttpURLConnection connection = (HttpURLConnection) url.openConnection();
							  connection.setDoInput(true);
						      connection.connect();
							  InputStream input = connection.getInputStream();
							  bitmap = BitmapFactory.decodeStream(input);
							  input.close();
							  connection.disconnect();
							  bitmap_load.add(bitmap);
						} catch (MalformedURLException e) {
							e.printStackTrace();
							bitmap_load.add(null);
						} catch (IOException e) {
							e.printStackTrace();
							bitmap_load.add(null);
						}

					}
					else {
						  BitmapFactory.Options bmOptions = new BitmapFactory.Options();
						  bitmap = Utilities.getResizedBitmap(BitmapFactory.decodeFile(front_cover2,bmOptions),600);
						  bitmap_load.add(bitmap); 	
					}
				}
				
				if(!front_cover3.equals("")) {
					if (front_cover3.contains("http")) {
						
							try {
							  URL url = new URL(front_cover3);
							  HttpURLConnection connection = (HttpURLConnection) url.openConnection();
							  connection.setDoInput(true);
						      connection.connect();
							  InputStream input = connection.getInputStream();
							  bitmap = BitmapFactory.decodeStream(input);
							  input.close();
							  connection.disconnect();
							  bitmap_load.add(bitmap);
							} catch (MalformedURLException e1) {
								e1.printStackTrace();
								bitmap_load.add(null);
							} catch (IOException e1) {
								e1.printStackTrace();
								bitmap_load.add(null);
							}

					}
					else {
						  BitmapFactory.Options bmOptions = new BitmapFactory.Options();
						  bitmap = Utilities.getResizedBitmap(BitmapFactory.decodeFile(front_cover3,bmOptions),600);
						  bitmap_load.add(bitmap); 	
					}
				}
				// Each page is looked up in the cache by URL or absolute path before loading, and
				// each newly loaded page is stored there, so a second preview of unchanged pages
				// needs no download.
				for (Picture multipleImage :picture_array) {
					if (!multipleImage.getIsFromFile()) {
						if (bitmaps.containsKey(multipleImage.getPictureURL())) {
							 bitmap = bitmaps.get(multipleImage.getPictureURL());
							 bitmap_load.add(bitmap);
						}
						else {
							    try {
									URL url = new URL(multipleImage.getPictureURL());
									HttpURLConnection connection = (HttpURLConnection) url.openConnection();
									connection.setDoInput(true);
							        connection.connect();
									InputStream input = connection.getInputStream();
									bitmap = BitmapFactory.decodeStream(input);
									input.close();
									connection.disconnect();
									bitmaps.put(multipleImage.getPictureURL(), bitmap);
									bitmap_load.add(bitmap);		
								} 
							    catch (MalformedURLException e1) {
									e1.printStackTrace();
								} 
							    catch (IOException e) {
									e.printStackTrace();
								}
						}
					}
					else {
					  if (multipleImage.getfile() != null) {
						  if (bitmaps.containsKey(multipleImage.getfile().getAbsolutePath())) {
							  bitmap = bitmaps.get(multipleImage.getfile().getAbsolutePath());
							  bitmap_load.add(bitmap);
						  }
						  else {
								  BitmapFactory.Options bmOptions = new BitmapFactory.Options();
								  try {
									   // Any exception while decoding a local page is swallowed
									   // and nothing is added for it, the same as for a failed
									   // download.
									   bitmap = Utilities.getResizedBitmap(BitmapFactory.decodeFile(multipleImage.getfile().getAbsolutePath(), bmOptions ),600);
									   bitmaps.put(multipleImage.getfile().getAbsolutePath(), bitmap);
									   bitmap_load.add(bitmap);
									 } catch (Exception e) {
								  }						  
							   }
						}
						   else {
							   bitmap_load.add(null);
						   }
					}
				}
											
				if(!back_cover.equals("")) {
					// The back cover is cached under its path like a page, so it is loaded once
					// for each path.
					if (bitmaps.containsKey(back_cover)) {
						bitmap_load.add(bitmaps.get(back_cover));
					}
					else if (back_cover.contains("http")) {
					
						try {
							  URL url = new URL(back_cover);
							  HttpURLConnection connection = (HttpURLConnection) url.openConnection();
							  connection.setDoInput(true);
						      connection.connect();
							  InputStream input = connection.getInputStream();
							  bitmap = BitmapFactory.decodeStream(input);
							  input.close();
							  connection.disconnect();
							  if (!bitmaps.containsKey(back_cover)) {
								  bitmaps.put(back_cover, bitmap);
							  }
							  bitmap_load.add(bitmap);
						} catch (MalformedURLException e) {
							e.printStackTrace();
							bitmap_load.add(null);
						} catch (IOException e) {
							e.printStackTrace();
							bitmap_load.add(null);
						}

					}
					else {
						  BitmapFactory.Options bmOptions = new BitmapFactory.Options();
						  bitmap = Utilities.getResizedBitmap(BitmapFactory.decodeFile(back_cover, bmOptions),600);
						  if (!bitmaps.containsKey(back_cover)) {
							  bitmaps.put(back_cover, bitmap);
						  }
						  bitmap_load.add(bitmap);
					}
				}
			}
			return bitmap_load;
		}

		
		@Override
		protected void onPostExecute(ArrayList<Bitmap> bitmap_ref) {
			super.onPostExecute(bitmap_ref);
			// Here bitmaps is the activity field. onDestroy sets it to null, so a task that
			// finishes after the activity is gone neither opens a screen nor builds an order.
			if (bitmaps == null) {
				return;
			}
			PhotoBookComplete(bitmap_ref);
		}

		
	}
	
	/**
	 * Draws onto a 512 by 512 ARGB canvas. The frame resource is stretched from -40 to 562 when
	 * isleft is set and to 552 otherwise, so it overhangs the edges. The photo fills 50 to 450, a
	 * 400-pixel square, and the text is drawn in black at size 20 with its baseline at (20, 250).
	 * Any exception is swallowed, so the result may be blank or partly drawn, or null if the
	 * bitmap could not be created.
	 */
	public Bitmap marge2Bitmap(int drawable_id,Bitmap bitmap_phot0,boolean isleft,String text) {
		Bitmap merged_Bitmap = null;
		try {
				
				merged_Bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(merged_Bitmap);
				Resources res = getResources();
				Bitmap bitmap_frame = BitmapFactory.decodeResource(res, drawable_id);
				Drawable drawable_frame = new BitmapDrawable(bitmap_frame);
				Drawable drawable_image = new BitmapDrawable(bitmap_phot0);
				if (isleft) {
					drawable_frame.setBounds(-40, -40, 562, 562);
					drawable_image.setBounds(50, 50, 450, 450);
					drawable_frame.draw(c);
					drawable_image.draw(c);
					Paint paint = new Paint();
					paint.setTextSize(20);
					paint.setColor(Color.BLACK);
			        c.drawText(String.valueOf(text) ,20, 250, paint);
			        
				}
				else {
					drawable_frame.setBounds(-40, -40, 552, 552);
					drawable_image.setBounds(50, 50, 450, 450);
			        drawable_frame.draw(c);
			        drawable_image.draw(c);
			        Paint paint = new Paint();
			        paint.setTextSize(20);
			        paint.setColor(Color.BLACK);
			        c.drawText(String.valueOf(text) ,20, 250, paint);
				}
			} catch (Exception e) {
			}
		return merged_Bitmap;
	}			
	
	/**
	 * Opens the editor on the given path or URL with request code 1, at 5 megapixels and quality
	 * 90. The output goes to a new file in the app's files directory, named by a random UUID, so
	 * an edited page gets a path that is not yet in the bitmap cache.
	 */
	private void imageEditingSetup( String _orignalImageUrl)
	{
		Uri imageUri = Uri.parse(_orignalImageUrl);
        Bitmap.CompressFormat extention = Bitmap.CompressFormat.JPEG;
        String ext = ".jpg" ;
        // Matches .png anywhere in the string, not only at the end; every other input is written
        // as JPEG.
        if (_orignalImageUrl.contains(".png")) {
        	extention = Bitmap.CompressFormat.PNG;
            ext = ".png" ;	
        }
        String pic_name = UUID.randomUUID().toString();
		Intent imageEditorIntent = new AdobeImageIntent.Builder(this)
		.setData(imageUri)
		.withOutput(Uri.parse("file://" + getFilesDir() + "/"+ pic_name+ ext))
		.withOutputFormat(extention)
		.withOutputSize(MegaPixels.Mp5)
		.withOutputQuality(90)
		.build();
		startActivityForResult( imageEditorIntent, 1);
	}
	
	/**
	 * Same as imageEditingSetup, except that the output is always PNG.
	 */
	private void imageEditingSetupForTransparet( String imageUrlTransparent)
	{
		Uri imageUri = Uri.parse(imageUrlTransparent);
		String pic_name = UUID.randomUUID().toString();
		Intent imageEditorIntent = new AdobeImageIntent.Builder(this)
		.setData(imageUri)
		.withOutput(Uri.parse("file://" + getFilesDir() + "/"+ pic_name+ ".png"))
		.withOutputFormat(Bitmap.CompressFormat.PNG)
		.withOutputSize(MegaPixels.Mp5)
		.withOutputQuality(90)
		.build();
		startActivityForResult( imageEditorIntent, 1);
	}	
	
	/**
	 * Handles results by request code: 1 from the image editor, 100 for pages to insert, 101 for a
	 * slot action, 102 for four front covers and 103 for the back cover. Only RESULT_OK results
	 * are handled, and each one marks the book as changed so the next preview reloads.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Reset on every result, successful or not.
		SelectPhotoWithResultActivity.isSelectAllPhotos = false;
		String path = null;
        if (resultCode == RESULT_OK) {
        	isChangeInBook = true;
            switch (requestCode) {
                case 1:
                	// Slot current_idx takes the edited file as both image and thumbnail. The
                	// Picture is changed in place, so the same object in pictures changes too.
                	Uri editedImageUri = data.getData();
                	String _orignalImageUrl = editedImageUri.getPath();
                	Picture picture = picture_array.get( current_idx);
                	picture.setIsFromFile(true);
                	picture.setFile(new File( _orignalImageUrl));
                	picture.setThumbnil_File(new File( _orignalImageUrl));
                	picture_array.set( current_idx, picture);
                	photoBookListviewAdapter.notifyDataSetChanged();
                    break;
                case 100:
                	int index = 0;
                    // The starting slot, which defaults to 0 when pic_index is absent.
                    if ( data.hasExtra("pic_index") ) {
                    	index = data.getExtras().getInt("pic_index");  
                    }
                	if ( data.hasExtra("pictures") ) {
                    	String[] pics = data.getExtras().getStringArray("pictures");
                    	String[] thumbnil_picture = data.getExtras().getStringArray("thumbnil_picture");
                    	for (int i = 0; i < pics.length; ++i) {
                        	path = pics[i];
                        	String path_thumb = thumbnil_picture[i];
                        	Picture picture2 = new Picture();
                        	// Paths containing http in any letter case become URL pictures; other
                        	// paths become file pictures with the matching thumbnail path.
                        	if ( path.toLowerCase().contains("http")) {
                            	picture2.setIsFromFile(false);
                        		picture2.setPictureURL(path);
                        	}
                        	else {
                        		picture2.setIsFromFile(true);
                            	picture2.setFile(new File(path));
                            	picture2.setThumbnil_File(new File(path_thumb));
                        	}
                        	// Fills consecutive slots starting at pic_index and drops paths past
                        	// the end. With 36 slots, pic_index 34 and three paths, slots 34 and
                        	// 35 are set, the third path is dropped and the remaining count falls
                        	// by one for each of those slots that was empty. thumbnil_picture must
                        	// be at least as long as pictures.
                        	if (index < picture_array.size()) {
                        		Picture old_picture = picture_array.get(index);
                        		if (old_picture.getIsFromFile() && old_picture.getfile() == null) {
                        			total_remain_photo_size = total_remain_photo_size - 1;
                        		}
                        		picture_array.set( index, picture2);
                        		index = index + 1;
                        		
                        	}
                    	}
                	}
                	photoBookListviewAdapter.notifyDataSetChanged();
                    break;
                case 101:
                	index = 0;
                    if ( data.hasExtra("pic_index") ) {
                    	index = data.getExtras().getInt("pic_index");  
                    }
                    String option = "";
                    if ( data.hasExtra("SelectedOption") ) {
                    	option = data.getExtras().getString("SelectedOption"); 
                    }
                    // Delete turns the slot into an empty file picture and adds one to the free
                    // count.
                    if (option.contains("Delete")) {
                     	Picture picture2 = new Picture();
                    	picture2.setIsFromFile(true);
                    	picture2.setFile(null);
                    	picture_array.set( index, picture2);
                		total_remain_photo_size = total_remain_photo_size + 1;
                    	
                    }
                    
                    else if (option.contains("Edit")) {
                    	// Edit remembers the slot for the editor result. An empty slot opens the
                    	// editor on a transparent image in the app's private print folder.
                    	current_idx = index; 
                    	String imageUrl = "";
            			Picture picture1 = picture_array.get(current_idx);
            			if (picture1.getIsFromFile()) {
            				if (picture1.getfile() != null) {
            					imageUrl = picture1.getfile().getPath();	
            				}
            				else {
            					imageUrl = "/data/data/com.garsanor.dropp/app_print/transparentimageforprint.png";
            				}
            			} else {
            				imageUrl = picture1.getPictureURL();
            			}
            			imageEditingSetup(imageUrl);
                    }
                    	
                	photoBookListviewAdapter.notifyDataSetChanged();
                    break;
                case 102:
                	if ( data.hasExtra("pictures") ) {
                    	String[] pics = data.getExtras().getStringArray("pictures");
                    	if (pics != null) {
                    		// The covers change only when exactly four paths come back; any other
                    		// count leaves them as they were.
                    		if (pics.length == 4) {
                    			front_cover = pics[0];
                    			front_cover1 = pics[1]; 
                    			front_cover2 = pics[2];
                    			front_cover3 = pics[3];
                    		}
                    	}
                	}
                	photoBookListviewAdapter.notifyDataSetChanged();
                    break;
                case 103:
                	if ( data.hasExtra("pictures") ) {
                    	String[] pics = data.getExtras().getStringArray("pictures");
                    	if (pics != null) {
                    		// Only the first path is used as the back cover.
                    		if (pics.length > 0) {
                    			back_cover = pics[0];
                    		}
                    	}
                	}
                	photoBookListviewAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
	}
	
	/**
	 * Builds the receiver that onResume registers for the EditedImage action. An intent with
	 * pic_id opens the editor on that slot, choosing the path as an Edit result does; without
	 * pic_id it only marks the book as changed.
	 */
	public void setBroadCast() {
		mRegistrationBroadcastReceiver = new BroadcastReceiver(){
		    @Override
		    public void onReceive(Context context, Intent intent) {
		    	isChangeInBook = true;
		    	String imageUrl = "";
		        int pic_Id = intent.getIntExtra("pic_id",-1);
		        if (pic_Id != -1) {
		        	current_idx = pic_Id;
		        	Picture picture = picture_array.get(current_idx);
					if (picture.getIsFromFile()) {
						if (picture.getfile() != null) {
							imageUrl = picture.getfile().getPath();	
						}
						else {
							imageUrl = "/data/data/com.garsanor.dropp/app_print/transparentimageforprint.png";
						}
					} else {
						imageUrl = picture.getPictureURL();
					}
		        	imageEditingSetup(imageUrl);
		        }
		    	 
		    }
		};
	}
	
	@Override
	public void onDestroy()
	{
		
		// Recycles the cached bitmaps and then the bitmaps held in the preview screen's static
		// fields.
		for( Bitmap bitmap : bitmaps.values())
		{
			if(bitmap != null)
			{
				bitmap.recycle();
			}
		}
		bitmaps.clear();
		// A null cache tells a running loading task that the activity is gone.
		bitmaps = null;
		
		if(PhotoShopPhotoBookPreviewActivity.orignal_image != null)
		{
			for( Bitmap bitmap : PhotoShopPhotoBookPreviewActivity.orignal_image)
			{
				if(bitmap != null)
				{
					bitmap.recycle();
				}
			}
			
			// Clearing a sublist view also removes its items from the list it was cut from.
			PhotoShopPhotoBookPreviewActivity.orignal_image.clear();
		}
		
		if(PhotoShopPhotoBookPreviewActivity.img_front_cover != null)
		{
			PhotoShopPhotoBookPreviewActivity.img_front_cover.recycle();
			PhotoShopPhotoBookPreviewActivity.img_front_cover = null;
		}
		
		
		if(PhotoShopPhotoBookPreviewActivity.img_front_covers != null)
		{
			for( Bitmap bitmap : PhotoShopPhotoBookPreviewActivity.img_front_covers)
			{
				if(bitmap != null)
				{
					bitmap.recycle();
				}
			}
			
			PhotoShopPhotoBookPreviewActivity.img_front_covers.clear();
		}
		
		super.onDestroy();
	}
	
}
