/*
 * Shows a vertical stack of notice rows, one per NoticeData, rebuilt from the list given to
 * setNoticeList, with text chosen by notice type and a Firebase event logged for each known type.
 * Tapping a row's body goes through NoticeClickListener, which opens the market page, the store or
 * the decoration screen and then closes the notice shortly after. Tapping the close button fades
 * and shrinks the row first. Either way closeNotice stores a confirm time through DBMgr, then
 * removeNotice drops the list entry and the child at the same index and tells the
 * OnNoticeListener.
 */
package com.melralia.goodlock.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melralia.goodlock.GoodLockActivity;
import com.melralia.goodlock.GoodLockApplication;
import com.melralia.goodlock.R;
import com.melralia.goodlock.data.NoticeData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.store.LockScreenDecorationActivity;
import com.melralia.goodlock.store.StoreActivity;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class GoodLockNoticeView extends FrameLayout implements View.OnClickListener {

	final static String TAG = GoodLockNoticeView.class.getName();

	private LinearLayout noticeContainer;
	private Context context;
	/**
	 * Upper bound in pixels for each notice's text width, set once during construction.
	 */
	private int	noticeMaxWidth;
	/**
	 * Held by reference, so removals here also shrink the caller's list; child i of
	 * noticeContainer is kept showing element i.
	 */
	private ArrayList<NoticeData> noticeList;
	private OnNoticeListener listener;
	/**
	 * Maps an integer notice id to the ObjectAnimator currently closing that row; it is created on
	 * first use, and entries are removed as animations end.
	 */
	private SparseArray animators;


	/**
	 * Called after each notice is removed, whether it was closed by the close button or by tapping
	 * the notice.
	 */
	public interface OnNoticeListener{
		public void onCloseNotice();
	}


	public GoodLockNoticeView(Context context) {
		this(context, null);
	}


	public GoodLockNoticeView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		computeMaxWidth();
		inflateLayout();
		setupListeners();
	}

	private void setupListeners() {

	}

	private void computeMaxWidth() {
		int[] displayInfo = Utils.getDisplayInfo(context);
		// First value from Utils.getDisplayInfo minus 170 dp; for example, 1080 minus a
		// getDipValue result of 510 gives a 570 px cap.
		this.noticeMaxWidth = displayInfo[0] - Utils.getDipValue(context, 170);
	}

	private void inflateLayout() {

		View.inflate(this.context, R.layout.good_lock_notice_view, this);

		noticeContainer = (LinearLayout) findViewById(R.id.notice_container);
	}

	public void setNoticeList(ArrayList<NoticeData> noticeList) {
		this.noticeList = noticeList;
		refreshNoticeViews();
	}


	private void refreshNoticeViews(){

		// Old rows are cleared first, so a null or empty list leaves the container blank.
		noticeContainer.removeAllViews();

		if(Utils.isEmpty(noticeList)){
			return;
		}

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for(final NoticeData noticeData : noticeList){
			// Inflated without a parent, so addView later gives the row the container's default
			// LinearLayout params, which closeNotice casts and resizes.
			View noticeItemView = inflater.inflate(R.layout.list_item_good_lock_notice, null, false);

			LinearLayout contentLayout = (LinearLayout)noticeItemView.findViewById(R.id.content_layout);
			TextView noticeText = (TextView)noticeItemView.findViewById(R.id.notice_txt);
			ImageButton closeButton = (ImageButton)noticeItemView.findViewById(R.id.close_btn);

			noticeText.setMaxWidth(noticeMaxWidth);
			noticeText.setText(getNoticeMessage(noticeData));
			// Body taps run the notice's action and then close it without animation after a delay.
			contentLayout.setOnClickListener(new NoticeClickListener(GoodLockNoticeView.this ,noticeData));
			closeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {

					// A stored animator for this id means the row is already closing, so the tap
					// is ignored instead of starting a second close.
					if(getAnimator(Utils.getIntValue(noticeData.getId())) != null) {
						Logger.e(TAG, "kht Already running animation.");
						return;
					}

					closeNotice(noticeData, true);
				}
			});

			noticeContainer.addView(noticeItemView);

			// Logged once per row each time the list is rebuilt.
			logNoticeEvent(noticeData.getType());
		}
	}

	/**
	 * Unknown types do nothing; tab indices 0 and 1 choose store tabs, and 2 is passed to the
	 * decoration screen.
	 */
	final void handleNoticeClick(NoticeData noticeData){
		if("version".equals(noticeData.getType())){
			Utils.goMarket(context, context.getPackageName());
		}else if("wallpaper".equals(noticeData.getType())){
			startStoreActivity(0);
		}else if("widget".equals(noticeData.getType())){
			startStoreActivity(1);
		}else if("minihome".equals(noticeData.getType())){
			startDecorationActivity(2);
		}
	}

	public int getNoticeCount(){
		if(!Utils.isEmpty(noticeList)){
			return noticeList.size();
		}
		else
		{
			return 0;
		}
	}

	public void setOnNoticeListener(OnNoticeListener listener){
		this.listener = listener;
	}

	@Override
	public void onClick(View view) {

	}


	/**
	 * Older ListView adapter over the same noticeList; its close button only drops the item and
	 * refreshes, with no confirm time saved and no listener call.
	 */
	@Deprecated
	public class NoticeListAdapter extends BaseAdapter {

		private Context context;

		public NoticeListAdapter(Context context){
			this.context = context;
		}

		@Override
		public int getCount() {
			if(!Utils.isEmpty(noticeList)){
				return noticeList.size();
			}else{
				return 0;
			}
		}

		@Override
		public NoticeData getItem(int i) {
			if(!Utils.isEmpty(noticeList)){
				return noticeList.get(i);
			}else{
				return null;
			}
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {

			ViewHolder vh;

			// Reuses a recycled row and its tagged ViewHolder, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {

				vh = new ViewHolder();

				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.list_item_good_lock_notice, null);

				vh.contentLayout = (LinearLayout) convertView.findViewById(R.id.content_layout);
				vh.noticeText = (TextView) convertView.findViewById(R.id.notice_txt);
				vh.closeButton = (ImageButton) convertView.findViewById(R.id.close_btn);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			final NoticeData noticeData = getItem(pos);

			vh.noticeText.setText(getNoticeMessage(noticeData));

			vh.contentLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					handleNoticeClick(noticeData);
				}
			});

			vh.closeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					noticeList.remove(noticeData);
					notifyDataSetChanged();
				}
			});

			return convertView;
		}


		class ViewHolder {

			LinearLayout contentLayout;
			TextView noticeText;
			ImageButton closeButton;

		}
	}


	/**
	 * The confirm time is saved before any removal, so the notice is marked even if it is no
	 * longer on screen.
	 */
	final void closeNotice(final NoticeData notice, boolean animation) {

		notice.setConfirmTime(Calendar.getInstance().getTimeInMillis());
		DBMgr.getInstance().getDBConnector().getNoticeDBConnector().updateItem(notice);

		if (!animation) {
			removeNotice(notice);
			return;
		}

		// The position in the list equals the child index in noticeContainer.
		final int index = noticeList.indexOf(notice);

		// If the notice is no longer in the list, it is only saved; nothing is animated or
		// removed.
		if(index != -1) {

			final View animView = noticeContainer.getChildAt(index);
			final int aniViewHeight = animView.getHeight();

			ObjectAnimator anim = ObjectAnimator.ofFloat(animView, View.ALPHA, 1f, 0f);
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					float val = (float) valueAnimator.getAnimatedValue();

					// Height follows alpha: a 120 px row at alpha 0.25 is set to 30 px, so the
					// rows below slide up as it fades.
					int h = (int) (aniViewHeight * val);
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) animView.getLayoutParams();
					lp.height = h;

					animView.setLayoutParams(lp);
				}
			});
			anim.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);

					Logger.d(TAG, "kht onAnimationEnd() " + index);

					// Removal waits for the end of the 250 ms fade; the animator entry for this id
					// is cleared afterwards.
					removeNotice(notice);
					removeAnimator(Utils.getIntValue(notice.getId()));
				}
			});
			anim.setDuration(250);
			anim.start();

			// Registered right after start, so both click handlers treat this row as closing until
			// onAnimationEnd.
			putAnimator(Utils.getIntValue(notice.getId()), anim);
		}
	}


	private void putAnimator(int id, ObjectAnimator animator){
		if(animators == null){
			animators = new SparseArray();
		}
		animators.put(id, animator);
	}

	/**
	 * Returns null when no animator was ever stored or none is stored for this id; the click
	 * handlers take that as permission to proceed.
	 */
	final ObjectAnimator getAnimator(int id){
		if(animators != null){
			return (ObjectAnimator)animators.get(id);
		}
		return null;
	}

	private void removeAnimator(int id){
		if(animators == null){
			return;
		}
		animators.remove(id);
	}

	private void removeNotice(NoticeData noticeData) {

		// The index is read before removal so the matching child can be removed too; if the notice
		// is absent it is -1, and the removeViewAt failure is caught and printed.
		int pos = noticeList.indexOf(noticeData);
		noticeList.remove(noticeData);

		try{
			noticeContainer.removeViewAt(pos);
		}catch (Exception e){
			e.printStackTrace();
		}

		if(listener != null){
			listener.onCloseNotice();
		}
	}

	/**
	 * The four known types use fixed string resources; any other type shows the notice's own
	 * message.
	 */
	private String getNoticeMessage(NoticeData noticeData){
		if("version".equals(noticeData.getType())){
			return getResources().getString(R.string.notice_new_version_msg);
		}else if("wallpaper".equals(noticeData.getType())){
			return getResources().getString(R.string.notice_new_wallpaper_msg);
		}else if("widget".equals(noticeData.getType())){
			return getResources().getString(R.string.notice_new_widget_msg);
		}else if("minihome".equals(noticeData.getType())){
			return getResources().getString(R.string.notice_new_minihome_msg);
		}else{
			return noticeData.getMsg();
		}
	}

	private void logNoticeEvent(String noticeType){
		String eventType = null;
		if("version".equals(noticeType)){
			eventType = "notice_version";
		}else if("wallpaper".equals(noticeType)){
			eventType = "notice_wallpaper";
		}else if("widget".equals(noticeType)){
			eventType = "notice_widget";
		}else if("minihome".equals(noticeType)){
			eventType = "notice_minihome";
		}

		// Types outside the four known ones are not logged.
		if(TextUtils.isEmpty(eventType)){
			return;
		}

		GoodLockApplication app = (GoodLockApplication)((GoodLockActivity)context).getApplication();
		FirebaseAnalytics firebaseAnalytics = GoodLockApplication.getFirebaseAnalytics();
		Bundle param = new Bundle();
		param.putString("event_type", eventType);

		// Sent as event "notice" with event_type set to a value such as notice_widget.
		firebaseAnalytics.logEvent("notice", param);
	}

	/**
	 * Opens the store on the given tab; FLAG_ACTIVITY_SINGLE_TOP reuses an instance already at the
	 * top of the task, and where_from names the caller.
	 */
	public void startStoreActivity(int selectedIndex) {
		Intent storeIntent = new Intent(context, StoreActivity.class);
		storeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		storeIntent.putExtra("tab_index", selectedIndex);
		storeIntent.putExtra("where_from", "GoodLockActivity");
		startActivityChecked(context, storeIntent);
	}

	private void startDecorationActivity(int selectedIndex){
		Intent decorationIntent = new Intent(context, LockScreenDecorationActivity.class);
		decorationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		decorationIntent.putExtra("tab_index_for_decore", selectedIndex);
		startActivityChecked(context, decorationIntent);
	}

	// Logs the call through SafeDK, then starts the activity unless the intent is null
	public static void startActivityChecked(Context context, Intent intent){
		com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		if(intent == null){
			return;
		}

		context.startActivity(intent);
	}
}
