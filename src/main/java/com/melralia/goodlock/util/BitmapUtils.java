package com.melralia.goodlock.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap helpers: combining a wallpaper with its filter image, saving to files, decoding a picked
 * image, shrinking an image file under a size cap, rounded drawables and resizing.
 */
public class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    /**
     * A new bitmap of bgBitmap's size with overlayBitmap drawn over it, stretched to the width
     * and to the height below overlayTop. A null overlay gives a plain copy of bgBitmap. The
     * inputs are left as they are.
     */
    public static Bitmap getCombineBitmap(Bitmap bgBitmap, Bitmap overlayBitmap, int overlayTop) {
        if (bgBitmap == null) {
            return null;
        }
        Bitmap result = bgBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (overlayBitmap != null) {
            Canvas canvas = new Canvas(result);
            Rect dst = new Rect(0, overlayTop, result.getWidth(), result.getHeight());
            canvas.drawBitmap(overlayBitmap, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return result;
    }

    public static boolean saveBitmapInFile(Bitmap bitmap, String filePath) {
        return saveBitmapInFile(bitmap, new File(filePath));
    }

    /**
     * Writes the bitmap as PNG when the file name ends with .png, else as JPEG, creating the
     * folders on the way. Returns false for a null or recycled bitmap or a write failure.
     */
    public static boolean saveBitmapInFile(Bitmap bitmap, File file) {
        if (bitmap == null || bitmap.isRecycled() || file == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Decodes the image behind a content uri, sampled down so that neither side is more than
     * twice the screen's longer side. Returns null when it can't be read.
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int maxSide = 2 * Math.max(context.getResources().getDisplayMetrics().widthPixels,
                    context.getResources().getDisplayMetrics().heightPixels);
            int sampleSize = 1;
            while (options.outWidth / sampleSize > maxSide || options.outHeight / sampleSize > maxSide) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * When the image file is larger than maxFileSize bytes, rewrites it as a smaller JPEG
     * (scaled down step by step) until it fits.
     */
    public static void checkImageFileAndResizing(File imageFile, long maxFileSize) {
        if (imageFile == null || !imageFile.exists() || imageFile.length() <= maxFileSize) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
        if (bitmap == null) {
            Logger.e(TAG, "checkImageFileAndResizing() not an image: " + imageFile);
            return;
        }
        while (imageFile.length() > maxFileSize && bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
            double scale = Math.max(0.5, Math.min(0.9, Math.sqrt((double) maxFileSize / imageFile.length())));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
                    (int) (bitmap.getHeight() * scale), true);
            bitmap.recycle();
            bitmap = scaled;
            try (OutputStream out = new FileOutputStream(imageFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        Logger.d(TAG, "checkImageFileAndResizing() size: " + imageFile.length());
        bitmap.recycle();
    }

    public static RoundedBitmapDrawable getRoundedBitmapDrawable(Context context, Bitmap bitmap, int cornerRadius) {
        if (bitmap == null) {
            return null;
        }
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        drawable.setCornerRadius(cornerRadius);
        drawable.setAntiAlias(true);
        return drawable;
    }

    /**
     * A copy scaled to the given width, keeping the aspect ratio.
     */
    public static Bitmap resizeBmp(Bitmap bitmap, int width) {
        int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
