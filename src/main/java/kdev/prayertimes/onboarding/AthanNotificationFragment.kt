/*
 * Shows an onboarding page with today's six prayer times and a sound toggle for each prayer, with
 * all labels taken from resources for the saved language. onViewCreated wires the views and reads
 * the stored direction preference to set the layout direction and the starting rotation of the
 * sound buttons. It tags every sound button as enabled except sunrise, which it switches off.
 * onResume fills in the times from the database. Each tap on a sound button flips its tag, runs a
 * flip-and-fade animation whose end SoundIconListener handles, and stores a flag through
 * NotificationItem under the prayer's number from 1 to 6.
 */
package kdev.prayertimes.onboarding

import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.util.Calendar
import kdev.prayertimes.R
import kdev.prayertimes.activity.SplashActivity
import kdev.prayertimes.adapter.SetupPagerAdapter
import kdev.prayertimes.schedule.NotificationItem
import kdev.prayertimes.storage.App
import kdev.prayertimes.storage.LocaleHelper
import kdev.prayertimes.storage.PreferencesProvider

class AthanNotificationFragment : Fragment(), View.OnClickListener {

    companion object {
        fun create() : AthanNotificationFragment {
            return AthanNotificationFragment()
        }
    }

    private var navigationListener : SetupPagerAdapter.PageCallbacks? = null
    private lateinit var titleText : TextView
    private lateinit var nextButton: Button
    private lateinit var backButton : Button
    private lateinit var prefs : SharedPreferences
    private lateinit var enterAnimation : Animation
    /**
     * True when preference "_26" holds 2. It is set in onViewCreated before any sound button can
     * be tapped.
     */
    private var isLtr = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.athan_notification, container, false)
    }

    /**
     * Resolves the navigation callback once and keeps it. Any host other than SplashActivity
     * leaves it null, so next and back then do nothing. The pager resumes only the page shown, so
     * the times are those of the city stored when this page comes into view.
     */
    override fun onResume() {
        super.onResume()

        if (navigationListener == null) {
            navigationListener = if (activity is SplashActivity) activity as SplashActivity else null
        }
        val context = this.activity ?: return
        val view = this.view ?: return

        // Calendar.MONTH is zero-based (January is 0). getPrayerTimes receives it unchanged, along
        // with the day of month and the year.
        val calendar = Calendar.getInstance()
        val prayerTimes = App.databaseHelper.getPrayerTimes(
                context,
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.YEAR))

        val prayerTimeIds = listOf(
                R.id.fajrTime,
                R.id.sunriseTime,
                R.id.duhrTime,
                R.id.asrTime,
                R.id.maghribTime,
                R.id.ishaTime
        )

        // i advances in step with the list, so fajrTime gets getPrayerTime(0) and ishaTime gets
        // getPrayerTime(5); a view's position in prayerTimeIds is the index it reads.
        var i = 0
        for (prayerTimeId in prayerTimeIds) {
            val tv = (view.findViewById(prayerTimeId) as TextView)
            val time = prayerTimes.getPrayerTime(i++)
            tv.text = time
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.next -> {
                navigationListener?.onNextPage()
            }

            R.id.back -> {
                navigationListener?.onPreviousPage()
            }

            R.id.fajrSound -> {
                // The tag holds the icon resource the button showed before this tap, as an Int set
                // in onViewCreated or toggleSound. The stored flag compares this earlier value,
                // read before toggleSound replaces the tag. In updateSoundEnabled the numbers run
                // from 1 for fajr to 6 for isha.
                val tag = v.tag
                this.toggleSound(v as ImageButton, tag as Int)
                NotificationItem.updateSoundEnabled(prefs, 1, tag == R.mipmap.ic_sound_enabled)
            }

            R.id.sunriseSound -> {
                val tag = v.tag
                this.toggleSound(v as ImageButton, tag as Int)
                NotificationItem.updateSoundEnabled(prefs, 2, tag == R.mipmap.ic_sound_enabled)
            }

            R.id.dhuhrSound -> {
                val tag = v.tag
                this.toggleSound(v as ImageButton, tag as Int)
                NotificationItem.updateSoundEnabled(prefs, 3, tag == R.mipmap.ic_sound_enabled)
            }

            R.id.asrSound -> {
                val tag = v.tag
                this.toggleSound(v as ImageButton, tag as Int)
                NotificationItem.updateSoundEnabled(prefs, 4, tag == R.mipmap.ic_sound_enabled)
            }

            R.id.maghribSound -> {
                val tag = v.tag
                this.toggleSound(v as ImageButton, tag as Int)
                NotificationItem.updateSoundEnabled(prefs, 5, tag == R.mipmap.ic_sound_enabled)
            }

            R.id.ishaSound -> {
                val tag = v.tag
                this.toggleSound(v as ImageButton, tag as Int)
                NotificationItem.updateSoundEnabled(prefs, 6, tag == R.mipmap.ic_sound_enabled)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = this.activity
        if (context != null) {
            App.getApp(context)

            prefs = PreferencesProvider.getPreferences(context)

            enterAnimation = AnimationUtils.loadAnimation(context, R.anim.en_anim)

            titleText = view.findViewById(R.id.t1)
            nextButton = view.findViewById(R.id.next)
            nextButton.setOnClickListener(this)

            backButton = view.findViewById(R.id.back)
            backButton.setOnClickListener(this)

            // When no language is saved, "_27" is passed instead; res then supplies every string
            // on this page.
            val language = LocaleHelper.getSavedLanguage(context) ?: "_27"
            val res = LocaleHelper.getLocalizedResources(context, language)

            // These lists are read in parallel by position, so they must stay the same length
            // and in the same prayer order.
            val prayerLabelIds = listOf(
                    R.id.fajrTxt,
                    R.id.sunriseTxt,
                    R.id.duhrTxt,
                    R.id.asrTxt,
                    R.id.maghribTxt,
                    R.id.ishaTxt
            )

            val soundButtonIds = listOf(
                    R.id.fajrSound,
                    R.id.sunriseSound,
                    R.id.dhuhrSound,
                    R.id.asrSound,
                    R.id.maghribSound,
                    R.id.ishaSound
            )

            val ids = listOf(
                    R.string.fajr,
                    R.string.sunrise,
                    R.string.dhuhr,
                    R.string.asr,
                    R.string.maghrib,
                    R.string.isha
            )

            // i indexes ids, so each label gets the localized name at the same position in its
            // list.
            var i = 0
            for (labelId in prayerLabelIds) {
                (view.findViewById(labelId) as TextView).text = res.getString(ids[i++])
            }

            // A missing "_26" counts as 2, so the page defaults to left-to-right.
            isLtr = prefs.getInt("_26", 2) == 2

            if (isLtr)
                view.layoutDirection = View.LAYOUT_DIRECTION_LTR
            else
                view.layoutDirection = View.LAYOUT_DIRECTION_RTL

            // Every button starts tagged enabled, so its first tap turns it off. In left-to-right
            // layout each button is also turned -180 degrees in the screen plane.
            for (soundButtonId in soundButtonIds) {
                val btn = (view.findViewById(soundButtonId) as ImageButton)

                if (isLtr)
                    btn.rotation = -180f

                btn.tag = R.mipmap.ic_sound_enabled
                btn.setOnClickListener(this)
            }

            // Sunrise starts with its sound turned off
            (view.findViewById(R.id.sunriseSound) as ImageButton).setImageResource(R.mipmap.ic_sound_disabled)
            (view.findViewById(R.id.sunriseSound) as ImageButton).tag = R.mipmap.ic_sound_disabled

            // Passing the enabled tag makes toggleSound set sunrise to disabled and run the flip
            // animation, so the page opens with that icon flipping. The tag ends as disabled, the
            // same value the line above set.
            toggleSound(view.findViewById(R.id.sunriseSound), R.mipmap.ic_sound_enabled)

            titleText.text = res.getString(R.string.athan_notifi)
            nextButton.text = res.getString(R.string.next)
            backButton.text = res.getString(R.string.back_)
        }
    }

    /**
     * Decides from the tag argument, not the tag stored on the button. Clicks pass the button's
     * own tag, but the sunrise setup call passes enabled while the button is already tagged
     * disabled.
     */
    private fun toggleSound(imageButton: ImageButton, tag: Int) {
        if (tag == R.mipmap.ic_sound_enabled) {
            imageButton.tag = R.mipmap.ic_sound_disabled
            animateSoundIcon(imageButton, R.mipmap.ic_sound_disabled, if (!isLtr) 0f else -180f)
        } else {
            imageButton.tag = R.mipmap.ic_sound_enabled
            animateSoundIcon(imageButton, R.mipmap.ic_sound_enabled, if (!isLtr) 0f else -180f)
        }
    }

    /**
     * Each call turns the button a further -180 degrees around its X axis over 800 ms while fading
     * it to half opacity, so rotationX grows with every toggle. SoundIconListener swaps in resId
     * when the turn ends.
     */
    private fun animateSoundIcon(btn: ImageButton, resId: Int, rotation: Float) {

        btn.animate()
            .rotationXBy(-180f)
            .setDuration(800L)
            .alpha(0.5f)
            .setListener(SoundIconListener(btn, resId))
            .start()
    }
}
