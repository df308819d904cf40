/*
 * Builds the fixed list of rows for a settings screen. Header entries carry only a title, and each
 * selectable row pairs a localized title with a mipmap icon and a type number that tells the rows
 * apart. addSettingItems appends them in display order to a list the caller owns.
 */
package kdev.prayertimes.schedule

import android.content.Context
import kdev.prayertimes.R
import java.util.ArrayList

/**
 * Headers keep the default icon 0 and type -1, so only isHeader separates them from rows.
 */
data class SettingItem(val title: String, val icon: Int = 0, val type: Int = -1, val isHeader: Boolean = false) {

    companion object {

        /**
         * Appends without clearing, so calling it twice on the same list duplicates every entry;
         * the rows use the type values 0 to 3 and 5 to 7.
         */
        fun addSettingItems(models: ArrayList<SettingItem>, context: Context) {

            fun stringProvider(id: Int): String = context.getString(id)

            models.add(SettingItem(stringProvider(R.string.time_settings), isHeader = true))
            models.add(SettingItem(stringProvider(R.string.settings_location), R.mipmap.ic_location, 0))
            models.add(SettingItem(stringProvider(R.string.more_settings), isHeader = true))
            models.add(SettingItem(stringProvider(R.string.settings_notification), R.mipmap.ic_notification, 1))
            models.add(SettingItem(stringProvider(R.string.settings_background), R.mipmap.ic_background, 2))
            models.add(SettingItem(stringProvider(R.string.settings_language), R.mipmap.ic_language, 3))
            models.add(SettingItem(stringProvider(R.string.more1_settings), isHeader = true))
            models.add(SettingItem(stringProvider(R.string.settings_tell_f), R.mipmap.ic_share, 5))
            models.add(SettingItem(stringProvider(R.string.settings_feedback), R.mipmap.ic_feedback, 6))
            models.add(SettingItem(stringProvider(R.string.settings_rate), R.mipmap.ic_rate, 7))
        }
    }
}
