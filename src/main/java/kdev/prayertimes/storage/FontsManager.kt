/*
 * Loads typefaces from the fonts folder in assets, mapping a numeric font id to a file name. Each
 * created Typeface is cached, so an asset is parsed only once per manager. The cache key is the
 * hash code of the full asset path, so ids that resolve to the same file share one entry.
 */
package kdev.prayertimes.storage

import android.content.Context
import android.graphics.Typeface
import android.util.Log

class FontsManager {
    private val typefaceCache = HashMap<Int, Typeface>()

    init {
        Log.e("created", "fonts manager")
    }

    private fun loadTypeface(context: Context, font: Int): Typeface {
        val fileName = "fonts/" + getFontFileName(font)
        val p = fileName.hashCode()
        val cached = typefaceCache[p]
        if (cached != null)
            return cached
        val created = Typeface.createFromAsset(context.assets, fileName)
        typefaceCache[p] = created
        return created
    }

    fun getTypeface(context: Context, font: Int): Typeface {
        return loadTypeface(context, font)
    }
    private fun getFontFileName(font: Int): String {
        return when (font) {
            1 -> "Bahij_P_Regular.ttf"
            2 -> "Bahij_Sans_a_Plain.ttf"
            3 -> "lato.ttf"
            else -> "Bahij_P_Regular.ttf"
        }
    }

    companion object {
        /**
         * Created on first access. App's getTypeface constructs and keeps its own FontsManager
         * instead of using this one.
         */
        val instance: FontsManager by lazy { FontsManager() }
    }
}
