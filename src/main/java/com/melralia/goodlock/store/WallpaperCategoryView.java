/*
 * Row of eight category buttons that highlights the tapped one and reports its category id. The
 * two-argument constructor inflates the layout, fills each button's text and tag from the first
 * eight entries of WallpaperUtils.getWallpaperCategory, and marks the first button selected. It
 * then makes this view every button's click handler. A click restyles the buttons through
 * setCategory and passes the tapped button's tag to the listener given to setListener, if any. The
 * one-argument constructor only calls super, so none of this setup happens on that path.
 */
package com.melralia.goodlock.store;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.melralia.goodlock.R;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.WallpaperUtils;

import java.util.ArrayList;

public class WallpaperCategoryView extends FrameLayout implements View.OnClickListener {
    /**
     * Set only by the two-argument constructor; initViews and setCategory use it for the inflater
     * and for color lookup.
     */
    private Context context;

    private View rootView;
    private Button category1Button;
    private Button category2Button;
    private Button category3Button;
    private Button category4Button;
    private Button category5Button;
    private Button category6Button;
    private Button category7Button;

    /**
     * Can be called at any time; clicks before a listener is set still restyle the buttons but
     * report nothing.
     */
    public void setListener(OnClickCategoryListener listener) {
        this.categoryListener = listener;
    }

    private Button category8Button;

    private OnClickCategoryListener categoryListener;

    public WallpaperCategoryView(@NonNull Context context) {
        super(context);
    }

    public WallpaperCategoryView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // context must be assigned before initViews, which needs it for the inflater and colors.
        this.context = context;
        initViews();
        // Listeners are attached only after initViews has found the buttons, since the fields are
        // null before that.
        setClickListeners();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as the root attaches the layout's children to this FrameLayout,
        // so the findViewById calls below search them.
        rootView = inflater.inflate(R.layout.wallpaper_category_view, this);

        category1Button = (Button) findViewById(R.id.category_1_btn);
        category2Button = (Button) findViewById(R.id.category_2_btn);
        category3Button = (Button) findViewById(R.id.category_3_btn);
        category4Button = (Button) findViewById(R.id.category_4_btn);
        category5Button = (Button) findViewById(R.id.category_5_btn);
        category6Button = (Button) findViewById(R.id.category_6_btn);
        category7Button = (Button) findViewById(R.id.category_7_btn);
        category8Button = (Button) findViewById(R.id.category_8_btn);

