/*
 * Builds and queues the app's HTTP calls to the MAPI web service, plus one call to a separate
 * maintenance endpoint. Most public methods follow the same path: start from ROOT_URL_MAPI, append
 * fixed path segments, let getAuthMapi append the client credentials and a direction flag (and,
 * for the CU type, the signed-in user's credentials), add the endpoint's own query parameters,
 * then wrap the URI in a GsonRequest typed to the expected result class. Each request goes to
 * RequestManager's queue, tagged when reqTag is non-empty. No method returns data; results and
 * failures arrive only through the Volley listener and error listener the caller passes in. The
 * instance is a lazily created singleton, and nearly every request reuses one lazily built Accept
 * header map.
 */
package com.torrira.melon.network;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.torrira.melon.TorriRaApp;
import com.torrira.melon.network.request.AddMyPlaylistRequest;
import com.torrira.melon.network.request.AlbumArtistRequest;
import com.torrira.melon.network.request.AlbumGenreRequest;
import com.torrira.melon.network.request.ChartRequest;
import com.torrira.melon.network.request.DownloadHistoryRequest;
import com.torrira.melon.network.request.MyPlaylistsRequest;
import com.torrira.melon.network.request.NewAlbumRequest;
import com.torrira.melon.network.request.PurchaseRequest;
import com.torrira.melon.network.request.SearchRequest;
import com.torrira.melon.network.request.SharedPlaylistsRequest;
import com.torrira.melon.network.request.SongByMyPlaylistRequest;
import com.torrira.melon.network.request.SongBySharedPlaylistRequest;
import com.torrira.melon.network.request.UpdateMyPlaylistRequest;
import com.torrira.melon.network.result.Album;
import com.torrira.melon.network.result.AlbumBrief;
import com.torrira.melon.network.result.Artist;
import com.torrira.melon.network.result.ArtistBrief;
import com.torrira.melon.network.result.CheckUpdateModel;
import com.torrira.melon.network.result.CodapayRequest;
import com.torrira.melon.network.result.DataList;
import com.torrira.melon.network.result.DataLists;
import com.torrira.melon.network.result.DownloadHistoryAlbumBrief;
import com.torrira.melon.network.result.DownloadHistorySongBrief;
import com.torrira.melon.network.result.ForgetPwd;
import com.torrira.melon.network.result.Genre;
import com.torrira.melon.network.result.HallOfFameBrief;
import com.torrira.melon.network.result.MAPIClient;
import com.torrira.melon.network.result.Maintenance;
import com.torrira.melon.network.result.Message;
import com.torrira.melon.network.result.PagingListAlbumArtist;
import com.torrira.melon.network.result.PagingListAlbumGenre;
import com.torrira.melon.network.result.PagingListArtist;
import com.torrira.melon.network.result.PagingListChart;
import com.torrira.melon.network.result.PagingListDownloadHistory;
import com.torrira.melon.network.result.PagingListNewAlbum;
import com.torrira.melon.network.result.PagingListPlaylist;
import com.torrira.melon.network.result.PagingListSong;
import com.torrira.melon.network.result.Period;
import com.torrira.melon.network.result.Playlist;
import com.torrira.melon.network.result.ProductPurchase;
import com.torrira.melon.network.result.Purchase;
import com.torrira.melon.network.result.Service;
import com.torrira.melon.network.result.Song;
import com.torrira.melon.network.result.SongLyric;
import com.torrira.melon.network.result.Success;
import com.torrira.melon.network.result.User;
import com.torrira.melon.util.AccountManagerHelper;
import com.torrira.melon.util.Utils;

import java.util.HashMap;
import java.util.Map;

import okio.ByteString;

import timber.log.Timber;

/**
 * Apart from the cached header map and the account helper, it holds no per-request state. Each
 * request method starts a fresh Uri.Builder from ROOT_URL_MAPI, so calls never share partially
 * built URIs.
 */
public class MelonRequestManager {

    /**
     * Asks the server for a JSON body, which is what every GsonRequest built here parses into its
     * result class.
     */
    public static final String KEY_HEADER_ACCEPT = "Accept";
    public static final String VAL_HEADER_ACCEPT = "application/json";

    /**
     * Query key for the direction flag that getAuthMapi appends: set to MELON_AUTH_RC for
     * client-only calls and to MELON_AUTH_RU for client-plus-user calls.
     */
    public static final String MELON_AUTH_DIR = "_DIR";
    public static final String MELON_AUTH_STAT = "stat";
    public static final String MELON_AUTH_RC = "c";
    public static final String MELON_AUTH_RU = "cu";
    /**
     * Carries the stored password value for Facebook, Google and IndiHome accounts, in place of
     * MELON_AUTH_USERPASS, which only Melon accounts use.
     */
    public static final String MELON_AUTH_AUTHID = "_AUTHID";
    public static final String MELON_AUTH_USERNAME = "_UNAME";
    public static final String MELON_AUTH_USERPASS = "_UPASS";
    /**
     * getAuthMapi sends these two keys with MAPI_CNAME and MAPI_CPASS on every call, whichever
     * client type is asked for.
     */
    public static final String MELON_AUTH_CLIENTNAME = "_CNAME";
    public static final String MELON_AUTH_CLIENTPASS = "_CPASS";

    public static final String MELON_USAGE_LIST_DIR = "dir";
    public static final String MELON_USAGE_LIST_LIMIT = "limit";
    public static final String MELON_USAGE_LIST_OFFSET = "offset";

    /**
     * Root of every MAPI URL except the maintenance call. It is read once at class initialisation;
     * the JVM system property melon.mapi.url replaces the built-in default when set.
     */
    public static final String ROOT_URL_MAPI = System.getProperty("melon.mapi.url", "http://203.0.113.10:8000/mapi");
    /**
     * Only getMaintenance starts from this root, and it adds no client or user credentials to it.
     */
    private static final String ROOT_URL_MAINTENANCE = "http://maintenance.example/torrira/api/maintenance.php";
    /**
     * authClient sends this pair as clientName and password, and getAuthMapi sends it as _CNAME
     * and _CPASS, so changing either affects every authenticated request.
     */
    private static final String MAPI_CNAME = "YOUR_CLIENT_NAME";
    private static final String MAPI_CPASS = "YOUR_CLIENT_PASSWORD";

    /**
     * Set on the first getInstance call. Nothing in this class resets it, so later calls get the
     * same object back.
     */
    private static MelonRequestManager mInstance;
    /**
     * Created on first use by getHeader. The same map instance is then handed to every GsonRequest
     * built with getHeader(), so an entry added here would reach all later requests.
     */
    private Map<String, String> mHeader = null;
    /**
     * Source of the stored account, its password and its user data. getAuthMapi reads it for CU
     * calls; the v2 searches and acrStatisticRecord read it to decide whether to send a userId.
     */
    private AccountManagerHelper mAccountManagerHelper;

    /**
     * Context of the application or the service
     */
    private Context context = null;

    /**
     * Being public, this allows instances outside the singleton. Each instance keeps its own
     * header map but reads the same AccountManagerHelper singleton, so account-derived parameters
     * are identical across instances.
     */
    public MelonRequestManager(Context context) {
        this.context = context;
        mAccountManagerHelper = AccountManagerHelper.getInstance();
    }

