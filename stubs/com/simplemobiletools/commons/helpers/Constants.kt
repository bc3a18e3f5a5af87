/*
 * Stand-in for the helpers of Simple-Commons (com.simplemobiletools.commons, served only on
 * JitPack): only the ones the project calls.
 */
package com.simplemobiletools.commons.helpers

import android.os.Looper

/**
 * Runs the work on a new thread when called on the main thread, else right here.
 */
fun ensureBackgroundThread(callback: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        Thread { callback() }.start()
    } else {
        callback()
    }
}
