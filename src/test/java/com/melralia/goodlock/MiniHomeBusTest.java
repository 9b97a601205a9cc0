/*
 * Exercises the bus page of the lock-screen drawer end to end, with StubServer started once for
 * the class and a fresh database before each test. The first test follows one station from search
 * through a region change, keeping it, and selecting a route. In that test the direction lookups
 * are run by hand in BusRouteDirectionService, then come an arrivals refresh, station management,
 * the detail screen and reordering. The second test covers a name shared by two stations, chosen
 * through markers on the map. row forces measure and layout so a RecyclerView creates the view
 * holders the tests click.
 */
package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.fragment.minihome.MiniHomeBusFragment;
import com.melralia.goodlock.net.data.BusRouteSearchRequest;
import com.melralia.goodlock.net.data.BusStationSearchRequest;
import com.melralia.goodlock.service.BusRouteDirectionService;
import com.melralia.goodlock.stubserver.StubServer;
import com.naver.maps.map.MapFragment;
import com.naver.maps.map.NaverMap;
import com.naver.maps.map.overlay.Marker;
import com.woxthebox.draglistview.DragListView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The bus page of the quick-hub drawer (Korean only), on the replacement server's bus APIs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko")
public class MiniHomeBusTest {

    /**
     * The server runs for every test of the class and is stopped in stopServer.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.getInstance().start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.getInstance().stop();
    }

    @Before
    public void freshDatabase() {
        // Each test starts with empty station and route tables, which the get(0) and size checks
        // below rely on.
        TestSupport.freshDatabase();
    }

    /**
     * Searches stations first in the default region and again after switching region, then keeps
     * one and adds a route to it. It then refreshes arrivals and manages the kept stations: add,
     * detail and reorder.
     */
    @Test
    public void busPageSearchesStationsInTheRegionsAndKeepsOne() {
        GoodLockActivity lock = TestSupport.launchToLockScreen();
        MiniHomeBusFragment page = MiniHomeTest.openPage(lock, MiniHomeBusFragment.class);
        page.getView().findViewById(R.id.empty_add_btn_layout).performClick();
        BusStationSearchActivity search = TestSupport.openNext(lock);
        RecyclerView stations = search.findViewById(R.id.recycler_view);

        ((EditText) search.findViewById(R.id.bus_station_search_et_txt)).setText("역");
        search.findViewById(R.id.bus_station_search_btn).performClick();
        // Search results arrive asynchronously, and the adapter is set when they do.
        TestSupport.waitFor(() -> stations.getAdapter() != null);
        assertEquals(2, stations.getAdapter().getItemCount()); // 서울역버스환승센터, 사당역

        search.findViewById(R.id.bus_station_region_layout).performClick();
        ShadowLooper.idleMainLooper();
        // The region picker is a dialog fragment, looked up by its tag after idling the looper.
        DialogFragment regions = (DialogFragment) search.getSupportFragmentManager().findFragmentByTag("bus_station_region_select");
        regions.getDialog().findViewById(R.id.bus_station_region_2).performClick();
        ((EditText) search.findViewById(R.id.bus_station_search_et_txt)).setText("수원");
        // The current adapter is kept so the wait below can tell when a new result set has
        // replaced it.
        RecyclerView.Adapter<?> seoul = stations.getAdapter();
        search.findViewById(R.id.bus_station_search_btn).performClick();
        TestSupport.waitFor(() -> stations.getAdapter() != seoul);
        assertEquals(2, stations.getAdapter().getItemCount()); // 수원역, 수원시청

        // Tapping this row stores the station and starts the lock activity again, which the next
        // lines check.
        row(stations, 0).performClick();
        BusStationSearchRequest.BusStation kept = DBMgr.getInstance().getDBConnector().getBusStationDBConnector().getItems().get(0);
        // The stored station's ars id comes from the server data for the newly chosen region.
        assertEquals("203000101", kept.getArsId());
        Intent back = shadowOf(search).getNextStartedActivity();
        assertEquals(GoodLockActivity.class.getName(), back.getComponent().getClassName());
        TextView name = page.getView().findViewById(R.id.bus_station_name_txt);
        assertEquals(kept.getStNm(), name.getText().toString());

        page.getView().findViewById(R.id.bus_route_empty_add_btn).performClick();
        BusRouteSelectActivity select = TestSupport.openNext(lock);
        ListView routes = select.findViewById(R.id.list);
        // The count is part of the wait, so the check runs only once every route row has loaded.
        TestSupport.waitFor(() -> routes.getAdapter() != null && routes.getAdapter().getCount() == 4); // header, 7770, 13-5, footer
        Application app = RuntimeEnvironment.getApplication();
        int asked = 0; // each route's direction comes from BusRouteDirectionService
        // Every started service is drained from the shadow application. Only direction requests
        // are run, each by building the service with the same intent and a rising start id,
        // because Robolectric does not run started services on its own.
        for (Intent ask = shadowOf(app).getNextStartedService(); ask != null; ask = shadowOf(app).getNextStartedService()) {
            if (BusRouteDirectionService.class.getName().equals(ask.getComponent().getClassName())) {
                Robolectric.buildService(BusRouteDirectionService.class, ask).create().startCommand(0, ++asked);
            }
        }
        // One direction request per route, two in all.
        assertEquals(2, asked);
        BusRouteSearchRequest.BusRoute first = (BusRouteSearchRequest.BusRoute) routes.getAdapter().getItem(1);
        // The direction is filled in later, on the route object the adapter holds, once the
        // service has answered.
        TestSupport.waitFor(() -> first.getDirection() != null && !first.getDirection().isEmpty());

        // Builds the view for position 1, the first route after the header, and taps its checkbox.
        routes.getAdapter().getView(1, null, routes).findViewById(R.id.check_box).performClick();
        select.findViewById(R.id.title_right_btn_txt).performClick();
        // Only the one checked route is stored for the kept station.
        assertEquals(1, DBMgr.getInstance().getDBConnector().getBusRouteDBConnector().getItems(null, kept.getArsId()).size());

        page.getView().findViewById(R.id.refresh_layout).performClick(); // arrivals of the kept route
        RecyclerView arrivals = page.getView().findViewById(R.id.bus_route_recycler_view);
        // Waits for at least one arrival row and then checks for exactly one, matching the single
        // kept route.
        TestSupport.waitFor(() -> arrivals.getAdapter() != null && arrivals.getAdapter().getItemCount() > 0);
        View arrival = row(arrivals, 0);
        assertEquals(1, arrivals.getAdapter().getItemCount());
        assertEquals(first.getRtNm(), ((TextView) arrival.findViewById(R.id.route_name_txt)).getText().toString());

        page.getView().findViewById(R.id.station_manage_txt).performClick();
        BusStationManageActivity manage = TestSupport.openNext(lock);
        TextView info = manage.findViewById(R.id.bus_station_info_txt); // its "_자세히보기" is a link
        // The info text must carry exactly one clickable span.
        assertEquals(1, ((Spanned) info.getText()).getSpans(0, info.length(), ClickableSpan.class).length);
        // The add entry in the manage screen's more menu opens a fresh station search.
        manageMenu(manage).findViewById(R.id.dm_bus_station_add_layout).performClick();
        BusStationSearchActivity more = TestSupport.openNext(manage);
        RecyclerView found = more.findViewById(R.id.recycler_view);
        ((EditText) more.findViewById(R.id.bus_station_search_et_txt)).setText("숭례문");
        more.findViewById(R.id.bus_station_search_btn).performClick();
        TestSupport.waitFor(() -> found.getAdapter() != null);
        row(found, 0).performClick();
        // A second station is now stored, which gives the reorder below two rows to swap.
        assertEquals(2, DBMgr.getInstance().getDBConnector().getBusStationDBConnector().getItems().size());

        RecyclerView keptStations = manage.findViewById(R.id.recycler_view);
        // Row 0 of the manage list is the first stored station, the one kept earlier.
        row(keptStations, 0).performClick();
        BusStationDetailActivity detail = TestSupport.openNext(manage);
        assertEquals(kept.getArsId(), ((BusStationSearchRequest.BusStation) detail.getIntent().getParcelableExtra("bus_station")).getArsId());
        RecyclerView detailRoutes = detail.findViewById(R.id.recycler_view); // the kept route with its arrivals
        TestSupport.waitFor(() -> detailRoutes.getAdapter() != null);
        assertEquals(1, detailRoutes.getAdapter().getItemCount());

        manageMenu(manage).findViewById(R.id.dm_bus_station_edit_layout).performClick();
        BusStationListEditActivity edit = TestSupport.openNext(manage);
        DragListView order = edit.findViewById(R.id.list);
        TestSupport.waitFor(() -> order.getAdapter() != null); // the list loads on a background thread
        String firstId = DBMgr.getInstance().getDBConnector().getBusStationDBConnector().getItems().get(0).getArsId();
        // Drags row 0 to position 1. The stored order must follow, putting the former first
        // station at index 1.
        MiniHomeTest.drag(order, 0, 1);
        assertEquals(firstId, DBMgr.getInstance().getDBConnector().getBusStationDBConnector().getItems().get(1).getArsId());
    }

