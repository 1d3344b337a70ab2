/*
 * Lets the user compose one print order: pick a size and colour of the product loaded from
 * MerchandDetail, place a picture over the product template, then set a quantity before checkout.
 * onCreate reads the product, wires the size, colour, picture-grid and illustration-strip
 * listeners, and positions the picture area through per-type branches keyed on the merchant type
 * ordinal. The picture source is shared state: the four panel flags decide which list a grid
 * position indexes, and _orignalImageUrl with isFromUrl records where the full image lives for the
 * editor and for checkout. Each network request clears albums or pictures before refilling it
 * asynchronously, and the illustration strip works from its own copy. Checkout loads the full
 * image on a background thread, snapshots the on-screen composition, and hands both with the
 * chosen size, colour, price and points to BillingInfoActivity through its static fields.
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
import java.lang.ref.WeakReference;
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
 * Lets the user place a picture on a print product template and pick its size and colour.
 */
public class PrintShopCreatePhoneCoverActivity extends BaseActivity {

    /**
     * Product being customised, loaded in onCreate from MerchandDetail.getMerchandDetail. Every
     * price, points, template and placement lookup goes through its getSizesWithDetailKey() list,
     * indexed first by keyPostion and then by colorPostion. Being static, it is also handed on by
     * plain assignment to PrintShopItemDetailActivity and BillingInfoActivity.
     */
    public static MerchandDetail merchandDetail;
    /**
     * Ordinal of the product's Utilities.MerchantType, compared against each type's ordinal() to
     * choose the placement branch, the template handling and which tab buttons are hidden.
     */
    public static int merchantType;
    /**
     * Size index used as the starting keyPostion, read in onCreate only when the product is a
     * Phone; every other type starts at size 0. It is static and nothing in this class writes it.
     */
    public static int sizePosition = 0;
    TextView txt_price;
    TextView txt_points;
    TextView txt_myalbum;
    TextView txt_mycollection;
    TextView txt_gallery;
    TextView txt_illustrations;
    TwoWayView gridview_size;
    Button btn_size;
    Button btn_color;
    TwoWayView gridview_color;
    RelativeLayout rl_quantity;
    TextView txt_quantity_count;
    ImageView img_template;
    TouchImageView img_selected;
    Button btn_gallary;
    Button btn_illustration;
    Button btnCheckout;
    ImageView img_bottom_1;
    ImageView img_bottom_2;
    ImageView img_bottom_3;
    ImageView img_bottom_4;
    LinearLayout llListviewShow;
    LinearLayout llgridviewShow;
    LinearLayout llbotbar;
    GridView gridviewpictures;
    TwoWayView gridview_illistration;
    /**
     * Signed-in user; only its userId is read, to build the my-albums request.
     */
    public User currentUser;
    /**
     * Shared list behind the panel grid for album pictures and illustrations. getAlbumDetails,
     * getIllustrations and getIllustrationForTowWay each clear and refill it, so a grid position
     * only matches the list the last response wrote. It is created near the end of onCreate,
     * before btnIllustrationClick first clears it.
     */
    ArrayList<Picture> pictures;
    /**
     * Copy of pictures made by setGridViewIllustrations; the illustration strip's adapter and its
     * click listener both read this copy, so a later clear of pictures for another panel does not
     * empty the strip or shift its positions.
     */
    ArrayList<Picture> illustrationPictures = new ArrayList<Picture>();
    PicturesGridAdapter picturesGridAdapter;
    PictureIllustrationGridAdapter pictureIllustrationGridAdapter;
    /**
     * Copy of the rl_custom_image drawing cache taken at checkout, i.e. the on-screen composition
     * of template and placed picture, sent to billing as the reference image.
     */
    Bitmap customImageBitMap;
    public Utilities utility;
    TextView Title;
    /**
     * Order quantity, starting at 1; the plus button has no upper limit and the minus button stops
     * at 1. It is passed unchanged to BillingInfoActivity.
     */
    int quantity = 1;
    /**
     * Index of the selected size in getSizesWithDetailKey(); colorPostion indexes that size's
     * getSizesWithDetail() list, so colorPostion has to be reset whenever keyPostion changes, as
     * the size listener does.
     */
    int keyPostion = 0;
    int colorPostion = 0;
    /**
     * Which bottom panel is open. setBottomButton sets one of them and its None case clears all
     * four; every shown caller passes None before opening a panel, so at most one is true. The
     * picture listeners use them to decide whether a position indexes pictures or
     * _gallerypictures.
     */
    boolean isMyAlbumOpen = false;
    boolean isMyCollectionOpen = false;
    boolean isGalleryOpen = false;
    boolean isIllustrationsOpen = false;
    /**
     * Screen size in pixels from the default display. width drives the integer factor width / 320
     * used by the T_Shirt, Mouse_Pad, Mug, CeramicTile, Puzzle and Photo4RAND5R placements; height
     * is only read in setSelectImage.
     */
    int height = 0;
    int width = 0;
    ListView albumsListView;
    /**
     * Album entries shown in albumsListView. AlbumsListAdapter is built over this same list
     * object, so both album requests clear and refill it in place and then call
     * notifyDataSetChanged.
     */
    private List<Album> albums = new ArrayList<Album>();
    private AlbumsListAdapter albumArrayAdapter;
    /**
     * Device image files from the media store, in the reverse of the query's order; the gallery
     * adapter and both picture listeners index it by position while isGalleryOpen is true.
     */
    List<File> _gallerypictures = new ArrayList<File>();
    /**
     * Where the full-size chosen image lives: a remote URL when isFromUrl is true, otherwise a
     * local file path. The picture listeners, Global.photoToPrint and onActivityResult set it;
     * EditedImage treats an empty value as no image chosen, and the checkout task loads from it.
     */
    String _orignalImageUrl = "";
    boolean isFromUrl = false;
    /**
     * Checkout gates read by btnNextClick and btnCheckOutClick. setColor and setSize set the first
     * two and onCreate calls both, so from then on only _isImageSelected decides; it becomes true
     * when a picture is tapped, an edit returns, or Global.photoToPrint was set.
     */
    boolean _isColorSelected = false;
    boolean _isSizeSelected = false;
    boolean _isImageSelected = false;
    /**
     * Full-size bitmap loaded by the checkout task, passed to billing as the original image.
     */
    Bitmap ori_image;
    /**
     * Wrapper around the picture that the density-based placements size and move (Cushion, Phone,
     * Honey, Hanger, CosmeticMirror, PhotoRock, MetalKeyChain, WoodenKeyChain); the pixel-factor
     * placements size img_selected itself.
     */
    RelativeLayout rl_custom_image_temp;

