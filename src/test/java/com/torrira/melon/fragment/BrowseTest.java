package com.torrira.melon.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.android.volley.RequestQueue;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.torrira.melon.AppTestSupport;
import com.torrira.melon.R;
import com.torrira.melon.activity.MainActivity;
import com.torrira.melon.db.TodoDbAdapter;
import com.torrira.melon.network.RequestManager;
import com.torrira.melon.network.result.DataList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import standin.StandInServer;

/** The song charts of MainActivity's first tabs against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	/** The names the server lists at path (offset 0, limit 0 gives all), in its order. */
	static List<String> serverNames(String path, String key, String field) throws Exception {
		URL url = new URL("http://127.0.0.1:8000/mapi/" + path + (path.contains("?") ? "&" : "?") + "offset=0&limit=0");
		List<String> names = new ArrayList<>();
		try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
			JsonElement root = new JsonParser().parse(in);
			for (JsonElement row : key == null ? root.getAsJsonArray() : root.getAsJsonObject().getAsJsonArray(key)) {
				names.add(row.getAsJsonObject().get(field).getAsString());
			}
		}
		return names;
	}

	/** The song names an adapter holds, footer excluded. */
	static List<String> songs(ListAdapter adapter) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) != null) {
				names.add(((DataList) adapter.getItem(i)).getSongName());
			}
		}
		return names;
	}

	/** Shows the tab at position in MainActivity's pager and waits for its list, found by id. */
	static AbsListView tab(MainActivity main, int position, int listId) {
		((ViewPager) main.findViewById(R.id.pager_main)).setCurrentItem(position);
		AppTestSupport.waitFor(() -> main.findViewById(listId) != null);
		return (AbsListView) main.findViewById(listId);
	}

	/** The rows the activity's list of the given id shows now (-1 before it has an adapter). */
	static int loaded(MainActivity main, int listId) {
		AbsListView list = (AbsListView) main.findViewById(listId);
		return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	/** What the swipe-refresh layout calls when the user pulls the tab at position down. */
	static void pullToRefresh(MainActivity main, int position) {
		((SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager_main + ":" + position)).onRefresh();
	}

	/**
	 * Runs the action with the stand-in server down, as when it can't be reached, and starts it again once the
	 * app's requests have ended: Volley holds a later request for a URL until the earlier one's answer is
	 * delivered, and the end of a test drops answers still waiting for the main looper.
	 */
	static void withServerDown(Runnable action) {
		StandInServer.stop();
		try {
			action.run();
			AppTestSupport.waitFor(() -> {
				Field queue = RequestManager.class.getDeclaredField("mRequestQueue");
				Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
				queue.setAccessible(true);
				current.setAccessible(true);
				Set<?> requests = (Set<?>) current.get(queue.get(RequestManager.getInstance()));
				synchronized (requests) {
					return requests.isEmpty();
				}
			});
		} finally {
			StandInServer.start();
		}
	}

	/** The monthly chart in the server's order, the next pages on scrolling to the end, the first page cached. */
	@Test
	public void monthlyChartPagesOnScrollInServerOrderAndIsCached() throws Exception {
		StandInServer.setExtraSongs(205, "Chart Extra", 25);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		try {
			List<String> all = serverNames("chart/monthly/latest", "listChart", "songName");
			assertEquals(45, all.size());
			AbsListView chart = tab(main.get(), 0, R.id.grid_melon_chart);
			AppTestSupport.waitFor(() -> chart.getAdapter() != null && chart.getAdapter().getCount() == 21);
			assertEquals(all.subList(0, 20), songs(chart.getAdapter()));
			while (chart.getAdapter().getCount() < 45) {
				int before = chart.getAdapter().getCount();
				chart.setSelection(before - 1);
				AppTestSupport.waitFor(() -> chart.getAdapter().getCount() > before);
			}
			assertEquals(all, songs(chart.getAdapter()));

			TodoDbAdapter db = new TodoDbAdapter(main.get()).open();
			Cursor cached = db.getFavorite();
			List<String> names = new ArrayList<>();
			for (cached.moveToFirst(); !cached.isAfterLast(); cached.moveToNext()) {
				names.add(cached.getString(1));
			}
			cached.close();
			db.close();
			assertEquals(all.subList(0, 20), names);

			// swipe-refresh: the layout's refresh call reloads from the first page
			pullToRefresh(main.get(), 0);
			AppTestSupport.waitFor(() -> chart.getAdapter().getCount() == 21);
			assertEquals(all.subList(0, 20), songs(chart.getAdapter()));
		} finally {
			StandInServer.setExtraSongs(205, "", 0);
			main.pause().stop().destroy();
		}
	}

	/** The weekly chart by downloads; when the server can't be reached, the cached list shows. */
	@Test
	public void topDownloadsListWeeklyChartAndFallBackToCacheWhenServerIsDown() throws Exception {
		List<String> weekly = serverNames("chart/weekly/latest", "listData", "songName").subList(0, 20);
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		tab(first.get(), 1, R.id.grid_top_download);
		AppTestSupport.waitFor(() -> loaded(first.get(), R.id.grid_top_download) == 20);
		assertEquals(weekly, songs(((AbsListView) first.get().findViewById(R.id.grid_top_download)).getAdapter()));
		first.pause().stop().destroy();

		withServerDown(() -> {
			ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
			tab(second.get(), 1, R.id.grid_top_download);
			AppTestSupport.waitFor(() -> loaded(second.get(), R.id.grid_top_download) > 0 && ShadowToast.getLatestToast() != null);
			assertEquals(weekly, songs(((AbsListView) second.get().findViewById(R.id.grid_top_download)).getAdapter()));
			second.pause().stop().destroy();
		});
	}

	/** The new songs, newest first; when the server can't be reached, the cached list shows. */
	@Test
	public void newSongsListNewestFirstAndFallBackToCacheWhenServerIsDown() throws Exception {
		List<String> fresh = serverNames("songs/new", "listData", "songName").subList(0, 20);
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		tab(first.get(), 2, R.id.grid_new_release);
		AppTestSupport.waitFor(() -> loaded(first.get(), R.id.grid_new_release) == 20);
		assertEquals(fresh, songs(((AbsListView) first.get().findViewById(R.id.grid_new_release)).getAdapter()));
		first.pause().stop().destroy();

		withServerDown(() -> {
			ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
			tab(second.get(), 2, R.id.grid_new_release);
			AppTestSupport.waitFor(() -> loaded(second.get(), R.id.grid_new_release) > 0 && ShadowToast.getLatestToast() != null);
			assertEquals(fresh, songs(((AbsListView) second.get().findViewById(R.id.grid_new_release)).getAdapter()));
			second.pause().stop().destroy();
		});
	}

	/** The music menus of a song list: a tap plays from the row, the row's popup plays it, a long press selects for the action bar's "play". */
	@Test
	public void songMenusPlayTappedSelectedAndPoppedSongs() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AbsListView chart = tab(main, 0, R.id.grid_melon_chart);
		AppTestSupport.waitFor(() -> chart.getAdapter() != null && chart.getChildCount() > 4);
		List<String> page = songs(chart.getAdapter());

		chart.performItemClick(chart.getChildAt(2), 2, 2);
		AppTestSupport.waitFor(() -> page.equals(BrowseAlbumTest.queue(main)));
		assertEquals(page.get(2), BrowseAlbumTest.playerSong(main));

		BrowseAlbumTest.popup(chart, 1, R.id.popupmenu_music_play);
		AppTestSupport.waitFor(() -> page.equals(BrowseAlbumTest.queue(main)));
		assertEquals(page.get(1), BrowseAlbumTest.playerSong(main));

		// a selection started after a row's popup holds only the selected songs
		chart.getOnItemLongClickListener().onItemLongClick(chart, chart.getChildAt(0), 0, 0);
		chart.performItemClick(chart.getChildAt(3), 3, 3);
		AppTestSupport.waitFor(() -> true);
		assertTrue(AppTestSupport.texts(main.getWindow().getDecorView()).contains("2 songs selected"));
		assertEquals(null, main.getWindow().getDecorView().findViewById(R.id.cabmenu_music_download));
		main.getWindow().getDecorView().findViewById(R.id.cabmenu_music_play).performClick();
		AppTestSupport.waitFor(() -> BrowseAlbumTest.queue(main).size() == 2);
		assertEquals(java.util.Arrays.asList(page.get(0), page.get(3)), BrowseAlbumTest.queue(main));
	}

	/** A chart whose view was rebuilt after a visit to a tab further away still plays a row from its popup. */
	@Test
	public void chartRebuiltAfterAVisitElsewhereStillPlaysFromItsPopup() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppTestSupport.waitFor(() -> loaded(main, R.id.grid_melon_chart) > 4);
		((ViewPager) main.findViewById(R.id.pager_main)).setCurrentItem(3, false);
		AppTestSupport.waitFor(() -> main.findViewById(R.id.grid_melon_chart) == null);
		AbsListView chart = tab(main, 0, R.id.grid_melon_chart);
		AppTestSupport.waitFor(() -> chart.getChildCount() > 4);
		List<String> page = songs(chart.getAdapter());
		BrowseAlbumTest.popup(chart, 1, R.id.popupmenu_music_play);
		AppTestSupport.waitFor(() -> page.equals(BrowseAlbumTest.queue(main)));
		assertEquals(page.get(1), BrowseAlbumTest.playerSong(main));
	}
}
