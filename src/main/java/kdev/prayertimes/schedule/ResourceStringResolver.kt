/*
 * Looks up a string resource by id through the given context; it can be called as a function or
 * through resolveString.
 */
package kdev.prayertimes.schedule

import android.content.Context

internal class ResourceStringResolver(private val context: Context) : (Int) -> String {

    override fun invoke(resId: Int): String {
        return resolveString(resId)
    }

    fun resolveString(resId: Int): String {
        return context.getString(resId)
    }

}
