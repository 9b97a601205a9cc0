/*
 * Lets the user choose which bus routes passing one stop are saved. The intent supplies the region
 * type and stop id. Routes already saved for that stop are loaded from the database, and the route
 * list is then fetched from one of three bus APIs chosen by region. onResponse parses the reply,
 * marks saved routes as preselected and binds them to the adapter. For region 2 it also starts a
 * direction lookup per route, and the answers arrive through routeDirectionReceiver. Checkbox taps
 * record changes in selectedRoutes and deselectedRoutes, and Save writes both lists and then
 * navigates according to "where_from".
 */
package com.melralia.goodlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.net.NetworkConstants;
import com.melralia.goodlock.net.data.BusRouteSearchRequest;
import com.melralia.goodlock.store.WallpaperRandomProgressActivity;
import com.melralia.goodlock.util.BusUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.ListAdHeader;
import com.melralia.goodlock.view.ListEmptyHeaderView;
import com.melbetix.network.data.BaseRequestData;

import java.util.ArrayList;

public class BusRouteSelectActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener
{
	private static final String TAG = "BusRouteSelectActivity";

	private ListView routeList;
	private BusRouteAdapter adapter;
	private ListAdHeader adHeader;
	private View headerView;
	private TextView saveButton;

	/**
	 * -1 means the intent gave no region; loadIntentArgs then fails and the screen closes.
	 */
	private int regionType = -1;
	private String arsId;
	private String whereFrom;
	/**
	 * Only the region 3 query uses this page number.
	 */
	private int page = 1;

	/**
	 * The list from the server reply; the adapter wraps this same list object.
	 */
	private ArrayList<BusRouteSearchRequest.BusRoute> routes;
	/**
	 * Routes the user checked that were not preselected.
	 */
	private ArrayList<BusRouteSearchRequest.BusRoute> selectedRoutes;
	/**
	 * Preselected routes the user unchecked.
	 */
	private ArrayList<BusRouteSearchRequest.BusRoute> deselectedRoutes;
	/**
	 * Routes already stored for this stop, used only to mark preselection.
	 */
	private ArrayList<BusRouteSearchRequest.BusRoute> savedRoutes;

	private View createFooterView()
	{
		ListEmptyHeaderView emptyView = new ListEmptyHeaderView(this);

		// A 50dp blank footer below the last row.
		emptyView.setHeightEmptyView(Utils.getDipValue(this, 50));
		return emptyView;
	}

	private View createHeaderView()
	{
		headerView = LayoutInflater.from(this).inflate(R.layout.list_header_bus_route, null);
		adHeader = (ListAdHeader) headerView.findViewById(R.id.list_ad_header);
		// The ad stays hidden until showAdAfterCheckListCount finds routes; its padding is 0 until
		// the first ad loads, then 10dp top and 5dp bottom.
		adHeader.showAd(false);
		adHeader.setOnAdHeaderListener(new ListAdHeader.OnAdHeaderListener()
		{
			@Override
			public void onLoadedFirstAd()
			{
				adHeader.setPadding(0, Utils.getDipValue(getBaseContext(), 10),
						0, Utils.getDipValue(getBaseContext(), 5));
			}
		});

		adHeader.setPadding(0, Utils.getDipValue(getBaseContext(), 0),
				0, Utils.getDipValue(getBaseContext(), 0));
		return headerView;
	}

	private boolean loadIntentArgs()
	{
		regionType = getIntent().getIntExtra("station_region_type", -1);
		arsId = getIntent().getStringExtra("station_ars_id");
		whereFrom = getIntent().getStringExtra("where_from");

		Logger.d(TAG, "[Bus] Station region type: " + regionType + ", ars id: " + arsId);

		// A missing region or an empty stop id makes onCreate finish the screen.
		if(regionType == -1 || TextUtils.isEmpty(arsId))
			return false;

		selectedRoutes = new ArrayList<BusRouteSearchRequest.BusRoute>();
		deselectedRoutes = new ArrayList<BusRouteSearchRequest.BusRoute>();

		savedRoutes = DBMgr.getInstance().getDBConnector().getBusRouteDBConnector().getItems(null, arsId);
		return true;
	}

