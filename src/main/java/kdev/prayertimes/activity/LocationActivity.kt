/*
 * Lists locations in a searchable vertical list and stores the user's pick in preferences.
 * refreshList fills the locations list through LocationItem.populate and builds a LocationAdapter
 * with the saved position from key "_33" (default 69). As the adapter's listener, this activity
 * moves the check icon when a location is picked, saves the location string, time info and
 * position, and flags PrayerTimesFragment to reload. The search field's watcher is built with this
 * activity, and the companion extensions expose the private list and submitList to outside code.
 */
package kdev.prayertimes.activity

import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kdev.prayertimes.R
import kdev.prayertimes.adapter.LocationAdapter
import kdev.prayertimes.home.ImeNextFocusListener
import kdev.prayertimes.fragments.PrayerTimesFragment
import kdev.prayertimes.schedule.LocationItem
import kdev.prayertimes.storage.PreferencesProvider

class LocationActivity : BaseActivity(), LocationAdapter.OnLocationSelectedListener {

    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var pref: SharedPreferences
    private lateinit var locationSearch: EditText

    private val locations = ArrayList<LocationItem>()
    /**
     * Starts at the same default as getSavedPosition and is replaced in setupViews before any list
     * is built.
     */
    private var selectedPosition = 69

    /**
     * Created together with the activity and attached to the search field in setupControls.
     */
    private val searchWatcher = LocationSearchWatcher(this)

    private fun getSavedPosition() = pref.getInt("_33", 69)

 

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location)
        setupViews()
        refreshList()
    }

    override fun onResume() {
        super.onResume()
        val savedPosition = getSavedPosition()
        // The list is rebuilt only when the stored "_33" value differs from selectedPosition. Note
        // that onLocationSelected stores fullPosition but sets selectedPosition to newPosition.
        if (selectedPosition != savedPosition) {
            refreshList()
        }
    }

    fun setupViews() {
        // pref must be assigned before getSavedPosition runs. Here and in refreshList that holds
        // because onCreate calls setupViews first.
        pref = PreferencesProvider.getPreferences(this)
        selectedPosition = getSavedPosition()
        setupControls()

        recyclerView = findViewById(R.id.location_items_recycler)
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
    }

    fun refreshList() {
        // The locations list is emptied and filled again, and a new adapter is built with the
        // current saved position on every refresh.
        locations.clear()
        LocationItem.populate(locations, this)
        selectedPosition = getSavedPosition()
        recyclerView.adapter = LocationAdapter(this, locations, selectedPosition, this)
    }

    fun setupControls() {
        val clickListener = LocationClickListener(this)
        val close = findViewById<Button>(R.id.close)
        val adjustment = findViewById<TextView>(R.id.adjustment)
        locationSearch = findViewById<EditText>(R.id.search)
        locationSearch.addTextChangedListener(searchWatcher)
        locationSearch.setOnEditorActionListener(ImeNextFocusListener())
        close.setOnClickListener(clickListener)
        adjustment.setOnClickListener(clickListener)
        // When the activity is launched with the boolean extra "_11" set to true, the adjustment
        // control is disabled and greyed out. A missing extra reads as false.
        if (intent != null && intent.getBooleanExtra("_11", false)) {
            adjustment.isEnabled = false
            adjustment.setTextColor(Color.GRAY)
        }
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
    }

    private fun submitList(list: List<LocationItem>) {
        // The cast relies on refreshList having already installed a LocationAdapter.
        // notifyDataSetChanged then redraws every row after updateItems.
        val adapter = (recyclerView.adapter as LocationAdapter)
        adapter.updateItems(list)
        adapter.notifyDataSetChanged()
    }

    override fun onLocationSelected(selectedLocation: String, timeInfo: String, newPosition: Int, oldPosition: Int, fullPosition: Int) {
        // findViewByPosition returns a view only for rows currently laid out. Other rows give
        // null, and the safe calls skip them.
        layoutManager.findViewByPosition(oldPosition)?.findViewById<ImageView>(R.id.icon)?.setImageResource(0)
        layoutManager.findViewByPosition(newPosition)?.findViewById<ImageView>(R.id.icon)?.setImageResource(R.drawable.ic_check)
        // Each key is written with its own edit and apply, one key per call.
        pref.edit().putString("_10", selectedLocation).apply()
        pref.edit().putString("_9", timeInfo).apply()
        pref.edit().putInt("_33", fullPosition).apply()
        selectedPosition = newPosition
        PrayerTimesFragment.needsReload = true
    }
    
    companion object {

        fun LocationActivity.getLocations() = this.locations

        fun LocationActivity.submitList(list: List<LocationItem>) = this.submitList(list)

    }

}
