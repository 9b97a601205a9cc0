package com.melralia.goodlock.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CustomImageDownloader extends BaseImageDownloader {

	public CustomImageDownloader(Context context) {
		super(context);
	}

	public CustomImageDownloader(Context context, int connectTimeout,
			int readTimeout) {
		super(context, connectTimeout, readTimeout);
	}

	// Serves "package://<name>" URIs as the PNG of that application's icon
	@Override
	protected InputStream getStreamFromOtherSource(String imageUri,
			Object extra) throws IOException {

		if (imageUri.startsWith("package://")) {

			String packageName = imageUri.substring("package://".length());

			ContentLengthInputStream is = null;

			try {

				Drawable icon = context
						.getPackageManager().getApplicationInfo(packageName,
								PackageManager.GET_ACTIVITIES)
						.loadIcon(context.getPackageManager());
				// Icons that are not bitmap drawables are drawn onto a new bitmap. Each side is at
				// least 1px, because an intrinsic size of -1 (no size) would otherwise make
				// createBitmap fail.
				boolean ownBitmap = !(icon instanceof BitmapDrawable);
				Bitmap originalBitmap;
				if (ownBitmap) {
					originalBitmap = Bitmap.createBitmap(
							Math.max(1, icon.getIntrinsicWidth()),
							Math.max(1, icon.getIntrinsicHeight()),
							Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(originalBitmap);
					icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
					icon.draw(canvas);
				} else {
					originalBitmap = ((BitmapDrawable) icon).getBitmap();
				}

				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// PNG is lossless, so the quality argument of 100 has no effect on the bytes.
				originalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				byte[] bytes = out.toByteArray();
				ByteArrayInputStream bais = new ByteArrayInputStream(bytes);

				is = new ContentLengthInputStream(bais, bytes.length);

				// A bitmap drawn here is recycled only after its bytes have been copied into the
				// array, so the returned stream does not depend on the bitmap.
				if (ownBitmap) {
					originalBitmap.recycle();
				}

				return is;

			} catch (Exception e) {
				e.printStackTrace();
				throw new IOException(e);
			}
		}

		return super.getStreamFromOtherSource(imageUri, extra);
	}
}