    /**
     * Reads the product and screen metrics, binds the views, registers the size, colour,
     * picture-grid, illustration-strip and album listeners, shows the starting size, colour,
     * price, points and template, and ends by loading the illustration strip. Order matters:
     * merchandDetail must be loaded before anything indexes it, keyPostion must be final before
     * setSize, setColor and the price text, and pictures must exist before btnIllustrationClick
     * clears it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_shop_phone_cover_new);
        utility = new Utilities();
        currentUser = User.getUser(this);
        // Every later lookup indexes
        // getSizesWithDetailKey().get(...).getSizesWithDetail().get(...), so the product needs at
        // least one size with at least one colour, or onCreate throws at the reads of entry 0
        // further down.
        merchandDetail = MerchandDetail.getMerchandDetail(this);
        merchantType = merchandDetail.getMerchantType();
        // Pixel dimensions of the default display, kept in the height and width fields for the
        // placement arithmetic.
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
        rl_custom_image_temp = (RelativeLayout) findViewById(R.id.rl_custom_image_temp);
        rl_quantity = (RelativeLayout) findViewById(R.id.rl_quantity);
        // The quantity panel stays hidden until btnNextClick shows it; goBack and backtoCustomize
        // hide it again.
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
        // A minimum zoom under 1 lets the user shrink the picture below the area it fills; Puzzle
        // raises this back to 1 further down.
        img_selected.setMinZoom(0.5f);

        llListviewShow = (LinearLayout) findViewById(R.id.llListviewShow);
        llgridviewShow = (LinearLayout) findViewById(R.id.llgridviewShow);
        llbotbar = (LinearLayout) findViewById(R.id.llbotbar);
        albumsListView = (ListView) findViewById(R.id.albumsListView);
        gridviewpictures = (GridView) findViewById(R.id.gridviewpictures);
        // Choosing a size highlights it, resets to that size's first colour, reloads the template
        // and shows the unit price and points. The text shown here ignores the current quantity,
        // and quantity itself is not reset.
        gridview_size.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                setSize(position);
                // keyPostion is updated before setColor(0) because setColor builds its colour list
                // from keyPostion; colour 0 is used since the new size may have fewer colours than
                // the old index.
                keyPostion = position;

                setColor(0);
                colorPostion = 0;

                // Puzzle keeps the fixed puzzlepattern drawable set later in onCreate, so a size
                // change does not replace its template.
                if (merchantType != Utilities.MerchantType.Puzzle.ordinal()) {
                    Picasso.with(PrintShopCreatePhoneCoverActivity.this)
                            .load(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getTemplate_image())
                            .config(Bitmap.Config.RGB_565)
                            .placeholder(R.drawable.placeholderimage)
                            .into(img_template);
                }

                // Points are parsed as a double and grouped without decimals, e.g. "12500" shows
                // as "12,500pts" and "12.6" rounds to "13pts"; a non-numeric points value throws
                // NumberFormatException here.
                DecimalFormat formatter = new DecimalFormat("#,###,###");
                String points = formatter.format(Double.parseDouble(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPoints()));

                // The price string is shown as it is after the MYR prefix, e.g. "49.90" becomes
                // "MYR49.90".
                txt_price.setText("MYR" + merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPrice());
                txt_points.setText(points + "pts");
            }
        });

        // Choosing a colour keeps the current size, reloads that entry's template and shows its
        // unit price and points. Unlike the size listener it has no Puzzle check, so it loads a
        // template for every type.
        gridview_color.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                setColor(position);
                colorPostion = position;

                Picasso.with(PrintShopCreatePhoneCoverActivity.this)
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

        if (merchantType == Utilities.MerchantType.Phone.ordinal()) {
            keyPostion = sizePosition;
            btn_size.setVisibility(View.GONE);
            btn_color.setVisibility(View.GONE);
        }

        // Placement always comes from the first size's first colour, so changing size or colour
        // does not move the picture area. The strings are parsed with Integer.parseInt wherever
        // they are used, so a non-integer dimension throws NumberFormatException there. Both
        // picture listeners capture these finals.
        final String w = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getWidth();
        final String h = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getHeight();
        final String x = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getX();
        final String y = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getY();
        // Density turns the dimension values into pixels for the density-based placements, e.g. at
        // density 3 a width of "100" becomes 300 px.
        final float scale = getResources().getDisplayMetrics().density;

        // Positions the picture area before any image is chosen, so the empty region lines up with
        // the template from the start.
        setSelectImage();

        // Tapping a picture in the panel grid records where its full image lives, sizes and places
        // the picture area for the merchant type, loads a preview into img_selected and closes the
        // panel. Type branches that load their own preview return; the rest fall through to the
        // shared load at the end.
        gridviewpictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    final int position, long id) {
                // Set before the preview has loaded, so checkout is allowed even if that load
                // later fails.
                _isImageSelected = true;

                // Album, collection and illustration entries come from pictures as remote URLs;
                // only gallery entries are local files. The stored value is always the full image,
                // never the thumbnail used for some previews below.
                if (isMyAlbumOpen || isMyCollectionOpen) {
                    isFromUrl = true;
                    _orignalImageUrl = pictures.get(position).getPictureURL();
                } else {
                    if (isGalleryOpen) {
                        isFromUrl = false;
                        _orignalImageUrl = _gallerypictures.get(position).getAbsolutePath();
                    } else {
                        isFromUrl = true;
                        _orignalImageUrl = pictures.get(position).getPictureURL();
                    }
                }

                // Fit the picture area to the product's print dimensions
                if (merchantType == Utilities.MerchantType.T_Shirt.ordinal()) {
                    // Pixel-factor placement: width / 320 is integer division, so a 1080 px screen
                    // gives 3 and a 720 px screen 2. With factor 3, a width of "100" and an x of
                    // "20" give a 300 px wide image at leftMargin 60. A screen narrower than 320
                    // px gives factor 0 and a zero-sized area.
                    RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Integer.parseInt(w) * (width / 320), Integer.parseInt(h) * (width / 320));
                    params.leftMargin = Integer.parseInt(x) * (width / 320);
                    params.topMargin = Integer.parseInt(y) * (width / 320);
                    img_selected.setLayoutParams(params);
                } else if (merchantType == Utilities.MerchantType.Mouse_Pad.ordinal()) {
                    RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                    // Mouse_Pad trims the area by 10 factor units in width and 5 in height and
                    // shifts it 2 units right and 10 up; with factor 3 a "100" by "80" area
                    // becomes 270 by 225 px.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Integer.parseInt(w) * (width / 320) - (width / 320 * 10), Integer.parseInt(h) * (width / 320) - (width / 320 * 5));
                    params.leftMargin = Integer.parseInt(x) * (width / 320) + (width / 320 * 2);
                    params.topMargin = Integer.parseInt(y) * (width / 320) - (width / 320 * 10);
                    img_selected.setLayoutParams(params);

                    // Rounds the preview's corners by 5 dp inside a transparent 3 dp border; in
                    // this branch only URL previews get it, because the gallery case below loads
                    // the file untransformed.
                    Transformation transformation = new RoundedTransformationBuilder()
                            .borderColor(Color.TRANSPARENT)
                            .borderWidthDp(3)
                            .cornerRadiusDp(5)
                            .oval(false)
                            .build();
                    String imgUrl = "";

                    if (isMyAlbumOpen || isMyCollectionOpen) {
                        imgUrl = (pictures.get(position).getPictureURL());
                        // Album and collection previews load a thumbnail: the last four
                        // characters, normally the extension, are replaced, so ".../a1.jpg"
                        // becomes ".../a1_thumbnail.jpg". A URL shorter than four characters makes
                        // substring throw. Illustration URLs are loaded unchanged.
                        imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";
                    } else {
                        if (isGalleryOpen) {
                            // Gallery files load straight from the File and the handler returns at
                            // once, skipping the shared load below.
                            Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(_gallerypictures.get(position)).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                            setBottomButton(BottomBar.None);
                            return;
                        } else {
                            imgUrl = (pictures.get(position).getPictureURL());
                        }
                    }

                    Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(imgUrl).transform(transformation).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                    setBottomButton(BottomBar.None);
                    return;
                } else if (merchantType == Utilities.MerchantType.Mug.ordinal()) {
                    RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Integer.parseInt(w) * (width / 320), Integer.parseInt(h) * (width / 320));
                    params.leftMargin = Integer.parseInt(x) * (width / 320);
                    params.topMargin = (Integer.parseInt(y) * (width / 320)) - (width / 320 * 10);
                    img_selected.setLayoutParams(params);
                } else if (merchantType == Utilities.MerchantType.Cushion.ordinal()) {
                    RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale + 30 * scale));
                    params.leftMargin = (int) (Integer.parseInt(x) * scale);
                    params.topMargin = (int) (Integer.parseInt(y) * scale - 14 * scale);

                    rl_custom_image_temp.setLayoutParams(params);

                    String imgUrl = "";

                    if (isMyAlbumOpen || isMyCollectionOpen) {
                        imgUrl = (pictures.get(position).getPictureURL());
                        imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";
                    } else {
                        if (isGalleryOpen) {
                            Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(_gallerypictures.get(position)).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                            setBottomButton(BottomBar.None);
                            return;
                        } else {
                            imgUrl = (pictures.get(position).getPictureURL());
                        }
                    }

                    Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(imgUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                    setBottomButton(BottomBar.None);
                    return;
                } else if (merchantType == Utilities.MerchantType.CeramicTile.ordinal()) {
                    RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Integer.parseInt(w) * (width / 320), Integer.parseInt(h) * (width / 320));
                    params.leftMargin = Integer.parseInt(x) * (width / 320);
                    params.topMargin = (Integer.parseInt(y) * (width / 320)) - (width / 320 * 12);
                    img_selected.setLayoutParams(params);
                } else if (merchantType == Utilities.MerchantType.Puzzle.ordinal()) {
                    RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Integer.parseInt(w) * (width / 320), Integer.parseInt(h) * (width / 320));
                    params.leftMargin = Integer.parseInt(x) * (width / 320);
                    params.topMargin = Integer.parseInt(y) * (width / 320);
                    img_selected.setLayoutParams(params);
                } else if (merchantType == Utilities.MerchantType.Phone.ordinal()) {
                    RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale));
                    params.leftMargin = (int) (Integer.parseInt(x) * scale);
                    params.topMargin = (int) (Integer.parseInt(y) * scale - 15 * scale);

                    rl_custom_image_temp.setLayoutParams(params);

                    Transformation transformation = new RoundedTransformationBuilder()
                            .borderColor(Color.TRANSPARENT)
                            .borderWidthDp(3)
                            .cornerRadius(50)
                            .oval(false)
                            .build();
                    String imgUrl = "";
                    if (isMyAlbumOpen || isMyCollectionOpen) {
                        imgUrl = (pictures.get(position).getPictureURL());
                        imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";
                    } else {
                        if (isGalleryOpen) {
                            // Unlike the other density types, Phone rounds gallery files as well.
                            Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(_gallerypictures.get(position)).transform(transformation).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                            setBottomButton(BottomBar.None);
                            return;

                        } else {
                            imgUrl = (pictures.get(position).getPictureURL());
                        }
                    }

                    Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(imgUrl).transform(transformation).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                    setBottomButton(BottomBar.None);
                    return;
                } else if (merchantType == Utilities.MerchantType.Honey.ordinal()) {
                    img_selected.setZoom(1f);
                    RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale));
                    params.leftMargin = (int) (Integer.parseInt(x) * scale);
                    params.topMargin = (int) (Integer.parseInt(y) * scale - 12 * scale);
                    rl_custom_image_temp.setLayoutParams(params);

                    String imgUrl = "";
                    if (isMyAlbumOpen || isMyCollectionOpen) {
                        imgUrl = pictures.get(position).getPictureURL();
                        imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";
                    } else {
                        if (isGalleryOpen) {
                            // Read only the image size to decide whether to halve it
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(_gallerypictures.get(position).getAbsolutePath(), options);

                            // Halves both sides unless both are under 600 px: a 4000 x 3000 photo
                            // is decoded at 2000 x 1500, and 599 x 800 is still halved because its
                            // height is not under 600. If the file cannot be decoded the bounds
                            // come back as -1 and the unresized branch is taken.
                            int originalHeight = options.outHeight;
                            int originalWidth = options.outWidth;

                            if (originalHeight < 600 && originalWidth < 600) {
                                Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(_gallerypictures.get(position)).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                            } else {
                                Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(_gallerypictures.get(position)).resize(originalWidth / 2, originalHeight / 2).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                            }

                            setBottomButton(BottomBar.None);
                            return;
                        } else {
                            imgUrl = pictures.get(position).getPictureURL();
                        }
                    }

                    Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(imgUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                    setBottomButton(BottomBar.None);
                    return;
                } else if (merchantType == Utilities.MerchantType.Photo4RAND5R.ordinal()) {
                    RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Integer.parseInt(w) * (width / 320), Integer.parseInt(h) * (width / 320));
                    params.leftMargin = Integer.parseInt(x) * (width / 320);
                    params.topMargin = (Integer.parseInt(y) * (width / 320)) - (width / 320 * 12);
                    img_selected.setLayoutParams(params);
                } else if (merchantType == Utilities.MerchantType.Hanger.ordinal()) {

                    if (merchandDetail.getName().toLowerCase().contains("love")) {
                        RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale + 10 * scale));
                        params.leftMargin = (int) (Integer.parseInt(x) * scale);
                        params.topMargin = (int) (Integer.parseInt(y) * scale - 14 * scale);
                        rl_custom_image_temp.setLayoutParams(params);
                    } else {
                        RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale + 30 * scale));
                        params.leftMargin = (int) (Integer.parseInt(x) * scale);
                        params.topMargin = (int) (Integer.parseInt(y) * scale - 14 * scale);
                        rl_custom_image_temp.setLayoutParams(params);
                    }

                    String imgUrl = "";
                    if (isMyAlbumOpen || isMyCollectionOpen) {
                        imgUrl = pictures.get(position).getPictureURL();
                        imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";
                    } else {
                        if (isGalleryOpen) {
                            Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(_gallerypictures.get(position)).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                            setBottomButton(BottomBar.None);
                            return;
                        } else {
                            imgUrl = pictures.get(position).getPictureURL();
                        }
                    }

                    Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(imgUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                    setBottomButton(BottomBar.None);
                    return;
                } else if (merchantType == Utilities.MerchantType.CosmeticMirror.ordinal()) {

                    if (merchandDetail.getName().toLowerCase().contains("love")) {
                        RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale + 10 * scale));
                        params.leftMargin = (int) (Integer.parseInt(x) * scale);
                        params.topMargin = (int) (Integer.parseInt(y) * scale - 14 * scale);
                        rl_custom_image_temp.setLayoutParams(params);

                        String imgUrl = "";
                        if (isMyAlbumOpen || isMyCollectionOpen) {
                            imgUrl = pictures.get(position).getPictureURL();
                            imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";
                        } else {
                            if (isGalleryOpen) {
                                Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(_gallerypictures.get(position)).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                                setBottomButton(BottomBar.None);
                                return;
                            } else {
                                imgUrl = (pictures.get(position).getPictureURL());
                            }
                        }

                        Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(imgUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                        setBottomButton(BottomBar.None);
                        return;
                    } else if (merchandDetail.getName().toLowerCase().contains("oval")) {
                        RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale + 30 * scale));
                        params.leftMargin = (int) (Integer.parseInt(x) * scale);
                        params.topMargin = (int) (Integer.parseInt(y) * scale - 14 * scale);
                        rl_custom_image_temp.setLayoutParams(params);

                        String imgUrl = "";
                        if (isMyAlbumOpen || isMyCollectionOpen) {
                            imgUrl = pictures.get(position).getPictureURL();
                            imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";
                        } else {
                            if (isGalleryOpen) {
                                Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(_gallerypictures.get(position)).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                                setBottomButton(BottomBar.None);
                                return;
                            } else {
                                imgUrl = pictures.get(position).getPictureURL();
                            }
                        }

                        Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(imgUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                        setBottomButton(BottomBar.None);
                        return;
                    }

                    RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale + 30 * scale));
                    params.leftMargin = (int) (Integer.parseInt(x) * scale);
                    params.topMargin = (int) (Integer.parseInt(y) * scale - 14 * scale);
                    rl_custom_image_temp.setLayoutParams(params);

                    String imgUrl = "";
                    if (isMyAlbumOpen || isMyCollectionOpen) {
                        imgUrl = pictures.get(position).getPictureURL();
                        imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";
                    } else {
                        if (isGalleryOpen) {
                            Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(_gallerypictures.get(position)).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                            setBottomButton(BottomBar.None);
                            return;
                        } else {
                            imgUrl = pictures.get(position).getPictureURL();
                        }
                    }

                    Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(imgUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                    setBottomButton(BottomBar.None);
                    return;
                } else if (merchantType == Utilities.MerchantType.PhotoRock.ordinal()) {

                    if (merchandDetail.getName().toLowerCase().contains("rectangular")) {
                        RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale + 10 * scale));
                        params.leftMargin = (int) (Integer.parseInt(x) * scale);
                        params.topMargin = (int) (Integer.parseInt(y) * scale - 15 * scale);
                        rl_custom_image_temp.setLayoutParams(params);

                        String imgUrl = "";
                        if (isMyAlbumOpen || isMyCollectionOpen) {
                            imgUrl = pictures.get(position).getPictureURL();
                            imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";
                        } else {
                            if (isGalleryOpen) {
                                Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(_gallerypictures.get(position)).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                                setBottomButton(BottomBar.None);
                                return;
                            } else {
                                imgUrl = pictures.get(position).getPictureURL();
                            }
                        }

                        Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(imgUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                        setBottomButton(BottomBar.None);
                        return;
                    }

                    RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale + 30 * scale));
                    params.leftMargin = (int) (Integer.parseInt(x) * scale + 4 * scale);
                    params.topMargin = (int) (Integer.parseInt(y) * scale - 14 * scale);
                    rl_custom_image_temp.setLayoutParams(params);

                    String imgUrl = "";
                    if (isMyAlbumOpen || isMyCollectionOpen) {
                        imgUrl = pictures.get(position).getPictureURL();
                        imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";
                    } else {
                        if (isGalleryOpen) {
                            Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(_gallerypictures.get(position)).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                            setBottomButton(BottomBar.None);
                            return;
                        } else {
                            imgUrl = pictures.get(position).getPictureURL();
                        }
                    }

                    Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(imgUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                    setBottomButton(BottomBar.None);
                    return;
                } else if (merchantType == Utilities.MerchantType.MetalKeyChain.ordinal()) {

                    if (merchandDetail.getName().toLowerCase().contains("rectangular")) {
                        RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale + 10 * scale));
                        params.leftMargin = (int) (Integer.parseInt(x) * scale);
                        params.topMargin = (int) (Integer.parseInt(y) * scale - 15 * scale);
                        rl_custom_image_temp.setLayoutParams(params);

                        String imgUrl = "";
                        if (isMyAlbumOpen || isMyCollectionOpen) {
                            imgUrl = pictures.get(position).getPictureURL();
                            imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";
                        } else {
                            if (isGalleryOpen) {
                                Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(_gallerypictures.get(position)).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                                setBottomButton(BottomBar.None);
                                return;
                            } else {
                                imgUrl = pictures.get(position).getPictureURL();
                            }
                        }

                        Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(imgUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                        setBottomButton(BottomBar.None);
                        return;
                    }

                    RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Integer.parseInt(w) * scale + 4 * scale), (int) (Integer.parseInt(h) * scale + 30 * scale));
                    params.leftMargin = (int) (Integer.parseInt(x) * scale - 4 * scale);
                    params.topMargin = (int) (Integer.parseInt(y) * scale - 14 * scale);
                    rl_custom_image_temp.setLayoutParams(params);

                    String imgUrl = "";
                    if (isMyAlbumOpen || isMyCollectionOpen) {
                        imgUrl = pictures.get(position).getPictureURL();
                        imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";
                    } else {
                        if (isGalleryOpen) {
                            Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(_gallerypictures.get(position)).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                            setBottomButton(BottomBar.None);
                            return;
                        } else {
                            imgUrl = pictures.get(position).getPictureURL();
                        }
                    }

                    Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(imgUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                    setBottomButton(BottomBar.None);
                    return;
                } else if (merchantType == Utilities.MerchantType.WoodenKeyChain.ordinal()) {

                    // Both words are checked because neither contains the other. These names get 4
                    // dp extra width, 10 dp extra height, a 4 dp left shift and a 15 dp lift.
                    if (merchandDetail.getName().toLowerCase().contains("rectangular") || merchandDetail.getName().toLowerCase().contains("rectangle")) {

                        RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Integer.parseInt(w) * scale + 4 * scale), (int) (Integer.parseInt(h) * scale + 10 * scale));
                        params.leftMargin = (int) (Integer.parseInt(x) * scale - 4 * scale);
                        params.topMargin = (int) (Integer.parseInt(y) * scale - 15 * scale);
                        rl_custom_image_temp.setLayoutParams(params);

                        String imgUrl = "";
                        if (isMyAlbumOpen || isMyCollectionOpen) {
                            imgUrl = pictures.get(position).getPictureURL();
                            imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";
                        } else {
                            if (isGalleryOpen) {
                                Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(_gallerypictures.get(position)).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                                setBottomButton(BottomBar.None);
                                return;
                            } else {
                                imgUrl = pictures.get(position).getPictureURL();
                            }
                        }

                        Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(imgUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                        setBottomButton(BottomBar.None);
                        return;
                    } else if (merchandDetail.getName().toLowerCase().contains("round")) {
                        RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Integer.parseInt(w) * scale + 10 * scale), (int) (Integer.parseInt(h) * scale + 30 * scale));
                        params.leftMargin = (int) (Integer.parseInt(x) * scale - 4 * scale);
                        params.topMargin = (int) (Integer.parseInt(y) * scale - 14 * scale);
                        rl_custom_image_temp.setLayoutParams(params);

                        String imgUrl = "";
                        if (isMyAlbumOpen || isMyCollectionOpen) {
                            imgUrl = pictures.get(position).getPictureURL();
                            imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";
                        } else {
                            if (isGalleryOpen) {
                                Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(_gallerypictures.get(position)).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                                setBottomButton(BottomBar.None);
                                return;
                            } else {
                                imgUrl = pictures.get(position).getPictureURL();
                            }
                        }

                        Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(imgUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                        setBottomButton(BottomBar.None);
                        return;
                    }

                    // Any other WoodenKeyChain name is 4 dp wider and 30 dp taller, moved 4 dp
                    // left and 14 dp up.
                    RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Integer.parseInt(w) * scale + 4 * scale), (int) (Integer.parseInt(h) * scale + 30 * scale));
                    params.leftMargin = (int) (Integer.parseInt(x) * scale - 4 * scale);
                    params.topMargin = (int) (Integer.parseInt(y) * scale - 14 * scale);
                    rl_custom_image_temp.setLayoutParams(params);

                    String imgUrl = "";
                    if (isMyAlbumOpen || isMyCollectionOpen) {
                        imgUrl = pictures.get(position).getPictureURL();
                        imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";
                    } else {
                        if (isGalleryOpen) {
                            Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(_gallerypictures.get(position)).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                            setBottomButton(BottomBar.None);
                            return;
                        } else {
                            imgUrl = pictures.get(position).getPictureURL();
                        }
                    }

                    Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(imgUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                    setBottomButton(BottomBar.None);
                    return;
                }

                // Shared preview load. T_Shirt, Mug, CeramicTile, Puzzle and Photo4RAND5R reach it
                // after their placement, and so does any type without a branch above, which keeps
                // the placement it already had.
                String imgUrl = "";

                if (isMyAlbumOpen || isMyCollectionOpen) {
                    imgUrl = pictures.get(position).getPictureURL();
                    imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";
                } else {
                    if (isGalleryOpen) {
                        Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(_gallerypictures.get(position)).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                        setBottomButton(BottomBar.None);
                        return;
                    } else {
                        imgUrl = pictures.get(position).getPictureURL();
                    }
                }

                // Loads the preview with no transform and closes the panel so the product is
                // visible again.
                Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(imgUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                setBottomButton(BottomBar.None);
            }
        });

        // Highlights the starting size and colour; through setSize and setColor this also sets
        // _isSizeSelected and _isColorSelected.
        setSize(keyPostion);

        setColor(colorPostion);

        // Repeats the per-type placement of the picture grid listener and reads the same
        // _gallerypictures list; pictures here is illustrationPictures, the list the strip adapter
        // was built from. It differs only for Honey, which zooms to 0.5 instead of 1 and loads
        // gallery files without the size check. A placement change has to be made in both
        // listeners.
        gridview_illistration.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    final int position, long id) {
                ArrayList<Picture> pictures = illustrationPictures;

                _isImageSelected = true;

                if (isMyAlbumOpen || isMyCollectionOpen) {
                    isFromUrl = true;
                    _orignalImageUrl = pictures.get(position).getPictureURL();
                } else {
                    if (isGalleryOpen) {
                        isFromUrl = false;
                        _orignalImageUrl = _gallerypictures.get(position).getAbsolutePath();
                    } else {
                        // With no panel open, the usual state when the strip is tapped, all four
                        // flags are false, so this branch takes the illustration URL with
                        // isFromUrl true.
                        isFromUrl = true;
                        _orignalImageUrl = pictures.get(position).getPictureURL();
                    }
                }

                if (merchantType == Utilities.MerchantType.T_Shirt.ordinal()) {
                    RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Integer.parseInt(w) * (width / 320), Integer.parseInt(h) * (width / 320));
                    params.leftMargin = Integer.parseInt(x) * (width / 320);
                    params.topMargin = Integer.parseInt(y) * (width / 320);
                    img_selected.setLayoutParams(params);
                } else if (merchantType == Utilities.MerchantType.Mouse_Pad.ordinal()) {
                    RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Integer.parseInt(w) * (width / 320) - (width / 320 * 10), Integer.parseInt(h) * (width / 320) - (width / 320 * 5));
                    params.leftMargin = Integer.parseInt(x) * (width / 320) + (width / 320 * 2);
                    params.topMargin = Integer.parseInt(y) * (width / 320) - (width / 320 * 10);
                    img_selected.setLayoutParams(params);

                    Transformation transformation = new RoundedTransformationBuilder()
                            .borderColor(Color.TRANSPARENT)
                            .borderWidthDp(3)
                            .cornerRadiusDp(5)
                            .oval(false)
                            .build();
                    String imgUrl = "";

                    if (isMyAlbumOpen || isMyCollectionOpen) {
                        imgUrl = (pictures.get(position).getPictureURL());
                        imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";
                    } else {
                        if (isGalleryOpen) {
                            Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(_gallerypictures.get(position)).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                            setBottomButton(BottomBar.None);
                            return;
                        } else {
                            imgUrl = (pictures.get(position).getPictureURL());
                        }
                    }

                    Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(imgUrl).transform(transformation).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);

                    setBottomButton(BottomBar.None);
                    return;
                } else if (merchantType == Utilities.MerchantType.Mug.ordinal()) {
                    RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Integer.parseInt(w) * (width / 320), Integer.parseInt(h) * (width / 320));
                    params.leftMargin = Integer.parseInt(x) * (width / 320);
                    params.topMargin = (Integer.parseInt(y) * (width / 320)) - (width / 320 * 10);
                    img_selected.setLayoutParams(params);
                } else if (merchantType == Utilities.MerchantType.Cushion.ordinal()) {
                    RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale + 30 * scale));
                    params.leftMargin = (int) (Integer.parseInt(x) * scale);
                    params.topMargin = (int) (Integer.parseInt(y) * scale - 14 * scale);

                    rl_custom_image_temp.setLayoutParams(params);

                    String imgUrl = "";

                    if (isMyAlbumOpen || isMyCollectionOpen) {
                        imgUrl = (pictures.get(position).getPictureURL());
                        imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";
                    } else {
                        if (isGalleryOpen) {
                            Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(_gallerypictures.get(position)).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                            setBottomButton(BottomBar.None);
                            return;
                        } else {
                            imgUrl = (pictures.get(position).getPictureURL());
                        }
                    }

                    Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(imgUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);

                    setBottomButton(BottomBar.None);
                    return;
                } else if (merchantType == Utilities.MerchantType.CeramicTile.ordinal()) {
                    RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Integer.parseInt(w) * (width / 320), Integer.parseInt(h) * (width / 320));
                    params.leftMargin = Integer.parseInt(x) * (width / 320);
                    params.topMargin = (Integer.parseInt(y) * (width / 320)) - (width / 320 * 12);
                    img_selected.setLayoutParams(params);
                } else if (merchantType == Utilities.MerchantType.Puzzle.ordinal()) {
                    RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Integer.parseInt(w) * (width / 320), Integer.parseInt(h) * (width / 320));
                    params.leftMargin = Integer.parseInt(x) * (width / 320);
                    params.topMargin = Integer.parseInt(y) * (width / 320);
                    img_selected.setLayoutParams(params);
                } else if (merchantType == Utilities.MerchantType.Phone.ordinal()) {

                    RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale));
                    params.leftMargin = (int) (Integer.parseInt(x) * scale);
                    params.topMargin = (int) (Integer.parseInt(y) * scale - 15 * scale);

                    rl_custom_image_temp.setLayoutParams(params);

                    Transformation transformation = new RoundedTransformationBuilder()
                            .borderColor(Color.TRANSPARENT)
                            .borderWidthDp(3)
                            .cornerRadius(50)
                            .oval(false)
                            .build();
                    String imgUrl = "";

                    if (isMyAlbumOpen || isMyCollectionOpen) {
                        imgUrl = (pictures.get(position).getPictureURL());
                        imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";
                    } else {
                        if (isGalleryOpen) {
                            Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(_gallerypictures.get(position)).transform(transformation).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                            setBottomButton(BottomBar.None);
                            return;
                        } else {
                            imgUrl = (pictures.get(position).getPictureURL());
                        }
                    }

                    Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(imgUrl).transform(transformation).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                    setBottomButton(BottomBar.None);
                    return;
                } else if (merchantType == Utilities.MerchantType.Honey.ordinal()) {
                    img_selected.setZoom(0.5f);
                    RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale));
                    params.leftMargin = (int) (Integer.parseInt(x) * scale);
                    params.topMargin = (int) (Integer.parseInt(y) * scale - 12 * scale);
                    rl_custom_image_temp.setLayoutParams(params);
                    String imgUrl = "";
                    if (isMyAlbumOpen || isMyCollectionOpen) {
                        imgUrl = pictures.get(position).getPictureURL();
                        imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";
                    } else {
                        if (isGalleryOpen) {
                            Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(_gallerypictures.get(position)).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                            setBottomButton(BottomBar.None);
                            return;
                        } else {
                            imgUrl = pictures.get(position).getPictureURL();
                        }
                    }

                    Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(imgUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                    setBottomButton(BottomBar.None);
                    return;
                } else if (merchantType == Utilities.MerchantType.Photo4RAND5R.ordinal()) {
                    RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Integer.parseInt(w) * (width / 320), Integer.parseInt(h) * (width / 320));
                    params.leftMargin = Integer.parseInt(x) * (width / 320);
                    params.topMargin = (Integer.parseInt(y) * (width / 320)) - (width / 320 * 12);
                    img_selected.setLayoutParams(params);
                } else if (merchantType == Utilities.MerchantType.Hanger.ordinal()) {

                    if (merchandDetail.getName().toLowerCase().contains("love")) {
                        RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale + 10 * scale));
                        params.leftMargin = (int) (Integer.parseInt(x) * scale);
                        params.topMargin = (int) (Integer.parseInt(y) * scale - 14 * scale);
                        rl_custom_image_temp.setLayoutParams(params);
                    } else {
                        RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale + 30 * scale));
                        params.leftMargin = (int) (Integer.parseInt(x) * scale);
                        params.topMargin = (int) (Integer.parseInt(y) * scale - 14 * scale);
                        rl_custom_image_temp.setLayoutParams(params);
                    }

                    String imgUrl = "";
                    if (isMyAlbumOpen || isMyCollectionOpen) {
                        imgUrl = pictures.get(position).getPictureURL();
                        imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";
                    } else {
                        if (isGalleryOpen) {
                            Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(_gallerypictures.get(position)).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                            setBottomButton(BottomBar.None);
                            return;
                        } else {
                            imgUrl = pictures.get(position).getPictureURL();
                        }
                    }

                    Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(imgUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                    setBottomButton(BottomBar.None);
                    return;
                } else if (merchantType == Utilities.MerchantType.CosmeticMirror.ordinal()) {

                    if (merchandDetail.getName().toLowerCase().contains("love")) {
                        RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale + 10 * scale));
                        params.leftMargin = (int) (Integer.parseInt(x) * scale);
                        params.topMargin = (int) (Integer.parseInt(y) * scale - 14 * scale);
                        rl_custom_image_temp.setLayoutParams(params);

                        String imgUrl = "";
                        if (isMyAlbumOpen || isMyCollectionOpen) {
                            imgUrl = pictures.get(position).getPictureURL();
                            imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";
                        } else {
                            if (isGalleryOpen) {
                                Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(_gallerypictures.get(position)).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                                setBottomButton(BottomBar.None);
                                return;
                            } else {
                                imgUrl = (pictures.get(position).getPictureURL());
                            }
                        }

                        Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(imgUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                        setBottomButton(BottomBar.None);
                        return;
                    } else if (merchandDetail.getName().toLowerCase().contains("oval")) {
                        RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale + 30 * scale));
                        params.leftMargin = (int) (Integer.parseInt(x) * scale);
                        params.topMargin = (int) (Integer.parseInt(y) * scale - 14 * scale);
                        rl_custom_image_temp.setLayoutParams(params);

                        String imgUrl = "";
                        if (isMyAlbumOpen || isMyCollectionOpen) {
                            imgUrl = pictures.get(position).getPictureURL();
                            imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";
                        } else {
                            if (isGalleryOpen) {
                                Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(_gallerypictures.get(position)).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                                setBottomButton(BottomBar.None);
                                return;
                            } else {
                                imgUrl = pictures.get(position).getPictureURL();
                            }
                        }

                        Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(imgUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                        setBottomButton(BottomBar.None);
                        return;
                    }

                    RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale + 30 * scale));
                    params.leftMargin = (int) (Integer.parseInt(x) * scale);
                    params.topMargin = (int) (Integer.parseInt(y) * scale - 14 * scale);
                    rl_custom_image_temp.setLayoutParams(params);

                    String imgUrl = "";
                    if (isMyAlbumOpen || isMyCollectionOpen) {
                        imgUrl = pictures.get(position).getPictureURL();
                        imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";
                    } else {
                        if (isGalleryOpen) {
                            Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(_gallerypictures.get(position)).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                            setBottomButton(BottomBar.None);
                            return;
                        } else {
                            imgUrl = pictures.get(position).getPictureURL();
                        }
                    }

                    Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(imgUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                    setBottomButton(BottomBar.None);
                    return;
                } else if (merchantType == Utilities.MerchantType.PhotoRock.ordinal()) {

                    if (merchandDetail.getName().toLowerCase().contains("rectangular")) {
                        RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale + 10 * scale));
                        params.leftMargin = (int) (Integer.parseInt(x) * scale);
                        params.topMargin = (int) (Integer.parseInt(y) * scale - 15 * scale);
                        rl_custom_image_temp.setLayoutParams(params);

                        String imgUrl = "";
                        if (isMyAlbumOpen || isMyCollectionOpen) {
                            imgUrl = pictures.get(position).getPictureURL();
                            imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";
                        } else {
                            if (isGalleryOpen) {
                                Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(_gallerypictures.get(position)).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                                setBottomButton(BottomBar.None);
                                return;
                            } else {
                                imgUrl = pictures.get(position).getPictureURL();
                            }
                        }

                        Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(imgUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                        setBottomButton(BottomBar.None);
                        return;
                    }

                    RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale + 30 * scale));
                    params.leftMargin = (int) (Integer.parseInt(x) * scale + 4 * scale);
                    params.topMargin = (int) (Integer.parseInt(y) * scale - 14 * scale);
                    rl_custom_image_temp.setLayoutParams(params);

                    String imgUrl = "";
                    if (isMyAlbumOpen || isMyCollectionOpen) {
                        imgUrl = pictures.get(position).getPictureURL();
                        imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";
                    } else {
                        if (isGalleryOpen) {
                            Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(_gallerypictures.get(position)).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                            setBottomButton(BottomBar.None);
                            return;
                        } else {
                            imgUrl = pictures.get(position).getPictureURL();
                        }
                    }

                    Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(imgUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                    setBottomButton(BottomBar.None);
                    return;
                } else if (merchantType == Utilities.MerchantType.MetalKeyChain.ordinal()) {

                    if (merchandDetail.getName().toLowerCase().contains("rectangular")) {
                        RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale + 10 * scale));
                        params.leftMargin = (int) (Integer.parseInt(x) * scale);
                        params.topMargin = (int) (Integer.parseInt(y) * scale - 15 * scale);
                        rl_custom_image_temp.setLayoutParams(params);

                        String imgUrl = "";
                        if (isMyAlbumOpen || isMyCollectionOpen) {
                            imgUrl = pictures.get(position).getPictureURL();
                            imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";
                        } else {
                            if (isGalleryOpen) {
                                Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(_gallerypictures.get(position)).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                                setBottomButton(BottomBar.None);
                                return;
                            } else {
                                imgUrl = pictures.get(position).getPictureURL();
                            }
                        }

                        Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(imgUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                        setBottomButton(BottomBar.None);
                        return;
                    }

                    RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Integer.parseInt(w) * scale + 4 * scale), (int) (Integer.parseInt(h) * scale + 30 * scale));
                    params.leftMargin = (int) (Integer.parseInt(x) * scale - 4 * scale);
                    params.topMargin = (int) (Integer.parseInt(y) * scale - 14 * scale);
                    rl_custom_image_temp.setLayoutParams(params);

                    String imgUrl = "";
                    if (isMyAlbumOpen || isMyCollectionOpen) {
                        imgUrl = pictures.get(position).getPictureURL();
                        imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";
                    } else {
                        if (isGalleryOpen) {
                            Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(_gallerypictures.get(position)).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                            setBottomButton(BottomBar.None);
                            return;
                        } else {
                            imgUrl = pictures.get(position).getPictureURL();
                        }
                    }

                    Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(imgUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                    setBottomButton(BottomBar.None);
                    return;
                } else if (merchantType == Utilities.MerchantType.WoodenKeyChain.ordinal()) {

                    if (merchandDetail.getName().toLowerCase().contains("rectangular") || merchandDetail.getName().toLowerCase().contains("rectangle")) {
                        RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Integer.parseInt(w) * scale + 4 * scale), (int) (Integer.parseInt(h) * scale + 10 * scale));
                        params.leftMargin = (int) (Integer.parseInt(x) * scale - 4 * scale);
                        params.topMargin = (int) (Integer.parseInt(y) * scale - 15 * scale);
                        rl_custom_image_temp.setLayoutParams(params);

                        String imgUrl = "";
                        if (isMyAlbumOpen || isMyCollectionOpen) {
                            imgUrl = pictures.get(position).getPictureURL();
                            imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";
                        } else {
                            if (isGalleryOpen) {
                                Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(_gallerypictures.get(position)).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                                setBottomButton(BottomBar.None);
                                return;
                            } else {
                                imgUrl = pictures.get(position).getPictureURL();
                            }
                        }

                        Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(imgUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                        setBottomButton(BottomBar.None);
                        return;
                    } else if (merchandDetail.getName().toLowerCase().contains("round")) {
                        RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Integer.parseInt(w) * scale + 10 * scale), (int) (Integer.parseInt(h) * scale + 30 * scale));
                        params.leftMargin = (int) (Integer.parseInt(x) * scale - 4 * scale);
                        params.topMargin = (int) (Integer.parseInt(y) * scale - 14 * scale);
                        rl_custom_image_temp.setLayoutParams(params);

                        String imgUrl = "";
                        if (isMyAlbumOpen || isMyCollectionOpen) {
                            imgUrl = pictures.get(position).getPictureURL();
                            imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";
                        } else {
                            if (isGalleryOpen) {
                                Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(_gallerypictures.get(position)).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                                setBottomButton(BottomBar.None);
                                return;
                            } else {
                                imgUrl = pictures.get(position).getPictureURL();
                            }
                        }

                        Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(imgUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                        setBottomButton(BottomBar.None);
                        return;
                    }

                    RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Integer.parseInt(w) * scale + 4 * scale), (int) (Integer.parseInt(h) * scale + 30 * scale));
                    params.leftMargin = (int) (Integer.parseInt(x) * scale - 4 * scale);
                    params.topMargin = (int) (Integer.parseInt(y) * scale - 14 * scale);
                    rl_custom_image_temp.setLayoutParams(params);

                    String imgUrl = "";
                    if (isMyAlbumOpen || isMyCollectionOpen) {
                        imgUrl = pictures.get(position).getPictureURL();
                        imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";
                    } else {
                        if (isGalleryOpen) {
                            Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(_gallerypictures.get(position)).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                            setBottomButton(BottomBar.None);
                            return;
                        } else {
                            imgUrl = pictures.get(position).getPictureURL();
                        }
                    }

                    Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(imgUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                    setBottomButton(BottomBar.None);
                    return;
                }

                String imgUrl = "";

                if (isMyAlbumOpen || isMyCollectionOpen) {
                    imgUrl = pictures.get(position).getPictureURL();
                    imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";
                } else {
                    if (isGalleryOpen) {
                        Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(_gallerypictures.get(position)).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                        setBottomButton(BottomBar.None);
                        return;
                    } else {
                        imgUrl = pictures.get(position).getPictureURL();
                    }
                }

                Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(imgUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                setBottomButton(BottomBar.None);
            }
        });

        // Starting price and points for keyPostion (the static sizePosition for Phone, otherwise
        // 0) and colour 0, formatted as in the size listener.
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        String points = formatter.format(Double.parseDouble(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPoints()));

        txt_price.setText("MYR" + merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPrice());
        txt_points.setText(points + "pts");

        // Puzzle uses the fixed puzzlepattern drawable instead of a downloaded template. It gives
        // the template the layout params object that setSelectImage set on img_selected, so both
        // cover one rectangle, draws the picture at 80% opacity and stops zooming out below the
        // area. Later picks give img_selected new params objects, so the template keeps this first
        // rectangle.
        if (merchantType == Utilities.MerchantType.Puzzle.ordinal()) {
            img_template.setImageResource(R.drawable.puzzlepattern);
            img_selected.setAlpha(0.8f);
            img_template.setLayoutParams(img_selected.getLayoutParams());
            img_selected.setMinZoom(1f);
        } else {
            // Other types download the template for the current size and colour; RGB_565 stores 2
            // bytes per pixel instead of ARGB_8888's 4 and has no alpha channel.
            Picasso.with(PrintShopCreatePhoneCoverActivity.this)
                    .load(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getTemplate_image())
                    .config(Bitmap.Config.RGB_565)
                    .placeholder(R.drawable.placeholderimage)
                    .into(img_template);
        }

        // Honey, like Phone, hides the size and colour tabs.
        if (merchantType == Utilities.MerchantType.Honey.ordinal()) {
            btn_size.setVisibility(View.GONE);
            btn_color.setVisibility(View.GONE);
        }

        // Creates the adapter for the list of photo albums
        albumArrayAdapter = new AlbumsListAdapter(this, this.albums, this);
        albumsListView.setAdapter(albumArrayAdapter);

        // The position indexes albums as the last album request left it; the album's pictures then
        // load into the panel grid.
        albumsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                final Album selectedAlbum = PrintShopCreatePhoneCoverActivity.this.albums.get(position);
                getAlbumDetails(selectedAlbum);
            }
        });

        // Created only here, after the listeners that read it were registered; those run on taps,
        // after onCreate returns, while btnIllustrationClick below needs it non-null because its
        // request starts with pictures.clear().
        pictures = new ArrayList<>();

        // Starts with every panel hidden and all four panel flags false.
        setBottomButton(BottomBar.None);

        // An image chosen elsewhere is consumed once: it becomes the remote source for checkout,
        // all three gates are set, and the global is cleared so the next visit starts empty. It is
        // shown in the area setSelectImage placed, with no per-type branch.
        if (Global.photoToPrint != null) {
            String imgUrl = Global.photoToPrint;
            _orignalImageUrl = imgUrl;
            isFromUrl = true;
            Picasso.with(this).load(imgUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
            Global.photoToPrint = null;
            _isImageSelected = true;
            _isColorSelected = true;
            _isSizeSelected = true;
        }

        // A single tap on the picture closes any panel and opens the device gallery; a double tap
        // opens the editor on the current image. Each callback returns false.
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
        // Selects the illustration tab and fetches the strip's illustrations; the View argument is
        // not read, so null is accepted.
        btnIllustrationClick(null);
    }

    /**
     * Bottom panels selectable through setBottomButton; None closes whichever is open.
     */
    public enum BottomBar {
        None, // 0
        MyAlbum, // 1
        MyCollection, // 2
        Gallery, // 3
        Illustrations // 4
    }

