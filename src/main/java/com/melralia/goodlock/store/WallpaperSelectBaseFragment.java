/*
 * Shows a grid of wallpapers for one tab of the selection screen and tracks which ones the user
 * has checked. Its mode, Delete or RegisterRandomImage, comes from the hosting
 * WallpaperSelectActivity. initValue must run before initView: it loads and sorts the tab's
 * wallpapers, the random-wallpaper items and the screen mode from the database, and initView then
 * adds a select-all header in Delete mode and binds the adapter. Each cell's checkbox adds to or
 * removes from mSelectedWallpaperList and reports the change to the activity through
 * notifySelectionChanged. After each such add or remove, the header checkbox is recomputed by
 * comparing the selected count with getSelectableCount.
 */
package com.melralia.goodlock.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melralia.goodlock.R;
import com.melralia.goodlock.data.WallpaperDBData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.WallpaperUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 배경화면 선택 화면 탭들의 기본 프래그먼트
 */
public abstract class WallpaperSelectBaseFragment extends LDWallpaperTabBaseFragment {

    private static final String TAG = "WallpaperSelectBaseFragment";

    /**
     * Rows of the grid. The adapter is built on this same list object, so removals made here by
     * onDeleted or by subclasses show up after notifyDataSetChanged.
     */
    protected ArrayList<WallpaperDBData> mWallpaperDataList;
    //선택한 맞춤형 나만의 배경화면 리스트
    protected ArrayList<WallpaperDBData> mSelectedWallpaperList;
    ///////////////////////////////////////////////////////////////////////////
    // Widget
    ///////////////////////////////////////////////////////////////////////////
    protected CheckBox mAllCheckOfHeader;
    ///////////////////////////////////////////////////////////////////////////
    // local variables
    ///////////////////////////////////////////////////////////////////////////
    protected WallapperAdapter mAdapter;
    /**
     * Set once in initValue and null when the host is not a WallpaperSelectActivity; with null,
     * every mode-specific branch below is skipped.
     */
    protected WallpaperSelectActivity.WallpaperSelectScreenType mScreenType;

    /**
     * Items from getRandomWallpaperItems; when the applied type is "random" they are left out of
     * the selectable count and out of select-all in Delete mode.
     */
    protected ArrayList<WallpaperDBData> mRandomWallpaperList;

    /**
     * Type key that the subclass supplies, passed to both database queries and used by the
     * adapter's add-tile checks.
     */
    protected abstract String getWallpaperType();

    /**
     * 선택할수 있는 배경화면 갯수
     * 적용된 배경이 있고, 이것이 전체 리스트에 있다면 전체 리스트 - 1 개
     * 
     * @return
     */
    private int getSelectableCount() {
        // The list is cloned so removeAll does not take rows out of the grid; for example, 12 rows
        // with 3 random items give 9 selectable.
        if ("random".equals(mAppliedWallpaperType)) {
            //랜덤 배경화면 선택일 경우 랜덤용 자식 리스트는 뺀다.
            ArrayList<WallpaperDBData> copyList = (ArrayList<WallpaperDBData>)mWallpaperDataList.clone();
            copyList.removeAll(mRandomWallpaperList);
            return copyList.size();
        } else {
            // Probe object carrying only the applied type and id; whether indexOf finds a match
            // depends on how WallpaperDBData defines equals.
            WallpaperDBData temp = new WallpaperDBData();
            temp.setType(mAppliedWallpaperType);
            temp.setId(mAppliedWallpaperId);
            int index = mWallpaperDataList.indexOf(temp);
            // The applied wallpaper cannot be selected, so it is subtracted: 12 rows with the
            // applied one among them give 11.
            if (index != -1) {
                return mWallpaperDataList.size() - 1;
            } else {
                return mWallpaperDataList.size();
            }
        }

    }

    /**
     * "나만의 배경" 탭에서 "나만의 랜덤 배경화면 등록"을 위해서 선택한 리스트 갯수를 구한다.
     * @return
     */
    private int getSelectedCount() {
        // This count drives the 10-item limit and the keep-one rule in the checkbox listener; in
        // RegisterRandomImage mode the activity's count is used in place of this fragment's list.
        if (WallpaperSelectActivity.WallpaperSelectScreenType.Delete == mScreenType) {
            return mSelectedWallpaperList.size();
        } else if (WallpaperSelectActivity.WallpaperSelectScreenType.RegisterRandomImage == mScreenType) {
            if (getActivity() instanceof WallpaperSelectActivity) {
                return ((WallpaperSelectActivity)getActivity()).getSelectedCountOfRegisterRandomImage();
            }
            return mSelectedWallpaperList.size();
        } else {
            return mSelectedWallpaperList.size();
        }
    }

