/*
 * Lets a user design a printed merchandise item by placing one picture, or three pictures in
 * separate slots, over a product template, then choosing size, color and quantity and handing the
 * result to billing. onCreate reads the stored MerchandDetail, wires every view and listener, and
 * fetches the illustration strip. Picture lists come from asynchronous HTTP handlers, from the
 * device media store or from the image editor result. Grid clicks record each choice in
 * _orignalImageUrl or in the three-entry imagesPath, indexed by current_selected_index. Checkout
 * snapshots the composite view, then AsyncTaskLoadImage fetches the full pictures and passes
 * everything to BillingInfoActivity through its static fields.
 */
package com.garsanor.dropp;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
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
import com.garsanor.dropp.Adapter.ColorGridAdapter;
import com.garsanor.dropp.Adapter.PictureGalleryGridAdapter;
import com.garsanor.dropp.Adapter.PictureIllustrationGridAdapter;
import com.garsanor.dropp.Adapter.PicturesGridAdapter;
import com.garsanor.dropp.Adapter.PrintGalleryAdapter;
import com.garsanor.dropp.Adapter.SizeGridAdapter;
import com.garsanor.dropp.Model.Album;
import com.garsanor.dropp.Model.MerchandDetail;
import com.garsanor.dropp.Model.Picture;
import com.garsanor.dropp.Model.SizesWithDetail;
import com.garsanor.dropp.Model.SizesWithDetailKey;
import com.garsanor.dropp.Model.User;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.ortiz.touch.TouchImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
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
import org.lucasr.twowayview.TwoWayView;

/**
 * The grid click handlers, the arrow buttons and the checkout task share this activity's state.
 * keyPostion and colorPostion select the variant inside merchandDetail, current_selected_index
 * picks the slot or template page, and the open-panel flags decide which list a grid position
 * refers to.
 */
public class PrintShopCustomizeThreeImageProduct extends BaseActivity {

	/**
	 * Ordinal of Utilities.MerchantType for the current item, copied from merchandDetail in
	 * onCreate. It is compared against the Mug, SportFlask and KeyChain ordinals to choose layout
	 * and placeholders, and against Puzzle and GlassClock to choose a fixed overlay.
	 */
	public static  int merchantType = 0; 
	/**
	 * Loaded in onCreate, and later assigned to the static fields of PrintShopItemDetailActivity
	 * and BillingInfoActivity before those screens start.
	 */
	public static MerchandDetail merchandDetail;
	public Utilities utility;
	/**
	 * Which picture source panel is open at the bottom. None closes every panel and resets all
	 * four source flags and their highlights.
	 */
	public enum BottomBar {
		None, MyAlbum, MyCollection, Gallery, Illustrations
	} 
	/**
	 * Chooses between the single-picture layout and the three-slot layout. It is set from
	 * merchandDetail in onCreate and switched by btnOnePhotoOnClick and btnThreePhotoOnClick.
	 * Because it is static, its value stays with the class after the activity ends.
	 */
	public static boolean isThreeImage = false;
	public  User currentUser;

	/**
	 * Three vertical strips produced by either divideImages method. refreshSelectedImage and the
	 * single-picture arrow paths act only when this list is non-empty.
	 */
	ArrayList<Bitmap> bitmapIn3Part = new ArrayList<Bitmap>();
	
	ImageView img_select_bottom1, img_select_bottom2, img_select_bottom3;
	
	TwoWayView gridview_color	,gridview_illistration;
		
	GridView gridviewpictures;	
	
	/**
	 * llListviewShow holds the album list, llgridviewShow holds the picture grid and llbotbar is
	 * the frame of the source panel; setBottomButton toggles all three together.
	 */
	LinearLayout llListviewShow, llgridviewShow, llbotbar, ll_three_images;
		
	/**
	 * img_selected holds the single picture and img_selected1 to img_selected3 are the three
	 * slots. img_select_bottom is a second view of the single picture, and it is the view the
	 * no-argument divideImages renders and splits.
	 */
	TouchImageView img_selected,img_selected1,img_selected2,img_selected3, img_select_bottom;
	ImageView img_template, img_selected_broder;
	
	/**
	 * quantity starts at 1 and multiplies price and points. keyPostion indexes
	 * getSizesWithDetailKey(), and colorPostion indexes that size's getSizesWithDetail(), so
	 * colorPostion has to be reset whenever keyPostion changes.
	 */
	int quantity = 1, keyPostion = 0, colorPostion = 0;
	
	Button btnCheckout, btn_color, btn_size, btn_gallary, btn_illustration;
			
	TextView txt_price, txt_points, txt_myalbum, txt_mycollection,
			txt_gallery, txt_illustrations, txt_quantity_count;
	
	ImageView img_bottom_1, img_bottom_2, img_bottom_3, img_bottom_4;
	 	
	PicturesGridAdapter picturesGridAdapter; 
	PictureGalleryGridAdapter pictureGalleryGridAdapter;
	PictureIllustrationGridAdapter pictureIllustrationGridAdapter;
		
	/**
	 * Opening paths in setBottomButton are preceded by a call with None, so at most one of these
	 * is true after any call. The grid click handlers read them to decide whether a position
	 * indexes pictures or _gallerypictures.
	 */
	boolean isMyAlbumOpen = false, isMyCollectionOpen = false, isGalleryOpen = false,
			isIllustrationsOpen = false;
		
	ListView albumsListView;
	/**
	 * Template pages of the first size and color. It stays null when that variant has no images,
	 * and the arrow buttons index it with current_selected_index.
	 */
	String[] template_images;
	
	/**
	 * Screen size in pixels, filled in onCreate. width supplies the integer KeyChain layout factor
	 * width / 250.
	 */
	int height = 0, width = 0;
	TextView Title;
	RelativeLayout rl_quantity;
	 
	private List<Album> albums = new ArrayList<Album>();
	/**
	 * Shared list of remote pictures for albums, collections and illustrations. Each fetch clears
	 * it before refilling, so an adapter that must survive another fetch is given a copy instead.
	 */
	ArrayList<Picture> pictures;
	/**
	 * Copy of pictures made by setGridViewIllustrations for the horizontal strip. Clearing
	 * pictures for another source therefore leaves the strip and its click handler intact.
	 */
	ArrayList<Picture> illustrationPictures = new ArrayList<Picture>();
 
	/**
	 * Device images from the media store, in the same order the gallery grid shows them, so a grid
	 * position indexes this list directly.
	 */
	List<File> _gallerypictures = new ArrayList<File>();
	
	private AlbumsListAdapter albumArrayAdapter;
	/**
	 * Source of the single picture: a remote URL when isFromUrl is true, otherwise a local file
	 * path. An empty string means no picture yet; it blocks checkout in single-picture mode and
	 * makes EditedImage fall back to the transparent file.
	 */
	String _orignalImageUrl = "";
	boolean isFromUrl = false;
	
	LinearLayout ll_3_images;
	Button btn_single_image, btn_three_image;
	TwoWayView gridview_size;
	
	Bitmap ori_image, customImageBitMap;
	/**
	 * btnNextClick reveals the quantity panel only when all three of these are true.
	 */
	boolean _isColorSelected = false, _isSizeSelected = false, _isImageSelected = false;
	int bottomImageSelected = 1;
	/**
	 * One entry per slot, pre-filled with three empty strings in onCreate. An entry holds a URL,
	 * recognised by containing "http", or a local path. An empty entry means the slot has no
	 * picture yet.
	 */
	ArrayList<String> imagesPath = new ArrayList<String>();
	/**
	 * Slot being filled, or template page being shown. In three-image mode, Mug grid picks advance
	 * it through 0, 1, 2 and back to 0.
	 */
	int current_selected_index = 0;
	/**
	 * Snapshots of the composite area, taken at checkout or by loadReference, and passed to
	 * billing as ref_image.
	 */
	ArrayList<Bitmap> referenceImages = new ArrayList<Bitmap>();

