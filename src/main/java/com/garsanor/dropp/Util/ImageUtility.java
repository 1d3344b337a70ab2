/*
 * Both helpers work through a ContentResolver, so they accept content uris from pickers as well as
 * files. The decoder reads the image twice, once for its size only and once for the pixels, and
 * the saver creates the media entry before writing its bytes, removing it again if writing fails.
 */
package com.garsanor.dropp.Util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap helpers: a subsampled decode for large files, and saving a bitmap to the device's photos.
 */
public class ImageUtility {

    /** Decodes the image at the uri, subsampled by a power of two to about reqWidth x reqHeight. */
    public static Bitmap decodeSampledBitmapFromUri(ContentResolver contentResolver, Uri uri, int reqWidth, int reqHeight) throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This stream is used up by the size-only pass, so a second one is opened for the pixels.
        InputStream boundsStream = contentResolver.openInputStream(uri);
        try {
            BitmapFactory.decodeStream(boundsStream, null, options);
        } finally {
            Utilities.closeConnection(boundsStream, null);
        }

        int inSampleSize = 1;
        // Doubles while the image halved once more still covers the request: a 4000 x 3000 image
        // asked for 1000 x 750 gets 4 and decodes to 1000 x 750; an image already smaller keeps 1.
        while (options.outHeight / (inSampleSize * 2) >= reqHeight && options.outWidth / (inSampleSize * 2) >= reqWidth)
            inSampleSize *= 2;

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        InputStream inputStream = contentResolver.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(inputStream, null, options);
        } finally {
            Utilities.closeConnection(inputStream, null);
        }
    }

    /** Saves the bitmap as a JPEG in the media store and returns its content uri, or null on failure. */
    public static String insertImage(ContentResolver cr, Bitmap source, String title, String description, Context context) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // DATE_ADDED is in seconds and DATE_TAKEN in milliseconds.
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());

        Uri url = null;
        try {
            url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            OutputStream imageOut = cr.openOutputStream(url);
            try {
                // JPEG at quality 90.
                source.compress(Bitmap.CompressFormat.JPEG, 90, imageOut);
            } finally {
                imageOut.close();
            }
        } catch (Exception e) {
            // Removes the empty entry left when insert worked but writing did not.
            if (url != null)
                cr.delete(url, null, null);
            return null;
        }
        return url.toString();
    }
}
