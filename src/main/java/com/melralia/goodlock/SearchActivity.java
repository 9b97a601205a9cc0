/*
 * Lock-screen search screen with a text field above a favourite-site list; the list is swapped for
 * matching saved keywords while text is typed. Favourites load from DBMgr on a background
 * AsyncTask and are shown when it completes. Each text change queries a keyword cursor, installs a
 * new cursor adapter and closes the previous adapter's cursor. Submitting a non-empty keyword
 * stores it and opens a web search. Deleting a keyword may first require a lock confirmation;
 * processAfterReleaseLock then resumes the step recorded in searchMode. Favourite edits made in
 * the manager screen are reported back through finish.
 */
package com.melralia.goodlock;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.melralia.goodlock.data.FavoriteSite;
import com.melralia.goodlock.data.SearchKeyword;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.OSVersion;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchActivity extends NeedAllLockConfirmActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = SearchActivity.class.getSimpleName();

	private LinearLayout favoriteSiteListLayout;
	private LinearLayout keywordListLayout;
	private LinearLayout inputArea;
	private LinearLayout contentArea;
	private EditText searchInput;
	private ImageButton searchButton;
	private ImageButton favoriteEditButton;
	private ListView favoriteSiteListView;
	private ListView keywordListView;
	private ArrayList<FavoriteSite> favoriteSites;
	private FavoriteSiteAdapter favoriteSiteAdapter;
	/**
	 * Becomes true only when the favourite manager returns result 1000, and then makes finish pass
	 * that result code to this screen's caller.
	 */
	private boolean favoritesChanged = false;
	/**
	 * Read by processAfterReleaseLock to pick which step to replay after the lock is confirmed; in
	 * this class only the keyword-delete path assigns it.
	 */
	private SearchMode searchMode;
	private FavoriteSite favoriteSite;
	/**
	 * Holds the row id across the lock-confirmation screen so the deletion can run afterwards.
	 */
	private long deleteKeywordId;

	@Override
	public void finish() {
		// Without edits no result is set, so the caller gets the default result.
		if (favoritesChanged) {
			setResult(1000);
		}

		super.finish();
	}

	/**
	 * The header sits at list position 0 and is added before any adapter is set, because the
	 * favourite adapter is only attached when the load task finishes.
	 */
	private void createEmptyHeaderView() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View emptyHeaderView = layoutInflater.inflate(
				R.layout.list_header_empty_view, null);
		favoriteSiteListView.addHeaderView(emptyHeaderView);
	}

	private void hideKeyboard() {
		searchInput.clearFocus();
		Utils.hideKeypad(this, searchInput);
	}

	private void loadFavoriteSites() {

		// On Honeycomb and later, executeOnExecutor runs the load on the parallel pool instead of
		// the default serial executor.
		if (OSVersion.isAfterHoneyComb()) {
			new FavoriteSiteLoadTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			new FavoriteSiteLoadTask().execute(new Void[0]);
		}
	}

	private void saveKeyword(String keyword) {
		// Null or empty text is never stored, so blank keywords cannot appear in the history list.
		if (keyword == null || keyword.isEmpty()) {
			return;
		}

		SearchKeyword searchKeyword = new SearchKeyword();
		searchKeyword.setKeyword(keyword);

		DBMgr.getInstance().addKeyword(searchKeyword);
	}

	private void showFavoriteSites() {
		favoriteSiteAdapter = new FavoriteSiteAdapter(this);
		favoriteSiteListView.setAdapter(favoriteSiteAdapter);
	}

	private void slideUpContent() {
		Animation slideUp = AnimationUtils.loadAnimation(this,
				R.anim.slide_up_in);
		slideUp.setInterpolator(new DecelerateInterpolator(3.0f));
		contentArea.startAnimation(slideUp);
	}

	private void openFavoriteManager() {
		Intent intent = new Intent(this, FavoriteSiteManageActivity.class);
		startActivityForResult(intent, 1040);
	}

	/**
	 * For a Korean locale the keyword is Uri-encoded into a search URL resource (for example "a b"
	 * becomes "a%20b") and opened in a browser. If that throws, the code falls through to a
	 * generic ACTION_WEB_SEARCH intent; when no app handles that intent, the user sees a
	 * not-supported toast.
	 */
	private void searchWeb(String keyword) {
		if (Utils.isKorean(this)) {
			try {

				String url = getString(R.string.naver_search_url, Uri.encode(keyword));
				Utils.startBrowser(this, url);
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
			intent.putExtra(SearchManager.QUERY, keyword);
			startActivity(intent);

		} catch (ActivityNotFoundException e) {
			e.printStackTrace();

			ToastMsgUtils.showCustom(this, R.string.not_support_txt);
		}
	}

	private void releaseKeywordCursor(ListAdapter adapter) {
		// changeCursor(null) closes the old adapter's cursor; callers do this after the new
		// adapter is in place, so the list never binds a closed cursor.
		if (adapter instanceof CursorAdapter) {
			((CursorAdapter) adapter).changeCursor(null);
		}
	}

	/**
	 * After deleting, the keyword list is requeried with the current input. If any matches remain,
	 * a new adapter replaces the old one; otherwise the empty cursor is closed and the favourites
	 * are shown again.
	 */
	private void deleteKeyword(long id) {
		DBMgr.getInstance().deleteKeyword(id);
		ListAdapter oldAdapter = keywordListView.getAdapter();

		Cursor cursor = DBMgr.getInstance().getKeywordCursor(
				searchInput.getText().toString());

		Logger.d(TAG, "keyword size: " + cursor.getCount());
		if (cursor.getCount() > 0) {
			switchList(ListType.KeywordList);
			KeywordCursorAdapter cursorAdapter = new KeywordCursorAdapter(
					getBaseContext(), cursor, 0);

			keywordListView.setAdapter(cursorAdapter);
		} else {
			cursor.close();
			switchList(ListType.FavoriteSiteList);
		}
		releaseKeywordCursor(oldAdapter);

	}

	/**
	 * Shared by both lists: starting a finger scroll hides the keypad so it does not cover the
	 * results.
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			Logger.d(TAG, "onScrollStateChanged() scrollState: " + scrollState);

			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				Utils.hideKeypad(getBaseContext(), searchInput);
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	/**
	 * Keeps exactly one of the two list layouts visible at a time.
	 */
	private void switchList(ListType type) {
		switch (type) {
		case FavoriteSiteList:
			favoriteSiteListLayout.setVisibility(View.VISIBLE);
			keywordListLayout.setVisibility(View.GONE);
			break;

		case KeywordList:
			favoriteSiteListLayout.setVisibility(View.GONE);
			keywordListLayout.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(this);
		searchButton.setOnClickListener(this);
		favoriteEditButton.setOnClickListener(this);
		favoriteSiteListView.setOnItemClickListener(this);

		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView view, int actionId,
					KeyEvent event) {

				Logger.d(TAG, "actionId: " + actionId);

				// Only the search action is consumed; it returns true even for empty text, so an
				// empty submit does nothing and nothing else handles it.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					String keyword = view.getText().toString();

					// Hidden code that opens the test screen
					if ("#1234567890#".equals(keyword)) {
						startTestActivity();

						return true;
					}

					if (!keyword.isEmpty()) {
						// The toast only warns; the keyword is still saved and searched while the
						// screen is locked.
						if (Utils.isLockScreen(getBaseContext())) {
							ToastMsgUtils.showCustom(getBaseContext(), R.string.fist_release_lock);
						}

						saveKeyword(keyword);
						searchWeb(keyword);

					}

					return true;
				}

				return false;
			}
		});

		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Clearing the field returns to the favourites but leaves the old keyword adapter
				// and its cursor in place until the next query.
				if (s.length() == 0) {
					switchList(ListType.FavoriteSiteList);
					return;
				}

				Cursor cursor = DBMgr.getInstance().getKeywordCursor(
						s.toString());
				// The old adapter is captured before being replaced so that its cursor can be
				// closed afterwards; typing "g", for example, swaps in a cursor of keywords
				// matching "g".
				ListAdapter oldAdapter = keywordListView.getAdapter();

				if (cursor != null && cursor.getCount() > 0) {
					switchList(ListType.KeywordList);

					KeywordCursorAdapter cursorAdapter = new KeywordCursorAdapter(
							getBaseContext(), cursor, 0);

					keywordListView.setAdapter(cursorAdapter);
				} else {
					if (cursor != null) {
						cursor.close();
					}
					switchList(ListType.FavoriteSiteList);
				}
				releaseKeywordCursor(oldAdapter);

			}
		});

		favoriteSiteListView.setOnScrollListener(scrollListener);

		keywordListView.setOnScrollListener(scrollListener);

		keywordListLayout.setOnClickListener(this);
		findViewById(R.id.list_area).setOnClickListener(this);
		findViewById(R.id.cancel_btn).setOnClickListener(this);
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The theme is applied before setContentView so the layout inflates with its attributes.
		setTheme(R.style.Theme_Lockscreen_v2);
		setContentView(R.layout.activity_search);

		initView();
		initListener();
		applyTransparentTheme();
	}

	@Override
	protected void initView() {
		super.initView();

		favoriteSiteListLayout = (LinearLayout) findViewById(R.id.favorite_site_list_layout);
		keywordListLayout = (LinearLayout) findViewById(R.id.keyword_list_layout);
		inputArea = (LinearLayout) findViewById(R.id.input_area);
		contentArea = (LinearLayout) findViewById(R.id.content_area);
		searchInput = (EditText) findViewById(R.id.search_input_et_txt);
		searchButton = (ImageButton) findViewById(R.id.search_btn);
		favoriteEditButton = (ImageButton) findViewById(R.id.favorite_site_edit_btn);
		favoriteSiteListView = (ListView) findViewById(R.id.favorite_site_list);
		keywordListView = (ListView) findViewById(R.id.keyword_list);

		// On KitKat and later the content is padded down by the status bar height so it starts
		// below the bar.
		if (OSVersion.isAfterKikat()) {
			findViewById(R.id.main_layout).setPadding(0,
					Utils.getStatusBarHeight(this), 0, 0);
		} else {
			findViewById(R.id.main_layout).setPadding(0, 0, 0, 0);
		}

		createEmptyHeaderView();
		// The favourites show first, then the slide-up animation starts, then the background load
		// begins.
		switchList(ListType.FavoriteSiteList);
		slideUpContent();
		loadFavoriteSites();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Dropping focus and the keypad when paused keeps the keyboard from lingering over
		// whatever is shown next.
		hideKeyboard();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.back_layout:
			finish();
			break;

		case R.id.cancel_btn:
			finish();
			break;

		case R.id.list_area:
			hideKeyboard();
			break;

		case R.id.search_btn:
			String keyword = searchInput.getText().toString();
			// Hidden code that opens the test screen
			if ("#1234567890#".equals(keyword)) {
				startTestActivity();

				return;
			}

			if (!keyword.isEmpty()) {
				if (Utils.isLockScreen(this)) {
					ToastMsgUtils.showCustom(this, R.string.fist_release_lock);
				}

				saveKeyword(keyword);
				searchWeb(keyword);
			}
			break;
		case R.id.favorite_site_edit_btn:
			openFavoriteManager();
			break;

		case R.id.keyword_list_layout:
			hideKeyboard();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Logger.d(TAG, "onActivityResult() requestCode: " + requestCode
				+ " , resultCode: " + resultCode);

		// Only the manager request (1040) returning 1000 marks the favourites as changed and
		// reloads them.
		if (requestCode == 1040 && resultCode == 1000) {
			favoritesChanged = true;

			loadFavoriteSites();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Logger.d(TAG, "onItemClick() position: " + position);

		hideKeyboard();
	}

	@Override
	public void onBackPressed() {
		// Back first closes the keyword list and returns to the favourites; only a second back
		// leaves the screen.
		if (keywordListLayout.isShown()) {
			switchList(ListType.FavoriteSiteList);
			return;
		}

		super.onBackPressed();
	}

	@Override
	protected void processAfterReleaseLock() {
		super.processAfterReleaseLock();

		if (searchMode == SearchMode.Favorite) {
			if (favoriteSite != null) {
				Utils.startBrowser(this, favoriteSite.getUrl());
			}
		} else if (searchMode == SearchMode.Search) {
			String keyword = searchInput.getText().toString();
			if (!keyword.isEmpty()) {
				saveKeyword(keyword);
				searchWeb(keyword);
			}
		} else if (searchMode == SearchMode.DeleteHistory) {
			deleteKeyword(deleteKeywordId);
		}
	}

	class FavoriteSiteViewHolder {
		LinearLayout contentLayout;

		TextView titleText;
		TextView descriptionText;
	}

	/**
	 * Reads the outer favoriteSites field on every call, so replacing or clearing that field and
	 * then notifying is enough to refresh the list.
	 */
	class FavoriteSiteAdapter extends BaseAdapter implements View.OnClickListener {
		private Context context;
		private LayoutInflater inflater;

		public FavoriteSiteAdapter(Context context) {
			super();

			this.context = context;

			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			if (favoriteSites == null) {
				return 0;
			}

			return favoriteSites.size();
		}

		@Override
		public Object getItem(int position) {
			if (favoriteSites == null || favoriteSites.size() == 0) {
				return null;
			}

			return favoriteSites.get(position);
		}

		@Override
		public long getItemId(int position) {
			// All rows report id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FavoriteSiteViewHolder holder;
			View view = convertView;

			if (view == null) {
				view = inflater.inflate(
						R.layout.list_item_favorite_site_for_search, null);
				holder = new FavoriteSiteViewHolder();

				holder.contentLayout = (LinearLayout) view
						.findViewById(R.id.content_layout);
				holder.titleText = (TextView) view.findViewById(R.id.title_txt);
				holder.descriptionText = (TextView) view
						.findViewById(R.id.description_txt);

				view.setTag(holder);
			} else {
				holder = (FavoriteSiteViewHolder) view.getTag();
			}

			FavoriteSite favoriteSite = (FavoriteSite) getItem(position);
			Logger.d(TAG, "getView() " + position + " , image url: "
					+ favoriteSite.getImagePath());

			holder.titleText.setText(favoriteSite.getName());
			holder.descriptionText.setText(favoriteSite.getUrl());

			// The site is stored on the row's content layout so onClick can recover it from the
			// clicked view; any failure while opening the browser is caught and only logged.
			holder.contentLayout.setTag(favoriteSite);
			holder.contentLayout.setOnClickListener(this);

			return view;
		}

		@Override
		public void onClick(View v) {
			try {
				FavoriteSite site = (FavoriteSite) v.getTag();
				int id = v.getId();
				switch (id) {
				case R.id.content_layout:

					if (Utils.isLockScreen(context)) {
						ToastMsgUtils.showCustom(context, R.string.fist_release_lock);
					}

					Utils.startBrowser(context, site.getUrl());
					break;

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Column indexes are resolved once in the constructor, so every cursor passed in must keep
	 * "_id" and "keyword" in the same layout. tagCache maps row id to one KeywordTag, so rebinding
	 * the same row reuses the same tag object.
	 */
	class KeywordCursorAdapter extends CursorAdapter implements View.OnClickListener {
		private Context context;
		private int idColumnIndex = -1;
		private int keywordColumnIndex = -1;
		private HashMap<Long, KeywordTag> tagCache;

		public KeywordCursorAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);

			this.context = context;

			idColumnIndex = c.getColumnIndex("_id");
			keywordColumnIndex = c
					.getColumnIndex("keyword");

			tagCache = new HashMap<Long, SearchActivity.KeywordCursorAdapter.KeywordTag>();
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView keywordText = (TextView) view
					.findViewById(R.id.keyword_txt);
			ImageButton deleteButton = (ImageButton) view
					.findViewById(R.id.delete_btn);

			// Making the button non-focusable keeps it from taking focus from the row it sits in.
			deleteButton.setFocusable(false);

            long id = cursor.getLong(idColumnIndex);
            KeywordTag keywordTag = findCachedTag(id);
            String keyword;

            if (keywordTag != null) {
                keyword = keywordTag.keyword;

            } else {
                keyword = cursor.getString(keywordColumnIndex);

                keywordTag = new KeywordTag(id, keyword);
                tagCache.put(id, keywordTag);
            }

			keywordText.setText(keyword);
			keywordText.setTag(keywordTag);

			deleteButton.setTag(keywordTag);

			keywordText.setOnClickListener(this);
			deleteButton.setOnClickListener(this);
		}

		/**
		 * Returns null when the id has not been bound yet, which tells bindView to read the
		 * keyword from the cursor.
		 */
		private KeywordTag findCachedTag(long id) {
			if (tagCache == null) {
				return null;
			}

			KeywordTag tag = null;

			try {
				tag = tagCache.get(id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return tag;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			return inflater.inflate(R.layout.list_item_keyword, parent, false);
		}

		@Override
		public void onClick(View v) {
			KeywordTag keywordTag = (KeywordTag) v.getTag();
			int id = v.getId();
            switch (id) {
                case R.id.keyword_txt:

                    // setText fires afterTextChanged, which requeries and replaces this adapter
                    // and closes its cursor; the tag already holds the keyword, so searching still
                    // works. Unlike the search button, this path does not save the keyword again.
                    searchInput.setText(keywordTag.keyword);
                    searchInput.setSelection(keywordTag.keyword.length());

                    searchWeb(keywordTag.keyword);
                    break;

                case R.id.delete_btn:
                    // The id is stored before any lock check so it survives the confirmation
                    // screen; when a lock is needed, the deletion runs later in
                    // processAfterReleaseLock.
                    deleteKeywordId = keywordTag.id;
                    if (isNeedAllLock()) {
                        searchMode = SearchMode.DeleteHistory;
                        startConfirmLockActivity(true);
                        return;
                    }
                    deleteKeyword(deleteKeywordId);

                    break;


            }

		}

		class KeywordTag {
			long id;
			String keyword;

			public KeywordTag(long id, String keyword) {
				this.id = id;
				this.keyword = keyword;
			}
		}
	}

	enum ListType {
		FavoriteSiteList, KeywordList
	}

	enum SearchMode {
		Favorite, Search, DeleteHistory
	}

	/**
	 * Clears the current list on the UI thread, loads favourites in the background, then on the UI
	 * thread swaps the field and attaches a fresh adapter. A null result from the database becomes
	 * an empty list, so onPostExecute never sets favoriteSites to null.
	 */
	class FavoriteSiteLoadTask extends AsyncTask<Void, Void, Void> {
		private ArrayList<FavoriteSite> loadedSites;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The list is cleared on the UI thread; onPostExecute then replaces the field with the
			// loaded list.
			if (favoriteSites != null && favoriteSites.size() > 0) {
				favoriteSites.clear();
				if (favoriteSiteAdapter != null) {
					favoriteSiteAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread; loadedSites is read only afterwards in onPostExecute, on the
			// UI thread.
			loadedSites = DBMgr.getInstance().getFavoriteSiteList();
			if (loadedSites == null) {
				loadedSites = new ArrayList<FavoriteSite>();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			favoriteSites = loadedSites;
			showFavoriteSites();
		}

	}
}
