/*
 * Shows a full-screen image in a dialog-style activity, reading its source from the "image_uri"
 * extra. In onCreate, initValue must run before initView, which starts the small-thumbnail load
 * with the values initValue read. That load goes through ThumbnailLoadListener, which fits the
 * image and then calls loadThumbnail for the display-height version. Both loads share the progress
 * bar. Tapping the main layout closes the activity.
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

import java.io.File;

public class WidgetPreviewActivity extends BaseDialogActivity implements View.OnClickListener {
    private ImageView wallpaperImage;
    private FrameLayout failLayout;

    /**
     * Display height in pixels, used as the size of the larger thumbnail.
     */
    private int thumbHeight;
    /**
     * Height used for the first, quicker load. It defaults to thumbHeight when the intent does not
     * supply one.
     */
    private int smallThumbHeight;
    private String imageUri;
    private ProgressBar progressBar;

    /**
     * Loads the display-height version into the same view, then hides the fail layout on success
     * and the progress bar either way.
     */
    final void loadThumbnail(String imageUrl, ImageView imageView, FrameLayout frameLayout) {
        Glide.with(getBaseContext()).load(buildThumbUrl(imageUrl, thumbHeight)).addListener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException glideException, Object obj, Target<Drawable> target, boolean z) {
                showProgress(false);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable drawable, Object obj, Target<Drawable> target, DataSource dataSource, boolean z) {
                frameLayout.setVisibility(View.GONE);
                showProgress(false);
                return false;
            }
        }).into(imageView);
    }

    /**
     * true sets the bar to VISIBLE (0), and false sets it to GONE (8).
     */
    final void showProgress(boolean z) {
        ProgressBar progressBar = this.progressBar;
        int i = 0;
        if (!z) {
            i = 8;
        }
        progressBar.setVisibility(i);
    }

    private void initListener() {
        this.mMainLayout.setOnClickListener(this);
    }

    private void initValue() {
        this.thumbHeight = Utils.getDisplayInfo(this)[1];
        this.imageUri = getIntent().getStringExtra("image_uri");
        this.smallThumbHeight = getIntent().getIntExtra("small_thumb_height", this.thumbHeight);
    }

    private String buildThumbUrl(String str, int i) {
        if (Utils.isValidUrl(str)) {
            return str + ".thumb_" + i;
        }
        if (!TextUtils.isEmpty(str) && str.startsWith("file://")) {
            str = str.replace("file://", "");
        }
        return Uri.fromFile(new File(str)).toString();
    }

    @Override
    protected void initView() {
        super.initView();
        this.wallpaperImage = (ImageView) findViewById(R.id.wallpaper_img);
        this.progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        this.failLayout = (FrameLayout) findViewById(R.id.wallpaper_fail_layout);
        // The fail layout does not take clicks itself, and retries go through its inner content
        // view instead.
        this.failLayout.setClickable(false);
        loadSmallThumbnail(this.imageUri, this.wallpaperImage, this.failLayout);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_widget_preview);
        initValue();
        initView();
        initListener();
    }

    final void loadSmallThumbnail(String imageUrl, ImageView imageView, FrameLayout frameLayout) {
        // The bar is shown here and hidden by whichever listener callback runs later.
        showProgress(true);
        Glide.with(this).load(buildThumbUrl(imageUrl, this.smallThumbHeight)).listener(new ThumbnailLoadListener(this, frameLayout, imageUrl, imageView)).into(imageView);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.main_layout) {
            finish();
        }
    }
}