    /**
     * Rebuilds the colour strip for the size at keyPostion, with position highlighted and scrolled
     * into view, and marks a colour as selected. keyPostion must already name the intended size. A
     * new adapter replaces the old one on every call.
     */
    public void setColor(int position) {
        ArrayList<String> colors = new ArrayList<String>();
        for (int i = 0; i < merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().size(); i++) {
            colors.add(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(i).getColor());
        }

        this._isColorSelected = true;
        ColorGridAdapter colorGridAdapter = new ColorGridAdapter(this, colors, position);
        this.gridview_color.setAdapter(colorGridAdapter);
        this.gridview_color.smoothScrollToPosition(position);
    }

    /**
     * Rebuilds the size strip from every size key with position highlighted, and marks a size as
     * selected; unlike setColor it does not read keyPostion.
     */
    public void setSize(int position) {
        ArrayList<String> keys = new ArrayList<String>();
        for (int i = 0; i < merchandDetail.getSizesWithDetailKey().size(); i++) {
            keys.add(merchandDetail.getSizesWithDetailKey().get(i).getKey());
        }

        this._isSizeSelected = true;
        SizeGridAdapter sizeGridAdapter = new SizeGridAdapter(this, keys, position);
        this.gridview_size.setAdapter(sizeGridAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The menu is inflated but false is returned, so no options menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_album_detail, menu);
        return false;
    }

