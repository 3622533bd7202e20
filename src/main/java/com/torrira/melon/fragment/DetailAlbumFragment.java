/*
 * Shows the songs of one remote album in a list, fetched page by page through
 * MelonRequestManager.getSongByAlbum2. newInstance stores the album id in the arguments, onCreate
 * reads it back, onCreateView hides the list behind a progress stub, and onActivityCreated sends
 * the first request, whose callback builds the adapter. After that, endlessScrollListener requests
 * further pages while the adapter holds fewer rows than the server's reported total. Both success
 * callbacks advance offset by limit, and onDestroyView cancels both request tags.
 */
package com.torrira.melon.fragment;

import android.accounts.Account;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrira.melon.R;
import com.torrira.melon.adapter.SearchSongAdapter;
import com.torrira.melon.listener.EndlessScrollListener;
import com.torrira.melon.network.MelonRequestManager;
import com.torrira.melon.network.RequestErrorHelper;
import com.torrira.melon.network.RequestManager;
import com.torrira.melon.network.result.DataList;
import com.torrira.melon.network.result.DataLists;
import com.torrira.melon.util.AccountManagerHelper;

import java.util.List;

import timber.log.Timber;

public class DetailAlbumFragment extends BaseFragment {

    /**
     * Bundle key shared by newInstance, which writes the album id, and onCreate, which reads it
     * back.
     */
    private static final String ARGS_ALBUM_ID = "argument.DetailAlbumFragment.album_id";

    /**
     * Each request kind has its own tag so onDestroyView can cancel first-page and later-page
     * requests by name.
     */
    private final String REQUEST_TAG_DETAIL_ALBUM_LOAD = "request.DetailAlbumFragment.detail_album.load";

    private final String REQUEST_TAG_DETAIL_ALBUM_LOAD_MORE = "request.DetailAlbumFragment.detail_album.load_more";

    private AccountManagerHelper mAccountManagerHelper;

    private ListView listDetailAlbum;

    private ViewStub stubProgress;

    private ViewStub stubEmpty;

    private SearchSongAdapter adapter;

    private List<DataList> items = null;
    /**
     * Paging cursor: offset starts at 0 and grows by limit after each successful page, so with
     * limit 20 the requests ask for offsets 0, 20, 40 and so on.
     */
    private int offset = 0;
    private int limit = 20;
    private int totalSize = 0;
    private int albumId;
    private int bit = 128;
    private String userId;

    /**
     * Fires as scrolling nears the end of the list; the page argument is ignored and the request
     * uses the fragment's own offset and limit instead.
     */
    private EndlessScrollListener endlessScrollListener = new EndlessScrollListener(2, offset) {
        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            MelonRequestManager.getInstance(getActivity()).getSongByAlbum2(new Response.Listener<DataLists>() {
                @Override
                public void onResponse(DataLists response) {

                    if (response.size > 0) {
                        listDetailAlbum.setVisibility(View.VISIBLE);

                        // New rows are only handed over when the adapter already exists with data;
                        // otherwise the response is dropped and offset does not move.
                        if (adapter != null && !adapter.isEmpty()) {
                            adapter.changeData(response.listData);
                            adapter.setMaxLimit(response.totalSize);

                            // The listener stays attached while rows remain on the server and
                            // detaches itself once the adapter count reaches response.totalSize,
                            // e.g. it stays at 20 of 45 rows.
                            listDetailAlbum.setOnScrollListener(adapter.getCount() < response.totalSize ? endlessScrollListener : null);
                            offset = offset + limit;
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed later page only shows a toast; the rows already listed stay
                    // visible.
                    String errorMsg = RequestErrorHelper.getMessage(error, getActivity());
                    Toast.makeText(getActivity().getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                }
            }, offset, limit, albumId, REQUEST_TAG_DETAIL_ALBUM_LOAD_MORE);

        }
    };

    public DetailAlbumFragment() {
    }

    /**
     * Creates the fragment with the album id in its arguments; onCreate calls
     * getArguments().getInt, so an instance made with the bare constructor has no arguments to
     * read.
     */
    public static DetailAlbumFragment newInstance(int albumId) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARGS_ALBUM_ID, albumId);

        DetailAlbumFragment fragment = new DetailAlbumFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        albumId = getArguments().getInt(ARGS_ALBUM_ID);

        mAccountManagerHelper = AccountManagerHelper.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_detail_album, container, false);

        listDetailAlbum = (ListView) rootView.findViewById(R.id.list_detail_album);
        // The list stays hidden and the progress stub shown until the first response; making a
        // ViewStub visible inflates its layout.
        listDetailAlbum.setVisibility(View.INVISIBLE);

        stubProgress = (ViewStub) rootView.findViewById(R.id.stub_progress_detail_album);
        stubProgress.setVisibility(View.VISIBLE);

        stubEmpty = (ViewStub) rootView.findViewById(R.id.stub_empty_detail_album);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //-- user account
        Account accountUser = mAccountManagerHelper.getAccount();
        // userId is only read when an account is signed in.
        if (accountUser != null) {
            userId = mAccountManagerHelper.getUserData("user_data.user_id");
        }
        MelonRequestManager.getInstance(getActivity())
                .getSongByAlbum2(new Response.Listener<DataLists>() {
                    @Override
                    public void onResponse(DataLists response) {
                        stubProgress.setVisibility(View.INVISIBLE);
                        if (response.size > 0) {
                            listDetailAlbum.setVisibility(View.VISIBLE);

                            // The adapter is built only when none exists or it is empty, so a
                            // repeated first-page callback cannot replace rows already shown.
                            if (adapter == null || adapter.isEmpty()) {
                                Timber.d("adapter null");
                                items = response.listData;
                                adapter = new SearchSongAdapter(getActivity(), items);
                                adapter.setMaxLimit(response.totalSize);
                                listDetailAlbum.setAdapter(adapter);

                                // The endless scroll listener is attached only if the server
                                // reports more rows, e.g. totalSize 15 with limit 20 fills the
                                // list at once and attaches none.
                                listDetailAlbum.setOnScrollListener(adapter.getCount() < response.totalSize ? endlessScrollListener : null);
                                offset = offset + limit;
                            }
                        } else if (response.size == 0) {
                            Timber.d("no item");
                            listDetailAlbum.setVisibility(View.INVISIBLE);
                            stubEmpty.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the spinner is swapped for the empty stub so the screen is
                        // not left loading.
                        stubProgress.setVisibility(View.INVISIBLE);
                        stubEmpty.setVisibility(View.VISIBLE);
                        String errorMsg = RequestErrorHelper.getMessage(error, getActivity());
                        Toast.makeText(getActivity().getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                }, offset, limit, albumId, REQUEST_TAG_DETAIL_ALBUM_LOAD);

    }

    @Override
    public void onDestroyView() {
        // Cancelling by tag keeps late responses from reaching callbacks that update views this
        // method is about to release.
        RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_DETAIL_ALBUM_LOAD);
        RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_DETAIL_ALBUM_LOAD_MORE);
        super.onDestroyView();
    }
}
