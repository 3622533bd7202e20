package com.torrira.melon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.airbnb.deeplinkdispatch.DeepLinkActivity;
import com.torrira.melon.AppTestSupport;
import com.torrira.melon.R;
import com.torrira.melon.db.TodoDbAdapter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;
import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	/** The search history outlives a test (its database helper is static), and a new search screen repeats it. */
	@Before
	public void forgetLastSearch() {
		TodoDbAdapter db = new TodoDbAdapter(RuntimeEnvironment.getApplication()).open();
		db.deleteSearchHistory();
		db.close();
	}

	/** The search item opens the search, a query fills the tabs, is remembered, and each query pages from its own first row. */
	@Test
	public void searchFromMainPagesOnScrollAndEachQueryPagesFromItsFirstRow() {
		StandInServer.setExtraSongs(205, "Zebra Track", 25);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ActivityController<SearchActivity> search = null;
		try {
			startedBefore();
			shadowOf(main.get()).clickMenuItem(R.id.action_search);
			search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
			SearchActivity activity = search.get();
			AppTestSupport.waitFor(() -> find(activity.getWindow().getDecorView(), SearchView.class) != null);
			SearchView searchView = find(activity.getWindow().getDecorView(), SearchView.class);
			final ListView songs = (ListView) tab(activity, SearchActivity.SONG_TYPE).findViewById(R.id.list_search);

			searchView.setQuery("zebra", true);
			AppTestSupport.waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getCount() == 21);
			songs.setSelection(20);
			AppTestSupport.waitFor(() -> songs.getAdapter().getCount() == 25);
			assertEquals("Zebra Track 25", texts(songs, 24));
			// the artist tab has no artist named so: its empty state shows
			AppTestSupport.waitFor(() -> AppTestSupport.texts(tab(activity, SearchActivity.ARTIST_TYPE)).contains("No items"));

			Cursor suggestions = activity.getContentResolver().query(
					Uri.parse("content://com.torrira.melon.suggestion.authority/suggestions"), null, null, null, "date DESC");
			AppTestSupport.waitFor(() -> suggestions.requery() && suggestions.moveToFirst()
					&& "zebra".equals(suggestions.getString(suggestions.getColumnIndex("query"))));
			TodoDbAdapter db = new TodoDbAdapter(activity).open();
			assertEquals("zebra", db.fetchSearchHistory().getString(0));
			db.close();

			final ListAdapter first = songs.getAdapter();
			searchView.setQuery("ZEBRA TRACK", true);
			AppTestSupport.waitFor(() -> songs.getAdapter() != first && songs.getAdapter().getCount() == 21);
			songs.setSelection(20);
			AppTestSupport.waitFor(() -> songs.getAdapter().getCount() == 25);
			assertEquals("Zebra Track 21", texts(songs, 20));
		} finally {
			StandInServer.setExtraSongs(205, "", 0);
			if (search != null) {
				search.pause().stop().destroy();
			}
			main.pause().stop().destroy();
		}
	}

	/** An artist row opens the artist, an album row the album, a song row plays it on the main screen. */
	@Test
	public void resultRowsOpenArtistAndAlbumAndPlayASong() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class,
				SearchActivity.newIntent(main.get(), SearchActivity.SONG_TYPE)).setup();
		try {
			SearchActivity activity = search.get();
			AppTestSupport.waitFor(() -> find(activity.getWindow().getDecorView(), SearchView.class) != null);
			find(activity.getWindow().getDecorView(), SearchView.class).setQuery("Nadia", true);

			ListView artists = loaded(activity, SearchActivity.ARTIST_TYPE);
			startedBefore();
			artists.performItemClick(artists.getChildAt(0), 0, 0);
			Intent artist = shadowOf(activity).getNextStartedActivity();
			assertEquals(DetailSearchArtistActivity.class.getName(), artist.getComponent().getClassName());
			assertEquals(101, artist.getIntExtra("extra.DetailSearchArtistActivity.search_id", 0));

			ListView albums = loaded(activity, SearchActivity.ALBUM_TYPE);
			albums.performItemClick(albums.getChildAt(0), 0, 0);
			Intent album = shadowOf(activity).getNextStartedActivity();
			assertEquals(DetailSearchAlbumActivity.class.getName(), album.getComponent().getClassName());

			ListView songs = loaded(activity, SearchActivity.SONG_TYPE);
			String title = AppTestSupport.texts(songs.getChildAt(1)).get(0);
			songs.performItemClick(songs.getChildAt(1), 1, 1);
			assertTrue(activity.isFinishing());
			AppTestSupport.waitFor(() -> AppTestSupport.texts(main.get().getWindow().getDecorView()).contains(title));
		} finally {
			search.pause().stop().destroy();
			main.pause().stop().destroy();
		}
	}

	/** A find link with a tab opens the search on that keyword and tab, an artist link the artist; DeepLinkReceiver hears both. */
	@Test
	public void deepLinksOpenSearchOnKeywordAndTabAndOpenTheArtist() {
		List<String> log = new ArrayList<>();
		Timber.Tree tree = new Timber.HollowTree() {
			@Override
			public void i(String message, Object... args) {
				log.add(String.format(message, args));
			}
		};
		Timber.plant(tree);
		ActivityController<SearchActivity> search = null;
		ActivityController<DetailSearchArtistActivity> artist = null;
		try {
			search = Robolectric.buildActivity(SearchActivity.class, openLink("torrira://find/lampu/album")).setup();
			SearchActivity activity = search.get();
			ListView albums = loaded(activity, SearchActivity.ALBUM_TYPE);
			assertEquals(SearchActivity.ALBUM_TYPE, ((ViewPager) activity.findViewById(R.id.pager_search)).getCurrentItem());
			assertEquals("Lampu Kota", AppTestSupport.texts(albums.getChildAt(0)).get(0));

			artist = Robolectric.buildActivity(DetailSearchArtistActivity.class, openLink("torrira://artist_album/103")).setup();
			View screen = artist.get().getWindow().getDecorView();
			AppTestSupport.waitFor(() -> AppTestSupport.texts(screen).containsAll(Arrays.asList("Hujan Pertama", "Ombak")));
			assertTrue(log.containsAll(Arrays.asList("Success deep linking: torrira://find/lampu/album",
					"Success deep linking: torrira://artist_album/103")));
		} finally {
			Timber.uproot(tree);
			if (search != null) {
				search.pause().stop().destroy();
			}
			if (artist != null) {
				artist.pause().stop().destroy();
			}
		}
	}

	/** A tab named after an encoded "/" still opens the search on the keyword and tab. */
	@Test
	public void findLinkWithEncodedSlashBeforeTheTabOpensThatTab() {
		ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class, openLink("torrira://find/hujan%2Fsong")).setup();
		try {
			SearchActivity activity = search.get();
			ListView songs = loaded(activity, SearchActivity.SONG_TYPE);
			assertEquals(SearchActivity.SONG_TYPE, ((ViewPager) activity.findViewById(R.id.pager_search)).getCurrentItem());
			assertEquals("Hujan Pertama", AppTestSupport.texts(songs.getChildAt(0)).get(0));
		} finally {
			search.pause().stop().destroy();
		}
	}

	/** The install-referrer broadcast asks the server for the campaign's link and opens it through DeepLinkActivity. */
	@Test
	public void installReferrerOpensTheCampaignLink() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()).putExtra("referrer", "cari_hujan"));
		AppTestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(DeepLinkActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("torrira://find/hujan", open.getDataString());
		AppTestSupport.waitFor(() -> StandInServer.events().contains("campaign cari_hujan"));
	}

	/** A connectivity change reloads the open search lists. */
	@Test
	public void connectivityChangeReloadsTheOpenSearchList() {
		ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class,
				SearchActivity.newIntent(RuntimeEnvironment.getApplication(), SearchActivity.SONG_TYPE)).setup();
		try {
			SearchActivity activity = search.get();
			AppTestSupport.waitFor(() -> find(activity.getWindow().getDecorView(), SearchView.class) != null);
			find(activity.getWindow().getDecorView(), SearchView.class).setQuery("Rain", true);
			ListView songs = loaded(activity, SearchActivity.SONG_TYPE);
			ListAdapter before = songs.getAdapter();
			activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(activity.getPackageName()));
			AppTestSupport.waitFor(() -> songs.getAdapter() != before && songs.getAdapter().getCount() == 1);
		} finally {
			search.pause().stop().destroy();
		}
	}

	/** The VIEW intent as the system resolves it (to DeepLinkActivity), then the screen that activity opens. */
	private static Intent openLink(String link) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
		ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
		assertEquals(DeepLinkActivity.class.getName(), target.activityInfo.name);
		view.setClassName(target.activityInfo.packageName, target.activityInfo.name);
		DeepLinkActivity dispatch = Robolectric.buildActivity(DeepLinkActivity.class, view).setup().get();
		AppTestSupport.waitFor(() -> true);
		return shadowOf(dispatch).getNextStartedActivity();
	}

	/** Drops what was started before (the main screen's permission request). */
	private static void startedBefore() {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// not looked at
		}
	}

	/** The tab's list once it shows rows. */
	private static ListView loaded(SearchActivity activity, int position) {
		ListView list = (ListView) tab(activity, position).findViewById(R.id.list_search);
		AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
		return list;
	}

	/** A row's title as the list shows it. */
	private static String texts(ListView list, int position) {
		list.setSelection(position);
		AppTestSupport.waitFor(() -> list.getLastVisiblePosition() >= position);
		return AppTestSupport.texts(list.getChildAt(position - list.getFirstVisiblePosition())).get(0);
	}

	static View tab(SearchActivity activity, int position) {
		Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_search + ":" + position);
		return fragment.getView();
	}

	static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
