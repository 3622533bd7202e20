/*
 * Lists the signed-in user's artists from the local database, with a progress stub during loading
 * and an empty stub when there is nothing to show. onCreate takes the user id from the account and
 * registers with EventBus, and onActivityCreated creates the database helper. Each onResume
 * reattaches an adapter that already holds rows or calls loadData, which fills names with artist
 * rows and builds a new adapter. Tapping an artist opens its detail screen, and a successful
 * DeleteLocalSongEvent reloads the list so artists whose songs were deleted drop out.
 */
package com.torrira.melon.fragment;

import android.accounts.Account;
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
import com.torrira.melon.activity.DetailLibraryArtistActivity;
import com.torrira.melon.adapter.LibraryArtistAdapter;
import com.torrira.melon.db.TodoDbAdapter;
import com.torrira.melon.event.DeleteLocalSongEvent;
import com.torrira.melon.network.result.DataList;
import com.torrira.melon.util.AccountManagerHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ArtistFragment extends  BaseFragment
        implements View.OnClickListener {
    private ListView listArtist;
    private LibraryArtistAdapter artistAdapter;
    private ViewStub stubProgress;
    private ViewStub stubEmpty;
    private TodoDbAdapter dbHelper;
    /**
     * The adapter's backing list; every load clears and refills the same instance.
     */
    private List<DataList> names = new ArrayList<>();
    /**
     * Null when no account exists at onCreate; otherwise the account's id, or "0".
     */
    private String userId;
    private AccountManagerHelper mAccountManagerHelper;

    public static ArtistFragment newInstance() {
        Bundle bundle = new Bundle();

        ArtistFragment fragment = new ArtistFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        mAccountManagerHelper = AccountManagerHelper.getInstance();
        Account accountUser = mAccountManagerHelper.getAccount();
        if (accountUser != null) {
            String accountUserId = mAccountManagerHelper.getUserData("user_data.user_id");
            // A missing id or the literal "null" maps to "0", so queries never pass a null id from
            // this path.
            if (accountUserId == null || accountUserId.equalsIgnoreCase("null")) accountUserId = "0";
            userId = accountUserId;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_artist_library, container, false);
        listArtist = (ListView) rootView.findViewById(R.id.list_artist_library);
        // The list stays hidden until data is shown; making the ViewStub visible inflates its
        // progress layout.
        listArtist.setVisibility(View.INVISIBLE);
        stubProgress = (ViewStub) rootView.findViewById(R.id.stub_progress_artistlibrary);
        stubProgress.setVisibility(View.VISIBLE);
        stubEmpty = (ViewStub) rootView.findViewById(R.id.stub_empty_artistlibrary);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created here because getActivity() is needed for the application context.
        dbHelper = new TodoDbAdapter(getActivity().getApplicationContext());
    }

    @Override
    public void onResume() {
        super.onResume();

        // The account is checked on every resume, so a sign-out while paused leads to the empty
        // stub.
        Account accountUser = mAccountManagerHelper.getAccount();
        if (accountUser != null){
            // An adapter with rows is reused as is; a missing or empty one triggers a query.
            if(artistAdapter != null && !artistAdapter.isEmpty()) {
                Timber.d("Set adapter when already data on it");
                Timber.d("Is data not empty : %b", names.isEmpty());

                stubProgress.setVisibility(View.INVISIBLE);
                listArtist.setVisibility(View.VISIBLE);
                listArtist.setAdapter(artistAdapter);
            } else {
                Timber.d("Load data when adapter is empty");
                loadData();
            }

            // Replaces any click listener set on an earlier resume.
            listArtist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The artist row comes from the adapter, and its name and id become the detail
                    // intent's extras.
                    DataList song = (DataList) parent.getAdapter().getItem(position);
                    Timber.d("Artist name : %s",song.getArtistName());
                    Timber.d("Artist id : %d",song.getArtistId());

                    Intent intent = DetailLibraryArtistActivity.newIntent(
                            getActivity(),song.getArtistName(),song.getArtistId());
                    startActivity(intent);
                }
            });
        } else {
            // With no account, nothing loads and rows get no click handling.
            stubProgress.setVisibility(View.INVISIBLE);
            listArtist.setVisibility(View.INVISIBLE);
            stubEmpty.setVisibility(View.VISIBLE);
        }
    }

    private void loadData(){
        // Opened and closed within each call; cursor columns 0 and 1 hold artist id and name.
        dbHelper.open();
        Cursor cursor = dbHelper.fetchAllArtistByUserId(userId);

        // False when the query returned no rows, which leads to the empty branch.
        if (cursor.moveToFirst())
        {
            names.clear();
            do {
                DataList dl = new DataList();
                dl.setArtistId(cursor.getInt(0));
                dl.setArtistName(cursor.getString(1));

                names.add(dl);
            } while (cursor.moveToNext());

            stubProgress.setVisibility(View.INVISIBLE);
            stubEmpty.setVisibility(View.GONE);
            listArtist.setVisibility(View.VISIBLE);
            // A fresh adapter per successful load, so the next onResume reuses it instead of
            // querying.
            artistAdapter = new LibraryArtistAdapter(getActivity(), names);
            listArtist.setAdapter(artistAdapter);
        } else {
            names.clear();
            // Tells the previous adapter, if one exists, that its list is now empty.
            if (artistAdapter != null) artistAdapter.notifyDataSetChanged();
            stubProgress.setVisibility(View.INVISIBLE);
            listArtist.setVisibility(View.INVISIBLE);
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
    public void onClick(View v) {
        Timber.d("onClick");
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
     * Registered from onCreate to onDestroy; an unsuccessful deletion is ignored, and a successful
     * one shows progress and re-reads the artists.
     */
    public void onEvent(DeleteLocalSongEvent event) {
        Timber.d("DeleteLocalSongEvent");
        if (event.isSuccess()) {
            listArtist.setVisibility(View.INVISIBLE);
            stubProgress.setVisibility(View.VISIBLE);
            loadData();
        }
    }

}
