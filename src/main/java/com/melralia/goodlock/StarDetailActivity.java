/*
 * Shows a dialog-styled activity holding a ViewPager of three pages, each inflated from the same
 * star_detail_pager_item layout. Tapping the close button or a page's main layout finishes the
 * activity, and finish is overridden to drop the exit animation. onCreate must set the layout
 * before calling initView, initListener and initPager, since those look up and use the views.
 */
package com.melralia.goodlock;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melralia.goodlock.dialog.BaseDialogActivity;
import com.melralia.goodlock.util.Logger;

public class StarDetailActivity extends BaseDialogActivity implements View.OnClickListener {
    private static final String TAG = StarDetailActivity.class.getSimpleName();

    private ImageButton closeButton = null;
    private ViewPager viewPager = null;
    private SlidePagerAdapter pagerAdapter = null;


    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so the default exit animation is replaced by none.
        overridePendingTransition(0,0);
    }

    @Override
    protected void initView() {
        super.initView();

        this.closeButton = this.findViewById(R.id.close_btn);
        this.viewPager = this.findViewById(R.id.view_pager);
    }

    @Override
    public void onClick(View v) {
        // Only the close button is registered with this listener; page taps are handled inside
        // PageFragment.
        switch (v.getId()) {
            case R.id.close_btn:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate()");
        setContentView(R.layout.activity_star_detail);
        this.initView();
        this.initListener();
        this.initPager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy()");
    }

    private void initListener() {
        this.closeButton.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d(TAG, "onNewIntent()");
    }

    private void initPager() {
        this.pagerAdapter = new SlidePagerAdapter(getSupportFragmentManager());
        this.viewPager.setAdapter(this.pagerAdapter);
    }

    /**
     * Public and static so the FragmentManager can recreate it through its no-argument constructor
     * after state restoration.
     */
    public static class PageFragment extends Fragment {
        private static final String TAG = PageFragment.class.getSimpleName();

        ViewGroup rootView = null;
        private int position;

        public static PageFragment newInstance(int position) {
            PageFragment pageFragment = new PageFragment();
            Bundle bundle = new Bundle();
            // The position is kept in the arguments bundle so it survives recreation and is read
            // back in onCreate.
            bundle.putInt("position", position);
            pageFragment.setArguments(bundle);
            return pageFragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // getArguments is non-null here only because instances are built through newInstance.
            this.position = getArguments().getInt("position");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Logger.d(TAG, "onCreateView() ");

            // attachToRoot is false because the ViewPager adds the returned view itself.
            this.rootView = (ViewGroup) inflater.inflate(R.layout.star_detail_pager_item, container, false);

            FrameLayout mainLayout = (FrameLayout)rootView.findViewById(R.id.main_layout);
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishes the host activity, so tapping any page closes the whole screen just
                    // like the close button.
                    getActivity().finish();
                }
            });

            return rootView;
        }
    }

    /**
     * FragmentStatePagerAdapter destroys off-screen pages and keeps only their saved state,
     * calling getItem again when a page returns.
     */
    private class SlidePagerAdapter extends FragmentStatePagerAdapter {
        public SlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return PageFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // Fixed page count, so positions range from 0 to 2.
            return 3;
        }
    }
}
