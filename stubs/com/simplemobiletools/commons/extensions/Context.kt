/*
 * Stand-in for the Context extensions of Simple-Commons (com.simplemobiletools.commons, served only
 * on JitPack): only the ones the project calls. Toasts go through ToastUtil of the project.
 */
package com.simplemobiletools.commons.extensions

import android.content.Context
import android.widget.Toast

fun Context.toast(id: Int, length: Int = Toast.LENGTH_SHORT) {
    toast(getString(id), length)
}

/**
 * Shows the toast on the main thread, from any thread.
 */
fun Context.toast(msg: String, length: Int = Toast.LENGTH_SHORT) {
    android.os.Handler(android.os.Looper.getMainLooper()).post { Toast.makeText(applicationContext, msg, length).show() }
}

fun Context.showErrorToast(exception: Exception, length: Int = Toast.LENGTH_LONG) {
    toast("Error: " + exception.toString(), length)
}
