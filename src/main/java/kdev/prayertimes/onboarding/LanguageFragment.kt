/*
 * Shows the first onboarding page, where the user picks one of three app languages and then moves
 * on. When the view is created it reads the stored language id and highlights that button,
 * restyling the title, subtitle and next button without telling the host. Clicks on a language go
 * through selectLanguage, which clears all highlights, saves the new choice only when it differs
 * from LocaleHelper's saved code, and then restyles with notification so the host can switch
 * layout direction. The host is looked up in onResume as a SplashActivity and receives onNextPage,
 * onRightToLeft and onLeftToRight through PageCallbacks.
 */
package kdev.prayertimes.onboarding

import android.os.Bundle
import android.view.Gravity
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

class LanguageFragment : Fragment(), View.OnClickListener {

    /**
     * Host callbacks; stays null until onResume casts the activity, and stays null if the activity
     * is not a SplashActivity, in which case every call made through it is skipped.
     */
    private var listener: SetupPagerAdapter.PageCallbacks? = null

    private lateinit var titleText: TextView
    private lateinit var subtitleText: TextView
    private lateinit var kurdishButton: Button
    private lateinit var arabicButton: Button
    private lateinit var englishButton: Button
    private lateinit var nextButton: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.choose_language, container, false)
    }

    override fun onResume() {
        super.onResume()
        // The host is looked up only once; later resumes keep the first listener.
        if (listener == null) {
            listener = activity as? SplashActivity
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returns early when detached, before any view is bound.
        val ctx = activity ?: return

        titleText = view.findViewById(R.id.t1)
        subtitleText = view.findViewById(R.id.t2)

        // All four buttons share this fragment as their click listener, and onClick tells them
        // apart by view id.
        kurdishButton = view.findViewById<Button>(R.id.k).apply { setOnClickListener(this@LanguageFragment) }
        arabicButton = view.findViewById<Button>(R.id.a).apply { setOnClickListener(this@LanguageFragment) }
        englishButton = view.findViewById<Button>(R.id.e).apply { setOnClickListener(this@LanguageFragment) }
        nextButton = view.findViewById<Button>(R.id.next).apply { setOnClickListener(this@LanguageFragment) }

        // Language ids: 0 = Kurdish, 1 = Arabic, 2 = English (default)
        val langId = PreferencesProvider.getPreferences(ctx)
            .getInt("_26", 2)

        // Any stored id other than 0 or 1 gets the English styling. notifyListener is false here,
        // and the listener is not set yet anyway, because onResume runs after onViewCreated.
        when (langId) {
            0 -> applyLanguage(kurdishButton, 0, false)
            1 -> applyLanguage(arabicButton, 1, false)
            else -> applyLanguage(englishButton, 2, false)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.k -> selectLanguage(0)
            R.id.a -> selectLanguage(1)
            R.id.e -> selectLanguage(2)
            R.id.next -> listener?.onNextPage()
        }
    }

    /**
     * Maps the id to a language code, so 1 gives "_29" and any id other than 0 or 1 gives "_27".
     * If that code equals the saved one, storage is left alone and only the highlight and texts
     * are refreshed. Otherwise cached location names are cleared, the id goes to preference "_26"
     * and the code to LocaleHelper, which keeps both stores in step.
     */
    private fun selectLanguage(langId: Int) {
        val ctx = this.context ?: return

        // Clears every highlight first, because updateSelection only marks the chosen button.
        resetButtonBackgrounds()

        val lang = when (langId) {
            0 -> "_28"
            1 -> "_29"
            else -> "_27"
        }

        val saved = LocaleHelper.getSavedLanguage(ctx)
        if (lang == saved) {
            updateSelection(langId)
            return
        }

        App.clearLocationNames()
        PreferencesProvider.getPreferences(ctx).edit()
            .putInt("_26", langId)
            .apply()
        LocaleHelper.saveLanguage(ctx, lang)

        updateSelection(langId)
    }

    /**
     * onClick only passes 0, 1 or 2; any other id would match no branch and leave all buttons
     * unhighlighted after the reset.
     */
    private fun updateSelection(selectedId: Int) {
        when (selectedId) {
            0 -> applyLanguage(kurdishButton, selectedId, true)
            1 -> applyLanguage(arabicButton, selectedId, true)
            2 -> applyLanguage(englishButton, selectedId, true)
        }
    }

    /**
     * Marks the given button as selected and rewrites the header and next-button texts for the id.
     * The button and the id arrive separately, so callers must pass a matching pair.
     */
    private fun applyLanguage(button: Button, langId: Int, notifyListener: Boolean) {
        button.setBackgroundResource(R.drawable.round_btn_selected)

        // Kurdish and Arabic call onRightToLeft, while English calls onLeftToRight. Gravity START for
        // those two and END for English sets which side of the button the label sits on.
        when (langId) {
            0 -> {
                titleText.text = "\u0643\u0627\u062a\u0647\u200c\u0643\u0627\u0646\u06cc \u0628\u0627\u0646\u06af"
                subtitleText.text = "\u0632\u0645\u0627\u0646\u06cc \u0626\u0647\u200c\u067e\u0644\u06cc\u0643\u0647\u200c\u06cc\u0634\u0646\u0647\u200c\u0643\u0647\u200c \u062f\u06cc\u0627\u0631\u06cc \u0628\u0643\u0647\u200c"
                nextButton.text = "\u062f\u0648\u0627\u062a\u0631 \u00bb"
                nextButton.gravity = Gravity.START
                nextButton.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                if (notifyListener) listener?.onRightToLeft()
            }
            1 -> {
                titleText.text = "\u0623\u0648\u0642\u0627\u062a \u0627\u0644\u0623\u0630\u0627\u0646"
                subtitleText.text = "\u0627\u062e\u062a\u064a\u0627\u0631 \u0644\u063a\u0629 \u0627\u0644\u062a\u0637\u0628\u064a\u0642\u200c"
                nextButton.text = "\u0628\u0639\u062f \u00bb"
                nextButton.gravity = Gravity.START
                nextButton.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                if (notifyListener) listener?.onRightToLeft()
            }
            2 -> {
                titleText.text = "Prayer Times"
                subtitleText.text = "Choose Language"
                nextButton.text = "Next »"
                nextButton.gravity = Gravity.END
                nextButton.textAlignment = View.TEXT_ALIGNMENT_VIEW_END
                if (notifyListener) listener?.onLeftToRight()
            }
        }
    }

    /**
     * Restores the unselected drawable on the three language buttons only; the next button keeps
     * its own background.
     */
    private fun resetButtonBackgrounds() {
        kurdishButton.setBackgroundResource(R.drawable.round_btn)
        arabicButton.setBackgroundResource(R.drawable.round_btn)
        englishButton.setBackgroundResource(R.drawable.round_btn)
    }

    companion object {
        /**
         * Takes no arguments; the page reads its state from preferences instead.
         */
        fun newInstance(): LanguageFragment = LanguageFragment()
    }
}
