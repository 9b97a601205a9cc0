/*
 * Shows one advertisement banner from a MobiWithBanner inside a caller's container. showBanner
 * picks the layout. A 300x250 banner is inflated at once. A 320x50 banner first preloads its
 * product image with Glide, and once the bitmap is known it gets an image-only or a text layout
 * depending on its aspect ratio. Each inflate method fills images through Glide, copies non-empty
 * text fields, formats the price, and wires two clicks: the banner opens pUrl and the ad-info icon
 * opens logoUrl. Each call adds a new layout to the container.
 */
package com.melralia.goodlock.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melralia.goodlock.R;
import com.melralia.goodlock.data.ad.MobiWithBanner;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;

public class MobiWithBannerView {

    private static final String TAG = MobiWithBannerView.class.getSimpleName();

    /**
     * Used for inflation, Glide requests and opening the browser; both fields are set once in the
     * constructor and never replaced.
     */
    private Context context;
    private MobiWithBanner banner;

    public MobiWithBannerView(@NonNull Context context, @NonNull MobiWithBanner banner) {
        this.context = context;
        this.banner = banner;
    }

    /**
     * The six open methods come in pairs, one pair per layout. Each product handler passes
     * banner.pUrl to Utils.startBrowser and each logo handler passes banner.logoUrl. The View
     * argument only lets them serve as View.OnClickListener method references.
     */
    private void openProductUrlFrom300x250(View v) {
        Utils.startBrowser(context, banner.pUrl);
    }

    private void openLogoUrlFrom300x250(View v) {
        Utils.startBrowser(context, banner.logoUrl);
    }

    private void openProductUrlFrom320x50(View v) {
        Utils.startBrowser(context, banner.pUrl);
    }

    private void openLogoUrlFrom320x50(View v) {
        Utils.startBrowser(context, banner.logoUrl);
    }

    private void openProductUrlFromImage(View v) {
        Utils.startBrowser(context, banner.pUrl);
    }

    private void openLogoUrlFromImage(View v) {
        Utils.startBrowser(context, banner.logoUrl);
    }

    private void inflate300x250Banner(@NonNull ViewGroup parent) {
        // With a non-null root, LayoutInflater.inflate attaches the layout to parent and returns
        // parent itself, so itemView is the container and the lookups and click listener below
        // apply to it.
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_mobiwith_300_250, parent);
        ImageView bannerImg = itemView.findViewById(R.id.banner_img);
        ImageView bannerLogoImg = itemView.findViewById(R.id.banner_logo_img);
        ImageView adInfoImg = itemView.findViewById(R.id.ad_info_img);
        TextView productNameTxt = itemView.findViewById(R.id.product_name_txt);
        TextView productDescTxt = itemView.findViewById(R.id.product_desc_txt);
        TextView productPriceTxt = itemView.findViewById(R.id.product_price_txt);

        Glide.with(context).load(banner.pImg).into(bannerImg);
        // The 300x250 layout uses aLogoDefault for its logo, while the 320x50 layout uses
        // aLogoSub.
        Glide.with(context).load(banner.aLogoDefault).into(bannerLogoImg);
        Glide.with(context).load(banner.logoDefault).into(adInfoImg);

        // A null or empty field leaves whatever text the layout XML provides.
        if (!TextUtils.isEmpty(banner.pNm)) {
            productNameTxt.setText(banner.pNm);
        }

        if (!TextUtils.isEmpty(banner.aDesc1)) {
            productDescTxt.setText(banner.aDesc1);
        }

        if (!TextUtils.isEmpty(banner.pPrice)) {
            try {
                // Made visible before parsing, so the catch has to hide it again when parsing
                // fails.
                productPriceTxt.setVisibility(View.VISIBLE);
                // "%,d" groups digits with the default locale's separator, e.g. "1250000" becomes
                // "1,250,000" where a comma is used; input such as "12,000" or "9.99" throws
                // NumberFormatException and the price is hidden.
                productPriceTxt.setText(String.format("%,d", Long.parseLong(banner.pPrice)));
            } catch (Exception e) {
                productPriceTxt.setVisibility(View.GONE);
            }
        } else {
            productPriceTxt.setVisibility(View.GONE);
        }

