/*
 * Shows a wallpaper image in a dialog, with an optional filter overlay on top, and closes when the
 * main layout is tapped. onCreate reads the URI, the filter type and the thumbnail height from the
 * intent; initView then binds the views and starts a Glide load at once. The progress bar stays up
 * while the load runs and is hidden when it succeeds or fails. Only a successful load hides the
 * failure layout and applies the overlay.
 */
package com.melralia.goodlock.store;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melralia.goodlock.R;
import com.melralia.goodlock.dialog.BaseDialogActivity;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.WallpaperUtils;

import java.io.File;

@Deprecated
public class WallpaperPreviewActivity extends BaseDialogActivity implements View.OnClickListener {

    private ImageView wallpaperImg;
    private ImageView filterImg;
    private FrameLayout failLayout;
    private ProgressBar progressBar;

    private String wallpaperUri;
    private String filterType;
    private int smallThumbHeight;
    private int displayHeight;

    private String buildThumbUri(String targetUri, int height) {
        if(Utils.isValidUrl(targetUri)) {
            return new StringBuilder().append(targetUri).append(".thumb_").append(height).toString();
        } else {
            String _path = targetUri;
            if(!TextUtils.isEmpty(targetUri) && targetUri.startsWith("file://")) _path = targetUri.replace("file://", "");
            return Uri.fromFile(new File(_path)).toString();
        }
    }

    /**
     * Both listener methods return false, so Glide still handles the target itself on success or
     * failure; the listener only adjusts the surrounding views.
     */
    private void loadImage(String targetUri, ImageView target, FrameLayout errorView) {
        setProgressVisible(true);

        Glide
                .with(WallpaperPreviewActivity.this)
                .load(buildThumbUri(targetUri, smallThumbHeight))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        setProgressVisible(false);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        errorView.setVisibility(View.GONE);
                        applyFilterOverlay();
                        setProgressVisible(false);
                        return false;
                    }
                })
                .into(target);
    }

    /**
     * A positive resource id from WallpaperUtils becomes the overlay's background; zero or a
     * negative id hides the overlay.
     */
    private void applyFilterOverlay() {
        int res = WallpaperUtils.getFilterImgResId(filterType);

        if (res > 0) {
            filterImg.setBackgroundResource(res);
            filterImg.setVisibility(View.VISIBLE);
        } else {
            filterImg.setVisibility(View.GONE);
        }
    }

    private void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void initListener() {
        mMainLayout.setOnClickListener(this);
    }

    private void initValue() {
        displayHeight = Utils.getDisplayInfo(this)[1];
        wallpaperUri = getIntent().getStringExtra("wallpaper_uri");
        filterType = getIntent().getStringExtra("filter_type");
        // Without the extra, the thumbnail height falls back to displayHeight, so the display info
        // must be read first.
        smallThumbHeight = getIntent().getIntExtra("small_thumb_height", displayHeight);
    }

    @Override
    protected void initView() {
        super.initView();

        wallpaperImg = findViewById(R.id.wallpaper_img);
        filterImg = findViewById(R.id.wallpaper_filter_img);
        progressBar = findViewById(R.id.progress_bar);
        failLayout = findViewById(R.id.wallpaper_fail_layout);

        // Not clickable, so the failure layout does not take taps itself.
        failLayout.setClickable(false);

        loadImage(wallpaperUri, wallpaperImg, failLayout);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_layout:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_preview);

        initValue();
        initView();
        initListener();
    }

}
