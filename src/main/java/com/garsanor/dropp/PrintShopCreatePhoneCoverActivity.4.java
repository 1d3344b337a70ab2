package com.garsanor.dropp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.RelativeLayout;

import com.adobe.creativesdk.aviary.AdobeImageIntent;
import com.adobe.creativesdk.aviary.internal.headless.utils.MegaPixels;
import com.garsanor.dropp.Model.MerchandDetail;
import com.garsanor.dropp.Util.Utilities;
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
import java.util.ArrayList;
import java.util.UUID;

public class PrintShopCreatePhoneCoverActivity extends BaseActivity {

    RelativeLayout rl_custom_image_temp;
    TouchImageView img_selected;
    public Utilities utility;
    String _orignalImageUrl = "";
    boolean isFromUrl = false;
    boolean _isImageSelected=false;
    /**
     * Static fields set by the launching screen before this activity starts, and read by
     * setSelectImage.
     */
    public static MerchandDetail merchandDetail;
    public static int merchantType;
    int quantity = 1;
    int keyPostion =  0;
    int colorPostion =  0;
    Bitmap ori_image;
    Bitmap customImageBitMap;
    int height=0;
    int width=0;
    public enum BottomBar{
        None,MyAlbum,MyCollection,Gallery,Illustrations
    }



