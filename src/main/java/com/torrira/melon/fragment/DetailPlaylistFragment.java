/*
 * Shows the songs of one playlist in a list, loading them from the network when playlistType is 1
 * or 2 and from the local database for any other type, and lets the user play, download, share,
 * add or delete songs. newInstance stores the type, id and enum string as arguments, which
 * onCreate reads back. onResume registers with EventBus, loads or reattaches the adapter and wires
 * the row click and long-click handlers. A long click starts a contextual action mode in which
 * taps toggle songs in itemSelections, and the action items then act on that selection. Each row's
 * overflow view reaches onClick, which opens a popup acting on that single song, and successful
 * removal events from EventBus reload the list.
 */
package com.torrira.melon.fragment;

import android.accounts.Account;
import android.app.Activity;
import android.database.Cursor;
import android.os.Build;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrira.melon.R;
import com.torrira.melon.activity.DetailPlaylistActivity;
import com.torrira.melon.adapter.SongPlaylistAdapter;
import com.torrira.melon.db.TodoDbAdapter;
import com.torrira.melon.event.DeleteLocalPlaylistEvent;
import com.torrira.melon.event.RemoveMyPlaylistEvent;
import com.torrira.melon.event.SelectedMultiSongEvent;
import com.torrira.melon.event.SelectedSongEvent;
import com.torrira.melon.listener.DetailTitleListener;
import com.torrira.melon.menu.MenuFunction;
import com.torrira.melon.network.MelonRequestManager;
import com.torrira.melon.network.RequestErrorHelper;
import com.torrira.melon.network.RequestManager;
import com.torrira.melon.network.request.SongByMyPlaylistRequest;
import com.torrira.melon.network.request.SongBySharedPlaylistRequest;
import com.torrira.melon.network.result.DataList;
import com.torrira.melon.network.result.DataLists;
import com.torrira.melon.util.AccountManagerHelper;
import com.torrira.melon.util.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class DetailPlaylistFragment extends BaseFragment implements ActionMode.Callback, View.OnClickListener{

    /**
     * Tag attached to both network load requests, so onDestroyView can cancel them together.
     */
    private final String REQUEST_TAG_DETAILPLAYLIST_LOAD = "request.DetailPlaylistFragment.load";

    private static final String TAG = "DetailPlaylistFragment";

    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them.
     */
    private static final String ARGS_PLAYLIST_TYPE = "argument.DetailPlaylistFragment.playlist_type";
    private static final String ARGS_PLAYLIST_ID = "argument.DetailPlaylistFragment.playlist_id";
    private static final String ARGS_PLAYLIST_ENUM = "argument.DetailPlaylistFragment.playlist_enum";


    private ListView listDetailPlaylist;
    private DetailTitleListener detailTitleListener;
    private SongPlaylistAdapter adapter;
    private ActionMode actionMode;
    private AccountManagerHelper mAccountManagerHelper;
    /**
     * Songs currently shown and backing the adapter; ListView positions index into this list. A
     * network load replaces the list object, while a local load clears and refills it.
     */
    private List<DataList> items = new ArrayList<>();
    /**
     * Songs an action applies to: the rows toggled in action mode, or the single song of an open
     * popup. It is cleared when action mode starts or ends and each time a popup opens.
     */
    private List<DataList> itemSelections = new ArrayList<>();
    /**
     * Passed to MenuFunction's add-to-playlist calls together with the selection.
     */
    private List<DataList> playlist = new ArrayList<>();
    /**
     * 1 loads a shared playlist and 2 the user's own playlist over the network; other values read
     * the local database. A value of 3 also selects non-stream playback and the non-stream menus.
     */
    private int playlistType;
    private int playlistId;
    private String enumPlayList;
    private TodoDbAdapter dbHelper;
    private MenuFunction menuFunction;
    private ViewStub stubProgress, stubEmpty;


    /**
     * Advanced by limit after each non-empty network load.
     */
    private int offset = 0;
    private int limit = 20;
    private int totalSize = 0;

    /**
     * The fragment must be created through this factory: onCreate reads getArguments() directly,
     * and a fragment without arguments would throw a NullPointerException there.
     */
    public static DetailPlaylistFragment newInstance(int playlistType, int playlistId, String enumPlaylist){
        Bundle args = new Bundle();
        args.putInt(ARGS_PLAYLIST_TYPE,playlistType);
        args.putInt(ARGS_PLAYLIST_ID,playlistId);
        args.putString(ARGS_PLAYLIST_ENUM,enumPlaylist);
        DetailPlaylistFragment fragment = new DetailPlaylistFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // The host must implement DetailTitleListener; any other activity fails with a
        // ClassCastException as soon as the fragment attaches.
        if (activity instanceof DetailTitleListener) {
            detailTitleListener = (DetailTitleListener) activity;
        } else {
            throw new ClassCastException(activity.toString() + " must implement DetailTitleListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Singleton used here, in loading and in both menus, to check the signed-in account and
        // read its user data.
        mAccountManagerHelper = AccountManagerHelper.getInstance();
        Bundle args = getArguments();
        playlistType = args.getInt(ARGS_PLAYLIST_TYPE);
        playlistId = args.getInt(ARGS_PLAYLIST_ID);
        enumPlayList = args.getString(ARGS_PLAYLIST_ENUM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_detail_playlist, container, false);
        listDetailPlaylist = (ListView)rootView.findViewById(R.id.list_detail_playlist);
        // The list stays hidden behind the progress stub until a load finishes. The empty stub is
        // inflated only when a load yields no rows, fails, or finds no account.
        listDetailPlaylist.setVisibility(View.INVISIBLE);
        stubProgress = (ViewStub)rootView.findViewById(R.id.stub_progress_detailplaylist);
        stubProgress.setVisibility(View.VISIBLE);
        stubEmpty = (ViewStub)rootView.findViewById(R.id.stub_empty_detailplaylist);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Database adapter used only by the local branch of loadMyPlaylist, which opens it before
        // querying.
        dbHelper = new TodoDbAdapter(getActivity().getApplicationContext());

        menuFunction = new MenuFunction(getActivity(), getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.d("onResume");
        // Registered on each resume and unregistered in onPause, so the reload events below arrive
        // only while the fragment is resumed.
        EventBus.getDefault().register(this);
        // A retained non-empty adapter is reattached to the recreated list instead of being
        // fetched again; a missing or empty adapter triggers a fresh load.
        if (adapter == null || adapter.isEmpty()){
            loadMyPlaylist();
        }else{
            stubProgress.setVisibility(View.INVISIBLE);
            listDetailPlaylist.setVisibility(View.VISIBLE);
            listDetailPlaylist.setAdapter(adapter);
        }

        listDetailPlaylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Timber.d("On Item Click position : %d", position);
                // While action mode is active, a tap toggles the row's selection instead of
                // starting playback.
                if (actionMode != null) {
                    updateSelectionMusic(position);
                } else {
                    boolean stream = true;
                    if (playlistType == 3){
                        stream = false;
                    }
                    // The whole list is posted with the tapped index, so playback can continue
                    // past that song; the host activity is then closed.
                    EventBus.getDefault().post(new SelectedSongEvent(items, position, stream));
                    getActivity().finish();
                }
            }
        });

        listDetailPlaylist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                boolean consume = true;

                if (actionMode != null) {
                    // A long press during action mode returns false, so it is not marked as
                    // consumed and adds nothing to the selection.
                    consume = false;
                } else {
                    // Starts the contextual bar, switches the list to multiple choice and checks
                    // the pressed row. It also adds that row to itemSelections, so the first
                    // selected song already counts in the title.
                    actionMode = getActivity().startActionMode(DetailPlaylistFragment.this);
                    listDetailPlaylist.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                    listDetailPlaylist.setItemChecked(position,true);
                    updateSelectionMusic(position);
                }

                return consume;
            }
        });
    }

    /**
     * Fills the list according to playlistType. Network types respond asynchronously through the
     * listeners below, while the local type reads both cursors synchronously on the calling
     * thread.
     */
    private void loadMyPlaylist(){
        if (playlistType == 1){
            // Built with a limit of -1, independent of the offset and limit fields.
            SongBySharedPlaylistRequest dataRequest = new SongBySharedPlaylistRequest.Builder(playlistId)
                    .setLimit(-1)
                    .build();

            MelonRequestManager.getInstance(getActivity()).getSongBySharedPlaylistID2(successLoadMelonPlaylistListener(),
                    errorLoadMelonPlaylistListener(), dataRequest, REQUEST_TAG_DETAILPLAYLIST_LOAD);
        }else if (playlistType == 2){
            Account accountUser = mAccountManagerHelper.getAccount();
            if (accountUser != null) {
                // The stored user id must parse as a decimal int; otherwise Integer.parseInt
                // throws a NumberFormatException before any request is sent.
                String userId = mAccountManagerHelper.getUserData("user_data.user_id");
                SongByMyPlaylistRequest dataRequest = new SongByMyPlaylistRequest.Builder(Integer.parseInt(userId), playlistId)
                        .setLimit(-1)
                        .build();

                MelonRequestManager.getInstance(getActivity()).getSongByMyPlaylistID2(successLoadMelonPlaylistListener(),
                        errorLoadMelonPlaylistListener(), dataRequest, REQUEST_TAG_DETAILPLAYLIST_LOAD);
            }else{
                // With no account, the empty state is shown and adapter is set to null, so the
                // next onResume attempts the load again.
                stubProgress.setVisibility(View.INVISIBLE);
                stubEmpty.setVisibility(View.VISIBLE);
                adapter = null;
                listDetailPlaylist.setAdapter(adapter);
                listDetailPlaylist.setVisibility(View.INVISIBLE);
            }
        }else{
            dbHelper.open();
            Cursor cursorPlaylist = dbHelper.getAllPlaylistDetail(playlistId);

            // Below Honeycomb each cursor is handed to the activity to manage; from Honeycomb on
            // it is closed explicitly further down. The paired version checks give each cursor
            // exactly one of the two treatments.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                getActivity().startManagingCursor(cursorPlaylist);
            }

            if (cursorPlaylist.moveToFirst()){
                // Cleared before refilling, so a reload after a delete does not duplicate entries.
                items.clear();
                do {
                    // Column 2 of each playlist row is the id looked up in the songs table. A row
                    // whose lookup returns nothing adds no item, so three playlist rows with one
                    // missing song give two items.
                    Cursor cursorSong = dbHelper.getSong(cursorPlaylist.getInt(2));

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        getActivity().startManagingCursor(cursorSong);
                    }

                    if (cursorSong.moveToFirst()){
                        DataList dl = new DataList();
                        dl.setSongId(cursorSong.getInt(0));
                        dl.setSongName(cursorSong.getString(1));
                        dl.setArtistId(cursorSong.getInt(2));
                        dl.setArtistName(cursorSong.getString(3));
                        // The song table stores the genre id as an int, but DataList takes it as a
                        // string.
                        dl.setGenreId(Utils.parseIntToString(cursorSong.getInt(4)));
                        dl.setGenre(cursorSong.getString(5));
                        dl.setAlbumId(cursorSong.getInt(6));
                        dl.setAlbumName(cursorSong.getString(7));
                        dl.setPlaytime(cursorSong.getInt(8));
                        dl.setSlfLyricYN(cursorSong.getString(11));
                        // Column 0 of the playlist row is kept separately from the song id, so the
                        // entry can be identified within this playlist.
                        dl.setPlaylistDetailId(cursorPlaylist.getInt(0));
                        items.add(dl);
                }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        cursorSong.close();
                    }
                }while (cursorPlaylist.moveToNext());

                stubProgress.setVisibility(View.INVISIBLE);
                listDetailPlaylist.setVisibility(View.VISIBLE);
                adapter = new SongPlaylistAdapter(getActivity(), items);
                // Row overflow clicks come back to this fragment's onClick.
                adapter.setOverflowClickListener(this);
                listDetailPlaylist.setAdapter(adapter);
            }else{
                stubProgress.setVisibility(View.INVISIBLE);
                stubEmpty.setVisibility(View.VISIBLE);
                adapter = null;
                listDetailPlaylist.setAdapter(adapter);
                listDetailPlaylist.setVisibility(View.INVISIBLE);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                cursorPlaylist.close();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // Cancels any load still queued under this tag before the views its listeners update are
        // torn down.
        RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_DETAILPLAYLIST_LOAD);
        super.onDestroyView();
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean consume = true;
        int idx = item.getItemId();

        if (idx == R.id.cabmenu_playlist_download) {
            // Download without an account goes to login. Otherwise the selection is split by
            // MenuFunction, and a dialog is shown only when permitDownload is non-empty; when it
            // is empty, both lists go straight to the host, which must be a DetailPlaylistActivity
            // for the cast to succeed.
            Account accountUser = mAccountManagerHelper.getAccount();
            if (accountUser == null){
                menuFunction.loginUser();
            }else{
                ArrayList<DataList> permitDownload = menuFunction.checkLimitedSongs(itemSelections, getActivity());
                ArrayList<DataList> unlimitedDownload = menuFunction.checkUnlimitedSongs(itemSelections, getActivity());
                if (!permitDownload.isEmpty()){
                    DownloadDialogFragment dialog = DownloadDialogFragment.newInstance(0, unlimitedDownload, permitDownload);
                    dialog.show(getChildFragmentManager(), DownloadDialogFragment.class.getName());
                }else{
                    ((DetailPlaylistActivity)getActivity()).onDownloadLimitedNext(unlimitedDownload, permitDownload);
                }
            }

            // Finishing the mode runs onDestroyActionMode, which unchecks every row and empties
            // itemSelections.
            mode.finish();
        }else if (idx == R.id.cabmenu_playlist_play) {
            boolean stream = true;
            if (playlistType == 3){
                stream = false;
            }
            // Posts only the selected songs, whereas a plain tap posts the whole list.
            EventBus.getDefault().post(new SelectedMultiSongEvent(itemSelections, stream));
            mode.finish();
            getActivity().finish();
        }else{
            consume = false;
        }

        return consume;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Each new action mode starts with an empty selection.
        itemSelections.clear();
        MenuInflater mi = mode.getMenuInflater();
        // Type 3 gets the non-stream menu and every other type the stream menu.
        if (playlistType != 3){
            mi.inflate(R.menu.menu_cab_playlist_stream, menu);
        }else{
            mi.inflate(R.menu.menu_cab_playlist_nonstream, menu);
        }

        Account accountUser = mAccountManagerHelper.getAccount();
        // Download is offered only with an account whose service_drm user data equals "Y", case
        // ignored.
        if (accountUser == null || !mAccountManagerHelper.getUserData("user_data.service_drm").equalsIgnoreCase("Y")){
            menu.removeItem(R.id.cabmenu_playlist_download);
        }

        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clears the checked state on every row so no ticks remain after the bar closes.
        listDetailPlaylist.clearChoices();
        for (int i = 0; i < listDetailPlaylist.getCount(); i++){
            listDetailPlaylist.setItemChecked(i, false);
        }
        // Switching back to no-choice mode is posted to the list's queue, so it runs after the
        // current call returns rather than during it.
        listDetailPlaylist.post(new Runnable() {
            @Override
            public void run() {
                listDetailPlaylist.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
            }
        });
        itemSelections.clear();
        // Resetting actionMode makes taps start playback again and lets the next long press open a
        // new bar.
        actionMode = null;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returns false because the menu built in onCreateActionMode is never changed afterwards.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            // Only the row overflow image is handled; other views are ignored.
            case R.id.image_popup :
                showPlaylistPopMenu(v);
                break;
        }
    }

    /**
     * Toggles the song at position in itemSelections, relying on DataList equality for contains
     * and remove. The title counts the list's checked rows rather than the selection: with three
     * rows checked, the plural string for 3 is shown.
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
        if (!itemSelections.isEmpty()){
            Timber.d("itemSelections size : %d , here %s",itemSelections.size(), itemSelections.toString());
        }

        String title = getResources().getQuantityString(R.plurals.selected_music, listDetailPlaylist.getCheckedItemCount(), listDetailPlaylist.getCheckedItemCount());
        actionMode.setTitle(title);
    }

    private void showPlaylistPopMenu(final View view){
        // Posted to the clicked view's queue before the popup is built. The row stores its
        // DataList in the view tag, and this song becomes the whole selection, so the menu can
        // reuse MenuFunction's selection-based calls.
        view.post(new Runnable() {
            @Override
            public void run() {
                itemSelections.clear();
                final DataList dataList = (DataList)view.getTag();
                itemSelections.add(dataList);

                PopupMenu popupMenu = new PopupMenu(getActivity(), view);
                final Account accountUser = mAccountManagerHelper.getAccount();
                if (playlistType != 3){
                    // The "MyPlayList" enum value gets its own stream menu; any other network
                    // playlist gets the alternative menu.
                    if (enumPlayList.equalsIgnoreCase("MyPlayList")){
                        popupMenu.getMenuInflater().inflate(R.menu.menu_popup_detail_playlist_stream, popupMenu.getMenu());
                    }else{
                        popupMenu.getMenuInflater().inflate(R.menu.menu_popup_detail_playlist_stream_melon, popupMenu.getMenu());
                    }


                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            boolean consume = true;
                            int idx = menuItem.getItemId();
                            if (idx == R.id.popupmenu_playlist_play) {
                                // Playback starts at this song's index in the full list, just as a
                                // row tap does.
                                int position  = items.indexOf(dataList);
                                boolean stream = true;
                                if (playlistType == 3){
                                    stream = false;
                                }
                                EventBus.getDefault().post(new SelectedSongEvent(items, position, stream));
                                getActivity().finish();
                            } else if (idx == R.id.popupmenu_playlist_download) {
                                if (accountUser == null){
                                    menuFunction.loginUser();
                                }else{
                                    ArrayList<DataList> permitDownload = menuFunction.checkLimitedSongs(itemSelections, getActivity());
                                    ArrayList<DataList> unlimitedDownload = menuFunction.checkUnlimitedSongs(itemSelections, getActivity());
                                    if (!permitDownload.isEmpty()){
                                        DownloadDialogFragment dialog = DownloadDialogFragment.newInstance(0, unlimitedDownload, permitDownload);
                                        dialog.show(getChildFragmentManager(), DownloadDialogFragment.class.getName());
                                    }else{
                                        ((DetailPlaylistActivity)getActivity()).onDownloadLimitedNext(unlimitedDownload, permitDownload);
                                    }
                                }
                            } else if (idx == R.id.popupmenu_playlist_my_playlist) {
                                if (accountUser == null){
                                    menuFunction.loginUser();
                                }else{
                                    // Adding to an online playlist needs an account; without one,
                                    // the user is sent to login instead.
                                    menuFunction.addToOnlinePlaylist(MyPlaylistFragment.class, playlist, itemSelections, null);
                                }
                            } else if (idx == R.id.popupmenu_playlist_share) {
                                menuFunction.shareSocialMedia(dataList, getActivity());
                            } else if (idx == R.id.popupmenu_playlist_delete_song && enumPlayList.equalsIgnoreCase("MyPlayList")) {
                                int position  = items.indexOf(dataList);
                                // Removes the song by id from the online playlist; the list
                                // reloads only when a successful RemoveMyPlaylistEvent arrives.
                                menuFunction.doMenuRemoveSongOnlinePlaylist(playlistId, String.valueOf(items.get(position).getSongId()));
                            } else {
                                consume = false;
                            }
                            return consume;
                        }
                    });
                }else{
                    // The non-stream menu's play item posts only the tapped song, through the
                    // multi-song event, rather than the whole list.
                    popupMenu.getMenuInflater().inflate(R.menu.menu_popup_detail_playlist_nonstream, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            boolean consume = true;
                            int idx = menuItem.getItemId();
                            if (idx == R.id.popupmenu_playlist_play) {
                                boolean stream = true;
                                if (playlistType == 3){
                                    stream = false;
                                }
                                EventBus.getDefault().post(new SelectedMultiSongEvent(itemSelections, stream));
                                getActivity().finish();
                            } else if (idx == R.id.popupmenu_playlist_local_playlist) {
                                menuFunction.addToLocalPlaylist(MyPlaylistFragment.class, playlist, itemSelections, null);
                            }  else if (idx == R.id.popupmenu_playlist_delete_song) {
                                // Deletes the selected song from the local playlist; the list
                                // reloads when a successful DeleteLocalPlaylistEvent arrives.
                                menuFunction.deleteSongLocalPlaylist(playlistId, itemSelections);
                            }  else if (idx == R.id.popupmenu_playlist_share) {
                                menuFunction.shareSocialMedia(dataList, getActivity());
                            } else {
                                consume = false;
                            }
                            return consume;
                        }
                    });
                }

                // Applied after either menu is inflated, so the download item is hidden under the
                // same account and service_drm rule as the contextual bar.
                if (accountUser == null || !mAccountManagerHelper.getUserData("user_data.service_drm").equalsIgnoreCase("Y")){
                    popupMenu.getMenu().removeItem(R.id.popupmenu_playlist_download);
                }
                popupMenu.show();
            }
        });
    }

    /**
     * On success, a positive size replaces items with the returned list and builds a new adapter,
     * and a size of 0 shows the empty stub. Any other size only hides the progress stub, which
     * leaves the list invisible.
     */
    private Response.Listener<DataLists> successLoadMelonPlaylistListener(){
        return new Response.Listener<DataLists>() {
            @Override
            public void onResponse(DataLists results) {
                stubProgress.setVisibility(View.INVISIBLE);
                if (results.size > 0){
                    listDetailPlaylist.setVisibility(View.VISIBLE);
                    items = results.listData;
                    adapter = new SongPlaylistAdapter(getActivity(), items);
                    adapter.setOverflowClickListener(DetailPlaylistFragment.this);
                    listDetailPlaylist.setAdapter(adapter);
                    offset = offset + limit;
                }else if (results.size == 0){
                    listDetailPlaylist.setVisibility(View.INVISIBLE);
                    stubEmpty.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    /**
     * On failure, the empty stub is shown and a toast gives the message RequestErrorHelper derives
     * from the Volley error.
     */
    private Response.ErrorListener errorLoadMelonPlaylistListener(){
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stubProgress.setVisibility(View.INVISIBLE);
                stubEmpty.setVisibility(View.VISIBLE);
                String errorMsg = RequestErrorHelper.getMessage(error, getActivity());
                Toast.makeText(getActivity().getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        Timber.d("onPause");
        // Pairs with the registration in onResume.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus handler by method name; a successful removal from an online playlist reloads the
     * list, and a failure changes nothing.
     */
    public void onEvent(RemoveMyPlaylistEvent event) {
        Timber.d("RemoveMyPlaylistEvent");
        if (event.isSuccess()) {
            loadMyPlaylist();
        }
    }

    /**
     * Same reload for a successful local-playlist deletion, which refills items from the database.
     */
    public void onEvent(DeleteLocalPlaylistEvent event) {
        Timber.d("DeleteLocalPlaylistEvent");
        if (event.isSuccess()) {
            loadMyPlaylist();
        }
    }
}