        // Must follow the button lookups, since it writes text and tags into those buttons.
        populateCategories();
        // The initial highlight is applied without calling the listener, which cannot be set yet
        // during construction.
        setCategory(0);
    }

    private void setClickListeners() {
        category1Button.setOnClickListener(this);
        category2Button.setOnClickListener(this);
        category3Button.setOnClickListener(this);
        category4Button.setOnClickListener(this);
        category5Button.setOnClickListener(this);
        category6Button.setOnClickListener(this);
        category7Button.setOnClickListener(this);
        category8Button.setOnClickListener(this);
    }

    private void populateCategories() {
        // Indexes 0 to 7 are read, so the list must hold at least eight categories; a shorter list
        // throws IndexOutOfBoundsException, and entries past the eighth are not shown.
        ArrayList<WallpaperCategory> wallpaperCategories = WallpaperUtils.getWallpaperCategory();

        category1Button.setText(wallpaperCategories.get(0).getCategoryName());
        category2Button.setText(wallpaperCategories.get(1).getCategoryName());
        category3Button.setText(wallpaperCategories.get(2).getCategoryName());
        category4Button.setText(wallpaperCategories.get(3).getCategoryName());
        category5Button.setText(wallpaperCategories.get(4).getCategoryName());
        category6Button.setText(wallpaperCategories.get(5).getCategoryName());
        category7Button.setText(wallpaperCategories.get(6).getCategoryName());
        category8Button.setText(wallpaperCategories.get(7).getCategoryName());

        // setTag boxes each long id into a Long, which onClick casts back before passing it to the
        // listener.
        category1Button.setTag(wallpaperCategories.get(0).getCategoryId());
        category2Button.setTag(wallpaperCategories.get(1).getCategoryId());
        category3Button.setTag(wallpaperCategories.get(2).getCategoryId());
        category4Button.setTag(wallpaperCategories.get(3).getCategoryId());
        category5Button.setTag(wallpaperCategories.get(4).getCategoryId());
        category6Button.setTag(wallpaperCategories.get(5).getCategoryId());
        category7Button.setTag(wallpaperCategories.get(6).getCategoryId());
        category8Button.setTag(wallpaperCategories.get(7).getCategoryId());
    }

    /**
     * which is the zero-based button index: that button gets the selected background and white
     * text, and the rest get the plain background and base text color. A value outside 0 to 7,
     * such as 8, leaves every button unselected.
     */
    private void setCategory(int which) {
        category1Button.setBackgroundResource(which == 0 ? R.drawable.radius_wallpaper_category_selected : R.drawable.radius_wallpaper_category);
        category2Button.setBackgroundResource(which == 1 ? R.drawable.radius_wallpaper_category_selected : R.drawable.radius_wallpaper_category);
        category3Button.setBackgroundResource(which == 2 ? R.drawable.radius_wallpaper_category_selected : R.drawable.radius_wallpaper_category);
        category4Button.setBackgroundResource(which == 3 ? R.drawable.radius_wallpaper_category_selected : R.drawable.radius_wallpaper_category);
        category5Button.setBackgroundResource(which == 4 ? R.drawable.radius_wallpaper_category_selected : R.drawable.radius_wallpaper_category);
        category6Button.setBackgroundResource(which == 5 ? R.drawable.radius_wallpaper_category_selected : R.drawable.radius_wallpaper_category);
        category7Button.setBackgroundResource(which == 6 ? R.drawable.radius_wallpaper_category_selected : R.drawable.radius_wallpaper_category);
        category8Button.setBackgroundResource(which == 7 ? R.drawable.radius_wallpaper_category_selected : R.drawable.radius_wallpaper_category);

        category1Button.setTextColor(Utils.getColor(context, which == 0 ? R.color.white : R.color.txt_base_color));
        category2Button.setTextColor(Utils.getColor(context, which == 1 ? R.color.white : R.color.txt_base_color));
        category3Button.setTextColor(Utils.getColor(context, which == 2 ? R.color.white : R.color.txt_base_color));
        category4Button.setTextColor(Utils.getColor(context, which == 3 ? R.color.white : R.color.txt_base_color));
        category5Button.setTextColor(Utils.getColor(context, which == 4 ? R.color.white : R.color.txt_base_color));
        category6Button.setTextColor(Utils.getColor(context, which == 5 ? R.color.white : R.color.txt_base_color));
        category7Button.setTextColor(Utils.getColor(context, which == 6 ? R.color.white : R.color.txt_base_color));
        category8Button.setTextColor(Utils.getColor(context, which == 7 ? R.color.white : R.color.txt_base_color));
    }

    @Override
    public void onClick(View v) {
        // Each case highlights its own index and then reports that button's tag; category_3_btn,
        // for example, selects index 2 and passes the id of the third category entry.
        switch (v.getId()) {
            case R.id.category_1_btn:
                setCategory(0);
                if (categoryListener != null) {
                    categoryListener.onClickCategory((Long)v.getTag());
                }
                break;
            case R.id.category_2_btn:
                setCategory(1);
                if (categoryListener != null) {
                    categoryListener.onClickCategory((Long)v.getTag());
                }
                break;
            case R.id.category_3_btn:
                setCategory(2);
                if (categoryListener != null) {
                    categoryListener.onClickCategory((Long)v.getTag());
                }
                break;
            case R.id.category_4_btn:
                setCategory(3);
                if (categoryListener != null) {
                    categoryListener.onClickCategory((Long)v.getTag());
                }
                break;
            case R.id.category_5_btn:
                setCategory(4);
                if (categoryListener != null) {
                    categoryListener.onClickCategory((Long)v.getTag());
                }
                break;
            case R.id.category_6_btn:
                setCategory(5);
                if (categoryListener != null) {
                    categoryListener.onClickCategory((Long)v.getTag());
                }
                break;
            case R.id.category_7_btn:
                setCategory(6);
                if (categoryListener != null) {
                    categoryListener.onClickCategory((Long)v.getTag());
                }
                break;
            case R.id.category_8_btn:
                setCategory(7);
                if (categoryListener != null) {
                    categoryListener.onClickCategory((Long)v.getTag());
                }
                break;
        }
    }

    /**
     * Receives the category id stored in the button's tag, not the button index.
     */
    public interface OnClickCategoryListener {
        void onClickCategory(long category);
    }
}
