/*
 * Shows one photo in a zoomable view, sends it to an image editor and keeps the edited result for
 * a print order. onCreate loads the image named by the static _orignalImageUrl into img1.
 * btnEditedImage starts the editor with request code 1, using either that image or a transparent
 * placeholder file. onActivityResult then points _orignalImageUrl at the edited file, marks an
 * image as chosen and reloads img1. btnDoneClick accepts the choice only after that, decodes the
 * photo or photos on a background task and snapshots the on-screen layout into customImageBitMap.
 */
package com.garsanor.dropp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adobe.creativesdk.aviary.AdobeImageIntent;
import com.adobe.creativesdk.aviary.internal.headless.utils.MegaPixels;
import com.garsanor.dropp.Model.MultipleImage;
import com.garsanor.dropp.Model.User;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.ortiz.touch.TouchImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

public class PrintShopPhotoBookEditedActivity extends BaseActivity {
/**
 * Chooses between the _multipleImage list and the single _orignalImageUrl in btnDoneClick,
 * imageEditingSetup and AsyncTaskLoadImage; being public static, it is shared by every instance
 * and keeps its value after this screen closes.
 */
public static boolean isMultiple = false;	
/**
 * Path or URL of the current image, where an empty string means none is chosen; it is static, so
 * other classes can set it, and onActivityResult replaces it with the edited file's path.
 */
public static  String _orignalImageUrl = "";
ArrayList<MultipleImage> _multipleImage = new ArrayList<>();
/**
 * Tells AsyncTaskLoadImage whether to download _orignalImageUrl over HTTP or decode it as a local
 * file.
 */
boolean isFromUrl = false;

Bitmap ori_image;
Bitmap customImageBitMap;
/**
 * Gates btnDoneClick: in single mode it only becomes true when an edit comes back; in multiple
 * mode it is recomputed on every Done tap.
 */
boolean _isImageSelected = false;
TouchImageView img1;
RelativeLayout rl_single_photos;

	
	
	
	public Utilities utility ;
	public User currentUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photobook_edit);
		utility =  new Utilities();
		currentUser = User.getUser(this);
		
		img1 = (TouchImageView) findViewById(R.id.img1);
		// A minimum zoom of 0.5 lets the user shrink the photo to half its fitted size, and the
		// later layout snapshot records whatever framing is left on screen.
		img1.setMinZoom(0.5f);

		rl_single_photos = (RelativeLayout)findViewById(R.id.rl_single_photos);
		
		
			// Picasso decodes off the main thread and shows the placeholder until it finishes;
			// RGB_565 stores 2 bytes per pixel instead of 4, so a 1000x1000 photo takes about 2 MB
			// rather than 4 MB.
			Picasso.with(this).load(_orignalImageUrl)
			.config(Bitmap.Config.RGB_565).placeholder(R.drawable.imageplaceholder)
			.into(img1);
		
		

	}

	@Override
	public void onResume() {
		super.onResume();
		
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_album_detail, menu);
		// Returning false keeps the inflated menu from being displayed.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// Returning true consumes the click; every other id falls through to the superclass.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back only finishes this screen; the static image fields keep their values.
		finish();
	}

	public void goBack(View v) {
		Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
		finish();
	}
	
	
	public void btnEditedImage(View v)
	{
		// With a chosen image the editor opens on it; otherwise it opens on the transparent
		// placeholder.
		if(_orignalImageUrl!=null && !_orignalImageUrl.equals("")){
			imageEditingSetup();
		}else{
			// No image chosen yet: edit the transparent placeholder image instead
			File file = new File("/data/data/com.garsanor.dropp/app_print/transparentimageforprint.png");
			// If the placeholder file does not exist, the tap does nothing.
			if(file.exists()){
			String imageUrlTransparent = "/data/data/com.garsanor.dropp/app_print/transparentimageforprint.png";
			imageEditingSetupForTransparet(imageUrlTransparent);
			}
		}
	}
	
	public void btnDoneClick(View v)
	{
		// In multiple mode, one entry with a non-empty photo path is enough to count as selected;
		// e.g. paths "", "a.jpg" give true.
		if (isMultiple) {
			_isImageSelected = false;
			for (MultipleImage imgs : _multipleImage) {
				if (!imgs.getPhotoPath().equals("")) {
					_isImageSelected = true;
				} 
			}

			if (_isImageSelected) {
				new AsyncTaskLoadMultiImage().execute("");
			} else {
				Toast.makeText(getApplicationContext(),
						"Please select photo to continue.",
						Toast.LENGTH_LONG).show();
			}

		}else{
			if (_isImageSelected) {
				new AsyncTaskLoadImage().execute("");
			} else {
				Toast.makeText(getApplicationContext(),
						"Please select photo to continue.",
						Toast.LENGTH_LONG).show();
			}
		}
	}
	
	
	/**
	 * Decodes every entry of _multipleImage in order on a background thread, downloading URL
	 * entries and reading the others from disk, then snapshots the multiple-photo layout.
	 */
	public class AsyncTaskLoadMultiImage extends
			AsyncTask<String, String, ArrayList<Bitmap>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (utility == null) {
				utility = new Utilities();
			}
			// The loader is shown here on the UI thread and removed in onPostExecute once the work
			// ends.
			utility.addLoader(PrintShopPhotoBookEditedActivity.this);
		}

		@Override
		protected ArrayList<Bitmap> doInBackground(String... params) {
			URL url;
			Bitmap bitmap;
			ArrayList<Bitmap> bitmaps = new ArrayList<>();

			for (MultipleImage multipleImage : _multipleImage) {

				if (multipleImage.getIsUrl()) {
					HttpURLConnection connection = null;
					InputStream input = null;
					try {
						url = new URL(multipleImage.getPhotoPath());
						connection = (HttpURLConnection) url
								.openConnection();
						connection.setDoInput(true);
						connection.connect();

						input = connection.getInputStream();
						bitmap = BitmapFactory.decodeStream(input);

						// A download that throws is caught below and adds nothing, so the result
						// can hold fewer bitmaps than _multipleImage has entries.
						bitmaps.add(bitmap);

					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						// The finally block closes the stream and connection after success and
						// after failure alike.
						Utilities.closeConnection(input, connection);
					}

				} else {
					BitmapFactory.Options bmOptions = new BitmapFactory.Options();
					bitmap = BitmapFactory.decodeFile(
							multipleImage.getPhotoPath(), bmOptions);
					// decodeFile returns null for a missing or undecodable file, and that null is
					// added as is.
					bitmaps.add(bitmap);
				}

			}
			return bitmaps;
		}

		@Override
		protected void onPostExecute(ArrayList<Bitmap> bitmap) {
			RelativeLayout rl_custom_image = (RelativeLayout) findViewById(R.id.rl_multiple_photos);
			rl_custom_image.setDrawingCacheEnabled(true);
			// The cache is copied with createBitmap because disabling the drawing cache on the
			// next line discards it.
			customImageBitMap = Bitmap.createBitmap(rl_custom_image
					.getDrawingCache());
			rl_custom_image.setDrawingCacheEnabled(false);
			ArrayList<Bitmap> orignal_image = new ArrayList<>(bitmap);
			ArrayList<Bitmap> ref_image = new ArrayList<>();
			
			ref_image.add(customImageBitMap);
			if (utility != null)
				utility.removeLoader();
		}

	}
	
	/**
	 * Single-photo counterpart: decodes _orignalImageUrl from the network or from disk, then
	 * snapshots the visible layout.
	 */
	public class AsyncTaskLoadImage extends AsyncTask<String, String, Bitmap> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (utility == null) {
				utility = new Utilities();
			}
			utility.addLoader(PrintShopPhotoBookEditedActivity.this);
		}

		@Override
		protected Bitmap doInBackground(String... params) {

			URL url;
			Bitmap bitmap = null;

			if (isFromUrl) {
				HttpURLConnection connection = null;
				InputStream input = null;
				try {
					url = new URL(_orignalImageUrl);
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

			} else {
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				// Returns null if the path cannot be decoded, which onPostExecute reports to the
				// user.
				bitmap = BitmapFactory.decodeFile(_orignalImageUrl, bmOptions);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			ori_image = bitmap;
			// On a failed load the user is told, the loader is removed and the snapshot is
			// skipped, while ori_image is left null.
			if (bitmap == null) {
				Toast.makeText(getApplicationContext(),
						"Could not load the photo.",
						Toast.LENGTH_LONG).show();
				if (utility != null)
					utility.removeLoader();
				return;
			}

			// The snapshot is taken from whichever layout the current mode displays.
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
			ArrayList<Bitmap> orignal_image = new ArrayList<>();
			orignal_image.add(ori_image);
			ArrayList<Bitmap> ref_image = new ArrayList<>();
			
			ref_image.add(customImageBitMap);
			if (utility != null)
				utility.removeLoader();
		}

	}

	

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Multiple mode edits only the first entry, when there is one, and that entry replaces
	 * _orignalImageUrl.
	 */
	private void imageEditingSetup() {
		if (isMultiple && !_multipleImage.isEmpty()) {
			MultipleImage multipleImage = _multipleImage.get(0);
			_orignalImageUrl = multipleImage.getPhotoPath();
		}
		// Reached in multiple mode when the list is empty and no single image was set.
		if (_orignalImageUrl.equals("")) {
			Global.ShowToast("Select photo for editing");
		} else {
			Uri imageUri = Uri.parse(_orignalImageUrl);
			Bitmap.CompressFormat extention = Bitmap.CompressFormat.JPEG;
			String ext = ".jpg";

			// The format is picked by substring, so "/x/pic.png" gives PNG with ".png", while
			// "/x/pic.jpeg" keeps JPEG with ".jpg".
			if (_orignalImageUrl.contains(".png")) {
				extention = Bitmap.CompressFormat.PNG;
				ext = ".png";
			}

			// A random UUID name makes each edit write a new file in the app's files directory,
			// e.g. files/<uuid>.jpg, capped at 5 megapixels with quality 90.
			String pic_name = UUID.randomUUID().toString();
			Intent imageEditorIntent = new AdobeImageIntent.Builder(this)
					.setData(imageUri)
					.withOutput(
							Uri.parse("file://" + getFilesDir() + "/" + pic_name
									+ ext)).withOutputFormat(extention)
					.withOutputSize(MegaPixels.Mp5).withOutputQuality(90)
					.build();
			// Request code 1 is the case onActivityResult handles.
			startActivityForResult(imageEditorIntent, 1);
		}
	}

	/**
	 * Same editor launch as imageEditingSetup, but always PNG, since JPEG cannot hold the
	 * placeholder's transparency.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed edits leave the current image and selection untouched.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				Uri editedImageUri = data.getData();
				RoundedTransformationBuilder builder = new RoundedTransformationBuilder();
				builder.borderColor(Color.TRANSPARENT)
						.borderWidthDp(3)
						.cornerRadiusDp(5)
						.oval(false)
						.build();
				// From here on, Done and later edits use the edited local file, so isFromUrl is
				// cleared.
				_isImageSelected = true;
				isFromUrl = false;
				_orignalImageUrl = editedImageUri.getPath();
				
					Picasso
							.with(this)
							.load(new File(editedImageUri.getPath()))
							.config(Bitmap.Config.RGB_565).placeholder(R.drawable.imageplaceholder).into(img1);
				
				break;
			default:
				break;
			}
		}
	}

}
