/*
 * Lets the user place a picture on a merchandise template, pick a size, color and quantity, and
 * pass the result on to billing. The static merchantType and merchandDetail must be set before
 * launch, because onCreate reads the first size and first color entry straight away. The picture
 * comes from one of four bottom panels (albums, collection, device gallery, illustrations), from
 * Global.photoToPrint, or from the image editor. The chosen source is recorded in the
 * _orignalImageUrl and isFromUrl pair. Checkout runs AsyncTaskLoadImage, which loads that
 * original, takes a snapshot of the composed preview, and passes both to BillingInfoActivity
 * through its static fields.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import java.util.WeakHashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Selection state lives in plain fields shared by the click handlers, the HTTP callbacks, the
 * editor result and AsyncTaskLoadImage. doInBackground reads _orignalImageUrl and isFromUrl from a
 * worker thread, while everything else here runs on the main thread.
 */
public class PrintShopCreateActivity extends BaseActivity {

	/**
	 * In setBottomButton, None closes every bottom panel and restores its icon. Each other value
	 * opens one panel and starts that panel's data load.
	 */
	public enum BottomBar {
		None, MyAlbum, MyCollection, Gallery, Illustrations
	}

	/**
	 * In setSideButton, None collapses all three side panels to a narrow strip. Size, Color and
	 * Quantity each widen a single panel.
	 */
	public enum SideBar {
		None, Size, Color, Quantity
	}

