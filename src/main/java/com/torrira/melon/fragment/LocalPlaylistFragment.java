/*
 * Shows the playlists stored in the local database as a list and reloads them when the fragment
 * resumes or when a successful update or delete event arrives on the EventBus. onCreateView starts
 * with the progress stub showing and the list hidden. onActivityCreated creates the database and
 * menu helpers, and later loads and popups need both. loadLocalPlaylist reads every row into
 * DataList items, then shows either the list or the empty stub. Tapping a row opens the detail
 * screen, and tapping an overflow view goes through onClick to a popup with rename, delete and add
 * actions.
 */
package com.torrira.melon.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torrira.melon.R;
import com.torrira.melon.activity.DetailPlaylistActivity;
import com.torrira.melon.adapter.LocalPlaylistAdapter;
import com.torrira.melon.db.TodoDbAdapter;
import com.torrira.melon.event.DeleteLocalPlaylistEvent;
import com.torrira.melon.event.UpdateLocalPlaylistEvent;
import com.torrira.melon.menu.MenuFunction;
import com.torrira.melon.network.result.DataList;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class LocalPlaylistFragment extends BaseFragment implements View.OnClickListener {

    private ListView listLocalPlaylist;
    private ViewStub stubProgress;
    private ViewStub stubEmpty;
    private LocalPlaylistAdapter adapter;

    /**
     * Replaced by a fresh list on each non-empty load and handed to the adapter, so row click
     * positions index the same entries the list displays.
     */
    private List<DataList> items = new ArrayList<>();
    /**
     * Holds only the entry whose popup was opened most recently, because the popup code clears it
     * before adding.
     */
    private List<DataList> itemSelections = new ArrayList<>();
    private List<DataList> playlist = new ArrayList<>();
    private TodoDbAdapter dbHelper;
    private MenuFunction menuFunction;

    public LocalPlaylistFragment() {
        super();
    }

    public static LocalPlaylistFragment newInstance() {
        Bundle bundle = new Bundle();
        LocalPlaylistFragment fragment = new LocalPlaylistFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list stays invisible and the progress stub visible until loadLocalPlaylist decides
        // which of the list or the empty stub to show.
        View rootView = inflater.inflate(R.layout.fragment_local_playlist, container, false);
        listLocalPlaylist = (ListView) rootView.findViewById(R.id.list_local_playlist);
        listLocalPlaylist.setVisibility(View.INVISIBLE);
        stubProgress = (ViewStub) rootView.findViewById(R.id.stub_progress_localplaylist);
        stubProgress.setVisibility(View.VISIBLE);
        stubEmpty = (ViewStub) rootView.findViewById(R.id.stub_empty_localplaylist);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The helper uses the application context and must exist before onResume calls
        // loadLocalPlaylist; onActivityCreated runs earlier in the fragment lifecycle.
        dbHelper = new TodoDbAdapter(getActivity().getApplicationContext());
        menuFunction = new MenuFunction(getActivity(), getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.d("onResume");
        // Registration is paired with unregister in onPause, so events reach this fragment only
        // while it is resumed. Loading here also refreshes the list on return from the detail
        // screen.
        EventBus.getDefault().register(this);
        loadLocalPlaylist();
        listLocalPlaylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DataList playlist = items.get(position);
                // The position indexes into items, which was built from the cursor in row order by
                // the latest non-empty load.
                Intent intent = DetailPlaylistActivity.newIntent(getActivity().getApplicationContext(), 3,
                        playlist.getPlaylistName(), playlist.getPlaylistId(), "");
                getActivity().startActivity(intent);
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        Timber.d("onResume");
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Only the overflow image id is handled and other clicks are ignored. loadLocalPlaylist
        // registers this fragment as the adapter's overflow listener.
        switch (v.getId()) {
            case R.id.image_popup:
                showPlaylistPopMenu(v);
                break;
        }
    }

    /**
     * EventBus dispatches by method name and parameter type, and a failed update leaves the
     * current list as it is.
     */
    public void onEvent(UpdateLocalPlaylistEvent event) {
        Timber.d("UpdateLocalPlaylistEvent");
        if (event.isSuccess()) {
            loadLocalPlaylist();
        }
    }

    public void onEvent(DeleteLocalPlaylistEvent event) {
        Timber.d("DeleteLocalPlaylistEvent");
        if (event.isSuccess()) {
            loadLocalPlaylist();
        }
    }

    private void showPlaylistPopMenu(final View view) {
        // Running the work in a posted Runnable builds the popup on the UI thread after the
        // current click has been handled.
        view.post(new Runnable() {
            @Override
            public void run() {
                itemSelections.clear();
                // The clicked view's tag is cast to DataList; a tag of any other type throws
                // ClassCastException here.
                final DataList dataList = (DataList) view.getTag();
                itemSelections.add(dataList);

                PopupMenu popupMenu = new PopupMenu(getActivity(), view);
                popupMenu.getMenuInflater().inflate(R.menu.menu_popup_playlist, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();
                        if (id == R.id.popupmenu_playlist_rename) {
                            menuFunction.doMenuRenameLocalPlaylist(dataList.getPlaylistId(), dataList.getPlaylistName());
                            return true;
                        } else if (id == R.id.popupmenu_playlist_delete) {
                            menuFunction.doMenuDeleteLocalPlaylist(dataList.getPlaylistId());
                            return true;
                        } else if (id == R.id.popupmenu_playlist_add) {
                            menuFunction.doMenuAddLocalPlaylist(dataList.getPlaylistId());
                        }
                        return false;
                    }
                });
                popupMenu.show();
            }
        });
    }

    private void loadLocalPlaylist() {
        dbHelper.open();
        Cursor cursor = dbHelper.getAllPlaylist();
        int count = cursor.getCount();
        Timber.d("Local Playlist count : %d", count);
        // moveToFirst returns false only when the cursor has zero rows, which selects the
        // empty-stub branch below.
        if (cursor.moveToFirst()) {
            items = new ArrayList<>();
            do {
                DataList dl = new DataList();
                dl.setPlaylistId(cursor.getInt(0));
                dl.setPlaylistName(cursor.getString(1));
                items.add(dl);
            } while (cursor.moveToNext());
            stubProgress.setVisibility(View.INVISIBLE);
            stubEmpty.setVisibility(View.GONE);
            listLocalPlaylist.setVisibility(View.VISIBLE);
            // A new adapter is built for each load, so the fragment is set again as its overflow
            // listener every time.
            adapter = new LocalPlaylistAdapter(getActivity(), items);
            adapter.setOverflowClickListener(this);
            listLocalPlaylist.setAdapter(adapter);
        } else {
            // When there are no rows, items is not reassigned, and only the empty stub stays
            // visible.
            listLocalPlaylist.setVisibility(View.INVISIBLE);
            stubProgress.setVisibility(View.INVISIBLE);
            stubEmpty.setVisibility(View.VISIBLE);
        }

        // The cursor is closed before the database so the query's resources are released first.
        cursor.close();
        dbHelper.close();
    }

}
