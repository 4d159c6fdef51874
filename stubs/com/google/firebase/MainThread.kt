// Stand-in helper for the Firebase SDKs (not served here): like the real SDKs, the stand-ins
// deliver every listener callback on the main thread.
package com.google.firebase

import android.os.Handler
import android.os.Looper

internal fun postToMain(callback: () -> Unit) {
    Handler(Looper.getMainLooper()).post(callback)
}