	/**
	 * Open flags for the side panels, set and cleared only by setSideButton. The btnSizeClick,
	 * btnColorClick and btnQuantityClick toggles read them to decide whether a tap opens or closes
	 * a panel.
	 */
	boolean isColorOpen = false;
	boolean isSizeOpen = false;
	boolean isQuantityOpen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_print_shop_create);
		utility = new Utilities();
		currentUser = User.getUser(PrintShopCreateActivity.this);

		// Screen size in pixels. The width drives every template-to-screen scaling below and every
		// side panel width in setSideButton.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		height = displaymetrics.heightPixels;
		width = displaymetrics.widthPixels;

		Title = (TextView) findViewById(R.id.Title);
		txt_price_and_points = (TextView) findViewById(R.id.txt_price_and_points);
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
		// Lets the user shrink the picture to half its fitted size. The Puzzle branch further down
		// raises this minimum to 1.
		img_selected.setMinZoom(0.5f);
		ll_color = (LinearLayout) findViewById(R.id.ll_color);
		ll_size = (LinearLayout) findViewById(R.id.ll_size);
		ll_quality = (LinearLayout) findViewById(R.id.ll_quality);
		llListviewShow = (LinearLayout) findViewById(R.id.llListviewShow);
		llgridviewShow = (LinearLayout) findViewById(R.id.llgridviewShow);
		llbotbar = (LinearLayout) findViewById(R.id.llbotbar);
		albumsListView = (ListView) findViewById(R.id.albumsListView);
		gridViewcolor = (GridView) findViewById(R.id.gridViewcolor);
		gridViewsize = (GridView) findViewById(R.id.gridViewsize);
		gridviewpictures = (GridView) findViewById(R.id.gridviewpictures);

		// Each size has its own list of color entries, so choosing a size rebuilds the color grid
		// and resets the color to the first entry. keyPostion is assigned before setColor(0) so
		// that the color list comes from the new size. Example: a points string of "2500" formats
		// as "2,500", so the label reads "2,500 CP or MYR " followed by the price string.
		gridViewsize.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				setSize(position);
				keyPostion = position;
				setColor(0);
				colorPostion = 0;
				DecimalFormat formatter = new DecimalFormat("#,###,###");
				String points = formatter.format(Double.parseDouble(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail()
						.get(colorPostion).getPoints()));
				txt_price_and_points.setText(points + " CP or MYR "
						+ merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPrice());

			}
		});

		// The chosen color indexes into the color entries of the size last picked (keyPostion).
		// The template image and the price label both switch to that size and color entry.
		gridViewcolor.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				setColor(position);
				colorPostion = position;
				Picasso.with(PrintShopCreateActivity.this).load(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion)
						.getTemplate_image()).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_template);
				DecimalFormat formatter = new DecimalFormat("#,###,###");
				String points = formatter.format(Double.parseDouble(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail()
						.get(colorPostion).getPoints()));
				txt_price_and_points.setText(points + " CP or MYR "
						+ merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPrice());

			}
		});

		// Placement box for the picture, read once from the first size and first color entry. The
		// picture grid handler below uses these values for every selection, whatever size or color
		// is picked later. Each value is a string parsed with Integer.parseInt, so it must be a
		// plain integer.
		final String w = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getWidth();
		final String h = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getHeight();
		final String x = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getX();
		final String y = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getY();

		// Sizes img_selected before any picture is chosen. This way the preview box, and the
		// Puzzle template that copies its layout, start out in place.
		setSelectImage();

		// The open-panel flags decide where the original lives. Album, collection and illustration
		// items are remote URLs taken from pictures, while gallery items are local files taken
		// from _gallerypictures. _orignalImageUrl always keeps the full original, even when the
		// preview below loads a smaller thumbnail.
		gridviewpictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				_isImageSelected = true;

				if (isMyAlbumOpen || isMyCollectionOpen) {
					isFromUrl = true;
					_orignalImageUrl = pictures.get(position).getPictureURL();
				} else if (isGalleryOpen) {
					isFromUrl = false;
					_orignalImageUrl = _gallerypictures.get(position).getAbsolutePath();
				} else {
					isFromUrl = true;
					_orignalImageUrl = pictures.get(position).getPictureURL();
				}

				// Every merchant-type branch follows the same pattern: size and place
				// img_selected, load the preview from the right source, then close the bottom
				// panel.
				String imageUrl = null;

				if (merchantType == Utilities.MerchantType.T_Shirt.ordinal()) {

					RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
					// Scaling uses integer division. On a 1080-pixel-wide screen width/320 is 3,
					// so a template width of "100" becomes 300 pixels and an x of "20" becomes a
					// 60-pixel left margin. On screens narrower than 320 pixels the factor is 0.
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Integer.parseInt(w) * (width / 320), Integer.parseInt(h)
							* (width / 320));
					params.leftMargin = Integer.parseInt(x) * (width / 320);
					params.topMargin = Integer.parseInt(y) * (width / 320);
					img_selected.setLayoutParams(params);
					if (isMyAlbumOpen || isMyCollectionOpen) {
						imageUrl = pictures.get(position).getPictureURL();
						// Album and collection previews load a thumbnail. The last four characters
						// are dropped and "_thumbnail.jpg" is appended, so ".../abc.jpg" becomes
						// ".../abc_thumbnail.jpg".
						imageUrl = imageUrl.substring(0, imageUrl.length() - 4) + "_thumbnail.jpg";
						Picasso.with(PrintShopCreateActivity.this).load(imageUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.imageplaceholder)
								.into(img_selected);
						setBottomButton(BottomBar.None);
					} else {
						if (isGalleryOpen) {
							Picasso.with(PrintShopCreateActivity.this).load(_gallerypictures.get(position)).config(Bitmap.Config.RGB_565)
									.placeholder(R.drawable.imageplaceholder).into(img_selected);
							setBottomButton(BottomBar.None);
							// A gallery item is loaded straight from its File, and the early
							// return skips the URL load shared by the other sources below.
							return;
						} else {
							// Only illustrations reach this branch, and they load the full URL
							// without the thumbnail rewrite.
							imageUrl = pictures.get(position).getPictureURL();
						}

						Picasso.with(PrintShopCreateActivity.this).load(imageUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.imageplaceholder)
								.into(img_selected);
						setBottomButton(BottomBar.None);
					}

				} else if (merchantType == Utilities.MerchantType.Mouse_Pad.ordinal()) {

					RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
					// For mouse pads the box shrinks by 10 and 5 scale units and moves 2 units
					// right and 10 units up. At factor 3, a "100" by "60" template becomes 270 by
					// 165 pixels.
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Integer.parseInt(w) * (width / 320) - ((width / 320) * 10),
							Integer.parseInt(h) * (width / 320) - ((width / 320) * 5));
					params.leftMargin = Integer.parseInt(x) * (width / 320) + ((width / 320) * 2);
					params.topMargin = Integer.parseInt(y) * (width / 320) - ((width / 320) * 10);
					img_selected.setLayoutParams(params);

					// Corners are rounded with a dp radius, and the same transformation is applied
					// for every source, gallery items included.
					Transformation transformation = new RoundedTransformationBuilder().borderColor(Color.TRANSPARENT).borderWidthDp(3).cornerRadiusDp(5)
							.oval(false).build();

					if (isMyAlbumOpen || isMyCollectionOpen) {
						imageUrl = pictures.get(position).getPictureURL();
						imageUrl = imageUrl.substring(0, imageUrl.length() - 4) + "_thumbnail.jpg";

						Picasso.with(PrintShopCreateActivity.this).load(imageUrl).transform(transformation).config(Bitmap.Config.RGB_565)
								.placeholder(R.drawable.imageplaceholder).into(img_selected);
						setBottomButton(BottomBar.None);
					} else {
						if (isGalleryOpen) {
							Picasso.with(PrintShopCreateActivity.this).load(_gallerypictures.get(position))
									.config(Bitmap.Config.RGB_565).placeholder(R.drawable.imageplaceholder).into(img_selected);
							setBottomButton(BottomBar.None);
							return;
						} else {
							imageUrl = pictures.get(position).getPictureURL();
						}

						Picasso.with(PrintShopCreateActivity.this).load(imageUrl).transform(transformation).config(Bitmap.Config.RGB_565)
								.placeholder(R.drawable.imageplaceholder).into(img_selected);
						setBottomButton(BottomBar.None);
					}
				} else if (merchantType == Utilities.MerchantType.Mug.ordinal()) {

					RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Integer.parseInt(w) * (width / 320), Integer.parseInt(h)
							* (width / 320));
					params.leftMargin = Integer.parseInt(x) * (width / 320);
					// Mugs keep the full box size but lift it by 10 scale units. For example, y
					// "50" at factor 3 gives 150 - 30 = 120 pixels.
					params.topMargin = Integer.parseInt(y) * (width / 320) - ((width / 320) * 10);
					img_selected.setLayoutParams(params);
					if (isMyAlbumOpen || isMyCollectionOpen) {
						imageUrl = pictures.get(position).getPictureURL();
						imageUrl = imageUrl.substring(0, imageUrl.length() - 4) + "_thumbnail.jpg";

						Picasso.with(PrintShopCreateActivity.this).load(imageUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.imageplaceholder)
								.into(img_selected);
						setBottomButton(BottomBar.None);
					} else {
						if (isGalleryOpen) {
							Picasso.with(PrintShopCreateActivity.this).load(_gallerypictures.get(position)).config(Bitmap.Config.RGB_565)
									.placeholder(R.drawable.imageplaceholder).into(img_selected);
							setBottomButton(BottomBar.None);
							return;

						} else {
							imageUrl = pictures.get(position).getPictureURL();
						}

						Picasso.with(PrintShopCreateActivity.this).load(imageUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.imageplaceholder)
								.into(img_selected);
						setBottomButton(BottomBar.None);
					}
				} else if (merchantType == Utilities.MerchantType.Cushion.ordinal()) {

					RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Integer.parseInt(w) * (width / 320), Integer.parseInt(h)
							* (width / 320));
					params.leftMargin = Integer.parseInt(x) * (width / 320);
					// Cushions use the full box size and are lifted by 12 scale units.
					params.topMargin = Integer.parseInt(y) * (width / 320) - ((width / 320) * 12);
					img_selected.setLayoutParams(params);
					if (isMyAlbumOpen || isMyCollectionOpen) {
						imageUrl = pictures.get(position).getPictureURL();
						imageUrl = imageUrl.substring(0, imageUrl.length() - 4) + "_thumbnail.jpg";

						Picasso.with(PrintShopCreateActivity.this).load(imageUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.imageplaceholder)
								.into(img_selected);
						setBottomButton(BottomBar.None);
					} else {
						if (isGalleryOpen) {
							Picasso.with(PrintShopCreateActivity.this).load(_gallerypictures.get(position)).config(Bitmap.Config.RGB_565)
									.placeholder(R.drawable.imageplaceholder).into(img_selected);
							setBottomButton(BottomBar.None);
							return;

						} else {
							imageUrl = pictures.get(position).getPictureURL();
						}

						Picasso.with(PrintShopCreateActivity.this).load(imageUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.imageplaceholder)
								.into(img_selected);
						setBottomButton(BottomBar.None);
					}
				} else if (merchantType == Utilities.MerchantType.CeramicTile.ordinal()) {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Integer.parseInt(w) * (width / 320), Integer.parseInt(h)
							* (width / 320));
					params.leftMargin = Integer.parseInt(x) * (width / 320);
					// Ceramic tiles are placed the same way as cushions: full size, lifted by 12
					// scale units.
					params.topMargin = Integer.parseInt(y) * (width / 320) - ((width / 320) * 12);
					img_selected.setLayoutParams(params);
					if (isMyAlbumOpen || isMyCollectionOpen) {
						imageUrl = pictures.get(position).getPictureURL();
						imageUrl = imageUrl.substring(0, imageUrl.length() - 4) + "_thumbnail.jpg";

						Picasso.with(PrintShopCreateActivity.this).load(imageUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.imageplaceholder)
								.into(img_selected);
						setBottomButton(BottomBar.None);
					} else {
						if (isGalleryOpen) {
							Picasso.with(PrintShopCreateActivity.this).load(_gallerypictures.get(position)).config(Bitmap.Config.RGB_565)
									.placeholder(R.drawable.imageplaceholder).into(img_selected);
							setBottomButton(BottomBar.None);
							return;

						} else {
							imageUrl = pictures.get(position).getPictureURL();
						}

						Picasso.with(PrintShopCreateActivity.this).load(imageUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.imageplaceholder)
								.into(img_selected);
						setBottomButton(BottomBar.None);
					}
				} else if (merchantType == Utilities.MerchantType.Puzzle.ordinal()) {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Integer.parseInt(w) * (width / 320), Integer.parseInt(h)
							* (width / 320));
					params.leftMargin = Integer.parseInt(x) * (width / 320);
					// Puzzles use the plain scaled box with no offset, matching the box that
					// onCreate copies onto the puzzle pattern.
					params.topMargin = Integer.parseInt(y) * (width / 320);
					img_selected.setLayoutParams(params);
					if (isMyAlbumOpen || isMyCollectionOpen) {
						imageUrl = pictures.get(position).getPictureURL();
						imageUrl = imageUrl.substring(0, imageUrl.length() - 4) + "_thumbnail.jpg";

						Picasso.with(PrintShopCreateActivity.this).load(imageUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.imageplaceholder)
								.into(img_selected);
						setBottomButton(BottomBar.None);
					} else {
						if (isGalleryOpen) {
							Picasso.with(PrintShopCreateActivity.this).load(_gallerypictures.get(position)).config(Bitmap.Config.RGB_565)
									.placeholder(R.drawable.imageplaceholder).into(img_selected);
							setBottomButton(BottomBar.None);
							return;

						} else {
							imageUrl = pictures.get(position).getPictureURL();
						}

						Picasso.with(PrintShopCreateActivity.this).load(imageUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.imageplaceholder)
								.into(img_selected);

						setBottomButton(BottomBar.None);
					}
				} else if (merchantType == Utilities.MerchantType.Phone.ordinal()) {

					RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Integer.parseInt(w) * (width / 320), Integer.parseInt(h)
							* (width / 320));
					params.leftMargin = Integer.parseInt(x) * (width / 320);
					// Phones are lifted by 15 scale units, the largest lift of any type.
					params.topMargin = Integer.parseInt(y) * (width / 320) - ((width / 320) * 15);
					img_selected.setLayoutParams(params);

					// cornerRadius(50) is given in pixels, unlike the dp radius used for mouse
					// pads and in onActivityResult.
					Transformation transformation = new RoundedTransformationBuilder().borderColor(Color.TRANSPARENT).borderWidthDp(3).cornerRadius(50)
							.oval(false).build();

					if (isMyAlbumOpen || isMyCollectionOpen) {

						imageUrl = pictures.get(position).getPictureURL();
						imageUrl = imageUrl.substring(0, imageUrl.length() - 4) + "_thumbnail.jpg";
						Picasso.with(PrintShopCreateActivity.this).load(imageUrl).transform(transformation).config(Bitmap.Config.RGB_565)
								.placeholder(R.drawable.imageplaceholder).into(img_selected);
						setBottomButton(BottomBar.None);
					} else {
						if (isGalleryOpen) {
							Picasso.with(PrintShopCreateActivity.this).load(_gallerypictures.get(position)).transform(transformation)
									.config(Bitmap.Config.RGB_565).placeholder(R.drawable.imageplaceholder).into(img_selected);
							setBottomButton(BottomBar.None);
							return;

						} else {
							imageUrl = pictures.get(position).getPictureURL();

						}

						Picasso.with(PrintShopCreateActivity.this).load(imageUrl).transform(transformation).config(Bitmap.Config.RGB_565)
								.placeholder(R.drawable.imageplaceholder).into(img_selected);
						setBottomButton(BottomBar.None);
					}
				} else if (merchantType == Utilities.MerchantType.Photo4RAND5R.ordinal()) {

					RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Integer.parseInt(w) * (width / 320), Integer.parseInt(h)
							* (width / 320));
					params.leftMargin = Integer.parseInt(x) * (width / 320);
					// 4R and 5R photos use the full box size and are lifted by 12 scale units,
					// like cushions and tiles.
					params.topMargin = Integer.parseInt(y) * (width / 320) - ((width / 320) * 12);
					img_selected.setLayoutParams(params);

					if (isMyAlbumOpen || isMyCollectionOpen) {
						imageUrl = pictures.get(position).getPictureURL();
						imageUrl = imageUrl.substring(0, imageUrl.length() - 4) + "_thumbnail.jpg";

						Picasso.with(PrintShopCreateActivity.this).load(imageUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.imageplaceholder)
								.into(img_selected);
						setBottomButton(BottomBar.None);
					} else {
						if (isGalleryOpen) {
							Picasso.with(PrintShopCreateActivity.this).load(_gallerypictures.get(position)).config(Bitmap.Config.RGB_565)
									.placeholder(R.drawable.imageplaceholder).into(img_selected);
							setBottomButton(BottomBar.None);
							return;

						} else {
							imageUrl = pictures.get(position).getPictureURL();

						}

						Picasso.with(PrintShopCreateActivity.this).load(imageUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.imageplaceholder)
								.into(img_selected);
						setBottomButton(BottomBar.None);
					}
				} else {
					// Any other merchant type keeps whatever layout img_selected already has and
					// only loads the picture.
					if (isMyAlbumOpen || isMyCollectionOpen) {
						imageUrl = pictures.get(position).getPictureURL();
						imageUrl = imageUrl.substring(0, imageUrl.length() - 4) + "_thumbnail.jpg";
						Picasso.with(PrintShopCreateActivity.this).load(imageUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.imageplaceholder)
								.into(img_selected);
						setBottomButton(BottomBar.None);
					} else {
						if (isGalleryOpen) {
							Picasso.with(PrintShopCreateActivity.this).load(_gallerypictures.get(position)).config(Bitmap.Config.RGB_565)
									.placeholder(R.drawable.imageplaceholder).into(img_selected);
							setBottomButton(BottomBar.None);
							return;

						} else {
							imageUrl = pictures.get(position).getPictureURL();
						}

						Picasso.with(PrintShopCreateActivity.this).load(imageUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.imageplaceholder)
								.into(img_selected);
						setBottomButton(BottomBar.None);
					}
				}

			}
		});

		// Starts with the first size and first color. Both calls set their selected flags, so from
		// here on checkout is gated only by _isImageSelected.
		setSize(0);
		setColor(0);

		Title.setText(merchandDetail.getName());
		// Initial price label from the first size and color entry. It uses the same format as the
		// grid handlers, so "12000" points shows as "12,000".
		DecimalFormat formatter = new DecimalFormat("#,###,###");
		String points = formatter.format(Double.parseDouble(merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getPoints()));
		txt_price_and_points
				.setText(points + " CP or MYR " + merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getPrice());

		// For puzzles, a local pattern image is used in place of a template URL. img_template
		// copies img_selected's layout params so the two boxes match, img_selected is drawn at 0.8
		// alpha, and zooming below the fitted size is blocked.
		if (merchantType == Utilities.MerchantType.Puzzle.ordinal()) {
			img_template.setImageResource(R.drawable.puzzlepattern);
			img_selected.setAlpha(0.8f);
			img_template.setLayoutParams(img_selected.getLayoutParams());
			img_selected.setMinZoom(1.0f);
		} else {
			// Other types load the template image of the first size and first color entry. The
			// color grid replaces it when another color is picked.
			Picasso.with(PrintShopCreateActivity.this).load(merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getTemplate_image())
					.config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_template);
		}

		// The adapter wraps the albums list itself, which getlistOfMyAlbums and
		// getlistOfContributedPictures refill in place before calling notifyDataSetChanged.
		albumArrayAdapter = new AlbumsListAdapter(PrintShopCreateActivity.this, albums, PrintShopCreateActivity.this);
		albumsListView.setAdapter(albumArrayAdapter);
		// Tapping an album swaps the list for the picture grid and fetches that album's images.
		albumsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Album selectedAlbum = albums.get(i);
				getAlbumDetails(selectedAlbum);
			}
		});

		// pictures must exist before any panel opens, because getAlbumDetails and getIllustrations
		// call clear() on it.
		pictures = new ArrayList<Picture>();
		setBottomButton(BottomBar.None);
		// A photo handed in through Global.photoToPrint is shown at once and treated as a remote
		// original. The global is cleared so a later launch does not reuse it. All three selection
		// flags are set, so checkout works without any further picks.
		if (Global.photoToPrint != null) {
			String imageUrl = Global.photoToPrint;
			_orignalImageUrl = imageUrl;
			isFromUrl = true;

			Picasso.with(PrintShopCreateActivity.this).load(imageUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.imageplaceholder)
					.into(img_selected);
			Global.photoToPrint = null;
			_isImageSelected = true;
			_isColorSelected = true;
			_isSizeSelected = true;
		}

		// A single tap on the picture reopens the gallery panel, and a double tap opens the image
		// editor on the current original.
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

	}

	/**
	 * Builds the color grid from the color strings of the size at keyPostion, marks position as
	 * selected, and scrolls to it. keyPostion must already point at the wanted size. A size with
	 * no color entries gives an empty grid.
	 */
	public void setColor(int position) {

		ArrayList<String> colors = new ArrayList<>();

		for (int i = 0; i < merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().size(); i++) {
			colors.add(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(i).getColor());
		}

		_isColorSelected = true;
		ColorGridAdapter colorGridAdapter = new ColorGridAdapter(this, colors, position);
		gridViewcolor.setAdapter(colorGridAdapter);
		gridViewcolor.smoothScrollToPosition(position);
	}

	/**
	 * Shows the check mark on the color cell at adapter index. The index is converted to a child
	 * index relative to the first visible cell, so index 7 with first visible 4 reads child 3.
	 * Nothing happens when that cell is scrolled off screen.
	 */
	private void updateView(int index) {
		View v = gridViewcolor.getChildAt(index - gridViewcolor.getFirstVisiblePosition());
		if (v == null)
			return;
		ImageView iw = (ImageView) v.findViewById(R.id.img_small_check);
		iw.setVisibility(View.VISIBLE);

	}

	/**
	 * Builds the size grid from every size key, with position marked as selected. Unlike setColor,
	 * it does not scroll.
	 */
	public void setSize(int position) {
		ArrayList<String> keys = new ArrayList<>();
		for (int i = 0; i < merchandDetail.getSizesWithDetailKey().size(); i++) {
			keys.add(merchandDetail.getSizesWithDetailKey().get(i).getKey());
		}
		_isSizeSelected = true;
		SizeGridAdapter sizeGridAdapter = new SizeGridAdapter(this, keys, position);
		gridViewsize.setAdapter(sizeGridAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_album_detail, menu);
		// Returning false means the inflated menu is not shown.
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
	 * Back first closes any open bottom panel. The activity finishes only when no panel is open.
	 */
	public void onBackPressed() {

		if (isGalleryOpen || isMyCollectionOpen || isMyAlbumOpen || isIllustrationsOpen) {
			setBottomButton(BottomBar.None);
		} else {
			finish();
		}
	}

	TextView Title;

	/**
	 * Plays the click sound before closing the screen.
	 */
	public void goBack(View v) {
		Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
		finish();
	}

	/**
	 * ori_image holds the decoded original and customImageBitMap the snapshot of the preview area.
	 * Both are set only in AsyncTaskLoadImage.onPostExecute.
	 */
	Bitmap customImageBitMap;
	Bitmap ori_image;

	TextView txt_price_and_points;
	LinearLayout ll_color, ll_size, ll_quality;
	LinearLayout llListviewShow, llgridviewShow, llbotbar;
	ImageView img_bottom_1, img_bottom_2, img_bottom_3, img_bottom_4;
	TextView txt_myalbum, txt_mycollection, txt_gallery, txt_illustrations;
	ImageView img_template;
	ListView albumsListView;
	GridView gridViewcolor, gridViewsize, gridviewpictures;
	TextView txt_quantity_count;
	TouchImageView img_selected;
	/**
	 * Static inputs set by the launching screen. merchantType is compared with
	 * Utilities.MerchantType ordinals. merchandDetail needs at least one size key with one color
	 * entry, because onCreate indexes both at 0.
	 */
	public static int merchantType;
	public static MerchandDetail merchandDetail;
	/**
	 * Starts at 1. The minus button never takes it below 1, and the plus button has no upper
	 * bound.
	 */
	int quantity = 1;
	private AlbumsListAdapter albumArrayAdapter;
	/**
	 * Shared by the album and collection loaders, which each clear it before their request. It
	 * stays empty if the request fails.
	 */
	private List<Album> albums = new ArrayList<>();
	public Utilities utility;
	public User currentUser;
	PicturesGridAdapter picturesGridAdapter;
	PictureIllustrationGridAdapter pictureIllustrationGridAdapter;
	PictureGalleryGridAdapter pictureGalleryGridAdapter;
	/**
	 * Holds album images or illustrations, whichever loaded last. The picture grid handler indexes
	 * it by position for every source except the gallery.
	 */
	ArrayList<Picture> pictures;

	/**
	 * Pair of indexes into getSizesWithDetailKey() and that size's getSizesWithDetail(). The
	 * template, price label and checkout all read through this pair.
	 */
	int keyPostion = 0;
	int colorPostion = 0;

	/**
	 * Opening a panel does not reset the others. Callers pass None first, which restores every
	 * icon, greys every label and clears all four flags, so at most one panel stays open. Album
	 * and collection panels show the list container, while gallery and illustrations show the grid
	 * container. Each open starts a fresh load.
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
	 * A tap on the open panel closes it. Otherwise all panels are closed first and then this one
	 * is opened.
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
	 * Side buttons close any bottom panel first, then toggle their own side panel in the same
	 * close-then-open way.
	 */
	public void btnSizeClick(View v) {
		setBottomButton(BottomBar.None);
		if (isSizeOpen) {
			setSideButton(SideBar.None);
		} else {
			setSideButton(SideBar.None);
			setSideButton(SideBar.Size);
		}
	}

	public void btnColorClick(View v) {
		setBottomButton(BottomBar.None);
		if (isColorOpen) {
			setSideButton(SideBar.None);
		} else {
			setSideButton(SideBar.None);
			setSideButton(SideBar.Color);
		}
	}

	public void btnQuantityClick(View v) {
		setBottomButton(BottomBar.None);
		if (isQuantityOpen) {
			setSideButton(SideBar.None);
		} else {
			setSideButton(SideBar.None);
			setSideButton(SideBar.Quantity);
		}
	}

	public void btnQuantityAddClick(View v) {
		// The count label is refreshed on every change because it is only written here and in the
		// minus handler.
		quantity++;
		txt_quantity_count.setText(Integer.toString(quantity));
	}

	public void btnQuantityMinusClick(View v) {
		if (quantity > 1) {
			quantity--;
			txt_quantity_count.setText(Integer.toString(quantity));
		}
	}

	/**
	 * Size and color panels open to width/3.2 (337 pixels on a 1080-pixel screen), quantity opens
	 * to width/2 (540), and None collapses all three to width/12 (90). Opening one panel does not
	 * collapse the others, so callers pass None first.
	 */
	public void setSideButton(SideBar sideBar) {
		if (sideBar == SideBar.Size) {
			ViewGroup.LayoutParams params = ll_size.getLayoutParams();
			params.width = (int) (width / 3.2);
			ll_size.setLayoutParams(params);
			isSizeOpen = true;
			ll_size.bringToFront();
			ll_size.invalidate();
		} else if (sideBar == SideBar.Color) {
			ViewGroup.LayoutParams params = ll_color.getLayoutParams();
			params.width = (int) (width / 3.2);
			ll_color.setLayoutParams(params);
			isColorOpen = true;

			ll_color.bringToFront();
			ll_color.invalidate();

		} else if (sideBar == SideBar.Quantity) {
			ViewGroup.LayoutParams params = ll_quality.getLayoutParams();
			params.width = width / 2;
			ll_quality.setLayoutParams(params);
			isQuantityOpen = true;
			ll_quality.bringToFront();
			ll_quality.invalidate();
		} else {
			ViewGroup.LayoutParams params = ll_size.getLayoutParams();
			params.width = width / 12;
			ll_size.setLayoutParams(params);
			isSizeOpen = false;
			params = ll_color.getLayoutParams();
			params.width = width / 12;
			ll_color.setLayoutParams(params);
			isColorOpen = false;
			params = ll_quality.getLayoutParams();
			params.width = width / 12;
			ll_quality.setLayoutParams(params);
			isQuantityOpen = false;
		}
	}

	public void btnDetailClick(View v) {
		// The detail screen gets the same merchandDetail through a static field, which is set
		// before the activity starts.
		Intent myIntent = new Intent(PrintShopCreateActivity.this, PrintShopItemDetailActivity.class);
		PrintShopItemDetailActivity.merchandDetail = merchandDetail;
		startActivity(myIntent);
	}

	/**
	 * _orignalImageUrl is either a remote URL (isFromUrl true) or a local path (false). The two
	 * must be changed together, since checkout picks its loader from isFromUrl and the editor
	 * parses the same string as a Uri.
	 */
	String _orignalImageUrl = "";
	boolean isFromUrl = false;

	public void btnEditedImage(View v) {
		EditedImage();
	}

	/**
	 * With no picture chosen, the editor opens a transparent PNG from the app's private storage,
	 * but only if that file exists. Otherwise the tap does nothing. When a picture is chosen, the
	 * editor opens the current original.
	 */
	private void EditedImage() {
		if (_orignalImageUrl == null || _orignalImageUrl.equals("")) {
			String imageUrlTransparent = "";
			File file = new File("/data/data/com.garsanor.dropp/app_print/transparentimageforprint.png");
			if (file.exists()) {
				imageUrlTransparent = "/data/data/com.garsanor.dropp/app_print/transparentimageforprint.png";
				imageEditingSetupForTransparet(imageUrlTransparent);
			}
		} else {
			imageEditingSetup();
		}
	}

	/**
	 * Loads the print original off the main thread. Then, on the main thread, it takes a snapshot
	 * of the preview area and passes both images and the current selection to BillingInfoActivity
	 * through its static fields before starting it. The loader shown in onPreExecute is removed on
	 * both the failure and success paths.
	 */
	public class AsyncTaskLoadImage extends AsyncTask<String, String, Bitmap> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (utility == null) {
				utility = new Utilities();
			}
			utility.addLoader(PrintShopCreateActivity.this);

		}

		@Override
		protected Bitmap doInBackground(String... args) {
			// If the download or decode fails, the exception is printed and a null bitmap is
			// returned; onPostExecute then stops the checkout and shows a message.
			Bitmap bitmap = null;
			// Remote originals are fetched with HttpURLConnection and decoded from the stream.
			// closeConnection runs in finally, so both are released even when the decode or the
			// request throws.
			if (isFromUrl) {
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
			} else {
				// Default options decode the local file at full resolution. decodeFile returns
				// null for a missing or undecodable file, which onPostExecute reports as a
				// failure.
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();

				bitmap = BitmapFactory.decodeFile(_orignalImageUrl, bmOptions);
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

			// The snapshot covers the whole custom-image layout, template and picture together. It
			// is copied with createBitmap so it survives after the drawing cache is turned off.
			RelativeLayout rl_custom_image = (RelativeLayout) findViewById(R.id.rl_custom_image);
			rl_custom_image.setDrawingCacheEnabled(true);
			customImageBitMap = Bitmap.createBitmap(rl_custom_image.getDrawingCache());
			rl_custom_image.setDrawingCacheEnabled(false);

			ArrayList<Bitmap> orignal_image = new ArrayList<>();
			orignal_image.add(ori_image);

			ArrayList<Bitmap> ref_image = new ArrayList<>();
			ref_image.add(customImageBitMap);

			Intent myIntent = new Intent(PrintShopCreateActivity.this, BillingInfoActivity.class);
			BillingInfoActivity.merchandDetail = merchandDetail;
			// pk, price, points, color and size all come from the current keyPostion and
			// colorPostion, so they match what the price label shows.
			BillingInfoActivity.pk = merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPk();

			BillingInfoActivity.ref_image = ref_image;
			BillingInfoActivity.orignal_image = orignal_image;
			BillingInfoActivity.name = merchandDetail.getName();
			BillingInfoActivity.quantity = quantity;
			BillingInfoActivity.price = merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPrice();
			BillingInfoActivity.points = merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPoints();
			BillingInfoActivity.color = merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getColor();
			BillingInfoActivity.size = merchandDetail.getSizesWithDetailKey().get(keyPostion).getKey();
			// Marks this as a single-item order. All fields are assigned before startActivity,
			// since the billing screen reads them as statics.
			BillingInfoActivity.isMultipleItems = false;
			BillingInfoActivity.merchandType = -1;
			startActivity(myIntent);
			if (utility != null) {
				utility.removeLoader();
			}
		}
	}

	public void btnCheckOutClick(View v) {

		// Color and size are already marked as selected by onCreate, so in practice this check
		// waits only for a picture.
		if (_isImageSelected && _isColorSelected && _isSizeSelected) {
			new AsyncTaskLoadImage().execute("");
		} else {
			Toast.makeText(getApplicationContext(), "Please select Size, Color and Picture to continue.", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Replaces the albums list with the current user's albums and refreshes the list adapter. A
	 * JSONException stops parsing but keeps the entries already added. When offline, only a
	 * no-internet toast is shown and the list is left as it was.
	 */
	public void getlistOfMyAlbums() {
		if (Global.isConnected()) {

			albums.clear();

			// The false argument keeps the library's default SSL certificate checking, with ports
			// 80 and 443. Cookies saved by earlier requests are sent from the persistent store.
			AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
			PersistentCookieStore myCookieStore = new PersistentCookieStore(PrintShopCreateActivity.this);
			client.setCookieStore(myCookieStore);
			client.setTimeout(Global.TIME_OUT);
			client.get("https://api.printshop.example/v2/album/?user_id=" + currentUser.userId, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					if (utility == null) {
						utility = new Utilities();
					}
					// The loader shown here is removed in onFinish, which the library calls after
					// either success or failure.
					utility.addLoader(PrintShopCreateActivity.this);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
					// called when response HTTP status is "200 OK"

					if (response != null) {

						String sResponse = new String(response);
						try {
							JSONArray mainObject = new JSONArray(sResponse);
							Map<String, Object> jsonMapObject = new WeakHashMap<String, Object>();
							Map<String, Object> jsonMapObject2 = new WeakHashMap<String, Object>();

							for (int i = 0; i < mainObject.length(); i++) {
								JSONObject alums = mainObject.getJSONObject(i);

								Album album = new Album(alums);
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
					// called when response HTTP status is "4XX" (eg.
					// 401, 403, 404)

					if (errorResponse != null) {
						final String sResponse = new String(errorResponse);
					}
					// Failures are sorted by exception class name and message. SSL errors and
					// timeouts give a weak-connection toast, an unknown host gives a no-internet
					// toast, and anything else gives a generic toast. String.valueOf turns a null
					// message into "null", so contains() cannot throw.
					if (e.getClass().getName().equals("javax.net.ssl.SSLException") || e.getClass().getName().equals("java.net.SocketTimeoutException")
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

		} else
			Global.ShowToastNoInternet();
	}

	/**
	 * Same flow as getlistOfMyAlbums, but the request carries no user id, and the results replace
	 * the same albums list shown in the same list view.
	 */
	public void getlistOfContributedPictures() {
		if (Global.isConnected()) {

			albums.clear();

			AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
			PersistentCookieStore myCookieStore = new PersistentCookieStore(PrintShopCreateActivity.this);
			client.setCookieStore(myCookieStore);
			client.setTimeout(Global.TIME_OUT);
			client.get("https://api.printshop.example/v2/album/collection/", new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					if (utility == null) {
						utility = new Utilities();
					}
					utility.addLoader(PrintShopCreateActivity.this);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
					// called when response HTTP status is "200 OK"
					if (response != null) {

						String sResponse = new String(response);
						try {
							JSONArray mainObject = new JSONArray(sResponse);
							Map<String, Object> jsonMapObject = new WeakHashMap<String, Object>();
							Map<String, Object> jsonMapObject2 = new WeakHashMap<String, Object>();

							for (int i = 0; i < mainObject.length(); i++) {
								JSONObject alums = mainObject.getJSONObject(i);

								Album album = new Album(alums);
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
					// called when response HTTP status is "4XX" (eg.
					// 401, 403, 404)

					if (errorResponse != null) {
						final String sResponse = new String(errorResponse);
					}
					if (e.getClass().getName().equals("javax.net.ssl.SSLException") || e.getClass().getName().equals("java.net.SocketTimeoutException")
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

		} else
			Global.ShowToastNoInternet();
	}

	/**
	 * Switches from the album list to the picture grid before the request, then fills pictures
	 * with that album's images. Picked items are treated as remote originals with a thumbnail
	 * preview.
	 */
	public void getAlbumDetails(Album selectedAlbum) {

		llListviewShow.setVisibility(View.INVISIBLE);
		llgridviewShow.setVisibility(View.VISIBLE);
		if (Global.isConnected()) {

			pictures.clear();

			AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
			PersistentCookieStore myCookieStore = new PersistentCookieStore(PrintShopCreateActivity.this);
			client.setCookieStore(myCookieStore);
			client.setTimeout(Global.TIME_OUT);
			client.get("https://api.printshop.example/v2/album/" + selectedAlbum.getAlbumPK() + "/images", new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					if (utility == null) {
						utility = new Utilities();
					}
					utility.addLoader(PrintShopCreateActivity.this);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
					// called when response HTTP status is "200 OK"
					if (response != null) {

						String sResponse = new String(response);
						try {

							// JSONTokener peeks at the first value, so only an array response is
							// parsed. Any other response leaves pictures empty and the grid
							// untouched.
							Object json = new JSONTokener(sResponse).nextValue();
							if (json instanceof JSONArray) {
								JSONArray mainObject = new JSONArray(sResponse);

								Map<String, Object> jsonMapObject = new HashMap<>();
								for (int i = 0; i < mainObject.length(); i++) {
									JSONObject alums = mainObject.getJSONObject(i);

									Map<String, Object> albumObj = new HashMap<>();
									// Every field is copied as a string into albumObj, which is
									// why likes is parsed back with Integer.parseInt. "_id",
									// "url", "date_created", "likes" and "caption" must each be
									// present, since toString is called on every lookup.
									Iterator iter = alums.keys();

									while (iter.hasNext()) {
										String oKey = (String) iter.next();
										String v = alums.getString(oKey);
										albumObj.put(oKey, v);
									}
									Picture picture = new Picture();

									picture.setPictureId(albumObj.get("_id").toString());
									picture.setPictureURL(albumObj.get("url").toString());
									picture.setDateCreated(albumObj.get("date_created").toString());

									picture.setNumberOfLikes(Integer.parseInt(albumObj.get("likes").toString()));
									picture.setPictureCaption(albumObj.get("caption").toString());
									// Any is_liked text other than "false" counts as liked, and a
									// missing key counts as not liked.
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

									// user must be a nested JSON object with name, avatar_url and
									// pk. Its values are copied as strings the same way as the
									// outer fields.
									JSONObject userObject = (JSONObject) alums.get("user");
									Map<String, Object> userObj = new HashMap<>();
									Iterator ite = userObject.keys();

									while (ite.hasNext()) {
										String key = (String) ite.next();
										String v = userObject.getString(key);
										userObj.put(key, v);
									}

									picture.setPictureUserName(userObj.get("name").toString());
									picture.setPictureAvatarURL(userObj.get("avatar_url").toString());
									picture.setPictureUserPK(userObj.get("pk").toString());

									pictures.add(picture);

								}
								// An empty album hides the grid. Otherwise a new
								// PicturesGridAdapter is bound to the freshly filled list.
								if (pictures.size() > 0) {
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
					// called when response HTTP status is "4XX" (eg.
					// 401, 403, 404)

					if (errorResponse != null) {
						final String sResponse = new String(errorResponse);
					}
					if (e.getClass().getName().equals("javax.net.ssl.SSLException") || e.getClass().getName().equals("java.net.SocketTimeoutException")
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

		} else
			Global.ShowToastNoInternet();
	}

	/**
	 * Same request-and-parse flow as getAlbumDetails, but only each item's url is kept. A picked
	 * illustration therefore loads its full URL with no thumbnail rewrite.
	 */
	public void getIllustrations() {
		llListviewShow.setVisibility(View.INVISIBLE);
		llgridviewShow.setVisibility(View.VISIBLE);
		if (Global.isConnected()) {

			pictures.clear();

			AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
			PersistentCookieStore myCookieStore = new PersistentCookieStore(PrintShopCreateActivity.this);
			client.setCookieStore(myCookieStore);
			client.setTimeout(Global.TIME_OUT);
			client.get("https://api.printshop.example/v2/merchandise/illustrations/", new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					if (utility == null) {
						utility = new Utilities();
					}
					utility.addLoader(PrintShopCreateActivity.this);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
					if (response != null) {

						String sResponse = new String(response);
						try {

							Object json = new JSONTokener(sResponse).nextValue();
							if (json instanceof JSONArray) {
								JSONArray mainObject = new JSONArray(sResponse);

								Map<String, Object> jsonMapObject = new HashMap<>();
								for (int i = 0; i < mainObject.length(); i++) {
									JSONObject alums = mainObject.getJSONObject(i);

									Map<String, Object> albumObj = new HashMap<>();
									Iterator iter = alums.keys();

									while (iter.hasNext()) {
										String oKey = (String) iter.next();
										String v = alums.getString(oKey);
										albumObj.put(oKey, v);
									}
									Picture picture = new Picture();

									picture.setPictureURL(albumObj.get("url").toString());
									pictures.add(picture);

								}
								if (pictures.size() > 0) {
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
					// called when response HTTP status is "4XX" (eg.
					// 401, 403, 404)

					if (errorResponse != null) {
						final String sResponse = new String(errorResponse);
					}
					if (e.getClass().getName().equals("javax.net.ssl.SSLException") || e.getClass().getName().equals("java.net.SocketTimeoutException")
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

		} else
			Global.ShowToastNoInternet();
	}

	/**
	 * Bottom-panel flags, set and cleared only by setBottomButton. The picture grid handler also
	 * reads them to tell which source list a tapped position belongs to.
	 */
	boolean isMyAlbumOpen = false;
	boolean isMyCollectionOpen = false;
	boolean isGalleryOpen = false;
	boolean isIllustrationsOpen = false;
	/**
	 * Filled from the display metrics in onCreate. width must be set before setSelectImage or
	 * setSideButton runs, since both scale from it.
	 */
	int height = 0;
	int width = 0;

	/**
	 * A new adapter is built on every load, so the grid always reflects the current pictures list.
	 */
	private void setGridViewPictures() {

		picturesGridAdapter = new PicturesGridAdapter(this, pictures, gridviewpictures);
		gridviewpictures.setAdapter(picturesGridAdapter);
		picturesGridAdapter.notifyDataSetChanged();
	}

	private void setGridViewIllustrations() {

		pictureIllustrationGridAdapter = new PictureIllustrationGridAdapter(this, pictures, gridviewpictures);
		gridviewpictures.setAdapter(pictureIllustrationGridAdapter);
		pictureIllustrationGridAdapter.notifyDataSetChanged();
	}

	/**
	 * Local image files for the gallery panel. The picture grid handler indexes into it only while
	 * isGalleryOpen is true.
	 */
	List<File> _gallerypictures = new ArrayList<>();

	/**
	 * Loads every image path from the media store and reverses the order the provider returned.
	 * When the list is empty, the grid keeps whatever adapter it had before.
	 */
	private void getGalleryPictures() {
		_gallerypictures = getAllShownImagesPath();
		Collections.reverse(_gallerypictures);

		if (_gallerypictures.size() > 0) {
			PrintGalleryAdapter pictureGalleryGridAdapter1 = new PrintGalleryAdapter(this, _gallerypictures, gridviewpictures);
			gridviewpictures.setAdapter(pictureGalleryGridAdapter1);
			pictureGalleryGridAdapter1.notifyDataSetChanged();
		}

	}

	/**
	 * Reads the file-path column of every external image. Paths containing the app's own files
	 * directory are left out, so images the app stored itself do not appear in the gallery.
	 */
	public ArrayList<File> getAllShownImagesPath() {
		ArrayList<File> listOfAllImages = new ArrayList<File>();
		Uri uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		String[] projection = { MediaStore.MediaColumns.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		// getColumnIndexOrThrow throws instead of returning -1 when the column is absent. The
		// cursor is closed after the loop.
		int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
		while (cursor.moveToNext()) {
			String absolutePathOfImage = cursor.getString(column_index_data);
			// Skip the app's own stored files
			if (!absolutePathOfImage.contains("/data/data/com.garsanor.dropp/files/")) {
				listOfAllImages.add(new File(absolutePathOfImage));
			}
		}
		cursor.close();
		return listOfAllImages;
	}

	/**
	 * Walks parentDir recursively and collects files ending in ".png", ".jpg" or ".jpeg". The
	 * suffix test is case-sensitive, and parentDir must be a readable directory, because the
	 * listFiles result is iterated directly.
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

	/**
	 * Checkout requires all three flags. setColor and setSize set the first two, while a grid
	 * pick, the editor result or Global.photoToPrint sets the image flag.
	 */
	boolean _isColorSelected = false;
	boolean _isSizeSelected = false;
	boolean _isImageSelected = false;

	/**
	 * Places img_selected for the merchant type using the first size and color entry, with the
	 * same offsets as the picture grid handler. Types not listed keep the layout from XML.
	 */
	public void setSelectImage() {
		final String w = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getWidth();
		final String h = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getHeight();
		final String x = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getX();
		final String y = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getY();

		final float scale = getResources().getDisplayMetrics().density;
		// pixels is 120 dp in screen pixels, for example 240 at density 2.0.
		int pixels = (int) (120 * scale);
		int height1 = (height * 25) + pixels;
		// Template dimensions are scaled from a 320-wide layout to the screen width
		if (merchantType == Utilities.MerchantType.T_Shirt.ordinal()) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Integer.parseInt(w) * (width / 320), Integer.parseInt(h)
					* (width / 320));
			params.leftMargin = Integer.parseInt(x) * (width / 320);
			params.topMargin = Integer.parseInt(y) * (width / 320);
			img_selected.setLayoutParams(params);

		} else if (merchantType == Utilities.MerchantType.Mouse_Pad.ordinal()) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Integer.parseInt(w) * (width / 320) - ((width / 320) * 10),
					Integer.parseInt(h) * (width / 320) - ((width / 320) * 5));
			params.leftMargin = Integer.parseInt(x) * (width / 320) + ((width / 320) * 2);
			params.topMargin = Integer.parseInt(y) * (width / 320) - ((width / 320) * 10);
			img_selected.setLayoutParams(params);
		} else if (merchantType == Utilities.MerchantType.Mug.ordinal()) {

			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Integer.parseInt(w) * (width / 320), Integer.parseInt(h)
					* (width / 320));
			params.leftMargin = Integer.parseInt(x) * (width / 320);
			params.topMargin = Integer.parseInt(y) * (width / 320) - ((width / 320) * 10);
			img_selected.setLayoutParams(params);
		} else if (merchantType == Utilities.MerchantType.Cushion.ordinal()) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Integer.parseInt(w) * (width / 320), Integer.parseInt(h)
					* (width / 320));
			params.leftMargin = Integer.parseInt(x) * (width / 320);
			params.topMargin = Integer.parseInt(y) * (width / 320) - ((width / 320) * 12);
			img_selected.setLayoutParams(params);
		} else if (merchantType == Utilities.MerchantType.CeramicTile.ordinal()) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Integer.parseInt(w) * (width / 320), Integer.parseInt(h)
					* (width / 320));
			params.leftMargin = Integer.parseInt(x) * (width / 320);
			params.topMargin = Integer.parseInt(y) * (width / 320) - ((width / 320) * 12);
			img_selected.setLayoutParams(params);
		} else if (merchantType == Utilities.MerchantType.Puzzle.ordinal()) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Integer.parseInt(w) * (width / 320), Integer.parseInt(h)
					* (width / 320));
			params.leftMargin = Integer.parseInt(x) * (width / 320);
			params.topMargin = Integer.parseInt(y) * (width / 320);
			img_selected.setLayoutParams(params);
		} else if (merchantType == Utilities.MerchantType.Phone.ordinal()) {

			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Integer.parseInt(w) * (width / 320), Integer.parseInt(h)
					* (width / 320));
			params.leftMargin = Integer.parseInt(x) * (width / 320);
			params.topMargin = Integer.parseInt(y) * (width / 320) - ((width / 320) * 15);
			img_selected.setLayoutParams(params);
		} else if (merchantType == Utilities.MerchantType.Photo4RAND5R.ordinal()) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Integer.parseInt(w) * (width / 320), Integer.parseInt(h)
					* (width / 320));
			params.leftMargin = Integer.parseInt(x) * (width / 320);
			params.topMargin = Integer.parseInt(y) * (width / 320) - ((width / 320) * 12);
			img_selected.setLayoutParams(params);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Opens the image editor on the current original. The output goes to a random file name in the
	 * app's files directory, as PNG when the path contains ".png" and JPEG otherwise. The output
	 * is capped at 5 megapixels with quality 90.
	 */
	private void imageEditingSetup() {
		Uri imageUri = Uri.parse(_orignalImageUrl);
		Bitmap.CompressFormat extention = Bitmap.CompressFormat.JPEG;
		String ext = ".jpg";
		if (_orignalImageUrl.contains(".png")) {
			extention = Bitmap.CompressFormat.PNG;
			ext = ".png";
		}

		// A random UUID gives every edit its own file, so earlier edits are not overwritten.
		String pic_name = java.util.UUID.randomUUID().toString();

		Intent imageEditorIntent = new AdobeImageIntent.Builder(this).setData(imageUri)
				.withOutput(Uri.parse("file://" + this.getFilesDir() + "/" + pic_name + ext))
				.withOutputFormat(extention).withOutputSize(MegaPixels.Mp5).withOutputQuality(90).build();
		startActivityForResult(imageEditorIntent, 1);
	}

	/**
	 * Same editor setup as imageEditingSetup, with PNG output always used, starting from the
	 * transparent file.
	 */
	private void imageEditingSetupForTransparet(String imageUrlTransparent) {
		Uri imageUri = Uri.parse(imageUrlTransparent);
		String pic_name = java.util.UUID.randomUUID().toString();
		Intent imageEditorIntent = new AdobeImageIntent.Builder(this).setData(imageUri)
				.withOutput(Uri.parse("file://" + this.getFilesDir() + "/" + pic_name + ".png")).withOutputFormat(Bitmap.CompressFormat.PNG)
				.withOutputSize(MegaPixels.Mp5).withOutputQuality(90).build();
		startActivityForResult(imageEditorIntent, 1);
	}

	/**
	 * Only a successful editor result with request code 1 is handled. The edited file becomes the
	 * new local original, so checkout decodes it from disk instead of downloading.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {

		case 1:

			final Uri editedImageUri = data.getData();
			Transformation transformation = new RoundedTransformationBuilder().borderColor(Color.TRANSPARENT).borderWidthDp(3).cornerRadiusDp(5).oval(false)
					.build();

			// The edited image is shown with the same rounded-corner transformation as the mouse
			// pad preview, whatever the merchant type.
			Picasso.with(PrintShopCreateActivity.this).load(new File(editedImageUri.getPath())).transform(transformation).config(Bitmap.Config.RGB_565)
					.placeholder(R.drawable.imageplaceholder).into(img_selected);
			// isFromUrl and _orignalImageUrl are updated together, so AsyncTaskLoadImage takes the
			// file-decoding path for the edited picture.
			_isImageSelected = true;
			isFromUrl = false;
			_orignalImageUrl = editedImageUri.getPath();
			break;
		}

	}
}
