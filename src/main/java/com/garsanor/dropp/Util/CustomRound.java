/*
 * Paints the source through a shader into a same-sized ARGB_8888 bitmap shaped as a rounded
 * rectangle, then fills its lower part again so only the top corners stay round.
 */
package com.garsanor.dropp.Util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the given corners of the image with the given radius (px).
 */
public class CustomRound implements Transformation {

    public enum Corners {
        TOP
    }

    private final int radius;
    private final Corners corners;

    public CustomRound(int radius, Corners corners) {
        this.radius = radius;
        this.corners = corners;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));

        // All four corners are rounded first; the rectangle drawn next covers the lower two,
        // starting at radius or at the full height if radius is larger.
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        // TOP: the lower corners are drawn square again.
        canvas.drawRect(new RectF(0, Math.min(radius, height), width, height), paint);

        // Picasso requires the source to be recycled when a new bitmap is returned.
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        // Corners and radius are part of the key, so images with different rounding are cached
        // apart.
        return "round_" + corners + "_" + radius;
    }
}
