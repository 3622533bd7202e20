package com.torrira.melon.listener;

import android.widget.AbsListView;

/**
 * Asks for the next page when the list is scrolled to within visibleThreshold items of its end,
 * once per growth of the list.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
	private final int visibleThreshold;
	private final int startPage;
	private int currentPage;
	private int previousTotal = 0;
	private boolean loading = true;
	private Object adapter;

	public EndlessScrollListener(int visibleThreshold, int startPage) {
		this.visibleThreshold = visibleThreshold;
		this.startPage = startPage;
		this.currentPage = startPage;
	}

	public abstract void onLoadMore(int page, int totalItemsCount);

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// a new adapter (a new query or refresh) pages from its start, as a new listener would
		if (view.getAdapter() != adapter) {
			adapter = view.getAdapter();
			currentPage = startPage;
			previousTotal = 0;
			loading = true;
		}
		if (totalItemCount < previousTotal) {
			currentPage = startPage;
			previousTotal = totalItemCount;
			loading = totalItemCount == 0;
		}
		if (loading && totalItemCount > previousTotal) {
			loading = false;
			previousTotal = totalItemCount;
			currentPage++;
		}
		if (!loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
			loading = true;
			onLoadMore(currentPage + 1, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
