/*
 * Blurs each bitmap Glide runs through it, copying it to ARGB_8888 first when the loaded config
 * differs. It gives Glide one fixed identity for caching.
 */
package com.melralia.goodlock.util;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that blurs the loaded image at the highest radius that
 * WallpaperUtils.getBlurBitmap accepts. When the blur fails the image is kept as loaded.
 */
public class BlurTransformation extends BitmapTransformation {

    private static final String ID = "com.melralia.goodlock.util.BlurTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));
    private static final float BLUR_RADIUS = 25;

    private final Context mContext;

    public BlurTransformation(Context context) {
        // The application context is kept rather than the one passed in, so holding this
        // transformation doesn't hold a screen's context.
        mContext = context.getApplicationContext();
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap source = toTransform;
        if (source.getConfig() != Bitmap.Config.ARGB_8888) {
            // The copy is immutable, and toTransform stays as the result returned when the blur
            // gives null.
            source = toTransform.copy(Bitmap.Config.ARGB_8888, false);
        }
        Bitmap blurred = WallpaperUtils.getBlurBitmap(mContext, source, BLUR_RADIUS);
        return blurred != null ? blurred : toTransform;
    }

    @Override
    public boolean equals(Object o) {
        // Any two instances are equal, and hashCode and the disk key depend only on ID, so all
        // instances share cached results.
        return o instanceof BlurTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }
}
