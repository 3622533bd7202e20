/*
 * Callback pair with no arguments: one continues a limited-streaming step, the other ends it.
 */
package com.torrira.melon.listener;

public interface StreamingDialogListener {
    void onStreamingLimitedNext();
    void onStreamingLimitedFinish();
}
