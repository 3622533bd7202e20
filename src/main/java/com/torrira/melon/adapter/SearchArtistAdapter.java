/*
 * Feeds a ListView with artist search results, showing each artist's picture, name and
 * nationality, plus a trailing progress footer row while more results are expected. getCount adds
 * the footer slot unless the list is empty or has reached maxLimit. getItemViewType classifies
 * every position past the data as that footer, and the other adapter methods branch on the type.
 * Pages arrive through changeData, which appends to the list and notifies the view. setMaxLimit
 * tells the adapter when nothing more will come.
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

public class SearchArtistAdapter extends BaseAdapter {
    private static final int TYPE_ITEMS = 0;
    private static final int TYPE_LOADING = 1;
    private static final int TYPE_MAX_COUNT = TYPE_LOADING + 1;
    /**
     * Overwritten by the constructor, so the adapter holds the caller's list and changeData adds
     * to that same list.
     */
    private List<DataList> items = new ArrayList<DataList>();
    /**
     * While this is 0, a non-empty list always shows the footer, because the size can then never
     * equal the limit.
     */
    private int maxLimit = 0;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private Context context;
    private DisplayImageOptions options;

    public SearchArtistAdapter(Context context, List<DataList> items) {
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
        // Positions from items.size() onward are the footer; with 10 items, position 10 is
        // TYPE_LOADING.
        return (position >= items.size()) ? TYPE_LOADING : TYPE_ITEMS;
    }

    @Override
    public int getViewTypeCount() {
        // Tells the ListView to keep separate recycle pools, so a footer view is never handed back
        // for an artist row.
        return TYPE_MAX_COUNT;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only real artist rows react to taps.
        return (getItemViewType(position) == TYPE_ITEMS);
    }

    @Override
    public int getCount() {
        // 12 items with maxLimit 30 give 13 rows with the footer last; at 30 items the count is 30
        // and the footer disappears.
        return (items.size() == 0 || items.isEmpty() || items.size() == maxLimit) ? items.size() : items.size() + 1;
    }

    @Override
    public DataList getItem(int position) {
        // Returns null for the footer position instead of indexing past the list.
        return (getItemViewType(position) == TYPE_ITEMS) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Item rows use their position as the id, and the footer gets -1.
        return (getItemViewType(position) == TYPE_ITEMS) ? position : -1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        if (getItemViewType(position) == TYPE_LOADING) {
            view = getFooterView(position, convertView, parent);
        } else {
            ViewHolder holder;
            // A null convertView means nothing can be recycled, so a new row is inflated and its
            // holder is stored in the row's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_adapter_search_artist, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DataList item = getItem(position);
            // The picture URL appends the artist's image path to the fixed image endpoint, and the
            // stub drawable covers loading and failure.
            imageLoader.displayImage("http://www.melon.co.id/image.img?fileuid=" + item.artistMImgPath, holder.imageCover, options);
            holder.textArtist.setText(item.artistName);
            holder.textNationality.setText(item.nationality);
            view = convertView;
        }
        return view;
    }

    private View getFooterView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Reuses a recycled footer as is, since the footer carries no per-position data.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_progress_footer, parent, false);
        }
        return view;
    }

    public void changeData(List<DataList> dataLists) {
        // Adds the new page after the existing items and redraws, which may remove the footer if
        // the size now equals maxLimit.
        items.addAll(dataLists);
        notifyDataSetChanged();
    }

    public void setMaxLimit(int maxLimit) {
        this.maxLimit = maxLimit;
    }

    /**
     * Holds the row's child views so binding a recycled row needs no lookups.
     */
    public static class ViewHolder {
        public ImageView imageCover, imageOverflow;
        public TextView textArtist, textNationality;

        public ViewHolder(View view) {
            imageCover = (ImageView) view.findViewById(R.id.image_cover);
            textArtist = (TextView) view.findViewById(R.id.text_search_artist);
            textNationality = (TextView) view.findViewById(R.id.text_search_nationality);
            imageOverflow = (ImageView) view.findViewById(R.id.image_popup);
        }
    }
}
