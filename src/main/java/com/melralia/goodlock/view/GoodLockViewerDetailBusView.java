/*
 * Shows the arrival board for one saved bus station inside a viewer panel: a station header, a
 * route list drawn by the inner adapter, and empty or error placeholders. Tapping refresh sends a
 * region-specific route request; on success onResponse stores the raw XML and the fetch time
 * through AppDataMgr, and onChanged(String, Object) redraws the list and the timestamp when those
 * preference keys change. Database callbacks keep the current station and its routes in step while
 * the view is visible, because setVisibility registers and unregisters those listeners. Callers
 * set the station with showViewer and call onResume, which runs work that the callbacks deferred
 * through flags.
 */
package com.melralia.goodlock.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melralia.goodlock.BusRouteSelectActivity;
import com.melralia.goodlock.BusStationDetailActivity;
import com.melralia.goodlock.BusStationManageActivity;
import com.melralia.goodlock.BusStationSearchActivity;
import com.melralia.goodlock.GoodLockApplication;
import com.melralia.goodlock.R;
import com.melralia.goodlock.adpater.BusStationSelectListAdapter;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.listener.OnRecyclerItemClickListener;
import com.melralia.goodlock.net.NetworkConstants;
import com.melralia.goodlock.net.data.BusRouteSearchRequest;
import com.melralia.goodlock.net.data.BusStationSearchRequest;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.BusUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.SharedpreferenceUtils;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melbetix.network.data.BaseRequestData;

import java.io.StringReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import org.xmlpull.v1.XmlPullParser;

/**
 * Acts as its own click, database and preference listener, so one instance is registered with each
 * source and must be removed from all of them when hidden or detached.
 */
public class GoodLockViewerDetailBusView extends BaseFrameLayout implements BaseDBConnector.OnDBChangeListener, View.OnClickListener, SharedpreferenceUtils.OnSharedChangeListener {

	/**
	 * Implemented by the host, which shows a dialog for the given tag;
	 * onCompleteInflateCustomDialog fills in the dialog whose tag is
	 * "bus_station_select_on_viewer".
	 */
	interface PopupListener {
		void showPopup(String tag);
	}

	private static final String TAG = "GoodLockViewerDetailBusView";

	private PopupListener			listener;

	/**
	 * Currently shown station; null means nothing is selected, and most methods return early or
	 * show the empty state in that case.
	 */
	private BusStationSearchRequest.BusStation	busStation;
	/**
	 * busRoutes are the station's saved routes and are the same list the adapter draws, so
	 * in-place edits only need notifyDataSetChanged; arrivalRoutes come from the last parsed XML
	 * and are matched to saved routes with equals.
	 */
	private ArrayList<BusRouteSearchRequest.BusRoute> busRoutes, arrivalRoutes;

	/**
	 * Last dialog passed to onCompleteInflateCustomDialog; dismissPopup closes it after a
	 * selection or a jump to the manage screen.
	 */
	private DialogFragment dialogFragment;

	private RecyclerView busRecyclerView;
	private LinearLayout contentLayout, busStationLayout, bottomLayout;
	private TextView stationNameText, lastUpdateTimeText;
	private FrameLayout refreshButtonLayout;
	private ImageView refreshImage;

	private LinearLayout emptyOrErrorLayout, dataEmptyLayout, networkErrorLayout;
	private TextView emptyText;
	private Button emptyAddButton, naverMapButton;

	/**
	 * Set when the shown station is deleted; onResume then picks a station from the database
	 * again.
	 */
	private boolean needsReload = false;
	/**
	 * Set when a station's route list goes from empty to non-empty, so that onResume fetches
	 * arrivals once.
	 */
	private boolean shouldRefreshRoutes = false;
	/**
	 * Set when a route change arrives for a station other than the one shown.
	 */
	private boolean hasOtherStationUpdate = false;

	/**
	 * Wall-clock start of the refresh spin, used to enforce the minimum spin time; -1 until the
	 * first start.
	 */
	private long refreshStartTime = -1;

	/**
	 * Orders routes by traTime1 ascending, with negative times (no arrival known) after all
	 * non-negative ones and equal to each other. Example: times 5, -1, 2 sort to 2, 5, -1;
	 * Collections.sort is stable, so several negatives keep their previous order.
	 */
	private Comparator<BusRouteSearchRequest.BusRoute> arrivalTimeComparator = new Comparator<BusRouteSearchRequest.BusRoute>() {

		@Override
		public int compare(BusRouteSearchRequest.BusRoute lhs, BusRouteSearchRequest.BusRoute rhs) {
			int result = 0;

			if (lhs.getTraTime1() >= 0 && rhs.getTraTime1() >= 0) {
				if (lhs.getTraTime1() < rhs.getTraTime1()) {
					result = -1;
				} else if (lhs.getTraTime1() > rhs.getTraTime1()) {
					result = 1;
				}
			} else if (lhs.getTraTime1() >= 0 && rhs.getTraTime1() < 0) {
				result = -1;
			} else if (lhs.getTraTime1() < 0 && rhs.getTraTime1() >= 0) {
				result = 1;
			} else {
				result = 0;
			}

			return result;
		}

	};

