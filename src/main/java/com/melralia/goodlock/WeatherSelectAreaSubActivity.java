/*
 * Lets the user pick an air-quality measuring station, either near the device's location or
 * matching search keywords passed in the launching intent, and saves the choice. onCreate reads
 * the intent in initValue, builds the list and sends one request in initView, and wires the
 * listeners. onResponse or onErrorResponse then rebuilds the adapter from the shared stations
 * list. A tap on a row's select button stores the station in the local database, opens the weather
 * screen and closes this one.
 */
package com.melralia.goodlock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melralia.goodlock.data.MeasureStationData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.net.NetworkConstants;
import com.melralia.goodlock.net.data.MeasureStationListRequest;
import com.melralia.goodlock.net.data.SearchMeasureStationRequest;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.PermissionUtil;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.ListAdHeader;
import com.melralia.goodlock.view.ListEmptyHeaderView;
import com.melbetix.network.data.BaseRequestData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles its own back-button clicks and list scroll events so it can pass scrolling on to the ad
 * header.
 */
public class WeatherSelectAreaSubActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener {
	private static final String TAG = WeatherSelectAreaSubActivity.class
			.getSimpleName();

	// UI 변수
	// View> 타이틀 바
	private LinearLayout backLayout;
	private TextView titleText;

	// List> 리스트 뷰
	private ListView listView;
	private View headerView;

	/**
	 * Set in initValue only when the keywords extra is exactly ["gps"]; it chooses between the
	 * location request and the keyword search, and picks the empty-view text.
	 */
	private boolean isGpsSearch = false; // GPS 검색여부
	/**
	 * -1 marks "no location yet"; requestNearStations refuses to send while either coordinate
	 * still holds it.
	 */
	private double latitude = -1;
	private double longitude = -1;

	private String stationName;
	/**
	 * Joined with commas by joinKeywords to build the search query.
	 */
	private String[] keywords;

	private StationAdapter adapter;
	/**
	 * Replaced with a new list on every response before parsing, so setupAdapter always binds a
	 * fresh adapter to the latest result.
	 */
	private ArrayList<MeasureStationData> stations;

	protected boolean mIsMore = false;

	protected boolean mIsEnableAd = false;

	protected boolean mIsCompleteFirstLoadAd = false;
	private ListAdHeader adHeader;

	// 위치 정보를 받을 리스너
	private final LocationListener locationListener = new LocationListener() {
		// Only overwrites the coordinate fields; a later fix does not send a new station request,
		// because requestNearStations has already run once from initView.
		@Override
		public void onLocationChanged(Location location) {
			// 전달 매개변수 location 으로 위치 정보 확인 가능
			String provider = location.getProvider();
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			double altitude = location.getAltitude();

			Logger.d(TAG, "GpsLocationListener 위치정보 : " + provider
					+ "\n위도 : " + latitude + "\n경도 : " + longitude
					+ "\n고도  : " + altitude);
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status,
				Bundle extras) {
		}
	};

	/**
	 * Binds station rows and saves the chosen station when its select button is tapped.
	 */
	class StationAdapter extends ArrayAdapter<MeasureStationData> {

		public class ViewHolder {
			TextView nameText;
			TextView descriptionText;
			Button selectButton;

		}

		// 아답터에서 사용할 Inflater
		private LayoutInflater inflater;
		// 아답터에서 사용할 Activity 컨텍스트
		private Context context;

		public StationAdapter(Context context, int textViewResourceId,
				ArrayList<MeasureStationData> objects) {
			super(context, textViewResourceId, objects);
			this.context = context;
			initInflater();
		}