    // Positions and sizes the custom image area from the first size's dimensions, per merchandise type.
    public void setSelectImage(){
        // Layout always comes from the first size group and its first entry, whatever keyPostion
        // and colorPostion hold. Dimension strings must parse as integers, or Integer.parseInt
        // throws NumberFormatException.
        String width = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getWidth();
        String height = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getHeight();
        String _x = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getX();
        String _y = merchandDetail.getSizesWithDetailKey().get(0).getSizesWithDetail().get(0).getDimensions().getY();
        float scale = getResources().getDisplayMetrics().density;
        int dpWidthInPx  = (int) (120 *scale)+(PrintShopCreatePhoneCoverActivity.this.height*25);
        RelativeLayout.LayoutParams layoutParams;
        // T_Shirt, CeramicTile, Puzzle and Photo4RAND5R scale by screen width over 320 and size
        // img_selected. The other types scale by density and size rl_custom_image_temp. A type
        // matching no branch leaves the layout unchanged.
        if(merchantType == Utilities.MerchantType.T_Shirt.ordinal())
        {
             RelativeLayout rl_custom_image = (RelativeLayout) findViewById(R.id.rl_custom_image);
            // this.width/320 is integer division. A field width of 1080 gives factor 3, not 3.375,
            // so a 100-unit dimension becomes 300 px. Any width below 320 gives factor 0 and a
            // zero-size view.
            layoutParams = new RelativeLayout.LayoutParams(Integer.parseInt(width)*(this.width/320),Integer.parseInt(height)*(this.width/320));
            layoutParams.leftMargin =Integer.parseInt(_x)*(this.width/320);
            layoutParams.topMargin = Integer.parseInt(_y)*(this.width/320);
            img_selected.setLayoutParams(layoutParams);
        }

        else if(merchantType == Utilities.MerchantType.Cushion.ordinal())
        {
            RelativeLayout rl_custom_image = (RelativeLayout) findViewById(R.id.rl_custom_image);
            // With density 2.0 and a height of 100, the view is 200 + 60 = 260 px tall. The top
            // margin is y*2 - 28, so the area starts 14 dp higher and extends 30 dp taller than
            // the given dimensions.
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
            // Same width-based factor as above, but the area is raised by 12 units of that factor.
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
            // Phone starts zoomed out to 0.7 so more of the image shows inside the cover area.
            img_selected.setZoom(0.7f);
            RelativeLayout rl_custom_image = (RelativeLayout) findViewById(R.id.rl_custom_image);

            layoutParams = new RelativeLayout.LayoutParams((int)(Integer.parseInt(width)*scale), (int)(Integer.parseInt(height)*scale));
            layoutParams.leftMargin =(int)(Integer.parseInt(_x)*scale);
            layoutParams.topMargin =(int)((Integer.parseInt(_y)*scale)-(scale*15));

            rl_custom_image_temp.setLayoutParams(layoutParams);
        }
        else if(merchantType == Utilities.MerchantType.Honey.ordinal())
        {
            img_selected.setZoom(0.5f);
            // Honey shows its own placeholder until an image is chosen.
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
            RelativeLayout rl_custom_image = (RelativeLayout) findViewById(R.id.rl_custom_image);
            // The wooden key chain area is 4 dp wider and shifted 4 dp left compared with the
            // other density-scaled types.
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

    private void imageEditingSetup()
    {
        Uri imageUri = Uri.parse(_orignalImageUrl);
        Bitmap.CompressFormat extention = Bitmap.CompressFormat.JPEG;
        String ext = ".jpg";
        // The match is on ".png" anywhere in the string, not only at the end. Everything else is
        // written as JPEG.
        if(_orignalImageUrl.contains(".png"))
        {
            extention = Bitmap.CompressFormat.PNG;
            ext = ".png";
        }
        // A random UUID name gives each edit its own output file in app storage, so earlier
        // results are not overwritten.
        String pic_name = UUID.randomUUID().toString();
        Intent imageEditorIntent = new AdobeImageIntent.Builder(this)
                .setData(imageUri)
                .withOutput(Uri.parse("file://"+getFilesDir()+"/" + pic_name +ext))
                .withOutputFormat(extention)
                .withOutputSize(MegaPixels.Mp5)
                .withOutputQuality(90)
                .build();
        // Request code 1 must match the case in onActivityResult, or the edited image is ignored.
        startActivityForResult(imageEditorIntent, 1);
    }
    /**
     * Output is always PNG, which keeps the alpha channel that JPEG would drop.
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


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed edits fall through, leaving the previous image and flags untouched.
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


                    // RGB_565 uses half the memory of ARGB_8888 but holds no alpha.
                    Picasso.with(this).load(new File(editedImageUri.getPath())).transform(transformation).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(img_selected);
                    _isImageSelected = true;
                    isFromUrl = false;
                    // From here on the image source is a local file path. Clearing isFromUrl makes
                    // AsyncTaskLoadImage decode the file instead of opening a connection.
                    _orignalImageUrl = editedImageUri.getPath();
                    break;
            }
        }
    }
    /**
     * Loads the full image in the background, snapshots the preview layout, and opens
     * BillingInfoActivity with both bitmaps.
     */
    public class AsyncTaskLoadImage  extends AsyncTask<String, String, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loader helper is created on first use, so it exists before addLoader is called.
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
            // onPostExecute still runs and passes that null on as the original image.
            if(isFromUrl) {
                try {
                    URL url = new URL(_orignalImageUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    bitmap = BitmapFactory.decodeStream(input);


                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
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

            ori_image = bitmap;

            RelativeLayout rl_custom_image = (RelativeLayout) findViewById(R.id.rl_custom_image);
            // The snapshot must be copied while the drawing cache is enabled; disabling it right
            // after lets the cache be released.
            rl_custom_image.setDrawingCacheEnabled(true);
            customImageBitMap = Bitmap.createBitmap(rl_custom_image.getDrawingCache());
            rl_custom_image.setDrawingCacheEnabled(false);
            ArrayList<Bitmap> orignal_image = new ArrayList<>();
            orignal_image.add(ori_image);
            ArrayList<Bitmap> ref_image = new ArrayList<>();
            ref_image.add(customImageBitMap);


            // Order data travels through static fields on BillingInfoActivity. They must all be
            // set before startActivity.
            final Intent myIntent = new Intent(PrintShopCreatePhoneCoverActivity.this, BillingInfoActivity.class);
            BillingInfoActivity.merchandDetail = merchandDetail;
            // keyPostion picks the size group and colorPostion picks the entry inside it. Both
            // start at 0, and an out-of-range value throws IndexOutOfBoundsException.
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

             // The loader is removed only after the next activity has been started.
             if(utility!= null) {
                 utility.removeLoader();
             }

        }
    }



}
