/*
 * Builds a print preview for one merchandise item: the user picks a size and color from the static
 * merchDetail-style object merchandDetail, then one picture (or up to four in the multi-photo
 * layout) from their albums, a collection, the device gallery or an illustration list, and sees it
 * placed over a template image. onCreate wires the grids and image views and computes placement
 * from the first size and color's dimensions. The bottom panel is driven by setBottomButton and
 * four open flags, and each picture tap reads those flags to decide whether its position indexes
 * _gallerypictures or pictures. Checkout loads the chosen originals in an AsyncTask, snapshots the
 * preview layout as a bitmap, and hands both, with size, color, price and quantity, to
 * BillingInfoActivity through its static fields. merchandDetail, merchantType and isMultiple are
 * static and must be set before the activity starts.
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
import com.garsanor.dropp.Model.MultipleImage;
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
 * Screen state lives in instance fields shared by the click listeners, the HTTP callbacks and the
 * two AsyncTasks. All of them run on the main thread except the tasks' doInBackground, which reads
 * _orignalImageUrl, isFromUrl and _multipleImage while the user can still tap.
 */
public class PrintShopCreateCanvasActivity extends BaseActivity {

	public enum SideBar {
		None, Size, Color, Quantity
	};

	/**
	 * Chooses which source panel setBottomButton opens; None closes every panel and clears all
	 * four open flags.
	 */
	public enum BottomBar {
		None, MyAlbum, MyCollection, Gallery, Illustrations
	};

	TextView Title;
	public User currentUser;
	public Utilities utility;

	boolean isColorOpen = false;
	boolean isSizeOpen = false;
	boolean isQuantityOpen = false;
	/**
	 * Order quantity, starting at 1. The minus handler only decrements while it is above 1, and
	 * the add handler has no upper bound; the value is passed to billing unchanged.
	 */
	int quantity = 1;
	/**
	 * Static, so it must be set before onCreate runs. onCreate uses it to choose between the
	 * four-slot layout and the single image view, and every later branch rereads it, so changing
	 * it while the screen is open mixes the two modes.
	 */
	public static boolean isMultiple = false;

	// current choices
	int keyPostion = 0;
	/**
	 * keyPostion indexes getSizesWithDetailKey() and colorPostion indexes that size's
	 * getSizesWithDetail(). Price, points, template, pk and color for billing are all read at this
	 * pair, so both must stay in range for the current size.
	 */
	int colorPostion = 0;
	/**
	 * Slot 0 to 3 that the next multi-photo pick fills. Each pick advances it and wraps from 3
	 * back to 0; the btnClickImage handlers set it directly.
	 */
	int current_Img = 0;

	private AlbumsListAdapter albumArrayAdapter;
	/**
	 * Filled by both the album and the collection request; each clears it before fetching. The
	 * list adapter is built over this same list object, so notifyDataSetChanged shows the refill
	 * without rebinding.
	 */
	private List<Album> albums;

	/**
	 * Every open call in this class first passes None to setBottomButton, so at most one of these
	 * is true. The picture-tap listeners read them to decide which list a grid position refers to.
	 */
	boolean isMyAlbumOpen = false;
	boolean isMyCollectionOpen = false;
	boolean isGalleryOpen = false;
	boolean isIllustrationsOpen = false;

	ImageView img_bottom_1, img_bottom_2, img_bottom_3, img_bottom_4;
	/**
	 * Static input. onCreate reads size 0 and color 0 of it without checks, so it must hold at
	 * least one size with at least one color, with numeric dimension, price and points strings.
	 */
	public static MerchandDetail merchandDetail;
	/**
	 * Compared against Utilities.MerchantType ordinals to choose the placement offsets and whether
	 * a rounded-corner transformation is applied to the picture.
	 */
	public static int merchantType = 0;
	/**
	 * img_selected is the single-picture preview; img1 to img4 are the four slots shown in the
	 * multi-photo layout.
	 */
	TouchImageView img_selected, img1, img2, img3, img4;
	ImageView img_template, img_template_multiple;
	LinearLayout ll_multiple_photos;
	// controls
	ListView albumsListView;
	LinearLayout llListviewShow, llgridviewShow, llbotbar;
	GridView gridviewpictures;
	TextView txt_myalbum, txt_mycollection, txt_gallery, txt_illustrations,
			txt_price, txt_points, txt_quantity_count;
	PictureGalleryGridAdapter pictureGalleryGridAdapter;
	PictureIllustrationGridAdapter pictureIllustrationGridAdapter;
	PicturesGridAdapter picturesGridAdapter;
	TwoWayView gridview_size, gridview_color, gridview_illistration;
	Button btn_size, btn_color, btn_gallary, btn_illustration, btnCheckout;

	RelativeLayout rl_quantity, rl_single_photos, rl_multiple_photos;

	/**
	 * Display size in pixels. width / 320 is the integer scale used for every placement: a
	 * 1080-pixel-wide screen gives 3, a 720-pixel one gives 2, and the remainder is dropped.
	 */
	int height = 0, width = 0;
	/**
	 * Device images for the gallery panel, in reverse of the order the MediaStore query returned
	 * them; gallery taps index into this list by grid position.
	 */
	List<File> _gallerypictures = new ArrayList<File>();
	/**
	 * Path or URL of the picture last chosen; isFromUrl says which. Single-mode checkout downloads
	 * a URL or decodes a file accordingly, and EditedImage treats an empty value as nothing
	 * chosen.
	 */
	String _orignalImageUrl = "";
	/**
	 * Four slots at indexes 0 to 3, pre-filled in onCreate with empty paths. A slot with an empty
	 * path counts as unset when checkout recomputes the image flag.
	 */
	ArrayList<MultipleImage> _multipleImage = new ArrayList<MultipleImage>();

	boolean isFromUrl = false;

	/**
	 * Shared by the album-image and illustration requests, so it holds whichever list loaded last.
	 * Taps that are not from the gallery index into it.
	 */
	ArrayList<Picture> pictures;
	/**
	 * Snapshot of the preview container taken at checkout and sent to billing as the reference
	 * image.
	 */
	Bitmap customImageBitMap;
	Bitmap ori_image;

