/*
 * Shows a list of bus stations passed in by intent next to a Naver map, and lets the user register
 * one of them. onCreate checks the intent extras, builds the views, then creates or reuses the map
 * fragment; its onMapReady callback places a marker on the first station. Tapping a list row moves
 * the highlight and the marker to that station. Tapping the marker saves the station through DBMgr
 * unless its ArsId is already stored, then opens the screen named by the "where_from" extra. The
 * adapter and the marker code share busStations and naverMap, which stays null until the map is
 * ready.
 */
package com.melralia.goodlock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.naver.maps.geometry.LatLng;
import com.naver.maps.map.CameraAnimation;
import com.naver.maps.map.CameraPosition;
import com.naver.maps.map.CameraUpdate;
import com.naver.maps.map.MapFragment;
import com.naver.maps.map.NaverMap;
import com.naver.maps.map.NaverMapOptions;
import com.naver.maps.map.OnMapReadyCallback;
import com.naver.maps.map.overlay.Marker;
import com.naver.maps.map.overlay.Overlay;
import com.naver.maps.map.overlay.OverlayImage;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.net.data.BusStationSearchRequest;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;

import java.util.ArrayList;

public class BusStationSelectActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback {

	private static final String TAG = "BusStationSelectActivity";

	/**
	 * -1 means no region was supplied, and loadIntentData rejects that value.
	 */
	private int regionType = -1;                    // 지역 구분값
	private ArrayList<BusStationSearchRequest.BusStation> busStations;
	private RecyclerView recyclerView;

