/*
 * Draws a row of page dots for a ViewPager and highlights the current page. Pages can be split
 * into groups with setGroupCountInfo, which holds each group's page count in order; only the dots
 * of the group that contains the current page are shown, and currentGroup records which group that
 * is. With the setting button option, the last page of each group gets no dot, and the separate
 * ImageButton is highlighted instead. refresh rebuilds the dots from the pager's current item,
 * while onPageSelected rebuilds them only when the group changes and then marks the selected dot.
 */
package com.melralia.goodlock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.melralia.goodlock.R;

public class ViewPagerNavigation extends LinearLayout implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;

    /**
     * Drawable ids from the selectedDrawable and unselectedDrawable attributes; -1 means unset,
     * and the built-in intro_navi drawables are used instead.
     */
    private int selectedResId;
    private int unselectedResId;
    private int naviSize;
    private int defaultSize;
    private int margin;
    private int padding;
    private Context context;

    /**
     * Page counts per group; null or a single element means all pages form one group.
     */
    private int[] groupCountInfo;
    private int currentGroup;

    private boolean showSettingButton = false;
    private ImageButton settingImgButton;

    private OnNavigationListener listener;

    public ViewPagerNavigation(Context context) {
        this(context, null);
    }

    public ViewPagerNavigation(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        setGravity(Gravity.CENTER);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerNavigation, 0, 0);
        selectedResId = ta.getResourceId(R.styleable.ViewPagerNavigation_selectedDrawable, -1);
        unselectedResId = ta.getResourceId(R.styleable.ViewPagerNavigation_unselectedDrawable, -1);
        ta.recycle();

        defaultSize = getResources().getDimensionPixelSize(R.dimen.dimen_5dp);
    }

    private void addNaviViews(int position){
        int sizeOfGroup = getGroupSize(position);

        for (int i = 0; i < sizeOfGroup; i++) {
            // With the setting button shown, the last page of the group has no dot, so a group of
            // 4 pages draws 3 dots.
            if(i == sizeOfGroup - 1 && showSettingButton)
                continue;

            ImageView navi = new ImageView(context);
            navi.setScaleType(ImageView.ScaleType.FIT_XY);

            LayoutParams layoutParams = new LayoutParams(naviSize, naviSize);

            //초기 설정
            int initImgId = unselectedResId;
            if(initImgId == -1){
                initImgId = R.drawable.intro_navi_off;
            }
            navi.setImageResource(initImgId);
            navi.setPadding(padding, padding, padding, padding);

            if(i != 0) layoutParams.leftMargin = margin;

            addView(navi, layoutParams);
            // The tag is the index inside the current group, not the global page position, so
            // click listeners receive that index.
            navi.setTag(i);
            navi.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (Integer) view.getTag();

                    if(listener != null){
                        listener.onClick(position);
                    }
                }
            });
        }
    }

    /**
     * Converts a global position to its index inside currentGroup by subtracting the sizes of the
     * earlier groups: with groups {3, 4} and currentGroup 1, position 5 becomes 5 - 3 = 2. It
     * depends on currentGroup being updated before it runs.
     */
    private int getPositionInGroup(int position){
        if(groupCountInfo == null || groupCountInfo.length == 1) return position;

        // position은 전체 카운트 기준
        int adjustPosition = position;
        if(currentGroup != 0) {
            for (int i = currentGroup - 1; i >= 0; i--) {
                adjustPosition -= groupCountInfo[i];
            }
        }
        return adjustPosition;
    }

    /**
     * Returns the page count of the first group whose running total exceeds position: with {3, 4},
     * position 3 fails the limit 3 and fits the limit 7, so it returns 4. A position past the last
     * group returns 0, which draws no dots.
     */
    private int getGroupSize(int position){
        if(groupCountInfo == null || groupCountInfo.length == 1) return viewPager.getAdapter().getCount();

        // position은 전체 카운트 기준
        int curLimit = 0;
        for(int i = 0; i < groupCountInfo.length; i++){
            curLimit += groupCountInfo[i];
            if(position <= curLimit - 1){
                return groupCountInfo[i];
            }
        }
        return 0;
    }

    /**
     * Walks the groups the same way as getGroupSize but returns the group index; a position past
     * the last group falls back to group 0.
     */
    private int getGroupIndex(int position){
        if(groupCountInfo == null || groupCountInfo.length == 1) return 0;

        // position은 전체 카운트 기준
        int curLimit = 0;
        for(int i = 0; i < groupCountInfo.length; i++){
            curLimit += groupCountInfo[i];
            if(position <= curLimit - 1){
                return i;
            }
        }
        return 0;
    }

    private void refresh(){
        // The rebuild is posted so it reads the pager's current item after pending work. Each one
        // clears the views first, so two refreshes before it runs still leave one set of dots.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                removeAllViews();
                int curPosition = viewPager.getCurrentItem();

                // currentGroup is set before the dots are built, because setSelectNavi maps the
                // position through it.
                int newGroupIndex = getGroupIndex(curPosition);
                currentGroup = newGroupIndex;

                addNaviViews(curPosition);
                setSelectNavi(curPosition);
            }
        });
    }

    private void setSelectNavi(int position) {
        int selectionPosition = getPositionInGroup(position);
        int visibleCount = getChildCount();

        for (int i = 0; i < visibleCount; i++) {
            ImageView navi = (ImageView) getChildAt(i);

            if (i == selectionPosition) {
                navi.setImageResource(selectedResId == -1 ? R.drawable.intro_navi_on : selectedResId);
            } else {
                navi.setImageResource(unselectedResId == -1 ? R.drawable.intro_navi_off : unselectedResId);
            }
        }

        // The selected index equals the dot count only when the selected page is the dotless last
        // page, and then the button shows its on image: in a 4-page group with 3 dots, selecting
        // index 3 turns it on.
        if (showSettingButton) {
            settingImgButton.setBackgroundResource(selectionPosition == visibleCount? R.drawable.icon_set2_on : R.drawable.icon_set2_off);
        }
    }

    public int[] getGroupCountInfo(){
        return groupCountInfo;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if(listener != null){
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if(listener != null){
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(final int position) {
        // Posted so it runs on the UI thread; the dots are rebuilt only when the new page lies in
        // a different group.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                int newGroupIndex = getGroupIndex(position);
                if(currentGroup != newGroupIndex) {
                    currentGroup = newGroupIndex;

                    removeAllViews();
                    addNaviViews(position);
                }

                // ui thread 처리
                setSelectNavi(position);
            }
        });

        // The listener hears about the selection at once, before the posted dot update has run.
        if(listener != null) {
            listener.onPageSelected(position);
        }
    }

    /**
     * Takes effect at the next refresh or group change; update() forces a refresh.
     */
    public void setGroupCountInfo(int[] groupCountInfo){
        this.groupCountInfo = groupCountInfo;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public void setNaviDimen(int size){
        naviSize = size;
    }

    public void setOnNavigationListener(OnNavigationListener listener){
        this.listener = listener;
    }

    /**
     * Overloads View.setPadding but only stores the padding for each dot; it does not change this
     * layout's own padding.
     */
    public void setPadding(int padding){
        this.padding = padding;
    }

    public void setSettingImgBtn(ImageButton settingImgBtn) {
        settingImgButton = settingImgBtn;
    }

    public void setViewPager(ViewPager viewPager){
        setViewPager(viewPager, false);
    }

    public void update() {
        refresh();
    }

    /**
     * Replaces the pager's single listener set through setOnPageChangeListener, then posts a
     * rebuild; size, margin, padding and group values set before that posted rebuild runs are the
     * ones used.
     */
    public void setViewPager(ViewPager viewPager, boolean isShowSettingImgButton){
        this.viewPager = viewPager;
        this.showSettingButton = isShowSettingImgButton;
        viewPager.setOnPageChangeListener(this);
        refresh();
    }

    public interface OnNavigationListener{
        void onPageScrollStateChanged(int state);
        void onPageSelected(int position);
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
        void onClick(int position);
    }
}
