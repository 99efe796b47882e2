package com.albelio.new_wallpapers4k;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowNativeBitmapFactory;

import java.io.InputStream;

/**
 * The host's part, without native graphics: a device decodes into the bitmap given as inBitmap
 * (Fresco's decoder relies on it), Robolectric's legacy decoder makes a new one. This one hands
 * back inBitmap, resized to the image. With native graphics the real decoder runs.
 */
@Implements(value = BitmapFactory.class, shadowPicker = ShadowReusingBitmapFactory.Picker.class)
public class ShadowReusingBitmapFactory extends ShadowBitmapFactory {

    @Implementation
    protected static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opts) {
        Bitmap decoded = ShadowBitmapFactory.decodeStream(is, outPadding, opts);
        if (decoded == null || opts == null || opts.inBitmap == null) return decoded;
        opts.inBitmap.reconfigure(decoded.getWidth(), decoded.getHeight(), decoded.getConfig());
        return opts.inBitmap;
    }

    public static class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(ShadowReusingBitmapFactory.class, ShadowNativeBitmapFactory.class);
        }
    }
}
