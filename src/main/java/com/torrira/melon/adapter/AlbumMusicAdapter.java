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

/**
 * Paged album grid. A loading footer cell follows the items until the item count reaches maxLimit.
 */
public class AlbumMusicAdapter extends BaseAdapter {

    private static final int TYPE_ITEMS = 0;
    private static final int TYPE_LOADING = 1;
    private static final int TYPE_MAX_COUNT = TYPE_LOADING + 1;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private List<DataList> items = new ArrayList<DataList>();
    private int maxLimit = 0;
    private Context context;
    private View.OnClickListener overflowClickListener;

    public AlbumMusicAdapter(Context context, List<DataList> items) {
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
        return position >= items.size() ? TYPE_LOADING : TYPE_ITEMS;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_ITEMS;
    }

    @Override
    public int getCount() {
        if (items.isEmpty() || items.size() == maxLimit)
            return items.size();
        return items.size() + 1;
    }

    @Override
    public DataList getItem(int position) {
        return getItemViewType(position) == TYPE_ITEMS ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return getItemViewType(position) == TYPE_ITEMS ? position : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemViewType(position) == TYPE_LOADING ? getFooterView(convertView, parent) : getItemView(position, convertView, parent);
    }

    private View getItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_adapter_music, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DataList item = getItem(position);
        imageLoader.displayImage("http://images.example/image.img?fileuid=" + item.albumMImgPath, holder.imageCover, options);
        holder.textTitle.setText(item.albumName);
        holder.textArtist.setText(item.mainArtistName);
        holder.imageOverflow.setTag(item);
        holder.imageOverflow.setOnClickListener(overflowClickListener);

        return convertView;
    }

    private View getFooterView(View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.layout_progress_footer, parent, false);
        }
        return row;
    }

    public void setOverflowClickListener(View.OnClickListener overflowClickListener) {
        this.overflowClickListener = overflowClickListener;
    }

    public void changeData(List<DataList> dataLists) {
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
