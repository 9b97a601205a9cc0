/*
 * Shows a fixed grid of regions and, when one is tapped while the network is available, passes its
 * full name and short-name variants to the hosting WeatherSelectAreaActivity to open the next
 * selection step. onCreateView inflates the layout, then runs initValue, initView and initListener
 * in that order. The area list must exist before initView builds the adapter, and initView must
 * find the grid before initListener attaches the click listener. A footer under the grid holds an
 * ad and follows the fragment's pause, resume and destroy calls. Two organisation names in the
 * footer text become tappable links.
 */
package com.melralia.goodlock.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melralia.goodlock.R;
import com.melralia.goodlock.WeatherSelectAreaActivity;
import com.melralia.goodlock.util.GLUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.ListFooterTerm;

import java.util.ArrayList;

public class WeatherSelectAreaTab1Fragment extends WeatherSelectAreaBaseFragment  implements AdapterView.OnItemClickListener {
    private static final String LOG_TAG = WeatherSelectAreaTab1Fragment.class.getSimpleName();
    private GridView gridView;
    private ArrayList<AreaItem> areas;
    private AreaAdapter adapter;
    private TextView footerText;
    private ListFooterTerm footer;

    /**
     * Data for one grid cell: fullName is both the displayed text and the value passed on, and
     * shortNames is passed alongside it to the next activity.
     */
    class AreaItem {
        String fullName;
        String[] shortNames;
    }

    @Override
    protected void initValue() {
        super.initValue();
        // Built here because initView's setAdapter hands this list to the adapter, so it must not
        // be null by then.
        areas = createAreaList();
    }

    @Override
    protected void initListener() {
        super.initListener();
        gridView.setOnItemClickListener(this);
    }

    @Override
    protected void initView() {
        super.initView();

        // mMainView is assigned in onCreateView before initView runs, so these lookups work only
        // in that order.
        gridView = mMainView.findViewById(R.id.grid_view);
        footerText = mMainView.findViewById(R.id.footer_txt3);

        footer = mMainView.findViewById(R.id.list_footer);
        // setAdapter needs areas, which initValue has already filled. setFooterLinks then reads
        // the footer text as inflated from the layout and replaces it with a spanned copy.
        setupFooter();
        setAdapter();

        setFooterLinks(footerText.getText().toString());
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.fragment_weather_select_area_tab1, container, false);
        initValue();
        initView();
        initListener();

