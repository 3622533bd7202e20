/*
 * Shows playlists as rows with a name, an optional song-count line and an overflow icon whose
 * click listener is supplied from outside. Rows are inflated once, and their widgets are cached in
 * the nested ViewHolder on the row's tag. getView then fills them from the DataList at that
 * position. changeData appends to the same list the constructor received and refreshes the view.
 */
package com.torrira.melon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrira.melon.R;
import com.torrira.melon.network.result.DataList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class LocalPlaylistAdapter extends BaseAdapter {

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    private List<DataList> items = new ArrayList<DataList>();
    private Context context;
    private View.OnClickListener overflowClickListener;

    public LocalPlaylistAdapter(Context context, List<DataList> items) {
        this.context = context;
        // Stores the caller's list by reference, so changeData below also grows that list.
        this.items = items;
        // Image options show the stub drawable while loading, for an empty URI and on failure, and
        // cache in memory and on disc.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_stub)
                .showImageOnFail(R.drawable.ic_stub)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_adapter_playlist, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final DataList item = getItem(position);
        holder.textPlaylistName.setText(item.getPlaylistName());
        // The count line is hidden for playlists with no songs. Otherwise the plural resource
        // picks its wording from the count and formats that same count into it, so 1 and 3 songs
        // can read differently. Visibility is set in both branches because rows are recycled.
        if (item.getTotalSongCnt() > 0) {
            String totalSong = context.getResources().getQuantityString(R.plurals.total_song_playlist, item.getTotalSongCnt(), item.getTotalSongCnt());
            holder.textPlaylistContains.setText(totalSong);
            holder.textPlaylistContains.setVisibility(View.VISIBLE);
        } else {
            holder.textPlaylistContains.setVisibility(View.GONE);
        }
        // The row's DataList rides on the overflow icon's tag, so one shared listener can tell
        // which playlist was tapped.
        holder.imageOverflow.setTag(item);
        // Rows bound before setOverflowClickListener is called keep a null listener until they are
        // bound again.
        holder.imageOverflow.setOnClickListener(overflowClickListener);

        return convertView;
    }

    public void setOverflowClickListener(View.OnClickListener overflowClickListener) {
        this.overflowClickListener = overflowClickListener;
    }

    public void changeData(List<DataList> dataLists) {
        // Appends rather than replaces the current entries, then asks the list view to redraw.
        items.addAll(dataLists);
        notifyDataSetChanged();
    }

    /**
     * Holds the row's widget lookups, so findViewById runs only when a row is first inflated.
     */
    public static class ViewHolder {

        public ImageView imageCover;
        public TextView textPlaylistName;
        public TextView textPlaylistContains;
        public ImageView imageOverflow;

        public ViewHolder(View view) {
            imageCover = (ImageView) view.findViewById(R.id.image_cover);
            textPlaylistName = (TextView) view.findViewById(R.id.text_playlist_name);
            textPlaylistContains = (TextView) view.findViewById(R.id.text_playlist_contains);
            imageOverflow = (ImageView) view.findViewById(R.id.image_popup);
        }
    }
}