	private boolean isPreselected(BusRouteSearchRequest.BusRoute route)
	{
		// The match uses BusRoute.equals, so a route is preselected when an equal route is among
		// the saved ones.
		return !Utils.isEmpty(savedRoutes) && savedRoutes.indexOf(route) != -1;
	}

	/**
	 * Server request.
	 * @param regionType	selects the bus route API to query (1, 2 or 3)
	 * @param arsId
	 */
	private void requestBusRoutes(int regionType, String arsId)
	{
		String url = null;

		// Each case stores its URL as the server info for BusRouteSearchRequest and then sends
		// that request. Any other region type sends nothing, and the list stays empty.
		switch (regionType)
		{
			case 1:
				url = "http://ws.bus.go.kr/api/rest/stationinfo/getStationByUid?serviceKey=YOUR_SERVICE_KEY&arsId="
						+ arsId;

				new NetworkConstants.ServerConfig();
				GoodLockApplication.updateServerInfo(BusRouteSearchRequest.class.getCanonicalName(),
						0, url);
				requestDataFromOther(new BusRouteSearchRequest());
				break;

			case 2:
				url = "http://apis.data.go.kr/6410000/busstationservice/getBusStationViaRouteList?serviceKey=YOUR_SERVICE_KEY&stationId="
						+ arsId;

				new NetworkConstants.ServerConfig();
				GoodLockApplication.updateServerInfo(BusRouteSearchRequest.class.getCanonicalName(),
						0, url);
				requestDataFromOther(new BusRouteSearchRequest());
				break;

			case 3:
				// Region 3 asks for the current page with up to 500 rows.
				url = "http://apis.data.go.kr/6280000/busStationService/getBusStationViaRouteList?serviceKey=YOUR_SERVICE_KEY&pageNo="
						+ page + "&numOfRows=500&bstopId=" + arsId;

				new NetworkConstants.ServerConfig();
				GoodLockApplication.updateServerInfo(BusRouteSearchRequest.class.getCanonicalName(),
						0, url);
				requestDataFromOther(new BusRouteSearchRequest());
				break;
		}
	}

	private void bindAdapter()
	{
		adapter = new BusRouteAdapter(this, R.layout.list_item_bus_route, routes);
		routeList.setAdapter(adapter);
	}

	private void setSaveButtonEnabled(boolean enable)
	{
		// Tag 1 marks the button enabled and tag 0 disabled. The view is never disabled, so
		// onClick checks the tag.
		if (enable)
		{
			saveButton.setTextColor(Utils.getColor(this, R.color.knock_setting_txt_color));
			saveButton.setTag(1);
		}
		else
		{
			saveButton.setTextColor(Utils.getColor(this, R.color.txt_base_disable_color));
			saveButton.setTag(0);
		}
	}

	private void openStationManage()
	{
		Intent intent = new Intent(this, BusStationManageActivity.class);
		// Reuses an existing station screen on the back stack instead of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("select_bus_arsid", arsId);
		startActivity(intent);
	}

