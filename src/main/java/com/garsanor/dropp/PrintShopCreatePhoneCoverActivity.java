package com.garsanor.dropp;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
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
import com.garsanor.dropp.Adapter.AlbumsListAdapter;
import com.garsanor.dropp.Adapter.PictureIllustrationGridAdapter;
import com.garsanor.dropp.Adapter.PicturesGridAdapter;
import com.garsanor.dropp.Model.Album;
import com.garsanor.dropp.Model.MerchandDetail;
import com.garsanor.dropp.Model.Picture;
import com.garsanor.dropp.Model.User;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.ortiz.touch.TouchImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import org.lucasr.twowayview.TwoWayView;

/**
 * Lets the user place a picture on a print product template and pick its size and colour.
 */
public class PrintShopCreatePhoneCoverActivity extends BaseActivity {

    /**
     * These are static, so they belong to the class, not to one screen, and keep their values
     * after this activity ends. merchantType holds a Utilities.MerchantType ordinal and is
     * compared with ordinal() throughout. Reordering that enum therefore changes which layout an
     * existing product gets.
     */
    public static MerchandDetail merchandDetail;
    public static int merchantType;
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
    public User currentUser;
    ArrayList<Picture> pictures;
    PicturesGridAdapter picturesGridAdapter;
    PictureIllustrationGridAdapter pictureIllustrationGridAdapter;
    Bitmap customImageBitMap;
    public Utilities utility;
    TextView Title;
    /**
     * Starts at 1 and is not changed anywhere in this class, as the quantity row is hidden.
     */
    int quantity = 1;
    /**
     * keyPostion indexes getSizesWithDetailKey(), and colorPostion indexes the
     * getSizesWithDetail() list of that size. Both must stay in range for the price, points and
     * template lookups.
     */
    int keyPostion = 0;
    int colorPostion = 0;
    boolean isMyAlbumOpen = false;
    boolean isMyCollectionOpen = false;
    boolean isGalleryOpen = false;
    boolean isIllustrationsOpen = false;
    int height = 0;
    int width = 0;
    ListView albumsListView;
    private List<Album> albums = new ArrayList<Album>();
    private AlbumsListAdapter albumArrayAdapter;
    List<File> _gallerypictures = new ArrayList<File>();
    /**
     * Either a full-size remote URL or an absolute local path, as isFromUrl tells. It is never the
     * thumbnail URL shown on screen.
     */
    String _orignalImageUrl = "";
    boolean isFromUrl = false;
    boolean _isColorSelected = false;
    boolean _isSizeSelected = false;
    boolean _isImageSelected = false;
    Bitmap ori_image;
    RelativeLayout rl_custom_image_temp;

