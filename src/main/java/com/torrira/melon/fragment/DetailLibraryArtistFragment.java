/*
 * Lists the albums that one artist has in the local database and opens the album detail screen for
 * the one tapped. newInstance stores the artist id, onCreate reads it back and registers with
 * EventBus, onActivityCreated builds the database helper, and onResume either reattaches a
 * non-empty adapter or calls loadData. A successful DeleteLocalSongEvent runs loadData again so
 * the list follows the database after a delete.
 */
package com.torrira.melon.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torrira.melon.R;
import com.torrira.melon.activity.DetailLibraryArtistAlbumActivity;
import com.torrira.melon.adapter.LibraryAlbumAdapter;
import com.torrira.melon.db.TodoDbAdapter;
import com.torrira.melon.event.DeleteLocalSongEvent;
import com.torrira.melon.network.result.DataList;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Manages main DetailLibraryArtist fragment
 */
public class DetailLibraryArtistFragment extends BaseFragment {

    private static final String ARGS_ARTIST_ID = "argument.DetailLibraryAlbumFragment.artist_id";

    private LibraryAlbumAdapter albumAdapter;
    private ViewStub stubProgress, stubEmpty;
    private ListView listAlbum;
    private int artistId;
    /**
     * Albums read by loadData; each entry carries only an album id and name.
     */
    private List<DataList> names = new ArrayList<>();
    private TodoDbAdapter dbHelper;

    public static DetailLibraryArtistFragment newInstance(int artistId) {
        Bundle args = new Bundle();
        args.putInt(ARGS_ARTIST_ID, artistId);

        DetailLibraryArtistFragment fragment = new DetailLibraryArtistFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        Bundle args = getArguments();
        artistId = args.getInt(ARGS_ARTIST_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_album_library, container, false);

        listAlbum = (ListView) rootView.findViewById(R.id.list_album_library);
        listAlbum.setVisibility(View.INVISIBLE);
        stubProgress = (ViewStub) rootView.findViewById(R.id.stub_progress_albumlibrary);
        stubProgress.setVisibility(View.VISIBLE);
        stubEmpty = (ViewStub) rootView.findViewById(R.id.stub_empty_albumlibrary);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dbHelper = new TodoDbAdapter(getActivity().getApplicationContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-empty adapter left from an earlier resume is reattached without a query; otherwise
        // the albums are loaded again.
        if (albumAdapter != null && !albumAdapter.isEmpty()) {
            Timber.d("Set adapter when already data on it");
            Timber.d("Is data not empty : %b", names.isEmpty());
            stubProgress.setVisibility(View.INVISIBLE);
            listAlbum.setVisibility(View.VISIBLE);
            listAlbum.setAdapter(albumAdapter);
        } else {
            Timber.d("Load data when adapter is empty " + artistId);
            loadData(artistId);
        }

        // The tapped album's name and id go to the next screen together with this fragment's
        // artistId, so that screen receives both ids.
        listAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final DataList song = (DataList) parent.getAdapter().getItem(position);
                Timber.d("Album name : %s", song.getAlbumName());
                Timber.d("Album ID : %d", song.getAlbumId());

                Intent intent = DetailLibraryArtistAlbumActivity.newIntent(getActivity(), song.getAlbumName(), song.getAlbumId(), artistId);
                startActivity(intent);
            }
        });
    }

    /**
     * Load data from local database using cursor
     */
    private void loadData(int artistId) {
        dbHelper.open();
        // Column 0 is read as album id and column 1 as album name, following the query in
        // fetchAlbumByArtist.
        Cursor c = dbHelper.fetchAlbumByArtist(artistId);
        if (c.moveToFirst()) { // Set data when cursor value is available
            names.clear();
            do {
                DataList dl = new DataList();
                dl.setAlbumId(c.getInt(0));
                dl.setAlbumName(c.getString(1));
                names.add(dl);
            } while (c.moveToNext());

            stubProgress.setVisibility(View.INVISIBLE);
            // The empty stub is hidden here too, so a reload that finds rows after an empty result
            // shows the list instead.
            stubEmpty.setVisibility(View.INVISIBLE);
            listAlbum.setVisibility(View.VISIBLE);
            albumAdapter = new LibraryAlbumAdapter(getActivity(), names);
            listAlbum.setAdapter(albumAdapter);
        } else { // Set empty view when cursor has no rows
            // No rows: names is emptied, any existing adapter notified and the empty stub shown;
            // the next onResume then queries again because the adapter is empty.
            names.clear();
            if (albumAdapter != null) {
                albumAdapter.notifyDataSetChanged();
            }
            stubProgress.setVisibility(View.INVISIBLE);
            listAlbum.setVisibility(View.INVISIBLE);
            stubEmpty.setVisibility(View.VISIBLE);
        }

        // Cursor and database are closed on both branches, so each call opens and releases its own
        // connection.
        c.close();
        dbHelper.close();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered through EventBus while registered; a failed delete leaves the list untouched.
     */
    public void onEvent(final DeleteLocalSongEvent deleteLocalSongEvent) {
        Timber.d("DeleteLocalSongEvent");
        if (deleteLocalSongEvent.isSuccess()) {
            listAlbum.setVisibility(View.INVISIBLE);
            stubProgress.setVisibility(View.VISIBLE);
            // Load new database data
            loadData(artistId);
        }
    }
}
