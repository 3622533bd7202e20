/*
 * Adapter for song lists, binding each DataList entry to a row that shows a number, title,
 * artist/album line, lyric icon and play time. The progress flag chosen at construction fixes
 * which layout is used. One layout shows per-song progress until the song is finished; the other
 * shows a checkbox restored from the entry's earlier check state. Rows are numbered from the
 * offset and striped by position, and the view holder stored in each row's tag avoids repeated
 * view lookups.
 */
package com.torrira.melon.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrira.melon.TorriRaApp;
import com.torrira.melon.R;
import com.torrira.melon.network.result.DataList;

import java.util.ArrayList;
import java.util.List;

public class SongAdapter extends BaseAdapter {

	private Context mContext;
	private boolean mProgressFlag;
	private boolean mCheckFlag;
	/**
	 * Added to the position when numbering rows, so a page that starts further down the full list
	 * keeps counting from there.
	 */
	private int mOffset = 0;
	private List<DataList> mItems = new ArrayList<DataList>();
	String singeer, tampungartis, tampungalbum,  tampungchar, 
			 percent = "0";

	public SongAdapter(Context context, ArrayList<DataList> items,
			boolean checkFlag, boolean progressFlag) {
		this.mContext = context;
		mItems = items;
		mCheckFlag = checkFlag;
		mProgressFlag = progressFlag;
	}

	public SongAdapter(Context context, ArrayList<DataList> items,
			boolean checkFlag, boolean progressFlag, int offset) {
		this.mContext = context;
		mItems = items;
		mCheckFlag = checkFlag;
		mProgressFlag = progressFlag;
		mOffset = offset;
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

	public void setProgress(String percent) {
		this.percent = percent;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final DataList data = (DataList) mItems.get(position);
		ViewHolder holder;

		// Because the progress flag never changes after construction, every recycled row already
		// has the layout this adapter inflates, and its tagged holder matches it.
		if (convertView == null) {
			holder = new ViewHolder();
			if (mProgressFlag) {
				LayoutInflater vi = LayoutInflater.from(mContext);
				convertView = (RelativeLayout) vi.inflate(
						R.layout.list_item_loading, parent, false);

				holder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.progressBarSub);
				holder.progress = (TextView) convertView
						.findViewById(R.id.percentProgress);
				// The loading layout has its own checkbox id, so the holder's checkbox points at
				// different views in the two layouts.
				holder.checkbox = (CheckBox) convertView
						.findViewById(R.id.checkBoxStatic);
				} else {
					LayoutInflater vi = LayoutInflater.from(mContext);
					convertView = (RelativeLayout) vi.inflate(R.layout.list_item,
							parent, false);
					holder.checkbox = (CheckBox) convertView
							.findViewById(R.id.checkbox1);
				}
				holder.number = (TextView) convertView.findViewById(R.id.number);
				holder.songName = (TextView) convertView.findViewById(R.id.label);
				holder.status = (ImageView) convertView.findViewById(R.id.statusL);
				holder.singer = (TextView) convertView.findViewById(R.id.singer);
				holder.duration = (TextView) convertView.findViewById(R.id.duration);
				holder.durationCheck = (TextView) convertView
						.findViewById(R.id.durationCheck);
				
				// The holder is stored on the row so that recycled rows skip the findViewById
				// calls.
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}

		// Splits playtime seconds into minutes and zero-padded seconds; 125 gives 2 and "05",
		// shown as "2:05", while 0 or less shows no time at all.
		double mins = Math.floor(data.playtime / 60.0);
		int secs = data.playtime % 60;
		String second;
		if (secs < 10) {
			second = "0" + secs;
		} else {
			second = secs + "";
		}

		if (data.slfLyricYN != null) {
			if (data.slfLyricYN.equalsIgnoreCase("Y")) {
				holder.status.setImageResource(R.drawable.icon_lyric);
			} else {
				holder.status.setImageResource(R.drawable.icon_no_lyric);
			}
		}


			// In progress mode, a finished song swaps the progress widgets for the checkbox and
			// shows its time in durationCheck; an unfinished one hides the checkbox and shows the
			// time in duration.
			if (mProgressFlag) {
				if (data.isBolFinished()) {
					holder.progressBar.setVisibility(View.GONE);
					holder.checkbox.setVisibility(View.VISIBLE);
					holder.durationCheck.setVisibility(View.VISIBLE);
					holder.duration.setVisibility(View.GONE);
					holder.checkbox.setText("");
					if (data.playtime > 0) {
						holder.durationCheck.setText((int) mins + ":" + second);
					} else {
						holder.durationCheck.setText("");
					}
					holder.duration.setText("");

				} else {

					// The first row shows the entry's percent text with the bar hidden; other rows
					// with playlistId 0 show only the spinning bar, and those with playlistId 2
					// show "X".
					if (position == 0) {
						holder.progress.setText(data.getPercent());
						holder.progressBar.setVisibility(View.INVISIBLE);
					}else if(data.playlistId == 0  ){
						holder.progress.setText("");
						holder.progressBar.setVisibility(View.VISIBLE);
					}else if(data.playlistId == 2){
						holder.progress.setText("X");
						holder.progressBar.setVisibility(View.INVISIBLE);
					}
					// Re-applied after the position checks, so an entry with playlistId 2 shows
					// "X" even in the first row.
					if(data.playlistId == 2){
						holder.progress.setText("X");
						holder.progressBar.setVisibility(View.INVISIBLE);
					}
					holder.checkbox.setText("");
					holder.checkbox.setVisibility(View.GONE);
					holder.durationCheck.setVisibility(View.GONE);
					holder.duration.setVisibility(View.VISIBLE);
					if (data.playtime > 0) {
						holder.duration.setText((int) mins + ":" + second);
					} else {
						holder.duration.setText("");
					}
					holder.durationCheck.setText("");
				}
			} else {

				// Without progress, the checkbox mirrors isCheckBefore, so a recycled row does not
				// carry over another song's checked state.
				if (data.isCheckBefore()) {
					holder.checkbox.setChecked(true);
				} else {
					holder.checkbox.setChecked(false);
				}
				holder.checkbox.setText("");
				if (data.playtime > 0) {
					holder.duration.setText((int) mins + ":" + second);
				} else {
					holder.duration.setText("");
				}
			}


		
		// The artist/album line comes from the text_by_artist_in_album string resource, with the
		// artist and album names as its two arguments in that order.
		tampungchar = String.format(mContext.getString(R.string.text_by_artist_in_album), data.artistName,data.albumName);
		String SName = data.songName;
		holder.songName.setText(SName);
		holder.singer.setText(tampungchar);
		
		// Numbers are one-based and shifted by the offset; with an offset of 20, the first row
		// reads 21.
		int pos = (position + mOffset) + 1;
		holder.number.setText(pos + "");

		if (position % 2 == 0) {
			convertView.setBackgroundColor(TorriRaApp.getInstance().getResources().getColor(R.color.list_even));
		} else {
			convertView.setBackgroundColor(TorriRaApp.getInstance().getResources().getColor(R.color.list_odd));
		}

		return convertView;

	}	
}
