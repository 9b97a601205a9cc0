/*
 * Builds a list screen whose first row is an empty spacer as tall as the flexible image area, so
 * list content starts below the image and scrolls up over it. onCreateView inflates the layout,
 * adds the spacer and the data, optionally restores a scroll offset passed in as "ARG_SCROLL_Y",
 * and registers this fragment for scroll callbacks. setScrollY lets a caller move the list to a
 * given pixel offset. updateFlexibleSpace moves the background view and forwards the offset to the
 * hosting activity, which must be a WallpaperManageActivityV2 or the cast throws.
 */
package com.melralia.goodlock.aos;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.view.ViewHelper;
import com.melralia.goodlock.R;
import com.melralia.goodlock.store.WallpaperManageActivityV2;
import com.melralia.goodlock.util.Logger;

public class FlexibleSpaceWithImageListViewFragment extends FlexibleSpaceWithImageBaseFragment<ObservableListView> {

	private static final String TAG = FlexibleSpaceWithImageListViewFragment.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_flexiblespacewithimagelistview, container, false);



		final ObservableListView listView = (ObservableListView) view.findViewById(R.id.scroll);

		// Clickable spacer header as tall as the flexible image area
		View headerView = new View(getActivity());
		
		// The same dimension sets the spacer height here and the background offset in
		// updateFlexibleSpace, so the spacer exactly covers the image area.
		final int itemHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
		
		headerView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
		headerView.setClickable(true);
		
		listView.addHeaderView(headerView);

		setDummyData(listView);
		// Gives the list the root container as the view group that may take over touch events from
		// it.
		listView.setTouchInterceptionViewGroup((ViewGroup) view.findViewById(R.id.fragment_root));

		Bundle args = getArguments();
		if (args != null && args.containsKey("ARG_SCROLL_Y")) {
			final int scrollY = args.getInt("ARG_SCROLL_Y", 0);
			// Runs after layout, once the list has rows that can be positioned.
			ScrollUtils.addOnGlobalLayoutListener(listView, new Runnable() {
				@SuppressLint("NewApi")
				@Override
				public void run() {
					// Only the remainder within one spacer height is applied to row 0. With a 400
					// px spacer, scrollY 950 gives position 150, so row 0 is placed 150 px above
					// the top.
					int position = scrollY % itemHeight;
					listView.setSelectionFromTop(0, -position);
				}
			});
			
			updateFlexibleSpace(scrollY, view);
		}else{
			updateFlexibleSpace(0, view);
		}

		listView.setScrollViewCallbacks(this);
		updateFlexibleSpace(0, view);
		
		return view;
	}
	
	@Override
	public void setScrollY(int scrollY, int threshold) {
		// Does nothing if the fragment's view is not created yet or the list is missing; otherwise
		// it turns a pixel offset into a row index plus an offset within that row.
		View view = getView();
		if (view == null) {
			return;
		}
		ObservableListView listView = (ObservableListView) view.findViewById(R.id.scroll);
		if(listView == null)
			return;
		
		View firstVisibleChild = listView.getChildAt(0);
		if (firstVisibleChild != null) {
			int firstVisibleChildPosit = 0;
			// Above the threshold, the offset is split using the height of the first visible
			// child: with 200 px rows, scrollY 450 gives row 2 at -50 px. At or below the
			// threshold, row 0 is shifted by the full offset.
			if(threshold < scrollY) {
				int itemHeight = firstVisibleChild.getHeight();
				firstVisibleChildPosit = scrollY / itemHeight;
				scrollY = scrollY % itemHeight;
			}
			
			listView.setSelectionFromTop(firstVisibleChildPosit, -scrollY);
		}
	}

	@Override
	protected void updateFlexibleSpace(int scrollY, View view) {
		Logger.d(TAG, "kht updateFlexibleSpace() " + scrollY);
		
		int flexibleSpaceHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);

		// The background sits below the image area and rises as the list scrolls, clamped at 0.
		// With a 400 px area, scrollY 150 gives 250 px and scrollY 500 gives 0.
		ViewHelper.setTranslationY(view.findViewById(R.id.list_background), Math.max(0, -scrollY + flexibleSpaceHeight));
		
		WallpaperManageActivityV2 activity = ((WallpaperManageActivityV2)getActivity());
		if(activity != null){
			activity.onScrollChanged(scrollY, (ObservableListView) view.findViewById(R.id.scroll));
		}
		
	}
}
