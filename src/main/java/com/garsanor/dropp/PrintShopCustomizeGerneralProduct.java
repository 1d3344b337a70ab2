/*
 * Runs the product customization screen. The user picks a size and a color of the current
 * merchandise, places a picture from their own albums, the shared collection, the device gallery
 * or the illustration sets onto the product template, can open it in an image editor, sets a
 * quantity and checks out. onCreate loads the MerchandDetail, sizes the picture frame over the
 * template from the first variant's dimensions and wires up the grids and panels. The bottom
 * panels are switched by setBottomButton, which sets the open flags that also steer
 * setPictureOnTemplate and the scroll paging. Checkout decodes the full picture off the UI thread,
 * snapshots the composed view and hands everything to BillingInfoActivity through its static
 * fields.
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
import android.widget.AbsListView;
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
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.lucasr.twowayview.TwoWayView;

/**
 * State lives in fields that click handlers, HTTP callbacks and the checkout task all read and
 * write. Apart from AsyncTaskLoadImage.doInBackground and the flask strip thread, they run on the
 * UI thread.
 */
public class PrintShopCustomizeGerneralProduct extends BaseActivity {

    /**
     * Ordinal of Utilities.MerchantType, read from the MerchandDetail in onCreate. The template,
     * zoom and frame-layout branches compare it against those ordinals, so the enum order has to
     * match the stored type values.
     */
    public static int merchantType;
	/**
	 * Loaded in onCreate and passed on by static assignment to PrintShopItemDetailActivity and
	 * BillingInfoActivity. Its size list is indexed by keyPostion, and each size's variant list by
	 * colorPostion.
	 */
	public static MerchandDetail merchandDetail;
	TextView txt_price, Title;
    TextView txt_points;
	public Utilities utility;
	Button btnCheckout;
	/**
	 * Movable, zoomable preview of the chosen picture. Its layout params are the printable frame
	 * over the template.
	 */
	TouchImageView img_selected;
	ImageView img_bottom_1, img_bottom_2, img_bottom_3, img_bottom_4, img_template;
	/**
	 * Horizontal strips for size keys, color variants and illustrations. Only one of them is
	 * visible at a time, chosen by the tab buttons.
	 */
	TwoWayView gridview_size, gridview_color, gridview_illistration;
	TextView txt_myalbum, txt_mycollection, txt_gallery, txt_illustrations;
	LinearLayout llbotbar, llListviewShow,  llgridviewShow;
	Button btn_size, btn_color,btn_gallary,btn_illustration;

	PictureGalleryGridAdapter pictureGalleryGridAdapter;
	PictureIllustrationGridAdapter pictureIllustrationGridAdapter;

	/**
	 * Wraps the albums list itself, so album fetches clear and refill that list and then call
	 * notifyDataSetChanged on this adapter.
	 */
	private AlbumsListAdapter albumArrayAdapter;
	PicturesGridAdapter picturesGridAdapter;
	ListView albumsListView; 
	GridView gridviewpictures;

    /**
     * Full-resolution picture decoded at checkout and sent on as the original image.
     */
    Bitmap ori_image;
	/**
	 * Snapshot of the composed template-and-picture layout, sent on as the reference image.
	 */
	Bitmap customImageBitMap;

	RelativeLayout rl_quantity;
	TextView txt_quantity_count;

	/**
	 * Item count sent to checkout. The minus button never takes it below 1.
	 */
	int quantity = 1;
	/**
	 * keyPostion selects the size entry and colorPostion the variant within it. Price, points,
	 * template image and the checkout pk all read this pair, so keyPostion has to be set before
	 * anything that lists its variants.
	 */
	int keyPostion = 0, colorPostion=0;

	/**
	 * Shared list behind the album, collection and illustration grids. onCreate assigns it before
	 * the first setBottomButton call. Album and illustration fetches clear it, and paging appends
	 * to it.
	 */
	ArrayList<Picture> pictures;
	/**
	 * Kept apart from pictures, so refilling a bottom panel never empties the illustration strip.
	 */
	ArrayList<Picture> illustrationPictures = new ArrayList<Picture>();
	public User currentUser;
	

	Album selectedAlbum;
	/**
	 * Set by setBottomButton when a panel opens and cleared only by its None branch.
	 * setPictureOnTemplate reads them to decide where a clicked position points.
	 */
	boolean isMyAlbumOpen = false, isMyCollectionOpen = false, isGalleryOpen = false,isIllustrationsOpen = false;

	public enum BottomBar {
		None,
		MyAlbum,
		MyCollection,
		Gallery,
		Illustrations
	}
	/**
	 * Screen size in pixels, filled from the display metrics in onCreate.
	 */
	int height = 0;
	int width = 0;
	private List<Album> albums = new ArrayList<Album>();
	/**
	 * Local image files shown in the gallery grid, in the order the grid displays them, so a grid
	 * position indexes this list directly.
	 */
	List<File> _gallerypictures = new ArrayList<>();
	/**
	 * Source of the chosen picture. It is an http URL when isFromUrl is true and a local file path
	 * otherwise, and the checkout task and the editor both read it.
	 */
	String _orignalImageUrl = "";
	boolean isFromUrl = false;

