/*
 * Mutable event whose status stays -1, matching neither constant, until a caller assigns one.
 */
package com.torrira.melon.event;

public class ScanSDCardServiceEvent {
    public static int STATUS_START = 0;
    public static int STATUS_FINISH = 1;

    public int status = -1;
}
