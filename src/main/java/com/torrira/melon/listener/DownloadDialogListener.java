/*
 * Callback pair for a limited-download step: one carries two song lists onward, the other ends the
 * step.
 */
package com.torrira.melon.listener;

import com.torrira.melon.network.result.DataList;

import java.util.ArrayList;

public interface DownloadDialogListener {
    void onDownloadLimitedNext(ArrayList<DataList> checkedSongs, ArrayList<DataList> limitedPlayList);
    void onDownloadLimitedFinish();
}