    @Override
    protected void initValue() {
        // The parent class initializes first; the fields below are set afterwards.
        super.initValue();

        // A new list on each init; it must exist before the adapter draws, because isAlreadCheck
        // reads and writes it.
        mSelectedWallpaperList = new ArrayList<>();
        //화면 타입을 구한다.
        mScreenType = getScreenType();
        mWallpaperDataList = DBMgr.getInstance().getDBConnector().getWallpaperDBConnector()
                .getItemsWithRandomWallpaper(getWallpaperType(), getMemberId());
        // Grid order comes from this comparator; addData can re-sort with a comparator it is
        // given.
        Collections.sort(mWallpaperDataList, WallpaperUtils.getWallpaperComparator());

        mRandomWallpaperList = DBMgr.getInstance().getDBConnector().getWallpaperDBConnector()
                .getRandomWallpaperItems(getWallpaperType(), getMemberId());
    }

    @Override
    protected void initView() {
        super.initView();

        // The header is added only in Delete mode, so mAllCheckOfHeader stays null in the other
        // modes, which setHeaderChecked allows for.
        if (WallpaperSelectActivity.WallpaperSelectScreenType.Delete == mScreenType) {
            View headerView = createHeaderView();
            mGridView.addHeaderView(headerView);
        }

        setAdapter();

    }

    protected WallpaperSelectActivity.WallpaperSelectScreenType getScreenType() {
        if (getActivity() instanceof WallpaperSelectActivity) {
            return ((WallpaperSelectActivity) getActivity()).getScreenType();
        }

        // A host of another type yields null, which turns off all mode-specific behavior.
        return null;
    }

