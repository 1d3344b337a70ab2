/*
 * Lets a user build a product from two images. The user chooses a size and color variant of the
 * loaded merchandise detail, fills two image slots from albums, a shared collection, the device
 * gallery or illustrations, may edit either slot in an image editor, sets a quantity and checks
 * out. The slot strings in _orignalImageUrl, the isImage1 slot pointer and the four panel-open
 * flags are shared state that every pick handler, the editor result and the checkout task read or
 * write. keyPostion and colorPostion index into merchandDetail and drive the price, points and
 * template shown. Checkout loads both slot images on a background thread, snapshots the on-screen
 * composition and passes everything to BillingInfoActivity through its static fields.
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
 * The handlers named btn…Click, goBack and backtoCustomize each take a single View parameter, the
 * signature Android requires for click handlers declared in a layout. onCreate wires only the
 * size, color, picture and album listeners and the two preview tap listeners in code.
 */
public class PrintShopCreateCigaretteCaseActivity extends BaseActivity {
    ImageView img_bottom_1, img_bottom_2,img_bottom_3,img_bottom_4;
    TextView txt_myalbum,txt_mycollection,txt_gallery,txt_illustrations
            ,txt_quantity_count,Title,txt_price,txt_points;
    /**
     * Slot pointer. True sends the next pick or edit to slot 0 and img_selected; false sends it to
     * slot 1 and img_selected_2. A URL pick flips it afterwards, so two URL picks in a row fill
     * both slots. Tapping or double-tapping a preview sets it outright.
     */
    boolean isImage1=true;
    /**
     * Starts at 1. The minus button never takes it below 1, and every change recomputes the price
     * and points labels from it.
     */
    int quantity=1;
    TouchImageView img_selected_2,img_selected;
    ImageView img_template;
    LinearLayout llListviewShow,llgridviewShow,llbotbar;
    ListView albumsListView;
    GridView gridviewpictures;




    Button btn_size, btn_color, btn_gallary, btn_illustration,btnCheckout;
    /**
     * Panel-open flags, one per bottom source. Every call in this class that opens a panel calls
     * setBottomButton(None) first, so at most one flag is true at a time. The pick handlers use
     * these flags to decide whether a clicked position indexes pictures or _gallerypictures.
     */
    boolean isMyAlbumOpen = false;
    boolean isMyCollectionOpen = false;
    boolean isGalleryOpen = false;
    boolean isIllustrationsOpen = false;


    public Utilities utility;
    public User currentUser;
    /**
     * Screen size in pixels, filled once in onCreate from the default display.
     */
    int height = 0;
    int width = 0;

    /**
     * Quantity panel. Its visibility is what onBackPressed, goBack and backtoCustomize test to
     * decide whether back should close it or leave the screen.
     */
    RelativeLayout rl_quantity;

    private AlbumsListAdapter albumArrayAdapter;
    /**
     * Backs the album list for both My Album and My Collection. Each fetch clears it before the
     * request, and albumArrayAdapter is notified once the response has been parsed.
     */
    private List<Album> albums = new ArrayList<>();



    /**
     * Device image files in the gallery grid's order, which is the media query's order reversed. A
     * gallery grid position indexes this list directly.
     */
    List<File> _gallerypictures = new ArrayList<File>();
    /**
     * Always holds exactly two entries, one per slot. An empty string marks a slot with no image
     * yet. Each entry is a URL or a local path (starting with "/"), depending on where it was picked.
     */
    ArrayList<String> _orignalImageUrl = new ArrayList<>();
    /**
     * A single flag for both slots, set by whichever pick or edit happened last.
     * AsyncTaskLoadImage decides for each slot from its stored string whether to download or decode.
     */
    boolean isFromUrl =false;

    PicturesGridAdapter picturesGridAdapter;
    PictureIllustrationGridAdapter pictureIllustrationGridAdapter;
    PictureGalleryGridAdapter pictureGalleryGridAdapter;
     /**
      * Copied from merchandDetail in onCreate and compared with MerchantType ordinals to choose
      * the overlay shown over the first slot.
      */
     public static  int merchantType;

    TwoWayView gridview_size, gridview_color, gridview_illistration;
    /**
     * Static, so other activities can receive it by field assignment before startActivity, as
     * btnDetailClick and the checkout task do.
     */
    public static MerchandDetail merchandDetail;

