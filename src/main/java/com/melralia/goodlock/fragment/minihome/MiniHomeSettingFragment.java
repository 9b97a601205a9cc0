/*
 * A mini-home page whose creation and view building are left to BaseMiniHomeFragment: both
 * overrides only call super, so the view the base returns is the one shown.
 */
package com.melralia.goodlock.fragment.minihome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melralia.goodlock.fragment.BaseMiniHomeFragment;

public class MiniHomeSettingFragment extends BaseMiniHomeFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
