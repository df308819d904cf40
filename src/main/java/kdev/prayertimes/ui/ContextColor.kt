/*
 * Resolves a color resource to an int, passing the context theme on API 23 and up and using the
 * themeless call below that.
 */
package kdev.prayertimes.ui

import android.content.Context
import android.os.Build

fun Context.color(colorResId: Int): Int {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        this.resources.getColor(colorResId, this.theme)
    } else {
        @Suppress("DEPRECATION")
        this.resources.getColor(colorResId)
    }
}
