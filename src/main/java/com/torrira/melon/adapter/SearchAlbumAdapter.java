/*
 * Feeds a ListView with album search results, showing each album's cover, name and main artist,
 * plus a trailing progress footer row while more results are expected. getCount decides whether
 * the footer exists by comparing the list size with maxLimit. getItemViewType then marks any
 * position past the last item as the loading type, and isEnabled, getItem, getItemId and getView
 * all branch on that type. Callers append pages through changeData, which refreshes the list, and
 * should call setMaxLimit so the footer goes away once every result has been loaded.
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

public class SearchAlbumAdapter extends BaseAdapter {
    private static final int TYPE_ITEMS = 0;
    private static final int TYPE_LOADING = 1;
    private static final int TYPE_MAX_COUNT = TYPE_LOADING + 1;
    /**
     * Replaced by the constructor's list, so changeData grows the caller's own list rather than a
     * copy of it.
     */
    private List<DataList> items = new ArrayList<DataList>();
    /**
     * Expected total result count; while it stays at the default 0, the footer shows whenever
     * there is at least one item.
     */
    private int maxLimit = 0;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private Context context;
    private DisplayImageOptions options;

    public SearchAlbumAdapter(Context context, List<DataList> items) {
        this.context = context;
        this.items = items;

        // Built once and shared by every row, so each cover shows the stub drawable until its
        // image arrives or if it fails.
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
        // Any index at or past the item count is the footer; with 3 items, position 3 is
        // TYPE_LOADING.
        return (position >= items.size()) ? TYPE_LOADING : TYPE_ITEMS;
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the ListView recycle footer rows and item rows separately, so the
        // convertView passed to getView already matches the row's type.
        return TYPE_MAX_COUNT;
    }

    @Override
    public boolean isEnabled(int position) {
        // Keeps the footer row from being clicked or selected.
        return (getItemViewType(position) == TYPE_ITEMS);
    }

    @Override
    public int getCount() {
        // Adds one footer slot unless the list is empty or exactly maxLimit long: 20 items with
        // maxLimit 50 give 21 rows, while 50 items give 50.
        return (items.size() == 0 || items.isEmpty() || items.size() == maxLimit) ? items.size() : items.size() + 1;
    }

    @Override
    public DataList getItem(int position) {
        // The footer position has no backing item, so it yields null.
        return (getItemViewType(position) == TYPE_ITEMS) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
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
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_adapter_search_album, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Never null here, because this branch only runs for positions below items.size().
            DataList item = getItem(position);
            // The cover URL is the fixed image endpoint followed by the album's image path.
            imageLoader.displayImage("http://www.melon.co.id/image.img?fileuid=" + item.albumMImgPath, holder.imageCover, options);
            holder.textAlbum.setText(item.albumName);
            holder.textArtist.setText(item.mainArtistName);
            view = convertView;
        }
        return view;
    }

    private View getFooterView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_progress_footer, parent, false);
        }
        return view;
    }

    /**
     * Appends a page and redraws; getCount then re-evaluates whether the footer is still needed.
     */
    public void changeData(List<DataList> dataLists) {
        items.addAll(dataLists);
        notifyDataSetChanged();
    }

    public void setMaxLimit(int maxLimit) {
        this.maxLimit = maxLimit;
    }

    /**
     * Caches the row's child views in the row's tag so that recycled rows skip the findViewById
     * lookups.
     */
    public static class ViewHolder {
        public ImageView imageCover, imageOverflow;
        public TextView textAlbum, textArtist;

        public ViewHolder(View view) {
            imageCover = (ImageView) view.findViewById(R.id.image_cover);
            textAlbum = (TextView) view.findViewById(R.id.text_search_album);
            textArtist = (TextView) view.findViewById(R.id.text_search_artist);
            imageOverflow = (ImageView) view.findViewById(R.id.image_popup);
        }
    }
}
