// Stand-in for Fabric (not served here): starting the kits is a service call, so with() does nothing.
package io.fabric.sdk.android

import android.content.Context

object Fabric {

    @JvmStatic
    fun with(context: Context, vararg kits: Any) {
    }
}
