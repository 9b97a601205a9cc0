package com.melralia.goodlock.fragment;

/**
 * Abstract base class for the area selection page fragments.
 */
public abstract class WeatherSelectAreaBaseFragment extends BaseFragment {

    /**
     * 페이지가 표시될 때 호출(MUST)
     */
    public abstract void onShowPage();

    /**
     * Base Tab Index 반환
     */
    public abstract int getTabIndex();

    /**
     * No-op defaults. Subclasses override the ones they need.
     */
    protected void initView() {

    }

    protected void initListener() {

    }

    protected void initValue() {

    }
}
