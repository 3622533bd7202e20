/*
 * Shows a notice before downloads start: either a plain "service availability" message, or a
 * count-dependent message with a non-clickable list of the limited songs. The factory packs the
 * limit type and both song lists into fragment arguments, and onCreate copies them into fields
 * that onCreateDialog and the OK handler read. The host activity must implement
 * DownloadDialogListener. Pressing OK reports back to it, either ending the flow or passing both
 * lists on. The listener reference is dropped when the view is destroyed.
 */
package com.torrira.melon.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torrira.melon.R;
import com.torrira.melon.listener.DownloadDialogListener;
import com.torrira.melon.network.result.DataList;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class DownloadDialogFragment extends DialogFragment {

    /**
     * The two values limitedType can take; onCreate falls back to SERVICE_LIMITED_TYPE when the
     * argument is absent.
     */
    public static final int DOWNLOAD_LIMITED_TYPE = 0;
    public static final int SERVICE_LIMITED_TYPE = 1;

    private static final String ARGS_LIMITED_TYPE = "argument.DownloadDialogFragment.limited_type";
    private static final String ARGS_UNLIMITED_SONGS = "argument.DownloadDialogFragment.unlimited_downloads";
    private static final String ARGS_LIMITED_SONGS = "argument.DownloadDialogFragment.limited_downloads";

    private static final int REQUEST_PURCHASE = 786;

    private DownloadDialogListener dialogListener;
    private ArrayList<DataList> unlimitedSongs = new ArrayList<>();
    private ArrayList<DataList> limitedSongs = new ArrayList<>();
    private int limitedType;

    /**
     * Arguments go into a Bundle so they survive the framework recreating the fragment through its
     * no-argument constructor. Both lists are stored as Serializable, so their DataList elements
     * must be serializable when the bundle is saved.
     */
    public static DownloadDialogFragment newInstance(int limitedType, ArrayList<DataList> unlimitedSongs,
                                                     ArrayList<DataList> limitedSongs) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARGS_LIMITED_TYPE, limitedType);
        bundle.putSerializable(ARGS_UNLIMITED_SONGS, unlimitedSongs);
        bundle.putSerializable(ARGS_LIMITED_SONGS, limitedSongs);
        DownloadDialogFragment fragment = new DownloadDialogFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Checking at attach time lets the OK handler call dialogListener without a type check.
        if (!(activity instanceof DownloadDialogListener))
            throw new ClassCastException(activity.toString() + " must implement DownloadDialogListener");
        dialogListener = (DownloadDialogListener) activity;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        limitedType = bundle.getInt(ARGS_LIMITED_TYPE, SERVICE_LIMITED_TYPE);
        // Unchecked casts: the stored lists come back as the same ArrayList type that newInstance
        // put in.
        unlimitedSongs = (ArrayList<DataList>) bundle.getSerializable(ARGS_UNLIMITED_SONGS);
        limitedSongs = (ArrayList<DataList>) bundle.getSerializable(ARGS_LIMITED_SONGS);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The parent is null because the AlertDialog supplies the container through setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_download_dialog, null);
        TextView textDescription = (TextView) view.findViewById(R.id.text_notification_desc);
        ListView listLimitedSongs = (ListView) view.findViewById(R.id.list_limited_download);
        switch (limitedType) {
            case DOWNLOAD_LIMITED_TYPE: {

                int totalLimited = limitedSongs.size();

                // The plural form is chosen from the count by the locale's plural rules; in
                // English, 1 picks the singular string and 3 the plural one.
                String desc = getResources().getQuantityString(R.plurals.selected_download, totalLimited);
                textDescription.setText(desc);

                LimitedSongsAdapter adapter = new LimitedSongsAdapter(getActivity(), limitedSongs);
                // The adapter is built anyway, but the list is shown and attached only when there
                // is at least one limited song. Otherwise it keeps the visibility set in the
                // layout.
                if (totalLimited >= 1) {
                    listLimitedSongs.setVisibility(View.VISIBLE);
                    listLimitedSongs.setAdapter(adapter);
                }

                break;
            }

            case SERVICE_LIMITED_TYPE: {
                textDescription.setText(getString(R.string.service_availability));
                break;
            }

        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view)
                .setTitle(R.string.notification)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // call callback to initiate download events for unlimited or generic services
                        if (limitedType == SERVICE_LIMITED_TYPE) {
                            Timber.d("No service to download content");
                            dialogListener.onDownloadLimitedFinish();
                        } else if (unlimitedSongs == null || unlimitedSongs.isEmpty()) {
                            Timber.d("No unlimited content to download");
                            dialogListener.onDownloadLimitedFinish();
                        } else {
                            Timber.d("Download unlimited content only");
                            dialogListener.onDownloadLimitedNext(unlimitedSongs, limitedSongs);
                        }

                    }
                });

        return builder.create();

    }

    @Override
    public void onDestroyView() {
        // Releases the activity reference once the dialog view is torn down; onAttach sets it
        // again on the next attach.
        dialogListener = null;
        super.onDestroyView();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.add(this, tag);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Binds each DataList to a row showing the song title and a formatted artist line.
     */
    public static class LimitedSongsAdapter extends BaseAdapter {

        private Context context;
        private List<DataList> items = new ArrayList<>();

        public LimitedSongsAdapter(Context context, ArrayList<DataList> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row reports disabled, so the entries cannot be clicked or selected.
            return false;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public DataList getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable if the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and given a holder only when none is recycled. A recycled row
            // reuses the holder stored in its tag, which avoids repeated findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_adapter_limited_song, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DataList item = getItem(position);
            holder.textSongTitle.setText(item.getSongName());
            // text_by_artist is a format string whose placeholder receives the artist name.
            String artistName = String.format(context.getString(R.string.text_by_artist), item.getArtistName());
            holder.textArtistName.setText(artistName);

            return convertView;
        }

        /**
         * Caches the two TextViews of one row so getView can rebind them directly.
         */
        public static class ViewHolder {
            public TextView textSongTitle;
            public TextView textArtistName;

            public ViewHolder(View view) {
                textSongTitle = (TextView) view.findViewById(R.id.text_song_title);
                textArtistName = (TextView) view.findViewById(R.id.text_artist_name);
            }
        }
    }
}
