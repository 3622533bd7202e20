package com.torrira.melon.bean;

/**
 * The MAPI client held by TorriRaApp.getClientMapi/setClientMapi.
 */
public class ClientBean {
}
