package com.melralia.goodlock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.melralia.goodlock.R;
import com.melralia.goodlock.util.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

public class CircleOrRandomColorView extends FrameLayout {
    private Context context;
    private LayoutInflater inflater;

    private CircleImageView circleImage;
    private ImageView lightImage;
    private TextView randomColorText;

    private int textSize;
    /**
     * Stays -1 until letter mode first runs, and then holds the value from Utils.getRandomNum(0,
     * 8).
     */
    private int colorIndex = -1;

    public interface OnImageLoadingListener {
        void onComplete(Drawable resource);
    }

    public CircleOrRandomColorView(Context context) {
        this(context, null);
    }

    /**
     * The text size comes from the circleTextSize attribute in pixels and defaults to 20 dip. It
     * must be read before inflateViews applies it to the letter text.
     */
    public CircleOrRandomColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TypedArray types = context.obtainStyledAttributes(attrs, R.styleable.CircleOrRandomColorView);
        textSize = types.getDimensionPixelOffset(R.styleable.CircleOrRandomColorView_circleTextSize, Utils.getDipValue(this.context, 20));
        types.recycle();
        initState();
        inflateViews();
    }

    private void initState() {

    }

    private void inflateViews() {
        inflater.inflate(R.layout.circle_or_random_color_view, this);
        circleImage = findViewById(R.id.circle_img);
        lightImage = findViewById(R.id.photo_light_img);
        randomColorText = findViewById(R.id.random_color_txt);
        randomColorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        lightImage.setVisibility(View.GONE);
    }

    /**
     * Resets to an empty letter state with a transparent background and hides both images.
     */
    public void initImg() {
        circleImage.setVisibility(View.GONE);
        lightImage.setVisibility(View.GONE);
        randomColorText.setVisibility(View.VISIBLE);
        randomColorText.setText("");
        randomColorText.setBackgroundColor(Utils.getColor(context, R.color.transparent));
    }

    /**
     * Null or recycled bitmaps are ignored, which leaves the current display. Unlike
     * updateProfile(Bitmap), this method does not touch the light overlay.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            circleImage.setVisibility(View.VISIBLE);
            randomColorText.setVisibility(View.GONE);
            circleImage.setImageBitmap(bitmap);
        }
    }

    /**
     * Shows the bitmap together with the light overlay, without checking for null or recycled
     * bitmaps.
     */
    public void updateProfile(Bitmap bitmap) {
        circleImage.setVisibility(View.VISIBLE);
        lightImage.setVisibility(View.VISIBLE);
        randomColorText.setVisibility(View.GONE);
        circleImage.setImageBitmap(bitmap);
    }

    public void updateProfile(String photoUrl, String name, String color) {
        updateProfile(photoUrl, name, color, null);
    }

    public void updateProfile(String photoUrl, String name, String color, long signatureKey) {
        updateProfile(photoUrl, name, color, signatureKey, null);
    }

    public void updateProfile(String photoUrl, String name, String color, OnImageLoadingListener listener) {
        // -1 means no signature, since only positive keys are applied below.
        updateProfile(photoUrl, name, color, -1, listener);
    }

    public void updateProfile(String photoUrl, String name, String color, long signatureKey, OnImageLoadingListener listener) {
        if (!TextUtils.isEmpty(photoUrl)) {
            circleImage.setVisibility(View.VISIBLE);
            randomColorText.setVisibility(View.GONE);
            lightImage.setVisibility(View.GONE);

            RequestBuilder<Drawable> builder = Glide
                    .with(this)
                    .load((photoUrl))
                    .override(getWidth(), getHeight())
                    .centerCrop()
                    .placeholder(R.drawable.home_photo_default_1)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // On failure, the view switches to letter mode with the same name and
                            // color. Returning false still lets Glide notify the target.
                            updateProfile(null, name, color);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            lightImage.setVisibility(photoUrl.startsWith("drawable://") ? View.GONE : View.VISIBLE);
                            if (listener != null) {
                                listener.onComplete(resource);
                            }
                            return false;
                        }
                    });

            // A positive key becomes part of Glide's cache key, so changing it forces a fresh load
            // of the same URL.
            if (signatureKey > 0) {
                builder.signature(new ObjectKey(signatureKey));
            }

            builder.into(circleImage);
        } else {
            circleImage.setVisibility(View.GONE);
            randomColorText.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(name)) {
                randomColorText.setText("");
            } else {
                // Only the first character of a non-empty name is shown; a null or empty name
                // leaves the circle blank.
                String nameChar = name.substring(0, 1);
                randomColorText.setText(nameChar);
            }

            colorIndex = Utils.getRandomNum(0, 8);
            randomColorText.setBackground(createCircleDrawable(color));
        }
    }

    /**
     * Only positive resource ids are loaded, so zero or a negative id leaves the view unchanged.
     */
    public void updateProfile(int resourceId) {
        if (resourceId > 0) {
            circleImage.setVisibility(View.VISIBLE);
            randomColorText.setVisibility(View.GONE);
            lightImage.setVisibility(View.GONE);

            Glide
                    .with(this)
                    .load((resourceId))
                    .into(circleImage);
        }
    }

    private ShapeDrawable createCircleDrawable(String color) {
        ShapeDrawable circleDrawable = new ShapeDrawable(new OvalShape());
        // A null or unrecognized color string makes parsing throw. The exception is caught and
        // printed, and the circle keeps the paint's default color.
        try {
            circleDrawable.getPaint().setColor(Color.parseColor(color));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return circleDrawable;
    }
}