		private void initInflater() {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Reuses recycled rows through the ViewHolder kept in the view tag, so findViewById runs
		 * only when a row is first inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Logger.d(TAG, "getView() position: " + position);

			View view = convertView;
			ViewHolder holder;

			if (view == null) {
				view = inflater.inflate(R.layout.list_item_station, parent,
						false);

				holder = new ViewHolder();
				holder.nameText = (TextView) view.findViewById(R.id.name_txt);
				holder.descriptionText = (TextView) view
						.findViewById(R.id.description_txt);
				holder.selectButton = (Button) view
						.findViewById(R.id.select_btn);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			final MeasureStationData measureStationData = getItem(position);
			String name = measureStationData.getStationNm();
			holder.nameText.setText(name);

			String description = measureStationData.getAddr();
			holder.descriptionText.setText(description);

			// A new listener is set on every bind, so a recycled button always acts on the item
			// now at this position.
			holder.selectButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Logger.d(TAG, "Selected item~ "
							+ measureStationData.getStationNm());

					// Stops before any database write or navigation when there is no network.
					if (Utils.isEnableNetwork(context) == false) {
						showDialog(getString(R.string.network_alert_msg));

						return;
					}

					// Looks the station up by name; a new station is inserted with the current
					// time as its registration time, while a known one only has its stored row's
					// time refreshed.
					MeasureStationData measureStationData2 = DBMgr
							.getInstance().getDBConnector()
							.getMeasureStationDBConnector()
							.getItem(measureStationData.getStationNm());
					if (measureStationData2 == null) {
						measureStationData.setRegTime(Calendar.getInstance()
								.getTimeInMillis());
						DBMgr.getInstance().getDBConnector()
								.getMeasureStationDBConnector()
								.addItem(measureStationData);
					} else {
						measureStationData2.setRegTime(Calendar.getInstance()
								.getTimeInMillis());
						DBMgr.getInstance().getDBConnector()
								.getMeasureStationDBConnector()
								.updateItem(measureStationData2);
					}

					ToastMsgUtils.showCustom(context,
							R.string.weather_changed_area_msg);
					// The list item, not the stored row, is what the next screen receives.
					startWeatherInfoActivity(measureStationData);
					finish();
				}
			});

