/*
 * Shows the songs of one album by one artist from the local database, and lets the user play,
 * delete, share or add them to a local playlist. newInstance stores the two ids as arguments,
 * onCreate reads them back and registers with EventBus, onActivityCreated builds the database and
 * menu helpers, and onResume then fills the list through loadData or reuses the adapter it already
 * has. A tap plays one song and returns to the main activity. A long press opens a contextual
 * action mode in which taps toggle songs in dataSelected, the list the menu actions work on. A
 * successful DeleteLocalSongEvent reloads the list.
 */
package com.torrira.melon.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torrira.melon.R;
import com.torrira.melon.activity.DetailLibraryArtistAlbumActivity;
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

/**
 * Manages main DetailLibraryArtistAlbum fragment
 */
public class DetailLibraryArtistAlbumFragment extends BaseFragment implements ActionMode.Callback, View.OnClickListener{

    private static final String ARGS_ALBUM_ID = "argument.DetailLibraryArtistAlbumFragment.album_id";
    private static final String ARGS_ARTIST_ID = "argument.DetailLibraryArtistAlbumFragment.artist_id";
    private static final String ARGS_ACCOUNT_USER = "argument.DetailLibraryArtistAlbumFragment.account_user";

    private LibraryAllSongAdapter allsongAdapter;
    private ViewStub stubProgress, stubEmpty;
    private ListView listAllsong;
    private int albumId, artistId;
    /**
     * Songs read by loadData, in list order; updateSelectionMusic maps list positions back to
     * entries here.
     */
    private List<DataList> names = new ArrayList<>();
    /**
     * Songs the next menu action applies to: either the action mode's selection or the one song of
     * an overflow popup. onDestroyActionMode empties it.
     */
    private List<DataList> dataSelected = new ArrayList<>();
    private MenuFunction menuFunction;
    /**
     * Non-null only while the contextual action mode is open; the item click listener uses it to
     * tell selection taps from playback taps.
     */
    private ActionMode actionMode;
    private TodoDbAdapter dbHelper;
    /**
     * Passed unchanged to addToLocalPlaylist; nothing in this class adds to it.
     */
    private List<DataList> playList = new ArrayList<>();

