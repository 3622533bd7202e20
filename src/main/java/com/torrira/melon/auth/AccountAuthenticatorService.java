/*
 * Bound service that returns an AccountAuthenticatorImpl binder only when the bind intent carries
 * the account manager's authenticator action.
 */
package com.torrira.melon.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AccountAuthenticatorService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		IBinder ret = null;
		if (intent.getAction().equals(android.accounts.AccountManager.ACTION_AUTHENTICATOR_INTENT)) {
			ret = new AccountAuthenticatorImpl(this).getIBinder();
		}
		return ret;
	}

}
