package com.melralia.goodlock.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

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

		// Any other scheme goes to the base downloader.
		if (imageUri.startsWith("package://")) {

			String packageName = imageUri.substring("package://".length());

			ContentLengthInputStream is = null;

			try {

				Bitmap originalBitmap = ((BitmapDrawable) context
						.getPackageManager().getApplicationInfo(packageName,
								PackageManager.GET_ACTIVITIES)
						.loadIcon(context.getPackageManager())).getBitmap();

				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value of 100 has no effect.
				originalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				byte[] bytes = out.toByteArray();
				ByteArrayInputStream bais = new ByteArrayInputStream(bytes);

				is = new ContentLengthInputStream(bais, bytes.length);

				// Recycled only after its bytes have been copied into the array, so the returned
				// stream does not depend on the bitmap.
				originalBitmap.recycle();

				return is;

			} catch (Exception e) {
				e.printStackTrace();
				return is;
			}
		}

		return super.getStreamFromOtherSource(imageUri, extra);
	}
}
