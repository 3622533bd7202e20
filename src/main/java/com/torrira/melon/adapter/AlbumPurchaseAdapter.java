/*
 * Feeds a list of purchasable albums that grows page by page: rows show cover, artist, album name
 * and a price in rupiah, and a loading footer row follows the items until their count equals
 * maxLimit. Callers append each page through changeData, which adds to the same list given to the
 * constructor, and set maxLimit to the total so the footer goes away once everything is loaded.
 * Row views are recycled through a ViewHolder kept in the view tag, and two view types keep item
 * and footer views from being swapped.
 */
package com.torrira.melon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrira.melon.R;
import com.torrira.melon.network.result.DataList;
import com.torrira.melon.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AlbumPurchaseAdapter extends BaseAdapter {
	private static final int TYPE_ITEMS = 0;
	private static final int TYPE_LOADING = 1;
	private static final int TYPE_MAX_COUNT = TYPE_LOADING + 1;

	private List<DataList> items = new ArrayList<>();

	/**
	 * Item count at which the footer stops; at the default 0 a non-empty list always shows the
	 * footer.
	 */
	private int maxLimit = 0;

	private Context context;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public AlbumPurchaseAdapter(Context context, List<DataList> items) {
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
		// Example: with maxLimit 50, 20 items give 21 rows with the footer last, 50 items give 50
		// rows, and an empty list gives 0 rows, never a lone footer.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_adapter_album_purchase, parent, false);

			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		DataList item = getItem(position);
		// The album image path is appended as-is to the image endpoint.
		imageLoader.displayImage("http://www.melon.co.id/image.img?fileuid=" + item.albumMImgPath, viewHolder.imageCover, options);
		viewHolder.textArtistName.setText(item.getMainArtistName());
		viewHolder.textAlbumName.setText(item.getAlbumName());

		double price = item.getPrice();
		// A negative price hides the price view; any other value, 0 included, is formatted as IDR
		// in the Indonesian locale. Both branches set text and visibility because a recycled row
		// may carry the previous row's state.
		if (price >= 0) {
			String currencyFormat = Utils.getFormattedCurrencyString(new Locale("in", "ID"), "IDR", price);

			viewHolder.textPrice.setText(currencyFormat);
			viewHolder.textPrice.setVisibility(View.VISIBLE);
		} else {
			viewHolder.textPrice.setText("");
			viewHolder.textPrice.setVisibility(View.GONE);
		}

		return convertView;
	}

	private View getFooterView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_progress_footer, parent, false);
		}

		return convertView;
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

	public class ViewHolder {
		public ImageView imageCover;
		public TextView textArtistName;
		public TextView textAlbumName;
		public TextView textPrice;

		public ViewHolder(View itemView) {
			imageCover = (ImageView) itemView.findViewById(R.id.image_cover);
			textArtistName = (TextView) itemView.findViewById(R.id.text_artist_name);
			textAlbumName = (TextView) itemView.findViewById(R.id.text_album_name);
			textPrice = (TextView) itemView.findViewById(R.id.text_price);
		}
	}
}
