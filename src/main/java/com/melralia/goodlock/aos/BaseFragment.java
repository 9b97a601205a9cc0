/*
 * Fragment base with layout measurements and filler list content. getActionBarSize and
 * getScreenHeight return 0 when the fragment has no activity. The setDummyData overloads fill a
 * ListView, GridView or RecyclerView with BaseActivity's dummy strings. The WithHeader variants
 * either add a header first or hand it to a header-aware adapter.
 */
package com.melralia.goodlock.aos;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melralia.goodlock.R;

import java.util.ArrayList;

public abstract class BaseFragment extends Fragment {
    protected int getActionBarSize() {
        Context context = getActivity();
        if (context == null) {
            return 0;
        }
        int[] attrs = { R.attr.actionBarSize };
        TypedValue values = new TypedValue();
        TypedArray ta = context.obtainStyledAttributes(values.data, attrs);
        // Returns the -1 default when the attribute cannot be read as a dimension.
        int size = ta.getDimensionPixelSize(0, -1);
        // recycle releases the TypedArray, so it must not be read after this line.
        ta.recycle();
        return size;
    }

    protected int getScreenHeight() {
        Activity activity = getActivity();
        if (activity == null) {
            return 0;
        }
        // Height of the content view, which is 0 until layout has run.
        return activity.findViewById(android.R.id.content).getHeight();
    }

    protected void setDummyData(ListView listView) {
        ArrayList<String> items = getDummyData();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getActivity(),
                android.R.layout.simple_list_item_1,
                items);
        listView.setAdapter(adapter);
    }

    protected void setDummyDataWithHeader(ListView listView, View headerView) {
        // The header is added before the adapter is set, the order ListView requires on older
        // platform versions.
        listView.addHeaderView(headerView);
        setDummyData(listView);
    }

    protected void setDummyData(GridView listView) {
        ArrayList<String> items = getDummyData();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getActivity(),
                android.R.layout.simple_list_item_1,
                items);
        listView.setAdapter(adapter);
    }

    protected void setDummyData(RecyclerView recyclerView) {
        SimpleRecyclerAdapter adapter = new SimpleRecyclerAdapter(getActivity(),
                getDummyData());
        recyclerView.setAdapter(adapter);
    }

    public static ArrayList<String> getDummyData() {
        return BaseActivity.getDummyData();
    }

    protected void setDummyDataWithHeader(ObservableGridView gridView, View headerView) {
        // The header goes in first, then setDummyData sets the adapter.
        gridView.addHeaderView(headerView);
        setDummyData(gridView);
    }

    protected void setDummyDataWithHeader(RecyclerView recyclerView, View headerView) {
        // RecyclerView has no header API of its own, so the header view is given to the adapter
        // instead.
        SimpleHeaderRecyclerAdapter adapter = new SimpleHeaderRecyclerAdapter(
                getActivity(), getDummyData(), headerView);
        recyclerView.setAdapter(adapter);
    }
}