        return mMainView;
    }

    /**
     * Builds 18 items in grid order, chosen by index. Indexes 0 to 7 get a single short name.
     * Index 8 gets an empty fullName and a single empty short name, so its cell shows no text and
     * getView's touch listener consumes touches on it. Indexes 9 to 17 follow.
     */
    private ArrayList<AreaItem> createAreaList() {
        ArrayList<AreaItem> list = new ArrayList<>();

        for(int i=0; i<18;i++) {
            AreaItem item = new AreaItem();
            if(i == 0) {
                item.fullName = "서울시";
                item.shortNames = new String[] {"서울"};
            } else if(i == 1) {
                item.fullName = "인천시";
                item.shortNames = new String[] {"인천"};
            } else if(i == 2) {
                item.fullName = "대전시";
                item.shortNames = new String[] {"대전"};
            } else if(i == 3) {
                item.fullName = "부산시";
                item.shortNames = new String[] {"부산"};
            } else if(i == 4) {
                item.fullName = "울산시";
                item.shortNames = new String[] {"울산"};
            } else if(i == 5) {
                item.fullName = "대구시";
                item.shortNames = new String[] {"대구"};
            } else if(i == 6) {
                item.fullName = "광주시";
                item.shortNames = new String[] {"광주"};
            } else if(i == 7) {
                item.fullName = "세종시";
                item.shortNames = new String[] {"세종"};
            } else if(i == 8) {
                item.fullName = "";
                item.shortNames = new String[] {""};
            } else if(i == 9) {
                item.fullName = "경기도";
                // From index 9 to 16 each entry carries two short names, the short form first and
                // the full name second. Index 17 carries only one.
                item.shortNames = new String[] {"경기", "경기도"};
            } else if(i == 10) {
                item.fullName = "강원도";
                item.shortNames = new String[] {"강원", "강원도"};
            } else if(i == 11) {
                item.fullName = "충청북도";
                item.shortNames = new String[] {"충북", "충청북도"};
            } else if(i == 12) {
                item.fullName = "충청남도";
                item.shortNames = new String[] {"충남", "충청남도"};
            } else if(i == 13) {
                item.fullName = "경상북도";
                item.shortNames = new String[] {"경북", "경상북도"};
            } else if(i == 14) {
                item.fullName = "경상남도";
                item.shortNames = new String[] {"경남", "경상남도"};
            } else if(i == 15) {
                item.fullName = "전라북도";
                item.shortNames = new String[] {"전북", "전라북도"};
            } else if(i == 16) {
                item.fullName = "전라남도";
                item.shortNames = new String[] {"전남", "전라남도"};
            } else if(i == 17) {
                item.fullName = "제주도";
                item.shortNames = new String[] {"제주"};
            }

            list.add(item);
        }

        return list;
    }

    @Override
    public int getTabIndex() {
        return 0;
    }

    @Override
    public void onShowPage() {

    }

    /**
     * Korean names are looked up when Utils.isKorean returns true, English names otherwise. The
     * text must therefore contain the names in the same language as that check.
     */
    private void setFooterLinks(String text) {
        try {
            String airKoreaK = "한국환경공단";
            String weatherK = "기상청";

            String airKoreaE = "Air Korea";
            String weatherE = "Meteorological Agency";

            String org = airKoreaK;
            String weather = weatherK;
            if(!com.melralia.goodlock.util.Utils.isKorean(getActivity())) {
                org = airKoreaE;
                weather = weatherE;
            }

            // Each range is indexOf up to indexOf plus the name length. For example, "Air Korea"
            // (9 characters) found at index 20 gives a span from 20 to 29. If a name is missing,
            // indexOf returns -1 and setSpan throws, so the catch leaves the footer with its plain
            // text and no links.
            int orgStart = text.indexOf(org);
            int orgEnd = orgStart + org.length();
            int weatherStart = text.indexOf(weather);
            int weatherEnd = weatherStart + weather.length();

            // Opens the dust-measurement organisation URL from resources. updateDrawState keeps
            // the default link styling except the underline.
            ClickableSpan span1 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Logger.d(LOG_TAG, "Click span~");
                    com.melralia.goodlock.util.Utils.startWeb(getActivity(), getString(R.string.dust_measure_org_url));
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            };

            // Same as the first span but opens the weather organisation URL.
            ClickableSpan span2 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Logger.d(LOG_TAG, "Click span2~");
                    com.melralia.goodlock.util.Utils.startWeb(getActivity(), getString(R.string.weather_measure_org_url));
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            };

            SpannableString ss = new SpannableString(text);
            ss.setSpan(span1, orgStart, orgEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(span2, weatherStart, weatherEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Each range gets its own ForegroundColorSpan instance, because setting one span
            // object twice on a Spannable moves it instead of applying it twice.
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#007eff"));
            ss.setSpan(foregroundColorSpan, orgStart, orgEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.parseColor("#007eff"));
            ss.setSpan(foregroundColorSpan2, weatherStart, weatherEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            footerText.setText(ss);
            footerText.setClickable(true);
            footerText.setHighlightColor(Color.TRANSPARENT);
            // LinkMovementMethod is what routes taps to the ClickableSpans, and the transparent
            // highlight hides the press tint behind the tapped text.
            footerText.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupFooter() {
        // Unlike the second tab, this footer shows its bottom layout and starts loading the ad
        // immediately, without checking any list size.
        footer.showBottomLayout(true);
        footer.showMoreSeeBtn(false);

        footer.setOnClickMoreSeeListener(new ListFooterTerm.OnClickMoreSeeListener() {
            @Override
            public void onClickMoreSee() {

            }

            @Override
            public void onLoadedFirstAd() {
                // Recalculates the footer height with the third flag true once the first ad has
                // loaded.
                footer.setHeight(GLUtils.getFooterHeight(false, true, true));

            }
        });

        // Posted so the height is applied on a later main-thread pass, after initView returns,
        // with the third flag false.
        footer.post(new Runnable() {
            @Override
            public void run() {
                footer.setHeight(GLUtils.getFooterHeight(false, true, false));
            }
        });

        // The ad request starts after the listener and the posted height update are in place.
        footer.showAdAndLoad();
    }

    private void setAdapter() {
        adapter = new AreaAdapter(getActivity(), R.layout.grid_item_area, areas);
        gridView.setAdapter(adapter);
    }

    /**
     * Binds each AreaItem to a grid cell inflated from grid_item_area, reusing recycled cells
     * through a ViewHolder stored in the view's tag.
     */
    class AreaAdapter extends ArrayAdapter<AreaItem> {
        private Context context;
        private LayoutInflater inflater;

        public AreaAdapter(@NonNull Context context, int resource, @NonNull ArrayList<AreaItem> objects) {
            super(context, resource, objects);
            this.context = context;
            initInflater();
        }

        private void initInflater() {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public class ViewHolder {
            TextView textView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Logger.d(LOG_TAG, "getView() position: " + position);

            View view = convertView;
            ViewHolder viewHolder;

            // A cell is inflated only when there is no recycled view. Its TextView is cached in
            // the tag so rebinding skips findViewById.
            if (view == null) {
                view = inflater.inflate(R.layout.grid_item_area, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.textView = view.findViewById(R.id.area_txt);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            AreaItem item = getItem(position);


            viewHolder.textView.setText(item.fullName);

            // Swallow touches on the empty placeholder cell so it can't be selected
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The listener is replaced on every bind, so a recycled cell tests the item it
                    // currently shows. Returning false for named areas lets the grid treat the
                    // touch as a normal item click.
                    if(TextUtils.isEmpty(item.fullName)) {
                        return true;
                    }

                    return false;
                }
            });

            return view;
        }
    }

    /**
     * With no network, only an alert is shown. Otherwise the tapped item's names are handed to the
     * activity. The instanceof check skips the call when the host is another activity or
     * getActivity returns null.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(!Utils.isEnableNetwork(getActivity())) {
            showDialog(getString(R.string.network_alert_msg));
            return;
        }

        AreaItem item = (AreaItem) parent.getItemAtPosition(position);

        if(item != null) {
            Logger.d(LOG_TAG, "onItemClick() " + item.fullName);
            if(getActivity() instanceof WeatherSelectAreaActivity) {
                ((WeatherSelectAreaActivity)getActivity()).startWeatherSelectAreaSubActivity(item.fullName, item.shortNames);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // footer stays null until initView runs, so lifecycle calls that arrive before the view
        // exists are skipped. The same guard applies in onPause and onResume.
        if(footer != null) {
            footer.onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if(footer != null) {
            footer.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(footer != null) {
            footer.onResume();
        }
    }

}
