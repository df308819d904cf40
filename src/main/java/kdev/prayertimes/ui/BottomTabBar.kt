/*
 * Drives a four-tab bottom bar in which each image button and its text label both select the same
 * tab. onClick turns the clicked view's id into an index from 0 to 3, and selectTab greys every
 * tab, lights the chosen one and reports the index to the listener. Four parallel lists tie each
 * index to its button, label, active image and inactive image.
 */
package kdev.prayertimes.ui

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import kdev.prayertimes.R
import kdev.prayertimes.storage.App

class BottomTabBar(context: Context, view: View, private val listener: OnTabSelectedListener) : View.OnClickListener {
    private val qiblaButton: ImageButton = view.findViewById(R.id.qilbaBtn)
    private val eveningButton: ImageButton = view.findViewById(R.id.eveningAthkarBtn)
    private val morningButton: ImageButton = view.findViewById(R.id.morningAthkarBtn)
    private val prayerButton: ImageButton = view.findViewById(R.id.prayerTimesBtn)

    private val qiblaLabel: TextView = view.findViewById(R.id._qiblaTxt)
    private val eveningLabel: TextView = view.findViewById(R.id._eveningAthkarTxt)
    private val morningLabel: TextView = view.findViewById(R.id._morningAthkarTxt)
    private val prayerLabel: TextView = view.findViewById(R.id._prayerTimesTxt)

    /**
     * These four lists are matched by position, so index 2 means morningButton, morningLabel,
     * ic_morning_athkar_ and ic_morning_athkar; reordering one list alone would mix up the tabs.
     */
    private val buttons: ArrayList<ImageButton> = arrayListOf(qiblaButton, eveningButton, morningButton, prayerButton)
    private val labels: ArrayList<TextView> = arrayListOf(qiblaLabel, eveningLabel, morningLabel, prayerLabel)
    private val activeImageId = arrayListOf(
        R.drawable.ic_qibla_,
        R.drawable.ic_evening_athkar_,
        R.drawable.ic_morning_athkar_,
        R.drawable.ic_prayer_times_
    )
    private val disableImageId = arrayListOf(
        R.drawable.ic_qibla,
        R.drawable.ic_evening_athkar,
        R.drawable.ic_morning_athkar,
        R.drawable.ic_prayer_times
    )

    private val activeColor: Int = context.color(R.color.white)
    private val inactiveColor: Int = Color.parseColor("#9f9c9a")

    /**
     * Called on every selection, including a repeat tap on the current tab and the default
     * selection made while the bar is being built.
     */
    interface OnTabSelectedListener { fun onTabSelected(index: Int) }

    /**
     * Because init ends with selectTab(3), the listener gets onTabSelected(3) before the
     * constructor returns, so it must already be able to handle that call.
     */
    init {
        for (label in labels) {
            label.typeface = App.getTypeface(context, 2)
            label.setOnClickListener(this)
        }
        for (button in buttons) {
            button.setOnClickListener(this)
        }
        // Default: prayerTimes tab
        selectTab(3)
    }

    /**
     * Resets all four tabs before activating one, so only one tab looks selected. For example, tab
     * 2 shows ic_morning_athkar_ with a white label while the other three stay grey.
     */
    private fun selectTab(tab: Int) {
        for ((index, b) in buttons.withIndex()) {
            b.setImageResource(disableImageId[index])
        }
        for (l in labels) {
            l.setTextColor(inactiveColor)
        }
        buttons[tab].setImageResource(activeImageId[tab])
        labels[tab].setTextColor(activeColor)
        listener.onTabSelected(tab)
    }

    /**
     * Ids outside these eight views are ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.qilbaBtn, R.id._qiblaTxt -> selectTab(0)
            R.id.eveningAthkarBtn, R.id._eveningAthkarTxt -> selectTab(1)
            R.id.morningAthkarBtn, R.id._morningAthkarTxt -> selectTab(2)
            R.id.prayerTimesBtn, R.id._prayerTimesTxt -> selectTab(3)
        }
    }
}
