package com.torrira.melon.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.torrira.melon.R;

/**
 * Asks for the IndiHome id and hands it to the host activity. The dialog stays open after OK; the
 * host dismisses it once the login request has answered.
 */
public class IndiHomeDialogFragment extends DialogFragment {

    public interface OnLoginIndiHomeClickListener {
        void onLoginIndiHomeClicked(String indihomeId);
    }

    private OnLoginIndiHomeClickListener mListener;
    private EditText editIndiHomeId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = (OnLoginIndiHomeClickListener) activity;
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        editIndiHomeId = new EditText(getActivity());
        editIndiHomeId.setInputType(InputType.TYPE_CLASS_TEXT);
        editIndiHomeId.setSingleLine();
        FrameLayout container = new FrameLayout(getActivity());
        int margin = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = margin;
        params.rightMargin = margin;
        editIndiHomeId.setLayoutParams(params);
        container.addView(editIndiHomeId);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.indihome_login_title)
                .setMessage(R.string.check_no_indihome)
                .setView(container)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The button exists once the dialog is shown; this listener replaces the default dismiss.
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onLoginIndiHomeClicked(editIndiHomeId.getText().toString().trim());
                    }
                }
            });
        }
    }
}
