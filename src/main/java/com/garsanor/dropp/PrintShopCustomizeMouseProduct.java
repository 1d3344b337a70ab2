/*
 * Lets the user place one picture onto a product template, choose size, colour and quantity,
 * optionally edit the picture, and pass the result to billing. onCreate reads the product from
 * MerchandDetail and builds the size and colour strips. It sizes img_selected over the template
 * from the dimensions of the first size's first colour, then loads illustrations into the bottom
 * strip. Pictures come from four panels driven by setBottomButton; the grid tap handlers read the
 * open-panel flags to choose between pictures and _gallerypictures, and record _orignalImageUrl
 * and isFromUrl. Checkout runs AsyncTaskLoadImage, which reloads that source at full size,
 * snapshots the composed layout and hands both, with the chosen size and colour entry, to
 * BillingInfoActivity through its static fields.
 */
package com.garsanor.dropp;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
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
import com.garsanor.dropp.Util.CircularImageTransformation;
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
 * Instance fields hold the state that the inline listeners, HTTP callbacks and the checkout task
 * all share. merchandDetail and merchantType are static, so they hold the product of the most
 * recently created instance.
 */
public class PrintShopCustomizeMouseProduct extends BaseActivity {


	public Utilities utility;
	/**
	 * Integer compared against Utilities.MerchantType constants by ordinal(), so it is a position
	 * in that enum's declaration order; set once in onCreate from merchandDetail.
	 */
	public static int merchantType = 0;
	Button btnCheckout,btn_size,btn_color,btn_gallary,btn_illustration;
	/**
	 * Product being customized, loaded in onCreate. Code reaches an entry as
	 * getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion): the outer
	 * list holds sizes, and each size holds its colour variants with price, points, template
	 * image, dimensions and pk.
	 */
	public static MerchandDetail merchandDetail;
	ImageView img_template_mouse, img_template, img_bottom_1, img_bottom_2, img_bottom_3,img_bottom_4;
	/**
	 * Zoomable view holding the chosen picture. Its layout params define the print area over the
	 * template, and the checkout snapshot of rl_custom_image captures it exactly as the user left
	 * its zoom and pan.
	 */
	TouchImageView img_selected;
	TwoWayView gridview_size,gridview_color,gridview_illistration;
	TextView txt_price, txt_points, txt_myalbum, txt_mycollection, txt_gallery,txt_illustrations,txt_quantity_count,Title;
	LinearLayout llListviewShow, llbotbar,llgridviewShow;
	RelativeLayout rl_quantity;
	/**
	 * Units to order. It starts at 1 and never drops below 1, because btnQuantityMinusClick stops
	 * there. It multiplies the displayed price and points and is passed to billing.
	 */
	int quantity = 1;
	/**
	 * Index of the selected size in getSizesWithDetailKey(). It starts at 0 and only the size
	 * strip listener changes it.
	 */
	int keyPostion = 0;
	/**
	 * Index of the selected colour inside the current size's list. It is reset to 0 whenever the
	 * size changes, so it stays in range for the new list.
	 */
	int colorPostion = 0;
	/**
	 * Open-panel flags. setBottomButton sets one of them per call and only its None case clears
	 * them, so the panel buttons close everything first and then open one. The picture grid
	 * handlers read them to decide where a tapped position points.
	 */
	boolean isMyAlbumOpen = false;
	boolean isMyCollectionOpen = false;
	boolean isGalleryOpen = false;
	boolean isIllustrationsOpen = false;
	GridView gridviewpictures;
	private AlbumsListAdapter albumArrayAdapter;
	public User currentUser;
	ListView albumsListView;
	/**
	 * List shared by getAlbumDetails, getIllustrations and getIllustrationForTowWay, each of which
	 * clears it before its request. The picture-grid handler indexes it by tap position for every
	 * panel except Gallery.
	 */
	ArrayList<Picture> pictures;
	/**
	 * Private copy made by setGridViewIllustrations, so the illustration strip keeps its items
	 * when pictures is later cleared for an album, collection or another illustration fetch.
	 */
	ArrayList<Picture> illustrationPictures = new ArrayList<Picture>();
	/**
	 * Screen size in pixels, read in onCreate from the default display.
	 */
	int height = 0 ,width =0;
	PicturesGridAdapter picturesGridAdapter;
	PictureIllustrationGridAdapter pictureIllustrationGridAdapter;
	PictureGalleryGridAdapter pictureGalleryGridAdapter;
	private List<Album> albums = new ArrayList<Album>();
	/**
	 * Device image files from MediaStore, in reversed query order. The gallery adapter and both
	 * tap handlers index the same list, so it must not be replaced between display and tap.
	 */
	List<File> _gallerypictures = new ArrayList<File>();
	/**
	 * Full-size source of the chosen picture: a URL when isFromUrl is true, otherwise a local file
	 * path. AsyncTaskLoadImage decodes it at checkout and EditedImage opens it in the editor. For
	 * album and collection picks it keeps the full URL even though only a thumbnail is displayed.
	 */
	String _orignalImageUrl = "";
	boolean isFromUrl = false;
	Bitmap customImageBitMap;
	/**
	 * Gates checked by btnNextClick and btnCheckOutClick. setSize(0) and setColor(0) in onCreate
	 * already set the size and colour flags, so in practice choosing a picture is what unlocks the
	 * next step.
	 */
	boolean _isColorSelected = false;
	boolean _isSizeSelected = false;
	boolean _isImageSelected = false;
	/**
	 * Full-size bitmap decoded by the last checkout and passed to billing as the original image.
	 */
	Bitmap ori_image;

	/**
	 * Filled by divideImages with three equal-width vertical slices of a SportFlask picture. Each
	 * split clears it first, so it only holds the latest picture's slices.
	 */
	ArrayList<Bitmap> bitmapIn3Part = new ArrayList<Bitmap>();

	/**
	 * Panel requested from setBottomButton. None closes every panel, clears all four flags and
	 * resets the highlight of all four bottom buttons.
	 */
	public enum BottomBar {
		None,
		MyAlbum,
		MyCollection,
		Gallery,
		Illustrations
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customize_print_shop_mouse);
		
		utility = new Utilities();

		// Both come from stored state. The rest of onCreate indexes the first size's first colour
		// directly, so the product must have at least one size with at least one colour.
		currentUser = User.getUser(this);
		merchandDetail = MerchandDetail.getMerchandDetail(this);
		merchantType = merchandDetail.getMerchantType();

		DisplayMetrics displaymetrics = new DisplayMetrics();
		// heightPixels and widthPixels are the usable display size in pixels; they are kept in
		// height and width.
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		height = displaymetrics.heightPixels;
		width = displaymetrics.widthPixels;

		gridview_size = (TwoWayView) findViewById(R.id.gridview_size);
		gridview_color = (TwoWayView) findViewById(R.id.gridview_color);
		gridview_illistration = (TwoWayView) findViewById(R.id.gridview_illistration);
		
		btn_size = (Button) findViewById(R.id.btn_size);
		btn_color = (Button) findViewById(R.id.btn_color);
		btn_gallary = (Button) findViewById(R.id.btn_gallary);
		btn_illustration = (Button) findViewById(R.id.btn_illustration);
		btnCheckout = (Button) findViewById(R.id.btnCheckout);
		
		//	set visibility gone!
		rl_quantity = (RelativeLayout) findViewById(R.id.rl_quantity);
		// The quantity panel starts hidden. btnNextClick reveals it, and back, goBack and
		// backtoCustomize hide it again and restore the checkout button.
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


		img_template_mouse = (ImageView) findViewById(R.id.img_template_mouse);
		img_template = (ImageView) findViewById(R.id.img_template);
		img_selected = (TouchImageView) findViewById(R.id.img_selected);
		// Allows the picture to shrink to half its fitted size inside the print area. Puzzle,
		// PhotoPlate, GlassClock and the round WoodenKeyChain set their own zoom range later.
		img_selected.setMinZoom(0.5f);


		// Panel containers: the list shows albums and collections, the grid shows gallery files
		// and illustrations. setBottomButton makes at most one of them visible.
		llListviewShow = (LinearLayout) findViewById(R.id.llListviewShow);
		llgridviewShow = (LinearLayout) findViewById(R.id.llgridviewShow);

		llbotbar = (LinearLayout) findViewById(R.id.llbotbar);

        albumsListView = (ListView) findViewById(R.id.albumsListView);
		gridviewpictures = (GridView) findViewById(R.id.gridviewpictures);

		// Order matters here. keyPostion is assigned before setColor(0) runs its list, but
		// setColor reads keyPostion while building colours, so it must follow setSize and the
		// assignment. colorPostion resets to 0 because the new size may have fewer colours than
		// the old one.
		gridview_size.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setSize(position);
				keyPostion = position;
				setColor(0);
				colorPostion = 0;

