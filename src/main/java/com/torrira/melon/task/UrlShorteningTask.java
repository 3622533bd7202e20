package com.torrira.melon.task;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.torrira.melon.R;
import com.torrira.melon.util.BitlyAndroid;

import timber.log.Timber;

/**
 * Shortens a link in the background and hands the BitlyReply to the listener; a failed call
 * gives a reply with errorCode -1.
 */
public class UrlShorteningTask extends AsyncTask<String, Void, BitlyAndroid.BitlyReply> {
	private final TaskListener listener;
	private final int taskId;
	private final ProgressDialog progressDialog;

	public UrlShorteningTask(TaskListener listener, int taskId, ProgressDialog progressDialog) {
		this.listener = listener;
		this.taskId = taskId;
		this.progressDialog = progressDialog;
	}

	@Override
	protected void onPreExecute() {
		if (progressDialog != null) {
			progressDialog.setMessage(progressDialog.getContext().getString(R.string.please_wait));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	@Override
	protected BitlyAndroid.BitlyReply doInBackground(String... params) {
		try {
			return BitlyAndroid.shorten(params[0]);
		} catch (Exception e) {
			Timber.e(e, "Shortening %s failed", params[0]);
			BitlyAndroid.BitlyReply reply = new BitlyAndroid.BitlyReply();
			reply.errorCode = -1;
			reply.statusCode = "ERROR";
			reply.errorMessage = e.getMessage();
			return reply;
		}
	}

	@Override
	protected void onPostExecute(BitlyAndroid.BitlyReply reply) {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (IllegalArgumentException e) {
				Timber.e(e, "dismiss");
			}
		}
		if (listener != null) {
			listener.onTaskCompleted(reply, taskId);
		}
	}
}
