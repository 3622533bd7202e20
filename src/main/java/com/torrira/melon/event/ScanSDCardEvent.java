/*
 * Immutable event carrying an isEmpty flag for an SD card scan result.
 */
package com.torrira.melon.event;

public class ScanSDCardEvent {
    private boolean isEmpty = true;

    public ScanSDCardEvent(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }

    public boolean isEmpty() {
        return isEmpty;
    }
}
