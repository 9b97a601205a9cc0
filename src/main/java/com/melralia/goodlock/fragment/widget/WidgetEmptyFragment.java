/*
 * A placeholder widget fragment that shows nothing: onCreateView inflates no layout and returns a
 * new blank View built on the host activity.
 */
package com.melralia.goodlock.fragment.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melralia.goodlock.fragment.BaseWidgetFragment;
import com.melralia.goodlock.util.Logger;

public class WidgetEmptyFragment extends BaseWidgetFragment {


    private static final String TAG = "WidgetEmptyFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.d(TAG, "dev onCreateView() ");

        // Neither container nor saved state is used here.
        return new View(getActivity());
    }


}
