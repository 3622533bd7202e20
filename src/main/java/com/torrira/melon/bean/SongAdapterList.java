/*
 * Binds a list of DataList records to song rows in a list view, reusing row views through a
 * ViewHolder kept in each row's tag. The progress flag, fixed at construction, picks one of two
 * row layouts. In progress mode a row shows a spinner until its item is finished, then a checkbox
 * and the play time. In plain mode the checkbox mirrors the item's checked state. Every row also
 * shows the song name, an artist-and-album line, a lyric icon, a file-type icon and an alternating
 * background colour.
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

public class SongAdapterList extends BaseAdapter {

	/**
	 * Replaced by the constructor's list itself, not a copy, so changes to the caller's list show
	 * after the adapter is told its data changed.
	 */
	private List<DataList> mItems = new ArrayList<DataList>();
	private Context mContext;
	private boolean mCheckFlag;
	/**
	 * Decides both the layout inflated in getView and which holder fields are used when binding.
	 */
	private boolean mProgressFlag;

	String tampungartis, tampungalbum, tampungchar, singeer;

	public SongAdapterList(Context context, ArrayList<DataList> items,
			boolean checkFlag, boolean progressFlag) {
		mContext = context;

		mItems = items;

		mCheckFlag = checkFlag;
		mProgressFlag = progressFlag;
	}

	public SongAdapterList(Context context, ArrayList<DataList> items,
			boolean checkFlag, boolean progressFlag, int typeKacauDindonk) {
		mContext = context;

		mItems = items;
		mCheckFlag = checkFlag;
		mProgressFlag = progressFlag;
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
		// The position doubles as the id, so ids move when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DataList data = mItems.get(position);

		ViewHolder holder;
		// A new row is inflated only when there is no recycled view; the holder is stored as the
		// tag so recycled rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			// Only the progress layout fills holder.progressBar; it stays null for plain rows, and
			// it is read only when this flag is set.
			if (mProgressFlag) {
				RelativeLayout view = (RelativeLayout) LayoutInflater.from(
						mContext).inflate(R.layout.listitemload, parent, false);

				convertView = view;

				holder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.progressBarSub);
				holder.checkbox = (CheckBox) convertView
						.findViewById(R.id.checkBoxStatic);

			} else {
				RelativeLayout view = (RelativeLayout) LayoutInflater.from(
						mContext).inflate(R.layout.listitem, parent, false);

				convertView = view;
				holder.checkbox = (CheckBox) convertView
						.findViewById(R.id.checkbox1);
			}

			holder.songName = (TextView) convertView.findViewById(R.id.label);
			holder.status = (ImageView) convertView.findViewById(R.id.statusL);
			holder.singer = (TextView) convertView.findViewById(R.id.singer);

			holder.duration = (TextView) convertView
					.findViewById(R.id.duration);

			holder.durationCheck = (TextView) convertView
					.findViewById(R.id.durationCheck);
			holder.imag = (ImageView) convertView.findViewById(R.id.numberimg);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Play time is split into minutes and zero-padded seconds, e.g. 125 gives mins 2 and secs
		// 5, shown as "2:05".
		double mins = Math.floor(data.getPlaytime() / 60.0);
		int secs = (data.getPlaytime() % 60);
		String second;

		if (secs < 10) {
			second = "0" + secs;
		} else {
			second = "" + secs;
		}

		// A null value or anything other than "Y" in any case gets the no-lyric icon.
		if (data.getSlfLyricYN() != null) {
			if (data.getSlfLyricYN().equalsIgnoreCase("Y")) {

				holder.status.setImageResource(R.drawable.icon_lyric);
			} else {
				holder.status.setImageResource(R.drawable.icon_no_lyric);
			}
		} else {
			holder.status.setImageResource(R.drawable.icon_no_lyric);
		}
		if (mProgressFlag) {
			// Each branch sets the visibility of every toggled view and clears the hidden text,
			// because a recycled row may still show another item's state.
			if (data.isBolFinished()) {
				holder.progressBar.setVisibility(View.GONE);
				holder.checkbox.setVisibility(View.VISIBLE);
				holder.durationCheck.setVisibility(View.VISIBLE);
				holder.duration.setVisibility(View.GONE);
				holder.checkbox.setText("");
				// A play time of zero or less leaves the text empty instead of showing "0:00".
				if (data.getPlaytime() > 0) {

					holder.durationCheck.setText((int) mins + ":" + second);

				} else {
					holder.durationCheck.setText("");
				}
				holder.duration.setText("");

			} else {
				holder.checkbox.setText("");
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.checkbox.setVisibility(View.GONE);
				holder.durationCheck.setVisibility(View.GONE);
				holder.duration.setVisibility(View.VISIBLE);
				if (data.getPlaytime() > 0) {

					holder.duration.setText((int) mins + ":" + second);
				} else {
					holder.duration.setText("");
				}
				holder.durationCheck.setText("");
			}
		} else {
			// The check state is set on every bind so that a recycled row does not keep the
			// previous item's tick.
			if (data.isCheckBefore()) {

				holder.checkbox.setChecked(true);

			} else {
				holder.checkbox.setChecked(false);
			}

			holder.checkbox.setText("");
			if (data.getPlaytime() > 0) {

				holder.duration.setText((int) mins + ":" + second);

			} else {
				holder.duration.setText("");
			}

		}

		// The format string takes the artist name first and the album name second.
		tampungchar = String.format(
				mContext.getString(R.string.text_by_artist_in_album),
				data.artistName, data.albumName);
		String SName = data.getSongName();
		holder.songName.setText(SName);
		holder.singer.setText(tampungchar);

		// Only ".mp3" (any case) gets the mp3 icon; null and any other value fall back to the dcf
		// icon.
		if (data.getDrmType() != null) {
			if (data.getDrmType().equalsIgnoreCase(".dcf")) {

				holder.imag.setImageResource(R.drawable.icon_melon_down_song_dcf);
			} else if (data.getDrmType().equalsIgnoreCase(".mp3")) {

				holder.imag.setImageResource(R.drawable.icon_melon_down_song_mp3);
			} else {
				holder.imag.setImageResource(R.drawable.icon_melon_down_song_dcf);
			}
		} else {
			holder.imag.setImageResource(R.drawable.icon_melon_down_song_dcf);
		}

		// Even positions get list_even and odd positions get list_odd, giving striped rows.
		if (position % 2 == 0) {
			convertView.setBackgroundColor(TorriRaApp.getInstance()
					.getResources().getColor(R.color.list_even));
		} else {
			convertView.setBackgroundColor(TorriRaApp.getInstance()
					.getResources().getColor(R.color.list_odd));
		}

		return convertView;
	}
}
