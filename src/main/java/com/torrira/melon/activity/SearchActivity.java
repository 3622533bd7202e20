package com.torrira.melon.activity;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.astuetz.PagerSlidingTabStrip;
import com.torrira.melon.R;
import com.torrira.melon.db.TodoDbAdapter;
import com.torrira.melon.event.SearchQueryEvent;
import com.torrira.melon.fragment.DownloadDialogFragment;
import com.torrira.melon.fragment.SearchFragment;
import com.torrira.melon.listener.DownloadDialogListener;
import com.torrira.melon.menu.MenuFunction;
import com.torrira.melon.network.RequestManager;
import com.torrira.melon.network.result.DataList;
import com.torrira.melon.util.AccountManagerHelper;
import com.torrira.melon.util.Utils;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import timber.log.Timber;

@DeepLink("torrira://find/{keyword}")
public class SearchActivity extends BaseActivity implements ActionBar.OnNavigationListener, DownloadDialogListener {
	/**
	 * Tab indices of the search pager, passed to setCurrentItem when a deep link names a result
	 * type.
	 */
	public static final int ARTIST_TYPE = 0;
	public static final int SONG_TYPE = 1;
	public static final int ALBUM_TYPE = 2;

	/**
	 * Bundle keys shared by newIntent, onCreate and onSaveInstanceState.
	 */
	private static final String STATE_POSITION = "state.SearchActivity.position";
	private static final String STATE_QUERY = "state.SearchActivity.query";

	/**
	 * Tag of the network requests cancelled in onDestroy.
	 */
	private static final String REQUEST_TAG_HISTORY_MP3_DOWNLOAD = "request.SearchActivity.history.mp3";

	private TodoDbAdapter dbHelper;

	private ViewPager pager;
	private SearchPagerAdapter adapter;

	private PagerSlidingTabStrip tabs;

	private int position = 1;
	private String searchQuery = "";
	private String itemName;
	private String songId;
	private String price;

	private AccountManagerHelper mAccountManagerHelper;

	private ProgressDialog progressDialog = null;

	private MenuFunction menuFunction;

	/**
	 * Changed only by the action bar navigation callback.
	 */
	private int searchType = ARTIST_TYPE;

	/**
	 * Builds an intent that opens the search screen on the given tab index, which onCreate reads
	 * back under STATE_POSITION.
	 */
	public static Intent newIntent(Context context, int position) {
		Bundle bundle = new Bundle();
		bundle.putInt(STATE_POSITION, position);

		Intent intent = new Intent(context, SearchActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Timber.d("onCreate");

		setContentView(R.layout.activity_search);
		// Extras are read after the saved state, so an intent position wins over a restored one;
		// an intent with extras but no STATE_POSITION key, such as a deep link, resets the tab to
		// 0 (ARTIST_TYPE).
		if (savedInstanceState != null) {
			position = savedInstanceState.getInt(STATE_POSITION);
			searchQuery = savedInstanceState.getString(STATE_QUERY, "");
		}

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			position = extras.getInt(STATE_POSITION);
		}

		mAccountManagerHelper = AccountManagerHelper.getInstance();

		menuFunction = new MenuFunction(this, this);

		dbHelper = new TodoDbAdapter(this);

		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs_search);
		pager = (ViewPager) findViewById(R.id.pager_search);

		progressDialog = new ProgressDialog(this);

		// Restore the last search query from the local history
		dbHelper.open();
		// Column 0 of the first row replaces any query restored from saved state;
		// onQueryTextSubmit calls deleteSearchHistory before each addSearchHistory, so this reads
		// back the query written there.
		Cursor cursor = dbHelper.fetchSearchHistory();
		if (cursor.moveToFirst()) {
			searchQuery = cursor.getString(0);
			Timber.d("Last search : %s", searchQuery);
		}
		cursor.close();
		dbHelper.close();


		adapter = new SearchPagerAdapter(this, getSupportFragmentManager());
		pager.setAdapter(adapter);

