/*
 * Builds the rows of a prayer-time adjustment list from stored preferences. populate appends ten
 * items in a fixed order: a header, the enable switch, the base region, the custom region name,
 * then one time offset per event from fajr to isha. The type number, 0 to 9, matches each row's
 * position when the list starts empty. Each item fills only the field its row needs and leaves the
 * others at their defaults.
 */
package kdev.prayertimes.schedule

import android.content.Context
import kdev.prayertimes.R
import kdev.prayertimes.storage.PreferencesProvider

/**
 * type stays private, so outside code tells rows apart by position or title, though it still takes
 * part in equals and hashCode; nullable fields stay null on rows that don't use them.
 */
data class AdjustmentItem(
        private val type: Int,
        val title: String,
        var isEnabled: Boolean? = null,
        var baseLocation: String? = null,
        var customRegionName: String = "",
        var differenceTime: Int = 0) {

    companion object AdjustmentFactory {

        /**
         * Appends to models without clearing it, so calling this twice on the same list doubles
         * the rows.
         */
        fun populate(models: ArrayList<AdjustmentItem>, context: Context,
                              baseLocationName: String) {
            val resolver = ResourceStringResolver(context)

            val sharedPreferences = PreferencesProvider.getPreferences(context)

            // Each stored value falls back to off, an empty name or 0 when its key is missing.
            val isActive = sharedPreferences.getBoolean("_1", false)
            val cityName = sharedPreferences.getString("_12", "")
            val fajrTimeAdjustment = sharedPreferences.getInt("_2", 0)
            val sunriseTimeAdjustment = sharedPreferences.getInt("_3", 0)
            val dhuhrTimeAdjustment = sharedPreferences.getInt("_4", 0)
            val asrTimeAdjustment = sharedPreferences.getInt("_5", 0)
            val maghribTimeAdjustment = sharedPreferences.getInt("_6", 0)
            val ishaTimeAdjustment = sharedPreferences.getInt("_7", 0)

            var title = resolver.resolveString(R.string.adjustment)
            models.add(AdjustmentItem(
                    0,
                    title))

            title = resolver.resolveString(R.string.enable_adjustment)
            models.add(AdjustmentItem(
                    1,
                    title,
                    isActive))

            title = resolver.resolveString(R.string.adjustment_region)
            models.add(AdjustmentItem(
                    2,
                    title,
                    baseLocation = baseLocationName))

            title = resolver.resolveString(R.string.adjustment_region_name)
            models.add(AdjustmentItem(
                    3,
                    title,
                    customRegionName = cityName!!))

            // Keys _2 through _7 feed rows 4 through 9 in event order, from fajr to isha.
            title = resolver.resolveString(R.string.fajr)
            models.add(AdjustmentItem(
                    4,
                    title,
                    differenceTime = fajrTimeAdjustment))

            title = resolver.resolveString(R.string.sunrise)
            models.add(AdjustmentItem(
                    5,
                    title,
                    differenceTime = sunriseTimeAdjustment))

            title = resolver.resolveString(R.string.dhuhr)
            models.add(AdjustmentItem(
                    6,
                    title,
                    differenceTime = dhuhrTimeAdjustment))

            title = resolver.resolveString(R.string.asr)
            models.add(AdjustmentItem(
                    7,
                    title,
                    differenceTime = asrTimeAdjustment))

            title = resolver.resolveString(R.string.maghrib)
            models.add(AdjustmentItem(
                    8,
                    title,
                    differenceTime = maghribTimeAdjustment))

            title = resolver.resolveString(R.string.isha)
            models.add(AdjustmentItem(
                    9,
                    title,
                    differenceTime = ishaTimeAdjustment))
        }

    }
}
