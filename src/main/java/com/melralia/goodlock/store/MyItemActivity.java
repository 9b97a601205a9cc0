/*
 * Shows the signed-in member's purchased widgets as a list and keeps that list current while the
 * screen is open. onCreate loads the launch extra and the locally stored widgets, sets up views
 * and listeners, and then sends a purchase-list request. When the reply reaches onResponse, each
 * "widget_image" payment becomes a StoreWidget appended to widgetList, and the adapter is rebuilt
 * over that list. Widget database notifications arrive in onChanged, which appends newly added
 * widgets to both lists and refreshes the rows. Tapping a row opens the widget detail screen for a
 * result.
 */
package com.melralia.goodlock.store;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melralia.goodlock.BaseActivity;
import com.melralia.goodlock.GoodLockApplication;
import com.melralia.goodlock.R;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.StoreWidget;
import com.melralia.goodlock.data.StoreWidgetInfoByLang;
import com.melralia.goodlock.data.WidgetData;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.net.NetworkConstants;
import com.melralia.goodlock.net.data.StoreMyItemListRequest;
import com.melralia.goodlock.net.data.StoreWidgetListRequest;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.BitmapUtils;
import com.melralia.goodlock.util.LangContentUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.WallpaperUtils;
import com.melralia.goodlock.util.WidgetUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyItemActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "MyItemActivity";


    /**
     * Value of the "where_from" extra meaning the screen was opened from the store; it hides both
     * store buttons.
     */
    public final static int ENTERED_FROM_STORE = 1;

    private TextView titleText;
    private ListView listView;
    private MyWidgetAdapter adapter;

    /**
     * Purchased widgets shown by the adapter, which holds this same list; it is filled by
     * onResponse and appended to by onChanged.
     */
    private ArrayList<StoreWidget> widgetList;
    /**
     * Widgets already saved in the local widget database, read once in initValue and used to grey
     * out titles of widgets present there.
     */
    private ArrayList<WidgetData> widgetDataList;
    /**
     * Raw "where_from" extra, or -1 when the intent lacks it.
     */
    private int fromWhere;

    /**
     * Binds each StoreWidget to a row showing a rounded thumbnail, a localized title and the
     * creation date.
     */
    class MyWidgetAdapter extends BaseAdapter implements View.OnClickListener {
        ArrayList<StoreWidget> widgets;
        Context context;
        LayoutInflater inflater;
        /**
         * Thumbnail edge length in pixels, passed to the widget so it can pick a matching
         * thumbnail URL.
         */
        int thumbSize;

        class ViewHolder {
            LinearLayout contentLayout;
            FrameLayout thumbnailLayout;
            ImageView thumbnailImg;
            ImageView editImg;
            TextView titleTxt;
            TextView dateTxt;
        }

        MyWidgetAdapter(Context context, ArrayList<StoreWidget> widgets) {
            this.context = context;
            this.widgets = widgets;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            initThumbSize();
        }

        private void initThumbSize() {
            thumbSize = getResources().getDimensionPixelSize(R.dimen.widget_thumb_size);
        }

        /**
         * Builds a probe WidgetData holding only the store widget's id and class name and finds it
         * with indexOf, so the match depends on WidgetData.equals. Returns false when the local
         * list is null or empty, or when the widget is null.
         */
        private boolean isInMyItems(StoreWidget storeWidget) {
            if (!Utils.isEmpty(widgetDataList) && storeWidget != null) {
                WidgetData appWidgetData = new WidgetData();
                appWidgetData.setWidgetId(storeWidget.getId());
                appWidgetData.setClassName(storeWidget.getWidgetClassName());
                return widgetDataList.indexOf(appWidgetData) != -1;
            } else {
                return false;
            }
        }

        @Override
        public int getCount() {
            // Zero when the list is empty or null, so the ListView shows its empty view.
            return !Utils.isEmpty(widgets) ? widgets.size() : 0;
        }

        @Override
        public StoreWidget getItem(int position) {
            return !Utils.isEmpty(widgets) ? widgets.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so ids are not stable across list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflating with a null parent means the root's layout params from the XML are not
                // applied.
                convertView = inflater.inflate(R.layout.list_item_widget_for_myitem, null);
                holder = new ViewHolder();
                holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.content_layout);
                holder.thumbnailLayout = (FrameLayout) convertView.findViewById(R.id.thumbnail_layout);
                holder.thumbnailImg = (ImageView) convertView.findViewById(R.id.widget_thumbnail_img);
                holder.editImg = (ImageView) convertView.findViewById(R.id.edit_img);
                holder.dateTxt = (TextView) convertView.findViewById(R.id.date_txt);
                holder.titleTxt = (TextView) convertView.findViewById(R.id.title_txt);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Rows are recycled, so these view states are reset on every bind rather than only at
            // inflation.
            holder.editImg.setVisibility(View.GONE);
            holder.contentLayout.setBackgroundResource(R.drawable.base_selector_white);
            holder.titleTxt.setVisibility(View.VISIBLE);

            final StoreWidget widget = getItem(position);
            loadThumbnail(widget, holder.thumbnailImg);

            String formattedDate = formatDate(widget.getCreateDate());
            holder.dateTxt.setText(formattedDate);
            holder.titleTxt.setText(LangContentUtils.getTextByLang(widget.getWidgetNameFullStr()));
            // Widgets already in the local widget database get the disabled text color, other rows
            // the normal one.
            holder.titleTxt.setTextColor(Utils.getColor(context, isInMyItems(widget)
                    ? R.color.txt_base_disable_color : R.color.txt_base_color));

            // A fresh listener is set on each bind so a recycled row opens the widget it now
            // shows, not an earlier one.
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startWidgetDetailInfoActivity(widget);
                }
            });

            return convertView;
        }

        /**
         * Converts the server timestamp to a shorter display form, for example "2021-03-05
         * 14:20:00" becomes "2021.03.05". Any parse failure, including a null input, is caught and
         * yields an empty string. Both formats use the default locale and time zone.
         */
        private String formatDate(String orgDate) {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date convertedDate = dateFormat.parse(orgDate);
                SimpleDateFormat targetDateFormat = new SimpleDateFormat("yyyy.MM.dd");
                return targetDateFormat.format(convertedDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        /**
         * Shows a gray rounded background at once, then lets Glide fetch the thumbnail
         * asynchronously into the same ImageView.
         */
        private void loadThumbnail(StoreWidget storeWidget, final ImageView imageView) {
            imageView.setImageResource(R.drawable.radius_gray_bg_8_selector);
            Glide.with(context)
                    .load(storeWidget.getThumbImgUrl2(thumbSize))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                            // Returning false leaves failure handling to Glide's normal path.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                            // Only a usable, non-recycled bitmap is rounded with an 8dp corner
                            // radius and set by hand. Returning true tells Glide not to set the
                            // resource itself, so any other drawable type leaves the placeholder
                            // shown.
                            if (resource instanceof BitmapDrawable) {
                                BitmapDrawable bitmapDrawable = (BitmapDrawable) resource;
                                if (bitmapDrawable.getBitmap() != null && !bitmapDrawable.getBitmap().isRecycled()) {
                                    RoundedBitmapDrawable roundedBitmapDrawable = BitmapUtils.getRoundedBitmapDrawable(context, bitmapDrawable.getBitmap(), getResources().getDimensionPixelSize(R.dimen.dimen_8dp));
                                    imageView.setImageDrawable(roundedBitmapDrawable);
                                }
                            }
                            return true;
                        }
                    })
                    .into(imageView);
        }

        @Override
        public void onClick(View view) {

        }
    }

    /**
     * Builds the purchase-list URL from the login member id and an optional product code. A member
     * id of 42 with "widget_image" gives the base URL plus "?memberSeq=42&productCd=widget_image",
     * and an empty code adds no productCd. The URL is registered with the application under the
     * request class's canonical name before requestData sends the request, and the reply is
     * delivered to onResponse.
     */
    private void requestMyItems(String requestType) {
        String requestUrl = new NetworkConstants.ServerConfig().MY_ITEM_LIST_URL + "?memberSeq=" + AppDataMgr.getInstance().getLoginMemberId();

        if (!TextUtils.isEmpty(requestType)) {
            requestUrl += "&productCd=" + requestType;
        }
        ((GoodLockApplication) getApplication()).updateServerInfo(StoreMyItemListRequest.class.getCanonicalName(), 0, requestUrl);
        requestData(new StoreMyItemListRequest());
    }

    /**
     * Converts the purchase reply into StoreWidget rows. Payments whose product code is not
     * exactly "widget_image" are skipped.
     */
    @Override
    public <T> void onResponse(int id, T data) {
        super.onResponse(id, data);
        if (data instanceof StoreMyItemListRequest) {
            StoreMyItemListRequest itemListRequest = (StoreMyItemListRequest) data;
            if (itemListRequest.getResultData() != null) {
                ArrayList<StoreMyItemListRequest.PaymentInfo> paymentList = itemListRequest.getResultData().getPaymentInfoList();
                if (!Utils.isEmpty(paymentList)) {
                    Logger.d(TAG, "Payment size: " + paymentList.size());
                    for (StoreMyItemListRequest.PaymentInfo paymentInfo : paymentList) {
                        if (!"widget_image".equals(paymentInfo.getProductCd())) continue;
                        StoreWidgetListRequest.StoreWidget orgStoreWidget = paymentInfo.getStoreWidget();
                        // The copy is marked bought and takes the payment's creation date rather
                        // than a date of the widget. Both image URLs pass through WallpaperUtils,
                        // and only an exact "Y" sets the free and offer flags.
                        StoreWidget widget = new StoreWidget();
                        widget.setId(orgStoreWidget.getWidgetSeq());
                        widget.setWidgetClassName(orgStoreWidget.getWidgetClassName());
                        widget.setVersion(orgStoreWidget.getWidgetVersion());
                        widget.setWidgetThumbUrl(WallpaperUtils.getWallpaperImageUrl(orgStoreWidget.getWidgetImgUrl()));
                        widget.setWidgetThumbUrl2(WallpaperUtils.getWallpaperImageUrl(orgStoreWidget.getWidgetThumbImgUrl()));
                        widget.setFree(Utils.getString(orgStoreWidget.getFreeYn()).equals("Y"));
                        widget.setDefaultOffer(Utils.getString(orgStoreWidget.getOfferYn()).equals("Y"));
                        widget.setDownCount(orgStoreWidget.getDownloadCount());
                        widget.setCreateDate(paymentInfo.getCreateDate());
                        widget.setBuy(true);
                        // Each language entry is stored under its language code, and the title
                        // lookup in getView later draws on these per-language names.
                        for (StoreWidgetListRequest.StoreWidgetInfoByLang orgStoreWidgetInfoByLang : orgStoreWidget.getWidgetInfoByLang()) {
                            StoreWidgetInfoByLang destStoreWidgetInfoByLang = new StoreWidgetInfoByLang();
                            destStoreWidgetInfoByLang.setWidgetName(orgStoreWidgetInfoByLang.getWidgetName());
                            destStoreWidgetInfoByLang.setWidgetDescription(orgStoreWidgetInfoByLang.getWidgetDesc());
                            widget.putWidgetInfoByLang(orgStoreWidgetInfoByLang.getLangCd(), destStoreWidgetInfoByLang);
                        }
                        // The price is taken for the current in-app store type, and the price
                        // fields stay unset when the widget has no price for that type.
                        StoreWidgetListRequest.Price priceObject = orgStoreWidget.getPrice(AppDataMgr.getInstance().getInAppType());
                        if (priceObject != null) {
                            widget.setInAppPriceSeq(priceObject.getInAppPrice().getInAppPriceSeq());
                            widget.setPrice(priceObject.getInAppPrice().getPrice());
                            widget.setInAppGubun(priceObject.getInAppPrice().getStoreCd());
                            widget.setInAppUid(priceObject.getInAppPrice().getStoreUid());
                        }

                        // Items are appended and the list is never cleared here, so a second reply
                        // would add its rows again.
                        widgetList.add(widget);
                    }
                } else {
                    Logger.d(TAG, "Payment list is empty.");
                }

                // The adapter is rebuilt even when no payments came back, so the empty view still
                // appears. The same list is then handed to WidgetUtils.
                initAdapter();

                WidgetUtils.setMyItemWidgetDataList(widgetList);
            } else {
                Logger.e(TAG, "ResultData is null.");
            }
        }
    }

    private void initAdapter() {
        adapter = new MyWidgetAdapter(this, widgetList);
        listView.setAdapter(adapter);
    }

    /**
     * Only ENTERED_FROM_STORE hides the store shortcut and the empty-state button; every other
     * value, including the missing-extra -1, shows them.
     */
    private void updateButtonVisibility() {
        if (fromWhere == ENTERED_FROM_STORE) {
            findViewById(R.id.title_store_btn).setVisibility(View.GONE);
            findViewById(R.id.empty_btn).setVisibility(View.GONE);
        } else {
            findViewById(R.id.title_store_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.empty_btn).setVisibility(View.VISIBLE);
        }
    }

    private void initListener() {
        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.title_store_btn).setOnClickListener(this);
        findViewById(R.id.empty_btn).setOnClickListener(this);
    }

    /**
     * Must run before initView, because updateButtonVisibility reads fromWhere, and before any
     * reply arrives, because onResponse appends to widgetList.
     */
    private void initValue() {
        widgetList = new ArrayList<>();
        fromWhere = getIntent().getIntExtra("where_from", -1);
        widgetDataList = DBMgr.getInstance().getDBConnector().getWidgetDBConnector().getItems();
    }

    @Override
    protected void initView() {
        super.initView();
        titleText = (TextView) findViewById(R.id.title_txt);
        listView = (ListView) findViewById(R.id.list);
        LinearLayout emptyView = (LinearLayout) findViewById(R.id.empty_layout);
        titleText.setText(R.string.myitem_txt);
        // The ListView shows the empty layout by itself whenever the adapter reports zero items.
        listView.setEmptyView(emptyView);
        updateButtonVisibility();
    }

    /**
     * Subscribes to widget database changes so onChanged can update the list; unregisterDBListener
     * undoes this.
     */
    @Override
    protected void registerDBListener() {
        super.registerDBListener();
        DBMgr.getInstance().getDBConnector().getWidgetDBConnector().addListener(this);
    }

    @Override
    protected void unregisterDBListener() {
        super.unregisterDBListener();
        DBMgr.getInstance().getDBConnector().getWidgetDBConnector().removeListener(this);
    }

    /**
     * Only Add notifications change the data: the new widget is appended to widgetList unless
     * StoreWidget.equals already finds it, and it is always appended to widgetDataList. Any
     * WidgetData notification then refreshes the rows, which also recolors titles through
     * isInMyItems.
     */
    @Override
    public void onChanged(BaseDBConnector.NotifyType notifyType, BaseData baseData) {
        super.onChanged(notifyType, baseData);
        if (baseData instanceof WidgetData) {
            WidgetData widgetData = (WidgetData) baseData;
            if (notifyType == BaseDBConnector.NotifyType.Add) {
                // The row is built from the database record, so it carries id, thumbnail URL, name
                // and description but no creation date, and formatDate will show an empty string
                // for it.
                StoreWidget storeWidget = new StoreWidget();
                storeWidget.setId(widgetData.getWidgetId());
                storeWidget.setWidgetThumbUrl(widgetData.getThumbImgUrl());
                storeWidget.setWidgetNameFullStr(widgetData.getName());
                storeWidget.setWidgetDescriptionFullStr(widgetData.getDescription());
                if (widgetList == null) {
                    widgetList = new ArrayList<>();
                }
                if (widgetList.indexOf(storeWidget) == -1) {
                    widgetList.add(storeWidget);
                    WidgetUtils.setMyItemWidgetDataList(widgetList);
                }
                widgetDataList.add(widgetData);
            }
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_item);
        initValue();
        initView();
        initListener();
        requestMyItems("widget_image");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.empty_btn:
            case R.id.title_store_btn:
                // Both store buttons open the store on tab index 1.
                startStoreActivity(1);
                break;
        }
    }

    public void startStoreActivity(int tabIndex) {
        Intent intent = new Intent(MyItemActivity.this, StoreActivity.class);
        // FLAG_ACTIVITY_SINGLE_TOP reuses a store activity already at the top of the task instead
        // of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("tab_index", tabIndex);
        startActivitySafely(this, intent);
    }

    public void startWidgetDetailInfoActivity(StoreWidget storeWidget) {
        Logger.d(TAG, "startWidgetDetailInfoActivity()");
        Intent intent = new Intent(this, WidgetDetailInfoActivity.class);
        // The StoreWidget goes in as the "widget_data" extra, and the result comes back under
        // request code 1202.
        intent.putExtra("widget_data", storeWidget);
        startActivityForResultSafely(this, intent, 1202);
    }

    /**
     * Logs a fixed message, then does nothing for a null intent; otherwise it starts the intent
     * for a result.
     */
    public static void startActivityForResultSafely(ComponentActivity componentActivity, Intent intent, int RequestCode) {
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/activity/ComponentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) return;
        componentActivity.startActivityForResult(intent, RequestCode);
    }

    /**
     * Same pattern without a result: logs, returns on a null intent, or starts the activity from
     * the given context.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        context.startActivity(intent);
    }
}
