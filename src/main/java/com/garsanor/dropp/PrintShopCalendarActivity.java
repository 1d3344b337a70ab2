/*
 * Builds a twelve-month photo calendar order. The static pictures list is copied into twelve month
 * slots in _multipleImage, which CalendarListAdapter shows. keyPostion and colorPostion pick a
 * size and a colour variant of merchandDetail, and that choice sets the template image, the price
 * and the points. Edited or newly picked photos come back through onActivityResult and replace the
 * slot at currentIndex. At checkout the list is scrolled until every slot has a reference bitmap,
 * then the slots and the chosen variant are handed to BillingInfoActivity through its static
 * fields.
 */
package com.garsanor.dropp;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adobe.creativesdk.aviary.AdobeImageIntent;
import com.adobe.creativesdk.aviary.internal.headless.utils.MegaPixels;
import com.garsanor.dropp.Adapter.AlbumsListAdapter;
import com.garsanor.dropp.Adapter.CalendarListAdapter;
import com.garsanor.dropp.Adapter.ColorGridAdapter;
import com.garsanor.dropp.Adapter.PictureGalleryGridAdapter;
import com.garsanor.dropp.Adapter.PictureIllustrationGridAdapter;
import com.garsanor.dropp.Adapter.PicturesGridAdapter;
import com.garsanor.dropp.Adapter.TemplateGridAdapter;
import com.garsanor.dropp.Model.Album;
import com.garsanor.dropp.Model.MerchandDetail;
import com.garsanor.dropp.Model.MultipleImage;
import com.garsanor.dropp.Model.Picture;
import com.garsanor.dropp.Model.User;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.ortiz.touch.TouchImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lucasr.twowayview.TwoWayView;

/**
 * UI callbacks share screen state through instance fields. The static fields (pictures,
 * currentIndex, merchandDetail, merchantType, isPortrait) are shared with other screens, so
 * pictures must already be assigned, and non-null, before this activity is created.
 */
public class PrintShopCalendarActivity extends BaseActivity {
	Button btn_size, btn_color, btn_gallary, btn_illustration,btnCheckout;
	RelativeLayout rl_gridview_color,rl_gridview_size,rl_quantity;
	TwoWayView gridview_size, gridview_color,gridview_illistration;
	LinearLayout llListviewShow,llgridviewShow;
	ListView listviewCalender,albumsListView;
	CalendarListAdapter calendarListAdapter;
	/**
	 * Open flags for the bottom panels. Back handling reads them to decide whether a press closes
	 * a panel or leaves the screen.
	 */
	boolean isMyAlbumOpen = false;
	boolean isMyCollectionOpen = false;
	boolean isGalleryOpen = false;
	boolean isIllustrationsOpen = false;
	/**
	 * Overwritten in onCreate from merchandDetail, then passed to every CalendarListAdapter and
	 * TemplateGridAdapter built here.
	 */
	public static boolean isPortrait = true;
	int height = 0;
	int width = 0;
	Bitmap ori_image;

	// Add loaders
	public Utilities utility;
	private AlbumsListAdapter albumArrayAdapter;
	public User currentUser;
	private List<Album> albums = new ArrayList<Album>();
	Album selectedAlbum;
	TouchImageView img_selected;
	ImageView img_bottom_1, img_bottom_2, img_bottom_3, img_bottom_4,img_template;
	/**
	 * Starts at 1. btnQuantityMinusClick never lets it go below 1, and the quantity buttons
	 * multiply price and points by it.
	 */
	int quantity = 1;
	TextView txt_quantity_count,Title,txt_points,txt_price;
	/**
	 * Loaded in onCreate. It is passed on to the detail and billing screens by assigning their own
	 * static fields, not through intent extras.
	 */
	public static MerchandDetail merchandDetail;
	/**
	 * Index into merchandDetail.getSizesWithDetailKey(). colorPostion indexes that size's
	 * getSizesWithDetail(), so colorPostion is valid only for the current keyPostion.
	 */
	int keyPostion = 0;
	int colorPostion = 0;
	public static int merchantType;

	/**
	 * Snapshot of the rl_custom_image layout taken in AsyncTaskLoadImage and sent as the single
	 * reference image.
	 */
	Bitmap customImageBitMap;



	// -------------- Gallery Gridview ---------------
	public static int currentIndex;
	List<File> _gallerypictures = new ArrayList<File>();
	GridView gridviewpictures;
	PictureGalleryGridAdapter pictureGalleryGridAdapter;
	TextView txt_gallery,txt_illustrations,txt_myalbum,txt_mycollection;
	LinearLayout llbotbar;
	/**
	 * Path or URL of the single image being worked on. A non-empty value makes EditedImage open it
	 * in the editor, and a finished edit replaces it with the editor's output path.
	 */
	String _orignalImageUrl = "";
	boolean isFromUrl =  false;
	boolean _isColorSelected = false;
	boolean _isSizeSelected = false;
	boolean _isImageSelected = false;
	boolean isLoading = false;
	/**
	 * Source photos for the calendar. onCreate turns each one into a slot in order, and slot i
	 * keeps index i.
	 */
	public static ArrayList<Picture> pictures;
	/**
	 * One entry per month, index-aligned with months. An entry whose photo path is null is an
	 * empty slot that blocks checkout in btnNextClick.
	 */
	ArrayList<MultipleImage> _multipleImage = new ArrayList<MultipleImage>();
	String months[] = {"January", "February", "March","April", "May","June", "July", "August", "September", "October", "November", "December"};

	/**
	 * Values passed to setBottomButton by the panel handlers. None is passed before opening
	 * another panel and when closing.
	 */
	public enum BottomBar{
		None,
		MyAlbum,
		MyCollection,
		Gallery,
		Illustrations
	}

	PictureIllustrationGridAdapter pictureIllustrationGridAdapter;

	// ---------------------------------------------

