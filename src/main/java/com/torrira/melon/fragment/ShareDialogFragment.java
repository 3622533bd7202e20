/*
 * Presents a dialog that lets the user share a song to Facebook, to a Twitter post fragment, or to
 * a chooser limited to two whitelisted package names. onCreate reads the arguments set by
 * newInstance, the radio rows set chooseShare through onClick, and the positive button, rewired in
 * onStart, calls shareConfirmation. For a positive songID, that method starts a UrlShorteningTask
 * whose reply arrives in onTaskCompleted, which then routes to shareFacebook, shareOther or the
 * Twitter fragment according to chooseShare. Facebook results return through onActivityResult into
 * callbackManager and end in shareCallback, which dismisses the dialog.
 */
package com.torrira.melon.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.torrira.melon.TorriRaApp;
import com.torrira.melon.R;
import com.torrira.melon.task.TaskListener;
import com.torrira.melon.task.UrlShorteningTask;
import com.torrira.melon.util.BitlyAndroid;
import com.torrira.melon.util.Defines;
import com.torrira.melon.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

/**
 * Show dialog fragment for share music 7,8,9
 * fragment args have param int songID, int albumID, String artistName dan String songTitle
 */

public class ShareDialogFragment extends DialogFragment implements View.OnClickListener, TaskListener {

    /**
     * Bundle keys written by newInstance and read back in onCreate; both sides must use the same
     * key for each value.
     */
    private static final String ARGS_SHARE_SONGID = "argument.ShareDialogFragment.song_id";
    private static final String ARGS_SHARE_ALBUMID = "argument.ShareDialogFragment.album_id";
    private static final String ARGS_SHARE_ARTISTNAME = "argument.ShareDialogFragment.artist_name";
    private static final String ARGS_SHARE_SONGNAME = "argument.ShareDialogFragment.song_name";

    /**
     * Values stored in chooseShare, which shareConfirmation and onTaskCompleted switch on.
     */
    public static final int SHARE_FACEBOOK = 7;
    public static final int SHARE_TWITTER = 8;
    public static final int SHARE_OTHER = 9;

    /**
     * Task id passed to every UrlShorteningTask and matched in onTaskCompleted; replies with any
     * other id are ignored.
     */
    private static final int SHORTENING_URL_TASK = 1;

    /**
     * Clickable rows wrapping each radio button; onClick treats a row click as the one real
     * selection event.
     */
    private ViewGroup layoutShareFB;
    private ViewGroup layoutShareTW;
    private ViewGroup layoutShareOther;

    private RadioButton radioFB;
    private RadioButton radioTW;
    private RadioButton radioOther;

    /**
     * Current share target, starting as Facebook; only onClick changes it, and the shortening
     * reply reads it later, so changing the selection while a task runs changes where the reply
     * goes.
     */
    private int chooseShare = SHARE_FACEBOOK;

    /**
     * Receives activity results forwarded from onActivityResult and hands them to shareCallback
     * through the ShareDialog registration in onCreate.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;

    private int songID;
    private int albumID;

    private String artistName;
    private String songTitle;

    /**
     * Each of the three outcomes shows a toast and dismisses this dialog, so after a Facebook
     * share starts the dialog stays open until the SDK reports back.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            Timber.d( "Facebook share success!");
            Utils.showToast(getActivity(), getActivity().getString(R.string.success_share), true);
            dismiss();
            // A non-positive user id is reported as "0"; for example, an id of 0 or -1 both track
            // as "0", while 42 tracks as "42".
            String related = TorriRaApp.getUserBean().getUsrUserID() > 0 ? String.valueOf(TorriRaApp.getUserBean().getUsrUserID()): "0";
            Utils.trackEvent("Facebook Share", songTitle, related, 0L);
        }

        @Override
        public void onCancel() {
            Utils.showToast(getActivity(), getString(R.string.msg_login_by_facebook_canceled), true);
            dismiss();
        }

        @Override
        public void onError(FacebookException error) {
            Timber.d("Error: %s", error.toString());
            Utils.showToast(getActivity(), getActivity().getString(R.string.error), true);
            dismiss();
        }
    };

    /**
     * Factory that packs the four values into the arguments Bundle; onCreate calls getArguments
     * without a null check, so the fragment must be built this way.
     */
    public static ShareDialogFragment newInstance(int songID, int albumID, String artistName, String songTitle) {
        Bundle args = new Bundle();
        args.putInt(ARGS_SHARE_SONGID, songID);
        args.putInt(ARGS_SHARE_ALBUMID, albumID);
        args.putString(ARGS_SHARE_ARTISTNAME, artistName);
        args.putString(ARGS_SHARE_SONGNAME, songTitle);

        ShareDialogFragment fragment = new ShareDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before the ShareDialog is constructed on the next lines, which
        // depend on it.
        FacebookSdk.sdkInitialize(getActivity());
        callbackManager = CallbackManager.Factory.create();
        // The ShareDialog is bound to this fragment, so its result is delivered to this fragment's
        // onActivityResult.
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, shareCallback);

