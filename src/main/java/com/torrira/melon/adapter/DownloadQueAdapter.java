/*
 * Shows a download queue as list rows built from DataList entries, in one of two layouts chosen
 * once per adapter by the progress flag. Progress rows switch between a spinner, a percentage or
 * an "X" and a finished view with a checked duration. Checkbox rows mirror each entry's checked
 * state. getView inflates a row once, caches its widgets in a ViewHolder on the row's tag, and
 * then fills it from the entry at that position. The list passed in is held by reference, so
 * changes the caller makes show up after notifyDataSetChanged.
 */
package com.torrira.melon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrira.melon.R;
import com.torrira.melon.bean.ViewHolder;
import com.torrira.melon.network.result.DataList;
import com.torrira.melon.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class DownloadQueAdapter extends BaseAdapter {

	private Context mContext;
	private boolean mCheckFlag;
	/**
	 * Fixed at construction and decides which layout every row gets, so a recycled row always has
	 * the widgets that the matching branch in getView expects.
	 */
	private boolean mProgressFlag;
	private int mOffset = 0;
	private List<DataList> mItems = new ArrayList<DataList>();
	String tampungartis;
	String tampungalbum;
	String singeer;
	String tampungchar;
	String percent = "0";

	public DownloadQueAdapter(Context context, ArrayList<DataList> items,
			boolean checkFlag, boolean progressFlag) {
		mContext = context;
		// Keeps the caller's list itself rather than a copy.
		mItems = items;
		mCheckFlag = checkFlag;
		mProgressFlag = progressFlag;
	}

	public DownloadQueAdapter(Context context, ArrayList<DataList> items,
			boolean checkFlag, boolean progressFlag, int offset) {
		mContext = context;
		mItems = items;
		mCheckFlag = checkFlag;
		mProgressFlag = progressFlag;

		// Same setup as the four-argument constructor, plus an offset that is stored here.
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
		// The row position itself serves as the id.
		return position;
	}

	public void setProgress(String sPercent) {
		percent = sPercent;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final DataList data_list = mItems.get(position);

		final ViewHolder holder;
		String minLeft;
		if (convertView == null) {
			holder = new ViewHolder();

			// Only progress rows look up progressBar and progress. In checkbox mode those holder
			// fields stay unset, and the progress branches below only run when mProgressFlag is
			// true.
			if (mProgressFlag) {
				convertView = (LinearLayout) LayoutInflater.from(mContext)
						.inflate(R.layout.layout_adapter_loading_download,
								parent, false);

				holder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.progressBarSubDownloadQue);
				holder.progress = (TextView) convertView
						.findViewById(R.id.percentProgressDownloadQue);
				holder.checkbox = (CheckBox) convertView
						.findViewById(R.id.checkBoxStaticDownloadQue);
			} else {
				convertView = (RelativeLayout) LayoutInflater.from(mContext)
						.inflate(R.layout.list_adapter_item_download, parent,
								false);

				holder.checkbox = (CheckBox) convertView
						.findViewById(R.id.checkbox1DownloadQue);
			}

			holder.songName = (TextView) convertView
					.findViewById(R.id.labelDownloadQue);
			holder.singer = (TextView) convertView
					.findViewById(R.id.singerDownloadQue);
			holder.duration = (TextView) convertView
					.findViewById(R.id.durationDownloadQue);
			holder.durationCheck = (TextView) convertView
					.findViewById(R.id.durationCheckDownloadQue);

			convertView.setTag(holder);

		} else {

			// A recycled row already carries its holder, so no findViewById calls are repeated.
			holder = (ViewHolder) convertView.getTag();
		}

		// Splits playtime, in seconds, into whole minutes and a zero-padded seconds part. For 125
		// this gives min 2.0 and sec 5, padded to "05", and the row shows "2:05".
		double min = Math.floor(data_list.playtime / 60.0);
		int sec = (data_list.playtime % 60);
		if (sec < 10) {
			minLeft = sec + "";
			minLeft = "0" + minLeft;
		} else {
			minLeft = sec + "";
		}

		if (mProgressFlag) {
			// Finished entries hide the spinner and the plain duration and show the checkbox
			// beside the m:ss text. Each visibility is set explicitly because the recycled row may
			// have shown an unfinished entry.
			if (data_list.isBolFinished()) {

				holder.progressBar.setVisibility(View.GONE);
				holder.checkbox.setVisibility(View.VISIBLE);
				holder.durationCheck.setVisibility(View.VISIBLE);
				holder.duration.setVisibility(View.GONE);

				holder.checkbox.setText("");
				if (data_list.playtime > 0) {
					holder.durationCheck.setText((int) min + ":" + minLeft);
				} else {
					holder.durationCheck.setText("");
				}
				holder.duration.setText("");
			} else {

				// Only the first row reads a percentage from its entry. A positive value replaces
				// the spinner with that number, while zero or a dot placeholder keeps the spinner.
				if (position == 0) {
					
					int persen = 0;
					// dots are shown while the percentage is not yet known
					if(!data_list.getPercent().equalsIgnoreCase("....") &&
							!data_list.getPercent().equalsIgnoreCase("...") &&
							!data_list.getPercent().equalsIgnoreCase("..")){
						// Any value other than the two-, three- or four-dot placeholders must be
						// an integer string, because parseInt throws NumberFormatException
						// otherwise.
						persen = Integer.parseInt(data_list.getPercent());
					}
					
					if (persen > 0) {
						holder.progress.setText(data_list.getPercent());
						holder.progressBar.setVisibility(View.INVISIBLE);
					} else {
						holder.progress.setText("");
						holder.progressBar.setVisibility(View.VISIBLE);
					}
				} else {
					// Later queued rows use playlistId as their state: 0 shows the spinner with no
					// text, and 2 shows "X" with no spinner.
					if (data_list.playlistId == 0) {

						holder.progress.setText("");
						holder.progressBar.setVisibility(View.VISIBLE);
					} else if (data_list.playlistId == 2) {
						holder.progress.setText("X");
						holder.progressBar.setVisibility(View.INVISIBLE);
					}
				}
				// Repeated after the position check so that an entry with playlistId 2 shows "X"
				// even in the first row, overriding any percentage set above.
				if (data_list.playlistId == 2) {
					holder.progress.setText("X");
					holder.progressBar.setVisibility(View.INVISIBLE);

				}

				holder.checkbox.setText("");
				holder.checkbox.setVisibility(View.GONE);
				holder.durationCheck.setVisibility(View.GONE);
				holder.duration.setVisibility(View.VISIBLE);
				// Unfinished rows show the duration via Utils.getTimeFromSeconds, and a zero or
				// negative playtime is passed as 0.
				if (data_list.playtime > 0) {
					holder.duration.setText(Utils
							.getTimeFromSeconds(data_list.playtime));
				} else {
					holder.duration.setText(Utils.getTimeFromSeconds(0));
				}
				holder.durationCheck.setText("");

			}

		} else {
			// The checked state is restored from the entry on every bind, since a recycled
			// checkbox keeps the previous entry's state.
			if (data_list.isCheckBefore()) {
				holder.checkbox.setChecked(true);
			} else {
				holder.checkbox.setChecked(false);
			}
			holder.checkbox.setText("");
			if (data_list.playtime > 0) {
				holder.duration.setText(Utils
						.getTimeFromSeconds(data_list.playtime));
			} else {
				holder.duration.setText(Utils.getTimeFromSeconds(0));
			}
		}

		// The subtitle comes from a format string resource, with artist name and album name as its
		// two arguments in that order.
		tampungchar = String.format(
				mContext.getString(R.string.text_by_artist_in_album),
				data_list.artistName, data_list.albumName);

		holder.songName.setText(data_list.songName);
		holder.singer.setText(tampungchar);

		return convertView;
	}

}
