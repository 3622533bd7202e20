/*
 * Shows the outcome of a purchase as an alert dialog and, on success, either starts the follow-up
 * download or opens a screen where the purchase can be seen. The static factories pack the
 * confirmation type, ids, response code and message into the arguments bundle, and onCreate copies
 * them into fields. onCreateDialog splits a successful message into download id, user id and
 * re-purchase flag, then picks the text and buttons. onStart puts new listeners on the shown
 * buttons so that a click can run a network request before the dialog closes. Album downloads
 * fetch the purchase's download history, stop at the first song that reached ten downloads and
 * pass the rest to DownloadBox. Track downloads fetch a single history entry, and a reached limit
 * opens a new instance of this dialog as a failure with code 501.
 */
package com.torrira.melon.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrira.melon.TorriRaApp;
import com.torrira.melon.R;
import com.torrira.melon.activity.DetailAlbumActivity;
import com.torrira.melon.activity.DetailMyPageActivity;
import com.torrira.melon.fermyth.DownloadBox;
import com.torrira.melon.network.MelonRequestManager;
import com.torrira.melon.network.RequestErrorHelper;
import com.torrira.melon.network.RequestManager;
import com.torrira.melon.network.result.DataList;
import com.torrira.melon.network.result.DownloadHistorySongBrief;
import com.torrira.melon.network.result.PagingListDownloadHistory;
import com.torrira.melon.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class PurchaseNotificationDialogFragment extends DialogFragment {

    private static final String STATE_ALBUM_NAME = "state.NotificationDialogFragment.album_name";
    private static final String STATE_ARTIST_NAME = "state.NotificationDialogFragment.artist_name";
    private static final String STATE_CONFIRMATION_TYPE = "state.NotificationDialogFragment.confirmation_type";
    private static final String STATE_ID = "state.NotificationDialogFragment.id";
    private static final String STATE_RESPONSE_CODE = "state.NotificationDialogFragment.response_code";
    private static final String STATE_RESPONSE_MESSAGE = "state.NotificationDialogFragment.response_message";
    private static final String STATE_SONG_TITLE = "state.NotificationDialogFragment.song_title";

    /**
     * Argument keys written by the factories and read back in onCreate; a key the chosen factory
     * did not put reads back as 0 for ints and null for strings.
     */
    private static final String ARGS_ALBUM_NAME = "argument.NotificationDialogFragment.album_name";
    private static final String ARGS_ARTIST_NAME = "argument.NotificationDialogFragment.artist_name";
    private static final String ARGS_CONFIRMATION_TYPE = "argument.NotificationDialogFragment.confirmation_type";
    private static final String ARGS_ID = "argument.NotificationDialogFragment.id";
    private static final String ARGS_RESPONSE_CODE = "argument.NotificationDialogFragment.response_code";
    private static final String ARGS_RESPONSE_MESSAGE = "argument.NotificationDialogFragment.response_message";
    private static final String ARGS_SONG_TITLE = "argument.NotificationDialogFragment.song_title";

    /**
     * Tags attached to the two download requests so onDestroyView can cancel whichever one is
     * still pending.
     */
    private static final String REQUEST_TAG_HISTORY_MP3_DOWNLOAD = "request.NotificationDialogFragment.history.mp3";
    private static final String REQUEST_TAG_ALBUM_DOWNLOAD = "request.AlbumPurchaseFragment.download.album";

    /**
     * 0 means album; any other value is handled as a single track by every branch below.
     */
    private int confirmationType;
    /**
     * Album or track id, passed to the album detail screen or to the track download request; 0
     * when the instance came from a factory that omits it.
     */
    private int id;
    /**
     * 200 selects the success layout; any other code, including the 501 used here for a reached
     * download limit, shows the failure layout.
     */
    private int responseCode;
    /**
     * Re-purchase flag taken from the third field of a successful message; it stays 0 when the
     * message has only two fields.
     */
    private int pCode = 0;

    private String responseMessage;
    private String songTitle;
    private String artistName;
    private String albumName;

    /**
     * First field of a successful message, sent with userId as parameters of the album download
     * request.
     */
    private String downloadId;
    private String userId;

    /**
     * Blocking progress shown while a download request runs; showProgress(true) replaces it with a
     * new instance each time.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Factory for a purchase outcome with full context; the names feed the success message and the
     * album detail screen.
     */
    public static PurchaseNotificationDialogFragment newInstance(int confirmationType, int id,
                     int responseCode, String responseMessage, String songTitle, String artistName, String albumName) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARGS_CONFIRMATION_TYPE, confirmationType);
        bundle.putInt(ARGS_ID, id);
        bundle.putInt(ARGS_RESPONSE_CODE, responseCode);
        bundle.putString(ARGS_RESPONSE_MESSAGE, responseMessage);
        bundle.putString(ARGS_SONG_TITLE, songTitle);
        bundle.putString(ARGS_ARTIST_NAME, artistName);
        bundle.putString(ARGS_ALBUM_NAME, albumName);

        PurchaseNotificationDialogFragment fragment = new PurchaseNotificationDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Factory with only type, code and message, as used for the download-limit failure; id reads
     * back 0 and every name reads back null.
     */
    public static PurchaseNotificationDialogFragment newInstance(int confirmationType, int responseCode,
                                                                 String responseMessage) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARGS_CONFIRMATION_TYPE, confirmationType);
        bundle.putInt(ARGS_RESPONSE_CODE, responseCode);
        bundle.putString(ARGS_RESPONSE_MESSAGE, responseMessage);

        PurchaseNotificationDialogFragment fragment = new PurchaseNotificationDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The DataList is cast to Serializable before it is stored, so a DataList that does not
     * implement Serializable throws ClassCastException here.
     */
    public static PurchaseNotificationDialogFragment newInstance(int confirmationType, int responseCode,
                                                                 String responseMessage, DataList dataList) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARGS_CONFIRMATION_TYPE, confirmationType);
        bundle.putInt(ARGS_RESPONSE_CODE, responseCode);
        bundle.putString(ARGS_RESPONSE_MESSAGE, responseMessage);
        bundle.putSerializable(ARGS_RESPONSE_MESSAGE, (Serializable) dataList);
        PurchaseNotificationDialogFragment fragment = new PurchaseNotificationDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reads every field from the arguments bundle; getArguments must be non-null, which holds for
     * instances built by the factories, and the framework restores arguments after recreation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        confirmationType = bundle.getInt(ARGS_CONFIRMATION_TYPE);
        id = bundle.getInt(ARGS_ID);
        responseCode = bundle.getInt(ARGS_RESPONSE_CODE);
        responseMessage = bundle.getString(ARGS_RESPONSE_MESSAGE);
        songTitle = bundle.getString(ARGS_SONG_TITLE);
        artistName = bundle.getString(ARGS_ARTIST_NAME);
        albumName = bundle.getString(ARGS_ALBUM_NAME);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.purchase_notif);

        if (responseCode == 200) {
            // Limit -1 keeps trailing empty fields. For example, "D1|U7|1" gives [D1, U7, 1] and
            // pCode 1, while "D1|U7" gives two items and pCode stays 0. A successful message needs
            // at least two fields, or get(1) throws.
            List<String> listPurchase = Arrays.asList(responseMessage.split("\\|", -1)); // [0] - DownID, [1] - UserID, [2] (optional) - 1 : Re-purchase
            downloadId = listPurchase.get(0);
            userId = listPurchase.get(1);
            // Only exactly three fields set the flag; four or more leave pCode at 0, and a
            // non-numeric third field throws NumberFormatException.
            if (listPurchase.size() == 3) {
                pCode = Integer.parseInt(listPurchase.get(2));
            }

            Timber.d("Download ID : %s", downloadId);
            Timber.d("User ID : %s", userId);
            Timber.d("P Code : %d", pCode);


            String message;
            // A re-purchase message takes no format arguments, unlike the first-purchase messages
            // below.
            if (pCode == 1) { // Re-Purchase
                if (confirmationType == 0) { // CONFIRMATION_ALBUM
                    message = getResources().getString(R.string.success_album_re_purchase);
                } else { // CONFIRMATION_MP3
                    message = getResources().getString(R.string.success_mp3_re_purchase);
                }

                // The click handling that runs for this button is attached in onStart, on the
                // button view itself.
                builder.setNeutralButton(R.string.notif_show_details, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });

                // The positive button is added only for a re-purchase; in that case the download
                // action sits here and the neutral slot opens details.
                builder.setPositiveButton(R.string.notif_download_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
            } else { // Purchase
                // A first purchase formats the album and artist names, or the song and artist
                // names, into the message; null names come from a factory that omits them.
                if (confirmationType == 0) { // CONFIRMATION_ALBUM
                    message = this.getResources().getString(R.string.success_album_purchase, albumName, artistName);
                } else { // CONFIRMATION_MP3
                    message = this.getResources().getString(R.string.success_mp3_purchase, songTitle, artistName);
                }

                // A first purchase puts the download action on the neutral slot, so onStart has to
                // check pCode to tell the two meanings of the neutral button apart.
                builder.setNeutralButton(R.string.notif_download_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
            }
            builder.setMessage(message);
        } else { // Failure
            // A failure shows the server message as it is, with a single cancel button that
            // dismisses this fragment.
            builder.setMessage(responseMessage);
            builder.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    PurchaseNotificationDialogFragment.this.dismiss();
                }
            });
        }
        return builder.create();
    }



    @Override
    public void onStart() {
        super.onStart();
        // Dialog buttons exist only after the dialog is shown, which is why their listeners are
        // set in onStart and not in onCreateDialog.
        final AlertDialog dialog = (AlertDialog) getDialog();
        // The button handlers below only apply to a successful purchase; a failure keeps its cancel button
        if (dialog != null && responseCode == 200) {
            // A listener set on the button view bypasses the dialog's own auto-dismiss, so the
            // dialog stays open until a handler calls dismiss after its request finishes.
            final Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            neutralButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Timber.d("neutralButton");
                    if (pCode == 1) {
                        if (confirmationType == 0) { // CONFIRMATION_ALBUM
                            // Album re-purchase opens the album detail screen with the ids from
                            // the response and the flag true.
                            Intent intent = DetailAlbumActivity.newIntent(getActivity(), id, albumName, artistName, true, downloadId, userId);
                            startActivity(intent);
                        } else { // CONFIRMATION_MP3
                            // Track re-purchase opens the my-page screen with the value 1 and the
                            // download history title.
                            Intent intent = DetailMyPageActivity.newIntent(getActivity(), 1, PurchaseNotificationDialogFragment.this.getString(R.string.my_download_history));
                            startActivity(intent);
                        }

                        dialog.dismiss();
                    } else {
                        if (confirmationType == 0) { // CONFIRMATION_ALBUM
                            // First album purchase: the progress dialog stays up until one of the
                            // two listeners below hides it.
                            showProgress(true);
                            MelonRequestManager.getInstance(getActivity()).getAlbumDownload(new Response.Listener<PagingListDownloadHistory>() {
                                @Override
                                public void onResponse(PagingListDownloadHistory response) {


                                    showProgress(false);
                                    ArrayList<DataList> listDownload = new ArrayList<>();
                                    // The loop runs to totalSize, so the response list must hold
                                    // at least that many entries or get throws
                                    // IndexOutOfBoundsException.
                                    int size = response.totalSize;
                                    int downloadCount = 0;
                                    String songName = null;
                                    List<DownloadHistorySongBrief> listAlbumDownload = response.listDownloadHistory;
                                    for (int i = 0; i < size; i++) {
                                        final DownloadHistorySongBrief data = listAlbumDownload.get(i);
                                        downloadCount = data.downCnt;
                                        songName = data.songName;

                                        // The loop stops at the first song with ten or more
                                        // downloads. For example, counts [2, 10, 0] add song 1,
                                        // then break at song 2 with downloadCount 10. The limit
                                        // dialog then names song 2 and nothing is downloaded.
                                        if (downloadCount >= 10) {
                                            break;
                                        }

                                        DataList dataList = new DataList();
                                        dataList.setUserId(data.userId);
                                        dataList.setArtistId(data.artistId);
                                        dataList.setArtistName(data.artistName);
                                        dataList.setSongId(data.songId);
                                        dataList.setSongName(songName);
                                        dataList.setPurchaseType(data.purchaseType);
                                        dataList.setChargeYN(data.chargeYN);
                                        dataList.setDownId(data.downId);
                                        dataList.setDrmType(data.drmType);
                                        dataList.setDownStatusCd(data.downStatusCd);
                                        dataList.setDownCnt(downloadCount);
                                        dataList.setBillingStatusCode(data.billingStatusCode);
                                        listDownload.add(dataList);

                                    }

                                    // downloadCount holds the count of the last song examined;
                                    // with size 0 it stays 0, so nothing is downloaded and the
                                    // dialog just closes.
                                    if (downloadCount >= 10) {
                                        String message = getResources().getString(R.string.download_limit_exceeded, songName);
                                        // The limit notice reuses this class with type 0 and code
                                        // 501, which onCreateDialog shows as a failure with the
                                        // formatted message.
                                        PurchaseNotificationDialogFragment fragment = PurchaseNotificationDialogFragment.newInstance(0, 501, message);
                                        fragment.show(getActivity().getSupportFragmentManager(), PurchaseNotificationDialogFragment.class.getName());
                                        dialog.dismiss();
                                    } else {
                                        if (size > 0) {
                                            Timber.d("DownloadBox CONFIRMATION_ALBUM");
                                            // The DownloadBox gets the collected list and is not
                                            // kept in a field; the activity is passed in both of
                                            // its last two parameters.
                                            new DownloadBox(listDownload, false, getActivity(), getActivity());
                                        }
                                        dialog.dismiss();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // On a failed request the progress is hidden and the error
                                    // text from RequestErrorHelper is shown as a short toast
                                    // before the dialog closes.
                                    showProgress(false);
                                    String message = RequestErrorHelper.getMessage(error, getActivity());
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                            }, 0, 100, downloadId, userId, REQUEST_TAG_ALBUM_DOWNLOAD);
                        } else { // CONFIRMATION_MP3
                            // A first track purchase only closes the dialog from the neutral
                            // button.
                            dialog.dismiss();
                        }
                    }
                }
            });

            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // The positive button exists only on a re-purchase; its album branch repeats the
            // neutral album flow, and its track branch requests a single history entry.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Timber.d("positiveButton");
                    if (confirmationType == 0) { // CONFIRMATION_ALBUM
                        showProgress(true);
                        // Same request and filtering as the neutral album branch: it stops at the
                        // first song with ten or more downloads, shows the 501 notice, or passes
                        // the list to DownloadBox.
                        MelonRequestManager.getInstance(getActivity()).getAlbumDownload(new Response.Listener<PagingListDownloadHistory>() {
                            @Override
                            public void onResponse(PagingListDownloadHistory response) {

                                showProgress(false);
                                ArrayList<DataList> listDownload = new ArrayList<>();
                                int size = response.totalSize;
                                int downloadCount = 0;
                                String songName = null;
                                List<DownloadHistorySongBrief> listAlbumDownload = response.listDownloadHistory;
                                for (int i = 0; i < size; i++) {
                                    final DownloadHistorySongBrief data = listAlbumDownload.get(i);
                                    downloadCount = data.downCnt;
                                    songName = data.songName;

                                    if (downloadCount >= 10) {
                                        break;
                                    }

                                    DataList dataList = new DataList();
                                    dataList.setUserId(data.userId);
                                    dataList.setArtistId(data.artistId);
                                    dataList.setArtistName(data.artistName);
                                    dataList.setSongId(data.songId);
                                    dataList.setSongName(songName);
                                    dataList.setPurchaseType(data.purchaseType);
                                    dataList.setChargeYN(data.chargeYN);
                                    dataList.setDownId(data.downId);
                                    dataList.setDrmType(data.drmType);
                                    dataList.setDownStatusCd(data.downStatusCd);
                                    dataList.setDownCnt(downloadCount);
                                    dataList.setBillingStatusCode(data.billingStatusCode);
                                    listDownload.add(dataList);

                                }

                                // With counts [1, 3] nothing reaches ten, so both songs go to
                                // DownloadBox; with [11] the loop breaks at once and the notice
                                // names that song.
                                if (downloadCount >= 10) {
                                    String message = getResources().getString(R.string.download_limit_exceeded, songName);
                                    PurchaseNotificationDialogFragment fragment = PurchaseNotificationDialogFragment.newInstance(0, 501, message);
                                    fragment.show(getActivity().getSupportFragmentManager(), PurchaseNotificationDialogFragment.class.getName());
                                    dialog.dismiss();
                                } else {
                                    if (size > 0) {

                                        Timber.d("DownloadBox CONFIRMATION_ALBUM");
                                        new DownloadBox(listDownload, false, getActivity(), getActivity());
                                    }
                                    dialog.dismiss();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                showProgress(false);
                                String message = RequestErrorHelper.getMessage(error, getActivity());
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        }, 0, 100, downloadId, userId, REQUEST_TAG_ALBUM_DOWNLOAD);
                    } else { // CONFIRMATION_MP3

                        showProgress(true);
                        // The track branch asks for the download history of one track, identified
                        // by id.
                        MelonRequestManager.getInstance(getActivity()).getHistoryAlacarteDownload(new Response.Listener<DownloadHistorySongBrief>() {
                            @Override
                            public void onResponse(DownloadHistorySongBrief response) {
                                showProgress(false);
                                Timber.d("Post purchase");

                                // This local pCode shadows the field and is used only to build the
                                // pipe-separated string below.
                                String pCode = "0";

                                String purchaseResponseMessage = response.downId + "|" + response.userId + "|" + pCode;

                                ArrayList<DataList> listDownload = new ArrayList<>();
                                // A single entry has no loop; its count alone decides between the
                                // limit notice and the download.
                                int downloadCount = response.downCnt;
                                String songName = response.songName;

                                final DownloadHistorySongBrief data = response;
                                DataList dataList = new DataList();
                                dataList.setUserId(data.userId);
                                dataList.setArtistId(data.artistId);
                                dataList.setArtistName(data.artistName);
                                dataList.setSongId(data.songId);
                                dataList.setSongName(songName);
                                dataList.setPurchaseType(data.purchaseType);
                                dataList.setChargeYN(data.chargeYN);
                                dataList.setDownId(data.downId);
                                dataList.setDrmType(data.drmType);
                                dataList.setDownStatusCd(data.downStatusCd);
                                dataList.setDownCnt(data.downCnt);
                                dataList.setBillingStatusCode(data.billingStatusCode);
                                listDownload.add(dataList);

                                // The same ten-download limit as the album branches applies,
                                // checked against this one entry.
                                if (downloadCount >= 10) {
                                    String message = TorriRaApp.getInstance().getString(R.string.download_limit_exceeded, songName);
                                    // Type 1 marks the limit notice as a track; code 501 sends it
                                    // down the failure layout.
                                    PurchaseNotificationDialogFragment fragment = PurchaseNotificationDialogFragment.newInstance(1, 501, message);
                                    fragment.show(getActivity().getSupportFragmentManager(), PurchaseNotificationDialogFragment.class.getName());
                                    dialog.dismiss();
                                } else {
                                    // listDownload holds exactly the one entry added above, so
                                    // this check always passes here.
                                    if (!listDownload.isEmpty()) {
                                        Timber.d("DownloadBox CONFIRMATION_MP3");
                                        new DownloadBox(listDownload, false, getActivity(), getActivity());
                                    }
                                    dialog.dismiss();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Track errors go through Utils.showToast, not Toast.makeText,
                                // with its third argument set to true.
                                showProgress(false);
                                String errorMessage = RequestErrorHelper.getMessage(error, getActivity());
                                Utils.showToast(getActivity(), errorMessage, true);
                                dialog.dismiss();
                            }
                        }, id, "N", Integer.parseInt(userId), REQUEST_TAG_HISTORY_MP3_DOWNLOAD);
                    }

                }
            });
        }

    }

    @Override
    public void onDestroyView() {

        // Both tags are cancelled before super.onDestroyView, so that listeners using getActivity
        // and the dialog are not left pending after the view is gone.
        RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_ALBUM_DOWNLOAD);
        RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_HISTORY_MP3_DOWNLOAD);
        super.onDestroyView();

    }

    /**
     * Show creates a non-cancelable progress dialog, so the back key cannot close it while a
     * request runs. Hide dismisses it only when it exists and is showing, so hiding twice or
     * before any show does nothing.
     */
    private void showProgress(boolean show) {
        if (show) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
