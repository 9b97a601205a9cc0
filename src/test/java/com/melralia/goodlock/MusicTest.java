/*
 * Robolectric tests that drive the music features from the lock screen by clicking real views,
 * then check the outcome through the player singleton, the database and the shown widgets. Before
 * each test, three song files are written under the external Music folder and registered in an
 * in-memory media store provider. The tests then open screens one after another with TestSupport
 * helpers. Each result an opened screen returns is handed back to the screen that started it by
 * hand, in the reverse order of opening. createPlaylist stores the playlists screen and the title
 * screen in fields so that the rename test can return to them later.
 */
package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.melralia.goodlock.data.MusicData;
import com.melralia.goodlock.data.PlayListData;
import com.melralia.goodlock.data.WidgetData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.fragment.PageManagementTab1Fragment;
import com.melralia.goodlock.service.MusicPlayService;
import com.melralia.goodlock.store.LockScreenDecorationActivity;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.MPMgr;
import com.melralia.goodlock.util.SharedpreferenceUtils;
import com.melralia.goodlock.view.SmartViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/** Music: playlists from the lock screen's music widget, songs from the device, playback, lyrics. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    /**
     * Folder holding the song files; addSong and song both build a song's path here as title plus
     * ".mp3", so the paths in the media store match the paths the tests use.
     */
    private File mMusicDir;
    /**
     * Set by createPlaylist; the rename test hands results back to it after closing the detail
     * screen.
     */
    private MusicPlayListActivity mLists;
    /**
     * Set by createPlaylist; it started the detail screen, so it must receive the detail's result
     * before mLists receives the title screen's result.
     */
    private MusicPlayListInputTitleActivity mInput;

    /**
     * Runs before every test, so each test starts with the media store holding songs 1 to 3 and
     * nothing else.
     */
    @Before
    public void putSongsOnDevice() throws IOException {
        // the lock screen shows the music widget, as after music was played once
        AppDataMgr.getInstance().setShowMusicWidgetWhenNotEnableAndNotPlaying(true);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Every media source reports a 180000 ms duration and no preparation delay, which matches
        // the table's default duration column, so songs can be prepared and played without real
        // audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        mMusicDir = new File(Environment.getExternalStorageDirectory(), "Music");
        mMusicDir.mkdirs();
        // Only Alpha carries a real ID3 lyrics tag; the lyrics check in the folder test depends on
        // it being the first song.
        addSong(1, "Alpha", "Ann", mp3WithLyrics("first line\nsecond line"));
        // Bravo and Charlie hold three placeholder bytes; the player shadow does not decode them,
        // and the media store row gives their metadata.
        addSong(2, "Bravo", "Ben", new byte[]{1, 2, 3});
        addSong(3, "Charlie", "Cid", new byte[]{1, 2, 3});
    }

    /**
     * Covers the whole path from an empty playlist to playback, notification controls, the lock
     * screen widget and widget settings.
     */
    @Test
    public void playlistFromMusicWidgetAddAllSongsPlayPauseNextShuffleAndNotification() throws Exception {
        // the second music widget is on as well, after the widgets already there
        WidgetData musicB = new WidgetData("WidgetMusicPlayerBFragment", DBMgr.getInstance().getWidgetDBConnector().getItems().size(), true);
        // The class name must be set so that getWidgetIndex and findViewWithTag can find this
        // widget later on.
        musicB.setClassName("WidgetMusicPlayerBFragment");
        DBMgr.getInstance().getWidgetDBConnector().addItem(musicB);
        // The widget is added before the launch, so the lock screen builds its page with the other
        // widgets.
        GoodLockActivity lock = TestSupport.launchToLockScreen();
        MusicPlayListDetailActivity detail = createPlaylist(lock, "Drive");
        detail.findViewById(R.id.add_btn).performClick();
        MusicPlayListLoadActivity load = TestSupport.openNext(detail);

        // Switches the load screen to its all songs page, which loadPage reads as page 1.
        load.findViewById(R.id.all_btn).performClick();
        View page = loadPage(load, 1);
        ListView all = page.findViewById(R.id.list);
        // The list fills asynchronously; waiting for at least three rows ensures that the all
        // songs check box covers every song from setUp.
        TestSupport.waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() >= 3);
        page.findViewById(R.id.check_box).performClick();   // all songs
        load.findViewById(R.id.right_btn_txt).performClick();
        // The add dialog appears only after the looper idles, which dialogView does before it
        // looks the dialog up by tag.
        dialogView(load, "add_music").findViewById(R.id.music_only_add_layout).performClick();
        TestSupport.waitFor(load::isFinishing);
        // The load screen must finish with RESULT_OK; the detail screen relies on this to reload
        // its songs.
        assertEquals(Activity.RESULT_OK, shadowOf(load).getResultCode());

        // The result goes back to detail paired with the intent that opened the load screen, which
        // is how the detail screen learns that songs were added.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        ListView songs = detail.findViewById(R.id.play_list);
        // Header and footer rows are subtracted, so the count is the number of songs alone,
        // expected to be three.
        TestSupport.waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getCount() - songs.getHeaderViewsCount()
                - songs.getFooterViewsCount() == 3);

        detail.findViewById(R.id.allplay_btn).performClick();
        TestSupport.waitFor(() -> MPMgr.getInstance().isPlay());
        // Playing all starts from the first song, Alpha.
        assertEquals("Alpha", MPMgr.getInstance().getCurrentPlayData().title);
        // The bound service is read from a private field so that its shadow can report the
        // foreground notification.
        MusicPlayService service = ReflectionHelpers.getField(MPMgr.getInstance(), "musicService");
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Playback is expected to have put the service in the foreground with a notification.
        assertNotNull(notification);

        // The same notification object is reused, because its content view carries the buttons
        // whose clicks step the player.
        clickNotification(notification, R.id.next_btn);
        // Next moves from the first song to the second, Bravo.
        assertEquals("Bravo", MPMgr.getInstance().getCurrentPlayData().title);
        clickNotification(notification, R.id.play_btn);
        // Pressing play while a song is playing pauses it.
        assertFalse(MPMgr.getInstance().isPlay());

        // back on the lock screen, its music widget shuffles and plays again
        Intent back = shadowOf(detail).getNextStartedActivity();
        // The detail screen is expected to have started the lock screen activity again.
        assertEquals(GoodLockActivity.class.getName(), back.getComponent().getClassName());
        // Replays the single top return to the lock screen, so the widgets refresh with the
        // current player state.
        bringBack(lock, back);
        View widget = lock.getWindow().getDecorView().findViewWithTag("WidgetMusicPlayerFragment");
        widget.findViewById(R.id.suffle_btn).performClick();
        // The spelling suffle follows the app's own id and method names.
        assertTrue(MPMgr.getInstance().isSuffle());
        widget.findViewById(R.id.play_btn).performClick();
        // The play click posts work to the main thread; idling runs it before the state is
        // checked.
        ShadowLooper.idleMainLooper();
        assertTrue(MPMgr.getInstance().isPlay());

        // while it plays, the second music widget is turned off in the widget settings: back on the lock
        // screen it stays for now, with its close row
        SmartViewPager pager = lock.findViewById(R.id.fragment_composite_central_pager);
        // Moves the pager to the second music widget's page first, so that this widget is current
        // when the settings are opened.
        pager.setCurrentItem(AppDataMgr.getInstance().getWidgetIndex(musicB.getClassName()), false);
        ShadowLooper.idleMainLooper();
        lock.findViewById(R.id.bottom_setting_img_btn).performClick();
        LockScreenDecorationActivity decoration = TestSupport.openNext(lock);
        decoration.findViewById(R.id.tab_2_layout).performClick();
        ShadowLooper.idleMainLooper();
        // Picks the widget management tab's list out of the decoration screen's fragments; get
        // throws if no such fragment is present.
        ListView widgets = decoration.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PageManagementTab1Fragment).findFirst().get().getView().findViewById(R.id.list);
        TestSupport.waitFor(() -> widgets.getAdapter() != null);
        // Walks the adapter until it finds an item equal to musicB; this relies on musicB being
        // listed.
        int row = 0;
        while (!musicB.equals(widgets.getAdapter().getItem(row))) {
            row++;
        }
        // A fresh row view is built for that position, and its check box is clicked to turn the
        // widget off.
        widgets.getAdapter().getView(row, null, widgets).findViewById(R.id.check_box).performClick();
        decoration.findViewById(R.id.back_layout).performClick();
        // Pause then resume through the activity's internal lifecycle calls, as when the user
        // comes back from the settings screen.
        ReflectionHelpers.callInstanceMethod(lock, "performPause");
        ReflectionHelpers.callInstanceMethod(lock, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false), ReflectionHelpers.ClassParameter.from(String.class, "test"));
        // The decor view is laid out before the close row's visibility is read.
        TestSupport.layOut(lock.getWindow().getDecorView());
        View shownB = lock.getWindow().getDecorView().findViewWithTag(musicB.getClassName());
        // While music plays, the turned-off widget B stays on the lock screen and shows its close
        // row.
        assertTrue(shownB.findViewById(R.id.close_layout).isShown());

        // the notification's close button pauses and takes the notification away
        clickNotification(shadowOf(service).getLastForegroundNotification(), R.id.close_btn);
        assertFalse(MPMgr.getInstance().isPlay());
        // Closing is expected both to pause and to take the service out of the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    /**
     * Adds two of three songs through a folder, then checks their order, the lyrics and a saved
     * reorder.
     */
    @Test
    public void songsFromFolderThenLyricsAndSortOrder() throws Exception {
        GoodLockActivity lock = TestSupport.launchToLockScreen();
        MusicPlayListDetailActivity detail = createPlaylist(lock, "Walk");
        detail.findViewById(R.id.add_btn).performClick();
        MusicPlayListLoadActivity load = TestSupport.openNext(detail);
        // Page 0 of the load screen lists folders.
        ListView folders = loadPage(load, 0).findViewById(R.id.list);
        // More than two rows are awaited before the first folder row is chosen.
        TestSupport.waitFor(() -> folders.getAdapter() != null && folders.getAdapter().getCount() > 2);
        // The first row after the headers is the first folder.
        int row = folders.getHeaderViewsCount();
        folders.performItemClick(null, row, row);
        // Opening a folder starts the song selection screen from the load screen.
        MusicPlayListSelectActivity select = TestSupport.openNext(load);
        ListView songs = select.findViewById(R.id.list);
        TestSupport.waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getCount() >= 3);
        songs.performItemClick(null, songs.getHeaderViewsCount(), 0);        // Alpha
        songs.performItemClick(null, songs.getHeaderViewsCount() + 2, 0);    // Charlie
        select.findViewById(R.id.right_btn_txt).performClick();
        // The same add_music dialog and button as in the all songs path confirm the choice.
        dialogView(select, "add_music").findViewById(R.id.music_only_add_layout).performClick();
        TestSupport.waitFor(select::isFinishing);
        // The selection result goes to load first; the test expects load to finish on it, and only
        // then does detail get load's result.
        Intent selectIntent = shadowOf(load).getNextStartedActivityForResult().intent;
        shadowOf(load).receiveResult(selectIntent, Activity.RESULT_OK, null);
        assertTrue(load.isFinishing());
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        ListView list = detail.findViewById(R.id.play_list);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount()
                - list.getFooterViewsCount() == 2);
        // Alpha then Charlie: rows keep the order in which the songs were chosen, so Charlie sits
        // at index 1.
        assertEquals("Charlie", titleAt(list, 1));

        // the lyrics of the first song, from its ID3 tag
        rowView(list, 0).findViewById(R.id.album_layout).performClick();
        LyricsActivity lyrics = TestSupport.openNext(detail);
        // The lyrics text, newline included, is shown exactly as it was written into the tag.
        assertEquals("first line\nsecond line", ((TextView) lyrics.findViewById(R.id.lyrics_txt)).getText().toString());

        // reorder: the user drags the first song below the second, then saves
        detail.findViewById(R.id.order_btn).performClick();
        MusicSortActivity sort = TestSupport.openNext(detail);
        com.woxthebox.draglistview.DragListView drag = sort.findViewById(R.id.list);
        TestSupport.waitFor(() -> drag.getAdapter() != null && drag.getAdapter().getItemCount() == 2);
        // Moves the item at position 0 (Alpha) to position 1, so the list becomes Charlie, Alpha.
        drag.getAdapter().changeItemPosition(0, 1);
        sort.findViewById(R.id.right_btn_txt).performClick();
        assertTrue(sort.isFinishing());
        // The playlist id is read from the detail screen's private field to query the database
        // directly.
        long id = ReflectionHelpers.getField(detail, "mPlayListId");
        // Saving writes the new order, so the stored list now starts with Charlie.
        assertEquals("Charlie", DBMgr.getInstance().getMusicListOfPlaylist(id).get(0).title);
    }

    /**
     * Renames a playlist through the title screen, then deletes it from the playlists grid.
     */
    @Test
    public void renameThenDeleteThePlaylist() {
        GoodLockActivity lock = TestSupport.launchToLockScreen();
        MusicPlayListDetailActivity detail = createPlaylist(lock, "Work");
        long id = ReflectionHelpers.getField(detail, "mPlayListId");
        TextView shownTitle = detail.findViewById(R.id.music_play_list_title_txt);
        // The title is set asynchronously; waiting ensures that the rename screen is prefilled
        // with "Work".
        TestSupport.waitFor(() -> "Work".contentEquals(shownTitle.getText()));

        detail.findViewById(R.id.music_play_list_title_edit_btn).performClick();
        MusicPlayListInputTitleActivity rename = TestSupport.openNext(detail);
        EditText title = rename.findViewById(R.id.input_title_et);
        assertEquals("Work", title.getText().toString());
        title.setText("Work out");
        rename.findViewById(R.id.ok_btn).performClick();
        assertTrue(rename.isFinishing());
        // Returning RESULT_OK to detail makes it show the new title.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("Work out", ((TextView) detail.findViewById(R.id.music_play_list_title_txt)).getText().toString());

        // back to the playlists screen, which deletes it in edit mode
        detail.findViewById(R.id.close_layout).performClick();
        // Closing the detail screen finishes it with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // The results travel back in reverse order of opening: detail's to mInput, then mInput's
        // to mLists.
        shadowOf(mInput).receiveResult(shadowOf(mInput).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        shadowOf(mLists).receiveResult(shadowOf(mLists).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        GridView grid = mLists.findViewById(R.id.play_list_grid);
        // The grid becomes visible once at least one playlist exists, and position returns -1
        // until "Work out" is listed.
        TestSupport.waitFor(() -> grid.getVisibility() == View.VISIBLE && position(grid, "Work out") >= 0);
        // Turns on the grid's delete mode, so that each cell offers a delete image.
        mLists.findViewById(R.id.delete_btn).performClick();
        grid.getAdapter().getView(position(grid, "Work out"), null, grid).findViewById(R.id.delete_img).performClick();
        ViewGroup buttons = dialogView(mLists, "delete_music").findViewById(R.id.button_container_layout);
        // The second button in the dialog's button row; the test then expects the playlist to be
        // gone from the database.
        buttons.getChildAt(1).performClick();
        TestSupport.waitFor(() -> DBMgr.getInstance().getPlaylistData(id) == null);
    }

    /**
     * Checks that next does not move to a song whose media store row is missing.
     */
    @Test
    public void nextSkipsASongTheMediaStoreNoLongerHas() {
        TestSupport.launchToLockScreen();
        // The player must be bound to its service before a playlist is handed to it.
        TestSupport.waitFor(MPMgr.getInstance()::isBound);
        // the second song's file is still there, but the media store has no row 9 for it
        MusicData alpha = new MusicData(1, 1, "Ann", "Alpha", "Alpha album", new File(mMusicDir, "Alpha.mp3").getAbsolutePath());
        // Id 9 is not among the rows setUp inserted (1 to 3), although Bravo.mp3 exists on disk.
        MusicData gone = new MusicData(9, 9, "Ben", "Bravo", "Bravo album", new File(mMusicDir, "Bravo.mp3").getAbsolutePath());
        MPMgr.getInstance().setMusicPlayList(new ArrayList<>(Arrays.asList(alpha, gone)));
        MPMgr.getInstance().play(alpha);
        ShadowLooper.idleMainLooper();

        // Stepping forward from Alpha targets the missing song; the test expects the player to
        // stay on Alpha and keep playing.
        MPMgr.getInstance().playNext(true);
        ShadowLooper.idleMainLooper();
        assertEquals("Alpha", MPMgr.getInstance().getCurrentPlayData().title);
        assertTrue(MPMgr.getInstance().isPlay());
    }

    /**
     * Checks that widget B, showing the last played list, follows a change to that list even while
     * another song plays.
     */
    @Test
    public void musicWidgetBFollowsItsListWhenItChangesWhileASongFromElsewherePlays() {
        // the second music widget shows the playlist "Road" (Alpha, Bravo), played last
        WidgetData musicB = new WidgetData("WidgetMusicPlayerBFragment", DBMgr.getInstance().getWidgetDBConnector().getItems().size(), true);
        musicB.setClassName("WidgetMusicPlayerBFragment");
        DBMgr.getInstance().getWidgetDBConnector().addItem(musicB);
        PlayListData road = new PlayListData();
        road.setTitle("Road");
        // The playlist and its two songs are stored before launch, so widget B finds them when it
        // is built.
        long roadId = DBMgr.getInstance().addPlayList(road);
        ArrayList<MusicData> songs = new ArrayList<>();
        songs.add(song(1, "Alpha", "Ann"));
        songs.add(song(2, "Bravo", "Ben"));
        DBMgr.getInstance().getMusicDBConnector().addItems(roadId, songs);
        // Marks Road as the last played list under the preference key that widget B reads.
        SharedpreferenceUtils.getInstance().setValue("last_play_list_id", roadId);
        GoodLockActivity lock = TestSupport.launchToLockScreen();
        SmartViewPager pager = lock.findViewById(R.id.fragment_composite_central_pager);
        pager.setCurrentItem(AppDataMgr.getInstance().getWidgetIndex(musicB.getClassName()), false);
        ShadowLooper.idleMainLooper();
        TestSupport.waitFor(() -> MPMgr.getInstance().isBound());

        // a song that is not on the widget's list plays, then a song is added to the list
        MPMgr.getInstance().play(song(3, "Charlie", "Cid"));
        TestSupport.waitFor(() -> MPMgr.getInstance().isPlay());
        // The broadcast announces that a list's songs changed; the test expects widget B and the
        // player to react to it.
        lock.sendBroadcast(new Intent("action_music_add_and_delete"));
        ShadowLooper.idleMainLooper();

        View widgetB = lock.getWindow().getDecorView().findViewWithTag(musicB.getClassName());
        // Widget B shows the first song of its list again.
        assertEquals("Alpha", ((TextView) widgetB.findViewById(R.id.song_title)).getText().toString());
        // The player also switched to Alpha, so Charlie no longer plays.
        assertEquals("Alpha", MPMgr.getInstance().getCurrentPlayData().title);
    }

    /**
     * Builds a song matching a setUp row: the same number fills both numeric fields, as _id and
     * album_id are equal in addSong, and the path follows addSong's naming.
     */
    private MusicData song(long id, String title, String artist) {
        return new MusicData(id, id, artist, title, title + " album", new File(mMusicDir, title + ".mp3").getAbsolutePath());
    }

    /** From the lock screen's music widget: the playlists, a new one with its title, its (empty) detail. */
    private MusicPlayListDetailActivity createPlaylist(GoodLockActivity lock, String name) {
        // The first music widget's list button opens the playlists screen; the misspelt id is the
        // app's own.
        View widget = lock.getWindow().getDecorView().findViewWithTag("WidgetMusicPlayerFragment");
        widget.findViewById(R.id.paly_list_btn).performClick();
        mLists = TestSupport.openNext(lock);
        GridView grid = mLists.findViewById(R.id.play_list_grid);
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        // Which branch runs depends on whether earlier playlists exist; the grid is visible only
        // when it has some.
        if (grid.getVisibility() == View.VISIBLE) {   // the add cell after the playlists already there
            // The last adapter position is the add cell, so with two playlists it is position 2.
            int add = grid.getAdapter().getCount() - 1;
            grid.getAdapter().getView(add, null, grid).findViewById(R.id.playlist_img).performClick();
        } else {
            // With no playlists, the grid is hidden and an empty state add button takes its place.
            mLists.findViewById(R.id.empty_add_btn).performClick();
        }
        mInput = TestSupport.openNext(mLists);
        ((EditText) mInput.findViewById(R.id.input_title_et)).setText(name);
        mInput.findViewById(R.id.ok_btn).performClick();
        // Confirming the title opens the new playlist's detail screen from the title screen.
        return TestSupport.openNext(mInput);
    }

    /**
     * Linear scan that builds a fresh view for every cell and compares its title; it returns -1
     * when no cell matches, so callers can wait for >= 0.
     */
    private static int position(GridView grid, String title) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (title.equals(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.title_txt)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Fetches a page's fragment view from the pager adapter; page 0 lists folders and page 1 lists
     * all songs. The view is null until that fragment has been created.
     */
    private static View loadPage(MusicPlayListLoadActivity load, int index) {
        androidx.viewpager.widget.ViewPager pager = load.findViewById(R.id.pager);
        return ((com.melralia.goodlock.fragment.MusicLoadPagerAdapter) pager.getAdapter()).getFragment(index).getView();
    }

    private static View rowView(ListView list, int index) {
        // index counts songs only; for a list with one header, index 1 becomes adapter position 2.
        int position = list.getHeaderViewsCount() + index;
        // A null convert view makes the adapter build a new row, so even rows not on screen can be
        // read.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Reads the title view of the song row at that index.
     */
    private static String titleAt(ListView list, int index) {
        return ((TextView) rowView(list, index).findViewById(R.id.title)).getText().toString();
    }

    /** The lock screen comes back to the front with a new intent (single top), as Android brings it. */
    private static void bringBack(Activity activity, Intent intent) {
        // The order pause, new intent, resume matches how Android delivers a new intent to a
        // single top activity already running.
        ReflectionHelpers.callInstanceMethod(activity, "performPause");
        ReflectionHelpers.callInstanceMethod(activity, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        ReflectionHelpers.callInstanceMethod(activity, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false), ReflectionHelpers.ClassParameter.from(String.class, "test"));
        // Runs the work that the resume posted, such as widget refreshes.
        ShadowLooper.idleMainLooper();
    }

    private static void clickNotification(Notification notification, int id) {
        // RemoteViews need a parent to apply into; a throwaway FrameLayout serves, and nothing is
        // attached to a window.
        ViewGroup parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View view = notification.contentView.apply(RuntimeEnvironment.getApplication(), parent);
        view.findViewById(id).performClick();
        // Runs whatever the click posted before the caller checks the player.
        ShadowLooper.idleMainLooper();
    }

    private static View dialogView(androidx.fragment.app.FragmentActivity activity, String tag) {
        // Idles first, because a dialog fragment's show commits asynchronously and the tag lookup
        // would miss it otherwise.
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // The tag is the failure message, so a missing dialog names itself.
        assertNotNull(tag, dialog);
        // Returns the dialog window's decor view, so that buttons inside the dialog can be found
        // by id.
        return dialog.getDialog().getWindow().getDecorView();
    }

    /**
     * Writes the bytes to disk, then inserts a media store row whose _data points at that file, so
     * openFile and the app's file reads agree.
     */
    private void addSong(long id, String title, String artist, byte[] content) throws IOException {
        File file = new File(mMusicDir, title + ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        ContentValues values = new ContentValues();
        // An explicit _id fixes the row id, so tests can name songs 1 to 3 and rely on 9 being
        // absent.
        values.put("_id", id);
        values.put("title", title);
        values.put("artist", artist);
        values.put("album", title + " album");
        values.put("album_id", id);
        values.put("_display_name", file.getName());
        values.put("_data", file.getAbsolutePath());
        values.put("mime_type", "audio/mpeg");
        values.put("_size", content.length);
        // Marks the row as music; the column defaults to 0, so rows without it are not flagged as
        // music.
        values.put("is_music", 1);
        // The insert goes through the resolver to MediaProvider, registered in setUp.
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse("content://media/external/audio/media"), values);
    }

    /** An ID3v2.3 tag holding one USLT frame. */
    private static byte[] mp3WithLyrics(String lyrics) {
        // ISO-8859-1 is a single-byte encoding, so text.length equals the number of characters;
        // "first line\nsecond line" gives 22.
        byte[] text = lyrics.getBytes(StandardCharsets.ISO_8859_1);
        // The frame body is one encoding byte, three language bytes and one empty descriptor
        // terminator, followed by the text: 5 + 22 = 27.
        int frameSize = 1 + 3 + 1 + text.length;
        // The tag size counts the 10-byte frame header plus the body, 37; the buffer adds the
        // 10-byte tag header, 47 bytes in all.
        int tagSize = 10 + frameSize;
        byte[] out = new byte[10 + tagSize];
        // The size is split across the header's last two bytes as 7-bit values; for 37 this is 0
        // then 37.
        byte[] head = {'I', 'D', '3', 3, 0, 0, 0, 0, (byte) (tagSize >> 7), (byte) (tagSize & 0x7f)};
        System.arraycopy(head, 0, out, 0, 10);
        // The 10-byte frame header, then encoding 0, language "eng" and the descriptor terminator:
        // 15 bytes, so the text starts at offset 25 and ends at 47.
        byte[] frame = {'U', 'S', 'L', 'T', 0, 0, (byte) (frameSize >> 8), (byte) frameSize, 0, 0, 0, 'e', 'n', 'g', 0};
        System.arraycopy(frame, 0, out, 10, frame.length);
        System.arraycopy(text, 0, out, 10 + frame.length, text.length);
        return out;
    }

    /** The device's media store of audio files, as the system's media provider answers it. */
    public static class MediaProvider extends ContentProvider {
        /**
         * In-memory database created in onCreate and kept for the provider's lifetime, so rows
         * persist across queries within one test.
         */
        private SQLiteDatabase mDb;

        @Override
        public boolean onCreate() {
            // A null path opens an in-memory database, so every test starts from an empty table.
            mDb = SQLiteDatabase.create(null);
            // The duration column defaults to 180000, matching the player shadow's media info; the
            // category flags default to 0.
            mDb.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT,"
                    + " album_id INTEGER, _display_name TEXT, _data TEXT, mime_type TEXT, _size INTEGER,"
                    + " duration INTEGER DEFAULT 180000, is_music INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0,"
                    + " is_notification INTEGER DEFAULT 0, is_podcast INTEGER DEFAULT 0, is_ringtone INTEGER DEFAULT 0)");
            return true;
        }

        /**
         * Matches paths such as /external/audio/media and /external/audio/media/2; anything else
         * is not answered.
         */
        private static boolean isAudio(Uri uri) {
            return uri.getPath().startsWith("/external/audio/media");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Other URIs get no cursor.
            if (!isAudio(uri)) {
                return null;
            }
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("audio");
            // A URI with an id has four segments (external, audio, media, 2), so the query is
            // limited to _id=2; parseLong throws if the last segment is not a number.
            if (uri.getPathSegments().size() > 3) {
                builder.appendWhere("_id=" + Long.parseLong(uri.getLastPathSegment()));
            }
            // No grouping and no having clause; the selection, arguments and sort come straight
            // from the caller.
            return builder.query(mDb, projection, selection, args, null, null, sort);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            if (isAudio(uri)) {
                // Looks up the row's _data path through query, so the same id rule applies here.
                try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
                    if (c.moveToFirst()) {
                        // The file is opened read-only from the stored path.
                        return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
                    }
                }
            }
            // Thrown for non-audio URIs and for ids with no row, such as 9.
            throw new FileNotFoundException(uri.toString());
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(mDb.insert("audio", null, values)));
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the MP3 MIME type, whatever it points at.
            return "audio/mpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Changes nothing and reports zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Changes nothing and reports zero rows.
            return 0;
        }
    }
}
