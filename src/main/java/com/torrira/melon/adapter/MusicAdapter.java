/*
 * Lists songs with a cover, artist and title, plus a trailing loading footer while more pages are
 * expected. Positions below the list size map to songs, and the one position past the end maps to
 * the footer. getItemViewType drives getView, isEnabled, getItem and getItemId, so the footer
 * cannot be clicked, has a null item and has id -1. Callers add pages with changeData and give the
 * expected total through setMaxLimit, and the footer disappears once the list size equals that
 * total.
 */
package com.torrira.melon.adapter;

import android.content.Context;
import android.text.TextUtils;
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

public class MusicAdapter extends BaseAdapter {

    private static final int TYPE_ITEMS = 0;
    private static final int TYPE_LOADING = 1;
    /**
     * Two view types let the list recycle footer rows and song rows separately, so each builder
     * only receives a convertView of its own kind.
     */
    private static final int TYPE_MAX_COUNT = TYPE_LOADING + 1;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private List<DataList> items = new ArrayList<DataList>();
    /**
     * Zero until setMaxLimit is called, so a non-empty list keeps its footer until then.
     */
    private int maxLimit = 0;
    private Context context;
    private View.OnClickListener overflowClickListener;

    public MusicAdapter(Context context, List<DataList> items) {
        this.context = context;
        // Keeps the caller's list by reference, so changeData appends to that same list.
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
        return position >= items.size() ? TYPE_LOADING : TYPE_ITEMS;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public boolean isEnabled(int position) {
        // Makes the footer row unclickable.
        return getItemViewType(position) == TYPE_ITEMS;
    }

    @Override
    public int getCount() {
        // one extra row for the loading footer until the limit is reached
        if(items.size() == 0 || items.isEmpty() || items.size() == maxLimit)
            return items.size();
        // Example: with maxLimit 50, 20 songs give 21 rows, and the last one is the footer. At
        // exactly 50 songs the count is 50 with no footer. An empty list also has no footer, and
        // any other size keeps one.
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
        return getItemViewType(position) == TYPE_LOADING ? getFooterView(position, convertView, parent) : getItemView(position, convertView, parent);
    }

    private View getItemView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_adapter_music, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final DataList item = getItem(position);
        String musicImg = "";
		// The cover is requested by songId when it is non-zero, and otherwise by mainSongId.
		if(item.songId != 0){
			musicImg = String.valueOf(item.songId);
		} else {
			musicImg = item.mainSongId;
		}
        imageLoader.displayImage("http://www.melon.co.id/imageSong.do?songId=" + musicImg, holder.imageCover, options);
        String artist = "";
        // Artist and title fall back to the main-song fields when the direct field is null or
        // empty, since TextUtils.isEmpty treats both alike.
        if(!TextUtils.isEmpty(item.artistName)) {
			artist = item.artistName;
		} else{
			artist = item.mainArtistName;
		}
        
        holder.textArtist.setText(artist);
        String songtitle = "";
        if(!TextUtils.isEmpty(item.songName)) {
        	songtitle = item.songName;
		} else{
			songtitle = item.mainSongName;
		}
        holder.textTitle.setText(songtitle);
        // The song's DataList rides on the overflow icon's tag, so one shared listener can tell
        // which row was tapped.
        holder.imageOverflow.setTag(item);
        holder.imageOverflow.setOnClickListener(overflowClickListener);


        return convertView;
    }

    private View getFooterView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        // The footer binds no data, so a recycled footer is returned as it is.
        if (row == null) {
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
        this.maxLimit = maxLimit;
    }
    
    public static class ViewHolder {

        public ImageView imageCover;
        public TextView textArtist;
        public TextView textTitle;
        public ImageView imageOverflow;

        public ViewHolder(View view) {
            imageCover = (ImageView) view.findViewById(R.id.image_cover);
            textArtist = (TextView) view.findViewById(R.id.text_artist);
            textTitle = (TextView) view.findViewById(R.id.text_title);
            imageOverflow = (ImageView) view.findViewById(R.id.image_popup);
        }
    }
}
