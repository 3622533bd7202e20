/*
 * Shows the songs of one album in a list, loads them page by page from the network, and lets the
 * user play, download or add them to an online playlist. The host activity must implement
 * DetailTitleListener, which receives the album name once the first page arrives, and it is cast
 * to DetailSearchAlbumActivity to return to the parent screen. The methods share state through
 * fields: offset grows by limit after each successful page, items backs the adapter, and
 * itemSelections holds the songs that an action-mode or popup command acts on. A maintenance flag
 * is read from shared preferences when the view is created and updated by MaintenanceEvent posts
 * on the EventBus; while it is set, no loading happens and the list is replaced by a maintenance
 * message. isFinishedRequest gates pull-to-refresh, so a refresh cannot start before a load has
 * answered.
 */
package com.torrira.melon.fragment;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrira.melon.R;
import com.torrira.melon.activity.DetailSearchAlbumActivity;
import com.torrira.melon.adapter.SearchSongAdapter;
import com.torrira.melon.event.MaintenanceEvent;
import com.torrira.melon.event.SelectedMultiSongEvent;
import com.torrira.melon.event.SelectedSongEvent;
import com.torrira.melon.listener.DetailTitleListener;
import com.torrira.melon.listener.EndlessScrollListener;
import com.torrira.melon.menu.MenuFunction;
import com.torrira.melon.network.MelonRequestManager;
import com.torrira.melon.network.RequestErrorHelper;
import com.torrira.melon.network.RequestManager;
import com.torrira.melon.network.result.DataList;
import com.torrira.melon.network.result.DataLists;
import com.torrira.melon.task.InternetChecking;
import com.torrira.melon.util.AccountManagerHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Implements the contextual action-mode callbacks for multi-selection, the click listener for each
 * row's overflow image, and the swipe-refresh callback, so all three are routed back into this
 * fragment.
 */