	private void openWallpaperSelect()
	{
		Intent intent = new Intent(this, WallpaperRandomProgressActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("where_from", getIntent().getStringExtra("where_from"));
		intent.putExtra("screen_type", WallpaperRandomProgressActivity.ScreenType.ApplyBusRoute);
		startActivityForResult(intent, 1076);
	}

	private void initListener()
	{
		findViewById(R.id.back_layout).setOnClickListener(this);
		saveButton.setOnClickListener(this);
		routeList.setOnScrollListener(this);
	}

	private void showAdAfterCheckListCount()
	{
		// The ad is shown only once at least one route has arrived.
		if(!Utils.isEmpty(routes) && routes.size() > 0 && adHeader != null)
		{
			adHeader.showAd();
		}
	}

	@Override
	protected void initView()
	{
		super.initView();

		((TextView) findViewById(R.id.title_txt)).setText(R.string.bus_station_route_select_txt);
		saveButton = (TextView) findViewById(R.id.title_right_btn_txt);
		saveButton.setText(R.string.save_txt);

		// Save starts disabled and turns on only after a checkbox change.
		setSaveButtonEnabled(false);

		routeList = (ListView) findViewById(R.id.list);
		routeList.addHeaderView(createHeaderView());
		routeList.addFooterView(createFooterView());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_route_select);

		// Views, listeners and the request are set up only after the intent arguments pass the
		// check.
		if(loadIntentArgs())
		{
			initView();
			initListener();
			requestBusRoutes(regionType, arsId);
		}
		else
		{
			Logger.e(TAG, "[Bus] initValue error");
			finish();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if(adHeader != null)
		{
			adHeader.onDestroy();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();


		if(adHeader != null)
		{
			adHeader.onResume();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		if(adHeader != null)
		{
			adHeader.onPause();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back_layout:
				finish();
				break;

			case R.id.title_right_btn_txt:
				// Taps are ignored while the tag is not 1, that is, while nothing has changed.
				if(!Integer.valueOf(1).equals(saveButton.getTag()))
					break;

				DBMgr.getInstance().getDBConnector().getBusRouteDBConnector().saveItems(selectedRoutes, deselectedRoutes);

				// Coming from GoodLockActivity opens the wallpaper picker and closes this screen.
				// Coming from WallpaperRandomProgressActivity opens station management and leaves
				// this screen open. Any other origin just closes it.
				if("GoodLockActivity".equals(whereFrom))
				{
					openWallpaperSelect();
					finish();
				}
				else if("WallpaperRandomProgressActivity".equals(whereFrom))
				{
					openStationManage();
				}
				else
				{
					finish();
				}
				break;
		}
	}

	@Override
	public <T> void onResponse(int seq, T response)
	{
		super.onResponse(seq, response);

		try
		{
			// Any failure, such as a response that is not a String or a reply without a result
			// code, is caught and printed, and the list is not bound.
			String strResponse = (String) response;
			BaseRequestData req = mRequestDatas.get(seq);

			if (req instanceof BusRouteSearchRequest)
			{
				BusRouteSearchRequest resData = BusUtils.createBusRouteSearchRequest(strResponse);

				// "0" is the success code. Any other code shows the reply's message in a dialog.
				if (resData.getResultCode().equals("0")) // 정상
				{
					routes = resData.getBusRouteList();

					// For region 2, the queried station id is copied into both the ars id and the
					// st id of every route, and each route's direction is asked of
					// BusRouteDirectionService (it arrives in routeDirectionReceiver).
					if(regionType == 2 && !Utils.isEmpty(routes))
					{
						for(BusRouteSearchRequest.BusRoute route : routes)
						{
							route.setArsId(arsId);
							route.setStId(arsId);
							// The stop id must be numeric here; if parsing throws, the outer catch
							// skips binding for the whole reply.
							BusUtils.startBusRouteDirectionService(this, Long.parseLong(arsId), route.getBusRouteId());
						}
					}

					if(!Utils.isEmpty(routes))
					{
						for(BusRouteSearchRequest.BusRoute route : routes)
						{
							// Each route's selected flag records only whether it was saved before,
							// not what the user checked.
							route.setSelected(isPreselected(route));
						}
					}

					// A new adapter is built for each reply, over the new routes list.
					bindAdapter();
					showAdAfterCheckListCount();
				}
				else
				{
					showDialog(resData.getResultMsg());
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		if(adHeader != null)
		{
			adHeader.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	// 방향 수신시 처리
	private BroadcastReceiver routeDirectionReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if("received_bus_route_direction_info".equals(intent.getAction()))
			{
				long routeId = intent.getLongExtra("bus_route_id", -1L);
				String routeDirection = intent.getStringExtra("bus_route_direction");

				Logger.d(TAG, "onReceived route direction 1: " + routeId);
				Logger.d(TAG, "onReceived route direction 2: " + routeDirection);

				// The lookup uses a route that carries only the id, so it finds an entry only if
				// BusRoute equality matches on that id.
				BusRouteSearchRequest.BusRoute route = new BusRouteSearchRequest.BusRoute();
				route.setBusRouteId(routeId);

				int idx = routes.indexOf(route);
				if(idx != -1)
				{
					route = routes.get(idx);

					if(route != null)
					{
						route.setDirection(routeDirection);

						if(adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	};

	@Override
	protected void registerReceiver()
	{
		super.registerReceiver();

		try
		{
			IntentFilter filter = new IntentFilter("received_bus_route_direction_info");
			// RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
			registerReceiver(routeDirectionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void unregisterReceiver()
	{
		super.unregisterReceiver();

		try
		{
			// Unregistering a receiver that was never registered throws, so the call is wrapped in
			// try.
			unregisterReceiver(routeDirectionReceiver);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	class BusRouteAdapter extends ArrayAdapter<BusRouteSearchRequest.BusRoute>
	{
		private LayoutInflater inflater;
		private Context context;

		public BusRouteAdapter(Context context, int textViewResourceId, ArrayList<BusRouteSearchRequest.BusRoute> objects)
		{
			super(context, textViewResourceId, objects);
			this.context = context;

			initInflater();
		}

		private void initInflater()
		{
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * An explicit check wins first, then an explicit uncheck, then the saved state. For
		 * example, a saved route that the user unchecked is in deselectedRoutes and shows
		 * unchecked.
		 */
		private boolean isChecked2(BusRouteSearchRequest.BusRoute route)
		{
			int checked = selectedRoutes.indexOf(route);
			int unchecked = deselectedRoutes.indexOf(route);
			boolean preselected = route.isSelected();

			if(checked != -1)
				return true;
			else if(unchecked != -1)
				return false;

			if(preselected)
				return true;

			return false;
		}

		public class ViewHolder
		{
			TextView routeNameText;
			TextView routeDirectionText;
			CheckBox checkBox;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			Logger.d(TAG, "getView() position: " + position);
			ViewHolder holder = null;
			final BusRouteSearchRequest.BusRoute route;

			// A new row inflates its views once and keeps them in a ViewHolder; a recycled row
			// reuses that holder.
			if(convertView == null)
			{
				convertView = inflater.inflate(R.layout.list_item_bus_route, parent, false);
				holder = new ViewHolder();
				holder.routeNameText = (TextView) convertView.findViewById(R.id.route_name_txt);
				holder.routeDirectionText = (TextView) convertView.findViewById(R.id.route_direction_txt);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			route = getItem(position);

			holder.routeNameText.setText(Utils.getString(route.getRtNm()));

			if(!TextUtils.isEmpty(route.getDirection()))
			{
				holder.routeDirectionText.setText(getString(R.string.bus_route_direction_txt, route.getDirection()));
			}
			else
			{
				// The text is cleared so that a recycled row does not keep another route's
				// direction.
				holder.routeDirectionText.setText("");
			}

			holder.checkBox.setChecked(isChecked2(route));
			// A new listener is set on each bind so that it refers to this row's current route.
			holder.checkBox.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					CheckBox checkBox = (CheckBox) v;
					// The lists hold only differences from the saved state. For example, when a
					// saved route is unchecked it goes into deselectedRoutes; checking it again
					// removes it and does not add it to selectedRoutes, so both lists can end up
					// empty.
					if (checkBox.isChecked())
					{
						deselectedRoutes.remove(route);

						if (!route.isSelected())
							selectedRoutes.add(route);
					}
					else
					{
						selectedRoutes.remove(route);

						if (route.isSelected())
							deselectedRoutes.add(route);
					}

					// Save is enabled only while at least one change is pending.
					setSaveButtonEnabled(selectedRoutes.size() > 0 || deselectedRoutes.size() > 0);
				}
			});

			return convertView;
		}
	}
}