				// Shows the unit price and points of the new size's first colour; quantity is not
				// applied here. Points "12500" are parsed to 12500.0 and formatted as "12,500pts".
				// The price string is appended as is, so "45.00" shows as "MYR45.00".
				DecimalFormat formatter = new DecimalFormat("#,###,###");
				String points = formatter.format(Double.parseDouble(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPoints()));
				txt_price.setText("MYR" + merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPrice());
				txt_points.setText(points + "pts");
			}
		});

		// Swaps the template image to the chosen colour variant of the current size and refreshes
		// the unit price and points. The print area is not moved, and the template image does not
		// change when only the size changes.
		gridview_color.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setColor(position);
				colorPostion = position;
                // RGB_565 stores 2 bytes per pixel instead of 4, which halves the template
                // bitmap's memory. It has no alpha channel.
                Picasso
				.with(PrintShopCustomizeMouseProduct.this)
				.load(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getTemplate_image())
				.config(Bitmap.Config.RGB_565)
				.placeholder(R.drawable.placeholderimage)
				.into(img_template);
				
				DecimalFormat formatter = new DecimalFormat("#,###,###");
				String points = formatter.format(Double.parseDouble(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPoints()));
				txt_price.setText("MYR" + merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPrice());
				txt_points.setText(points + "pts");
			}
		});


		// Placement always uses the dimensions of the first size's first colour, read once here.
		// Later size or colour picks never move the print area. Each value is a string parsed with
		// Integer.parseInt, so it must be a whole number, and it is treated as dp because it is
		// multiplied by scale.
		final String w = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getWidth();
		final String h = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getHeight();
		final String x = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getX();
		final String y = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getY();

		// Display density in pixels per dp, for example 2.0 on an xhdpi screen. Multiplying w, h,
		// x and y by it gives pixel sizes and margins.
		final float scale = getResources().getDisplayMetrics().density;

		// For Selcte Image
		setSelectImage();

		// Handles a tap in the shared picture grid. It records the full-size source, sizes
		// img_selected for the product type, loads a preview and closes the panel. Mouse_Pad,
		// Phone, PhotoPlate, GlassClock, SportFlask and the round WoodenKeyChain load and return
		// inside their own branch. Every other type only places the view and then falls through to
		// the common loader after the chain.
		gridviewpictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
				String imgUrl = "";
				_isImageSelected=true;
				// Source choice: album and collection read pictures, and Gallery reads the file
				// list. With no listing panel open, the tap must come from the Illustrations
				// panel, and pictures holds illustrations.
				if (isMyAlbumOpen || isMyCollectionOpen) {
					isFromUrl = true;
					_orignalImageUrl = pictures.get(position).getPictureURL();
				} else {
					if(isGalleryOpen) {
						isFromUrl = false;
						_orignalImageUrl = _gallerypictures.get(position).getAbsolutePath();
					}else{
						isFromUrl = true;
						_orignalImageUrl = pictures.get(position).getPictureURL();
					}
				}

				// Worked example for T_Shirt with scale 2.0 and dimensions w=150, h=100, x=20,
				// y=30: the view becomes 300 x 200 px, with left margin 40 and top margin 60.
				if (merchantType == Utilities.MerchantType.T_Shirt.ordinal()) {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) ((Integer.parseInt(w)) * scale),
							(int) (Integer.parseInt(h) * scale));
					params.leftMargin = (int) (Integer.parseInt(x) * scale);
					params.topMargin = (int) (Integer.parseInt(y) * scale);
					img_selected.setLayoutParams(params);

				} else if (merchantType == Utilities.MerchantType.Mouse_Pad.ordinal()) {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) ((Integer.parseInt(w)) * scale),
							(int) (Integer.parseInt(h) * scale +2f*scale));
					params.leftMargin = (int) (Integer.parseInt(x) * scale-1.0f*scale);
					params.topMargin = (int) (Integer.parseInt(y) * scale-15f*scale);
					img_selected.setLayoutParams(params);

					// Rounds the preview with a 5dp corner radius and a transparent 3dp border.
					// oval(false) keeps it a rounded rectangle instead of an ellipse.
					Transformation transformation = new RoundedTransformationBuilder()
							.borderColor(Color.TRANSPARENT)
							.borderWidthDp(3)
							.cornerRadiusDp(5)
							.oval(false)
							.build();

					// Album and collection previews load a thumbnail. The last four characters are
					// cut off and replaced, so "photo.jpg" becomes "photo_thumbnail.jpg". This
					// relies on a four-character suffix such as ".jpg", while _orignalImageUrl
					// still holds the full URL for checkout.
					if(isMyAlbumOpen  || isMyCollectionOpen) {
						imgUrl = pictures.get(position).getPictureURL();
						imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";

					}else{
						// Gallery files load without the rounding transformation and return early,
						// so the URL loader below is skipped.
						if(isGalleryOpen){
							Picasso
									.with(PrintShopCustomizeMouseProduct.this)
									.load(_gallerypictures.get(position))
									.config(Bitmap.Config.RGB_565)
									.placeholder(R.drawable.new_placeholder_printshop)
									.into(img_selected);
							setBottomButton(BottomBar.None);
							return;

						}else{
							imgUrl = pictures.get(position).getPictureURL();
						}
					}

					Picasso
							.with(PrintShopCustomizeMouseProduct.this)
							.load(imgUrl)
							.transform(transformation)
							.config(Bitmap.Config.RGB_565)
							.placeholder(R.drawable.new_placeholder_printshop)
							.into(img_selected);
					setBottomButton(BottomBar.None);
					return;

				} else if (merchantType == Utilities.MerchantType.Mug.ordinal()) {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) ((Integer.parseInt(w)) * scale),
							(int) (Integer.parseInt(h) * scale));
					params.leftMargin = (int) (Integer.parseInt(x) * scale);
					params.topMargin = (int) (Integer.parseInt(y) * scale-10f*scale);
					img_selected.setLayoutParams(params);

				} else if (merchantType == Utilities.MerchantType.Cushion.ordinal()) {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) ((Integer.parseInt(w)) * scale),
							(int) (Integer.parseInt(h) * scale));
					params.leftMargin = (int) (Integer.parseInt(x) * scale);
					params.topMargin = (int) (Integer.parseInt(y) * scale -12f*scale);
					img_selected.setLayoutParams(params);
				} else if (merchantType == Utilities.MerchantType.CeramicTile.ordinal()) {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) ((Integer.parseInt(w)) * scale),
							(int) (Integer.parseInt(h) * scale));
					params.leftMargin = (int) (Integer.parseInt(x) * scale);
					params.topMargin = (int) (Integer.parseInt(y) * scale -12f*scale);
					img_selected.setLayoutParams(params);
				} else if (merchantType == Utilities.MerchantType.Puzzle.ordinal()) {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) ((Integer.parseInt(w)) * scale),
							(int) (Integer.parseInt(h) * scale));
					params.leftMargin = (int) (Integer.parseInt(x) * scale);
					params.topMargin = (int) (Integer.parseInt(y) * scale);
					img_selected.setLayoutParams(params);
				} else if (merchantType == Utilities.MerchantType.Phone.ordinal()) {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) ((Integer.parseInt(w)) * scale),
							(int) (Integer.parseInt(h) * scale));
					params.leftMargin = (int) (Integer.parseInt(x) * scale);
					params.topMargin = (int) (Integer.parseInt(y) * scale - 15f*scale );
					img_selected.setLayoutParams(params);

					// cornerRadius(50) is given in pixels, while the Mouse_Pad branch uses
					// cornerRadiusDp(5). The visible Phone rounding therefore shrinks on denser
					// screens.
					Transformation transformation = new RoundedTransformationBuilder()
							.borderColor(Color.TRANSPARENT)
							.borderWidthDp(3)
							.cornerRadius(50)
							.oval(false)
							.build();

					if(isMyAlbumOpen  || isMyCollectionOpen) {
						imgUrl = pictures.get(position).getPictureURL();
						imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";

					}else{
						// Unlike Mouse_Pad, the Phone gallery preview keeps the rounding
						// transformation.
						if(isGalleryOpen){
							Picasso
									.with(PrintShopCustomizeMouseProduct.this)
									.load(_gallerypictures.get(position))
									.transform(transformation)
									.config(Bitmap.Config.RGB_565)
									.placeholder(R.drawable.new_placeholder_printshop)
									.into(img_selected);
							setBottomButton(BottomBar.None);
							return;

						}else{
							imgUrl = pictures.get(position).getPictureURL();
						}
					}

					Picasso
							.with(PrintShopCustomizeMouseProduct.this)
							.load(imgUrl)
	                        .transform(transformation)
							.config(Bitmap.Config.RGB_565)
							.placeholder(R.drawable.new_placeholder_printshop)
							.into(img_selected);
					setBottomButton(BottomBar.None);
					return;
				} else if (merchantType == Utilities.MerchantType.Photo4RAND5R.ordinal()) {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) ((Integer.parseInt(w)) * scale),
							(int) (Integer.parseInt(h) * scale));
					params.leftMargin = (int) (Integer.parseInt(x) * scale);
					params.topMargin = (int) (Integer.parseInt(y) * scale - 12f*scale);
					img_selected.setLayoutParams(params);
				} else if (merchantType == Utilities.MerchantType.BabyRomper.ordinal()) {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) ((Integer.parseInt(w)) * scale),
							(int) (Integer.parseInt(h) * scale));
					params.leftMargin = (int) (Integer.parseInt(x) * scale);
					params.topMargin = (int) (Integer.parseInt(y) * scale);
					img_selected.setLayoutParams(params);
				} else if (merchantType == Utilities.MerchantType.Caps.ordinal()) {
					// Caps widens the area by 20dp and moves it 10dp left, so the area extends
					// 10dp past each side of the template box. With scale 2.0 and w=150, x=20 it
					// becomes 340 px wide with left margin 20.
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) ((Integer.parseInt(w)) * scale + 20f*scale),
							(int) (Integer.parseInt(h) * scale));
					params.leftMargin = (int) (Integer.parseInt(x) * scale - 10f*scale);
					params.topMargin = (int) (Integer.parseInt(y) * scale - 15f*scale);
					img_selected.setLayoutParams(params);
				} else if (merchantType == Utilities.MerchantType.MiniTee.ordinal()) {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) ((Integer.parseInt(w)) * scale),
							(int) (Integer.parseInt(h) * scale));
					params.leftMargin = (int) (Integer.parseInt(x) * scale);
					params.topMargin = (int) (Integer.parseInt(y) * scale );
					img_selected.setLayoutParams(params);
				} else if (merchantType == Utilities.MerchantType.BabyNapkin.ordinal()) {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) ((Integer.parseInt(w)) * scale),
							(int) (Integer.parseInt(h) * scale));
					params.leftMargin = (int) (Integer.parseInt(x) * scale);
					params.topMargin = (int) (Integer.parseInt(y) * scale - 5f*scale);
					img_selected.setLayoutParams(params);
				} else if (merchantType == Utilities.MerchantType.PhotoPlate.ordinal()) {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) ((Integer.parseInt(w)) * scale),
							(int) (Integer.parseInt(h) * scale));
					params.leftMargin = (int) (Integer.parseInt(x) * scale);
					params.topMargin = (int) (Integer.parseInt(y) * scale-15f*scale);
					img_selected.setLayoutParams(params);
					img_selected.setMinZoom(0.5f);
					img_selected.setMaxZoom(1.0f);

					if(isMyAlbumOpen  || isMyCollectionOpen) {
						imgUrl = pictures.get(position).getPictureURL();
						imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";

					}else{
						if(isGalleryOpen){
							Picasso
									.with(PrintShopCustomizeMouseProduct.this)
									.load(_gallerypictures.get(position))
									.transform(new CircularImageTransformation())
									.config(Bitmap.Config.ARGB_4444)
									.placeholder(R.drawable.new_placeholder_printshop)
									.into(img_selected);
							setBottomButton(BottomBar.None);
							return;

						}else{
							imgUrl = pictures.get(position).getPictureURL();
						}
					}

					Picasso
							.with(PrintShopCustomizeMouseProduct.this)
							.load(imgUrl)
							.transform(new CircularImageTransformation())
							.config(Bitmap.Config.ARGB_4444)
							.placeholder(R.drawable.new_placeholder_printshop)
							.into(img_selected);
					setBottomButton(BottomBar.None);
					return;
				} else if (merchantType == Utilities.MerchantType.WovenBag.ordinal()) {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) ((Integer.parseInt(w)) * scale ),
							(int) (Integer.parseInt(h) * scale));
					params.leftMargin = (int) (Integer.parseInt(x) * scale);
					params.topMargin = (int) (Integer.parseInt(y) * scale-15f*scale);
					img_selected.setLayoutParams(params);
				} else if (merchantType == Utilities.MerchantType.GlassClock.ordinal()) {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) ((Integer.parseInt(w)) * scale),
							(int) (Integer.parseInt(h) * scale));
					params.leftMargin = (int) (Integer.parseInt(x) * scale);
					params.topMargin = (int) (Integer.parseInt(y) * scale);
					img_selected.setLayoutParams(params);
					img_selected.setMinZoom(0.5f);
					img_selected.setMaxZoom(0.9f);

					if(isMyAlbumOpen  || isMyCollectionOpen) {
						imgUrl = pictures.get(position).getPictureURL();
						imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";

					}else{
						if(isGalleryOpen){
							Picasso
									.with(PrintShopCustomizeMouseProduct.this)
									.load(_gallerypictures.get(position))
									.transform(new CircularImageTransformation())
									.config(Bitmap.Config.ARGB_4444)
									.placeholder(R.drawable.new_placeholder_printshop)
									.into(img_selected);
							setBottomButton(BottomBar.None);
							return;

						}else{
							imgUrl = pictures.get(position).getPictureURL();
						}
					}

					Picasso
							.with(PrintShopCustomizeMouseProduct.this)
							.load(imgUrl)
							.transform(new CircularImageTransformation())
							.config(Bitmap.Config.ARGB_4444)
							.placeholder(R.drawable.new_placeholder_printshop)
							.into(img_selected);
					setBottomButton(BottomBar.None);
					img_selected.setZoom(0.9f);
					return;
				} else if (merchantType == Utilities.MerchantType.MoneyBank.ordinal()) {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) ((Integer.parseInt(w)) * scale ),
							(int) (Integer.parseInt(h) * scale));
					params.leftMargin = (int) (Integer.parseInt(x) * scale);
					params.topMargin = (int) (Integer.parseInt(y) * scale-5f*scale);
					img_selected.setLayoutParams(params);
				} else if (merchantType == Utilities.MerchantType.SportFlask.ordinal()) {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) ((Integer.parseInt(w)) * scale ),
							(int) (Integer.parseInt(h) * scale));
					params.leftMargin = (int) (Integer.parseInt(x) * scale);
					params.topMargin = (int) (Integer.parseInt(y) * scale);
					img_selected.setLayoutParams(params);
					if(isMyAlbumOpen  || isMyCollectionOpen) {
						imgUrl = pictures.get(position).getPictureURL();
						imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";

					}else{
						if(isGalleryOpen){
							divideImages(false,_gallerypictures.get(position).getPath());
							Picasso
									.with(PrintShopCustomizeMouseProduct.this)
									.load(_gallerypictures.get(position))
									.config(Bitmap.Config.RGB_565)
									.placeholder(R.drawable.new_placeholder_printshop)
									.into(img_selected);
							setBottomButton(BottomBar.None);
							return;

						}else{
							imgUrl = pictures.get(position).getPictureURL();
						}
					}
					// For album and collection picks imgUrl is the thumbnail URL by now, so the
					// strips are cut from the thumbnail, not the full image.
					divideImages(true,imgUrl);

					Picasso
							.with(PrintShopCustomizeMouseProduct.this)
							.load(imgUrl)
							.config(Bitmap.Config.RGB_565)
							.placeholder(R.drawable.new_placeholder_printshop)
							.into(img_selected);
					setBottomButton(BottomBar.None);
					return;

				} else if (merchantType == Utilities.MerchantType.KeyChain.ordinal()) {

					if(merchandDetail.getName().toLowerCase().contains("rectangle")){

						RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								(int) ((Integer.parseInt(w)) * scale-10f*scale),
								(int) (Integer.parseInt(h) * scale-20f*scale));
						params.leftMargin = (int) (Integer.parseInt(x) * scale+10f*scale);
						params.topMargin = (int) (Integer.parseInt(y) * scale);
						img_selected.setLayoutParams(params);
					}else if(merchandDetail.getName().toLowerCase().contains("rectangle")){

						RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								(int) ((Integer.parseInt(w)) * scale-10f*scale),
								(int) (Integer.parseInt(h) * scale-20f*scale));
						params.leftMargin = (int) (Integer.parseInt(x) * scale+10f*scale);
						params.topMargin = (int) (Integer.parseInt(y) * scale);
						img_selected.setLayoutParams(params);
					}else{

						RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								(int) ((Integer.parseInt(w)) * scale-10f*scale),
								(int) (Integer.parseInt(h) * scale-20f*scale));
						params.leftMargin = (int) (Integer.parseInt(x) * scale+10f*scale);
						params.topMargin = (int) (Integer.parseInt(y) * scale );
						img_selected.setLayoutParams(params);
					}

				} else if (merchantType == Utilities.MerchantType.NameCardHolder.ordinal()) {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) ((Integer.parseInt(w)) * scale ),
							(int) (Integer.parseInt(h) * scale-5f*scale));
					params.leftMargin = (int) (Integer.parseInt(x) * scale );
					params.topMargin = (int) (Integer.parseInt(y) * scale-10f*scale);
					img_selected.setLayoutParams(params);
				} else if (merchantType == Utilities.MerchantType.WoodenKeyChain.ordinal()) {
					if(merchandDetail.getName().toLowerCase().contains("round")){

						RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								(int) ((Integer.parseInt(w)) * scale ),
								(int) (Integer.parseInt(h) * scale));
						params.leftMargin = (int) (Integer.parseInt(x) * scale );
						params.topMargin = (int) (Integer.parseInt(y) * scale-14f*scale);
						img_selected.setLayoutParams(params);
						img_selected.setMinZoom(0.5f);
						img_selected.setMaxZoom(1f);


						if(isMyAlbumOpen  || isMyCollectionOpen) {
							imgUrl = pictures.get(position).getPictureURL();
							imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";

						}else{
							if(isGalleryOpen){
								Picasso
										.with(PrintShopCustomizeMouseProduct.this)
										.load(_gallerypictures.get(position))
										.transform(new CircularImageTransformation())
										.config(Bitmap.Config.ARGB_4444)
										.placeholder(R.drawable.new_placeholder_printshop)
										.into(img_selected);
								setBottomButton(BottomBar.None);
								return;

							}else{
								imgUrl = pictures.get(position).getPictureURL();
							}
						}

						Picasso
								.with(PrintShopCustomizeMouseProduct.this)
								.load(imgUrl)
								.transform(new CircularImageTransformation())
								.config(Bitmap.Config.ARGB_4444)
								.placeholder(R.drawable.new_placeholder_printshop)
								.into(img_selected);
						setBottomButton(BottomBar.None);
						return;

					}else if(merchandDetail.getName().toLowerCase().contains("square")){

						RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								(int) ((Integer.parseInt(w)) * scale-2f*scale),
								(int) (Integer.parseInt(h) * scale-16f*scale));
						params.leftMargin = (int) (Integer.parseInt(x) * scale+2f*scale);
						params.topMargin = (int) (Integer.parseInt(y) * scale );
						img_selected.setLayoutParams(params);
					}else{
						RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								(int) ((Integer.parseInt(w)) * scale ),
								(int) (Integer.parseInt(h) * scale-18f*scale));
						params.leftMargin = (int) (Integer.parseInt(x) * scale );
						params.topMargin = (int) (Integer.parseInt(y) * scale );
						img_selected.setLayoutParams(params);
					}
				}

				// Common preview for types without their own loader: a thumbnail for album and
				// collection, the file itself for Gallery, otherwise the illustration URL. None of
				// these use a transformation.
				if(isMyAlbumOpen  || isMyCollectionOpen) {
					imgUrl = pictures.get(position).getPictureURL();
					imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";

				}else{
					if(isGalleryOpen){
						Picasso
								.with(PrintShopCustomizeMouseProduct.this)
								.load(_gallerypictures.get(position))
								.config(Bitmap.Config.RGB_565)
								.placeholder(R.drawable.new_placeholder_printshop)
								.into(img_selected);
						setBottomButton(BottomBar.None);
						return;

					}else{
						imgUrl = pictures.get(position).getPictureURL();
					}
				}

				Picasso
						.with(PrintShopCustomizeMouseProduct.this)
						.load(imgUrl)
						.config(Bitmap.Config.RGB_565)
						.placeholder(R.drawable.new_placeholder_printshop)
						.into(img_selected);
				setBottomButton(BottomBar.None);
			}
		});

		// For Size array
		setSize(0);

		// For Color Arry
		setColor(0);

		// For Illistration
		gridview_illistration.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Applies the same placement and loading rules as the picture-grid handler. Here
			// pictures is illustrationPictures, the list the strip adapter was built from; the
			// open-panel flags still pick _gallerypictures while the gallery is open.
			public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
				// This local list shadows the field for the rest of the listener, so every
				// pictures read below targets the strip's own copy and not the shared list.
				ArrayList<Picture> pictures = illustrationPictures;

				String imgUrl = "";

				_isImageSelected = true;

				if (isMyAlbumOpen || isMyCollectionOpen) {
					isFromUrl = true;
					_orignalImageUrl = pictures.get(position).getPictureURL();
				} else {
					if(isGalleryOpen) {
						isFromUrl = false;
						_orignalImageUrl = _gallerypictures.get(position).getAbsolutePath();
					}else{
						isFromUrl = true;
						_orignalImageUrl = pictures.get(position).getPictureURL();
					}
				}
				// Placement here mirrors the picture-grid handler branch for branch. A change to
				// one product's offsets needs the same change in both handlers and, for the
				// starting position, in setSelectImage.
				if (merchantType == Utilities.MerchantType.T_Shirt.ordinal()) {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) ((Integer.parseInt(w)) * scale),
							(int) (Integer.parseInt(h) * scale));
					params.leftMargin = (int) (Integer.parseInt(x) * scale);
					params.topMargin = (int) (Integer.parseInt(y) * scale);
					img_selected.setLayoutParams(params);

				} else if (merchantType == Utilities.MerchantType.Mouse_Pad.ordinal()) {
					// Same Mouse_Pad geometry and rounded corners as in the grid handler. The URL
					// comes from the strip's list, except for a gallery pick.
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) ((Integer.parseInt(w)) * scale),
							(int) (Integer.parseInt(h) * scale +2f*scale));
					params.leftMargin = (int) (Integer.parseInt(x) * scale-1.0f*scale);
					params.topMargin = (int) (Integer.parseInt(y) * scale-15f*scale);
					img_selected.setLayoutParams(params);

					Transformation transformation = new RoundedTransformationBuilder()
							.borderColor(Color.TRANSPARENT)
							.borderWidthDp(3)
							.cornerRadiusDp(5)
							.oval(false)
							.build();

					if(isMyAlbumOpen  || isMyCollectionOpen) {
						imgUrl = pictures.get(position).getPictureURL();
						imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";

					}else{
						if(isGalleryOpen){
							Picasso
									.with(PrintShopCustomizeMouseProduct.this)
									.load(_gallerypictures.get(position))
									.config(Bitmap.Config.RGB_565)
									.placeholder(R.drawable.new_placeholder_printshop)
									.into(img_selected);
							setBottomButton(BottomBar.None);
							return;

						}else{
							imgUrl = pictures.get(position).getPictureURL();
						}
					}

					Picasso
							.with(PrintShopCustomizeMouseProduct.this)
							.load(imgUrl)
							.transform(transformation)
							.config(Bitmap.Config.RGB_565)
							.placeholder(R.drawable.new_placeholder_printshop)
							.into(img_selected);
					setBottomButton(BottomBar.None);
					return;


				} else if (merchantType == Utilities.MerchantType.Mug.ordinal()) {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) ((Integer.parseInt(w)) * scale),
							(int) (Integer.parseInt(h) * scale));
					params.leftMargin = (int) (Integer.parseInt(x) * scale);
					params.topMargin = (int) (Integer.parseInt(y) * scale-10f*scale);
					img_selected.setLayoutParams(params);

				} else if (merchantType == Utilities.MerchantType.Cushion.ordinal()) {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) ((Integer.parseInt(w)) * scale),
							(int) (Integer.parseInt(h) * scale));
					params.leftMargin = (int) (Integer.parseInt(x) * scale);
					params.topMargin = (int) (Integer.parseInt(y) * scale -12f*scale);
					img_selected.setLayoutParams(params);
				} else if (merchantType == Utilities.MerchantType.CeramicTile.ordinal()) {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) ((Integer.parseInt(w)) * scale),
							(int) (Integer.parseInt(h) * scale));
					params.leftMargin = (int) (Integer.parseInt(x) * scale);
					params.topMargin = (int) (Integer.parseInt(y) * scale -12f*scale);
					img_selected.setLayoutParams(params);
				} else if (merchantType == Utilities.MerchantType.Puzzle.ordinal()) {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) ((Integer.parseInt(w)) * scale),
							(int) (Integer.parseInt(h) * scale));
					params.leftMargin = (int) (Integer.parseInt(x) * scale);
					params.topMargin = (int) (Integer.parseInt(y) * scale);
					img_selected.setLayoutParams(params);
				} else if (merchantType == Utilities.MerchantType.Phone.ordinal()) {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) ((Integer.parseInt(w)) * scale),
							(int) (Integer.parseInt(h) * scale));
					params.leftMargin = (int) (Integer.parseInt(x) * scale);
					params.topMargin = (int) (Integer.parseInt(y) * scale - 15f*scale );
					img_selected.setLayoutParams(params);

					Transformation transformation = new RoundedTransformationBuilder()
							.borderColor(Color.TRANSPARENT)
							.borderWidthDp(3)
							.cornerRadius(50)
							.oval(false)
							.build();

					if(isMyAlbumOpen  || isMyCollectionOpen) {
						imgUrl = pictures.get(position).getPictureURL();
						imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";

					}else{
						if(isGalleryOpen){
							Picasso
									.with(PrintShopCustomizeMouseProduct.this)
									.load(_gallerypictures.get(position))
									.transform(transformation)
									.config(Bitmap.Config.RGB_565)
									.placeholder(R.drawable.new_placeholder_printshop)
									.into(img_selected);
							setBottomButton(BottomBar.None);
							return;

						}else{
							imgUrl = pictures.get(position).getPictureURL();
						}
					}

					Picasso
							.with(PrintShopCustomizeMouseProduct.this)
							.load(imgUrl)
							.transform(transformation)
							.config(Bitmap.Config.RGB_565)
							.placeholder(R.drawable.new_placeholder_printshop)
							.into(img_selected);
					setBottomButton(BottomBar.None);
					return;

				} else if (merchantType == Utilities.MerchantType.Photo4RAND5R.ordinal()) {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) ((Integer.parseInt(w)) * scale),
							(int) (Integer.parseInt(h) * scale));
					params.leftMargin = (int) (Integer.parseInt(x) * scale);
					params.topMargin = (int) (Integer.parseInt(y) * scale - 12f*scale);
					img_selected.setLayoutParams(params);
				} else if (merchantType == Utilities.MerchantType.BabyRomper.ordinal()) {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) ((Integer.parseInt(w)) * scale),
							(int) (Integer.parseInt(h) * scale));
					params.leftMargin = (int) (Integer.parseInt(x) * scale);
					params.topMargin = (int) (Integer.parseInt(y) * scale);
					img_selected.setLayoutParams(params);
				} else if (merchantType == Utilities.MerchantType.Caps.ordinal()) {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) ((Integer.parseInt(w)) * scale + 20f*scale),
							(int) (Integer.parseInt(h) * scale));
					params.leftMargin = (int) (Integer.parseInt(x) * scale- 10f*scale);
					params.topMargin = (int) (Integer.parseInt(y) * scale - 15f*scale);
					img_selected.setLayoutParams(params);
				} else if (merchantType == Utilities.MerchantType.MiniTee.ordinal()) {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) ((Integer.parseInt(w)) * scale),
							(int) (Integer.parseInt(h) * scale));
					params.leftMargin = (int) (Integer.parseInt(x) * scale);
					params.topMargin = (int) (Integer.parseInt(y) * scale );
					img_selected.setLayoutParams(params);
				} else if (merchantType == Utilities.MerchantType.BabyNapkin.ordinal()) {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) ((Integer.parseInt(w)) * scale),
							(int) (Integer.parseInt(h) * scale));
					params.leftMargin = (int) (Integer.parseInt(x) * scale);
					params.topMargin = (int) (Integer.parseInt(y) * scale - 5f*scale);
					img_selected.setLayoutParams(params);
				} else if (merchantType == Utilities.MerchantType.PhotoPlate.ordinal()) {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) ((Integer.parseInt(w)) * scale),
							(int) (Integer.parseInt(h) * scale));
					params.leftMargin = (int) (Integer.parseInt(x) * scale);
					params.topMargin = (int) (Integer.parseInt(y) * scale-15f*scale);
					img_selected.setLayoutParams(params);
					img_selected.setMinZoom(0.5f);
					img_selected.setMaxZoom(1.0f);

					if(isMyAlbumOpen  || isMyCollectionOpen) {
						imgUrl = pictures.get(position).getPictureURL();
						imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";

					}else{
						if(isGalleryOpen){
							Picasso
									.with(PrintShopCustomizeMouseProduct.this)
									.load(_gallerypictures.get(position))
									.transform(new CircularImageTransformation())
									.config(Bitmap.Config.ARGB_4444)
									.placeholder(R.drawable.new_placeholder_printshop)
									.into(img_selected);
							setBottomButton(BottomBar.None);
							return;

						}else{
							imgUrl = pictures.get(position).getPictureURL();
						}
					}

					Picasso
							.with(PrintShopCustomizeMouseProduct.this)
							.load(imgUrl)
							.transform(new CircularImageTransformation())
							.config(Bitmap.Config.ARGB_4444)
							.placeholder(R.drawable.new_placeholder_printshop)
							.into(img_selected);
					setBottomButton(BottomBar.None);
					return;

				} else if (merchantType == Utilities.MerchantType.WovenBag.ordinal()) {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) ((Integer.parseInt(w)) * scale ),
							(int) (Integer.parseInt(h) * scale));
					params.leftMargin = (int) (Integer.parseInt(x) * scale);
					params.topMargin = (int) (Integer.parseInt(y) * scale-15f*scale);
					img_selected.setLayoutParams(params);
				} else if (merchantType == Utilities.MerchantType.GlassClock.ordinal()) {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) ((Integer.parseInt(w)) * scale),
							(int) (Integer.parseInt(h) * scale));
					params.leftMargin = (int) (Integer.parseInt(x) * scale);
					params.topMargin = (int) (Integer.parseInt(y) * scale);
					img_selected.setLayoutParams(params);
					img_selected.setMinZoom(0.5f);
					img_selected.setMaxZoom(0.9f);

					if(isMyAlbumOpen  || isMyCollectionOpen) {
						imgUrl = pictures.get(position).getPictureURL();
						imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";

					}else{
						if(isGalleryOpen){
							Picasso
									.with(PrintShopCustomizeMouseProduct.this)
									.load(_gallerypictures.get(position))
									.transform(new CircularImageTransformation())
									.config(Bitmap.Config.ARGB_4444)
									.placeholder(R.drawable.new_placeholder_printshop)
									.into(img_selected);
							setBottomButton(BottomBar.None);
							return;

						}else{
							imgUrl = pictures.get(position).getPictureURL();
						}
					}

					Picasso
							.with(PrintShopCustomizeMouseProduct.this)
							.load(imgUrl)
							.transform(new CircularImageTransformation())
							.config(Bitmap.Config.ARGB_4444)
							.placeholder(R.drawable.new_placeholder_printshop)
							.into(img_selected);
					setBottomButton(BottomBar.None);
					img_selected.setZoom(0.9f);
					return;
				} else if (merchantType == Utilities.MerchantType.MoneyBank.ordinal()) {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) ((Integer.parseInt(w)) * scale ),
							(int) (Integer.parseInt(h) * scale));
					params.leftMargin = (int) (Integer.parseInt(x) * scale);
					params.topMargin = (int) (Integer.parseInt(y) * scale-5f*scale);
					img_selected.setLayoutParams(params);
				} else if (merchantType == Utilities.MerchantType.SportFlask.ordinal()) {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) ((Integer.parseInt(w)) * scale ),
							(int) (Integer.parseInt(h) * scale));
					params.leftMargin = (int) (Integer.parseInt(x) * scale);
					params.topMargin = (int) (Integer.parseInt(y) * scale);
					img_selected.setLayoutParams(params);

					// As in the grid handler, the gallery case reads _gallerypictures and not the
					// strip list, because the panel flags, not the tapped view, decide the source.
					if(isMyAlbumOpen  || isMyCollectionOpen) {
						imgUrl = pictures.get(position).getPictureURL();
						imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";

					}else{
						if(isGalleryOpen){
							divideImages(false,_gallerypictures.get(position).getPath());
							Picasso
									.with(PrintShopCustomizeMouseProduct.this)
									.load(_gallerypictures.get(position))
									.config(Bitmap.Config.RGB_565)
									.placeholder(R.drawable.new_placeholder_printshop)
									.into(img_selected);
							setBottomButton(BottomBar.None);
							return;

						}else{
							imgUrl = pictures.get(position).getPictureURL();
						}
					}
					divideImages(true,imgUrl);

					Picasso
							.with(PrintShopCustomizeMouseProduct.this)
							.load(imgUrl)
							.config(Bitmap.Config.RGB_565)
							.placeholder(R.drawable.new_placeholder_printshop)
							.into(img_selected);
					setBottomButton(BottomBar.None);
					return;

				} else if (merchantType == Utilities.MerchantType.KeyChain.ordinal()) {

					// Same single KeyChain geometry as the grid handler for every name.
					if(merchandDetail.getName().toLowerCase().contains("rectangle")){

						RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								(int) ((Integer.parseInt(w)) * scale-10f*scale),
								(int) (Integer.parseInt(h) * scale-20f*scale));
						params.leftMargin = (int) (Integer.parseInt(x) * scale+10f*scale);
						params.topMargin = (int) (Integer.parseInt(y) * scale);
						img_selected.setLayoutParams(params);
					}else if(merchandDetail.getName().toLowerCase().contains("rectangle")){

						RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								(int) ((Integer.parseInt(w)) * scale-10f*scale),
								(int) (Integer.parseInt(h) * scale-20f*scale));
						params.leftMargin = (int) (Integer.parseInt(x) * scale+10f*scale);
						params.topMargin = (int) (Integer.parseInt(y) * scale);
						img_selected.setLayoutParams(params);
					}else{
						RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								(int) ((Integer.parseInt(w)) * scale-10f*scale),
								(int) (Integer.parseInt(h) * scale-20f*scale));
						params.leftMargin = (int) (Integer.parseInt(x) * scale+10f*scale);
						params.topMargin = (int) (Integer.parseInt(y) * scale);
						img_selected.setLayoutParams(params);
					}

				} else if (merchantType == Utilities.MerchantType.NameCardHolder.ordinal()) {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) ((Integer.parseInt(w)) * scale ),
							(int) (Integer.parseInt(h) * scale-5f*scale));
					params.leftMargin = (int) (Integer.parseInt(x) * scale );
					params.topMargin = (int) (Integer.parseInt(y) * scale-10f*scale);
					img_selected.setLayoutParams(params);
				} else if (merchantType == Utilities.MerchantType.WoodenKeyChain.ordinal()) {
					// Round WoodenKeyChain picks from the strip get the circular preview and zoom
					// 0.5–1, then return before the common loader.
					if(merchandDetail.getName().toLowerCase().contains("round")){

						RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								(int) ((Integer.parseInt(w)) * scale ),
								(int) (Integer.parseInt(h) * scale));
						params.leftMargin = (int) (Integer.parseInt(x) * scale );
						params.topMargin = (int) (Integer.parseInt(y) * scale-14f*scale);
						img_selected.setLayoutParams(params);
						img_selected.setMinZoom(0.5f);
						img_selected.setMaxZoom(1f);

						if(isMyAlbumOpen  || isMyCollectionOpen) {
							imgUrl = pictures.get(position).getPictureURL();
							imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";

						}else{
							if(isGalleryOpen){
								Picasso
										.with(PrintShopCustomizeMouseProduct.this)
										.load(_gallerypictures.get(position))
										.transform(new CircularImageTransformation())
										.config(Bitmap.Config.ARGB_4444)
										.placeholder(R.drawable.new_placeholder_printshop)
										.into(img_selected);
								setBottomButton(BottomBar.None);
								return;

							}else{
								imgUrl = pictures.get(position).getPictureURL();
							}
						}
						Picasso
								.with(PrintShopCustomizeMouseProduct.this)
								.load(imgUrl)
								.transform(new CircularImageTransformation())
								.config(Bitmap.Config.ARGB_4444)
								.placeholder(R.drawable.new_placeholder_printshop)
								.into(img_selected);
						setBottomButton(BottomBar.None);
						return;

					}else if(merchandDetail.getName().toLowerCase().contains("square")){

						RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								(int) ((Integer.parseInt(w)) * scale-2f*scale),
								(int) (Integer.parseInt(h) * scale-16f*scale));
						params.leftMargin = (int) (Integer.parseInt(x) * scale+2f*scale);
						params.topMargin = (int) (Integer.parseInt(y) * scale );
						img_selected.setLayoutParams(params);
					}else{
						RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								(int) ((Integer.parseInt(w)) * scale ),
								(int) (Integer.parseInt(h) * scale-18f*scale));
						params.leftMargin = (int) (Integer.parseInt(x) * scale );
						params.topMargin = (int) (Integer.parseInt(y) * scale );
						img_selected.setLayoutParams(params);
					}
				}
				// Common loader for strip taps. With no panel open this loads the full
				// illustration URL, not a thumbnail.
				if(isMyAlbumOpen  || isMyCollectionOpen) {
					imgUrl = pictures.get(position).getPictureURL();
					imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";

				}else{
					if(isGalleryOpen){
						Picasso
								.with(PrintShopCustomizeMouseProduct.this)
								.load(_gallerypictures.get(position))
								.config(Bitmap.Config.RGB_565)
								.placeholder(R.drawable.new_placeholder_printshop)
								.into(img_selected);
						setBottomButton(BottomBar.None);
						return;

					}else{
						imgUrl = pictures.get(position).getPictureURL();
					}
				}
				Picasso
						.with(PrintShopCustomizeMouseProduct.this)
						.load(imgUrl)
						.config(Bitmap.Config.RGB_565)
						.placeholder(R.drawable.new_placeholder_printshop)
						.into(img_selected);
				setBottomButton(BottomBar.None);
			}
		});


		
		// For price and rewardpoints
		DecimalFormat formatter = new DecimalFormat("#,###,###");
		// Initial price and points come from the first size's first colour, matching the starting
		// keyPostion and colorPostion of 0.
		String points = formatter.format(Double.parseDouble(merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getPoints()));
		txt_price.setText("MYR" + merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getPrice());
		txt_points.setText(points + "pts");

		// Puzzle and GlassClock draw a local overlay into img_template and give it the same
		// LayoutParams object that setSelectImage gave img_selected, so the overlay covers exactly
		// the print area. img_selected is made partly transparent (alpha 0.8 or 0.9). A later tap
		// assigns img_selected a new params object, which leaves the overlay where it was.
		if(merchantType == Utilities.MerchantType.Puzzle.ordinal())
		{
			img_template.setImageResource(R.drawable.puzzlepattern);
			img_selected.setAlpha(0.8f);
			img_template.setLayoutParams(img_selected.getLayoutParams());
			// Puzzle does not allow zooming out below the fitted size.
			img_selected.setMinZoom(1.0f);
		}
		else if(merchantType == Utilities.MerchantType.GlassClock.ordinal())
		{
			img_template.setImageResource(R.drawable.clocktimertemplate);
			img_selected.setAlpha(0.9f);
			img_template.setLayoutParams(img_selected.getLayoutParams());
			img_selected.setMinZoom(0.5f);
			img_selected.setMaxZoom(0.9f);
		}
		else if(merchantType == Utilities.MerchantType.Mouse_Pad.ordinal())
		{
			img_template_mouse.setImageResource(R.drawable.mousepad_template);
			Picasso
					.with(PrintShopCustomizeMouseProduct.this)
					.load(merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getTemplate_image())
					.config(Bitmap.Config.RGB_565)
					.placeholder(R.drawable.placeholderimage)
					.into(img_template);

			img_selected.setZoom(0.5f);
		}
		else
		{
			// Every other type shows only the remote template image of the first size's first
			// colour.
			Picasso
					.with(PrintShopCustomizeMouseProduct.this)
					.load(merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getTemplate_image())
					.config(Bitmap.Config.RGB_565)
					.placeholder(R.drawable.placeholderimage)
					.into(img_template);
		}
		
		
		albumArrayAdapter = new AlbumsListAdapter(this, albums,PrintShopCustomizeMouseProduct.this);
		albumsListView.setAdapter(albumArrayAdapter);

		// An album or collection row tap fetches that album's images into the grid, replacing the
		// list with the grid.
		albumsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Album selectedAlbum = albums.get(position);
				getAlbumDetails(selectedAlbum);
			}
		});

		// Created before btnIllustrationClick at the end of onCreate, whose request clears this
		// list.
		pictures = new ArrayList<Picture>();
		// Start with every panel closed and all four flags false.
		setBottomButton(BottomBar.None);

		// A picture passed in from another screen is used once. It becomes the URL source, all
		// three gates are set, and the global is cleared so the next customization starts empty.
		if(Global.photoToPrint != null)
		{
			String imageUrl = Global.photoToPrint;
			_orignalImageUrl = imageUrl;
			isFromUrl = true;
			Picasso
					.with(PrintShopCustomizeMouseProduct.this)
					.load(imageUrl)
					.config(Bitmap.Config.RGB_565)
					.placeholder(R.drawable.new_placeholder_printshop)
					.into(img_selected);
			Global.photoToPrint = null;
			_isImageSelected = true;
			_isColorSelected = true;
			_isSizeSelected = true;
		}


		//For Edit image....
		img_selected.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
				// A single tap on the picture reopens the Gallery panel; closing first clears the
				// other flags.
				setBottomButton(BottomBar.None);
				setBottomButton(BottomBar.Gallery);
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent motionEvent) {
				// A double tap opens the editor on the current picture, or on the transparent
				// image when none is set. Returning false leaves the event unconsumed.
				EditedImage();
				return false;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent motionEvent) {
				return false;
			}
		});

		//For gedtillustration on strat up..
		btnIllustrationClick(null);
	}

	//	Splits the image into three vertical strips
	private void  divideImages(boolean isFromUrl,String path)
	{
		// On Android, network access on the main thread throws NetworkOnMainThreadException. A URL
		// split started there therefore reruns itself on a new thread and returns at once, and
		// bitmapIn3Part is filled later by that thread.
		if (isFromUrl && Looper.myLooper() == Looper.getMainLooper()) {
			final String urlPath = path;
			new Thread(new Runnable() {
				@Override
				public void run() {
					divideImages(true, urlPath);
				}
			}).start();
			return;
		}
		Bitmap b = null;
		// Each call replaces the earlier slices.
		bitmapIn3Part.clear();
		if(isFromUrl){
			HttpURLConnection connection = null;
			InputStream input = null;
			try {
				URL url = new URL(path);
				connection = (HttpURLConnection) url
						.openConnection();
				connection.setDoInput(true);
				connection.connect();
				input = connection.getInputStream();
				b = BitmapFactory.decodeStream(input);

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				Utilities.closeConnection(input, connection);
			}

		}else{
			// inSampleSize 2 decodes at half width and half height, a quarter of the pixels; a
			// 4000 x 3000 file becomes 2000 x 1500.
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			bmOptions.inSampleSize = 2;
			b = BitmapFactory.decodeFile(path, bmOptions);
		}




		// If the download or decode failed, b is null and there is nothing to split.
		if (b == null) {
			return;
		}
		int width = b.getWidth();
		int height = b.getHeight();
		// Example: a width of 1000 gives strips 333 px wide at x = 0, 333 and 666. Integer
		// division drops the last column, and the full height is used, so the outer loop runs
		// once.
		int pixelByCol = width / 3;
		int pixelByRow = height / 1;

		for (int i = 0; i <1; i++) {
			for (int j = 0; j <3; j++) {
				int startx = pixelByCol * j;
				int starty = pixelByRow * i;
				Bitmap b1 = Bitmap.createBitmap(b, startx, starty, pixelByCol,pixelByRow);
				bitmapIn3Part.add(b1);
			}
		}
	}

	// For Color Section......
	public void setColor(int position)
	{
		// Colour names of the current size (keyPostion), in list order, so an adapter position
		// equals the colorPostion that the colour listener stores.
		final ArrayList<String> colors = new ArrayList<String>();

		for (int i = 0; i < merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().size(); i++) {
			colors.add(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(i).getColor());
		}
		_isColorSelected=true;

		final int index = position;

		// runOnUiThread runs at once when already on the main thread and posts otherwise. The
		// adapter marks index as selected and the strip scrolls to it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				ColorGridAdapter colorGridAdapter = new ColorGridAdapter(PrintShopCustomizeMouseProduct.this, colors, index);
				gridview_color.setAdapter(colorGridAdapter);
				gridview_color.smoothScrollToPosition(index);
			}
		});
	}

	/**
	 * Rebuilds the size strip with position highlighted. Keys are the size labels in list order,
	 * so a strip position matches keyPostion.
	 */
	public void setSize(int position)
	{
		ArrayList<String> keys = new ArrayList<String>();

		for (int i = 0; i < merchandDetail.getSizesWithDetailKey().size(); i++) {
			keys.add(merchandDetail.getSizesWithDetailKey().get(i).getKey());
		}

		_isSizeSelected=true;

		SizeGridAdapter sizeGridAdapter=new SizeGridAdapter(PrintShopCustomizeMouseProduct.this,keys,position);
		gridview_size.setAdapter(sizeGridAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_album_detail, menu);
		// Returning false keeps the inflated menu from being shown.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed with no action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {

		// Back closes in layers: an open picture panel first, then the quantity panel (restoring
		// the checkout button), and only then the activity.
		if (isGalleryOpen||isMyCollectionOpen || isMyAlbumOpen||isIllustrationsOpen) {
			setBottomButton(BottomBar.None);

		}else{

			if(rl_quantity.getVisibility() == View.VISIBLE)
			{
				rl_quantity.setVisibility(View.GONE);
				btnCheckout.setVisibility(View.VISIBLE);
			}
			else
			{
				finish();
			}
		}
	}
	
	public void goBack(View v)
	{
		// Toolbar back, with a click sound and the same layering as onBackPressed.
		Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
		if (isGalleryOpen||isMyCollectionOpen || isMyAlbumOpen||isIllustrationsOpen) {
			
			setBottomButton(BottomBar.None);
		}
		else
		{
			if(rl_quantity.getVisibility() == View.VISIBLE)
			{
				rl_quantity.setVisibility(View.GONE);
				btnCheckout.setVisibility(View.VISIBLE);
			}
			else
			{
				finish();
			}
		}
	}

	public void backtoCustomize(View v)
	{
		// Returns from the quantity panel to customization; with the panel already hidden it does
		// nothing.
		if(rl_quantity.getVisibility() == View.VISIBLE)
		{
			rl_quantity.setVisibility(View.GONE);
			btnCheckout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Opens one panel, or closes all of them for None. Opening sets one flag and highlights one
	 * button but clears nothing else, so callers pass None first. Each open also starts that
	 * panel's load: MyAlbum and MyCollection fill the album list, Gallery and Illustrations fill
	 * the picture grid.
	 */
	public void setBottomButton(BottomBar bottomBar) {
		if (bottomBar == BottomBar.MyAlbum) {
			img_bottom_1.setBackgroundResource(R.drawable.myalbum_click);
			txt_myalbum.setTextColor(Color.parseColor("#0F75BC"));
			isMyAlbumOpen = true;
			llListviewShow.setVisibility(View.VISIBLE);
			llgridviewShow.setVisibility(View.INVISIBLE);
			llbotbar.setVisibility(View.VISIBLE);

			llListviewShow.bringToFront();
			llListviewShow.invalidate();
			// getlistOfMyAlbums clears albums at once and refills it when the response arrives.
			getlistOfMyAlbums();

		} else if (bottomBar == BottomBar.MyCollection) {

			img_bottom_2.setBackgroundResource(R.drawable.mycollection_click);
			txt_mycollection.setTextColor(Color.parseColor("#0F75BC"));
			isMyCollectionOpen = true;
			llListviewShow.setVisibility(View.VISIBLE);
			llgridviewShow.setVisibility(View.INVISIBLE);
			llbotbar.setVisibility(View.VISIBLE);

			llListviewShow.bringToFront();
			llListviewShow.invalidate();
			getlistOfContributedPictures();

		} else if (bottomBar == BottomBar.Gallery) {

			img_bottom_3.setBackgroundResource(R.drawable.gallery_click);
			txt_gallery.setTextColor(Color.parseColor("#0F75BC"));
			isGalleryOpen = true;
			llListviewShow.setVisibility(View.INVISIBLE);
			llgridviewShow.setVisibility(View.VISIBLE);
			gridviewpictures.setVisibility(View.VISIBLE);
			llbotbar.setVisibility(View.VISIBLE);

			llgridviewShow.bringToFront();
			llgridviewShow.invalidate();
			// The gallery is read synchronously from MediaStore on the main thread.
			getGalleryPictures();
		}

		else if(bottomBar == BottomBar.Illustrations)
		{
			img_bottom_4.setBackgroundResource(R.drawable.gorilla_click);
			txt_illustrations.setTextColor(Color.parseColor("#0F75BC"));
			isIllustrationsOpen = true;
			llListviewShow.setVisibility(View.INVISIBLE);
			llgridviewShow.setVisibility(View.VISIBLE);
			llbotbar.setVisibility(View.VISIBLE);

			llgridviewShow.bringToFront();
			llgridviewShow.invalidate();
			// getIllustrations shows the grid and refills pictures from the network.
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
	 * The four panel buttons toggle: a second tap on an open panel closes it, otherwise everything
	 * closes and that panel opens.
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
	 * Always opens the Gallery, even when it is already open, which reloads the device file list.
	 */
	public void btnOpenPhotoClick(View v) {
		setBottomButton(BottomBar.None);
		setBottomButton(BottomBar.Gallery);
	}


	/**
	 * Shows the illustration strip in place of the size and colour strips, highlights its tab and
	 * refetches illustrations on every call. onCreate also calls it with a null view.
	 */
	public void btnIllustrationClick(View v)
	{
		gridview_size.setVisibility(View.INVISIBLE);
		gridview_color.setVisibility(View.INVISIBLE);
		gridview_illistration.setVisibility(View.VISIBLE);

		btn_size.setTextColor(getApplication().getResources().getColor(R.color.gray_text));
		btn_color.setTextColor(getApplication().getResources().getColor(R.color.gray_text));
		btn_gallary.setTextColor(getApplication().getResources().getColor(R.color.gray_text));
		btn_illustration.setTextColor(getApplication().getResources().getColor(R.color.black));

		getIllustrationForTowWay();
	}

	public void btnSizeClick(View v)
	{
		// Shows the size strip and closes any open picture panel.
		gridview_size.setVisibility(View.VISIBLE);
		gridview_color.setVisibility(View.INVISIBLE);
		gridview_illistration.setVisibility(View.INVISIBLE);

			btn_size.setTextColor(getApplication().getResources().getColor(R.color.black));
		btn_color.setTextColor(getApplication().getResources().getColor(R.color.gray_text));
		btn_gallary.setTextColor(getApplication().getResources().getColor(R.color.gray_text));
		btn_illustration.setTextColor(getApplication().getResources().getColor(R.color.gray_text));

		setBottomButton(BottomBar.None);
	}
	
	public void btnColorClick(View v)
	{
		// Shows the colour strip and closes any open picture panel.
		gridview_size.setVisibility(View.INVISIBLE);
		gridview_color.setVisibility(View.VISIBLE);
		gridview_illistration.setVisibility(View.INVISIBLE);

			btn_size.setTextColor(getApplication().getResources().getColor(R.color.gray_text));
		btn_color.setTextColor(getApplication().getResources().getColor(R.color.black));
		btn_gallary.setTextColor(getApplication().getResources().getColor(R.color.gray_text));
		btn_illustration.setTextColor(getApplication().getResources().getColor(R.color.gray_text));
		setBottomButton(BottomBar.None);
	}
	
	public void btnNextClick(View v)
	{
		// Shows the quantity panel and hides the checkout button; the back paths reverse this.
		if(_isImageSelected && _isColorSelected && _isSizeSelected)
		{
			rl_quantity.setVisibility(View.VISIBLE);
			btnCheckout.setVisibility(View.INVISIBLE);
		}
		else
		{
			Toast.makeText(getApplicationContext(), "Please select Size, Color and Picture to continue.", Toast.LENGTH_LONG).show();
		}
	}
	
	public void btnQuantityClick(View v)
	{
		setBottomButton(BottomBar.None);
	}
	
	public void btnQuantityAddClick(View v)
	{
		// No upper bound is applied to quantity.
		quantity++;
		txt_quantity_count.setText(Integer.toString(quantity));
		DecimalFormat formatter = new DecimalFormat("#,###,###");
		// Points are multiplied as a double before formatting; "1500" x 3 gives 4500.0, shown as
		// "4,500pts".
		String points = formatter.format(Double.parseDouble(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPoints()) * quantity);
		// The price text is multiplied as a decimal and keeps its own scale. For example,
		// "45" x 3 shows "MYR135", and "45.50" x 3 shows "MYR136.50".
		BigDecimal price = new BigDecimal(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPrice()).multiply(BigDecimal.valueOf(quantity));
		txt_price.setText("MYR" + price);
		txt_points.setText(points + "pts");
	}
	
	public void btnQuantityMinusClick(View v)
	{
		// Stops at 1, so a tap at quantity 1 changes nothing, not even the displayed totals.
		if(quantity > 1)
		{
			quantity--;
			txt_quantity_count.setText(Integer.toString(quantity));
			DecimalFormat formatter = new DecimalFormat("#,###,###");
			String points = formatter.format(Double.parseDouble(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPoints()) * quantity);
			BigDecimal price = new BigDecimal(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPrice()).multiply(BigDecimal.valueOf(quantity));
			txt_price.setText("MYR" + price);
			txt_points.setText(points + "pts");
		}
	}
	
	public void btnDetailClick(View v)
	{
		// The product is handed over through a static field, set before startActivity.
		Intent myIntent = new Intent(PrintShopCustomizeMouseProduct.this, PrintShopItemDetailActivity.class);
		PrintShopItemDetailActivity.merchandDetail = merchandDetail;
		startActivity(myIntent);
	}
	
	public void btnEditedImage(View v)
	{
		EditedImage();
	}


	/**
	 * Edits the current picture when a source is recorded. Otherwise it opens a fixed transparent
	 * PNG from the app's private app_print directory, and does nothing when that file is absent.
	 */
	private void EditedImage(){
		if (_orignalImageUrl != null && !_orignalImageUrl.equals("")) {
			imageEditingSetup();
		}
		else
		{
			File file = new File(
					"/data/data/com.garsanor.dropp/app_print/" + "transparentimageforprint.png");
			if (file.exists()) {

				String imageUrlTransparent = "/data/data/com.garsanor.dropp/app_print/" + "transparentimageforprint.png";
				imageEditingSetupForTransparet(imageUrlTransparent);
			}

		}
	}
	
	public void btnCheckOutClick(View v)
	{
		// The same three gates as btnNextClick. The full-size reload and billing hand-off run in
		// AsyncTaskLoadImage.
		if(_isImageSelected && _isColorSelected && _isSizeSelected)
		{
			new AsyncTaskLoadImage().execute("");
		}
		else
		{
			Toast.makeText(getApplicationContext(), "Please select Size, Color and Picture to continue.",  Toast.LENGTH_LONG).show();
		}
	}

	// http get album list
	public void getlistOfMyAlbums() {
		// Loads the user's albums for the list panel. albums is cleared before the request, so the
		// list stays empty until onSuccess appends and notifies the adapter. Offline, only a toast
		// shows.
		if (Global.isConnected()) {
			String valuesUrl = "https://api.photoapp.example/v2/album/?user_id=" + currentUser.userId;

			albums.clear();

			// The false argument declines loopj's fixNoHttpResponseException option; 80 and 443
			// are the HTTP and HTTPS ports.
			AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

			// PersistentCookieStore keeps cookies in SharedPreferences, so cookies saved by
			// earlier requests go out with this one.
			PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
			client.setCookieStore(myCookieStore);
			client.setTimeout(Global.TIME_OUT);
	        client.get(valuesUrl, new AsyncHttpResponseHandler() {
	            
	            @Override
	            public void onStart() {
					// The loader shown here is removed in onFinish, which loopj calls after either
					// success or failure.
					if (utility == null) {
						utility = new Utilities();
					}
					utility.addLoader(PrintShopCustomizeMouseProduct.this);
	            }

	            @SuppressWarnings("deprecation")
				@Override
	            public void onSuccess(int statusCode, Header[] headers,	byte[] response) {
					if (response != null)
					{
						String sResponse = new String(response);
						try {
							// Expects a JSON array, and each element becomes an Album. A
							// JSONException stops parsing at that element, but albums already
							// added stay and the adapter is still notified.
							JSONArray mainObject = new JSONArray(sResponse);
							Map<String, Object> albumObj = new WeakHashMap<String, Object>();
							Map<String, Object> selectedAlbumObj = new WeakHashMap<String, Object>();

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
					// Errors are sorted by class name and message text. SSL errors, socket
					// timeouts or a message containing "timed out" give the weak-connection toast.
					// A message mentioning UnknownHostException gives the offline toast, and
					// anything else a generic retry toast. String.valueOf turns a null message
					// into "null", so the contains checks do not throw.
					if(e.getClass().getName().equals("javax.net.ssl.SSLException") || e.getClass().getName().equals("java.net.SocketTimeoutException") || String.valueOf(e.getLocalizedMessage()).contains("timed out")){
						Global.ShowToastWeakInternet();
					} else if(String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException")) {
						Global.ShowToastNoInternet();
					}else{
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
	
	// http get collection list
	public void getlistOfContributedPictures() {
		// Same flow as getlistOfMyAlbums against the collection endpoint, filling the same albums
		// list and adapter; no user id is added to this request.
		if (Global.isConnected()) {
			String valuesUrl = "https://api.photoapp.example/v2/album/collection/";
			albums.clear();

			AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
			PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
			client.setCookieStore(myCookieStore);
			client.setTimeout(Global.TIME_OUT);
	        client.get(valuesUrl, new AsyncHttpResponseHandler() {
	            
	            @Override
	            public void onStart() {
					if (utility == null) {
						utility = new Utilities();
					}
					utility.addLoader(PrintShopCustomizeMouseProduct.this);
	            }

	            @SuppressWarnings("deprecation")
				@Override
	            public void onSuccess(int statusCode, Header[] headers,	byte[] response) {	
					if (response != null)
					{
						String sResponse = new String(response);
						try {
							JSONArray mainObject = new JSONArray(sResponse);
							Map<String, Object> albumObj = new WeakHashMap<String, Object>();
							Map<String, Object> selectedAlbumObj = new WeakHashMap<String, Object>();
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
					if(e.getClass().getName().equals("javax.net.ssl.SSLException") || e.getClass().getName().equals("java.net.SocketTimeoutException") || String.valueOf(e.getLocalizedMessage()).contains("timed out")){
						Global.ShowToastWeakInternet();
					} else if(String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException")) {
						Global.ShowToastNoInternet();
					}else{
						Global.ShowToast("Oops, Please try again");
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

	//http get images of selected gallery
	public void getAlbumDetails(Album selectedAlbum) {
		// Switches from the album list to the picture grid before the request, so the grid keeps
		// its previous adapter until the response arrives.
		llListviewShow.setVisibility(View.INVISIBLE);
		llgridviewShow.setVisibility(View.VISIBLE);

		if (Global.isConnected()) {
			final String albumURL = "https://api.photoapp.example/v2/album/" + selectedAlbum.getAlbumPK() + "/images";
			pictures.clear();

			AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
			
			PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
			client.setCookieStore(myCookieStore);
			client.setTimeout(Global.TIME_OUT);
	        client.get(albumURL, new AsyncHttpResponseHandler() {
	            
	            @Override
	            public void onStart() {
					if (utility == null) {
						utility = new Utilities();
					}
					utility.addLoader(PrintShopCustomizeMouseProduct.this);
	            }

	            @SuppressWarnings("deprecation")
				@Override
	            public void onSuccess(int statusCode, Header[] headers,	byte[] response) {
					if (response != null)
					{
						String sResponse = new String(response);
						try {
							// JSONTokener peeks at the top-level value. An object response is
							// ignored and only an array is parsed.
							Object json = new JSONTokener(sResponse).nextValue();
							if (json instanceof JSONObject) {
								
							} else if (json instanceof JSONArray) {
								JSONArray mainObject = new JSONArray(sResponse);
								Map<String, Object> albumObj = new HashMap<String, Object>();
								// Each element's top-level fields are copied as strings, and
								// getString renders nested objects as JSON text. _id, url,
								// date_created, likes and caption must be present, since each
								// value is dereferenced with toString, and likes must parse as an
								// int.
								for (int idx = 0; idx < mainObject.length(); idx++) {	
									JSONObject albumObject = mainObject.getJSONObject(idx);
									albumObj = new HashMap<String, Object>();									
									Iterator<?> iter = albumObject.keys();
								    while (iter.hasNext()) {
								        String oKey = (String) iter.next();
								        String value = albumObject.getString(oKey);
								        albumObj.put(oKey, value);
								    }
								    Picture picture=new Picture();
								    picture.setPictureId(albumObj.get("_id").toString());
								    picture.setPictureURL(albumObj.get("url").toString());
								    picture.setDateCreated(albumObj.get("date_created").toString());
								    picture.setNumberOfLikes(Integer.parseInt(albumObj.get("likes").toString()));
								    picture.setPictureCaption(albumObj.get("caption").toString());
								    
								    // is_liked is optional. Only the exact text "false" means not
								    // liked; any other value, such as "true" or "0", means liked.
								    if(albumObj.containsKey("is_liked")){
									    String isLiked= albumObj.get("is_liked").toString();
								    	if(isLiked.equals("false")){
								    		picture.setLiked(false);
								    	}else{
								    		picture.setLiked(true);
								    	}
								    }else{
								    	picture.setLiked(false);
								    }
								    
								    // The nested user object supplies name, avatar_url and pk. A
								    // missing user key throws JSONException, which ends the loop
								    // with the pictures parsed so far and skips the grid refresh.
								    JSONObject userObject = (JSONObject) albumObject.get("user");
								    Map<String, Object> userObj = new HashMap<String, Object>();								    
								    Iterator<?> ite = userObject.keys();
								    while (ite.hasNext()) {
								        String key = (String) ite.next();
								        String value = userObject.getString(key);
								        userObj.put(key, value);
								    }								    
								    picture.setPictureUserName(userObj.get("name").toString());
								    picture.setPictureAvatarURL(userObj.get("avatar_url").toString());
								    picture.setPictureUserPK(userObj.get("pk").toString());
								    pictures.add(picture);
								}
								
								// An empty album hides the grid; otherwise a fresh
								// PicturesGridAdapter is built over pictures.
								if(pictures.size()>0){
									gridviewpictures.setVisibility(View.VISIBLE);
									setGridViewPictures();
								}else{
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
					if(e.getClass().getName().equals("javax.net.ssl.SSLException") || e.getClass().getName().equals("java.net.SocketTimeoutException") || String.valueOf(e.getLocalizedMessage()).contains("timed out")){
						Global.ShowToastWeakInternet();
					} else if(String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException")) {
						Global.ShowToastNoInternet();
					}else{
						Global.ShowToast("Oops, Please try again");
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
	 * Illustrations panel load: shows the grid and refetches the illustration list, keeping only
	 * each entry's url.
	 */
	public void getIllustrations()
	{
		llListviewShow.setVisibility(View.INVISIBLE);
		llgridviewShow.setVisibility(View.VISIBLE);
		
		if (Global.isConnected()) {
			final String illustrationsURL = "https://api.photoapp.example/v2/merchandise/illustrations/";
			pictures.clear();
			
			AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
			PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
			client.setCookieStore(myCookieStore);
			client.setTimeout(Global.TIME_OUT);
	        client.get(illustrationsURL, new AsyncHttpResponseHandler() {
	            
	            @Override
	            public void onStart() {
					if (utility == null) {
						utility = new Utilities();
					}
					utility.addLoader(PrintShopCustomizeMouseProduct.this);
	            }

	            @SuppressWarnings("deprecation")
				@Override
	            public void onSuccess(int statusCode, Header[] headers,	byte[] response) {
					if (response != null)
					{
						String sResponse = new String(response);
						try {
							Object json = new JSONTokener(sResponse).nextValue();
							if (json instanceof JSONObject) {
								
							} else if (json instanceof JSONArray) {
								JSONArray mainObject = new JSONArray(sResponse);
								Map<String, Object> albumObj = new HashMap<String, Object>();
								for (int idx = 0; idx < mainObject.length(); idx++) {	
									JSONObject albumObject = mainObject.getJSONObject(idx);
									albumObj = new HashMap<String, Object>();									
									Iterator<?> iter = albumObject.keys();
								    while (iter.hasNext()) {
								        String oKey = (String) iter.next();
								        String value = albumObject.getString(oKey);
								        albumObj.put(oKey, value);
								    }
								    Picture picture=new Picture();
								    picture.setPictureURL(albumObj.get("url").toString());
								    pictures.add(picture);
								}
								
								// One response refreshes both views. The strip gets a copy through
								// setGridViewIllustrations, and the grid gets an adapter over
								// pictures itself.
								if(pictures.size()>0){
									gridviewpictures.setVisibility(View.VISIBLE);
									setGridViewIllustrations();
									gridviewpictures.setAdapter(new PictureIllustrationGridAdapter(PrintShopCustomizeMouseProduct.this, pictures, null));
								}else{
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
					if(e.getClass().getName().equals("javax.net.ssl.SSLException") || e.getClass().getName().equals("java.net.SocketTimeoutException") || String.valueOf(e.getLocalizedMessage()).contains("timed out")){
						Global.ShowToastWeakInternet();
					} else if(String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException")) {
						Global.ShowToastNoInternet();
					}else{
						Global.ShowToast("Oops, Please try again");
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
	
	//Set Images
	private void setGridViewPictures() {
		// A new adapter over the shared pictures list replaces whatever the grid showed before.
		picturesGridAdapter = new PicturesGridAdapter(PrintShopCustomizeMouseProduct.this, pictures, gridviewpictures);
		gridviewpictures.setAdapter(picturesGridAdapter);
		picturesGridAdapter.notifyDataSetChanged();
	}

	/**
	 * Fetches illustrations for the strip only, without a loader, and leaves the panel grid alone.
	 * It still clears the shared pictures list, so any album pictures held there are dropped too.
	 */
	public void getIllustrationForTowWay()
	{
		if (Global.isConnected()) {
			final String illustrationsURL = "https://api.photoapp.example/v2/merchandise/illustrations/";
			pictures.clear();
			
			AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
			PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
			client.setCookieStore(myCookieStore);
			client.setTimeout(Global.TIME_OUT);
	        client.get(illustrationsURL, new AsyncHttpResponseHandler() {
	            
	            @Override
	            public void onStart() {
	            }

	            @SuppressWarnings("deprecation")
				@Override
	            public void onSuccess(int statusCode, Header[] headers,	byte[] response) {
					if (response != null)
					{
						String sResponse = new String(response);
						try {
							Object json = new JSONTokener(sResponse).nextValue();
							if (json instanceof JSONObject) {
								
							} else if (json instanceof JSONArray) {
								final JSONArray mainObject = new JSONArray(sResponse);
								Map<String, Object> imgObj = new HashMap<String, Object>();
								for (int idx = 0; idx < mainObject.length(); idx++) {	
									JSONObject imageObject = mainObject.getJSONObject(idx);
									imgObj = new HashMap<String, Object>();	
									Iterator<?> iter = imageObject.keys();
								    while (iter.hasNext()) {
								        String oKey = (String) iter.next();
								        String value = imageObject.getString(oKey);
								        imgObj.put(oKey, value);
								    }
								    Picture picture = new Picture();
								    picture.setPictureURL(imgObj.get("url").toString());
								    
								    pictures.add(picture);
								}
								
								if(pictures.size()>0){
									setGridViewIllustrations();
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
					if(e.getClass().getName().equals("javax.net.ssl.SSLException") || e.getClass().getName().equals("java.net.SocketTimeoutException") || String.valueOf(e.getLocalizedMessage()).contains("timed out")){
						Global.ShowToastWeakInternet();
					} else if(String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException")) {
						Global.ShowToastNoInternet();
					}else{
						Global.ShowToast("Oops, Please try again");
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
	
	private void setGridViewIllustrations() {
		// The copy decouples the strip from later clears of pictures; the strip tap handler reads
		// this copy.
		illustrationPictures = new ArrayList<Picture>(pictures);
		pictureIllustrationGridAdapter = new PictureIllustrationGridAdapter(PrintShopCustomizeMouseProduct.this, illustrationPictures,null);

		gridview_illistration.setAdapter(pictureIllustrationGridAdapter);
		pictureIllustrationGridAdapter.notifyDataSetChanged();
	}
	
	private void getGalleryPictures()
	{
		// Replaces the list on every Gallery open; reversing flips the order the MediaStore query
		// returned.
		_gallerypictures = getAllShownImagesPath();
		Collections.reverse(_gallerypictures);
		// With no images the grid keeps its previous adapter, while _gallerypictures is now empty.
		if (_gallerypictures.size() > 0) {
			PrintGalleryAdapter pictureGalleryGridAdapter = new PrintGalleryAdapter(PrintShopCustomizeMouseProduct.this, _gallerypictures, gridviewpictures);
			gridviewpictures.setAdapter(pictureGalleryGridAdapter);
			pictureGalleryGridAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Queries only the DATA column, the file path, of external images. It skips paths inside the
	 * app's private files directory, where the editor writes its output.
	 */
	public ArrayList<File> getAllShownImagesPath() {
		ArrayList<File> listOfAllImages = new ArrayList<File>();
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = {MediaStore.MediaColumns.DATA};
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		// getColumnIndexOrThrow throws IllegalArgumentException if the DATA column is missing from
		// the result.
		int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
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
	 * Walks parentDir recursively and collects files whose names end in .png, .jpg or .jpeg. The
	 * match is case-sensitive, so "IMG.JPG" is skipped. parentDir must be a readable directory,
	 * since listFiles returns null otherwise and the loop iterates it directly.
	 */
	private List<File> getListFiles(File parentDir) {
		ArrayList<File> inFiles = new ArrayList<File>();
		File[] files = parentDir.listFiles();
		for (File file : files) {
			if (file.isDirectory()) {
				inFiles.addAll(getListFiles(file));
			} else {
				if (file.getName().endsWith(".png") || file.getName().endsWith(".jpg") || file.getName().endsWith(".jpeg")) {
					inFiles.add(file);
				}
			}
		}
		return inFiles;
	}

	// set selected Image
	public void setSelectImage()
	{
		// Starting placement of img_selected before any picture is chosen, from the first size's
		// first colour, by product type. Some types differ from the tap handlers: MoneyBank is
		// 15dp up here and 5dp on tap, KeyChain and NameCardHolder keep the full size here, and
		// the square WoodenKeyChain shrinks 20dp here. Choosing a picture can therefore move or
		// resize the area.
		final String w = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getWidth();
		final String h = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getHeight();
		final String x = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getX();
		final String y = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getY();

		float scale = getResources().getDisplayMetrics().density;
		int i = (int) (120 * scale) + height * 25;

		if (merchantType == Utilities.MerchantType.T_Shirt.ordinal()) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(int) ((Integer.parseInt(w)) * scale),
					(int) (Integer.parseInt(h) * scale));
			params.leftMargin = (int) (Integer.parseInt(x) * scale);
			params.topMargin = (int) (Integer.parseInt(y) * scale);
			img_selected.setLayoutParams(params);

		} else if (merchantType == Utilities.MerchantType.Mouse_Pad.ordinal()) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(int) ((Integer.parseInt(w)) * scale),
					(int) (Integer.parseInt(h) * scale +2f*scale));
			params.leftMargin = (int) (Integer.parseInt(x) * scale-1.0f*scale);
			params.topMargin = (int) (Integer.parseInt(y) * scale-15f*scale);
			// The Mouse_Pad picture starts at zoom 0.5, matching the zoom onCreate sets for this
			// type.
			img_selected.setZoom(0.5f);
			img_selected.setLayoutParams(params);
		} else if (merchantType == Utilities.MerchantType.Mug.ordinal()) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(int) ((Integer.parseInt(w)) * scale),
					(int) (Integer.parseInt(h) * scale));
			params.leftMargin = (int) (Integer.parseInt(x) * scale);
			params.topMargin = (int) (Integer.parseInt(y) * scale-10f*scale);
			img_selected.setLayoutParams(params);

		} else if (merchantType == Utilities.MerchantType.Cushion.ordinal()) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(int) ((Integer.parseInt(w)) * scale),
					(int) (Integer.parseInt(h) * scale));
			params.leftMargin = (int) (Integer.parseInt(x) * scale);
			params.topMargin = (int) (Integer.parseInt(y) * scale -12f*scale);
			img_selected.setLayoutParams(params);
		} else if (merchantType == Utilities.MerchantType.CeramicTile.ordinal()) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(int) ((Integer.parseInt(w)) * scale),
					(int) (Integer.parseInt(h) * scale));
			params.leftMargin = (int) (Integer.parseInt(x) * scale);
			params.topMargin = (int) (Integer.parseInt(y) * scale -12f*scale);
			img_selected.setLayoutParams(params);
		} else if (merchantType == Utilities.MerchantType.Puzzle.ordinal()) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(int) ((Integer.parseInt(w)) * scale),
					(int) (Integer.parseInt(h) * scale));
			params.leftMargin = (int) (Integer.parseInt(x) * scale);
			params.topMargin = (int) (Integer.parseInt(y) * scale);
			img_selected.setLayoutParams(params);
		} else if (merchantType == Utilities.MerchantType.Phone.ordinal()) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(int) ((Integer.parseInt(w)) * scale),
					(int) (Integer.parseInt(h) * scale));
			params.leftMargin = (int) (Integer.parseInt(x) * scale);
			params.topMargin = (int) (Integer.parseInt(y) * scale-15f*scale);
			img_selected.setLayoutParams(params);
		} else if (merchantType == Utilities.MerchantType.Photo4RAND5R.ordinal()) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(int) ((Integer.parseInt(w)) * scale),
					(int) (Integer.parseInt(h) * scale));
			params.leftMargin = (int) (Integer.parseInt(x) * scale);
			params.topMargin = (int) (Integer.parseInt(y) * scale -12f*scale);
			img_selected.setLayoutParams(params);
		} else if (merchantType == Utilities.MerchantType.BabyRomper.ordinal()) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(int) ((Integer.parseInt(w)) * scale),
					(int) (Integer.parseInt(h) * scale));
			params.leftMargin = (int) (Integer.parseInt(x) * scale);
			params.topMargin = (int) (Integer.parseInt(y) * scale);
			img_selected.setLayoutParams(params);
		} else if (merchantType == Utilities.MerchantType.Caps.ordinal()) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(int) ((Integer.parseInt(w)) * scale + 20f*scale),
					(int) (Integer.parseInt(h) * scale));
			params.leftMargin = (int) (Integer.parseInt(x) * scale - 10f*scale);
			params.topMargin = (int) (Integer.parseInt(y) * scale - 15f*scale);
			img_selected.setLayoutParams(params);
		} else if (merchantType == Utilities.MerchantType.MiniTee.ordinal()) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(int) ((Integer.parseInt(w)) * scale),
					(int) (Integer.parseInt(h) * scale));
			params.leftMargin = (int) (Integer.parseInt(x) * scale);
			params.topMargin = (int) (Integer.parseInt(y) * scale);
			img_selected.setLayoutParams(params);
		} else if (merchantType == Utilities.MerchantType.BabyNapkin.ordinal()) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(int) ((Integer.parseInt(w)) * scale),
					(int) (Integer.parseInt(h) * scale));
			params.leftMargin = (int) (Integer.parseInt(x) * scale);
			params.topMargin = (int) (Integer.parseInt(y) * scale -5f*scale);
			img_selected.setLayoutParams(params);
		} else if (merchantType == Utilities.MerchantType.PhotoPlate.ordinal()) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(int) ((Integer.parseInt(w)) * scale),
					(int) (Integer.parseInt(h) * scale));
			params.leftMargin = (int) (Integer.parseInt(x) * scale);
			params.topMargin = (int) (Integer.parseInt(y) * scale-15f*scale);
			img_selected.setLayoutParams(params);
		} else if (merchantType == Utilities.MerchantType.WovenBag.ordinal()) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(int) ((Integer.parseInt(w)) * scale ),
					(int) (Integer.parseInt(h) * scale));
			params.leftMargin = (int) (Integer.parseInt(x) * scale);
			params.topMargin = (int) (Integer.parseInt(y) * scale-15f*scale);
			img_selected.setLayoutParams(params);
		} else if (merchantType == Utilities.MerchantType.GlassClock.ordinal()) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(int) ((Integer.parseInt(w)) * scale),
					(int) (Integer.parseInt(h) * scale));
			params.leftMargin = (int) (Integer.parseInt(x) * scale);
			params.topMargin = (int) (Integer.parseInt(y) * scale);
			img_selected.setLayoutParams(params);

		} else if (merchantType == Utilities.MerchantType.MoneyBank.ordinal()) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(int) ((Integer.parseInt(w)) * scale ),
					(int) (Integer.parseInt(h) * scale));
			params.leftMargin = (int) (Integer.parseInt(x) * scale);
			params.topMargin = (int) (Integer.parseInt(y) * scale-15f*scale);
			img_selected.setLayoutParams(params);
		} else if (merchantType == Utilities.MerchantType.SportFlask.ordinal()) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(int) ((Integer.parseInt(w)) * scale ),
					(int) (Integer.parseInt(h) * scale));
			params.leftMargin = (int) (Integer.parseInt(x) * scale);
			params.topMargin = (int) (Integer.parseInt(y) * scale );
			img_selected.setLayoutParams(params);

		} else if (merchantType == Utilities.MerchantType.KeyChain.ordinal()) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(int) ((Integer.parseInt(w)) * scale ),
					(int) (Integer.parseInt(h) * scale));
			params.leftMargin = (int) (Integer.parseInt(x) * scale);
			params.topMargin = (int) (Integer.parseInt(y) * scale-5f*scale);
			img_selected.setLayoutParams(params);
		} else if (merchantType == Utilities.MerchantType.NameCardHolder.ordinal()) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(int) ((Integer.parseInt(w)) * scale ),
					(int) (Integer.parseInt(h) * scale));
			params.leftMargin = (int) (Integer.parseInt(x) * scale);
			params.topMargin = (int) (Integer.parseInt(y) * scale-5f*scale);
			img_selected.setLayoutParams(params);
		} else if (merchantType == Utilities.MerchantType.WoodenKeyChain.ordinal()) {
			// The name test is case-insensitive; "round" is checked before "square", so a name
			// containing both counts as round.
			if(merchandDetail.getName().toLowerCase().contains("round")){

				RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						(int) ((Integer.parseInt(w)) * scale ),
						(int) (Integer.parseInt(h) * scale));
				params.leftMargin = (int) (Integer.parseInt(x) * scale);
				params.topMargin = (int) (Integer.parseInt(y) * scale-14f*scale);
				img_selected.setLayoutParams(params);
			}
			else if(merchandDetail.getName().toLowerCase().contains("square")){

				RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						(int) ((Integer.parseInt(w)) * scale ),
						(int) (Integer.parseInt(h) * scale-20f*scale));
				params.leftMargin = (int) (Integer.parseInt(x) * scale);
				params.topMargin = (int) (Integer.parseInt(y) * scale );
				img_selected.setLayoutParams(params);
			}else{

				RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						(int) ((Integer.parseInt(w)) * scale ),
						(int) (Integer.parseInt(h) * scale));
				params.leftMargin = (int) (Integer.parseInt(x) * scale);
				params.topMargin = (int) (Integer.parseInt(y) * scale);
				img_selected.setLayoutParams(params);
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	private void imageEditingSetup()
	{
		// The editor reads the source through this Uri; the value is either a remote URL or a
		// local path, depending on isFromUrl.
		Uri imageUri = Uri.parse(_orignalImageUrl);

		Bitmap.CompressFormat extention = Bitmap.CompressFormat.JPEG;
		String ext = ".jpg";

		// The extension test looks anywhere in the text, so "a.png.jpg" is saved as PNG.
		// Everything else is saved as JPEG.
		if (_orignalImageUrl.contains(".png")) {
			extention = Bitmap.CompressFormat.PNG;
			ext = ".png";
		}
		// A random UUID name gives each edit its own output file, so earlier edits are never
		// overwritten.
		String pic_name = UUID.randomUUID().toString();

		Intent imageEditorIntent = new AdobeImageIntent.Builder(PrintShopCustomizeMouseProduct.this)
				.setData(imageUri)
				.withOutput(
						Uri.parse("file://" + getFilesDir() + "/" + pic_name
								+ ext)).withOutputFormat(extention)
				.withOutputSize(MegaPixels.Mp5).withOutputQuality(90).build();
		// Request code 1 is the only one onActivityResult handles.
		startActivityForResult(imageEditorIntent, 1);
	}

	private void imageEditingSetupForTransparet(String imageUrlTransparent)
	{
		// Always saved as PNG, so the transparent pixels survive the edit; JPEG has no alpha
		// channel.
		Uri imageUri = Uri.parse(imageUrlTransparent);

		String pic_name = UUID.randomUUID().toString();

		Intent imageEditorIntent = new AdobeImageIntent.Builder(PrintShopCustomizeMouseProduct.this)
				.setData(imageUri)
				.withOutput(
						Uri.parse("file://" + getFilesDir() + "/" + pic_name
								+ ".png"))
				.withOutputFormat(Bitmap.CompressFormat.PNG)
				.withOutputSize(MegaPixels.Mp5).withOutputQuality(90).build();
		startActivityForResult(imageEditorIntent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 1 with RESULT_OK is handled, so a cancelled edit leaves the picture and its
		// source unchanged.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
				case 1:
					Uri editedImageUri = data.getData();


					// The edited preview always gets the rounded-corner transformation, whatever
					// the product type, and ignores the circular crop used for PhotoPlate and
					// GlassClock.
					Transformation transformation = new RoundedTransformationBuilder()
							.borderColor(Color.TRANSPARENT)
							.borderWidthDp(3)
							.cornerRadiusDp(5)
							.oval(false)
							.build();

					Picasso
							.with(PrintShopCustomizeMouseProduct.this)
							.load(new File(editedImageUri.getPath()))
							.transform(transformation)
							.config(Bitmap.Config.RGB_565)
							.placeholder(R.drawable.new_placeholder_printshop)
							.into(img_selected);

					_isImageSelected = true;
					// The edited file becomes the new source, so checkout decodes it locally
					// instead of reloading the original URL.
					isFromUrl = false;
					_orignalImageUrl = editedImageUri.getPath();

					break;
			}

		}
	}

	/**
	 * Checkout worker: decodes the original picture off the main thread, then on the main thread
	 * snapshots the composed layout and hands both to billing.
	 */
	public class AsyncTaskLoadImage extends AsyncTask<String, String, Bitmap> {

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			if (utility == null) {
				utility = new Utilities();
			}
			// The loader covers the whole decode and is removed in onPostExecute.
			utility.addLoader(PrintShopCustomizeMouseProduct.this);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;

			// Reads the same _orignalImageUrl and isFromUrl that the last pick or edit set.
			if(isFromUrl){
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

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					Utilities.closeConnection(input, connection);
				}
			}else{

				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				// Local files decode at full resolution here, while divideImages halves them.
				bitmap = BitmapFactory.decodeFile(_orignalImageUrl, bmOptions);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (utility != null) {
				utility.removeLoader();
			}
			// A failed download or decode ends the checkout with a toast, before any snapshot or
			// billing hand-off.
			if (bitmap == null) {
				Toast.makeText(getApplicationContext(), "Could not load the picture. Please try again.", Toast.LENGTH_LONG).show();
				return;
			}
			ori_image = bitmap;

			// The drawing cache is the on-screen rendering of the template plus the placed
			// picture. createBitmap copies it before the cache is disabled, because disabling the
			// cache releases the cached bitmap.
			RelativeLayout rl_custom_image = (RelativeLayout) findViewById(R.id.rl_custom_image);
			rl_custom_image.setDrawingCacheEnabled(true);
			Bitmap b = rl_custom_image.getDrawingCache();
			customImageBitMap = Bitmap.createBitmap(b);
			rl_custom_image.setDrawingCacheEnabled(false);

			ArrayList<Bitmap> orignal_image = new ArrayList<Bitmap>();
			orignal_image.add(ori_image);

			ArrayList<Bitmap> ref_image = new ArrayList<Bitmap>();
			ref_image.add(customImageBitMap);

			// All order data reaches BillingInfoActivity through static fields set before
			// startActivity, taken from the entry at keyPostion and colorPostion. isMultipleItems
			// is false and merchandType is -1 on this path.
			Intent myIntent = new Intent(PrintShopCustomizeMouseProduct.this, BillingInfoActivity.class);
			BillingInfoActivity.merchandDetail = merchandDetail;
			BillingInfoActivity.pk = merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPk();
			BillingInfoActivity.ref_image = ref_image;
			BillingInfoActivity.orignal_image = orignal_image;
			BillingInfoActivity.name = merchandDetail.getName();
			BillingInfoActivity.quantity = quantity;
			BillingInfoActivity.price = merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPrice();
			BillingInfoActivity.points = merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPoints();
			BillingInfoActivity.color = merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getColor();
			// The size is sent as its key label, and the colour as the colour entry's name.
			BillingInfoActivity.size = merchandDetail.getSizesWithDetailKey().get(keyPostion).getKey();
			BillingInfoActivity.isMultipleItems = false;
			BillingInfoActivity.merchandType = -1;
			startActivity(myIntent);
		}
	}
}
