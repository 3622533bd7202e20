/*
 * Shows a one-button notice saying why a purchase failed, either a duplicated product or an
 * unsupported price. The error type given to newInstance is kept in the arguments bundle, so it
 * survives recreation.
 */
package com.torrira.melon.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.torrira.melon.R;

public class PurchaseErrorDialogFragment extends DialogFragment {
	private static final String ARGS_ERROR_TYPE =
			"argument.PurchaseErrorDialogFragment.error_type";
	
	public static final int ERROR_DUPLICATED = 0;
	
	public static final int ERROR_PRICE = 1;

	private int errorType = ERROR_DUPLICATED;
	
	public static PurchaseErrorDialogFragment newInstance(int erorType){
		Bundle args = new Bundle();
		args.putInt(ARGS_ERROR_TYPE, erorType);
		PurchaseErrorDialogFragment fragment = new PurchaseErrorDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing key falls back to ERROR_DUPLICATED.
		errorType = getArguments().getInt(ARGS_ERROR_TYPE, ERROR_DUPLICATED);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Any value other than ERROR_DUPLICATED, not only ERROR_PRICE, shows the unsupported-price
		// message.
		int message = errorType == ERROR_DUPLICATED ? R.string.duplicated_product_msg
				: R.string.unsupported_price_msg;
	    // Use the Builder class for convenient dialog construction
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setTitle(R.string.notification)
	    	.setMessage(message)
	           .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                   // Dismissing through the fragment closes the dialog and removes the
	                   // fragment as well.
	                   dismiss();
	               }
	           });
	    // Create the AlertDialog object and return it
	    return builder.create();
	}
}
