/*
 * Shows the signed-in user's album download history as a paged list with pull-to-refresh, and
 * opens an album's detail screen on tap. On resume, existing data is reattached; otherwise the
 * first page is requested, and the success listener builds the adapter and advances offset by
 * limit. Scrolling near the end requests the next page at the current offset, and that listener
 * hands the page to the adapter and advances offset again. isFinishedRequest, set by every
 * response listener, decides through checkSwipeRefreshStatus whether pull-to-refresh is enabled. A
 * refresh, or a connection broadcast carrying a true result, clears the paging state and reloads
 * from offset zero.
 */
package com.torrira.melon.fragment;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrira.melon.R;
import com.torrira.melon.activity.DetailAlbumActivity;
import com.torrira.melon.adapter.DownloadHistoryAdapter;
import com.torrira.melon.listener.EndlessScrollListener;
import com.torrira.melon.network.MelonRequestManager;
import com.torrira.melon.network.RequestErrorHelper;
import com.torrira.melon.network.RequestManager;
import com.torrira.melon.network.request.DownloadHistoryRequest;
import com.torrira.melon.network.result.DataList;
import com.torrira.melon.network.result.DataLists;
import com.torrira.melon.task.InternetChecking;
import com.torrira.melon.util.AccountManagerHelper;

import java.util.ArrayList;
import java.util.List;

public class HistoryAlbumFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener {
	
	/**
	 * The list and these three state views are shown or hidden together, so that each load outcome
	 * shows progress, results, the empty view or the no-internet view.
	 */
	private ViewStub stubEmpty, stubProgress;
	private LinearLayout linierNoInternet;
	private ListView listHistoryAlbum;
	private SwipeRefreshLayout listHistorySwipeRefresh;
	
	/**
	 * Each request kind has its own tag, so onRefresh can cancel pending load-more requests
	 * without touching a first-page load.
	 */
	private final String REQUEST_TAG_HISTORYALBUM_LOAD   = "request.HistoryAlbumFragment.load";
	private final String REQUEST_TAG_HISTORYALBUM_LOAD_MORE = "request.HistoryAlbumFragment.load_more";
	
	private DownloadHistoryAdapter adapter;
	/**
	 * Replaced by the first page's list by reference, and cleared on refresh or reconnect.
	 */
	private List<DataList> items = new ArrayList<>();
	/**
	 * Advanced by limit after each accepted page, e.g. 0 to 20 after the first and 20 to 40 after
	 * the next; reset to 0 on reload.
	 */
	private int offset = 0;
	private int limit  = 20;
	private int totalSize = 0;
	private AccountManagerHelper mAccountManagerHelper;
	private InternetChecking internetChecking;
	/**
	 * False until a response or error arrives; onRefresh sets it back to false before reloading,
	 * which blocks a second refresh while one is pending.
	 */
	private boolean isFinishedRequest;
	
	/**
	 * Key of the boolean extra that the reconnect broadcast must carry as true to trigger a
	 * reload.
	 */
	private String PARAM_RESULT = "RESULT";
	
	public HistoryAlbumFragment() {
		
	}

	public static HistoryAlbumFragment newInstance() {
		Bundle args = new Bundle();
		HistoryAlbumFragment fragment = new HistoryAlbumFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_history_album, container, false);		
		listHistoryAlbum = (ListView) rootView.findViewById(R.id.list_history_album);
		// The list stays hidden and the progress stub shown until the first response decides which
		// view to show.
		listHistoryAlbum.setVisibility(View.INVISIBLE);
		
		stubProgress = (ViewStub) rootView.findViewById(R.id.stub_progress_history_album);
		// Setting a ViewStub to VISIBLE or INVISIBLE inflates its layout, so both stubs are
		// inflated here.
		stubProgress.setVisibility(View.VISIBLE);
		stubEmpty = (ViewStub) rootView.findViewById(R.id.stub_empty_history_album);
		stubEmpty.setVisibility(View.INVISIBLE);
		
			linierNoInternet = (LinearLayout) rootView.findViewById(R.id.linier_no_internet);
			linierNoInternet.setVisibility(View.INVISIBLE);
		
		listHistorySwipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.listHistorySwipeRefresh);
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created here because onResume and onRefresh, which run later, depend on these helpers.
		mAccountManagerHelper = AccountManagerHelper.getInstance();		
		internetChecking = new InternetChecking(getActivity());
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listHistorySwipeRefresh.setOnRefreshListener(this);
		listHistorySwipeRefresh.setColorSchemeResources(R.color.green);

		// On a fresh fragment no request has finished, so pull-to-refresh starts disabled; a
		// recreated view with a finished request gets it enabled again.
		checkSwipeRefreshStatus();
	}

	private void checkSwipeRefreshStatus() {
		if (isFinishedRequest) {
			listHistorySwipeRefresh.setRefreshing(false);
			listHistorySwipeRefresh.setEnabled(true);
		} else {
			listHistorySwipeRefresh.setEnabled(false);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reconnect broadcasts are received only between onStart and onStop; any sent while
		// stopped are missed.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(historyAlbumReceiver, new IntentFilter("com.torrira.melon.v2.gcm.REFRESH_CONNECTION"));
	}

	@Override
	public void onStop() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(historyAlbumReceiver);
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		Account accountUser = mAccountManagerHelper.getAccount();

		// With data already loaded, as when returning to this screen, the adapter is reattached
		// and no request is sent.
		if (adapter != null && !adapter.isEmpty()) {
			stubProgress.setVisibility(View.INVISIBLE);
			linierNoInternet.setVisibility(View.INVISIBLE);
			stubEmpty.setVisibility(View.INVISIBLE);
			listHistoryAlbum.setVisibility(View.VISIBLE);
			listHistoryAlbum.setAdapter(adapter);
		} else if (accountUser != null) {
			String userId = mAccountManagerHelper.getUserData("user_data.user_id");					
			// Only the limit is set, so the first page uses the builder's own offset;
			// Integer.parseInt throws NumberFormatException if the stored user id is null or not
			// numeric.
			DownloadHistoryRequest request = new DownloadHistoryRequest.Builder(Integer.parseInt(userId), "").setLimit(limit).build();
			
			MelonRequestManager.getInstance(getActivity()).getAlbumDownloadHistory(
									successLoadHistoryDRMFreeListener(), errorLoadHistoryDRMFreeListener(), request,
									REQUEST_TAG_HISTORYALBUM_LOAD);			
		} else {
			stubProgress.setVisibility(View.INVISIBLE);
			linierNoInternet.setVisibility(View.INVISIBLE);
			listHistoryAlbum.setVisibility(View.INVISIBLE);
			stubEmpty.setVisibility(View.INVISIBLE);
		}
		
		// A new scroll listener is installed on each resume, built with 2 and the offset at that
		// moment.
		listHistoryAlbum.setOnScrollListener(new EndlessScrollListener(2, offset) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
            	String userId = mAccountManagerHelper.getUserData("user_data.user_id");					
            	// The request uses the fragment's current offset and limit, not page or
            	// totalItemsCount, so each page starts where the last accepted response moved
            	// offset.
            	DownloadHistoryRequest request = new DownloadHistoryRequest.Builder(Integer.parseInt(userId), "").setOffset(HistoryAlbumFragment.this.offset).setLimit(HistoryAlbumFragment.this.limit).build();
            	
            	MelonRequestManager.getInstance(getActivity()).getAlbumDownloadHistory(
                                        successLoadMoreHistoryDRMFreeListener(), errorLoadMoreHistoryDRMFreeListener(), request,
                                        REQUEST_TAG_HISTORYALBUM_LOAD_MORE);            	
            }
        });
		
		listHistoryAlbum.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				DataList album = (DataList) adapterView.getItemAtPosition(position);				

				String userId = mAccountManagerHelper.getUserData("user_data.user_id");
				
				// The adapter's DataList supplies the album fields, and the download id is passed
				// as a string along with the stored user id.
				Intent intent = DetailAlbumActivity.newIntent(getActivity(), album.albumId, album.albumName,
																album.artistName, true, String.valueOf(album.downId),
																userId);
				getActivity().startActivity(intent);
			}
		});
	}	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroyView() {
		// Both tags are cancelled because the response listeners update this view's widgets.
		RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_HISTORYALBUM_LOAD);
		RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_HISTORYALBUM_LOAD_MORE);
		super.onDestroyView();
	}
	
	private Response.Listener<DataLists> successLoadHistoryDRMFreeListener() {
		return new Response.Listener<DataLists>() {
			@Override
			public void onResponse(DataLists response) {
				// Set before any branch so checkSwipeRefreshStatus at the end enables
				// pull-to-refresh whatever the result.
				isFinishedRequest = true;
				stubProgress.setVisibility(View.INVISIBLE);
				if (response.size > 0) {
					listHistoryAlbum.setVisibility(View.VISIBLE);
					linierNoInternet.setVisibility(View.INVISIBLE);
					stubEmpty.setVisibility(View.INVISIBLE);
					
					// A new adapter is built only when there is none holding data; otherwise the
					// response only updates visibility.
					if (adapter == null || adapter.isEmpty()) {
						int totalSize = response.totalSize;
						items = response.listData;

						adapter = new DownloadHistoryAdapter(getActivity(), items);
						// The response's total count is given to the adapter as its upper bound;
						// the local totalSize shadows the field of the same name.
						adapter.setMaxLimit(totalSize);
						listHistoryAlbum.setAdapter(adapter);
						
						offset = offset + limit;
					}
				} else if (response.size == 0) {
					listHistoryAlbum.setVisibility(View.INVISIBLE);
					linierNoInternet.setVisibility(View.INVISIBLE);
					stubEmpty.setVisibility(View.VISIBLE);
				}
				checkSwipeRefreshStatus();
			}
		};
	}

	private Response.ErrorListener errorLoadHistoryDRMFreeListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Every error, not only a lost connection, shows the no-internet layout and marks
				// the request finished so the user can pull to retry.
				isFinishedRequest = true;				
				stubProgress.setVisibility(View.INVISIBLE);
				stubEmpty.setVisibility(View.INVISIBLE);
				listHistoryAlbum.setVisibility(View.INVISIBLE);
				linierNoInternet.setVisibility(View.VISIBLE);
				checkSwipeRefreshStatus();
			}
		};
	}
	
	private Response.Listener<DataLists> successLoadMoreHistoryDRMFreeListener() {
		return new Response.Listener<DataLists>() {
			@Override
			public void onResponse(DataLists response) {
				isFinishedRequest = true;
				if (response.size > 0) {
					listHistoryAlbum.setVisibility(View.VISIBLE);
					linierNoInternet.setVisibility(View.INVISIBLE);
					stubEmpty.setVisibility(View.INVISIBLE);
					
					// A page is only taken when the adapter already has data, and offset moves
					// only then; otherwise the response is dropped.
					if (adapter != null && !adapter.isEmpty()) {
						List<DataList> items = new ArrayList<>();
						int totalSize = response.totalSize;
						// The new page goes through changeData rather than into the items field.
						adapter.changeData(response.listData);
						adapter.setMaxLimit(totalSize);
						
						offset = offset + limit;
					}
				}
				checkSwipeRefreshStatus();
			}
		};
	}

	private Response.ErrorListener errorLoadMoreHistoryDRMFreeListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Offset is left as it was, so the next load-more asks for the same page again.
				isFinishedRequest = true;
				String errorMsg = RequestErrorHelper.getMessage(error,	getActivity());
				Toast.makeText(getActivity().getApplicationContext(),errorMsg, Toast.LENGTH_SHORT).show();				
				checkSwipeRefreshStatus();
			}
		};
	}
	
	/**
	 * Follows the same three-way choice as onResume without reinstalling the scroll and click
	 * listeners.
	 */
	private void refreshList() {
		Account accountUser = mAccountManagerHelper.getAccount();

		// Callers set adapter to null first, so after a reset this branch is skipped and a
		// signed-in user gets a fresh first-page request.
		if (adapter != null && !adapter.isEmpty()) {
			stubProgress.setVisibility(View.INVISIBLE);
			linierNoInternet.setVisibility(View.INVISIBLE);
			stubEmpty.setVisibility(View.INVISIBLE);
			listHistoryAlbum.setVisibility(View.VISIBLE);
			listHistoryAlbum.setAdapter(adapter);
		} else if (accountUser != null) {
			String userId = mAccountManagerHelper.getUserData("user_data.user_id");					
			DownloadHistoryRequest request = new DownloadHistoryRequest.Builder(Integer.parseInt(userId), "").setLimit(limit).build();
			
			MelonRequestManager.getInstance(getActivity()).getAlbumDownloadHistory(
									successLoadHistoryDRMFreeListener(), errorLoadHistoryDRMFreeListener(), request,
									REQUEST_TAG_HISTORYALBUM_LOAD);			
		} else {
			stubProgress.setVisibility(View.INVISIBLE);
			linierNoInternet.setVisibility(View.INVISIBLE);
			listHistoryAlbum.setVisibility(View.INVISIBLE);
			stubEmpty.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onRefresh() {
		// When offline, the paging state is kept and only the no-internet view is shown and the
		// spinner stopped.
		if (internetChecking.isInternetOn()) {
			// A reload starts only once the previous request has finished; otherwise the spinner
			// is just stopped.
			if (isFinishedRequest) {
				isFinishedRequest = false;
				
				// Pending load-more requests are cancelled so a late page cannot be appended to
				// the rebuilt list.
				RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_HISTORYALBUM_LOAD_MORE);
				items.clear();
				adapter = null;
				offset = 0;
				totalSize = 0;

				listHistoryAlbum.setVisibility(View.INVISIBLE);
				stubProgress.setVisibility(View.VISIBLE);
				stubEmpty.setVisibility(View.INVISIBLE);
				linierNoInternet.setVisibility(View.INVISIBLE);
				
				// The spinner keeps running until a response listener calls
				// checkSwipeRefreshStatus, which clears it.
				refreshList();
			} else {
				listHistorySwipeRefresh.setRefreshing(false);
			}
		} else {
			listHistoryAlbum.setVisibility(View.INVISIBLE);
			stubProgress.setVisibility(View.INVISIBLE);
			stubEmpty.setVisibility(View.INVISIBLE);
			linierNoInternet.setVisibility(View.VISIBLE);
			listHistorySwipeRefresh.setRefreshing(false);
		}
	}

	// Reloads the history from scratch when the connection comes back
	private BroadcastReceiver historyAlbumReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Unlike onRefresh, this reset cancels no pending load-more request and leaves
			// isFinishedRequest unchanged.
			if (intent.getBooleanExtra(PARAM_RESULT, false)) {
				items.clear();
				adapter = null;
				offset = 0;
				totalSize = 0;

				listHistoryAlbum.setVisibility(View.INVISIBLE);
				stubProgress.setVisibility(View.VISIBLE);
				stubEmpty.setVisibility(View.INVISIBLE);
				linierNoInternet.setVisibility(View.INVISIBLE);
				
				refreshList();	
			}					
		}
	};

}