	PicturesGridAdapter picturesGridAdapter;
	/**
	 * Filled by divideImages and cleared at the start of each call.
	 */
	ArrayList<Bitmap> bitmapIn3Part = new ArrayList<Bitmap>();


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_customize_print_shop_calendar);
		utility = new Utilities();

		// User, product detail, merchant type and orientation are read once here. Every later
		// price, template and size lookup uses this merchandDetail.
		currentUser = User.getUser(this);
		merchandDetail = MerchandDetail.getMerchandDetail(this);
		merchantType = merchandDetail.getMerchantType();
		isPortrait = merchandDetail.isPortrait();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Screen size in pixels, kept in the height and width fields.
		height = displaymetrics.heightPixels;
		width = displaymetrics.widthPixels;

		listviewCalender = (ListView)findViewById(R.id.listviewCalender);

		// URL pictures store their URL with the URL flag true. File pictures store their absolute
		// path with it false. i is both the month slot and the running count.
		int i = 0;
		for (Picture pics : pictures) {
			if (!pics.getIsFromFile()) {
				_multipleImage.add(new MultipleImage(pics.getPictureURL(), true,i));
			}
			else {
				_multipleImage.add(new MultipleImage(pics.getfile().getAbsolutePath(), false,i));
			}
			i++;
		}
		// Empty slots pad the list to twelve. Example: 5 pictures fill slots 0 to 4 and slots 5 to
		// 11 get a null path. With 14 pictures no padding is added and the list holds 14 entries.
		for(int j = i; j < 12; j++){
			_multipleImage.add(new MultipleImage(null, false,j));
		}
		// The boolean before isPortrait is false while editing. btnCheckOutClick passes true when
		// it rebuilds the adapter for checkout.
		calendarListAdapter = new CalendarListAdapter(this, _multipleImage, this, merchandDetail, keyPostion, colorPostion, months, false, isPortrait);
		listviewCalender.setAdapter(calendarListAdapter);
		calendarListAdapter.notifyDataSetChanged();

		
		rl_gridview_color = (RelativeLayout) findViewById(R.id.rl_gridview_color);
		rl_gridview_size = (RelativeLayout) findViewById(R.id.rl_gridview_size);
		gridview_size = (TwoWayView) findViewById(R.id.gridview_size);
		gridview_color = (TwoWayView) findViewById(R.id.gridview_color);
		gridview_illistration = (TwoWayView) findViewById(R.id.gridview_illistration);
		btn_size = (Button) findViewById(R.id.btn_size);
		btn_color = (Button) findViewById(R.id.btn_color);
		btn_gallary = (Button) findViewById(R.id.btn_gallary);
		btn_illustration = (Button) findViewById(R.id.btn_illustration);
		btnCheckout = (Button) findViewById(R.id.btnCheckout);


		rl_quantity = (RelativeLayout) findViewById(R.id.rl_quantity);
		rl_quantity.setVisibility(View.GONE);



		Title = (TextView) findViewById(R.id.Title);
		txt_price = (TextView) findViewById(R.id.txt_price);
		txt_points = (TextView) findViewById(R.id.txt_points);
		txt_myalbum = (TextView) findViewById(R.id.txt_myalbum);
		txt_mycollection = (TextView) findViewById(R.id.txt_mycollection);
		txt_gallery = (TextView) findViewById(R.id.txt_gallery);;
		txt_illustrations = (TextView) findViewById(R.id.txt_illustrations);
		txt_quantity_count = (TextView) findViewById(R.id.txt_quantity_count);
		img_bottom_1 = (ImageView) findViewById(R.id.img_bottom_1);
		img_bottom_2 = (ImageView) findViewById(R.id.img_bottom_2);
		img_bottom_3 = (ImageView) findViewById(R.id.img_bottom_3);
		img_bottom_4 = (ImageView) findViewById(R.id.img_bottom_4);
		img_template = (ImageView) findViewById(R.id.img_template);
		img_selected = (TouchImageView) findViewById(R.id.img_selected);
		img_selected.setMinZoom(0.5f);

		llListviewShow = (LinearLayout) findViewById(R.id.llListviewShow);
		llgridviewShow = (LinearLayout) findViewById(R.id.llgridviewShow);
		llbotbar = (LinearLayout) findViewById(R.id.llbotbar);
		albumsListView = (ListView) findViewById(R.id.albumsListView);
		gridviewpictures = (GridView) findViewById(R.id.gridviewpictures);

		// Order matters. setColor builds its colour list from keyPostion, so keyPostion is
		// assigned before setColor(0). The colour is reset to 0 because the new size may have
		// fewer variants than the old colour index.
		gridview_size.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
					setSize(position);
					keyPostion = position;
					setColor(0);
					colorPostion = 0;
					// Shows the template of the new size's first variant. RGB_565 uses two bytes
					// per pixel instead of four, which halves the bitmap memory.
					Picasso.with(PrintShopCalendarActivity.this)
							.load(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getTemplate_image()).config(Bitmap.Config.RGB_565)
							.placeholder(R.drawable.placeholderimage)
							.into(img_template);
					// CalendarListAdapter takes the size and colour indexes at construction, so a
					// new adapter is needed for the rows to reflect the change.
					calendarListAdapter = new CalendarListAdapter(PrintShopCalendarActivity.this, _multipleImage, PrintShopCalendarActivity.this, merchandDetail, keyPostion, colorPostion, months, false, isPortrait);
					listviewCalender.setAdapter(calendarListAdapter);
					calendarListAdapter.notifyDataSetChanged();
					// Points are parsed as a number and grouped, so "1500" becomes "1,500pts". The
					// price string is shown as-is after "MYR". Both are per-unit values here,
					// since quantity is not applied.
					DecimalFormat formatter = new DecimalFormat("#,###,###");
					String points = formatter.format(Double.parseDouble(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPoints()));
					txt_price.setText("MYR" + merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPrice());
					txt_points.setText(points+"pts");
			}
		});


		// Only the colour changes here. keyPostion stays, and the template, adapter, price and
		// points are refreshed for the same size with the new variant.
		gridview_color.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
				setColor(position);
				colorPostion = position;

				Picasso.with(PrintShopCalendarActivity.this)
						.load(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getTemplate_image()).config(Bitmap.Config.RGB_565)
						.placeholder(R.drawable.placeholderimage)
						.into(img_template);
				DecimalFormat formatter = new DecimalFormat("#,###,###");
				String points = formatter.format(Double.parseDouble(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPoints()));
				calendarListAdapter = new CalendarListAdapter(PrintShopCalendarActivity.this, _multipleImage, PrintShopCalendarActivity.this, merchandDetail, keyPostion, colorPostion, months, false, isPortrait);
				listviewCalender.setAdapter(calendarListAdapter);
				calendarListAdapter.notifyDataSetChanged();
				txt_price.setText("MYR" + merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPrice());
				txt_points.setText(points+"pts");
			}
		});

		// Starts on the first size and first variant. This needs at least one size with at least
		// one variant, or the get(0) lookups throw.
		setSize(0);
		setColor(0);

		DecimalFormat formatter = new DecimalFormat("#,###,###");
		String points = formatter.format(Double.parseDouble(merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getPoints()));
		txt_price.setText("MYR" + merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getPrice());
		txt_points.setText(points+"pts");


		// Puzzle and GlassClock overlay a bundled drawable instead of a server template. The
		// drawable gets img_selected's layout params so both views cover the same area, and the
		// partial alpha on the photo lets the pattern show through. GlassClock also limits zoom to
		// between 0.5 and 0.9.
		if (merchantType == Utilities.MerchantType.Puzzle.ordinal()) {
			img_template.setImageResource(R.drawable.puzzlepattern);
			img_selected.setAlpha(0.8f);
			img_template.setLayoutParams(img_selected.getLayoutParams());
		} else if (merchantType == Utilities.MerchantType.GlassClock.ordinal()) {
			img_template.setImageResource(R.drawable.clocktimertemplate);
			img_selected.setAlpha(0.9f);
			img_template.setLayoutParams(img_selected.getLayoutParams());
			img_selected.setMinZoom(0.5f);
			img_selected.setMaxZoom(0.9f);
		} else {
			Picasso.with(this)
					.load(merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getTemplate_image()).config(Bitmap.Config.RGB_565)
					.placeholder(R.drawable.placeholderimage)
					.into(img_template);
		}

		// MyAlbum Setup
		albumArrayAdapter = new AlbumsListAdapter(this, albums, this);
		albumsListView.setAdapter(albumArrayAdapter);

		// A tap only records selectedAlbum and opens nothing.
		albumsListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedAlbum = albums.get(position);
			}
		} );

		// One-shot handoff from another screen. The photo is shown, kept as _orignalImageUrl, and
		// then cleared so a later creation of this screen does not pick it up again. All three
		// selection flags are set because a photo now exists.
		if(Global.photoToPrint != null){
			String imageUrl= Global.photoToPrint;
			_orignalImageUrl = imageUrl;
			Picasso.with(this).load(imageUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.new_placeholder_printshop).into(img_selected);
			Global.photoToPrint = null;
			_isImageSelected = true;
			_isColorSelected = true;
			_isSizeSelected = true;
		}

		// Opens the size panel by default. The view argument is not read, so null is accepted.
		btnSizeClick(null);

	}

	// method to divide Image in 3 parts
	private void divideImages(boolean b, String path) {
		bitmapIn3Part.clear();
		Bitmap b2 = null;
		if(b) {
			HttpURLConnection connection = null;
			InputStream input = null;
			try {
				URL url = new URL(path);
				connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.connect();
				input = connection.getInputStream();
				b2 = BitmapFactory.decodeStream(input);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				Utilities.closeConnection(input, connection);
			}
		}else {
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			bmOptions.inSampleSize = 2;
			b2 = BitmapFactory.decodeFile(path, bmOptions);
		}

		int width = b2.getWidth();
		int height = b2.getHeight();

		int pixelByCol = (width/3);
		int pixelByRow = (height/1);

		// The outer loop runs once because there is a single row, so starty is always 0.
		for(int i=0; i<1; i++) {
			for (int j = 0; j < 3; j++) {
				int startx = (pixelByCol * j);
				int starty = (pixelByRow * i);
				Bitmap b1 = Bitmap.createBitmap(b2, startx, starty, pixelByCol, pixelByRow);
				bitmapIn3Part.add(b1);
			}
		}
	}

	/**
	 * Lists the colour of every variant of size keyPostion, in variant order, so keyPostion must
	 * already hold the size being shown. position is only the highlighted entry and is not checked
	 * against the list length.
	 */
	public void setColor(int position) {
		final ArrayList<String> colors = new ArrayList<>();

		for (int i = 0; i < merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().size(); i++) {
			colors.add(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(i).getColor());
		}

		_isColorSelected = true;
		// runOnUiThread runs the block at once when already on the UI thread and otherwise queues
		// it. The scroll is posted again so it runs after the new adapter has been laid out.
		runOnUiThread(new Runnable() {
			public void run() {
				// This gets executed on the UI thread so it can safely modify Views

				ColorGridAdapter colorGridAdapter = new ColorGridAdapter(PrintShopCalendarActivity.this, colors,position);
				gridview_color.setAdapter(colorGridAdapter);

				gridview_color.post(new Runnable() {
					@Override
					public void run() {
						gridview_color.smoothScrollToPosition(position);
					}
				});

			}
		});

	}

	/**
	 * Each size is shown by its first variant's template image, so a thumbnail never changes with
	 * colour. position marks the highlighted size, and isPortrait is passed for the thumbnail
	 * shape.
	 */
	public void setSize(final int position) {
		final ArrayList<String> templateImages = new ArrayList<>();

		for (int i = 0; i < merchandDetail.getSizesWithDetailKey().size(); i++) {
			templateImages.add(merchandDetail.getSizesWithDetailKey().get(i).getSizesWithDetail().get(0).getTemplate_image());
		}
		_isSizeSelected = true;
		runOnUiThread(new Runnable() {
			public void run() {
				// This gets executed on the UI thread so it can safely modify Views
				TemplateGridAdapter templateGridAdapter = new TemplateGridAdapter(PrintShopCalendarActivity.this, templateImages,position,isPortrait);
				gridview_size.setAdapter(templateGridAdapter);

				// Posting defers the scroll until after the adapter swap is laid out. Without it
				// the scroll can target rows that do not exist yet.
				gridview_size.post(new Runnable() {
					@Override
					public void run() {
						gridview_size.smoothScrollToPosition(position);
					}
				});
			}
		});
	}

	/**
	 * Both fields are set in onCreate, so this rebuilds the adapter on every resume, including the
	 * first. Because onActivityResult is delivered before onResume, slots replaced by the editor
	 * or picker are drawn with the current size and colour.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (calendarListAdapter != null && listviewCalender != null) {
			calendarListAdapter = new CalendarListAdapter(this, _multipleImage, this, merchandDetail, keyPostion, colorPostion, months, false, isPortrait);
			listviewCalender.setAdapter(calendarListAdapter);
			calendarListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_album_detail, menu);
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

	/**
	 * Back closes things in a fixed order: an open bottom panel first, then the quantity panel
	 * (bringing the checkout button back), and only then the screen. goBack repeats this logic and
	 * adds a click sound.
	 */
	@Override
	public void onBackPressed() {
		if( isGalleryOpen || isMyCollectionOpen || isMyAlbumOpen || isIllustrationsOpen){
			setBottomButton(BottomBar.None);
		}
		else if(rl_quantity.getVisibility() == View.VISIBLE){
			rl_quantity.setVisibility(View.GONE);
			btnCheckout.setVisibility(View.VISIBLE);
		}else {
			finish();
		}

	}

	public void goBack(View v) {
		Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);

		if( isGalleryOpen || isMyCollectionOpen || isMyAlbumOpen || isIllustrationsOpen){
			setBottomButton(BottomBar.None);
		}
		else if(rl_quantity.getVisibility() == View.VISIBLE){
			rl_quantity.setVisibility(View.GONE);
			btnCheckout.setVisibility(View.VISIBLE);
		}else {
			finish();
		}
	}

	/**
	 * Only undoes the quantity panel. When that panel is hidden the press does nothing.
	 */
	public void backtoCustomize(View v){
		if(rl_quantity.getVisibility() == View.VISIBLE){
			rl_quantity.setVisibility(View.GONE);
			btnCheckout.setVisibility(View.VISIBLE);
		}
	}
	public void setBottomButton(BottomBar bottomBar){
	}

	/**
	 * Each panel button toggles. If its panel is open it passes None; otherwise it passes None
	 * first and then its own panel, so opening one panel first closes any other.
	 */
	public void btnMyAlbumClick(View v){
		if(isMyAlbumOpen) {
			setBottomButton(BottomBar.None);
		}else{
			setBottomButton(BottomBar.None);
			setBottomButton(BottomBar.MyAlbum);
		}
	}

	public void btnMyCollectionClick(View v){
		if(isMyCollectionOpen) {
			setBottomButton(BottomBar.None);
		}else{
			setBottomButton(BottomBar.None);
			setBottomButton(BottomBar.MyCollection);
		}
	}

	public void btnGalleryClick(View v){
		if(isGalleryOpen) {
			setBottomButton(BottomBar.None);
		}else{
			setBottomButton(BottomBar.None);
			setBottomButton(BottomBar.Gallery);
		}
	}

	public void btnIllustrationsClick(View v){
		if(isIllustrationsOpen) {
			setBottomButton(BottomBar.None);
		}else{
			setBottomButton(BottomBar.None);
			setBottomButton(BottomBar.Illustrations);
		}
	}

	public void btnCloseBottomBar(View v){
		setBottomButton(BottomBar.None);
	}

	public void btnOpenPhotoClick(View v){
		setBottomButton(BottomBar.None);
		setBottomButton(BottomBar.Gallery);
	}
	/**
	 * Tab switch for the option strip. Only the illustration grid is made visible, and its button
	 * turns black while the others turn gray. INVISIBLE rather than GONE keeps the hidden grids'
	 * space, so the layout does not jump between tabs.
	 */
	public void btnIllustrationClick(View v) {
		gridview_size.setVisibility(View.INVISIBLE);
		rl_gridview_size.setVisibility(View.INVISIBLE);
		gridview_color.setVisibility(View.INVISIBLE);
		rl_gridview_color.setVisibility(View.INVISIBLE);
		gridview_illistration.setVisibility(View.VISIBLE);
		btn_size.setTextColor(getApplication().getResources().getColor(R.color.gray_text));
		btn_color.setTextColor(getApplication().getResources().getColor(R.color.gray_text));
		btn_gallary.setTextColor(getApplication().getResources().getColor(R.color.gray_text));
		btn_illustration.setTextColor(getApplication().getResources().getColor(R.color.black));
	}

	/**
	 * Same tab pattern for the size grid and its container. onCreate also calls it with null, so
	 * it must not depend on its view argument.
	 */
	public void btnSizeClick(View v) {
		gridview_size.setVisibility(View.VISIBLE);
		rl_gridview_size.setVisibility(View.VISIBLE);
		gridview_color.setVisibility(View.INVISIBLE);
		rl_gridview_color.setVisibility(View.INVISIBLE);
		gridview_illistration.setVisibility(View.INVISIBLE);
		btn_size.setTextColor(getApplication().getResources().getColor(R.color.black));
		btn_color.setTextColor(getApplication().getResources().getColor(R.color.gray_text));
		btn_gallary.setTextColor(getApplication().getResources().getColor(R.color.gray_text));
		btn_illustration.setTextColor(getApplication().getResources().getColor(R.color.gray_text));
		setBottomButton(BottomBar.None);
	}

	/**
	 * Same tab pattern for the colour grid. Sizes and colours are shown one at a time in the same
	 * area.
	 */
	public void btnColorClick(View v) {
		gridview_size.setVisibility(View.INVISIBLE);
		rl_gridview_size.setVisibility(View.INVISIBLE);
		gridview_color.setVisibility(View.VISIBLE);
		rl_gridview_color.setVisibility(View.VISIBLE);
		gridview_illistration.setVisibility(View.INVISIBLE);

		btn_size.setTextColor(getApplication().getResources().getColor(R.color.gray_text));
		btn_color.setTextColor(getApplication().getResources().getColor(R.color.black));
		btn_gallary.setTextColor(getApplication().getResources().getColor(R.color.gray_text));
		btn_illustration.setTextColor(getApplication().getResources().getColor(R.color.gray_text));
		setBottomButton(BottomBar.None);
	}

	/**
	 * Counts empty slots, meaning those with a null photo path. Any empty slot blocks checkout,
	 * and the toast reports how many are missing. Example: 9 of 12 filled gives "Please 3
	 * picture(s) to continue."
	 */
	public void btnNextClick(View v){
		Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
		_isImageSelected = true;
		int i = 0;
		for (MultipleImage multipleImage : _multipleImage) {
			if (multipleImage.getPhotoPath() == null) {
				_isImageSelected = false;
				i++;
			}
		}
		if (_isImageSelected) {
			btnCheckOutClick(null);
		} else {
			Toast.makeText(getApplicationContext(),"Please " + i + " picture(s) to continue.",Toast.LENGTH_LONG).show();
		}
	}

	public void btnQuantityClick(View v){
		setBottomButton(BottomBar.None);
	}

	/**
	 * No upper limit is applied. Both totals are recomputed from the per-unit values on each
	 * press, so no rounding builds up across presses.
	 */
	public void btnQuantityAddClick(View v){
		quantity++;
		txt_quantity_count.setText(Integer.toString(quantity));

		DecimalFormat formatter = new DecimalFormat("#,###,###");
		// Points are parsed as double and multiplied by quantity. Price is multiplied as a decimal
		// and keeps its own scale. Example: points "1500", price "45", quantity 3 give
		// "4,500pts" and "MYR135"; price "45.00" gives "MYR135.00".
		String points = formatter.format(Double.parseDouble(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPoints()) * quantity);
		BigDecimal price = new BigDecimal(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPrice()).multiply(BigDecimal.valueOf(quantity));
		txt_price.setText("MYR" + price);
		txt_points.setText(points+"pts");
	}

	/**
	 * At quantity 1 the press does nothing, and the totals keep their current text.
	 */
	public void btnQuantityMinusClick(View v){
		if(quantity > 1) {
			quantity--;
			txt_quantity_count.setText(Integer.toString(quantity));
			DecimalFormat formatter = new DecimalFormat("#,###,###");
			String points = formatter.format(Double.parseDouble(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPoints()) * quantity);
			BigDecimal price = new BigDecimal(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPrice()).multiply(BigDecimal.valueOf(quantity));
			txt_price.setText("MYR" + price);
			txt_points.setText(points+"pts");
		}
	}

	/**
	 * The detail screen gets the product through its static field, which must be set before
	 * startActivity.
	 */
	public void btnDetailClick(View v){
		Intent myIntent = new Intent(this, PrintShopItemDetailActivity.class);
		PrintShopItemDetailActivity.merchandDetail = merchandDetail;
		startActivity(myIntent);
	}

	public void btnEditedImage(View v){
		EditedImage();

	}
	/**
	 * A non-empty _orignalImageUrl is edited directly. Otherwise a fixed transparent PNG in the
	 * app's data directory is edited, if it exists. If neither applies, nothing happens.
	 */
	private void EditedImage(){
		if(_orignalImageUrl != null && !_orignalImageUrl.equals("")) {
			imageEditingSetup();
		}
		else{
			File file = new File("/data/data/com.garsanor.dropp/app_print/transparentimageforprint.png");
			if (file.exists() ) {
				String imageUrlTransparent = "/data/data/com.garsanor.dropp/app_print/transparentimageforprint.png";
				imageEditingSetupForTransparet(imageUrlTransparent);
			}
		}
	}
	/**
	 * Each nested thread only posts back to the UI thread, so the effect is two UI steps in
	 * sequence: show the loader, then switch to checkout. Every img_ref is cleared first, so
	 * loadReference waits for fresh references instead of finding old ones.
	 */
	public void btnCheckOutClick(View v) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (utility == null) {
							utility = new Utilities();
						}
						utility.addLoader(PrintShopCalendarActivity.this);
						new Thread(new Runnable() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										for (MultipleImage image: _multipleImage) {
											image.setImg_ref(null);
										}
										calendarListAdapter = new CalendarListAdapter(PrintShopCalendarActivity.this, _multipleImage, PrintShopCalendarActivity.this, merchandDetail, keyPostion, colorPostion, months, true, isPortrait);
										listviewCalender.setAdapter(calendarListAdapter);
										calendarListAdapter.notifyDataSetChanged();
										// isReset is cleared after loadReference is called. This
										// still takes effect in time because loadReference only
										// posts its check, which runs after this block returns.
										index = 0;
										loadReference();
										isReset = false;
									}
								});
							}
						}).start();
					}
				});
			}
		}).start();
	}

	/**
	 * index is the next slot loadReference checks for a reference bitmap. isReset is set by
	 * AsyncTaskLoadMultiImage.onPreExecute and makes any pending poll do nothing.
	 */
	int index = 0;
	boolean isReset = false;
	// Scrolls through the list until every item has its reference image, then starts the checkout
	private void loadReference() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Each poll starts a thread that posts one UI check and then schedules the
						// next, so waiting never blocks the UI thread. The loop ends when isReset
						// is set or all slots are done.
						if (!isReset) {
							// When the current slot has its reference, move on and scroll to the
							// next row so it gets drawn. Example with 12 slots: when slot 11 is
							// ready, index becomes 12, the loader is removed and the multi-image
							// task starts.
							if (index < _multipleImage.size() && _multipleImage.get(index).getImg_ref() != null) {
								index++;
								if (index < _multipleImage.size()) {
									listviewCalender.smoothScrollToPosition(index);
									loadReference();
								} else {
									if (utility != null) {
										utility.removeLoader();
									}
									new AsyncTaskLoadMultiImage().execute("");
								}
							} else {
								// Not ready yet: scroll one row past index, or to index itself on
								// the last slot, to bring the row on screen, then poll again.
								if (index + 1 < _multipleImage.size()) {
									listviewCalender.smoothScrollToPosition(index + 1);
								} else {
									listviewCalender.smoothScrollToPosition(index);
								}
								loadReference();
							}
						}
					}
				});

			}
		}).start();
	}

	/**
	 * Single-image checkout. It decodes _orignalImageUrl from the network when isFromUrl is true,
	 * otherwise from the file at full size, then sends the photo and a snapshot of the design to
	 * BillingInfoActivity.
	 */
	public class AsyncTaskLoadImage extends AsyncTask<String, String, Bitmap> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// utility is created lazily because every loader path needs it and it may not exist
			// yet.
			if (utility == null) {
				utility = new Utilities();
			}
			utility.addLoader(PrintShopCalendarActivity.this);
		}

		@Override
		protected Bitmap doInBackground(String ... params) {
			Bitmap bitmap = null;
			if(isFromUrl) {
				HttpURLConnection connection = null;
				InputStream input = null;
				try {
					URL url = new URL(_orignalImageUrl);
					connection = (HttpURLConnection) url.openConnection();
					connection.setDoInput(true);
					connection.connect();
					input = connection.getInputStream();
					bitmap = BitmapFactory.decodeStream(input);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					Utilities.closeConnection(input, connection);
				}
			}
			else {
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				bitmap = BitmapFactory.decodeFile(_orignalImageUrl, bmOptions);
			}
			return bitmap;

		}
		@Override
		protected void onPostExecute(Bitmap bitmap) {

			if (utility != null) {
				utility.removeLoader();
			}
			// A failed download or decode returns null. A toast is shown and billing is not
			// opened.
			if (bitmap == null) {
				Global.ShowToast("Oops, Please try again");
				return;
			}
			ori_image = bitmap;

			RelativeLayout rl_custom_image = (RelativeLayout) findViewById(R.id.rl_custom_image);
			rl_custom_image.setDrawingCacheEnabled(true);
			// The drawing cache is copied before caching is turned off, since turning it off
			// releases the cached bitmap.
			customImageBitMap = Bitmap.createBitmap(rl_custom_image.getDrawingCache());
			rl_custom_image.setDrawingCacheEnabled(false);

			ArrayList<Bitmap> orignal_image = new ArrayList<Bitmap>();
			orignal_image.add(ori_image);

			ArrayList<Bitmap> ref_image = new ArrayList<Bitmap>();
			ref_image.add(customImageBitMap);

			// The billing screen reads everything from static fields, so all of them are assigned
			// before startActivity. isMultipleItems false and merchandType -1 mark a single-item
			// order.
			Intent myIntent = new Intent(PrintShopCalendarActivity.this, BillingInfoActivity.class);
			BillingInfoActivity.merchandDetail = merchandDetail;
			BillingInfoActivity.pk = merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPk();
			BillingInfoActivity.ref_image = ref_image;
			BillingInfoActivity.orignal_image = orignal_image;
			BillingInfoActivity.name = merchandDetail.getName();
			BillingInfoActivity.quantity = quantity;
			BillingInfoActivity.price = merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPrice();
			BillingInfoActivity.points = merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPoints();
			BillingInfoActivity.color = merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getColor();
			BillingInfoActivity.size = merchandDetail.getSizesWithDetailKey().get(keyPostion).getKey();
			BillingInfoActivity.isMultipleItems = false;
			BillingInfoActivity.merchandType = -1;


			startActivity(myIntent);

		}
	}

	/**
	 * Multi-image checkout, started by loadReference once every slot has a reference. onPreExecute
	 * sets isReset to stop any queued polls. onPostExecute collects each slot's img_ref in slot
	 * order and ignores its own argument.
	 */
	public class AsyncTaskLoadMultiImage extends AsyncTask<String, String, ArrayList<Bitmap>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (utility == null) {
				utility = new Utilities();
			}
			utility.addLoader(PrintShopCalendarActivity.this);
			isReset = true;
		}

		@Override
		protected ArrayList<Bitmap> doInBackground(String... params) {
			return null;
		}
		@Override
		protected void onPostExecute(ArrayList<Bitmap> bitmap) {
			ArrayList<Bitmap> ref_image = new ArrayList<Bitmap>();
			for (MultipleImage multipleImage : _multipleImage) {
				ref_image.add(multipleImage.getImg_ref());
			}

			// One quantity of "1" per slot, so twelve slots give twelve "1" entries and the
			// overall quantity is 1.
			ArrayList<String> quantities = new ArrayList<String>();
			for (int i = 0; i < _multipleImage.size(); i++) {
				quantities.add(String.valueOf(1));
			}

			Intent myIntent = new Intent(PrintShopCalendarActivity.this, BillingInfoActivity.class);
			BillingInfoActivity.merchandDetail = merchandDetail;
			BillingInfoActivity.pk = merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPk();
			BillingInfoActivity.ref_image = ref_image;
			BillingInfoActivity.orignal_image = null;
			BillingInfoActivity.orignal_image_items = _multipleImage;
			BillingInfoActivity.name = merchandDetail.getName();
			BillingInfoActivity.quantity = 1;
			BillingInfoActivity.price = merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPrice();
			BillingInfoActivity.points = merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPoints();
			BillingInfoActivity.color = merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getColor();
			BillingInfoActivity.size = merchandDetail.getSizesWithDetailKey().get(keyPostion).getKey();
			// Marks the order as a calendar with one item per month. orignal_image is null here
			// because the photos travel as orignal_image_items.
			BillingInfoActivity.isMultipleItems = true; // multiple items
			BillingInfoActivity.quantity_for_multiple_items = quantities;
			BillingInfoActivity.merchandType = Utilities.MerchantType.Calendar.ordinal();

			startActivity(myIntent);
			if (utility != null) {
				utility.removeLoader();
			}
		}
	}

	/**
	 * When connected, this clears albums, fetches the user's albums as a JSON array and appends
	 * one Album per element before refreshing the list. The client uses ports 80 and 443, and
	 * PersistentCookieStore sends cookies kept from earlier requests.
	 */
	public void getlistOfMyAlbums() {
		if (Global.isConnected()) {
			albums.clear();
			AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
			PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
			client.setCookieStore(myCookieStore);
			client.setTimeout(Global.TIME_OUT);

			client.get("https://service.printshop.example/v2/album/?user_id="+currentUser.userId, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					if (utility == null) {
						utility = new Utilities();
					}
					utility.addLoader(PrintShopCalendarActivity.this);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {

					// If parsing fails partway, albums keeps the entries added before the error,
					// and the adapter is still notified.
					if (response != null) {
						String sResponse = new String(response);
						try {
							JSONArray mainObject = new JSONArray(sResponse);

							Map<File,Bitmap> map = new WeakHashMap<>();
							Map<String,Bitmap> cache = new WeakHashMap<>();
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
					// Failures are sorted by exception class and message. SSL errors, socket
					// timeouts and "timed out" messages give the weak-connection toast, an
					// "UnknownHostException" message gives the no-connection toast, and anything
					// else gives a generic retry toast. String.valueOf turns a null message into
					// "null", so the contains checks still run.
					if (e.getClass().getName().equals("javax.net.ssl.SSLException") || e.getClass().getName().equals("java.net.SocketTimeoutException") || String.valueOf(e.getLocalizedMessage()).contains("timed out")) {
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
		} else {
			Global.ShowToastNoInternet();
		}

	}

	/**
	 * Same flow as getlistOfMyAlbums, but for the shared collection without a user id. Results go
	 * into the same albums list and adapter, replacing any albums shown before.
	 */
	public void getlistOfContributedPictures() {
		if (Global.isConnected()) {
			albums.clear();
			AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
			PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
			client.setCookieStore(myCookieStore);
			client.setTimeout(Global.TIME_OUT);

			client.get("https://service.printshop.example/v2/album/collection/", new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					if (utility == null) {
						utility = new Utilities();
					}
					utility.addLoader(PrintShopCalendarActivity.this);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {

					if (response != null) {
						String sResponse = new String(response);
						try {
							JSONArray mainObject = new JSONArray(sResponse);

							Map<File,Bitmap> map = new WeakHashMap<>();
							Map<String,Bitmap> cache = new WeakHashMap<>();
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
					if (e.getClass().getName().equals("javax.net.ssl.SSLException") || e.getClass().getName().equals("java.net.SocketTimeoutException") || String.valueOf(e.getLocalizedMessage()).contains("timed out")) {
						Global.ShowToastWeakInternet();
					} else if (String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException")) {
						Global.ShowToastNoInternet();
					} else {
						Global.ShowToast("Oops, Please try again");
					}
				}

				@Override
				public void onFinish() {

					// utility is set in onStart, which runs before onFinish, so it is non-null
					// here.
					utility.removeLoader();

				}
			});
		} else {
			Global.ShowToastNoInternet();
		}

	}

	/**
	 * Reads the DATA column of every external image in MediaStore as a file path. Paths inside the
	 * app's own files directory are skipped. The rest are returned as Files in cursor order, and
	 * the cursor is closed after the loop.
	 */
	public ArrayList<File> getAllShownImagesPath() {
		ArrayList<File> listOfAllImages ;
		Uri uri;
		Cursor cursor;
		int column_index_data;
		listOfAllImages = new ArrayList<File>();
		String absolutePathOfImage = null;
		uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		String[] projection = { MediaStore.MediaColumns.DATA };

		cursor = getContentResolver().query(uri, projection, null, null, null);


		column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);


		while (cursor.moveToNext()) {

			absolutePathOfImage = cursor.getString(column_index_data);

			if(!absolutePathOfImage.contains("/data/data/com.garsanor.dropp/files/"))
				listOfAllImages.add(new File(absolutePathOfImage));
		}
		cursor.close();

		return listOfAllImages;
	}

	/**
	 * Walks the tree depth-first, so each subdirectory's images are placed where that subdirectory
	 * is met. Only names ending in ".png", ".jpg" or ".jpeg" are kept, and the match is
	 * case-sensitive, so ".JPG" is skipped.
	 */
	private List<File> getListFiles(File parentDir) {
		ArrayList<File> inFiles = new ArrayList<File>();
		File[] files = parentDir.listFiles();
		for (File file : files) {
			if (file.isDirectory()) {
				inFiles.addAll(getListFiles(file));
			} else {
				if(file.getName().endsWith(".png") || file.getName().endsWith(".jpg") || file.getName().endsWith(".jpeg")){
					inFiles.add(file);
				}
			}
		}
		return inFiles;
	}

 	
 	
	/**
	 * Positions img_selected over the printable area. The size and offset come from the first
	 * size's first variant, not from keyPostion or colorPostion, given as dp strings and
	 * multiplied by density. Example: w "200", y "30" at density 2 gives 400 px wide, and with the
	 * common 12 dp lift the top margin is 60 - 24 = 36 px. Non-numeric strings make parseInt
	 * throw.
	 */
	public void setSelectImage(){

		String w = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getWidth();
		String h = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getHeight();
		String x = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getX();
		String y = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getY();
		float scale = getResources().getDisplayMetrics().density;

		int i = (int)(120.0f * scale) + (25 * height);

		// Zoom is reset to 1 before any type-specific value. Mouse_Pad then sets 2.5, and the
		// other types keep 1.
		img_selected.setZoom(1f);

		if (merchantType == Utilities.MerchantType.T_Shirt.ordinal()) {
			img_selected.setZoom(1f);
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ((Integer.parseInt(w) * scale) ), (int) ((Integer.parseInt(h) * scale)));
			params.leftMargin = (int) ((Integer.parseInt(x) * scale));
			params.topMargin = (int) ((Integer.parseInt(y) * scale));
			img_selected.setLayoutParams(params);

		} else if (merchantType == Utilities.MerchantType.Canvas.ordinal()) {

			// Canvas checks the product name for "rectangle" first, then a density of exactly 2,
			// then a default. Example at density 2 with w "300": 600 - 244 = 356 px wide.
			if (merchandDetail.getName().toLowerCase().contains("rectangle")) {
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ((Integer.parseInt(w) * scale)), (int) ((Integer.parseInt(h) * scale)));
				params.leftMargin = (int) ((Integer.parseInt(x) * scale));
				params.topMargin = (int) ((Integer.parseInt(y) * scale) - (12.0f * scale));
				img_selected.setLayoutParams(params);
			} else if (scale == 2) {
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ((Integer.parseInt(w) * scale) - (122.0f * scale)), (int) ((Integer.parseInt(h) * scale) + (13.0f * scale)));
				params.leftMargin = (int) ((Integer.parseInt(x) * scale) - (12.0f * scale));
				params.topMargin = (int) ((Integer.parseInt(y) * scale) - (4.0f * scale));
				img_selected.setLayoutParams(params);
			}  else {
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ((Integer.parseInt(w) * scale) - (0.0f * scale)), (int) ((Integer.parseInt(h) * scale) + (0.0f * scale)));
				params.leftMargin = (int) ((Integer.parseInt(x) * scale) - (0.0f * scale));
				params.topMargin = (int) ((Integer.parseInt(y) * scale) - (14.0f * scale));
				img_selected.setLayoutParams(params);
			}


		} else if (merchantType == Utilities.MerchantType.Mouse_Pad.ordinal()) {

			// The mouse pad starts zoomed to 2.5 and uses an area 10 dp narrower and 5 dp shorter
			// than the template values.
			img_selected.setZoom(2.5f);
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ((Integer.parseInt(w) * scale) - (10.0f * scale)), (int) ((Integer.parseInt(h) * scale) - (5.0f * scale)));
			params.leftMargin = (int) ((Integer.parseInt(x) * scale) + (2.0f * scale));
			params.topMargin = (int) ((Integer.parseInt(y) * scale) - (10.0f * scale));
			img_selected.setLayoutParams(params);

		} else if (merchantType == Utilities.MerchantType.Mug.ordinal()) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ((Integer.parseInt(w) * scale)), (int) ((Integer.parseInt(h) * scale)));
			params.leftMargin = (int) ((Integer.parseInt(x)) * scale);
			params.topMargin = (int) ((Integer.parseInt(y) * scale) - (10.0f * scale));
			img_selected.setLayoutParams(params);

		} else if (merchantType == Utilities.MerchantType.Cushion.ordinal()) {

			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ((Integer.parseInt(w) * scale)), (int) ((Integer.parseInt(h) * scale)));
			params.leftMargin = (int) ((Integer.parseInt(x) * scale));
			params.topMargin = (int) ((Integer.parseInt(y) * scale) - (12.0f * scale));
			img_selected.setLayoutParams(params);
		} else if (merchantType == Utilities.MerchantType.CeramicTile.ordinal()) {

			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ((Integer.parseInt(w) * scale)), (int) ((Integer.parseInt(h) * scale)));
			params.leftMargin = (int) ((Integer.parseInt(x) * scale));
			params.topMargin = (int) ((Integer.parseInt(y) * scale) - (12.0f * scale));
			img_selected.setLayoutParams(params);
		} else if (merchantType == Utilities.MerchantType.Puzzle.ordinal()) {

			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ((Integer.parseInt(w) * scale)), (int) ((Integer.parseInt(h) * scale)));
			params.leftMargin = (int) ((Integer.parseInt(x) * scale));
			params.topMargin = (int) ((Integer.parseInt(y) * scale));
			img_selected.setLayoutParams(params);
		} else if (merchantType == Utilities.MerchantType.Phone.ordinal()) {

			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ((Integer.parseInt(w) * scale)), (int) ((Integer.parseInt(h) * scale)));
			params.leftMargin = (int) ((Integer.parseInt(x) * scale));
			params.topMargin = (int) ((Integer.parseInt(y) * scale) - (15.0f * scale));
			img_selected.setLayoutParams(params);
		} else if (merchantType == Utilities.MerchantType.Photo4RAND5R.ordinal()) {

			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ((Integer.parseInt(w) * scale)), (int) ((Integer.parseInt(h) * scale)));
			params.leftMargin = (int) ((Integer.parseInt(x) * scale));
			params.topMargin = (int) ((Integer.parseInt(y) * scale) - (12.0f * scale));
			img_selected.setLayoutParams(params);
		} else if (merchantType == Utilities.MerchantType.BabyRomper.ordinal()) {

			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ((Integer.parseInt(w) * scale)), (int) ((Integer.parseInt(h) * scale)));
			params.leftMargin = (int) ((Integer.parseInt(x) * scale));
			params.topMargin = (int) ((Integer.parseInt(y) * scale));
			img_selected.setLayoutParams(params);
		} else if (merchantType == Utilities.MerchantType.Caps.ordinal()) {

			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ((Integer.parseInt(w) * scale) + (20.0f * scale)), (int) ((Integer.parseInt(h) * scale)));
			params.leftMargin = (int) ((Integer.parseInt(x) * scale) - (10.0f * scale));
			params.topMargin = (int) ((Integer.parseInt(y) * scale) - (15.0f * scale));
			img_selected.setLayoutParams(params);
		} else if (merchantType == Utilities.MerchantType.MiniTee.ordinal()) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ((Integer.parseInt(w) * scale)), (int) ((Integer.parseInt(h) * scale)));
			params.leftMargin = (int) ((Integer.parseInt(x) * scale));
			params.topMargin = (int) ((Integer.parseInt(y) * scale));
			img_selected.setLayoutParams(params);
		}  else if (merchantType == Utilities.MerchantType.BabyNapkin.ordinal()) {

			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ((Integer.parseInt(w) * scale)), (int) ((Integer.parseInt(h) * scale)));
			params.leftMargin = (int) ((Integer.parseInt(x) * scale));
			params.topMargin = (int) ((Integer.parseInt(y) * scale) - (5.0f * scale));
			img_selected.setLayoutParams(params);

		} else if (merchantType == Utilities.MerchantType.PhotoPlate.ordinal()) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ((Integer.parseInt(w) * scale)), (int) ((Integer.parseInt(h) * scale)));
			params.leftMargin = (int) ((Integer.parseInt(x) * scale));
			params.topMargin = (int) ((Integer.parseInt(y) * scale) - (15.0f * scale));
			img_selected.setLayoutParams(params);
		}  else if (merchantType == Utilities.MerchantType.WovenBag.ordinal()) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ((Integer.parseInt(w) * scale)), (int) ((Integer.parseInt(h) * scale)));
			params.leftMargin = (int) ((Integer.parseInt(x) * scale));
			params.topMargin = (int) ((Integer.parseInt(y) * scale) - (15.0f * scale));
			img_selected.setLayoutParams(params);
		} else if (merchantType == Utilities.MerchantType.GlassClock.ordinal()) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ((Integer.parseInt(w) * scale)), (int) ((Integer.parseInt(h) * scale)));
			params.leftMargin = (int) ((Integer.parseInt(x) * scale));
			params.topMargin = (int) ((Integer.parseInt(y) * scale));
			img_selected.setLayoutParams(params);
		}  else if (merchantType == Utilities.MerchantType.MoneyBank.ordinal()) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ((Integer.parseInt(w) * scale)), (int) ((Integer.parseInt(h) * scale)));
			params.leftMargin = (int) ((Integer.parseInt(x) * scale));
			params.topMargin = (int) ((Integer.parseInt(y) * scale) - (15.0f * scale));
			img_selected.setLayoutParams(params);
		}  else if (merchantType == Utilities.MerchantType.SportFlask.ordinal()) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ((Integer.parseInt(w) * scale)), (int) ((Integer.parseInt(h) * scale)));
			params.leftMargin = (int) ((Integer.parseInt(x) * scale));
			params.topMargin = (int) ((Integer.parseInt(y) * scale));
			img_selected.setLayoutParams(params);
		} else if (merchantType == Utilities.MerchantType.KeyChain.ordinal()) {

			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ((Integer.parseInt(w) * scale)), (int) ((Integer.parseInt(h) * scale)));
			params.leftMargin = (int) ((Integer.parseInt(x) * scale));
			params.topMargin = (int) ((Integer.parseInt(y) * scale) - (5.0f * scale));
			img_selected.setLayoutParams(params);
		} else if (merchantType == Utilities.MerchantType.NameCardHolder.ordinal()) {

			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ((Integer.parseInt(w) * scale)), (int) ((Integer.parseInt(h) * scale)));
			params.leftMargin = (int) ((Integer.parseInt(x) * scale));
			params.topMargin = (int) ((Integer.parseInt(y) * scale) - (5.0f * scale));
			img_selected.setLayoutParams(params);
		}    else if (merchantType == Utilities.MerchantType.WoodenKeyChain.ordinal()) {

			// Wooden key chains are told apart by name, "round" before "square". A name with
			// neither keeps the template values unchanged.
			if (merchandDetail.getName().toLowerCase().contains("round")) {
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ((Integer.parseInt(w) * scale)), (int) ((Integer.parseInt(h) * scale)));
				params.leftMargin = (int) ((Integer.parseInt(x) * scale));
				params.topMargin = (int) ((Integer.parseInt(y) * scale) - (14.0f * scale));
				img_selected.setLayoutParams(params);
			} else if (merchandDetail.getName().toLowerCase().contains("square")) {
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ((Integer.parseInt(w) * scale)), (int) ((Integer.parseInt(h) * scale) - (20.0f * scale)));
				params.leftMargin = (int) ((Integer.parseInt(x) * scale));
				params.topMargin = (int) ((Integer.parseInt(y) * scale));
				img_selected.setLayoutParams(params);
			} else {
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ((Integer.parseInt(w) * scale)), (int) ((Integer.parseInt(h) * scale)));
				params.leftMargin = (int) ((Integer.parseInt(x) * scale));
				params.topMargin = (int) ((Integer.parseInt(y) * scale));
				img_selected.setLayoutParams(params);
			}

		}

	}

