/*
 * Four callbacks for a task's start, cancellation, result and finish.
 */
package com.mirorix.vipre.receiver;

public interface ReceiverCallback {

    void onStart();
    void onCancel();
    void onResult(boolean success);
    void onFinish();
}
