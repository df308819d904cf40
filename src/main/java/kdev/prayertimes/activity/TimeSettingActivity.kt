/*
 * Prayer-time adjustment screen built on PrayerAdjustmentAdapter. Its base-location row shows the
 * name App.getLocationName gives for preference "_33" (default 69). Tapping that row opens
 * LocationActivity with extra "_11" set to true. On each resume the label is read again, so a
 * location chosen there shows on return. Each start sets PrayerTimesFragment.needsReload.
 */
package kdev.prayertimes.activity

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kdev.prayertimes.R
import kdev.prayertimes.adapter.PrayerAdjustmentAdapter
import kdev.prayertimes.fragments.PrayerTimesFragment
import kdev.prayertimes.storage.App
import kdev.prayertimes.storage.PreferencesProvider

class TimeSettingActivity : BaseActivity(), PrayerAdjustmentAdapter.BaseLocationListener {

    private lateinit var preferences: SharedPreferences
    private lateinit var recyclerView: RecyclerView

    // get adjustment value text
    private fun getAdjustmentLabel(): String {
        // The !! throws if getLocationName returns null for the stored index.
        return App.getLocationName(resources, PreferencesProvider.getPreferences(this).getInt("_33", 69))!!
    }

    // CALL_BACK TO OPEN LOCATION ACTIVITY FROM ADAPTER
    override fun onBaseLocationClick() {
        val locationActivity = Intent(this, LocationActivity::class.java)

        locationActivity.putExtra("_11", true)
        locationActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        startActivity(locationActivity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_time_setting)

        initPreferences()
        initRecycler()
    }

    /**
     * The cast relies on initRecycler having set a PrayerAdjustmentAdapter, which onCreate does
     * before any resume.
     */
    override fun onResume() {
        super.onResume()
        (recyclerView.adapter as PrayerAdjustmentAdapter).setBaseLocation(getAdjustmentLabel())
    }

    override fun onStart() {
        super.onStart()
        // Raised on every start, before any change is made, so the flag is set even if the user
        // leaves without adjusting anything.
        PrayerTimesFragment.needsReload = true
    }

    fun initPreferences() {
        preferences = PreferencesProvider.getPreferences(this)

        initToolbar()
    }

    fun initRecycler() {
        recyclerView = findViewById(R.id.adjustment_items_recycler)

        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.itemAnimator = null
        recyclerView.adapter = PrayerAdjustmentAdapter(this, this, getAdjustmentLabel())
    }

    fun initToolbar() {
        val closeBtn: Button = findViewById(R.id.close)

        closeBtn.setOnClickListener(TimeSettingCloseListener(this))

        setSupportActionBar(findViewById(R.id.toolbar))
    }
}
