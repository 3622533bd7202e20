/*
 * Shows an update prompt built from a parcelled CheckUpdateModel, in an optional form or a forced
 * form; a forceUpdate value of "y" in any case selects the forced form. Button handlers are
 * replaced in onResume, after the dialog's buttons exist, so the positive button can open a store
 * link without closing a forced prompt. In forced mode the negative button and back both start
 * ExitProxyActivity in a cleared task instead of dismissing. show commits with state loss allowed.
 */
package com.torrira.melon.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.torrira.melon.R;
import com.torrira.melon.activity.ExitProxyActivity;
import com.torrira.melon.network.result.CheckUpdateModel;
import com.torrira.melon.util.Defines;

public class UpdateCheckerDialogFragment extends DialogFragment {
    private static final String ARGS_CHECK_UPDATE_MODEL = "argument.UpdateCheckerDialogFragment.check_update_model";

    private CheckUpdateModel mCheckUpdateModel;
    /**
     * Defaults to false and stays false when the model's forceUpdate is empty or null.
     */
    private boolean forceUpdate;

    public static UpdateCheckerDialogFragment newInstance(CheckUpdateModel checkUpdateModel) {
        Bundle args = new Bundle();
        args.putParcelable(ARGS_CHECK_UPDATE_MODEL, checkUpdateModel);

        UpdateCheckerDialogFragment fragment = new UpdateCheckerDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreateDialog reads this model without a null check, so newInstance needs a non-null
        // model.
        mCheckUpdateModel = getArguments().getParcelable(ARGS_CHECK_UPDATE_MODEL);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Resources res = getActivity().getResources();

        if (!TextUtils.isEmpty(mCheckUpdateModel.forceUpdate))
            forceUpdate = mCheckUpdateModel.forceUpdate.equalsIgnoreCase("y");

        String msg = forceUpdate ? String.format(res.getString(R.string.force_update_msg), res.getString(R.string.app_name)) :
                String.format(res.getString(R.string.update_msg), res.getString(R.string.app_name));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setTitle(R.string.notification)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();

        // getDialog and the buttons can be null, and each is checked before a handler is attached.
        final AlertDialog dialog = (AlertDialog) getDialog();

        if (dialog != null) {
            if (dialog.getButton(Dialog.BUTTON_POSITIVE) != null)
                dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In forced mode the dialog stays up while the store opens, so it is still
                        // showing when the user returns.
                        if (!forceUpdate) dialog.dismiss();
                        try {
                            // Uses the model's url when it is non-empty and ANDROID_APP_LINK
                            // otherwise. If no activity can handle that link,
                            // ANDROID_APP_LINK_PLAY is opened instead, and a failure there
                            // propagates.
                            if (!TextUtils.isEmpty(mCheckUpdateModel.url)) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mCheckUpdateModel.url)));
                            } else {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Defines.ANDROID_APP_LINK)));
                            }
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Defines.ANDROID_APP_LINK_PLAY)));
                        }
                    }
                });

            if (dialog.getButton(Dialog.BUTTON_NEGATIVE) != null)
                dialog.getButton(Dialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!forceUpdate) UpdateCheckerDialogFragment.this.dismiss();
                        else closeApp();
                    }
                });
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        //For back button when force update enable
        if (forceUpdate) closeApp();
        else super.onCancel(dialog);
    }

    private void closeApp() {
        Intent closeIntent = new Intent(getContext(), ExitProxyActivity.class);
        // NEW_TASK combined with CLEAR_TASK removes the task's existing activities before
        // ExitProxyActivity starts.
        closeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(closeIntent);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