    /**
     * _isImageSelected gates checkout. Any pick or edit sets it to true, and btnNextClick
     * recomputes it from the two slots. The size and color flags are set by setSize and setColor.
     */
    boolean _isColorSelected =false, _isSizeSelected =false,_isImageSelected=false;
    /**
     * keyPostion indexes getSizesWithDetailKey (the size), and colorPostion indexes that size's
     * getSizesWithDetail (the color variant). The price, points, template image and the pk and
     * color sent at checkout all come from this pair, so colorPostion must stay inside the current
     * size's variant list.
     */
    int keyPostion=0; int colorPostion=0;
    /**
     * One list reused by album images, the illustrations grid and the illustration strip. Each
     * fetch clears and refills it, so a clicked position refers to whichever fetch filled it last.
     */
    ArrayList<Picture> pictures;
    /**
     * Filled by divideImages with the strips of one source image, ordered left to right.
     */
    ArrayList<Bitmap> bitmapIn3Part = new ArrayList<>();
    /**
     * Snapshot of the rl_custom_image layout, taken at checkout and sent on as the reference
     * image.
     */
    Bitmap customImageBitMap;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customize_print_shop_cigarette_case);
        utility = new Utilities();
        currentUser = User.getUser(PrintShopCreateCigaretteCaseActivity.this);
        // Must run before anything else here. The size and color handlers, the price labels and
        // the template load all index merchandDetail, and they need at least one size whose first
        // color variant exists.
        merchandDetail = MerchandDetail.getMerchandDetail(PrintShopCreateCigaretteCaseActivity.this);
        merchantType = merchandDetail.getMerchantType();

        // Two placeholders are added so that set(0, …) and set(1, …) work later, because
        // ArrayList.set throws IndexOutOfBoundsException on an index that was never added. An
        // empty string marks a slot as unfilled for btnNextClick and EditedImage.
        _orignalImageUrl.add("");
        _orignalImageUrl.add("");



        // Fills the metrics from the default display of the window manager; only the pixel width
        // and height are kept.
        DisplayMetrics displaymetrics = new DisplayMetrics();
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

        rl_quantity = (RelativeLayout)findViewById(R.id.rl_quantity);
        // The quantity panel stays hidden until btnNextClick confirms that both slots are filled.
        // Back navigation hides it again and restores the checkout button.
        rl_quantity.setVisibility(View.GONE);


        //Title
        Title = (TextView)findViewById(R.id.Title);

        //Price and Points
        txt_price =(TextView)findViewById(R.id.txt_price);
        txt_points =(TextView)findViewById(R.id.txt_points);

        //Select Images
        txt_myalbum =(TextView)findViewById(R.id.txt_myalbum);
        txt_mycollection =(TextView)findViewById(R.id.txt_mycollection);
        txt_gallery =(TextView)findViewById(R.id.txt_gallery);
        txt_illustrations =(TextView)findViewById(R.id.txt_illustrations);

        //Quantity
        txt_quantity_count =(TextView)findViewById(R.id.txt_quantity_count);

        img_bottom_1=(ImageView)findViewById(R.id.img_bottom_1);
        img_bottom_2=(ImageView)findViewById(R.id.img_bottom_2);
        img_bottom_3=(ImageView)findViewById(R.id.img_bottom_3);
        img_bottom_4=(ImageView)findViewById(R.id.img_bottom_4);
        img_template=(ImageView)findViewById(R.id.img_template);


        img_selected=(TouchImageView) findViewById(R.id.img_selected);
        // Sets the TouchImageView zoom floor to half size, so the user can shrink an image inside
        // its frame. The merchant-type block further down may change the first slot's limits.
        img_selected.setMinZoom(0.5f);
        img_selected_2=(TouchImageView) findViewById(R.id.img_selected_2);
        img_selected_2.setMinZoom(0.5f);

        // Two stacked layers share the panel area: llListviewShow holds the album list, and
        // llgridviewShow holds the picture grid used for album images, illustrations and the
        // device gallery.
        llListviewShow = (LinearLayout)findViewById(R.id.llListviewShow);
        llgridviewShow = (LinearLayout)findViewById(R.id.llgridviewShow);
        llbotbar = (LinearLayout) findViewById(R.id.llbotbar);


        albumsListView = (ListView)findViewById(R.id.albumsListView);
        gridviewpictures = (GridView)findViewById(R.id.gridviewpictures);


        // Changing size rebuilds both strips. keyPostion must be set before setColor(0) runs,
        // because setColor builds its color list from keyPostion. The color resets to 0 because
        // the new size may have fewer variants than the old color index.
        gridview_size.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSize(position);
                keyPostion=position;
                setColor(0);
                colorPostion=0;


                // Points arrive as a string, are parsed to a double and are grouped with no
                // decimals. For example "1500" gives "1,500pts", and "1500.6" rounds to
                // "1,501pts". Text that is not a number throws NumberFormatException. The price
                // string is shown exactly as received, after the prefix.
                DecimalFormat formatter = new DecimalFormat("#,###,###");
                String yourFormattedString = formatter.format(Double.parseDouble(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPoints()));
                txt_price.setText("MYR" + merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPrice());
                txt_points.setText(yourFormattedString +"pts");


            }
        });

        // Only the color index changes here. Picasso loads the new variant's template into
        // img_template, replacing whatever drawable it was showing, and the labels are recomputed
        // for the same size.
        gridview_color.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setColor(position);
                colorPostion=position;
                Picasso.with(PrintShopCreateCigaretteCaseActivity.this).load(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getTemplate_image()).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_template);


                DecimalFormat formatter = new DecimalFormat("#,###,###");
                String yourFormattedString = formatter.format(Double.parseDouble(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPoints()));
                txt_price.setText("MYR" + merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPrice());
                txt_points.setText(yourFormattedString + "pts");
            }
        });




        // Integer.parseInt throws NumberFormatException for any dimension string that is not a
        // whole number, so the first variant's width, height, x and y must be integral text for
        // this screen to open.
        int widthSizeS = Integer.parseInt(merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getWidth());
        int heightSizeS = Integer.parseInt(merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getHeight());
        int xSizeSL=Integer.parseInt(merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getX());
        int ySizeS = Integer.parseInt(merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getY());

        float dpi = getResources().getDisplayMetrics().density;


        setSelectImage();



        // The clicked position is read from the list of whichever source is open: pictures for My
        // Album, My Collection or Illustrations, and _gallerypictures for Gallery. The slot chosen
        // by isImage1 keeps the full-size URL or absolute file path for checkout, separate from
        // the preview loaded below.
        gridviewpictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                _isImageSelected=true;
                if (isMyAlbumOpen || isMyCollectionOpen) {
                    isFromUrl =true;
                    if (isImage1) {
                        _orignalImageUrl.set(0,pictures.get(position).getPictureURL());
                    } else {
                        _orignalImageUrl.set(1,pictures.get(position).getPictureURL());
                    }
                }else{
                    if (isGalleryOpen){
                        isFromUrl =false;
                        if (isImage1) {
                            _orignalImageUrl.set(0,_gallerypictures.get(position).getAbsolutePath());
                        } else {
                            _orignalImageUrl.set(1,_gallerypictures.get(position).getAbsolutePath());
                        }
                    }else{
                        isFromUrl =true;
                        if (isImage1) {
                            _orignalImageUrl.set(0,pictures.get(position).getPictureURL());
                        } else {
                            _orignalImageUrl.set(1,pictures.get(position).getPictureURL());
                        }
                    }
                }
                // Album and collection previews use a thumbnail. The last four characters are
                // dropped and "_thumbnail.jpg" is appended, so "…/p1.jpg" becomes
                // "…/p1_thumbnail.jpg". Illustration previews load the full URL.
                String imageUrl = "";
                if (isMyAlbumOpen || isMyCollectionOpen) {
                    imageUrl = pictures.get(position).getPictureURL();
                    imageUrl = imageUrl.substring(0, imageUrl.length() - 4) + "_thumbnail.jpg";
                } else {
                    if (isGalleryOpen){
                       if (isImage1) {
                            Picasso.with(PrintShopCreateCigaretteCaseActivity.this).load(_gallerypictures.get(position)).config(Bitmap.Config.RGB_565).placeholder(R.drawable.new_placeholder_printshop).into(img_selected);
                        } else {
                            Picasso.with(PrintShopCreateCigaretteCaseActivity.this).load(_gallerypictures.get(position)).config(Bitmap.Config.RGB_565).placeholder(R.drawable.new_placeholder_printshop).into(img_selected_2);
                        }

                        // Gallery picks return here, before the toggle at the end, so isImage1
                        // keeps pointing at the same slot after a gallery pick. The panel closes
                        // in every branch.
                        setBottomButton(BottomBar.None);
                        return;
                    }else {
                        imageUrl = pictures.get(position).getPictureURL();
                    }
                }
                if (isImage1) {
                    Picasso.with(PrintShopCreateCigaretteCaseActivity.this).load(imageUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.new_placeholder_printshop).into(img_selected);
                } else {
                    Picasso.with(PrintShopCreateCigaretteCaseActivity.this).load(imageUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.new_placeholder_printshop).into(img_selected_2);
                }
                setBottomButton(BottomBar.None);
                // Flips the target so that the next URL pick fills the other slot.
                if (isImage1)
                    isImage1 = false;
                else
                    isImage1 = true;


            }

        });

        // Sets the initial highlight on the first size and first color. keyPostion is still 0
        // here, so setColor lists the first size's variants.
        setSize(0);
        setColor(0);




        // Mirrors the grid handler above and chooses the source list from the panel-open flags.
        // With no panel open, it takes the last branch and reads pictures, which the strip's own
        // fetch fills.
        gridview_illistration.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                _isImageSelected=true;
                if (isMyAlbumOpen || isMyCollectionOpen) {
                    isFromUrl =true;
                    if (isImage1) {
                        _orignalImageUrl.set(0,pictures.get(position).getPictureURL());
                    } else {
                        _orignalImageUrl.set(1,pictures.get(position).getPictureURL());
                    }
                }else{
                    if (isGalleryOpen){
                        isFromUrl =false;
                        if (isImage1) {
                            _orignalImageUrl.set(0,_gallerypictures.get(position).getAbsolutePath());
                        } else {
                            _orignalImageUrl.set(1,_gallerypictures.get(position).getAbsolutePath());
                        }
                    }else{
                        isFromUrl =true;
                        if (isImage1) {
                            _orignalImageUrl.set(0,pictures.get(position).getPictureURL());
                        } else {
                            _orignalImageUrl.set(1,pictures.get(position).getPictureURL());
                        }
                    }
                }

                String imageUrl = "";
                if (isMyAlbumOpen || isMyCollectionOpen) {
                    imageUrl = pictures.get(position).getPictureURL();
                    imageUrl = imageUrl.substring(0, imageUrl.length() - 4) + "_thumbnail.jpg";
                } else {
                    if (isGalleryOpen){
                        if (isImage1) {
                            Picasso.with(PrintShopCreateCigaretteCaseActivity.this).load(_gallerypictures.get(position)).config(Bitmap.Config.RGB_565).placeholder(R.drawable.new_placeholder_printshop).into(img_selected);
                        } else {
                            Picasso.with(PrintShopCreateCigaretteCaseActivity.this).load(_gallerypictures.get(position)).config(Bitmap.Config.RGB_565).placeholder(R.drawable.new_placeholder_printshop).into(img_selected_2);
                        }

                        setBottomButton(BottomBar.None);
                        return;
                    }else {
                        imageUrl = pictures.get(position).getPictureURL();
                    }
                }
                if (isImage1) {
                    Picasso.with(PrintShopCreateCigaretteCaseActivity.this).load(imageUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.new_placeholder_printshop).into(img_selected);
                } else {
                    Picasso.with(PrintShopCreateCigaretteCaseActivity.this).load(imageUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.new_placeholder_printshop).into(img_selected_2);
                }
                setBottomButton(BottomBar.None);
                if (isImage1)
                    isImage1 = false;
                else
                    isImage1 = true;
            }
        });


        // Initial labels for the first variant, matching the size 0 and color 0 highlights set
        // above.
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        String yourFormattedString = formatter.format(Double.parseDouble(merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getPoints()));
        txt_price.setText("MYR" + merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getPrice());
        txt_points.setText(yourFormattedString + "pts");


        // The merchant type chooses the overlay for slot 0. Puzzle and GlassClock show a bundled
        // drawable, give it img_selected's layout params so it covers the same area, and set
        // img_selected's alpha to 0.8 or 0.9. Puzzle raises the zoom floor to 1, and GlassClock
        // limits zoom to between 0.5 and 0.9. All other types reset both slots' zoom and load the
        // first variant's template image.
        if(merchantType == Utilities.MerchantType.Puzzle.ordinal()){
            img_template.setImageResource(R.drawable.puzzlepattern);
            img_selected.setAlpha(0.8f);
            img_template.setLayoutParams(img_selected.getLayoutParams());
            img_selected.setMinZoom(1.0f);
        }
        else if(merchantType == Utilities.MerchantType.GlassClock.ordinal()){


                img_template.setImageResource(R.drawable.clocktimertemplate);
                img_selected.setAlpha(0.9f);
                img_template.setLayoutParams(img_selected.getLayoutParams());
                img_selected.setMinZoom(0.5f);
                img_selected.setMaxZoom(0.9f);


        }else{
            img_selected.setZoom(0);
            img_selected_2.setZoom(0);
            Picasso.with(PrintShopCreateCigaretteCaseActivity.this).load(merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getTemplate_image()).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_template);
        }




        // Adapter over albums. Tapping an album fetches that album's images into pictures and
        // switches to the grid layer.
        albumArrayAdapter = new AlbumsListAdapter(PrintShopCreateCigaretteCaseActivity.this,albums,PrintShopCreateCigaretteCaseActivity.this);
        albumsListView.setAdapter(albumArrayAdapter);
        albumsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Album selectedAlbum = albums.get(position);
                getAlbumDetails(selectedAlbum);

            }
        });

        // Created before btnIllustrationClick at the end of onCreate, whose fetch clears this list
        // straight away.
        pictures = new ArrayList<>();



        setBottomButton(BottomBar.None);
        // A photo handed over through Global.photoToPrint fills slot 0 as a URL, and the global is
        // cleared so it is used only once. Slot 1 stays empty, so btnNextClick still asks for a
        // second picture.
        if(Global.photoToPrint != null){
            String imageUrl = Global.photoToPrint;
            _orignalImageUrl.set(0,imageUrl);
            isFromUrl = true;
            Picasso.with(PrintShopCreateCigaretteCaseActivity.this).load(imageUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.new_placeholder_printshop).into(img_selected);
            Global.photoToPrint = null;
            _isImageSelected =true;
            _isColorSelected =true;
            _isSizeSelected =true;
        }



        // A single tap on slot 0 makes it the target and opens the gallery panel, resetting first
        // so only the gallery is open. A double tap opens the editor on slot 0. Each callback
        // returns false, leaving the event unconsumed.
        img_selected.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener()
        {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
            {
                isImage1 = true;
                setBottomButton(BottomBar.None);
                setBottomButton(BottomBar.Gallery);
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e)
            {
                isImage1 = true;
                EditedImage();
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e)
            {
                return false;
            }
        });

        // The same gestures for slot 1: a single tap targets it and opens the gallery, and a
        // double tap edits it.
        img_selected_2.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener()
        {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
            {
                isImage1 = false;
                setBottomButton(BottomBar.None);
                setBottomButton(BottomBar.Gallery);
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e)
            {
                isImage1 = false;
                EditedImage();
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e)
            {
                return false;
            }
        });

        // The screen opens on the illustration tab, which also fetches illustrations into the
        // strip.
        btnIllustrationClick(null);

    }
    /**
     * Splits one image into three equal vertical strips at full height, left to right. h = hig / 1
     * and the single outer pass make it one row. A 900×600 image gives three 300×600 strips
     * starting at x = 0, 300 and 600. With a width of 1000 each strip is 333 wide, so strip ends
     * reach x = 999 and the last pixel column is not included.
     */
    private void divideImages(boolean isUrl,String imageUrl){
        bitmapIn3Part.clear();

        Bitmap source = null;
        // A URL is downloaded on the calling thread, and the connection and stream are closed in
        // finally whether or not decoding worked.
        if (isUrl) {
            HttpURLConnection connection = null;
            InputStream input = null;
            try {

                URL url = new URL(imageUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                input = connection.getInputStream();
                source = BitmapFactory.decodeStream(input);

            } catch (MalformedURLException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                Utilities.closeConnection(input, connection);
            }

        } else {
            // A local file is decoded at half width and half height, because inSampleSize 2 keeps
            // every second pixel in each direction. For example, a 2000×1200 file becomes 1000×600
            // before splitting.
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inSampleSize = 2;
            source = BitmapFactory.decodeFile(imageUrl,bmOptions);
        }
        int w,h, wid, hig;
        wid = source.getWidth();
        hig = source.getHeight();

        h = (hig / 1); // height of each of the 3 pieces is calculated
        w = (wid / 3);

        int i = 0, j = 0, k = 0, l = 0;
        for (i = 0; i < 1; i++) {
            for (j = 0; j < 3; j++) {
                l = j * w; // x co-ordinate of the starting pixel
                k = i * h; // y co-ordinate of the starting pixel
               Bitmap source2 = Bitmap.createBitmap(source,l,k,w,h);
                bitmapIn3Part.add(source2);
            }

        }
    }
    /**
     * Builds the color list for the current keyPostion, not for position, so keyPostion must
     * already hold the chosen size. position is only the index to highlight and scroll to.
     * runOnUiThread runs the block at once when the caller is already on the UI thread.
     */
    public void setColor(int position){
        final ArrayList<String> colors = new ArrayList<>();
        for (int i=0;i<merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().size(); i++){
            colors.add(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(i).getColor());
        }
        this._isColorSelected =true;


        final int finalPosition = position;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ColorGridAdapter colorGridAdapter = new ColorGridAdapter(PrintShopCreateCigaretteCaseActivity.this, colors, finalPosition);
                gridview_color.setAdapter(colorGridAdapter);
                gridview_color.smoothScrollToPosition(finalPosition);
            }
        });

    }
    /**
     * Lists every size key and highlights position. It does not change keyPostion; callers set
     * that themselves.
     */
    public void setSize(int position){

        ArrayList<String> keys = new ArrayList<>();
        for (int i=0;i<merchandDetail.getSizesWithDetailKey().size(); i++){
            keys.add(merchandDetail.getSizesWithDetailKey().get(i).getKey());
        }
        this._isSizeSelected =true;

        SizeGridAdapter SizeGridAdapter = new SizeGridAdapter(PrintShopCreateCigaretteCaseActivity.this, keys,position);
        gridview_size.setAdapter(SizeGridAdapter);

    }
    @Override
    public void onResume(){
        super.onResume();
    }
    /**
     * Inflates the menu, but returning false keeps it from being shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_album_detail, menu);
        return false;
    }

    /**
     * The settings item is consumed with no action, and every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * Back closes one layer at a time. An open source panel closes first. Next the quantity panel
     * closes and the checkout button is restored. Only then does the activity finish.
     */
    @Override
    public void onBackPressed() {
        if (isGalleryOpen || isMyCollectionOpen || isMyAlbumOpen || isIllustrationsOpen) {
            setBottomButton(BottomBar.None);
        } else {
            if(rl_quantity.getVisibility() == View.VISIBLE) {
                rl_quantity.setVisibility(View.GONE);
                btnCheckout.setVisibility(View.VISIBLE);
            }
            else{
                finish();
            }

        }
    }
    /**
     * Same layering as onBackPressed, with a click sound played first.
     */
    public void goBack(View v) {
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        if (isGalleryOpen || isMyCollectionOpen || isMyAlbumOpen || isIllustrationsOpen) {
            setBottomButton(BottomBar.None);
        } else {
            if(rl_quantity.getVisibility() == View.VISIBLE) {
                rl_quantity.setVisibility(View.GONE);
                btnCheckout.setVisibility(View.VISIBLE);
            }
            else{
                finish();
            }

        }
    }

    /**
     * Only leaves the quantity panel. It does nothing when the panel is already hidden.
     */
    public void backtoCustomize(View v) {
        if(rl_quantity.getVisibility() == View.VISIBLE) {
            rl_quantity.setVisibility(View.GONE);
            btnCheckout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * None closes every panel. Each other value opens one source panel.
     */
    public enum BottomBar{
        None,
        MyAlbum,
        MyCollection,
        Gallery,
        Illustrations
    }
    /**
     * Opening a panel does not clear the other flags or icons, so callers reset with None first.
     * MyAlbum and MyCollection show the list layer, Gallery and Illustrations show the grid layer,
     * and each starts loading its source. None restores every icon, text color and flag and hides
     * both layers and the bar.
     */
    public void setBottomButton(BottomBar bottomBar)
    {
        if (bottomBar == BottomBar.MyAlbum){
            img_bottom_1.setBackgroundResource(R.drawable.myalbum_click);
            txt_myalbum.setTextColor(Color.parseColor("#0F75BC"));
            isMyAlbumOpen=true;
            llListviewShow.setVisibility(View.VISIBLE);
            llgridviewShow.setVisibility(View.INVISIBLE);
            llbotbar.setVisibility(View.VISIBLE);
            llListviewShow.bringToFront();
            llListviewShow.invalidate();
            getlistOfMyAlbums();
        }else if (bottomBar == BottomBar.MyCollection){
            img_bottom_2.setBackgroundResource(R.drawable.mycollection_click);
            txt_mycollection.setTextColor(Color.parseColor("#0F75BC"));
            isMyCollectionOpen=true;
            llListviewShow.setVisibility(View.VISIBLE);
            llgridviewShow.setVisibility(View.INVISIBLE);
            llbotbar.setVisibility(View.VISIBLE);
            llListviewShow.bringToFront();
            llListviewShow.invalidate();
            getlistOfContributedPictures();
        }else if (bottomBar == BottomBar.Gallery){
            img_bottom_3.setBackgroundResource(R.drawable.gallery_click);
            txt_gallery.setTextColor(Color.parseColor("#0F75BC"));
            isGalleryOpen=true;
            llListviewShow.setVisibility(View.INVISIBLE);
            llgridviewShow.setVisibility(View.VISIBLE);
            gridviewpictures.setVisibility(View.VISIBLE);
            llbotbar.setVisibility(View.VISIBLE);
            llgridviewShow.bringToFront();
            llgridviewShow.invalidate();
            getGalleryPictures();
        }else if (bottomBar == BottomBar.Illustrations){
            img_bottom_4.setBackgroundResource(R.drawable.gorilla_click);
            txt_illustrations.setTextColor(Color.parseColor("#0F75BC"));
            isIllustrationsOpen=true;
            llListviewShow.setVisibility(View.INVISIBLE);
            llgridviewShow.setVisibility(View.VISIBLE);
            llbotbar.setVisibility(View.VISIBLE);
            llgridviewShow.bringToFront();
            llgridviewShow.invalidate();
            getIllustrations();
        } else{
            img_bottom_1.setBackgroundResource(R.drawable.myalbum);
            img_bottom_2.setBackgroundResource(R.drawable.mycollection);
            img_bottom_3.setBackgroundResource(R.drawable.gallery);
            img_bottom_4.setBackgroundResource(R.drawable.gorilla);
            isMyAlbumOpen=false;
            isMyCollectionOpen=false;
            isGalleryOpen=false;
            isIllustrationsOpen=false;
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
     * Toggles this panel. A press while it is open closes it; otherwise all panels are reset and
     * this one opens. The next three handlers follow the same pattern for their own panels.
     */
    public void btnMyAlbumClick(View v) {
        if (isMyAlbumOpen){
            setBottomButton(BottomBar.None);
        }else {
            setBottomButton(BottomBar.None);
            setBottomButton(BottomBar.MyAlbum);
        }
    }
    public void btnMyCollectionClick(View v) {
        if (isMyCollectionOpen){
            setBottomButton(BottomBar.None);
        }else {
            setBottomButton(BottomBar.None);
            setBottomButton(BottomBar.MyCollection);
        }
    }
    public void btnGalleryClick(View v) {
        if (isGalleryOpen){
            setBottomButton(BottomBar.None);
        }else {
            setBottomButton(BottomBar.None);
            setBottomButton(BottomBar.Gallery);
        }

    }
    public void btnIllustrationsClick(View v) {
        if (isIllustrationsOpen){
            setBottomButton(BottomBar.None);
        }else {
            setBottomButton(BottomBar.None);
            setBottomButton(BottomBar.Illustrations);
        }
    }
    public void btnCloseBottomBar(View v) {
        setBottomButton(BottomBar.None);
    }
    /**
     * Always resets and reopens the gallery, even when it is already open, which reloads the
     * device image list.
     */
    public void btnOpenPhotoClick(View v) {
        setBottomButton(BottomBar.None);
        setBottomButton(BottomBar.Gallery);
    }

    //Bottom Menu
    public void btnIllustrationClick(View v){
        // Switches the lower strip to illustrations and fetches them again on every press. Unlike
        // the size and color tabs, it leaves any open source panel as it is.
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
     * Size tab. Shows the size strip, darkens its button text and closes any open source panel.
     */
    public void btnSizeClick(View v){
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
     * Color tab. Shows the color strip for the current size and closes any open source panel.
     */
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
     * Checkout needs both slots filled. The flag is set to true and then cleared by the first
     * empty slot, so ["a.jpg", ""] shows the toast. When both slots are set, the quantity panel
     * replaces the checkout button.
     */
    public void btnNextClick(View v){
        _isImageSelected =true;
        for (String temp : _orignalImageUrl){
            if(temp.equals("")){
                _isImageSelected =false;
                break;
            }
        }

        if(_isImageSelected){
            rl_quantity.setVisibility(View.VISIBLE);
            btnCheckout.setVisibility(View.INVISIBLE);
        }else{
            Global.ShowToast("Please select Picture(s) to continue.");
        }

    }
    /**
     * Only closes any open source panel. The quantity panel itself is opened by btnNextClick.
     */
    public void btnQuantityClick(View v){
        setBottomButton(BottomBar.None);

    }
    /**
     * Totals are unit values times quantity. The price is multiplied as a decimal and keeps its
     * own scale, e.g. "25" with quantity 3 shows "MYR75" and "25.00" shows "MYR75.00". Points are
     * parsed as a double and formatted, e.g. "1500" times 3 shows "4,500pts".
     */
    public void btnQuantityAddClick(View v){
        quantity=quantity+1;
        txt_quantity_count.setText(Integer.toString(quantity));

        DecimalFormat formatter = new DecimalFormat("#,###,###");
        String yourFormattedString = formatter.format(Double.parseDouble(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPoints())*quantity);
        BigDecimal price = new BigDecimal(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPrice()).multiply(BigDecimal.valueOf(quantity));
        txt_price.setText("MYR" + price);
        txt_points.setText(yourFormattedString +"pts");
    }
    /**
     * A press at quantity 1 is ignored. Otherwise the totals are recomputed the same way as in
     * btnQuantityAddClick, so quantity 3 going to 2 with price "25" shows "MYR50".
     */
    public void btnQuantityMinusClick(View v){
        if (quantity>1){
            quantity=quantity-1;
            txt_quantity_count.setText(Integer.toString(quantity));

            DecimalFormat formatter = new DecimalFormat("#,###,###");
            String yourFormattedString = formatter.format(Double.parseDouble(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPoints())*quantity);
            BigDecimal price = new BigDecimal(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPrice()).multiply(BigDecimal.valueOf(quantity));
            txt_price.setText("MYR" + price);
            txt_points.setText(yourFormattedString+"pts");
        }

    }
    /**
     * The static detail must be assigned before startActivity so the detail screen can read it.
     */
    public void btnDetailClick(View v){
        Intent myIntent = new Intent(PrintShopCreateCigaretteCaseActivity.this, PrintShopItemDetailActivity.class);
        com.garsanor.dropp.PrintShopItemDetailActivity.merchandDetail=merchandDetail;
        startActivity(myIntent);

    }
    public void btnEditedImage(View v) {

        EditedImage();
    }
    /**
     * Edits the target slot when it holds an image. With an empty slot, it edits a transparent PNG
     * at a fixed path if that file exists, and does nothing otherwise.
     */
    private void EditedImage(){
        if (_orignalImageUrl !=null && (!_orignalImageUrl.get(isImage1 ? 0 : 1).equals(""))) {
            imageEditingSetup();
        }else{
            File check = new File("/data/data/com.garsanor.dropp/app_print/transparentimageforprint.png");
            if(check.exists()){
                String imageUrlTransparent = "/data/data/com.garsanor.dropp/app_print/transparentimageforprint.png";
                imageEditingSetupForTransparet(imageUrlTransparent);
            }


        }
    }
    /**
     * Relies on _isImageSelected, which any single pick or edit sets. The task's string argument
     * is not read; the task loads both slots itself.
     */
    public void btnCheckOutClick(View v){
        if(_isImageSelected==true){
            new AsyncTaskLoadImage().execute("");


        }else{
            Global.ShowToast("Please select Picture(s) to continue.");
        }



    }


    //Album Pictures
    public void getlistOfMyAlbums() {

        // Fetches the user's albums into albums. Without a connection only a toast is shown. The
        // client is built with HTTP port 80 and HTTPS port 443 and a persistent cookie store, so
        // stored cookies are sent with the request. The loader appears in onStart and is removed
        // in onFinish, which runs after either success or failure.
        if (Global.isConnected()) {
            albums.clear();

            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(PrintShopCreateCigaretteCaseActivity.this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);
            client.get("https://api.photoshop-app.example/v2/album/?user_id=" + currentUser.userId, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    if (utility == null) {
                        utility = new Utilities();
                    }
                    utility.addLoader(PrintShopCreateCigaretteCaseActivity.this);


                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    if (response != null) {
                        // The body must be a JSON array, and each element becomes an Album. On a
                        // parse error the elements already read stay in the list, and the adapter
                        // is still notified.
                        String sResponse = new String(response);
                        try {
                            JSONArray mainObject = new JSONArray(sResponse);
                            Map<String, String> albumObj = new WeakHashMap<>();
                            Map<String, String> userObj = new WeakHashMap<>();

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


                    // Failures are sorted for the toast. SSL errors, socket timeouts and messages
                    // containing "timed out" count as a weak connection, and a message naming
                    // UnknownHostException counts as no connection. Anything else gets a generic
                    // retry message. String.valueOf turns a null message into "null", so the
                    // contains checks do not throw.
                    if (e.getClass().getName().equals("javax.net.ssl.SSLException")) {
                        Global.ShowToastWeakInternet();
                    } else if (e.getClass().getName().equals("java.net.SocketTimeoutException")) {
                        Global.ShowToastWeakInternet();
                    } else if (String.valueOf(e.getLocalizedMessage()).contains("timed out")) {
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
     * Same flow as getlistOfMyAlbums, but for the shared collection, with no user id in the
     * request. It fills the same albums list and the same list adapter.
     */
    public void getlistOfContributedPictures() {

        if (Global.isConnected()) {
            albums.clear();

            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(PrintShopCreateCigaretteCaseActivity.this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);
            client.get("https://api.photoshop-app.example/v2/album/collection/", new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    if (utility == null) {
                        utility = new Utilities();
                    }
                    utility.addLoader(PrintShopCreateCigaretteCaseActivity.this);

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    if (response != null) {
                        String sResponse = new String(response);
                        try {
                            JSONArray mainObject = new JSONArray(sResponse);
                            Map<String, String> albumObj = new WeakHashMap<>();
                            Map<String, String> userObj = new WeakHashMap<>();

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


                    if (e.getClass().getName().equals("javax.net.ssl.SSLException")) {
                        Global.ShowToastWeakInternet();
                    } else if (e.getClass().getName().equals("java.net.SocketTimeoutException")) {
                        Global.ShowToastWeakInternet();
                    } else if (String.valueOf(e.getLocalizedMessage()).contains("timed out")) {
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
        } else {
            Global.ShowToastNoInternet();
        }
    }
    /**
     * Switches to the grid layer at once, then loads the album's images into pictures. pictures is
     * cleared and the strip adapter notified before the request, because the strip reads the same
     * list.
     */
    public void getAlbumDetails(Album selectedAlbum) {
        llListviewShow.setVisibility(View.INVISIBLE);
        llgridviewShow.setVisibility(View.VISIBLE);

        if (Global.isConnected()) {

            pictures.clear();
            if (pictureIllustrationGridAdapter != null) {
                pictureIllustrationGridAdapter.notifyDataSetChanged();
            }

            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(PrintShopCreateCigaretteCaseActivity.this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);
            client.get("https://api.photoshop-app.example/v2/album/" + selectedAlbum.getAlbumPK() + "/images", new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    if (utility == null) {
                        utility = new Utilities();
                    }

                    utility.addLoader(PrintShopCreateCigaretteCaseActivity.this);

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    if (response != null) {
                        String sResponse = new String(response);
                        try {
                            // Only a top-level array is read. An object response leaves pictures
                            // empty and the grid as it was.
                            Object json = new JSONTokener(sResponse).nextValue();
                            if (json instanceof JSONObject) {

                            } else if (json instanceof JSONArray) {
                                JSONArray mainObject = new JSONArray(sResponse);

                                for (int idx = 0; idx < mainObject.length(); idx++) {

                                    JSONObject albumObject = mainObject.getJSONObject(idx);
                                    // getString turns every field into text, so likes is parsed
                                    // back with parseInt and is_liked is compared as a string.
                                    // Only "false" means not liked, any other value means liked,
                                    // and a missing key means not liked.
                                    Map<String, Object> albumObj = new HashMap<>();

                                    Iterator iter = albumObject.keys();
                                    while (iter.hasNext()) {
                                        String oKey = (String) iter.next();
                                        String oValue = albumObject.getString(oKey);

                                        albumObj.put(oKey, oValue);

                                    }

                                    Picture picture = new Picture();
                                    picture.setPictureId(albumObj.get("_id").toString());
                                    picture.setPictureURL(albumObj.get("url").toString());
                                    picture.setDateCreated(albumObj.get("date_created").toString());
                                    picture.setNumberOfLikes(Integer.parseInt(albumObj.get("likes").toString()));
                                    picture.setPictureCaption(albumObj.get("caption").toString());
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


                                    // The nested user object supplies the uploader's name, avatar
                                    // URL and pk, read the same way as text.
                                    JSONObject userObject = (JSONObject) albumObject.get("user");
                                    Map<String, Object> userObj = new HashMap<>();
                                    Iterator ite = userObject.keys();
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
                                if (pictureIllustrationGridAdapter != null) {
                                    pictureIllustrationGridAdapter.notifyDataSetChanged();
                                }
                                // An empty album hides the grid instead of showing an empty one. A
                                // non-empty result gets a fresh grid adapter.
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
                    if (errorResponse != null) {
                        String sResponse = new String(errorResponse);
                    }


                    if (e.getClass().getName().equals("javax.net.ssl.SSLException")) {
                        Global.ShowToastWeakInternet();
                    } else if (e.getClass().getName().equals("java.net.SocketTimeoutException")) {
                        Global.ShowToastWeakInternet();
                    } else if (String.valueOf(e.getLocalizedMessage()).contains("timed out")) {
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
        } else {
            Global.ShowToastNoInternet();
        }
    }
    /**
     * Loads illustrations into pictures with only their URL set. It then shows them in both the
     * strip and the grid, each through its own adapter over the same list.
     */
    public void getIllustrations() {
        llListviewShow.setVisibility(View.INVISIBLE);
        llgridviewShow.setVisibility(View.VISIBLE);

        if (Global.isConnected()) {

            pictures.clear();

            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(PrintShopCreateCigaretteCaseActivity.this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);

            client.get("https://api.photoshop-app.example/v2/merchandise/illustrations/", new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    if (utility == null) {
                        utility = new Utilities();
                    }

                    utility.addLoader(PrintShopCreateCigaretteCaseActivity.this);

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


                                for (int idx = 0; idx < mainObject.length(); idx++) {

                                    JSONObject albumObject = mainObject.getJSONObject(idx);
                                    Map<String, Object> albumObj = new HashMap<>();

                                    Iterator iter = albumObject.keys();
                                    while (iter.hasNext()) {
                                        String oKey = (String) iter.next();
                                        String oValue = albumObject.getString(oKey);

                                        albumObj.put(oKey, oValue);

                                    }
                                    // Only the URL is filled; the other Picture fields keep
                                    // whatever the constructor leaves, since illustrations are
                                    // shown by image alone.
                                    Picture picture = new Picture();

                                    picture.setPictureURL(albumObj.get("url").toString());
                                    pictures.add(picture);
                                }
                                if (pictures.size() > 0) {
                                    gridviewpictures.setVisibility(View.VISIBLE);
                                    setGridViewIllustrations();
                                    gridviewpictures.setAdapter(new PictureIllustrationGridAdapter(PrintShopCreateCigaretteCaseActivity.this, pictures, null));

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
                    if (errorResponse != null) {
                        String sResponse = new String(errorResponse);
                    }


                    if (e.getClass().getName().equals("javax.net.ssl.SSLException")) {
                        Global.ShowToastWeakInternet();
                    } else if (e.getClass().getName().equals("java.net.SocketTimeoutException")) {
                        Global.ShowToastWeakInternet();
                    } else if (String.valueOf(e.getLocalizedMessage()).contains("timed out")) {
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
        } else {
            Global.ShowToastNoInternet();
        }
    }

    /**
     * A new adapter is built for each album result, and it is given the grid view along with the
     * shared pictures list.
     */
    private void setGridViewPictures() {
        picturesGridAdapter = new PicturesGridAdapter(PrintShopCreateCigaretteCaseActivity.this, pictures,gridviewpictures);
        gridviewpictures.setAdapter(picturesGridAdapter);
        picturesGridAdapter.notifyDataSetChanged();

    }
    /**
     * Same request as getIllustrations, but it shows no loader and refreshes only the strip. An
     * empty result leaves the strip's adapter as it was.
     */
    public void getIllustrationForTowWay() {

        if (Global.isConnected()) {

            pictures.clear();

            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(PrintShopCreateCigaretteCaseActivity.this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);

            client.get("https://api.photoshop-app.example/v2/merchandise/illustrations/", new AsyncHttpResponseHandler() {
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


                                for (int idx = 0; idx < mainObject.length(); idx++) {

                                    JSONObject albumObject = mainObject.getJSONObject(idx);
                                    Map<String, Object> albumObj = new HashMap<>();

                                    Iterator iter = albumObject.keys();
                                    while (iter.hasNext()) {
                                        String oKey = (String) iter.next();
                                        String oValue = albumObject.getString(oKey);

                                        albumObj.put(oKey, oValue);

                                    }
                                    Picture picture = new Picture();

                                    picture.setPictureURL(albumObj.get("url").toString());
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
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    if (errorResponse != null) {
                        String sResponse = new String(errorResponse);
                    }


                    if (e.getClass().getName().equals("javax.net.ssl.SSLException")) {
                        Global.ShowToastWeakInternet();
                    } else if (e.getClass().getName().equals("java.net.SocketTimeoutException")) {
                        Global.ShowToastWeakInternet();
                    } else if (String.valueOf(e.getLocalizedMessage()).contains("timed out")) {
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
    /**
     * Kept in a field so that getAlbumDetails can notify the strip when it clears and refills the
     * shared pictures list.
     */
    private void setGridViewIllustrations() {
        pictureIllustrationGridAdapter = new PictureIllustrationGridAdapter(PrintShopCreateCigaretteCaseActivity.this, pictures, null);
        gridview_illistration.setAdapter(pictureIllustrationGridAdapter);
        pictureIllustrationGridAdapter.notifyDataSetChanged();

    }
    /**
     * Queries the device images again on every open and reverses their order. The grid adapter is
     * replaced only when at least one image is found.
     */
    private void getGalleryPictures(){
        _gallerypictures=getAllShownImagesPath();



        Collections.reverse(_gallerypictures);

        if (_gallerypictures.size() > 0) {
            PrintGalleryAdapter pictureGalleryGridAdapter = new PrintGalleryAdapter(PrintShopCreateCigaretteCaseActivity.this, _gallerypictures, gridviewpictures);
            gridviewpictures.setAdapter(pictureGalleryGridAdapter);
            pictureGalleryGridAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Reads the file path column of every external image in the media store, keeping each row as a
     * File. Paths containing the app's own files directory prefix are skipped. The cursor is
     * closed before the list is returned.
     */
    public ArrayList<File> getAllShownImagesPath() {
        ArrayList<File> listOfAllImages = new ArrayList<>();
        Uri uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection={MediaStore.MediaColumns.DATA};
        Cursor cursor=  getContentResolver().query(uri, projection, null, null, null);
        int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        while (cursor.moveToNext()) {
            String absolutePathOfImage = cursor.getString(column_index_data);
            if (!(absolutePathOfImage.contains("/data/data/com.garsanor.dropp/files/"))) {
                listOfAllImages.add(new File(absolutePathOfImage));
            }
        }
        cursor.close();
        return listOfAllImages;
    }
    /**
     * Recursively collects .png, .jpg and .jpeg files under parentDir, descending into each
     * subdirectory. The suffix match is case-sensitive, so "A.JPG" is left out.
     */
    private List<File> getListFiles(File parentDir) {
        ArrayList<File> inFiles = new ArrayList<File>();
        File[] files = parentDir.listFiles();
        for (File file : files) {
            if(file.isDirectory()) {
                inFiles.addAll(getListFiles(file));
            } else{

                if(file.getName().endsWith(".png") || file.getName().endsWith(".jpg") || file.getName().endsWith(".jpeg")){
                    inFiles.add(file);
                }
            }

        }
        return inFiles;
    }


    public void setSelectImage(){
        // Applies the same whole-number parse rule as onCreate to the first variant's dimensions
        // and reads the display density. All results stay in locals.
        int widthSizeS = Integer.parseInt(merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getWidth());
        int heightSizeS = Integer.parseInt(merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getHeight());
        int xSizeSL=Integer.parseInt(merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getX());
        int ySizeS = Integer.parseInt(merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getY());

        float dpi = getResources().getDisplayMetrics().density;

    }
    @Override
    public void onPause()
    {
        super.onPause();
    }


    //Edit Image
    private void imageEditingSetup() {
        // Opens the editor on the target slot's string, either a URL or a local path, parsed as a
        // Uri. The output is PNG when the string contains ".png" anywhere and JPEG otherwise, so
        // "…/x.png" gives PNG and "…/x.jpeg" gives JPEG.
        Uri imageUri;
        if (isImage1){
            imageUri = Uri.parse(this._orignalImageUrl.get(0));
        }else {
            imageUri = Uri.parse(this._orignalImageUrl.get(1));
        }
        Bitmap.CompressFormat extention = Bitmap.CompressFormat.JPEG;
        String ext = ".jpg";
        if (imageUri.toString().contains(".png")) {
            extention = Bitmap.CompressFormat.PNG;
            ext = ".png";

        }
        // A random UUID name gives each edit its own file in the app's files directory, so earlier
        // edits are not overwritten. The output quality is 90, and request code 1 is the value
        // onActivityResult matches.
        String pic_name = UUID.randomUUID().toString();
        Intent imageEditorIntent = new AdobeImageIntent.Builder(this)
                .setData(imageUri)
                .withOutput(Uri.parse("file://" + this.getFilesDir() + "/" + pic_name + ext))
                .withOutputFormat(extention)
                .withOutputSize(MegaPixels.Mp5)
                .withOutputQuality(90)
                .build();

        this.startActivityForResult(imageEditorIntent, 1);
    }
    private void imageEditingSetupForTransparet(String imageUrlTransparent) {
        // The output is always PNG, which keeps the transparency of the source image, since JPEG
        // has no alpha channel.
        Uri imageUri = Uri.parse(imageUrlTransparent);

        String pic_name = UUID.randomUUID().toString();
        Intent imageEditorIntent = new AdobeImageIntent.Builder(this)
                .setData(imageUri)
                .withOutput(Uri.parse("file://" + this.getFilesDir() + "/" + pic_name + ".png"))
                .withOutputFormat(Bitmap.CompressFormat.PNG)
                .withOutputSize(MegaPixels.Mp5)
                .withOutputQuality(90)
                .build();
        startActivityForResult(imageEditorIntent, 1);
    }
    /**
     * Only a successful result with request code 1 is handled. The edited file's path replaces the
     * target slot's string, and because that path starts with "/", checkout decodes it as a local
     * file. isImage1 is not flipped, so the same slot stays targeted. The preview is drawn with
     * 5dp rounded corners and a 3dp border.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    Uri editedImageUri = data.getData();
                    Transformation transformation = new RoundedTransformationBuilder()
                            .borderColor(0)
                            .borderWidthDp(3)
                            .cornerRadiusDp(5)
                            .oval(false)
                            .build();
                    if (isImage1) {
                        Picasso.with(PrintShopCreateCigaretteCaseActivity.this).load(new File(editedImageUri.getPath())).transform(transformation).config(Bitmap.Config.RGB_565).placeholder(R.drawable.new_placeholder_printshop).into(img_selected);
                        this._orignalImageUrl.set(0,editedImageUri.getPath());
                    } else {
                        Picasso.with(PrintShopCreateCigaretteCaseActivity.this).load(new File(editedImageUri.getPath())).transform(transformation).config(Bitmap.Config.RGB_565).placeholder(R.drawable.new_placeholder_printshop).into(img_selected_2);
                        this._orignalImageUrl.set(1,editedImageUri.getPath());
                    }
                    _isImageSelected =true;
                    // The edited image is a local file.
                    isFromUrl =false;

                    break;
                default:
                    break;
            }
        }
    }



    //Image Load
    public class AsyncTaskLoadImage extends AsyncTask<String, String, ArrayList<Bitmap>> {

        /**
         * Shows the loader before the background work starts. onPostExecute removes it on every
         * path.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (utility == null) {
                utility=new Utilities();
            }
            utility.addLoader(PrintShopCreateCigaretteCaseActivity.this);

        }

        /**
         * Runs off the UI thread and returns bitmaps in slot order, so index 0 is slot 0. A slot
         * string starting with "/" is decoded from its file at full size, and anything else is
         * downloaded over HTTP. Any download exception returns null for the whole task instead of
         * a partial list. A decode that produces no image adds null to the list.
         */
        @Override
        protected ArrayList<Bitmap> doInBackground(String... params) {
            ArrayList<Bitmap> bitmaps = new ArrayList<>();
            for (String imageUrl :_orignalImageUrl){
                if (!imageUrl.startsWith("/")) {
                    HttpURLConnection connection = null;
                    InputStream input = null;
                    try {

                        URL url = new URL(imageUrl);
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        input = connection.getInputStream();
                        Bitmap bitmap = BitmapFactory.decodeStream(input);
                        bitmaps.add(bitmap);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        return null;

                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    } finally {
                        Utilities.closeConnection(input, connection);
                    }

                } else {
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    Bitmap bitmap = BitmapFactory.decodeFile(imageUrl, bmOptions);
                    bitmaps.add(bitmap);

                }
            }
            return bitmaps;
        }

        /**
         * Removes the loader first, then stops with a toast when the background step returned
         * null.
         */
        @Override
        protected void onPostExecute(final ArrayList<Bitmap> bitmaps) {

            if (utility!=null){
                utility.removeLoader();
            }
            if (bitmaps == null) {
                Global.ShowToast("Oops, Please try again");
                return;
            }

            // The snapshot is taken on the UI thread from rl_custom_image's drawing cache, which
            // exists only while caching is enabled. It is turned into a bitmap before caching is
            // switched off again.
            RelativeLayout rl_custom_image = (RelativeLayout) findViewById(R.id.rl_custom_image);
            rl_custom_image.setDrawingCacheEnabled(true);
            customImageBitMap = Bitmap.createBitmap(rl_custom_image.getDrawingCache());
            rl_custom_image.setDrawingCacheEnabled(false);

            // The originals, in slot order, go to orignal_image, and the single composed snapshot
            // goes to ref_image.
            ArrayList<Bitmap> _RealOfCustomizedBitmap = new ArrayList<>(bitmaps);

            ArrayList<Bitmap> _customizedView = new ArrayList<>();
            _customizedView.add(customImageBitMap);


            // BillingInfoActivity reads its inputs from static fields, so all of them are assigned
            // before startActivity. pk, price, points and color come from the selected size and
            // color indices, size is the size's key string, and quantity is the current count.
            Intent myIntent = new Intent(PrintShopCreateCigaretteCaseActivity.this, BillingInfoActivity.class);
            BillingInfoActivity.merchandDetail=merchandDetail;
            BillingInfoActivity.pk=merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPk();
            BillingInfoActivity.ref_image=_customizedView;
            BillingInfoActivity.orignal_image=_RealOfCustomizedBitmap;

            BillingInfoActivity.name=merchandDetail.getName();
            BillingInfoActivity.quantity=quantity;
            BillingInfoActivity.price=merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPrice();
            BillingInfoActivity.points=merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPoints();
            BillingInfoActivity.color=merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getColor();
            BillingInfoActivity.size=merchandDetail.getSizesWithDetailKey().get(keyPostion).getKey();
            BillingInfoActivity.isMultipleItems=false;
            BillingInfoActivity.merchandType=-1;
            startActivity(myIntent);

        }
    }


}