	/**
	 * merchandDetail has to be loaded before any view setup, because the first size and color are
	 * read directly for the template pages, the dimensions and the initial price. An empty size
	 * list or color list makes these get(0) calls throw IndexOutOfBoundsException.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customize_print_shop_three_images);

		utility = new Utilities();
		currentUser = User.getUser(this);
		merchandDetail = MerchandDetail.getMerchandDetail(this);
		merchantType = merchandDetail.getMerchantType();
		isThreeImage = merchandDetail.isThreeImage();
		if(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getImages()!=null && merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getImages().length>0){
			template_images = merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getImages();
		}
		
		
		// Three empty slots, so that imagesPath.set(index, ...) with an index from 0 to 2 stays in
		// range. set() on an empty list would throw.
		imagesPath.add("");
		imagesPath.add("");
		imagesPath.add("");
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		height = displaymetrics.heightPixels;
		width = displaymetrics.widthPixels;

		img_selected_broder = (ImageView) findViewById(R.id.img_selected_broder);
		btn_single_image = (Button) findViewById(R.id.btn_single_image);
		btn_three_image = (Button) findViewById(R.id.btn_three_image);
		ll_three_images = (LinearLayout) findViewById(R.id.ll_three_images);
		gridview_size = (TwoWayView) findViewById(R.id.gridview_size);
		gridview_color = (TwoWayView) findViewById(R.id.gridview_color);
		gridview_illistration = (TwoWayView) findViewById(R.id.gridview_illistration);
		btn_size = (Button) findViewById(R.id.btn_size);
		btn_color = (Button) findViewById(R.id.btn_color);
		btn_gallary = (Button) findViewById(R.id.btn_gallary);
		btn_illustration = (Button) findViewById(R.id.btn_illustration);
		btnCheckout = (Button) findViewById(R.id.btnCheckout);
		rl_quantity = (RelativeLayout) findViewById(R.id.rl_quantity);
		// The quantity panel starts hidden. btnNextClick shows it and hides the checkout button,
		// and back navigation reverses that.
		rl_quantity.setVisibility(View.GONE);
		
		Title = (TextView) findViewById(R.id.Title);
		
		txt_price = (TextView) findViewById(R.id.txt_price);
		txt_points = (TextView) findViewById(R.id.txt_points);
		txt_myalbum = (TextView) findViewById(R.id.txt_myalbum);
		txt_mycollection = (TextView) findViewById(R.id.txt_mycollection);
		txt_gallery = (TextView) findViewById(R.id.txt_gallery);
		txt_illustrations = (TextView) findViewById(R.id.txt_illustrations);
		txt_quantity_count = (TextView) findViewById(R.id.txt_quantity_count);

		img_bottom_1 = (ImageView) findViewById(R.id.img_bottom_1);
		img_bottom_2 = (ImageView) findViewById(R.id.img_bottom_2);
		img_bottom_3 = (ImageView) findViewById(R.id.img_bottom_3);
		img_bottom_4 = (ImageView) findViewById(R.id.img_bottom_4);
		
		img_template = (ImageView) findViewById(R.id.img_template);
		img_selected = (TouchImageView) findViewById(R.id.img_selected);
		// The single picture may zoom between 0.1 and 3 and starts at 1, the fit size.
		img_selected.setMinZoom(0.1f);
		img_selected.setMaxZoom(3f);
		img_selected.setZoom(1f);
		
		img_selected1 = (TouchImageView) findViewById(R.id.img_selected1);
		img_selected1.setMinZoom(0.1f);
		img_selected1.setMaxZoom(2f);
		// Slots start at zoom 0.85, below the fit size of 1, within a range of 0.1 to 2.
		img_selected1.setZoom(.85f);
		img_selected1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on a slot makes it the target of the next pick and then reopens the
				// gallery. Calling None first clears whichever panel was open.
				current_selected_index = 0;
				setBottomButton(BottomBar.None);
				setBottomButton(BottomBar.Gallery);
			}
		});
		
		img_selected2 = (TouchImageView) findViewById(R.id.img_selected2);
		img_selected2.setMinZoom(0.1f);
		img_selected2.setMaxZoom(2f);
		img_selected2.setZoom(.85f);
		img_selected2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				current_selected_index = 1;
				setBottomButton(BottomBar.None);
				setBottomButton(BottomBar.Gallery);
			}
		});
		
		img_selected3 = (TouchImageView) findViewById(R.id.img_selected3);
		img_selected3.setMinZoom(0.1f);
		img_selected3.setMaxZoom(2f);
		img_selected3.setZoom(.85f);
		img_selected3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				current_selected_index = 2;
				setBottomButton(BottomBar.None);
				setBottomButton(BottomBar.Gallery);
				
			}
		});
		
		ll_3_images = (LinearLayout) findViewById(R.id.ll_3_images);
		
		img_select_bottom = (TouchImageView) findViewById(R.id.img_select_bottom);
		img_select_bottom.setMinZoom(0.1f);
		img_select_bottom.setMaxZoom(2f);
		// Each finger lift re-splits the bottom image into strips. Returning false leaves the
		// event unconsumed, so TouchImageView still handles its own pan and zoom.
		img_select_bottom.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Masking drops the pointer-index bits so the comparison with ACTION_UP works for
				// any event.
				final int action = event.getAction() & MotionEvent.ACTION_MASK;
				switch (action) {
				case (MotionEvent.ACTION_UP):
					refreshSelectedImage();
					break;
				}
				return false;
			}
		});
		img_select_bottom1 = (ImageView) findViewById(R.id.img_select_bottom1);
		img_select_bottom2 = (ImageView) findViewById(R.id.img_select_bottom2);
		img_select_bottom3 = (ImageView) findViewById(R.id.img_select_bottom3);
		
		llListviewShow = (LinearLayout) findViewById(R.id.llListviewShow);
		llgridviewShow = (LinearLayout) findViewById(R.id.llgridviewShow);
		llbotbar = (LinearLayout) findViewById(R.id.llbotbar);
		albumsListView = (ListView) findViewById(R.id.albumsListView);

		gridviewpictures = (GridView) findViewById(R.id.gridviewpictures);
		
		gridview_size.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id){
						 setSize(position);
						 // keyPostion must be updated before setColor(0), because setColor builds
						 // its list from the colors of keyPostion. colorPostion goes back to 0 so
						 // it cannot point past the new size's color list.
						 keyPostion=position;
						 setColor(0);
		                 colorPostion = 0;
						String points = "";
						DecimalFormat formatter = new DecimalFormat("#,###,###");
						// Points are parsed as a double and grouped, so "1234567" shows as
						// "1,234,567". DecimalFormat rounds half-even, so "2.5" shows as "2". The
						// price is shown as its raw string after "MYR".
						points = formatter.format(Double.parseDouble(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPoints()));
						txt_price.setText("MYR"+ merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPrice());
						txt_points.setText(points + "pts");
					}
		});
			
		gridview_color.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A color change reloads the template picture of the chosen variant and
						// refreshes price and points. keyPostion is left unchanged.
						setColor(position);
		                colorPostion = position;
		                Picasso.with(PrintShopCustomizeThreeImageProduct.this)
						.load(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getTemplate_image())
						.config(Bitmap.Config.RGB_565)
						.placeholder(R.drawable.placeholderimage).into(img_template);

		                String points = "";
						DecimalFormat formatter = new DecimalFormat("#,###,###");
						points = formatter.format(Double.parseDouble(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPoints()));
						txt_price.setText("MYR"+ merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPrice());
						txt_points.setText(points + "pts");
					}
		});
		
		// Print-area width, height and offsets of the first size and color, captured once here.
		// They are parsed with Integer.parseInt at each use, so they must be whole-number strings.
		String w = merchandDetail.getSizesWithDetailKey()
				.get(0).getSizesWithDetail().get(0).getDimensions().getWidth();
		String h = merchandDetail.getSizesWithDetailKey()
				.get(0).getSizesWithDetail().get(0).getDimensions().getHeight();
		String x = merchandDetail.getSizesWithDetailKey()
				.get(0).getSizesWithDetail().get(0).getDimensions().getX();
		String y = merchandDetail.getSizesWithDetailKey()
				.get(0).getSizesWithDetail().get(0).getDimensions().getY();

		
		// Display density. The Mug and SportFlask layouts multiply dimensions by it to get pixels.
		float scale = getResources().getDisplayMetrics().density;
		

		setSelectImage();
		
		// Handles a pick from the shared bottom grid. The open flags decide whether position
		// indexes pictures or _gallerypictures, merchantType chooses the layout and placeholder,
		// and isThreeImage decides whether the pick fills the current slot or replaces the single
		// picture.
		gridviewpictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				_isImageSelected = true;
				
				img_select_bottom.setZoom(1f);
				img_selected.setZoom(1f);
				
				// Album and collection picks keep the full-size URL as _orignalImageUrl, even
				// though the preview below loads the thumbnail.
				if (isMyAlbumOpen || isMyCollectionOpen) {
					isFromUrl = true;
					_orignalImageUrl = pictures.get(position).getPictureURL();
				}else{
				
					if (isGalleryOpen) {
						isFromUrl = false;
						_orignalImageUrl = _gallerypictures.get(position)
								.getAbsolutePath();
					} else {
						isFromUrl = true;
						_orignalImageUrl = pictures.get(position)
								.getPictureURL();
					}
				}
				
				String imageUrl = "";
				
				if (merchantType == Utilities.MerchantType.Mug.ordinal()) {
					
					if (!isThreeImage) {
						// Mug sizing, worked with density 2 and w=100, h=80, x=30. The picture is
						// 200 by 232 pixels at left 44 and top 136. The border is 208 by 240 at
						// left 40 and top 132, so it extends 2 dp beyond the picture on every
						// side.
						RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
						android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
								(int) (Integer.parseInt(w) * scale),
								(int) (Integer.parseInt(h) * scale + (36 * scale)));
						lp.leftMargin = (int) ((Integer.parseInt(x) * scale) - (8 * scale));
						lp.topMargin = (int) ((50 * scale) + (18 * scale));
						img_selected.setLayoutParams(lp);
						
						RelativeLayout.LayoutParams image_layout = new RelativeLayout.LayoutParams(
								(int) ((Integer.parseInt(w) * scale) + (4 * scale)),
								(int) ((Integer.parseInt(h) * scale) + (40 * scale)));
						image_layout.leftMargin = (int) ((Integer.parseInt(x) * scale) - (10 * scale));
						image_layout.topMargin = (int) ((50 * scale) + (16 * scale));
						img_selected_broder.setLayoutParams(image_layout);
						
					}
				
					
					// Album and collection picks reach the else branch, which swaps in the
					// thumbnail. An illustration pick has no source flag that matches here and
					// falls to the full URL.
					if (!isMyAlbumOpen && !isMyCollectionOpen) {
						if (isGalleryOpen) {
							
							if (isThreeImage) {
								
								// Slot 0 goes to img_selected1, slot 1 to img_selected2 and any
								// other index to img_selected3.
								if (current_selected_index == 0) {

									Picasso.with(PrintShopCustomizeThreeImageProduct.this)
											.load(_gallerypictures.get(position))
											.config(Bitmap.Config.RGB_565)
											.placeholder(R.drawable.new_placeholder_printshop_honey)
											.into(img_selected1);

								} else if (current_selected_index == 1) {

									Picasso.with(PrintShopCustomizeThreeImageProduct.this)
											.load(_gallerypictures.get(position))
											.config(Bitmap.Config.RGB_565)
											.placeholder(R.drawable.new_placeholder_printshop_honey)
											.into(img_selected2);

								} else {

									Picasso.with(PrintShopCustomizeThreeImageProduct.this)
											.load(_gallerypictures.get(position))
											.config(Bitmap.Config.RGB_565)
											.placeholder(R.drawable.new_placeholder_printshop_honey)
											.into(img_selected3);
								}

								// The File's path is recorded for the slot. This entry is what the
								// checkout task later decodes.
								imagesPath.set(current_selected_index,_gallerypictures.get(position).getPath());
								
								setBottomButton(BottomBar.None);

								// Advance to the next slot and wrap after 2, so successive picks
								// land in slots 0, 1, 2, 0 and so on.
								current_selected_index++;

								if (current_selected_index > 2) {
									current_selected_index = 0;
								}

								return;
							}
							
							Picasso.with(PrintShopCustomizeThreeImageProduct.this)
							.load(_gallerypictures.get(position))
							.config(Bitmap.Config.RGB_565)
							.placeholder(R.drawable.new_placeholder_printshop_honey)
							.into(img_selected);
							
							Picasso.with(PrintShopCustomizeThreeImageProduct.this)
							.load(_gallerypictures.get(position))
							.config(Bitmap.Config.RGB_565)
							.placeholder(R.drawable.new_placeholder_printshop_honey)
							.into(img_select_bottom);
						
							
							setBottomButton(BottomBar.None);
							
							return;
							
						} else {
							imageUrl = pictures.get(position)
									.getPictureURL();
						}
					} else {
						imageUrl = pictures.get(position).getPictureURL();

						// Builds the thumbnail URL by replacing the last four characters, so
						// ".../photo.jpg" becomes ".../photo_thumbnail.jpg". A URL whose extension
						// is not four characters long, such as ".jpeg", loses only part of it.
						imageUrl = imageUrl.substring(0,
								imageUrl.length() - 4)
								+ "_thumbnail.jpg";
					}
					
					// The URL that is actually shown goes into the current slot: the thumbnail for
					// album and collection picks. In three-image mode this is what checkout
					// downloads.
					imagesPath.set(current_selected_index,imageUrl);

					if (isThreeImage) {
						
						if (current_selected_index == 0) {

							Picasso.with(PrintShopCustomizeThreeImageProduct.this).load(imageUrl)
									.config(Bitmap.Config.RGB_565)
									.placeholder(R.drawable.new_placeholder_printshop_honey)
									.into(img_selected1);

						} else if (current_selected_index == 1) {

							Picasso.with(PrintShopCustomizeThreeImageProduct.this).load(imageUrl)
									.config(Bitmap.Config.RGB_565)
									.placeholder(R.drawable.new_placeholder_printshop_honey)
									.into(img_selected2);

						} else {
							
							Picasso.with(PrintShopCustomizeThreeImageProduct.this).load(imageUrl)
									.config(Bitmap.Config.RGB_565)
									.placeholder(R.drawable.new_placeholder_printshop_honey)
									.into(img_selected3);
						}
						
						setBottomButton(BottomBar.None);

						current_selected_index++;

						if (current_selected_index > 2) {
							current_selected_index = 0;
						}
						
					} else {
						
						// Single-picture mode loads the pick into both the main view and
						// img_select_bottom, which the no-argument divideImages later splits.
						Picasso.with(PrintShopCustomizeThreeImageProduct.this).load(imageUrl)
						.config(Bitmap.Config.RGB_565)
						.placeholder(R.drawable.new_placeholder_printshop_honey)
						.into(img_selected);
					
						Picasso.with(PrintShopCustomizeThreeImageProduct.this).load(imageUrl)
						.config(Bitmap.Config.RGB_565)
						.placeholder(R.drawable.new_placeholder_printshop_honey)
						.into(img_select_bottom);
					
					
						setBottomButton(BottomBar.None);
					}
					
				} else 
					if(merchantType == Utilities.MerchantType.SportFlask.ordinal()){

					// SportFlask sizing has no extra height, and the picture and the border share
					// one LayoutParams. With density 2 and w=100, h=80, x=30, both are 200 by 160
					// pixels at left 40 and top 140.
					if (!isThreeImage) {
						RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
						android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
								(int) (Integer.parseInt(w) * scale),
								(int) (Integer.parseInt(h) * scale));
						lp.leftMargin = (int) ((Integer.parseInt(x) * scale) - (10 * scale));
						lp.topMargin = (int) ((50 * scale) + (20 * scale));
						img_selected.setLayoutParams(lp);
						img_selected_broder.setLayoutParams(lp);
					}

					if (!isMyAlbumOpen && !isMyCollectionOpen) {
						if (isGalleryOpen) {

							if (isThreeImage) {
								
								if (current_selected_index == 0) {

									Picasso.with(PrintShopCustomizeThreeImageProduct.this)
											.load(_gallerypictures.get(position))
											.config(Bitmap.Config.RGB_565)
											.placeholder(R.drawable.new_placeholder_printshop)
											.into(img_selected1);

								} else if (current_selected_index == 1) {

									Picasso.with(PrintShopCustomizeThreeImageProduct.this)
											.load(_gallerypictures.get(position))
											.config(Bitmap.Config.RGB_565)
											.placeholder(R.drawable.new_placeholder_printshop)
											.into(img_selected2);

								} else {

									Picasso.with(PrintShopCustomizeThreeImageProduct.this)
											.load(_gallerypictures.get(position))
											.config(Bitmap.Config.RGB_565)
											.placeholder(R.drawable.new_placeholder_printshop)
											.into(img_selected3);
								}

								imagesPath.set(current_selected_index,_gallerypictures.get(position).getPath());
								
								setBottomButton(BottomBar.None);

								return;
							}
							
							Picasso.with(PrintShopCustomizeThreeImageProduct.this)
							.load(_gallerypictures.get(position))
							.config(Bitmap.Config.RGB_565)
							.placeholder(R.drawable.product_placeholder_horizontal)
							.into(img_selected);
							
							Picasso.with(PrintShopCustomizeThreeImageProduct.this)
							.load(_gallerypictures.get(position))
							.config(Bitmap.Config.RGB_565)
							.placeholder(R.drawable.new_placeholder_printshop)
							.into(img_select_bottom);
							
							setBottomButton(BottomBar.None);
							
							return;
							
						} else {
							imageUrl = pictures.get(position)
									.getPictureURL();
						}
					} else {
						imageUrl = pictures.get(position).getPictureURL();

						imageUrl = imageUrl.substring(0,
								imageUrl.length() - 4)
								+ "_thumbnail.jpg";
					}
					
					imagesPath.set(current_selected_index,imageUrl);

					if (isThreeImage) {
						
						if (current_selected_index == 0) {

							Picasso.with(PrintShopCustomizeThreeImageProduct.this).load(imageUrl)
									.config(Bitmap.Config.RGB_565)
									.placeholder(R.drawable.new_placeholder_printshop)
									.into(img_selected1);

						} else if (current_selected_index == 1) {

							Picasso.with(PrintShopCustomizeThreeImageProduct.this).load(imageUrl)
									.config(Bitmap.Config.RGB_565)
									.placeholder(R.drawable.new_placeholder_printshop)
									.into(img_selected2);

						} else {
							
							Picasso.with(PrintShopCustomizeThreeImageProduct.this).load(imageUrl)
									.config(Bitmap.Config.RGB_565)
									.placeholder(R.drawable.new_placeholder_printshop)
									.into(img_selected3);
						}
						
						setBottomButton(BottomBar.None);
						
					} else {
						
						Picasso.with(PrintShopCustomizeThreeImageProduct.this)
						.load(imageUrl)
						.config(Bitmap.Config.RGB_565)
						.placeholder(R.drawable.product_placeholder_horizontal)
						.into(img_selected);
					
						Picasso.with(PrintShopCustomizeThreeImageProduct.this)
						.load(imageUrl)
						.config(Bitmap.Config.RGB_565)
						.placeholder(R.drawable.new_placeholder_printshop)
						.into(img_select_bottom);
					
					
						setBottomButton(BottomBar.None);
					}

			}else {

				// KeyChain sizing scales by the integer factor width / 250. On a 1080-pixel-wide
				// screen the factor is 4, so w=50, h=60, x=10, y=20 give 160 by 160 at left 80 and
				// top 80. A screen under 250 pixels wide gives a factor of 0 and a zero-size view.
				if (merchantType == Utilities.MerchantType.KeyChain.ordinal()) {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
					android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							(Integer.parseInt(w)
									* (width / 250))
									- ((width / 250) * 10),
							(Integer.parseInt(h)
									* (width / 250))
									- ((width / 250) * 20));
					lp.leftMargin = (Integer.parseInt(x)
							* (width / 250))
							+ ((width / 250) * 10);
					lp.topMargin = (Integer.parseInt(y) * (width / 250));
					img_selected.setLayoutParams(lp);
					img_selected_broder.setLayoutParams(lp);
				}

				// In this branch the pick goes only to the single view img_selected, and
				// imagesPath is not updated.
				if (!isMyAlbumOpen && !isMyCollectionOpen) {

					if (isGalleryOpen) {
						Picasso.with(PrintShopCustomizeThreeImageProduct.this)
								.load(_gallerypictures.get(position))
								.config(Bitmap.Config.RGB_565)
								.placeholder(R.drawable.new_placeholder_printshop)
								.into(img_selected);
						
						setBottomButton(BottomBar.None);
						return;
					} else {
						 imageUrl = pictures.get(position).getPictureURL();
					}
				} else {
					imageUrl = pictures.get(position).getPictureURL();

					imageUrl = imageUrl.substring(0,
							imageUrl.length() - 4)
							+ "_thumbnail.jpg";
				}
				Picasso.with(PrintShopCustomizeThreeImageProduct.this).load(imageUrl)
				.config(Bitmap.Config.RGB_565)
				.placeholder(R.drawable.new_placeholder_printshop)
				.into(img_selected);
			
			setBottomButton(BottomBar.None);
			}
		}
	});

		// Initial size and color adapters, both at position 0. These calls also set
		// _isSizeSelected and _isColorSelected.
		setSize(0);
		setColor(0);
		
		// Same flow as the grid handler above, except that position indexes illustrationPictures
		// through the local name pictures, which hides the field. The single view also starts at
		// zoom 0.5 instead of 1.
		gridview_illistration.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						ArrayList<Picture> pictures = illustrationPictures;
						_isImageSelected = true;
						
						img_select_bottom.setZoom(1f);
						img_selected.setZoom(.5f);
						
						// Because the local pictures is illustrationPictures, an album or
						// collection flag here still reads from the illustration copy.
						if (isMyAlbumOpen || isMyCollectionOpen) {
							isFromUrl = true;
							_orignalImageUrl = pictures.get(position).getPictureURL();
						}else{
						
							if (isGalleryOpen) {
								isFromUrl = false;
								_orignalImageUrl = _gallerypictures.get(position)
										.getAbsolutePath();
							} else {
								isFromUrl = true;
								_orignalImageUrl = pictures.get(position)
										.getPictureURL();
							}
						}
						
						String imageUrl = "";
						
						if (merchantType == Utilities.MerchantType.Mug.ordinal()) {
							
							if (!isThreeImage) {
								RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
								android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
										(int) (Integer.parseInt(w) * scale),
										(int) (Integer.parseInt(h) * scale + (36 * scale)));
								lp.leftMargin = (int) ((Integer.parseInt(x) * scale) - (8 * scale));
								lp.topMargin = (int) ((50 * scale) + (18 * scale));
								img_selected.setLayoutParams(lp);
								
								RelativeLayout.LayoutParams image_layout = new RelativeLayout.LayoutParams(
										(int) ((Integer.parseInt(w) * scale) + (4 * scale)),
										(int) ((Integer.parseInt(h) * scale) + (40 * scale)));
								image_layout.leftMargin = (int) ((Integer.parseInt(x) * scale) - (10 * scale));
								image_layout.topMargin = (int) ((50 * scale) + (16 * scale));
								img_selected_broder.setLayoutParams(image_layout);
								
							}
						
							
							if (!isMyAlbumOpen && !isMyCollectionOpen) {
								if (isGalleryOpen) {
									
									if (isThreeImage) {
										
										if (current_selected_index == 0) {

											Picasso.with(PrintShopCustomizeThreeImageProduct.this)
													.load(_gallerypictures.get(position))
													.config(Bitmap.Config.RGB_565)
													.placeholder(R.drawable.new_placeholder_printshop_honey)
													.into(img_selected1);

										} else if (current_selected_index == 1) {

											Picasso.with(PrintShopCustomizeThreeImageProduct.this)
													.load(_gallerypictures.get(position))
													.config(Bitmap.Config.RGB_565)
													.placeholder(R.drawable.new_placeholder_printshop_honey)
													.into(img_selected2);

										} else {

											Picasso.with(PrintShopCustomizeThreeImageProduct.this)
													.load(_gallerypictures.get(position))
													.config(Bitmap.Config.RGB_565)
													.placeholder(R.drawable.new_placeholder_printshop_honey)
													.into(img_selected3);
										}

										imagesPath.set(current_selected_index,_gallerypictures.get(position).getPath());
										
										setBottomButton(BottomBar.None);

										current_selected_index++;

										if (current_selected_index > 2) {
											current_selected_index = 0;
										}

										return;
									}
									
									Picasso.with(PrintShopCustomizeThreeImageProduct.this)
									.load(_gallerypictures.get(position))
									.config(Bitmap.Config.RGB_565)
									.placeholder(R.drawable.new_placeholder_printshop_honey)
									.into(img_selected);
									
									Picasso.with(PrintShopCustomizeThreeImageProduct.this)
									.load(_gallerypictures.get(position))
									.config(Bitmap.Config.RGB_565)
									.placeholder(R.drawable.new_placeholder_printshop_honey)
									.into(img_select_bottom);
								
									
									setBottomButton(BottomBar.None);
									
									return;
									
								} else {
									imageUrl = pictures.get(position)
											.getPictureURL();
								}
							} else {
								imageUrl = pictures.get(position).getPictureURL();

								imageUrl = imageUrl.substring(0,
										imageUrl.length() - 4)
										+ "_thumbnail.jpg";
							}
							
							imagesPath.set(current_selected_index,imageUrl);

							if (isThreeImage) {
								
								if (current_selected_index == 0) {

									Picasso.with(PrintShopCustomizeThreeImageProduct.this).load(imageUrl)
											.config(Bitmap.Config.RGB_565)
											.placeholder(R.drawable.new_placeholder_printshop_honey)
											.into(img_selected1);

								} else if (current_selected_index == 1) {

									Picasso.with(PrintShopCustomizeThreeImageProduct.this).load(imageUrl)
											.config(Bitmap.Config.RGB_565)
											.placeholder(R.drawable.new_placeholder_printshop_honey)
											.into(img_selected2);

								} else {
									
									Picasso.with(PrintShopCustomizeThreeImageProduct.this).load(imageUrl)
											.config(Bitmap.Config.RGB_565)
											.placeholder(R.drawable.new_placeholder_printshop_honey)
											.into(img_selected3);
								}
								
								setBottomButton(BottomBar.None);

								current_selected_index++;

								if (current_selected_index > 2) {
									current_selected_index = 0;
								}
								
							} else {
								
								Picasso.with(PrintShopCustomizeThreeImageProduct.this).load(imageUrl)
								.config(Bitmap.Config.RGB_565)
								.placeholder(R.drawable.new_placeholder_printshop_honey)
								.into(img_selected);
							
								Picasso.with(PrintShopCustomizeThreeImageProduct.this).load(imageUrl)
								.config(Bitmap.Config.RGB_565)
								.placeholder(R.drawable.new_placeholder_printshop_honey)
								.into(img_select_bottom);
							
							
								setBottomButton(BottomBar.None);
							}
							
						} else 
							if(merchantType == Utilities.MerchantType.SportFlask.ordinal()){

							if (!isThreeImage) {
								RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
								android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
										(int) (Integer.parseInt(w) * scale),
										(int) (Integer.parseInt(h) * scale));
								lp.leftMargin = (int) ((Integer.parseInt(x) * scale) - (10 * scale));
								lp.topMargin = (int) ((50 * scale) + (20 * scale));
								img_selected.setLayoutParams(lp);
								img_selected_broder.setLayoutParams(lp);
							}

							if (!isMyAlbumOpen && !isMyCollectionOpen) {
								if (isGalleryOpen) {

									if (isThreeImage) {
										
										if (current_selected_index == 0) {

											Picasso.with(PrintShopCustomizeThreeImageProduct.this)
													.load(_gallerypictures.get(position))
													.config(Bitmap.Config.RGB_565)
													.placeholder(R.drawable.new_placeholder_printshop)
													.into(img_selected1);

										} else if (current_selected_index == 1) {

											Picasso.with(PrintShopCustomizeThreeImageProduct.this)
													.load(_gallerypictures.get(position))
													.config(Bitmap.Config.RGB_565)
													.placeholder(R.drawable.new_placeholder_printshop)
													.into(img_selected2);

										} else {

											Picasso.with(PrintShopCustomizeThreeImageProduct.this)
													.load(_gallerypictures.get(position))
													.config(Bitmap.Config.RGB_565)
													.placeholder(R.drawable.new_placeholder_printshop)
													.into(img_selected3);
										}

										imagesPath.set(current_selected_index,_gallerypictures.get(position).getPath());
										
										setBottomButton(BottomBar.None);

										return;
									}
									
									Picasso.with(PrintShopCustomizeThreeImageProduct.this)
									.load(_gallerypictures.get(position))
									.config(Bitmap.Config.RGB_565)
									.placeholder(R.drawable.product_placeholder_horizontal)
									.into(img_selected);
									
									Picasso.with(PrintShopCustomizeThreeImageProduct.this)
									.load(_gallerypictures.get(position))
									.config(Bitmap.Config.RGB_565)
									.placeholder(R.drawable.new_placeholder_printshop)
									.into(img_select_bottom);
									
									setBottomButton(BottomBar.None);
									
									return;
									
								} else {
									imageUrl = pictures.get(position)
											.getPictureURL();
								}
							} else {
								imageUrl = pictures.get(position).getPictureURL();

								imageUrl = imageUrl.substring(0,
										imageUrl.length() - 4)
										+ "_thumbnail.jpg";
							}
							
							imagesPath.set(current_selected_index,imageUrl);

							if (isThreeImage) {
								
								if (current_selected_index == 0) {

									Picasso.with(PrintShopCustomizeThreeImageProduct.this).load(imageUrl)
											.config(Bitmap.Config.RGB_565)
											.placeholder(R.drawable.new_placeholder_printshop)
											.into(img_selected1);

								} else if (current_selected_index == 1) {

									Picasso.with(PrintShopCustomizeThreeImageProduct.this).load(imageUrl)
											.config(Bitmap.Config.RGB_565)
											.placeholder(R.drawable.new_placeholder_printshop)
											.into(img_selected2);

								} else {
									
									Picasso.with(PrintShopCustomizeThreeImageProduct.this).load(imageUrl)
											.config(Bitmap.Config.RGB_565)
											.placeholder(R.drawable.new_placeholder_printshop)
											.into(img_selected3);
								}
								
								setBottomButton(BottomBar.None);
								
							} else {
								
								Picasso.with(PrintShopCustomizeThreeImageProduct.this)
								.load(imageUrl)
								.config(Bitmap.Config.RGB_565)
								.placeholder(R.drawable.product_placeholder_horizontal)
								.into(img_selected);
							
								Picasso.with(PrintShopCustomizeThreeImageProduct.this)
								.load(imageUrl)
								.config(Bitmap.Config.RGB_565)
								.placeholder(R.drawable.new_placeholder_printshop)
								.into(img_select_bottom);
							
							
								setBottomButton(BottomBar.None);
							}

					}else {

						if (merchantType == Utilities.MerchantType.KeyChain.ordinal()) {
							RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
							android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
									(Integer.parseInt(w)
											* (width / 250))
											- ((width / 250) * 10),
									(Integer.parseInt(h)
											* (width / 250))
											- ((width / 250) * 20));
							lp.leftMargin = (Integer.parseInt(x)
									* (width / 250))
									+ ((width / 250) * 10);
							lp.topMargin = (Integer.parseInt(y) * (width / 250));
							img_selected.setLayoutParams(lp);
						}

						if (!isMyAlbumOpen && !isMyCollectionOpen) {

							if (isGalleryOpen) {
								Picasso.with(PrintShopCustomizeThreeImageProduct.this)
										.load(_gallerypictures.get(position))
										.config(Bitmap.Config.RGB_565)
										.placeholder(R.drawable.new_placeholder_printshop)
										.into(img_selected);
								
								setBottomButton(BottomBar.None);
								return;
							} else {
								 imageUrl = pictures.get(position).getPictureURL();
							}
						} else {
							imageUrl = pictures.get(position).getPictureURL();

							imageUrl = imageUrl.substring(0,
									imageUrl.length() - 4)
									+ "_thumbnail.jpg";
						}
						Picasso.with(PrintShopCustomizeThreeImageProduct.this).load(imageUrl)
						.config(Bitmap.Config.RGB_565)
						.placeholder(R.drawable.new_placeholder_printshop)
						.into(img_selected);
					
					setBottomButton(BottomBar.None);
					}
				}
			});
		 
		// Initial price and points for the first size and color, using the same grouping as the
		// size and color handlers.
		String points = "";
		DecimalFormat formatter = new DecimalFormat("#,###,###");
		points = formatter.format(Double.parseDouble(merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getPoints()));
		txt_price.setText("MYR"+ merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getPrice());
		txt_points.setText( points + "pts");
		
		// Puzzle and GlassClock show a fixed drawable overlay instead of a downloaded template.
		// The picture is made partly transparent, and the overlay takes img_selected's layout so
		// the two line up.
		if(merchantType == Utilities.MerchantType.Puzzle.ordinal()){ 
			img_template.setImageResource(R.drawable.puzzlepattern);
			img_selected.setAlpha(0.8f);
			img_template.setLayoutParams(img_selected.getLayoutParams());
		}else if(merchantType == Utilities.MerchantType.GlassClock.ordinal()){
			img_template.setImageResource(R.drawable.clocktimertemplate);
			img_selected.setAlpha(0.9f);
			img_template.setLayoutParams(img_selected.getLayoutParams());
		}else{
			
			// Template merchandise starts with current_selected_index at 2. The first three-image
			// Mug pick therefore goes to slot 2, and the index then wraps to 0.
			current_selected_index = 2;
			
			if(merchantType == Utilities.MerchantType.Mug.ordinal()){
				
				Picasso.with(this)
				.load(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getTemplate_image())
				.config(Bitmap.Config.RGB_565)
				.placeholder(R.drawable.placeholderimage).into(img_template);
				
				
			}else{
				
				Picasso.with(this)
				.load(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getTemplate_image())
				.config(Bitmap.Config.RGB_565)
				.placeholder(R.drawable.placeholderimage).into(img_template);
				
			}
			
		}
	
		
		// The album list shares the albums field. The two album fetch methods clear and refill it
		// and then call notifyDataSetChanged.
		albumArrayAdapter = new AlbumsListAdapter(this, albums, this);
		albumsListView.setAdapter(albumArrayAdapter);
		albumsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping an album fetches its pictures into the shared bottom grid.
				Album selectedAlbum = albums.get(position);
				getAlbumDetails(selectedAlbum);
			}
		});
 
		// Created before any fetch or grid click can run, because those paths call clear and get
		// on it.
		pictures = new ArrayList<Picture>();
		 
		// Start with every bottom panel closed and every source flag false.
		setBottomButton(BottomBar.None);
		
		// A photo handed over through Global.photoToPrint is shown once and consumed, because the
		// field is set back to null. All three selection flags are set so that Next works straight
		// away.
		if (Global.photoToPrint != null) {
			
			String imageUrl = Global.photoToPrint;
			_orignalImageUrl = imageUrl;
			isFromUrl = true;
			Picasso.with(PrintShopCustomizeThreeImageProduct.this).load(imageUrl)
					.config(Bitmap.Config.RGB_565)
					.placeholder(R.drawable.new_placeholder_printshop).into(img_selected);

			Global.photoToPrint = null;
			_isImageSelected = true;
			_isColorSelected = true;
			_isSizeSelected = true;
		}
		
		
		// A single tap on the bottom image opens the gallery, and a double tap opens the image
		// editor. Each callback returns false and does not consume the event.
		img_select_bottom.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
			
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				setBottomButton(BottomBar.None);
				setBottomButton(BottomBar.Gallery);

				return false;
			}
			
			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				return false;
			}
			
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				EditedImage();
				return false;
			}
		});
		
		img_selected.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
			
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				setBottomButton(BottomBar.None);
				setBottomButton(BottomBar.Gallery);
				return false;
			}
			
			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				return false;
			}
			
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				EditedImage();
				return false;
			}
		});
		
		// Slot views set current_selected_index before the gallery or the editor opens, so the
		// pick or the edited file lands in the tapped slot.
		img_selected1.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				current_selected_index = 0;
				setBottomButton(BottomBar.None);
				setBottomButton(BottomBar.Gallery);
				return false;
			}
			
			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				return false;
			}
			
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				current_selected_index = 0;
				EditedImage();
				return false;
			}
		});
		
		img_selected2.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
			
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				current_selected_index = 1;
				setBottomButton(BottomBar.None);
				setBottomButton(BottomBar.Gallery);
				return false;
			}
			
			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				return false;
			}
			
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				current_selected_index = 1;

				EditedImage();
				return false;
			}
		});
		
		
		
		img_selected3.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
			
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				current_selected_index = 2;
				setBottomButton(BottomBar.None);
				setBottomButton(BottomBar.Gallery);
				return false;
			}
			
			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				return false;
			}
			
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				current_selected_index = 2;
				EditedImage();
				return false;
			}
		});
		
		// Shows the illustration strip first and starts fetching its contents.
		btnIllustrationClick(null);
		
		if (Build.VERSION.SDK_INT > 8) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
			.permitAll().build();                                                   
			  StrictMode.setThreadPolicy(policy);
		}
	} 

	/**
	 * Loads a picture from a URL or a file and cuts it into three equal vertical strips in
	 * bitmapIn3Part; a file is decoded with inSampleSize 2, halving each side. Strip width is
	 * width / 3 rounded down, so a 1000-pixel-wide picture gives strips at x 0, 333 and 666, each
	 * 333 wide, and the last pixel column is left out.
	 */
	private void divideImages(boolean isFromUrl, String path) {

		// Cleared first so the list holds only the three new strips.
		bitmapIn3Part.clear();

		Bitmap b = null;

		if (isFromUrl) {

			try {
				URL url = new URL(path);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				b = BitmapFactory.decodeStream(input);

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			bmOptions.inSampleSize = 2;
			b = BitmapFactory.decodeFile(path, bmOptions);
		}

		int width = b.getWidth();
		int height = b.getHeight();

		int pixelByCol = width / 3;
		int pixelByRow = height / 1;

		// Cut the bitmap into three vertical strips
		for (int i = 0; i < 1; i++) {

			for (int j = 0; j < 3; j++) {

				int startx = (pixelByCol) * j;
				int starty = (pixelByRow) * i;

				Bitmap b1 = Bitmap.createBitmap(b, startx, starty, pixelByCol,
						pixelByRow);

				bitmapIn3Part.add(b1);

			}
		}

	}

	/**
	 * Same three-way split, but of what img_select_bottom currently draws, including the user's
	 * pan and zoom, taken from its drawing cache. The cache is switched on only around the
	 * capture.
	 */
	private void divideImages() {
		bitmapIn3Part.clear();

		View rl_custom_image = img_select_bottom;
		rl_custom_image.setDrawingCacheEnabled(true);

		Bitmap b = android.graphics.Bitmap.createBitmap(rl_custom_image
				.getDrawingCache());
		rl_custom_image.setDrawingCacheEnabled(false);

		int width = b.getWidth();
		int height = b.getHeight();

		int pixelByCol = width / 3;
		int pixelByRow = height / 1;

		// Cut the rendered bottom image into three vertical strips
		for (int i = 0; i < 1; i++) {

			for (int j = 0; j < 3; j++) {

				int startx = (pixelByCol) * j;
				int starty = (pixelByRow) * i;

				Bitmap b1 = Bitmap.createBitmap(b, startx, starty, pixelByCol,
						pixelByRow);

				bitmapIn3Part.add(b1);

			}
		}

	}

	/**
	 * Rebuilds the color strip from the colors of the size at keyPostion, so keyPostion must
	 * already hold the new size. The adapter receives the chosen position, the strip scrolls to
	 * it, and a color is marked as chosen.
	 */
	public void setColor(int position) {
		
		ArrayList<String> colors = new ArrayList<String>();
		for (int i = 0; i < merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().size(); i++) {
			colors.add(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(i).getColor());
		}

		_isColorSelected = true;

		ColorGridAdapter colorGridAdapter = new ColorGridAdapter(this, colors,position);
		gridview_color.setAdapter(colorGridAdapter);
		gridview_color.smoothScrollToPosition(position);
	}

	/**
	 * Rebuilds the size strip from every size key, passes the chosen position to the adapter, and
	 * marks a size as chosen.
	 */
	public void setSize(int position) {
	
		ArrayList<String> keys = new ArrayList<String>();
		for (int i = 0; i < merchandDetail.getSizesWithDetailKey().size(); i++) {
			keys.add(merchandDetail.getSizesWithDetailKey().get(i).getKey());
		}

		_isSizeSelected = true;

		SizeGridAdapter sizeGridAdapter = new SizeGridAdapter(this, keys,position);
		gridview_size.setAdapter(sizeGridAdapter);

	}

	@Override
	public void onResume() {
		super.onResume();

	}
	
	@Override  
    public boolean onCreateOptionsMenu(Menu menu) {
       getMenuInflater().inflate( R.menu.menu_album_detail, menu);
       return false;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
       int id = item.getItemId();
       if (id == R.id.action_settings) { return true; }
       return super.onOptionsItemSelected(item);
   }


	/**
	 * Back steps out one layer at a time. An open picture panel closes first, then the quantity
	 * panel, and only after that does the activity finish.
	 */
	@Override
	public void onBackPressed() {
		 if (isGalleryOpen || isMyCollectionOpen || isMyAlbumOpen || isIllustrationsOpen) {
			 setBottomButton(BottomBar.None);
		 } else {
			 if(rl_quantity.getVisibility() == View.VISIBLE){
				 rl_quantity.setVisibility(View.GONE);
				 btnCheckout.setVisibility(View.VISIBLE);
			 }else{
				 finish();
			 }
		 }
	}

	/**
	 * Same three-step back behaviour as onBackPressed, with a click sound, for the on-screen back
	 * button.
	 */
	public void goBack(View v) {
			
		Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
		
		 if (isGalleryOpen || isMyCollectionOpen || isMyAlbumOpen || isIllustrationsOpen) {
			 setBottomButton(BottomBar.None);
		 } else {
			 if(rl_quantity.getVisibility() == View.VISIBLE){
				 rl_quantity.setVisibility(View.GONE);
				 btnCheckout.setVisibility(View.VISIBLE);
			 }else{
				 finish();
			 }
		 }
	}

	/**
	 * In single-picture mode, re-renders img_select_bottom into strips and shows the strip at
	 * current_selected_index in img_selected. It does nothing until bitmapIn3Part has been filled
	 * once.
	 */
	private void refreshSelectedImage() {
		
		if(!isThreeImage){
			if (bitmapIn3Part.size() > 0) {
	
				divideImages();
				
				// divideImages adds three strips, so current_selected_index has to be between 0
				// and 2 here.
				img_selected.setImageBitmap(bitmapIn3Part.get(current_selected_index));
			}
		}
	}
	
	/**
	 * Steps one template page back. In three-image mode the page is loaded and the slot picture is
	 * shown: slot 0 in img_selected, slot 1 in img_selected1 and any other index in img_selected2,
	 * each hiding the other two. An empty slot shows the placeholder.
	 */
	public void onClickLeft(View v){
		
		if (isThreeImage) {
			
			current_selected_index--;
			
			if (current_selected_index < 0) {
				// Wraps from 0 to the last template page, which requires template_images to be
				// non-null in three-image mode.
				current_selected_index = template_images.length-1;
			}
			
			Picasso.with(this).load(template_images[current_selected_index])
			.config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage)
			.into(img_template);
			
			// With more than three template pages, an index beyond imagesPath falls through to the
			// placeholder branch.
			if(current_selected_index < imagesPath.size() && !imagesPath.get(current_selected_index).equals("") ){
				// Entries containing "http" load as URLs; anything else loads as a local File.
				if (imagesPath.get(current_selected_index).contains("http")) {
					
					if (current_selected_index == 0) {
						
						img_selected.setVisibility(View.VISIBLE);
						img_selected1.setVisibility(View.GONE);
						img_selected2.setVisibility(View.GONE);
						Picasso.with(this).load(imagesPath.get(current_selected_index)).config(Bitmap.Config.RGB_565)
								.placeholder(R.drawable.placeholderimage).into(img_selected);

					} else if (current_selected_index == 1) {
						
						img_selected.setVisibility(View.GONE);
						img_selected1.setVisibility(View.VISIBLE);
						img_selected2.setVisibility(View.GONE);
						Picasso.with(this).load(imagesPath.get(current_selected_index)).config(Bitmap.Config.RGB_565)
								.placeholder(R.drawable.placeholderimage).into(img_selected1);

					} else {
						
						img_selected.setVisibility(View.GONE);
						img_selected1.setVisibility(View.GONE);
						img_selected2.setVisibility(View.VISIBLE);
						Picasso.with(this).load(imagesPath.get(current_selected_index)).config(Bitmap.Config.RGB_565)
								.placeholder(R.drawable.placeholderimage).into(img_selected2);
					}
					
				}else{
					
					if (current_selected_index == 0) {
						
						img_selected.setVisibility(View.VISIBLE);
						img_selected1.setVisibility(View.GONE);
						img_selected2.setVisibility(View.GONE);
						Picasso.with(this).load(new File(imagesPath.get(current_selected_index))).config(Bitmap.Config.RGB_565)
								.placeholder(R.drawable.placeholderimage).into(img_selected);

					} else if (current_selected_index == 1) {
						
						img_selected.setVisibility(View.GONE);
						img_selected1.setVisibility(View.VISIBLE);
						img_selected2.setVisibility(View.GONE);
						Picasso.with(this).load(new File(imagesPath.get(current_selected_index))).config(Bitmap.Config.RGB_565)
								.placeholder(R.drawable.placeholderimage).into(img_selected1);

					} else {
						
						img_selected.setVisibility(View.GONE);
						img_selected1.setVisibility(View.GONE);
						img_selected2.setVisibility(View.VISIBLE);
						Picasso.with(this).load(new File(imagesPath.get(current_selected_index))).config(Bitmap.Config.RGB_565)
								.placeholder(R.drawable.placeholderimage).into(img_selected2);
					}
				}
				
			}else{
				
				if (current_selected_index == 0) {
					
					img_selected.setVisibility(View.VISIBLE);
					img_selected1.setVisibility(View.GONE);
					img_selected2.setVisibility(View.GONE);
					Picasso.with(this).load(R.drawable.new_placeholder_printshop).config(Bitmap.Config.RGB_565)
							.placeholder(R.drawable.new_placeholder_printshop).into(img_selected);

				} else if (current_selected_index == 1) {
					
					img_selected.setVisibility(View.GONE);
					img_selected1.setVisibility(View.VISIBLE);
					img_selected2.setVisibility(View.GONE);
					Picasso.with(this).load(R.drawable.new_placeholder_printshop).config(Bitmap.Config.RGB_565)
							.placeholder(R.drawable.new_placeholder_printshop).into(img_selected1);

				} else {
					
					img_selected.setVisibility(View.GONE);
					img_selected1.setVisibility(View.GONE);
					img_selected2.setVisibility(View.VISIBLE);
					Picasso.with(this).load(R.drawable.new_placeholder_printshop).config(Bitmap.Config.RGB_565)
							.placeholder(R.drawable.new_placeholder_printshop).into(img_selected2);
				}
			}
			
		}else{
			
			// Single-picture mode: the strips are rebuilt from the current bottom view, and the
			// index wraps from -1 to the last strip.
			current_selected_index--;
			
			if (bitmapIn3Part.size() > 0) {
				
				divideImages();
						
				if (current_selected_index < 0) {
					current_selected_index = bitmapIn3Part.size()-1;
				}
				
				img_selected.setImageBitmap(bitmapIn3Part.get(current_selected_index));
			}
						
			Picasso.with(this).load(template_images[current_selected_index])
					.config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage)
					.into(img_template);
		}
	}
	
	/**
	 * Mirror of onClickLeft, stepping forward. In three-image mode the index wraps from the last
	 * template page back to 0, so with three pages it runs 0, 1, 2, 0.
	 */
	public void onClickRight(View v){
		
		if (isThreeImage) {
			
			current_selected_index++;
			
			if (current_selected_index >= template_images.length) {
				current_selected_index = 0;
			}
			
			Picasso.with(this).load(template_images[current_selected_index])
			.config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage)
			.into(img_template);
			
			if(current_selected_index < imagesPath.size() && !imagesPath.get(current_selected_index).equals("") ){
				if (imagesPath.get(current_selected_index).contains("http")) {
					
					if (current_selected_index == 0) {
						
						img_selected.setVisibility(View.VISIBLE);
						img_selected1.setVisibility(View.GONE);
						img_selected2.setVisibility(View.GONE);
						Picasso.with(this).load(imagesPath.get(current_selected_index)).config(Bitmap.Config.RGB_565)
								.placeholder(R.drawable.placeholderimage).into(img_selected);

					} else if (current_selected_index == 1) {
						
						img_selected.setVisibility(View.GONE);
						img_selected1.setVisibility(View.VISIBLE);
						img_selected2.setVisibility(View.GONE);
						Picasso.with(this).load(imagesPath.get(current_selected_index)).config(Bitmap.Config.RGB_565)
								.placeholder(R.drawable.placeholderimage).into(img_selected1);

					} else {
						
						img_selected.setVisibility(View.GONE);
						img_selected1.setVisibility(View.GONE);
						img_selected2.setVisibility(View.VISIBLE);
						Picasso.with(this).load(imagesPath.get(current_selected_index)).config(Bitmap.Config.RGB_565)
								.placeholder(R.drawable.placeholderimage).into(img_selected2);
					}
					
				}else{
					
					if (current_selected_index == 0) {
						
						img_selected.setVisibility(View.VISIBLE);
						img_selected1.setVisibility(View.GONE);
						img_selected2.setVisibility(View.GONE);
						Picasso.with(this).load(new File(imagesPath.get(current_selected_index))).config(Bitmap.Config.RGB_565)
								.placeholder(R.drawable.placeholderimage).into(img_selected);

					} else if (current_selected_index == 1) {
						
						img_selected.setVisibility(View.GONE);
						img_selected1.setVisibility(View.VISIBLE);
						img_selected2.setVisibility(View.GONE);
						Picasso.with(this).load(new File(imagesPath.get(current_selected_index))).config(Bitmap.Config.RGB_565)
								.placeholder(R.drawable.placeholderimage).into(img_selected1);

					} else {
						
						img_selected.setVisibility(View.GONE);
						img_selected1.setVisibility(View.GONE);
						img_selected2.setVisibility(View.VISIBLE);
						Picasso.with(this).load(new File(imagesPath.get(current_selected_index))).config(Bitmap.Config.RGB_565)
								.placeholder(R.drawable.placeholderimage).into(img_selected2);
					}
				}
				
			}else{
				
				if (current_selected_index == 0) {
					
					img_selected.setVisibility(View.VISIBLE);
					img_selected1.setVisibility(View.GONE);
					img_selected2.setVisibility(View.GONE);
					Picasso.with(this).load(R.drawable.new_placeholder_printshop).config(Bitmap.Config.RGB_565)
							.placeholder(R.drawable.new_placeholder_printshop).into(img_selected);

				} else if (current_selected_index == 1) {
					
					img_selected.setVisibility(View.GONE);
					img_selected1.setVisibility(View.VISIBLE);
					img_selected2.setVisibility(View.GONE);
					Picasso.with(this).load(R.drawable.new_placeholder_printshop).config(Bitmap.Config.RGB_565)
							.placeholder(R.drawable.new_placeholder_printshop).into(img_selected1);

				} else {
					
					img_selected.setVisibility(View.GONE);
					img_selected1.setVisibility(View.GONE);
					img_selected2.setVisibility(View.VISIBLE);
					Picasso.with(this).load(R.drawable.new_placeholder_printshop).config(Bitmap.Config.RGB_565)
							.placeholder(R.drawable.new_placeholder_printshop).into(img_selected2);
				}
			}
			
		}else{
						
			current_selected_index++;
			
			if (bitmapIn3Part.size() > 0) {
				
				divideImages();
						
				if (current_selected_index >= bitmapIn3Part.size()) {
					current_selected_index = 0;
				}
				
				img_selected.setImageBitmap(bitmapIn3Part.get(current_selected_index));
			}
						
			Picasso.with(this).load(template_images[current_selected_index])
					.config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage)
					.into(img_template);
			
		}
	}
	
	/**
	 * Hides the quantity panel and restores the checkout button. It does nothing when the panel is
	 * already hidden.
	 */
	public void backtoCustomize(View v){
		
		if(rl_quantity.getVisibility() == View.VISIBLE){
			 rl_quantity.setVisibility(View.GONE);
			 btnCheckout.setVisibility(View.VISIBLE);
		 }
	}
	
	/**
	 * Switches the option row to the illustration strip, highlights its button and fetches
	 * illustrations into the strip.
	 */
	public void btnIllustrationClick(View v){
		
		gridview_size.setVisibility(View.INVISIBLE);
		gridview_color.setVisibility(View.INVISIBLE);
		gridview_illistration.setVisibility(View.VISIBLE);
		
		btn_size.setTextColor(getApplication().getResources().getColor(R.color.gray_text));
		btn_color.setTextColor(getApplication().getResources().getColor(R.color.gray_text));
		btn_gallary.setTextColor(getApplication().getResources().getColor(R.color.gray_text));
		btn_illustration.setTextColor(getApplication().getResources().getColor(R.color.black));
		getIllustrationForTowWay();
	}

	/**
	 * Opens one picture source panel or, with None, closes all of them. Opening a panel does not
	 * close the others, so callers pass None first. Each opening highlights its icon and label,
	 * sets its flag and starts loading that source.
	 */
	public void setBottomButton(BottomBar bottomBar) {
		if (bottomBar == BottomBar.MyAlbum) {

			img_bottom_1.setBackgroundResource(R.drawable.myalbum_click);
			txt_myalbum.setTextColor(Color.parseColor("#0F75BC"));
			isMyAlbumOpen = true;

			llListviewShow.setVisibility(View.VISIBLE);
			llgridviewShow.setVisibility(View.INVISIBLE);
			llbotbar.setVisibility(View.VISIBLE);
			// bringToFront followed by invalidate draws the list above the composite views.
			llListviewShow.bringToFront();
			llListviewShow.invalidate();

			getlistOfMyAlbums();
		}
		else if (bottomBar == BottomBar.MyCollection) {

			img_bottom_2.setBackgroundResource(R.drawable.mycollection_click);
			txt_mycollection.setTextColor(Color.parseColor("#0F75BC"));
			isMyCollectionOpen = true;

			llListviewShow.setVisibility(View.VISIBLE);
			llgridviewShow.setVisibility(View.INVISIBLE);
			llbotbar.setVisibility(View.VISIBLE);
			llListviewShow.bringToFront();
			llListviewShow.invalidate();

			getlistOfContributedPictures();
		}
		else if (bottomBar == BottomBar.Gallery) {

			img_bottom_3.setBackgroundResource(R.drawable.gallery_click);
			txt_gallery.setTextColor(Color.parseColor("#0F75BC"));
			isGalleryOpen = true;

			llListviewShow.setVisibility(View.INVISIBLE);
			llgridviewShow.setVisibility(View.VISIBLE);
			gridviewpictures.setVisibility(View.VISIBLE);
			llbotbar.setVisibility(View.VISIBLE);
			llgridviewShow.bringToFront();
			llgridviewShow.invalidate();

			getGalleryPictures();
		}
		else if (bottomBar == BottomBar.Illustrations) {

			img_bottom_4.setBackgroundResource(R.drawable.gorilla_click);
			txt_illustrations.setTextColor(Color.parseColor("#0F75BC"));
			isIllustrationsOpen = true;

			llListviewShow.setVisibility(View.INVISIBLE);
			llgridviewShow.setVisibility(View.VISIBLE);
			llbotbar.setVisibility(View.VISIBLE);

			llgridviewShow.bringToFront();
			llgridviewShow.invalidate();

			getIllustrations();
		}
		else { 
			img_bottom_1.setBackgroundResource(R.drawable.myalbum);
			img_bottom_2.setBackgroundResource(R.drawable.mycollection);
			img_bottom_3.setBackgroundResource(R.drawable.gallery);
			img_bottom_4.setBackgroundResource(R.drawable.gorilla);

			isMyAlbumOpen = false;
			isMyCollectionOpen = false;
			isGalleryOpen = false;
			isIllustrationsOpen = false;

			llListviewShow.setVisibility(View.INVISIBLE);
			llgridviewShow.setVisibility(View.INVISIBLE);
			llbotbar.setVisibility(View.INVISIBLE);

			txt_myalbum.setTextColor(Color.parseColor("#AA808080"));
			txt_mycollection.setTextColor(Color.parseColor("#AA808080"));
			txt_gallery.setTextColor(Color.parseColor("#AA808080"));
			txt_illustrations.setTextColor(Color.parseColor("#AA808080"));
		}
	}

	/**
	 * Toggle: clicking an open source closes it; otherwise the other panels are closed before this
	 * one opens. The three handlers that follow work the same way.
	 */
	public void btnMyAlbumClick(View v) {
		if (isMyAlbumOpen) {
			setBottomButton(BottomBar.None);
		} else {
			setBottomButton(BottomBar.None);
			setBottomButton(BottomBar.MyAlbum);
		}
	}

	public void btnMyCollectionClick(View v) {
		if (isMyCollectionOpen) {
			setBottomButton(BottomBar.None);
		} else {
			setBottomButton(BottomBar.None);
			setBottomButton(BottomBar.MyCollection);
		}
	}

	public void btnGalleryClick(View v) {
		if (isGalleryOpen) {
			setBottomButton(BottomBar.None);
		} else {
			setBottomButton(BottomBar.None);
			setBottomButton(BottomBar.Gallery);
		}
	}

	public void btnIllustrationsClick(View v) {
		if (isIllustrationsOpen) {
			setBottomButton(BottomBar.None);
		} else {
			setBottomButton(BottomBar.None);
			setBottomButton(BottomBar.Illustrations);
		}
	}

	public void btnCloseBottomBar(View v) {
		setBottomButton(BottomBar.None);
	}

	/**
	 * Always opens the gallery, even when it is already open, which reloads its pictures.
	 */
	public void btnOpenPhotoClick(View v) {
		setBottomButton(BottomBar.None);
		setBottomButton(BottomBar.Gallery);
	}

	/**
	 * Shows the size strip in place of the color and illustration strips and closes any open
	 * picture panel.
	 */
	public void btnSizeClick(View v) {
		gridview_size.setVisibility(View.VISIBLE);
		gridview_color.setVisibility(View.INVISIBLE);
		gridview_illistration.setVisibility(View.INVISIBLE);
		
		btn_size.setTextColor(getApplication().getResources().getColor(R.color.black));
		btn_color.setTextColor(getApplication().getResources().getColor(R.color.gray_text));
		btn_gallary.setTextColor(getApplication().getResources().getColor(R.color.gray_text));
		btn_illustration.setTextColor(getApplication().getResources().getColor(R.color.gray_text));
		
		setBottomButton(BottomBar.None);
	}
	
	public void btnColorClick(View v){
		gridview_size.setVisibility(View.INVISIBLE);
		gridview_color.setVisibility(View.VISIBLE);
		gridview_illistration.setVisibility(View.INVISIBLE);
		
		btn_size.setTextColor(getApplication().getResources().getColor(R.color.gray_text));
		btn_color.setTextColor(getApplication().getResources().getColor(R.color.black));
		btn_gallary.setTextColor(getApplication().getResources().getColor(R.color.gray_text));
		btn_illustration.setTextColor(getApplication().getResources().getColor(R.color.gray_text));
		
		setBottomButton(BottomBar.None);
	}
	
	
	/**
	 * setSize and setColor already set their flags in onCreate, so the picture flag is the one
	 * that can still be false here.
	 */
	public void btnNextClick(View v) {
		
		if (_isImageSelected && _isColorSelected && _isSizeSelected) {
			rl_quantity.setVisibility(View.VISIBLE);
			btnCheckout.setVisibility(View.INVISIBLE);
		} else {
			Toast.makeText(getApplicationContext(), "Please select Size, Color and Picture to continue.",Toast.LENGTH_LONG).show();
		}
	}
	
	public void btnQuantityClick(View v){
		setBottomButton(BottomBar.None);
	}
	
	public void btnQuantityAddClick(View v){
		// No upper bound is applied; each click adds one.
		quantity++;
		txt_quantity_count.setText(Integer.toString(quantity));
		String points = "";
		DecimalFormat formatter = new DecimalFormat("#,###,###");
		points = formatter.format(quantity*Double.parseDouble(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPoints()));
		// Price is multiplied as a decimal and keeps its own scale. A unit price of "35" at
		// quantity 3 shows "MYR105", "35.00" shows "MYR105.00", and points of "1200" at quantity 3
		// show "3,600".
		BigDecimal price = new BigDecimal(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPrice()).multiply(BigDecimal.valueOf(quantity));
		
		txt_price.setText("MYR"+price);
		txt_points.setText(points + "pts");
	}
	
	/**
	 * Quantity never drops below 1, and at 1 the click does nothing. The price uses BigDecimal, so
	 * "19.90" at quantity 2 shows "MYR39.80" without binary rounding.
	 */
	public void btnQuantityMinusClick(View v){
		if(quantity > 1){
			
			quantity--;
			txt_quantity_count.setText(Integer.toString(quantity));	
			
			String points = "";
			DecimalFormat formatter = new DecimalFormat("#,###,###");
			points = formatter.format(quantity*Double.parseDouble(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPoints()));
			BigDecimal price = new BigDecimal(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPrice()).multiply(BigDecimal.valueOf(quantity));
			
			txt_price.setText("MYR"+price);
			txt_points.setText(points + "pts");
		}
	}
	
	/**
	 * Passes the item to the detail screen by assigning that screen's static field before starting
	 * it.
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
	 * Opens the editor on the current source picture when there is one. Otherwise, if a
	 * transparent placeholder file exists in the app's private data directory, it opens the editor
	 * on that file. With neither, nothing happens.
	 */
	private void EditedImage() {
		if (_orignalImageUrl != null && !_orignalImageUrl.equals("")) {
			imageEditingSetup();
		} else {
			File file = new File(
					"/data/data/com.garsanor.dropp/app_print/transparentimageforprint.png");
			if (file.exists()) {
				String imageUrlTransparent = "/data/data/com.garsanor.dropp/app_print/transparentimageforprint.png";
				imageEditingSetupForTransparet(imageUrlTransparent);
			}
		}
	}
	
	/**
	 * Checks that the pictures are chosen, snapshots the composite area rl_custom_image as the
	 * single reference image, reduces it with Utilities.scaleDown, and starts AsyncTaskLoadImage
	 * to fetch the full pictures away from the main thread.
	 */
	public void btnCheckOutClick(View v){ 
		
		if(isThreeImage){
			
			// Every one of the three slots needs a picture
			for (String path : imagesPath) {
				
				if(path.equals("")){
					Toast.makeText(getApplicationContext(),"Please picture to continue.",Toast.LENGTH_LONG).show();
					return;
				}
			}
			
		}else	
			if( _orignalImageUrl.equals("")){
				Toast.makeText(getApplicationContext(),"Please picture to continue.",Toast.LENGTH_LONG).show();
				return;
			}
		
		// Cleared so that each checkout sends only its own snapshot.
		referenceImages.clear();
		
		View rl_custom_image = (RelativeLayout) findViewById(R.id.rl_custom_image);
		// The view's drawing cache is switched on just long enough to copy it into customImage.
		rl_custom_image.setDrawingCacheEnabled(true);
			
		Bitmap customImage = android.graphics.Bitmap
				.createBitmap(rl_custom_image.getDrawingCache());

		rl_custom_image.setDrawingCacheEnabled(false);
		
		Bitmap bitmap = Utilities.scaleDown(customImage,300, true);
		
		
		
		referenceImages.add(bitmap);
		
		new AsyncTaskLoadImage().execute("");
	}
	
	
	/**
	 * Fetches the user's albums as a JSON array into albums and refreshes the album list. albums
	 * is cleared before the request, so the list is empty while the request runs. A loader is
	 * shown from onStart until onFinish, and offline only a toast appears.
	 */
	public void getlistOfMyAlbums() {
		if (Global.isConnected()) {

			albums.clear();

			AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
			PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
			client.setCookieStore(myCookieStore);
			client.setTimeout(Global.TIME_OUT);

			client.get("https://api.printshop.example/v2/album/?user_id="
					+ currentUser.userId, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					// The loader is attached to this activity, and utility is recreated first if
					// it is null.
					if (utility == null)
						utility = new Utilities();

					utility.addLoader(PrintShopCustomizeThreeImageProduct.this);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] response) {

					// Albums parsed before a JSONException are kept, and the adapter is notified
					// in either case.
					if (response != null) {
						String sResponse = new String(response);

						try {
							JSONArray mainObject = new JSONArray(sResponse);

							WeakHashMap<String, Object> json = new WeakHashMap<String, Object>();
							WeakHashMap<String, Object> albumObj = new WeakHashMap<String, Object>();

							for (int idx = 0; idx < mainObject.length(); idx++) {

								JSONObject albumObject = mainObject
										.getJSONObject(idx);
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
				public void onFailure(int statusCode, Header[] headers,
						byte[] errorResponse, Throwable e) {
					if (errorResponse != null) {
						String sResponse = new String(errorResponse);
					}
					// Failures are sorted by exception class name and message. SSL errors, socket
					// timeouts or a message containing "timed out" count as a weak connection, a
					// message containing "UnknownHostException" as no connection, and anything
					// else gets a generic retry toast. String.valueOf turns a null message into
					// "null", so contains() cannot throw.
					if (e.getClass().getName()
							.equals("javax.net.ssl.SSLException")
							|| e.getClass().getName()
									.equals("java.net.SocketTimeoutException")
							|| String.valueOf(e.getLocalizedMessage()).contains("timed out"))
						Global.ShowToastWeakInternet();
					else if (String.valueOf(e.getLocalizedMessage()).contains(
							"UnknownHostException"))
						Global.ShowToastNoInternet();
					else
						Global.ShowToast("Oops, Please try again");

				}

				@Override
				public void onFinish() {
					// onFinish runs after both success and failure, so the loader added in onStart
					// is removed in either case.
					if (utility != null)
						utility.removeLoader();
				}
			});
		} else {
			Global.ShowToastNoInternet();
		}
	}

	/**
	 * Same flow as getlistOfMyAlbums against the collection endpoint, without a user id. The
	 * results also go into albums and are shown in the same album list.
	 */
	public void getlistOfContributedPictures() {
		if (Global.isConnected()) {

			albums.clear();

			AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
			PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
			client.setCookieStore(myCookieStore);
			client.setTimeout(Global.TIME_OUT);

			client.get("https://api.printshop.example/v2/album/collection/",
					new AsyncHttpResponseHandler() {

						@Override
						public void onStart() {
							if (utility == null){
								utility = new Utilities();
							}
							utility.addLoader(PrintShopCustomizeThreeImageProduct.this);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] response) {
							if (response != null) {
								String sResponse = new String(response);

								try {
									JSONArray mainObject = new JSONArray(
											sResponse);

									WeakHashMap<String, Object> json = new WeakHashMap<String, Object>();
									WeakHashMap<String, Object> albumObj = new WeakHashMap<String, Object>();

									for (int idx = 0; idx < mainObject.length(); idx++) {

										JSONObject albumObject = mainObject
												.getJSONObject(idx);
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
						public void onFailure(int statusCode, Header[] headers,
								byte[] errorResponse, Throwable e) {
							if (errorResponse != null) {
								String sResponse = new String(errorResponse);
							}
							if (e.getClass().getName()
									.equals("javax.net.ssl.SSLException")
									|| e.getClass().getName()
											.equals("java.net.SocketTimeoutException")
									|| String.valueOf(e.getLocalizedMessage()).contains(
											"timed out"))
								Global.ShowToastWeakInternet();
							else if (String.valueOf(e.getLocalizedMessage()).contains(
									"UnknownHostException"))
								Global.ShowToastNoInternet();
							else
								Global.ShowToast("Oops, Please try again");

						}

						@Override
						public void onFinish() {
							utility.removeLoader();
						}
					});
		} else {
			Global.ShowToastNoInternet();
		}
	}

	/**
	 * Switches to the picture grid and fills pictures with the album's images. Each array entry is
	 * read key by key, and every value is copied as a string through getString, so numbers and
	 * nested objects become text.
	 */
	public void getAlbumDetails(Album selectedAlbum) {

		llListviewShow.setVisibility(View.INVISIBLE);
		llgridviewShow.setVisibility(View.VISIBLE);

		if (Global.isConnected()) {

			pictures.clear();

			AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
			PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
			client.setCookieStore(myCookieStore);
			client.setTimeout(Global.TIME_OUT);

			client.get("https://api.printshop.example/v2/album/" + selectedAlbum.getAlbumPK()
					+ "/images", new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					if (utility == null)
						utility = new Utilities();

					utility.addLoader(PrintShopCustomizeThreeImageProduct.this);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] response) {
					String sResponse = "";
					if (response != null) {
						sResponse = new String(response);

						try {

							Object json = new JSONTokener(sResponse)
									.nextValue();
							// Only an array response is processed; an object response leaves
							// pictures empty and the grid unchanged.
							if (json instanceof JSONObject) {

							} else if (json instanceof JSONArray) {

								JSONArray mainObject = new JSONArray(sResponse);

								Map<String, Object> json2 = new HashMap<String, Object>();
								Map<String, Object> albumObj = null;

								for (int idx = 0; idx < mainObject.length(); idx++) {

									JSONObject albumObject = mainObject
											.getJSONObject(idx);
									albumObj = new HashMap<String, Object>();
									JSONObject oObj = albumObject;
									Iterator<?> iter = oObj.keys();
									while (iter.hasNext()) {
										String oKey = (String) iter.next();
										String value = oObj.getString(oKey);
										albumObj.put(oKey, value);

									}

									Picture picture = new Picture();
									// Each of _id, url, date_created, likes and caption must be
									// present, because a missing key returns null and toString
									// then throws. likes must also parse as an int.
									picture.setPictureId(albumObj.get("_id")
											.toString());
									picture.setPictureURL(albumObj.get("url")
											.toString());
									picture.setDateCreated(albumObj.get(
											"date_created").toString());
									picture.setNumberOfLikes(Integer
											.parseInt(albumObj.get("likes")
													.toString()));
									picture.setPictureCaption(albumObj.get(
											"caption").toString());

									

									// "is_liked" counts as true for any value except the string
									// "false", and as false when the key is absent.
									if (albumObj.containsKey("is_liked")) {

										String isLiked = albumObj.get("is_liked").toString();
										
										
										if (isLiked.equals("false")) {
											picture.setLiked(false);
										} else {
											picture.setLiked(true);
										}
									} else {
										picture.setLiked(false);
									}
									
									
									// The nested user object supplies name, avatar_url and pk,
									// which are read as strings in the same way.
									JSONObject userObject = (JSONObject) albumObject
											.get("user");
									Map<String, Object> userObj = new HashMap<String, Object>();
									JSONObject oObj2 = userObject;
									Iterator<?> ite = oObj2.keys();
									while (ite.hasNext()) {
										String key = (String) ite.next();
										String value = oObj2.getString(key);
										userObj.put(key, value);

									}

									picture.setPictureUserName(userObj.get(
											"name").toString());
									picture.setPictureAvatarURL(userObj.get(
											"avatar_url").toString());
									picture.setPictureUserPK(userObj
											.get("pk").toString());
									pictures.add(picture);

								}

								// An empty album hides the grid instead of showing an empty
								// adapter.
								if (pictures.size() > 0) {
									gridviewpictures.setVisibility(View.VISIBLE);
									setGridViewPictures();
								}  else {
									gridviewpictures.setVisibility(View.GONE);
								}

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] errorResponse, Throwable e) {
					String sResponse = "";
					if (errorResponse != null) {
						sResponse = new String(errorResponse);
					}
					if (e.getClass().getName()
							.equals("javax.net.ssl.SSLException")
							|| e.getClass().getName()
									.equals("java.net.SocketTimeoutException")
							|| String.valueOf(e.getLocalizedMessage()).contains("timed out"))
						Global.ShowToastWeakInternet();
					else if (String.valueOf(e.getLocalizedMessage()).contains(
							"UnknownHostException"))
						Global.ShowToastNoInternet();
					else
						Global.ShowToast("Oops, Please try again");
				}

				@Override
				public void onFinish() {
					utility.removeLoader();
				}

			});
		} else {
			Global.ShowToastNoInternet();
		}
	}

	/**
	 * Fills pictures with illustration URLs only and shows them twice: in the horizontal strip
	 * through a copy, and in the bottom grid, which uses pictures itself. A loader covers the
	 * request.
	 */
	public void getIllustrations() {

		llListviewShow.setVisibility(View.INVISIBLE);
		llgridviewShow.setVisibility(View.VISIBLE);

		if (Global.isConnected()) {

			pictures.clear();

			AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
			PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
			client.setCookieStore(myCookieStore);
			client.setTimeout(Global.TIME_OUT);

			client.get("https://api.printshop.example/v2/merchandise/illustrations/",new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					if (utility == null)
						utility = new Utilities();
					utility.addLoader(PrintShopCustomizeThreeImageProduct.this);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] response) {
					String sResponse = "";
					if (response != null) {

						sResponse = new String(response); 
						try {

							Object json = new JSONTokener(sResponse).nextValue();
							if (json instanceof JSONObject) {

							} else if (json instanceof JSONArray) {

								JSONArray mainObject = new JSONArray(sResponse);

								Map<String, Object> json2 = new HashMap<String, Object>();
								Map<String, Object> albumObj = null;

								for (int idx = 0; idx < mainObject.length(); idx++) {

									JSONObject albumObject = mainObject
											.getJSONObject(idx);
									albumObj = new HashMap<String, Object>();
									JSONObject oObj = albumObject;
									Iterator<?> iter = oObj.keys();
									while (iter.hasNext()) {
										String oKey = (String) iter.next();
										String value = oObj.getString(oKey);
										albumObj.put(oKey, value);

									}

									Picture picture = new Picture();

									picture.setPictureURL(albumObj.get("url")
											.toString());

									pictures.add(picture);

								}

								if (pictures.size() > 0) {
									gridviewpictures.setVisibility(View.VISIBLE);
									setGridViewIllustrations();
									// The bottom grid's adapter wraps pictures directly, not the
									// copy, so the next fetch that clears pictures also affects
									// this grid.
									gridviewpictures.setAdapter(new PictureIllustrationGridAdapter(PrintShopCustomizeThreeImageProduct.this, pictures, null));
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
				public void onFailure(int statusCode, Header[] headers,
						byte[] errorResponse, Throwable e) {
					String sResponse = "";
					if (errorResponse != null) {
						sResponse = new String(errorResponse);
					}
					if (e.getClass().getName()
							.equals("javax.net.ssl.SSLException")
							|| e.getClass().getName()
									.equals("java.net.SocketTimeoutException")
							|| String.valueOf(e.getLocalizedMessage()).contains("timed out"))
						Global.ShowToastWeakInternet();
					else if (String.valueOf(e.getLocalizedMessage()).contains(
							"UnknownHostException"))
						Global.ShowToastNoInternet();
					else
						Global.ShowToast("Oops, Please try again");
				}

				@Override
				public void onFinish() {
					utility.removeLoader();
				}
			});
		} else {
			Global.ShowToastNoInternet();
		}
	}

	/**
	 * Same request as getIllustrations but without a loader, and it updates only the horizontal
	 * strip. An empty result leaves the strip with its previous adapter.
	 */
	public void getIllustrationForTowWay() {

		if (Global.isConnected()) {

			pictures.clear();

			AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
			PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
			client.setCookieStore(myCookieStore);
			client.setTimeout(Global.TIME_OUT);

			client.get("https://api.printshop.example/v2/merchandise/illustrations/",new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] response) {
					String sResponse = "";

					if (response != null) {

						sResponse = new String(response);
						try {

							Object json = new JSONTokener(sResponse).nextValue();
							if (json instanceof JSONObject) {

							} else if (json instanceof JSONArray) {

								JSONArray mainObject = new JSONArray(sResponse);

								Map<String, Object> json2 = new HashMap<String, Object>();
								Map<String, Object> albumObj = null;

								for (int idx = 0; idx < mainObject.length(); idx++) {

									JSONObject albumObject = mainObject
											.getJSONObject(idx);
									albumObj = new HashMap<String, Object>();
									JSONObject oObj = albumObject;
									Iterator<?> iter = oObj.keys();
									while (iter.hasNext()) {
										String oKey = (String) iter.next();
										String value = oObj.getString(oKey);
										albumObj.put(oKey, value);

									}

									Picture picture = new Picture();

									picture.setPictureURL(albumObj.get("url")
											.toString());

									pictures.add(picture);

								}

								if (pictures.size() > 0) {
									setGridViewIllustrations();
								} 
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] errorResponse, Throwable e) {
					String sResponse = "";
					if (errorResponse != null) {
						sResponse = new String(errorResponse);
					}
					if (e.getClass().getName()
							.equals("javax.net.ssl.SSLException")
							|| e.getClass().getName()
									.equals("java.net.SocketTimeoutException")
							|| String.valueOf(e.getLocalizedMessage()).contains("timed out"))
						Global.ShowToastWeakInternet();
					else if (String.valueOf(e.getLocalizedMessage()).contains(
							"UnknownHostException"))
						Global.ShowToastNoInternet();
					else
						Global.ShowToast("Oops, Please try again");
				}

				@Override
				public void onFinish() {

				}
			});
		} else {
			Global.ShowToastNoInternet();
		}
	}

	/**
	 * Binds the album pictures to the bottom grid with a fresh adapter each time.
	 */
	private void setGridViewPictures() {

		picturesGridAdapter = new PicturesGridAdapter(this, pictures, gridviewpictures);
		gridviewpictures.setAdapter(picturesGridAdapter);
		picturesGridAdapter.notifyDataSetChanged();
	}

	/**
	 * The strip receives a copy of pictures so that later fetches, which clear pictures, do not
	 * empty the strip or the list its click handler reads.
	 */
	private void setGridViewIllustrations() {

		illustrationPictures = new ArrayList<Picture>(pictures);
		pictureIllustrationGridAdapter = new PictureIllustrationGridAdapter(this, illustrationPictures,null);
		gridview_illistration.setAdapter(pictureIllustrationGridAdapter);
		pictureIllustrationGridAdapter.notifyDataSetChanged();
	}

	/**
	 * Re-queries the media store each time the gallery opens and reverses the result, so the last
	 * row returned by the query comes first in the grid.
	 */
	private void getGalleryPictures() {

		_gallerypictures = getAllShownImagesPath();
		Collections.reverse(_gallerypictures);
		
		if (_gallerypictures.size() > 0) {
			PrintGalleryAdapter pictureGalleryGridAdapter = new PrintGalleryAdapter(this, _gallerypictures, gridviewpictures);
			gridviewpictures.setAdapter(pictureGalleryGridAdapter);
			pictureGalleryGridAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Queries only the DATA column of external images and wraps each path in a File. Paths under
	 * the app's own files directory are skipped.
	 */
	public ArrayList<File> getAllShownImagesPath() {
		ArrayList<File> listOfAllImages = new ArrayList<File>();

		Uri uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = { MediaStore.MediaColumns.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null, null,
				null);
		int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
		while (cursor.moveToNext()) {
			String absolutePathOfImage = cursor.getString(column_index_data);
			// Skip the app's own private files
			if(!absolutePathOfImage.contains("/data/data/com.garsanor.dropp/files/"))
			listOfAllImages.add(new File(absolutePathOfImage));
		}
		cursor.close();
		return listOfAllImages;
	}

	/**
	 * Walks a directory tree depth-first and collects files whose names end in .png, .jpg or
	 * .jpeg. The suffix match is case-sensitive, so "IMG.JPG" is not collected.
	 */
	private List<File> getListFiles(File parentDir) {
		ArrayList<File> inFiles = new ArrayList<File>();
		File[] files = parentDir.listFiles();
		for (File file : files) {
			if (file.isDirectory()) {
				inFiles.addAll(getListFiles(file));
			} else {
				if (file.getName().endsWith(".png")
						|| file.getName().endsWith(".jpg")
						|| file.getName().endsWith(".jpeg")) {
					inFiles.add(file);
				}
			}
		}
		return inFiles;
	}
	
	/**
	 * Sets the initial picture frame from the first variant's dimensions. Mug and SportFlask do
	 * this only in single-picture mode. KeyChain uses the width / 250 factor without the insets
	 * the click handlers apply: with factor 4 and w=50, h=60, x=10, y=20 the frame is 200 by 240
	 * at left 40 and top 60.
	 */
	public void setSelectImage(){
		
		String w = merchandDetail.getSizesWithDetailKey()
				.get(0).getSizesWithDetail().get(0).getDimensions().getWidth();
		String h = merchandDetail.getSizesWithDetailKey()
				.get(0).getSizesWithDetail().get(0).getDimensions().getHeight();
		String x = merchandDetail.getSizesWithDetailKey()
				.get(0).getSizesWithDetail().get(0).getDimensions().getX();
		String y = merchandDetail.getSizesWithDetailKey()
				.get(0).getSizesWithDetail().get(0).getDimensions().getY();

		
		float scale = getResources().getDisplayMetrics().density;
		
		int i = (int) (120 * scale) + (height * 25);   
		
		if (merchantType == Utilities.MerchantType.Mug.ordinal()) {
			
			if (!isThreeImage) {
				
				// The mug picture starts zoomed out to 0.42 of its fit size.
				img_selected.setZoom(.42f);
				
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
				
		android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				(int) (Integer.parseInt(w) * scale),
				(int) (Integer.parseInt(h) * scale + (36 * scale)));
		lp.leftMargin = (int) ((Integer.parseInt(x) * scale) - (8 * scale));
		lp.topMargin = (int) ((50 * scale) + (18 * scale));
		img_selected.setLayoutParams(lp);
		
		RelativeLayout.LayoutParams image_layout = new RelativeLayout.LayoutParams(
				(int) ((Integer.parseInt(w) * scale) + (4 * scale)),
				(int) ((Integer.parseInt(h) * scale) + (40 * scale)));
		image_layout.leftMargin = (int) ((Integer.parseInt(x) * scale) - (10 * scale));
		image_layout.topMargin = (int) ((50 * scale) + (16 * scale));
		img_selected_broder.setLayoutParams(image_layout);
							
			}
		
		
		}else if (merchantType == Utilities.MerchantType.SportFlask.ordinal()) {
			
			// With density 2 and w=100, h=80, x=30 the SportFlask frame is 200 by 180 pixels at
			// left 40 and top 100. The frame set after a pick is 200 by 160 at top 140.
			if (!isThreeImage) {
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
				android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						(int) (Integer.parseInt(w) * scale),
						(int) (Integer.parseInt(h) * scale + (10 * scale)));
				lp.leftMargin = (int) ((Integer.parseInt(x) * scale) - (10 * scale));
				lp.topMargin = (int) (50 * scale);
				img_selected.setLayoutParams(lp);
			}
				

		} else if (merchantType == Utilities.MerchantType.KeyChain.ordinal()) {
			
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					(Integer.parseInt(w)
							* (width / 250)),
							(Integer.parseInt(h)
							* (width / 250))
							);
			lp.leftMargin = (Integer.parseInt(x) * (width / 250));
			lp.topMargin = (Integer.parseInt(y) * (width / 250))
					- ((width / 250) * 5);
			img_selected.setLayoutParams(lp);

		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Launches the Adobe image editor on the source picture with request code 1 and writes to a
	 * new UUID-named file in the app's files directory. A URL or path containing ".png" gives PNG
	 * output with a .png name; everything else gives JPEG with .jpg. Output is limited to 5
	 * megapixels at quality 90.
	 */
	private void imageEditingSetup() {

		Uri imageUri = Uri.parse(_orignalImageUrl);
		Bitmap.CompressFormat extention = Bitmap.CompressFormat.JPEG;
		String ext = ".jpg";
		if (_orignalImageUrl.contains(".png")) {
			extention = Bitmap.CompressFormat.PNG;
			ext = ".png";
		}

		String pic_name = UUID.randomUUID().toString();

		Intent imageEditorIntent = new AdobeImageIntent.Builder(
				PrintShopCustomizeThreeImageProduct.this).setData(imageUri)
				.withOutput(Uri.parse("file://" + getFilesDir() + "/" + pic_name + ext)) 
				.withOutputFormat(extention).withOutputSize(MegaPixels.Mp5)
				.withOutputQuality(90).build();

		startActivityForResult(imageEditorIntent, 1);
	}

	/**
	 * Same launch for the transparent placeholder file. The output is always PNG, because JPEG
	 * cannot hold transparency.
	 */
	private void imageEditingSetupForTransparet(String imageUrlTransparent) {

		Uri imageUri = Uri.parse(imageUrlTransparent);

		String pic_name = UUID.randomUUID().toString();

		Intent imageEditorIntent = new AdobeImageIntent.Builder(
				PrintShopCustomizeThreeImageProduct.this).setData(imageUri)
				.withOutput(Uri.parse("file://" + getFilesDir() + "/" + pic_name + ".png"))
				.withOutputFormat(Bitmap.CompressFormat.PNG)
				.withOutputSize(MegaPixels.Mp5).withOutputQuality(90).build();

		startActivityForResult(imageEditorIntent, 1);
	}
	
	/**
	 * Handles only successful results with request code 1, which both editor launches use. The
	 * edited file is shown in img_selected with 5 dp rounded corners and becomes both the local
	 * source picture and the entry for the current slot. A cancelled edit changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (RESULT_OK == resultCode) {

			switch (requestCode) {

			case  1:
				Uri editedImageUri = data.getData();

				Transformation transformation = new RoundedTransformationBuilder()
						.borderColor(Color.TRANSPARENT).borderWidthDp(3)
						.cornerRadiusDp(5).oval(false).build();

				Picasso.with(PrintShopCustomizeThreeImageProduct.this)
						.load(new File(editedImageUri.getPath()))
						.transform(transformation)
						.config(Bitmap.Config.RGB_565)
						.placeholder(R.drawable.new_placeholder_printshop)
						.into(img_selected);
				
				_isImageSelected = true;
				isFromUrl = false;
				_orignalImageUrl = editedImageUri.getPath();
				
				imagesPath.set(current_selected_index ,editedImageUri.getPath());
				break;

			}
		}
	}

	/**
	 * Builds up to three reference snapshots. While fewer than three are held, it captures the
	 * composite area, steps the template forward with onClickRight and schedules itself again.
	 * Once three are held, it removes the loader and starts AsyncTaskLoadImage.
	 */
	private void loadReference() {		
				
		new Thread(new Runnable() {
	        public void run() {
	        	
	        	runOnUiThread(new Runnable(){
                    
	        	    @Override
	        	    public void run() {
		        	
	        	    	if (referenceImages.size() < 3) {
		        			
		        			try {
		    					Thread.sleep(1000);
		    				} catch (InterruptedException e) {
		    					e.printStackTrace();
		    				}
		        			
		        			View rl_custom_image = (RelativeLayout) findViewById(R.id.rl_custom_image);
		        			rl_custom_image.setDrawingCacheEnabled(true);
		        			
		        			Bitmap customImage = android.graphics.Bitmap.createBitmap(rl_custom_image.getDrawingCache());
		        			rl_custom_image.setDrawingCacheEnabled(false);
		        			
		        			referenceImages.add(customImage);
		        			
		        			// Advancing the template before the next capture makes each snapshot
		        			// show a different template page.
		        			onClickRight(null);
		        			
		        			loadReference();
		    				
		    			} else {
		    				
		    				if (utility != null) {
		    					utility.removeLoader();
		    				}
		    				
		    				new AsyncTaskLoadImage().execute("");
		    			}
	        	    }   
	
	        	});

	             
	        }
	    }).start();
	}
	
	
	/**
	 * Runs at checkout. onPreExecute shows the loader, doInBackground fetches the full pictures
	 * off the main thread, and onPostExecute hands them, together with the reference snapshots, to
	 * BillingInfoActivity.
	 */
	public class AsyncTaskLoadImage extends AsyncTask<String, String, ArrayList<Bitmap>> {
	 
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(utility == null){
				utility = new Utilities();
			}
			utility.addLoader(PrintShopCustomizeThreeImageProduct.this);
		}
		
	    @Override
	    protected ArrayList<Bitmap> doInBackground(String... params) {
	    	
	    	Bitmap bitmap;
	    	ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
	    	
	    	if (isThreeImage) {
				
				// Slots are loaded in order 0 to 2. A failed download or a local file that fails to
				// decode adds null, so entry k is slot k.
				for (String path : imagesPath) {
					
					if (path.contains("http")) {
						bitmap = null;
						HttpURLConnection connection = null;
						InputStream input = null;
						try {
							URL url = new URL(path);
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
						bitmaps.add(bitmap);

					}else{
						// Slot files are decoded at full size, unlike the single local picture
						// below, which is sampled.
						BitmapFactory.Options bmOptions = new BitmapFactory.Options();
						bitmap = BitmapFactory.decodeFile(path, bmOptions);
						
						bitmaps.add(bitmap);
					}
				}
				
			}else{
				
				// A remote single picture is downloaded and decoded. On an exception nothing is
				// added, so the list stays empty and onPostExecute reports an error. A local file
				// is decoded at inSampleSize 2, so a 4000 by 3000 photo arrives as 2000 by 1500.
				if (isFromUrl) {
					
					HttpURLConnection connection = null;
					InputStream input = null;
					try {
						URL url = new URL(_orignalImageUrl);
						connection = (HttpURLConnection) url
								.openConnection();
						connection.setDoInput(true);
						connection.connect();
						input = connection.getInputStream();
						bitmap = BitmapFactory.decodeStream(input);
						bitmaps.add(bitmap);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						Utilities.closeConnection(input, connection);
					}

				} else {
					BitmapFactory.Options bmOptions = new BitmapFactory.Options();
					bmOptions.inSampleSize = 2;
					bitmap = BitmapFactory.decodeFile(_orignalImageUrl, bmOptions);
					bitmaps.add(bitmap);
				}
			}
			
	        return bitmaps;
	    }
	 
	    @Override
	    protected void onPostExecute(ArrayList<Bitmap> bitmaps) {
	    	
	    	if (utility != null) {
    			utility.removeLoader();
    		}
	    	// An empty list or any null bitmap means at least one picture failed, so checkout
	    	// stops with a retry toast instead of opening billing.
	    	if (bitmaps.isEmpty() || bitmaps.contains(null)) {
	    		Global.ShowToast("Oops, Please try again");
	    		return;
	    	}
	    	
	    	// Copies are handed over, so clearing referenceImages at the next checkout does not
	    	// empty the lists billing holds.
	    	ArrayList<Bitmap> orignal_image = new ArrayList<Bitmap>(bitmaps);
	    	
	    	ArrayList<Bitmap> ref_image = new ArrayList<Bitmap>(referenceImages);
	    	
	    	Intent myIntent = new Intent(PrintShopCustomizeThreeImageProduct.this,BillingInfoActivity.class);
	 		
	 		// Billing reads its inputs from static fields, so all of them are assigned before
	 		// startActivity. pk, price, points, color and size come from the variant at keyPostion
	 		// and colorPostion.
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
	 		BillingInfoActivity.merchandType = Utilities.MerchantType.SportFlask.ordinal();
	 		startActivity(myIntent);
	    }
	}

	/**
	 * Switches to single-picture mode: hides the slot row, shows the main picture and its border,
	 * and swaps the button highlights. Slot entries already in imagesPath are left as they were.
	 */
	public void btnOnePhotoOnClick(View v) {

		ll_three_images.setVisibility(View.GONE);
		img_selected.setVisibility(View.VISIBLE);
		img_selected_broder.setVisibility(View.VISIBLE);
		isThreeImage = false;
		btn_single_image.setBackgroundResource(R.drawable.single_image_selected);
		btn_three_image.setBackgroundResource(R.drawable.three_image_unselected);
	}

	/**
	 * Switches to three-slot mode, the reverse of btnOnePhotoOnClick: the slot row is shown and
	 * the single picture and its border are hidden.
	 */
	public void btnThreePhotoOnClick(View v) {
		ll_three_images.setVisibility(View.VISIBLE);
		img_selected.setVisibility(View.GONE);
		img_selected_broder.setVisibility(View.GONE);
		isThreeImage = true;
		btn_single_image.setBackgroundResource(R.drawable.single_image_unselected);
		btn_three_image.setBackgroundResource(R.drawable.three_image_selected);
	}
}