    /**
     * These three flags gate btnNextClick and btnCheckOutClick. Size and color are set by setSize
     * and setColor in onCreate, so in practice the image flag decides.
     */
    boolean _isColorSelected = false;
    boolean _isSizeSelected = false;
    boolean _isImageSelected = false;
    /**
     * fSize is the page size sent as the limit, fIndex the skip offset, and isLoading blocks a
     * second page request while one is pending.
     */
    int fSize = 20;
    int fIndex = 0;
    boolean isLoading = false;
    /**
     * Three equal vertical slices of the chosen picture, filled by divideImages for the sport
     * flask.
     */
    ArrayList<Bitmap> bitmapIn3Part = new ArrayList<>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customize_print_shop_general);

		utility = new Utilities();

		// currentUser supplies the user id for the album list request.
		currentUser = User.getUser(this);

        // Every later lookup into sizes and variants assumes this detail has at least one size
        // with one variant.
        merchandDetail = MerchandDetail.getMerchandDetail(this);

        merchantType = merchandDetail.getMerchantType();

		// The screen size is stored before setSelectImage runs further down, which reads height.
		final DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		height = displaymetrics.heightPixels;
		width = displaymetrics.widthPixels;

		//load the gridview
		gridview_size = (TwoWayView) findViewById(R.id.gridview_size);
		gridview_color = (TwoWayView) findViewById(R.id.gridview_color);
		gridview_illistration=(TwoWayView) findViewById(R.id.gridview_illistration);
		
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
		txt_gallery = (TextView) findViewById(R.id.txt_gallery);
        txt_illustrations=(TextView)findViewById(R.id.txt_illustrations);


		txt_quantity_count = (TextView) findViewById(R.id.txt_quantity_count);

		img_bottom_1 = (ImageView) findViewById(R.id.img_bottom_1);
		img_bottom_2 = (ImageView) findViewById(R.id.img_bottom_2);
		img_bottom_3 = (ImageView) findViewById(R.id.img_bottom_3);
		img_bottom_4 = (ImageView) findViewById(R.id.img_bottom_4);
		img_template = (ImageView) findViewById(R.id.img_template);
		img_selected = (TouchImageView) findViewById(R.id.img_selected);
        // Lets the user shrink the picture to half of its fitted size inside the frame.
        img_selected.setMinZoom(0.5f);
		llListviewShow = (LinearLayout) findViewById(R.id.llListviewShow);
		llgridviewShow = (LinearLayout) findViewById(R.id.llgridviewShow);
		llbotbar = (LinearLayout) findViewById(R.id.llbotbar);
		

		albumsListView = (ListView) findViewById(R.id.albumsListView);
		gridviewpictures = (GridView) findViewById(R.id.gridviewpictures);
		

		// setSize highlights the key, and keyPostion is stored before setColor(0) because setColor
		// lists the variants of keyPostion. The color then resets to the first variant, and the
		// labels show that pair's unit price.
		gridview_size.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    setSize(position);
				keyPostion = position;
				setColor(0);
				colorPostion = 0;
				// The pattern groups thousands and shows no decimals. Points "2500" become
				// "2,500", and "1234.6" rounds to "1,235".
				DecimalFormat formatter = new DecimalFormat("#,###,###");
                String points = formatter.format(Double.parseDouble(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPoints()));
                txt_price.setText("MYR"+merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPrice());
                txt_points.setText(points+"pts");
			}
		});
		
		// Picking a variant reloads its template image. RGB_565 uses two bytes per pixel and has
		// no alpha channel.
		gridview_color.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setColor(position);
				colorPostion = position;

                Picasso.with(PrintShopCustomizeGerneralProduct.this).load(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getTemplate_image()).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_template);

                DecimalFormat formatter = new DecimalFormat("#,###,###");
                String points = formatter.format(Double.parseDouble(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPoints()));
                txt_price.setText("MYR"+merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPrice());
                txt_points.setText(points+"pts");
			}
		});

		// Infinite scroll for the picture grid. A page is requested once the last item is visible.
		gridviewpictures.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
								 int totalItemCount) {

				if (isGalleryOpen) {
					//Load gallery
					if (firstVisibleItem + visibleItemCount == totalItemCount
							&& totalItemCount != 0)
					{
						if(isLoading)
							return;
						// Paging starts only when at least one full page of 20 is held.
						if(PrintShopCustomizeGerneralProduct.this.pictures.size() >=20)
						{
							isLoading = true;
							fIndex = fIndex +fSize;
						}


					}
				} else if (isMyAlbumOpen) {
					//Load myalbum
					if (firstVisibleItem + visibleItemCount == totalItemCount
							&& totalItemCount != 0)
					{
						// Repeated onScroll calls at the bottom return here until the pending page
						// arrives.
						if(isLoading)
							return;
						if(PrintShopCustomizeGerneralProduct.this.pictures.size() >=20)
						{
							// Advances the offset by one page, so 0 becomes 20, and requests that
							// page. loadMyAlbumImages clears isLoading only when the page is not
							// empty, so an empty page stops further requests until setBottomButton
							// resets the flag.
							isLoading = true;
							fIndex = fIndex +fSize;
							loadMyAlbumImages(selectedAlbum);
						}
					}
				} else if (isMyCollectionOpen) {
					//Load Collection
					if (firstVisibleItem + visibleItemCount == totalItemCount
							&& totalItemCount != 0)
					{
						if(isLoading)
							return;
						if(PrintShopCustomizeGerneralProduct.this.pictures.size() >=20)
						{
							isLoading = true;
							fIndex = fIndex +fSize;
							// The collection panel also lists albums, so its pictures page through
							// the album the user tapped.
							loadMyAlbumImages(selectedAlbum);
						}
					}
				}
			}
		});
		
		merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getWidth();
		merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getHeight();
		
		merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getX();
		merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getY();
		
		float density = getResources().getDisplayMetrics().density;

		// Needs merchantType, which is set above. It places the frame before any picture is
		// chosen.
		setSelectImage();


		//init size and color grid view

		gridviewpictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
               // The position is resolved against the list of whichever panel is open.
               setPictureOnTemplate(position);
			}


		});

		// Highlights the first size and first color and marks both as chosen.
		setSize(0);
		setColor(0);
		
		gridview_illistration.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
               // The strip keeps its own list, which is placed through the shared one.
               ArrayList<Picture> shownPictures = pictures;
               pictures = illustrationPictures;
               setPictureOnTemplate(position);
               // Restoring the reference keeps later album fetches and paging writing to the list
               // the grid adapter was built on.
               pictures = shownPictures;
			}


		});
		
		//set price total price
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        // Starting labels show the first size's first variant.
        String points = formatter.format(Double.parseDouble(merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getPoints()));
        txt_price.setText("MYR"+merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getPrice());
        txt_points.setText(points+"pts");

        // A product named "puzzle" starts on its second size, which needs at least two sizes to
        // exist.
        if(merchandDetail.getName().toLowerCase().equals("puzzle")){
            keyPostion = 1;
            setSize(1);
            setColor(0);
            points = formatter.format(Double.parseDouble(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(0).getPoints()));
            txt_price.setText("MYR"+merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(0).getPrice());
            txt_points.setText(points+"pts");
        }

		// The puzzle uses a bundled pattern instead of the server template. The template copies
		// the frame's layout params so both fill the same rectangle, and the picture is drawn at
		// 80% opacity.
		if(merchantType == Utilities.MerchantType.Puzzle.ordinal()){
            img_template.setImageResource(R.drawable.puzzlepattern);
            img_selected.setAlpha(0.80f);
            img_template.setLayoutParams(img_selected.getLayoutParams());
        }
        else if(merchantType == Utilities.MerchantType.GlassClock.ordinal()){
            // The glass clock uses a bundled face and caps zoom between 0.5 and 0.9 of the fitted
            // size.
            img_template.setImageResource(R.drawable.clocktimertemplate);
            img_selected.setAlpha(0.90f);
            img_template.setLayoutParams(img_selected.getLayoutParams());
            img_selected.setMinZoom(0.5f);
            img_selected.setMaxZoom(0.9f);
        }
        else
        {
            // The other types show the server template of the first variant, with a placeholder
            // while it downloads.
            Picasso.with(PrintShopCustomizeGerneralProduct.this).load(merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getTemplate_image()).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_template);
        }

		/*************** set listeners ************************/
		albumArrayAdapter = new AlbumsListAdapter(this, albums,this);
		albumsListView.setAdapter(albumArrayAdapter);
		albumsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped album is kept so paging can request its later pages.
				selectedAlbum = albums.get(position);
				getAlbumDetails(selectedAlbum);
			}
		});

		// Must be created before the panels below, because they clear and fill
		// this list.
		pictures = new ArrayList<Picture>();
		
		
		// Starts with all panels closed and the bottom bar gone.
		setBottomButton(BottomBar.None);

        // A picture handed over from another screen is shown from its URL and counts as chosen.
        // The global is cleared so it is used only once.
        if(Global.photoToPrint!=null){
            _orignalImageUrl = Global.photoToPrint;
            isFromUrl = true;
            Picasso.with(this).load(_orignalImageUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.new_placeholder_printshop).into(img_selected);
            Global.photoToPrint = null;
            _isImageSelected = true;
            _isColorSelected = true;
            _isSizeSelected = true;
        }
		// Shows the illustration strip and starts its fetch. The view argument is not read.
		btnIllustrationClick(null);

        // A single tap opens the gallery panel, and a double tap opens the editor on the current
        // picture.
        img_selected.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener(){

            public boolean onSingleTapConfirmed(MotionEvent e){
                setBottomButton(BottomBar.None);
                setBottomButton(BottomBar.Gallery);
                return false;
            }

            public boolean onDoubleTap(MotionEvent e){
                EditedImage();
                return false;
            }

            public boolean onDoubleTapEvent(MotionEvent e){
                return false;
            }

        });

    }

    /**
     * Fills bitmapIn3Part with three equal-width slices of the picture at imgUrl, read as a URL or
     * a file path depending on isFromUrl. The list is cleared first, so a failed decode leaves it
     * empty.
     */
    private void divideImages(boolean isFromUrl , String imgUrl){
        bitmapIn3Part.clear();
        Bitmap b = null;

        if(isFromUrl)
        {
            // This branch does network I/O on the calling thread, so callers with a URL run it on
            // a worker thread.
            HttpURLConnection connection = null;
            InputStream input = null;
            try{
                URL url = new URL(imgUrl);
                connection = (HttpURLConnection)url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                input = connection.getInputStream();
                b = BitmapFactory.decodeStream(input);
            } catch(MalformedURLException e){
                e.printStackTrace();
            } catch (IOException e){
                e.printStackTrace();
            } finally {
                // Runs after both success and failure, so the stream and connection are closed
                // either way.
                Utilities.closeConnection(input, connection);
            }
        }
        else{
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // Decodes at half width and half height: a 4000x3000 file becomes 2000x1500, a quarter
            // of the pixels.
            bmOptions.inSampleSize = 2;
            b = BitmapFactory.decodeFile(imgUrl, bmOptions);
        }
        if(b == null)
            return;
        int width = b.getWidth();
        int height = b.getHeight();

        // Integer division sets the slice width. A 1000 px wide image gives 333 px slices starting
        // at 0, 333 and 666, so the last pixel column is not in any slice.
        int pixelByCol = width/3;
        int pixelByRow = height/1;

        // One row, three columns: each slice is the full height and a third of the width.
        for(int i = 0 ; i<1; i++){
            for(int j = 0; j<3; j++){
                int startx = pixelByCol*j;
                int starty = pixelByRow*i;
                Bitmap b1 = Bitmap.createBitmap(b, startx, starty,pixelByCol,pixelByRow );
                bitmapIn3Part.add(b1);
            }
        }

    }

    /**
     * Rebuilds the color strip from the variants of the current keyPostion, with position
     * highlighted and scrolled into view. keyPostion must already point at the intended size.
     */
    public void setColor(int position){
        final ArrayList<String> colors = new ArrayList<String>();
        for(int i =0; i<merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().size();i++){
            colors.add(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(i).getColor());
        }
        _isColorSelected = true;
        // The adapter swap goes through runOnUiThread, so any caller thread ends with the strip
        // changed on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ColorGridAdapter colorGridAdapter = new ColorGridAdapter(PrintShopCustomizeGerneralProduct.this,colors,position);
                gridview_color.setAdapter(colorGridAdapter);
                gridview_color.smoothScrollToPosition(position);
            }

        });
    }

    /**
     * Lists every size key and highlights position. It does not change keyPostion; callers set
     * that themselves.
     */
    public void setSize(int position){
        final ArrayList<String> keys = new ArrayList<String>();
        for(int i =0; i<merchandDetail.getSizesWithDetailKey().size();i++){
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
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_album_detail, menu);
		// Returning false keeps the inflated menu from being shown.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed(){
		// Back closes an open panel first, then the quantity panel, which brings the checkout
		// button back, and only then leaves the screen.
		if(isGalleryOpen||isMyCollectionOpen||isMyAlbumOpen||isIllustrationsOpen){
			setBottomButton(BottomBar.None);
		}else {
		if(rl_quantity.getVisibility() == View.VISIBLE){
			rl_quantity.setVisibility(View.GONE);
				btnCheckout.setVisibility(View.VISIBLE);
		}
		else{
				finish();
			}
		}
	}

	/*************************************************** Top bar button Methods *****************************************************/

	public void goBack(View v) {
		// Same three-step order as onBackPressed, with a click sound first.
		Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);

		if(isGalleryOpen||isMyCollectionOpen||isMyAlbumOpen||isIllustrationsOpen){
			setBottomButton(BottomBar.None);
		}else {
		if(rl_quantity.getVisibility() == View.VISIBLE){
			rl_quantity.setVisibility(View.GONE);
				btnCheckout.setVisibility(View.VISIBLE);
		}
		else{
			finish();
			}
        }
	}

	public void backtoCustomize(View v) {
		// Hides the quantity panel and shows the checkout button again. When the panel is already
		// hidden it does nothing.
		if(rl_quantity.getVisibility() == View.VISIBLE){
			rl_quantity.setVisibility(View.GONE);
			btnCheckout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Opens one panel or, with None, closes them all. The open branches set only their own flag
	 * and visuals, so callers pass None first to clear the others.
	 */
	public void setBottomButton(BottomBar bottomBar) {
		

		if (bottomBar == BottomBar.MyAlbum) {
			// A new panel starts paging from offset 0 with no request pending.
			fIndex = 0;
			isLoading = false;
			img_bottom_1.setBackgroundResource(R.drawable.myalbum_click);
            txt_myalbum.setTextColor(Color.parseColor("#0F75BC"));
			isMyAlbumOpen = true;
			llListviewShow.setVisibility(View.VISIBLE);
			llgridviewShow.setVisibility(View.INVISIBLE);
			llbotbar.setVisibility(View.VISIBLE);
			// Raises the list layer above the template views and redraws it.
			llListviewShow.bringToFront();
			llListviewShow.invalidate();
			// Fills the album list from the server. Tapping an album then loads its pictures into
			// the grid.
			getlistOfMyAlbums();
			
		} else if (bottomBar == BottomBar.MyCollection) {
			fIndex = 0;
			isLoading = false;
			img_bottom_2.setBackgroundResource(R.drawable.mycollection_click);
            txt_mycollection.setTextColor(Color.parseColor("#0F75BC"));
			isMyCollectionOpen = true;
			llListviewShow.setVisibility(View.VISIBLE);
			llgridviewShow.setVisibility(View.INVISIBLE);
			llbotbar.setVisibility(View.VISIBLE);
			llListviewShow.bringToFront();
			llListviewShow.invalidate();
			// The collection reuses the album list and its click handler, which fills the grid
			// with the chosen album.
			getlistOfContributedPictures();
			
		} else if (bottomBar == BottomBar.Gallery) {
			fIndex = 0;
			isLoading = false;
			img_bottom_3.setBackgroundResource(R.drawable.gallery_click);
			txt_gallery.setTextColor(Color.parseColor("#0F75BC"));
			isGalleryOpen = true;
			llListviewShow.setVisibility(View.INVISIBLE);
			llgridviewShow.setVisibility(View.VISIBLE);
			gridviewpictures.setVisibility(View.VISIBLE);
			llbotbar.setVisibility(View.VISIBLE);
			llgridviewShow.bringToFront();
			llgridviewShow.invalidate();
			// Lists device images synchronously through the media store before the grid is filled.
			getGalleryPictures();
		} else if(bottomBar == BottomBar.Illustrations){
			// Unlike the other panels, this one leaves fIndex and isLoading as they were.
			img_bottom_4.setBackgroundResource(R.drawable.gorilla_click);
			txt_illustrations.setTextColor(Color.parseColor("#0F75BC"));
			isIllustrationsOpen = true;
			llListviewShow.setVisibility(View.INVISIBLE);
			llgridviewShow.setVisibility(View.VISIBLE);
			llbotbar.setVisibility(View.VISIBLE);
			llgridviewShow.bringToFront();
			llgridviewShow.invalidate();
			getIllustrations();
		}else {
			// Restores the idle icons and grey labels, clears every open flag, hides both layers
			// and removes the bottom bar.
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
			llbotbar.setVisibility(View.GONE);

			txt_myalbum.setTextColor(Color.parseColor("#AA808080"));
			txt_mycollection.setTextColor(Color.parseColor("#AA808080"));
			txt_gallery.setTextColor(Color.parseColor("#AA808080"));
            txt_illustrations.setTextColor(Color.parseColor("#AA808080"));

		}
	}

	public void btnMyAlbumClick(View v) {
		// Toggles the panel. Opening it goes through None first so only this flag stays set.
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

	 public void btnIllustrationsClick(View v){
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

	/*************************************************** Bottom Layout button Methods *****************************************************/

	public void btnOpenPhotoClick(View v) {
		// Always reopens the gallery, even if it is already open, because None runs first.
		setBottomButton(BottomBar.None);
		setBottomButton(BottomBar.Gallery);

	}
	public void btnIllustrationClick(View v){
		// Switches the strip area to illustrations, greys the other tabs, and refetches the
		// illustration list on every call.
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
     * Shows the size strip, highlights its tab and closes any open panel.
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
        
        
	/**
	 * Shows the color strip, highlights its tab and closes any open panel.
	 */
	public void btnColorClick(View v) {
		gridview_size.setVisibility(View.INVISIBLE);
		gridview_color.setVisibility(View.VISIBLE);
		gridview_illistration.setVisibility(View.INVISIBLE);
		btn_size.setTextColor(getApplication().getResources().getColor(R.color.gray_text));
		btn_color.setTextColor(getApplication().getResources().getColor(R.color.black));
		btn_gallary.setTextColor(getApplication().getResources().getColor(R.color.gray_text));
		btn_illustration.setTextColor(getApplication().getResources().getColor(R.color.gray_text));

		
		setBottomButton(BottomBar.None);

	}

	public void btnNextClick(View v) {

		Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        // With a picture, size and color chosen, the quantity panel replaces the checkout button;
        // otherwise a toast names what is needed.
        if(_isImageSelected && _isColorSelected && _isSizeSelected){
            rl_quantity.setVisibility(View.VISIBLE);
            btnCheckout.setVisibility(View.INVISIBLE);
        }else{
            Toast.makeText(getApplicationContext(), "Please select Size, Color and Picture to continue.", Toast.LENGTH_LONG).show();
        }
	}

	public void btnQuantityClick(View v) {

		// Opening the quantity controls closes any bottom panel.
		setBottomButton(BottomBar.None);

	}

	/**
	 * Totals scale with quantity. Points are parsed as a double and grouped: "1500" x 3 shows
	 * "4,500pts". The price is multiplied as a decimal and keeps its own scale: "35" x 3 shows
	 * "MYR105", and "35.00" x 3 shows "MYR105.00".
	 */
	public void btnQuantityAddClick(View v) {
		quantity++;
		txt_quantity_count.setText(Integer.toString(quantity));
		DecimalFormat formatter = new DecimalFormat("#,###,###");
		String points = formatter.format((Double.parseDouble(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(
                colorPostion).getPoints()) * quantity));
		// The price string becomes a BigDecimal, so the product is exact and keeps the string's
		// scale.
		BigDecimal price = new BigDecimal(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(
				colorPostion).getPrice()).multiply(BigDecimal.valueOf(quantity));
		txt_price.setText("MYR" + price);
		txt_points.setText(points + "pts");
	}

	public void btnQuantityMinusClick(View v) {
		// At quantity 1 the press does nothing, so the count and totals never go below one item.
		if (quantity > 1) {
			quantity--;
			txt_quantity_count.setText(Integer.toString(quantity));
			DecimalFormat formatter = new DecimalFormat("#,###,###");
			String points = formatter.format((Double.parseDouble(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(
                    colorPostion).getPoints()) * quantity));
			BigDecimal price = new BigDecimal(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(
					colorPostion).getPrice()).multiply(BigDecimal.valueOf(quantity));
			txt_price.setText("MYR" + price);
			txt_points.setText(points + "pts");
		}
	}
	
	public void btnDetailClick(View v){
		// Hands the product to the detail screen through its static field before starting it.
		Intent myIntent = new Intent(this,PrintShopItemDetailActivity.class);
		PrintShopItemDetailActivity.merchandDetail = merchandDetail;
		startActivity(myIntent);
		
	}

    public void btnEditedImage(View v){
        EditedImage();
    }

    private void EditedImage(){

        // With no picture chosen, the editor opens a transparent PNG from the app's private print
        // folder if that file exists; without it, nothing happens.
        if(_orignalImageUrl == null || _orignalImageUrl.equals(""))
        {
            File file = new File("/data/data/com.garsanor.dropp/app_print/transparentimageforprint.png");

            if(file.exists()){
                String imageUrlTransparent = "/data/data/com.garsanor.dropp/app_print/transparentimageforprint.png";
                imageEditingSetupForTransparet(imageUrlTransparent);
            }
            return;
        }
        // A picture is chosen, so the editor opens it with its format kept.
        imageEditingSetup();
    }

	public void btnCheckOutClick(View v) {

        if(_isImageSelected && _isColorSelected && _isSizeSelected){
            // Checkout loads the chosen picture on a background thread. The string argument is not
            // read.
            new AsyncTaskLoadImage().execute("");
        }else{
            Toast.makeText(getApplicationContext(), "Please select Size, Color and Picture to continue.", Toast.LENGTH_LONG).show();
        }
	}

	/*************************************************** Server methods *****************************************************/
	public void getlistOfMyAlbums() {
		// Clears albums only when online, so offline the list keeps its old entries.
		if (Global.isConnected()) {
			albums.clear();
			AsyncHttpClient client = new AsyncHttpClient();
			// A persistent cookie store sends the saved session cookies with the request.
			PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
			client.setCookieStore(myCookieStore);
			client.setTimeout(Global.TIME_OUT);
			client.get("https://api.printapp.example/v2/album/?user_id=" + currentUser.userId, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					// called before request is started
					if (utility == null)
						utility = new Utilities();
					// Shows the loader when the request starts; onFinish removes it after success
					// or failure.
					utility.addLoader(PrintShopCustomizeGerneralProduct.this);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
					if (response != null) {
						String sResponse = new String(response);
						try {
							// Each array element becomes an Album. A parse error stops the loop
							// but keeps the albums already added, and the adapter is notified
							// after the catch either way.
							JSONArray mainObject = new JSONArray(sResponse);
							for (int idx = 0; idx < mainObject.length(); idx++) {
								JSONObject albumObject;

								albumObject = mainObject.getJSONObject(idx);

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
					// called when the request fails

					if (errorResponse != null) {
						String sResponse = new String(errorResponse);
					}
					// SSL errors, socket timeouts and messages containing "timed out" count as a
					// weak connection. A message naming UnknownHostException counts as no
					// connection, and anything else gets a generic retry toast. String.valueOf
					// turns a null message into "null", so these checks never throw.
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
					// called when request is finished
					if (utility != null)
						utility.removeLoader();
				}
			});

		} else {
			Global.ShowToastNoInternet();
		}

	}

	/**
	 * Appends one page of the selected album's pictures, starting at fIndex with fSize items, to
	 * the shared list. It calls notifyDataSetChanged on picturesGridAdapter, so getAlbumDetails
	 * must have built that adapter first.
	 */
	public void loadMyAlbumImages(Album selectedAlbum){
		albumsListView.setVisibility(View.INVISIBLE);
		gridviewpictures.setVisibility(View.VISIBLE);

		if (Global.isConnected()) {
			AsyncHttpClient client = new AsyncHttpClient();
			PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
			client.setCookieStore(myCookieStore);
			client.setTimeout(Global.TIME_OUT);
			// skip and limit come from the paging fields: the second page asks for skip 20 and
			// limit 20.
			client.get("https://api.printapp.example/v2/album/" + selectedAlbum.getAlbumPK()+"/images?skip="+fIndex+"&limit="+fSize, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					// called before request is started
					if (utility == null)
						utility = new Utilities();
					utility.addLoader(PrintShopCustomizeGerneralProduct.this);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
					if (response != null) {
						String sResponse = new String(response);
						try {
							// The first JSON token decides the shape. Only an array is read, and
							// an object response adds nothing.
							Object json = new JSONTokener(sResponse).nextValue();
							if (json instanceof JSONObject) {

							} else if (json instanceof JSONArray) {
								JSONArray mainObject = new JSONArray(sResponse);
								Map<String, Object> albumObj = new HashMap<String, Object>();
								for (int idx = 0; idx < mainObject.length(); idx++) {
									JSONObject albumObject = mainObject.getJSONObject(idx);
									albumObj = new HashMap<String, Object>();
									// Copies each field into a map with getString, which turns
									// numbers into text; likes is parsed back, so "12" becomes 12.
									Iterator iter = albumObject.keys();

									while (iter.hasNext()) {
										String oKey = (String) iter.next();
										String value = albumObject.getString(oKey);
										albumObj.put(oKey,value);
									}

									Picture picture = new Picture();
									picture.setPictureId(albumObj.get("_id").toString());
									picture.setPictureURL(albumObj.get("url").toString());
									picture.setDateCreated(albumObj.get("date_created").toString());
									picture.setNumberOfLikes(Integer.parseInt(albumObj.get("likes").toString()));
									picture.setPictureCaption(albumObj.get("caption").toString());

									// is_liked is false when absent or exactly "false"; any other
									// value counts as liked.
									if(albumObj.containsKey("is_liked")) {
										String isLiked = albumObj.get("is_liked").toString();
										if (isLiked.equals("false")) {
											picture.setLiked(false);
										} else {
											picture.setLiked(true);
										}
									}
									else
									{
										picture.setLiked(false);
									}

									// The uploader's name, avatar and pk come from the nested user
									// object.
									JSONObject userObject =  (JSONObject) albumObject.get("user");
									Map<String, Object> userObj = new HashMap<String, Object>();
									Iterator ite = userObject.keys();

									while (ite.hasNext()) {
										String key = (String) ite.next();
										String value = userObject.getString(key);
										userObj.put(key,value);
									}

									picture.setPictureUserName(userObj.get("name").toString());
									picture.setPictureAvatarURL(userObj.get("avatar_url").toString());
									picture.setPictureUserPK(userObj.get("pk").toString());

									// Appended, not replacing, so earlier pages stay in the grid.
									pictures.add(picture);
								}
								// The existing adapter is refreshed in place. An empty result
								// hides the grid.
								if(pictures.size()>0){
									gridviewpictures.setVisibility(View.VISIBLE);
									picturesGridAdapter.notifyDataSetChanged();
								}
								else{
									gridviewpictures.setVisibility(View.GONE);
								}
								// A non-empty page re-enables paging, while an empty page leaves
								// isLoading set so scrolling stops requesting.
								if(mainObject.length()>0)
									isLoading = false;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
					// called when the request fails

					if (errorResponse != null) {
						String sResponse = new String(errorResponse);
					}
					if (e.getClass().getName().equals("javax.net.ssl.SSLException") || e.getClass().getName().equals("java.net.SocketTimeoutException")|| String.valueOf(e.getLocalizedMessage()).contains("timed out")) {
						Global.ShowToastWeakInternet();
					} else if (String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException")) {
						Global.ShowToastNoInternet();
					} else {
						Global.ShowToast("Oops, Please try again");
					}

				}

				@Override
				public void onFinish() {

					if (utility != null)
						utility.removeLoader();

				}
			});

		} else {
			Global.ShowToastNoInternet();
		}
	}

	/**
	 * Fetches the shared collection as a list of albums into the same albums list and adapter as
	 * My Album.
	 */
	public void getlistOfContributedPictures() {
		if (Global.isConnected()) {
			albums.clear();
			AsyncHttpClient client = new AsyncHttpClient();
			PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
			client.setCookieStore(myCookieStore);
			client.setTimeout(Global.TIME_OUT);
			client.get("https://api.printapp.example/v2/album/collection/", new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					// called before request is started
					if (utility == null)
						utility = new Utilities();
					utility.addLoader(PrintShopCustomizeGerneralProduct.this);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
					if (response != null) {
						String sResponse = new String(response);
						try {
							// Parsing matches getlistOfMyAlbums: a parse error keeps the albums
							// added so far, and the list is refreshed.
							JSONArray mainObject = new JSONArray(sResponse);
							for (int idx = 0; idx < mainObject.length(); idx++) {
								JSONObject albumObject;

								albumObject = mainObject.getJSONObject(idx);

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
					// called when the request fails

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
					// called when request is finished
					utility.removeLoader();
				}
			});

		} else {
			Global.ShowToastNoInternet();
		}

	}

	/**
	 * Switches to the picture grid and loads the tapped album's pictures into the shared list,
	 * replacing its contents, then builds a fresh grid adapter.
	 */
	public void getAlbumDetails(Album selectedAlbum) {
		llListviewShow.setVisibility(View.INVISIBLE);
		llgridviewShow.setVisibility(View.VISIBLE);
		if (Global.isConnected()) {
			// Cleared before the request, so the grid never mixes two albums.
			pictures.clear();
			AsyncHttpClient client = new AsyncHttpClient();
			PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
			client.setCookieStore(myCookieStore);
			client.setTimeout(Global.TIME_OUT);
			client.get("https://api.printapp.example/v2/album/" + selectedAlbum.getAlbumPK()+"/images", new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					// called before request is started
					if (utility == null)
						utility = new Utilities();
					utility.addLoader(PrintShopCustomizeGerneralProduct.this);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
					if (response != null) {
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
									Iterator iter = albumObject.keys();
									
									while (iter.hasNext()) {
										String oKey = (String) iter.next();
										String value = albumObject.getString(oKey);
										albumObj.put(oKey,value);
									}
									
									Picture picture = new Picture();
										// Each image object is read as in loadMyAlbumImages: id,
										// URL, creation date, like count, caption and liked state.
										picture.setPictureId(albumObj.get("_id").toString());
										picture.setPictureURL(albumObj.get("url").toString());
									picture.setDateCreated(albumObj.get("date_created").toString());
									picture.setNumberOfLikes(Integer.parseInt(albumObj.get("likes").toString()));
										picture.setPictureCaption(albumObj.get("caption").toString());

                                    if(albumObj.containsKey("is_liked")) {
                                        String isLiked = albumObj.get("is_liked").toString();
                                        if (isLiked.equals("false")) {
                                            picture.setLiked(false);
                                        } else {
                                            picture.setLiked(true);
                                        }
                                    }
                                    else
                                    {
                                        picture.setLiked(false);
                                    }

                                    JSONObject userObject =  (JSONObject) albumObject.get("user");
									Map<String, Object> userObj = new HashMap<String, Object>();
									Iterator ite = userObject.keys();

									while (ite.hasNext()) {
										String key = (String) ite.next();
										String value = userObject.getString(key);
										userObj.put(key,value);
									}
									
									picture.setPictureUserName(userObj.get("name").toString());
									picture.setPictureAvatarURL(userObj.get("avatar_url").toString());
									picture.setPictureUserPK(userObj.get("pk").toString());
									
									pictures.add(picture);
								}
								// A new adapter is built on the refilled list, which
								// loadMyAlbumImages later refreshes when pages are appended.
								if(pictures.size()>0){
									gridviewpictures.setVisibility(View.VISIBLE);
									setGridViewPictures();
								}
								else{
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
					// called when the request fails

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
					// called when request is finished
					utility.removeLoader();
				}
			});

		} else {
			Global.ShowToastNoInternet();
		}
	}
	
	/**
	 * Fills the shared picture list with illustrations and shows them in the main grid with the
	 * illustration adapter.
	 */
	public void getIllustrations(){
		llListviewShow.setVisibility(View.INVISIBLE);
		llgridviewShow.setVisibility(View.VISIBLE);
		
		if (Global.isConnected()) {
			// Replaces whatever album pictures the shared list held.
			pictures.clear();
			AsyncHttpClient client = new AsyncHttpClient();
			PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
			client.setCookieStore(myCookieStore);
			client.setTimeout(Global.TIME_OUT);
			client.get("https://api.printapp.example/v2/merchandise/illustrations/", new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					// called before request is started
					if (utility == null)
						utility = new Utilities();
					utility.addLoader(PrintShopCustomizeGerneralProduct.this);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
					if (response != null) {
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
									Iterator iter = albumObject.keys();
									
									while (iter.hasNext()) {
										String oKey = (String) iter.next();
										String value = albumObject.getString(oKey);
										albumObj.put(oKey,value);
									}
									
									Picture picture = new Picture();
									// Only the URL is set on each illustration Picture.
									picture.setPictureURL(albumObj.get("url").toString());									
									pictures.add(picture);
								}
								if(pictures.size()>0){
									gridviewpictures.setVisibility(View.VISIBLE);
									// Swapping the adapter here means the album paging adapter is
									// no longer attached to the grid.
									gridviewpictures.setAdapter(new PictureIllustrationGridAdapter(PrintShopCustomizeGerneralProduct.this, pictures, null));
								}
								else{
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
					// called when the request fails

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
					// called when request is finished
					utility.removeLoader();
				}
			});

		} else {
			Global.ShowToastNoInternet();
		}
		
	}

    /************************* load all the grid view of pictures *****************/

	private void setGridViewPictures(){
		
		// Binds the grid to the shared pictures list. loadMyAlbumImages refreshes this adapter
		// after appending.
		picturesGridAdapter = new PicturesGridAdapter(PrintShopCustomizeGerneralProduct.this, pictures,gridviewpictures);
		gridviewpictures.setAdapter(picturesGridAdapter);
		picturesGridAdapter.notifyDataSetChanged();		

	}

    /************************* load all the gridview twowayView of pictures *****************/
	public void getIllustrationForTowWay(){
		
		if (Global.isConnected()) {
			// Only this strip's list is cleared, so an open album panel keeps its pictures.
			illustrationPictures.clear();
			AsyncHttpClient client = new AsyncHttpClient();
			PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
			client.setCookieStore(myCookieStore);
			client.setTimeout(Global.TIME_OUT);
			client.get("https://api.printapp.example/v2/merchandise/illustrations/", new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
					if (response != null) {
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
									Iterator iter = albumObject.keys();
									
									while (iter.hasNext()) {
										String oKey = (String) iter.next();
										String value = albumObject.getString(oKey);
										albumObj.put(oKey,value);
									}
									
									Picture picture = new Picture();
									picture.setPictureURL(albumObj.get("url").toString());									
									illustrationPictures.add(picture);
								}
								// The strip adapter is set only when something arrived, so an
								// empty reply leaves the previous strip in place.
								if(illustrationPictures.size()>0){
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
					// called when the request fails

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
				}
			});

		} else {
			Global.ShowToastNoInternet();
		}
		
	}

    private void setGridViewIllustrations(){
		
		// The strip's adapter is bound to illustrationPictures, the list its click handler swaps
		// in.
		pictureIllustrationGridAdapter = new PictureIllustrationGridAdapter(PrintShopCustomizeGerneralProduct.this, illustrationPictures,null);
		gridview_illistration.setAdapter(pictureIllustrationGridAdapter);
		pictureIllustrationGridAdapter.notifyDataSetChanged();		

	}

    /************************* load all the gallery pictures *****************************/

	public class CustomComparator implements Comparator<String> {
		@Override
		public int compare(String o1, String o2) {
			String[] splited = o1.split("\\s+");

			Integer count1 = 0;
			if (splited.length > 0) {
				count1 = Integer.parseInt(splited[0]);
			}
			splited = o2.split("\\s+");
			Integer count2 = 0;
			if (splited.length > 0) {
				count2 = Integer.parseInt(splited[0]);
			}

			return count1.compareTo(count2);
		}
	}

	/**
	 * Lists device images, reverses the media store's order and binds them to the grid. The
	 * adapter changes only when images were found.
	 */
	private void getGalleryPictures(){
		
		_gallerypictures = getAllShownImagesPath();
		
		Collections.reverse(this._gallerypictures);

		if(_gallerypictures.size()>0){
			PrintGalleryAdapter pictureGalleryGridAdapter = new PrintGalleryAdapter(PrintShopCustomizeGerneralProduct.this, _gallerypictures,gridviewpictures);
			gridviewpictures.setAdapter(pictureGalleryGridAdapter);
			pictureGalleryGridAdapter.notifyDataSetChanged();
		}
		

	}
	  public ArrayList<File> getAllShownImagesPath() {
		    // Reads only the file path column of the external images table.
		    Uri uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		    String[] projection = { MediaStore.Images.Media.DATA};
		    Cursor cursor = getContentResolver().query(uri, projection, null,null, null);  
		    ArrayList<File> listOfAllImages = new ArrayList<File>();
		    int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		    while (cursor.moveToNext()) {
		      String absolutePathOfImage = cursor.getString(column_index_data);
		      // Skips files under the app's own files directory, which is where the editor writes
		      // its output.
		      if(!absolutePathOfImage.contains("/data/data/com.garsanor.dropp/files/"))
		      {
		    	  listOfAllImages.add(new File(absolutePathOfImage));	  
		      }
		      
		    }
		    // The cursor is closed before returning the list.
		    cursor.close();
		    return listOfAllImages;
		  }

	/**
	 * Walks parentDir recursively and collects files ending in .png, .jpg or .jpeg. The suffix
	 * check is case-sensitive, so ".JPG" is skipped.
	 */
	private List<File> getListFiles(File parentDir) {
		  ArrayList<File> inFiles = new ArrayList<File>();
		  File[] files = parentDir.listFiles();
		  for (File file : files) {
		   if (file.isDirectory()) {
		    inFiles.addAll(getListFiles(file));
		   } else {
		        if(file.getName().endsWith(".png") || file.getName().endsWith(".jpg") || file.getName().endsWith(".jpeg"))
		        {
		         inFiles.add(file);
		        }
		   }
		  }
		  return inFiles;
		 }
	
	/************************* Position the selected image on the product template *****************************/

	public void setSelectImage(){
		// The frame always comes from the first size's first variant, stored as dp strings and
		// parsed with Integer.parseInt, so non-integer text throws.
		String w = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getWidth();
		String h = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getHeight();

		String x = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getX();
		String y = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getY();

		// Density converts dp to pixels. On a 3.0 density screen a width of "250" becomes 750 px.
		float scale = getResources().getDisplayMetrics().density;

        int i = (int) ((120 * scale)+( height*25))  ;

		RelativeLayout.LayoutParams params;

        // Resets zoom before the type branch; the mouse pad then sets its own.
        img_selected.setZoom(1.0f);

		// Each branch sets the frame size and its left and top margins inside rl_custom_image. A
		// merchant type not listed here keeps the layout XML's params.
		if(merchantType == Utilities.MerchantType.T_Shirt.ordinal()){
            img_selected.setZoom(1.0f);
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
            params = new RelativeLayout.LayoutParams(
                    (int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale));
            params.leftMargin=(int) (Integer.parseInt(x) * scale);
            params.topMargin=(int) (Integer.parseInt(y) * scale);
            img_selected.setLayoutParams(params);
        }
		else if(merchantType == Utilities.MerchantType.Canvas.ordinal()){
            // Canvas frames move up 12 dp when the sub key contains "rectangle" and 14 dp
            // otherwise.
            if(merchandDetail.getSub_key().toLowerCase().contains("rectangle")){
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                params = new RelativeLayout.LayoutParams(
                        (int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h)  * scale ));
                params.leftMargin=(int) (Integer.parseInt(x) * scale );
                params.topMargin=(int) (Integer.parseInt(y) * scale - 12 * scale);
                img_selected.setLayoutParams(params);
            }
            else{
                if(scale==2){
                    RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                    params = new RelativeLayout.LayoutParams(
                            (int) (Integer.parseInt(w) * scale - 0 * scale), (int) (Integer.parseInt(h)  * scale + 0*scale));
                    params.leftMargin=(int) (Integer.parseInt(x) * scale  - 0 * scale );
                    params.topMargin=(int) (Integer.parseInt(y) * scale - 14*scale);
                    img_selected.setLayoutParams(params);
                }
                else{
                    RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                    params = new RelativeLayout.LayoutParams(
                            (int) (Integer.parseInt(w) * scale - 0 * scale), (int) (Integer.parseInt(h)  * scale + 0*scale));
                    params.leftMargin=(int) (Integer.parseInt(x) * scale  - 0 * scale );
                    params.topMargin=(int) (Integer.parseInt(y) * scale - 14*scale);
                    img_selected.setLayoutParams(params);
                }
            }
        }
		else if(merchantType == Utilities.MerchantType.Mouse_Pad.ordinal()){
            // The mouse pad preview starts zoomed to 2.5 times its fitted size.
            img_selected.setZoom(2.5f);

			// Mouse pad
            		RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
            		// The mouse pad frame is 10 dp narrower and 5 dp shorter, 2 dp right and 10 dp
            		// up. With w "200" at density 2 the width is 400 - 20 = 380 px.
            		params = new RelativeLayout.LayoutParams(
            				(int) (Integer.parseInt(w) * scale - 10 * scale), (int) (Integer.parseInt(h) * scale - 5 * scale));
            		params.leftMargin=(int) (Integer.parseInt(x) * scale + 2 * scale);
            		params.topMargin=(int) (Integer.parseInt(y) * scale - 10*scale);
            		img_selected.setLayoutParams(params);
        }
		else if(merchantType == Utilities.MerchantType.Mug.ordinal()){
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
            params = new RelativeLayout.LayoutParams(
                    (int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale ));
            params.leftMargin=(int) (Integer.parseInt(x) * scale );
            // The mug frame sits 10 dp above its template position.
            params.topMargin=(int) (Integer.parseInt(y) * scale - 10 * scale);
            img_selected.setLayoutParams(params);
		}
		else if(merchantType == Utilities.MerchantType.Cushion.ordinal()){
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
            params = new RelativeLayout.LayoutParams(
                    (int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale));
            params.leftMargin=(int) (Integer.parseInt(x) * scale);
            params.topMargin=(int) (Integer.parseInt(y)* scale - 12 * scale);
            img_selected.setLayoutParams(params);
		}
		else if (merchantType == Utilities.MerchantType.CeramicTile.ordinal()) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
			params = new RelativeLayout.LayoutParams(
					(int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale));
			params.leftMargin=(int) (Integer.parseInt(x) * scale);
			params.topMargin=(int) (Integer.parseInt(y)* scale -12*scale);
			img_selected.setLayoutParams(params);
		}
        else if (merchantType == Utilities.MerchantType.Puzzle.ordinal()) {
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
            params = new RelativeLayout.LayoutParams(
                    (int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale));
            params.leftMargin=(int) (Integer.parseInt(x) * scale);
            params.topMargin=(int) (Integer.parseInt(y)* scale);
            img_selected.setLayoutParams(params);
        }
        else if(merchantType == Utilities.MerchantType.Phone.ordinal()){
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
            params = new RelativeLayout.LayoutParams(
                    (int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale));
            params.leftMargin=(int) (Integer.parseInt(x) * scale);
            params.topMargin=(int) (Integer.parseInt(y) * scale  - 15* scale);
            img_selected.setLayoutParams(params);
        }
        else if(merchantType == Utilities.MerchantType.Photo4RAND5R.ordinal()){
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
            params = new RelativeLayout.LayoutParams(
                    (int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale));
            params.leftMargin=(int) (Integer.parseInt(x) * scale);
            params.topMargin=(int) (Integer.parseInt(y)* scale - 12 * scale);
            img_selected.setLayoutParams(params);
        }
        else if(merchantType == Utilities.MerchantType.BabyRomper.ordinal()){
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
            params = new RelativeLayout.LayoutParams(
                    (int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale));
            params.leftMargin=(int) (Integer.parseInt(x) * scale);
            params.topMargin=(int) (Integer.parseInt(y)* scale );
            img_selected.setLayoutParams(params);
        }
        else if(merchantType == Utilities.MerchantType.Caps.ordinal()){
            // The cap frame is 20 dp wider and starts 10 dp further left, so it reaches 10 dp past
            // each side. With w "200" and x "30" at density 2, width is 440 px and left is 40 px.
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
            params = new RelativeLayout.LayoutParams(
                    (int) (Integer.parseInt(w) * scale + 20 * scale), (int) (Integer.parseInt(h) * scale));
            params.leftMargin=(int) (Integer.parseInt(x) * scale - 10 * scale);
            params.topMargin=(int) (Integer.parseInt(y)* scale - 15 * scale);
            img_selected.setLayoutParams(params);
        }
        else if(merchantType == Utilities.MerchantType.MiniTee.ordinal()){
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
            params = new RelativeLayout.LayoutParams(
                    (int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale));
            params.leftMargin=(int) (Integer.parseInt(x) * scale);
            params.topMargin=(int) (Integer.parseInt(y)* scale);
            img_selected.setLayoutParams(params);

        }
        else if(merchantType == Utilities.MerchantType.BabyNapkin.ordinal()){
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
            params = new RelativeLayout.LayoutParams(
                    (int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale));
            params.leftMargin=(int) (Integer.parseInt(x) * scale);
            params.topMargin=(int) (Integer.parseInt(y)* scale - (5*scale));
            img_selected.setLayoutParams(params);

        }
        else if(merchantType == Utilities.MerchantType.PhotoPlate.ordinal()){
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
            params = new RelativeLayout.LayoutParams(
                    (int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale));
            params.leftMargin=(int) (Integer.parseInt(x) * scale);
            params.topMargin=(int) (Integer.parseInt(y) * scale- 15 * scale  );
            img_selected.setLayoutParams(params);
        }
        else if(merchantType == Utilities.MerchantType.WovenBag.ordinal()){
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
            params = new RelativeLayout.LayoutParams(
                    (int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale));
            params.leftMargin=(int) (Integer.parseInt(x) * scale);
            params.topMargin=(int) (Integer.parseInt(y) * scale - 15 * scale);
            img_selected.setLayoutParams(params);
        }
        else if(merchantType == Utilities.MerchantType.GlassClock.ordinal()){
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
            params = new RelativeLayout.LayoutParams(
                    (int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale ));
            params.leftMargin=(int) (Integer.parseInt(x) * scale);
            params.topMargin=(int) (Integer.parseInt(y)* scale);
            img_selected.setLayoutParams(params);
        }
        else if(merchantType == Utilities.MerchantType.MoneyBank.ordinal()){
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
            params = new RelativeLayout.LayoutParams(
                    (int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale ));
            params.leftMargin=(int) (Integer.parseInt(x) * scale);
            params.topMargin=(int) (Integer.parseInt(y)* scale - (15*scale));
            img_selected.setLayoutParams(params);
        }
        else if(merchantType == Utilities.MerchantType.SportFlask.ordinal()){
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
            params = new RelativeLayout.LayoutParams(
                    (int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale ));
            params.leftMargin=(int) (Integer.parseInt(x) * scale);
            params.topMargin=(int) (Integer.parseInt(y)* scale);
            img_selected.setLayoutParams(params);
        }
        else if(merchantType == Utilities.MerchantType.KeyChain.ordinal()){
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
            params = new RelativeLayout.LayoutParams(
                    (int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale ));
            params.leftMargin=(int) (Integer.parseInt(x) * scale);
            params.topMargin=(int) (Integer.parseInt(y)* scale - (5*scale));
            img_selected.setLayoutParams(params);
        }
        else if(merchantType == Utilities.MerchantType.NameCardHolder.ordinal()){
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
            params = new RelativeLayout.LayoutParams(
                    (int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale ));
            params.leftMargin=(int) (Integer.parseInt(x) * scale);
            params.topMargin=(int) (Integer.parseInt(y)* scale - (5*scale));
            img_selected.setLayoutParams(params);
        }
        else if(merchantType == Utilities.MerchantType.WoodenKeyChain.ordinal()){
            // Wooden key chains are told apart by name: "round" moves the frame up 14 dp, "square"
            // makes it 20 dp shorter, and any other name uses the template dimensions as they are.
            if(merchandDetail.getName().toLowerCase().contains("round")){
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                params = new RelativeLayout.LayoutParams(
                        (int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale));
                params.leftMargin=(int) (Integer.parseInt(x) * scale);
                params.topMargin=(int) (Integer.parseInt(y) * scale - 14*scale);
                img_selected.setLayoutParams(params);
            }
            else if(merchandDetail.getName().toLowerCase().contains("square")){
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                params = new RelativeLayout.LayoutParams(
                        (int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale - 20*scale));
                params.leftMargin=(int) (Integer.parseInt(x) * scale);
                params.topMargin=(int) (Integer.parseInt(y)* scale);
                img_selected.setLayoutParams(params);
            }
            else{
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                params = new RelativeLayout.LayoutParams(
                        (int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale));
                params.leftMargin=(int) (Integer.parseInt(x) * scale);
                params.topMargin=(int) (Integer.parseInt(y)* scale);
                img_selected.setLayoutParams(params);
            }
        }
	}
	
	/************************* On Pause method *****************************/

    @Override
    public void onPause() {
        super.onPause();
    }

     /************************* Image Editing Activity Method *****************************/

    private void imageEditingSetup(){

        // The source is parsed as a URI, whether _orignalImageUrl holds an http URL or a local
        // path.
        Uri imageUri = Uri.parse(_orignalImageUrl);

        Bitmap.CompressFormat extention = Bitmap.CompressFormat.JPEG;
        String ext = ".jpg";

        // PNG is chosen when ".png" appears anywhere in the source, so "a.png?x=1" is saved as
        // PNG; anything else is saved as JPEG.
        if(_orignalImageUrl.contains(".png")){
            extention = Bitmap.CompressFormat.PNG;
            ext = ".png";
        }

        // A random UUID names the output file, so repeated edits never overwrite each other.
        String pic_name = UUID.randomUUID().toString();

        // The editor writes to the app's files directory at up to 5 megapixels and quality 90.
        // That folder is the one the gallery listing skips.
        Intent imageEditorIntent = new AdobeImageIntent.Builder(this)
                .setData(imageUri)
                .withOutput(Uri.parse("file://" + getFilesDir()+ "/" + pic_name + ext))
                .withOutputFormat(extention)
                .withOutputSize(MegaPixels.Mp5)
                .withOutputQuality(90)
                .build();
        // Request code 1 is the value onActivityResult looks for.
        startActivityForResult(imageEditorIntent, 1);
    }

    /**
     * Same setup for the transparent placeholder, always saved as PNG so its transparency is kept.
     */
    private void imageEditingSetupForTransparet(String imageUrlTransparent){
        Uri imageUri = Uri.parse(imageUrlTransparent);
        String pic_name = UUID.randomUUID().toString();
        Intent imageEditorIntent = new AdobeImageIntent.Builder(this)
                .setData(imageUri)
                .withOutput(Uri.parse("file://" + getFilesDir()+ "/" + pic_name + ".png"))
                .withOutputFormat(Bitmap.CompressFormat.PNG)
                .withOutputSize(MegaPixels.Mp5)
                .withOutputQuality(90)
                .build();
        startActivityForResult(imageEditorIntent, 1);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful edit with request code 1 is handled; a cancelled edit leaves the
        // current picture.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    Uri editedImageUri = data.getData();
                    Transformation transformation = new RoundedTransformationBuilder()
                            .borderColor(Color.TRANSPARENT)
                            .borderWidthDp(3)
                            .cornerRadiusDp(5)
                            .oval(false)
                            .build();

                    // Shows the edited file with 5 dp rounded corners.
                    Picasso.with(this).load(new File(editedImageUri.getPath())).transform(transformation).config(Bitmap.Config.RGB_565).placeholder(R.drawable.new_placeholder_printshop).into(img_selected);
                    _isImageSelected = true;
                    isFromUrl = false;
                    // The edited file becomes the source: isFromUrl is false, so checkout decodes
                    // this local path.
                    _orignalImageUrl = editedImageUri.getPath();
                    break;
            }
        }
    }


    /************************* Place the picked picture on the product template *****************************/

    public void setPictureOnTemplate(int position){

        // The picture is placed in the first variant's frame, as in setSelectImage, whatever size
        // is selected.
        String w = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getWidth();
        String h = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getHeight();

        String x = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getX();
        String y = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getY();

        float scale = getResources().getDisplayMetrics().density;

        // The picture counts as chosen before its image finishes loading.
        _isImageSelected = true;

        // The open panel decides the source. Album and collection positions index pictures as
        // URLs, gallery positions index _gallerypictures as file paths, and anything else, such as
        // a strip click, indexes pictures as an illustration URL.
        if (isMyAlbumOpen||isMyCollectionOpen) {
            //Load PHOTO_FROM_DROPP
            isFromUrl = true;
            _orignalImageUrl = pictures.get(position).getPictureURL();
        } else {
            if (isGalleryOpen) {
                //Load gallery
                isFromUrl = false;
                _orignalImageUrl = _gallerypictures.get(position).getAbsolutePath();
            } else {
                //Load Illustirations
                isFromUrl = true;
                _orignalImageUrl = pictures.get(position).getPictureURL();
            }
        }

        RelativeLayout.LayoutParams params;
        String imageUrl;

        // Frame geometry follows setSelectImage for most types. The mouse pad, money bank, key
        // chain, name card holder and wooden key chain use different offsets here, so their frame
        // can shift once a picture is placed.
        if(merchantType == Utilities.MerchantType.T_Shirt.ordinal()){
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
            params = new RelativeLayout.LayoutParams(
                    (int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale));
            params.leftMargin=(int) (Integer.parseInt(x) * scale);
            params.topMargin=(int) (Integer.parseInt(y) * scale);
            img_selected.setLayoutParams(params);
        }
        else if(merchantType == Utilities.MerchantType.Canvas.ordinal()){
            if(merchandDetail.getSub_key().toLowerCase().contains("rectangle")){
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                params = new RelativeLayout.LayoutParams(
                        (int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale));
                params.leftMargin=(int) (Integer.parseInt(x) * scale);
                params.topMargin=(int) (Integer.parseInt(y) * scale - 12*scale);
                img_selected.setLayoutParams(params);
            }
            else{
                 RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                    params = new RelativeLayout.LayoutParams(
                            (int) (Integer.parseInt(w) * scale - 0 * scale), (int) (Integer.parseInt(h)  * scale + 0*scale));
                    params.leftMargin=(int) (Integer.parseInt(x) * scale  - 0 * scale );
                    params.topMargin=(int) (Integer.parseInt(y) * scale - 14*scale);
                    img_selected.setLayoutParams(params);
            }
        }
        else if(merchantType == Utilities.MerchantType.Mouse_Pad.ordinal()){

			// Mouse pad
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
            params = new RelativeLayout.LayoutParams(
                    (int) (Integer.parseInt(w) * scale - 10 * scale), (int) (Integer.parseInt(h) * scale - 4 * scale));
            params.leftMargin=(int) (Integer.parseInt(x) * scale + 2 * scale);
            params.topMargin=(int) (Integer.parseInt(y) * scale - 10*scale);
            img_selected.setLayoutParams(params);

            // Mouse pad previews get 5 dp rounded corners with a transparent border.
            Transformation transformation = new RoundedTransformationBuilder()
                    .borderColor(Color.TRANSPARENT)
                    .borderWidthDp(3)
                    .cornerRadiusDp(5)
                    .oval(false)
                    .build();

            if (isMyAlbumOpen||isMyCollectionOpen) {
                //Load PHOTO_FROM_DROPP
                imageUrl = pictures.get(position).getPictureURL();
                // The preview uses the thumbnail, made by replacing the last four characters:
                // "p/a.jpg" becomes "p/a_thumbnail.jpg". _orignalImageUrl keeps the full URL for
                // checkout.
                imageUrl = imageUrl.substring(0, imageUrl.length() - 4) + "_thumbnail.jpg";
            } else {
                if (isGalleryOpen) {
                    //Load gallery
                    Picasso.with(this).load(_gallerypictures.get(position)).config(Bitmap.Config.RGB_565).placeholder(R.drawable.new_placeholder_printshop).into(img_selected);
                    setBottomButton(BottomBar.None);
                    return;
                } else {
                    //Load Illustirations
                    imageUrl = pictures.get(position).getPictureURL();
                }
            }
            Picasso.with(this).load(imageUrl).transform(transformation).config(Bitmap.Config.RGB_565).placeholder(R.drawable.new_placeholder_printshop).into(img_selected);
            setBottomButton(BottomBar.None);
            // Returns early because the image is already loaded; the shared tail below is only for
            // types without their own loader.
            return;
        }else if(merchantType == Utilities.MerchantType.Mug.ordinal()){
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
            params = new RelativeLayout.LayoutParams(
                    (int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale));
            params.leftMargin=(int) (Integer.parseInt(x) * scale);
            params.topMargin=(int) (Integer.parseInt(y) * scale- 10*scale);
            img_selected.setLayoutParams(params);
        }
        else if(merchantType == Utilities.MerchantType.Cushion.ordinal()){
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
            params = new RelativeLayout.LayoutParams(
                    (int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale));
            params.leftMargin=(int) (Integer.parseInt(x) * scale);
            params.topMargin=(int) (Integer.parseInt(y)* scale - 12*scale);
            img_selected.setLayoutParams(params);
        }
        else if (merchantType == Utilities.MerchantType.CeramicTile.ordinal()) {
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
            params = new RelativeLayout.LayoutParams(
                    (int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale));
            params.leftMargin=(int) (Integer.parseInt(x) * scale);
            params.topMargin=(int) (Integer.parseInt(y)* scale -12*scale);
            img_selected.setLayoutParams(params);
        }
        else if (merchantType == Utilities.MerchantType.Puzzle.ordinal()) {
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
            params = new RelativeLayout.LayoutParams(
                    (int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale));
            params.leftMargin=(int) (Integer.parseInt(x) * scale);
            params.topMargin=(int) (Integer.parseInt(y)* scale);
            img_selected.setLayoutParams(params);
        }
        else if(merchantType == Utilities.MerchantType.Phone.ordinal()){
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
            params = new RelativeLayout.LayoutParams(
                    (int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale));
            params.leftMargin=(int) (Integer.parseInt(x) * scale);
            params.topMargin=(int) (Integer.parseInt(y) * scale  - 15* scale);
            img_selected.setLayoutParams(params);

            // cornerRadius takes pixels, unlike the dp-based cornerRadiusDp used for the mouse
            // pad.
            Transformation transformation = new RoundedTransformationBuilder()
                    .borderColor(Color.TRANSPARENT)
                    .borderWidthDp(3)
                    .cornerRadius(50)
                    .oval(false)
                    .build();

            if (isMyAlbumOpen||isMyCollectionOpen) {
                //Load PHOTO_FROM_DROPP
                imageUrl = pictures.get(position).getPictureURL();
                imageUrl = imageUrl.substring(0, imageUrl.length() - 4) + "_thumbnail.jpg";
            } else {
                if (isGalleryOpen) {
                    //Load gallery
                    Picasso.with(this).load(_gallerypictures.get(position)).transform(transformation).config(Bitmap.Config.RGB_565).placeholder(R.drawable.new_placeholder_printshop).into(img_selected);
                    setBottomButton(BottomBar.None);
                    return;
                } else {
                    //Load Illustirations
                    imageUrl = pictures.get(position).getPictureURL();
                }
            }
            Picasso.with(this).load(imageUrl).transform(transformation).config(Bitmap.Config.RGB_565).placeholder(R.drawable.new_placeholder_printshop).into(img_selected);
            setBottomButton(BottomBar.None);
            return;
        }
        else if(merchantType == Utilities.MerchantType.Photo4RAND5R.ordinal()){
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
            params = new RelativeLayout.LayoutParams(
                    (int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale));
            params.leftMargin=(int) (Integer.parseInt(x) * scale);
            params.topMargin=(int) (Integer.parseInt(y)* scale - 12*scale);
            img_selected.setLayoutParams(params);
        }
        else if(merchantType == Utilities.MerchantType.BabyRomper.ordinal()){
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
            params = new RelativeLayout.LayoutParams(
                    (int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale));
            params.leftMargin=(int) (Integer.parseInt(x) * scale);
            params.topMargin=(int) (Integer.parseInt(y)* scale);
            img_selected.setLayoutParams(params);
        }
        else if(merchantType == Utilities.MerchantType.Caps.ordinal()){
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
            params = new RelativeLayout.LayoutParams(
                    (int) (Integer.parseInt(w) * scale + 20 *scale), (int) (Integer.parseInt(h) * scale));
            params.leftMargin=(int) (Integer.parseInt(x) * scale - 10 *scale);
            params.topMargin=(int) (Integer.parseInt(y)* scale -15*scale);
            img_selected.setLayoutParams(params);
        }
        else if(merchantType == Utilities.MerchantType.MiniTee.ordinal()){
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
            params = new RelativeLayout.LayoutParams(
                    (int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale));
            params.leftMargin=(int) (Integer.parseInt(x) * scale);
            params.topMargin=(int) (Integer.parseInt(y)* scale);
            img_selected.setLayoutParams(params);
        }
        else if(merchantType == Utilities.MerchantType.BabyNapkin.ordinal()){
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
            params = new RelativeLayout.LayoutParams(
                    (int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale));
            params.leftMargin=(int) (Integer.parseInt(x) * scale);
            params.topMargin=(int) (Integer.parseInt(y)* scale - (5*scale));
            img_selected.setLayoutParams(params);
        }
        else if(merchantType == Utilities.MerchantType.PhotoPlate.ordinal()){
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
            params = new RelativeLayout.LayoutParams(
                    (int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale));
            params.leftMargin=(int) (Integer.parseInt(x) * scale);
            params.topMargin=(int) (Integer.parseInt(y)* scale-15* scale);
            img_selected.setLayoutParams(params);

           	// Plate zoom is limited to between half and the full fitted size.
           	img_selected.setMinZoom(0.5f);
            img_selected.setMaxZoom(1.0f);

            if (isMyAlbumOpen||isMyCollectionOpen) {
                //Load PHOTO_FROM_DROPP
                imageUrl = pictures.get(position).getPictureURL();
                imageUrl = imageUrl.substring(0, imageUrl.length() - 4) + "_thumbnail.jpg";
            } else {
                if (isGalleryOpen) {
                    //Load gallery
                    Picasso.with(this).load(_gallerypictures.get(position)).transform(new CircularImageTransformation()).config(Bitmap.Config.ARGB_4444).placeholder(R.drawable.new_placeholder_printshop).into(img_selected);
                    setBottomButton(BottomBar.None);
                    return;
                } else {
                    //Load Illustirations
                    imageUrl = pictures.get(position).getPictureURL();
                }
            }
            Picasso.with(this).load(imageUrl).transform(new CircularImageTransformation()).config(Bitmap.Config.ARGB_4444).placeholder(R.drawable.new_placeholder_printshop).into(img_selected);
            setBottomButton(BottomBar.None);
            return;
        }
        else if(merchantType == Utilities.MerchantType.WovenBag.ordinal()){
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
            params = new RelativeLayout.LayoutParams(
                    (int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale));
            params.leftMargin=(int) (Integer.parseInt(x) * scale);
            params.topMargin=(int) (Integer.parseInt(y)* scale - 15* scale);
            img_selected.setLayoutParams(params);
        }
        else if(merchantType == Utilities.MerchantType.GlassClock.ordinal()){
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
            params = new RelativeLayout.LayoutParams(
                    (int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale));
            params.leftMargin=(int) (Integer.parseInt(x) * scale);
            params.topMargin=(int) (Integer.parseInt(y)* scale);
            img_selected.setLayoutParams(params);

            img_selected.setMinZoom(0.5f);
            img_selected.setMaxZoom(0.9f);

            if (isMyAlbumOpen||isMyCollectionOpen) {
                //Load PHOTO_FROM_DROPP
                imageUrl = pictures.get(position).getPictureURL();
                imageUrl = imageUrl.substring(0, imageUrl.length() - 4) + "_thumbnail.jpg";
            } else {
                if (isGalleryOpen) {
                    //Load gallery
                    Picasso.with(this).load(_gallerypictures.get(position)).transform(new CircularImageTransformation()).config(Bitmap.Config.ARGB_4444).placeholder(R.drawable.new_placeholder_printshop).into(img_selected);
                    setBottomButton(BottomBar.None);
                    return;
                } else {
                    //Load Illustirations
                    imageUrl = pictures.get(position).getPictureURL();
                }
            }
            Picasso.with(this).load(imageUrl).transform(new CircularImageTransformation()).config(Bitmap.Config.ARGB_4444).placeholder(R.drawable.new_placeholder_printshop).into(img_selected);
            setBottomButton(BottomBar.None);
            // Sets the clock's zoom to 0.9, its maximum, after the load has been requested.
            img_selected.setZoom(0.9f);
            return;
        }
        else if(merchantType == Utilities.MerchantType.MoneyBank.ordinal()){
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
            params = new RelativeLayout.LayoutParams(
                    (int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale));
            params.leftMargin=(int) (Integer.parseInt(x) * scale);
            params.topMargin=(int) (Integer.parseInt(y)* scale - (5*scale));
            img_selected.setLayoutParams(params);
        }
        else if(merchantType == Utilities.MerchantType.SportFlask.ordinal()){
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
            params = new RelativeLayout.LayoutParams(
                    (int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale));
            params.leftMargin=(int) (Integer.parseInt(x) * scale);
            params.topMargin=(int) (Integer.parseInt(y)* scale);
            img_selected.setLayoutParams(params);

            if (isMyAlbumOpen||isMyCollectionOpen) {
                //Load PHOTO_FROM_DROPP
                imageUrl = pictures.get(position).getPictureURL();
                imageUrl = imageUrl.substring(0, imageUrl.length() - 4) + "_thumbnail.jpg";
            } else {
                if (isGalleryOpen) {
                    //Load gallery
                    divideImages(false,_gallerypictures.get(position).getPath());
                    Picasso.with(this).load(_gallerypictures.get(position)).config(Bitmap.Config.RGB_565).placeholder(R.drawable.new_placeholder_printshop).into(img_selected);
                    setBottomButton(BottomBar.None);
                    return;
                } else {
                    //Load Illustirations
                    imageUrl = pictures.get(position).getPictureURL();
                }
            }
            // divideImages opens its connection on the calling thread, so it runs on a worker
            // thread here rather than in the click handler.
            final String flaskImageUrl = imageUrl;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    divideImages(true ,flaskImageUrl);
                }
            }).start();
            Picasso.with(this).load(imageUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.new_placeholder_printshop).into(img_selected);
            return;
        }
        else if(merchantType == Utilities.MerchantType.KeyChain.ordinal()){
            // Every key chain frame is 10 dp narrower, 20 dp shorter and 10 dp further right than
            // its template dimensions.
            if(merchandDetail.getName().toLowerCase().contains("rectangle")){
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                params = new RelativeLayout.LayoutParams(
                        (int) (Integer.parseInt(w) * scale - 10 * scale), (int) (Integer.parseInt(h) * scale - 20*scale));
                params.leftMargin=(int) (Integer.parseInt(x) * scale + 10*scale);
                params.topMargin=(int) (Integer.parseInt(y)* scale);
                img_selected.setLayoutParams(params);
            }
            else if(merchandDetail.getName().toLowerCase().contains("rectangle")){
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                params = new RelativeLayout.LayoutParams(
                        (int) (Integer.parseInt(w) * scale - 10 * scale), (int) (Integer.parseInt(h) * scale - 20*scale));
                params.leftMargin=(int) (Integer.parseInt(x) * scale + 10*scale);
                params.topMargin=(int) (Integer.parseInt(y)* scale);
                img_selected.setLayoutParams(params);
            }
            else{
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                params = new RelativeLayout.LayoutParams(
                        (int) (Integer.parseInt(w) * scale - 10 * scale), (int) (Integer.parseInt(h) * scale - 20*scale));
                params.leftMargin=(int) (Integer.parseInt(x) * scale + 10*scale);
                params.topMargin=(int) (Integer.parseInt(y)* scale);
                img_selected.setLayoutParams(params);
            }
        }
        else if(merchantType == Utilities.MerchantType.NameCardHolder.ordinal()){
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
            params = new RelativeLayout.LayoutParams(
                    (int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale- 5*scale));
            params.leftMargin=(int) (Integer.parseInt(x) * scale);
            params.topMargin=(int) (Integer.parseInt(y)* scale - 10*scale);
            img_selected.setLayoutParams(params);
        }
        else if(merchantType == Utilities.MerchantType.WoodenKeyChain.ordinal()){
            if(merchandDetail.getName().toLowerCase().contains("round")){
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                params = new RelativeLayout.LayoutParams(
                        (int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale));
                params.leftMargin=(int) (Integer.parseInt(x) * scale);
                params.topMargin=(int) (Integer.parseInt(y) * scale - 14*scale);
                img_selected.setLayoutParams(params);

                img_selected.setMinZoom(0.5f);
                img_selected.setMaxZoom(1.0f);

                if (isMyAlbumOpen||isMyCollectionOpen) {
                    //Load PHOTO_FROM_DROPP
                    imageUrl = pictures.get(position).getPictureURL();
                    imageUrl = imageUrl.substring(0, imageUrl.length() - 4) + "_thumbnail.jpg";
                } else {
                    if (isGalleryOpen) {
                        //Load gallery
                        Picasso.with(this).load(_gallerypictures.get(position)).transform(new CircularImageTransformation()).config(Bitmap.Config.ARGB_4444).placeholder(R.drawable.new_placeholder_printshop).into(img_selected);
                        setBottomButton(BottomBar.None);
                        return;
                    } else {
                        //Load Illustirations
                        imageUrl = pictures.get(position).getPictureURL();
                    }
                }
                Picasso.with(this).load(imageUrl).transform(new CircularImageTransformation()).config(Bitmap.Config.ARGB_4444).placeholder(R.drawable.new_placeholder_printshop).into(img_selected);
                setBottomButton(BottomBar.None);
            }
            else if(merchandDetail.getName().toLowerCase().contains("square")){
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                params = new RelativeLayout.LayoutParams(
                        (int) (Integer.parseInt(w) * scale - 2* scale), (int) (Integer.parseInt(h) * scale - 16*scale));
                params.leftMargin=(int) (Integer.parseInt(x) * scale + 2*scale);
                params.topMargin=(int) (Integer.parseInt(y)* scale);
                img_selected.setLayoutParams(params);
            }
            else{
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                params = new RelativeLayout.LayoutParams(
                        (int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale- 18 * scale));
                params.leftMargin=(int) (Integer.parseInt(x) * scale);
                params.topMargin=(int) (Integer.parseInt(y)* scale);
                img_selected.setLayoutParams(params);

            }
        }
        // Shared loading for the types above that did not return: album pictures as thumbnails,
        // gallery files directly, and otherwise the illustration URL, after which the panels
        // close.
        if (isMyAlbumOpen||isMyCollectionOpen) {
            //Load PHOTO_FROM_DROPP
            imageUrl = pictures.get(position).getPictureURL();
            imageUrl = imageUrl.substring(0, imageUrl.length() - 4) + "_thumbnail.jpg";
        } else {
            if (isGalleryOpen) {
                //Load gallery
                Picasso.with(this).load(_gallerypictures.get(position)).config(Bitmap.Config.RGB_565).placeholder(R.drawable.new_placeholder_printshop).into(img_selected);
                setBottomButton(BottomBar.None);
                return;
            } else {
                //Load Illustirations
                imageUrl = pictures.get(position).getPictureURL();
            }
        }
        Picasso.with(this).load(imageUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.new_placeholder_printshop).into(img_selected);
        setBottomButton(BottomBar.None);
    }