			return view;
		}
	}

	/**
	 * Adds 120dp of blank space below the last row.
	 */
	private View createEmptyFooter() {
		ListEmptyHeaderView footerView = new ListEmptyHeaderView(this);
		footerView.setHeightEmptyView(Utils.getDipValue(this, 120));
		return footerView;
	}

	/**
	 * The ad header starts hidden with zero padding, so an empty or not-yet-loaded list shows no
	 * gap.
	 */
	private View createHeaderView() {
		// 리스트 헤더뷰
		LayoutInflater inflater = LayoutInflater.from(this);
		headerView = inflater.inflate(R.layout.list_header_measure_station,
				null);

		adHeader = (ListAdHeader) headerView.findViewById(R.id.list_ad_header);
		adHeader.showAd(false);
		adHeader.setOnAdHeaderListener(new ListAdHeader.OnAdHeaderListener() {
			@Override
			public void onLoadedFirstAd() {
				// Once the first ad has loaded, the header gets 10dp above and 35dp below.
				adHeader.setPadding(0, Utils.getDipValue(getBaseContext(), 10),
						0, Utils.getDipValue(getBaseContext(), 35));
			}
		});
		adHeader.setPadding(0, Utils.getDipValue(getBaseContext(), 0), 0,
				Utils.getDipValue(getBaseContext(), 0));

		return headerView;
	}

	/**
	 * Reuses the layout's own empty_layout and changes only its content: GPS mode shows the icon
	 * and both texts, keyword mode shows one "no data" line.
	 */
	private View createEmptyView() {
		LinearLayout emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);

		ImageView imageView = (ImageView) emptyLayout
				.findViewById(R.id.empty_icon_img);
		TextView emptyTxt1 = (TextView) emptyLayout
				.findViewById(R.id.empty_txt_1);
		TextView emptyTxt2 = (TextView) emptyLayout
				.findViewById(R.id.empty_txt_2);

		if (isGpsSearch) {
			imageView.setVisibility(View.VISIBLE);
			emptyTxt1.setVisibility(View.VISIBLE);
			emptyTxt2.setVisibility(View.VISIBLE);

			emptyTxt1.setText(R.string.weather_select_area_empty1_with_gps);
		} else {
			imageView.setVisibility(View.GONE);
			emptyTxt1.setVisibility(View.VISIBLE);
			emptyTxt2.setVisibility(View.GONE);

			emptyTxt1.setText(R.string.no_data_txt);
		}

		return emptyLayout;
	}

	/**
	 * Fills latitude and longitude from a cached fix, then registers locationListener with both
	 * the GPS and network providers for updates at most every 60000 ms and 10 m; onDestroy removes
	 * that listener.
	 */
	@SuppressLint("MissingPermission")
	private void requestLocation() {
		// 위치 관리자 객체를 구합니다.
		LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);

		// 권한 체크.
		if (PermissionUtil.isGrantedLocation(this) == false) {
			// Without location permission the coordinates stay at -1, so the next
			// requestNearStations shows the invalid-location toast.
			return;
		}

		Location location = manager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		if (location != null) {
			String provider = location.getProvider();
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			double altitude = location.getAltitude();

			if (AppDataMgr.getInstance().isDebug()) {
				Logger.d(TAG, "최근 위치정보 : " + provider + "\n위도 : "
						+ latitude + "\n경도 : " + longitude + "\n고도  : "
						+ altitude);
			}
		} else {
			// With no cached GPS fix, the enabled providers' cached fixes are compared and the one
			// with the smallest accuracy radius wins; if every provider returns null, the
			// coordinates are left unchanged.
			List<String> providers = manager.getProviders(true);
			Logger.d(TAG, "providers : " + providers);

			// 가장 정확도가 높은 최근 위치를 사용
			Location bestLocation = null;
			for (String provider : providers) {
				Location l = manager.getLastKnownLocation(provider);
				if (l == null) {
					continue;
				}
				if (bestLocation == null
						|| l.getAccuracy() < bestLocation.getAccuracy()) {
					bestLocation = l;
				}
			}

			if (bestLocation != null) {
				latitude = bestLocation.getLatitude();
				longitude = bestLocation.getLongitude();
			}
		}

		// GPS를 이용한 위치 요청
		manager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				// GPS PROVIDER 또는 NETWORK_PROVIDER
				60000, // 통지사이의 최소 시간간격 (miliSecond)
				10, // 통지사이의 최소 변경거리 (m)
				locationListener);

		// 네트워크를 이용한 위치요청
		manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000,
				10, locationListener);
	}

	/**
	 * Produces comma-separated keywords with no trailing comma, for example {"seoul", "gangnam"}
	 * gives "seoul,gangnam"; a null or empty array gives an empty string.
	 */
	private String joinKeywords() {
		String joinKeywords = "";
		int currentIndex = 0;
		if (Utils.isEmpty(keywords) == false) {
			int endArrayIndex = keywords.length - 1;
			for (String str : keywords) {
				joinKeywords += str;
				if (currentIndex < endArrayIndex) {
					joinKeywords += ",";
				}

				currentIndex++;
			}
		}

		return joinKeywords;
	}

	/**
	 * Relies on requestLocation having just run, since only the cached fix is available at this
	 * point.
	 */
	private void requestNearStations() {
		if (latitude == -1 || longitude == -1) {
			Logger.e(TAG, "Invalid arg.");
			ToastMsgUtils.showCustom(this, R.string.invalid_latitude_longitude_msg);
			return;
		}

		NetworkConstants.ServerConfig serverInfo = new NetworkConstants.ServerConfig();
		GoodLockApplication app = (GoodLockApplication) getApplication();

		// 검색 URL 변경.
		app.updateServerInfo(
				MeasureStationListRequest.class.getCanonicalName(), 0,
				serverInfo.NEAR_MEASURE_STATION_LIST_URL + "?longitude="
						+ longitude + "&latitude=" + latitude);

		// The URL for this request type was swapped on the application just above, so the request
		// is built after that change.
		MeasureStationListRequest request = new MeasureStationListRequest();
		requestDataFromOther(request);
	}

	/**
	 * Points the search request type at the search URL with the joined keywords as searchAddr,
	 * then sends it.
	 */
	private void searchStations() {
		NetworkConstants.ServerConfig serverInfo = new NetworkConstants.ServerConfig();
		GoodLockApplication app = (GoodLockApplication) getApplication();

		// 검색 URL 변경.
		app.updateServerInfo(
				SearchMeasureStationRequest.class.getCanonicalName(), 0,
				serverInfo.SEARCH_MEASURE_STATION_LIST_URL + "?searchAddr="
						+ joinKeywords());

		SearchMeasureStationRequest request = new SearchMeasureStationRequest();
		requestDataFromOther(request);
	}

	/**
	 * Builds a new adapter over the current stations list each time, and attaches the empty view
	 * first so an empty result shows the prepared message.
	 */
	private void setupAdapter() {
		adapter = new StationAdapter(this, R.layout.list_item_station, stations);
		listView.setEmptyView(createEmptyView());
		listView.setAdapter(adapter);
	}

	private void updateTitle() {
		titleText.setText(stationName);
	}

	private void initListener() {
		backLayout.setOnClickListener(this);

		listView.setOnScrollListener(this);
	}

	/**
	 * Keyword mode is used for any keywords extra other than the single value "gps", including a
	 * missing one.
	 */
	private void initValue() {
		stations = new ArrayList<MeasureStationData>();

		Intent intent = getIntent();
		stationName = intent.getStringExtra("station_name");

		keywords = intent.getStringArrayExtra("keywords");
		if (Utils.isEmpty(keywords) == false) {
			if (keywords.length == 1) {
				if ("gps".equals(keywords[0])) {
					isGpsSearch = true;
				}
			}
		}
	}

	/**
	 * The ad is shown only when at least one station was loaded.
	 */
	private void showAdAfterCheckListCount() {
		if (Utils.isEmpty(stations) == false && stations.size() > 0) {
			if (adHeader != null) {
				adHeader.showAd();
			}
		}
	}

	/**
	 * A launch from the lock screen goes to GoodLockActivity with a move_activity code of 3, and
	 * any other launch goes to WeatherInfoActivity; CLEAR_TOP with SINGLE_TOP lets an existing
	 * instance receive the station instead of a new one being stacked.
	 */
	private void startWeatherInfoActivity(MeasureStationData data) {
		boolean isFromLockscreen = getIntent().getBooleanExtra("is_from_lockscreen", false);
		if (isFromLockscreen) {
			Intent intent = new Intent(this, GoodLockActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("move_activity", 3);
			intent.putExtra("selected_measure_station_data", data);
			startActivitySafely(WeatherSelectAreaSubActivity.this, intent);
		} else {
			Intent intent = new Intent(this, WeatherInfoActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("selected_measure_station_data", data);
			startActivitySafely(WeatherSelectAreaSubActivity.this, intent);
		}
	}
	
	/**
	 * Header and footer are added before any adapter is set, so they are part of every list that
	 * setupAdapter binds later.
	 */
	@Override
	protected void initView() {
		super.initView();

		backLayout = (LinearLayout) findViewById(R.id.back_layout);
		titleText = (TextView) findViewById(R.id.title_txt);

		listView = (ListView) findViewById(R.id.list_view);
		listView.addHeaderView(createHeaderView());
		listView.addFooterView(createEmptyFooter());

		updateTitle();

		// 서버로 전송.
		if (isGpsSearch) {
			requestLocation();
			requestNearStations();
		} else {
			// Keyword mode attaches the empty view before the search goes out; GPS mode gets it
			// only in setupAdapter.
			listView.setEmptyView(createEmptyView());
			searchStations();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_layout:
			finish();
			break;
		}
	}

	/**
	 * initValue has to run before initView, because initView reads isGpsSearch, stationName and
	 * keywords.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weather_select_area_sub);

		initValue();
		initView();
		initListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.d(TAG, "onDestroy()");

		// Removes updates whether or not requestLocation registered the listener.
		LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
		manager.removeUpdates(locationListener);

		if (adHeader != null) {
			adHeader.onDestroy();
		}
	}

	/**
	 * On a failed request the list is still bound, so the user sees the empty view rather than a
	 * blank screen.
	 */
	@Override
	public <T> void onErrorResponse(int requestCode, T error) {
		super.onErrorResponse(requestCode, error);
		setupAdapter();
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (adHeader != null) {
			adHeader.onPause();
		}
	}

	/**
	 * Finds which request a response belongs to through mRequestDatas, keyed by requestCode, and
	 * parses the same data.stationList structure for both request types.
	 */
	@Override
	public <T> void onResponse(int requestCode, T response) {
		super.onResponse(requestCode, response);
		Logger.d(TAG, "onResponse() " + requestCode);

		try {
			// The response is expected to be a JSON string; a cast or parse failure falls to the
			// catch block below.
			String responseStr = (String) response;
			JSONObject responseJObj = new JSONObject(responseStr);
			BaseRequestData requestData = mRequestDatas.get(requestCode);

			if (requestData instanceof MeasureStationListRequest) {
				stations = new ArrayList<MeasureStationData>();

				String responseCode = Utils.getStringFromJson(responseJObj,
						"ResultCode");

				// 정상적으로 데이터 수신되었다면?
				if ("22".equals(responseCode) == false) {
					// A ResultCode of "22" skips parsing and leaves the empty list; any other code
					// is parsed.
					JSONObject dataJson = (JSONObject) responseJObj.get("data");
					JSONArray stationListJArray = (JSONArray) dataJson
							.get("stationList");

					int arrayCount = stationListJArray.length();

					if (arrayCount > 0) {
						for (int arrayIndex = 0; arrayIndex < arrayCount; arrayIndex++) {
							JSONObject dataJObj = (JSONObject) stationListJArray
									.get(arrayIndex);

							String stationNm = Utils.getStringFromJson(
									dataJObj, "stationNm");
							String addr = Utils.getStringFromJson(dataJObj,
									"addr");
							String posX = Utils.getStringFromJson(dataJObj,
									"posX");
							String posY = Utils.getStringFromJson(dataJObj,
									"posY");

							MeasureStationData model = new MeasureStationData();
							model.setStationNm(stationNm);
							model.setPosX(posX);
							model.setPosY(posY);
							model.setAddr(addr);

							stations.add(model);
						}
					} else {
						Logger.e(TAG, "Data error.");
					}
				}
				
				// Binds the list even when nothing was parsed, so the empty view appears.
				setupAdapter();
				showAdAfterCheckListCount();
			} else if (requestData instanceof SearchMeasureStationRequest) {
				// Search results are parsed without a ResultCode check.
				stations = new ArrayList<MeasureStationData>();

				JSONObject dataJson = (JSONObject) responseJObj.get("data");
				JSONArray stationListJArray = (JSONArray) dataJson
						.get("stationList");

				int arrayCount = stationListJArray.length();
				Logger.d(TAG, "Station list length: " + arrayCount);

				if (arrayCount > 0) {
					for (int arrayIndex = 0; arrayIndex < arrayCount; arrayIndex++) {
						JSONObject dataJObj = (JSONObject) stationListJArray
								.get(arrayIndex);

						String stationNm = Utils.getStringFromJson(dataJObj,
								"stationNm");
						String addr = Utils.getStringFromJson(dataJObj,
								"addr");
						String posX = Utils.getStringFromJson(dataJObj, "posX");
						String posY = Utils.getStringFromJson(dataJObj, "posY");

						MeasureStationData model = new MeasureStationData();
						model.setStationNm(stationNm);
						model.setAddr(addr);
						model.setPosX(posX);
						model.setPosY(posY);

						stations.add(model);
						// Sorting inside the loop leaves the list in MeasureStationData's natural
						// order after the last item.
						Collections.sort(stations);
					}
				} else {
					Logger.e(TAG, "Station data not exist.");
				}
				
				setupAdapter();
				showAdAfterCheckListCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any parsing error still binds whatever stations holds, which may be empty or partly
			// filled.
			setupAdapter();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (adHeader != null) {
			adHeader.onResume();
		}
	}

	/**
	 * Forwards scroll positions so the ad header can track its own visibility.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (adHeader != null) {
			adHeader.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}


	/**
	 * Logs a fixed trace line, returns without starting anything when the intent is null, and
	 * otherwise starts the activity from the given context.
	 */
	public static void startActivitySafely(Context context, Intent intent) {
		com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) return;
		context.startActivity(intent);
	}
}
