/*
 * Feeds a ListView with song search results, showing each song's cover, title and artist, plus a
 * trailing progress footer row while more results are expected. The footer exists when getCount
 * adds a slot past the data, which happens unless the list is empty or equals maxLimit. The other
 * adapter methods treat that extra position as a non-clickable loading row. Each song row's
 * overflow image carries its DataList in its tag and shares one listener supplied through
 * setOverflowClickListener, so the listener can tell which song was tapped. changeData appends
 * pages and refreshes.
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

public class SearchSongAdapter extends BaseAdapter {
    private static final int TYPE_ITEMS = 0;
    private static final int TYPE_LOADING = 1;
    private static final int TYPE_MAX_COUNT = TYPE_LOADING + 1;
    /**
     * The constructor swaps in the caller's list, so appends made in changeData show up in that
     * list too.
     */
    private List<DataList> items = new ArrayList<DataList>();
    /**
     * With the default 0, the footer shows for any non-empty list until setMaxLimit is called.
     */
    private int maxLimit = 0;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private Context context;
    private DisplayImageOptions options;
    /**
     * One listener for every row's overflow image; rows bound before it is set keep whatever
     * listener they had until they are rebound.
     */
    private View.OnClickListener overflowClickListener;

    public SearchSongAdapter(Context context, List<DataList> items) {
        this.context = context;
        this.items = items;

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
        // Positions at or past the data size are the footer; with 5 songs, position 5 is
        // TYPE_LOADING.
        return (position >= items.size()) ? TYPE_LOADING : TYPE_ITEMS;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let recycling keep footer rows and song rows apart, so getView never gets
        // a song row's holder for a footer or the reverse.
        return TYPE_MAX_COUNT;
    }

    @Override
    public boolean isEnabled(int position) {
        return (getItemViewType(position) == TYPE_ITEMS);
    }

    @Override
    public int getCount() {
        // 25 songs with maxLimit 100 give 26 rows; once 100 songs are loaded, the count is 100 and
        // no footer remains.
        return (items.size() == 0 || items.isEmpty() || items.size() == maxLimit) ? items.size() : items.size() + 1;
    }

    @Override
    public DataList getItem(int position) {
        // null for the footer, since it maps to no song.
        return (getItemViewType(position) == TYPE_ITEMS) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Songs use their position as the id; the footer gets -1.
        return (getItemViewType(position) == TYPE_ITEMS) ? position : -1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        if (getItemViewType(position) == TYPE_LOADING) {
            view = getFooterView(position, convertView, parent);
        } else {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_adapter_search_song, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DataList item = getItem(position);
            // The cover comes from a fixed endpoint keyed by the song id rather than by an image
            // path.
            imageLoader.displayImage("http://www.melon.co.id/imageSong.do?songId=" + item.songId, holder.imageCover, options);
            holder.textArtist.setText(item.artistName);
            holder.textTitle.setText(item.songName);
            // The tag is rewritten on each bind, so a recycled row always hands the listener the
            // song it currently shows.
            holder.imageOverflow.setTag(item);
            // Rebinding the listener each time keeps recycled rows in step with the latest
            // listener passed to setOverflowClickListener.
            holder.imageOverflow.setOnClickListener(overflowClickListener);
            view = convertView;
        }
        return view;
    }

    private View getFooterView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled footer needs no rebinding because it shows only a progress indicator.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_progress_footer, parent, false);
        }
        return view;
    }

    /**
     * Takes effect for rows bound after this call, so it should be set before the list is shown.
     */
    public void setOverflowClickListener(View.OnClickListener overflowClickListener) {
        this.overflowClickListener = overflowClickListener;
    }

    public void changeData(List<DataList> dataLists) {
        // Appends the page and redraws, which re-evaluates getCount and hence whether the footer
        // remains.
        items.addAll(dataLists);
        notifyDataSetChanged();
    }

    public void setMaxLimit(int maxLimit) {
        this.maxLimit = maxLimit;
    }

    /**
     * Caches the row's child views in the row's tag for reuse when the row is recycled.
     */
    public static class ViewHolder {
        public ImageView imageCover, imageOverflow;
        public TextView textArtist, textTitle;

        public ViewHolder(View view) {
            imageCover = (ImageView) view.findViewById(R.id.image_cover);
            textArtist = (TextView) view.findViewById(R.id.text_search_artist);
            textTitle = (TextView) view.findViewById(R.id.text_search_title);
            imageOverflow = (ImageView) view.findViewById(R.id.image_popup);
        }
    }
}