    /**
     * onCreate reads both ids back from the arguments, so an instance made without this factory
     * has no Bundle to read them from.
     */
    public static DetailLibraryArtistAlbumFragment newInstance(int albumId, int artistId) {
        Bundle args = new Bundle();
        args.putInt(ARGS_ALBUM_ID, albumId);
        args.putInt(ARGS_ARTIST_ID, artistId);

        DetailLibraryArtistAlbumFragment fragment = new DetailLibraryArtistAlbumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy bound the span in which onEvent receives
        // DeleteLocalSongEvent.
        EventBus.getDefault().register(this);

        Bundle args = getArguments();
        albumId = args.getInt(ARGS_ALBUM_ID);
        artistId = args.getInt(ARGS_ARTIST_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_allsong_library, container, false);

        listAllsong = (ListView) rootView.findViewById(R.id.list_allsong_library);
        // The list stays hidden and the progress stub shown until onResume or loadData chooses
        // between list and empty view; setting a ViewStub visible inflates its layout the first
        // time.
        listAllsong.setVisibility(View.INVISIBLE);
        stubProgress = (ViewStub) rootView.findViewById(R.id.stub_progress_allsonglibrary);
        stubProgress.setVisibility(View.VISIBLE);
        stubEmpty = (ViewStub) rootView.findViewById(R.id.stub_empty_allsonglibrary);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here because onResume, which runs after this, is the first caller of loadData
        // and so of dbHelper.
        dbHelper = new TodoDbAdapter(getActivity().getApplicationContext());
        menuFunction = new MenuFunction(getActivity(), getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // An adapter that still holds rows, for example when returning from another screen, is
        // reattached without querying again; a missing or empty one triggers a fresh load.
        if (allsongAdapter != null && !allsongAdapter.isEmpty()) {
            Timber.d("Set adapter when already data on it");
            Timber.d("Is data not empty : %b", names.isEmpty());
            stubProgress.setVisibility(View.INVISIBLE);
            listAllsong.setVisibility(View.VISIBLE);
            listAllsong.setAdapter(allsongAdapter);
        } else {
            Timber.d("Load data when adapter is empty");
            loadData(albumId, artistId);
        }

        // Listeners are set on every resume, each replacing the previous one.
        listAllsong.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While selecting, the ListView's multiple choice mode toggles the row's check
                // itself, and updateSelectionMusic mirrors the change in dataSelected.
                if (actionMode != null) {
                    updateSelectionMusic(position);
                } else {
                    final DataList song = (DataList) parent.getAdapter().getItem(position);

                    // Playback is handed to the subscribers of SingleSongEvent, then the activity
                    // goes back to the main screen.
                    EventBus.getDefault().post(new SingleSongEvent(song, false));
                    ((DetailLibraryArtistAlbumActivity) getActivity()).backToMainActivity();
                }
            }
        });

        listAllsong.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                boolean handled = true;
                // Only the first long press opens the action mode; later ones return false and are
                // left unconsumed.
                if (actionMode != null) {
                    handled = false;
                } else {
                    // Switching to multiple choice and checking the pressed row before
                    // updateSelectionMusic lets the title count include this row. Example: a long
                    // press on row 2 gives dataSelected [row 2] and a checked count of 1.
                    actionMode = getActivity().startActionMode(DetailLibraryArtistAlbumFragment.this);
                    listAllsong.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                    listAllsong.setItemChecked(position, true);

                    updateSelectionMusic(position);
                }

                return handled;
            }
        });
    }

    /**
     * Load data from local database using cursor
     */
    private void loadData(int albumId, int artistId) {
        dbHelper.open();
        Timber.d("Album Id : %d", albumId);
        Timber.d("Artist Id : %d", artistId);
        // Column positions below follow the query in fetchSongByArtistAlbum: 0 song id, 1 song
        // name, 2 artist id, 3 artist name, 6 album id, 7 album name, 8 play time; columns 4 and 5
        // are not read.
        Cursor c = dbHelper.fetchSongByArtistAlbum(albumId, artistId);
        if (c.moveToFirst()) { // Set data when cursor value is available
            // names is rebuilt in cursor order and wrapped in a new adapter, so a reload after a
            // delete replaces the whole list.
            names.clear();
            do {
                DataList dl = new DataList();
                dl.setSongId(c.getInt(0));
                dl.setSongName(c.getString(1));
                dl.setArtistId(c.getInt(2));
                dl.setArtistName(c.getString(3));
                dl.setAlbumId(c.getInt(6));
                dl.setAlbumName(c.getString(7));
                dl.setPlaytime(c.getInt(8));

                names.add(dl);
            } while (c.moveToNext());

            stubProgress.setVisibility(View.INVISIBLE);
            listAllsong.setVisibility(View.VISIBLE);
            allsongAdapter = new LibraryAllSongAdapter(getActivity(), names);
            allsongAdapter.setOverflowClickListener(this);
            listAllsong.setAdapter(allsongAdapter);
        } else { // Set empty view when cursor has no rows
            // No rows, for example after the album's last song is deleted: names is emptied and
            // any existing adapter notified, and the next onResume finds that adapter empty and
            // queries again.
            names.clear();
            if (allsongAdapter != null) {
                allsongAdapter.notifyDataSetChanged();
            }
            stubProgress.setVisibility(View.INVISIBLE);
            listAllsong.setVisibility(View.INVISIBLE);
            stubEmpty.setVisibility(View.VISIBLE);
        }

        // Cursor and database are closed on both branches, so each loadData call opens and
        // releases its own connection.
        c.close();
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

    /**
     * Delivered through EventBus after a local delete; only a successful one shows the progress
     * stub and re-queries, and a failed one leaves the list as it is.
     */
    public void onEvent(final DeleteLocalSongEvent deleteLocalSongEvent) {
        Timber.d("DeleteLocalSongEvent");
        if (deleteLocalSongEvent.isSuccess()) {
            listAllsong.setVisibility(View.INVISIBLE);
            stubProgress.setVisibility(View.VISIBLE);
            // Load new database data
            loadData(albumId, artistId);
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        boolean handled = false;

        switch (menuItem.getItemId()) {
            // Play selected songs
            case R.id.cabmenu_library_play:
                // The event is posted, and in the other cases the MenuFunction call made, before
                // finish(), because finishing runs onDestroyActionMode, which empties
                // dataSelected.
                EventBus.getDefault().post(new SelectedMultiSongEvent(dataSelected, false));
                actionMode.finish();

                ((DetailLibraryArtistAlbumActivity) getActivity()).backToMainActivity();

                actionMode.finish();
                handled = true;
                break;

            // Delete local song
            case R.id.cabmenu_library_delete_song:
                menuFunction.deleteLocalSong(dataSelected);
                actionMode.finish();
                handled = true;
                break;

            // Add to local playlist
            case R.id.cabmenu_library_local_playlist:
                menuFunction.addToLocalPlaylist(DetailLibraryArtistAlbumFragment.class, playList, dataSelected, null);
                actionMode.finish();
                handled = true;
                break;

            // Unknown items return false so the action mode does not treat them as handled.
            default:
                break;
        }

        return handled;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        // Returning true lets the action mode start with the library menu.
        actionMode.getMenuInflater().inflate(R.menu.menu_cab_library, menu);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Clear selected views
        listAllsong.clearChoices();

        for (int item = 0; item < listAllsong.getCount(); item++) {
            listAllsong.setItemChecked(item, false);
        }

        // Reset choice mode on the next UI pass
        listAllsong.post(new Runnable() {
            @Override
            public void run() {
                listAllsong.setChoiceMode(ListView.CHOICE_MODE_NONE);
            }
        });

        // Reset list data
        dataSelected.clear();

        // Reset action mode
        this.actionMode = null;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // False tells the framework the menu was not changed, so it stays as inflated in
        // onCreateActionMode.
        return false;
    }

    @Override
    public void onClick(View v) {
        // The adapter reports overflow clicks here through setOverflowClickListener; only the view
        // with id image_popup opens the popup.
        switch (v.getId()) {
            case R.id.image_popup:
                showLibraryPopMenu(v);
                break;


            default:
                break;
        }
    }

    /**
     * Show song options popup for a list item
     *
     * @param view the clicked overflow view, tagged with its song
     */
    private void showLibraryPopMenu(final View view) {
        // Inside the posted runnable dataSelected is replaced by the tapped song alone, so the
        // delete and playlist items reuse the same MenuFunction calls as the action mode with a
        // one-song list.
        view.post(new Runnable() {
            @Override
            public void run() {
                dataSelected.clear();

                final DataList dataList = (DataList) view.getTag();

                dataSelected.add(dataList);

                final PopupMenu popupMenu = new PopupMenu(getActivity(), view);
                popupMenu.getMenuInflater().inflate(R.menu.menu_popup_library, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The three known items report true; anything else returns false so the
                        // click is not consumed.
                        boolean handled = true;

                        switch (item.getItemId()) {
                            // Delete from local
                            case R.id.popupmenu_library_delete_song:
                                menuFunction.deleteLocalSong(dataSelected);
                                break;

                            case R.id.popupmenu_library_add_to_playlist:
                                menuFunction.addToLocalPlaylist(DetailLibraryArtistAlbumFragment.class, playList, dataSelected, null);
                                break;

                            // Share song
                            case R.id.popupmenu_library_share:
                                // Sharing takes the single song directly rather than the list.
                                menuFunction.shareSocialMedia(dataList, getActivity());
                                break;

                            default:
                                handled = false;
                                break;
                        }
                        return handled;
                    }
                });
                popupMenu.show();
            }
        });
    }

    /**
     * Update selection music from list and set action mode title
     *
     * @param position position of the clicked list item
     */
    private void updateSelectionMusic(int position) {
        if (!dataSelected.isEmpty() && dataSelected.size() < 0) {
            // do nothing
        } else {
            // Selection is tracked by DataList, matched through its equals: the entry at this
            // position is removed if present, otherwise added. Example: long press row 2, tap row
            // 5, tap row 2 gives [row 2], then [row 2, row 5], then [row 5].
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

        // The title count comes from the ListView's checked rows, not from dataSelected; in the
        // example above it reads 1, 2, then 1.
        String title = getResources().getQuantityString(R.plurals.selected_music,
                listAllsong.getCheckedItemCount(), listAllsong.getCheckedItemCount());
        actionMode.setTitle(title);
    }
}
