/*
 * Holds references to a list row's child views so that an adapter looks them up once when the row
 * is inflated and reuses them when the row is recycled. SongAdapterList fills only the status,
 * name, singer, duration, checkbox, progress and icon fields, so the others stay null for its
 * rows.
 */
package com.torrira.melon.bean;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

public class ViewHolder{
	public ImageView status;
 public ImageView imgSelected;
	public ImageView imagBack;
	public ImageView imagAddPlaylist;

	public ImageView imag;

	public ImageView imagMp3;

	public ImageView imagShare;

	public ImageView imagDwnld;

	public ImageView imagOpt;
	public TextView singer;
	public TextView songName;

	public ProgressBar progressBar;
	public TextView duration;
	public TextView progress;
	public TextView number;

	public TextView text;
	public CheckBox checkbox;
	public TextView durationCheck;
	public BadgeView badge;
	public LinearLayout container;
	public View layoutSelected;
	
}
