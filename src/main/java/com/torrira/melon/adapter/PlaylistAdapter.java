/*
 * Lists playlists with a name, a song count and an overflow icon, followed by a loading footer
 * while more pages are expected. Positions below the list size map to playlists and the one past
 * the end to the footer. getItemViewType decides the view builder, and makes the footer
 * unclickable, itemless and id -1. A kind string fixed at construction can hide the overflow icon
 * on every row. Callers append pages with changeData and set the expected total with setMaxLimit,
 * which removes the footer once reached.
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

public class PlaylistAdapter extends BaseAdapter {

    private static final int TYPE_ITEMS = 0;
    private static final int TYPE_LOADING = 1;
    /**
     * Two view types let the list recycle footer rows and playlist rows separately, so each
     * builder only receives a convertView of its own kind.
     */
    private static final int TYPE_MAX_COUNT = TYPE_LOADING + 1;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    /**
     * Zero until setMaxLimit is called, so a non-empty list keeps its footer until then.
     */
    private int maxLimit = 0;

    private List<DataList> items = new ArrayList<DataList>();
    private Context context;
    private View.OnClickListener overflowClickListener;
    /**
     * Compared case-insensitively on every bind to decide whether rows offer the overflow icon.
     */
    private String enumPlayList;

    public PlaylistAdapter(Context context, List<DataList> items, String enumPlayList) {
        this.context = context;
        // Keeps the caller's list by reference, so changeData appends to that same list.
        this.items = items;
        this.enumPlayList = enumPlayList;
        options = new DisplayImageOptions.Builder()
        		.showImageOnLoading(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_stub)
                .showImageOnFail(R.drawable.ic_stub)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public int getItemViewType(int position) {
        return position >= items.size() ? TYPE_LOADING : TYPE_ITEMS;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public boolean isEnabled(int position) {
        // The footer position reports disabled, so it cannot be clicked.
        return getItemViewType(position) == TYPE_ITEMS;
    }

    @Override
    public int getCount() {
        // one extra row for the loading footer until the limit is reached
    	if(items.size() == 0 || items.isEmpty() || items.size() == maxLimit)
            return items.size();

        // Example: with maxLimit 30, 10 playlists give 11 rows, the eleventh being the footer. At
        // exactly 30 the count is 30 with no footer. An empty list has no footer either.
        return items.size() + 1;
    }

    @Override
    public DataList getItem(int position) {
        // Returns null for the footer position, so callers must check before using the result.
        return getItemViewType(position) == TYPE_ITEMS ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return getItemViewType(position) == TYPE_ITEMS ? position : -1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Picks the builder from the view type, so the footer index never reaches items.get.
        return getItemViewType(position) == TYPE_LOADING ? getFooterView(position, convertView, parent) : getItemView(position, convertView, parent);
    }

    private View getItemView(final int position, View convertView, ViewGroup parent) {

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
        if (item.getTotalSongCnt() > 0) {
            // The plural resource picks its wording from the count and formats that same count
            // into it. Playlists with zero songs hide the line instead, and both branches set
            // visibility because rows are recycled.
            String totalSong = context.getResources().getQuantityString(R.plurals.total_song_playlist, item.getTotalSongCnt(), item.getTotalSongCnt());
            holder.textPlaylistContains.setText(totalSong);
            holder.textPlaylistContains.setVisibility(View.VISIBLE);
        } else {
            holder.textPlaylistContains.setVisibility(View.GONE);
        }
        // One list kind hides the overflow icon. Every other kind shows it, and setting both
        // states matters because recycled rows keep their last visibility.
        if(enumPlayList.equalsIgnoreCase("MelonPlayList")){
            holder.imageOverflow.setVisibility(View.GONE);
        }else{
            holder.imageOverflow.setVisibility(View.VISIBLE);
        }
        // The playlist rides on the icon's tag, so one shared listener can tell which row was
        // tapped.
        holder.imageOverflow.setTag(item);
        holder.imageOverflow.setOnClickListener(overflowClickListener);

        return convertView;
    }

    private View getFooterView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if (row == null) {
            // The footer binds no data, so a recycled footer is returned as it is.
            row = LayoutInflater.from(context).inflate(R.layout.layout_progress_footer, parent, false);
        }

        return row;
    }

    public void setOverflowClickListener(View.OnClickListener overflowClickListener) {
        this.overflowClickListener = overflowClickListener;
    }

    public void changeData(List<DataList> dataLists) {
        // Appends a page; getCount then recomputes whether the footer is still shown.
        items.addAll(dataLists);
        notifyDataSetChanged();
    }

    public void setMaxLimit(int maxLimit) {
        // Should match the total the caller expects, since the footer disappears only when the
        // list size equals it exactly.
        this.maxLimit = maxLimit;
    }
    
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
