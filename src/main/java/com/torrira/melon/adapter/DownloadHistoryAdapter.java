/*
 * Feeds a paged list of downloaded songs and albums: each row shows a cover, an artist, a title
 * and an optional overflow icon, and a loading footer row follows the items until their count
 * equals maxLimit. New pages are appended through changeData into the list given to the
 * constructor. Because a row may hold a song or an album entry, cover, artist and title each fall
 * back from song fields to album fields. The overflow icon carries its row's DataList as its tag,
 * letting one shared click listener tell which row was tapped.
 */
package com.torrira.melon.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrira.melon.R;
import com.torrira.melon.network.result.DataList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DownloadHistoryAdapter extends BaseAdapter {
	private static final int TYPE_ITEMS = 0;
	private static final int TYPE_LOADING = 1;
	private static final int TYPE_MAX_COUNT = TYPE_LOADING + 1;

	private List<DataList> items = new ArrayList<>();

	/**
	 * Item count at which the footer stops; at the default 0 a non-empty list always shows the
	 * footer.
	 */
	private int maxLimit = 0;

	private View.OnClickListener overflowClickListener;

	private Context context;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * Read in getView, so a change reaches only rows bound afterwards; the setter does not call
	 * notifyDataSetChanged.
	 */
	private boolean showOverflow = false;

	public DownloadHistoryAdapter(Context context, List<DataList> items) {
		this.context = context;
		this.items = items;

		// Shared by every row: a stub drawable while loading, for an empty URI and on failure,
		// with memory and disk caching.
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_stub)
			.showImageForEmptyUri(R.drawable.ic_stub)
			.showImageOnFail(R.drawable.ic_stub)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();
	}

	@Override
	public int getItemViewType(int position) {
		// Any position past the last item is the footer.
		return position >= items.size() ? TYPE_LOADING : TYPE_ITEMS;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == TYPE_ITEMS;
	}

	// One extra row for the loading footer until the max limit is reached
	@Override
	public int getCount() {
		// Example: with maxLimit 30, 10 items give 11 rows with the footer last, 30 items give 30
		// rows, and an empty list gives 0 rows.
		return items.size() == 0 || items.isEmpty() || items.size() == maxLimit ? items.size() : items.size() + 1;
	}

	@Override
	public DataList getItem(int position) {
		// Footer rows give null here and id -1 below, and isEnabled makes them unclickable.
		return getItemViewType(position) == TYPE_ITEMS ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return getItemViewType(position) == TYPE_ITEMS ? position : -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_LOADING) {
			return getFooterView(position, convertView, parent);
		}

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_adapter_download_history, parent, false);

			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		DataList item = getItem(position);
		// A positive songId selects the song image endpoint; otherwise the cover comes from the
		// album image path.
		if (item.songId > 0) {
			imageLoader.displayImage("http://www.melon.co.id/imageSong.do?songId=" + item.songId, viewHolder.imageCover, options);
		} else {
			imageLoader.displayImage("http://www.melon.co.id/image.img?fileuid=" + item.albumMImgPath, viewHolder.imageCover, options);
		}

		// When artistName or songName is empty, the album's mainArtistName or albumName is shown
		// instead.
		String artist = TextUtils.isEmpty(item.artistName) ? item.mainArtistName : item.artistName;
		String title = TextUtils.isEmpty(item.songName) ? item.albumName : item.songName;

		viewHolder.textArtist.setText(artist);
		viewHolder.textTitle.setText(title);
		// Visibility, tag and listener are set on every bind because the view may be recycled from
		// another row; the tag lets a listener read the tapped row's DataList back with getTag.
		viewHolder.imageOverflow.setVisibility(showOverflow ? View.VISIBLE : View.GONE);
		viewHolder.imageOverflow.setTag(item);
		viewHolder.imageOverflow.setOnClickListener(overflowClickListener);

		return convertView;
	}

	private View getFooterView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_progress_footer, parent, false);
		}

		return convertView;
	}

	public void setShowOverflow(boolean showOverflow) {
		this.showOverflow = showOverflow;
	}

	public void setOverflowClickListener(View.OnClickListener overflowClickListener) {
		this.overflowClickListener = overflowClickListener;
	}

	public void changeData(List<DataList> dataLists) {
		// Appends rather than replaces, into the caller's own list from the constructor, so the
		// caller sees the new items too.
		this.items.addAll(dataLists);
		notifyDataSetChanged();
	}

	public void setMaxLimit(int maxLimit) {
		this.maxLimit = maxLimit;
	}

	public static class ViewHolder {
		public ImageView imageCover;
		public ImageView imageOverflow;
		public TextView textArtist;
		public TextView textTitle;

		public ViewHolder(View itemView) {
			imageCover = (ImageView) itemView.findViewById(R.id.image_cover);
			textArtist = (TextView) itemView.findViewById(R.id.text_artist);
			textTitle = (TextView) itemView.findViewById(R.id.text_title);
			imageOverflow = (ImageView) itemView.findViewById(R.id.image_popup);
		}
	}
}
