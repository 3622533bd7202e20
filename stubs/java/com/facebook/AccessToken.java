// Stand-in for the Facebook Android SDK 4.x (com.facebook.AccessToken).
package com.facebook;

public class AccessToken {
}
