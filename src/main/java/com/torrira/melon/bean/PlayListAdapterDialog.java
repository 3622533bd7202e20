/*
 * Binds DataList playlist entries to list_playlist rows for use in a dialog. getView recycles or
 * inflates the row, sets the playlist name, and chooses the icon from the scrap and shared flags
 * or from the entry's own image resource. It also stripes the inner layout by position. The
 * colours are read through the TorriRaApp singleton rather than through the adapter's context.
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

import com.torrira.melon.TorriRaApp;
import com.torrira.melon.R;
import com.torrira.melon.network.result.DataList;

import java.util.ArrayList;
import java.util.List;

public class PlayListAdapterDialog extends BaseAdapter {

	private Context mContext;
	private List<DataList> mItems = new ArrayList<DataList>();

	public PlayListAdapterDialog(Context context, List<DataList> items) {
		this.mContext = context;
		// The caller's list is stored by reference, not copied.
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
		// Reuses the recycled row when one is given; otherwise inflates a new one that is not
		// attached, since the list view adds it.
		if (convertView == null) {
			LayoutInflater vi = LayoutInflater.from(mContext);
			rowLayout = (LinearLayout) vi.inflate(R.layout.list_playlist,
					parent, false);
		} else {
			rowLayout = (LinearLayout) convertView;
		}

		LinearLayout layout = (LinearLayout) rowLayout
				.findViewById(R.id.layout1);
		TextView songName = (TextView) rowLayout.findViewById(R.id.label);
		ImageView imag = (ImageView) rowLayout.findViewById(R.id.img_genre_all);
		songName.setText(data.getPlaylistName());

		// Same icon rule as the plain playlist list: scrap y/n shows the scrap icon, n/y shows the
		// shared icon, and anything else or a null scrap flag uses getImagelist().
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
		// Even positions get list_even and odd ones list_odd, so with rows 0, 1, 2 the colours
		// alternate even, odd, even.
		if (position % 2 == 0) {
			layout.setBackgroundColor(TorriRaApp.getInstance().getResources()
					.getColor(R.color.list_even));
		} else {
			layout.setBackgroundColor(TorriRaApp.getInstance().getResources()
					.getColor(R.color.list_odd));
		}
		return rowLayout;

	}
}
