package com.torrira.melon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.torrira.melon.R;
import com.torrira.melon.network.result.DataList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Paged album grid: MusicAdapter's rows and loading footer, each row showing an album's cover, name and artist.
 */
public class AlbumMusicAdapter extends MusicAdapter {

    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_stub)
            .showImageForEmptyUri(R.drawable.ic_stub)
            .showImageOnFail(R.drawable.ic_stub)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public AlbumMusicAdapter(Context context, List<DataList> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        DataList item = getItem(position);
        if (item != null) {
            ViewHolder holder = (ViewHolder) view.getTag();
            ImageLoader.getInstance().displayImage("http://images.example/image.img?fileuid=" + item.albumMImgPath, holder.imageCover, options);
            holder.textTitle.setText(item.albumName);
            holder.textArtist.setText(item.mainArtistName);
        }
        return view;
    }
}
