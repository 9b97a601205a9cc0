/*
 * Robolectric tests that drive the weather feature from the lock screen against a local stub
 * server, started once for the class and queried directly by the first test to get expected
 * values. Each test starts from launchToLockScreen, follows every started screen with openNext,
 * and polls with waitFor because server replies and background work finish on other threads. The
 * first test picks a station by region, checks the weather screen's temperature, grades and
 * forecast lists against the server's own answers, forces a refresh and then checks the lock
 * screen summary. The other two pick the first nearby station from a simulated GPS fix; one checks
 * the stored station and air data, the other checks that job 1000 is scheduled only once the
 * stored view time is five hours old, and that running it stores weather again.
 */
package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melralia.goodlock.data.MeasureStationData;
import com.melralia.goodlock.service.WeatherJobService;
import com.melralia.goodlock.stubserver.StubServer;
import com.melralia.goodlock.util.AppDataMgr;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;

/** Weather: choose an area from the lock screen, the weather screen from the local server, the summary. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    /**
     * Once per class, so both the app's requests and the direct get calls below reach the same
     * server through getBaseUrl.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.getInstance().start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.getInstance().stop();
    }

    @Test
    public void areaByRegionThenWeatherScreenAndLockScreenSummary() throws Exception {
        // Set before the launch, since the summary view clicked next and checked at the end
        // belongs to the lock screen built here.
        AppDataMgr.getInstance().setShowWeatherOnSloganArea(true);
        GoodLockActivity lock = TestSupport.launchToLockScreen();
        lock.findViewById(R.id.weather_summary_view).performClick();
        WeatherSelectAreaActivity select = TestSupport.openNext(lock);

        GridView regions = select.findViewById(R.id.grid_view);
        // Clicks position 0 with a null view and id 0; the description check below confirms which
        // region the station list belongs to.
        regions.performItemClick(null, 0, 0);   // Seoul
        WeatherSelectAreaSubActivity sub = TestSupport.openNext(select);
        ListView stations = sub.findViewById(R.id.list_view);
        // The count includes header views, so more than two means server rows have arrived; rows
        // start at getHeaderViewsCount().
        TestSupport.waitFor(() -> stations.getAdapter() != null && stations.getAdapter().getCount() > 2);
        int first = stations.getHeaderViewsCount();
        // The row is built straight from the adapter, so the ListView needs no layout for its text
        // and button to be read.
        View row = stations.getAdapter().getView(first, null, stations);
        String station = ((TextView) row.findViewById(R.id.name_txt)).getText().toString();
        // Kept for its coordinates, which the grib query below uses to ask the server for the same
        // point.
        MeasureStationData point = (MeasureStationData) stations.getAdapter().getItem(first);
        assertTrue(((TextView) row.findViewById(R.id.description_txt)).getText().toString().startsWith("서울"));
        // Robolectric does not open the started screen, so its intent is read back from the
        // shadow.
        row.findViewById(R.id.select_btn).performClick();

        Intent back = shadowOf(sub).getNextStartedActivity();
        assertEquals(3, back.getIntExtra("move_activity", -1));
        // onNewIntent is protected, so it is called by reflection to hand the reply to the running
        // lock screen, which then starts the weather screen.
        ReflectionHelpers.callInstanceMethod(lock, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, back));
        WeatherInfoActivity weather = TestSupport.openNext(lock);
        RecyclerView tenDays = weather.findViewById(R.id.middle_forecast_list);
        // Polls until the ten-day list has rows and the total grade text is filled, so the checks
        // below see loaded data.
        TestSupport.waitFor(() -> tenDays.getAdapter() != null && tenDays.getAdapter().getItemCount() > 0
                && ((TextView) weather.findViewById(R.id.total_grade_txt)).length() > 0);

        // the temperature and grades the server gives for this hour, rounded as the screen does
        String temp = String.valueOf(Math.round(JsonParser.parseString(get(StubServer.getInstance().getBaseUrl() + "/forecast/grib?longitude="
                + point.getPosY() + "&latitude=" + point.getPosX())).getAsJsonObject().getAsJsonObject("data")
                .getAsJsonObject("grib").get("t1h").getAsDouble()));
        assertEquals(temp, ((TextView) weather.findViewById(R.id.cur_temp_txt)).getText().toString());
        // Station names are Korean, so the name is URL-encoded as UTF-8 for the query string.
        JsonObject measure = JsonParser.parseString(get(StubServer.getInstance().getBaseUrl() + "/dust/measure/last?stationNm="
                + URLEncoder.encode(station, "UTF-8"))).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("measure");
        // Both grades go through gradeText, so a server grade of 2 must show as not_bad_txt.
        assertEquals(gradeText(measure.get("pm10Grade").getAsInt()), ((TextView) weather.findViewById(R.id.dust_10_grade_txt)).getText().toString());
        assertEquals(gradeText(measure.get("khaiGrade").getAsInt()), ((TextView) weather.findViewById(R.id.total_grade_txt)).getText().toString());
        assertEquals(10, ((RecyclerView) weather.findViewById(R.id.middle_forecast_list)).getAdapter().getItemCount());
        assertTrue(((RecyclerView) weather.findViewById(R.id.time_forecast_list)).getAdapter().getItemCount() > 0);

        // Pull to refresh asks the server again.
        AppDataMgr.getInstance().setRecentWeatherTempInfoJson(null);
        SwipeRefreshLayout swipe = weather.findViewById(R.id.swipe_refresh_layout);
        // The two-argument setRefreshing is private; its second true makes the layout call its
        // refresh listener as a user pull would, which the public setRefreshing(true) does not.
        ReflectionHelpers.callInstanceMethod(swipe, "setRefreshing",
                ReflectionHelpers.ClassParameter.from(boolean.class, true),
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // The cached reply was cleared just above, so a non-null value means the refresh stored a
        // new one.
        TestSupport.waitFor(() -> AppDataMgr.getInstance().getRecentWeatherTempInfoJson() != null);

        // The lock screen's summary shows the chosen station's weather.
        assertEquals("서울, " + station, ((TextView) lock.findViewById(R.id.weather_summary_area_txt)).getText().toString());
        assertEquals(temp + "°", ((TextView) lock.findViewById(R.id.weather_summary_temp_txt)).getText().toString());
    }

    /**
     * Grades run 1 to 4 and index the array at grade minus one: 1 gives good_txt, 4 gives
     * very_bad_txt; any other grade throws ArrayIndexOutOfBoundsException.
     */
    private static String gradeText(int grade) {
        return getString(new int[]{R.string.good_txt, R.string.not_bad_txt, R.string.bad_txt, R.string.very_bad_txt}[grade - 1]);
    }

    /**
     * A plain GET outside the app's request code, reading the whole body as UTF-8; the stream is
     * closed by try-with-resources and an IOException fails the test.
     */
    private static String get(String url) throws java.io.IOException {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void nearbyStationsFromLocation() {
        chooseNearbyStation();
        // The expected name is what the stub server answers for the fix that chooseNearbyStation
        // simulates.
        assertEquals("중구", AppDataMgr.getInstance().getRecentWeatherStationName());
        assertNotNull(AppDataMgr.getInstance().getRecentWeatherAirInfoJson());
    }

    @Test
    public void jobRefreshesCachedWeatherAfterFourHours() {
        chooseNearbyStation();
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Right after chooseNearbyStation the weather was just viewed, so this launch must leave
        // no job under id 1000.
        TestSupport.launchToLockScreen();
        assertNull(scheduler.getPendingJob(1000));

        // Five hours back, and the cached temperature cleared below, so the next launch finds
        // stale weather and schedules the job.
        AppDataMgr.getInstance().setRecentWeatherViewTime(System.currentTimeMillis() - 5 * 60 * 60 * 1000L);
        AppDataMgr.getInstance().setRecentWeatherTempInfoJson(null);
        TestSupport.launchToLockScreen();
        JobInfo job = scheduler.getPendingJob(1000);
        // The job carries the chosen station's name in its extras, which the service reads when
        // run.
        assertEquals("중구", job.getExtras().getString("station_name"));

        WeatherJobService service = Robolectric.setupService(WeatherJobService.class);
        // Builds JobParameters through the platform's non-public constructor, setting only the
        // scheduled job's id and extras, and runs the job directly.
        service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
                false, false, false, null, null, null));
        // The shadow reports finished once the service has called jobFinished, after its own
        // requests complete.
        TestSupport.waitFor(() -> shadowOf(service).getIsJobFinished());
        assertNotNull(AppDataMgr.getInstance().getRecentWeatherTempInfoJson());
    }

    /** Lock screen, weather summary, nearby stations by Robolectric's location, the first one; its weather loads. */
    private void chooseNearbyStation() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.566);
        here.setLongitude(126.978);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The provider is enabled first, so the simulated fix becomes the last known location and
        // reaches any listeners.
        shadowOf(lm).simulateLocation(here);

        GoodLockActivity lock = TestSupport.launchToLockScreen();
        lock.findViewById(R.id.weather_summary_view).performClick();
        WeatherSelectAreaActivity select = TestSupport.openNext(lock);
        // Opens the nearby-station list instead of the region grid.
        select.findViewById(R.id.title_right_layout).performClick();
        WeatherSelectAreaSubActivity sub = TestSupport.openNext(select);
        ListView stations = sub.findViewById(R.id.list_view);
        TestSupport.waitFor(() -> stations.getAdapter() != null && stations.getAdapter().getCount() > 2);
        View row = stations.getAdapter().getView(stations.getHeaderViewsCount(), null, stations);
        row.findViewById(R.id.select_btn).performClick();
        // Same hand-off as the first test: the sub screen's reply goes to the running lock screen,
        // which opens the weather screen.
        ReflectionHelpers.callInstanceMethod(lock, "onNewIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, shadowOf(sub).getNextStartedActivity()));
        TestSupport.openNext(lock);
        // Both caches must fill before the callers read the station name, air data or view time.
        TestSupport.waitFor(() -> AppDataMgr.getInstance().getRecentWeatherTempInfoJson() != null
                && AppDataMgr.getInstance().getRecentWeatherAirInfoJson() != null);
    }
}
