/*
 * Shows the signed-in user's online playlists as a paged list. The fragment switches among a
 * progress stub, an empty stub, the list, and one panel shared by the no-internet and maintenance
 * messages. A first page is fetched by loadMyPlaylist from onResume, pull-to-refresh, the
 * connection broadcast and EventBus events; its success listener builds a fresh PlaylistAdapter
 * and sets offset. Scrolling then sends load-more requests from offset and limit. The
 * isMaintenance, isFinishedRequest and offset fields are shared by all these paths and decide
 * whether loads run and whether swipe is enabled. Views are bound in onCreateView, helpers in
 * onActivityCreated, the maintenance check runs in onViewCreated and loading starts in onResume.
 */
package com.torrira.melon.fragment;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrira.melon.R;
import com.torrira.melon.activity.DetailPlaylistActivity;
import com.torrira.melon.adapter.PlaylistAdapter;
import com.torrira.melon.db.TodoDbAdapter;
import com.torrira.melon.event.BackPressEvent;
import com.torrira.melon.event.DeleteMyPlaylistEvent;
import com.torrira.melon.event.MaintenanceEvent;
import com.torrira.melon.event.UpdateMyPlaylistEvent;
import com.torrira.melon.listener.EndlessScrollListener;
import com.torrira.melon.menu.MenuFunction;
import com.torrira.melon.network.MelonRequestManager;
import com.torrira.melon.network.RequestErrorHelper;
import com.torrira.melon.network.RequestManager;
import com.torrira.melon.network.request.MyPlaylistsRequest;
import com.torrira.melon.network.result.DataList;
import com.torrira.melon.network.result.DataLists;
import com.torrira.melon.task.InternetChecking;
import com.torrira.melon.util.AccountManagerHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Acts as the click listener for each row's overflow icon, registered through
 * adapter.setOverflowClickListener, and as the swipe-refresh listener.
 */