	private NaverMap naverMap;
	/**
	 * Only one station marker is on the map at a time; showStationMarker detaches the previous one
	 * before creating its replacement.
	 */
	private Marker selectedMarker;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_bus_station_select);

		// Order matters here. initView must run before showStationList because it assigns
		// recyclerView, and it reads busStations.size(), which loadIntentData has already checked
		// to be non-empty.
		if (loadIntentData()) {
			initView();
			initListener();

			highlightDescription();

			initMap();

			showStationList(busStations);
		} else {
			// A missing region type or an absent or empty station list closes the screen without
			// showing anything.
			finish();
		}

	}

	private boolean loadIntentData() {
		regionType = getIntent().getIntExtra("station_region_type", -1);
		busStations = (ArrayList<BusStationSearchRequest.BusStation>) getIntent().getSerializableExtra("bus_station_list");

        Logger.d(TAG, "[Bus] Station region type: " + regionType);

		// Succeeds only when both extras are usable. For example, region type 2 with one station
		// passes, while any list with region -1 fails.
		return regionType != -1 && !Utils.isEmpty(busStations);
	}

	private void initMap() {
		FragmentManager fm = getSupportFragmentManager();

		// An existing fragment, such as one restored by the fragment manager, is reused as it is,
		// so the camera options below apply only to a newly created fragment.
		MapFragment mapFragment = (MapFragment) fm.findFragmentById(R.id.map);
		if (mapFragment == null) {
			double[] coordinates = getStationCoordinates();
			LatLng latLng = new LatLng(coordinates[0], coordinates[1]);

			// The camera starts centred on the first station at zoom 16, and only the transit
			// layer group is enabled.
			NaverMapOptions options = new NaverMapOptions()
					.camera(new CameraPosition(latLng, 16))
					.mapType(NaverMap.MapType.Basic)                                    // map tyep 설정
					.enabledLayerGroups(NaverMap.LAYER_GROUP_TRANSIT)            // 대중교통만 표시
					.symbolScale(1.0f);                                                    // 기호스케일

			mapFragment = MapFragment.newInstance(options);
			fm.beginTransaction().add(R.id.map, mapFragment).commit();
		}

		// onMapReady arrives asynchronously; until then naverMap is null and marker requests are
		// ignored.
		mapFragment.getMapAsync(this);
	}

	private double[] getStationCoordinates() {
		// Falls back to (0, 0) when there are no stations, a case onCreate already prevents.
		double[] coordinates = {0, 0};

		// 1. 중심좌표가 API 응답 중 가장 먼저 오는 정류소 위치
		if (!Utils.isEmpty(busStations)) {
			BusStationSearchRequest.BusStation station = busStations.get(0);

			// TmY is used as latitude and TmX as longitude, the same mapping that
			// showStationMarker uses.
			coordinates[0] = station.getTmY();
			coordinates[1] = station.getTmX();
		}

		return coordinates;
	}

	private void showStationList(ArrayList<BusStationSearchRequest.BusStation> busStations) {
		BusStationAdapter adapter = new BusStationAdapter(busStations);
		recyclerView.setAdapter(adapter);
	}

	/**
	 * 정류장 목록 어댑터
	 */
	class BusStationAdapter extends RecyclerView.Adapter<BusStationAdapter.StationViewHolder> implements View.OnClickListener {

		private ArrayList<BusStationSearchRequest.BusStation> stations;
		/**
		 * Starts at 0 so that the highlighted row matches the marker onMapReady places on the
		 * first station.
		 */
		private int selectedPosition = 0;

		class StationViewHolder extends RecyclerView.ViewHolder{

			ImageView markerImage;
			TextView nameText;
			TextView stationIdText;

			public StationViewHolder(View v) {
				super(v);

				this.markerImage = v.findViewById(R.id.marker_img);
				this.nameText = v.findViewById(R.id.name_txt);
				this.stationIdText = v.findViewById(R.id.station_id_txt);
			}
		}

		BusStationAdapter(ArrayList<BusStationSearchRequest.BusStation> stations) {
			this.stations = stations;
		}

		@Override
		public int getItemCount() {
			if(this.stations != null){
				return this.stations.size();
			}else {
				return 0;
			}

		}

		@Override
		public void onBindViewHolder(@NonNull StationViewHolder holder, int position) {
			final BusStationSearchRequest.BusStation station = stations.get(position);

			holder.nameText.setText(station.getStNm());
			holder.stationIdText.setText("/ " + station.getArsId());

			// The adapter position is stored as the row tag so the shared click listener can tell
			// which row was tapped.
			holder.itemView.setTag(position);
			holder.itemView.setOnClickListener(this);

			// Every bind sets the icon and both colours, because recycled holders still carry the
			// styling of the row they last showed.
			if (position == this.selectedPosition) {
				holder.markerImage.setImageResource(R.drawable.bus_icon_4_on);
				holder.nameText.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.bus_select_color));
				holder.stationIdText.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.bus_select_color));
			} else {
				holder.markerImage.setImageResource(R.drawable.bus_icon_4_off);
				holder.nameText.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.empty_txt_color));
				holder.stationIdText.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.empty_txt_color));
			}
		}


		@NonNull
		@Override
		public StationViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.list_item_bus_station_select, viewGroup, false);

			return new StationViewHolder(v);
		}

		@Override
		public void onClick(View v) {
			// For example, tapping the third row sets selectedPosition to 2; notifyDataSetChanged
			// then rebinds all rows, so the old row loses its highlight and the new one gains it.
			selectedPosition = (Integer) v.getTag();
            Logger.d(TAG, "[Bus]Selected station: " + selectedPosition);

			// 선택한 항목 표시
			notifyDataSetChanged();

			// 지도 표시
			showStationMarker(stations.get(selectedPosition));
		}
	}

	private void showStationMarker(final BusStationSearchRequest.BusStation station) {
		// Rows tapped before onMapReady still move the list highlight but draw no marker.
		if (this.naverMap == null) {
			return;
		}

		if (selectedMarker != null) {
			selectedMarker.setMap(null);
		}

		selectedMarker = new Marker();
		// Utils.isKorean chooses between the Korean and English icon variants.
		selectedMarker.setIcon(OverlayImage.fromResource(Utils.isKorean(this) ? R.drawable.bus_icon_5_ko : R.drawable.bus_icon_5_en));
		selectedMarker.setPosition(new LatLng(station.getTmY(), station.getTmX()));
		selectedMarker.setWidth((int) getResources().getDimension(R.dimen.map_marker_on_width));
		selectedMarker.setHeight((int) getResources().getDimension(R.dimen.map_marker_on_height));
		selectedMarker.setMap(naverMap);

		LatLng markerLatLng = selectedMarker.getPosition();

		// Scrolls to the marker with an easing animation without changing the zoom level.
		CameraUpdate cameraUpdate = CameraUpdate.scrollTo(new LatLng(markerLatLng.latitude, markerLatLng.longitude));
		cameraUpdate.animate(CameraAnimation.Easing);
		naverMap.moveCamera(cameraUpdate);

		// The listener captures this station, so each marker registers only the station it was
		// created for.
		selectedMarker.setOnClickListener(new Overlay.OnClickListener() {
			@Override
			public boolean onClick(@NonNull Overlay overlay) {
				// 등록 가능 여부 확인
				boolean alreadyRegistered = DBMgr.getInstance().getDBConnector().getBusStationDBConnector().getItem(station.getArsId()) != null;

				if (alreadyRegistered) {
					showDialog(getString(R.string.bus_station_already_register_msg));
				} else {
					// If addItem returns false, nothing further happens: no toast and no
					// navigation.
					if (DBMgr.getInstance().getDBConnector().getBusStationDBConnector().addItem(station)) {
						ToastMsgUtils.showCustom(getBaseContext(), R.string.bus_station_register_msg);

						String whereFrom = getIntent().getStringExtra("where_from");

						// An unknown or absent origin falls through to the detail screen, which is
						// the only target that also receives the region type.
						if ("GoodLockActivity".equals(whereFrom)) {
							startGoodLockActivity(station);
						} else if ("BusStationManageActivity".equals(whereFrom)) {
							startManageActivity(station);
						} else {
							startDetailActivity(station);
						}
					}
				}

				// Returning true consumes the tap so it does not pass through to the map.
				return true;
			}
		});
	}

	private void startDetailActivity(BusStationSearchRequest.BusStation station) {
		Intent intent = new Intent(this, BusStationDetailActivity.class);
		// CLEAR_TOP with SINGLE_TOP returns to an existing instance of the target in the back
		// stack and removes the activities above it, delivering the intent to that instance
		// instead of creating a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		intent.putExtra("station_region_type", regionType);
		intent.putExtra("bus_station", station);

		startActivity(intent);
	}

	private void startManageActivity(BusStationSearchRequest.BusStation station) {
		Intent intent = new Intent(this, BusStationManageActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		intent.putExtra("bus_station", station);

		startActivity(intent);
	}

	private void startGoodLockActivity(BusStationSearchRequest.BusStation station) {
		Intent intent = new Intent(this, GoodLockActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		intent.putExtra("bus_station", station);

		startActivity(intent);
	}

	private void highlightDescription() {
		TextView descriptionTxt = findViewById(R.id.same_bus_station_description_txt);
		String orgContent = descriptionTxt.getText().toString();

		SpannableStringBuilder ssbContent = new SpannableStringBuilder(orgContent);
		// Colours the text from a fixed, locale-dependent character offset through to the end of
		// the description.
		int spanStart = 0, spanEnd = orgContent.length();
		if (Utils.isKorean(this)) {
			spanStart = 10;
		} else {
			spanStart = 39;
		}

		ssbContent.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.info_red_color)), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		descriptionTxt.setText(ssbContent);
	}

	@Override
	protected void initView() {
		super.initView();

		TextView titleTxt = findViewById(R.id.title_txt);
		titleTxt.setText(R.string.bus_station_select_title_txt);

		TextView sameStationTxt = findViewById(R.id.same_bus_station_txt);
		// The station count is formatted into the string resource.
		sameStationTxt.setText(getString(R.string.bus_station_select_content_1_txt, busStations.size()));

		recyclerView = findViewById(R.id.recycler_view);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
	}

	private void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.back_layout:
				finish();
                break;
		}
	}

	@Override
	public void onMapReady(@NonNull NaverMap naverMap) {
		this.naverMap = naverMap;

		// Places the initial marker on the first station, which matches the adapter's default
		// selectedPosition of 0.
		if (!Utils.isEmpty(busStations)) {
			showStationMarker(busStations.get(0));
		}

	}
}
