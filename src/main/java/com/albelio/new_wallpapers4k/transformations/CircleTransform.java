/*
 * A Picasso transformation that takes the centred square of side min(width, height) and paints it
 * as an anti-aliased circle on a new bitmap. For a 200×120 source, the square starts 40 px in from
 * the left and 0 px from the top, and the circle's radius is 60.
 */
package com.albelio.new_wallpapers4k.transformations;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Crops the centre square of a bitmap to a circle; the corners become transparent.
 */
public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        // createBitmap can hand back the source itself when the square covers all of it, as with a
        // square source, and recycling it then would destroy the square.
        if (square != source) {
            source.recycle();
        }

        // ARGB_8888 keeps alpha, so the corners outside the circle stay transparent.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(square, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float radius = size / 2f;
        new Canvas(bitmap).drawCircle(radius, radius, radius, paint);
        square.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        // The fixed key marks circle results apart from uncropped ones in Picasso's cache.
        return "circle";
    }
}