        Bundle bundle = getArguments();
        songID = bundle.getInt(ARGS_SHARE_SONGID);
        albumID = bundle.getInt(ARGS_SHARE_ALBUMID);
        // Null names become empty strings, so the isEmpty branches and string concatenation later
        // never produce the text "null".
        artistName = bundle.getString(ARGS_SHARE_ARTISTNAME) == null ? "" : bundle.getString(ARGS_SHARE_ARTISTNAME);
        songTitle = bundle.getString(ARGS_SHARE_SONGNAME) == null ? "" : bundle.getString(ARGS_SHARE_SONGNAME);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The view is inflated with no parent because the AlertDialog built below hosts it.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_share, null);

        layoutShareFB = (LinearLayout) view.findViewById(R.id.layout_radio_facebook);
        layoutShareTW = (LinearLayout) view.findViewById(R.id.layout_radio_twitter);
        layoutShareOther = (LinearLayout) view.findViewById(R.id.layout_radio_other);

        radioFB = (RadioButton) layoutShareFB.findViewById(R.id.radio_facebook);
        radioTW = (RadioButton) layoutShareTW.findViewById(R.id.radio_twitter);
        radioOther = (RadioButton) layoutShareOther.findViewById(R.id.radio_other);

        // Same package list as in shareOther; the "other" row is hidden when no installed app from
        // this list accepts a plain-text send.
        List<String> whitelist = new ArrayList<>();
        whitelist.add("jp.naver.line.android");
        whitelist.add("com.whatsapp");
        if (checkShare(getActivity().getPackageManager(), whitelist)) {
            layoutShareOther.setVisibility(View.VISIBLE);
        } else {
            layoutShareOther.setVisibility(View.GONE);
        }

        // Rows and radio buttons share one listener; onClick routes each radio click to its row.
        layoutShareFB.setOnClickListener(ShareDialogFragment.this);
        layoutShareTW.setOnClickListener(ShareDialogFragment.this);
        layoutShareOther.setOnClickListener(ShareDialogFragment.this);
        radioFB.setOnClickListener(ShareDialogFragment.this);
        radioTW.setOnClickListener(ShareDialogFragment.this);
        radioOther.setOnClickListener(ShareDialogFragment.this);

        // Simulating a row click checks the Facebook radio so the UI matches the initial
        // chooseShare value.
        layoutShareFB.performClick();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view)
                .setTitle(R.string.share_to_social_media)
                .setPositiveButton(R.string.post, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ShareDialogFragment.this.dismiss();
                    }
                });
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // super.onStart shows the dialog first, which is why its buttons can be fetched here; the
        // dialog can be null when the fragment is not shown as a dialog.
        AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
            // Replacing the button's View listener bypasses AlertDialog's own handler, so pressing
            // Post keeps the dialog open while the share is prepared, and each path then calls
            // dismiss itself.
            Button positive = d.getButton(Dialog.BUTTON_POSITIVE);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //this code block cancellation for unwanted dismissial.
                    shareConfirmation();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding here lets the Facebook SDK match the result to the ShareDialog request and
        // fire shareCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The transaction is committed allowing state loss, so showing after the activity saved
        // its state does not throw; the add may then be lost if state is restored.
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.add(this, tag);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // The radio buttons are unchecked by hand because each one sits inside its own row, and
        // exactly one row is selected after each row click.
        switch (v.getId()) {
            case R.id.layout_radio_facebook:
                radioFB.setChecked(true);
                radioTW.setChecked(false);
                radioOther.setChecked(false);
                chooseShare = SHARE_FACEBOOK;
                break;
            // Radio clicks are redirected to their row so the selection logic lives only in the
            // row cases.
            case R.id.radio_facebook:
                layoutShareFB.performClick();
                break;
            case R.id.layout_radio_twitter:
                radioFB.setChecked(false);
                radioTW.setChecked(true);
                radioOther.setChecked(false);
                chooseShare = SHARE_TWITTER;
                break;
            case R.id.radio_twitter:
                layoutShareTW.performClick();
                break;
            case R.id.layout_radio_other:
                radioFB.setChecked(false);
                radioTW.setChecked(false);
                radioOther.setChecked(true);
                chooseShare = SHARE_OTHER;
                break;
            case R.id.radio_other:
                layoutShareOther.performClick();
                break;
        }
    }

    /**
     * When songID is positive, every choice first shortens the song link, and the share
     * continues in onTaskCompleted under SHORTENING_URL_TASK. When it is not, they share at once
     * without a short URL.
     */
    private void shareConfirmation() {
        switch (chooseShare) {
            case SHARE_FACEBOOK:
                if (songID > 0) {
                    UrlShorteningTask shortenerTask = new UrlShorteningTask(this, SHORTENING_URL_TASK,
                            new ProgressDialog(getActivity()));
                    shortenerTask.execute("http://music-share.example/h5/torrira?link=torrira://play_song/" + songID);
                } else {
                    shareFacebook(null);
                }
                break;
            case SHARE_TWITTER:
                if (songID > 0) {
                    UrlShorteningTask shortenerTask = new UrlShorteningTask(this, SHORTENING_URL_TASK,
                            new ProgressDialog(getActivity()));
                    shortenerTask.execute("http://music-share.example/h5/torrira?link=torrira://play_song/" + songID);
                } else {
                    // Without a valid song id, the Twitter fragment is opened with only title and
                    // artist, and this dialog closes right away.
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    MelonPostTwitterFragment.newInstance(songTitle, artistName).show(fm, "twitterDialog");
                    dismiss();
                }
                break;
            case SHARE_OTHER:
                if (songID > 0) {
                    UrlShorteningTask shortenerTask = new UrlShorteningTask(this, SHORTENING_URL_TASK,
                            new ProgressDialog(getActivity()));
                    shortenerTask.execute("http://music-share.example/h5/torrira?link=torrira://play_song/" + songID);
                } else {
                    // Without a valid song id, the app link constant is used as the link instead
                    // of a shortened one.
                    shareOther(Defines.ANDROID_APP_LINK_PLAY);
                }
                break;
        }
    }

    private void shareFacebook(String shortUrl) {
        // The default image is a fixed logo; a positive songID swaps in a per-song image.
        String sharePicture = "https://www.partner-logo.example/wp-content/uploads/logo-300x135.png";
        if (songID > 0) {
            sharePicture = "http://www.music-share.example//imageSong.do?songId=" + songID;
        }

        String shareLink;
        // A null or empty shortUrl, as passed after a failed shortening or for a non-positive
        // songID, falls back to the full song link.
        if (!TextUtils.isEmpty(shortUrl)) {
            shareLink = shortUrl;
        } else {
            shareLink = "http://music-share.example/h5/torrira?link=torrira://play_song/" + songID;
        }

        String shareDescription;
        if (TextUtils.isEmpty(artistName) && TextUtils.isEmpty(songTitle)) {
            shareDescription = "Hanya dari Musik Asik";
        } else if (TextUtils.isEmpty(artistName) && !TextUtils.isEmpty(songTitle)) {
            shareDescription = "I love this song : " + songTitle + ", Hanya dari Musik Asik ";
        } else if (!TextUtils.isEmpty(artistName) && TextUtils.isEmpty(songTitle)) {
            shareDescription = "I love this song : Unknown Title by " + artistName + ", Hanya dari Musik Asik ";
        } else {
            shareDescription = "I love this song : " + songTitle + " by " + artistName + ", Hanya dari Musik Asik ";
        }

        // The title is always "artist - title", so with both names empty it is just " - ".
        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentTitle(artistName + " - " + songTitle)
                .setContentDescription(shareDescription)
                .setContentUrl(Uri.parse(shareLink))
                .setImageUrl(Uri.parse(sharePicture))
                .build();
        // This does not dismiss the dialog; shareCallback does so once the SDK returns a result.
        shareDialog.show(linkContent);
    }

    private void shareOther(String shortLink) {
        String shareDescription;
        if (TextUtils.isEmpty(artistName) && TextUtils.isEmpty(songTitle)) {
            // Same four-way text as shareFacebook but with a newline and the link appended, then
            // passed through Html.fromHtml and back to a plain String.
            shareDescription = Html.fromHtml("Hanya dari Musik Asik\n" + shortLink).toString();
        } else if (TextUtils.isEmpty(artistName) && !TextUtils.isEmpty(songTitle)) {
            shareDescription = Html.fromHtml("I love this song : " + songTitle + ", Hanya dari Musik Asik\n" + shortLink).toString();
        } else if (!TextUtils.isEmpty(artistName) && TextUtils.isEmpty(songTitle)) {
            shareDescription = Html.fromHtml("I love this song : Unknown Title by " + artistName + ", Hanya dari Musik Asik\n" + shortLink).toString();
        } else {
            shareDescription = Html.fromHtml("I love this song : " + songTitle + " by " + artistName + ", Hanya dari Musik Asik\n" + shortLink).toString();
        }

        List<String> whitelist = new ArrayList<>();
        whitelist.add("jp.naver.line.android");
        whitelist.add("com.whatsapp");

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareDescription);
        shareIntent.setType("text/plain");

        // The chooser from create is started and the dialog is dismissed immediately after.
        startActivity(create(getActivity().getPackageManager(), shareIntent, getString(R.string.offer_share_via), whitelist));
        dismiss();
    }

    /**
     * Builds a chooser that lists only whitelisted apps able to handle the intent's action and
     * MIME type. Matching activities are sorted by label, the last one becomes the chooser's main
     * target, and the rest are attached as initial intents. For example, matches labelled "A" and
     * "B" give a chooser over B with A as an extra entry.
     */
    public static Intent create(PackageManager pm, Intent shareIntent, String shareTitle, List<String> whitelist) {
        Intent dummyIntent = new Intent(shareIntent.getAction());
        dummyIntent.setType(shareIntent.getType());
        // The query uses a bare intent with only action and type, so extras do not affect which
        // activities match.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(dummyIntent, 0);
        List<HashMap<String, String>> metaInfo = new ArrayList<>();
        for (ResolveInfo ri : resInfo) {
            // Each match keeps its package, activity class and display label; several activities
            // from one whitelisted package each add an entry.
            if (ri.activityInfo != null && whitelist.contains(ri.activityInfo.packageName)) {
                HashMap<String, String> info = new HashMap<String, String>();
                info.put("packageName", ri.activityInfo.packageName);
                info.put("className", ri.activityInfo.name);
                info.put("simpleName", String.valueOf(ri.activityInfo.loadLabel(pm)));
                metaInfo.add(info);
            }
        }
        Intent finalShareIntent;
        // With no match, the chooser wraps a copy aimed at a class name in this app's own package
        // instead of any found activity.
        if (metaInfo.isEmpty()) {
            // We have nothing to show?!
            Intent emptyIntent = (Intent) shareIntent.clone();
            emptyIntent.setPackage("com.torrira.melon");
            emptyIntent.setClassName("com.torrira.melon", "NonExistingActivity");
            finalShareIntent = Intent.createChooser(emptyIntent, shareTitle);
        } else {
            // Labels come from String.valueOf, so the comparator never receives a null label.
            Collections.sort(metaInfo, new Comparator<HashMap<String, String>>() {
                @Override
                public int compare(HashMap<String, String> map, HashMap<String, String> map2) {
                    return map.get("simpleName").compareTo(map2.get("simpleName"));
                }
            });

            // Take the top-most, e.g. "last" to be executed (reverse order)
            List<Intent> targetedIntents = new ArrayList<>();
            for (HashMap<String, String> mi : metaInfo) {
                Intent targetedShareIntent = (Intent) shareIntent.clone();
                targetedShareIntent.setPackage(mi.get("packageName"));
                targetedShareIntent.setClassName(mi.get("packageName"), mi.get("className"));
                targetedIntents.add(targetedShareIntent);
            }
            // The chooser needs one main intent, so the last sorted entry is removed for that
            // role; the list is non-empty here, so remove never fails.
            finalShareIntent = Intent.createChooser(targetedIntents.remove(targetedIntents.size() - 1), shareTitle);
            Parcelable[] targetedIntentsParcelable = targetedIntents.toArray(new Parcelable[targetedIntents.size()]);
            finalShareIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedIntentsParcelable);
        }
        return finalShareIntent;
    }

    /**
     * Returns true when at least one activity that handles a plain-text send belongs to a
     * whitelisted package.
     */
    public boolean checkShare(PackageManager pm, List<String> whitelist) {
        boolean found = false;

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);
        int numFound = 0;
        for (ResolveInfo ri : resInfo) {
            ActivityInfo activityInfo = ri.activityInfo;
            // Matching is on package name only, so any activity from a listed package counts once
            // per matching activity.
            if (whitelist.contains(activityInfo.packageName))
                numFound++;
        }

        if (numFound > 0)
            found = true;
        return found;
    }

    @Override
    public void onTaskCompleted(Object response, int taskId) {
        switch (taskId) {
            case SHORTENING_URL_TASK:
                // A null or unexpected reply leaves the dialog open with nothing shared, so the
                // user can press Post again.
                if (response != null && response instanceof BitlyAndroid.BitlyReply) {
                    Timber.i("onTaskCompleted");
                    BitlyAndroid.BitlyReply reply = (BitlyAndroid.BitlyReply) response;

                    if (chooseShare == SHARE_TWITTER) {
                        // A reply counts as success only with error code 0 and status "OK" in any
                        // case; anything else falls back to the Twitter fragment without a short
                        // URL.
                        if (reply.errorCode == 0 && reply.statusCode.equalsIgnoreCase("OK")) {
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            MelonPostTwitterFragment.newInstance(songTitle, artistName, reply.result.shortUrl).show(fm, "twitterDialog");
                        } else {
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            MelonPostTwitterFragment.newInstance(songTitle, artistName).show(fm, "twitterDialog");
                        }
                        // The dialog is closed on both Twitter branches once the post fragment is
                        // shown.
                        dismiss();
                    } else if (chooseShare == SHARE_OTHER) {
                        if (reply.errorCode == 0 && reply.statusCode.equalsIgnoreCase("OK")) {
                            shareOther(reply.result.shortUrl);
                        } else {
                            // On failure the "other" share uses a fixed short link, and shareOther
                            // dismisses the dialog either way.
                            shareOther("http://bit.ly/MelOnWeb");
                        }
                    } else if (chooseShare == SHARE_FACEBOOK) {
                        // On failure, null makes shareFacebook use the full song link; dismissal
                        // is left to shareCallback.
                        if (reply.errorCode == 0 && reply.statusCode.equalsIgnoreCase("OK")) {
                            shareFacebook(reply.result.shortUrl);
                        } else {
                            shareFacebook(null);
                        }
                    }
                }
                break;
        }
    }
}