public class DetailSearchAlbumFragment extends BaseFragment implements ActionMode.Callback, View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Bundle keys that newInstance writes and onCreate reads back.
	 */
	private static final String ARGS_SEARCH_TYPE = "argument.DetailSearchAlbumFragment.search_type";
	private static final String ARGS_SEARCH_ID = "argument.DetailSearchAlbumFragment.search_id";

	/**
	 * Tags sent with each request so that pending calls of one kind can be cancelled together:
	 * onDestroyView cancels both kinds, and onRefresh cancels only the load-more kind.
	 */
	private static final String REQUEST_TAG_SONGBYALBUM_LOAD = "request.album.DetailSearchAlbumFragment.load";
	private static final String REQUEST_TAG_SONGBYALBUM_LOAD_MORE = "request.album.DetailSearchAlbumFragment.load_more";
	private ListView listDetailSearch;
	private ViewStub stubProgress;
	private ViewStub stubEmpty;
	private LinearLayout linierNoInternet;
	private SwipeRefreshLayout freshSwipeRefresh;
	private TextView txtNoInternet;
	private ImageView imgNoInternet;

	private InternetChecking internetChecking;

	private SearchSongAdapter adapter;
	/**
	 * Songs backing the adapter, replaced by the first page's list; the click handlers index it by
	 * row position, so list rows map straight onto it.
	 */
	private List<DataList> items = new ArrayList<DataList>();
	/**
	 * Songs that the next action-mode or popup command applies to; cleared when action mode starts
	 * or ends and whenever a popup opens.
	 */
	private List<DataList> itemSelections = new ArrayList<DataList>();
	private List<DataList> playlist = new ArrayList<DataList>();

	private MenuFunction menuFunction;
	/**
	 * Non-null only while contextual multi-selection is active; the click handlers test it to
	 * choose between toggling a row and playing it.
	 */
	private ActionMode actionMode;
	private AccountManagerHelper mAccountManagerHelper;

	private int searchType;
	private int searchId;

	private DetailTitleListener detailTitleListener;

	/**
	 * Index of the next song to request: 0 at first, then 20, 40 and so on after each successful
	 * page; onRefresh resets it to 0.
	 */
	private int offset = 0;
	/**
	 * Page size sent with every request, first page and load-more alike.
	 */
	private int limit = 20;
	private int totalSize = 0;
	private int bit = 128;

	private boolean isMaintenance = false;
	/**
	 * Set true when any load response or error arrives and false when a refresh starts; swipe is
	 * enabled only while it is true and maintenance is off.
	 */
	private boolean isFinishedRequest;

	/**
	 * The constructor arguments are evaluated at field initialization, when offset is still 0, but
	 * onLoadMore reads the live offset field on every call, so each request starts where the last
	 * successful page stopped.
	 */
	private EndlessScrollListener endlessScrollListener = new EndlessScrollListener(2, offset) {

		@Override
		public void onLoadMore(int page, int totalItemsCount) {
			MelonRequestManager.getInstance(getActivity()).getSongByAlbum2(
					successLoadMoreSongAlbumListener(),
					errorLoadMoreSongAlbumListener(), offset, limit, searchId,
					REQUEST_TAG_SONGBYALBUM_LOAD_MORE);
		}
	};

	/**
	 * Packs the search type and album id into the fragment arguments, so the framework can rebuild
	 * the fragment with the same values.
	 */
	public static DetailSearchAlbumFragment newInstance(int searchType,
			int searchId) {
		Bundle args = new Bundle();
		args.putInt(ARGS_SEARCH_TYPE, searchType);
		args.putInt(ARGS_SEARCH_ID, searchId);
		DetailSearchAlbumFragment fragment = new DetailSearchAlbumFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Fails fast with ClassCastException if the host cannot receive the album title; the cast
	 * listener is used when the first page loads.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Activity a = (Activity) activity;
		if (!(a instanceof DetailTitleListener)) {
			throw new ClassCastException(a.toString()
					+ " must implement DetailTitleListener");
		}
		detailTitleListener = (DetailTitleListener) a;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mAccountManagerHelper = AccountManagerHelper.getInstance();
		// Assumes the fragment was built through newInstance; with no arguments bundle, the reads
		// below would fail.
		Bundle args = getArguments();
		searchType = args.getInt(ARGS_SEARCH_TYPE);
		searchId = args.getInt(ARGS_SEARCH_ID);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registers for MaintenanceEvent here and unregisters in onDestroyView, so the
		// subscription follows the view lifecycle rather than the fragment's.
		EventBus.getDefault().register(this);
		View view = inflater.inflate(R.layout.fragment_detail_playlist,
				container, false);

		listDetailSearch = (ListView) view
				.findViewById(R.id.list_detail_playlist);
		// The list starts hidden and the progress stub shown until the first response chooses
		// between list, empty stub and error panel; making a ViewStub visible inflates its layout.
		listDetailSearch.setVisibility(View.INVISIBLE);

		stubProgress = (ViewStub) view
				.findViewById(R.id.stub_progress_detailplaylist);
		stubProgress.setVisibility(View.VISIBLE);

		stubEmpty = (ViewStub) view
				.findViewById(R.id.stub_empty_detailplaylist);

		linierNoInternet = (LinearLayout) view
				.findViewById(R.id.linier_no_internet);
		linierNoInternet.setVisibility(View.INVISIBLE);

		freshSwipeRefresh = (SwipeRefreshLayout) view
				.findViewById(R.id.freshSwipeRefresh);

		txtNoInternet = (TextView) view.findViewById(R.id.txt_no_internet);

		imgNoInternet = (ImageView) view.findViewById(R.id.img_no_internet);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created here because they need the activity; onRefresh calls internetChecking, so a
		// refresh depends on this having run.
		menuFunction = new MenuFunction(getActivity(), getActivity());
		internetChecking = new InternetChecking(getActivity());
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The maintenance check must run before checkSwipeRefreshStatus, which reads
		// isMaintenance; on first creation isFinishedRequest is still false, so swipe starts
		// disabled.
		checkMaintenaceStatus();
		freshSwipeRefresh.setOnRefreshListener(this);
		freshSwipeRefresh.setColorSchemeResources(R.color.green);
		checkSwipeRefreshStatus();
	}

	/**
	 * After a successful load outside maintenance, both conditions hold: the spinner stops and
	 * swipe is enabled. During maintenance swipe stays disabled even after a response, and this
	 * branch does not clear the refreshing indicator.
	 */
	private void checkSwipeRefreshStatus() {
		if (isFinishedRequest && isMaintenance == false) {
			freshSwipeRefresh.setRefreshing(false);
			freshSwipeRefresh.setEnabled(true);
		} else {
			freshSwipeRefresh.setEnabled(false);
		}
	}

	/**
	 * Reads the persisted maintenance flag and text. When the flag is on, the HTML text is shown
	 * with clickable links and isMaintenance blocks loading; otherwise the error panel is
	 * pre-filled with the generic retry message and the progress stub is shown.
	 */
	private void checkMaintenaceStatus() {
		SharedPreferences mPreferences = getContext().getSharedPreferences(
				"pref.MaintenanceService.maintenance", Context.MODE_PRIVATE);
		if (mPreferences.getBoolean(
				"pref.MaintenanceService.maintenance.maintenance", false)) {
			imgNoInternet.setImageResource(R.drawable.maintenance_icon);
			txtNoInternet
					.setText(Html.fromHtml(mPreferences.getString(
							"pref.MaintenanceService.maintenance.maintenance_text", "")));
			txtNoInternet.setMovementMethod(LinkMovementMethod.getInstance());
			listDetailSearch.setVisibility(View.INVISIBLE);
			linierNoInternet.setVisibility(View.VISIBLE);
			stubProgress.setVisibility(View.INVISIBLE);
			stubEmpty.setVisibility(View.GONE);
			isMaintenance = true;
		} else {
			imgNoInternet.setImageResource(R.drawable.no_internet_access);
			txtNoInternet.setText(getResources().getString(
					R.string.request_failed_please_try_again));
			listDetailSearch.setVisibility(View.INVISIBLE);
			linierNoInternet.setVisibility(View.INVISIBLE);
			stubProgress.setVisibility(View.VISIBLE);
			stubEmpty.setVisibility(View.GONE);
			isMaintenance = false;
		}
	}

	@Override
	public void onResume() {

		super.onResume();
		// In maintenance no data is requested; the item listeners are attached either way.
		if (!isMaintenance) {
			// An adapter that already has rows, for example when coming back to this screen, is
			// reattached without a new request.
			if (adapter != null && !adapter.isEmpty()) {
				stubProgress.setVisibility(View.INVISIBLE);
				linierNoInternet.setVisibility(View.INVISIBLE);
				stubEmpty.setVisibility(View.GONE);
				listDetailSearch.setVisibility(View.VISIBLE);
				listDetailSearch.setAdapter(adapter);
			} else {
				// First-page request; its success listener builds the adapter and advances offset.
				MelonRequestManager.getInstance(getActivity())
						.getSongByAlbum2(successLoadSongAlbumListener(),
								errorLoadSongAlbumListener(), offset, limit,
								searchId, REQUEST_TAG_SONGBYALBUM_LOAD);
			}
		}

			// In action mode a tap toggles the row's selection. Otherwise the tap posts the whole
			// album list with the tapped position on the EventBus and returns to the parent
			// activity.
			listDetailSearch
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							if (actionMode != null) {
								updateSelectionMusic(position);
							} else {
								EventBus.getDefault().post(
										new SelectedSongEvent(items, position,
												true));
								((DetailSearchAlbumActivity) getActivity())
										.backToParentActivity();
							}
						}
					});

			// The first long press starts action mode, switches the list to multiple choice and
			// selects the pressed row; a long press during action mode returns false, so the event
			// is not consumed.
			listDetailSearch
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, int position, long id) {

							boolean consume = true;
							if (actionMode != null) {
								consume = false;
							} else {
								// Starting the mode runs onCreateActionMode, which clears
								// itemSelections, so the pressed row must be added after this
								// call.
								actionMode = getActivity().startActionMode(
										DetailSearchAlbumFragment.this);
								listDetailSearch
										.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
								listDetailSearch.setItemChecked(position, true);
								updateSelectionMusic(position);
							}

							return consume;
						}
					});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroyView() {
		// Pending requests are cancelled before the views go away, because their listeners update
		// those views.
		RequestManager.getInstance().cancelPendingRequests(
				REQUEST_TAG_SONGBYALBUM_LOAD);
		RequestManager.getInstance().cancelPendingRequests(
				REQUEST_TAG_SONGBYALBUM_LOAD_MORE);
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	/**
	 * Each command acts on itemSelections and then finishes action mode. Download and playlist
	 * prompt a login instead when no account exists.
	 */
	@Override
	public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
		boolean consume = false;

		int id = menuItem.getItemId();
		Account accountUser = mAccountManagerHelper.getAccount();

		if (id == R.id.cabmenu_music_download) {
			if (accountUser == null) {
				menuFunction.loginUser();
			} else {
				// menuFunction splits the selection into limited and unlimited songs. If any song
				// is limited, the choice goes through DownloadDialogFragment; otherwise both lists
				// go straight to the activity's onDownloadLimitedNext.
				ArrayList<DataList> limitedSongs = menuFunction
						.checkLimitedSongs(itemSelections, getActivity());
				ArrayList<DataList> unlimitedSongs = menuFunction
						.checkUnlimitedSongs(itemSelections, getActivity());
				if (!limitedSongs.isEmpty()) {
					DownloadDialogFragment fragment = DownloadDialogFragment
							.newInstance(0,
									unlimitedSongs, limitedSongs);
					fragment.show(getChildFragmentManager(),
							DownloadDialogFragment.class.getName());
				} else {
					((DetailSearchAlbumActivity) getActivity())
							.onDownloadLimitedNext(unlimitedSongs,
									limitedSongs);
				}
			}
			actionMode.finish();
			consume = true;
		} else if (id == R.id.cabmenu_music_play) {
			// The event is posted before finish because onDestroyActionMode clears itemSelections,
			// the same list the event carries.
			EventBus.getDefault()
					.post(new SelectedMultiSongEvent(itemSelections, true));
			actionMode.finish();
			((DetailSearchAlbumActivity) getActivity())
					.backToParentActivity();
			consume = true;
		} else if (id == R.id.cabmenu_music_my_playlist) {
			if (accountUser == null) {
				menuFunction.loginUser();
			} else {
				// A copy is passed because the actionMode.finish call below clears itemSelections.
				ArrayList<DataList> itemSelecteds = new ArrayList<>(
						itemSelections);
				menuFunction.addToOnlinePlaylist(MelonPickFragment.class,
						playlist, itemSelecteds, null);
			}
			actionMode.finish();
			consume = true;
		}

		return consume;
	}

	/**
	 * Each selection session starts empty. Download is removed unless an account exists and its
	 * service_drm user data equals Y, ignoring case; returning true lets the mode start.
	 */
	@Override
	public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
		itemSelections.clear();
		MenuInflater inflater = actionMode.getMenuInflater();
		inflater.inflate(R.menu.menu_cab_music, menu);
		Account accountUser = mAccountManagerHelper.getAccount();
		if (accountUser == null
				|| !mAccountManagerHelper.getUserData("user_data.service_drm")
						.equalsIgnoreCase("Y")) {
			menu.removeItem(R.id.cabmenu_music_download);
		}
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode actionMode) {
		// Every row is unchecked. The choice-mode reset is posted to the list's message queue, so
		// it runs after these checks are cleared rather than during them.
		listDetailSearch.clearChoices();
		for (int i = 0; i < listDetailSearch.getCount(); i++) {
			listDetailSearch.setItemChecked(i, false);
		}
		listDetailSearch.post(new Runnable() {
			@Override
			public void run() {
				listDetailSearch
						.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
			}
		});
		itemSelections.clear();
		this.actionMode = null;
	}

	/**
	 * Returning false tells the framework the menu was not changed after creation.
	 */
	@Override
	public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
		return false;
	}

	@Override
	public void onClick(View view) {
		// Only the row overflow image, which receives this fragment through
		// setOverflowClickListener, opens the popup menu.
		if (view.getId() == R.id.image_popup) {
			showMusicPopMenu(view);
		}
	}

	/**
	 * Same branching as onResume, plus the maintenance panel while isMaintenance is set. onRefresh
	 * nulls the adapter before calling this, so a refresh always issues a new first-page request.
	 */
	private void refreshGrid() {
		if (!isMaintenance) {
			if (adapter != null && !adapter.isEmpty()) {
				stubProgress.setVisibility(View.INVISIBLE);
				linierNoInternet.setVisibility(View.INVISIBLE);
				stubEmpty.setVisibility(View.GONE);
				listDetailSearch.setVisibility(View.VISIBLE);
				listDetailSearch.setAdapter(adapter);
			} else {
				MelonRequestManager.getInstance(getActivity())
						.getSongByAlbum2(successLoadSongAlbumListener(),
								errorLoadSongAlbumListener(), offset, limit,
								searchId, REQUEST_TAG_SONGBYALBUM_LOAD);
			}
		} else {
			SharedPreferences mPreferences = getContext()
					.getSharedPreferences("pref.MaintenanceService.maintenance",
							Context.MODE_PRIVATE);
			imgNoInternet.setImageResource(R.drawable.maintenance_icon);
			txtNoInternet
					.setText(Html.fromHtml(mPreferences.getString(
							"pref.MaintenanceService.maintenance.maintenance_text", "")));
			txtNoInternet.setMovementMethod(LinkMovementMethod.getInstance());
			listDetailSearch.setVisibility(View.INVISIBLE);
			linierNoInternet.setVisibility(View.VISIBLE);
			stubProgress.setVisibility(View.INVISIBLE);
			stubEmpty.setVisibility(View.GONE);
		}
	}

	/**
	 * Toggles the song at position in itemSelections, so a second tap on the same row removes it.
	 * Callers invoke this only while actionMode is non-null.
	 */
	private void updateSelectionMusic(int position) {
		if (itemSelections.isEmpty() || itemSelections.size() >= 0) {
			if (itemSelections.contains(items.get(position))) {
				Timber.d("Remove selection");
				itemSelections.remove(items.get(position));
			} else {
				Timber.d("Add selection");
				itemSelections.add(items.get(position));
			}
		}
		if (!itemSelections.isEmpty()) {
			Timber.d("itemSelections size : %d , here %s",
					itemSelections.size(), itemSelections.toString());
		}
		// The title counts the ListView's checked rows, not itemSelections; for example, three
		// checked rows give the plural string for 3.
		String title = getResources().getQuantityString(R.plurals.selected_music,
				listDetailSearch.getCheckedItemCount(),
				listDetailSearch.getCheckedItemCount());
		actionMode.setTitle(title);
	}

	/**
	 * Replaces the selection with the single song of the clicked row and offers play, download,
	 * playlist and share for it; the same account and service_drm rule as the action menu hides
	 * download.
	 */
	private void showMusicPopMenu(View view) {
		view.post(new Runnable() {
			@Override
			public void run() {
				itemSelections.clear();
				// The clicked view's tag must hold a DataList; any other tag type throws
				// ClassCastException.
				final DataList dataList = (DataList) view.getTag();
				itemSelections.add(dataList);

				PopupMenu popupMenu = new PopupMenu(getActivity(), view);
				MenuInflater inflater = popupMenu.getMenuInflater();
				inflater.inflate(R.menu.menu_popup_music, popupMenu.getMenu());
				popupMenu
						.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								boolean consume = false;
								int id = item.getItemId();
								Account accountUser = mAccountManagerHelper
										.getAccount();

								if (id == R.id.popupmenu_music_play) {
									EventBus.getDefault().post(
											new SelectedMultiSongEvent(
													itemSelections, true));
									((DetailSearchAlbumActivity) getActivity())
											.backToParentActivity();
									consume = true;
								} else if (id == R.id.popupmenu_music_download) {
									if (accountUser == null) {
										menuFunction.loginUser();
									} else {
										ArrayList<DataList> limitedSongs = menuFunction
												.checkLimitedSongs(
														itemSelections,
														getActivity());
										ArrayList<DataList> unlimitedSongs = menuFunction
												.checkUnlimitedSongs(
														itemSelections,
														getActivity());
										if (!limitedSongs.isEmpty()) {
											DownloadDialogFragment fragment = DownloadDialogFragment
													.newInstance(
															0,
															unlimitedSongs,
															limitedSongs);
											fragment.show(
													getChildFragmentManager(),
													DownloadDialogFragment.class
															.getName());
										} else {
											((DetailSearchAlbumActivity) getActivity())
													.onDownloadLimitedNext(
															unlimitedSongs,
															limitedSongs);
										}

									}
									consume = true;
								} else if (id == R.id.popupmenu_music_my_playlist) {
									if (accountUser == null) {
										menuFunction.loginUser();
									} else {
										ArrayList<DataList> itemSelecteds = new ArrayList<>(
												itemSelections);
										// Unlike the action-mode command, this passes
										// MyPlaylistFragment.class as the first argument.
										menuFunction.addToOnlinePlaylist(
												MyPlaylistFragment.class,
												playlist, itemSelecteds, null);
									}
									consume = true;
								}
								else if (id == R.id.popupmenu_music_share) {
									menuFunction.shareSocialMedia(dataList, getActivity());
									consume = true;
								}
								return consume;
							}
						});
				Account accountUser = mAccountManagerHelper.getAccount();
				if (accountUser == null
						|| !mAccountManagerHelper.getUserData(
								"user_data.service_drm").equalsIgnoreCase("Y")) {
					popupMenu.getMenu().removeItem(R.id.popupmenu_music_download);
				}
				popupMenu.show();
			}
		});
	}

	/**
	 * Handles the first page. If the adapter is missing or empty, the returned list becomes items,
	 * a new adapter is built, and infinite scroll stays attached only while fewer rows are loaded
	 * than totalSize: 20 of 35 attaches it, 35 of 35 removes it.
	 */
	private Response.Listener<DataLists> successLoadSongAlbumListener() {
		return new Response.Listener<DataLists>() {
			@Override
			public void onResponse(DataLists dataLists) {
				if (!isMaintenance) {
					isFinishedRequest = true;
					stubProgress.setVisibility(View.INVISIBLE);
					if (dataLists.size > 0) {
						listDetailSearch.setVisibility(View.VISIBLE);
						linierNoInternet.setVisibility(View.INVISIBLE);
						if (adapter == null || adapter.isEmpty()) {
							Timber.d("adapter null");
							items = dataLists.listData;
							adapter = new SearchSongAdapter(getActivity(),
									items);
							adapter.setMaxLimit(dataLists.totalSize);
							adapter.setOverflowClickListener(DetailSearchAlbumFragment.this);
							listDetailSearch.setAdapter(adapter);

							listDetailSearch
									.setOnScrollListener(adapter.getCount() < dataLists.totalSize ? endlessScrollListener : null);
							// After the first page of 20, offset becomes 20, the start of the next
							// load-more request.
							offset = offset + limit;
							for (int i = 0; i < 1; i++) {
								// The album name is taken from the first song and passed to the
								// host as the screen title.
								String title = items.get(i).albumName;
								detailTitleListener.onDetailShow(title);
							}
						}
						stubEmpty.setVisibility(View.GONE);
					} else if (dataLists.size == 0) {
						Timber.d("no item");
						listDetailSearch.setVisibility(View.INVISIBLE);
						linierNoInternet.setVisibility(View.INVISIBLE);
						stubEmpty.setVisibility(View.VISIBLE);
					}
					checkSwipeRefreshStatus();
				}
			}
		};
	}

	/**
	 * Shows the error panel, the empty stub and a toast. Setting isFinishedRequest makes
	 * swipe-to-refresh available for a retry, unless maintenance is on.
	 */
	private Response.ErrorListener errorLoadSongAlbumListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				isFinishedRequest = true;
				linierNoInternet.setVisibility(View.VISIBLE);
				stubProgress.setVisibility(View.INVISIBLE);
				stubEmpty.setVisibility(View.VISIBLE);
				String errorMsg = RequestErrorHelper.getMessage(volleyError,
						getActivity());
				Toast.makeText(getActivity().getApplicationContext(),
						errorMsg, Toast.LENGTH_SHORT).show();
				checkSwipeRefreshStatus();
			}
		};
	}

	/**
	 * Passes each further page to adapter.changeData and updates the adapter's maximum. With
	 * offset at 20 and a page of 20, offset becomes 40, and scrolling stays attached until the
	 * adapter count reaches totalSize. An empty page leaves offset and the scroll listener
	 * unchanged.
	 */
	private Response.Listener<DataLists> successLoadMoreSongAlbumListener() {
		return new Response.Listener<DataLists>() {
			@Override
			public void onResponse(DataLists dataLists) {
				if (!isMaintenance) {
					isFinishedRequest = true;
					if (dataLists.size > 0) {
						listDetailSearch.setVisibility(View.VISIBLE);
						linierNoInternet.setVisibility(View.INVISIBLE);
						stubProgress.setVisibility(View.INVISIBLE);
						stubEmpty.setVisibility(View.GONE);
						if (adapter != null) {
							adapter.changeData(dataLists.listData);
							adapter.setMaxLimit(dataLists.totalSize);
							listDetailSearch
									.setOnScrollListener(adapter.getCount() < dataLists.totalSize ? endlessScrollListener : null);
							offset = offset + limit;
						}
					}
					checkSwipeRefreshStatus();
				}

			}
		};
	}

	/**
	 * Only a toast is shown, so the rows already loaded stay visible. offset is not advanced, so a
	 * later onLoadMore requests the same page again.
	 */
	private Response.ErrorListener errorLoadMoreSongAlbumListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				isFinishedRequest = true;
				String errorMsg = RequestErrorHelper.getMessage(volleyError,
						getActivity());
				Toast.makeText(getActivity().getApplicationContext(),
						errorMsg, Toast.LENGTH_SHORT).show();
				checkSwipeRefreshStatus();
			}
		};
	}

	/**
	 * A refresh is ignored while a request is pending or during maintenance; in those cases the
	 * spinner is simply stopped. Without connectivity, the error panel is shown at once and no
	 * request is sent.
	 */
	@Override
	public void onRefresh() {
		if (internetChecking.isInternetOn()) {
			if (!isMaintenance) {
				if (isFinishedRequest) {
					isFinishedRequest = false;
					RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_SONGBYALBUM_LOAD_MORE);
					// items is the list the old adapter was built on; clearing it, nulling the
					// adapter and resetting offset to 0 makes refreshGrid fetch page one again.
					items.clear();
					adapter = null;
					offset = 0;
					totalSize = 0;
					listDetailSearch.setVisibility(View.INVISIBLE);
					stubProgress.setVisibility(View.VISIBLE);
					stubEmpty.setVisibility(View.GONE);
					linierNoInternet.setVisibility(View.INVISIBLE);
					refreshGrid();
				} else {
					freshSwipeRefresh.setRefreshing(false);
				}
			} else {
				freshSwipeRefresh.setRefreshing(false);
			}
		} else {
			listDetailSearch.setVisibility(View.INVISIBLE);
			stubProgress.setVisibility(View.INVISIBLE);
			stubEmpty.setVisibility(View.GONE);
			linierNoInternet.setVisibility(View.VISIBLE);
			freshSwipeRefresh.setRefreshing(false);
		}
	}

	/**
	 * EventBus delivers MaintenanceEvent to this method by name. Entering maintenance shows the
	 * event's HTML text and disables swipe; leaving it restores the generic message and calls
	 * refreshGrid, which reattaches the adapter or requests the first page.
	 */
	public void onEvent(MaintenanceEvent event) {
		if (event.isMaintenance()) {
			imgNoInternet.setImageResource(R.drawable.maintenance_icon);
			txtNoInternet.setText(Html.fromHtml(event.getTextMaintenance()));
			txtNoInternet.setMovementMethod(LinkMovementMethod.getInstance());
			listDetailSearch.setVisibility(View.INVISIBLE);
			linierNoInternet.setVisibility(View.VISIBLE);
			stubProgress.setVisibility(View.INVISIBLE);
			stubEmpty.setVisibility(View.GONE);
			isMaintenance = true;
			checkSwipeRefreshStatus();
		} else {
			imgNoInternet.setImageResource(R.drawable.no_internet_access);
			txtNoInternet.setText(getResources().getString(
					R.string.request_failed_please_try_again));
			listDetailSearch.setVisibility(View.VISIBLE);
			linierNoInternet.setVisibility(View.INVISIBLE);
			stubProgress.setVisibility(View.INVISIBLE);
			stubEmpty.setVisibility(View.GONE);
			isMaintenance = false;
			refreshGrid();
		}
	}

}
