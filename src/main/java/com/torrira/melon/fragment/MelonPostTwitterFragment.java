/*
 * A dialog for writing and posting a tweet about a song. The factories pack title, artist and
 * share URL into the arguments, onCreate reads them back, and onCreateDialog pre-fills the
 * editable text with them. The post button is wired in onStart to onPostClicked, which rejects
 * empty text and then checks the saved Twitter session on a worker thread. A valid session leads
 * to sendTweet, which posts on a second worker thread; otherwise authenticate hands the text to
 * PrepareRequestTokenActivity and closes the dialog. Results from both threads return to the main
 * thread through mTwitterHandler.
 */
package com.torrira.melon.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torrira.melon.TorriRaApp;
import com.torrira.melon.R;
import com.torrira.melon.social.twitter.PrepareRequestTokenActivity;
import com.torrira.melon.social.twitter.TwitterUtils;
import com.torrira.melon.util.Utils;

import timber.log.Timber;

public class MelonPostTwitterFragment extends DialogFragment {

    /**
     * Uses the application context, so the toast can still be shown after this dialog has been
     * dismissed; sendTweet's worker thread posts it through mTwitterHandler.
     */
    public static final Runnable mUpdateTwitterNotification = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(TorriRaApp.getInstance().getApplicationContext(),
                    TorriRaApp.getInstance().getApplicationContext()
                            .getString(R.string.msg_tweet_sent_success), Toast.LENGTH_LONG).show();
        }
    };
    private String songTitle;
    private String artistName;
    private String url;
    private EditText comment;
    /**
     * Bound to the looper of the thread that constructs the fragment. The worker threads post
     * the session check's result, and sendTweet's success toast and error alert, through it.
     */
    private final Handler mTwitterHandler = new Handler();

    public MelonPostTwitterFragment() {

    }

    /**
     * Both factories store title, artist and URL under the keys onCreate reads; the two-argument
     * form supplies a fixed share URL instead of a caller-given one.
     */
    public static MelonPostTwitterFragment newInstance(String songName, String artistName,
                                                       String shortUrl) {
        Bundle args = new Bundle();
        args.putString("SONG_TITLE", songName);
        args.putString("ARTIST_NAME", artistName);
        args.putString("SHARE_URL", shortUrl);
        MelonPostTwitterFragment fragment = new MelonPostTwitterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static MelonPostTwitterFragment newInstance(String songName, String artistName) {
        Bundle args = new Bundle();
        args.putString("SONG_TITLE", songName);
        args.putString("ARTIST_NAME", artistName);
        args.putString("SHARE_URL", "http://share.example/app");
        MelonPostTwitterFragment fragment = new MelonPostTwitterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // A missing argument becomes an empty string, so the formatted tweet never contains the
        // text "null".
        songTitle = bundle.getString("SONG_TITLE") == null ? "" : bundle.getString("SONG_TITLE");
        artistName = bundle.getString("ARTIST_NAME") == null ? "" : bundle.getString("ARTIST_NAME");
        url = bundle.getString("SHARE_URL") == null ? "" : bundle.getString("SHARE_URL");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_post_twitter, null);
        // The tweet_text_post format receives title, artist and URL in that order, and the result
        // pre-fills the editable field.
        String msgTweet = String.format(getString(R.string.tweet_text_post),
                songTitle, artistName, url);
        comment = (EditText) view.findViewById(R.id.input_tweet);
        comment.setText(msgTweet);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view)
                .setIcon(R.drawable.btn_twitter_normal)
                .setTitle(R.string.post_to_twitter)
                .setPositiveButton(R.string.post, new DialogInterface.OnClickListener() {
                    // Left empty: onStart installs the real click handler directly on the button.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        MelonPostTwitterFragment.this.dismiss();
                    }
                });

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();    //super.onStart() is where dialog.show() is actually called on the underlying dialog, so we have to do it after this point
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            // A listener set on the button itself replaces AlertDialog's default handling, which
            // would close the dialog on every tap; this way an empty tweet only shows a toast and
            // the dialog stays open with its text.
            Button positiveButton = (dialog).getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPostClicked();
                }
            });
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss lets the dialog be added even after the host has saved its
        // state, where a plain commit would throw; the added fragment may then be missing if that
        // saved state is restored.
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.add(this, tag);
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void onPostClicked() {
        Timber.i("onPostClicked");
        // Text that is empty or only whitespace counts as empty and only shows a toast.
        if (comment.getText().toString().trim().equals("")) {
            Toast.makeText(getActivity(), getString(R.string.err_empty_tweet), Toast.LENGTH_LONG)
                    .show();
        } else {
            final ProgressDialog progressDialog = ProgressDialog.show(getActivity(),
                    getString(R.string.loading),
                    getString(R.string.checking_twitter_session));
            // The session check runs off the main thread. Its result goes back through
            // mTwitterHandler, because both outcomes show UI or start an activity. A dialog that a
            // rotation or leaving the screen detached meanwhile does neither.
            new Thread() {
                public void run() {
                    final boolean isAuthenticate = TwitterUtils
                            .isAuthenticated(PreferenceManager
                                    .getDefaultSharedPreferences(TorriRaApp.getInstance()));
                    Timber.i("isAuthenticate: %b", isAuthenticate);
                    // The progress dialog is dismissed on the worker thread as soon as the session
                    // check returns, before its result is posted.
                    progressDialog.dismiss();
                    mTwitterHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) {
                                return;
                            }
                            if (isAuthenticate) {
                                sendTweet();
                            } else {
                                authenticate();
                            }
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Passes the text currently in the field to PrepareRequestTokenActivity under the "tweet_msg"
     * extra, then closes this dialog.
     */
    private void authenticate() {
        Timber.i("authenticate");
        Intent i = new Intent(getActivity(), PrepareRequestTokenActivity.class);
        i.putExtra("tweet_msg", getTweetMsg());
        startActivity(i);
        this.dismiss();
    }

    /**
     * Reads the field at call time and untrimmed, so sendTweet's worker thread posts whatever the
     * field holds when it runs.
     */
    private String getTweetMsg() {
        return comment.getText().toString();
    }

    private void sendTweet() {
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(),
                getString(R.string.submitting_data), getString(R.string.posting_tweet));
        // The post runs off the main thread; the success toast and the error alert go back through
        // mTwitterHandler, and the progress dialog is dismissed on both the success and the
        // failure path.
        Thread t = new Thread() {
            public void run() {
                try {
                    TwitterUtils
                            .sendTweet(PreferenceManager.getDefaultSharedPreferences(TorriRaApp.getInstance()),
                                    getTweetMsg());
                    progressDialog.dismiss();

                    mTwitterHandler.post(mUpdateTwitterNotification);

                    String id;
                    // A user id of zero or less is reported as "0" in the tracking event, which is
                    // sent under "Twitter Share" with the song title and the value 0.
                    if (TorriRaApp.getUserBean().getUsrUserID() > 0) {
                        id = String.valueOf(TorriRaApp.getUserBean().getUsrUserID());
                    } else {
                        id = "0";
                    }
                    Utils.trackEvent("Twitter Share", songTitle, id, 0L);

                    // Reached only when TwitterUtils.sendTweet returned without throwing, after
                    // the success toast has been queued.
                    MelonPostTwitterFragment.this.dismiss();

                } catch (Exception ex) {
                    Timber.e("sendTweet %s", ex.getMessage());
                    progressDialog.dismiss();
                    // An exception whose message starts with "401" sends the user through
                    // authentication again. Any other failure shows a connection-problem alert.
                    // Neither happens once a rotation or leaving the screen detached this dialog.
                    if (ex.getMessage() != null && ex.getMessage().startsWith("401")) {
                        if (isAdded()) {
                            authenticate();
                        }
                    } else {
                        mTwitterHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()) {
                                    return;
                                }
                                AlertDialog.Builder alertDialog = new AlertDialog
                                        .Builder(getActivity());
                                alertDialog.setTitle(R.string.error);
                                alertDialog.setMessage(R.string.err_con_problem);
                                alertDialog.setPositiveButton(R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });

                                alertDialog.show();
                            }
                        });
                    }
                }
            }
        };
        t.start();
    }
}
