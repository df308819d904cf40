/*
 * Shows the last onboarding page, with its title, subtitle and button texts taken from resources
 * for the saved language and laid out in the stored direction. Back returns to the previous page
 * through the SplashActivity callbacks found in onResume. Next, labelled close, stores false under
 * "_30" and then calls onSetupDone. When the host is not SplashActivity neither button navigates,
 * though next still writes the preference.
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
import kdev.prayertimes.storage.LocaleHelper
import kdev.prayertimes.storage.PreferencesProvider

class SetupCompleteFragment : Fragment(), View.OnClickListener {

    companion object {
        fun create(): SetupCompleteFragment {
            return SetupCompleteFragment()
        }
    }

    /**
     * Resolved in onResume and only when the host is SplashActivity; otherwise it stays null and
     * the navigation calls are skipped.
     */
    private var navigationListener: SetupPagerAdapter.PageCallbacks? = null
    private lateinit var titleText: TextView
    private lateinit var nextButton: Button
    private lateinit var backButton: Button
    private lateinit var subtitleText: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.setup_complete, container, false)
    }

    override fun onResume() {
        super.onResume()

        // A listener found on an earlier resume is kept, so this lookup runs once per fragment
        // instance unless the first host did not match.
        if (navigationListener == null) {
            navigationListener = if (activity is SplashActivity) activity as SplashActivity else null
        }
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.back ->
                navigationListener?.onPreviousPage()

            // Next carries the close label on this page and finishes setup instead of moving to
            // another page.
            R.id.next -> {
                this.completeSetup()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = this.activity

        if (activity != null) {
            val prefs = PreferencesProvider.getPreferences(activity)

            // Same rule as in AthanNotificationFragment: a missing "_26" counts as 2 and means
            // left-to-right.
            val isLtr = prefs.getInt("_26", 2) == 2

            if (isLtr)
                view.layoutDirection = View.LAYOUT_DIRECTION_LTR
            else
                view.layoutDirection = View.LAYOUT_DIRECTION_RTL

            titleText = view.findViewById(R.id.t1)
            subtitleText = view.findViewById(R.id.t2)

            nextButton = view.findViewById(R.id.next)
            nextButton.setOnClickListener(this)

            backButton = view.findViewById(R.id.back)
            backButton.setOnClickListener(this)

            // Falls back to "_27" when no language is saved.
            val language = LocaleHelper.getSavedLanguage(activity) ?: "_27"
            val res = LocaleHelper.getLocalizedResources(activity, language)

            titleText.text = res.getString(R.string.done)
            subtitleText.text = res.getString(R.string.done_more)

            nextButton.text = res.getString(R.string.close)
            backButton.text = res.getString(R.string.back_)
        }
    }

    /**
     * Reads context rather than activity; when it is null the method writes nothing and skips the
     * callback. The flag is written before onSetupDone so the host sees it.
     */
    private fun completeSetup() {
        val activity = this.context

        if (activity != null) {
            val prefs = PreferencesProvider.getPreferences(activity)
            // apply updates the in-memory preferences right away and writes to disk in the
            // background, so the value is already visible when onSetupDone runs.
            prefs.edit().putBoolean("_30", false).apply()

            this.navigationListener?.onSetupDone()
        }
    }
}
