/*
 * Turns the app's location names into items, each pairing a name with the info entry and index at
 * the same position.
 */
package kdev.prayertimes.schedule

import android.content.Context
import kdev.prayertimes.storage.App

data class LocationItem(val title: String, val tableData: String, val posInfo: Int) {

    companion object LocationFactory {

        fun populate(models: ArrayList<LocationItem>, context: Context) {
            val locations = App.getLocationNames(context.resources)
            val locationsInfo = App.getLocationInfo(context.resources)
            // The info list must be at least as long as the name list, or the lookup throws.
            locations.forEachIndexed { index, s ->
                models.add(LocationItem(s, locationsInfo[index], index))
            }
        }
    }

}
