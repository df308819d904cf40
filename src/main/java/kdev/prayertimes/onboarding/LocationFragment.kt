/*
 * Shows the location step of onboarding, where the user opens a picker dialog and can move forward
 * or back. When the view is created it sets the layout direction from the stored language id and
 * binds the buttons. Each onResume then loads resources for the saved language, fills every label
 * from them and shows the stored location's name. A location chosen in LocationPickerDialog
 * reaches the button through the LocationCallback implementation, while next and back go to the
 * host's PageCallbacks.
 */
package kdev.prayertimes.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import kdev.prayertimes.R
import kdev.prayertimes.activity.SplashActivity
import kdev.prayertimes.adapter.SetupPagerAdapter
import kdev.prayertimes.storage.App
import kdev.prayertimes.storage.LocaleHelper
import kdev.prayertimes.storage.PreferencesProvider
import kdev.prayertimes.ui.LocationPickerDialog

class LocationFragment : Fragment(), View.OnClickListener {

    /**
     * Taken from the host in onResume; next and back clicks do nothing while it is null.
     */
    private var listener: SetupPagerAdapter.PageCallbacks? = null

    private lateinit var titleText: TextView
    private lateinit var subtitleText: TextView
    private lateinit var selectLocationButton: Button
    private lateinit var nextButton: Button
    private lateinit var backButton: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.choose_location, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ctx = activity ?: return

        // English (2) is laid out left-to-right, the other languages right-to-left
        val langId = PreferencesProvider.getPreferences(ctx)
            .getInt("_26", 2)
        if (langId == 2) {
            view.layoutDirection = View.LAYOUT_DIRECTION_LTR
        } else {
            view.layoutDirection = View.LAYOUT_DIRECTION_RTL
        }

        titleText = view.findViewById(R.id.t1)
        subtitleText = view.findViewById(R.id.t2)

        selectLocationButton = view.findViewById<Button>(R.id.select_loc).apply { setOnClickListener(this@LocationFragment) }
        nextButton = view.findViewById<Button>(R.id.next).apply { setOnClickListener(this@LocationFragment) }
        backButton = view.findViewById<Button>(R.id.back).apply { setOnClickListener(this@LocationFragment) }
    }

    /**
     * Labels are filled here rather than in onViewCreated, so they follow whatever language is
     * saved at each resume.
     */
    override fun onResume() {
        super.onResume()
        if (listener == null) {
            listener = activity as? SplashActivity
        }
        if (!isAdded) return
        val ctx = this.context ?: return

        // A missing saved language falls back to "_27", the same code the language page stores for
        // id 2.
        val saved = LocaleHelper.getSavedLanguage(ctx) ?: "_27"
        val res = LocaleHelper.getLocalizedResources(ctx, saved)

        titleText.text = res.getString(R.string.location)
        subtitleText.text = res.getString(R.string.choose_loc)
        nextButton.text = res.getString(R.string.next)
        backButton.text = res.getString(R.string.back_)

        // The location id comes from preference "_33", defaulting to 69 when none is stored, and
        // is turned into a name using the localized resources.
        val locId = PreferencesProvider.getPreferences(ctx).getInt("_33", 69)
        selectLocationButton.text = App.getLocationName(res, locId)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.next -> listener?.onNextPage()
            R.id.back -> listener?.onPreviousPage()
            R.id.select_loc -> showLocationDialog()
        }
    }

    private fun showLocationDialog() {
        val ctx = this.context ?: return
        // The dialog receives a setter bound to this fragment; when it returns, the only change
        // made here is the button text.
        LocationPickerDialog(ctx, LocationTextSetter(this)).show()
    }

    /**
     * As a nested class it can reach the fragment's private selectLocationButton and writes the
     * picked text straight onto it.
     */
    private class LocationTextSetter(private val fragment: LocationFragment) : LocationCallback {
        override fun onLocationSelected(text: String) {
            fragment.selectLocationButton.text = text
        }
    }

    /**
     * Contract the picker dialog uses to hand back the chosen location's display text.
     */
    interface LocationCallback {
        fun onLocationSelected(text: String)
    }

    companion object {
        fun newInstance(): LocationFragment = LocationFragment()
    }
}