    /**
     * The settings item is consumed without any action; other items go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Back closes an open panel first and finishes the activity only when every panel is closed.
     * The quantity panel is not checked here.
     */
    @Override
    public void onBackPressed() {
        if (isGalleryOpen || isMyCollectionOpen || isMyAlbumOpen || isIllustrationsOpen) {

            setBottomButton(BottomBar.None);

        } else {
            this.finish();
        }
    }

	/*
	 * Button Click
	 */

    public void goBack(View v) {
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        if (rl_quantity.getVisibility() == View.VISIBLE) {
            rl_quantity.setVisibility(View.GONE);
            btnCheckout.setVisibility(View.VISIBLE);
        } else {
            this.finish();
        }
    }

    /**
     * Leaves the quantity panel and restores the checkout button; does nothing if the panel is
     * already hidden.
     */
    public void backtoCustomize(View v) {
        if (rl_quantity.getVisibility() == View.VISIBLE) {
            rl_quantity.setVisibility(View.GONE);
            btnCheckout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens one panel or, for None, closes all. Opening only highlights the chosen icon and label
     * and never resets the others, so callers pass None first to clear them. Each open starts a
     * fresh load: a network request for albums, collection or illustrations, or a media-store
     * query for the gallery.
     */
    public void setBottomButton(BottomBar bottomBar) {
        if (bottomBar == BottomBar.MyAlbum) {
            img_bottom_1.setBackgroundResource(R.drawable.myalbum_click);
            txt_myalbum.setTextColor(Color.parseColor("#0F75BC"));
            isMyAlbumOpen = true;
            llListviewShow.setVisibility(View.VISIBLE);
            llgridviewShow.setVisibility(View.INVISIBLE);
            llbotbar.setVisibility(View.VISIBLE);
            // Raising the list above its siblings and invalidating it draws it over the product
            // preview.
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
            // Gallery and illustrations share the picture-grid panel and the gridviewpictures
            // view.
            img_bottom_3.setBackgroundResource(R.drawable.gallery_click);
            txt_gallery.setTextColor(Color.parseColor("#0F75BC"));
            isGalleryOpen = true;
            llListviewShow.setVisibility(View.INVISIBLE);
            llgridviewShow.setVisibility(View.VISIBLE);
            // The grid is made visible again here, since an empty album or illustration response
            // sets it to GONE.
            gridviewpictures.setVisibility(View.VISIBLE);
            llbotbar.setVisibility(View.VISIBLE);
            llgridviewShow.bringToFront();
            llgridviewShow.invalidate();

            getGalleryPictures();
        } else if (bottomBar == BottomBar.Illustrations) {
            // The illustrations panel reloads into pictures and, through getIllustrations, also
            // refreshes the strip's copy.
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
            // None restores every icon, clears all four flags, hides both panels and the bar, and
            // greys the labels with the translucent #AA808080.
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
     * Toggles the album list: tapping while it is open closes it; otherwise any open panel is
     * closed before the album list opens and reloads.
     */
    public void btnMyAlbumClick(View v) {
        if (isMyAlbumOpen) {
            setBottomButton(BottomBar.None);
        } else {
            setBottomButton(BottomBar.None);
            setBottomButton(BottomBar.MyAlbum);
        }
    }

    /**
     * Same toggle for the shared-collection list.
     */
    public void btnMyCollectionClick(View v) {
        if (isMyCollectionOpen) {
            setBottomButton(BottomBar.None);
        } else {
            setBottomButton(BottomBar.None);
            setBottomButton(BottomBar.MyCollection);
        }
    }

    /**
     * Same toggle for device images; each opening reruns the media query.
     */
    public void btnGalleryClick(View v) {
        if (isGalleryOpen) {
            setBottomButton(BottomBar.None);
        } else {
            setBottomButton(BottomBar.None);
            setBottomButton(BottomBar.Gallery);
        }
    }

    /**
     * Same toggle for the illustrations grid; each opening re-fetches the list.
     */
    public void btnIllustrationsClick(View v) {
        if (isIllustrationsOpen) {
            setBottomButton(BottomBar.None);
        } else {
            setBottomButton(BottomBar.None);
            setBottomButton(BottomBar.Illustrations);
        }
    }

    /**
     * Closes any open panel.
     */
    public void btnCloseBottomBar(View v) {
        setBottomButton(BottomBar.None);
    }

    /**
     * Always opens the gallery, even if it is already open, rerunning the media query.
     */
    public void btnOpenPhotoClick(View v) {
        setBottomButton(BottomBar.None);
        setBottomButton(BottomBar.Gallery);
    }

    /**
     * Size tab: shows only the size strip, darkens its label, greys the other three and closes any
     * panel.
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
     * Colour tab: shows only the colour strip, darkens its label, greys the other three and closes
     * any panel.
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

    /**
     * Illustration tab: shows only the strip and re-fetches illustrations into it on every call,
     * including the one at the end of onCreate.
     */
    public void btnIllustrationClick(View v) {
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
     * Moves on to the quantity step only when all three gates are set; since setSize and setColor
     * set two of them in onCreate, it is the image gate that decides.
     */
    public void btnNextClick(View v) {
        if (_isImageSelected && _isColorSelected && _isSizeSelected) {
            rl_quantity.setVisibility(View.VISIBLE);
            btnCheckout.setVisibility(View.INVISIBLE);
        } else {
            Toast.makeText(getApplicationContext(), "Please select Size, Color and Picture to continue.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Closes any open panel.
     */
    public void btnQuantityClick(View v) {
        setBottomButton(BottomBar.None);
    }

    /**
     * Adds one and recomputes both totals from the unit price and points of the current size and
     * colour, e.g. points "1500" at quantity 3 show as "4,500pts".
     */
    public void btnQuantityAddClick(View v) {
        quantity++;
        txt_quantity_count.setText(Integer.toString(quantity));

        DecimalFormat formatter = new DecimalFormat("#,###,###");
        String points = formatter.format(Double.parseDouble(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPoints()) * quantity);
        // The price text is multiplied as a decimal and keeps its own scale. Points may be decimal
        // because they go through Double.parseDouble.
        // For example, "25" at quantity 3 gives "MYR75", and "25.00" gives "MYR75.00".
        BigDecimal price = new BigDecimal(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPrice()).multiply(BigDecimal.valueOf(quantity));

        txt_price.setText("MYR" + price);
        txt_points.setText(points + "pts");

    }

    /**
     * Subtracts one with a floor of 1; at 1 nothing changes. Totals are recomputed as in
     * btnQuantityAddClick.
     */
    public void btnQuantityMinusClick(View v) {
        if (quantity > 1) {
            quantity--;
            txt_quantity_count.setText(Integer.toString(quantity));

            DecimalFormat formatter = new DecimalFormat("#,###,###");
            String points = formatter.format(Double.parseDouble(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPoints()) * quantity);
            BigDecimal price = new BigDecimal(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPrice()).multiply(BigDecimal.valueOf(quantity));

            txt_price.setText("MYR" + price);
            txt_points.setText(points + "pts");

        }
    }

    /**
     * Hands the product to the detail screen through its static field, assigned before
     * startActivity.
     */
    public void btnDetailClick(View v) {
        Intent myIntent = new Intent(PrintShopCreatePhoneCoverActivity.this, PrintShopItemDetailActivity.class);
        PrintShopItemDetailActivity.merchandDetail = merchandDetail;
        startActivity(myIntent);
    }

    /**
     * Editor button; does the same as double-tapping the picture.
     */
    public void btnEditedImage(View v) {
        EditedImage();
    }

    /**
     * Opens the editor on the chosen image or, with none chosen, on a transparent PNG kept in the
     * app's private directory if that file exists; without it nothing happens. The result returns
     * through onActivityResult with request code 1.
     */
    private void EditedImage() {
        if (_orignalImageUrl != null && !_orignalImageUrl.equals("")) {

            imageEditingSetup();
        } else {

            File file = new File("/data/data/com.garsanor.dropp/app_print/transparentimageforprint.png");
            if (file.exists()) {
                String imageUrlTransparent = ("/data/data/com.garsanor.dropp/app_print/transparentimageforprint.png");
                imageEditingSetupForTransparet(imageUrlTransparent);

            }
        }

    }

    /**
     * With the gates passed, loads the full image in the background and then opens billing; the
     * string argument to execute is not read by the task.
     */
    public void btnCheckOutClick(View v) {
        if (_isImageSelected && _isColorSelected && _isSizeSelected) {
            new AsyncTaskLoadImage().execute("");
        } else {
            Toast.makeText(getApplicationContext(), "Please select Size, Color and Picture to continue.", Toast.LENGTH_LONG).show();
        }
    }

	/*
	 * Get Album List
	 */

    public void getlistOfMyAlbums() {
        if (Global.isConnected()) {
            albums.clear();
            // AsyncHttpClient(false, 80, 443) leaves the missing-response fix off and uses the
            // standard HTTP and HTTPS ports; the persistent cookie store sends cookies saved by
            // earlier requests.
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);
            client.get("https://api.app.example/v2/album/?user_id=" + currentUser.userId,
                    new AsyncHttpResponseHandler() {

                        // A loader overlay is shown while the request runs and removed in
                        // onFinish, which the library calls after both success and failure.
                        @Override
                        public void onStart() {
                            // called before request is started
                            if (utility == null) {
                                utility = new Utilities();
                            }
                            utility.addLoader(PrintShopCreatePhoneCoverActivity.this);
                        }

                        @Override
                        public void onSuccess (int statusCode, Header[]headers, byte[] response){
                            // Each element of the top-level JSON array becomes an Album. A
                            // JSONException stops parsing at that element, keeping the albums
                            // already added, and the adapter is refreshed either way.
                            if (response != null) {
                                String sResponse = new String(response);

                                try {
                                    JSONArray mainObject = new JSONArray(sResponse);
                                    @SuppressWarnings("rawtypes")
                                    WeakHashMap<Object, WeakReference> map = new WeakHashMap<Object, WeakReference>();
                                    @SuppressWarnings("rawtypes")
                                    WeakHashMap<Object, WeakReference> secondaryMap = new WeakHashMap<Object, WeakReference>();
                                    // Traverse albums Json
                                    for (int i = 0; i < mainObject.length(); i++) {
                                        JSONObject dicAlbum = mainObject.getJSONObject(i);

                                        // Creating album object by passing whole album json
                                        Album album = new Album(dicAlbum);
                                        albums.add(album);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                albumArrayAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailure (int statusCode, Header[]headers, byte[] errorResponse, Throwable e){
                            // called when the request fails
                            if (errorResponse != null) {
                                String sResponse = new String(errorResponse);
                            }
                            // Failures are sorted by exact class name and message text:
                            // SSLException, SocketTimeoutException or a message containing "timed
                            // out" count as a weak connection, a message mentioning
                            // UnknownHostException as none, anything else as a generic error. A
                            // subclass such as SSLHandshakeException falls through to the message
                            // checks; String.valueOf turns a null message into "null".
                            if ((e.getClass().getName().equals("javax.net.ssl.SSLException"))
                                    || (e.getClass().getName().equals("java.net.SocketTimeoutException"))
                                    || (String.valueOf(e.getLocalizedMessage()).contains("timed out"))) {
                                Global.ShowToastWeakInternet();
                            } else if (String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException")) {
                                Global.ShowToastNoInternet();
                            } else {
                                Global.ShowToast("Oops, Please try again");
                            }
                        }

                        @Override
                        public void onFinish () {
                            // called when response completed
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
 * Lets the user pick an image for a phone cover from several sources: contributed albums, an
 * album's pictures, merchandise illustrations, or images on the device. The album pictures and
 * illustrations are loaded into the pictures field; the illustration strip keeps its own copy
 * (illustrationPictures).
 */


    public void getlistOfContributedPictures() {

        if (Global.isConnected()) {
            albums.clear();

            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);

            client.get("https://api.service.example/v2/album/collection/", new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    if (utility == null) {
                        utility = new Utilities();
                    }
                    utility.addLoader(PrintShopCreatePhoneCoverActivity.this);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    if (response != null) {
                        String sResponse = new String(response);
                        try {
                            // Parsed like the user's albums: one Album per array element, stopping
                            // at the first JSONException.
                            JSONArray mainObject = new JSONArray(sResponse);
                            Map<String, Object> albumObj = new WeakHashMap<String, Object>();
                            Map<String, Object> userObj = new WeakHashMap<String, Object>();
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
                        String reponse = new String(errorResponse);
                    }
                    // Same failure classification as getlistOfMyAlbums, split into separate
                    // branches.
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

                // utility is non-null here because onStart creates it when missing.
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
     * Switches the panel from the album list to the picture grid, then fetches the selected
     * album's pictures into pictures, which is cleared before the request.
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

            // The album's primary key goes into the request path.
            client.get("https://api.service.example/v2/album/" + selectedAlbum.getAlbumPK() + "/images", new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    if (utility == null) {
                        utility = new Utilities();
                    }
                    utility.addLoader(PrintShopCreatePhoneCoverActivity.this);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    if (response != null) {
                        String sResponse = new String(response);

                        try {
                            // nextValue reads the first token to tell an object from an array;
                            // only an array is read, by parsing the whole text again, and an
                            // object leaves pictures empty without touching the grid.
                            Object json = new JSONTokener(sResponse).nextValue();
                            if (json instanceof JSONObject) {

                            } else if (json instanceof JSONArray) {
                                JSONArray mainObject = new JSONArray(sResponse);
                                Map<String, Object> albumObj = new HashMap<String, Object>();
                                for (int idx = 0; idx < mainObject.length(); idx++) {
                                    JSONObject albumObject = mainObject.getJSONObject(idx);
                                    // Each element is flattened into a map of strings: getString
                                    // turns numbers, booleans and nested objects into their text,
                                    // so likes is parsed back with Integer.parseInt.
                                    Iterator iter = albumObject.keys();
                                    albumObj = new HashMap<String, Object>();
                                    while (iter.hasNext()) {

                                        String oKey = (String) iter.next();
                                        String value = albumObject.getString(oKey);
                                        albumObj.put(oKey, value);

                                    }

                                    Picture picture = new Picture();

                                    // Every element must carry _id, url, date_created, likes and
                                    // caption; a missing key makes get return null and the
                                    // toString call throw.
                                    picture.setPictureId(albumObj.get("_id").toString());
                                    picture.setPictureURL(albumObj.get("url").toString());
                                    picture.setDateCreated(albumObj.get("date_created").toString());
                                    picture.setNumberOfLikes(Integer.parseInt(albumObj.get("likes").toString()));
                                    picture.setPictureCaption(albumObj.get("caption").toString());

                                    // is_liked is false when absent or when its text is exactly
                                    // "false"; any other text, such as "true" or "0", counts as
                                    // liked.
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

                                    // The user field must be a JSON object with name, avatar_url
                                    // and pk; the cast throws ClassCastException otherwise.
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
                                // A non-empty result shows the grid with a fresh
                                // PicturesGridAdapter; an empty album hides the grid, which the
                                // Gallery panel makes visible again later.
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
                        String reponse = new String(errorResponse);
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
     * Loads merchandise illustrations into pictures, keeping only each item's URL, and binds them
     * to the illustration strip (gridview_illistration) and to the panel grid (gridviewpictures),
     * whose visibility is toggled here.
     */
    public void getIllustrations() {
        llListviewShow.setVisibility(View.INVISIBLE);
        llgridviewShow.setVisibility(View.VISIBLE);
        if (Global.isConnected()) {
            // Cleared before the request; the strip keeps its earlier copy in illustrationPictures
            // until the response makes a new one.
            pictures.clear();

            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);

            client.get("https://api.service.example/v2/merchandise/illustrations/", new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    if (utility == null) {
                        utility = new Utilities();
                    }
                    utility.addLoader(PrintShopCreatePhoneCoverActivity.this);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    if (response != null) {
                        String sResponse = new String(response);

                        try {
                            // As in getAlbumDetails, only an array response is read; an object
                            // response leaves pictures empty and the grid unchanged.
                            Object json = new JSONTokener(sResponse).nextValue();
                            if (json instanceof JSONObject) {

                            } else if (json instanceof JSONArray) {
                                JSONArray mainObject = new JSONArray(sResponse);
                                Map<String, Object> albumObj = new HashMap<String, Object>();
                                for (int idx = 0; idx < mainObject.length(); idx++) {
                                    JSONObject albumObject = mainObject.getJSONObject(idx);
                                    Iterator iter = albumObject.keys();
                                    albumObj = new HashMap<String, Object>();
                                    while (iter.hasNext()) {

                                        String oKey = (String) iter.next();
                                        String value = albumObject.getString(oKey);
                                        albumObj.put(oKey, value);

                                    }

                                    Picture picture = new Picture();

                                    // Illustrations keep only the url field; the other Picture
                                    // fields stay unset.
                                    picture.setPictureURL(albumObj.get("url").toString());
                                    pictures.add(picture);
                                }
                                if (pictures.size() > 0) {
                                    gridviewpictures.setVisibility(View.VISIBLE);
                                    // The strip gets its own copy first; the grid adapter is then
                                    // bound to pictures itself, so a later clear of pictures by
                                    // any of the three loaders also empties the data behind this
                                    // grid.
                                    setGridViewIllustrations();
                                    gridviewpictures.setAdapter(new PictureIllustrationGridAdapter(PrintShopCreatePhoneCoverActivity.this, pictures, null));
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
                        String reponse = new String(errorResponse);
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
     * Binds a new PicturesGridAdapter over the live pictures list and hands it the grid view as
     * well.
     */
    private void setGridViewPictures() {
        picturesGridAdapter = new PicturesGridAdapter(PrintShopCreatePhoneCoverActivity.this, pictures, gridviewpictures);
        gridviewpictures.setAdapter(picturesGridAdapter);
        picturesGridAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches the same illustrations as getIllustrations but only refreshes the strip: no loader,
     * no panel or grid visibility change, and nothing is rebuilt for an empty list. It still
     * clears and refills pictures, which the panel grid may be bound to.
     */
    public void getIllustrationForTowWay() {
        if (Global.isConnected()) {
            pictures.clear();

            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);

            client.get("https://api.service.example/v2/merchandise/illustrations/", new AsyncHttpResponseHandler() {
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
                                    Iterator iter = albumObject.keys();
                                    albumObj = new HashMap<String, Object>();
                                    while (iter.hasNext()) {

                                        String oKey = (String) iter.next();
                                        String value = albumObject.getString(oKey);
                                        albumObj.put(oKey, value);

                                    }

                                    Picture picture = new Picture();

                                    picture.setPictureURL(albumObj.get("url").toString());

                                    pictures.add(picture);
                                }
                                if (pictures.size() > 0) {
                                    // Only the strip is rebuilt; the panel grid keeps its current
                                    // adapter.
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
                        String reponse = new String(errorResponse);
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
     * Copies pictures into a new illustrationPictures list and binds the strip to that copy, so
     * the strip's data and the positions its listener reads stay in step however pictures changes
     * afterwards.
     */
    private void setGridViewIllustrations() {
        illustrationPictures = new ArrayList<Picture>(pictures);
        pictureIllustrationGridAdapter = new PictureIllustrationGridAdapter(PrintShopCreatePhoneCoverActivity.this, illustrationPictures, null);
        gridview_illistration.setAdapter(pictureIllustrationGridAdapter);
        pictureIllustrationGridAdapter.notifyDataSetChanged();
    }

    /**
     * Refreshes the device image list and, if any exist, binds a new gallery adapter to the panel
     * grid; with no images the grid keeps whatever adapter it already had. The media query runs on
     * the calling thread.
     */
    private void getGalleryPictures() {
        _gallerypictures = getAllShownImagesPath();

        Collections.reverse(_gallerypictures);

        if (_gallerypictures.size() > 0) {
            PrintGalleryAdapter pictureGalleryGridAdapter = new PrintGalleryAdapter(PrintShopCreatePhoneCoverActivity.this, _gallerypictures, gridviewpictures);
            gridviewpictures.setAdapter(pictureGalleryGridAdapter);
            pictureGalleryGridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns every image the external media store lists, as File objects built from the DATA
     * column, leaving out paths inside the app's private files directory. The cursor is closed
     * before returning.
     */
    public ArrayList<File> getAllShownImagesPath() {
        ArrayList<File> listOfAllImages = new ArrayList<>();
        File file;
        Cursor cursor;
        int column_index_data;
        String absolutePathOfImage = null;
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {MediaStore.MediaColumns.DATA};



        // Only the DATA column is requested; the null selection and sort order return every row in
        // the provider's default order.
        cursor = getContentResolver().query(uri, projection, null,
                null, null);

        column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);

        while (cursor.moveToNext()) {
            absolutePathOfImage = cursor.getString(column_index_data);

            // skip images stored in the app's own private files directory
            if (!absolutePathOfImage.contains("/data/data/com.garsanor.dropp/files/")) {
                file = new File(absolutePathOfImage);
                listOfAllImages.add(file);
            }
        }
        cursor.close();

        return listOfAllImages;
    }

    /**
     * Recursively collects files under parentDir whose names end in .png, .jpg or .jpeg; the
     * suffix test is case-sensitive, so ".JPG" is not matched.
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



    // Positions and sizes the custom image area from the first size's dimensions, per merchandise type.
    public void setSelectImage(){
        // The local width and height hold the dimension strings and shadow the pixel fields, which
        // are reached as this.width and this.height.
        String width = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getWidth();
        String height = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getHeight();
        String _x = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getX();
        String _y = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getY();
        float scale = getResources().getDisplayMetrics().density;
        int dpWidthInPx  = (int) (120 *scale)+(PrintShopCreatePhoneCoverActivity.this.height*25);
        RelativeLayout.LayoutParams layoutParams;
        // The T_Shirt, CeramicTile, Puzzle and Photo4RAND5R branches match the grid listener's
        // pixel-factor placements, e.g. on a 1440 px screen the factor is 4 and x "20" becomes
        // leftMargin 80. Mouse_Pad, Mug and types with no branch keep the layout's own placement
        // until a picture is tapped.
        if(merchantType == Utilities.MerchantType.T_Shirt.ordinal())
        {
             RelativeLayout rl_custom_image = (RelativeLayout) findViewById(R.id.rl_custom_image);
            layoutParams = new RelativeLayout.LayoutParams(Integer.parseInt(width)*(this.width/320),Integer.parseInt(height)*(this.width/320));
            layoutParams.leftMargin =Integer.parseInt(_x)*(this.width/320);
            layoutParams.topMargin = Integer.parseInt(_y)*(this.width/320);
            img_selected.setLayoutParams(layoutParams);
        }

        else if(merchantType == Utilities.MerchantType.Cushion.ordinal())
        {
            RelativeLayout rl_custom_image = (RelativeLayout) findViewById(R.id.rl_custom_image);
            // Cushion uses the same density placement as in the grid listener, applied to
            // rl_custom_image_temp.
            layoutParams = new RelativeLayout.LayoutParams((int) (Integer.parseInt(width)*scale), (int) ((Integer.parseInt(height)*scale)+(30*scale)));
            layoutParams.leftMargin =(int)(Integer.parseInt(_x)*scale);
            layoutParams.topMargin =(int)((Integer.parseInt(_y)*scale)- (scale*14));
            rl_custom_image_temp.setLayoutParams(layoutParams);
        }
        else if(merchantType == Utilities.MerchantType.CeramicTile.ordinal())
        {

            RelativeLayout rl_custom_image = (RelativeLayout) findViewById(R.id.rl_custom_image);
            layoutParams = new RelativeLayout.LayoutParams(Integer.parseInt(width)*(this.width/320),Integer.parseInt(height)*(this.width/320));
            layoutParams.leftMargin =Integer.parseInt(_x)*(this.width/320);
            layoutParams.topMargin = (Integer.parseInt(_y)*(this.width/320))-((this.width/320)*12);
            img_selected.setLayoutParams(layoutParams);

        }

        else if(merchantType == Utilities.MerchantType.Puzzle.ordinal())
        {
            RelativeLayout rl_custom_image = (RelativeLayout) findViewById(R.id.rl_custom_image);

            layoutParams = new RelativeLayout.LayoutParams(Integer.parseInt(width)*(this.width/320),Integer.parseInt(height)*(this.width/320));
            layoutParams.leftMargin =Integer.parseInt(_x)*(this.width/320);
            layoutParams.topMargin = Integer.parseInt(_y)*(this.width/320);
            img_selected.setLayoutParams(layoutParams);
        }
        else if(merchantType == Utilities.MerchantType.Phone.ordinal())
        {
            // Phone starts the picture at zoom 0.7; its placement matches the grid listener's
            // Phone case.
            img_selected.setZoom(0.7f);
            RelativeLayout rl_custom_image = (RelativeLayout) findViewById(R.id.rl_custom_image);

            layoutParams = new RelativeLayout.LayoutParams((int)(Integer.parseInt(width)*scale), (int)(Integer.parseInt(height)*scale));
            layoutParams.leftMargin =(int)(Integer.parseInt(_x)*scale);
            layoutParams.topMargin =(int)((Integer.parseInt(_y)*scale)-(scale*15));

            rl_custom_image_temp.setLayoutParams(layoutParams);
        }
        else if(merchantType == Utilities.MerchantType.Honey.ordinal())
        {
            // Honey starts at zoom 0.5 with its own placeholder image in the area.
            img_selected.setZoom(0.5f);
            img_selected.setImageResource(R.drawable.new_placeholder_printshop_honey);
            RelativeLayout rl_custom_image = (RelativeLayout) findViewById(R.id.rl_custom_image);

            layoutParams = new RelativeLayout.LayoutParams((int)(Integer.parseInt(width)*scale), (int)(Integer.parseInt(height)*scale));
            layoutParams.leftMargin =(int)(Integer.parseInt(_x)*scale);
            layoutParams.topMargin =(int)((Integer.parseInt(_y)*scale)-(scale*12));
            rl_custom_image_temp.setLayoutParams(layoutParams);
        }

        else if(merchantType == Utilities.MerchantType.Photo4RAND5R.ordinal())
        {
            RelativeLayout rl_custom_image = (RelativeLayout) findViewById(R.id.rl_custom_image);
            layoutParams = new RelativeLayout.LayoutParams(Integer.parseInt(width)*(this.width/320),Integer.parseInt(height)*(this.width/320));
            layoutParams.leftMargin =Integer.parseInt(_x)*(this.width/320);
            layoutParams.topMargin = (Integer.parseInt(_y)*(this.width/320))-((this.width/320)*12);
            img_selected.setLayoutParams(layoutParams);
        }
        else if(merchantType == Utilities.MerchantType.Hanger.ordinal())
        {
            // Hanger, CosmeticMirror, PhotoRock and MetalKeyChain start with the 30 dp taller, 14
            // dp raised area for every product name, so a picture tap can move it where the
            // listeners' name checks or extra shifts give other values.
            RelativeLayout rl_custom_image = (RelativeLayout) findViewById(R.id.rl_custom_image);
            layoutParams = new RelativeLayout.LayoutParams((int) (Integer.parseInt(width)*scale), (int) ((Integer.parseInt(height)*scale)+(30*scale)));
            layoutParams.leftMargin =(int)(Integer.parseInt(_x)*scale);
            layoutParams.topMargin =(int)((Integer.parseInt(_y)*scale)- (scale*14));
            rl_custom_image_temp.setLayoutParams(layoutParams);
        }
        else if(merchantType == Utilities.MerchantType.CosmeticMirror.ordinal())
        {
            RelativeLayout rl_custom_image = (RelativeLayout) findViewById(R.id.rl_custom_image);
            layoutParams = new RelativeLayout.LayoutParams((int) (Integer.parseInt(width)*scale), (int) ((Integer.parseInt(height)*scale)+(30*scale)));
            layoutParams.leftMargin =(int)(Integer.parseInt(_x)*scale);
            layoutParams.topMargin =(int)((Integer.parseInt(_y)*scale)- (scale*14));
            rl_custom_image_temp.setLayoutParams(layoutParams);
        }
        else if(merchantType == Utilities.MerchantType.PhotoRock.ordinal())
        {
            RelativeLayout rl_custom_image = (RelativeLayout) findViewById(R.id.rl_custom_image);
            layoutParams = new RelativeLayout.LayoutParams((int) (Integer.parseInt(width)*scale), (int) ((Integer.parseInt(height)*scale)+(30*scale)));
            layoutParams.leftMargin =(int)(Integer.parseInt(_x)*scale);
            layoutParams.topMargin =(int)((Integer.parseInt(_y)*scale)- (scale*14));
            rl_custom_image_temp.setLayoutParams(layoutParams);
        }
        else if(merchantType == Utilities.MerchantType.MetalKeyChain.ordinal())
        {
            RelativeLayout rl_custom_image = (RelativeLayout) findViewById(R.id.rl_custom_image);
            layoutParams = new RelativeLayout.LayoutParams((int) (Integer.parseInt(width)*scale), (int) ((Integer.parseInt(height)*scale)+(30*scale)));
            layoutParams.leftMargin =(int)(Integer.parseInt(_x)*scale);
            layoutParams.topMargin =(int)((Integer.parseInt(_y)*scale)- (scale*14));
            rl_custom_image_temp.setLayoutParams(layoutParams);
        }
        else if(merchantType == Utilities.MerchantType.WoodenKeyChain.ordinal())
        {
            // WoodenKeyChain starts with its fallback placement: 4 dp wider, 30 dp taller, 4 dp
            // left and 14 dp up.
            RelativeLayout rl_custom_image = (RelativeLayout) findViewById(R.id.rl_custom_image);
            layoutParams = new RelativeLayout.LayoutParams((int) (Integer.parseInt(width)*scale+(4*scale)), (int) ((Integer.parseInt(height)*scale)+(30*scale)));
            layoutParams.leftMargin =(int)(Integer.parseInt(_x)*scale-(4*scale));
            layoutParams.topMargin =(int)((Integer.parseInt(_y)*scale)- (scale*14));
            rl_custom_image_temp.setLayoutParams(layoutParams);

        }

    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Launches the image editor on the chosen image. Any ".png" in the source string selects PNG
     * output, everything else JPEG. The result is written under a random UUID name in the app's
     * files directory at up to 5 megapixels and quality 90, and comes back to onActivityResult as
     * request 1.
     */
    private void imageEditingSetup()
    {
        Uri imageUri = Uri.parse(_orignalImageUrl);
        Bitmap.CompressFormat extention = Bitmap.CompressFormat.JPEG;
        String ext = ".jpg";
        if(_orignalImageUrl.contains(".png"))
        {
            extention = Bitmap.CompressFormat.PNG;
            ext = ".png";
        }
        // A random name gives each edit its own output file, so an earlier edit is not
        // overwritten.
        String pic_name = UUID.randomUUID().toString();
        Intent imageEditorIntent = new AdobeImageIntent.Builder(this)
                .setData(imageUri)
                .withOutput(Uri.parse("file://"+getFilesDir()+"/" + pic_name +ext))
                .withOutputFormat(extention)
                .withOutputSize(MegaPixels.Mp5)
                .withOutputQuality(90)
                .build();
        startActivityForResult(imageEditorIntent, 1);
    }
    /**
     * Same editor launch for the transparent base image, always as PNG, since JPEG output would
     * drop the transparency.
     */
    private void imageEditingSetupForTransparet(String imageUrlTransparent)
    {
        Uri imageUri = Uri.parse(imageUrlTransparent);
        String pic_name = UUID.randomUUID().toString();
        Intent imageEditorIntent = new AdobeImageIntent.Builder(this)
                .setData(imageUri)
                .withOutput(Uri.parse("file://"+getFilesDir()+"/" + pic_name +".png"))
                .withOutputFormat(Bitmap.CompressFormat.PNG)
                .withOutputSize(MegaPixels.Mp5)
                .withOutputQuality(90)
                .build();
        startActivityForResult(imageEditorIntent, 1);
    }


    /**
     * Only a successful editor result with request code 1 is handled; a cancelled edit leaves the
     * picture and its source as they were. The edited file becomes the local source for checkout,
     * and its preview is rounded by 5 dp whatever the merchant type, without changing the
     * placement.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // The editor returns the output file as the result data URI, and its path is
                    // used directly as a file.
                    Uri editedImageUri = data.getData();
                    Transformation transformation = new RoundedTransformationBuilder()
                            .borderColor(Color.TRANSPARENT)
                            .borderWidthDp(3)
                            .cornerRadiusDp(5)
                            .oval(false)
                            .build();


                    Picasso.with(this).load(new File(editedImageUri.getPath())).transform(transformation).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                    _isImageSelected = true;
                    isFromUrl = false;
                    _orignalImageUrl = editedImageUri.getPath();
                    break;
            }
        }
    }
    /**
     * Loads the full chosen image off the main thread, then snapshots the composed preview and
     * opens billing with the current selection.
     */
    public class AsyncTaskLoadImage  extends AsyncTask<String, String, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(utility == null)
            {
                utility = new Utilities();
            }
            utility.addLoader(PrintShopCreatePhoneCoverActivity.this);
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            Bitmap bitmap = null;
            // On a download or decode failure the stack trace is printed and null is returned.
            // onPostExecute then stops the checkout and shows a message.
            if(isFromUrl) {
                // Remote sources are downloaded and decoded at full resolution, local sources
                // decoded from the file path; neither path subsamples, so the whole image is held
                // in memory.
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
                    // Called in finally, so the stream and connection are handed back on success
                    // and on failure alike.
                    Utilities.closeConnection(input, connection);
                }
            }
            else
            {

                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bitmap = BitmapFactory.decodeFile(_orignalImageUrl, bmOptions);
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            // On a failed load the loader is removed, a retry message shown and billing is not
            // opened.
            if (bitmap == null) {
                if (utility != null) {
                    utility.removeLoader();
                }
                Global.ShowToast("Oops, Please try again");
                return;
            }

            ori_image = bitmap;

            // The drawing cache of rl_custom_image renders the template with the placed, zoomed
            // picture as it appears on screen; Bitmap.createBitmap copies it so the snapshot does
            // not depend on the cache after caching is turned off.
            RelativeLayout rl_custom_image = (RelativeLayout) findViewById(R.id.rl_custom_image);
            rl_custom_image.setDrawingCacheEnabled(true);
            customImageBitMap = Bitmap.createBitmap(rl_custom_image.getDrawingCache());
            rl_custom_image.setDrawingCacheEnabled(false);
            // BillingInfoActivity takes lists of images; this single-item order passes one
            // original and one reference image, with isMultipleItems set to false below.
            ArrayList<Bitmap> orignal_image = new ArrayList<>();
            orignal_image.add(ori_image);
            ArrayList<Bitmap> ref_image = new ArrayList<>();
            ref_image.add(customImageBitMap);


            // All order data travels through BillingInfoActivity's static fields, set before
            // startActivity: the pk, unit price, points and colour of the current size and colour
            // entry, the size key, the product name and the quantity. merchandType is passed as
            // -1.
            final Intent myIntent = new Intent(PrintShopCreatePhoneCoverActivity.this, BillingInfoActivity.class);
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

             // The loader is removed only after billing has been started.
             if(utility!= null) {
                 utility.removeLoader();
             }

        }
    }


}