public class MyPlaylistFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	private ViewStub stubEmpty;
	private ListView listMyPlaylist;
	private ViewStub stubProgress;
	private AccountManagerHelper mAccountManagerHelper;
	private PlaylistAdapter adapter;
	/**
	 * Rows of the first page only, rebuilt by the first-load success listener; the item click
	 * handler reads positions from this list.
	 */
	private List<DataList> items = new ArrayList<>();
	/**
	 * Holds the DataList of the row whose popup was last opened; it is cleared before each add, so
	 * it never has more than one entry.
	 */
	private List<DataList> itemSelections = new ArrayList<>();
	private List<DataList> playlist = new ArrayList<>();
	private MenuFunction menuFunction;
	private TodoDbAdapter dbHelper;
	/**
	 * Index of the next row a load-more asks for: 0 after a reset, limit after a first page, then
	 * plus limit for each appended page.
	 */
	private int offset = 0;
	private int limit = 20;
	private int totalSize = 0;
	private LinearLayout linierNoInternet;
	private ImageView imgNoInternet;
	private TextView txtNoInternet;
	private InternetChecking internetChecking;
	/**
	 * Stays false until the first-load response or an error arrives; swipe is enabled only when it
	 * is true, and onRefresh clears it so refreshes cannot overlap.
	 */
	private boolean isFinishedRequest;
	/**
	 * Set from shared preferences in checkMaintenaceStatus and by MaintenanceEvent; while true,
	 * loads are skipped or their responses ignored.
	 */
	private boolean isMaintenance = false;
	private SwipeRefreshLayout myPlaylistSwipeRefresh;
	/**
	 * Requests are tagged so onRefresh and onDestroyView can cancel first-load and load-more calls
	 * separately.
	 */
	private final String REQUEST_TAG_MYPLAYLIST_LOAD = "request.MyPlaylistFragment.load";
	private final String REQUEST_TAG_MYPLAYLIST_LOAD_MORE = "request.MyPlaylistFragment.load_more";
	/**
	 * Key of the boolean extra in the connection-refresh broadcast that reports whether the device
	 * is connected.
	 */
	private String PARAM_RESULT = "RESULT";

	public static MyPlaylistFragment newInstance() {
		Bundle bundle = new Bundle();
		MyPlaylistFragment fragment = new MyPlaylistFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Registration here pairs with the unregister in onDestroyView, so the onEvent methods run
		// only while the view exists.
		EventBus.getDefault().register(this);
		View rootView = inflater.inflate(R.layout.fragment_my_playlist, container, false);
		listMyPlaylist = (ListView) rootView.findViewById(R.id.list_my_playlist);
		// The list stays hidden and progress shows until a first-load response decides what to
		// display.
		listMyPlaylist.setVisibility(View.INVISIBLE);
		stubProgress = (ViewStub) rootView.findViewById(R.id.stub_progress_myplaylist);
		stubProgress.setVisibility(View.VISIBLE);
		stubEmpty = (ViewStub) rootView.findViewById(R.id.stub_empty_myplaylist);
		linierNoInternet = (LinearLayout) rootView.findViewById(R.id.linier_no_internet);
		linierNoInternet.setVisibility(View.INVISIBLE);
		myPlaylistSwipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.myPlaylistSwipeRefresh);
		txtNoInternet = (TextView) rootView.findViewById(R.id.txt_no_internet);
		imgNoInternet = (ImageView) rootView.findViewById(R.id.img_no_internet);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// These helpers need the activity and must exist before onResume, whose loadMyPlaylist
		// reads mAccountManagerHelper.
		mAccountManagerHelper = AccountManagerHelper.getInstance();
		dbHelper = new TodoDbAdapter(getActivity().getApplicationContext());
		menuFunction = new MenuFunction(getActivity(), getActivity());
		internetChecking = new InternetChecking(getActivity());
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Must run before checkSwipeRefreshStatus so isMaintenance is current when the swipe state
		// is chosen; on a fresh fragment isFinishedRequest is still false, so swipe starts
		// disabled.
		checkMaintenaceStatus();

		myPlaylistSwipeRefresh.setOnRefreshListener(this);
		myPlaylistSwipeRefresh.setColorSchemeResources(R.color.green);

		checkSwipeRefreshStatus();
	}

	/**
	 * Swipe is enabled only after a load has finished outside maintenance. In every other case it
	 * is disabled, and the spinner is not stopped here.
	 */
	private void checkSwipeRefreshStatus() {
		if (isFinishedRequest && !isMaintenance) {
			myPlaylistSwipeRefresh.setRefreshing(false);
			myPlaylistSwipeRefresh.setEnabled(true);
		} else {
			myPlaylistSwipeRefresh.setEnabled(false);
		}
	}

	/**
	 * When the stored flag is true, the shared panel shows the maintenance icon and text.
	 * Otherwise it is reset to the no-internet message and progress shows, so a later load error
	 * displays the right text.
	 */
	private void checkMaintenaceStatus() {
		SharedPreferences mPreferences = getContext().getSharedPreferences("pref.MaintenanceService.maintenance", Context.MODE_PRIVATE);
		boolean getMaintenance = mPreferences.getBoolean("pref.MaintenanceService.maintenance.maintenance", false);
		if (getMaintenance == true) {
			imgNoInternet.setImageResource(R.drawable.maintenance_icon);
			// fromHtml together with LinkMovementMethod makes links in the stored maintenance text
			// tappable.
			txtNoInternet.setText(Html.fromHtml(mPreferences.getString("pref.MaintenanceService.maintenance.maintenance_text", "")));
			txtNoInternet.setMovementMethod(LinkMovementMethod.getInstance());
			listMyPlaylist.setVisibility(View.INVISIBLE);
			linierNoInternet.setVisibility(View.VISIBLE);
			stubProgress.setVisibility(View.INVISIBLE);
			stubEmpty.setVisibility(View.GONE);
			isMaintenance = true;
		} else {
			imgNoInternet.setImageResource(R.drawable.no_internet_access);
			txtNoInternet.setText(getResources().getString(R.string.request_failed_please_try_again));
			listMyPlaylist.setVisibility(View.INVISIBLE);
			linierNoInternet.setVisibility(View.INVISIBLE);
			stubProgress.setVisibility(View.VISIBLE);
			stubEmpty.setVisibility(View.GONE);
			isMaintenance = false;
		}
	}

	/**
	 * Outside maintenance, a broadcast whose extra says connected resets paging and reloads, while
	 * a false or missing extra does nothing. During maintenance it redraws the maintenance panel
	 * instead.
	 */
	private BroadcastReceiver myPlaylistReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (isMaintenance == false) {
				boolean isConnected = intent.getBooleanExtra(PARAM_RESULT, false);
				if (isConnected) {
					items.clear();
					// Nulling the adapter makes refreshList take its loadMyPlaylist branch, which
					// runs only when the adapter is null or empty.
					adapter = null;
					offset = 0;
					totalSize = 0;
					listMyPlaylist.setVisibility(View.INVISIBLE);
					stubProgress.setVisibility(View.VISIBLE);
					stubEmpty.setVisibility(View.GONE);
					linierNoInternet.setVisibility(View.INVISIBLE);
					refreshList();
				}
			} else {
				SharedPreferences mPreferences = getContext().getSharedPreferences("pref.MaintenanceService.maintenance", Context.MODE_PRIVATE);
				imgNoInternet.setImageResource(R.drawable.maintenance_icon);
				txtNoInternet.setText(Html.fromHtml(mPreferences.getString("pref.MaintenanceService.maintenance.maintenance_text", "")));
				txtNoInternet.setMovementMethod(LinkMovementMethod.getInstance());
				listMyPlaylist.setVisibility(View.INVISIBLE);
				linierNoInternet.setVisibility(View.VISIBLE);
				stubProgress.setVisibility(View.INVISIBLE);
				stubEmpty.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		// Registered in onStart and removed in onStop, so connection broadcasts are handled only
		// while the fragment is started.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(myPlaylistReceiver, new IntentFilter("com.torrira.melon.v2.gcm.REFRESH_CONNECTION"));
	}

	@Override
	public void onStop() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(myPlaylistReceiver);
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		Timber.d("onResume");

		// During maintenance, no load happens; the scroll and click listeners are attached either way.
		if (!isMaintenance) {
			// An adapter that still holds rows, for example after returning from the detail
			// screen, is shown again without a new request.
			if (adapter == null || adapter.isEmpty()) {
				loadMyPlaylist();
			} else {
				stubProgress.setVisibility(View.INVISIBLE);
				linierNoInternet.setVisibility(View.INVISIBLE);
				stubEmpty.setVisibility(View.GONE);
				listMyPlaylist.setVisibility(View.VISIBLE);
				listMyPlaylist.setAdapter(adapter);
			}
		}

			// onLoadMore ignores its page arguments and reads the offset field at call time; with
			// no account, nothing is sent.
			listMyPlaylist.setOnScrollListener(new EndlessScrollListener(2, offset) {
				@Override
				public void onLoadMore(int page, int totalItemsCount) {
					Account accountUser = mAccountManagerHelper.getAccount();
					if (accountUser != null) {
						String userId = mAccountManagerHelper.getUserData("user_data.user_id");
						// parseInt throws if the stored user id is null or not a number.
						MyPlaylistsRequest request = new MyPlaylistsRequest.Builder(Integer.parseInt(userId))
								.setOffset(offset)
								.setLimit(limit)
								.build();
						MelonRequestManager
								.getInstance(getActivity()).getMyPlaylist2(successLoadMoreMyPlaylistListener(), errorLoadMoreMyPlaylistListener(), request, REQUEST_TAG_MYPLAYLIST_LOAD_MORE);
					}
				}
			});

			listMyPlaylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The position indexes items, the list built from the first page.
					DataList playlist = items.get(position);
					Intent intent = DetailPlaylistActivity.newIntent(getActivity().getApplicationContext(),
							2,
							playlist.getPlaylistName(),
							playlist.getPlaylistId(),
							"MyPlayList");
					getActivity().startActivity(intent);
				}
			});
	}

	@Override
	public void onPause() {
		super.onPause();
		Timber.d("onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Timber.d("onDestroy");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	public void onDestroyView() {
		// Both tags are cancelled so no pending callback changes views after they are destroyed.
		EventBus.getDefault().unregister(this);

		RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_MYPLAYLIST_LOAD);
		RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_MYPLAYLIST_LOAD_MORE);
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// Only the row overflow icon is handled; other ids are ignored.
		switch (v.getId()) {
			case R.id.image_popup:
				showPlaylistPopMenu(v);
				break;
			default:
				break;
		}
	}

	/**
	 * Makes the same reload-or-reuse choice as onResume, but during maintenance it shows the
	 * maintenance panel from preferences instead.
	 */
	private void refreshList() {
		if (!isMaintenance) {
			if (adapter == null || adapter.isEmpty()) {
				loadMyPlaylist();
			} else {
				stubProgress.setVisibility(View.INVISIBLE);
				linierNoInternet.setVisibility(View.INVISIBLE);
				stubEmpty.setVisibility(View.GONE);
				listMyPlaylist.setVisibility(View.VISIBLE);
				listMyPlaylist.setAdapter(adapter);
			}
		} else {
			SharedPreferences mPreferences = getContext().getSharedPreferences("pref.MaintenanceService.maintenance", Context.MODE_PRIVATE);
			imgNoInternet.setImageResource(R.drawable.maintenance_icon);
			txtNoInternet.setText(Html.fromHtml(mPreferences.getString("pref.MaintenanceService.maintenance.maintenance_text", "")));
			txtNoInternet.setMovementMethod(LinkMovementMethod.getInstance());
			listMyPlaylist.setVisibility(View.INVISIBLE);
			linierNoInternet.setVisibility(View.VISIBLE);
			stubProgress.setVisibility(View.INVISIBLE);
			stubEmpty.setVisibility(View.GONE);
		}
	}

	/**
	 * A successful playlist update reloads the first page; a failed one changes nothing.
	 */
	public void onEvent(UpdateMyPlaylistEvent event) {
		Timber.d("UpdateMyPlaylistEvent");
		if (event.isSuccess()) {
			loadMyPlaylist();
		}
	}

	/**
	 * A successful delete reloads the first page so the removed playlist disappears.
	 */
	public void onEvent(DeleteMyPlaylistEvent event) {
		Timber.d("DeleteMyPlaylistEvent");
		if (event.isSuccess()) {
			loadMyPlaylist();
		}
	}

	public void onEvent(BackPressEvent event) {
		Timber.d("BackPressEvent");
		if (event.isSuccess()) {
			loadMyPlaylist();
			// Stops delivery of this event to subscribers that would receive it after this one.
			EventBus.getDefault().cancelEventDelivery(event);
		}
	}

	/**
	 * No offset is set, so the builder's default is used for the first page. With no signed-in
	 * account, progress is hidden and the empty stub shows.
	 */
	private void loadMyPlaylist() {
		Account accountUser = mAccountManagerHelper.getAccount();
		if (accountUser != null) {
			String userId = mAccountManagerHelper.getUserData("user_data.user_id");
			MyPlaylistsRequest request = new MyPlaylistsRequest.Builder(Integer.parseInt(userId))
					.setLimit(limit)
					.build();
			MelonRequestManager
					.getInstance(getActivity()).getMyPlaylist2(successLoadMyPlaylistListener(), errorLoadMyPlaylistListener(), request, REQUEST_TAG_MYPLAYLIST_LOAD);
		} else {
			stubProgress.setVisibility(View.INVISIBLE);
			stubEmpty.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Posting to the view's queue builds the popup after the current click finishes. The row's
	 * DataList comes from the view's tag.
	 */
	private void showPlaylistPopMenu(final View view) {
		view.post(new Runnable() {
			@Override
			public void run() {
				itemSelections.clear();
				final DataList dataList = (DataList) view.getTag();
				itemSelections.add(dataList);
				PopupMenu popupMenu = new PopupMenu(getActivity(), view);
				popupMenu.getMenuInflater().inflate(R.menu.menu_popup_playlist, popupMenu.getMenu());
				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						int id = item.getItemId();
						boolean isLaunchAction = false;
						if (id == R.id.popupmenu_playlist_rename) {
							menuFunction.doMenuRenameOnlinePlaylist(dataList.getPlaylistId(), dataList.getPlaylistName());
							isLaunchAction = true;
						} else if (id == R.id.popupmenu_playlist_delete) {
							menuFunction.doMenuDeleteOnlinePlaylist(dataList.getPlaylistId());
							isLaunchAction = true;
						}
						// True for rename or delete, so the menu treats those clicks as handled;
						// any other item returns false.
						return isLaunchAction;
					}
				});
				popupMenu.show();
			}
		});
	}


	/**
	 * Success Listener for load my playlist
	 */
	private Response.Listener<DataLists> successLoadMyPlaylistListener() {
		return new Response.Listener<DataLists>() {
			@Override
			public void onResponse(DataLists response) {
				// Responses that arrive during maintenance are dropped without setting
				// isFinishedRequest, so swipe stays disabled.
				if (!isMaintenance) {
					isFinishedRequest = true;
					stubProgress.setVisibility(View.INVISIBLE);
					if (response.size > 0) {
						listMyPlaylist.setVisibility(View.VISIBLE);
						linierNoInternet.setVisibility(View.INVISIBLE);
						stubEmpty.setVisibility(View.GONE);
						// A new list replaces items, so a reload after an update or delete shows a
						// fresh first page rather than appending.
						items = new ArrayList<DataList>();
						for (int i = 0; i < response.listData.size(); i++) {
							DataList dl = new DataList();
							dl.setPlaylistName(response.listData.get(i).playlistName);
							dl.setPlaylistId(response.listData.get(i).playlistId);
							dl.setScrapPlaylistYN(response.listData.get(i).scrapPlaylistYN);
							dl.setSharedPlaylistYN(response.listData.get(i).sharedPlaylistYN);
							dl.setTotalSongCnt(response.listData.get(i).totalSongCnt);
							items.add(dl);
						}


						adapter = new PlaylistAdapter(getActivity(), items, "MyPlayList");
						// The server's total count is passed to the adapter as its maximum.
						adapter.setMaxLimit(response.totalSize);
						adapter.setOverflowClickListener(MyPlaylistFragment.this);
						listMyPlaylist.setAdapter(adapter);
						// The first request sends no offset, so offset counts rows already
						// fetched. A first page of 20 sets it to 20, and the next load-more asks
						// for rows starting at 20.
						offset = limit;
					} else if (response.size == 0) {
						// An empty result shows the empty stub; any other non-positive size
						// changes no views.
						listMyPlaylist.setVisibility(View.INVISIBLE);
						linierNoInternet.setVisibility(View.INVISIBLE);
						stubProgress.setVisibility(View.INVISIBLE);
						stubEmpty.setVisibility(View.VISIBLE);
					}

					checkSwipeRefreshStatus();
				}
			}
		};
	}

	/**
	 * Error Listener for load my playlist
	 */
	private Response.ErrorListener errorLoadMyPlaylistListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Runs even during maintenance and shows the shared panel with whatever image and
				// text checkMaintenaceStatus or MaintenanceEvent last set.
				isFinishedRequest = true;
				stubProgress.setVisibility(View.INVISIBLE);
				listMyPlaylist.setVisibility(View.INVISIBLE);
				linierNoInternet.setVisibility(View.VISIBLE);
				stubEmpty.setVisibility(View.GONE);

				checkSwipeRefreshStatus();
			}
		};
	}

	/**
	 * Success Listener for load more my playlist
	 */
	private Response.Listener<DataLists> successLoadMoreMyPlaylistListener() {
		return new Response.Listener<DataLists>() {
			@Override
			public void onResponse(DataLists response) {
				if (!isMaintenance) {
					isFinishedRequest = true;

					if (response.size > 0) {
						listMyPlaylist.setVisibility(View.VISIBLE);
						linierNoInternet.setVisibility(View.INVISIBLE);
						stubEmpty.setVisibility(View.GONE);
						// A page is appended only when the adapter already holds rows, and only
						// then does offset advance, for example from 20 to 40 after the second
						// page.
						if (adapter != null && !adapter.isEmpty()) {
							adapter.changeData(response.listData);
							adapter.setMaxLimit(response.totalSize);
							offset += limit;
						}
					}
					checkSwipeRefreshStatus();
				}
			}
		};
	}

	/**
	 * Error Listener for load more my playlist
	 */
	private Response.ErrorListener errorLoadMoreMyPlaylistListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				isFinishedRequest = true;

				// A failed load-more keeps the current list and only shows a toast.
				String errorMsg = RequestErrorHelper.getMessage(error, getActivity());
				Toast.makeText(getActivity().getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();

				checkSwipeRefreshStatus();
			}
		};
	}

	@Override
	public void onRefresh() {
		// When offline, the no-internet panel shows. During maintenance, swipe is disabled again.
		// While a request is in flight, only the spinner stops.
		boolean connected = internetChecking.isInternetOn();
		if (connected) {
			if (!isMaintenance) {
				if (isFinishedRequest) {
					isFinishedRequest = false;
					// Pending load-more calls are cancelled so an old page cannot be appended
					// after the adapter is reset.
					RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_MYPLAYLIST_LOAD_MORE);
					items.clear();
					adapter = null;
					offset = 0;
					totalSize = 0;
					listMyPlaylist.setVisibility(View.INVISIBLE);
					stubProgress.setVisibility(View.VISIBLE);
					stubEmpty.setVisibility(View.GONE);
					linierNoInternet.setVisibility(View.INVISIBLE);
					refreshList();
				} else {
					myPlaylistSwipeRefresh.setRefreshing(false);
				}
			} else {
				myPlaylistSwipeRefresh.setRefreshing(false);
				checkSwipeRefreshStatus();
			}
		} else {
			listMyPlaylist.setVisibility(View.INVISIBLE);
			stubProgress.setVisibility(View.INVISIBLE);
			stubEmpty.setVisibility(View.GONE);
			linierNoInternet.setVisibility(View.VISIBLE);

			myPlaylistSwipeRefresh.setRefreshing(false);
		}
	}

	/**
	 * The maintenance text comes from the event, not from preferences.
	 */
	public void onEvent(MaintenanceEvent event) {
		if (event.isMaintenance()) {
			imgNoInternet.setImageResource(R.drawable.maintenance_icon);
			txtNoInternet.setText(Html.fromHtml(event.getTextMaintenance()));
			txtNoInternet.setMovementMethod(LinkMovementMethod.getInstance());
			listMyPlaylist.setVisibility(View.INVISIBLE);
			linierNoInternet.setVisibility(View.VISIBLE);
			stubProgress.setVisibility(View.INVISIBLE);
			stubEmpty.setVisibility(View.GONE);
			isMaintenance = true;
		} else {
			imgNoInternet.setImageResource(R.drawable.no_internet_access);
			txtNoInternet.setText(getResources().getString(R.string.request_failed_please_try_again));
			// Leaving maintenance shows the list and calls refreshList, which fetches again when
			// no adapter rows exist.
			listMyPlaylist.setVisibility(View.VISIBLE);
			linierNoInternet.setVisibility(View.INVISIBLE);
			stubProgress.setVisibility(View.INVISIBLE);
			stubEmpty.setVisibility(View.GONE);
			isMaintenance = false;
			refreshList();
		}
	}
}