        // The container takes the product click; the ad-info icon has its own listener, so its
        // clicks open logoUrl instead.
        itemView.setOnClickListener(this::openProductUrlFrom300x250);
        adInfoImg.setOnClickListener(this::openLogoUrlFrom300x250);
    }

    private void inflate320x50Banner(@NonNull ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_mobiwith_320_50, parent);
        ImageView bannerImg = itemView.findViewById(R.id.banner_img);
        ImageView bannerLogoImg = itemView.findViewById(R.id.banner_logo_img);
        ImageView adInfoImg = itemView.findViewById(R.id.ad_info_img);
        TextView productNameTxt = itemView.findViewById(R.id.product_name_txt);
        TextView productDescTxt = itemView.findViewById(R.id.product_desc_txt);
        TextView productPriceTxt = itemView.findViewById(R.id.product_price_txt);

        Glide.with(context).load(banner.pImg).into(bannerImg);
        Glide.with(context).load(banner.aLogoSub).into(bannerLogoImg);
        Glide.with(context).load(banner.logoDefault).into(adInfoImg);

        if (!TextUtils.isEmpty(banner.pNm)) {
            productNameTxt.setText(banner.pNm);
        }

        if (!TextUtils.isEmpty(banner.aDesc1)) {
            productDescTxt.setText(banner.aDesc1);
        }

        if (!TextUtils.isEmpty(banner.pPrice)) {
            try {
                productPriceTxt.setVisibility(View.VISIBLE);
                productPriceTxt.setText(String.format("%,d", Long.parseLong(banner.pPrice)));
            } catch (Exception e) {
                productPriceTxt.setVisibility(View.GONE);
            }
        } else {
            productPriceTxt.setVisibility(View.GONE);
        }

        itemView.setOnClickListener(this::openProductUrlFrom320x50);
        adInfoImg.setOnClickListener(this::openLogoUrlFrom320x50);
    }

    private void inflateImageBanner(@NonNull ViewGroup parent) {
        // Image-only variant with no text views or logo, just the product image and the ad-info
        // icon.
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_mobiwith_320_50_image, parent);
        ImageView bannerImg = itemView.findViewById(R.id.banner_img);
        ImageView adInfoImg = itemView.findViewById(R.id.ad_info_img);

        Glide.with(context).load(banner.pImg).into(bannerImg);
        Glide.with(context).load(banner.logoDefault).into(adInfoImg);

        itemView.setOnClickListener(this::openProductUrlFromImage);
        adInfoImg.setOnClickListener(this::openLogoUrlFromImage);

    }

    public void showBanner(@NonNull ViewGroup container) {

        if (banner.bannerType == MobiWithBanner.BannerType.BT_320x50) {
            // preload() fetches and decodes the image without a view target. The layout is chosen
            // inside onResourceReady, so nothing appears until the image arrives, and a failed
            // load leaves the container empty apart from the log lines.
            Glide.with(context).load(banner.pImg).addListener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    Logger.d(TAG, "Mobiwith banner load failed");
                    if (e != null) {
                        Logger.d(TAG, "GlideException: " + e.toString());
                    }
                    // Returning false lets Glide continue its normal handling of the failure.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    Logger.d(TAG, "Mobiwith banner load success");

                    Bitmap bitmap = null;

                    // Only BitmapDrawable and GifDrawable yield a bitmap; any other drawable type
                    // leaves bitmap null and no layout is inflated.
                    if ( resource instanceof BitmapDrawable ) {
                        bitmap = ((BitmapDrawable) resource).getBitmap();
                    } else if (resource instanceof GifDrawable) {
                        bitmap = ((GifDrawable) resource).getFirstFrame();
                    }

                    if (bitmap != null) {
                        Logger.d(TAG, "Mobiwith banner width: " + bitmap.getWidth());
                        Logger.d(TAG, "Mobiwith banner height: " + bitmap.getHeight());
                        // Integer division truncates the ratio: 640x100 gives 6, above 3, so the
                        // image-only layout is used; 320x100 gives 3 and 350x100 also gives 3, so
                        // both get the text layout.
                        if (bitmap.getWidth() / bitmap.getHeight() > 3) {
                            inflateImageBanner(container);
                        } else {
                            inflate320x50Banner(container);
                        }
                    }
                    // Returning false again leaves Glide's own handling of the loaded resource in
                    // place.
                    return false;
                }
            }).preload();
        } else if (banner.bannerType == MobiWithBanner.BannerType.BT_300x250) {
            // Any other bannerType inflates nothing.
            inflate300x250Banner(container);
        }
    }
}
