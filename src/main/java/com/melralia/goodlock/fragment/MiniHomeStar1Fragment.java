/*
 * Inflates minihome_star_fragment and, in initViews, looks up the sliding drawer on the host
 * activity and the main scroll view in its own layout. The drawer lookup needs the activity's
 * layout to already contain quick_hub_sliding_drawer. isTopScroll delegates to the scroll view, so
 * it can only be called after onCreateView has set scrollView. The click and item-click handlers
 * do nothing beyond logging.
 */
package com.melralia.goodlock.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.melralia.goodlock.R;
import com.melralia.goodlock.event.SlidingDrawer;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.view.MyScrollView;

public class MiniHomeStar1Fragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = MiniHomeStar1Fragment.class.getSimpleName();

    // View
    private View rootView;
    private MyScrollView scrollView;
    private boolean scrollFlag = false;
    private SlidingDrawer slidingDrawer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "kht onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(TAG, "kht onCreateView()");
        rootView = inflater.inflate(R.layout.minihome_star_fragment, container, false);
        initViews();
        initListeners();
        initData();
        return rootView;
    }

    private void initViews() {
        // Searched in the activity's view tree, not in rootView, so this finds nothing if the
        // activity's layout lacks this id.
        slidingDrawer = getActivity().findViewById(R.id.quick_hub_sliding_drawer);
        scrollView = rootView.findViewById(R.id.main_sv);
    }

    private void initListeners() {
    }

    private void initData() {
    }

    public boolean isTopScroll() {
        // Throws NullPointerException if called before onCreateView, because scrollView is null
        // until initViews runs.
        return scrollView.isTopScroll();
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        Logger.d(TAG, "onItemClick() position: " + position);
    }
}
