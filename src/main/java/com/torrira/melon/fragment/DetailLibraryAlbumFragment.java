package com.torrira.melon.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torrira.melon.R;
import com.torrira.melon.activity.DetailLibraryAlbumActivity;
import com.torrira.melon.adapter.LibraryAllSongAdapter;
import com.torrira.melon.db.TodoDbAdapter;
import com.torrira.melon.event.DeleteLocalSongEvent;
import com.torrira.melon.event.SelectedMultiSongEvent;
import com.torrira.melon.event.SingleSongEvent;
import com.torrira.melon.menu.MenuFunction;
import com.torrira.melon.network.result.DataList;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class DetailLibraryAlbumFragment extends BaseFragment implements ActionMode.Callback, View.OnClickListener {

    private static final String ARGS_ALBUM_ID = "argument.DetailLibraryAlbumFragment.album_id";

    private ListView listAllsong;

    private ViewStub stubProgress;

    private ViewStub stubEmpty;

    private TodoDbAdapter dbHelper;

    private LibraryAllSongAdapter allsongAdapter;

    /**
     * Rows in list order; updateSelectionMusic indexes it by list position, so it must match what
     * the adapter shows.
     */
    private List<DataList> names = new ArrayList<>();

    private List<DataList> playList = new ArrayList<>();

    /**
     * The songs the menus act on, filled by toggles in action mode or by the popup; it is cleared
     * when action mode ends and before each popup opens.
     */
    private List<DataList> dataSelected = new ArrayList<>();

    private MenuFunction menuFunction;

    /**
     * Non-null exactly while the contextual bar is shown; the click handlers use it to choose
     * between selecting and playing.
     */
    private ActionMode actionMode;

    private int albumId;

    public DetailLibraryAlbumFragment() {
    }

    public static DetailLibraryAlbumFragment newInstance(int albumId) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARGS_ALBUM_ID, albumId);

        DetailLibraryAlbumFragment fragment = new DetailLibraryAlbumFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy lets onEvent receive
        // DeleteLocalSongEvent for the fragment's whole lifetime.
        EventBus.getDefault().register(this);
        albumId = getArguments().getInt(ARGS_ALBUM_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_allsong_library, container, false);

        listAllsong = (ListView) rootView.findViewById(R.id.list_allsong_library);
        listAllsong.setVisibility(View.INVISIBLE);

        stubProgress = (ViewStub) rootView.findViewById(R.id.stub_progress_allsonglibrary);
        stubProgress.setVisibility(View.VISIBLE);

        stubEmpty = (ViewStub) rootView.findViewById(R.id.stub_empty_allsonglibrary);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both helpers need the activity, so they are made here; onResume, which runs after this,
        // relies on dbHelper for loadData.
        dbHelper = new TodoDbAdapter(getActivity().getApplicationContext());
        menuFunction = new MenuFunction(getActivity(), getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Coming back with rows already loaded reuses the adapter instead of querying the database
        // again.
        if (allsongAdapter != null && !allsongAdapter.isEmpty()) {
            Timber.d("Set adapter when already data on it");
            Timber.d("Is data not empty : %b", names.isEmpty());

            stubProgress.setVisibility(View.INVISIBLE);
            listAllsong.setVisibility(View.VISIBLE);
            listAllsong.setAdapter(allsongAdapter);

        } else {
            Timber.d("Load data when adapter is empty");
            loadData(albumId);
        }

        // The listeners are set again on every resume, replacing the earlier ones.
        listAllsong.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In action mode a tap toggles the song's selection; the ListView in multiple
                // choice mode toggles its own check in parallel.
                if (actionMode != null) {
                    updateSelectionMusic(position);

                } else {
                    DataList song = (DataList) parent.getAdapter().getItem(position);
                    EventBus.getDefault().post(new SingleSongEvent(song, false));
                    ((DetailLibraryAlbumActivity)getActivity()).backToParentActivity();
                }
            }
        });

        listAllsong.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press starts action mode only when none is active; returning false
                // otherwise leaves the event unconsumed.
                boolean value = true;
                if (actionMode != null) {
                    value = false;

                } else {
                    // actionMode is assigned before updateSelectionMusic runs because that method
                    // sets the title on it.
                    actionMode = getActivity().startActionMode(DetailLibraryAlbumFragment.this);
                    listAllsong.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                    listAllsong.setItemChecked(position, true);
                    updateSelectionMusic(position);
                }

                return value;
            }
        });
    }

    /**
     * Rebuilds names from the database and shows either the list or the empty stub; the database
     * is opened and closed around each call.
     */
    private void loadData(int albumId) {
        dbHelper.open();
        Timber.d("Album Id : %d", albumId);
        Cursor cursor = dbHelper.fetchSongByAlbum(albumId);

        if (cursor.moveToFirst()) {
            names.clear();
            do {
                DataList dl = new DataList();
                // Column indexes read from the fetchSongByAlbum cursor: 0 song id, 1 song name, 2
                // artist id, 3 artist name, 6 album id, 7 album name, 8 play time; columns 4 and 5
                // are not read.
                dl.setSongId(cursor.getInt(0));
                dl.setSongName(cursor.getString(1));
                dl.setArtistId(cursor.getInt(2));
                dl.setArtistName(cursor.getString(3));
                dl.setAlbumId(cursor.getInt(6));
                dl.setAlbumName(cursor.getString(7));
                dl.setPlaytime(cursor.getInt(8));
                names.add(dl);
            } while (cursor.moveToNext());

            stubProgress.setVisibility(View.INVISIBLE);
            listAllsong.setVisibility(View.VISIBLE);

            // A fresh adapter is built on each load, with its overflow clicks routed to this
            // fragment's onClick.
            allsongAdapter = new LibraryAllSongAdapter(getActivity(), names);
            allsongAdapter.setOverflowClickListener(this);
            listAllsong.setAdapter(allsongAdapter);

        } else {
            // With no rows, names is emptied and any existing adapter is notified, so deleting an
            // album's last song leaves no stale rows behind the empty stub.
            names.clear();
            if (allsongAdapter != null) {
                allsongAdapter.notifyDataSetChanged();
            }

            stubProgress.setVisibility(View.INVISIBLE);
            listAllsong.setVisibility(View.INVISIBLE);
            stubEmpty.setVisibility(View.VISIBLE);
        }

        cursor.close();
        dbHelper.close();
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
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //-- event from local repo
    public void onEvent(DeleteLocalSongEvent event) {
        Timber.d("DeleteLocalSongEvent");
        // Reloads only on success, showing the progress stub until loadData hides it again.
        if (event.isSuccess()) {
            listAllsong.setVisibility(View.INVISIBLE);
            stubProgress.setVisibility(View.VISIBLE);
            loadData(albumId);
        }
    }

    //-- contextualActionBar impl
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int itemId = item.getItemId();
        boolean value = false;
        if (itemId == R.id.cabmenu_library_play) {
            //4. add to library play
            EventBus.getDefault().post(new SelectedMultiSongEvent(dataSelected, false));
            mode.finish();
            ((DetailLibraryAlbumActivity)getActivity()).backToParentActivity();

            mode.finish();

            value = true;

        } else if (itemId == R.id.cabmenu_library_delete_song) {
            //5. delete song
            menuFunction.deleteLocalSong(dataSelected);
            mode.finish();
            value = true;

        } else if (itemId == R.id.cabmenu_library_local_playlist) {
            //6. add to local playlist
            menuFunction.addToLocalPlaylist(DetailLibraryAlbumFragment.class, playList, dataSelected, null);
            mode.finish();
            value = true;
        }

        return value;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater menuInflater = mode.getMenuInflater();
        // The menu is inflated once here; onPrepareActionMode returns false because nothing in it
        // changes later.
        menuInflater.inflate(R.menu.menu_cab_library, menu);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Unchecks every row, while the switch back to CHOICE_MODE_NONE is posted to the list's
        // queue so it runs after this callback returns.
        listAllsong.clearChoices();
        for (int i = 0; i < listAllsong.getCount(); i++) {
            listAllsong.setItemChecked(i, false);
        }
        listAllsong.post(new Runnable() {
            @Override
            public void run() {
                listAllsong.setChoiceMode(ListView.CHOICE_MODE_NONE);
            }
        });
        // Clearing the selection and actionMode makes the next tap play a song instead of
        // selecting it.
        dataSelected.clear();
        actionMode = null;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the row overflow icon, id image_popup, is handled; the adapter sends its clicks
        // here.
        if (v.getId() == R.id.image_popup) {
            showLibraryPopMenu(v);
        }
    }

    private void showLibraryPopMenu(final View view) {

        // The tapped song comes from the view's tag, and dataSelected is reset to hold only that
        // song, so delete and add-to-playlist act on one song while share uses dataList directly.
        view.post(new Runnable() {
            @Override
            public void run() {
                dataSelected.clear();
                final DataList dataList = (DataList) view.getTag();
                dataSelected.add(dataList);

                PopupMenu popupMenu = new PopupMenu(getActivity(), view);
                MenuInflater menuInflater = popupMenu.getMenuInflater();
                menuInflater.inflate(R.menu.menu_popup_library, popupMenu.getMenu());

                //setup listener
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int itemId = item.getItemId();
                        boolean value = false;

                        if (itemId == R.id.popupmenu_library_delete_song) {
                            //2. delete song
                            menuFunction.deleteLocalSong(dataSelected);

                            value = true;

                        } else if (itemId == R.id.popupmenu_library_add_to_playlist) {
                            //3. add to local playlist
                            menuFunction.addToLocalPlaylist(DetailLibraryAlbumFragment.class, playList, dataSelected, null);

                            value = true;

                        } else if (itemId == R.id.popupmenu_library_share) {
                            //1.share sosmed
                            menuFunction.shareSocialMedia(dataList, getActivity());

                            value = true;
                        }

                        return value;
                    }
                });

                //show pop up menu item
                popupMenu.show();
            }
        });
    }

    /**
     * Toggles the song at position in dataSelected, removing it if present and adding it
     * otherwise. The title passes the ListView's checked count as both the plural quantity and the
     * format argument, e.g. 3 checked rows pick the plural form for 3. actionMode must be
     * non-null, which both callers ensure.
     */
    private void updateSelectionMusic(int position) {
        if (dataSelected.isEmpty() || dataSelected.size() >= 0) {
            if (dataSelected.contains(names.get(position))) {
                Timber.d("Remove selection");
                dataSelected.remove(names.get(position));

            } else {
                Timber.d("Add selection");
                dataSelected.add(names.get(position));
            }
        }

        if (!dataSelected.isEmpty()) {
            Timber.d("itemSelections size : %d , here %s", dataSelected.size(), dataSelected.toString());
        }

        String title = getResources()
                .getQuantityString(R.plurals.selected_music, listAllsong.getCheckedItemCount(), listAllsong.getCheckedItemCount());
        actionMode.setTitle(title);
    }
}
