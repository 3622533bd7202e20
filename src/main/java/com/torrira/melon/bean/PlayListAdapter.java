/*
 * Fills a list view with playlist rows, one per DataList entry. getView recycles or inflates a
 * list_genre row, sets the playlist name as its label and picks its icon. The icon follows the
 * scrap and shared flags when a scrap flag is present, and otherwise comes from the entry's own
 * image resource. Positions double as item ids.
 */
package com.torrira.melon.bean;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrira.melon.R;
import com.torrira.melon.network.result.DataList;

import java.util.ArrayList;
import java.util.List;

public class PlayListAdapter extends BaseAdapter {

	private Context mContext;
	private List<DataList> mItems = new ArrayList<DataList>();

	public PlayListAdapter(Context context, List<DataList> items) {
		this.mContext = context;
		// The caller's list itself is kept, so changes made to it later show up once the adapter
		// is notified.
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final DataList data = (DataList) mItems.get(position);
		LinearLayout rowLayout;
		// A recycled row is reused as is; a new one is inflated against the parent for layout
		// params but not attached, because the list view adds it.
		if (convertView == null) {
			LayoutInflater vi = LayoutInflater.from(mContext);
			rowLayout = (LinearLayout) vi.inflate(R.layout.list_genre,
					parent, false);
		} else {
			rowLayout = (LinearLayout) convertView;
		}

		LinearLayout layout = (LinearLayout) rowLayout.findViewById(R.id.layout1);
		TextView songName = (TextView) rowLayout.findViewById(R.id.label);
		ImageView imag = (ImageView) rowLayout.findViewById(R.id.img_genre_all);
		songName.setText(data.getPlaylistName());

		// Scrap "y" with shared "n" shows the scrap icon, and scrap "n" with shared "y" shows the
		// shared icon, case ignored; any other pair, such as both "y", falls back to
		// getImagelist().
		if (data.getScrapPlaylistYN() != null) {
			if (data.getScrapPlaylistYN().equalsIgnoreCase("y")
					&& data.getSharedPlaylistYN().equalsIgnoreCase("n")) {
				imag.setImageResource(R.drawable.scrap);
			} else if (data.getScrapPlaylistYN().equalsIgnoreCase("n")
					&& data.getSharedPlaylistYN().equalsIgnoreCase("y")) {
				imag.setImageResource(R.drawable.shared);
			} else {
				imag.setImageResource(data.getImagelist());
			}
		} else {
			imag.setImageResource(data.getImagelist());
		}
		return rowLayout;

	}
}