    protected View createHeaderView() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_header_wallpaper_select, null);
        mAllCheckOfHeader = headerView.findViewById(R.id.check_box);
        mAllCheckOfHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all copies every row, then removes the applied one.
                // initSelectedWallpaperList first unchecks the header, and deleteSelectedWallpaper
                // checks it again when the counts match: 12 rows with the applied one among them
                // give 11 selected against 11 selectable.
                if (mAllCheckOfHeader.isChecked()) {
                    initSelectedWallpaperList();
                    addAllWallpaper(mWallpaperDataList);
                    //적용된 배경화면은 제외
                    WallpaperDBData temp = new WallpaperDBData();
                    temp.setType(mAppliedWallpaperType);
                    temp.setId(mAppliedWallpaperId);
                    deleteSelectedWallpaper(temp);
                } else {
                    initSelectedWallpaperList();
                }
                // The activity is told first, then the grid is redrawn so each checkbox reflects
                // the new list.
                notifySelectionChanged();
                mAdapter.notifyDataSetChanged();
            }
        });

        return headerView;
    }

    /**
     * Guarded because the header exists only in Delete mode.
     */
    private void setHeaderChecked(boolean isCheck) {
        if (null != mAllCheckOfHeader) {
            mAllCheckOfHeader.setChecked(isCheck);
        }
    }

    protected void setAdapter() {
        // The adapter wraps mWallpaperDataList itself rather than a copy.
        mAdapter = new WallapperAdapter(getActivity(), R.layout.list_item_wallpaper, mWallpaperDataList);
        mGridView.setAdapter(mAdapter);
    }

    @Override
    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * No-op hook that subclasses can override to react to the trailing add tile.
     */
    protected void onClickLastAddLayout() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);

        // The last position means the add tile only in RegisterRandomImage mode; in other modes a
        // tap on it falls through like any other row.
        if (WallpaperSelectActivity.WallpaperSelectScreenType.RegisterRandomImage.equals(mScreenType)) {

            if (null != mAdapter) {
                if (mAdapter.isLast(position)) {
                    onClickLastAddLayout();
                    return;
                }
            }
        }

    }

    /**
     * Only empties the list and unchecks the header; callers must notify the activity and redraw
     * on their own, as the header listener and setUserVisibleHint do.
     */
    public void initSelectedWallpaperList() {
        mSelectedWallpaperList.clear();
        setHeaderChecked(false);
    }

    /**
     * 특정 아이템을 선택했는지 여부 판단.
     * @param item
     * @return
     */
    protected boolean isAlreadCheck(WallpaperDBData item) {
        // Relies on the host being a WallpaperSelectActivity.
        WallpaperSelectActivity activity = (WallpaperSelectActivity) getActivity();
        boolean isApply = activity.isAppliedItem(item);
        // An applied item the user has not toggled yet is silently added to the selection and
        // shown checked. Once item.setUserCheck(true) runs in the checkbox listener, only the
        // normal lookup below decides.
        if (!item.isUserCheck() && isApply) {
            //현재 적용된 항목이면 기본으로 선택 되게 한다.
            if (mSelectedWallpaperList.indexOf(item) == -1) {
                mSelectedWallpaperList.add(item);
            }
            return true;
        }
        if (Utils.isEmpty(mSelectedWallpaperList)) {
            return false;
        }
        //이미 추가된 것인지 확인한다.
        int index = mSelectedWallpaperList.indexOf(item);
        if (index == -1) {
            return false;
        } else {
            return true;
        }
    }

    public void addSelectedWallpaper(WallpaperDBData wallpaperDBData) {
        mSelectedWallpaperList.add(wallpaperDBData);
        // The header turns on only when the selection covers every selectable row, for example 11
        // of 11.
        setHeaderChecked(getSelectableCount() == mSelectedWallpaperList.size());
    }

    public void addAllWallpaper(ArrayList<WallpaperDBData> wallpaperDBDataList) {
        mSelectedWallpaperList.clear();
        // The selection becomes a shallow clone of the given list, so later adds and removes do
        // not change the grid's rows.
        mSelectedWallpaperList = (ArrayList<WallpaperDBData>)wallpaperDBDataList.clone();

        //랜덤 배경 선택일 때는 랜덤용 아이템 빼준다.
        if (WallpaperSelectActivity.WallpaperSelectScreenType.Delete == mScreenType &&
                "random".equals(mAppliedWallpaperType)) {
            // The random items are removed only in Delete mode with "random" applied, matching
            // what getSelectableCount leaves out.
            mSelectedWallpaperList.removeAll(mRandomWallpaperList);
        }
    }

    public void deleteSelectedWallpaper(WallpaperDBData wallpaperDBData) {
        // remove drops only the first equal entry; the header check is then recomputed the same
        // way as on add.
        mSelectedWallpaperList.remove(wallpaperDBData);
        setHeaderChecked(getSelectableCount() == mSelectedWallpaperList.size());
    }

    public ArrayList<WallpaperDBData> getSelectedWallpaperList() {
        // Returns the live list, so callers see and can change this fragment's selection.
        return mSelectedWallpaperList;
    }

    /**
     * 삭제된 아이템을 리스트에서 제거한다.
     * @param deleteList
     */
    public void onDeleted(ArrayList<WallpaperDBData> deleteList) {
        // Only the grid rows change; entries still in mSelectedWallpaperList are left as they are.
        mWallpaperDataList.removeAll(deleteList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 상단 카운트 등 값들이 변경 되었음을 알린다.
     */
    private void notifySelectionChanged() {
        // Delete mode pushes the new count to the activity's text, RegisterRandomImage mode fires
        // the activity's random-wallpaper callback, and any other mode notifies nothing.
        if (WallpaperSelectActivity.WallpaperSelectScreenType.Delete == mScreenType) {
            if (getActivity() instanceof WallpaperSelectActivity) {
                ((WallpaperSelectActivity) getActivity()).updateSelectedCountTxt(getSelectedWallpaperList().size());
            }
        } else if (WallpaperSelectActivity.WallpaperSelectScreenType.RegisterRandomImage == mScreenType) {
            if (getActivity() instanceof WallpaperSelectActivity) {
                ((WallpaperSelectActivity) getActivity()).onChangedCheckForRandomWallpaper();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        super.setUserVisibleHint(isVisibleToUser);
        // Returns while detached; otherwise, in Delete mode, leaving the tab drops its selection
        // and resets the activity's count and the checkboxes.
        if (getActivity() == null) return;

        if (!isAdded()) return;

        if (WallpaperSelectActivity.WallpaperSelectScreenType.Delete == mScreenType) {
            if (!isVisibleToUser) {
                initSelectedWallpaperList();
                notifySelectionChanged();
                mAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Grid adapter whose cells change by mode: a mask for the applied wallpaper, a lock icon for
     * random items that cannot be removed, a checkbox otherwise, plus a trailing add tile when
     * registering random images.
     */
    class WallapperAdapter extends ArrayAdapter<WallpaperDBData> {

        /**
         * 그리드 아이템 뷰 홀더
         */
        public class ViewHolder {
            /**
             * Cached cell views, stored as the view's tag so recycled cells skip the findViewById
             * lookups.
             */
            FrameLayout wallpaperLayout;
            LinearLayout randomFirstLayout;
            FrameLayout lastAddLayout;
            ImageView wallpaperImg;
            ImageView selectedImg;
            CheckBox checkBox;
            ImageView randomCheckImg;
            TextView randomTxt;
        }

        private Context context;
        private int layoutRes;

        /**
         * Pixel height read from a dimension resource and passed to getWallpaperImgUri to size
         * each thumbnail.
         */
        private int thumbHeight;

        private LayoutInflater inflater;
        /**
         * Same list object as the fragment's mWallpaperDataList, so the addData, replaceData and
         * removeData changes are seen by both.
         */
        private ArrayList<WallpaperDBData> dataList;

        public WallapperAdapter(Context context, int layoutRes, ArrayList<WallpaperDBData> objects) {
            super(context, layoutRes, objects);
            this.context = context;
            this.layoutRes = layoutRes;
            dataList = objects;
            initResources();
        }

        /**
         * 리소스 초기화.
         */
        private void initResources() {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            //썸네일 height 설정
            thumbHeight = getResources().getDimensionPixelSize(R.dimen.wallpaper_grid_thumb_height);
        }

        @Override
        public int getCount() {
            // When Utils.isEmpty reports the list empty, no cells are shown, not even the add
            // tile.
            if (Utils.isEmpty(dataList)) {
                return 0;
            }

            // When registering random images for the my_wallpaper type, one slot past the data is
            // reserved for the add tile; 5 wallpapers give 6 cells.
            if (WallpaperSelectActivity.WallpaperSelectScreenType.RegisterRandomImage == mScreenType &&
                    (getWallpaperType() == "my_wallpaper")) {
                return dataList.size() + 1;
            } else {
                return dataList.size();
            }
        }

        public boolean isLast(int position) {
            // With 6 cells, position 5 is last; in modes without the add tile this is simply the
            // final wallpaper.
            return position == (getCount() -1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Logger.d(TAG, "getView() position: " + position);

            ViewHolder viewHolder;
            if (null == convertView) {
                convertView = inflater.inflate(layoutRes, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.wallpaperLayout = convertView.findViewById(R.id.wallpaper_layout);
                viewHolder.randomFirstLayout = convertView.findViewById(R.id.first_random_layout);
                viewHolder.lastAddLayout = convertView.findViewById(R.id.last_add_layout);
                viewHolder.wallpaperImg = convertView.findViewById(R.id.wallpaper_img);
                viewHolder.selectedImg = convertView.findViewById(R.id.selected_img); //적용되어 있는 마스크 처리용
                viewHolder.checkBox = convertView.findViewById(R.id.check_box);       //선택시 마스크 처리용 체크박스
                viewHolder.randomCheckImg = convertView.findViewById(R.id.random_check_img);  //선택시 마스크 처리용 체크 아이콘 (삭제 불가능한 아이템 인 경우)
                viewHolder.randomTxt = convertView.findViewById(R.id.random_txt);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Every overlay is reset first because a recycled view still carries the previous
            // cell's visibility.
            viewHolder.wallpaperLayout.setVisibility(View.VISIBLE);
            viewHolder.randomFirstLayout.setVisibility(View.GONE);
            viewHolder.lastAddLayout.setVisibility(View.GONE);
            viewHolder.selectedImg.setVisibility(View.GONE);
            viewHolder.checkBox.setVisibility(View.GONE);
            viewHolder.randomCheckImg.setVisibility(View.GONE);

            // Returns before getItem, since the add tile's position equals dataList.size() and has
            // no item.
            if (WallpaperSelectActivity.WallpaperSelectScreenType.RegisterRandomImage.equals(mScreenType) &&
                    (getWallpaperType() == "my_wallpaper") &&
                    isLast(position)) {
                viewHolder.lastAddLayout.setVisibility(View.VISIBLE);
                return convertView;
            }

            final WallpaperDBData item = getItem(position);
            // Glide loads the thumbnail URI for thumbHeight into this cell.
            Glide.with(context)
                    .load(item.getWallpaperImgUri(thumbHeight))
                    .into(viewHolder.wallpaperImg);
            boolean isApply = isAppliedWallpaper(item);
            // Order of checks: the applied mask in Delete mode wins over the random lock, and only
            // remaining rows get a checkbox.
            if (WallpaperSelectActivity.WallpaperSelectScreenType.Delete.equals(mScreenType) &&
                    isApply) {
                //적용된 배경화면은 체크 표시 못하게 한다.
                viewHolder.selectedImg.setVisibility(View.VISIBLE);
            } else if (isRandomWallpaperLocked(item)) {
                //삭제 불가능한 랜덤 배경화면 아이템은 체크할 수 없게 한다.
                viewHolder.randomCheckImg.setVisibility(View.VISIBLE);
                // The lock icon only shows a toast; it never changes the selection.
                viewHolder.randomCheckImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //해당 아이템은 선택할 수 없습니다.
                        ToastMsgUtils.showCustom(getActivity(), R.string.random_wallpaper_delete_try_msg);
                    }
                });
            } else {
                // Can add the applied item to the selection as a side effect, as described in
                // isAlreadCheck.
                boolean isChecked = isAlreadCheck(item);
                viewHolder.checkBox.setChecked(isChecked);
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                // The listener is set again on every bind so a recycled checkbox acts on this
                // row's item.
                viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox checkBox = (CheckBox) v;
                        if (checkBox.isChecked()) {
                            // Checking an 11th item when 10 are already selected is undone and a
                            // toast is shown.
                            if (WallpaperSelectActivity.WallpaperSelectScreenType.RegisterRandomImage == mScreenType &&
                                    getSelectedCount() >= 10) {
                                //최대 10개 까지 선택할 수 있습니다.
                                ToastMsgUtils.showCustom(getActivity(), R.string.register_random_wallpaper_limit_msg);
                                checkBox.setChecked(false);
                                return;
                            }
                            addSelectedWallpaper(item);
                        } else {
                            //한개 이상 들어 있어야 함.
                            if (WallpaperSelectActivity.WallpaperSelectScreenType.RegisterRandomImage == mScreenType &&
                                    AppDataMgr.getInstance().getAppliedWallpaperType().equals("random") &&
                                    getSelectedCount() == 1) {
                                //적용 배경이 랜덤일 때 선택한 배경이 한개일때는 삭제 불가능.
                                ToastMsgUtils.showCustom(getActivity(), R.string.delete_wallpaper_alert_msg_when_random);
                                checkBox.setChecked(true);
                                return;
                            }
                            deleteSelectedWallpaper(item);
                        }
                        // Marks the row as user-toggled so isAlreadCheck stops forcing the applied
                        // item into the selection.
                        item.setUserCheck(true); //수동 선택 여부를 기억 한다.
                        notifySelectionChanged();
                    }
                });
            }

            return convertView;
        }

        /**
         * 적용된 배경화면인지 여부를 얻는다.
         * @param item
         * @return
         */
        private boolean isAppliedWallpaper(WallpaperDBData item) {
            // Matches on both the type string and the numeric id against the fragment's applied
            // values.
            if (item.getType().equals(mAppliedWallpaperType) && item.getId() == mAppliedWallpaperId)
                return true;

            return false;
        }

        /**
         * 고정된 랜덤 배경 아이템인지 여부.
         * @param item
         * @return
         */
        private boolean isRandomWallpaperLocked(WallpaperDBData item) {
            //랜덤모드는 선택 안되게 한다.
            if ((WallpaperSelectActivity.WallpaperSelectScreenType.Delete == mScreenType) &&
                    ("random".equals(mAppliedWallpaperType)) &&
                    item.isRandomWallpaper()) {
                // Locked only in Delete mode, while "random" is the applied type, for items
                // flagged as random wallpapers.
                return true;
            }
            return false;
        }

        /**
         * Appends and re-sorts only when a comparator is given; the caller must call
         * notifyDataSetChanged.
         */
        public void addData(WallpaperDBData object, Comparator comparator) {
            dataList.add(object);
            if (null != comparator) {
                Collections.sort(dataList, comparator);
            }
        }

        /**
         * 전달받은 wallpaperDBData 를 교체한다.
         * @param wallpaperDBData
         */
        public void replaceData(WallpaperDBData wallpaperDBData) {
            // Replaces the item in place so it keeps its position; nothing happens if no equal
            // entry exists.
            int index = dataList.indexOf(wallpaperDBData);
            if (index != -1) {
                dataList.remove(index);
                dataList.add(index, wallpaperDBData);
            }
        }

        /**
         * 전달받은 WallpaperDBData 를 삭제한다.
         * @param wallpaperDBData
         */
        public void removeData(WallpaperDBData wallpaperDBData) {
            // Removes the first equal entry without redrawing.
            dataList.remove(wallpaperDBData);
        }
    }
}
