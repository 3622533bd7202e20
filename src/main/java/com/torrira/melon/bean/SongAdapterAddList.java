/*
 * Adapter for the add-song list, binding each DataList entry to a layout_adapter_add_song row.
 * Each row shows the title, the artist/album line, a lyric icon, the play time and a download-type
 * icon. In progress mode a row shows a spinning bar until the song is finished, then a checkbox;
 * otherwise the checkbox reflects the entry's earlier check state. View lookups are cached in a
 * holder kept in each row's tag.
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

import com.torrira.melon.R;
import com.torrira.melon.network.result.DataList;

import java.util.ArrayList;
import java.util.List;

public class SongAdapterAddList extends BaseAdapter {

	private int valuesmall = 0;
	private int valuebig = 0;
	private Context mContext;
	private boolean mProgressFlag;
	private boolean mCheckFlag;
	private List<DataList> mItems = new ArrayList<DataList>();
	String singeer, tampungartis, tampungalbum, tampungchar;

	public SongAdapterAddList(Context context, List<DataList> items,
			boolean checkFlag, boolean progressFlag) {
		this.mContext = context;
		mItems = items;
		mCheckFlag = checkFlag;
		mProgressFlag = progressFlag;
	}

	public SongAdapterAddList(Context context, List<DataList> items,
			boolean checkFlag, boolean progressFlag, int offset) {
		this.mContext = context;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final DataList data = (DataList) mItems.get(position);
		ViewHolder holder;

		// Only one layout is used here, so any recycled row carries a holder with all of these
		// views.
		if (convertView == null) {
			holder = new ViewHolder();

			LayoutInflater vi = LayoutInflater.from(mContext);
			convertView = (RelativeLayout) vi.inflate(R.layout.layout_adapter_add_song,
					parent, false);
			holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox1);
			holder.songName = (TextView) convertView.findViewById(R.id.label);
			holder.status = (ImageView) convertView.findViewById(R.id.statusL);
			holder.singer = (TextView) convertView.findViewById(R.id.singer);
			holder.duration = (TextView) convertView.findViewById(R.id.duration);
			holder.durationCheck = (TextView) convertView.findViewById(R.id.durationCheck);
			holder.imag = (ImageView) convertView.findViewById(R.id.numberimg);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBarSub);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Formats play time as minutes and two-digit seconds; for example, 59 seconds gives
		// "0:59", and 600 gives "10:00".
		double mins = Math.floor(data.getPlaytime() / 60.0);
		int secs = data.getPlaytime() % 60;
		String second;
		if (secs < 10) {
			second = "0" + secs;
		} else {
			second = secs + "";
		}

		// Only "Y", case ignored, shows the lyric icon; any other value, or a missing flag, shows
		// the no-lyric icon, so a recycled row never keeps an old icon.
		if (data.getSlfLyricYN() != null) {
			if (data.getSlfLyricYN().equalsIgnoreCase("Y")) {
				holder.status.setImageResource(R.drawable.icon_lyric);
			} else {
				holder.status.setImageResource(R.drawable.icon_no_lyric);
			}
		}else{
			holder.status.setImageResource(R.drawable.icon_no_lyric);
		}
		if (mProgressFlag) {
			if (data.isBolFinished()) {
				holder.progressBar.setVisibility(View.GONE);
				holder.checkbox.setVisibility(View.VISIBLE);
				holder.durationCheck.setVisibility(View.VISIBLE);
				holder.duration.setVisibility(View.GONE);
				holder.checkbox.setText("");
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
			// Outside progress mode, the checkbox is set from isCheckBefore on every bind, so
			// recycled rows show the right state.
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

		// Artist and album fill the two arguments of the text_by_artist_in_album string resource,
		// in that order.
		tampungchar = String.format(mContext.getString(R.string.text_by_artist_in_album), data.artistName, data.albumName);
		String SName = data.getSongName();
		holder.songName.setText(SName);
		holder.singer.setText(tampungchar);

		// A ".dcf" or ".mp3" type, case ignored, picks the matching icon and a null type uses the
		// dcf icon; any other type leaves whatever image the row already had.
		if (data.getDrmType() != null) {
			if (data.getDrmType().equalsIgnoreCase(".dcf")){
				holder.imag.setImageResource(R.drawable.icon_melon_down_song_dcf);
			}else if (data.getDrmType().equalsIgnoreCase(".mp3")){
				holder.imag.setImageResource(R.drawable.icon_melon_down_song_mp3);
			}
		}else{
			holder.imag.setImageResource(R.drawable.icon_melon_down_song_dcf);
		}

		return convertView;

	}
	
}
