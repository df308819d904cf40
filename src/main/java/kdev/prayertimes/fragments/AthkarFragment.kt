package kdev.prayertimes.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kdev.prayertimes.R
import kdev.prayertimes.adapter.AthkarAdapter
import kdev.prayertimes.storage.App
import kdev.prayertimes.storage.PreferencesProvider

/**
 * Displays a list of athkar.
 */
class AthkarFragment : Fragment() {

    /**
     * Defaults to true, so a fragment built with the plain constructor behaves like
     * createMorningInstance(). The value picks which athkar getAthkar returns.
     */
    private var isMorning: Boolean = true

    companion object {
        fun createEveningInstance(): AthkarFragment {
            val fragment = AthkarFragment()
            fragment.setMorning(false)

            return fragment
        }

        fun createMorningInstance(): AthkarFragment {
            val fragment = AthkarFragment()
            fragment.setMorning(true)

            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.athkar_view, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only a Bundle written by onSaveInstanceState carries "type"; a missing or non-Boolean
        // value falls back to true.
        if (savedInstanceState != null && savedInstanceState.containsKey("type")) {
            isMorning = savedInstanceState.get("type") as? Boolean ?: true
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The factories set only the field, and a recreated fragment starts from the default, so
        // the flag is kept here.
        outState.putBoolean("type", isMorning)
    }

    fun setMorning(isMorning: Boolean) {
        this.isMorning = isMorning
    }

    /**
     * Populate the RecyclerView after the view has been created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = activity ?: return
        // Runs before App.databaseHelper is used below.
        App.getApp(activity)
        // Falls back to 2 when "_26" was never stored; passed to getAthkar together with isMorning.
        val languageId = PreferencesProvider.getPreferences(activity)
            .getInt("_26", 2)

        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(activity.applicationContext, RecyclerView.VERTICAL, false)

        val athkarList = App.databaseHelper.getAthkar(isMorning, languageId)
        recyclerView.adapter = AthkarAdapter(activity, athkarList)
    }
}
