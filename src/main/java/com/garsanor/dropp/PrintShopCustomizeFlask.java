/*
 * Lets the user customize a printable product by choosing a size and color variant, picking a
 * picture, optionally editing it, and then checking out. onCreate reads the shared MerchandDetail
 * and wires every listener. The size and color strips set keyPostion and colorPostion, which index
 * every price, points, template and order lookup. setBottomButton opens one picture source at a
 * time, and its open flags tell the grid tap handler which list a tapped position belongs to. In
 * three-image mode imagesPath holds one entry per slot and current_selected_index moves across
 * slots 0 to 2; in single mode _orignalImageUrl and isFromUrl describe the one picture. Checkout
 * snapshots the preview into referenceImages and runs AsyncTaskLoadImage, which loads the
 * originals and hands everything to BillingInfoActivity through static fields.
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
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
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
import com.garsanor.dropp.Model.User;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;
import com.garsanor.dropp.Util.Utilities.MerchantType;
import com.garsanor.dropp.Util.Utilities.SoundType;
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

public class PrintShopCustomizeFlask extends BaseActivity {

	/**
	 * Names the picture source panels that setBottomButton can open. None closes every panel,
	 * resets the four icons and text colors, and clears all four open flags that the grid tap
	 * handlers read.
	 */
	public enum BottomBar {
		None, MyAlbum, MyCollection, Gallery, Illustrations
	}

	TextView Title, txt_price, txt_points, txt_myalbum, txt_mycollection,
			txt_gallery, txt_quantity_count, txt_illustrations;
	Button btn_size, btn_color, btn_gallary, btn_illustration, btnCheckout;
	ImageView img_bottom_1, img_bottom_2, img_bottom_3, img_bottom_4,img_template;
	RelativeLayout rl_quantity;
	TouchImageView img_selected,img_selected1,img_selected2,img_selected3;
	ListView albumsListView;
	LinearLayout llListviewShow, llgridviewShow, llbotbar;
	private AlbumsListAdapter albumArrayAdapter;
	ArrayList<Picture> pictures;
	ArrayList<Picture> illustrationPictures = new ArrayList<Picture>();
	PicturesGridAdapter picturesGridAdapter;
	PictureIllustrationGridAdapter pictureIllustrationGridAdapter;
	PictureGalleryGridAdapter pictureGalleryGridAdapter;
	public static MerchandDetail merchandDetail;
	public static int merchantType;
	public User currentUser;
	public Utilities utility;
	/**
	 * Number of items ordered. It starts at 1, the minus button keeps it at 1 or above, and it
	 * scales the shown price and points and is passed to BillingInfoActivity at checkout.
	 */
	int quantity = 1;
	/**
	 * Screen height and width in pixels, set in onCreate before setSelectImage runs. Mug placement
	 * multiplies template dimensions by width / 250, an integer division, so a 1080-pixel-wide
	 * screen gives a factor of 4.
	 */
	int height = 0;
	int width = 0;
	private List<Album> albums = new ArrayList<Album>();
	GridView gridviewpictures;
	List<File> _gallerypictures = new ArrayList<File>();
	/**
	 * Location of the single chosen picture: a network URL when isFromUrl is true, otherwise a
	 * file path. The empty string means no picture yet; btnCheckOutClick stops on it in
	 * single-image mode, and EditedImage then falls back to the transparent file.
	 */
	String _orignalImageUrl = "";
	/**
	 * Tells AsyncTaskLoadImage whether to download _orignalImageUrl or decode it from disk.
	 * Gallery picks and edited results set it false; album, collection, illustration and
	 * preselected photos set it true.
	 */
	boolean isFromUrl = false;
	TwoWayView gridview_size, gridview_color, gridview_illistration;
	/**
	 * All three must be true for btnNextClick to show the quantity panel. setSize and setColor set
	 * the size and color flags and both run during onCreate, so in practice the picture flag is
	 * what gates that step.
	 */
	boolean _isColorSelected = false, _isSizeSelected = false,
			_isImageSelected = false;
	int bottomImageSelected = 1;
	Bitmap ori_image;
	/**
	 * Template image URLs of the first size and first color variant, taken in onCreate only when
	 * that variant has a non-empty array. While it is null, onClickLeft and onClickRight return at
	 * once and onCreate loads no template from it.
	 */
	String[] template_images;
	/**
	 * Shared cursor with three roles: the imagesPath slot the next pick fills, the template shown
	 * in img_template, and the slice of bitmapIn3Part shown in single-image mode. Each stepping
	 * method wraps it to its own range, so changing one range means checking every other reader.
	 */
	int current_selected_index = 0;
	LinearLayout ll_3_images;
	/**
	 * Which picture source panel is open. setBottomButton(None) clears all four and the click
	 * handlers call it before opening a source. The grid tap handler then tests the flags in order
	 * to learn whether a position indexes pictures or _gallerypictures.
	 */
	boolean isMyAlbumOpen = false,isMyCollectionOpen = false,isGalleryOpen = false,isIllustrationsOpen = false;
	Button btn_single_image,btn_three_image;
	TouchImageView img_select_bottom;
	ImageView img_select_bottom1,img_select_bottom2,img_select_bottom3;
	LinearLayout ll_three_images;
	/**
	 * Whether the product takes three pictures in separate slots instead of one. onCreate reads it
	 * from merchandDetail and the one-photo and three-photo buttons change it. Being static, it is
	 * shared by every instance of this activity.
	 */
	public static boolean isThreeImage = false;
	/**
	 * Indexes of the chosen size key and of the color variant within that size. Every price,
	 * points, template, pk and color lookup goes through
	 * getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion), so
	 * colorPostion must be reset when keyPostion changes.
	 */
	int keyPostion = 0,colorPostion = 0;
	/**
	 * One path or URL per slot in three-image mode. onCreate fills it with three empty strings so
	 * that set at indexes 0 to 2 works. An empty string marks a slot with no picture, and checkout
	 * in three-image mode requires none to be empty.
	 */
	ArrayList<String> imagesPath = new ArrayList<String>();
	/**
	 * Up to three side-by-side slices of a picture. Only the divideImages overloads fill it, and
	 * each clears it first. When it is non-empty, single-image stepping shows slice
	 * current_selected_index in img_selected.
	 */
	ArrayList<Bitmap> bitmapIn3Part = new ArrayList<Bitmap>();
	/**
	 * Snapshots of the preview layout sent to BillingInfoActivity as ref_image. btnCheckOutClick
	 * clears it and adds one scaled snapshot before starting the loader task.
	 */
	ArrayList<Bitmap> referenceImages = new ArrayList<Bitmap>();
	Bitmap customImageBitMap;

	/**
	 * Builds the screen in a fixed order. It loads the user and merchandise detail, reads the
	 * first variant's templates, measures the screen, and binds views and listeners. It then
	 * places the picture view, selects size and color 0, shows the first variant's prices and sets
	 * up the template overlay per merchant type. It creates the pictures list last, before the
	 * closing illustration fetch, which clears that list.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customize_print_shop_flask);
		utility = new Utilities();
		currentUser = User.getUser(this);
		merchandDetail = MerchandDetail.getMerchandDetail(this);
		merchantType = merchandDetail.getMerchantType();
		isThreeImage = merchandDetail.isThreeImage();
		// keyPostion and colorPostion are still 0 here, so only the first variant is read. A null
		// or empty images array leaves template_images null.
		if(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getImages() != null && merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getImages().length > 0){
			template_images = merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getImages();
		}
		
		// ArrayList.set throws when the index has no element, so the three slots must exist before
		// any pick or edited result writes into them.
		imagesPath.add(""); imagesPath.add(""); imagesPath.add("");
		// The display's full pixel size goes into the fields height and width for the mug
		// placement arithmetic.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		height = displaymetrics.heightPixels;
		width = displaymetrics.widthPixels;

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
		// The quantity panel stays hidden until btnNextClick reveals it. Back and backtoCustomize
		// hide it again and restore the checkout button.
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
		// The main preview may shrink to a tenth or grow to three times. The three slot views and
		// the bottom view are limited to between 1 and 2.
		img_selected.setMinZoom(0.1f);
		img_selected.setMaxZoom(3);

		img_selected1 = (TouchImageView) findViewById(R.id.img_selected1);
		img_selected1.setMinZoom(1);
		img_selected1.setMaxZoom(2);
		// Tapping a slot makes it the target of the next gallery pick. Calling None before Gallery
		// closes any other panel and clears its flag, so the grid handler sees only isGalleryOpen.
		img_selected1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				current_selected_index = 0;
				setBottomButton(BottomBar.None);
				setBottomButton(BottomBar.Gallery);
			}
		});
		img_selected2 = (TouchImageView) findViewById(R.id.img_selected2);
		img_selected2.setMinZoom(1);
		img_selected2.setMaxZoom(2);
		img_selected2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				current_selected_index = 1;
				setBottomButton(BottomBar.None);
				setBottomButton(BottomBar.Gallery);
			}
		});
		img_selected3 = (TouchImageView) findViewById(R.id.img_selected3);
		img_selected3.setMinZoom(1);
		img_selected3.setMaxZoom(2);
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
		img_select_bottom.setMinZoom(1);
		img_select_bottom.setMaxZoom(2);
		// Returning false leaves the event to the TouchImageView's own handling, so panning and
		// zooming still work. When the finger lifts, refreshSelectedImage re-slices the view as it
		// now appears.
		img_select_bottom.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP:
					refreshSelectedImage();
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

		// A new size resets the color to the first variant. keyPostion is updated before
		// setColor(0) because setColor builds its color list from the variants of keyPostion.
		// Price and points are then read for the new pair; img_template is not reloaded here.
		gridview_size.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				setSize(position);
				keyPostion = position;
				setColor(0);
				colorPostion = 0;
				// The pattern groups thousands and shows no decimals, so points "1500" display as
				// "1,500pts" and any fractional part is rounded away. The price string is shown as
				// given after the "MYR" prefix. parseDouble throws on a points string that is not
				// a number.
				DecimalFormat formatter = new DecimalFormat("#,###,###");
				String points = formatter.format(Double
						.parseDouble(merchandDetail.getSizesWithDetailKey()
								.get(keyPostion).getSizesWithDetail()
								.get(colorPostion).getPoints()));
				txt_price
						.setText("MYR"
								+ merchandDetail.getSizesWithDetailKey()
										.get(keyPostion).getSizesWithDetail()
										.get(colorPostion).getPrice());
				txt_points.setText(points + "pts");

			}
		});

		// Choosing a color loads that variant's template_image into img_template and refreshes
		// price and points for the pair. template_images, which the left and right arrows use,
		// still holds the array read in onCreate.
		gridview_color.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				setColor(position);
				colorPostion = position;
				
				Picasso.with(PrintShopCustomizeFlask.this)
				.load(merchandDetail.getSizesWithDetailKey().get(keyPostion)
						.getSizesWithDetail().get(colorPostion)
						.getTemplate_image())
				.config(Bitmap.Config.RGB_565)
				.placeholder(R.drawable.placeholderimage)
				.into(img_template);
				
				
				DecimalFormat formatter = new DecimalFormat("#,###,###");
				String points = formatter.format(Double
						.parseDouble(merchandDetail.getSizesWithDetailKey()
								.get(keyPostion).getSizesWithDetail()
								.get(colorPostion).getPoints()));
				txt_price
						.setText("MYR"
								+ merchandDetail.getSizesWithDetailKey()
										.get(keyPostion).getSizesWithDetail()
										.get(colorPostion).getPrice());
				txt_points.setText(points + "pts");

			}
		});

		// Placement dimensions come from the first variant only, whatever size or color is chosen
		// later. They are strings that Integer.parseInt parses where they are used, so they must
		// hold whole numbers.
		final String w = merchandDetail.getSizesWithDetailKey().get(0)
				.getSizesWithDetail().get(0).getDimensions().getWidth();
		final String h = merchandDetail.getSizesWithDetailKey().get(0)
				.getSizesWithDetail().get(0).getDimensions().getHeight();
		final String x = merchandDetail.getSizesWithDetailKey().get(0)
				.getSizesWithDetail().get(0).getDimensions().getX();
		final String y = merchandDetail.getSizesWithDetailKey().get(0)
				.getSizesWithDetail().get(0).getDimensions().getY();
		// Screen density turns the sport flask dimensions into pixels: at density 3.0 a width of
		// 50 becomes 150 pixels.
		float scale = getResources().getDisplayMetrics().density;
		setSelectImage();

		// Handles a tap in the large picture grid. position indexes pictures when an album, the
		// collection or the illustrations panel is open, and _gallerypictures when the gallery is
		// open; the flags are tested in that order. The full-size location goes to
		// _orignalImageUrl for checkout, while album and collection previews use a thumbnail.
		gridviewpictures.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				_isImageSelected = true;
				img_select_bottom.setZoom(1);
				String imageUrl = "";
				if (isMyAlbumOpen || isMyCollectionOpen) {
					isFromUrl = true;
					_orignalImageUrl = pictures.get(position).getPictureURL();
				}
				else if(isGalleryOpen) {
					isFromUrl = false;
					_orignalImageUrl = _gallerypictures.get(position).getAbsolutePath();
				}
				else {
					isFromUrl = true;
					_orignalImageUrl = pictures.get(position).getPictureURL();
				}
				// Mug in single-image mode: the picture view is sized and placed from the template
				// dimensions times f = width / 250. With a 1080-pixel screen (f = 4) and w = 60, h
				// = 40, x = 20, the view is 240 by 200 pixels. Its left margin is 80 - 40 = 40 and
				// its top margin is 200.
				if (merchantType == MerchantType.Mug.ordinal()) {	
					if(!isThreeImage){
						RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
						LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
								Integer.parseInt(w) * (width / 250), Integer.parseInt(h) * (width / 250) + (width / 250 * 10));
						params.leftMargin = (Integer.parseInt(x) * (width / 250))- width / 250 * 10;
						params.topMargin = width / 250 * 50;
						img_selected.setLayoutParams(params);
					}
					if (isMyAlbumOpen || isMyCollectionOpen) {
						imageUrl = pictures.get(position).getPictureURL();
						// The thumbnail URL drops the last four characters, the extension with its
						// dot, and appends "_thumbnail.jpg", so ".../photo.png" becomes
						// ".../photo_thumbnail.jpg". The URL must be at least four characters long
						// or substring throws.
						imageUrl = imageUrl.substring(0,
								imageUrl.length() - 4)
								+ "_thumbnail.jpg";
					} else if(isGalleryOpen) {
						// Three-image gallery picks fill the current slot, store its file path,
						// close the panel and advance the slot with wrap-around. Four picks in a
						// row fill slots 0, 1, 2 and then 0 again.
						if(isThreeImage){
							if (current_selected_index == 0) {
								Picasso.with(PrintShopCustomizeFlask.this)
										.load(_gallerypictures.get(position))
										.config(Bitmap.Config.RGB_565)
										.placeholder(
												R.drawable.new_placeholder_printshop)
										.into(img_selected1);
							}
							else if(current_selected_index == 1) {
								Picasso.with(PrintShopCustomizeFlask.this)
										.load(_gallerypictures.get(position))
										.config(Bitmap.Config.RGB_565)
										.placeholder(
												R.drawable.new_placeholder_printshop)
										.into(img_selected2);
							}
							else {
								Picasso.with(PrintShopCustomizeFlask.this)
										.load(_gallerypictures.get(position))
										.config(Bitmap.Config.RGB_565)
										.placeholder(
												R.drawable.new_placeholder_printshop)
										.into(img_selected3);
							}
							imagesPath.set(current_selected_index, _gallerypictures.get(position).getPath());
							setBottomButton(BottomBar.None);
							current_selected_index++;
							if(current_selected_index > 2){
								current_selected_index = 0;
							}
						}
						else {
							Picasso.with(PrintShopCustomizeFlask.this)
									.load(_gallerypictures.get(position))
									.config(Bitmap.Config.RGB_565)
									.placeholder(
											R.drawable.product_placeholder_horizontal)
									.into(img_selected);
							
							Picasso.with(PrintShopCustomizeFlask.this)
									.load(_gallerypictures.get(position))
									.config(Bitmap.Config.RGB_565)
									.placeholder(
											R.drawable.new_placeholder_printshop)
									.into(img_select_bottom);
							setBottomButton(BottomBar.None);
						}
						// Gallery entries are files rather than URLs, so this branch does its own
						// loading. It returns before the URL path below writes imagesPath.
						return;
					}
					else {
						imageUrl = pictures.get(position).getPictureURL();
					}
					// The slot keeps the URL that was shown, which for album and collection picks
					// is the thumbnail. In three-image mode AsyncTaskLoadImage later downloads
					// these slot entries.
					imagesPath.set(current_selected_index, imageUrl);
					if(isThreeImage){
						if (current_selected_index == 0) {
							Picasso.with(PrintShopCustomizeFlask.this)
									.load(imageUrl)
									.config(Bitmap.Config.RGB_565)
									.placeholder(
											R.drawable.new_placeholder_printshop)
									.into(img_selected1);
						}
						else if(current_selected_index == 1) {
							Picasso.with(PrintShopCustomizeFlask.this)
									.load(imageUrl)
									.config(Bitmap.Config.RGB_565)
									.placeholder(
											R.drawable.new_placeholder_printshop)
									.into(img_selected2);
						}
						else {
							Picasso.with(PrintShopCustomizeFlask.this)
									.load(imageUrl)
									.config(Bitmap.Config.RGB_565)
									.placeholder(
											R.drawable.new_placeholder_printshop)
									.into(img_selected3);
						}
						setBottomButton(BottomBar.None);
						current_selected_index++;
						if(current_selected_index > 2){
							current_selected_index = 0;
						}
					}
					else {
						// In single-image mode the picture goes to both the main preview and the
						// bottom view. The bottom view is what divideImages() snapshots when
						// slicing.
						Picasso.with(PrintShopCustomizeFlask.this)
								.load(imageUrl)
								.config(Bitmap.Config.RGB_565)
								.placeholder(
										R.drawable.product_placeholder_horizontal)
								.into(img_selected);
						Picasso.with(PrintShopCustomizeFlask.this)
								.load(imageUrl)
								.config(Bitmap.Config.RGB_565)
								.placeholder(
										R.drawable.new_placeholder_printshop)
								.into(img_select_bottom);
						setBottomButton(BottomBar.None);
					}
				} else if (merchantType == MerchantType.SportFlask.ordinal()) {
					if(!isThreeImage){
						RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
						LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
								(int) (Integer.parseInt(w) * scale),
								(int) (Integer.parseInt(h) * scale));

						params.leftMargin = (int) ((Integer.parseInt(x) * scale) - (18 * scale));
						params.topMargin = (int) ((50 * scale) + (20 * scale));
						img_selected.setLayoutParams(params);
					}
					if (isMyAlbumOpen || isMyCollectionOpen) {
						imageUrl = pictures.get(position).getPictureURL();
						imageUrl = imageUrl.substring(0,
								imageUrl.length() - 4)
								+ "_thumbnail.jpg";
					} else if(isGalleryOpen) {
						if(isThreeImage){
							if (current_selected_index == 0) {
								Picasso.with(PrintShopCustomizeFlask.this)
										.load(_gallerypictures.get(position))
										.config(Bitmap.Config.RGB_565)
										.placeholder(
												R.drawable.new_placeholder_printshop)
										.into(img_selected1);
							}
							else if(current_selected_index == 1) {
								Picasso.with(PrintShopCustomizeFlask.this)
										.load(_gallerypictures.get(position))
										.config(Bitmap.Config.RGB_565)
										.placeholder(
												R.drawable.new_placeholder_printshop)
										.into(img_selected2);
							}
							else {
								Picasso.with(PrintShopCustomizeFlask.this)
										.load(_gallerypictures.get(position))
										.config(Bitmap.Config.RGB_565)
										.placeholder(
												R.drawable.new_placeholder_printshop)
										.into(img_selected3);
							}
							imagesPath.set(current_selected_index, _gallerypictures.get(position).getPath());
							setBottomButton(BottomBar.None);
							current_selected_index++;
							if(current_selected_index > 2){
								current_selected_index = 0;
							}
						}
						else {
							Picasso.with(PrintShopCustomizeFlask.this)
									.load(_gallerypictures.get(position))
									.config(Bitmap.Config.RGB_565)
									.placeholder(
											R.drawable.product_placeholder_horizontal)
									.into(img_selected);
							
							Picasso.with(PrintShopCustomizeFlask.this)
									.load(_gallerypictures.get(position))
									.config(Bitmap.Config.RGB_565)
									.placeholder(
											R.drawable.new_placeholder_printshop)
									.into(img_select_bottom);
							setBottomButton(BottomBar.None);
						}
						return;
					}
					else {
						imageUrl = pictures.get(position).getPictureURL();
					}
					imagesPath.set(current_selected_index, imageUrl);
					if(isThreeImage){
						if (current_selected_index == 0) {
							Picasso.with(PrintShopCustomizeFlask.this)
									.load(imageUrl)
									.config(Bitmap.Config.RGB_565)
									.placeholder(
											R.drawable.new_placeholder_printshop)
									.into(img_selected1);
						}
						else if(current_selected_index == 1) {
							Picasso.with(PrintShopCustomizeFlask.this)
									.load(imageUrl)
									.config(Bitmap.Config.RGB_565)
									.placeholder(
											R.drawable.new_placeholder_printshop)
									.into(img_selected2);
						}
						else {
							Picasso.with(PrintShopCustomizeFlask.this)
									.load(imageUrl)
									.config(Bitmap.Config.RGB_565)
									.placeholder(
											R.drawable.new_placeholder_printshop)
									.into(img_selected3);
						}
						setBottomButton(BottomBar.None);
						current_selected_index++;
						if(current_selected_index > 2){
							current_selected_index = 0;
						}
					}
					else {
						Picasso.with(PrintShopCustomizeFlask.this)
								.load(imageUrl)
								.config(Bitmap.Config.RGB_565)
								.placeholder(
										R.drawable.product_placeholder_horizontal)
								.into(img_selected);
						
						Picasso.with(PrintShopCustomizeFlask.this)
								.load(imageUrl)
								.config(Bitmap.Config.RGB_565)
								.placeholder(
										R.drawable.new_placeholder_printshop)
								.into(img_select_bottom);
						setBottomButton(BottomBar.None);
					}
				} else {
					if (isMyAlbumOpen || isMyCollectionOpen) {
						imageUrl = pictures.get(position).getPictureURL();
						imageUrl = imageUrl.substring(0,
								imageUrl.length() - 4)
								+ "_thumbnail.jpg";
					}
					else if(isGalleryOpen) {
						Picasso.with(PrintShopCustomizeFlask.this)
								.load(_gallerypictures.get(position))
								.config(Bitmap.Config.RGB_565)
								.placeholder(
										R.drawable.new_placeholder_printshop)
								.into(img_selected);
						setBottomButton(BottomBar.None);
						return;
					}
					else {
						imageUrl = pictures.get(position).getPictureURL();
					}
					Picasso.with(PrintShopCustomizeFlask.this)
							.load(imageUrl)
							.config(Bitmap.Config.RGB_565)
							.placeholder(
									R.drawable.new_placeholder_printshop)
							.into(img_selected);
					setBottomButton(BottomBar.None);
				}
			}
		});

		setSize(0);
		setColor(0);

		// Handles the illustration strip and mirrors the grid handler. position indexes
		// illustrationPictures, the list the strip adapter was built from.
		gridview_illistration.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The local name shadows the field pictures, so the copied body below reads
				// illustrationPictures, whose order matches the strip adapter. The gallery branch
				// still indexes _gallerypictures if the gallery panel is open.
				ArrayList<Picture> pictures = illustrationPictures;
				_isImageSelected = true;
				img_select_bottom.setZoom(1);
				String imageUrl = "";
				if (isMyAlbumOpen || isMyCollectionOpen) {
					isFromUrl = true;
					_orignalImageUrl = pictures.get(position).getPictureURL();
				}
				else if(isGalleryOpen) {
					isFromUrl = false;
					_orignalImageUrl = _gallerypictures.get(position).getAbsolutePath();
				}
				else {
					isFromUrl = true;
					_orignalImageUrl = pictures.get(position).getPictureURL();
				}
				if (merchantType == MerchantType.Mug.ordinal()) {	
					if(!isThreeImage){
						RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
						LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
								Integer.parseInt(w) * (width / 250), Integer.parseInt(h) * (width / 250) + (width / 250 * 10));
						params.leftMargin = (Integer.parseInt(x) * (width / 250))- width / 250 * 10;
						params.topMargin = width / 250 * 50;
						img_selected.setLayoutParams(params);
					}
					if (isMyAlbumOpen || isMyCollectionOpen) {
						imageUrl = pictures.get(position).getPictureURL();
						imageUrl = imageUrl.substring(0,
								imageUrl.length() - 4)
								+ "_thumbnail.jpg";
					} else if(isGalleryOpen) {
						if(isThreeImage){
							if (current_selected_index == 0) {
								Picasso.with(PrintShopCustomizeFlask.this)
										.load(_gallerypictures.get(position))
										.config(Bitmap.Config.RGB_565)
										.placeholder(
												R.drawable.new_placeholder_printshop)
										.into(img_selected1);
							}
							else if(current_selected_index == 1) {
								Picasso.with(PrintShopCustomizeFlask.this)
										.load(_gallerypictures.get(position))
										.config(Bitmap.Config.RGB_565)
										.placeholder(
												R.drawable.new_placeholder_printshop)
										.into(img_selected2);
							}
							else {
								Picasso.with(PrintShopCustomizeFlask.this)
										.load(_gallerypictures.get(position))
										.config(Bitmap.Config.RGB_565)
										.placeholder(
												R.drawable.new_placeholder_printshop)
										.into(img_selected3);
							}
							imagesPath.set(current_selected_index, _gallerypictures.get(position).getPath());
							setBottomButton(BottomBar.None);
							current_selected_index++;
							if(current_selected_index > 2){
								current_selected_index = 0;
							}
						}
						else {
							Picasso.with(PrintShopCustomizeFlask.this)
									.load(_gallerypictures.get(position))
									.config(Bitmap.Config.RGB_565)
									.placeholder(
											R.drawable.new_placeholder_printshop)
									.into(img_selected);
							Picasso.with(PrintShopCustomizeFlask.this)
									.load(_gallerypictures.get(position))
									.config(Bitmap.Config.RGB_565)
									.placeholder(
											R.drawable.new_placeholder_printshop)
									.into(img_select_bottom);
							setBottomButton(BottomBar.None);
						}
						return;
					}
					else {
						imageUrl = pictures.get(position).getPictureURL();
					}
					imagesPath.set(current_selected_index, imageUrl);
					if(isThreeImage){
						if (current_selected_index == 0) {
							Picasso.with(PrintShopCustomizeFlask.this)
									.load(imageUrl)
									.config(Bitmap.Config.RGB_565)
									.placeholder(
											R.drawable.new_placeholder_printshop)
									.into(img_selected1);
						}
						else if(current_selected_index == 1) {
							Picasso.with(PrintShopCustomizeFlask.this)
									.load(imageUrl)
									.config(Bitmap.Config.RGB_565)
									.placeholder(
											R.drawable.new_placeholder_printshop)
									.into(img_selected2);
						}
						else {
							Picasso.with(PrintShopCustomizeFlask.this)
									.load(imageUrl)
									.config(Bitmap.Config.RGB_565)
									.placeholder(
											R.drawable.new_placeholder_printshop)
									.into(img_selected3);
						}
						setBottomButton(BottomBar.None);
						current_selected_index++;
						if(current_selected_index > 2){
							current_selected_index = 0;
						}
					}
					else{
						Picasso.with(PrintShopCustomizeFlask.this)
								.load(imageUrl)
								.config(Bitmap.Config.RGB_565)
								.placeholder(
										R.drawable.new_placeholder_printshop)
								.into(img_selected);
						Picasso.with(PrintShopCustomizeFlask.this)
								.load(imageUrl)
								.config(Bitmap.Config.RGB_565)
								.placeholder(
										R.drawable.new_placeholder_printshop)
								.into(img_select_bottom);
						setBottomButton(BottomBar.None);
					}
				}
				else if (merchantType == MerchantType.SportFlask.ordinal()) {
					if(!isThreeImage){
						RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
						LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
								(int) (Integer.parseInt(w) * scale),
								(int) (Integer.parseInt(h) * scale));

						params.leftMargin = (int) ((Integer.parseInt(x) * scale) - (18 * scale));
						params.topMargin = (int) ((50 * scale) + (20 * scale));
						img_selected.setLayoutParams(params);
					}
					if (isMyAlbumOpen || isMyCollectionOpen) {
						imageUrl = pictures.get(position).getPictureURL();
						imageUrl = imageUrl.substring(0,
								imageUrl.length() - 4)
								+ "_thumbnail.jpg";
					} else if(isGalleryOpen) {
						if(isThreeImage){
							if (current_selected_index == 0) {
								Picasso.with(PrintShopCustomizeFlask.this)
										.load(_gallerypictures.get(position))
										.config(Bitmap.Config.RGB_565)
										.placeholder(
												R.drawable.new_placeholder_printshop)
										.into(img_selected1);
							}
							else if(current_selected_index == 1) {
								Picasso.with(PrintShopCustomizeFlask.this)
										.load(_gallerypictures.get(position))
										.config(Bitmap.Config.RGB_565)
										.placeholder(
												R.drawable.new_placeholder_printshop)
										.into(img_selected2);
							}
							else {
								Picasso.with(PrintShopCustomizeFlask.this)
										.load(_gallerypictures.get(position))
										.config(Bitmap.Config.RGB_565)
										.placeholder(
												R.drawable.new_placeholder_printshop)
										.into(img_selected3);
							}
							imagesPath.set(current_selected_index, _gallerypictures.get(position).getPath());
							setBottomButton(BottomBar.None);
							current_selected_index++;
							if(current_selected_index > 2){
								current_selected_index = 0;
							}
						}
						else {
							Picasso.with(PrintShopCustomizeFlask.this)
									.load(_gallerypictures.get(position))
									.config(Bitmap.Config.RGB_565)
									.placeholder(
											R.drawable.product_placeholder_horizontal)
									.into(img_selected);
							
							Picasso.with(PrintShopCustomizeFlask.this)
									.load(_gallerypictures.get(position))
									.config(Bitmap.Config.RGB_565)
									.placeholder(
											R.drawable.new_placeholder_printshop)
									.into(img_select_bottom);
							setBottomButton(BottomBar.None);
						}
						return;
					}
					else {
						imageUrl = pictures.get(position).getPictureURL();
					}
					imagesPath.set(current_selected_index, imageUrl);
					if(isThreeImage){
						if (current_selected_index == 0) {
							Picasso.with(PrintShopCustomizeFlask.this)
									.load(imageUrl)
									.config(Bitmap.Config.RGB_565)
									.placeholder(
											R.drawable.new_placeholder_printshop)
									.into(img_selected1);
						}
						else if(current_selected_index == 1) {
							Picasso.with(PrintShopCustomizeFlask.this)
									.load(imageUrl)
									.config(Bitmap.Config.RGB_565)
									.placeholder(
											R.drawable.new_placeholder_printshop)
									.into(img_selected2);
						}
						else {
							Picasso.with(PrintShopCustomizeFlask.this)
									.load(imageUrl)
									.config(Bitmap.Config.RGB_565)
									.placeholder(
											R.drawable.new_placeholder_printshop)
									.into(img_selected3);
						}
						setBottomButton(BottomBar.None);
						current_selected_index++;
						if(current_selected_index > 2){
							current_selected_index = 0;
						}
					}
					else {
						Picasso.with(PrintShopCustomizeFlask.this)
								.load(imageUrl)
								.config(Bitmap.Config.RGB_565)
								.placeholder(
										R.drawable.product_placeholder_horizontal)
								.into(img_selected);
						Picasso.with(PrintShopCustomizeFlask.this)
								.load(imageUrl)
								.config(Bitmap.Config.RGB_565)
								.placeholder(
										R.drawable.new_placeholder_printshop)
								.into(img_select_bottom);
						setBottomButton(BottomBar.None);
					}
				}
				else {
					if (isMyAlbumOpen || isMyCollectionOpen) {
						imageUrl = pictures.get(position).getPictureURL();
						imageUrl = imageUrl.substring(0,
								imageUrl.length() - 4)
								+ "_thumbnail.jpg";
					}
					else if(isGalleryOpen) {
						Picasso.with(PrintShopCustomizeFlask.this)
								.load(_gallerypictures.get(position))
								.config(Bitmap.Config.RGB_565)
								.placeholder(
										R.drawable.new_placeholder_printshop)
								.into(img_selected);
						setBottomButton(BottomBar.None);
						return;
					}
					else {
						imageUrl = pictures.get(position).getPictureURL();
					}
					Picasso.with(PrintShopCustomizeFlask.this)
							.load(imageUrl)
							.config(Bitmap.Config.RGB_565)
							.placeholder(
									R.drawable.new_placeholder_printshop)
							.into(img_selected);
					setBottomButton(BottomBar.None);
				}
			}});

		// Initial price and points come from the first variant, matching keyPostion and
		// colorPostion at 0.
		DecimalFormat formatter = new DecimalFormat("#,###,###");
		String points = formatter.format(Double.parseDouble(merchandDetail
				.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0)
				.getPoints()));
		txt_price.setText("MYR"
				+ merchandDetail.getSizesWithDetailKey().get(0)
						.getSizesWithDetail().get(0).getPrice());
		txt_points.setText(points + "pts");

		// Puzzle and glass clock draw a fixed overlay over a partly transparent picture. The
		// template view gets the picture view's own LayoutParams object, so both cover the same
		// area.
		if(merchantType == MerchantType.Puzzle.ordinal()){
			img_template.setImageResource(R.drawable.puzzlepattern);
			img_selected.setAlpha(0.8f);
			img_template.setLayoutParams(img_selected.getLayoutParams());
		}
		else if(merchantType == MerchantType.GlassClock.ordinal()){
			img_template.setImageResource(R.drawable.clocktimertemplate);
			img_selected.setAlpha(0.9f);
			img_template.setLayoutParams(img_selected.getLayoutParams());
		}
		else {
			// Other merchant types start on template index 2 for mugs and index 1 otherwise.
			// With no template image array (template_images null) no template is loaded here.
			current_selected_index = 2;
			// The mug path needs at least three template URLs and the other path at least two,
			// since they load index 2 and index 1.
			if(merchantType == MerchantType.Mug.ordinal() && template_images != null){
				Picasso.with(this)
				.load(template_images[2])
				.config(Bitmap.Config.RGB_565)
				.placeholder(R.drawable.placeholderimage)
				.into(img_template);
			}
			else if(template_images != null) {
				Picasso.with(this)
				.load(template_images[1])
				.config(Bitmap.Config.RGB_565)
				.placeholder(R.drawable.placeholderimage)
				.into(img_template);
			}
		}

		// The adapter wraps the albums list itself. Both album fetches clear and refill that list
		// in place and then notify the adapter.
		albumArrayAdapter = new AlbumsListAdapter(this, albums, this);
		albumsListView.setAdapter(albumArrayAdapter);
		albumsListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opening an album switches the panel from the list to the picture grid and loads
				// that album's images.
				Album selectedAlbum = albums.get(position);
				getAlbumDetails(selectedAlbum);

			}
		});

		// Created before the closing illustration fetch, which clears this list, and before any
		// grid tap can read it.
		pictures = new ArrayList<Picture>();
		// Starts with every picture panel closed and every source icon idle.
		setBottomButton(BottomBar.None);

		// A photo chosen elsewhere through Global.photoToPrint is treated as a URL and marks
		// picture, color and size as chosen, so Next works at once. The global is cleared so a
		// later visit starts without it.
		if (Global.photoToPrint != null) {
			String imageUrl = Global.photoToPrint;
			_orignalImageUrl = imageUrl;
			isFromUrl = true;
			Picasso.with(this).load(imageUrl).config(Bitmap.Config.RGB_565)
					.placeholder(R.drawable.new_placeholder_printshop)
					.into(img_selected);
			Global.photoToPrint = null;
			_isImageSelected = true;
			_isColorSelected = true;
			_isSizeSelected = true;
		}
		
		// On the bottom view and the main preview, a single tap opens the gallery and a double tap
		// opens the editor. Every callback returns false, so none of them consumes the event.
		img_select_bottom.setOnDoubleTapListener(new OnDoubleTapListener() {
			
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
		img_selected.setOnDoubleTapListener(new OnDoubleTapListener() {
			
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
		// Slot views set current_selected_index before acting, so a gallery pick or an edited
		// result lands in the tapped slot.
		img_selected1.setOnDoubleTapListener(new OnDoubleTapListener() {
			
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
		img_selected2.setOnDoubleTapListener(new OnDoubleTapListener() {
			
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
		img_selected3.setOnDoubleTapListener(new OnDoubleTapListener() {
			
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
		// The illustration strip is the first tab shown. Passing null works because the view
		// argument is not read.
		btnIllustrationClick(null);
		// On API levels above 8 the thread policy is replaced with one that permits everything.
		// StrictMode then neither reports nor blocks disk and network access made on the main
		// thread.
		if (Build.VERSION.SDK_INT > 8)
	       {
	           StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	           StrictMode.setThreadPolicy(policy);
	       }
	}
	
	/**
	 * Loads a picture from a URL or a file and cuts it into three equal-width, full-height slices,
	 * left to right. Files are decoded at half size through inSampleSize 2. A 900 by 300 bitmap
	 * yields three 300 by 300 slices starting at x = 0, 300 and 600. With width 1000, each slice
	 * is 333 wide and the last pixel column is dropped.
	 */
	private void divideImages(boolean isUrl, String imageUrl) {
		bitmapIn3Part.clear();
		final int slicesPerRow = 3;
		final int slicesPerCol = 1;
		Bitmap b;
		if(isUrl){
			try {
				URL url = new URL(imageUrl);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				b = BitmapFactory.decodeStream(input);
			} catch (MalformedURLException e) {
				b = null;
				e.printStackTrace();
			} catch (IOException e) {
				b = null;
				e.printStackTrace();
			}
		}
		else{
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			bmOptions.inSampleSize = 2;
			b = BitmapFactory.decodeFile(imageUrl, bmOptions);
		}

		int width = b.getWidth();
		int height = b.getHeight();
		int pixelByCol = width / slicesPerRow;
		int pixelByRow = height / slicesPerCol;
		for (int i = 0; i < slicesPerCol; i++) {
			for (int j = 0; j < slicesPerRow; j++) {
				int startx = pixelByCol * j;
				int starty = pixelByRow * i;
				Bitmap b1 = Bitmap.createBitmap(b, startx, starty, pixelByCol,
						pixelByRow);
				bitmapIn3Part.add(b1);
			}
		}
	}

	/**
	 * Slices what the bottom view shows now, pan and zoom included, rather than the source file.
	 * The drawing cache is on only while the snapshot is taken and then switched off. The slicing
	 * arithmetic is the same as in the loading overload.
	 */
	private void divideImages(){
		bitmapIn3Part.clear();
		View rl_custom_image = img_select_bottom;
		rl_custom_image.setDrawingCacheEnabled(true);
		Bitmap b = Bitmap.createBitmap(rl_custom_image.getDrawingCache());
		rl_custom_image.setDrawingCacheEnabled(false);
		final int slicesPerRow = 3;
		final int slicesPerCol = 1;
		int width = b.getWidth();
		int height = b.getHeight();
		int pixelByCol = width / slicesPerRow;
		int pixelByRow = height / slicesPerCol;
		for (int i = 0; i < slicesPerCol; i++) {
			for (int j = 0; j < slicesPerRow; j++) {
				int startx = pixelByCol * j;
				int starty = pixelByRow * i;
				Bitmap b1 = Bitmap.createBitmap(b, startx, starty, pixelByCol,
						pixelByRow);
				bitmapIn3Part.add(b1);
			}
		}
	}
	
	/**
	 * Rebuilds the color strip from the variants of keyPostion, so keyPostion must already point
	 * at the wanted size. position is only the highlighted and scrolled-to entry; the caller sets
	 * colorPostion. Calling this also marks a color as chosen.
	 */
	public void setColor(int position) {
		ArrayList<String> colors = new ArrayList<String>();
		for (int i = 0; i < merchandDetail.getSizesWithDetailKey()
				.get(keyPostion).getSizesWithDetail().size(); i++) {
			colors.add(merchandDetail.getSizesWithDetailKey().get(keyPostion)
					.getSizesWithDetail().get(i).getColor());
		}
		_isColorSelected = true;
		ColorGridAdapter colorGridAdapter = new ColorGridAdapter(this, colors,
				position);
		gridview_color.setAdapter(colorGridAdapter);
		gridview_color.smoothScrollToPosition(position);

	}

	/**
	 * Rebuilds the size strip from every size key and highlights position. Updating keyPostion is
	 * left to the caller.
	 */
	public void setSize(int position) {
		ArrayList<String> keys = new ArrayList<String>();
		for (int i = 0; i < merchandDetail.getSizesWithDetailKey().size(); i++) {
			keys.add(merchandDetail.getSizesWithDetailKey().get(i).getKey());
		}
		_isSizeSelected = true;
		SizeGridAdapter sizeGridAdapter = new SizeGridAdapter(this, keys,
				position);
		gridview_size.setAdapter(sizeGridAdapter);

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * The menu is inflated, but returning false keeps it from being shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_album_detail, menu);
		return false;
	}

	/**
	 * The settings item is consumed with no action.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Back steps out one level at a time. An open picture panel closes first, then a visible
	 * quantity panel gives way to the checkout button, and only then does the activity finish.
	 */
	@Override
	public void onBackPressed() {
		if(isGalleryOpen || isMyCollectionOpen || isMyAlbumOpen || isIllustrationsOpen){
			setBottomButton(BottomBar.None);
		}
		else {
			if (rl_quantity.getVisibility() == View.VISIBLE) {
				rl_quantity.setVisibility(View.GONE);
				btnCheckout.setVisibility(View.VISIBLE);
			} else {
				finish();
			}
		}

	}

	/**
	 * Same stepping as back, with a click sound first.
	 */
	public void goBack(View v) {
		Utilities.playButtonSound(getApplicationContext(), SoundType.Click);
		if(isGalleryOpen || isMyCollectionOpen || isMyAlbumOpen || isIllustrationsOpen){
			setBottomButton(BottomBar.None);
		}
		else {
			if (rl_quantity.getVisibility() == View.VISIBLE) {
				rl_quantity.setVisibility(View.GONE);
				btnCheckout.setVisibility(View.VISIBLE);
			} else {
				finish();
			}
		}
	}
	
	/**
	 * Acts only in single-image mode once slices exist. It re-slices the bottom view and shows
	 * slice current_selected_index, which must be between 0 and 2 here.
	 */
	private void refreshSelectedImage(){
		if(!isThreeImage){
			if(bitmapIn3Part.size() > 0){
				divideImages();
				img_selected.setImageBitmap(bitmapIn3Part.get(current_selected_index));
			}
		}
	}

	/**
	 * Steps to the previous template and preview. In three-image mode the index wraps to the last
	 * template that has a slot.
	 */
	public void onClickLeft(View v) {
		if (template_images == null) return;
		if(isThreeImage){
			// Stepping below 0 wraps to the last index that is both a template and a slot. With
			// two templates and three slots it becomes min(2, 3) - 1 = 1.
			current_selected_index--;
			if(current_selected_index < 0) {
				current_selected_index = Math.min(template_images.length, imagesPath.size()) - 1;
			}
			Picasso.with(this).load(template_images[current_selected_index]).config(Bitmap.Config.RGB_565)
			.placeholder(R.drawable.placeholderimage)
			.into(img_template);
			// Only the chosen slot's view stays visible. A slot entry containing "http" loads as a
			// URL and any other non-empty entry as a local file. An empty slot shows the
			// placeholder drawable.
			if(current_selected_index < imagesPath.size() && !imagesPath.get(current_selected_index).equals("")){
				if(imagesPath.get(current_selected_index).contains("http")){
					if(current_selected_index == 0){
						img_selected.setVisibility(View.GONE);img_selected1.setVisibility(View.VISIBLE); img_selected2.setVisibility(View.GONE); img_selected3.setVisibility(View.GONE);
						Picasso.with(this).load(imagesPath.get(current_selected_index)).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage)
									.into(img_selected1);
					}
					else if(current_selected_index == 1){
						img_selected.setVisibility(View.GONE);img_selected1.setVisibility(View.GONE); img_selected2.setVisibility(View.VISIBLE); img_selected3.setVisibility(View.GONE);
						Picasso.with(this).load(imagesPath.get(current_selected_index)).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage)
									.into(img_selected2);
					}
					else{
						img_selected.setVisibility(View.GONE);img_selected1.setVisibility(View.GONE); img_selected2.setVisibility(View.GONE); img_selected3.setVisibility(View.VISIBLE);
						Picasso.with(this).load(imagesPath.get(current_selected_index)).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage)
									.into(img_selected3);
					}
				}
				else {
					if(current_selected_index == 0){
						img_selected.setVisibility(View.GONE);img_selected1.setVisibility(View.VISIBLE); img_selected2.setVisibility(View.GONE); img_selected3.setVisibility(View.GONE);
						Picasso.with(this).load(new File(imagesPath.get(current_selected_index))).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage)
									.into(img_selected1);
					}
					else if(current_selected_index == 1){
						img_selected.setVisibility(View.GONE);img_selected1.setVisibility(View.GONE); img_selected2.setVisibility(View.VISIBLE); img_selected3.setVisibility(View.GONE);
						Picasso.with(this).load(new File(imagesPath.get(current_selected_index))).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage)
									.into(img_selected2);
					}
					else{
						img_selected.setVisibility(View.GONE);img_selected1.setVisibility(View.GONE); img_selected2.setVisibility(View.GONE); img_selected3.setVisibility(View.VISIBLE);
						Picasso.with(this).load(new File(imagesPath.get(current_selected_index))).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage)
									.into(img_selected3);
					}
				}
			}
			else {
				if(current_selected_index == 0){
					img_selected.setVisibility(View.GONE);img_selected1.setVisibility(View.VISIBLE); img_selected2.setVisibility(View.GONE); img_selected3.setVisibility(View.GONE);
					Picasso.with(this).load(R.drawable.new_placeholder_printshop).config(Bitmap.Config.RGB_565).placeholder(R.drawable.new_placeholder_printshop)
								.into(img_selected1);
				}
				else if(current_selected_index == 1){
					img_selected.setVisibility(View.GONE);img_selected1.setVisibility(View.GONE); img_selected2.setVisibility(View.VISIBLE); img_selected3.setVisibility(View.GONE);
					Picasso.with(this).load(R.drawable.new_placeholder_printshop).config(Bitmap.Config.RGB_565).placeholder(R.drawable.new_placeholder_printshop)
								.into(img_selected2);
				}
				else{
					img_selected.setVisibility(View.GONE);img_selected1.setVisibility(View.GONE); img_selected2.setVisibility(View.GONE); img_selected3.setVisibility(View.VISIBLE);
					Picasso.with(this).load(R.drawable.new_placeholder_printshop).config(Bitmap.Config.RGB_565).placeholder(R.drawable.new_placeholder_printshop)
								.into(img_selected3);
				}
			}
		}
		else {
			// In single-image mode the index wraps over the slices when they exist, and over the
			// templates otherwise. The template below is then loaded at whatever index results.
			current_selected_index--;
			if(bitmapIn3Part.size() > 0){
				// The bottom view is re-sliced before the index wraps, so the shown slice matches
				// the current pan and zoom.
				divideImages();
				if(current_selected_index < 0) {
					current_selected_index = bitmapIn3Part.size() - 1;
				}
				img_selected.setImageBitmap(bitmapIn3Part.get(current_selected_index));
			}
			else if(current_selected_index < 0) {
				current_selected_index = template_images.length - 1;
			}
			Picasso.with(this).load(template_images[current_selected_index]).config(Bitmap.Config.RGB_565)
			.placeholder(R.drawable.placeholderimage)
			.into(img_template);
		}
	}

	/**
	 * Steps to the next template and preview. Wrapping back to 0 happens at
	 * template_images.length, or in three-image mode at the slot count if that is smaller.
	 */
	public void onClickRight(View v) {
		if (template_images == null) return;

		if(isThreeImage){
			current_selected_index++;
			// Moving past the end wraps to 0 at whichever limit comes first. With three templates
			// and three slots the index goes 1, 2, 0.
			if(current_selected_index >= template_images.length || current_selected_index >= imagesPath.size()) {
				current_selected_index = 0;
			}
			Picasso.with(this).load(template_images[current_selected_index]).config(Bitmap.Config.RGB_565)
			.placeholder(R.drawable.placeholderimage)
			.into(img_template);
			if(current_selected_index < imagesPath.size() && !imagesPath.get(current_selected_index).equals("")){
				if(imagesPath.get(current_selected_index).contains("http")){
					if(current_selected_index == 0){
						img_selected.setVisibility(View.GONE);img_selected1.setVisibility(View.VISIBLE); img_selected2.setVisibility(View.GONE); img_selected3.setVisibility(View.GONE);
						Picasso.with(this).load(imagesPath.get(current_selected_index)).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage)
									.into(img_selected1);
					}
					else if(current_selected_index == 1){
						img_selected.setVisibility(View.GONE);img_selected1.setVisibility(View.GONE); img_selected2.setVisibility(View.VISIBLE); img_selected3.setVisibility(View.GONE);
						Picasso.with(this).load(imagesPath.get(current_selected_index)).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage)
									.into(img_selected2);
					}
					else{
						img_selected.setVisibility(View.GONE);img_selected1.setVisibility(View.GONE); img_selected2.setVisibility(View.GONE); img_selected3.setVisibility(View.VISIBLE);
						Picasso.with(this).load(imagesPath.get(current_selected_index)).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage)
									.into(img_selected3);
					}
				}
				else {
					if(current_selected_index == 0){
						img_selected.setVisibility(View.GONE);img_selected1.setVisibility(View.VISIBLE); img_selected2.setVisibility(View.GONE); img_selected3.setVisibility(View.GONE);
						Picasso.with(this).load(new File(imagesPath.get(current_selected_index))).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage)
									.into(img_selected1);
					}
					else if(current_selected_index == 1){
						img_selected.setVisibility(View.GONE);img_selected1.setVisibility(View.GONE); img_selected2.setVisibility(View.VISIBLE); img_selected3.setVisibility(View.GONE);
						Picasso.with(this).load(new File(imagesPath.get(current_selected_index))).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage)
									.into(img_selected2);
					}
					else{
						img_selected.setVisibility(View.GONE);img_selected1.setVisibility(View.GONE); img_selected2.setVisibility(View.GONE); img_selected3.setVisibility(View.VISIBLE);
						Picasso.with(this).load(new File(imagesPath.get(current_selected_index))).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage)
									.into(img_selected3);
					}
				}
			}
			else {
				if(current_selected_index == 0){
					img_selected.setVisibility(View.GONE);img_selected1.setVisibility(View.VISIBLE); img_selected2.setVisibility(View.GONE); img_selected3.setVisibility(View.GONE);
					Picasso.with(this).load(R.drawable.new_placeholder_printshop).config(Bitmap.Config.RGB_565).placeholder(R.drawable.new_placeholder_printshop)
								.into(img_selected1);
				}
				else if(current_selected_index == 1){
					img_selected.setVisibility(View.GONE);img_selected1.setVisibility(View.GONE); img_selected2.setVisibility(View.VISIBLE); img_selected3.setVisibility(View.GONE);
					Picasso.with(this).load(R.drawable.new_placeholder_printshop).config(Bitmap.Config.RGB_565).placeholder(R.drawable.new_placeholder_printshop)
								.into(img_selected2);
				}
				else{
					img_selected.setVisibility(View.GONE);img_selected1.setVisibility(View.GONE); img_selected2.setVisibility(View.GONE); img_selected3.setVisibility(View.VISIBLE);
					Picasso.with(this).load(R.drawable.new_placeholder_printshop).config(Bitmap.Config.RGB_565).placeholder(R.drawable.new_placeholder_printshop)
								.into(img_selected3);
				}
			}
		}
		else {
			current_selected_index++;
			if(bitmapIn3Part.size() > 0){
				// Slices exist only after a divideImages call; without them the index wraps on the
				// template count, so four templates step 2, 3, 0. The template at the resulting
				// index is loaded in both cases.
				divideImages();
				if(current_selected_index >= bitmapIn3Part.size()) {
					current_selected_index = 0;
				}
				img_selected.setImageBitmap(bitmapIn3Part.get(current_selected_index));
			}
			else if(current_selected_index >= template_images.length) {
				current_selected_index = 0;
			}
			
			Picasso.with(this).load(template_images[current_selected_index]).config(Bitmap.Config.RGB_565)
			.placeholder(R.drawable.placeholderimage)
			.into(img_template);
		}
	}

	/**
	 * Hides the quantity panel and restores the checkout button. It does nothing when the panel is
	 * already hidden.
	 */
	public void backtoCustomize(View v) {
		if (rl_quantity.getVisibility() == View.VISIBLE) {
			rl_quantity.setVisibility(View.GONE);
			btnCheckout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the illustration strip in place of the size and color strips, marks its button active
	 * and refetches the illustrations for the strip.
	 */
	public void btnIllustrationClick(View v) {

		gridview_size.setVisibility(View.INVISIBLE);
		gridview_color.setVisibility(View.INVISIBLE);
		gridview_illistration.setVisibility(View.VISIBLE);
		btn_size.setTextColor(PrintShopCustomizeFlask.this.getApplication()
				.getResources().getColor(R.color.gray_text));
		btn_color.setTextColor(PrintShopCustomizeFlask.this.getApplication()
				.getResources().getColor(R.color.gray_text));
		btn_gallary.setTextColor(PrintShopCustomizeFlask.this.getApplication()
				.getResources().getColor(R.color.gray_text));
		btn_illustration.setTextColor(PrintShopCustomizeFlask.this
				.getApplication().getResources().getColor(R.color.black));
		getIllustrationForTowWay();
	}
	
	/**
	 * Opening a source sets its flag, highlights its icon and text, shows the list or grid panel
	 * and starts loading that source. It leaves the other flags as they are, so callers pass None
	 * first. None hides both panels and the bar and restores all four idle icons.
	 */
	public void setBottomButton(BottomBar bottomBar){
		if(bottomBar == BottomBar.MyAlbum){
			img_bottom_1.setBackgroundResource(R.drawable.myalbum_click);
			txt_myalbum.setTextColor(Color.parseColor("#0F75BC"));
			isMyAlbumOpen = true;
			llListviewShow.setVisibility(View.VISIBLE);
			llgridviewShow.setVisibility(View.INVISIBLE);
			llbotbar.setVisibility(View.VISIBLE);
			llListviewShow.bringToFront();
			llListviewShow.invalidate();
			// Each opening reloads from the server; nothing is cached between openings.
			getlistOfMyAlbums();
		}
		else if(bottomBar == BottomBar.MyCollection){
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
		else if(bottomBar == BottomBar.Gallery){
			img_bottom_3.setBackgroundResource(R.drawable.gallery_click);
			txt_gallery.setTextColor(Color.parseColor("#0F75BC"));
			isGalleryOpen = true;
			llListviewShow.setVisibility(View.INVISIBLE);
			llgridviewShow.setVisibility(View.VISIBLE);
			// The gallery makes the grid visible here because getGalleryPictures fills it locally
			// and at once.
			gridviewpictures.setVisibility(View.VISIBLE);
			llbotbar.setVisibility(View.VISIBLE);
			llgridviewShow.bringToFront();
			llgridviewShow.invalidate();
			getGalleryPictures();
		}
		else if(bottomBar == BottomBar.Illustrations){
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
			isMyAlbumOpen = false;isMyCollectionOpen= false;isGalleryOpen = false;isIllustrationsOpen= false;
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
	 * Works as a toggle: tapping an open source closes it. Otherwise any open source is closed
	 * before this one opens.
	 */
	public void btnMyAlbumClick(View v) {
		if(isMyAlbumOpen){
			setBottomButton(BottomBar.None);
		}
		else{
			setBottomButton(BottomBar.None);
			setBottomButton(BottomBar.MyAlbum);
		}
	}

	public void btnMyCollectionClick(View v) {
		if(isMyCollectionOpen){
			setBottomButton(BottomBar.None);
		}
		else{
			setBottomButton(BottomBar.None);
			setBottomButton(BottomBar.MyCollection);
		}
	}

	public void btnGalleryClick(View v) {
		if(isGalleryOpen){

			setBottomButton(BottomBar.None);
		}
		else{
			setBottomButton(BottomBar.None);
			setBottomButton(BottomBar.Gallery);
		}

	}
	public void btnIllustrationsClick(View v) {
		if(isIllustrationsOpen){
			setBottomButton(BottomBar.None);
		}
		else{
			setBottomButton(BottomBar.None);
			setBottomButton(BottomBar.Illustrations);
		}
	}
	

	/**
	 * Closes whichever picture panel is open.
	 */
	public void btnCloseBottomBar(View v) {
		setBottomButton(BottomBar.None);
	}

	public void btnOpenPhotoClick(View v) {
		setBottomButton(BottomBar.None);
		setBottomButton(BottomBar.Gallery);
	}

	/**
	 * Shows the size strip alone and closes any picture panel.
	 */
	public void btnSizeClick(View v) {
		gridview_size.setVisibility(View.VISIBLE);
		gridview_color.setVisibility(View.INVISIBLE);
		gridview_illistration.setVisibility(View.INVISIBLE);
		btn_size.setTextColor(PrintShopCustomizeFlask.this.getApplication()
				.getResources().getColor(R.color.black));
		btn_color.setTextColor(PrintShopCustomizeFlask.this.getApplication()
				.getResources().getColor(R.color.gray_text));
		btn_gallary.setTextColor(PrintShopCustomizeFlask.this.getApplication()
				.getResources().getColor(R.color.gray_text));
		btn_illustration.setTextColor(PrintShopCustomizeFlask.this
				.getApplication().getResources().getColor(R.color.gray_text));
		setBottomButton(BottomBar.None);
	}

	/**
	 * Shows the color strip alone and closes any picture panel.
	 */
	public void btnColorClick(View v) {
		gridview_size.setVisibility(View.INVISIBLE);
		gridview_color.setVisibility(View.VISIBLE);
		gridview_illistration.setVisibility(View.INVISIBLE);
		btn_size.setTextColor(PrintShopCustomizeFlask.this.getApplication()
				.getResources().getColor(R.color.gray_text));
		btn_color.setTextColor(PrintShopCustomizeFlask.this.getApplication()
				.getResources().getColor(R.color.black));
		btn_gallary.setTextColor(PrintShopCustomizeFlask.this.getApplication()
				.getResources().getColor(R.color.gray_text));
		btn_illustration.setTextColor(PrintShopCustomizeFlask.this
				.getApplication().getResources().getColor(R.color.gray_text));
		setBottomButton(BottomBar.None);
	}

	public void btnNextClick(View v) {

		// onCreate already marks size and color as chosen, so this mostly checks that a picture
		// was picked.
		if (_isImageSelected && _isColorSelected && _isSizeSelected) {
			rl_quantity.setVisibility(View.VISIBLE);
			btnCheckout.setVisibility(View.INVISIBLE);
		} else {
			Toast toast = Toast
					.makeText(
							getApplicationContext(),
							"Please select Size, Color and Picture to continue.",
							Toast.LENGTH_LONG);
			toast.show();
		}
	}

	public void btnQuantityClick(View v) {
		setBottomButton(BottomBar.None);
	}

	public void btnQuantityAddClick(View v) {
		quantity = quantity + 1;
		txt_quantity_count.setText(Integer.toString(quantity));
		DecimalFormat formatter = new DecimalFormat("#,###,###");
		// Totals scale with quantity. Points "1500" at quantity 3 show as "4,500pts", and price
		// "35" shows as "MYR105". The price is multiplied as a decimal and keeps its own scale, so
		// "35.00" shows as "MYR105.00".
		String points = formatter.format(Double.parseDouble(merchandDetail
				.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail()
				.get(colorPostion).getPoints())
				* quantity);
		// BigDecimal multiplication keeps the price string's scale, while points go through a
		// double. The price string must be a valid decimal or the constructor throws.
		BigDecimal price = new BigDecimal(merchandDetail.getSizesWithDetailKey()
				.get(keyPostion).getSizesWithDetail().get(colorPostion)
				.getPrice()).multiply(BigDecimal.valueOf(quantity));
		txt_price.setText("MYR" + price);
		txt_points.setText(points + "pts");
	}

	/**
	 * Decrements only while quantity is above 1, so this button never takes the count below 1.
	 * Totals are recomputed the same way as in the add button.
	 */
	public void btnQuantityMinusClick(View v) {
		if (quantity > 1) {
			quantity = quantity - 1;
			txt_quantity_count.setText(Integer.toString(quantity));
			DecimalFormat formatter = new DecimalFormat("#,###,###");
			String points = formatter
					.format(Double.parseDouble(merchandDetail
							.getSizesWithDetailKey().get(keyPostion)
							.getSizesWithDetail().get(colorPostion)
							.getPoints())
							* quantity);
			BigDecimal price = new BigDecimal(merchandDetail
					.getSizesWithDetailKey().get(keyPostion)
					.getSizesWithDetail().get(colorPostion)
					.getPrice()).multiply(BigDecimal.valueOf(quantity));
			txt_price.setText("MYR" + price);
			txt_points.setText(points + "pts");
		}
	}

	/**
	 * The detail screen gets merchandDetail through its static field, set before the activity
	 * starts.
	 */
	public void btnDetailClick(View v) {
		Intent myIntent = new Intent(PrintShopCustomizeFlask.this,
				PrintShopItemDetailActivity.class);
		PrintShopItemDetailActivity.merchandDetail = merchandDetail;
		startActivity(myIntent);
	}

	public void btnEditedImage(View v) {
		EditedImage();
	}
	/**
	 * Edits the chosen picture when there is one. With none, it edits a transparent PNG from a
	 * fixed app-private path, and does nothing if that file is absent.
	 */
	private void EditedImage(){
		if (_orignalImageUrl != null && !_orignalImageUrl.equals("")) {
			imageEditingSetup();
		}
		else{
			File file = new File("/data/data/com.garsanor.dropp/app_print/transparentimageforprint.png");
			if (file.exists())
			{
				String imageUrlTransparent = "/data/data/com.garsanor.dropp/app_print/transparentimageforprint.png";
				imageEditingSetupForTransparet(imageUrlTransparent);
			}
		}
	}
	/**
	 * Checks that every slot has a picture in three-image mode, or that a picture is chosen in
	 * single mode. It then snapshots the whole preview layout, passes it through
	 * Utilities.scaleDown with 300, stores it as the only reference image and starts
	 * AsyncTaskLoadImage to load the originals.
	 */
	public void btnCheckOutClick(View v) {

		boolean isImagePathFound = true;
		if(isThreeImage){
			for (String path : imagesPath) {
				if(path.equals("")){
					isImagePathFound = false;
					break;
				}
			}
			if(!isImagePathFound){
				Toast toast = Toast
						.makeText(getApplicationContext(), "Please picture to continue.",
								Toast.LENGTH_LONG);
				toast.show();
				return;
			}
		}
		else {
			if(_orignalImageUrl.equals("")){
				Toast toast = Toast
						.makeText(getApplicationContext(), "Please picture to continue.",
								Toast.LENGTH_LONG);
				toast.show();
				return;
			}
		}
		referenceImages.clear();
		RelativeLayout rl_custom_image = (RelativeLayout) findViewById(R.id.rl_custom_image);
		rl_custom_image.setDrawingCacheEnabled(true);
		Bitmap customImage = Bitmap.createBitmap(rl_custom_image.getDrawingCache());
		rl_custom_image.setDrawingCacheEnabled(false);
		Bitmap bitmap = Utilities.scaleDown(customImage, 300, true);
		referenceImages.add(bitmap);
		new AsyncTaskLoadImage().execute("");
	}

	

	/**
	 * Fetches the user's albums with the stored cookies and the global timeout. albums is cleared
	 * before the request and refilled in onSuccess, then the adapter is notified. With no
	 * connection it only shows a toast.
	 */
	public void getlistOfMyAlbums() {
		if (Global.isConnected()) {
			albums.clear();
			AsyncHttpClient client = new AsyncHttpClient();
			PersistentCookieStore myCookieStore = new PersistentCookieStore(
					this);
			client.setCookieStore(myCookieStore);
			client.setTimeout(Global.TIME_OUT);
			client.get("https://api.printshop.example/v2/album/?user_id=" + currentUser.userId,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							if (utility == null) {
								utility = new Utilities();
							}
							utility.addLoader(PrintShopCustomizeFlask.this);
						}

						@Override
						public void onSuccess(int status, Header[] headers,
								byte[] response) {
							if (response != null) {
								String sResponse = new String(response);

								try {

									JSONArray mainObject = new JSONArray(
											sResponse);

									Map<String, Object> albumObj = new WeakHashMap<String, Object>();

									WeakHashMap<String, Object> originalVersion = new WeakHashMap<String, Object>();

									// Each array element becomes an Album appended in response
									// order. A JSONException stops the loop and keeps the albums
									// parsed so far, and the adapter is still notified.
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

							String sResponse = "";

							if ((errorResponse != null)) {
								sResponse = new String(errorResponse);

							}

							// Failures are sorted by exception class name and message. An SSL
							// error, a socket timeout or a message containing "timed out" gives
							// the weak-connection toast. A message containing
							// "UnknownHostException" gives the no-connection toast, and anything
							// else the generic retry toast. String.valueOf turns a null message
							// into "null", so contains never receives null.
							if (e.getClass().getName()
									.equals("javax.net.ssl.SSLException")
									|| e.getClass()
											.getName()
											.equals("java.net.SocketTimeoutException")
									|| String.valueOf(e.getLocalizedMessage()).contains(
											"timed out")) {
								Global.ShowToastWeakInternet();
							} else {
								if (String.valueOf(e.getLocalizedMessage()).contains(
										"UnknownHostException")) {
									Global.ShowToastNoInternet();
								} else {
									Global.ShowToast("Oops, Please try again");
								}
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
	 * Same flow as the album fetch, but it requests the contributed collection with no user id and
	 * fills the same albums list and adapter.
	 */
	public void getlistOfContributedPictures() {
		if (Global.isConnected()) {
			albums.clear();
			AsyncHttpClient client = new AsyncHttpClient();
			PersistentCookieStore myCookieStore = new PersistentCookieStore(
					this);
			client.setCookieStore(myCookieStore);
			client.setTimeout(Global.TIME_OUT);
			client.get("https://api.printshop.example/v2/album/collection/",
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							if (utility == null) {
								utility = new Utilities();
							}
							utility.addLoader(PrintShopCustomizeFlask.this);
						}

						@Override
						public void onSuccess(int status, Header[] headers,
								byte[] response) {
							if (response != null) {
								String sResponse = new String(response);

								try {

									JSONArray mainObject = new JSONArray(
											sResponse);

									Map<String, Object> albumObj = new WeakHashMap<String, Object>();

									WeakHashMap<String, Object> originalVersion = new WeakHashMap<String, Object>();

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

							String sResponse = "";

							if ((errorResponse != null)) {
								sResponse = new String(errorResponse);

							}

							if (e.getClass().getName()
									.equals("javax.net.ssl.SSLException")
									|| e.getClass()
											.getName()
											.equals("java.net.SocketTimeoutException")
									|| String.valueOf(e.getLocalizedMessage()).contains(
											"timed out")) {
								Global.ShowToastWeakInternet();
							} else {
								if (String.valueOf(e.getLocalizedMessage()).contains(
										"UnknownHostException")) {
									Global.ShowToastNoInternet();
								} else {
									Global.ShowToast("Oops, Please try again");
								}
							}

						}

						@Override
						public void onFinish() {
							// utility here is the object onStart created or reused.
							utility.removeLoader();
						}
					});

		} else {
			Global.ShowToastNoInternet();
		}

	}

	/**
	 * Switches the panel from the album list to the picture grid at once. It then loads the
	 * album's pictures into the shared pictures list, which is cleared before the request.
	 */
	public void getAlbumDetails(Album selectedAlbum) {

		llListviewShow.setVisibility(View.INVISIBLE);
		llgridviewShow.setVisibility(View.VISIBLE);

		if (Global.isConnected()) {
			pictures.clear();
			AsyncHttpClient client = new AsyncHttpClient();
			PersistentCookieStore myCookieStore = new PersistentCookieStore(
					this);
			client.setCookieStore(myCookieStore);
			client.setTimeout(Global.TIME_OUT);
			client.get("https://api.printshop.example/v2/album/"
					+ selectedAlbum.getAlbumPK() + "/images",
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							if (utility == null) {
								utility = new Utilities();
							}
							utility.addLoader(PrintShopCustomizeFlask.this);
						}

						@Override
						public void onSuccess(int status, Header[] headers,
								byte[] response) {
							if (response != null) {
								String sResponse = new String(response);

								try {

									// The response is first peeked with JSONTokener and parsed
									// only when it is a top-level array. Any other shape leaves
									// pictures empty and the grid unchanged.
									Object json = new JSONTokener(sResponse)
											.nextValue();
									if (json instanceof JSONArray) {

										JSONArray mainObject = new JSONArray(
												sResponse);

										Map<String, Object> albumObj = new HashMap<String, Object>();

										for (int idx = 0; idx < mainObject
												.length(); idx++) {
											JSONObject albumObject = mainObject
													.getJSONObject(idx);

											// Every top-level field is copied as a string into a
											// fresh map, so numbers and booleans arrive as text.
											// That is why likes goes through parseInt and is_liked
											// is compared with "false".
											albumObj = new HashMap<String, Object>();
											Iterator<String> iter = albumObject
													.keys();
											while (iter.hasNext()) {
												String oKey = iter.next();

												String value = albumObject
														.getString(oKey);
												albumObj.put(oKey, value);

											}

											Picture picture = new Picture();
											// The keys _id, url, date_created, likes and caption
											// are required. For a missing one, get returns null
											// and the toString call throws.
											picture.setPictureId(albumObj.get(
													"_id").toString());
											picture.setPictureURL(albumObj.get(
													"url").toString());
											picture.setDateCreated(albumObj
													.get("date_created")
													.toString());
											picture.setNumberOfLikes(Integer
													.parseInt(albumObj.get(
															"likes")
															.toString()));
											picture.setPictureCaption(albumObj
													.get("caption").toString());

											// Only the exact string "false" or a missing key means
											// not liked; any other value, such as "0", counts as
											// liked.
											if (albumObj.containsKey("is_liked")) {
												String isLiked = albumObj.get(
														"is_liked").toString();

												if (isLiked.equals("false")) {
													picture.setLiked(false);
												} else {
													picture.setLiked(true);
												}

											} else {
												picture.setLiked(false);
											}

											// The user field is read from the original JSON
											// object, not the string map. Its name, avatar_url and
											// pk are copied onto the picture.
											JSONObject userObject = (JSONObject) albumObject
													.get("user");

											Map<String, Object> userObj = new HashMap<String, Object>();

											Iterator ite = userObject.keys();
											while (ite.hasNext()) {
												String key = (String) ite
														.next();

												String value = userObject
														.getString(key);
												userObj.put(key, value);
											}

											picture.setPictureUserName(userObj
													.get("name").toString());
											picture.setPictureAvatarURL(userObj
													.get("avatar_url")
													.toString());

											picture.setPictureUserPK(userObj
													.get("pk").toString());

											pictures.add(picture);

										}

										// The grid appears with a new adapter only when the album
										// has at least one picture. An empty album hides it.
										if (pictures.size() > 0) {
											gridviewpictures
													.setVisibility(View.VISIBLE);
											setGridViewPictures();
										} else {
											gridviewpictures
													.setVisibility(View.GONE);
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

							if ((errorResponse != null)) {
								sResponse = new String(errorResponse);

							}

							if (e.getClass().getName()
									.equals("javax.net.ssl.SSLException")
									|| e.getClass()
											.getName()
											.equals("java.net.SocketTimeoutException")
									|| String.valueOf(e.getLocalizedMessage()).contains(
											"timed out")) {
								Global.ShowToastWeakInternet();
							} else {
								if (String.valueOf(e.getLocalizedMessage()).contains(
										"UnknownHostException")) {
									Global.ShowToastNoInternet();
								} else {
									Global.ShowToast("Oops, Please try again");
								}
							}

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
	 * Loads the illustrations into the large grid panel. The list goes into pictures and is copied
	 * into the strip through setGridViewIllustrations. The grid then gets its own adapter over
	 * pictures, which the grid tap handler reads when no album, collection or gallery panel is
	 * open.
	 */
	public void getIllustrations() {
		llListviewShow.setVisibility(View.INVISIBLE);
		llgridviewShow.setVisibility(View.VISIBLE);
		if (Global.isConnected()) {
			pictures.clear();
			AsyncHttpClient client = new AsyncHttpClient();
			PersistentCookieStore myCookieStore = new PersistentCookieStore(
					this);
			client.setCookieStore(myCookieStore);
			client.setTimeout(Global.TIME_OUT);
			client.get(
					"https://api.printshop.example/v2/merchandise/illustrations/",
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							if (utility == null) {
								utility = new Utilities();
							}
							utility.addLoader(PrintShopCustomizeFlask.this);
						}

						@Override
						public void onSuccess(int status, Header[] headers,
								byte[] response) {
							if (response != null) {
								String sResponse = new String(response);

								try {

									Object json = new JSONTokener(sResponse)
											.nextValue();
									if (json instanceof JSONArray) {

										JSONArray mainObject = new JSONArray(
												sResponse);

										Map<String, Object> albumObj = new HashMap<String, Object>();

										for (int idx = 0; idx < mainObject
												.length(); idx++) {
											JSONObject albumObject = mainObject
													.getJSONObject(idx);

											albumObj = new HashMap<String, Object>();
											Iterator<String> iter = albumObject
													.keys();
											while (iter.hasNext()) {
												String oKey = iter.next();

												String value = albumObject
														.getString(oKey);
												albumObj.put(oKey, value);

											}

											Picture picture = new Picture();

											// Only the url field is used; each illustration
											// becomes a Picture with just its URL set.
											picture.setPictureURL(albumObj.get(
													"url").toString());

											pictures.add(picture);

										}

										if (pictures.size() > 0) {
											gridviewpictures
													.setVisibility(View.VISIBLE);
											setGridViewIllustrations();
											gridviewpictures.setAdapter(new PictureIllustrationGridAdapter(PrintShopCustomizeFlask.this, pictures, null));
										} else {
											gridviewpictures
													.setVisibility(View.GONE);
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

							if ((errorResponse != null)) {
								sResponse = new String(errorResponse);

							}

							if (e.getClass().getName()
									.equals("javax.net.ssl.SSLException")
									|| e.getClass()
											.getName()
											.equals("java.net.SocketTimeoutException")
									|| String.valueOf(e.getLocalizedMessage()).contains(
											"timed out")) {
								Global.ShowToastWeakInternet();
							} else {
								if (String.valueOf(e.getLocalizedMessage()).contains(
										"UnknownHostException")) {
									Global.ShowToastNoInternet();
								} else {
									Global.ShowToast("Oops, Please try again");
								}
							}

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
	 * Loads the same illustrations for the horizontal strip only, with no loader shown. It clears
	 * and refills the shared pictures list, so any grid adapter built over that list sees the new
	 * contents, while the strip gets a copy.
	 */
	public void getIllustrationForTowWay() {
		if (Global.isConnected()) {
			pictures.clear();
			AsyncHttpClient client = new AsyncHttpClient();
			PersistentCookieStore myCookieStore = new PersistentCookieStore(
					this);
			client.setCookieStore(myCookieStore);
			client.setTimeout(Global.TIME_OUT);
			client.get(
					"https://api.printshop.example/v2/merchandise/illustrations/",
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(int status, Header[] headers,
								byte[] response) {
							if (response != null) {
								String sResponse = new String(response);

								try {

									Object json = new JSONTokener(sResponse)
											.nextValue();
									if (json instanceof JSONArray) {

										JSONArray mainObject = new JSONArray(
												sResponse);

										Map<String, Object> albumObj = new HashMap<String, Object>();

										for (int idx = 0; idx < mainObject
												.length(); idx++) {
											JSONObject albumObject = mainObject
													.getJSONObject(idx);

											albumObj = new HashMap<String, Object>();
											Iterator<String> iter = albumObject
													.keys();
											while (iter.hasNext()) {
												String oKey = iter.next();

												String value = albumObject
														.getString(oKey);
												albumObj.put(oKey, value);

											}

											Picture picture = new Picture();

											picture.setPictureURL(albumObj.get(
													"url").toString());

											pictures.add(picture);

										}

										// The strip keeps its previous contents when the response
										// holds no illustrations.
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

							if ((errorResponse != null)) {
								sResponse = new String(errorResponse);

							}

							if (e.getClass().getName()
									.equals("javax.net.ssl.SSLException")
									|| e.getClass()
											.getName()
											.equals("java.net.SocketTimeoutException")
									|| String.valueOf(e.getLocalizedMessage()).contains(
											"timed out")) {
								Global.ShowToastWeakInternet();
							} else {
								if (String.valueOf(e.getLocalizedMessage()).contains(
										"UnknownHostException")) {
									Global.ShowToastNoInternet();
								} else {
									Global.ShowToast("Oops, Please try again");
								}
							}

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
	 * The adapter wraps pictures directly, so later changes to that list show once the adapter is
	 * notified.
	 */
	private void setGridViewPictures() {

		picturesGridAdapter = new PicturesGridAdapter(this, pictures,
				gridviewpictures);
		gridviewpictures.setAdapter(picturesGridAdapter);
		picturesGridAdapter.notifyDataSetChanged();

	}

	/**
	 * The strip adapter is built over a copy of the pictures list, illustrationPictures, with no
	 * grid view passed, so later fetches into pictures leave the strip alone.
	 */
	private void setGridViewIllustrations() {

		illustrationPictures = new ArrayList<Picture>(pictures);
		pictureIllustrationGridAdapter = new PictureIllustrationGridAdapter(
				this, illustrationPictures, null);
		gridview_illistration.setAdapter(pictureIllustrationGridAdapter);
		pictureIllustrationGridAdapter.notifyDataSetChanged();

	}

	/**
	 * Reads every image path from the media store and reverses the query's order before showing
	 * them in the grid. An adapter is set only when at least one image is found. Grid taps while
	 * the gallery is open index _gallerypictures.
	 */
	private void getGalleryPictures() {
		_gallerypictures = getAllShownImagesPath();
		Collections.reverse(_gallerypictures);
		if (_gallerypictures.size() > 0) {
			PrintGalleryAdapter pictureGalleryGridAdapter = new PrintGalleryAdapter(
					this, _gallerypictures, gridviewpictures);
			gridviewpictures.setAdapter(pictureGalleryGridAdapter);
			pictureGalleryGridAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Queries external storage images for the DATA column, the file path. It skips any path
	 * containing the app's private files folder and closes the cursor before returning.
	 */
	public ArrayList<File> getAllShownImagesPath() {
		ArrayList<File> listOfAllImages = new ArrayList<File>();
		Uri uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = { MediaStore.MediaColumns.DATA };

		Cursor cursor = getContentResolver().query(uri, projection, null, null,
				null);

		int column_index_data = cursor
				.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
		while (cursor.moveToNext()) {
			String absolutePathOfImage = cursor.getString(column_index_data);
			if (!absolutePathOfImage.contains("/data/data/com.garsanor.dropp/files/")) {
				listOfAllImages.add(new File(absolutePathOfImage));
			}
		}
		cursor.close();
		return listOfAllImages;
	}

	/**
	 * Collects image files under a folder recursively, in listFiles order. The suffix test is
	 * case-sensitive, so "photo.JPG" is skipped while "photo.jpg" is kept.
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
	 * Places the picture view before any pick, using the first variant's dimensions. The mug case
	 * matches the grid handlers. The sport flask case adds 10 * scale to the height, so at scale
	 * 2.0 a height of 80 becomes 160 + 20 = 180 pixels. Other merchant types are not moved.
	 */
	public void setSelectImage() {

		final String w = merchandDetail.getSizesWithDetailKey().get(0)
				.getSizesWithDetail().get(0).getDimensions().getWidth();
		final String h = merchandDetail.getSizesWithDetailKey().get(0)
				.getSizesWithDetail().get(0).getDimensions().getHeight();
		final String x = merchandDetail.getSizesWithDetailKey().get(0)
				.getSizesWithDetail().get(0).getDimensions().getX();
		final String y = merchandDetail.getSizesWithDetailKey().get(0)
				.getSizesWithDetail().get(0).getDimensions().getY();
		float scale = getResources().getDisplayMetrics().density;
		int i = (int) (120 * scale) + (height * 25);
		if (merchantType == MerchantType.Mug.ordinal()) {
			if(!isThreeImage){
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
				LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
						Integer.parseInt(w) * (width / 250), Integer.parseInt(h) * (width / 250) + (width / 250 * 10));
				params.leftMargin = (Integer.parseInt(x) * (width / 250))- width / 250 * 10;
				params.topMargin = width / 250 * 50;
				img_selected.setLayoutParams(params);
			}
		}
		else if (merchantType == MerchantType.SportFlask.ordinal()) {
			if(!isThreeImage){
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
				LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
						(int) (Integer.parseInt(w) * scale),
						(int) ((Integer.parseInt(h) * scale) + (10 * scale)));

				params.leftMargin = (int) ((Integer.parseInt(x) * scale) - (18 * scale));
				params.topMargin = (int) ((50 * scale) + (20 * scale));
				img_selected.setLayoutParams(params);
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Opens the image editor on the chosen picture and asks for the result in a file with a random
	 * UUID name under the app's files folder. PNG output is chosen when ".png" appears anywhere in
	 * the location, JPEG otherwise, so ".../pic.png" gives a ".png" file. Output is 5 megapixels
	 * at quality 90, under request code 1, which onActivityResult handles.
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
		Intent imageEditorIntent = new AdobeImageIntent.Builder(this)
				.setData(imageUri)
				.withOutput(
						Uri.parse("file://"
								+ this.getFilesDir()
								+ "/" + pic_name + ext)).withOutputFormat(extention)
				.withOutputSize(MegaPixels.Mp5).withOutputQuality(90).build();
		startActivityForResult(imageEditorIntent, 1);

	}
	/**
	 * Same editor launch for the transparent starting image, always with PNG output.
	 */
	private void imageEditingSetupForTransparet(String imageUrlTransparent) {

		Uri imageUri = Uri.parse(imageUrlTransparent);
		String ext = ".png";

		String pic_name = UUID.randomUUID().toString();
		Intent imageEditorIntent = new AdobeImageIntent.Builder(this)
				.setData(imageUri)
				.withOutput(
						Uri.parse("file://"
								+ this.getFilesDir()
								+ "/" + pic_name + ext)).withOutputFormat(Bitmap.CompressFormat.PNG)
				.withOutputSize(MegaPixels.Mp5).withOutputQuality(90).build();
		startActivityForResult(imageEditorIntent, 1);

	}

	/**
	 * Handles only a successful result for request code 1. The edited file shows in the main
	 * preview with 5 dp rounded corners and a 3 dp transparent border. It becomes the chosen
	 * picture: _orignalImageUrl and the current imagesPath slot both get its path, and isFromUrl
	 * turns false so checkout decodes it from disk.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case 1:

			Uri editedImageUri = data.getData();

			Transformation transformation = new RoundedTransformationBuilder()
					.borderColor(Color.TRANSPARENT).borderWidthDp(3)
					.cornerRadiusDp(5).oval(false).build();

			Picasso.with(this).load(new File(editedImageUri.getPath()))
					.transform(transformation).config(Bitmap.Config.RGB_565)
					.placeholder(R.drawable.new_placeholder_printshop)
					.into(img_selected);
			
			_isImageSelected = true;
			isFromUrl = false;
			_orignalImageUrl = editedImageUri.getPath();
			imagesPath.set(current_selected_index, editedImageUri.getPath());
			break;
		}
	}

	/**
	 * Builds reference snapshots one step at a time. While fewer than three exist, it waits a
	 * second, snapshots the preview layout, steps right to the next template and repeats on a new
	 * thread. At three snapshots it removes the loader and starts AsyncTaskLoadImage. The wait and
	 * the snapshot run inside the Runnable posted to the UI thread.
	 */
	private void loadReference() {

		new Thread(new Runnable() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						if (referenceImages.size() < 3) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							RelativeLayout rl_custom_image = (RelativeLayout) findViewById(R.id.rl_custom_image);
							rl_custom_image.setDrawingCacheEnabled(true);
							Bitmap customImage = Bitmap.createBitmap(rl_custom_image.getDrawingCache());
							rl_custom_image.setDrawingCacheEnabled(false);
							referenceImages.add(customImage);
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
	 * Switches to one picture by hiding the slot row and showing the main preview. imagesPath and
	 * current_selected_index keep their values.
	 */
	public void btnOnePhotoOnClick(View v) {
		ll_three_images.setVisibility(View.GONE);
		img_selected.setVisibility(View.VISIBLE);
		isThreeImage = false;
		btn_single_image.setBackgroundResource(R.drawable.single_image_selected);
		btn_three_image.setBackgroundResource(R.drawable.three_image_unselected);
	}
	/**
	 * Switches to three slots and hides the main preview; earlier slot entries remain.
	 */
	public void btnThreePhotoOnClick(View v) {
		ll_three_images.setVisibility(View.VISIBLE);
		img_selected.setVisibility(View.GONE);
		isThreeImage = true;
		btn_single_image.setBackgroundResource(R.drawable.single_image_unselected);
		btn_three_image.setBackgroundResource(R.drawable.three_image_selected);
	}
	/**
	 * Loads full-size originals off the main thread and, on success, hands them to
	 * BillingInfoActivity with the order details. onPreExecute and onPostExecute run on the UI
	 * thread, where the loader is shown and removed.
	 */
	public class AsyncTaskLoadImage extends AsyncTask<String, String, ArrayList<Bitmap>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (utility == null) {
				utility = new Utilities();
			}
			utility.addLoader(PrintShopCustomizeFlask.this);
		}
		
		@Override
		protected ArrayList<Bitmap> doInBackground(String... params) {
			Bitmap bitmap;
			ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
			// Three-image mode produces one bitmap per slot in slot order; single mode produces at
			// most one.
			if(isThreeImage){
				for (String path : imagesPath) {
					// The substring "http" decides between download and local decode, the same
					// test used when switching slots. A failed download or a file that fails to
					// decode adds a null entry, so entry k is slot k.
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
					}
					else {
						BitmapFactory.Options bmOptions = new BitmapFactory.Options();
						bitmap = BitmapFactory.decodeFile(path, bmOptions);
						bitmaps.add(bitmap);
					}
				}
			}
			else{
				// A download or URL error leaves the list empty, which onPostExecute reports as a
				// failure. A file that fails to decode adds null, which is reported too. Local
				// files here are decoded at full resolution with default options.
				if(isFromUrl){
					HttpURLConnection connection = null;
					InputStream input = null;
					try {
						URL url = new URL(_orignalImageUrl);
						connection = (HttpURLConnection) url.openConnection();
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
				}
				else {
					BitmapFactory.Options bmOptions = new BitmapFactory.Options();
					bitmap = BitmapFactory.decodeFile(_orignalImageUrl,bmOptions);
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
			// An empty list or any null bitmap stops checkout with a retry toast and leaves the
			// screen as it was.
			if (bitmaps.isEmpty() || bitmaps.contains(null)) {
				Global.ShowToast("Oops, Please try again");
				return;
			}
			// Both lists are copied, so the next checkout, which clears referenceImages, does not
			// change what BillingInfoActivity received.
			ArrayList<Bitmap> orignal_image = new ArrayList<Bitmap>(bitmaps);
			ArrayList<Bitmap>ref_image = new ArrayList<Bitmap>(referenceImages);
			Intent myIntent = new Intent(PrintShopCustomizeFlask.this,
					BillingInfoActivity.class);
			// Order data goes over through static fields set before startActivity. Price, points,
			// color, pk and size come from the current keyPostion and colorPostion pair.
			// merchandType is set to the sport flask ordinal whatever merchantType is.
			BillingInfoActivity.merchandDetail = merchandDetail;
			BillingInfoActivity.pk = merchandDetail.getSizesWithDetailKey()
					.get(keyPostion).getSizesWithDetail().get(colorPostion)
					.getPk();
			BillingInfoActivity.ref_image = ref_image;
			BillingInfoActivity.orignal_image = orignal_image;
			BillingInfoActivity.name = merchandDetail.getName();
			BillingInfoActivity.quantity = quantity;
			BillingInfoActivity.price = merchandDetail
					.getSizesWithDetailKey().get(keyPostion)
					.getSizesWithDetail().get(colorPostion).getPrice();
			BillingInfoActivity.points = merchandDetail
					.getSizesWithDetailKey().get(keyPostion)
					.getSizesWithDetail().get(colorPostion).getPoints();
			BillingInfoActivity.color = merchandDetail
					.getSizesWithDetailKey().get(keyPostion)
					.getSizesWithDetail().get(colorPostion).getColor();
			BillingInfoActivity.size = merchandDetail.getSizesWithDetailKey()
					.get(keyPostion).getKey();
			BillingInfoActivity.isMultipleItems = false;
			BillingInfoActivity.merchandType = MerchantType.SportFlask.ordinal();

			startActivity(myIntent);
		
		}
	}
}
