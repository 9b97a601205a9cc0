/*
 * Displays a loaded bitmap blurred with RenderScript's intrinsic blur on API levels above 16, and
 * clears the image view on older versions or when any step throws. The blur radius is set per
 * instance, and all RenderScript objects are created and destroyed within each display call.
 */
package com.nostra13.universalimageloader.core.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class BlurBitmapDisplayer implements BitmapDisplayer {

    /**
     * ScriptIntrinsicBlur accepts radii above 0 up to 25, so a value outside that range makes
     * setRadius throw and the image is cleared.
     */
    int radius = 25;
    Context context;

    public BlurBitmapDisplayer(Context context) {
        this.context = context;
    }

    public BlurBitmapDisplayer(Context context, int radius) {
        this.context = context;
        this.radius = radius;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        try {
            if (Build.VERSION.SDK_INT > 16) {
                // A mutable copy receives the blurred pixels, leaving the source bitmap untouched.
                Bitmap blurredBitmap = bitmap.copy(bitmap.getConfig(), true);
                RenderScript renderScript = RenderScript.create(this.context);
                Allocation input = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
                Allocation output = Allocation.createTyped(renderScript, input.getType());
                // U8_4 is the four-bytes-per-pixel element the intrinsic blur works on.
                ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
                // The radius comes from this.radius, which defaults to 25.
                blurScript.setRadius((float) this.radius);
                blurScript.setInput(input);
                blurScript.forEach(output);
                // The result is copied out before the allocations and script are destroyed to free
                // their native resources.
                output.copyTo(blurredBitmap);
                input.destroy();
                output.destroy();
                blurScript.destroy();
                renderScript.destroy();
                imageAware.setImageBitmap(blurredBitmap);
            } else {
                imageAware.setImageDrawable(null);
            }
        } catch (Exception e) {
            // On any failure nothing is shown rather than the unblurred bitmap.
            imageAware.setImageDrawable(null);
        }
    }
}
