/*
 * Shows a full-width location list with a search box and saves the row the user picks. At
 * construction the window is sized and styled, the layout is inflated, and the search box is wired
 * to SearchTextWatcher. setupRecycler then fills locations and builds a LocationAdapter marked
 * with the stored index. The watcher filters locations and passes the result to updateAdapter. The
 * adapter calls onLocationSelected, which moves the check icon, saves the choice, tells the
 * callback and closes the dialog.
 */
package kdev.prayertimes.ui

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kdev.prayertimes.R
import kdev.prayertimes.adapter.LocationAdapter
import kdev.prayertimes.home.ImeNextFocusListener
import kdev.prayertimes.onboarding.LocationFragment
import kdev.prayertimes.schedule.LocationItem
import kdev.prayertimes.storage.App
import kdev.prayertimes.storage.PreferencesProvider

class LocationPickerDialog(context: Context, private val listener: LocationFragment.LocationCallback) :
    Dialog(context, R.style.popup_list_item), LocationAdapter.OnLocationSelectedListener {

    /**
     * The full list, filled once in setupRecycler. Searches pass filtered copies to updateAdapter,
     * so this list keeps every location for the next search.
     */
    internal val locations = ArrayList<LocationItem>()
    /**
     * Built before the views exist; the watcher only keeps the reference until text first changes.
     */
    private val searchWatcher = SearchTextWatcher(this)
    private val searchBox: EditText
    private val recyclerView: RecyclerView
    private val layoutManager: LinearLayoutManager
    private val prefs: SharedPreferences

    init {
        // A failure here is only printed, and the dialog keeps its default size and position.
        try {
            val displayMetrics: DisplayMetrics = getContext().resources.displayMetrics
            val width = displayMetrics.widthPixels
            window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            window!!.setGravity(Gravity.CENTER)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        window!!.attributes.windowAnimations = R.style.DialogAnimation
        try { requestWindowFeature(Window.FEATURE_NO_TITLE) } catch (e: Exception) { e.printStackTrace() }
        setContentView(R.layout.my_list_items)

        prefs = PreferencesProvider.getPreferences(context)
        searchBox = findViewById(R.id.search)
        searchBox.typeface = App.getTypeface(context, 2)
        searchBox.addTextChangedListener(searchWatcher)
        searchBox.setOnEditorActionListener(ImeNextFocusListener())
        recyclerView = findViewById(R.id.location_items_recycler)
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        setupRecycler()

        // A stored 0, 1 or 2 picks the hint, and a missing key counts as 2; any other value leaves
        // the hint from the layout.
        when (PreferencesProvider.getPreferences(context).getInt("_26", 2)) {
            0 -> searchBox.hint = "\u06af\u0647\u200c\u0695\u0627\u0646"
            1 -> searchBox.hint = "البحث"
            2 -> searchBox.hint = "Search"
        }
    }

    private fun setupRecycler() {
        recyclerView.layoutManager = layoutManager
        recyclerView.setHasFixedSize(true)
        // No item animator, so the full redraw in updateAdapter swaps rows without animating them.
        recyclerView.itemAnimator = null
        LocationItem.populate(locations, context)
        // Passing the stored index lets the adapter show the saved location as checked when the
        // dialog opens.
        val indexLocation = getStoredIndex()
        recyclerView.adapter = LocationAdapter(context, locations, indexLocation, this)
    }

    /**
     * Reads back the fullPosition saved in onLocationSelected, or 69 when nothing has been saved
     * yet.
     */
    private fun getStoredIndex() = prefs.getInt("_33", 69)

    /**
     * Redraws every row, because a filtered list can differ from the old one anywhere. The cast
     * holds because setupRecycler always installs a LocationAdapter.
     */
    internal fun updateAdapter(newList: List<LocationItem>) {
        val adapter = recyclerView.adapter as LocationAdapter
        adapter.updateItems(newList)
        adapter.notifyDataSetChanged()
    }

    override fun onLocationSelected(
        selectedLocation: String, timeInfo: String, newPosition: Int, oldPosition: Int, fullPosition: Int
    ) {
        // Update checkmarks
        val prevView = layoutManager.findViewByPosition(oldPosition)
        // findViewByPosition returns null for rows that are not laid out; such rows are skipped,
        // and only visible rows get their icon changed here.
        if (prevView != null) {
            val icon = prevView.findViewById<ImageView>(R.id.icon)
            icon?.setImageResource(0)
        }
        val newView = layoutManager.findViewByPosition(newPosition)
        if (newView != null) {
            val icon = newView.findViewById<ImageView>(R.id.icon)
            icon?.setImageResource(R.drawable.ic_check)
        }
        // Each apply() updates the in-memory preferences at once, so the listener below already
        // reads the new values.
        prefs.edit().putString("_10", selectedLocation).apply()
        prefs.edit().putString("_9", timeInfo).apply()
        prefs.edit().putInt("_33", fullPosition).apply()
        listener.onLocationSelected(selectedLocation)
        dismiss()
    }
}
