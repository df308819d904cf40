/*
 * Holds process-wide state for the app: one App instance that owns the DatabaseHelper, plus lazily
 * filled caches for a FontsManager and two resource string arrays. getApp must run before the
 * databaseHelper property is read, because that getter dereferences the instance with !!. Each
 * cache is filled on its first request from the Resources passed in and then kept. The only
 * exception is the location names, which clearLocationNames drops.
 */
package kdev.prayertimes.storage

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import kdev.prayertimes.R
import java.io.IOException

class App private constructor(context: Context) {
    private val databaseHelper: DatabaseHelper = DatabaseHelper(context)

    /**
     * Copies the bundled database if needed and then opens it. Only IOException is caught and
     * printed, so a failed copy, which createDatabase rethrows as RuntimeException, escapes the
     * constructor.
     */
    init {
        try {
            databaseHelper.initialize()
            databaseHelper.openDatabase()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    companion object {
        private var instance: App? = null
        private var fontsManager: FontsManager? = null
        private var locationNames: Array<String>? = null
        private var locationInfo: Array<String>? = null

        val databaseHelper: DatabaseHelper
            get() {
                return instance!!.databaseHelper
            }

        fun getApp(context: Context): App {
            if (instance == null) {
                instance = App(context)
            }
            return instance as App
        }

        fun getTypeface(context: Context, typefaceIndex: Int): Typeface? {
            if (fontsManager == null) {
                fontsManager = FontsManager()
            }
            return fontsManager!!.getTypeface(context, typefaceIndex)
        }

        fun getLocationInfo(res: Resources): Array<String> {
            if (locationInfo == null) {
                locationInfo = res.getStringArray(R.array.location_info)
            }
            return locationInfo!!
        }

        /**
         * Shares its cache with getLocationNames, and a position outside the array throws.
         */
        fun getLocationName(res: Resources, position: Int): String? {
            if (locationNames == null) {
                locationNames = res.getStringArray(R.array.location_names)
            }
            return locationNames!![position]
        }

        /**
         * After this, the next call to either location-name getter reads the array again from the
         * Resources it is given.
         */
        fun clearLocationNames() {
            locationNames = null
        }

        fun getLocationNames(res: Resources): Array<String> {
            if (locationNames == null) {
                locationNames = res.getStringArray(R.array.location_names)
            }
            return locationNames!!
        }
    }
}
