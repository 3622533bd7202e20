package com.torrira.melon.util;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.torrira.melon.TorriRaApp;
import com.torrira.melon.bean.UserBean;
import com.torrira.melon.network.result.Service;

import timber.log.Timber;

/**
 * Keeps the signed-in user as an Android account of the app's own type, with the user id, the
 * login kind and the subscription flags as its user data.
 */
public class AccountManagerHelper {
	public static final String ACCOUNT_TYPE = "com.torrira.melon";

	public static final String KEY_USER_ID = "user_data.user_id";
	public static final String KEY_ACCOUNT_TYPE = "user_data.account_type";
	public static final String KEY_SERVICE_DRM = "user_data.service_drm";
	public static final String KEY_SERVICE_NON_DRM = "user_data.service_non_drm";

	public static final String TYPE_MELON = "account.melon";
	public static final String TYPE_FACEBOOK = "account.facebook";
	public static final String TYPE_GOOGLE = "account.google";
	public static final String TYPE_INDIHOME = "account.indihome";

	private static AccountManagerHelper mInstance;

	private AccountAuthenticatorResponse mResponse;
	private Bundle mResultBundle;

	public static synchronized AccountManagerHelper getInstance() {
		if (mInstance == null) {
			mInstance = new AccountManagerHelper();
		}
		return mInstance;
	}

	private AccountManager getAccountManager() {
		return AccountManager.get(TorriRaApp.getInstance());
	}

	/**
	 * Picks up the authenticator response when the activity was started by the system's "add
	 * account".
	 */
	public void onCreate(Activity activity) {
		mResultBundle = null;
		mResponse = activity.getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
		if (mResponse != null) {
			mResponse.onRequestContinued();
		}
	}

	/**
	 * Answers the pending authenticator response with the added account, or as cancelled.
	 */
	public void finish() {
		if (mResponse != null) {
			if (mResultBundle != null) {
				mResponse.onResult(mResultBundle);
			} else {
				mResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
			}
			mResponse = null;
		}
		mResultBundle = null;
	}

	public Account getAccount() {
		Account[] accounts = getAccountManager().getAccountsByType(ACCOUNT_TYPE);
		return accounts.length > 0 ? accounts[0] : null;
	}

	public String getUserData(String key) {
		Account account = getAccount();
		return account == null ? null : getAccountManager().getUserData(account, key);
	}

	public String getPassword() {
		Account account = getAccount();
		return account == null ? null : getAccountManager().getPassword(account);
	}

	/**
	 * The login kind of the stored account: account.melon, account.facebook, account.google or
	 * account.indihome.
	 */
	public String getAccountType() {
		return getUserData(KEY_ACCOUNT_TYPE);
	}

	public void removeAllAccount() {
		AccountManager accountManager = getAccountManager();
		for (Account account : accountManager.getAccountsByType(ACCOUNT_TYPE)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
				accountManager.removeAccountExplicitly(account);
			} else {
				accountManager.removeAccount(account, null, null);
			}
		}
	}

	/**
	 * Sets service_drm / service_non_drm to "Y" when one of the user's active services supports
	 * DRM / non-DRM downloads. Without a stored account, first adds one for the user in
	 * TorriRaApp.getUserBean().
	 */
	public void updateAccountData(Service[] services) {
		String drm = "N";
		String nonDrm = "N";
		if (services != null) {
			for (Service service : services) {
				if ("Y".equalsIgnoreCase(service.supportDrmYN)) {
					drm = "Y";
				}
				if ("Y".equalsIgnoreCase(service.supportNonDrmYN)) {
					nonDrm = "Y";
				}
			}
		}

		AccountManager accountManager = getAccountManager();
		Account account = getAccount();
		if (account == null) {
			account = addAccount(accountManager, TorriRaApp.getUserBean());
			if (account == null) {
				return;
			}
		}
		accountManager.setUserData(account, KEY_SERVICE_DRM, drm);
		accountManager.setUserData(account, KEY_SERVICE_NON_DRM, nonDrm);
		Timber.d("Account %s service drm %s non drm %s", account.name, drm, nonDrm);
	}

	private Account addAccount(AccountManager accountManager, UserBean user) {
		if (user.getUsrUserID() <= 0) {
			Timber.e("No user to add an account for");
			return null;
		}
		String name = TextUtils.isEmpty(user.getUsrEmail()) ? String.valueOf(user.getUsrUserID()) : user.getUsrEmail();
		String type = TYPE_MELON;
		if (user.isUsrFacebook()) {
			type = TYPE_FACEBOOK;
		} else if (user.isUsrGoogle()) {
			type = TYPE_GOOGLE;
		} else if (user.isUsrIndiHome()) {
			type = TYPE_INDIHOME;
		}

		Bundle userData = new Bundle();
		userData.putString(KEY_USER_ID, String.valueOf(user.getUsrUserID()));
		userData.putString(KEY_ACCOUNT_TYPE, type);
		Account account = new Account(name, ACCOUNT_TYPE);
		if (!accountManager.addAccountExplicitly(account, user.getUsrPassword(), userData)) {
			Timber.e("Could not add account %s", name);
			return null;
		}

		mResultBundle = new Bundle();
		mResultBundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
		mResultBundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
		return account;
	}
}
