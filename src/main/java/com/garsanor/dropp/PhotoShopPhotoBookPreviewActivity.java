/*
 * Shows a flip-through preview of a photo book in a page-curl view, building the front and back
 * texture of each page on demand from photos and cover data held in public static fields. The
 * CurlView asks the inner PageProvider for a page by index. Index 0 becomes the front cover,
 * either text on a frame or a four-photo collage, and index 19 becomes the back cover. The indices
 * in between take consecutive pairs of photos from orignal_image. The merge helpers compose these
 * bitmaps onto 500x500 frame resources, using two cropping helpers to fill the photo area. The
 * static fields must hold their values before pages render, and the open page index survives
 * configuration changes through the retained non-configuration instance.
 */
package com.garsanor.dropp;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import com.garsanor.dropp.Model.Picture;
import com.garsanor.dropp.Util.CurlViewPage.CurlPage;
import com.garsanor.dropp.Util.CurlViewPage.CurlView;

import java.util.ArrayList;
import java.util.List;

public class PhotoShopPhotoBookPreviewActivity extends BaseActivity
{
    public static ArrayList<Picture> pictures;
    /**
     * When non-null, the front cover is built from its first four entries, so it must then hold at
     * least four bitmaps.
     */
    public static ArrayList<Bitmap> img_front_covers;
    public static Bitmap img_front_cover;
    public static Bitmap img_back_cover;
    private CurlView mCurlView;
    /**
     * Scratch position into orignal_image, written by updatePage for each inner page it builds; it
     * holds whatever page was rendered last.
     */
    int currentIndex = 0;
    /**
     * A non-empty value is drawn on the cover by writeTextOnly or marge4Bitmap.
     */
    public static String front_cover_text = "";
    /**
     * Photos for the inner pages, consumed two per page in list order; null entries fall back to a
     * blank preview side.
     */
    public static List<Bitmap> orignal_image;

