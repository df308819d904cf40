/*
 * Builds the background choices from two parallel resource arrays, pairing each name with the
 * image id at the same index.
 */
package kdev.prayertimes.schedule

import android.content.Context
import kdev.prayertimes.R

data class BackgroundModel(val title: String, val imageId: Int) {

    companion object BackgroundFactory {

        fun populate(models: ArrayList<BackgroundModel>, context: Context) {
            val resources = context.resources
            val backgroundNames = resources.getStringArray(R.array.background_names)
            val backgroundImages = resources.obtainTypedArray(R.array.background_names_image)

            // The empty first item shifts every entry by one, so background i from the arrays sits
            // at list index i + 1.
            models.add(BackgroundModel("", 0))

            backgroundNames.forEachIndexed { index, background ->
                val imageId = backgroundImages.getResourceId(index, 0)
                models.add(BackgroundModel(background, imageId))
            }

            // The TypedArray must be recycled once reading is done.
            backgroundImages.recycle()
        }

    }

}
