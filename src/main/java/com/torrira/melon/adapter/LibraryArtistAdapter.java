package com.torrira.melon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrira.melon.R;
import com.torrira.melon.network.result.DataList;

import java.util.ArrayList;
import java.util.List;

/**
 * Artists of the library, one row per artist name.
 */
public class LibraryArtistAdapter extends BaseAdapter {

    private List<DataList> items = new ArrayList<DataList>();
    private Context context;

    public LibraryArtistAdapter(Context context, List<DataList> items) {
        this.context = context;
        this.items = items;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_ui_library_artist, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.text_artist)).setText(getItem(position).artistName);

        return convertView;
    }
}
