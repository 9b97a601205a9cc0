/*
 * Full-screen popup that lists country names taken from the device's available locales, lets the
 * user filter them by typing, and returns the chosen one as the activity result. onCreate runs
 * initValue, then initView, then initListener. The locale and the sorted list must exist before
 * initView hands the list to the adapter. Filtering builds a probe CountryItem whose equals does a
 * case-insensitive substring match, and a new adapter is set for each change. Choosing a row sets
 * RESULT_OK with country_code and country_name. Tapping outside the list closes the popup without
 * a result.
 */
package com.melralia.goodlock.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melralia.goodlock.BaseActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.ListHeaderTempView;
import com.melralia.goodlock.view.SearchCategoryHeaderView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.regex.Pattern;

public class CountrySelectPopupActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener {

    private final static String logTag = CountrySelectPopupActivity.class.getSimpleName();

    private SearchCategoryHeaderView searchHeaderView;
    private ListView listView;

    /**
     * Used by CountryItem.compareTo for collation; initValue sets it before loadCountries sorts.
     */
    private Locale locale;

    /**
     * The full sorted list; search results are built as separate lists, so this stays intact for
     * restoring the view when the query is cleared.
     */
    private ArrayList<CountryItem> countryItems;

    /**
     * A 20 dip spacer at the bottom of the list.
     */
    private View createFooterView() {
        ListHeaderTempView tempView = new ListHeaderTempView(this);
        tempView.setHeight(Utils.getDipValue(CountrySelectPopupActivity.this, 20));
        return tempView;
    }


    private View createHeaderView() {
        return new ListHeaderTempView(this);
    }

    /**
     * Shows each item's name; the constructor casts the list to ArrayList, so callers must pass
     * one, and a null or empty list gives a count of 0.
     */
    public class ListAdapter extends BaseAdapter {

        private Context context = null;
        private ArrayList<CountryItem> items = new ArrayList<>();

        public ListAdapter(Context context, List<CountryItem> list) {
            this.context = context;
            this.items = (ArrayList<CountryItem>) list;
        }

        @Override
        public int getCount() {
            if (Utils.isEmpty(items)) return 0;
            return items.size();
        }


        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Logger.d(logTag, "getView() " + position);

            ViewHolder holder;
            View currentView = convertView;

            // A new row is inflated only when there is no view to reuse; its TextView is cached in
            // the tag so recycled rows skip findViewById.
            if (currentView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                currentView = inflater.inflate(R.layout.list_item_country_select_layout, null);
                holder.countryNameView = (TextView) currentView.findViewById(R.id.country_name);
                currentView.setTag(holder);
            } else {
                holder = (ViewHolder) currentView.getTag();
            }

            CountryItem item = (CountryItem) getItem(position);
            holder.countryNameView.setText(item.name);

            return currentView;
        }