    /**
     * Builds the editor for the product in MerchandDetail. It reads the display size for the
     * layout maths, wires the size, colour, picture and illustration grids, shows the starting
     * price and template, and finally runs the illustrations handler. getSizesWithDetailKey() must
     * hold at least one size with at least one colour, because index 0 of both is read
     * unconditionally.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_shop_phone_cover_new);
        utility = new Utilities();
        currentUser = User.getUser(this);
        merchandDetail = MerchandDetail.getMerchandDetail(this);
        merchantType = merchandDetail.getMerchantType();
        // Pixel size of the display when the screen is created. The width feeds the width / 320
        // factor used by the picture listeners.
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
        // The quantity row stays hidden, so quantity keeps its starting value of 1 in this class.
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
        // Lets the picture zoom out to half size; Puzzle raises this to 1 further down.
        img_selected.setMinZoom(0.5f);

        llListviewShow = (LinearLayout) findViewById(R.id.llListviewShow);
        llgridviewShow = (LinearLayout) findViewById(R.id.llgridviewShow);
        llbotbar = (LinearLayout) findViewById(R.id.llbotbar);
        albumsListView = (ListView) findViewById(R.id.albumsListView);
        gridviewpictures = (GridView) findViewById(R.id.gridviewpictures);
        // Each size has its own list of colours, so the colour resets to 0, and every size must
        // have at least one colour. Price and points are then read for the new size at colour 0.
        gridview_size.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                setSize(position);
                keyPostion = position;

                setColor(0);
                colorPostion = 0;

                // Points arrive as a string and are shown as a whole number with thousands
                // grouping: "12500" shows as "12,500", and "1234.6" rounds to "1,235". A value
                // that is not numeric throws NumberFormatException here.
                DecimalFormat formatter = new DecimalFormat("#,###,###");
                String points = formatter.format(Double.parseDouble(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPoints()));

                // The price string is shown unchanged after "MYR" with no space, so "25.00"
                // appears as "MYR25.00".
                txt_price.setText("MYR" + merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPrice());
                txt_points.setText(points + "pts");
            }
        });

        gridview_color.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                setColor(position);
                colorPostion = position;

                // Each size and colour pair has its own template image. It loads asynchronously,
                // and the placeholder shows until it arrives.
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

        // Phone products hide the size and colour buttons and start from the static sizePosition,
        // which is 0 unless set elsewhere. This must run before setSize(keyPostion) and the first
        // price lookup further down, or they would use size 0.
        if (merchantType == Utilities.MerchantType.Phone.ordinal()) {
            keyPostion = sizePosition;
            btn_size.setVisibility(View.GONE);
            btn_color.setVisibility(View.GONE);
        }

        // Print-area width, height and offsets are read once, from size 0 and colour 0. Every
        // picture click below uses these values, so choosing another size or colour does not move
        // or resize the area. They are strings and are parsed with Integer.parseInt only when a
        // cell is clicked, so a value that is not a whole number throws NumberFormatException at
        // that click, not here.
        final String w = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getWidth();
        final String h = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getHeight();
        final String x = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getX();
        final String y = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getY();
        // Display density, used by the dp-based branches below. With density 2.0, w = "150" gives
        // 300 px, and each fixed "n * scale" offset adds n dp.
        final float scale = getResources().getDisplayMetrics().density;

        setSelectImage();

        gridviewpictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    final int position, long id) {
                // Set as soon as a cell is tapped, before the image has finished loading.
                _isImageSelected = true;

                // Records the full-size source before any layout work. Album and collection take
                // precedence over gallery. With none of the three open, the position is read from
                // pictures, the same list album and collection use. isFromUrl tells a remote URL
                // (true) from a local absolute file path (false), so anything reading
                // _orignalImageUrl must check it first.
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
                    // T_Shirt, Mug, CeramicTile, Puzzle and Photo4RAND5R size img_selected itself
                    // and then fall through to the shared load at the end of this listener. All
                    // other listed types size rl_custom_image_temp instead and return from their
                    // own branch. A type with no branch here keeps whatever layout img_selected
                    // already has.
                    RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                    // These types use a 320-unit-wide coordinate space with a whole-number factor.
                    // width / 320 truncates, so a 1080 px wide screen gives 3, not 3.375, and w =
                    // "100" becomes 300 px. x, y and every fixed offset in these branches are
                    // scaled by the same truncated factor.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Integer.parseInt(w) * (width / 320), Integer.parseInt(h) * (width / 320));
                    params.leftMargin = Integer.parseInt(x) * (width / 320);
                    params.topMargin = Integer.parseInt(y) * (width / 320);
                    img_selected.setLayoutParams(params);
                } else if (merchantType == Utilities.MerchantType.Mouse_Pad.ordinal()) {
                    RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                    // The print area is 10 units narrower and 5 shorter than w and h, shifted 2
                    // units right and 10 up, with one unit being width / 320. On a 720 px screen
                    // (factor 2), w = "200" gives 200 * 2 - 20 = 380 px.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Integer.parseInt(w) * (width / 320) - (width / 320 * 10), Integer.parseInt(h) * (width / 320) - (width / 320 * 5));
                    params.leftMargin = Integer.parseInt(x) * (width / 320) + (width / 320 * 2);
                    params.topMargin = Integer.parseInt(y) * (width / 320) - (width / 320 * 10);
                    img_selected.setLayoutParams(params);

                    // Corner radius is given in dp, so it scales with density. In this type the
                    // rounding is applied to remote pictures only; gallery files below load
                    // without it.
                    Transformation transformation = new RoundedTransformationBuilder()
                            .borderColor(Color.TRANSPARENT)
                            .borderWidthDp(3)
                            .cornerRadiusDp(5)
                            .oval(false)
                            .build();
                    String imgUrl = "";

                    if (isMyAlbumOpen || isMyCollectionOpen) {
                        imgUrl = (pictures.get(position).getPictureURL());
                        // Album and collection pictures are shown from their thumbnail. The last
                        // four characters, taken to be an extension such as ".jpg", are replaced,
                        // so ".../a1.png" becomes ".../a1_thumbnail.jpg". A URL shorter than four
                        // characters throws StringIndexOutOfBoundsException. _orignalImageUrl
                        // still holds the full-size URL set at the top of this listener.
                        imgUrl = imgUrl.substring(0, imgUrl.length() - 4) + "_thumbnail.jpg";
                    } else {
                        if (isGalleryOpen) {
                            // Gallery files are loaded from the File itself, and this branch
                            // returns before the remote load below runs.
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
                    // Same scaling as T_Shirt, with the area moved up by 10 units.
                    params.topMargin = (Integer.parseInt(y) * (width / 320)) - (width / 320 * 10);
                    img_selected.setLayoutParams(params);
                } else if (merchantType == Utilities.MerchantType.Cushion.ordinal()) {
                    RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_custom_image);
                    // dp-based: sizes are multiplied by density and cast down to int. Height gains
                    // 30 dp and the top moves up 14 dp. With density 3.0, h = "100" gives 390 px
                    // and y = "50" a top margin of 108 px.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Integer.parseInt(w) * scale), (int) (Integer.parseInt(h) * scale + 30 * scale));
                    params.leftMargin = (int) (Integer.parseInt(x) * scale);
                    params.topMargin = (int) (Integer.parseInt(y) * scale - 14 * scale);

                    // These types move and size the rl_custom_image_temp container; img_selected's
                    // own layout params are not changed in these branches.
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
                    // Same scaling as T_Shirt, with the area moved up by 12 units.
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

                    // cornerRadius(50) is in pixels, not dp, so the rounding looks smaller on
                    // denser screens. In this type the rounding is applied to gallery files as
                    // well as remote pictures.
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
                    // Zoom is reset to 1 before a new picture loads; the illustration grid resets
                    // it to 0.5 instead.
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

                            int originalHeight = options.outHeight;
                            int originalWidth = options.outWidth;

                            // Halves only when either side is 600 px or more. 4000 x 3000 loads as
                            // 2000 x 1500, and odd sizes truncate, so 4001 gives 2000. 599 x 599
                            // loads as is. If the file cannot be decoded, outWidth and outHeight
                            // are -1, so it takes the unresized branch.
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

                    // Shape is taken from the product name, compared in lower case. A name
                    // containing "love" gets 10 dp of extra height, and any other name gets 30 dp.
                    // Both shapes then share the load below.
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

                    // Names are matched case-insensitively and in order: a name containing both
                    // "love" and "oval" takes the "love" layout. Names matching neither use the
                    // layout after this block, which has the same numbers as the "oval" branch.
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

                    // Only "rectangular" names get 10 dp of extra height and a 15 dp upward shift.
                    // Every other name gets 30 dp of extra height, 14 dp up and 4 dp to the right.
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

                    // Only "rectangular" names keep the plain width. Every other name is 4 dp
                    // wider and starts 4 dp further left, with 30 dp of extra height.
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

                    // Both spellings are accepted. Neither "rectangular" nor "rectangle" contains
                    // the other, so both checks are needed. "round" is checked only after them, so
                    // a name containing both a rectangle word and "round" gets the rectangle
                    // layout.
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
                        // Round names get 10 dp of extra width instead of the 4 dp used for the
                        // other shapes.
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

                // Shared load for the types that fall through from the branches above and for any
                // type with no branch.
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

                // RGB_565 uses 2 bytes per pixel and has no alpha channel, half the memory of
                // ARGB_8888. The load is asynchronous, so the layout set above applies before the
                // picture appears.
                Picasso.with(PrintShopCreatePhoneCoverActivity.this).load(imgUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                setBottomButton(BottomBar.None);
            }
        });

        // Applies the starting selection after the Phone override above. The colour always starts
        // at index 0.
        setSize(keyPostion);

        setColor(colorPostion);

        // Repeats the per-type placement of the picture grid listener and reads the same pictures
        // and _gallerypictures lists. It differs only for Honey, which zooms to 0.5 instead of 1
        // and loads gallery files without the size check. A placement change has to be made in
        // both listeners.
        gridview_illistration.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    final int position, long id) {

                _isImageSelected = true;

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
                    // Illustrations start at 0.5 zoom, the minimum set in onCreate, unlike the
                    // picture grid, which uses 1.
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
                            // Loaded at full size; this listener has no 600 px check, unlike the
                            // Honey gallery branch of the picture grid.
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

        // Initial price and points for the starting size and colour, formatted the same way as in
        // the two click listeners.
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        String points = formatter.format(Double.parseDouble(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPoints()));

        txt_price.setText("MYR" + merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getPrice());
        txt_points.setText(points + "pts");

        // Puzzle uses a local pattern as its template. The template is given the very same
        // LayoutParams object as img_selected, and img_selected is drawn at 80% opacity. A picture
        // click later gives img_selected a new params object, so the template keeps this one.
        // Minimum zoom rises from the earlier 0.5 to 1 for this type.
        if (merchantType == Utilities.MerchantType.Puzzle.ordinal()) {
            img_template.setImageResource(R.drawable.puzzlepattern);
            img_selected.setAlpha(0.8f);
            img_template.setLayoutParams(img_selected.getLayoutParams());
            img_selected.setMinZoom(1f);
        } else {
            Picasso.with(PrintShopCreatePhoneCoverActivity.this)
                    .load(merchandDetail.getSizesWithDetailKey().get(keyPostion).getSizesWithDetail().get(colorPostion).getTemplate_image())
                    .config(Bitmap.Config.RGB_565)
                    .placeholder(R.drawable.placeholderimage)
                    .into(img_template);
        }

        // Honey hides the size and colour buttons but, unlike Phone, does not change keyPostion.
        if (merchantType == Utilities.MerchantType.Honey.ordinal()) {
            btn_size.setVisibility(View.GONE);
            btn_color.setVisibility(View.GONE);
        }

        // Creates the adapter for the list of photo albums
        albumArrayAdapter = new AlbumsListAdapter(this, this.albums, this);
        albumsListView.setAdapter(albumArrayAdapter);

        albumsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Indexes the same albums list the adapter was built with, so list positions and
                // album entries line up.
                final Album selectedAlbum = PrintShopCreatePhoneCoverActivity.this.albums.get(position);
                getAlbumDetails(selectedAlbum);
            }
        });

        // Created after the listeners above are registered. They read pictures only when a cell is
        // clicked, which cannot happen before onCreate returns.
        pictures = new ArrayList<>();

        setBottomButton(BottomBar.None);

        // A photo passed in through Global.photoToPrint is shown at once and counts as image,
        // colour and size chosen. Clearing it stops a later launch of this screen from showing it
        // again. No per-type placement runs here, so img_selected keeps the layout it already has.
        if (Global.photoToPrint != null) {
            String imgUrl = Global.photoToPrint;
            _orignalImageUrl = imgUrl;
            Picasso.with(this).load(imgUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
            Global.photoToPrint = null;
            _isImageSelected = true;
            _isColorSelected = true;
            _isSizeSelected = true;
        }

        img_selected.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

            // Resets the bottom bar to None and then selects Gallery.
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
        // Runs the illustrations button handler once at start-up, passing null because no view was
        // clicked.
        btnIllustrationClick(null);
    }

    /**
     * The trailing numbers match ordinal(). Inserting or reordering constants changes them.
     */
    public enum BottomBar {
        None, // 0
        MyAlbum, // 1
        MyCollection, // 2
        Gallery, // 3
        Illustrations // 4
    }


}