/************************* UIAsycnTask load image *****************************/
    public class AsyncTaskLoadImage extends AsyncTask<String, String, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (utility == null)
                utility = new Utilities();
            // The loader covers the screen until onPostExecute removes it.
            utility.addLoader(PrintShopCustomizeGerneralProduct.this);
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            // Stays null if the URL is malformed, the download fails or the data cannot be
            // decoded. onPostExecute then stops the checkout and shows a message.
            Bitmap bitmap = null;
            if(isFromUrl)
            {
                HttpURLConnection connection = null;
                InputStream input = null;
                try{
                // Downloads the full picture from its URL, not the thumbnail shown in the preview.
                URL url = new URL(_orignalImageUrl);
                connection = (HttpURLConnection)url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                input = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(input);
                } catch(MalformedURLException e){
                    e.printStackTrace();
                } catch (IOException e){
                    e.printStackTrace();
                } finally {
                    Utilities.closeConnection(input, connection);
                }
            }
            else{
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // Local files are decoded with default options, so at full size, unlike the
                // half-size decode in divideImages.
                bitmap = BitmapFactory.decodeFile(_orignalImageUrl, bmOptions);
            }
            return bitmap;
        }

        /**
         * After completing background task
         * **/
        @Override
        protected void onPostExecute(Bitmap bitmap) {

            if (utility != null)
                utility.removeLoader();

            // The loader is already gone, so a failed load only shows a toast and stays on this
            // screen.
            if (bitmap == null) {
                Global.ShowToast("Oops, Please try again");
                return;
            }

            ori_image = bitmap;

            RelativeLayout rl_custom_image = (RelativeLayout) (PrintShopCustomizeGerneralProduct.this)
                    .findViewById(R.id.rl_custom_image);
            // The drawing cache captures rl_custom_image as laid out, including the template and
            // the zoomed, moved picture. createBitmap copies it so the snapshot stays independent
            // of the view's cache.
            rl_custom_image.setDrawingCacheEnabled(true);
            customImageBitMap = Bitmap.createBitmap(rl_custom_image.getDrawingCache());
            rl_custom_image.setDrawingCacheEnabled(false);


            // BillingInfoActivity takes lists of images; a single product sends one of each.
            ArrayList<Bitmap> orignal_image = new ArrayList<Bitmap>();
            orignal_image.add(ori_image);

            ArrayList<Bitmap> ref_image = new ArrayList<Bitmap>();
            ref_image.add(customImageBitMap);

            Intent myIntent = new Intent(PrintShopCustomizeGerneralProduct.this, BillingInfoActivity.class);
            BillingInfoActivity.merchandDetail = merchandDetail;
            // The variant pk, unit price, points, color and size all come from the current
            // keyPostion and colorPostion pair. Quantity is sent separately.
            BillingInfoActivity.pk = merchandDetail.getSizesWithDetailKey().get(keyPostion)
                    .getSizesWithDetail().get(colorPostion).getPk();
            BillingInfoActivity.ref_image = ref_image;
            BillingInfoActivity.orignal_image = orignal_image;
            BillingInfoActivity.name = merchandDetail
                    .getName();
            BillingInfoActivity.quantity = quantity;
            BillingInfoActivity.price = merchandDetail
                    .getSizesWithDetailKey().get(keyPostion).getSizesWithDetail()
                    .get(colorPostion).getPrice();

            BillingInfoActivity.points = merchandDetail
                    .getSizesWithDetailKey().get(keyPostion).getSizesWithDetail()
                    .get(colorPostion).getPoints();

            BillingInfoActivity.color = merchandDetail
                    .getSizesWithDetailKey().get(keyPostion).getSizesWithDetail()
                    .get(colorPostion).getColor();

            BillingInfoActivity.size = merchandDetail
                    .getSizesWithDetailKey().get(keyPostion).getKey();

            // Marks the order as a single item; merchandType is set to -1 for this path.
            BillingInfoActivity.isMultipleItems = false;
            BillingInfoActivity.merchandType = -1;

            startActivity(myIntent);

        }
    }

}
