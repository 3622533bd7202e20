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
import com.torrira.melon.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Albums of the library, one row per album with the cover saved beside the downloads.
 */
public class LibraryAlbumAdapter extends BaseAdapter {

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private List<DataList> items = new ArrayList<DataList>();
    private Context context;

    public LibraryAlbumAdapter(Context context, List<DataList> items) {
        this.context = context;
        this.items = items;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_stub)
                .showImageOnFail(R.drawable.ic_stub)
                .cacheInMemory(true)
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
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_ui_library_album, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DataList item = getItem(position);
        imageLoader.displayImage("file://" + Utils.getCoverPath(item.albumId).getAbsolutePath(), holder.imageCover, options);
        holder.textAlbum.setText(item.albumName);

        return convertView;
    }

    public static class ViewHolder {
        public ImageView imageCover;
        public TextView textAlbum;

        public ViewHolder(View view) {
            imageCover = (ImageView) view.findViewById(R.id.image_cover);
            textAlbum = (TextView) view.findViewById(R.id.text_title);
        }
    }
}