		// Keeps up to three pages on each side of the current one alive, so their fragments are
		// not torn down when switching tabs.
		pager.setOffscreenPageLimit(3);
		pager.setCurrentItem(position, true);

		tabs.setViewPager(pager);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuItem menuItem;
		final SearchManager searchManager;
		final SearchView searchView;

		getMenuInflater().inflate(R.menu.menu_search, menu);

		menuItem = menu.findItem(R.id.action_search);
		// Expanding the item and turning off iconified mode shows the text field open instead of
		// as a search icon.
		menuItem.expandActionView();

		searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchView = (SearchView) menuItem.getActionView();
		searchView.setQueryHint(getString(R.string.search_hint));
		searchView.setIconifiedByDefault(false);
		searchView.requestFocus();
		// Ties the view to this activity's searchable configuration, which supplies the
		// recent-suggestion list shown under the field.
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// An empty query returns false and is left to the SearchView; a non-empty one is
				// stored, saved as a recent suggestion, posted, and then consumed so the
				// SearchView does not run its own submit handling.
				boolean consumed = false;
				if (!TextUtils.isEmpty(query)) {
					Timber.d("Query : %s", query);
					searchQuery = query;

					dbHelper.open();
					dbHelper.deleteSearchHistory();
					dbHelper.addSearchHistory(query);
					dbHelper.close();

					SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
						SearchActivity.this, "com.torrira.melon.suggestion.authority", com.torrira.melon.search.TorriRaRecentSuggestionsProvider.MODE);

					suggestions.saveRecentQuery(query, null);

					// Any subscriber registered on the default EventBus receives the query.
					EventBus.getDefault().post(new SearchQueryEvent(query));

