/*
 * Refreshes the logged-in user's subscription data in a wakeful background service. When an
 * account exists, it reads the stored user id and asks the server for that user's services through
 * a tagged Volley request. The success listener writes the returned array into the account, while
 * the error listener only logs. With no account, nothing is requested.
 */
package com.torrira.melon.service;

import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrira.melon.network.MelonRequestManager;
import com.torrira.melon.network.RequestErrorHelper;
import com.torrira.melon.network.RequestManager;
import com.torrira.melon.network.result.Service;
import com.torrira.melon.task.WakefulIntentService;
import com.torrira.melon.util.AccountManagerHelper;

import timber.log.Timber;

public class SubscriptionService extends WakefulIntentService {
    /**
     * With this tag, each run cancels the previous run's pending request before it sends its own.
     */
    private final String REQUEST_TAG_UPD_USR_SERVICE = "request.SubscriptionService.users.service";

    public SubscriptionService() {
        super(SubscriptionService.class.getSimpleName());
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_UPD_USR_SERVICE);
        AccountManagerHelper accountManagerHelper = AccountManagerHelper.getInstance();

        if(accountManagerHelper.getAccount()!=null) {
            Timber.d("User logged in");
            // The id is stored as text; if it is missing or not numeric, parseInt throws, the
            // exception is printed and no request is sent.
            String userId = accountManagerHelper.getUserData("user_data.user_id");
            try {
                MelonRequestManager.getInstance(this).getUserService(successUserServiceListener(), errorUserServiceListener(), Integer.parseInt(userId), REQUEST_TAG_UPD_USR_SERVICE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Timber.d("User not logged in");
        }
    }

    private Response.Listener<Service[]> successUserServiceListener() {
        return new Response.Listener<Service[]>() {
            @Override
            public void onResponse(Service[] response) {
                Timber.d("successUserServiceListener");
                AccountManagerHelper accountManagerHelper = AccountManagerHelper.getInstance();
                // The account is checked again because it may have been removed while the request
                // was in flight.
                if(accountManagerHelper.getAccount()!=null) {
                    accountManagerHelper.updateAccountData(response);
                }
            }
        };
    }

    private Response.ErrorListener errorUserServiceListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Turns the Volley error into a readable message using the application context.
                String errorMsg = RequestErrorHelper.getMessage(error, getApplicationContext());
                Timber.e("onErrorResponse: %s", errorMsg);
            }
        };
    }
}
