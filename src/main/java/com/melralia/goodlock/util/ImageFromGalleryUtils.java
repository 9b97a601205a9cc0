/*
 * Turns image URIs from a picker into URIs that can be passed on as content URIs. getProperUri is
 * the entry point. isNeedExceptionProcessCase first decides whether a URI needs handling at all.
 * File-scheme URIs are then wrapped through FileProvider, and URIs from the two photo-provider
 * authorities go to getUriForGooglePhoto. For one of those authorities it first copies the bytes
 * into a fixed temporary file under the background folder, and any other URI is returned
 * unchanged.
 */
package com.melralia.goodlock.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.melralia.goodlock.constants.Constants;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageFromGalleryUtils {

    // Copies the content behind the uri into a temporary file and returns its path, or "" on failure
    private static String copyUriToTempFile(Context context, Uri uri) {

        // Declared outside the try so the finally block can close whichever streams were actually
        // opened. Each close has its own catch, so a failure closing the input still lets the
        // output be closed.
        InputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        String tempFileName = "";

        try {
            inputStream = context.getContentResolver().openInputStream(uri);

            String actualFolderPath = Constants.File.BG_FOLDER;
            File actualFolder = new File(actualFolderPath);
            // mkdirs also creates missing parent folders. Its result is not checked, so a failure
            // shows up as an IOException from FileOutputStream below.
            if (!actualFolder.exists()) {
                actualFolder.mkdirs();
            }

            // The name is fixed, so every call overwrites the same file and a second copy replaces
            // the first.
            tempFileName = actualFolderPath
                    + Constants.File.FILE_SP + "temp_bg_photo.jpg";
            outputStream = new BufferedOutputStream(new FileOutputStream(tempFileName));

            // Copies in 2 KB chunks and stops when read returns -1 at end of stream, or 0.
            // Example: a 5000-byte image is written as 2048, 2048 and 904 bytes.
            byte[] buffer = new byte[2 * 1024];
            int dataSize = 0;

            while ((dataSize = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, dataSize);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Reset so callers get the failure value rather than the path of a partially written
            // file.
            tempFileName = "";
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return tempFileName;
    }

    private static boolean isFileUri(Uri uri) {
        // A null scheme gives false, because equals is called on the literal.
        if ("file".equals(uri.getScheme())) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isGooglePhotosProviderUri(Uri uri) {
        return "com.google.android.apps.photos.contentprovider".equals(uri.getAuthority());
    }

    /**
     * Only the path part of the URI is used; the scheme and authority are dropped.
     */
    public static File changeFileToFileUri(Uri uri) {
        String path = uri.getPath();
        return new File(path);
    }

    public static Uri changeFileUriToContentUri(Context mContext, Uri uri) {
        return FileProvider.getUriForFile(mContext, "com.melralia.goodlock.provider", changeFileToFileUri(uri));
    }

    private static boolean isGooglePhotosContentUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Uri getProperUri(Context context, Uri uri) {
        Uri properUri;
        if (!isNeedExceptionProcessCase(uri)) {
            properUri = uri;
        } else if (isFileUri(uri)) {
            properUri = changeFileUriToContentUri(context, uri);
        } else if (isGooglePhotoUri(uri)) {
            properUri = getUriForGooglePhoto(context, uri);
        } else {
            properUri = uri;
        }
        return properUri;
    }

    /**
     * Returns null when the URI matches neither authority, or when FileProvider throws (for
     * example IllegalArgumentException for a file outside the provider's configured paths).
     */
    public static Uri getUriForGooglePhoto(Context context, Uri uri) {
        Uri fixedUri = null;
        try {
            if (isGooglePhotosContentUri(uri)) {
                // The last path segment of the URI is used as the file path.
                fixedUri = FileProvider.getUriForFile(context, "com.melralia.goodlock.provider", new File(uri.getLastPathSegment()));
            } else if (isGooglePhotosProviderUri(uri)) {
                // For this authority the content is copied out first, so FileProvider has a local
                // file to expose.
                String tempFilePath = copyUriToTempFile(context, uri);
                fixedUri = FileProvider.getUriForFile(context, "com.melralia.goodlock.provider", new File(tempFilePath));
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fixedUri;
    }

    public static boolean isGooglePhotoUri(Uri uri) {
        return isGooglePhotosContentUri(uri) || isGooglePhotosProviderUri(uri);
    }

    /**
     * True for file-scheme URIs and the two photo authorities; false for null and everything else.
     */
    public static boolean isNeedExceptionProcessCase(Uri uri) {
        boolean isUriInfo = false;

        if (uri != null) {
            if (isFileUri(uri)) {
                isUriInfo = true;
            } else if (isGooglePhotoUri(uri)) {
                isUriInfo = true;
            }
        }

        return isUriInfo;
    }
}