					searchView.clearFocus();
					consumed = true;
				}

				return consumed;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});

		searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
			@Override
			public boolean onSuggestionSelect(int position) {
				return false;
			}

			@Override
			public boolean onSuggestionClick(int position) {
				// The adapter item is the suggestions cursor; moving it to the clicked row reads
				// that row's display text, and setQuery with submit true sends it through
				// onQueryTextSubmit. Returning true stops the SearchView's own suggestion
				// handling.
				Cursor cursor = (Cursor) searchView.getSuggestionsAdapter().getItem(position);

				if (cursor.moveToPosition(position)) {
					String text = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
					searchView.setQuery(text, true);
					searchView.clearFocus();
				}

				return true;
			}
		});

		// Re-submits the restored query, so opening the screen re-runs the last search and records
		// it again in history, suggestions and the event bus.
		if (!TextUtils.isEmpty(searchQuery)) {
			searchView.setQuery(searchQuery, true);
			searchView.clearFocus();
		}

		boolean isDeepLink = getIntent().getBooleanExtra(DeepLink.IS_DEEP_LINK, false);
		if (isDeepLink) {
			Timber.d("Is deeplink");

			Bundle parameters = getIntent().getExtras();
			String keyword = parameters.getString("keyword");
			String keywordDecode = null;
			try {
				// Decoding turns an encoded slash into '/', so the filter check below finds it in
				// either form.
				keywordDecode = URLDecoder.decode(keyword, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// A trailing "/artist", "/album" or "/song" selects the result tab
			if (keywordDecode != null && keywordDecode.contains("/")) {
				// Example: raw keyword "foo%2Fsong" decodes to "foo/song", giving filter "song"
				// and search text "foo"; the raw keyword is cut at the %2F at index 3 to "foo".
				// Only text after the last slash is the filter, so "a/b/album" searches "a/b".
				String filter = keywordDecode.substring(keywordDecode.lastIndexOf("/") + 1, keywordDecode.length());

				keywordDecode = keywordDecode.substring(0, keywordDecode.lastIndexOf("/"));
				// The raw keyword is cut at the same slash, which may be encoded there, and is only
				// used in the tracked link.
				keyword = keyword.substring(0, Math.max(keyword.lastIndexOf("/"), keyword.toUpperCase().lastIndexOf("%2F")));

				Timber.d("Keyword : %s Filter : %s", keywordDecode, filter);

				// The query is submitted before any tab switch and whatever the filter is; a
				// filter other than artist, album or song leaves the tab as set in onCreate and
				// tracks nothing.
				searchView.setQuery(keywordDecode, true);

				if (filter != null && filter.equals("artist")) {
					Timber.d("Deeplink find artist");

					pager.setCurrentItem(SearchActivity.ARTIST_TYPE, true);
					Utils.trackEvent("Deep Linking", "Open Find Artist " + keywordDecode, "torrira://find/" + keyword + "/artist", 0L);
				} else if (filter != null && filter.equals("album")) {
					Timber.d("Deeplink find album");

					pager.setCurrentItem(SearchActivity.ALBUM_TYPE, true);
					Utils.trackEvent("Deep Linking", "Open Find Album " + keywordDecode, "torrira://find/" + keyword + "/album", 0L);
				} else if (filter != null && filter.equals("song")) {
					Timber.d("Deeplink find song");

					pager.setCurrentItem(SearchActivity.SONG_TYPE, true);
					Utils.trackEvent("Deep Linking", "Open Find Song " + keywordDecode, "torrira://find/" + keyword + "/song", 0L);
				}
			} else if (keywordDecode != null) {
				// No slash: the whole decoded keyword is searched on the current tab.
				searchView.setQuery(keywordDecode, true);
				Utils.trackEvent("Deep Linking", "Open Find " + keywordDecode, "torrira://find/" + keyword, 0L);
			}
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			Intent upIntent = NavUtils.getParentActivityIntent(this);

			// Up navigation clears the activities above the parent and reuses an existing parent
			// instance instead of creating a new one.
			upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

			NavUtils.navigateUpTo(this, upIntent);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Drops queued requests with this tag so their responses are not delivered after the
		// activity is gone.
		RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_HISTORY_MP3_DOWNLOAD);

		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Read back at the top of onCreate, though the history query read later there replaces the
		// saved query whenever history has a row.
		outState.putInt(STATE_POSITION, position);
		outState.putString(STATE_QUERY, searchQuery);

		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		searchType = itemPosition;
		Timber.d("searchType : %d", searchType);

		return true;
	}

	/**
	 * Creates one SearchFragment per title in title_pager_search, passing the page index as its
	 * position, so page count and order follow that array; FragmentPagerAdapter calls getItem only
	 * for a page that has no fragment yet.
	 */
	public static class SearchPagerAdapter extends FragmentPagerAdapter {
		private final String[] TITLES;

		public SearchPagerAdapter(Context context, FragmentManager fragmentManager) {
			super(fragmentManager);
			TITLES = context.getResources().getStringArray(R.array.title_pager_search);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			return SearchFragment.newInstance(false, position);
		}

	}

	@Override
	public void onDownloadLimitedFinish() {

	}

	@Override
	public void onDownloadLimitedNext(ArrayList<DataList> ustreamacceArrayLists, ArrayList<DataList> streamacceArrayLists) {
		// Without an account nothing happens; with one, either user flag equal to Y, ignoring
		// case, downloads the first list through MenuFunction, otherwise a DownloadDialogFragment
		// is shown.
		Account account = mAccountManagerHelper.getAccount();
		if (account != null) {
			String drmYN = mAccountManagerHelper.getUserData("user_data.service_drm");
			String nondrmYN = mAccountManagerHelper.getUserData("user_data.service_non_drm");

			if (drmYN.equalsIgnoreCase("Y") || nondrmYN.equalsIgnoreCase("Y")) {
				menuFunction.downloadSong(ustreamacceArrayLists, SearchActivity.this);
			} else {
				DownloadDialogFragment downloadDialogFragment = DownloadDialogFragment.newInstance(1, null, null);
				downloadDialogFragment.show(getSupportFragmentManager(), DownloadDialogFragment.class.getName());
			}
		}
	}

	/**
	 * Shows a non-cancelable wait dialog, creating it if the field is null, or dismisses it when
	 * show is false.
	 */
	private void showProgress(boolean show) {
		if (show) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
			}

			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.please_wait));
			progressDialog.show();
		} else {
			progressDialog.dismiss();
		}
	}
}