    /**
     * Lazy singleton. The Context from the first call is stored, and the argument of every later
     * call is ignored, even if it is a different Context.
     */
    public static MelonRequestManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MelonRequestManager(context);
        }
        return mInstance;
    }

    /**
     * Returns the live shared map rather than a copy. On the first call it creates the map with
     * only Accept set to application/json.
     */
    private Map<String, String> getHeader() {
        if (mHeader == null) {
            mHeader = new HashMap<>();
            mHeader.put(KEY_HEADER_ACCEPT, VAL_HEADER_ACCEPT);
        }
        return mHeader;
    }

    /**
     * Appends authentication query parameters to the given builder in place and returns that same
     * builder, so callers can keep chaining endpoint parameters, which therefore follow the auth
     * keys in the query string. Client name and password are added for every type, then _DIR. For
     * C the flag is c and nothing more is added. For CU the flag is cu, followed by the user's
     * name and either _UPASS or _AUTHID, chosen below. A null clientType makes the switch throw.
     */
    public Uri.Builder getAuthMapi (Uri.Builder uriRequest, TorriRaApp.ClientType clientType) {

        // Added before the switch, so a clientType matched by neither case still carries the
        // client credentials, just without a _DIR flag.
        uriRequest.appendQueryParameter(MELON_AUTH_CLIENTNAME, MAPI_CNAME);
        uriRequest.appendQueryParameter(MELON_AUTH_CLIENTPASS, MAPI_CPASS);

        switch (clientType) {
            case CU:
                // Values stored in the account manager take priority over the in-memory user bean;
                // the bean is read only when getAccount returns null.
                uriRequest.appendQueryParameter(MELON_AUTH_DIR, MELON_AUTH_RU);
                Account accountUser = mAccountManagerHelper.getAccount();
                if (accountUser != null) {
                    Timber.d("accountUser != null");
                    // The account type decides which key carries the stored password. If this user
                    // data were missing, equalsIgnoreCase below would throw on null, so a stored
                    // account is expected to have it set.
                    String accountType = mAccountManagerHelper.getUserData("user_data.account_type");
                    String userEmail = accountUser.name;
                    String userPassword = mAccountManagerHelper.getPassword();
                    Timber.d("Account type : %s", accountType);
                    Timber.d("User email : %s", userEmail);
                    if (accountType.equalsIgnoreCase("account.melon")) {
                        uriRequest.appendQueryParameter(MELON_AUTH_USERNAME, userEmail)
                                .appendQueryParameter(MELON_AUTH_USERPASS, userPassword);
                    } else if (accountType.equalsIgnoreCase("account.facebook") || accountType.equalsIgnoreCase("account.google") || accountType.equalsIgnoreCase("account.indihome")) {
                        // Facebook, Google and IndiHome accounts send the same stored value under
                        // _AUTHID instead of _UPASS. Any other account type adds neither key, so
                        // the request carries only _CNAME, _CPASS and _DIR=cu.
                        uriRequest.appendQueryParameter(MELON_AUTH_USERNAME, userEmail)
                                .appendQueryParameter(MELON_AUTH_AUTHID, userPassword);
                    }
                } else {
                    // Fallback when no account is stored. The user bean supplies the email and
                    // password with the same Melon-versus-social split. A bean matching no flag
                    // adds no user keys, leaving the cu flag without an identity.
                    if (TorriRaApp.getUserBean().isUsrMelon()) {
                        uriRequest.appendQueryParameter(MELON_AUTH_USERNAME, TorriRaApp.getUserBean().getUsrEmail())
                                .appendQueryParameter(MELON_AUTH_USERPASS,TorriRaApp.getUserBean().getUsrPassword());
                    } else if (TorriRaApp.getUserBean().isUsrFacebook() || TorriRaApp.getUserBean().isUsrGoogle() || TorriRaApp.getUserBean().isUsrIndiHome()) {
                        uriRequest.appendQueryParameter(MELON_AUTH_USERNAME, TorriRaApp.getUserBean().getUsrEmail())
                                .appendQueryParameter(MELON_AUTH_AUTHID, TorriRaApp.getUserBean().getUsrPassword());
                    }
                }
                break;

            case C:
                // Client-only calls send the c flag and no user identity, whether or not an
                // account is stored.
                uriRequest.appendQueryParameter(MELON_AUTH_DIR, MELON_AUTH_RC);
                break;
        }

        return uriRequest;
    }

    /**
     * POSTs the client name and password as plain clientName and password parameters to
     * authentication/client. It builds its query without getAuthMapi, so no underscore keys or
     * _DIR flag are sent. The parsed MAPIClient goes to listener, and any failure goes to
     * errorListener.
     */
    public void authClient(Response.Listener<MAPIClient> listener, Response.ErrorListener errorListener, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("authentication")
                .appendPath("client")
                .appendQueryParameter("clientName", MAPI_CNAME)
                .appendQueryParameter("password", MAPI_CPASS);

        // build() freezes the builder into an immutable Uri, and toString() gives the encoded form
        // that Volley requests take.
        String uri = uriBuilder.build().toString();
        Timber.d("authClient Uri : %s", uri);

        // The null fourth argument means no form-parameter map. Every value the server needs is
        // already encoded in the query string, and getHeader() attaches the shared Accept map.
        GsonRequest<MAPIClient> request = new GsonRequest<>(Request.Method.POST, uri, MAPIClient.class, null, getHeader(), listener, errorListener);

        // A non-empty reqTag is passed to RequestManager with the request; a null or empty tag
        // uses the untagged overload. Every queuing block in this class follows this rule.
        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * Logs a user in with email and password. It uses C-type auth, so the user's credentials
     * travel only as userEmail and password, never as _UNAME or _UPASS. The response is parsed
     * into User, and listener receives it.
     */
    public void authUser(Response.Listener<User> listener, Response.ErrorListener errorListener, String userEmail, String userPassword, boolean isEncodePass, String reqTag) {

        // Example for the password parameter below: with isEncodePass false, abc becomes YWJj, the
        // Base64 of its bytes in the platform default charset. With isEncodePass true the caller's
        // string is appended unchanged. A null password with isEncodePass false throws on
        // getBytes.
        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("authentication")
                .appendPath("user");

        // the password is sent base64 encoded unless the caller already encoded it
        uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                .appendQueryParameter("userEmail", userEmail)
                .appendQueryParameter("password", isEncodePass ? userPassword : ByteString.of(userPassword.getBytes()).base64());

        String uri = uriBuilder.build().toString();
        Timber.d("authUser Uri : %s", uri);

        GsonRequest<User> request = new GsonRequest<>(Request.Method.POST, uri, User.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * POSTs a Facebook validationId to authentication/user/facebook/m with C-type auth and parses
     * the reply into User. The email is optional: a null or empty email leaves the key out
     * entirely rather than sending an empty value.
     */
    public void authUserUsingFacebook(Response.Listener<User> listener, Response.ErrorListener errorListener, String validationId, String email, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("authentication")
                .appendPath("user")
                .appendPath("facebook")
                .appendPath("m");

        // Both branches run getAuthMapi first, so the auth keys always come before validationId
        // and the optional email in the query string.
        if (!TextUtils.isEmpty(email)) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("validationId", validationId)
                    .appendQueryParameter("email", email);
        } else {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("validationId", validationId);
        }

        String uri = uriBuilder.build().toString();
        Timber.d("authUserUsingFacebook Uri : %s", uri);

        GsonRequest<User> request = new GsonRequest<>(Request.Method.POST, uri, User.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * Same structure as authUserUsingFacebook under the google path segment: validationId always,
     * email only when non-empty, C-type auth, result parsed into User.
     */
    public void authUserUsingGoogle(Response.Listener<User> listener, Response.ErrorListener errorListener, String validationId, String email, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("authentication")
                .appendPath("user")
                .appendPath("google")
                .appendPath("m");

        if (!TextUtils.isEmpty(email)) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("validationId", validationId)
                    .appendQueryParameter("email", email);
        } else {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("validationId", validationId);
        }

        String uri = uriBuilder.build().toString();
        Timber.d("authUserUsingGoogle Uri : %s", uri);

        GsonRequest<User> request = new GsonRequest<>(Request.Method.POST, uri, User.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * POSTs the IndiHome id as indihomeId to authentication/user/indihome with C-type auth. Unlike
     * the Facebook and Google variants there is no optional email and no /m segment.
     */
    public void authUserUsingIndiHome(Response.Listener<User> listener, Response.ErrorListener errorListener, String indihomeId, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("authentication")
                .appendPath("user")
                .appendPath("indihome");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C).appendQueryParameter("indihomeId", indihomeId).build().toString();
        Timber.d("authUserUsingIndiHome Uri : %s", uri);

        GsonRequest<User> request = new GsonRequest<>(Request.Method.POST, uri, User.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * GETs one page of an artist's albums from albums/by/artist. offset, limit, dir and artistId
     * come from AlbumArtistRequest and are appended in that order after the C auth keys; numbers
     * become decimal strings through String.valueOf. The body is parsed into
     * PagingListAlbumArtist.
     */
    public void getAlbumByArtistID(Response.Listener<PagingListAlbumArtist> listener, Response.ErrorListener errorListener, AlbumArtistRequest albumArtistRequest, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("albums")
                .appendPath("by")
                .appendPath("artist");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                .appendQueryParameter("offset", String.valueOf(albumArtistRequest.getOffset()))
                .appendQueryParameter("limit", String.valueOf(albumArtistRequest.getLimit()))
                .appendQueryParameter("dir", albumArtistRequest.getDir())
                .appendQueryParameter("artistId", String.valueOf(albumArtistRequest.getArtistId())).build().toString();
        Timber.d("getAlbumByArtistID Uri : %s", uri);

        GsonRequest<PagingListAlbumArtist> request = new GsonRequest<>(Request.Method.GET, uri, PagingListAlbumArtist.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * Builds exactly the same URI as getAlbumByArtistID; only the result type differs, with the
     * body parsed into DataLists.
     */
    public void getAlbumByArtistID2(Response.Listener<DataLists> listener, Response.ErrorListener errorListener, AlbumArtistRequest albumArtistRequest, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("albums")
                .appendPath("by")
                .appendPath("artist");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                .appendQueryParameter("offset", String.valueOf(albumArtistRequest.getOffset()))
                .appendQueryParameter("limit", String.valueOf(albumArtistRequest.getLimit()))
                .appendQueryParameter("dir", albumArtistRequest.getDir())
                .appendQueryParameter("artistId", String.valueOf(albumArtistRequest.getArtistId())).build().toString();
        Timber.d("getAlbumByArtistID2 Uri : %s", uri);

        GsonRequest<DataLists> request = new GsonRequest<>(Request.Method.GET, uri, DataLists.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Pages the albums of one genre from albums/by/genre. offset, limit, dir and genreId come from
     * AlbumGenreRequest. Example: offset 0, limit 20, dir desc, genre 3 append
     * offset=0&limit=20&dir=desc&genreId=3 after the auth keys.
     */
    public void getAlbumByGenreID(Response.Listener<PagingListAlbumGenre> listener, Response.ErrorListener errorListener, AlbumGenreRequest albumGenreRequest, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("albums")
                .appendPath("by")
                .appendPath("genre");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                .appendQueryParameter("offset", String.valueOf(albumGenreRequest.getOffset()))
                .appendQueryParameter("limit", String.valueOf(albumGenreRequest.getLimit()))
                .appendQueryParameter("dir", albumGenreRequest.getDir())
                .appendQueryParameter("genreId", String.valueOf(albumGenreRequest.getGenreId())).build().toString();
        Timber.d("getAlbumByGenreId Uri : %s", uri);

        GsonRequest<PagingListAlbumGenre> request = new GsonRequest<>(Request.Method.GET, uri, PagingListAlbumGenre.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * Pages newly released albums from albums/new with C-type auth and parses them into
     * PagingListNewAlbum.
     */
    public void getNewAlbum(Response.Listener<PagingListNewAlbum> listener, Response.ErrorListener errorListener, NewAlbumRequest newAlbumRequest, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("albums")
                .appendPath("new");

        // A genreId of -1 means no genre filter, so the genreId key is left out. Example: genreId
        // 4 sends offset, limit, dir and genreId=4; genreId -1 sends only offset, limit and dir.
        if (newAlbumRequest.getGenreId() != -1) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(newAlbumRequest.getOffset()))
                    .appendQueryParameter("limit", String.valueOf(newAlbumRequest.getLimit()))
                    .appendQueryParameter("dir", newAlbumRequest.getDir())
                    .appendQueryParameter("genreId", String.valueOf(newAlbumRequest.getGenreId()));
        } else {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(newAlbumRequest.getOffset()))
                    .appendQueryParameter("limit", String.valueOf(newAlbumRequest.getLimit()))
                    .appendQueryParameter("dir", newAlbumRequest.getDir());
        }

        String uri = uriBuilder.build().toString();
        Timber.d("getNewAlbum Uri : %s", uri);

        GsonRequest<PagingListNewAlbum> request = new GsonRequest<>(Request.Method.GET, uri, PagingListNewAlbum.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * Same branching as getNewAlbum, including -1 meaning no genre filter, but against albums/new2
     * and parsed into DataLists.
     */
    public void getNewAlbum2(Response.Listener<DataLists> listener, Response.ErrorListener errorListener, NewAlbumRequest newAlbumRequest, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("albums")
                .appendPath("new2");

        if (newAlbumRequest.getGenreId() != -1) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(newAlbumRequest.getOffset()))
                    .appendQueryParameter("limit", String.valueOf(newAlbumRequest.getLimit()))
                    .appendQueryParameter("dir", newAlbumRequest.getDir())
                    .appendQueryParameter("genreId", String.valueOf(newAlbumRequest.getGenreId()));
        } else {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(newAlbumRequest.getOffset()))
                    .appendQueryParameter("limit", String.valueOf(newAlbumRequest.getLimit()))
                    .appendQueryParameter("dir", newAlbumRequest.getDir());
        }

        String uri = uriBuilder.build().toString();
        Timber.d("getNewAlbum2 Uri: %s", uri);

        GsonRequest<DataLists> request = new GsonRequest<>(Request.Method.GET, uri, DataLists.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * GETs albums/melon/pick with only the C-type auth keys. The body is a JSON array, parsed into
     * AlbumBrief[].
     */
    public void getAlbumMelonPick(Response.Listener<AlbumBrief[]> listener, Response.ErrorListener errorListener, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("albums")
                .appendPath("melon")
                .appendPath("pick");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C).build().toString();
        Timber.d("getAlbumMelonPick Uri: %s", uri);

        GsonRequest<AlbumBrief[]> request = new GsonRequest<>(Request.Method.GET, uri, AlbumBrief[].class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * GETs albums/comingsoon with the caller's limit after the auth keys and parses
     * PagingListAlbumGenre. intValue() is called on limit before the URI is finished, so a null
     * limit throws.
     */
    public void getComingSoonAlbum(Response.Listener<PagingListAlbumGenre> listener, Response.ErrorListener errorListener, Integer limit, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("albums")
                .appendPath("comingsoon");

        if (!TextUtils.isEmpty(String.valueOf(limit.intValue()))) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("limit", String.valueOf(limit.intValue()));
        } else {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C);
        }

        String uri = uriBuilder.build().toString();
        Timber.d("getComingSoonAlbum Uri: %s", uri);

        GsonRequest<PagingListAlbumGenre> request = new GsonRequest<>(Request.Method.GET, uri, PagingListAlbumGenre.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * GETs albums/hot and parses AlbumBrief[]. Both Integers are unboxed while testing the
     * branches, so neither may be null. Example: limit 6 and genreId 2 become the strings 6 and 2,
     * both non-empty, so the first branch appends limit=6&genreId=2.
     */
    public void getHotAlbum(Response.Listener<AlbumBrief[]> listener, Response.ErrorListener errorListener, Integer limit, Integer genreId, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("albums")
                .appendPath("hot");

        if (!TextUtils.isEmpty(String.valueOf(limit.intValue())) && !TextUtils.isEmpty(String.valueOf(genreId.intValue()))){
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("limit", String.valueOf(limit.intValue()))
                    .appendQueryParameter("genreId", String.valueOf(genreId.intValue()));
        } else if (TextUtils.isEmpty(String.valueOf(limit.intValue())) && !TextUtils.isEmpty(String.valueOf(genreId.intValue()))){
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("genreId", String.valueOf(genreId.intValue()));
        } else if (!TextUtils.isEmpty(String.valueOf(limit.intValue())) && TextUtils.isEmpty(String.valueOf(genreId.intValue()))) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("limit", String.valueOf(limit.intValue()));
        } else {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C);
        }

        String uri = uriBuilder.build().toString();
        Timber.d("getHotAlbum Uri: %s", uri);

        GsonRequest<AlbumBrief[]> request = new GsonRequest<>(Request.Method.GET, uri, AlbumBrief[].class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * GETs albums/{albumId} with C-type auth and parses one Album. The id becomes a path segment,
     * so 123 gives albums/123. A null albumId throws on intValue() before the URI is built.
     */
    public void getDetailAlbum(Response.Listener<Album> listener, Response.ErrorListener errorListener, Integer albumId, String reqTag) {

        Uri.Builder uriBuilder = null;

        if (!TextUtils.isEmpty(String.valueOf(albumId))) {
            uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                    .appendPath("albums")
                    .appendPath(String.valueOf(albumId.intValue()));

            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C);
        }

        String uri = uriBuilder.build().toString();
        Timber.d("getDetailAlbum Uri: %s", uri);

        GsonRequest<Album> request = new GsonRequest<>(Request.Method.GET, uri, Album.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * PUTs a rating to albums/{albumId}. CU-type auth identifies the caller, and userId and
     * evaluation follow as query parameters; the updated Album is parsed from the reply. All three
     * Integers are unboxed, so none may be null. Example: album 9, user 4, evaluation 5 gives
     * albums/9 with userId=4&evaluation=5 after the auth keys.
     */
    public void updateEvaluateAlbum(Response.Listener<Album> listener, Response.ErrorListener errorListener, Integer albumId, Integer userId, Integer evaluation, String reqTag) {

        Uri.Builder uriBuilder = null;

        if (!TextUtils.isEmpty(String.valueOf(albumId.intValue())) && !TextUtils.isEmpty(String.valueOf(userId.intValue())) && !TextUtils.isEmpty(String.valueOf(evaluation.intValue()))) {
            uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                    .appendPath("albums")
                    .appendPath(String.valueOf(albumId.intValue()));

            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.CU)
                    .appendQueryParameter("userId", String.valueOf(userId.intValue()))
                    .appendQueryParameter("evaluation", String.valueOf(evaluation.intValue()));
        }

        String uri = uriBuilder.build().toString();
        Timber.d("updateEvaluateAlbum Uri: %s", uri);

        // PUT carries the rating entirely in the query string; no form map or body is supplied.
        GsonRequest<Album> request = new GsonRequest<>(Request.Method.PUT, uri, Album.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * GETs artists/{artistId} with C-type auth and parses one Artist. The id becomes a path
     * segment, so 77 gives artists/77, and a null id throws on intValue().
     */
    public void getDetailArtist(Response.Listener<Artist> listener, Response.ErrorListener errorListener, Integer artistId, String reqTag) {
        Uri.Builder uriBuilder = null;

        if (!TextUtils.isEmpty(String.valueOf(artistId))) {
            uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                    .appendPath("artists")
                    .appendPath(String.valueOf(artistId.intValue()));

            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C);
        }

        String uri = uriBuilder.build().toString();
        Timber.d("getDetailArtist Uri: %s", uri);

        GsonRequest<Artist> request = new GsonRequest<>(Request.Method.GET, uri, Artist.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * GETs artists/hot with the caller's limit and parses a JSON array into ArtistBrief[]. limit
     * is unboxed first and must be non-null.
     */
    public void getHotArtist(Response.Listener<ArtistBrief[]> listener, Response.ErrorListener errorListener, Integer limit, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("artists")
                .appendPath("hot");

        if (!TextUtils.isEmpty(String.valueOf(limit.intValue()))) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("limit", String.valueOf(limit.intValue()));
        } else {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("limit", String.valueOf(6));
        }

        String uri = uriBuilder.build().toString();
        Timber.d("getHotArtist Uri: %s", uri);

        GsonRequest<ArtistBrief[]> request = new GsonRequest<>(Request.Method.GET, uri, ArtistBrief[].class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * GETs artists/group with groupArtistId as a query parameter after the C auth keys, and parses
     * an ArtistBrief[] array. groupArtistId is unboxed in the test and must be non-null.
     */
    public void getArtistGroup(Response.Listener<ArtistBrief[]> listener, Response.ErrorListener errorListener, Integer groupArtistId, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("artists")
                .appendPath("group");

        if (!TextUtils.isEmpty(String.valueOf(groupArtistId.intValue()))) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("groupArtistId", String.valueOf(groupArtistId.intValue()));
        }

        String uri = uriBuilder.build().toString();
        Timber.d("getArtistGroup Uri: %s", uri);

        GsonRequest<ArtistBrief[]> request = new GsonRequest<>(Request.Method.GET, uri, ArtistBrief[].class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * GETs chart/daily with C-type auth, paged by offset and limit, parsed into PagingListChart.
     * Both Integers are unboxed while choosing a branch, so a null in either throws. Example:
     * offset 0 and limit 50 become the strings 0 and 50, neither empty, so the first branch
     * appends offset=0&limit=50.
     */
    public void getChartDaily(Response.Listener<PagingListChart> listener, Response.ErrorListener errorListener, Integer offset, Integer limit, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("chart")
                .appendPath("daily");

        if (!TextUtils.isEmpty(String.valueOf(offset.intValue())) && !TextUtils.isEmpty(String.valueOf(limit.intValue()))) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(offset.intValue()))
                    .appendQueryParameter("limit", String.valueOf(limit.intValue()));
        } else if (TextUtils.isEmpty(String.valueOf(offset.intValue())) && !TextUtils.isEmpty(String.valueOf(limit.intValue()))) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(0))
                    .appendQueryParameter("limit", String.valueOf(limit.intValue()));
        } else if (!TextUtils.isEmpty(String.valueOf(offset.intValue())) && TextUtils.isEmpty(String.valueOf(limit.intValue()))) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(offset.intValue()));
        } else {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C);
        }

        String uri = uriBuilder.build().toString();
        Timber.d("getChartDaily Uri: %s", uri);

        GsonRequest<PagingListChart> request = new GsonRequest<>(Request.Method.GET, uri, PagingListChart.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * Same URI rules as getChartDaily; the body is parsed into DataLists instead of
     * PagingListChart.
     */
    public void getChartDaily2(Response.Listener<DataLists> listener, Response.ErrorListener errorListener, Integer offset, Integer limit, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("chart")
                .appendPath("daily");

        if (!TextUtils.isEmpty(String.valueOf(offset.intValue())) && !TextUtils.isEmpty(String.valueOf(limit.intValue()))) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(offset.intValue()))
                    .appendQueryParameter("limit", String.valueOf(limit.intValue()));
        } else if (TextUtils.isEmpty(String.valueOf(offset.intValue())) && !TextUtils.isEmpty(String.valueOf(limit.intValue()))) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(0))
                    .appendQueryParameter("limit", String.valueOf(limit.intValue()));
        } else if (!TextUtils.isEmpty(String.valueOf(offset.intValue())) && TextUtils.isEmpty(String.valueOf(limit.intValue()))) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(offset.intValue()));
        } else {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C);
        }

        String uri = uriBuilder.build().toString();
        Timber.d("getChartDaily2 Uri: %s", uri);

        GsonRequest<DataLists> request = new GsonRequest<>(Request.Method.GET, uri, DataLists.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * GETs chart/weekly with no extra parameters and parses a JSON array of Period. getChartWeekly
     * appends a start date under this same chart/weekly path.
     */
    public void getChartWeeklyPeriod(Response.Listener<Period[]> listener, Response.ErrorListener errorListener, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("chart")
                .appendPath("weekly");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C).build().toString();
        Timber.d("getChartWeeklyPeriod Uri: %s", uri);

        GsonRequest<Period[]> request = new GsonRequest<>(Request.Method.GET, uri, Period[].class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * GETs one week's chart at chart/weekly/{startDate}. The start date is appended with
     * appendPath, which percent-encodes it, so a value containing a slash stays a single segment.
     * offset and limit from ChartRequest follow the C auth keys.
     */
    public void getChartWeekly(Response.Listener<PagingListChart> listener, Response.ErrorListener errorListener, ChartRequest chartRequest, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("chart")
                .appendPath("weekly")
                .appendPath(chartRequest.getStartDate());

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                .appendQueryParameter("offset", String.valueOf(chartRequest.getOffset()))
                .appendQueryParameter("limit", String.valueOf(chartRequest.getLimit())).build().toString();
        Timber.d("getChartWeekly Uri: %s", uri);

        GsonRequest<PagingListChart> request = new GsonRequest<>(Request.Method.GET, uri, PagingListChart.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * GETs chart/weekly/latest, paged by offset and limit, into PagingListChart. No start date is
     * needed. Both Integers are unboxed while branching and must be non-null; example offset 10,
     * limit 10 appends offset=10&limit=10.
     */
    public void getChartLatestWeekly(Response.Listener<PagingListChart> listener, Response.ErrorListener errorListener, Integer offset, Integer limit, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("chart")
                .appendPath("weekly")
                .appendPath("latest");

        if (!TextUtils.isEmpty(String.valueOf(offset.intValue())) && !TextUtils.isEmpty(String.valueOf(limit.intValue()))) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(offset.intValue()))
                    .appendQueryParameter("limit", String.valueOf(limit.intValue()));
        } else if (TextUtils.isEmpty(String.valueOf(offset.intValue())) && !TextUtils.isEmpty(String.valueOf(limit.intValue()))) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(0))
                    .appendQueryParameter("limit", String.valueOf(limit));
        } else if (!TextUtils.isEmpty(String.valueOf(offset.intValue())) && TextUtils.isEmpty(String.valueOf(limit.intValue()))) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(offset.intValue()));
        } else {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C);
        }

        String uri = uriBuilder.build().toString();
        Timber.d("getChartLatestWeekly Uri: %s", uri);

        GsonRequest<PagingListChart> request = new GsonRequest<>(Request.Method.GET, uri, PagingListChart.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * Same path and paging as getChartLatestWeekly, with the body parsed into DataLists.
     */
    public void getChartLatestWeekly2(Response.Listener<DataLists> listener, Response.ErrorListener errorListener, Integer offset, Integer limit, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("chart")
                .appendPath("weekly")
                .appendPath("latest");

        if (!TextUtils.isEmpty(String.valueOf(offset.intValue())) && !TextUtils.isEmpty(String.valueOf(limit.intValue()))) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(offset.intValue()))
                    .appendQueryParameter("limit", String.valueOf(limit.intValue()));
        } else if (TextUtils.isEmpty(String.valueOf(offset.intValue())) && !TextUtils.isEmpty(String.valueOf(limit.intValue()))) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(0))
                    .appendQueryParameter("limit", String.valueOf(limit));
        } else if (!TextUtils.isEmpty(String.valueOf(offset.intValue())) && TextUtils.isEmpty(String.valueOf(limit.intValue()))) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(offset.intValue()));
        } else {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C);
        }

        String uri = uriBuilder.build().toString();
        Timber.d("getChartLatestWeekly2 Uri: %s", uri);

        GsonRequest<DataLists> request = new GsonRequest<>(Request.Method.GET, uri, DataLists.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * Monthly counterpart of getChartWeeklyPeriod: GETs chart/monthly and parses the available
     * periods as Period[].
     */
    public void getChartMonthlyPeriod(Response.Listener<Period[]> listener, Response.ErrorListener errorListener, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("chart")
                .appendPath("monthly");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C).build().toString();
        Timber.d("getChartMonthlyPeriod Uri: %s", uri);

        GsonRequest<Period[]> request = new GsonRequest<>(Request.Method.GET, uri, Period[].class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * GETs chart/monthly/{startDate} with offset and limit from ChartRequest. Same shape as
     * getChartWeekly, including percent-encoding of the date segment, but on the monthly path.
     */
    public void getChartMonthly(Response.Listener<PagingListChart> listener, Response.ErrorListener errorListener, ChartRequest chartRequest, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("chart")
                .appendPath("monthly")
                .appendPath(chartRequest.getStartDate());

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                .appendQueryParameter("offset", String.valueOf(chartRequest.getOffset()))
                .appendQueryParameter("limit", String.valueOf(chartRequest.getLimit())).build().toString();
        Timber.d("getCharmonthly Uri: %s", uri);

        GsonRequest<PagingListChart> request = new GsonRequest<>(Request.Method.GET, uri, PagingListChart.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * GETs chart/monthly/latest, paged by offset and limit, into PagingListChart. The Integers are
     * unboxed while branching and must be non-null.
     */
    public void getChartLatestMonthly(Response.Listener<PagingListChart> listener, Response.ErrorListener errorListener, Integer offset, Integer limit, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("chart")
                .appendPath("monthly")
                .appendPath("latest");

        if (!TextUtils.isEmpty(String.valueOf(offset.intValue())) && !TextUtils.isEmpty(String.valueOf(limit.intValue()))) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(offset.intValue()))
                    .appendQueryParameter("limit", String.valueOf(limit.intValue()));
        } else if (TextUtils.isEmpty(String.valueOf(offset.intValue())) && !TextUtils.isEmpty(String.valueOf(limit.intValue()))) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(0))
                    .appendQueryParameter("limit", String.valueOf(limit.intValue()));
        } else if (!TextUtils.isEmpty(String.valueOf(offset.intValue())) && TextUtils.isEmpty(String.valueOf(limit.intValue()))) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(offset.intValue()));
        } else {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C);
        }

        String uri = uriBuilder.build().toString();
        Timber.d("getChartLatestMonthly Uri: %s", uri);

        GsonRequest<PagingListChart> request = new GsonRequest<>(Request.Method.GET, uri, PagingListChart.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * GETs the categories list with only the C auth keys and parses it as Genre[].
     */
    public void getCategory(Response.Listener<Genre[]> listener, Response.ErrorListener errorListener, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("categories");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C).build().toString();
        Timber.d("getCategory Uri: %s", uri);

        GsonRequest<Genre[]> request = new GsonRequest<>(Request.Method.GET, uri, Genre[].class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * Same categories URI as getCategory, parsed into a DataList array instead.
     */
    public void getCategory2(Response.Listener<DataList[]> listener, Response.ErrorListener errorListener, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("categories");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C).build().toString();
        Timber.d("getCategory2 Uri: %s", uri);

        GsonRequest<DataList[]> request = new GsonRequest<>(Request.Method.GET, uri, DataList[].class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * GETs categories/{categoryId}/genres and parses Genre[]. The id is a path segment, so
     * category 3 gives categories/3/genres; categoryId must be non-null because it is unboxed.
     */
    public void getGenreByCategoryID(Response.Listener<Genre[]> listener, Response.ErrorListener errorListener, Integer categoryId, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("categories")
                .appendPath(String.valueOf(categoryId.intValue()))
                .appendPath("genres");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C).build().toString();
        Timber.d("getGenreByCategoryID Uri: %s", uri);

        GsonRequest<Genre[]> request =  new GsonRequest<>(Request.Method.GET, uri, Genre[].class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * Same URI as getGenreByCategoryID, parsed into DataList[].
     */
    public void getGenreByCategoryID2(Response.Listener<DataList[]> listener, Response.ErrorListener errorListener, Integer categoryId, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("categories")
                .appendPath(String.valueOf(categoryId.intValue()))
                .appendPath("genres");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C).build().toString();
        Timber.d("getGenreByCategoryID2 Uri: %s", uri);

        GsonRequest<DataList[]> request =  new GsonRequest<>(Request.Method.GET, uri, DataList[].class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * GETs categories/all with only the C auth keys and parses Genre[].
     */
    public void getAllCategory(Response.Listener<Genre[]> listener, Response.ErrorListener errorListener, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("categories")
                .appendPath("all");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C).build().toString();
        Timber.d("getAllCategory Uri: %s", uri);

        GsonRequest<Genre[]> request = new GsonRequest<>(Request.Method.GET, uri, Genre[].class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * Creates a playlist by POSTing to {userId}/playlists with CU-type auth, so the path begins
     * with the numeric user id rather than a fixed word. Name, large and small image paths, and
     * description go into the query string, not a body. The outcome arrives as Success.
     */
    public void addMyPlaylist(Response.Listener<Success> listener, Response.ErrorListener errorListener, AddMyPlaylistRequest addMyPlaylistRequest, String reqTag) {
        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath(String.valueOf(addMyPlaylistRequest.getUserId()))
                .appendPath("playlists");

        uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.CU)
                .appendQueryParameter("playlistName", addMyPlaylistRequest.getPlaylistName())
                .appendQueryParameter("plLImgPath", addMyPlaylistRequest.getPlaylistLImagePath())
                .appendQueryParameter("plSImgPath", addMyPlaylistRequest.getPlaylistSImagePath())
                .appendQueryParameter("description", addMyPlaylistRequest.getDescription());

        // Each song id becomes its own repeated songId key, in list order. Example: ids [3, 7]
        // append songId=3&songId=7, and an empty list appends none. The list must be non-null, and
        // a null element throws on intValue().
        if (!addMyPlaylistRequest.getListAddSongId().isEmpty()) {
            for (int i = 0; i < addMyPlaylistRequest.getListAddSongId().size(); i++) {
                uriBuilder.appendQueryParameter("songId", String.valueOf(addMyPlaylistRequest.getListAddSongId().get(i).intValue()));
            }
        }

        String uri = uriBuilder.build().toString();
        Timber.d("addMyPlaylist Uri: %s", uri);

        GsonRequest<Success> request = new GsonRequest<>(Request.Method.POST, uri, Success.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * Sends a DELETE to {userId}/playlists with CU-type auth. The playlist is named by a
     * playlistId query parameter, not a path segment, so the path is the same one addMyPlaylist
     * POSTs to.
     */
    public void deleteMyPlaylist(Response.Listener<Success> listener, Response.ErrorListener errorListener, Integer userId, Integer playlistId, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath(String.valueOf(userId.intValue()))
                .appendPath("playlists");

        // Logged before getAuthMapi runs, so this line shows the bare path with no auth keys; the
        // later log shows the full URI.
        Timber.d("deleteMyPlaylist Uri: %s", uriBuilder);

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.CU)
                .appendQueryParameter("playlistId", String.valueOf(playlistId.intValue()))
                .build().toString();
        Timber.d("deleteMyPlaylist Uri: %s", uri);

        GsonRequest<Success> request = new GsonRequest<>(Request.Method.DELETE, uri, Success.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * PUTs to {userId}/playlists/{playlistId} with CU-type auth, but the removal details travel in
     * a parameter map given to GsonRequest rather than in the query string. Headers are null here,
     * so the shared Accept map is not attached. There is no reqTag, so the request is always
     * queued untagged.
     */
    public void removeSongPlaylist(Response.Listener<Success> listener, Response.ErrorListener errorListener, Integer userId, Integer playlistId, String songId) {
        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath(String.valueOf(userId.intValue()))
                .appendPath("playlists")
                .appendPath(String.valueOf(playlistId));
        Timber.d("removeSongPlaylist uriBuilder: %s", uriBuilder);

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.CU).build().toString();
        Timber.d("removeSongPlaylist Uri: %s", uri);

        // All three map values are strings. userId becomes its decimal text through concatenation,
        // e.g. 12 gives "12"; songId is stored exactly as the caller passed it; playlistId goes
        // through String.valueOf.
        Map<String, String> mParam = new HashMap<>();
        mParam.put("userId", "" + userId);
        mParam.put("removeSongId", songId);
        mParam.put("playlistId", String.valueOf(playlistId));

        GsonRequest<Success> request = new GsonRequest<>(Request.Method.PUT, uri, Success.class, mParam, null, listener, errorListener);
        RequestManager.getInstance().addToRequestQueue(request);
    }

    /**
     * GETs the user's playlists from {userId}/playlists with CU-type auth, parsed into
     * PagingListPlaylist. offset is always sent. limit is sent only when it is not 10, and
     * playlistType only when non-empty. Example: limit 20 with type X sends offset, limit=20 and
     * playlistType=X; limit 10 with an empty type sends offset alone.
     */
    public void getMyPlaylist(Response.Listener<PagingListPlaylist> listener, Response.ErrorListener errorListener, MyPlaylistsRequest myPlaylistsRequest, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath(String.valueOf(myPlaylistsRequest.getUserId()))
                .appendPath("playlists");

        if (myPlaylistsRequest.getLimit() != 10 && !TextUtils.isEmpty(myPlaylistsRequest.getPlaylistType())) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.CU)
                    .appendQueryParameter("offset", String.valueOf(myPlaylistsRequest.getOffset()))
                    .appendQueryParameter("limit", String.valueOf(myPlaylistsRequest.getLimit()))
                    .appendQueryParameter("playlistType", myPlaylistsRequest.getPlaylistType());
        } else if (myPlaylistsRequest.getLimit() == 10 && !TextUtils.isEmpty(myPlaylistsRequest.getPlaylistType())) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.CU)
                    .appendQueryParameter("offset", String.valueOf(myPlaylistsRequest.getOffset()))
                    .appendQueryParameter("playlistType", myPlaylistsRequest.getPlaylistType());
        } else if (myPlaylistsRequest.getLimit() != 10 && TextUtils.isEmpty(myPlaylistsRequest.getPlaylistType())) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.CU)
                    .appendQueryParameter("offset", String.valueOf(myPlaylistsRequest.getOffset()))
                    .appendQueryParameter("limit", String.valueOf(myPlaylistsRequest.getLimit()));
        } else {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.CU)
                    .appendQueryParameter("offset", String.valueOf(myPlaylistsRequest.getOffset()));
        }

        String uri = uriBuilder.build().toString();
        Timber.d("getMyPLaylist Uri: %s", uri);

        GsonRequest<PagingListPlaylist> request = new GsonRequest<>(Request.Method.GET, uri, PagingListPlaylist.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * Same four-way choice as getMyPlaylist, so a limit of exactly 10 is never sent; the body is
     * parsed into DataLists.
     */
    public void getMyPlaylist2(Response.Listener<DataLists> listener, Response.ErrorListener errorListener, MyPlaylistsRequest myPlaylistsRequest, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath(String.valueOf(myPlaylistsRequest.getUserId()))
                .appendPath("playlists");

        if (myPlaylistsRequest.getLimit() != 10 && !TextUtils.isEmpty(myPlaylistsRequest.getPlaylistType())) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.CU)
                    .appendQueryParameter("offset", String.valueOf(myPlaylistsRequest.getOffset()))
                    .appendQueryParameter("limit", String.valueOf(myPlaylistsRequest.getLimit()))
                    .appendQueryParameter("playlistType", myPlaylistsRequest.getPlaylistType());
        } else if (myPlaylistsRequest.getLimit() == 10 && !TextUtils.isEmpty(myPlaylistsRequest.getPlaylistType())) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.CU)
                    .appendQueryParameter("offset", String.valueOf(myPlaylistsRequest.getOffset()))
                    .appendQueryParameter("playlistType", myPlaylistsRequest.getPlaylistType());
        } else if (myPlaylistsRequest.getLimit() != 10 && TextUtils.isEmpty(myPlaylistsRequest.getPlaylistType())) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.CU)
                    .appendQueryParameter("offset", String.valueOf(myPlaylistsRequest.getOffset()))
                    .appendQueryParameter("limit", String.valueOf(myPlaylistsRequest.getLimit()));
        } else {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.CU)
                    .appendQueryParameter("offset", String.valueOf(myPlaylistsRequest.getOffset()));
        }

        String uri = uriBuilder.build().toString();
        Timber.d("getMyPlaylist2 Uri: %s", uri);

        GsonRequest<DataLists> request = new GsonRequest<>(Request.Method.GET, uri, DataLists.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * GETs {userId}/playlists/{playlistId} with CU-type auth and parses one Playlist. Both ids are
     * unboxed and must be non-null. Example: user 5, playlist 12 gives 5/playlists/12.
     */
    public void getDetailMyPlaylist(Response.Listener<Playlist> listener, Response.ErrorListener errorListener, Integer userId, Integer playlistId, String reqTag) {

        Uri.Builder uriBuilder = null;

        if (!TextUtils.isEmpty(String.valueOf(userId.intValue())) && !TextUtils.isEmpty(String.valueOf(playlistId.intValue()))) {
            uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                    .appendPath(String.valueOf(userId.intValue()))
                    .appendPath("playlists")
                    .appendPath(String.valueOf(playlistId.intValue()));

            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.CU);
        }

        String uri = uriBuilder.build().toString();
        Timber.d("getDetailMyPlaylist Uri: %s", uri);

        GsonRequest<Playlist> request = new GsonRequest<>(Request.Method.GET, uri, Playlist.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * Pages the songs of one of the user's own playlists from
     * {userId}/playlists/{playlistId}/song. offset and limit always follow the CU auth keys; the
     * body is parsed into PagingListSong.
     */
    public void getSongByMyPlaylistID(Response.Listener<PagingListSong> listener, Response.ErrorListener errorListener, SongByMyPlaylistRequest songByMyPlaylistRequest, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath(String.valueOf(songByMyPlaylistRequest.getUserId()))
                .appendPath("playlists")
                .appendPath(String.valueOf(songByMyPlaylistRequest.getPlaylistId()))
                .appendPath("song");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.CU)
                .appendQueryParameter("offset", String.valueOf(songByMyPlaylistRequest.getOffset()))
                .appendQueryParameter("limit", String.valueOf(songByMyPlaylistRequest.getLimit())).build().toString();
        Timber.d("getSongByMyPlaylistID Uri: %s", uri);

        GsonRequest<PagingListSong> request = new GsonRequest<>(Request.Method.GET, uri, PagingListSong.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * Same URI as getSongByMyPlaylistID, parsed into DataLists.
     */
    public void getSongByMyPlaylistID2(Response.Listener<DataLists> listener, Response.ErrorListener errorListener, SongByMyPlaylistRequest songByMyPlaylistRequest, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath(String.valueOf(songByMyPlaylistRequest.getUserId()))
                .appendPath("playlists")
                .appendPath(String.valueOf(songByMyPlaylistRequest.getPlaylistId()))
                .appendPath("song");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.CU)
                .appendQueryParameter("offset", String.valueOf(songByMyPlaylistRequest.getOffset()))
                .appendQueryParameter("limit", String.valueOf(songByMyPlaylistRequest.getLimit())).build().toString();
        Timber.d("getSongByMyPlaylistID2 Uri: %s", uri);

        GsonRequest<DataLists> request = new GsonRequest<>(Request.Method.GET, uri, DataLists.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * PUTs the new name, image paths and description to {userId}/playlists/{playlistId}, together
     * with song additions and removals, all as query parameters after the CU auth keys. The
     * outcome arrives as Success.
     */
    public void updateMyPlaylist(Response.Listener<Success> listener, Response.ErrorListener errorListener, UpdateMyPlaylistRequest updateMyPlaylistRequest, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath(String.valueOf(updateMyPlaylistRequest.getUserId()))
                .appendPath("playlists")
                .appendPath(String.valueOf(updateMyPlaylistRequest.getPlaylistId()));

        uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.CU)
                .appendQueryParameter("playlistName", updateMyPlaylistRequest.getPlaylistName())
                .appendQueryParameter("plLImgPath", updateMyPlaylistRequest.getPlaylistLImagePath())
                .appendQueryParameter("plSImgPath", updateMyPlaylistRequest.getPlaylistSImagePath())
                .appendQueryParameter("description", updateMyPlaylistRequest.getDescription());

        // Each id to add becomes a repeated newSongId key and each id to remove a repeated
        // removeSongId key, with additions first. Example: add [4] and remove [9, 2] append
        // newSongId=4&removeSongId=9&removeSongId=2. Both lists must be non-null, and toString on
        // a null element throws.
        if (!updateMyPlaylistRequest.getListAddSongId().isEmpty()) {
            for (int i = 0; i < updateMyPlaylistRequest.getListAddSongId().size(); i++) {
                uriBuilder.appendQueryParameter("newSongId", updateMyPlaylistRequest.getListAddSongId().get(i).toString());
            }
        }

        if (!updateMyPlaylistRequest.getListRemoveSongId().isEmpty()) {
            for (int i = 0; i < updateMyPlaylistRequest.getListRemoveSongId().size(); i++) {
                uriBuilder.appendQueryParameter("removeSongId", updateMyPlaylistRequest.getListRemoveSongId().get(i).toString());
            }
        }

        String uri = uriBuilder.build().toString();
        Timber.d("updateMyPlaylist Uri: %s", uri);

        GsonRequest<Success> request = new GsonRequest<>(Request.Method.PUT, uri, Success.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * Changes only a playlist's songs: PUTs to {userId}/playlists/{playlistId}/song with the same
     * repeated newSongId and removeSongId keys as updateMyPlaylist. No name, image or description
     * is sent, though it takes the same UpdateMyPlaylistRequest.
     */
    public void updateSongByMyPlaylistID(Response.Listener<Success> listener, Response.ErrorListener errorListener, UpdateMyPlaylistRequest updateMyPlaylistRequest, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath(String.valueOf(updateMyPlaylistRequest.getUserId()))
                .appendPath("playlists")
                .appendPath(String.valueOf(updateMyPlaylistRequest.getPlaylistId()))
                .appendPath("song");

        uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.CU);

        if (!updateMyPlaylistRequest.getListAddSongId().isEmpty()) {
            for (int i = 0; i < updateMyPlaylistRequest.getListAddSongId().size(); i++) {
                uriBuilder.appendQueryParameter("newSongId", updateMyPlaylistRequest.getListAddSongId().get(i).toString());
            }
        }

        if (!updateMyPlaylistRequest.getListRemoveSongId().isEmpty()) {
            for (int i = 0; i < updateMyPlaylistRequest.getListRemoveSongId().size(); i++) {
                uriBuilder.appendQueryParameter("removeSongId", updateMyPlaylistRequest.getListRemoveSongId().get(i).toString());
            }
        }

        String uri = uriBuilder.build().toString();
        Timber.d("updateSongByMyPlaylistID Uri: %s", uri);

        GsonRequest<Success> request = new GsonRequest<>(Request.Method.PUT, uri, Success.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * POSTs to {userId}/playlists/{playlistId}/publish with CU-type auth and no other parameters;
     * the outcome arrives as Success. Both Integers must be non-null.
     */
    public void sharedMyPlaylist(Response.Listener<Success> listener, Response.ErrorListener errorListener, Integer userId, Integer playlistId, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath(String.valueOf(userId.intValue()))
                .appendPath("playlists")
                .appendPath(String.valueOf(playlistId.intValue()))
                .appendPath("publish");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.CU).build().toString();
        Timber.d("sharedMyPlaylist Uri: %s", uri);

        GsonRequest<Success> request = new GsonRequest<>(Request.Method.POST, uri, Success.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * GETs the shared playlists list at playlists with C-type auth. The owner is passed as a
     * userId query parameter, not as a path prefix as in getMyPlaylist. As there, a limit of 10 is
     * left out and any other limit is sent; offset is always sent.
     */
    public void getSharedPlaylistByUserID(Response.Listener<PagingListPlaylist> listener, Response.ErrorListener errorListener, MyPlaylistsRequest myPlaylistsRequest, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("playlists");

        if (myPlaylistsRequest.getLimit() != 10) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("userId", String.valueOf(myPlaylistsRequest.getUserId()))
                    .appendQueryParameter("offset", String.valueOf(myPlaylistsRequest.getOffset()))
                    .appendQueryParameter("limit", String.valueOf(myPlaylistsRequest.getLimit()));
        } else {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("userId", String.valueOf(myPlaylistsRequest.getUserId()))
                    .appendQueryParameter("offset", String.valueOf(myPlaylistsRequest.getOffset()));
        }

        String uri = uriBuilder.build().toString();
        Timber.d("getSharedPlaylistByUserID Uri: %s", uri);

        GsonRequest<PagingListPlaylist> request = new GsonRequest<>(Request.Method.GET, uri, PagingListPlaylist.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * GETs playlists/new, paged by offset and limit (both must be non-null), and parses
     * PagingListPlaylist; only C-type auth is used.
     */
    public void getNewSharedPlaylist(Response.Listener<PagingListPlaylist> listener, Response.ErrorListener errorListener, Integer offset, Integer limit, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("playlists")
                .appendPath("new");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                .appendQueryParameter("offset", String.valueOf(offset.intValue()))
                .appendQueryParameter("limit", String.valueOf(limit.intValue())).build().toString();
        Timber.d("getNewSharedPlaylist Uri: %s", uri);

        GsonRequest<PagingListPlaylist> request = new GsonRequest<>(Request.Method.GET, uri, PagingListPlaylist.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * Same URI as getNewSharedPlaylist, parsed into DataLists.
     */
    public void getNewSharedPlaylist2(Response.Listener<DataLists> listener, Response.ErrorListener errorListener, Integer offset, Integer limit, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("playlists")
                .appendPath("new");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                .appendQueryParameter("offset", String.valueOf(offset.intValue()))
                .appendQueryParameter("limit", String.valueOf(limit.intValue())).build().toString();
        Timber.d("getNewSharedPlaylist2 Uri: %s", uri);

        GsonRequest<DataLists> request = new GsonRequest<>(Request.Method.GET, uri, DataLists.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * GETs playlists/top without a date and parses the available periods as Period[].
     * getTopSharedPlaylist appends a start date under this same path.
     */
    public void getTopSharedPlaylistPeriod(Response.Listener<Period[]> listener, Response.ErrorListener errorListener, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("playlists")
                .appendPath("top");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C).build().toString();
        Timber.d("getTopSharedPlaylistPeriod Uri: %s", uri);

        GsonRequest<Period[]> request = new GsonRequest<>(Request.Method.GET, uri, Period[].class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * GETs playlists/top/{startDate}. A limit of 10 is replaced by 20 before sending, while any
     * other limit goes out unchanged, and no offset is sent. Example: limit 10 sends limit=20;
     * limit 5 sends limit=5.
     */
    public void getTopSharedPlaylist(Response.Listener<PagingListPlaylist> listener, Response.ErrorListener errorListener, SharedPlaylistsRequest sharedPlaylistsRequest, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("playlists")
                .appendPath("top")
                .appendPath(sharedPlaylistsRequest.getStartDate());

        if (sharedPlaylistsRequest.getLimit() != 10) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("limit", String.valueOf(sharedPlaylistsRequest.getLimit()));
        } else {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("limit", String.valueOf(20));
        }

        String uri = uriBuilder.build().toString();
        Timber.d("getTopSharedPlaylist Uri: %s", uri);

        GsonRequest<PagingListPlaylist> request = new GsonRequest<>(Request.Method.GET, uri, PagingListPlaylist.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * Same start-date path and 10-becomes-20 limit rule as getTopSharedPlaylist, parsed into
     * DataLists.
     */
    public void getTopSharedPlaylist2(Response.Listener<DataLists> listener, Response.ErrorListener errorListener, SharedPlaylistsRequest sharedPlaylistsRequest, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("playlists")
                .appendPath("top")
                .appendPath(sharedPlaylistsRequest.getStartDate());

        if (sharedPlaylistsRequest.getLimit() != 10) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("limit", String.valueOf(sharedPlaylistsRequest.getLimit()));
        } else {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("limit", String.valueOf(20));
        }

        String uri = uriBuilder.build().toString();
        Timber.d("getTopSharedPlaylist2 Uri: %s", uri);

        GsonRequest<DataLists> request = new GsonRequest<>(Request.Method.GET, uri, DataLists.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * GETs playlists/{playlistId} with C-type auth, so no user credentials are sent, and parses
     * one Playlist. A null playlistId throws on intValue().
     */
    public void getDetailSharedPlaylist(Response.Listener<Playlist> listener, Response.ErrorListener errorListener, Integer playlistId, String reqTag) {

        Uri.Builder uriBuilder = null;

        if (!TextUtils.isEmpty(String.valueOf(playlistId))) {
            uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                    .appendPath("playlists")
                    .appendPath(String.valueOf(playlistId.intValue()));

            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C);
        }

        String uri = uriBuilder.build().toString();
        Timber.d("getDetailSharedPlaylist Uri: %s", uri);

        GsonRequest<Playlist> request = new GsonRequest<>(Request.Method.GET, uri, Playlist.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * Pages the songs of a shared playlist from playlists/{playlistId}/song with C-type auth.
     * offset and limit come from SongBySharedPlaylistRequest; the body is parsed into
     * PagingListSong.
     */
    public void getSongBySharedPlaylistID(Response.Listener<PagingListSong> listener, Response.ErrorListener errorListener, SongBySharedPlaylistRequest songBySharedPlaylistRequest, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("playlists")
                .appendPath(String.valueOf(songBySharedPlaylistRequest.getPlaylistId()))
                .appendPath("song");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                .appendQueryParameter("offset", String.valueOf(songBySharedPlaylistRequest.getOffset()))
                .appendQueryParameter("limit", String.valueOf(songBySharedPlaylistRequest.getLimit())).build().toString();
        Timber.d("getSongBySharedPlaylistID Uri: %s", uri);

        GsonRequest<PagingListSong> request = new GsonRequest<>(Request.Method.GET, uri, PagingListSong.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * Same URI as getSongBySharedPlaylistID, parsed into DataLists.
     */
    public void getSongBySharedPlaylistID2(Response.Listener<DataLists> listener, Response.ErrorListener errorListener, SongBySharedPlaylistRequest songBySharedPlaylistRequest, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("playlists")
                .appendPath(String.valueOf(songBySharedPlaylistRequest.getPlaylistId()))
                .appendPath("song");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                .appendQueryParameter("offset", String.valueOf(songBySharedPlaylistRequest.getOffset()))
                .appendQueryParameter("limit", String.valueOf(songBySharedPlaylistRequest.getLimit())).build().toString();
        Timber.d("getSongBySharedPlaylistID2 Uri: %s", uri);

        GsonRequest<DataLists> request = new GsonRequest<>(Request.Method.GET, uri, DataLists.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * POSTs to playlists/{playlistId}/scrap with CU-type auth and the user as a userId query
     * parameter; both Integers must be non-null. Example: user 3, playlist 40 gives
     * playlists/40/scrap with userId=3 after the auth keys.
     */
    public void scrapSharedPlaylist(Response.Listener<Success> listener, Response.ErrorListener errorListener, Integer userId, Integer playlistId, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("playlists")
                .appendPath(String.valueOf(playlistId.intValue()))
                .appendPath("scrap");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.CU)
                .appendQueryParameter("userId", String.valueOf(userId.intValue())).build().toString();
        Timber.d("scrapSharedPlaylist Uri: %s", uri);

        GsonRequest<Success> request = new GsonRequest<>(Request.Method.POST, uri, Success.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * GETs halloffame with only the C auth keys and parses a HallOfFameBrief[] array.
     */
    public void getHallOfFame(Response.Listener<HallOfFameBrief[]> listener, Response.ErrorListener errorListener, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("halloffame");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C).build().toString();
        Timber.d("getHallOfHame Uri: %s", uri);

        GsonRequest<HallOfFameBrief[]> request = new GsonRequest<>(Request.Method.GET, uri, HallOfFameBrief[].class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * Same halloffame URI, parsed into a DataList array.
     */
    public void getHallOfFame2(Response.Listener<DataList[]> listener, Response.ErrorListener errorListener, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("halloffame");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C).build().toString();
        Timber.d("getHallOfFame2 Uri: %s", uri);

        GsonRequest<DataList[]> request = new GsonRequest<>(Request.Method.GET, uri, DataList[].class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * Searches artists at search/integration/artist with C-type auth. The keyword goes through
     * Utils.URLEncoder before Uri.Builder appends it, whereas the v2 searches append it without
     * that call. offset and limit come from SearchRequest.
     */
    public void searchArtist(Response.Listener<PagingListArtist> listener, Response.ErrorListener errorListener, SearchRequest searchRequest, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("search")
                .appendPath("integration")
                .appendPath("artist");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                .appendQueryParameter("offset", String.valueOf(searchRequest.getOffset()))
                .appendQueryParameter("limit", String.valueOf(searchRequest.getLimit()))
                .appendQueryParameter("keyword", Utils.URLEncoder(searchRequest.getKeyword())).build().toString();
        Timber.d("searchArtist Uri: %s", uri);

        GsonRequest<PagingListArtist> request = new GsonRequest<>(Request.Method.GET, uri, PagingListArtist.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * v2 artist search under search/v2/integration/artist. When the keyword is null or empty
     * nothing is queued and neither listener is ever called, so the caller has to handle that case
     * itself.
     */
    public void searchArtist2(Response.Listener<DataLists> listener, Response.ErrorListener errorListener, SearchRequest searchRequest, String reqTag) {

        if (!TextUtils.isEmpty(searchRequest.getKeyword())) {

            Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                    .appendPath("search")
                    .appendPath("v2")
                    .appendPath("integration")
                    .appendPath("artist");

            // With a stored account, its user_data.user_id value is sent as userId ahead of the
            // paging keys; without one, the same query is sent minus userId. Both branches use
            // C-type auth, so no user credentials are sent either way.
            Account accountUser = mAccountManagerHelper.getAccount();
            if (accountUser == null) {
                uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                        .appendQueryParameter("offset", String.valueOf(searchRequest.getOffset()))
                        .appendQueryParameter("limit", String.valueOf(searchRequest.getLimit()))
                        .appendQueryParameter("keyword", searchRequest.getKeyword());

            } else {
                String userId = mAccountManagerHelper.getUserData("user_data.user_id");
                uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                        .appendQueryParameter("userId", userId)
                        .appendQueryParameter("offset", String.valueOf(searchRequest.getOffset()))
                        .appendQueryParameter("limit", String.valueOf(searchRequest.getLimit()))
                        .appendQueryParameter("keyword", searchRequest.getKeyword());
            }

            String uri = uriBuilder.build().toString();
            Timber.d("searchArtist2 Uri: %s", uri);

            GsonRequest<DataLists> request = new GsonRequest<>(Request.Method.GET, uri, DataLists.class, null, getHeader(), listener, errorListener);

            if (!TextUtils.isEmpty(reqTag)) {
                RequestManager.getInstance().addToRequestQueue(request, reqTag);
            } else {
                RequestManager.getInstance().addToRequestQueue(request);
            }

        }

    }

    /**
     * Searches songs at search/integration/song. Same shape as searchArtist: offset, limit, and a
     * keyword passed through Utils.URLEncoder, parsed into PagingListSong.
     */
    public void searchSong(Response.Listener<PagingListSong> listener, Response.ErrorListener errorListener, SearchRequest searchRequest, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("search")
                .appendPath("integration")
                .appendPath("song");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                .appendQueryParameter("offset", String.valueOf(searchRequest.getOffset()))
                .appendQueryParameter("limit", String.valueOf(searchRequest.getLimit()))
                .appendQueryParameter("keyword", Utils.URLEncoder(searchRequest.getKeyword())).build().toString();
        Timber.d("searchSong Uri: %s", uri);

        GsonRequest<PagingListSong> request = new GsonRequest<>(Request.Method.GET, uri, PagingListSong.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * v2 song search under search/v2/integration/song. Nothing is queued for a null or empty
     * keyword, and the keyword is appended as given.
     */
    public void searchSong2(Response.Listener<DataLists> listener, Response.ErrorListener errorListener, SearchRequest searchRequest, String reqTag) {

        if (!TextUtils.isEmpty(searchRequest.getKeyword())) {

            Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                    .appendPath("search")
                    .appendPath("v2")
                    .appendPath("integration")
                    .appendPath("song");

            // A stored account adds its user_data.user_id as userId before offset, limit and
            // keyword; with no account the request goes out without a userId.
            Account accountUser = mAccountManagerHelper.getAccount();
            if (accountUser == null) {
                uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                        .appendQueryParameter("offset", String.valueOf(searchRequest.getOffset()))
                        .appendQueryParameter("limit", String.valueOf(searchRequest.getLimit()))
                        .appendQueryParameter("keyword", searchRequest.getKeyword());
            } else {
                String userId = mAccountManagerHelper.getUserData("user_data.user_id");
                uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                        .appendQueryParameter("userId", userId)
                        .appendQueryParameter("offset", String.valueOf(searchRequest.getOffset()))
                        .appendQueryParameter("limit", String.valueOf(searchRequest.getLimit()))
                        .appendQueryParameter("keyword", searchRequest.getKeyword());
            }

            String uri = uriBuilder.build().toString();
            Timber.d("searchSong2 Uri: %s", uri);

            GsonRequest<DataLists> request = new GsonRequest<>(Request.Method.GET, uri, DataLists.class, null, getHeader(), listener, errorListener);

            if (!TextUtils.isEmpty(reqTag)) {
                RequestManager.getInstance().addToRequestQueue(request, reqTag);
            } else {
                RequestManager.getInstance().addToRequestQueue(request);
            }

        }

    }

    /**
     * Searches albums at search/integration/album with the keyword passed through
     * Utils.URLEncoder. The body is parsed into PagingListAlbumArtist, the same type
     * getAlbumByArtistID uses.
     */
    public void searchAlbum(Response.Listener<PagingListAlbumArtist> listener, Response.ErrorListener errorListener, SearchRequest searchRequest, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("search")
                .appendPath("integration")
                .appendPath("album");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                .appendQueryParameter("offset", String.valueOf(searchRequest.getOffset()))
                .appendQueryParameter("limit", String.valueOf(searchRequest.getLimit()))
                .appendQueryParameter("keyword", Utils.URLEncoder(searchRequest.getKeyword())).build().toString();
        Timber.d("searchAlbum Uri: %s", uri);

        GsonRequest<PagingListAlbumArtist> request = new GsonRequest<>(Request.Method.GET, uri, PagingListAlbumArtist.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * v2 album search under search/v2/integration/album, queued only for a non-empty keyword and
     * parsed into DataLists.
     */
    public void searchAlbum2(Response.Listener<DataLists> listener, Response.ErrorListener errorListener, SearchRequest searchRequest, String reqTag) {

        if (!TextUtils.isEmpty(searchRequest.getKeyword())) {

            Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                    .appendPath("search")
                    .appendPath("v2")
                    .appendPath("integration")
                    .appendPath("album");

            // Same account rule as the other v2 searches: userId from the account's user data when
            // one is stored, otherwise omitted.
            Account accountUser = mAccountManagerHelper.getAccount();
            if (accountUser == null) {
                uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                        .appendQueryParameter("offset", String.valueOf(searchRequest.getOffset()))
                        .appendQueryParameter("limit", String.valueOf(searchRequest.getLimit()))
                        .appendQueryParameter("keyword", searchRequest.getKeyword());
            } else {
                String userId = mAccountManagerHelper.getUserData("user_data.user_id");
                uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                        .appendQueryParameter("userId", userId)
                        .appendQueryParameter("offset", String.valueOf(searchRequest.getOffset()))
                        .appendQueryParameter("limit", String.valueOf(searchRequest.getLimit()))
                        .appendQueryParameter("keyword", searchRequest.getKeyword());
            }

            String uri = uriBuilder.build().toString();
            Timber.d("searchAlbum2 Uri: %s", uri);

            GsonRequest<DataLists> request = new GsonRequest<>(Request.Method.GET, uri, DataLists.class, null, getHeader(), listener, errorListener);

            if (!TextUtils.isEmpty(reqTag)) {
                RequestManager.getInstance().addToRequestQueue(request, reqTag);
            } else {
                RequestManager.getInstance().addToRequestQueue(request);
            }

        }

    }

    /**
     * Searches albums at search/integration/album/prop with CU-type auth, so the stored
     * credentials travel alongside the explicit userId argument. The keyword goes through
     * Utils.URLEncoder as in the v1 searches; the body is parsed into PagingListNewAlbum.
     */
    public void searchAlbumPurchase(Response.Listener<PagingListNewAlbum> listener, Response.ErrorListener errorListener, SearchRequest searchRequest, String userId, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("search")
                .appendPath("integration")
                .appendPath("album")
                .appendPath("prop");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.CU)
                .appendQueryParameter("userId", userId)
                .appendQueryParameter("offset", String.valueOf(searchRequest.getOffset()))
                .appendQueryParameter("limit", String.valueOf(searchRequest.getLimit()))
                .appendQueryParameter("keyword", Utils.URLEncoder(searchRequest.getKeyword())).build().toString();
        Timber.d("searchAlbumPurchase Uri: %s", uri);

        GsonRequest<PagingListNewAlbum> request = new GsonRequest<>(Request.Method.GET, uri, PagingListNewAlbum.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * GETs songs/album, paged by offset and limit for one album, into PagingListSong. All three
     * Integers are unboxed while choosing a branch and must be non-null. Example: offset 0, limit
     * 20, album 55 become the non-empty strings 0, 20 and 55, so the first branch appends
     * offset=0&limit=20&albumId=55.
     */
    public void getSongByAlbum(Response.Listener<PagingListSong> listener, Response.ErrorListener errorListener, Integer offset, Integer limit, Integer albumId, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("songs")
                .appendPath("album");

        if (!TextUtils.isEmpty(String.valueOf(offset.intValue())) && !TextUtils.isEmpty(String.valueOf(limit.intValue()))
                && !TextUtils.isEmpty(String.valueOf(albumId.intValue()))) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(offset.intValue()))
                    .appendQueryParameter("limit", String.valueOf(limit.intValue()))
                    .appendQueryParameter("albumId", String.valueOf(albumId.intValue()));
        } else if (TextUtils.isEmpty(String.valueOf(offset.intValue())) && !TextUtils.isEmpty(String.valueOf(limit.intValue()))
                && !TextUtils.isEmpty(String.valueOf(albumId.intValue()))) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(0))
                    .appendQueryParameter("limit", String.valueOf(limit.intValue()))
                    .appendQueryParameter("albumId", String.valueOf(albumId.intValue()));
        } else if (!TextUtils.isEmpty(String.valueOf(offset.intValue())) && TextUtils.isEmpty(String.valueOf(limit.intValue()))
                && !TextUtils.isEmpty(String.valueOf(albumId.intValue()))) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(offset.intValue()))
                    .appendQueryParameter("limit", String.valueOf(10))
                    .appendQueryParameter("albumId", String.valueOf(albumId.intValue()));
        } else {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(offset.intValue()))
                    .appendQueryParameter("limit", String.valueOf(limit.intValue()));
        }

        String uri = uriBuilder.build().toString();
        Timber.d("getSongByAlbum Uri: %s", uri);

        GsonRequest<PagingListSong> request = new GsonRequest<>(Request.Method.GET, uri, PagingListSong.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * Same branching and parameters as getSongByAlbum, parsed into DataLists.
     */
    public void getSongByAlbum2(Response.Listener<DataLists> listener, Response.ErrorListener errorListener, Integer offset, Integer limit, Integer albumId, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("songs")
                .appendPath("album");

        if (!TextUtils.isEmpty(String.valueOf(offset.intValue())) && !TextUtils.isEmpty(String.valueOf(limit.intValue()))
                && !TextUtils.isEmpty(String.valueOf(albumId.intValue()))) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(offset.intValue()))
                    .appendQueryParameter("limit", String.valueOf(limit.intValue()))
                    .appendQueryParameter("albumId", String.valueOf(albumId.intValue()));
        } else if (TextUtils.isEmpty(String.valueOf(offset.intValue())) && !TextUtils.isEmpty(String.valueOf(limit.intValue()))
                && !TextUtils.isEmpty(String.valueOf(albumId.intValue()))) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(0))
                    .appendQueryParameter("limit", String.valueOf(limit.intValue()))
                    .appendQueryParameter("albumId", String.valueOf(albumId.intValue()));       }
        else if(!TextUtils.isEmpty(String.valueOf(offset.intValue())) && TextUtils.isEmpty(String.valueOf(limit.intValue()))
                && !TextUtils.isEmpty(String.valueOf(albumId.intValue()))) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(offset.intValue()))
                    .appendQueryParameter("limit", String.valueOf(10))
                    .appendQueryParameter("albumId", String.valueOf(albumId.intValue()));
        }
        else {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(offset.intValue()))
                    .appendQueryParameter("limit", String.valueOf(limit.intValue()));
        }

        String uri = uriBuilder.build().toString();
        Timber.d("getSongByAlbum2 Uri: %s", uri);

        GsonRequest<DataLists> request = new GsonRequest<>(Request.Method.GET, uri, DataLists.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * GETs songs/genre, paged by offset and limit for one genre, into PagingListSong. All three
     * Integers must be non-null. Example: offset 40, limit 20, genre 8 append
     * offset=40&limit=20&genreId=8 after the C auth keys.
     */
    public void getSongByGenre(Response.Listener<PagingListSong> listener, Response.ErrorListener errorListener, Integer offset, Integer limit, Integer genreId, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("songs")
                .appendPath("genre");

        if (!TextUtils.isEmpty(String.valueOf(offset.intValue())) && !TextUtils.isEmpty(String.valueOf(limit.intValue()))
                && !TextUtils.isEmpty(String.valueOf(genreId.intValue()))) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(offset.intValue()))
                    .appendQueryParameter("limit", String.valueOf(limit.intValue()))
                    .appendQueryParameter("genreId", String.valueOf(genreId.intValue()));
        } else if (TextUtils.isEmpty(String.valueOf(offset.intValue())) && !TextUtils.isEmpty(String.valueOf(limit.intValue()))
                && !TextUtils.isEmpty(String.valueOf(genreId.intValue()))) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(0))
                    .appendQueryParameter("limit", String.valueOf(limit.intValue()))
                    .appendQueryParameter("genreId", String.valueOf(genreId.intValue()));
        } else if (!TextUtils.isEmpty(String.valueOf(offset.intValue())) && TextUtils.isEmpty(String.valueOf(limit.intValue()))
                && !TextUtils.isEmpty(String.valueOf(genreId.intValue()))) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(offset.intValue()))
                    .appendQueryParameter("limit", String.valueOf(10))
                    .appendQueryParameter("genreId", String.valueOf(genreId.intValue()));
        } else {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(offset.intValue()))
                    .appendQueryParameter("limit", String.valueOf(limit.intValue()));
        }

        String uri = uriBuilder.build().toString();
        Timber.d("getSongByGenre Uri: %s", uri);

        GsonRequest<PagingListSong> request = new GsonRequest<>(Request.Method.GET, uri, PagingListSong.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * Same branching and parameters as getSongByGenre, parsed into DataLists.
     */
    public void getSongByGenre2(Response.Listener<DataLists> listener, Response.ErrorListener errorListener, Integer offset, Integer limit, Integer genreId, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("songs")
                .appendPath("genre");

        if (!TextUtils.isEmpty(String.valueOf(offset.intValue())) && !TextUtils.isEmpty(String.valueOf(limit.intValue()))
                && !TextUtils.isEmpty(String.valueOf(genreId.intValue()))) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(offset.intValue()))
                    .appendQueryParameter("limit", String.valueOf(limit.intValue()))
                    .appendQueryParameter("genreId", String.valueOf(genreId.intValue()));
        } else if (TextUtils.isEmpty(String.valueOf(offset.intValue())) && !TextUtils.isEmpty(String.valueOf(limit.intValue()))
                && !TextUtils.isEmpty(String.valueOf(genreId.intValue()))) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(0))
                    .appendQueryParameter("limit", String.valueOf(limit.intValue()))
                    .appendQueryParameter("genreId", String.valueOf(genreId.intValue()));
        } else if (!TextUtils.isEmpty(String.valueOf(offset.intValue())) && TextUtils.isEmpty(String.valueOf(limit.intValue()))
                && !TextUtils.isEmpty(String.valueOf(genreId.intValue()))) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(offset.intValue()))
                    .appendQueryParameter("limit", String.valueOf(10))
                    .appendQueryParameter("genreId", String.valueOf(genreId.intValue()));
        } else {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(offset.intValue()))
                    .appendQueryParameter("limit", String.valueOf(limit.intValue()));
        }

        String uri = uriBuilder.build().toString();
        Timber.d("getSongByGenre2 Uri: %s", uri);

        GsonRequest<DataLists> request = new GsonRequest<>(Request.Method.GET, uri, DataLists.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * GETs songs/new with paging, sort direction and genre, parsed into PagingListSong. offset,
     * limit and genreId must be non-null. A non-empty dir is sent as given; a null or empty dir is
     * replaced by desc. Example: dir asc with genre 2 sends dir=asc&genreId=2, and an empty dir
     * with genre 2 sends dir=desc&genreId=2.
     */
    public void getNewSong(Response.Listener<PagingListSong> listener, Response.ErrorListener errorListener, Integer offset, Integer limit, String dir, Integer genreId, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("songs")
                .appendPath("new");

        if (!TextUtils.isEmpty(String.valueOf(offset.intValue())) && !TextUtils.isEmpty(String.valueOf(limit.intValue()))
                && !TextUtils.isEmpty(dir) && !TextUtils.isEmpty(String.valueOf(genreId.intValue()))) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(offset.intValue()))
                    .appendQueryParameter("limit", String.valueOf(limit.intValue()))
                    .appendQueryParameter("dir", dir)
                    .appendQueryParameter("genreId", String.valueOf(genreId.intValue()));
        } else if (TextUtils.isEmpty(String.valueOf(offset.intValue())) && !TextUtils.isEmpty(String.valueOf(limit.intValue()))
                && !TextUtils.isEmpty(dir) && !TextUtils.isEmpty(String.valueOf(genreId.intValue()))) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(0))
                    .appendQueryParameter("limit", String.valueOf(limit.intValue()))
                    .appendQueryParameter("dir", dir)
                    .appendQueryParameter("genreId", String.valueOf(genreId.intValue()));
        } else if (!TextUtils.isEmpty(String.valueOf(offset.intValue())) && TextUtils.isEmpty(String.valueOf(limit.intValue()))
                && !TextUtils.isEmpty(dir) && !TextUtils.isEmpty(String.valueOf(genreId.intValue()))) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(offset.intValue()))
                    .appendQueryParameter("limit", String.valueOf(10))
                    .appendQueryParameter("dir", dir)
                    .appendQueryParameter("genreId", String.valueOf(genreId.intValue()));
        } else if (!TextUtils.isEmpty(String.valueOf(offset.intValue())) && !TextUtils.isEmpty(String.valueOf(limit.intValue()))
                && TextUtils.isEmpty(dir) && !TextUtils.isEmpty(String.valueOf(genreId.intValue()))) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(offset.intValue()))
                    .appendQueryParameter("limit", String.valueOf(limit.intValue()))
                    .appendQueryParameter("dir", "desc")
                    .appendQueryParameter("genreId", String.valueOf(genreId.intValue()));
        } else {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(offset.intValue()))
                    .appendQueryParameter("limit", String.valueOf(limit.intValue()))
                    .appendQueryParameter("dir", dir);
        }

        String uri = uriBuilder.build().toString();
        Timber.d("getNewSong Uri: %s", uri);

        GsonRequest<PagingListSong> request = new GsonRequest<>(Request.Method.GET, uri, PagingListSong.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * GETs songs/new like getNewSong but treats genreId 0 as no genre, and parses DataLists.
     * genreId is compared with == 0, which unboxes it, so a null genreId throws.
     */
    public void getNewSong2(Response.Listener<DataLists> listener, Response.ErrorListener errorListener, Integer offset, Integer limit, String dir, Integer genreId, String reqTag) {

        String genreID = null;

        // Example: genreId 0 leaves genreID null, every genre branch fails its non-empty test, and
        // the final branch sends offset, limit and dir=desc with no genreId, whatever dir was
        // passed. genreId 7 with dir asc sends dir=asc&genreId=7; with an empty dir it sends
        // dir=desc&genreId=7.
        if (genreId == 0) {
            genreID = null;
        } else {
            genreID = String.valueOf(genreId.intValue());
        }

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("songs")
                .appendPath("new");

        if (!TextUtils.isEmpty(String.valueOf(offset.intValue())) && !TextUtils.isEmpty(String.valueOf(limit.intValue()))
                && !TextUtils.isEmpty(dir) && !TextUtils.isEmpty(genreID)) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(offset.intValue()))
                    .appendQueryParameter("limit", String.valueOf(limit.intValue()))
                    .appendQueryParameter("dir", dir)
                    .appendQueryParameter("genreId", genreID);
        } else if (TextUtils.isEmpty(String.valueOf(offset.intValue())) && !TextUtils.isEmpty(String.valueOf(limit.intValue()))
                && !TextUtils.isEmpty(dir) && !TextUtils.isEmpty(genreID)) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(0))
                    .appendQueryParameter("limit", String.valueOf(limit.intValue()))
                    .appendQueryParameter("dir", dir)
                    .appendQueryParameter("genreId", genreID);
        } else if (!TextUtils.isEmpty(String.valueOf(offset.intValue())) && TextUtils.isEmpty(String.valueOf(limit.intValue()))
                && !TextUtils.isEmpty(dir) && !TextUtils.isEmpty(genreID)) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(offset.intValue()))
                    .appendQueryParameter("limit", String.valueOf(10))
                    .appendQueryParameter("dir", dir)
                    .appendQueryParameter("genreId", genreID);
        } else if (!TextUtils.isEmpty(String.valueOf(offset.intValue())) && !TextUtils.isEmpty(String.valueOf(limit.intValue()))
                && TextUtils.isEmpty(dir) && !TextUtils.isEmpty(genreID)) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(offset.intValue()))
                    .appendQueryParameter("limit", String.valueOf(limit.intValue()))
                    .appendQueryParameter("dir", "desc")
                    .appendQueryParameter("genreId", genreID);
        } else {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(offset.intValue()))
                    .appendQueryParameter("limit", String.valueOf(limit.intValue()))
                    .appendQueryParameter("dir", "desc");
        }

        String uri = uriBuilder.build().toString();
        Timber.d("getNewSong2 Uri: %s", uri);

        GsonRequest<DataLists> request = new GsonRequest<>(Request.Method.GET, uri, DataLists.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * GETs songs/{songId} with C-type auth and parses one Song. The id is a path segment, so 901
     * gives songs/901; a null songId throws on intValue().
     */
    public void getDetailSong(Response.Listener<Song> listener, Response.ErrorListener errorListener, Integer songId, String reqTag) {
        Uri.Builder uriBuilder = null;

        if (!TextUtils.isEmpty(String.valueOf(songId))) {
            uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                    .appendPath("songs")
                    .appendPath(String.valueOf(songId.intValue()));

            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C);
        }

        String uri = uriBuilder.build().toString();
        Timber.d("getDetailSong Uri: %s", uri);

        GsonRequest<Song> request = new GsonRequest<>(Request.Method.GET, uri, Song.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * Same URI as getDetailSong, parsed into a single DataList.
     */
    public void getDetailSong2(Response.Listener<DataList> listener, Response.ErrorListener errorListener, Integer songId, String reqTag) {
        Uri.Builder uriBuilder = null;

        if (!TextUtils.isEmpty(String.valueOf(songId))) {
            uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                    .appendPath("songs")
                    .appendPath(String.valueOf(songId.intValue()));

            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C);
        }

        String uri = uriBuilder.build().toString();
        Timber.d("getDetailSong2 Uri: %s", uri);

        GsonRequest<DataList> request = new GsonRequest<>(Request.Method.GET, uri, DataList.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * GETs songs/{songId}/lyric with C-type auth and parses SongLyric. Same id rules as
     * getDetailSong.
     */
    public void getSongLyric(Response.Listener<SongLyric> listener, Response.ErrorListener errorListener, Integer songId, String reqTag) {

        Uri.Builder uriBuilder = null;

        if (!TextUtils.isEmpty(String.valueOf(songId))) {
            uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                    .appendPath("songs")
                    .appendPath(String.valueOf(songId.intValue()))
                    .appendPath("lyric");

            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C);
        }

        String uri = uriBuilder.build().toString();
        Timber.d("getSongLyric Uri: %s", uri);

        GsonRequest<SongLyric> request = new GsonRequest<>(Request.Method.GET, uri, SongLyric.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * Same lyric URI as getSongLyric, parsed into a single DataList.
     */
    public void getSongLyric2(Response.Listener<DataList> listener, Response.ErrorListener errorListener, Integer songId, String reqTag) {

        Uri.Builder uriBuilder = null;

        if (!TextUtils.isEmpty(String.valueOf(songId))) {
            uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                    .appendPath("songs")
                    .appendPath(String.valueOf(songId.intValue()))
                    .appendPath("lyric");

            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C);
        }

        String uri = uriBuilder.build().toString();
        Timber.d("getSongLyric2 Uri: %s", uri);

        GsonRequest<DataList> request = new GsonRequest<>(Request.Method.GET, uri, DataList.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * Pages the user's single-song download history from download/history/alacarte. CU-type auth
     * sends the stored credentials, and the request's userId is added as a separate query
     * parameter after offset and limit. The body is parsed into PagingListDownloadHistory.
     */
    public void getHistoryAlacarte(Response.Listener<PagingListDownloadHistory> listener, Response.ErrorListener errorListener, DownloadHistoryRequest downloadHistoryRequest, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("download")
                .appendPath("history")
                .appendPath("alacarte");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.CU)
                .appendQueryParameter("offset", String.valueOf(downloadHistoryRequest.getOffset()))
                .appendQueryParameter("limit", String.valueOf(downloadHistoryRequest.getLimit()))
                .appendQueryParameter("userId", String.valueOf(downloadHistoryRequest.getUserId())).build().toString();
        Timber.d("getHistoryAlacarte Uri: %s", uri);

        GsonRequest<PagingListDownloadHistory> request = new GsonRequest<>(Request.Method.GET, uri, PagingListDownloadHistory.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * Same alacarte history URI, parsed into DataLists.
     */
    public void getHistoryAlacarte2(Response.Listener<DataLists> listener, Response.ErrorListener errorListener, DownloadHistoryRequest downloadHistoryRequest, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("download")
                .appendPath("history")
                .appendPath("alacarte");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.CU)
                .appendQueryParameter("offset", String.valueOf(downloadHistoryRequest.getOffset()))
                .appendQueryParameter("limit", String.valueOf(downloadHistoryRequest.getLimit()))
                .appendQueryParameter("userId", String.valueOf(downloadHistoryRequest.getUserId())).build().toString();
        Timber.d("getHistoryAlacarte2 Uri: %s", uri);

        GsonRequest<DataLists> request = new GsonRequest<>(Request.Method.GET, uri, DataLists.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * Pages download history from download/history/drm. Same CU auth and offset, limit, userId
     * parameters as getHistoryAlacarte; parsed into PagingListDownloadHistory.
     */
    public void getHistoryDRM(Response.Listener<PagingListDownloadHistory> listener, Response.ErrorListener errorListener, DownloadHistoryRequest downloadHistoryRequest, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("download")
                .appendPath("history")
                .appendPath("drm");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.CU)
                .appendQueryParameter("offset", String.valueOf(downloadHistoryRequest.getOffset()))
                .appendQueryParameter("limit", String.valueOf(downloadHistoryRequest.getLimit()))
                .appendQueryParameter("userId", String.valueOf(downloadHistoryRequest.getUserId())).build().toString();
        Timber.d("getHistoryDRM Uri: %s", uri);

        GsonRequest<PagingListDownloadHistory> request = new GsonRequest<>(Request.Method.GET, uri, PagingListDownloadHistory.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * Same drm history URI, parsed into DataLists.
     */
    public void getHistoryDRM2(Response.Listener<DataLists> listener, Response.ErrorListener errorListener, DownloadHistoryRequest downloadHistoryRequest, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("download")
                .appendPath("history")
                .appendPath("drm");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.CU)
                .appendQueryParameter("offset", String.valueOf(downloadHistoryRequest.getOffset()))
                .appendQueryParameter("limit", String.valueOf(downloadHistoryRequest.getLimit()))
                .appendQueryParameter("userId", String.valueOf(downloadHistoryRequest.getUserId())).build().toString();
        Timber.d("getHistoryDRM2 Uri: %s", uri);

        GsonRequest<DataLists> request = new GsonRequest<>(Request.Method.GET, uri, DataLists.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * Pages download history from download/history/drmfree, with parameters identical to the drm
     * and alacarte variants.
     */
    public void getHistoryDRMFree(Response.Listener<PagingListDownloadHistory> listener, Response.ErrorListener errorListener, DownloadHistoryRequest downloadHistoryRequest, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("download")
                .appendPath("history")
                .appendPath("drmfree");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.CU)
                .appendQueryParameter("offset", String.valueOf(downloadHistoryRequest.getOffset()))
                .appendQueryParameter("limit", String.valueOf(downloadHistoryRequest.getLimit()))
                .appendQueryParameter("userId", String.valueOf(downloadHistoryRequest.getUserId())).build().toString();
        Timber.d("getHistoryDRMFree Uri: %s", uri);

        GsonRequest<PagingListDownloadHistory> request = new GsonRequest<>(Request.Method.GET, uri, PagingListDownloadHistory.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * Same drmfree history URI, parsed into DataLists.
     */
    public void getHistoryDRMFree2(Response.Listener<DataLists> listener, Response.ErrorListener errorListener, DownloadHistoryRequest downloadHistoryRequest, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("download")
                .appendPath("history")
                .appendPath("drmfree");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.CU)
                .appendQueryParameter("offset", String.valueOf(downloadHistoryRequest.getOffset()))
                .appendQueryParameter("limit", String.valueOf(downloadHistoryRequest.getLimit()))
                .appendQueryParameter("userId", String.valueOf(downloadHistoryRequest.getUserId())).build().toString();
        Timber.d("getHistoryDRMFree2 Uri: %s", uri);
        
        GsonRequest<DataLists> request = new GsonRequest<>(Request.Method.GET, uri, DataLists.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * Searches the user's downloaded songs at search/integration/down/song with CU-type auth.
     * offset, limit, userId and a keyword passed through Utils.URLEncoder come from
     * DownloadHistoryRequest.
     */
    public void getMP3DownloadHistory(Response.Listener<PagingListDownloadHistory> listener, Response.ErrorListener errorListener, DownloadHistoryRequest downloadHistoryRequest, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("search")
                .appendPath("integration")
                .appendPath("down")
                .appendPath("song");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.CU)
                .appendQueryParameter("offset", String.valueOf(downloadHistoryRequest.getOffset()))
                .appendQueryParameter("limit", String.valueOf(downloadHistoryRequest.getLimit()))
                .appendQueryParameter("userId", String.valueOf(downloadHistoryRequest.getUserId()))
                .appendQueryParameter("keyword", Utils.URLEncoder(downloadHistoryRequest.getKeyword())).build().toString();
        Timber.d("getMP3DownloadHistory Uri: %s", uri);

        GsonRequest<PagingListDownloadHistory> request = new GsonRequest<>(Request.Method.GET, uri, PagingListDownloadHistory.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * Album counterpart of getMP3DownloadHistory at search/integration/down/album, with the same
     * four parameters, parsed into DataLists.
     */
    public void getAlbumDownloadHistory(Response.Listener<DataLists> listener, Response.ErrorListener errorListener, DownloadHistoryRequest downloadHistoryRequest, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("search")
                .appendPath("integration")
                .appendPath("down")
                .appendPath("album");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.CU)
                .appendQueryParameter("offset", String.valueOf(downloadHistoryRequest.getOffset()))
                .appendQueryParameter("limit", String.valueOf(downloadHistoryRequest.getLimit()))
                .appendQueryParameter("userId", String.valueOf(downloadHistoryRequest.getUserId()))
                .appendQueryParameter("keyword", Utils.URLEncoder(downloadHistoryRequest.getKeyword())).build().toString();
        Timber.d("getAlbumDownloadHistory Uri: %s", uri);

        GsonRequest<DataLists> request = new GsonRequest<>(Request.Method.GET, uri, DataLists.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * GETs download/history/album/{albumId} for one user and parses DownloadHistoryAlbumBrief. The
     * ids are primitive ints, so null cannot occur. Example: album 12, user 3 gives
     * download/history/album/12 with userId=3.
     */
    public void getHistoryAlbumDownload(Response.Listener<DownloadHistoryAlbumBrief> listener, Response.ErrorListener errorListener, int albumId, int userId, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("download")
                .appendPath("history")
                .appendPath("album")
                .appendPath(String.valueOf(albumId));

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.CU)
                .appendQueryParameter("userId", String.valueOf(userId)).build().toString();
        Timber.d("getHistoryAlbumDownload Uri: %s", uri);

        GsonRequest<DownloadHistoryAlbumBrief> request = new GsonRequest<>(Request.Method.GET, uri, DownloadHistoryAlbumBrief.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * GETs download/history/alacarte/{songId} with drmType and userId query parameters after the
     * CU auth keys, parsed into DownloadHistorySongBrief.
     */
    public void getHistoryAlacarteDownload(Response.Listener<DownloadHistorySongBrief> listener, Response.ErrorListener errorListener, int songId, String drmType, int userId, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("download")
                .appendPath("history")
                .appendPath("alacarte")
                .appendPath(String.valueOf(songId));

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.CU)
                .appendQueryParameter("drmType", drmType)
                .appendQueryParameter("userId", String.valueOf(userId)).build().toString();
        Timber.d("getHistoryAlacarteDownload Uri: %s", uri);

        GsonRequest<DownloadHistorySongBrief> request = new GsonRequest<>(Request.Method.GET, uri, DownloadHistorySongBrief.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * Pages the songs of one downloaded album from download/history/by/album. The albumId argument
     * is sent under the key albumDownId, not albumId. offset and limit must be non-null because
     * they are unboxed.
     */
    public void getAlbumDownload(Response.Listener<PagingListDownloadHistory> listener,
                Response.ErrorListener errorListener, Integer offset, Integer limit, String albumId, String userId, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("download")
                .appendPath("history")
                .appendPath("by")
                .appendPath("album");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.CU)
                .appendQueryParameter("offset", String.valueOf(offset.intValue()))
                .appendQueryParameter("limit", String.valueOf(limit.intValue()))
                .appendQueryParameter("albumDownId", albumId)
                .appendQueryParameter("userId", userId).build().toString();
        Timber.d("getAlbumDownload Uri: %s", uri);

        GsonRequest<PagingListDownloadHistory> request = new GsonRequest<>(Request.Method.GET, uri, PagingListDownloadHistory.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * POSTs a single-song purchase to purchase/song/product with CU-type auth, sending userId,
     * songId, drmType, handsetId and otaDownYN. drmType decides whether bitRate is also sent, and
     * the outcome arrives as Success.
     */
    public void purchaseSong(Response.Listener<Success> listener, Response.ErrorListener errorListener, PurchaseRequest purchaseRequest, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("purchase")
                .appendPath("song")
                .appendPath("product");

        // Only drmType N, in either case, adds bitRate, placed between drmType and handsetId; any
        // other type omits it. A null drmType throws here. Example: N with bit rate 320 appends
        // bitRate=320, while D appends no bitRate.
        if (purchaseRequest.getDrmType().equalsIgnoreCase("N")) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.CU)
                    .appendQueryParameter("userId", String.valueOf(purchaseRequest.getUserId()))
                    .appendQueryParameter("songId", String.valueOf(purchaseRequest.getSongId()))
                    .appendQueryParameter("drmType", purchaseRequest.getDrmType())
                    .appendQueryParameter("bitRate", String.valueOf(purchaseRequest.getBitRate()))
                    .appendQueryParameter("handsetId", purchaseRequest.getHandsetId())
                    .appendQueryParameter("otaDownYN", purchaseRequest.getOtaDownYN());
        } else {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.CU)
                    .appendQueryParameter("userId", String.valueOf(purchaseRequest.getUserId()))
                    .appendQueryParameter("songId", String.valueOf(purchaseRequest.getSongId()))
                    .appendQueryParameter("drmType", purchaseRequest.getDrmType())
                    .appendQueryParameter("handsetId", purchaseRequest.getHandsetId())
                    .appendQueryParameter("otaDownYN", purchaseRequest.getOtaDownYN());

        }

        String uri = uriBuilder.build().toString();
        Timber.d("purchaseSong Uri: %s", uri);
        GsonRequest<Success> request = new GsonRequest<>(Request.Method.POST, uri, Success.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * Same purchase URI and drmType rule as purchaseSong, with the reply parsed into a single
     * DataList.
     */
    public void purchaseSong2(Response.Listener<DataList> listener, Response.ErrorListener errorListener, PurchaseRequest purchaseRequest, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("purchase")
                .appendPath("song")
                .appendPath("product");

        if (purchaseRequest.getDrmType().equalsIgnoreCase("N")) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.CU)
                    .appendQueryParameter("userId", String.valueOf(purchaseRequest.getUserId()))
                    .appendQueryParameter("songId", String.valueOf(purchaseRequest.getSongId()))
                    .appendQueryParameter("drmType", purchaseRequest.getDrmType())
                    .appendQueryParameter("bitRate", String.valueOf(purchaseRequest.getBitRate()))
                    .appendQueryParameter("handsetId", purchaseRequest.getHandsetId())
                    .appendQueryParameter("otaDownYN", purchaseRequest.getOtaDownYN());
        } else {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.CU)
                    .appendQueryParameter("userId", String.valueOf(purchaseRequest.getUserId()))
                    .appendQueryParameter("songId", String.valueOf(purchaseRequest.getSongId()))
                    .appendQueryParameter("drmType", purchaseRequest.getDrmType())
                    .appendQueryParameter("handsetId", purchaseRequest.getHandsetId())
                    .appendQueryParameter("otaDownYN", purchaseRequest.getOtaDownYN());

        }

        String uri = uriBuilder.build().toString();
        Timber.d("purchaseSong2 Uri: %s", uri);
        GsonRequest<DataList> request = new GsonRequest<>(Request.Method.POST, uri, DataList.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * GETs users/{userId}/onservice with CU-type auth and parses a Service[] array. userId must be
     * non-null.
     */
    public void getUserService(Response.Listener<Service[]> listener, Response.ErrorListener errorListener, Integer userId, String reqTag) {
        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("users")
                .appendPath(String.valueOf(userId.intValue()))
                .appendPath("onservice");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.CU).build().toString();
        Timber.d("getUserService Uri: %s", uri);

        GsonRequest<Service[]> request = new GsonRequest<>(Request.Method.GET, uri, Service[].class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * POSTs a new account to users_new with C-type auth. The email also serves as nickname, and
     * the password is Base64 of its default-charset bytes (abc becomes YWJj). quizId and
     * quizAnswer are fixed values, not caller input. A null password throws on getBytes.
     */
    public void registerEmailMelon(Response.Listener<Success> listener, Response.ErrorListener errorListener, String email, String password, String reqTag) {
        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("users_new");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C).appendQueryParameter("email", email)
                .appendQueryParameter("webPassword", ByteString.of(password.getBytes()).base64())
                .appendQueryParameter("nickname", email)
                .appendQueryParameter("quizId", "001")
                .appendQueryParameter("quizAnswer", "10").build().toString();
        Timber.d("registerEmailMelon Uri: %s", uri);

        GsonRequest<Success> request = new GsonRequest<>(Request.Method.POST, uri, Success.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * GETs product/list with only the C auth keys and parses a ProductPurchase[] array.
     */
    public void getProductPurchase(Response.Listener<ProductPurchase[]> listener, Response.ErrorListener errorListener, String reqTag) {
        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("product")
                .appendPath("list");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C).build().toString();
        Timber.d("getProductPurchase Uri: %s", uri);

        GsonRequest<ProductPurchase[]> request = new GsonRequest<>(Request.Method.GET, uri, ProductPurchase[].class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * POSTs a product purchase to purchase/product/u/point with CU-type auth. cbUrl is a fixed
     * callback address, not chosen by the caller, and phoneNo is sent as msisdn. The reply is
     * parsed into Message.
     */
    public void purchaseUPoint(Response.Listener<Message> listener, Response.ErrorListener errorListener, String userId, String paymentProdId, String phoneNo, String reqTag) {
        Uri.Builder uriBuilder =  Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("purchase")
                .appendPath("product")
                .appendPath("u")
                .appendPath("point");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.CU)
                .appendQueryParameter("userId", userId)
                .appendQueryParameter("paymentProdId", paymentProdId)
                .appendQueryParameter("cbUrl", "http://callback.example/rest/upoint/callback/response")
                .appendQueryParameter("msisdn", phoneNo).build().toString();
        Timber.d("purchaseUPoint Uri: %s", uri);

        GsonRequest<Message> request = new GsonRequest<>(Request.Method.POST, uri, Message.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * Album counterpart of purchaseUPoint at purchase/album/u/point. It adds albumId and a
     * caller-supplied price string after the same fixed cbUrl and msisdn.
     */
    public void purchaseAlbumUPoint(Response.Listener<Message> listener, Response.ErrorListener errorListener, String userId, String albumId, String phoneNo, String price, String reqTag) {
        Uri.Builder uriBuilder =  Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("purchase")
                .appendPath("album")
                .appendPath("u")
                .appendPath("point");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.CU)
                .appendQueryParameter("userId", userId)
                .appendQueryParameter("albumId", albumId)
                .appendQueryParameter("cbUrl", "http://callback.example/rest/upoint/callback/response")
                .appendQueryParameter("msisdn", phoneNo)
                .appendQueryParameter("price", price).build().toString();
        Timber.d("purchaseAlbumUPoint Uri: %s", uri);

        GsonRequest<Message> request = new GsonRequest<>(Request.Method.POST, uri, Message.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * Song counterpart at purchase/song/u/point. drmType is always N here, followed by the fixed
     * cbUrl, msisdn and the caller's price.
     */
    public void purchaseSongUPoint(Response.Listener<Message> listener, Response.ErrorListener errorListener, String userId, String songId, String phoneNo, String price, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("purchase")
                .appendPath("song")
                .appendPath("u")
                .appendPath("point");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.CU)
                .appendQueryParameter("userId", userId)
                .appendQueryParameter("songId", songId)
                .appendQueryParameter("drmType", "N")
                .appendQueryParameter("cbUrl", "http://callback.example/rest/upoint/callback/response")
                .appendQueryParameter("msisdn", phoneNo)
                .appendQueryParameter("price", price).build().toString();
        Timber.d("purchaseSongUPoint Uri: %s", uri);

        GsonRequest<Message> request = new GsonRequest<>(Request.Method.POST, uri, Message.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * POSTs to purchase/product/coda/m with userId and paymentProdId after the CU auth keys, and
     * parses the reply into CodapayRequest.
     */
    public void purchaseProductCodapay(Response.Listener<CodapayRequest> listener, Response.ErrorListener errorListener, String userId, String paymentProdId, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("purchase")
                .appendPath("product")
                .appendPath("coda")
                .appendPath("m");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.CU)
                .appendQueryParameter("userId", userId)
                .appendQueryParameter("paymentProdId", paymentProdId).build().toString();
        Timber.d("purchaseProductCodapay Uri: %s", uri);

        GsonRequest<CodapayRequest> request = new GsonRequest<>(Request.Method.POST, uri, CodapayRequest.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * Album counterpart at purchase/album/coda/m, sending userId and albumId and parsing
     * CodapayRequest.
     */
    public void purchaseAlbumCodapay(Response.Listener<CodapayRequest> listener, Response.ErrorListener errorListener, String userId, String albumId, String reqTag) {
        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("purchase")
                .appendPath("album")
                .appendPath("coda")
                .appendPath("m");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.CU)
                .appendQueryParameter("userId", userId)
                .appendQueryParameter("albumId", albumId).build().toString();
        Timber.d("purchaseAlbumCodapay Uri: %s", uri);

        GsonRequest<CodapayRequest> request = new GsonRequest<>(Request.Method.POST, uri, CodapayRequest.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * Song counterpart at purchase/song/coda/m, sending userId and songId and parsing
     * CodapayRequest.
     */
    public void purchaseSongCodapay(Response.Listener<CodapayRequest> listener, Response.ErrorListener errorListener, String userId, String songId, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("purchase")
                .appendPath("song")
                .appendPath("coda")
                .appendPath("m");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.CU)
                .appendQueryParameter("userId", userId)
                .appendQueryParameter("songId", songId).build().toString();
        Timber.d("purchaseSongCodapay Uri: %s", uri);

        GsonRequest<CodapayRequest> request = new GsonRequest<>(Request.Method.POST, uri, CodapayRequest.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * GETs albums/new2, paged by offset and limit, into PagingListNewAlbum. Unlike getNewAlbum2 it
     * sends no dir or genreId. Both Integers are unboxed while branching and must be non-null.
     */
    public void getNewAlbumPurchase(Response.Listener<PagingListNewAlbum> listener, Response.ErrorListener errorListener, Integer offset, Integer limit, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("albums")
                .appendPath("new2");

        if (!TextUtils.isEmpty(String.valueOf(offset.intValue())) && !TextUtils.isEmpty(String.valueOf(limit.intValue()))) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(offset.intValue()))
                    .appendQueryParameter("limit", String.valueOf(limit.intValue()));
        } else if (TextUtils.isEmpty(String.valueOf(offset.intValue())) && !TextUtils.isEmpty(String.valueOf(limit.intValue()))) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(0))
                    .appendQueryParameter("limit", String.valueOf(limit.intValue()));
        } else if (!TextUtils.isEmpty(String.valueOf(offset.intValue())) && TextUtils.isEmpty(String.valueOf(limit.intValue()))) {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("offset", String.valueOf(offset.intValue()));
        } else {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C);
        }

        String uri = uriBuilder.build().toString();
        Timber.d("getNewAlbumPurchase Uri: %s", uri);

        GsonRequest<PagingListNewAlbum> request = new GsonRequest<>(Request.Method.GET, uri, PagingListNewAlbum.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * POSTs to scoupon/accept/new/users with couponId, email and the Base64 form of the password.
     * Only C-type auth is used, so no stored account is involved.
     */
    public void registerCouponMelon(Response.Listener<Success> listener, Response.ErrorListener errorListener, String couponId, String email, String password, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("scoupon")
                .appendPath("accept")
                .appendPath("new")
                .appendPath("users");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                .appendQueryParameter("couponId", couponId)
                .appendQueryParameter("email", email)
                .appendQueryParameter("webPassword", ByteString.of(password.getBytes()).base64()).build().toString();
        Timber.d("registerCouponMelon Uri: %s", uri);

        GsonRequest<Success> request = new GsonRequest<>(Request.Method.POST, uri, Success.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * POSTs to scoupon/accept/sms with couponId and the user id. The key is spelled userID here,
     * unlike userId elsewhere, and the server receives it exactly as written.
     */
    public void topupCouponMelon(Response.Listener<Success> listener, Response.ErrorListener errorListener, String couponId, int userId, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("scoupon")
                .appendPath("accept")
                .appendPath("sms");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                .appendQueryParameter("couponId", couponId)
                .appendQueryParameter("userID", String.valueOf(userId)).build().toString();
        Timber.d("topupCouponMelon Uri: %s", uri);

        GsonRequest<Success> request = new GsonRequest<>(Request.Method.POST, uri, Success.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * GETs ROOT_URL_MAPI joined with /torrira/apk by plain string concatenation, with no auth keys
     * and no query, and parses CheckUpdateModel.
     */
    public void checkUpdate(Response.Listener<CheckUpdateModel> listener, Response.ErrorListener errorListener, String reqTag) {
        GsonRequest<CheckUpdateModel> request = new GsonRequest<>(Request.Method.GET, ROOT_URL_MAPI+"/torrira/apk", CheckUpdateModel.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * POSTs a recognition record to stat/acr with C-type auth. The artisName argument is sent
     * under artistName and acrId under acrid; the other arguments keep their own names.
     */
    public void acrStatisticRecord(Response.Listener<Success> listener, Response.ErrorListener errorListener,
                                   String title, String songId, String albumName, String artisName, String playOffset, String acrId, String timeStamp,
                                   String recognitionTime, String reqTag) {

        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("stat")
                .appendPath("acr");

        // A stored account adds its user_data.user_id as userId before the other keys. Without an
        // account the record is sent with no user identity.
        Account accountUser = mAccountManagerHelper.getAccount();

        if (accountUser != null) {
            String userId = mAccountManagerHelper.getUserData("user_data.user_id");
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("userId", userId)
                    .appendQueryParameter("title", title)
                    .appendQueryParameter("songId", songId)
                    .appendQueryParameter("albumName", albumName)
                    .appendQueryParameter("artistName", artisName)
                    .appendQueryParameter("playOffset", playOffset)
                    .appendQueryParameter("acrid", acrId)
                    .appendQueryParameter("timestamp", timeStamp)
                    .appendQueryParameter("recognitionTime", recognitionTime);
        } else {
            uriBuilder = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                    .appendQueryParameter("title", title)
                    .appendQueryParameter("songId", songId)
                    .appendQueryParameter("albumName", albumName)
                    .appendQueryParameter("artistName", artisName)
                    .appendQueryParameter("playOffset", playOffset)
                    .appendQueryParameter("acrid", acrId)
                    .appendQueryParameter("timestamp", timeStamp)
                    .appendQueryParameter("recognitionTime", recognitionTime);
        }

        String uri = uriBuilder.build().toString();
        Timber.d("ACR Statistic Record Uri: %s", uri);

        GsonRequest<Success> request = new GsonRequest<>(Request.Method.POST, uri, Success.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * GETs purchase/check/invoice/status for one invoice with CU-type auth. payType is always 12,
     * and the reply is parsed into Purchase.
     */
    public void getPurchaseStatus(Response.Listener<Purchase> listener, Response.ErrorListener errorListener, String userId, String invoiceNo, String reqTag) {
        Uri.Builder uriBuilder =  Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("purchase")
                .appendPath("check")
                .appendPath("invoice")
                .appendPath("status");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.CU)
                .appendQueryParameter("userId", userId)
                .appendQueryParameter("invoiceNo", invoiceNo)
                .appendQueryParameter("payType", "12")
                .build().toString();
        Timber.d("purchaseUPoint Uri: %s", uri);

        GsonRequest<Purchase> request = new GsonRequest<>(Request.Method.GET, uri, Purchase.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * POSTs the phone number as msisdn to telin/tw/password with C-type auth and parses ForgetPwd.
     */
    public void forgetPassword(Response.Listener<ForgetPwd> listener, Response.ErrorListener errorListener, String msisdn, String reqTag) {
        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAPI).buildUpon()
                .appendPath("telin")
                .appendPath("tw")
                .appendPath("password");

        String uri = getAuthMapi(uriBuilder, TorriRaApp.ClientType.C)
                .appendQueryParameter("msisdn", msisdn).build().toString();
        Timber.d("authUser Uri : %s", uri);

        GsonRequest<ForgetPwd> request = new GsonRequest<>(Request.Method.POST, uri, ForgetPwd.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

    /**
     * GETs the maintenance root with only a lang parameter, with no client or user auth keys and
     * nothing from ROOT_URL_MAPI. The shared Accept header is still attached.
     */
    public void getMaintenance(Response.Listener<Maintenance> listener, Response.ErrorListener errorListener, String lang, String reqTag) {
        Uri.Builder uriBuilder = Uri.parse(ROOT_URL_MAINTENANCE).buildUpon();
        uriBuilder.appendQueryParameter("lang", lang);

        String uri = uriBuilder.build().toString();
        Timber.d("getMaintenance Uri : %s", uri);

        GsonRequest<Maintenance> request = new GsonRequest<>(Request.Method.GET, uri, Maintenance.class, null, getHeader(), listener, errorListener);

        if (!TextUtils.isEmpty(reqTag)) {
            RequestManager.getInstance().addToRequestQueue(request, reqTag);
        } else {
            RequestManager.getInstance().addToRequestQueue(request);
        }

    }

}