	public GoodLockViewerDetailBusView(Context context) {
		this(context, null);
	}

	/**
	 * Lists are created before views, and views before click listeners, because setClickListeners
	 * uses the views that initViews finds.
	 */
	public GoodLockViewerDetailBusView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initLists();
		initViews();
		setClickListeners();
	}

	/**
	 * The base class's loading hooks are mapped onto the refresh icon animation instead of a
	 * dialog.
	 */
	@Override
	protected void showLoadingDialog() {
		startRefreshAnimation();
	}

	@Override
	protected void hideLoadingDilaog() {
		stopRefreshAnimation();
	}

	/**
	 * Only acts when the refresh image's background is an AnimationDrawable; the button is
	 * disabled while spinning so the same request cannot be sent again.
	 */
	private void startRefreshAnimation() {
		AnimationDrawable anim = (AnimationDrawable) refreshImage.getBackground();
		if (anim != null) {
			refreshStartTime = Calendar.getInstance().getTimeInMillis();
			anim.start();

			refreshButtonLayout.setEnabled(false);
		}
	}

	/**
	 * Keeps the spin going for at least 480 ms so fast responses do not flash. Example: a response
	 * after 200 ms posts the stop 280 ms later; one after 600 ms stops at once. Either way the
	 * background is replaced with what BusUtils.getAnimationDrawable returns, and the button is
	 * enabled again.
	 */
	private void stopRefreshAnimation() {
		final AnimationDrawable anim = (AnimationDrawable) refreshImage.getBackground();
		if (anim != null) {
			
			final long endTime = Calendar.getInstance().getTimeInMillis();
			final long time = 16 * 30; // minimum animation duration (480 ms)
			final long loseTime = (endTime - refreshStartTime);
			
			if (loseTime < time) {
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						anim.stop();
						refreshImage.setBackground(BusUtils.getAnimationDrawable(anim));
						refreshButtonLayout.setEnabled(true);
					}
				}, time - loseTime);
			} else {
				anim.stop();
				refreshImage.setBackground(BusUtils.getAnimationDrawable(anim));
				refreshButtonLayout.setEnabled(true);
			}
		}
	}

	/**
	 * Counterpart of registerDbListeners; called when hidden and when detached.
	 */
	private void unregisterDbListeners() {
		DBMgr.getInstance().getDBConnector().getBusStationDBConnector().removeListener(this);
		DBMgr.getInstance().getDBConnector().getBusRouteDBConnector().removeListener(this);
	}

	private void unregisterPreferenceListener() {
		SharedpreferenceUtils.getInstance().removeListener(this);
	}

	/**
	 * With no station the previous name text is left unchanged.
	 */
	private void updateStationName() {
		if (busStation != null) {
			stationNameText.setText(busStation.getStNm());
		}
	}

	/**
	 * If the XML cannot be turned into a request, the previous arrivalRoutes are kept. Both lists
	 * go to BusUtils.setNextArriveTime before sorting, so the sort by traTime1 sees whatever that
	 * call writes into the saved routes.
	 */
	private void updateRoutesFromXml(final String xml) {
		BusRouteSearchRequest route = BusUtils.createBusRouteSearchRequest(xml);
		if (route != null) {
			arrivalRoutes = route.getBusRouteList();
		}

		BusUtils.setNextArriveTime(busRoutes, arrivalRoutes);
		Collections.sort(busRoutes, arrivalTimeComparator);

		refreshRouteList();
	}

	/**
	 * Zero or a negative time clears the label; callers store 0 when a station is reset. The
	 * pattern is chosen by locale and formatted with SimpleDateFormat's default locale, on two
	 * lines: time first, then date.
	 */
	private void updateLastUpdateTime(long time) {
		if (time <= 0) {
			lastUpdateTimeText.setText("");
		} else {
			String timePattern = "";
			if (Utils.isKorean(mContext)) {
				timePattern = "a hh시 mm분\n yyyy년 MM월 dd일";
			} else {
				timePattern = "HH:mm a\nMMM dd, yyyy";
			}

			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(time);

			DateFormat df = new SimpleDateFormat(timePattern);
			lastUpdateTimeText.setText(df.format(c.getTime()));
		}
	}

	/**
	 * The adapter is created on first use; after that the whole data set is redrawn, since routes
	 * may be resorted or replaced in bulk.
	 */
	private void refreshRouteList() {
		if (busRecyclerView.getAdapter() == null) {
			setBusRouteAdapter(busRoutes);
		} else {
			busRecyclerView.getAdapter().notifyDataSetChanged();
		}
	}

	/**
	 * Picks one of three states. Error shows only the network error block and leaves the header
	 * and refresh button as they were. With no routes the empty block is shown; its text and
	 * button depend on whether a station exists, and refresh is disabled and dimmed to 0.6 alpha
	 * because there is nothing to ask for. With routes the list, the timestamp and a fully enabled
	 * refresh button are shown.
	 */
	private void updateViewState(boolean isError) {
		if (isError) {
			busRecyclerView.setVisibility(View.GONE);

			emptyOrErrorLayout.setVisibility(View.VISIBLE);
			dataEmptyLayout.setVisibility(View.GONE);
			networkErrorLayout.setVisibility(View.VISIBLE);
		} else {
			if (Utils.isEmpty(busRoutes)) {
				contentLayout.setBackgroundColor(Utils.getColor(mContext, R.color.white));

				busRecyclerView.setVisibility(View.GONE);

				emptyOrErrorLayout.setVisibility(View.VISIBLE);
				dataEmptyLayout.setVisibility(View.VISIBLE);
				networkErrorLayout.setVisibility(View.GONE);

				if (busStation == null) {
					emptyText.setText(R.string.minihome_bus_station_empty_txt);
					emptyAddButton.setText(R.string.bus_station_add_title_txt);

					bottomLayout.setVisibility(View.GONE);

					// Overrides the white colour set above with a rounded-bottom background,
					// because the bottom bar is hidden in this case.
					contentLayout.setBackgroundResource(R.drawable.bottom_radius_bg_white);
				} else {
					emptyText.setText(R.string.minihome_bus_route_empty_txt);
					emptyAddButton.setText(R.string.minihome_bus_route_empty_btn_txt);

					bottomLayout.setVisibility(View.VISIBLE);
				}

				lastUpdateTimeText.setVisibility(View.INVISIBLE);
				refreshButtonLayout.setEnabled(false);
				refreshButtonLayout.setAlpha(0.6f);
			} else {
				contentLayout.setBackgroundColor(Utils.getColor(mContext, R.color.white));

				busRecyclerView.setVisibility(View.VISIBLE);
				emptyOrErrorLayout.setVisibility(View.GONE);

				lastUpdateTimeText.setVisibility(View.VISIBLE);
				refreshButtonLayout.setEnabled(true);
				refreshButtonLayout.setAlpha(1.0f);
			}
		}
	}

	/**
	 * Exceptions are printed and ignored, which also covers a call made before any dialog has been
	 * inflated.
	 */
	private void dismissPopup() {
		try {
			dialogFragment.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setClickListeners() {
		busStationLayout.setOnClickListener(this);
		refreshButtonLayout.setOnClickListener(this);
		emptyAddButton.setOnClickListener(this);
		naverMapButton.setOnClickListener(this);
	}

	private void initLists() {
		busRoutes = new ArrayList<>();
		arrivalRoutes = new ArrayList<>();
	}

	private void initViews() {
		// Inflates into this view itself, so the found children are descendants of this layout.
		View view = mInflater.inflate(R.layout.view_goodlock_viewer_detail_bus, this);
		busRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

		contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
		busStationLayout = (LinearLayout) view.findViewById(R.id.gvd_bus_station_layout);
		bottomLayout = (LinearLayout) view.findViewById(R.id.viewer_bus_bottom_layout);
		stationNameText = (TextView) view.findViewById(R.id.gvd_bus_station_name_txt);
		lastUpdateTimeText = (TextView) view.findViewById(R.id.gvd_bus_last_update_time_txt);
		refreshButtonLayout = (FrameLayout) view.findViewById(R.id.gvd_bus_refresh_btn_layout);
		refreshImage = (ImageView) view.findViewById(R.id.gvd_bus_refresh_img);

		emptyOrErrorLayout = (LinearLayout) view.findViewById(R.id.bus_empty_or_error_layout);
		dataEmptyLayout = (LinearLayout) view.findViewById(R.id.bus_data_empty_layout);
		networkErrorLayout = (LinearLayout) view.findViewById(R.id.bus_network_error_layout);

		emptyText = (TextView) view.findViewById(R.id.viewer_bus_empty_txt);
		emptyAddButton = (Button) view.findViewById(R.id.viewer_bus_empty_add_btn);
		naverMapButton = (Button) view.findViewById(R.id.naver_map_btn);

		LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
		busRecyclerView.setLayoutManager(manager);
		busRecyclerView.setHasFixedSize(true);
	}

	private void setBusRouteAdapter(ArrayList<BusRouteSearchRequest.BusRoute> routes) {
		BusRouteAdapter adapter = new BusRouteAdapter(routes);
		busRecyclerView.setAdapter(adapter);
	}

	private void registerDbListeners() {
		DBMgr.getInstance().getDBConnector().getBusStationDBConnector().addListener(this);
		DBMgr.getInstance().getDBConnector().getBusRouteDBConnector().addListener(this);
	}

	private void registerPreferenceListener() {
		SharedpreferenceUtils.getInstance().addListener(this);
	}

	/**
	 * Region type 1, 2 or 3 picks the arrival service and puts the station's arsId into its query;
	 * any other type sends nothing. The URL is registered with the application under
	 * BusRouteSearchRequest's canonical name before the request is sent, so the base request class
	 * goes to that address. mContext must be an Activity for the cast to getApplication.
	 */
	private void requestRouteInfo() {
		if (busStation == null) {
			return;
		}

		int regionType = busStation.getRegionType();
		String arsId = busStation.getArsId();

		String url = "";
		if (regionType == 1) {
			new NetworkConstants.ServerConfig();
			url = "http://ws.bus.go.kr/api/rest/stationinfo/getStationByUid?serviceKey=YOUR_SERVICE_KEY&arsId=" + arsId;
			((GoodLockApplication) ((Activity) mContext).getApplication()).updateServerInfo(BusRouteSearchRequest.class.getCanonicalName(), 0, url);

			BusRouteSearchRequest request = new BusRouteSearchRequest();
			requestDataFromOther(request);
		} else if (regionType == 2) {
			new NetworkConstants.ServerConfig();
			url = "http://apis.data.go.kr/6410000/busarrivalservice/getBusArrivalList?serviceKey=YOUR_SERVICE_KEY&stationId=" + arsId;
			((GoodLockApplication) ((Activity) mContext).getApplication()).updateServerInfo(BusRouteSearchRequest.class.getCanonicalName(), 0, url);

			BusRouteSearchRequest request = new BusRouteSearchRequest();
			requestDataFromOther(request);
		} else if (regionType == 3) {
			new NetworkConstants.ServerConfig();
			url = "http://apis.data.go.kr/6280000/busArrivalService/getAllRouteBusArrivalList?serviceKey=YOUR_SERVICE_KEY&pageNo=1&numOfRows=500&bstopId=" + arsId;
			((GoodLockApplication) ((Activity) mContext).getApplication()).updateServerInfo(BusRouteSearchRequest.class.getCanonicalName(), 0, url);

			BusRouteSearchRequest request = new BusRouteSearchRequest();
			requestDataFromOther(request);
		}
	}

	/**
	 * Needs a station because the route picker is given its region type and arsId.
	 */
	private void startRouteSelectActivity() {
		if (busStation == null) {
			return;
		}

		Intent intent = new Intent(mContext, BusRouteSelectActivity.class);
		intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP );

		intent.putExtra("station_region_type", busStation.getRegionType());
		intent.putExtra("station_ars_id", busStation.getArsId());

		startContextActivity(mContext,intent);
	}

	/**
	 * Opens the detail screen for any station from the popup, not only the selected one.
	 */
	private void startStationDetailActivity(BusStationSearchRequest.BusStation station) {
		Intent intent = new Intent(mContext, BusStationDetailActivity.class);
		intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP );

		intent.putExtra("where_from", "GoodLockActivity");
		intent.putExtra("station_region_type", station.getRegionType());
		intent.putExtra("bus_station", station);

		startContextActivity(mContext,intent);
	}

	private void startStationManageActivity() {
		Intent intent = new Intent(mContext, BusStationManageActivity.class);
		intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP );

		intent.putExtra("where_from", "GoodLockActivity");

		startContextActivity(mContext,intent);
	}

	private void startStationSearchActivity() {
		Intent intent = new Intent(mContext, BusStationSearchActivity.class);
		intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP );

		intent.putExtra("where_from", "GoodLockActivity");

		startContextActivity(mContext,intent);
	}

	/**
	 * List-only notifications carry nothing this view reacts to.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType type, long parentId, ArrayList<T> datas) {
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType type, ArrayList<T> datas) {
	}

	/**
	 * A station Add replaces the shown one only when none is shown or the add started from this
	 * viewer (see the manage click). The route list is cleared, rebound and shown empty, and the
	 * stored viewer XML and time are reset so arrivals of the old station are not shown. Deleting
	 * the shown station clears the same stored values and defers choosing another station to
	 * onResume. A deleted route of the shown station is removed by equals, and the empty state
	 * appears once none are left.
	 */
	@Override
	public void onChanged(final BaseDBConnector.NotifyType type, final BaseData data) {
		if (data instanceof BusStationSearchRequest.BusStation) {
			final BusStationSearchRequest.BusStation newBusStation = (BusStationSearchRequest.BusStation) data;

			if (type == BaseDBConnector.NotifyType.Add) {
				if (busStation != null && BusUtils.getBusStationAddType() != BusUtils.BusStationAddType.Viewer) {
					Logger.d(TAG, "[Bus] Don't added from Viewer");
					return;
				}

				busStation = newBusStation;
				if (!Utils.isEmpty(busRoutes)) {
					busRoutes.clear();
				}
				updateStationName();

				setBusRouteAdapter(busRoutes);
				updateViewState(false);

				AppDataMgr.getInstance().setRecentBusStationArsIdOnViewer(busStation.getArsId());
				AppDataMgr.getInstance().setRecentBusStationXmlOnViewer("");
				AppDataMgr.getInstance().setRecentBusStationTimeOnViewer(0);
			} else if (type == BaseDBConnector.NotifyType.Delete) {
				if (busStation != null && busStation.getArsId().equals(newBusStation.getArsId())) {
					AppDataMgr.getInstance().setRecentBusStationArsIdOnViewer("");
					AppDataMgr.getInstance().setRecentBusStationXmlOnViewer("");
					AppDataMgr.getInstance().setRecentBusStationTimeOnViewer(0);

					busStation = null;
					needsReload = true;
				}
			}
		} else if (data instanceof BusRouteSearchRequest.BusRoute) {
			final BusRouteSearchRequest.BusRoute route = (BusRouteSearchRequest.BusRoute) data;
			if (busStation == null) {
				return;
			}

			if (busStation.getArsId().equals(route.getArsId())) {
				
				if (type == BaseDBConnector.NotifyType.Delete) {
					busRoutes.remove(route);

					if (Utils.isEmpty(busRoutes)) {
						updateViewState(false);
					} else {
						refreshRouteList();
					}
				}
			}
		}
	}

	/**
	 * The first element of each list decides whether the change is about routes; a non-route first
	 * element in either non-empty list stops processing. When both lists are given, the delete
	 * list's route supplies the arsId that is checked.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType type, long parentId, ArrayList<T> insertList, ArrayList<T> deleteList) {

		BusRouteSearchRequest.BusRoute route = null;
		if (!Utils.isEmpty(insertList)) {
			Object t = insertList.get(0);
			if (t instanceof BusRouteSearchRequest.BusRoute) {
				route = (BusRouteSearchRequest.BusRoute) t;
			} else {
				return;
			}
		}

		if (!Utils.isEmpty(deleteList)) {
			Object t = deleteList.get(0);
			if (t instanceof BusRouteSearchRequest.BusRoute) {
				route = (BusRouteSearchRequest.BusRoute) t;
			} else {
				return;
			}
		}

		if (route != null) {
			if (busStation == null) {
				return;
			}

			if (busStation.getArsId().equals(route.getArsId())) {
				if (busRoutes == null) {
					busRoutes = new ArrayList<>();
				}

				// Inserts are applied before deletes. Example: an empty list gaining two routes
				// gives prevSize 0 and currentSize 2, which sets shouldRefreshRoutes.
				int prevSize = busRoutes.size();

				busRoutes.addAll((ArrayList) insertList);
				busRoutes.removeAll(deleteList);

				int currentSize = busRoutes.size();

				if (busRecyclerView.getAdapter() == null) {
					setBusRouteAdapter(busRoutes);
				} else {
					refreshRouteList();
				}
				updateViewState(false);

				if (prevSize == 0 && currentSize > 0) {
					// first routes were added: request arrival info on next resume
					shouldRefreshRoutes = true;
				}

			} else {
				// A change for another station makes that station the recent one for the viewer.
				AppDataMgr.getInstance().setRecentBusStationArsIdOnViewer(route.getArsId());
				hasOtherStationUpdate = true;
			}
		}
	}

	/**
	 * Reacts only to the two viewer keys that onResponse and the station callbacks write; the
	 * value is cast to String or Long to match the key.
	 */
	@Override
	public void onChanged(String key, Object value) {
		if ("recent_bus_station_xml_on_viewer".equals(key)) {
			String xml = (String) value;
			updateRoutesFromXml(xml);
		} else if ("recent_bus_station_time_on_viewer".equals(key)) {
			long time = (Long) value;
			updateLastUpdateTime(time);
		}
	}

	/**
	 * Also receives clicks from the popup's map and manage texts, which
	 * onCompleteInflateCustomDialog routes here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.gvd_bus_station_layout:
				Logger.d(TAG, "[Bus] gvd_bus_station_layout click~");
				if (listener != null) {
					listener.showPopup("bus_station_select_on_viewer");
				}
				break;
			case R.id.gvd_bus_refresh_btn_layout:
				Logger.d(TAG, "[Bus] gvd_bus_refresh_btn_layout click~");
				requestRouteInfo();
				break;
			case R.id.pop_naver_map_txt:
			case R.id.naver_map_btn:
				Logger.d(TAG, "naver_map_txt click~");
				// Builds a map app link from the station, with TmY as latitude and TmX as
				// longitude at zoom 16, passing this app's package name.
				Utils.startAppLink(mContext, "" + String.format("nmap://map?lat=%s&lng=%s&zoom=16&appname=%s", String.valueOf(busStation.getTmY()), String.valueOf(busStation.getTmX()), mContext.getPackageName()) );
				break;
			case R.id.viewer_bus_empty_add_btn:
				Logger.d(TAG, "[Bus] viewer_bus_empty_add_btn click~");
				if (busStation == null) {
					startStationSearchActivity();
				} else {
					startRouteSelectActivity();
				}
				break;
			case R.id.bus_station_manage_txt:
				Logger.d(TAG, "[Bus] bus_station_manage_txt click~");
				// Marking the add as coming from the viewer lets onChanged accept a station added
				// on the manage screen even while another station is shown.
				BusUtils.setBusStationAddType(BusUtils.BusStationAddType.Viewer);
				startStationManageActivity();
				dismissPopup();
				break;
			default:
				break;
		}
	}

	/**
	 * Only the station selection dialog is filled in. The saved stations are reordered so the
	 * shown one comes first, and it is marked as selected in the adapter.
	 */
	public void onCompleteInflateCustomDialog(View view, DialogFragment dialogFragment) {
		this.dialogFragment = dialogFragment;

		if ("bus_station_select_on_viewer".equals(dialogFragment.getTag())) {

			TextView naverMapText = (TextView) view.findViewById(R.id.pop_naver_map_txt);
			TextView manageTxt = (TextView) view.findViewById(R.id.bus_station_manage_txt);
			RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.bus_station_recycler_view);

			final ArrayList<BusStationSearchRequest.BusStation> busStations = DBMgr.getInstance().getDBConnector().getBusStationDBConnector().getItems();
			
			BusUtils.setSelectedDataTop(busStations, busStation);
			
			LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
			recyclerView.setLayoutManager(manager);
			recyclerView.setHasFixedSize(true);

			BusStationSelectListAdapter adapter = new BusStationSelectListAdapter(mContext, busStations);
			adapter.setSelectedData(busStation);
			adapter.setListener(new OnRecyclerItemClickListener() {

				// Switches to the tapped station and its saved routes, and only asks for arrivals
				// when it has routes. The finally block records the shown station's arsId even if
				// the switch threw.
				@Override
				public void onItemClick(int position) {
					try {
						busStation = busStations.get(position);

						busRoutes = busStation.getBusRouteList();
						updateStationName();
						setBusRouteAdapter(busRoutes);
						if (!Utils.isEmpty(busRoutes)) {
							requestRouteInfo();
						}

						updateViewState(false);

						dismissPopup();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {

						if (busStation != null) {
							AppDataMgr.getInstance().setRecentBusStationArsIdOnViewer(busStation.getArsId());
						}
					}

				}

				// A long press opens the station's detail screen without changing which station is
				// shown.
				@Override
				public void onItemLongClick(int position) {
					try {
						BusStationSearchRequest.BusStation station = busStations.get(position);
						startStationDetailActivity(station);

						dismissPopup();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {

						if (busStation != null) {
							AppDataMgr.getInstance().setRecentBusStationArsIdOnViewer(busStation.getArsId());
						}
					}
				}
			});


			naverMapText.setOnClickListener(this);
			manageTxt.setOnClickListener(this);
			recyclerView.setAdapter(adapter);
		}
	}

	/**
	 * Removing the listeners here stops callbacks from reaching a detached view even if
	 * setVisibility was never called with a hidden state.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		unregisterDbListeners();
		unregisterPreferenceListener();
	}

	/**
	 * Every request failure path shows the network error block.
	 */
	@Override
	public void onServerError(int requestTag, String errorMsg) {
		super.onServerError(requestTag, errorMsg);
		updateViewState(true);
	}

	@Override
	public void onResultError(int requestTag, String error) {
		super.onResultError(requestTag, error);
		updateViewState(true);
	}

	@Override
	public <T> void onErrorResponse(int requestTag, T responseString) {
		super.onErrorResponse(requestTag, responseString);
		updateViewState(true);
	}

	/**
	 * Only responses whose stored request, looked up by tag in mRequestDatas, is a
	 * BusRouteSearchRequest are handled. The pull parser stops at the end of the first header
	 * element and reads the result code and message from whichever tag names the three regional
	 * services use. Code "0" stores the XML and time for the viewer, and also under the general
	 * recent keys when the recent station is this one; other codes show the server message. Any
	 * exception shows the error state.
	 */
	@Override
	public <T> void onResponse(int requestTag, T responseString) {
		super.onResponse(requestTag, responseString);

		try {
			String responseXML = (String) responseString;
			BaseRequestData base = mRequestDatas.get(requestTag);

			if (base instanceof BusRouteSearchRequest) {

				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(new StringReader(responseXML));

				int parserEvent = parser.getEventType();
				String tag = "";

				boolean headerTag = false;

				BaseRequestData resultData = new BusRouteSearchRequest();

				// parse until the end of the result header
				while (true) {
					String msg = "Event type: " + parser.getEventType() + ", name: " + parser.getName() + ", text: " + parser.getText();
					Logger.d(TAG, "[Bus] " + msg);

					if (parserEvent == XmlPullParser.START_TAG) {
						tag = parser.getName();
					} else if (parserEvent == XmlPullParser.TEXT) {
						if ("headerCd".equals(tag) || "resultCode".equals(tag)) {
							(resultData).setResultCode(parser.getText());
						} else if ("headerMsg".equals(tag) || "resultMsg".equals(tag) || "resultMessage".equals(tag)) {
							(resultData).setResultMsg(parser.getText());
						}
					} else if (parserEvent == XmlPullParser.END_TAG) {
						if ("msgHeader".equals(parser.getName()) || "ServiceResult".equals(parser.getName()) || "response".equals(parser.getName()) ) {
							headerTag = true;
						}
					}

					if (headerTag) {
						break;
					} else {
						parserEvent = parser.next();
					}
				}
				
				if ((resultData).getResultCode().equals("0")) {
					final long timeMillis = Calendar.getInstance().getTimeInMillis();

					AppDataMgr.getInstance().setRecentBusStationXmlOnViewer(responseXML);
					AppDataMgr.getInstance().setRecentBusStationTimeOnViewer(timeMillis);

					String prevId = AppDataMgr.getInstance().getRecentBusStationArsId();
					if (!TextUtils.isEmpty(prevId) && prevId.equals(busStation.getArsId())) {
						AppDataMgr.getInstance().setRecentBusStationXml(responseXML);
						AppDataMgr.getInstance().setRecentBusStationTime(timeMillis);
					}

					updateViewState(false);
					// Places the toast below this view by offsetting it by the view's height plus
					// 162 dp.
					ToastMsgUtils.showCustomInTop(mContext, R.string.latest_info_update_msg, getHeight() + Utils.getDipValue(mContext, 162));
				} else {
					showDialog((resultData).getResultMsg());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			updateViewState(true);
		}
	}

	public void setListener(PopupListener listener) {
		this.listener = listener;
	}

	/**
	 * Binds a new adapter to the station's own route list, or to a new empty list when station is
	 * null, then replays the cached XML and time from AppDataMgr so the last arrivals show before
	 * any request. Only the first showing starts a network request.
	 */
	public void showViewer(BusStationSearchRequest.BusStation station, boolean isFirst) {
		busStation = station;
		if (busStation == null) {
			busRoutes = new ArrayList<>();
		} else {
			busRoutes = station.getBusRouteList();
		}

		setBusRouteAdapter(busRoutes);
		updateViewState(false);

		updateStationName();
		updateRoutesFromXml(AppDataMgr.getInstance().getRecentBusStationXmlOnViewer());
		updateLastUpdateTime(AppDataMgr.getInstance().getRecentBusStationTimeOnViewer());

		if (isFirst) {
			requestRouteInfo();
		}
	}

	public void hideViewer() {

	}

	/**
	 * Listener registration follows visibility, so a hidden viewer gets no database or preference
	 * callbacks.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);

		if (visibility == View.VISIBLE) {
			registerDbListeners();
			registerPreferenceListener();
		} else {
			unregisterDbListeners();
			unregisterPreferenceListener();
		}
	}

	/**
	 * The pending arrival request runs before the reload. On reload the current station is kept if
	 * set, otherwise the first saved station is taken and recorded; with no saved stations the
	 * view falls back to the empty state.
	 */
	public void onResume() {
		if (shouldRefreshRoutes) {
			requestRouteInfo();
			shouldRefreshRoutes = false;
		}

		if (needsReload) {

			ArrayList<BusStationSearchRequest.BusStation> busStations = DBMgr.getInstance().getDBConnector().getBusStationDBConnector().getItems();
			if (!Utils.isEmpty(busStations)) {

				if (busStation == null) {
					busStation = busStations.get(0);
					AppDataMgr.getInstance().setRecentBusStationArsIdOnViewer(busStation.getArsId());
				}

				busRoutes = busStation.getBusRouteList();
				setBusRouteAdapter(busRoutes);

				updateStationName();
				updateRoutesFromXml(AppDataMgr.getInstance().getRecentBusStationXmlOnViewer());
				updateLastUpdateTime(AppDataMgr.getInstance().getRecentBusStationTimeOnViewer());
			} else {
				busStation = null;
				busRoutes = new ArrayList<>();
			}

			updateViewState(false);

			needsReload = false;
		}
	}

	/**
	 * Draws each saved route with the arrival data found for it in arrivalRoutes. It reads
	 * busStation and arrivalRoutes from the outer view at bind time, so changes to them show after
	 * the next redraw.
	 */
	class BusRouteAdapter extends RecyclerView.Adapter<BusRouteAdapter.BusRouteViewHolder> {
		
		private ArrayList<BusRouteSearchRequest.BusRoute> routes;
		
		BusRouteAdapter(ArrayList<BusRouteSearchRequest.BusRoute> busRoutes) {
			routes = busRoutes;
		}
		
		/**
		 * Returns -1 with no station, which matches none of the three formats in onBindViewHolder.
		 */
		private int getRegionType() {
			if (busStation != null) {
				return busStation.getRegionType();
			}
			return -1;
		}
		
		/**
		 * Relies on BusRoute.equals to pair a saved route with its parsed arrival entry; null
		 * means the route has no arrival data.
		 */
		private BusRouteSearchRequest.BusRoute findArrivalRoute(BusRouteSearchRequest.BusRoute route) {
			if (Utils.isEmpty(arrivalRoutes)) {
				return null;
			}
			
			int index = arrivalRoutes.indexOf(route);
			if (index != -1) {
				return arrivalRoutes.get(index);
			}
			
			return null;
		}

		@Override
		public int getItemCount() {
			if (routes != null) {
				return routes.size();
			}
			
			return 0;
		}

		@Override
		public void onBindViewHolder(@NonNull BusRouteViewHolder holder, int position) {
			BusRouteSearchRequest.BusRoute busRoute = routes.get(position);

			// Reset on every bind because a recycled holder may still have these hidden from a type
			// 1 or type 3 row.
			holder.arrival1Text.setVisibility(View.VISIBLE);
			holder.arrival2Text.setVisibility(View.VISIBLE);
			holder.routeNameText.setText(busRoute.getRtNm());
			
			if (!TextUtils.isEmpty(busRoute.getDirection())) {
				holder.directionText.setText(mContext.getString(R.string.bus_route_direction_txt, busRoute.getDirection()));
			} else {
				holder.directionText.setText("");
			}
			
			// Region 1 shows the service's own messages and hides an empty one; region 2 formats
			// two arrivals in minutes; region 3 formats one arrival in seconds and hides the
			// second. Routes without arrival data show "-" twice.
			BusRouteSearchRequest.BusRoute arrivalRoute = findArrivalRoute(busRoute);
			if (arrivalRoute != null ) {
				int type = getRegionType();
				if (1 == type) {
					if (TextUtils.isEmpty(arrivalRoute.getArrMsg1())) {
						holder.arrival1Text.setVisibility(View.GONE);
					} else {
						holder.arrival1Text.setVisibility(View.VISIBLE);
						holder.arrival1Text.setText(arrivalRoute.getArrMsg1());
					}

					if (TextUtils.isEmpty(arrivalRoute.getArrMsg2())) {
						holder.arrival2Text.setVisibility(View.GONE);
					} else {
						holder.arrival2Text.setVisibility(View.VISIBLE);
						holder.arrival2Text.setText(arrivalRoute.getArrMsg2());
					}
				} else if (2 == type) {
					holder.arrival1Text.setText(BusUtils.getRemainMinuteStr(arrivalRoute.isLast(), arrivalRoute.getTraTime1(), arrivalRoute.getRestStopCount1()));
					holder.arrival2Text.setText(BusUtils.getRemainMinuteStr(arrivalRoute.isLast(), arrivalRoute.getTraTime2(), arrivalRoute.getRestStopCount2()));
				} else if (3 == type) {
					holder.arrival1Text.setText(BusUtils.getRemainSecondStr(arrivalRoute.isLast(), arrivalRoute.getTraTime1(), arrivalRoute.getRestStopCount1()));
					holder.arrival2Text.setVisibility(View.GONE);
				}
			} else {
				holder.arrival1Text.setText("-");
				holder.arrival2Text.setText("-");
			}

			// The divider is hidden only under the last row of a list with two or more rows; a
			// single row keeps it.
			if (getItemCount() > 1 &&  position == (getItemCount() - 1)) {
				holder.divider.setVisibility(View.GONE);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
			}
		}

		@NonNull
		@Override
		public BusRouteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.list_item_bus_route_viewer, parent, false);
			return new BusRouteViewHolder(view);
		}

		class BusRouteViewHolder extends RecyclerView.ViewHolder {
			
			TextView routeNameText, arrival1Text, arrival2Text, directionText;
			View divider;

			public BusRouteViewHolder(View view) {
				super(view);
				
				routeNameText = (TextView) view.findViewById(R.id.route_name_txt);
				directionText = (TextView) view.findViewById(R.id.route_direction_txt);
				arrival1Text = (TextView) view.findViewById(R.id.arr_1_info_txt);
				arrival2Text = (TextView) view.findViewById(R.id.arr_2_info_txt);
				divider = view.findViewById(R.id.divider);
			}
		}
	}

	/**
	 * Writes a log line and then starts the activity with the given context; a null intent is
	 * ignored.
	 */
	public static void startContextActivity(Context context, Intent intent) {
		com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		context.startActivity(intent);
	}
}
