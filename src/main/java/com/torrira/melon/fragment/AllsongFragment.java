/*
 * Shows every song the signed-in user has in the local database and lets them play, delete, share
 * or add songs to a local playlist. Rows are loaded in loadData into names, which backs the
 * adapter and is the list that playback and selection index into. A tap plays the song through the
 * hosting activity, which must implement SongListener, while a long press starts a contextual
 * action mode in which taps toggle rows in dataSelected. The per-row overflow button opens a popup
 * acting on that one song. A successful DeleteLocalSongEvent reloads the list, and
 * onDestroyActionMode resets the selection state.
 */
package com.torrira.melon.fragment;

import android.accounts.Account;
import android.app.Activity;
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
import com.torrira.melon.adapter.LibraryAllSongAdapter;
import com.torrira.melon.db.TodoDbAdapter;
import com.torrira.melon.event.DeleteLocalSongEvent;
import com.torrira.melon.listener.SongListener;
import com.torrira.melon.menu.MenuFunction;
import com.torrira.melon.network.result.DataList;
import com.torrira.melon.util.AccountManagerHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class AllsongFragment extends BaseFragment
        implements View.OnClickListener, ActionMode.Callback {
    private ListView listAllsong;
    private LibraryAllSongAdapter allsongAdapter;
    private ViewStub stubProgress;
    private ViewStub stubEmpty;
    private TodoDbAdapter dbHelper;
    /**
     * Loaded rows; item positions from the ListView index straight into this list.
     */
    private List<DataList> names = new ArrayList<>();
    /**
     * Songs the next menu action works on: either the rows picked in action mode or the single
     * song from an overflow popup.
     */
    private List<DataList> dataSelected = new ArrayList<>();
    /**
     * Passed to addToLocalPlaylist by both the popup and the action-mode menu.
     */
    private List<DataList> playList = new ArrayList<>();
    /**
     * Stays 0 when no account exists at onCreate.
     */
    private int userId = 0;
    private SongListener songListener;
    /**
     * Non-null only while the contextual action mode is open; item clicks check it to choose
     * between selecting and playing.
     */
    private ActionMode actionMode;
    private MenuFunction menuFunction;
    private AccountManagerHelper mAccountManagerHelper;

    public static AllsongFragment newInstance() {
        Bundle bundle = new Bundle();

        AllsongFragment fragment = new AllsongFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails with ClassCastException at attach time if the activity is not a SongListener.
        setSongListener(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        mAccountManagerHelper = AccountManagerHelper.getInstance();
        Account accountUser = mAccountManagerHelper.getAccount();
        if (accountUser != null) {
            String accountUserId = mAccountManagerHelper.getUserData("user_data.user_id");
            // A missing value or the literal "null" becomes "0"; parseInt throws
            // NumberFormatException on any other text that is not a whole number.
            if (accountUserId == null || accountUserId.equalsIgnoreCase("null")) accountUserId = "0";
            userId = Integer.parseInt(accountUserId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_allsong_library, container, false);
        listAllsong = (ListView) rootView.findViewById(R.id.list_allsong_library);
        // The list stays hidden until loading ends; making the progress ViewStub visible inflates
        // it.
        listAllsong.setVisibility(View.INVISIBLE);
        stubProgress = (ViewStub) rootView.findViewById(R.id.stub_progress_allsonglibrary);
        stubProgress.setVisibility(View.VISIBLE);
        stubEmpty = (ViewStub) rootView.findViewById(R.id.stub_empty_allsonglibrary);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        dbHelper = new TodoDbAdapter(getActivity().getApplicationContext());
        // The activity is passed for both constructor arguments.
        menuFunction = new MenuFunction(getActivity(), getActivity());
        // Set again here because onDestroyView clears it and onAttach does not run when only the
        // view is recreated.
        setSongListener(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        Account accountUser = mAccountManagerHelper.getAccount();
        if (accountUser != null){
            // An adapter with rows is reused without querying; otherwise loadData reads the
            // database.
            if(allsongAdapter != null && !allsongAdapter.isEmpty()) {
                Timber.d("Set adapter when already data on it");
                Timber.d("Is data not empty : %b", names.isEmpty());
                stubProgress.setVisibility(View.INVISIBLE);
                listAllsong.setVisibility(View.VISIBLE);
                listAllsong.setAdapter(allsongAdapter);
            } else {
                Timber.d("Load data when adapter is empty");
                loadData();
            }

            listAllsong.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // In action mode a tap only toggles selection; in CHOICE_MODE_MULTIPLE the
                    // ListView has already flipped the row's checked state before this runs.
                    if (actionMode != null) {
                        updateSelectionMusic(position);
                    } else {
                        try {
                            // The whole list and the tapped position are passed, so the player
                            // gets the full song list and where to start.
                            songListener.playSelectedSong(names, position, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Timber.d("Is data not empty : %b", names.isEmpty());
                            // The listener may have been cleared; re-attach it and retry
                            setSongListener(getActivity());
                            songListener.playSelectedSong(names, position, false);
                        }
                    }
                }
            });

            // Only the first long press starts action mode; later ones return false so the press
            // is not consumed.
            listAllsong.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    boolean result = false;
                    if (actionMode != null) {
                        result = false;
                    } else {
                        // startActionMode calls onCreateActionMode on this fragment, which
                        // inflates the contextual menu.
                        actionMode = getActivity().startActionMode(AllsongFragment.this);
                        // Multiple-choice mode must be set before setItemChecked, so that the row
                        // keeps its check and getCheckedItemCount counts it.
                        listAllsong.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                        listAllsong.setItemChecked(position, true);
                        updateSelectionMusic(position);
                        result = true;
                    }

                    return result;
                }
            });
        } else {
            // Without an account the empty stub shows, no rows load and no listeners are set.
            stubProgress.setVisibility(View.INVISIBLE);
            listAllsong.setVisibility(View.INVISIBLE);
            stubEmpty.setVisibility(View.VISIBLE);
        }
    }

    private void loadData(){
        // The database is opened and closed within each call.
        dbHelper.open();
        // The cursor is read by index: 0 song id, 1 song name, 2 artist id, 3 artist name, 6 album
        // id, 7 album name, 8 playtime; columns 4 and 5 are skipped.
        Cursor cursor = dbHelper.fetchSongByUserIdAsc(userId);

        if (cursor.moveToFirst())
        {
            names.clear();
            do {
                DataList dl = new DataList();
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
            stubEmpty.setVisibility(View.GONE);
            listAllsong.setVisibility(View.VISIBLE);
            // A new adapter over names is built for each load that returns rows.
            allsongAdapter = new LibraryAllSongAdapter(getActivity(), names);
            // The fragment handles the overflow buttons the adapter creates; see onClick.
            allsongAdapter.setOverflowClickListener(this);
            listAllsong.setAdapter(allsongAdapter);
        } else {
            names.clear();
            // The old adapter is told the list is empty so it shows no stale rows.
            if (allsongAdapter != null) allsongAdapter.notifyDataSetChanged();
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
        // After this the listener is null until the view is created again, onAttach runs again
        // or the click handler re-attaches it.
        songListener = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(DeleteLocalSongEvent event) {
        Timber.d("DeleteLocalSongEvent");
        if (event.isSuccess()) {
            listAllsong.setVisibility(View.INVISIBLE);
            stubProgress.setVisibility(View.VISIBLE);
            // Reloading replaces names, so rows picked earlier may no longer be at the same
            // positions.
            loadData();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the per-row overflow image opens the popup; other clicks are ignored.
        if (v.getId() == R.id.image_popup) {
            showLibraryPopMenu(v);
        }
    }

    private void showLibraryPopMenu(final View view){
        // Posting defers building the popup until the current click has finished dispatching.
        view.post(new Runnable() {
            @Override
            public void run() {
                // The popup works on a single song, so any earlier contents of dataSelected are
                // dropped first.
                dataSelected.clear();
                // The row's DataList is read from the clicked view's tag.
                final DataList dl = (DataList) view.getTag();
                dataSelected.add(dl);

                PopupMenu popupMenu = new PopupMenu(getActivity(), view);
                popupMenu.getMenuInflater()
                        .inflate(R.menu.menu_popup_library, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(
                        new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                boolean result = false;

                                int menuId = item.getItemId();
                                if (menuId == R.id.popupmenu_library_delete_song) {
                                    result = true;
                                    menuFunction.deleteLocalSong(dataSelected);
                                } else if (menuId == R.id.popupmenu_library_add_to_playlist) {
                                    result = true;
                                    menuFunction.addToLocalPlaylist(
                                            AllsongFragment.class, playList, dataSelected, null);
                                } else if (menuId == R.id.popupmenu_library_share) {
                                    result = true;
                                    // Sharing takes the single song itself instead of the
                                    // selection list.
                                    menuFunction.shareSocialMedia(dl, getActivity());
                                }

                                return result;
                            }
                        });
                popupMenu.show();
            }
        });
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        boolean result = false;
        int menuId = menuItem.getItemId();
        if (menuId == R.id.cabmenu_library_play) {
            result = true;
            // Plays only the selected songs, in the order they were picked.
            songListener.playSelectedMultiSong(dataSelected, false);
            actionMode.finish();
        } else if (menuId == R.id.cabmenu_library_delete_song) {
            result = true;
            menuFunction.deleteLocalSong(dataSelected);
            actionMode.finish();
        } else if (menuId == R.id.cabmenu_library_local_playlist) {
            result = true;
            // A copy is passed because finish() just below clears dataSelected through
            // onDestroyActionMode.
            ArrayList<DataList> dataSelecteds = new ArrayList<>(dataSelected);
            menuFunction.addToLocalPlaylist(AllsongFragment.class, playList, dataSelecteds, null);
            actionMode.finish();
        }

        return result;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        // Inflate a menu resource providing context menu items
        MenuInflater inflater = actionMode.getMenuInflater();
        inflater.inflate(R.menu.menu_cab_library, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // False tells the framework the menu was not changed.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // clearChoices alone can leave rows drawn as checked, so each row is also unchecked one by
        // one.
        listAllsong.clearChoices();
        for (int i = 0; i < listAllsong.getCount(); i++) {
            listAllsong.setItemChecked(i, false);
        }
        // Switching off choice mode is posted so that it runs after the unchecking above has been
        // applied.
        listAllsong.post(new Runnable() {
            @Override
            public void run() {
                listAllsong.setChoiceMode(ListView.CHOICE_MODE_NONE);
            }
        });
        dataSelected.clear();
        // Clearing the field makes taps play songs again and lets a long press start a new action
        // mode.
        actionMode = null;
    }

    /**
     * Called from onAttach, onActivityCreated and the click retry; the ClassCastException names
     * the activity that lacks SongListener.
     */
    private void setSongListener(Activity activity){
        if (activity instanceof SongListener) {
            songListener = (SongListener) activity;
        } else {
            throw new ClassCastException(activity.toString() +" must implement SongListener");
        }
    }

    private void updateSelectionMusic(int position){
        if (dataSelected.isEmpty() || dataSelected.size() >= 0) {
            // Selection toggles: contains and remove rely on DataList equality, so a row already
            // selected is removed and any other row is added.
            if (dataSelected.contains(names.get(position)) ) {
                Timber.d("Remove selection");
                dataSelected.remove(names.get(position));
            } else {
                Timber.d("Add selection");
                dataSelected.add(names.get(position));
            }
        }

        if (!dataSelected.isEmpty()) Timber.d("itemSelections size : %d , here %s",
                dataSelected.size(), dataSelected.toString());

        // The title counts the list's checked rows, not dataSelected; with two rows checked,
        // quantity 2 is both the plural selector and the format argument.
        CharSequence selectedTitle =  getResources().
                getQuantityString(R.plurals.selected_music,
                        listAllsong.getCheckedItemCount(),
                        (Integer) listAllsong.getCheckedItemCount());
        actionMode.setTitle(selectedTitle);
    }

}