    /**
     * A name matching two stations shows as one search result. The select screen shows one marker
     * at a time, and tapping that marker stores the station.
     */
    @Test
    public void sameNameStationsArePickedOnTheMap() {
        GoodLockActivity lock = TestSupport.launchToLockScreen();
        MiniHomeBusFragment page = MiniHomeTest.openPage(lock, MiniHomeBusFragment.class);
        page.getView().findViewById(R.id.empty_add_btn_layout).performClick();
        BusStationSearchActivity search = TestSupport.openNext(lock);
        RecyclerView stations = search.findViewById(R.id.recycler_view);
        ((EditText) search.findViewById(R.id.bus_station_search_et_txt)).setText("광화문");
        search.findViewById(R.id.bus_station_search_btn).performClick();
        TestSupport.waitFor(() -> stations.getAdapter() != null);
        assertEquals(1, stations.getAdapter().getItemCount()); // both sides of the road under one name

        row(stations, 0).performClick();
        BusStationSelectActivity select = TestSupport.openNext(search);
        RecyclerView sides = select.findViewById(R.id.recycler_view);
        assertEquals(2, sides.getAdapter().getItemCount());
        NaverMap[] map = new NaverMap[1];
        ((MapFragment) select.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        ShadowLooper.idleMainLooper();
        assertEquals(1, map[0].getOverlays().size()); // the first side's marker
        // Latitudes are compared within 1e-6 degrees.
        assertEquals(37.571712, ((Marker) map[0].getOverlays().get(0)).getPosition().latitude, 1e-6);

        // Tapping the second side replaces the marker instead of adding a second one.
        row(sides, 1).performClick();
        assertEquals(1, map[0].getOverlays().size());
        Marker other = (Marker) map[0].getOverlays().get(0);
        assertEquals(37.571201, other.getPosition().latitude, 1e-6);
        // Calls the marker's click listener directly, as a tap on it would.
        other.getOnClickListener().onClick(other);
        BusStationSearchRequest.BusStation kept = DBMgr.getInstance().getDBConnector().getBusStationDBConnector().getItems().get(0);
        assertEquals("01015", kept.getArsId());
        assertEquals(GoodLockActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens the more menu and returns the dialog's decor view, so callers can find its entries by
     * id.
     */
    private static View manageMenu(BusStationManageActivity manage) {
        manage.findViewById(R.id.title_more_btn).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment menu = (DialogFragment) manage.getSupportFragmentManager().findFragmentByTag("bus_station_manage_more");
        return menu.getDialog().getWindow().getDecorView();
    }

    /**
     * A RecyclerView creates view holders only during layout, so the list is measured at a fixed
     * 1080×1920 and laid out. findViewHolderForAdapterPosition returns null for a position that
     * was not laid out, so the position must fit in that area.
     */
    static View row(RecyclerView list, int position) {
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