    /**
     * Called when the activity is first created.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_preview);

        // Starts at the first page unless an index was retained across a configuration change; the
        // value is the Integer returned by onRetainNonConfigurationInstance.
        int index = 0;
        if (getLastNonConfigurationInstance() != null) {
            index = (Integer)getLastNonConfigurationInstance();
        }
        mCurlView = (CurlView) findViewById(R.id.curl);
        // The provider and size observer are installed before setCurrentIndex so the view can
        // build textures and pick its page mode for the restored index.
        mCurlView.setPageProvider(new PageProvider());
        mCurlView.setSizeChangedObserver(new SizeChangedObserver());
        mCurlView.setCurrentIndex(index);
    }

    public void onPause() {
        super.onPause();
        // The curl view has its own pause and resume handling, so each lifecycle call is forwarded
        // to it.
        mCurlView.onPause();
    }

    public void onResume() {
        super.onResume();
        mCurlView.onResume();
    }

    public Object onRetainNonConfigurationInstance() {
        // Autoboxed to Integer and read back in onCreate after a rotation or similar change.
        return mCurlView.getCurrentIndex();
    }

    /**
     * Returns a 500x500 image with the frame resource stretched over the whole canvas and the
     * photo, cropped to a centred square, drawn in the 390x390 area from 60 to 450. Any exception
     * is swallowed, so the result is null only if the bitmap itself could not be created;
     * otherwise it holds whatever was drawn before the failure.
     */
    public  Bitmap marge2Bitmap( int drawableId, Bitmap bitmap_photo, boolean isleft) {
        Bitmap bitmap = null;
        try
        {
        int w = 500, h = 500;

        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);

        Canvas c = new Canvas(bitmap);
        c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Resources res = getResources();

        Bitmap bitmap_frame = BitmapFactory.decodeResource(res, drawableId);
        Drawable drawable_bitmap_frame = new BitmapDrawable(bitmap_frame);

        // centerCrop makes the photo square so that drawing it into the square bounds does not
        // distort it.
        Drawable drawable_bitmap_image = new BitmapDrawable(centerCrop(bitmap_photo));

        if(isleft) {

            drawable_bitmap_frame.setBounds(0, 0, 500, 500);
            drawable_bitmap_image.setBounds(60, 60, 450, 450);


            drawable_bitmap_frame.draw(c);
            drawable_bitmap_image.draw(c);

        }
        else
        {
            drawable_bitmap_frame.setBounds(0, 0, 500, 500);
            drawable_bitmap_image.setBounds(60, 60, 450, 450);

            drawable_bitmap_frame.draw(c);
            drawable_bitmap_image.draw(c);
        }
        }
        catch(Exception e)
        {

        }
        return bitmap;
    }

    /**
     * Builds the collage cover: the frame fills the canvas and the first four photos sit in a 2x2
     * grid, followed by the cover text near the bottom. It returns null on any failure, including
     * a list with fewer than four entries, and the caller then falls back to the plain cover
     * resource.
     */
    public  Bitmap marge4Bitmap( int drawableId, ArrayList<Bitmap> bitmap_photo) {
        Bitmap bitmap = null;
        try
        {
            int w = 500, h = 500;

            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.TRANSPARENT);

            Canvas c = new Canvas(bitmap);
            c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            Resources res = getResources();

            Bitmap bitmap_frame = BitmapFactory.decodeResource(res, drawableId);
            Drawable drawable_bitmap_frame = new BitmapDrawable(bitmap_frame);

            // Each photo is first cropped to fill 450x450, then shrunk by setBounds into its grid
            // cell (190x170 on the left, 200x170 on the right), so cells keep a crop of the photo
            // rather than a squeezed whole.
            Drawable drawable_bitmap_image_1 = new BitmapDrawable(scaleCenterCrop(bitmap_photo.get(0),450,450));
            Drawable drawable_bitmap_image_2 = new BitmapDrawable(scaleCenterCrop(bitmap_photo.get(1),450,450));
            Drawable drawable_bitmap_image_3 = new BitmapDrawable(scaleCenterCrop(bitmap_photo.get(2),450,450));
            Drawable drawable_bitmap_image_4 = new BitmapDrawable(scaleCenterCrop(bitmap_photo.get(3),450,450));


            drawable_bitmap_frame.setBounds(0, 0, 500, 500);
            drawable_bitmap_frame.draw(c);

            drawable_bitmap_image_1.setBounds(60, 50, 250, 220);
            drawable_bitmap_image_1.draw(c);

            drawable_bitmap_image_2.setBounds(260, 50, 460, 220);
            drawable_bitmap_image_2.draw(c);

            drawable_bitmap_image_3.setBounds(60, 240, 250, 420);
            drawable_bitmap_image_3.draw(c);

            drawable_bitmap_image_4.setBounds(260, 240, 460, 420);
            drawable_bitmap_image_4.draw(c);

            Paint paint = new Paint();
            paint.setTextSize(40);
            paint.setTypeface(Typeface.create("Arial", Typeface.BOLD));
            paint.setColor(Color.BLACK);
            // Rough centring that assumes about 20 pixels per character at text size 40. For
            // example, "Summer" has 6 characters, so space is 60 and the text starts at x=190
            // around the midline 250. Long text gives a negative x and starts off the left edge.
            int space =  front_cover_text.length()*10;

            // 470 is the text baseline, below the bottom row of photos, which ends at 420.
            c.drawText(String.valueOf(front_cover_text), 250-space,470,paint);


        }
        catch(Exception e)
        {
            Log.e("PhotoBookPreview", "Could not build the four-photo cover", e);
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Same 500x500 frame as the collage, with only the text; cover_text must be non-null,
     * otherwise the exception is swallowed after the frame is drawn and the frame alone is
     * returned.
     */
    public Bitmap writeTextOnly( int drawableId, String cover_text) {
        Bitmap bitmap = null;
        try
        {
            int w = 500, h = 500;

            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.TRANSPARENT);

            Canvas c = new Canvas(bitmap);
            c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            Resources res = getResources();

            Bitmap bitmap_frame = BitmapFactory.decodeResource(res, drawableId);
            Drawable drawable_bitmap_frame = new BitmapDrawable(bitmap_frame);

            drawable_bitmap_frame.setBounds(0, 0, 500, 500);
            drawable_bitmap_frame.draw(c);

            Paint paint = new Paint();
            paint.setTextSize(40);
            paint.setTypeface(Typeface.create("Arial", Typeface.BOLD));

            paint.setColor(Color.BLACK);

            int space =  cover_text.length()*10;

            c.drawText(String.valueOf(cover_text), 250-space,470,paint);


        }
        catch(Exception e)
        {

        }
        return bitmap;
    }


    /**
     * The height comes before the width in the parameter list; the result is exactly newWidth x
     * newHeight with the source scaled to cover it fully.
     */
    public Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        // Example: a 1000x500 source into 450x450 gives xScale 0.45 and yScale 0.9, so scale is
        // 0.9 and the scaled size is 900x450.
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = (newWidth - scaledWidth) / 2;
        // For the example above, left is (450-900)/2 = -225 and top is 0, so the target spans -225
        // to 675 horizontally.
        float top = (newHeight - scaledHeight) / 2;

        // The target rectangle for the new, scaled version of the source bitmap will now
        // be
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        dest.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(dest);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // Parts of targetRect outside the destination are clipped, which is what crops the
        // overflow equally from both sides.
        canvas.drawBitmap(source, null, targetRect, null);

        return dest;
    }

    /**
     * Returns the largest centred square of the source, with its side equal to the shorter
     * dimension. Example: for 800x600 the x offset is 400-300 = 100, so columns 100 to 699 are
     * kept at full height.
     */
    private Bitmap centerCrop(Bitmap srcBmp) {
        Bitmap dstBmp;

        if (srcBmp.getWidth() >= srcBmp.getHeight()){

            dstBmp = Bitmap.createBitmap(
                    srcBmp,
                    srcBmp.getWidth()/2 - srcBmp.getHeight()/2,
                    0,
                    srcBmp.getHeight(),
                    srcBmp.getHeight()
            );

        }else{

            dstBmp = Bitmap.createBitmap(
                    srcBmp,
                    0,
                    srcBmp.getHeight()/2 - srcBmp.getWidth()/2,
                    srcBmp.getWidth(),
                    srcBmp.getWidth()
            );
        }

        return dstBmp;
    }

    /**
     * Bitmap provider.
     */
    private class PageProvider implements CurlView.PageProvider {


        public int getPageCount()
        {
            // Fixed book length: the cover at 0, the back cover at 19, and 18 inner pages holding
            // up to 36 photos.
            return 20;
        }

        public void updatePage(CurlPage page, int width, int height, int index)
        {
            Bitmap front = null;
            Bitmap back;

            //first page is album cover.
            if(index == 0)
            {
                if(img_front_covers == null)
                {
                    if(front_cover_text.length() > 0)
                    {
                        front = writeTextOnly(R.drawable.photobook_cover,front_cover_text);
                    }
                    else
                        front = BitmapFactory.decodeResource(getResources(), R.drawable.photobook_cover);
                    page.setTexture(front, CurlPage.SIDE_FRONT);

                    back = BitmapFactory.decodeResource(getResources(),R.drawable.photobook_left_preview);
                    page.setTexture(back, CurlPage.SIDE_BACK);
                }
                else
                {
                    // Only the first four covers are passed on, so extra entries in the static
                    // list are ignored. The four get calls run outside marge4Bitmap's try and
                    // throw here if the list is shorter.
                    ArrayList<Bitmap> img_front_cover_copy = new ArrayList<Bitmap>();

                    img_front_cover_copy.add(img_front_covers.get(0));
                    img_front_cover_copy.add(img_front_covers.get(1));
                    img_front_cover_copy.add(img_front_covers.get(2));
                    img_front_cover_copy.add(img_front_covers.get(3));

                    back =  marge4Bitmap(R.drawable.photobook_cover,img_front_cover_copy);
                    if(back == null)
                        back = BitmapFactory.decodeResource(getResources(), R.drawable.photobook_cover);
                    page.setTexture(back, CurlPage.SIDE_FRONT);
                    front = BitmapFactory.decodeResource(getResources(), R.drawable.photobook_left_preview);
                    page.setTexture(front, CurlPage.SIDE_BACK);
                }

            }
            //last page is album back.
            else if(index == 19)
            {
                if(img_back_cover == null)
                {
                    back = BitmapFactory.decodeResource(getResources(),R.drawable.photobook_right_preview);
                    page.setTexture(back, CurlPage.SIDE_FRONT);

                    front = BitmapFactory.decodeResource(getResources(), R.drawable.photobook_cover_back);
                    page.setTexture(front, CurlPage.SIDE_BACK);
                }
                else
                {
                    front = img_back_cover;
                    page.setTexture(front, CurlPage.SIDE_BACK);
                    back = BitmapFactory.decodeResource(getResources(), R.drawable.photobook_right_preview);
                    page.setTexture(back, CurlPage.SIDE_FRONT);
                }

            }
            else
            {

                // each inner page shows two images: one on the front, one on the back
                currentIndex = (index-1) + (index-1);
                if(orignal_image != null && currentIndex < orignal_image.size())
                {
                    front = orignal_image.get(currentIndex);
                    if(front != null)
                    {
                        // The left frame goes on the front side and the right frame on the back,
                        // matching how the two sides of a turned sheet are seen.
                        front = marge2Bitmap(R.drawable.photobook_left_preview,front,true);
                        page.setTexture(front, CurlPage.SIDE_FRONT);
                    }
                    else
                    {
                        front = BitmapFactory.decodeResource(getResources(),R.drawable.photobook_left_preview);
                        page.setTexture(front, CurlPage.SIDE_FRONT);
                    }

                    currentIndex = currentIndex + 1;
                    // With an odd number of photos, the last photo's page gets a blank right-hand
                    // preview on its back.
                    if(currentIndex < orignal_image.size()) {
                        back = orignal_image.get(currentIndex);
                        if (back != null) {
                            back =  marge2Bitmap(R.drawable.photobook_right_preview,back,false);
                            page.setTexture(back, CurlPage.SIDE_BACK);
                        }
                        else
                        {
                            back = BitmapFactory.decodeResource(getResources(), R.drawable.photobook_right_preview);
                            page.setTexture(back, CurlPage.SIDE_BACK);

                        }
                    }
                    else
                    {
                        back = BitmapFactory.decodeResource(getResources(), R.drawable.photobook_right_preview);
                        page.setTexture(back, CurlPage.SIDE_BACK);

                    }
                }
                else
                {
                    // Reached when there are no photos or this page lies past the end of the list:
                    // both sides get the blank preview frames.
                    front = BitmapFactory.decodeResource(getResources(),R.drawable.photobook_left_preview);
                    page.setTexture(front, CurlPage.SIDE_BACK);
                    back = BitmapFactory.decodeResource(getResources(), R.drawable.photobook_right_preview);
                    page.setTexture(back, CurlPage.SIDE_FRONT);
                }

            }
        }

        /**
         * @param w
         * @param h
         * @param r Resource id of image to load.
         * @return loaded image.
         */
        private Bitmap loadBitmap(int w, int h, int r) {
            Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            b.eraseColor(0xFFFFFFFF);
            Canvas c = new Canvas(b);

            Drawable      d = getResources().getDrawable(r);
            final int     m = 7;
            final int     s = 3;
            Rect          o = new Rect(m, m, w - m, h - m);
            int           iw = o.width() - s * 2;
            // Fits to the available width first; if that makes it too tall, it refits to the
            // height instead.
            int           ih = iw * d.getIntrinsicHeight() / d.getIntrinsicWidth();

            if (ih > o.height() - s * 2) {
                ih = o.height() - s * 2;
                iw = ih * d.getIntrinsicWidth() / d.getIntrinsicHeight();
            }

            // Centres the border box. Example: w=h=500 with a 200x100 drawable gives o from 7 to
            // 493, iw=480 and ih=240. The border then spans 7..493 by 127..373, and the image
            // spans 10..490 by 130..370.
            o.left += (o.width() - iw) / 2 - s;
            o.right = o.left + iw + s * 2;

            o.top += (o.height() - ih) / 2 - s;
            o.bottom = o.top + ih + s * 2;

            Paint p = new Paint();

            p.setColor(0xFFC0C0C0);
            c.drawRect(o, p);
            // Shrinks the rectangle back by the border width so the drawable covers the grey fill
            // except for a 3-pixel rim.
            o.left += s;
            o.right -= s;
            o.top += s;
            o.bottom -= s;

            d.setBounds(o);
            d.draw(c);

            return b;
        }

    }

    /**
     * CurlView size changed observer.
     */
    private class SizeChangedObserver implements CurlView.SizeChangedObserver {
        public void onSizeChanged(int w, int h) {
            // Landscape shows two facing pages edge to edge. Portrait, and an exactly square view,
            // shows one page with a 10% margin on each side.
            if (w > h) {
                mCurlView.setViewMode(CurlView.SHOW_TWO_PAGES);
                mCurlView.setMargins(.0f, .0f, .0f, .0f);
            } else {
                mCurlView.setViewMode(CurlView.SHOW_ONE_PAGE);
                mCurlView.setMargins(.1f, .1f, .1f, .1f);
            }
        }
    }

    public void onDestroy() {
        // The static fields are not cleared here, so their bitmaps and text are still present the
        // next time this activity is created.
        super.onDestroy();



    }
}