        class ViewHolder {
            TextView countryNameView;
        }
    }


    private void showCountries(ArrayList<CountryItem> arrayList) {
        ListAdapter adapter = new ListAdapter(CountrySelectPopupActivity.this, arrayList);
        listView.setAdapter(adapter);
    }


    /**
     * Either a NormalType country with a code and a name, or a SearchType probe that holds only
     * the typed text as its name and no code.
     */
    class CountryItem implements Comparable<CountryItem> {
        Constants.ItemType itemType;
        String code;
        String name;

        CountryItem(String code, String name) {
            itemType = Constants.ItemType.NormalType;

            this.code = code;
            this.name = name;
        }


        CountryItem(Constants.ItemType itemType, String name) {
            this.itemType = Constants.ItemType.NormalType;

            this.itemType = itemType;
            this.name = name;
        }

        /**
         * Only a SearchType probe can match: it matches any CountryItem whose trimmed name
         * contains the probe text, ignoring case, and Pattern.quote makes typed characters
         * literal. For example, the probe "kor" matches "South Korea".
         */
        public boolean equals(Object obj) {

            if (obj instanceof CountryItem && itemType == Constants.ItemType.SearchType) {

                CountryItem countryItem = ((CountryItem) obj);
                return countryItem.name.toString().trim().matches("(?i:.*" + Pattern.quote(this.name.toString()) + ".*)");
            }

            return false;
        }

        /**
         * PRIMARY strength ignores case and accent differences, so accented names sort next to
         * their plain letters.
         */
        @Override
        public int compareTo(CountryItem o) {
            Collator collator = Collator.getInstance(locale);
            collator.setStrength(Collator.PRIMARY);

            return collator.compare(this.name, o.name);
        }
    }


    /**
     * Country codes are keyed in a map, so locales that share a country (for example en_US and
     * es_US) give a single entry, and the first display name seen wins. Locales without a country
     * code or display name are skipped. getISO3Country failures are only printed, because the ISO3
     * value is used only in the log. Display names are in the default locale, and the result is
     * sorted by name.
     */
    private ArrayList<CountryItem> loadCountries() {
        ArrayList<CountryItem> arrayList = new ArrayList<>();

        HashMap<String, String> countryMap = new HashMap<>();

        for (Locale obj : Locale.getAvailableLocales()) {
            String iso3Country = "";

            try {
                iso3Country = obj.getISO3Country();
            } catch (MissingResourceException e) {
                e.printStackTrace();
            }

            String country = obj.getCountry();
            String countryName = obj.getDisplayCountry();
            String language = obj.getLanguage();

            Log.d(logTag, iso3Country + ", " + country + ", " + countryName + ", " + language);

            if (!TextUtils.isEmpty(country) && !TextUtils.isEmpty(countryName) && !countryMap.containsKey(country)) {
                countryMap.put(country.trim(), countryName.trim());
            }
        }

        Logger.d(logTag, "[Country] code size: " + countryMap.size());

        for (String code : countryMap.keySet()) {
            String name = countryMap.get(code);
            Logger.d(logTag, "[Country] code: " + code + " , name: " + name);

            arrayList.add(new CountryItem(code, name));
        }

        Collections.sort(arrayList);
        return arrayList;
    }

    private void setupSearch() {
        searchHeaderView.setCategoryColor(R.color.bottom_two_btn_divider_color);
        searchHeaderView.setCategoryTxt(getString(R.string.member_country_search_txt));
        searchHeaderView.setCategoryTxtSize(16);

        searchHeaderView.setOnSearchListener(new SearchCategoryHeaderView.OnSearchListener() {
            @Override
            public void onClickPlusBtn() {
            }


            @Override
            public void onSearchTextChanged(String text) {
                // Nothing to filter until the list has been loaded.
                if (Utils.isEmpty(countryItems)) {
                    return;
                }

                // Non-empty text shows only the matching items; cleared text brings back the full
                // list.
                if (!TextUtils.isEmpty(text)) {
                    ArrayList<CountryItem> filterdList = new ArrayList<>();

                    CountryItem searchItem = new CountryItem(Constants.ItemType.SearchType, text);
                    for (CountryItem b : countryItems) {
                        if (searchItem.equals(b)) {
                            filterdList.add(b);
                        }
                    }
                    showCountries(filterdList);
                } else {
                    showCountries(countryItems);
                }
            }

            @Override
            public void showKeypad(boolean flag) {

            }
        });
    }

    private void initListener() {
        // Tapping the background layout closes the popup through onClick.
        findViewById(R.id.main_layout).setOnClickListener(this);

        listView.setOnItemClickListener(this);
    }

    private void initValue() {
        locale = Utils.getLocale(getBaseContext());
        countryItems = loadCountries();

    }

    protected void initView() {
        super.initView();

        searchHeaderView = findViewById(R.id.search_view);
        listView = (ListView) findViewById(R.id.list);
        // The header and footer are spacer rows; they are added before the first adapter is set,
        // so list positions count the header.
        listView.addHeaderView(createHeaderView());
        listView.addFooterView(createFooterView());

        showCountries(countryItems);
        setupSearch();
    }


    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_country_select_popup);
        getWindow().setDimAmount(0.8f);


        // The locale and list have to exist before initView shows them, and the views have to
        // exist before initListener attaches to them.
        initValue();
        initView();
        initListener();
    }

    @Override
    public void onClick(View view) {
        // finish is called without setResult, so the caller receives RESULT_CANCELED.
        if (view.getId() == R.id.main_layout) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // getItemAtPosition goes through the list's header-wrapping adapter, so the header and
            // footer rows give null here and are ignored.
            CountryItem itemData = (CountryItem) parent.getItemAtPosition(position);
            if (itemData == null) {
                return;
            }
            Logger.d(logTag, "Selected country name: " + itemData.name + " , code: " + itemData.code);

            searchHeaderView.hideKeypad();

            Intent intent = new Intent();
            intent.putExtra("country_code", itemData.code);
            intent.putExtra("country_name", itemData.name);
            setResult(RESULT_OK, intent);

            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Touches that no view consumes close the popup on ACTION_DOWN without a result; returning
     * false leaves the event unconsumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.d(logTag, "onTouchEvent() action: " + event.getAction());

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            searchHeaderView.hideKeypad();
            finish();
        }
        return false;
    }
}
