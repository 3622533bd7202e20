package com.torrira.melon.adapter;

import android.content.Context;

import com.torrira.melon.network.result.DataList;
import com.torrira.melon.util.Utils;

import java.util.List;

/**
 * Downloaded songs of the library, one row per song with an overflow button. Covers come from the
 * album covers saved beside the downloads.
 */
public class LibraryAllSongAdapter extends SongPlaylistAdapter {

    public LibraryAllSongAdapter(Context context, List<DataList> items) {
        super(context, items);
    }

    @Override
    protected String coverUri(DataList item) {
        return "file://" + Utils.getCoverPath(item.albumId).getAbsolutePath();
    }
}