//*******************   Camera Editing   *******************//
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Picks PNG output when the source contains ".png", otherwise JPEG, and uses the matching file
	 * extension. Each edit writes to a new random-UUID file in the app's files directory, so
	 * earlier outputs are never overwritten.
	 */
	private void imageEditingSetup(){

		Uri imageUri = Uri.parse(_orignalImageUrl);

		Bitmap.CompressFormat extention = Bitmap.CompressFormat.JPEG;
		String ext = ".jpg";
		if(_orignalImageUrl.contains(".png")) {
			extention = Bitmap.CompressFormat.PNG;
			ext = ".png";
		}

		String pic_name = UUID.randomUUID().toString();
		// The editor writes a 5 megapixel image at quality 90 and is started with request code 101.
		Intent imageEditorIntent = new AdobeImageIntent.Builder(this).setData(imageUri).withOutput(Uri.parse("file://" + this.getFilesDir() + "/"+pic_name+ext)).withOutputFormat(extention).withOutputSize(MegaPixels.Mp5).withOutputQuality(90).build();
		startActivityForResult(imageEditorIntent, 101);
	}

	/**
	 * Always writes PNG, since JPEG cannot keep the transparent pixels of this source. It reuses
	 * request code 101, so the result takes the same path as a normal edit.
	 */
	private void imageEditingSetupForTransparet(String imageUrlTransparent){

		Uri imageUri = Uri.parse(imageUrlTransparent);


		String pic_name = UUID.randomUUID().toString();
		Intent imageEditorIntent = new AdobeImageIntent.Builder(this).setData(imageUri).withOutput(Uri.parse("file://" + this.getFilesDir() + "/"+pic_name+".png")).withOutputFormat(Bitmap.CompressFormat.PNG).withOutputSize(MegaPixels.Mp5).withOutputQuality(90).build();
		startActivityForResult(imageEditorIntent, 101);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled. A cancelled edit or pick leaves every slot unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				// An edited photo replaces slot currentIndex in _multipleImage, and in pictures
				// when pictures has that slot.
				// currentIndex must point at the slot that was being edited.
				case 101:
					final Uri editedImageUri =  data.getData();
					// The edited file's path becomes the current image, so a later edit starts
					// from the edited version.
					_orignalImageUrl = editedImageUri.getPath();
					if (currentIndex < pictures.size()) {
						Picture currentPicture = pictures.get(currentIndex);
						if (!currentPicture.getIsFromFile()) {
							currentPicture.setPictureURL(_orignalImageUrl);
						} else {
							currentPicture.setFile(new File(_orignalImageUrl));
						}
						pictures.set(currentIndex,currentPicture);
					}
					// The replacement slot takes its URL flag from isFromUrl, not from the old
					// slot, and zero height and width.
					MultipleImage multipleImage = new MultipleImage(_orignalImageUrl, isFromUrl, currentIndex);
					multipleImage.setImageHeight(0);
					multipleImage.setImageWidth(0);
					_multipleImage.set(currentIndex,multipleImage);
					calendarListAdapter.notifyDataSetChanged();
					break;
				case 103:
					// The picker returns a string array, and only its first entry is used. The
					// slot is updated in place: a path containing "http" is marked as a URL, and
					// zoom is reset to 1.0. A missing or empty array leaves the slot as it was,
					// but the list is still refreshed.
					if (data.hasExtra("pictures")) {
						String[] pics = data.getExtras().getStringArray("pictures");
						if (pics != null && pics.length > 0) {
							String img_path = pics[0];
							MultipleImage picture = _multipleImage.get(currentIndex);
							picture.setPhotoPath(img_path);
							picture.setImageHeight(0);
							picture.setImageWidth(0);
							picture.setCurrentZoomPostion(1.0f);
							if (img_path.contains("http")) {
								picture.setIsUrl(true);
							} else {
								picture.setIsUrl(false);
							}
							_multipleImage.set(currentIndex, picture);
						}
					}
					calendarListAdapter.notifyDataSetChanged();
					break;
			}
		}

	}
}