	/**
	 * All three must be true for checkout and the quantity step. setSize and setColor set the
	 * first two, and onCreate calls both, so after onCreate only the image flag is false unless a
	 * picture was handed in through Global.photoToPrint.
	 */
	boolean _isColorSelected = false;
	boolean _isSizeSelected = false;
	boolean _isImageSelected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_print_shop_create_canvas);
		utility = new Utilities();

		currentUser = User.getUser(this);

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

		txt_price = (TextView) findViewById(R.id.txt_price);
		txt_points = (TextView) findViewById(R.id.txt_points);

		// Screen metrics are read once here. The placement math uses width, and a screen rotation
		// that recreates the activity recomputes them.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		height = displaymetrics.heightPixels;
		width = displaymetrics.widthPixels;

		Title = (TextView) findViewById(R.id.Title);
		txt_myalbum = (TextView) findViewById(R.id.txt_myalbum);
		txt_mycollection = (TextView) findViewById(R.id.txt_mycollection);
		txt_gallery = (TextView) findViewById(R.id.txt_gallery);
		txt_illustrations = (TextView) findViewById(R.id.txt_illustrations);

		txt_quantity_count = (TextView) findViewById(R.id.txt_quantity_count);

		img_bottom_1 = (ImageView) findViewById(R.id.img_bottom_1);
		img_bottom_2 = (ImageView) findViewById(R.id.img_bottom_2);
		img_bottom_3 = (ImageView) findViewById(R.id.img_bottom_3);
		img_bottom_4 = (ImageView) findViewById(R.id.img_bottom_4);

		img1 = (TouchImageView) findViewById(R.id.img1);
		img2 = (TouchImageView) findViewById(R.id.img2);
		img3 = (TouchImageView) findViewById(R.id.img3);
		img4 = (TouchImageView) findViewById(R.id.img4);

		// Lets each slot zoom out to half its fitted size as well as zoom in.
		img1.setMinZoom(0.50f);
		img2.setMinZoom(0.50f);
		img3.setMinZoom(0.50f);
		img4.setMinZoom(0.50f);

		img_template = (ImageView) findViewById(R.id.img_template);
		img_template_multiple = (ImageView) findViewById(R.id.img_template_multiple);

		img_selected = (TouchImageView) findViewById(R.id.img_selected);
		img_selected.setMinZoom(.50f);
		llListviewShow = (LinearLayout) findViewById(R.id.llListviewShow);
		llgridviewShow = (LinearLayout) findViewById(R.id.llgridviewShow);
		llbotbar = (LinearLayout) findViewById(R.id.llbotbar);

		rl_multiple_photos = (RelativeLayout) findViewById(R.id.rl_multiple_photos);
		rl_single_photos = (RelativeLayout) findViewById(R.id.rl_single_photos);
		ll_multiple_photos = (LinearLayout) findViewById(R.id.ll_multiple_photos);
		// INVISIBLE rather than GONE keeps the hidden layout measured and in place, so switching
		// visibility does not shift the other one.
		if (isMultiple) {
			rl_multiple_photos.setVisibility(View.VISIBLE);
			rl_single_photos.setVisibility(View.INVISIBLE);
		} else {
			rl_multiple_photos.setVisibility(View.INVISIBLE);
			rl_single_photos.setVisibility(View.VISIBLE);
		}

		// Slot indexes match list positions 0 to 3, which _multipleImage.set(current_Img, ...)
		// relies on; the empty path marks an unused slot.
		_multipleImage.add((new MultipleImage("", false, 0)));
		_multipleImage.add((new MultipleImage("", false, 1)));
		_multipleImage.add((new MultipleImage("", false, 2)));
		_multipleImage.add((new MultipleImage("", false, 3)));

		albumsListView = (ListView) findViewById(R.id.albumsListView);
		gridviewpictures = (GridView) findViewById(R.id.gridviewpictures);

		// Choosing a size rebuilds both strips and resets the color to 0, because the old color
		// index may not exist in the new size's list. keyPostion must be assigned before
		// setColor(0), which reads it to list the new size's colors.
		gridview_size.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				setSize(position);
				keyPostion = position;
				setColor(0);
				colorPostion = 0;

				// Points are parsed as a double and printed with grouping and no decimals, so
				// "1500" shows as "1,500pts". The price string is appended unchanged after MYR.
				// Both show one unit; quantity is not applied here.
				DecimalFormat formatter = new DecimalFormat("#,###,###");
				String points = formatter.format(Double
						.parseDouble(merchandDetail.getSizesWithDetailKey()
								.get(keyPostion).getSizesWithDetail()
								.get(colorPostion).getPoints()));
				txt_price.setText("MYR"
						+ merchandDetail.getSizesWithDetailKey()
								.get(keyPostion).getSizesWithDetail()
								.get(colorPostion).getPrice());
				txt_points.setText(points + "pts");
			}
		});

		// Picking a color loads that variant's template into both template views, so the template
		// matches whichever layout is visible, and refreshes price and points for one unit.
		gridview_color.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					final View selectedView, int position, long id) {
				setColor(position);
				colorPostion = position;

				Picasso.with(PrintShopCreateCanvasActivity.this)
						.load(merchandDetail.getSizesWithDetailKey()
								.get(keyPostion).getSizesWithDetail()
								.get(colorPostion).getTemplate_image())
						.config(Bitmap.Config.RGB_565)
						.placeholder(R.drawable.placeholderimage)
						.into(img_template);

				Picasso.with(PrintShopCreateCanvasActivity.this)
						.load(merchandDetail.getSizesWithDetailKey()
								.get(keyPostion).getSizesWithDetail()
								.get(colorPostion).getTemplate_image())
						.config(Bitmap.Config.RGB_565)
						.placeholder(R.drawable.placeholderimage)
						.into(img_template_multiple);

				DecimalFormat formatter = new DecimalFormat("#,###,###");
				String points = formatter.format(Double
						.parseDouble(merchandDetail.getSizesWithDetailKey()
								.get(keyPostion).getSizesWithDetail()
								.get(colorPostion).getPoints()));
				txt_price.setText("MYR"
						+ merchandDetail.getSizesWithDetailKey()
								.get(keyPostion).getSizesWithDetail()
								.get(colorPostion).getPrice());
				txt_points.setText(points + "pts");
			}
		});

		// Placement always uses the first size and first color's dimensions, captured once here;
		// changing size or color later does not move or resize the picture. The four strings are
		// parsed as integers on every tap.
		String w = merchandDetail.getSizesWithDetailKey().get(0)
				.getSizesWithDetail().get(0).getDimensions().getWidth();
		String h = merchandDetail.getSizesWithDetailKey().get(0)
				.getSizesWithDetail().get(0).getDimensions().getHeight();
		String x = merchandDetail.getSizesWithDetailKey().get(0)
				.getSizesWithDetail().get(0).getDimensions().getX();
		String y = merchandDetail.getSizesWithDetailKey().get(0)
				.getSizesWithDetail().get(0).getDimensions().getY();

		// Handles a tap in the bottom-panel grid. With album and collection closed and the gallery
		// open, the position indexes _gallerypictures and the file path is kept (isFromUrl false);
		// in every other case it indexes pictures and the URL is kept.
		gridviewpictures
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							final View v, int position, long id) {

						// Set before any branch can return, so every pick counts as chosen even on
						// the early-return paths below.
						_isImageSelected = true;

						if (!isMyAlbumOpen && !isMyCollectionOpen) {
							if (isGalleryOpen) {
								isFromUrl = false;
								_orignalImageUrl = _gallerypictures.get(
										position).getAbsolutePath();
							} else {
								isFromUrl = true;
								_orignalImageUrl = pictures.get(position)
										.getPictureURL();
							}
						} else {
							isFromUrl = true;
							_orignalImageUrl = pictures.get(position)
									.getPictureURL();
						}

						// Each merchant type sizes the preview from the base dimensions times the
						// width scale, then nudges it by whole scale units. Example for Mug with
						// scale 3 and w=100, h=120, x=40, y=50: size 300 by 360, left 120, top 150
						// minus 30, which is 120.
						String picture_url;
						if (merchantType == Utilities.MerchantType.T_Shirt
								.ordinal()) {
							android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									Integer.parseInt(w) * (width / 320),
									Integer.parseInt(h) * (width / 320));
							params.leftMargin = Integer.parseInt(x)
									* (width / 320);
							params.topMargin = Integer.parseInt(y)
									* (width / 320);
							img_selected.setLayoutParams(params);
						} else if (merchantType == Utilities.MerchantType.Mouse_Pad
								.ordinal()) {
							// Mouse pad shrinks the box by 10 and 5 scale units and shifts it
							// right by 2 and up by 10. With scale 3 and w=100, the width is 300
							// minus 30, which is 270.
							android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									Integer.parseInt(w) * (width / 320)
											- (width / 320) * 10,
									Integer.parseInt(h) * (width / 320)
											- (width / 320) * 5);
							params.leftMargin = (Integer.parseInt(x)
									* (width / 320))
									+ (width / 320) * 2;
							params.topMargin = (Integer.parseInt(y)
									* (width / 320))
									- (width / 320) * 10;
							img_selected.setLayoutParams(params);

							// Mouse pad and phone apply a rounded-corner transformation and return
							// before the multi-slot code below, so for these types a pick always
							// goes to img_selected and _multipleImage is not updated. Gallery
							// files on this path load without the rounding.
							Transformation transformation = new RoundedTransformationBuilder()
									.borderColor(android.graphics.Color.TRANSPARENT)
									.borderWidthDp(3).cornerRadiusDp(5)
									.oval(false).build();

							if (!isMyAlbumOpen && !isMyCollectionOpen) {
								if (isGalleryOpen) {
									Picasso.with(
											PrintShopCreateCanvasActivity.this)
											.load(_gallerypictures.get(position))
											.config(Bitmap.Config.RGB_565)
											.placeholder(
													R.drawable.imageplaceholder)
											.into(img_selected);
									setBottomButton(BottomBar.None);
									return;
								} else {
									picture_url = pictures.get(position)
											.getPictureURL();
								}
							} else {
								picture_url = pictures.get(position)
										.getPictureURL();
								// Album and collection URLs are swapped for their thumbnail by
								// replacing the last four characters, so ".../a.jpg" loads
								// ".../a_thumbnail.jpg". Illustration URLs are loaded as they are.
								picture_url = picture_url.substring(0,
										picture_url.length() - 4)
										+ "_thumbnail.jpg";
							}
							Picasso.with(PrintShopCreateCanvasActivity.this)
									.load(picture_url)
									.transform(transformation)
									.config(Bitmap.Config.RGB_565)
									.placeholder(R.drawable.imageplaceholder)
									.into(img_selected);
							setBottomButton(BottomBar.None);
							return;
						} else if (merchantType == Utilities.MerchantType.Mug
								.ordinal()) {
							android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									Integer.parseInt(w) * (width / 320),
									Integer.parseInt(h) * (width / 320));
							params.leftMargin = Integer.parseInt(x)
									* (width / 320);
							params.topMargin = (Integer.parseInt(y)
									* (width / 320) - (width / 320) * 10);
							img_selected.setLayoutParams(params);
						} else if (merchantType == Utilities.MerchantType.Cushion
								.ordinal()) {
							android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									Integer.parseInt(w) * (width / 320),
									Integer.parseInt(h) * (width / 320));
							params.leftMargin = Integer.parseInt(x)
									* (width / 320);
							params.topMargin = (Integer.parseInt(y)
									* (width / 320) - (width / 320) * 12);
							img_selected.setLayoutParams(params);
						} else if (merchantType == Utilities.MerchantType.CeramicTile
								.ordinal()) {
							android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									Integer.parseInt(w) * (width / 320),
									Integer.parseInt(h) * (width / 320));
							params.leftMargin = Integer.parseInt(x)
									* (width / 320);
							params.topMargin = (Integer.parseInt(y)
									* (width / 320) - (width / 320) * 12);
							img_selected.setLayoutParams(params);
						} else if (merchantType == Utilities.MerchantType.Puzzle
								.ordinal()) {
							android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									Integer.parseInt(w) * (width / 320),
									Integer.parseInt(h) * (width / 320));
							params.leftMargin = Integer.parseInt(x)
									* (width / 320);
							params.topMargin = Integer.parseInt(y)
									* (width / 320);
							img_selected.setLayoutParams(params);
						} else if (merchantType == Utilities.MerchantType.Phone
								.ordinal()) {
							android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									Integer.parseInt(w) * (width / 320),
									Integer.parseInt(h) * (width / 320));
							params.leftMargin = Integer.parseInt(x)
									* (width / 320);
							params.topMargin = (Integer.parseInt(y)
									* (width / 320) - (width / 320) * 15);
							img_selected.setLayoutParams(params);

							Transformation transformation = new RoundedTransformationBuilder()
									.borderColor(android.graphics.Color.TRANSPARENT)
									.borderWidthDp(3).cornerRadiusDp(7)
									.oval(false).build();

							if (!isMyAlbumOpen && !isMyCollectionOpen) {
								if (isGalleryOpen) {
									Picasso.with(
											PrintShopCreateCanvasActivity.this)
											.load(_gallerypictures.get(position))
											.config(Bitmap.Config.RGB_565)
											.placeholder(
													R.drawable.imageplaceholder)
											.into(img_selected);
									setBottomButton(BottomBar.None);
									return;
								} else {
									picture_url = pictures.get(position)
											.getPictureURL();
								}
							} else {
								picture_url = pictures.get(position)
										.getPictureURL();
								picture_url = picture_url.substring(0,
										picture_url.length() - 4)
										+ "_thumbnail.jpg";
							}
							Picasso.with(PrintShopCreateCanvasActivity.this)
									.load(picture_url)
									.transform(transformation)
									.config(Bitmap.Config.RGB_565)
									.placeholder(R.drawable.imageplaceholder)
									.into(img_selected);
							setBottomButton(BottomBar.None);
							return;
						} else if (merchantType == Utilities.MerchantType.Photo4RAND5R
								.ordinal()) {
							android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									Integer.parseInt(w) * (width / 320),
									Integer.parseInt(h) * (width / 320));
							params.leftMargin = Integer.parseInt(x) * (width / 320);
							params.topMargin = (Integer.parseInt(y) * (width / 320) - (width / 320) * 12);
							img_selected.setLayoutParams(params);
						} else if (merchantType == Utilities.MerchantType.Canvas
								.ordinal()) {

							// In the multi layout the whole four-slot container ll_multiple_photos
							// is positioned, and the individual slots fill it through their own
							// layout.
							if (isMultiple) {
								android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
										Integer.parseInt(w) * (width / 320),
										Integer.parseInt(h) * (width / 320));
								params.leftMargin = Integer.parseInt(x)
										* (width / 320);
								params.topMargin = (Integer.parseInt(y)
										* (width / 320) - (width / 320) * 12);
								ll_multiple_photos.setLayoutParams(params);

							} else {
								android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
										Integer.parseInt(w) * (width / 320),
										Integer.parseInt(h) * (width / 320));
								params.leftMargin = (Integer.parseInt(x)
										* (width / 320) + (width / 320) * 2);
								params.topMargin = (Integer.parseInt(y)
										* (width / 320) - (width / 320) * 13);
								img_selected.setLayoutParams(params);

							}
						}

						// Records the pick in the slot about to be drawn, before current_Img
						// advances below, so entry k of _multipleImage matches the image view it
						// is drawn into.
						if (isMultiple) {
							_multipleImage.set(current_Img, new MultipleImage(
									_orignalImageUrl, isFromUrl, current_Img));
						}

						if (!isMyAlbumOpen && !isMyCollectionOpen) {
							if (isGalleryOpen) {
								if (isMultiple) {
									// Fill the current slot and advance: slot 0 goes to img1 and
									// moves to 1, through slot 3, which goes to img4 and wraps to
									// 0, so a fifth pick overwrites the first slot.
									if (current_Img == 0) {
										current_Img++;
										Picasso.with(
												PrintShopCreateCanvasActivity.this)
												.load(_gallerypictures.get(position))
												.config(Bitmap.Config.RGB_565)
												.placeholder(
														R.drawable.imageplaceholder)
												.into(img1);
									} else if (current_Img == 1) {
										current_Img++;
										Picasso.with(
												PrintShopCreateCanvasActivity.this)
												.load(_gallerypictures.get(position))
												.config(Bitmap.Config.RGB_565)
												.placeholder(
														R.drawable.imageplaceholder)
												.into(img2);
									} else if (current_Img == 2) {
										current_Img++;
										Picasso.with(
												PrintShopCreateCanvasActivity.this)
												.load(_gallerypictures.get(position))
												.config(Bitmap.Config.RGB_565)
												.placeholder(
														R.drawable.imageplaceholder)
												.into(img3);
									} else if (current_Img == 3) {
										current_Img = 0;
										Picasso.with(
												PrintShopCreateCanvasActivity.this)
												.load(_gallerypictures.get(position))
												.config(Bitmap.Config.RGB_565)
												.placeholder(
														R.drawable.imageplaceholder)
												.into(img4);
									}
								} else {
									Picasso.with(PrintShopCreateCanvasActivity.this)
											.load(_gallerypictures.get(position))
											.config(Bitmap.Config.RGB_565)
											.placeholder(R.drawable.imageplaceholder)
											.into(img_selected);
								}
								// Gallery files are loaded by File and never thumbnailed; the
								// panel closes and the URL path below is skipped.
								setBottomButton(BottomBar.None);
								return;
							} else {
								picture_url = pictures.get(position)
										.getPictureURL();
							}
						} else {
							picture_url = pictures.get(position).getPictureURL();
							// Same thumbnail swap as above: only album and collection picks use
							// it, and _orignalImageUrl keeps the full-size URL for checkout.
							picture_url = picture_url.substring(0,
									picture_url.length() - 4)
									+ "_thumbnail.jpg";
						}

						// Same slot rotation as the gallery branch, loading the URL or thumbnail
						// instead of a File.
						if (isMultiple) {
							if (current_Img == 0) {
								current_Img++;
								Picasso.with(PrintShopCreateCanvasActivity.this)
										.load(picture_url)
										.config(Bitmap.Config.RGB_565)
										.placeholder(R.drawable.imageplaceholder)
										.into(img1);
							} else if (current_Img == 1) {
								current_Img++;
								Picasso.with(PrintShopCreateCanvasActivity.this)
										.load(picture_url)
										.config(Bitmap.Config.RGB_565)
										.placeholder(R.drawable.imageplaceholder)
										.into(img2);
							} else if (current_Img == 2) {
								current_Img++;
								Picasso.with(PrintShopCreateCanvasActivity.this)
										.load(picture_url)
										.config(Bitmap.Config.RGB_565)
										.placeholder(R.drawable.imageplaceholder)
										.into(img3);
							} else if (current_Img == 3) {
								current_Img = 0;
								Picasso.with(PrintShopCreateCanvasActivity.this)
										.load(picture_url)
										.config(Bitmap.Config.RGB_565)
										.placeholder(R.drawable.imageplaceholder)
										.into(img4);
							}
						} else {
							Picasso.with(PrintShopCreateCanvasActivity.this)
									.load(picture_url)
									.config(Bitmap.Config.RGB_565)
									.placeholder(R.drawable.imageplaceholder)
									.into(img_selected);
						}
						// Closing the panel after a pick returns to the preview; it also clears
						// the open flags the next tap would read.
						setBottomButton(BottomBar.None);
					}
				});

		// keyPostion is still 0 here, so this selects the first size and its first color and marks
		// both as chosen.
		setSize(0);
		setColor(0);

		// Same steps as the panel-grid listener, for taps on the illustration strip. It uses the
		// same open-flag test, so the position is read against whichever list those flags point to
		// at the time of the tap.
		gridview_illistration
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							final View v, int position, long id) {

						// Marks the image as chosen before any branch can return, matching the
						// panel-grid listener.
						_isImageSelected = true;

						if (!isMyAlbumOpen && !isMyCollectionOpen) {
							if (isGalleryOpen) {
								isFromUrl = false;
								_orignalImageUrl = _gallerypictures.get(
										position).getAbsolutePath();
							} else {
								isFromUrl = true;
								_orignalImageUrl = pictures.get(position)
										.getPictureURL();
							}
						} else {
							isFromUrl = true;
							_orignalImageUrl = pictures.get(position)
									.getPictureURL();
						}

						String picture_url;
						if (merchantType == Utilities.MerchantType.T_Shirt
								.ordinal()) {
							android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									Integer.parseInt(w) * (width / 320),
									Integer.parseInt(h) * (width / 320));
							params.leftMargin = Integer.parseInt(x)
									* (width / 320);
							params.topMargin = Integer.parseInt(y)
									* (width / 320);
							img_selected.setLayoutParams(params);
						} else if (merchantType == Utilities.MerchantType.Mouse_Pad
								.ordinal()) {
							android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									Integer.parseInt(w) * (width / 320)
											- (width / 320) * 10,
									Integer.parseInt(h) * (width / 320)
											- (width / 320) * 5);
							params.leftMargin = (Integer.parseInt(x)
									* (width / 320))
									+ (width / 320) * 2;
							params.topMargin = (Integer.parseInt(y)
									* (width / 320))
									- (width / 320) * 10;
							img_selected.setLayoutParams(params);

							Transformation transformation = new RoundedTransformationBuilder()
									.borderColor(android.graphics.Color.TRANSPARENT)
									.borderWidthDp(3).cornerRadiusDp(5)
									.oval(false).build();

							if (!isMyAlbumOpen && !isMyCollectionOpen) {
								if (isGalleryOpen) {
									Picasso.with(
											PrintShopCreateCanvasActivity.this)
											.load(_gallerypictures.get(position))
											.config(Bitmap.Config.RGB_565)
											.placeholder(
													R.drawable.imageplaceholder)
											.into(img_selected);
									setBottomButton(BottomBar.None);
									return;
								} else {
									picture_url = pictures.get(position)
											.getPictureURL();
								}
							} else {
								picture_url = pictures.get(position)
										.getPictureURL();
								// Album and collection picks on this path also load the thumbnail
								// built by replacing the last four characters of the URL.
								picture_url = picture_url.substring(0,
										picture_url.length() - 4)
										+ "_thumbnail.jpg";
							}
							Picasso.with(PrintShopCreateCanvasActivity.this)
									.load(picture_url)
									.transform(transformation)
									.config(Bitmap.Config.RGB_565)
									.placeholder(R.drawable.imageplaceholder)
									.into(img_selected);
							setBottomButton(BottomBar.None);
							return;
						} else if (merchantType == Utilities.MerchantType.Mug
								.ordinal()) {
							android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									Integer.parseInt(w) * (width / 320),
									Integer.parseInt(h) * (width / 320));
							params.leftMargin = Integer.parseInt(x)
									* (width / 320);
							params.topMargin = (Integer.parseInt(y)
									* (width / 320) - (width / 320) * 10);
							img_selected.setLayoutParams(params);
						} else if (merchantType == Utilities.MerchantType.Cushion
								.ordinal()) {
							android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									Integer.parseInt(w) * (width / 320),
									Integer.parseInt(h) * (width / 320));
							params.leftMargin = Integer.parseInt(x)
									* (width / 320);
							params.topMargin = (Integer.parseInt(y)
									* (width / 320) - (width / 320) * 12);
							img_selected.setLayoutParams(params);
						} else if (merchantType == Utilities.MerchantType.CeramicTile
								.ordinal()) {
							android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									Integer.parseInt(w) * (width / 320),
									Integer.parseInt(h) * (width / 320));
							params.leftMargin = Integer.parseInt(x)
									* (width / 320);
							params.topMargin = (Integer.parseInt(y)
									* (width / 320) - (width / 320) * 12);
							img_selected.setLayoutParams(params);
						} else if (merchantType == Utilities.MerchantType.Puzzle
								.ordinal()) {
							android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									Integer.parseInt(w) * (width / 320),
									Integer.parseInt(h) * (width / 320));
							params.leftMargin = Integer.parseInt(x)
									* (width / 320);
							params.topMargin = Integer.parseInt(y)
									* (width / 320);
							img_selected.setLayoutParams(params);
						} else if (merchantType == Utilities.MerchantType.Phone
								.ordinal()) {
							android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									Integer.parseInt(w) * (width / 320),
									Integer.parseInt(h) * (width / 320));
							params.leftMargin = Integer.parseInt(x)
									* (width / 320);
							params.topMargin = (Integer.parseInt(y)
									* (width / 320) - (width / 320) * 15);
							img_selected.setLayoutParams(params);

							Transformation transformation = new RoundedTransformationBuilder()
									.borderColor(android.graphics.Color.TRANSPARENT)
									.borderWidthDp(3).cornerRadiusDp(7)
									.oval(false).build();

							if (!isMyAlbumOpen && !isMyCollectionOpen) {
								if (isGalleryOpen) {
									Picasso.with(
											PrintShopCreateCanvasActivity.this)
											.load(_gallerypictures.get(position))
											.config(Bitmap.Config.RGB_565)
											.placeholder(
													R.drawable.imageplaceholder)
											.into(img_selected);
									setBottomButton(BottomBar.None);
									return;
								} else {
									picture_url = pictures.get(position)
											.getPictureURL();
								}
							} else {
								picture_url = pictures.get(position)
										.getPictureURL();
								picture_url = picture_url.substring(0,
										picture_url.length() - 4)
										+ "_thumbnail.jpg";
							}
							Picasso.with(PrintShopCreateCanvasActivity.this)
									.load(picture_url)
									.transform(transformation)
									.config(Bitmap.Config.RGB_565)
									.placeholder(R.drawable.imageplaceholder)
									.into(img_selected);
							setBottomButton(BottomBar.None);
							return;
						} else if (merchantType == Utilities.MerchantType.Photo4RAND5R
								.ordinal()) {
							android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									Integer.parseInt(w) * (width / 320),
									Integer.parseInt(h) * (width / 320));
							params.leftMargin = Integer.parseInt(x) * (width / 320);
							params.topMargin = (Integer.parseInt(y) * (width / 320) - (width / 320) * 12);
							img_selected.setLayoutParams(params);
						} else if (merchantType == Utilities.MerchantType.Canvas
								.ordinal()) {

							if (isMultiple) {
								android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
										Integer.parseInt(w) * (width / 320),
										Integer.parseInt(h) * (width / 320));
								params.leftMargin = Integer.parseInt(x)
										* (width / 320);
								params.topMargin = (Integer.parseInt(y)
										* (width / 320) - (width / 320) * 12);
								ll_multiple_photos.setLayoutParams(params);

							} else {
								android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
										Integer.parseInt(w) * (width / 320),
										Integer.parseInt(h) * (width / 320));
								params.leftMargin = (Integer.parseInt(x)
										* (width / 320) + (width / 320) * 2);
								params.topMargin = (Integer.parseInt(y)
										* (width / 320) - (width / 320) * 13);
								img_selected.setLayoutParams(params);

							}
						}

						// As in the panel-grid listener, the slot entry is written before
						// current_Img advances, keeping entry k aligned with image view k+1.
						if (isMultiple) {
							_multipleImage.set(current_Img, new MultipleImage(
									_orignalImageUrl, isFromUrl, current_Img));
						}

						if (!isMyAlbumOpen && !isMyCollectionOpen) {
							if (isGalleryOpen) {
								if (isMultiple) {
									if (current_Img == 0) {
										current_Img++;
										Picasso.with(
												PrintShopCreateCanvasActivity.this)
												.load(_gallerypictures.get(position))
												.config(Bitmap.Config.RGB_565)
												.placeholder(
														R.drawable.imageplaceholder)
												.into(img1);
									} else if (current_Img == 1) {
										current_Img++;
										Picasso.with(
												PrintShopCreateCanvasActivity.this)
												.load(_gallerypictures.get(position))
												.config(Bitmap.Config.RGB_565)
												.placeholder(
														R.drawable.imageplaceholder)
												.into(img2);
									} else if (current_Img == 2) {
										current_Img++;
										Picasso.with(
												PrintShopCreateCanvasActivity.this)
												.load(_gallerypictures.get(position))
												.config(Bitmap.Config.RGB_565)
												.placeholder(
														R.drawable.imageplaceholder)
												.into(img3);
									} else if (current_Img == 3) {
										current_Img = 0;
										Picasso.with(
												PrintShopCreateCanvasActivity.this)
												.load(_gallerypictures.get(position))
												.config(Bitmap.Config.RGB_565)
												.placeholder(
														R.drawable.imageplaceholder)
												.into(img4);
									}
								} else {
									Picasso.with(PrintShopCreateCanvasActivity.this)
											.load(_gallerypictures.get(position))
											.config(Bitmap.Config.RGB_565)
											.placeholder(R.drawable.imageplaceholder)
											.into(img_selected);
								}
								setBottomButton(BottomBar.None);
								return;
							} else {
								picture_url = pictures.get(position)
										.getPictureURL();
							}
						} else {
							picture_url = pictures.get(position).getPictureURL();
							// Thumbnail swap for album and collection picks only; illustration
							// URLs stay unchanged.
							picture_url = picture_url.substring(0,
									picture_url.length() - 4)
									+ "_thumbnail.jpg";
						}

						if (isMultiple) {
							if (current_Img == 0) {
								current_Img++;
								Picasso.with(PrintShopCreateCanvasActivity.this)
										.load(picture_url)
										.config(Bitmap.Config.RGB_565)
										.placeholder(R.drawable.imageplaceholder)
										.into(img1);
							} else if (current_Img == 1) {
								current_Img++;
								Picasso.with(PrintShopCreateCanvasActivity.this)
										.load(picture_url)
										.config(Bitmap.Config.RGB_565)
										.placeholder(R.drawable.imageplaceholder)
										.into(img2);
							} else if (current_Img == 2) {
								current_Img++;
								Picasso.with(PrintShopCreateCanvasActivity.this)
										.load(picture_url)
										.config(Bitmap.Config.RGB_565)
										.placeholder(R.drawable.imageplaceholder)
										.into(img3);
							} else if (current_Img == 3) {
								current_Img = 0;
								Picasso.with(PrintShopCreateCanvasActivity.this)
										.load(picture_url)
										.config(Bitmap.Config.RGB_565)
										.placeholder(R.drawable.imageplaceholder)
										.into(img4);
							}
						} else {
							Picasso.with(PrintShopCreateCanvasActivity.this)
									.load(picture_url)
									.config(Bitmap.Config.RGB_565)
									.placeholder(R.drawable.imageplaceholder)
									.into(img_selected);
						}
						setBottomButton(BottomBar.None);
					}
				});

		Title.setText(merchandDetail.getName());

		DecimalFormat formatter1 = new DecimalFormat("#,###,###");
		// Initial price and points come from size 0, color 0 for one unit, formatted the same way
		// as in the strip listeners.
		String points = formatter1.format(Double
				.parseDouble(merchandDetail.getSizesWithDetailKey().get(0)
						.getSizesWithDetail().get(0).getPoints()));
		txt_price.setText("MYR"
				+ merchandDetail.getSizesWithDetailKey().get(0)
						.getSizesWithDetail().get(0).getPrice());
		txt_points.setText(points + "pts");

		// For puzzles the pattern sits over the picture: the picture is drawn at 80% opacity and
		// the template takes the same layout params. setSelectImage must run first so the copied
		// params are the computed ones.
		if (merchantType == Utilities.MerchantType.Puzzle.ordinal()) {
			img_template.setImageResource(R.drawable.puzzlepattern);
			img_selected.setAlpha(.80f);
			setSelectImage();
			img_template.setLayoutParams(img_selected.getLayoutParams());
		} else {
			// For single layouts other than puzzle, nothing is loaded into img_template here and
			// setSelectImage is not called; the template first appears on a color tap and the
			// placement on the first picture pick.
			if (isMultiple) {
				setSelectImage();
				Picasso.with(PrintShopCreateCanvasActivity.this)
						.load(merchandDetail.getSizesWithDetailKey().get(0)
								.getSizesWithDetail().get(0)
								.getTemplate_image())
						.config(Bitmap.Config.RGB_565)
						.placeholder(R.drawable.placeholderimage)
						.into(img_template);
				Picasso.with(PrintShopCreateCanvasActivity.this)
						.load(merchandDetail.getSizesWithDetailKey().get(0)
								.getSizesWithDetail().get(0)
								.getTemplate_image())
						.config(Bitmap.Config.RGB_565)
						.placeholder(R.drawable.placeholderimage)
						.into(img_template_multiple);
			}
		}

		// The adapter keeps a reference to albums, so the album requests fill the list in place
		// and only need notifyDataSetChanged.
		albums = new ArrayList<Album>();
		albumArrayAdapter = new AlbumsListAdapter(this, albums, this);
		albumsListView.setAdapter(albumArrayAdapter);
		albumsListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View header, int position, long rowViewId) {
						// An album tap swaps the list for the picture grid and loads that album's
						// images into pictures.
						Album selectedAlbum = albums.get(position);
						getAlbumDetails(selectedAlbum);
					}
				});

		// Created before setBottomButton and the illustration request below, both of which use it.
		pictures = new ArrayList<Picture>();
		setBottomButton(BottomBar.None);

		// A picture handed in through Global.photoToPrint is shown at once as a URL pick and marks
		// all three choices done. The global is cleared so a later launch starts empty; it fills
		// only the single view, not _multipleImage.
		if (Global.photoToPrint != null) {
			String imageUrl = Global.photoToPrint;
			_orignalImageUrl = imageUrl;
			isFromUrl = true;
			Picasso.with(this).load(imageUrl).config(Bitmap.Config.RGB_565)
					.placeholder(R.drawable.imageplaceholder)
					.into(img_selected);
			Global.photoToPrint = null;
			_isImageSelected = true;
			_isColorSelected = true;
			_isSizeSelected = true;
		}

		// A single tap on the preview opens the device gallery; a double tap opens the image
		// editor. Both return false, so the touch view still handles the gesture itself.
		img_selected.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				setBottomButton(BottomBar.None);
				setBottomButton(BottomBar.Gallery);
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				EditedImage();
				return false;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				return false;
			}
		});

		// Starts with the illustration strip visible and its list requested.
		btnIllustrationClick(null);
	}

	/**
	 * Rebuilds the color strip for the size at keyPostion and marks position as chosen. It does
	 * not change colorPostion, so callers set that themselves.
	 */
	public void setColor(int position) {
		final ArrayList<String> colors = new ArrayList<String>();
		for (int i = 0; i < merchandDetail.getSizesWithDetailKey()
				.get(keyPostion).getSizesWithDetail().size(); i++) {
			colors.add(merchandDetail.getSizesWithDetailKey()
					.get(keyPostion).getSizesWithDetail().get(i).getColor());
		}
		_isColorSelected = true;

		ColorGridAdapter colorGridAdapter = new ColorGridAdapter(this,
				colors, position);
		gridview_color.setAdapter(colorGridAdapter);
		// Scrolls the strip so the marked color is on screen; a strip with fewer items than
		// position has nothing to scroll to.
		gridview_color.smoothScrollToPosition(position);
	}

	/**
	 * Lists every size key and marks position as chosen; it does not change keyPostion.
	 */
	public void setSize(int position) {
		final ArrayList<String> keys = new ArrayList<String>();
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_album_detail, menu);
		// Returning false keeps the inflated menu from being shown.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open panel; only with no panel open does it leave the screen.
		if (isGalleryOpen || isMyCollectionOpen || isMyAlbumOpen
				|| isIllustrationsOpen) {
			setBottomButton(BottomBar.None);
		} else {
			finish();
		}
	}

	public void goBack(View v) {
		// Plays the click sound before closing the screen.
		Utilities.playButtonSound(this.getApplicationContext(),
				Utilities.SoundType.Click);
		finish();
	}

	/**
	 * Opens one panel or closes all. Opening sets only its own flag and highlight, so callers pass
	 * None first to clear the others. MyAlbum and MyCollection show the list container, Gallery
	 * and Illustrations the grid container, and each open starts loading its data.
	 */
	public void setBottomButton(BottomBar bottomBar) {
		if (bottomBar == BottomBar.MyAlbum) {

			img_bottom_1.setBackgroundResource(R.drawable.myalbum_click);
			txt_myalbum.setTextColor(Color.parseColor("#0F75BC"));

			isMyAlbumOpen = true;
			llListviewShow.setVisibility(View.VISIBLE);
			llgridviewShow.setVisibility(View.INVISIBLE);

			llbotbar.setVisibility(View.VISIBLE);
			// bringToFront lifts the list container above its siblings so it is not drawn under
			// the preview.
			llListviewShow.bringToFront();
			llListviewShow.invalidate();
			getlistOfMyAlbums();

		} else if (bottomBar == BottomBar.MyCollection) {
			img_bottom_2
					.setBackgroundResource(R.drawable.mycollection_click);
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
			getGalleryPictures();
		} else if (bottomBar == BottomBar.Illustrations) {
			img_bottom_4.setBackgroundResource(R.drawable.gorilla_click);
			txt_illustrations.setTextColor(Color.parseColor("#0F75BC"));
			isIllustrationsOpen = true;
			llListviewShow.setVisibility(View.INVISIBLE);
			llgridviewShow.setVisibility(View.VISIBLE);
			llbotbar.setVisibility(View.VISIBLE);
			llgridviewShow.bringToFront();
			llgridviewShow.invalidate();
			getIllustrations();
		} else {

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
	 * Toggles: a second tap on the open panel closes it; otherwise any other panel is closed
	 * before this one opens and reloads.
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
	 * Always opens the gallery, even if it was already open, which rebuilds the device list.
	 */
	public void btnOpenPhotoClick(View v) {
		setBottomButton(BottomBar.None);
		setBottomButton(BottomBar.Gallery);
	}

	/**
	 * Switches the side strip to illustrations and refetches them on each tap. Unlike the size and
	 * color tabs, it leaves the bottom panel as it is.
	 */
	public void btnIllustrationClick(View v) {
		gridview_size.setVisibility(View.INVISIBLE);
		gridview_color.setVisibility(View.INVISIBLE);
		gridview_illistration.setVisibility(View.VISIBLE);

		btn_size.setTextColor(getApplication().getResources().getColor(
				R.color.gray_text));
		btn_color.setTextColor(getApplication().getResources().getColor(
				R.color.gray_text));
		btn_gallary.setTextColor(getApplication().getResources().getColor(
				R.color.gray_text));
		btn_illustration.setTextColor(getApplication().getResources()
				.getColor(R.color.black));
		getIllustrationForTowWay();
	}

	/**
	 * Shows the size strip, hides the other two, and closes any open bottom panel.
	 */
	public void btnSizeClick(View v) {
		gridview_size.setVisibility(View.VISIBLE);
		gridview_color.setVisibility(View.INVISIBLE);
		gridview_illistration.setVisibility(View.INVISIBLE);

		btn_size.setTextColor(getApplication().getResources().getColor(
				R.color.black));
		btn_color.setTextColor(getApplication().getResources().getColor(
				R.color.gray_text));
		btn_gallary.setTextColor(getApplication().getResources().getColor(
				R.color.gray_text));
		btn_illustration.setTextColor(getApplication().getResources()
				.getColor(R.color.gray_text));
		setBottomButton(BottomBar.None);
	}

	/**
	 * Shows the color strip, hides the other two, and closes any open bottom panel.
	 */
	public void btnColorClick(View v) {
		gridview_size.setVisibility(View.INVISIBLE);
		gridview_color.setVisibility(View.VISIBLE);
		gridview_illistration.setVisibility(View.INVISIBLE);

		btn_size.setTextColor(getApplication().getResources().getColor(
				R.color.gray_text));
		btn_color.setTextColor(getApplication().getResources().getColor(
				R.color.black));
		btn_gallary.setTextColor(getApplication().getResources().getColor(
				R.color.gray_text));
		btn_illustration.setTextColor(getApplication().getResources()
				.getColor(R.color.gray_text));
		setBottomButton(BottomBar.None);
	}

	/**
	 * Fetches the illustration list into pictures and binds it to the side strip. When
	 * Global.isConnected() is false a toast is shown and nothing is requested. pictures is cleared
	 * at once, before the response arrives.
	 */
	public void getIllustrationForTowWay() {
		if (!Global.isConnected()) {
			Global.ShowToastNoInternet();
			return;
		}
		pictures.clear();

		AsyncHttpClient client = new AsyncHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(
				this);
		// Cookies from the persistent store are sent with the request and replies can update them.
		client.setCookieStore(myCookieStore);
		client.setTimeout(Global.TIME_OUT);

		client.get("https://api.printshop.example/v2/merchandise/illustrations/",
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						// The loader is shown when the request starts and removed in onFinish,
						// which runs after either success or failure.
						if (utility == null) {
							utility = new Utilities();
						}
						utility.addLoader(PrintShopCreateCanvasActivity.this);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						if (response != null) {
							String sResponse = new String(response);
							JSONArray mainObject = null;
							try {
								Object json = new JSONTokener(sResponse)
										.nextValue();

								// Only a JSON array is handled; an object or any other value
								// leaves pictures empty and the strip unchanged.
								if (json instanceof JSONObject) {
									// you have an object
								} else if (json instanceof JSONArray) {
									mainObject = new JSONArray(sResponse);

									Map<String, Object> albumObj = new HashMap<String, Object>();
									for (int idx = 0; idx < mainObject
											.length(); ++idx) {
										JSONObject albumObject = mainObject
												.getJSONObject(idx);
										// A fresh map per item. Every field is read with
										// getString, so values become strings; only url is used.
										albumObj = new HashMap<String, Object>();

										@SuppressWarnings("unchecked")
										Iterator<String> iter = albumObject
												.keys();
										while (iter.hasNext()) {
											String oKey = iter
													.next();
											String value = albumObject
													.getString(oKey);
											albumObj.put(oKey, value);
										}
										Picture picture = new Picture();
										picture.setPictureURL(albumObj.get(
												"url").toString());
										pictures.add(picture);
									}

									// The strip adapter is rebound only when at least one item
									// arrived; an empty array leaves the old adapter showing a
									// now-empty list.
									if (pictures.size() > 0) {
										setGridViewIllustrations();
									}
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers, byte[] errorResponse,
							Throwable e) {
						if (errorResponse != null) {
							String sResponse = new String(errorResponse);
						}
						// SSL errors, socket timeouts, or a message containing "timed out" count
						// as a weak connection; a message mentioning UnknownHostException counts
						// as none; anything else gets a generic retry toast. String.valueOf turns
						// a null message into "null", so the checks cannot throw.
						if (e.getClass().getName()
								.equals("javax.net.ssl.SSLException")
								|| e.getClass()
										.getName()
										.equals("java.net.SocketTimeoutException")
								|| String.valueOf(e.getLocalizedMessage()).contains(
										"timed out")) {
							Global.ShowToastWeakInternet();
						} else if (String.valueOf(e.getLocalizedMessage()).contains(
								"UnknownHostException")) {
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
	 * Opens the quantity panel and hides the checkout button once size, color and picture are
	 * chosen; otherwise a toast lists what is needed.
	 */
	public void btnNextClick(View v) {
		if (_isImageSelected && _isColorSelected && _isSizeSelected) {
			rl_quantity.setVisibility(View.VISIBLE);
			btnCheckout.setVisibility(View.INVISIBLE);
		} else {
			Toast.makeText(getApplicationContext(),
					"Please select Size, Color and Picture to continue.",
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Tapping the quantity panel closes any open bottom panel.
	 */
	public void btnQuantityClick(View v) {
		setBottomButton(BottomBar.None);
	}

	/**
	 * Totals are unit values times quantity. Example: points "1500" with quantity 3 give
	 * "4,500pts", and price "40" gives "MYR120". The price string is multiplied as a decimal and
	 * keeps its own scale, so "40.00" gives "MYR120.00"; the points string may have decimals too.
	 */
	public void btnQuantityAddClick(View v) {
		quantity++;
		txt_quantity_count.setText(Integer.toString(quantity));

		DecimalFormat formatter1 = new DecimalFormat("#,###,###");
		String points = formatter1.format(Double
				.parseDouble(merchandDetail.getSizesWithDetailKey()
						.get(keyPostion).getSizesWithDetail()
						.get(colorPostion).getPoints())
				* quantity);
		// BigDecimal built from the raw price string keeps its scale exactly, unlike the points,
		// which go through a double.
		BigDecimal price = new BigDecimal(merchandDetail
				.getSizesWithDetailKey().get(keyPostion)
				.getSizesWithDetail().get(colorPostion).getPrice())
				.multiply(BigDecimal.valueOf(quantity));
		txt_price.setText("MYR" + price);
		txt_points.setText(points + "pts");
	}

	/**
	 * At quantity 1 the tap does nothing, so the lowest total shown is one unit.
	 */
	public void btnQuantityMinusClick(View v) {
		if (quantity > 1) {
			quantity--;
			txt_quantity_count.setText(Integer.toString(quantity));

			DecimalFormat formatter = new DecimalFormat("#,###,###");
			// Recomputes both totals for the lower quantity, the same way as the add handler.
			String points = formatter.format(Double
					.parseDouble(merchandDetail.getSizesWithDetailKey()
							.get(keyPostion).getSizesWithDetail()
							.get(colorPostion).getPoints())
					* quantity);
			BigDecimal price = new BigDecimal(merchandDetail
					.getSizesWithDetailKey().get(keyPostion)
					.getSizesWithDetail().get(colorPostion).getPrice())
					.multiply(BigDecimal.valueOf(quantity));

			txt_price.setText("MYR" + price);
			txt_points.setText(points + "pts");
		}
	}

	/**
	 * The detail screen receives the item through its static field, set before the activity
	 * starts.
	 */
	public void btnDetailClick(View v) {
		Intent myIntent = new Intent(this, PrintShopItemDetailActivity.class);
		PrintShopItemDetailActivity.merchandDetail = merchandDetail;
		startActivity(myIntent);
	}

	public void btnEditedImage(View v) {
		EditedImage();

	}

	/**
	 * With a chosen picture the editor opens on it. Otherwise a transparent PNG in the app's
	 * private print folder is edited if that file exists; if it does not, nothing happens.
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
	 * In multi mode the image flag is recomputed from the slots: it is true if any slot has a
	 * non-empty path, so one filled slot is enough to check out.
	 */
	public void btnCheckOutClick(View v) {
		if (isMultiple) {

			_isImageSelected = false;
			for (MultipleImage imgs : _multipleImage) {
				if (!imgs.getPhotoPath().equals("")) {
					_isImageSelected = true;
				}
			}

			if (_isImageSelected && _isColorSelected && _isSizeSelected) {
				new AsyncTaskLoadMultiImage().execute("");
			} else {
				Toast.makeText(
						getApplicationContext(),
						"Please select Size, Color and Picture to continue.",
						Toast.LENGTH_LONG).show();
			}
		} else {
			// Single mode relies on the flags set by the pick listeners, the photoToPrint path or
			// onActivityResult.
			if (_isImageSelected && _isColorSelected && _isSizeSelected) {
				new AsyncTaskLoadImage().execute("");
			} else {
				Toast.makeText(
						getApplicationContext(),
						"Please select Size, Color and Picture to continue.",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Loads the user's albums by user id into albums. The list is cleared before the request, and
	 * the adapter is notified after parsing even if a JSONException stops it partway, so the
	 * albums parsed so far are shown.
	 */
	public void getlistOfMyAlbums() {

		if (!Global.isConnected()) {
			Global.ShowToastNoInternet();
			return;
		}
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
						utility.addLoader(PrintShopCreateCanvasActivity.this);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						if (response != null) {
							String sResponse = new String(response);
							JSONArray mainObject;
							try {
								mainObject = new JSONArray(sResponse);
								Map<String, Object> initAlbum = new WeakHashMap<String, Object>();
								Map<String, Object> userObj = new WeakHashMap<String, Object>();
								for (int idx = 0; idx < mainObject.length(); ++idx) {
									JSONObject albumObject = mainObject
											.getJSONObject(idx);
									// Each album is built straight from its JSON object.
									Album album = new Album(albumObject);
									albums.add(album);
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							albumArrayAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers, byte[] errorResponse,
							Throwable e) {
						if (errorResponse != null) {
							String sResponse = new String(errorResponse);
						}
						if (e.getClass().getName()
								.equals("javax.net.ssl.SSLException")
								|| e.getClass()
										.getName()
										.equals("java.net.SocketTimeoutException")
								|| String.valueOf(e.getLocalizedMessage()).contains(
										"timed out")) {
							Global.ShowToastWeakInternet();
						} else if (String.valueOf(e.getLocalizedMessage()).contains(
								"UnknownHostException")) {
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
	 * Same as getlistOfMyAlbums but for the collection, with no user id, into the same albums
	 * list, so the list panel shows whichever request finished last.
	 */
	public void getlistOfContributedPictures() {
		if (!Global.isConnected()) {
			Global.ShowToastNoInternet();
			return;
		}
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
						utility.addLoader(PrintShopCreateCanvasActivity.this);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						if (response != null) {
							String sResponse = new String(response);
							JSONArray mainObject;
							try {
								mainObject = new JSONArray(sResponse);
								Map<String, Object> initAlbum = new WeakHashMap<String, Object>();
								Map<String, Object> userObj = new WeakHashMap<String, Object>();
								for (int idx = 0; idx < mainObject.length(); ++idx) {
									JSONObject albumObject = mainObject
											.getJSONObject(idx);
									Album album = new Album(albumObject);
									albums.add(album);
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							albumArrayAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers, byte[] errorResponse,
							Throwable e) {
						if (errorResponse != null) {
							String sResponse = new String(errorResponse);
						}
						if (e.getClass().getName()
								.equals("javax.net.ssl.SSLException")
								|| e.getClass()
										.getName()
										.equals("java.net.SocketTimeoutException")
								|| String.valueOf(e.getLocalizedMessage()).contains(
										"timed out")) {
							Global.ShowToastWeakInternet();
						} else if (String.valueOf(e.getLocalizedMessage()).contains(
								"UnknownHostException")) {
							Global.ShowToastNoInternet();
						} else {
							Global.ShowToast("Oops, Please try again");
						}
					}

					@Override
					public void onFinish() {
						// Removes the loader after either success or failure.
						utility.removeLoader();
					}
				});

	}

	/**
	 * Switches the panel from the album list to the picture grid before checking the connection,
	 * then loads the album's images into pictures.
	 */
	public void getAlbumDetails(Album selectedAlbum) {
		llListviewShow.setVisibility(View.INVISIBLE);
		llgridviewShow.setVisibility(View.VISIBLE);

		if (!Global.isConnected()) {
			Global.ShowToastNoInternet();
			return;
		}
		pictures.clear();

		AsyncHttpClient client = new AsyncHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(
				this);
		client.setCookieStore(myCookieStore);
		client.setTimeout(Global.TIME_OUT);

		client.get("https://api.printshop.example/v2/album/" + selectedAlbum.getAlbumPK()
				+ "/images", new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (utility == null) {
					utility = new Utilities();
				}
				utility.addLoader(PrintShopCreateCanvasActivity.this);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				if (response != null) {
					String sResponse = new String(response);
					JSONArray mainObject = null;
					try {
						Object json = new JSONTokener(sResponse)
								.nextValue();

						if (json instanceof JSONObject) {
							// you have an object
						} else if (json instanceof JSONArray) {
							mainObject = new JSONArray(sResponse);

							Map<String, Object> albumObj = new HashMap<String, Object>();
							for (int idx = 0; idx < mainObject.length(); ++idx) {
								JSONObject albumObject = mainObject
										.getJSONObject(idx);
								albumObj = new HashMap<String, Object>();

								@SuppressWarnings("unchecked")
								Iterator<String> iter = albumObject.keys();
								while (iter.hasNext()) {
									String oKey = iter.next();
									String value = albumObject
											.getString(oKey);
									albumObj.put(oKey, value);
								}
								Picture picture = new Picture();
								// Each image is expected to carry _id, url, date_created, likes as
								// an integer string, and caption, plus a nested user object.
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

								// is_liked is optional: absent or "false" means not liked, and any
								// other value means liked.
								if (albumObj.containsKey("is_liked")) {
									String isLiked = albumObj.get(
											"is_liked").toString();
									if (isLiked.equals("false"))
										picture.setLiked(false);
									else
										picture.setLiked(true);
								} else {
									picture.setLiked(false);
								}

								// The nested user object is flattened to strings the same way;
								// name, avatar_url and pk are copied to the picture.
								JSONObject userObject = (JSONObject) albumObject
										.get("user");

								Map<String, Object> userObj = new HashMap<String, Object>();
								@SuppressWarnings("unchecked")
								Iterator<String> ite = userObject.keys();
								while (ite.hasNext()) {
									String key = ite.next();
									String value = userObject
											.getString(key);
									userObj.put(key, value);
								}
								picture.setPictureUserName(userObj.get(
										"name").toString());
								picture.setPictureAvatarURL(userObj.get(
										"avatar_url").toString());
								picture.setPictureUserPK(userObj.get("pk")
										.toString());
								pictures.add(picture);
							}
							// An album with no images hides the grid instead of showing an empty
							// one.
							if (pictures.size() > 0) {
								gridviewpictures.setVisibility(View.VISIBLE);
								setGridViewPictures();
							} else {
								gridviewpictures.setVisibility(View.GONE);
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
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
						|| e.getClass()
								.getName()
								.equals("java.net.SocketTimeoutException")
						|| String.valueOf(e.getLocalizedMessage()).contains("timed out")) {
					Global.ShowToastWeakInternet();
				} else if (String.valueOf(e.getLocalizedMessage()).contains(
						"UnknownHostException")) {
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

	/**
	 * Same request as getIllustrationForTowWay, but opened from the bottom panel. The parsed list
	 * is bound to the illustration strip and to the panel grid.
	 */
	public void getIllustrations() {
		llListviewShow.setVisibility(View.INVISIBLE);
		llgridviewShow.setVisibility(View.VISIBLE);

		if (!Global.isConnected()) {
			Global.ShowToastNoInternet();
			return;
		}
		pictures.clear();

		AsyncHttpClient client = new AsyncHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(
				this);
		client.setCookieStore(myCookieStore);
		client.setTimeout(Global.TIME_OUT);

		client.get("https://api.printshop.example/v2/merchandise/illustrations/",
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						if (utility == null) {
							utility = new Utilities();
						}
						utility.addLoader(PrintShopCreateCanvasActivity.this);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						if (response != null) {
							String sResponse = new String(response);
							JSONArray mainObject = null;
							try {
								Object json = new JSONTokener(sResponse)
										.nextValue();

								if (json instanceof JSONObject) {
									// you have an object
								} else if (json instanceof JSONArray) {
									mainObject = new JSONArray(sResponse);

									Map<String, Object> albumObj = new HashMap<String, Object>();
									for (int idx = 0; idx < mainObject
											.length(); ++idx) {
										JSONObject albumObject = mainObject
												.getJSONObject(idx);
										albumObj = new HashMap<String, Object>();

										@SuppressWarnings("unchecked")
										Iterator<String> iter = albumObject
												.keys();
										while (iter.hasNext()) {
											String oKey = iter
													.next();
											String value = albumObject
													.getString(oKey);
											albumObj.put(oKey, value);
										}
										Picture picture = new Picture();
										picture.setPictureURL(albumObj.get(
												"url").toString());
										pictures.add(picture);
									}

									if (pictures.size() > 0) {
										gridviewpictures
												.setVisibility(View.VISIBLE);
										setGridViewIllustrations();
										// The panel grid gets its own adapter over the same
										// pictures list, so taps there go through the
										// gridviewpictures listener while the strip shares the
										// data.
										gridviewpictures.setAdapter(new PictureIllustrationGridAdapter(
												PrintShopCreateCanvasActivity.this, pictures, null));
									} else {
										gridviewpictures
												.setVisibility(View.GONE);
									}
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers, byte[] errorResponse,
							Throwable e) {
						if (errorResponse != null) {
							String sResponse = new String(errorResponse);
						}
						if (e.getClass().getName()
								.equals("javax.net.ssl.SSLException")
								|| e.getClass()
										.getName()
										.equals("java.net.SocketTimeoutException")
								|| String.valueOf(e.getLocalizedMessage()).contains(
										"timed out")) {
							Global.ShowToastWeakInternet();
						} else if (String.valueOf(e.getLocalizedMessage()).contains(
								"UnknownHostException")) {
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

	/**
	 * Binds pictures to the panel grid; the adapter is also handed the grid view itself.
	 */
	private void setGridViewPictures() {
		picturesGridAdapter = new PicturesGridAdapter(this, pictures,
				gridviewpictures);
		gridviewpictures.setAdapter(picturesGridAdapter);
		picturesGridAdapter.notifyDataSetChanged();
	}

	private void setGridViewIllustrations() {
		pictureIllustrationGridAdapter = new PictureIllustrationGridAdapter(
				this, pictures, null);
		gridview_illistration.setAdapter(pictureIllustrationGridAdapter);
		pictureIllustrationGridAdapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds the device list each time the gallery opens. With no images, the grid keeps
	 * whatever adapter it had before.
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
	 * Queries MediaStore external images for the file-path column only, with no filter and no sort
	 * order, and wraps each path in a File.
	 */
	public ArrayList<File> getAllShownImagesPath() {
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		Cursor cursor;
		int column_index_data;
		ArrayList<File> listOfAllImages = new ArrayList<File>();
		String absolutePathOfImage = null;
		String[] projection = { MediaStore.MediaColumns.DATA };

		cursor = getContentResolver().query(uri, projection, null, null,
				null);

		column_index_data = cursor
				.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
		while (cursor.moveToNext()) {
			absolutePathOfImage = cursor.getString(column_index_data);
			// skip the app's own private files
			if (!absolutePathOfImage.contains("/data/data/com.garsanor.dropp/files/")) {
				listOfAllImages.add(new File(absolutePathOfImage));
			}
		}
		cursor.close();
		return listOfAllImages;
	}

	/**
	 * Recursively collects .png, .jpg and .jpeg files under parentDir, depth first. The suffix
	 * check is case-sensitive, so a name ending in ".JPG" is skipped.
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
	 * Applies the per-type placement from the first size and color's dimensions without loading
	 * any picture, so the preview rectangle is in place before the first pick.
	 */
	public void setSelectImage() {
		String w = merchandDetail.getSizesWithDetailKey().get(0)
				.getSizesWithDetail().get(0).getDimensions().getWidth();
		String h = merchandDetail.getSizesWithDetailKey().get(0)
				.getSizesWithDetail().get(0).getDimensions().getHeight();
		String x = merchandDetail.getSizesWithDetailKey().get(0)
				.getSizesWithDetail().get(0).getDimensions().getX();
		String y = merchandDetail.getSizesWithDetailKey().get(0)
				.getSizesWithDetail().get(0).getDimensions().getY();
		// Uses the same width / 320 scale as the tap listeners; with scale 2 and x=40 the left
		// margin is 80.
		float scale = getResources().getDisplayMetrics().density;
		int i = (int) (120 * scale) + height * 25;

		if (merchantType == Utilities.MerchantType.T_Shirt.ordinal()) {
			android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					Integer.parseInt(w) * (width / 320),
					Integer.parseInt(h) * (width / 320));
			params.leftMargin = Integer.parseInt(x) * (width / 320);
			params.topMargin = Integer.parseInt(y) * (width / 320);
			img_selected.setLayoutParams(params);
		} else if (merchantType == Utilities.MerchantType.Mouse_Pad
				.ordinal()) {
			android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					Integer.parseInt(w) * (width / 320)
							- (width / 320) * 10, Integer.parseInt(h)
							* (width / 320) - (width / 320) * 5);
			params.leftMargin = (Integer.parseInt(x) * (width / 320)
					+ (width / 320) * 2);
			params.topMargin = (Integer.parseInt(y) * (width / 320) - (width / 320) * 10);
			img_selected.setLayoutParams(params);
		} else if (merchantType == Utilities.MerchantType.Mug.ordinal()) {
			android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					Integer.parseInt(w) * (width / 320),
					Integer.parseInt(h) * (width / 320));
			params.leftMargin = Integer.parseInt(x) * (width / 320);
			params.topMargin = (Integer.parseInt(y) * (width / 320)
					- (width / 320) * 10);
			img_selected.setLayoutParams(params);
		} else if (merchantType == Utilities.MerchantType.Cushion.ordinal()) {
			android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					Integer.parseInt(w) * (width / 320),
					Integer.parseInt(h) * (width / 320));
			params.leftMargin = Integer.parseInt(x) * (width / 320);
			params.topMargin = (Integer.parseInt(y) * (width / 320)
					- (width / 320) * 12);
			img_selected.setLayoutParams(params);
		} else if (merchantType == Utilities.MerchantType.CeramicTile
				.ordinal()) {
			android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					Integer.parseInt(w) * (width / 320),
					Integer.parseInt(h) * (width / 320));
			params.leftMargin = Integer.parseInt(x) * (width / 320);
			params.topMargin = (Integer.parseInt(y) * (width / 320)
					- (width / 320) * 12);
			img_selected.setLayoutParams(params);
		} else if (merchantType == Utilities.MerchantType.Puzzle.ordinal()) {
			android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					Integer.parseInt(w) * (width / 320),
					Integer.parseInt(h) * (width / 320));
			params.leftMargin = Integer.parseInt(x) * (width / 320);
			params.topMargin = Integer.parseInt(y) * (width / 320);
			img_selected.setLayoutParams(params);
		} else if (merchantType == Utilities.MerchantType.Phone.ordinal()) {
			android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					Integer.parseInt(w) * (width / 320),
					Integer.parseInt(h) * (width / 320));
			params.leftMargin = Integer.parseInt(x) * (width / 320);
			params.topMargin = (Integer.parseInt(y) * (width / 320)
					- (width / 320) * 15);
			img_selected.setLayoutParams(params);
		} else if (merchantType == Utilities.MerchantType.Photo4RAND5R
				.ordinal()) {
			android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					Integer.parseInt(w) * (width / 320),
					Integer.parseInt(h) * (width / 320));
			params.leftMargin = (Integer.parseInt(x) * (width / 320));
			params.topMargin = (Integer.parseInt(y) * (width / 320) - (width / 320) * 12);
			img_selected.setLayoutParams(params);
		} else if (merchantType == Utilities.MerchantType.Canvas.ordinal()) {
			if (isMultiple) {
				android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						Integer.parseInt(w) * (width / 320),
						Integer.parseInt(h) * (width / 320));
				params.leftMargin = Integer.parseInt(x) * (width / 320);
				params.topMargin = (Integer.parseInt(y) * (width / 320) - (width / 320) * 12);
				ll_multiple_photos.setLayoutParams(params);

			} else {
				android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						Integer.parseInt(w) * (width / 320),
						Integer.parseInt(h) * (width / 320));
				params.leftMargin = Integer.parseInt(x) * (width / 320);
				params.topMargin = (Integer.parseInt(y) * (width / 320) - (width / 320) * 12);
				img_selected.setLayoutParams(params);

			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * In multi mode the editor opens on the slot current_Img points to, which after a pick is
	 * already the next slot to fill; tap a slot with btnClickImage1 to 4 first to edit a given
	 * picture. An empty slot shows a toast instead.
	 */
	private void imageEditingSetup() {

		if (isMultiple) {
			MultipleImage multipleImage = _multipleImage.get(current_Img);
			_orignalImageUrl = multipleImage.getPhotoPath();
		}

		if (_orignalImageUrl.equals("")) {
			Global.ShowToast("Select photo for editing");
		} else {
			Uri imageUri = Uri.parse(_orignalImageUrl);
			Bitmap.CompressFormat extention = Bitmap.CompressFormat.JPEG;
			String ext = ".jpg";
			// Output format follows the source: PNG if the path contains ".png" anywhere,
			// otherwise JPEG.
			if (_orignalImageUrl.contains(".png")) {
				extention = Bitmap.CompressFormat.PNG;
				ext = ".png";
			}
			// A random name under the app's files directory means each edit writes a new file.
			// Request code 1 matches the case handled in onActivityResult.
			String pic_name = UUID.randomUUID().toString();

			Intent imageEditorIntent = new AdobeImageIntent.Builder(this)
					.setData(imageUri)
					.withOutput(
							Uri.parse("file://" + getFilesDir() + "/"
									+ pic_name + ext))
					.withOutputFormat(extention).withOutputSize(MegaPixels.Mp5)
					.withOutputQuality(90).build();
			startActivityForResult(imageEditorIntent, 1);
		}
	}

	/**
	 * The transparent source is always edited to PNG output, which keeps its transparency, and it
	 * uses the same request code as a normal edit.
	 */
	private void imageEditingSetupForTransparet(String imageUrlTransparent) {
		Uri imageUri = Uri.parse(imageUrlTransparent);
		String pic_name = UUID.randomUUID().toString();

		Intent imageEditorIntent = new AdobeImageIntent.Builder(this)
				.setData(imageUri)
				.withOutput(
						Uri.parse("file://" + getFilesDir() + "/" + pic_name
								+ ".png"))
				.withOutputFormat(Bitmap.CompressFormat.PNG)
				.withOutputSize(MegaPixels.Mp5).withOutputQuality(90).build();
		startActivityForResult(imageEditorIntent, 1);

	}

	/**
	 * Only request code 1 with RESULT_OK is handled, so a cancelled edit leaves the previous
	 * choice. The edited file becomes the chosen picture as a local path with isFromUrl false, so
	 * checkout decodes it from disk.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				Uri editedImageUri = data.getData();
				// The rounded transformation is only applied in single mode; slot images load
				// without it.
				Transformation transformation = new RoundedTransformationBuilder()
						.borderColor(android.graphics.Color.TRANSPARENT)
						.borderWidthDp(3).cornerRadiusDp(5).oval(false)
						.build();
				_isImageSelected = true;
				isFromUrl = false;
				_orignalImageUrl = editedImageUri.getPath();

				// store the edited image in the slot it is shown in, before advancing
				if (isMultiple) {
					_multipleImage.set(current_Img, new MultipleImage(
							_orignalImageUrl, isFromUrl, current_Img));
				}

				// Same slot rotation as the pick listeners: the edited image goes to the current
				// slot and current_Img advances, wrapping from 3 to 0.
				if (isMultiple) {
					if (current_Img == 0) {
						current_Img++;
						Picasso.with(PrintShopCreateCanvasActivity.this)
								.load(new File(editedImageUri.getPath()))
								.config(Bitmap.Config.RGB_565)
								.placeholder(R.drawable.imageplaceholder)
								.into(img1);
					} else if (current_Img == 1) {
						current_Img++;
						Picasso.with(PrintShopCreateCanvasActivity.this)
								.load(new File(editedImageUri.getPath()))
								.config(Bitmap.Config.RGB_565)
								.placeholder(R.drawable.imageplaceholder)
								.into(img2);
					} else if (current_Img == 2) {
						current_Img++;
						Picasso.with(PrintShopCreateCanvasActivity.this)
								.load(new File(editedImageUri.getPath()))
								.config(Bitmap.Config.RGB_565)
								.placeholder(R.drawable.imageplaceholder)
								.into(img3);
					} else if (current_Img == 3) {
						current_Img = 0;
						Picasso.with(PrintShopCreateCanvasActivity.this)
								.load(new File(editedImageUri.getPath()))
								.config(Bitmap.Config.RGB_565)
								.placeholder(R.drawable.imageplaceholder)
								.into(img4);
					}
				} else {
					Picasso.with(PrintShopCreateCanvasActivity.this)
							.load(new File(editedImageUri.getPath()))
							.transform(transformation)
							.config(Bitmap.Config.RGB_565)
							.placeholder(R.drawable.imageplaceholder)
							.into(img_selected);
				}

				break;
			}
		}
	}

	/**
	 * Single-picture checkout: downloads or decodes the original in the background, then on the
	 * main thread snapshots the visible preview and starts billing.
	 */
	public class AsyncTaskLoadImage extends
			AsyncTask<String, String, Bitmap> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (utility == null) {
				utility = new Utilities();
			}
			// The loader stays up until onPostExecute removes it, on both the failure and the
			// success path.
			utility.addLoader(PrintShopCreateCanvasActivity.this);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			// A failed download or decode leaves bitmap null, and onPostExecute then stops the
			// checkout and shows a message.
			if (isFromUrl) {
				HttpURLConnection connection = null;
				InputStream input = null;
				try {
					URL url = new URL(_orignalImageUrl);
					connection = (HttpURLConnection) url
							.openConnection();
					// A plain GET that reads the body; the decoded bitmap is full size, with no
					// sampling.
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
			} else {
				// Default options decode the file at full resolution; an unreadable path returns
				// null.
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				bitmap = BitmapFactory.decodeFile(_orignalImageUrl,
						bmOptions);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap == null) {
				if (utility != null) {
					utility.removeLoader();
				}
				Global.ShowToast("Oops, Please try again");
				return;
			}

			ori_image = bitmap;

			// The preview container is captured through the drawing cache. createBitmap makes a
			// copy, so the result is kept after caching is switched off and the cache can be
			// freed.
			if (isMultiple) {
				RelativeLayout rl_custom_image = (RelativeLayout) findViewById(R.id.rl_multiple_photos);
				rl_custom_image.setDrawingCacheEnabled(true);
				customImageBitMap = Bitmap.createBitmap(rl_custom_image
						.getDrawingCache());
				rl_custom_image.setDrawingCacheEnabled(false);
			} else {
				RelativeLayout rl_custom_image = (RelativeLayout) findViewById(R.id.rl_single_photos);
				rl_custom_image.setDrawingCacheEnabled(true);
				customImageBitMap = Bitmap.createBitmap(rl_custom_image
						.getDrawingCache());
				rl_custom_image.setDrawingCacheEnabled(false);
			}

			// Billing takes lists: here one original and one preview snapshot.
			ArrayList<Bitmap> orignal_image = new ArrayList<Bitmap>();
			orignal_image.add(ori_image);

			ArrayList<Bitmap> ref_image = new ArrayList<Bitmap>();
			ref_image.add(customImageBitMap);

			Intent myIntent = new Intent(PrintShopCreateCanvasActivity.this,
					BillingInfoActivity.class);
			BillingInfoActivity.merchandDetail = merchandDetail;
			// pk, price and points are read at the current size and color, so the bill matches
			// what the price label showed for one unit.
			BillingInfoActivity.pk = merchandDetail
					.getSizesWithDetailKey().get(keyPostion)
					.getSizesWithDetail().get(colorPostion).getPk();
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
			BillingInfoActivity.size = merchandDetail
					.getSizesWithDetailKey().get(keyPostion).getKey();
			BillingInfoActivity.isMultipleItems = false;
			BillingInfoActivity.merchandType = Utilities.MerchantType.Canvas.ordinal();

			// Billing is started before the loader is removed.
			startActivity(myIntent);
			if (utility != null) {
				utility.removeLoader();
			}
		}
	}

	/**
	 * Like AsyncTaskLoadImage, but loads every slot in order 0 to 3. An empty or unreadable file
	 * path adds null, so entry k is slot k; a failed download stops the checkout.
	 */
	public class AsyncTaskLoadMultiImage extends
			AsyncTask<String, String, ArrayList<Bitmap>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (utility == null) {
				utility = new Utilities();
			}
			utility.addLoader(PrintShopCreateCanvasActivity.this);
		}

		@Override
		protected ArrayList<Bitmap> doInBackground(String... params) {
			ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
			for (MultipleImage multipleImage : _multipleImage) {
				Bitmap bitmap = null;
				// Each slot keeps its own source type, so URLs and edited or gallery files can be
				// mixed in one order.
				if (multipleImage.getIsUrl()) {
					HttpURLConnection connection = null;
					InputStream input = null;
					try {
						URL url = new URL(multipleImage.getPhotoPath());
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
					// A failed download returns null for the whole list, which onPostExecute
					// treats as a failed checkout.
					if (bitmap == null) {
						return null;
					}
					bitmaps.add(bitmap);
				} else {
					BitmapFactory.Options bmOptions = new BitmapFactory.Options();
					bitmap = BitmapFactory.decodeFile(
							multipleImage.getPhotoPath(), bmOptions);
					bitmaps.add(bitmap);
				}
			}
			return bitmaps;
		}

		@Override
		protected void onPostExecute(ArrayList<Bitmap> bitmap) {
			if (bitmap == null) {
				if (utility != null) {
					utility.removeLoader();
				}
				Global.ShowToast("Oops, Please try again");
				return;
			}

			// Only the multi-photo container is captured, since this task runs only in multi mode.
			RelativeLayout rl_custom_image = (RelativeLayout) findViewById(R.id.rl_multiple_photos);
			rl_custom_image.setDrawingCacheEnabled(true);
			customImageBitMap = Bitmap.createBitmap(rl_custom_image
					.getDrawingCache());
			rl_custom_image.setDrawingCacheEnabled(false);

			// A copy of the decoded list, nulls included, keeps slot order for billing.
			ArrayList<Bitmap> orignal_image = new ArrayList<Bitmap>(bitmap);

			ArrayList<Bitmap> ref_image = new ArrayList<Bitmap>();
			ref_image.add(customImageBitMap);

			Intent myIntent = new Intent(PrintShopCreateCanvasActivity.this,
					BillingInfoActivity.class);
			BillingInfoActivity.merchandDetail = merchandDetail;
			BillingInfoActivity.pk = merchandDetail
					.getSizesWithDetailKey().get(keyPostion)
					.getSizesWithDetail().get(colorPostion).getPk();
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
			// Unlike the single-picture task, this task also passes the chosen color to billing.
			BillingInfoActivity.color = merchandDetail
					.getSizesWithDetailKey().get(keyPostion)
					.getSizesWithDetail().get(colorPostion).getColor();
			BillingInfoActivity.size = merchandDetail
					.getSizesWithDetailKey().get(keyPostion).getKey();
			BillingInfoActivity.isMultipleItems = false;
			BillingInfoActivity.merchandType = Utilities.MerchantType.Canvas
					.ordinal();

			startActivity(myIntent);
			if (utility != null) {
				utility.removeLoader();
			}
		}
	}

	/**
	 * Selects the slot the next pick or edit uses; it does not reload or clear the slot.
	 */
	public void btnClickImage1(View view) {
		current_Img = 0;
	}

	public void btnClickImage2(View view) {
		current_Img = 1;
	}

	public void btnClickImage3(View view) {
		current_Img = 2;

	}

	public void btnClickImage4(View view) {
		current_Img = 3;
	}

}
