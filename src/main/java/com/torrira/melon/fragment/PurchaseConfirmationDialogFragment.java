/*
 * Builds a purchase confirmation dialog from values passed in the arguments bundle. newInstance
 * packs each value under its own key, and onCreate unpacks them into fields. onCreateDialog then
 * inflates the album or the song layout according to the confirmation type, fills its text views
 * and wraps it in an AlertDialog. The price is shown as an Indonesian rupiah amount.
 */
package com.torrira.melon.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torrira.melon.R;
import com.torrira.melon.util.Utils;

import java.util.Locale;

/**
 * {@link DialogFragment} show confirmation before user buy content
 */
public class PurchaseConfirmationDialogFragment extends DialogFragment {

	/**
	 * Argument keys carry the class name as a prefix so they stay distinct inside the bundle.
	 */
	private static final String ARGS_CONFIRMATION_TYPE = 
    		"argument.PurchaseConfirmationDialogFragment.confirmation_type";
	
	private static final String ARGS_ALBUM_ID = 
    		"argument.PurchaseConfirmationDialogFragment.album_id";
	
	private static final String ARGS_SONG_ID = 
    		"argument.PurchaseConfirmationDialogFragment.song_id";
	
	private static final String ARGS_ALBUM_NAME = 
    		"argument.PurchaseConfirmationDialogFragment.album_name";
	
	private static final String ARGS_SONG_TITLE = 
    		"argument.PurchaseConfirmationDialogFragment.song_title";
	
	private static final String ARGS_ARTIST_NAME = 
    		"argument.PurchaseConfirmationDialogFragment.artist_name";
	
	private static final String ARGS_PRICE = 
    		"argument.PurchaseConfirmationDialogFragment.price";
	
	private static final String ARGS_BUY = 
    		"argument.PurchaseConfirmationDialogFragment.buy";
	
	private static final String ARGS_MESSAGE_DOWNLOAD = 
    		"argument.PurchaseConfirmationDialogFragment.message_download";
	
	private static final String ARGS_ALREADY_DOWNLOAD = 
    		"argument.PurchaseConfirmationDialogFragment.already_download";
	
	/**
	 * Values for confirmationType; onCreateDialog chooses the layout by them.
	 */
	public static final int CONFIRMATION_ALBUM = 0;
	
	public static final int CONFIRMATION_MP3 = 1;
	
	private int albumId;
	
	private int songId;
	
	private String songTitle;
	
	private String artistName;
	
	private String albumName;
	
	private boolean alreadyDownload;
	
	private double price;
	
	private boolean buyEnable;
	
	private String message;
	
	/**
	 * Defaults to the album view; onCreate overwrites it from the arguments, where a missing key
	 * reads as 0, which is also the album value.
	 */
	private int confirmationType = CONFIRMATION_ALBUM;
	
	private static final String STATE_CONFIRMATION_TYPE = 
    		"state.PurchaseConfirmationDialogFragment.confirmation_type";
	
	/**
	 * Every value travels in the arguments bundle, which the framework keeps when it recreates the
	 * fragment, so values are restored in onCreate rather than passed to a constructor.
	 */
	public static PurchaseConfirmationDialogFragment newInstance(
			int confirmationType,
			int albumId,
			int songId,
			String songTitle,
			String artistName,
			String albumName,
			double price,
			boolean buyEnable,
			boolean alreadyDownload,
			String message){
		
		Bundle args = new Bundle();
		args.putInt(ARGS_CONFIRMATION_TYPE, confirmationType);
		args.putInt(ARGS_ALBUM_ID, albumId);
		args.putInt(ARGS_SONG_ID, songId);
		args.putString(ARGS_SONG_TITLE, songTitle);
		args.putString(ARGS_ARTIST_NAME, artistName);
		args.putString(ARGS_ALBUM_NAME, albumName);
		args.putDouble(ARGS_PRICE, price);
		args.putBoolean(ARGS_BUY, buyEnable);
		args.putBoolean(ARGS_ALREADY_DOWNLOAD, alreadyDownload);
		args.putString(ARGS_MESSAGE_DOWNLOAD, message);
		PurchaseConfirmationDialogFragment fragment = new PurchaseConfirmationDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assumes the fragment came from newInstance; absent keys read as 0, 0.0, false or null.
		Bundle args = getArguments();
		confirmationType = args.getInt(ARGS_CONFIRMATION_TYPE);
		albumId = args.getInt(ARGS_ALBUM_ID);
		songId = args.getInt(ARGS_SONG_ID);
		songTitle = args.getString(ARGS_SONG_TITLE);
		artistName = args.getString(ARGS_ARTIST_NAME);
		albumName = args.getString(ARGS_ALBUM_NAME);
		price = args.getDouble(ARGS_PRICE);
		buyEnable = args.getBoolean(ARGS_BUY);
		alreadyDownload = args.getBoolean(ARGS_ALREADY_DOWNLOAD);
		message = args.getString(ARGS_MESSAGE_DOWNLOAD);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View dialogView = null;
		String formatPrice = null;
		
		// "in" is the language code Java uses for Indonesian; together with the IDR currency code
		// it decides how the price is formatted.
		Locale id = new Locale("in", "ID");
		
		formatPrice = Utils.getFormattedCurrencyString(id, "IDR", price);
		
		// Any other type leaves dialogView null, so the dialog is built with no content view.
		switch (confirmationType){
			case CONFIRMATION_ALBUM:
				// Inflated without a parent because setView places it inside the AlertDialog's own
				// container.
				dialogView = getActivity().getLayoutInflater().inflate(R.layout.fragment_album_confirmation_dialog, null);
				((TextView)dialogView.findViewById(R.id.text_detail_artist)).setText(String.format(getString(R.string.purchase_artist), artistName));
				((TextView)dialogView.findViewById(R.id.text_detail_album)).setText(String.format(getString(R.string.purchase_album), albumName));
				((TextView)dialogView.findViewById(R.id.text_confirmation_price)).setText(formatPrice);
				break;
			case CONFIRMATION_MP3:
				dialogView = getActivity().getLayoutInflater().inflate(R.layout.fragment_mp3_confirmation_dialog, null);
				((TextView)dialogView.findViewById(R.id.text_detail_song)).setText(String.format(getString(R.string.purchase_song), songTitle));
				((TextView)dialogView.findViewById(R.id.text_detail_artist)).setText(String.format(getString(R.string.purchase_artist), artistName));
				((TextView)dialogView.findViewById(R.id.text_confirmation_price)).setText(formatPrice);
				break;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder
			.setTitle("")
			.setView(dialogView);
		
		return builder.create();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
