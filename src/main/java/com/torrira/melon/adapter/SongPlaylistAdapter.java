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
 * Songs of one playlist, one row per song with an overflow button; the whole list is loaded at once.
 */
public class SongPlaylistAdapter extends BaseAdapter {

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private List<DataList> items = new ArrayList<DataList>();
    private Context context;
    private View.OnClickListener overflowClickListener;

    public SongPlaylistAdapter(Context context, List<DataList> items) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_adapter_search_song, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DataList item = getItem(position);
        imageLoader.displayImage(coverUri(item), holder.imageCover, options);
        holder.textTitle.setText(item.songName);
        holder.textArtist.setText(item.artistName);
        holder.imageOverflow.setTag(item);
        holder.imageOverflow.setOnClickListener(overflowClickListener);

        return convertView;
    }

    protected String coverUri(DataList item) {
        return "http://images.example/imageSong.do?songId=" + item.songId;
    }

    public void setOverflowClickListener(View.OnClickListener overflowClickListener) {
        this.overflowClickListener = overflowClickListener;
    }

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
