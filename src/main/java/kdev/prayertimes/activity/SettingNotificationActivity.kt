/*
 * Edits one alarm's notification settings and hands them back to the caller as an activity result.
 * The caller's configuration string arrives in extra "_20" and is parsed into NotificationItem
 * rows for AlarmSettingsAdapter. When the adapter reports a change through onSettingsChanged, the
 * new config and sound name are kept in a result intent. Leaving by the back key or the toolbar
 * close button returns RESULT_OK with that intent if any change was reported, otherwise
 * RESULT_CANCELED. Without "_20" the screen finishes at once.
 */
package kdev.prayertimes.activity

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kdev.prayertimes.R
import kdev.prayertimes.adapter.AlarmSettingsAdapter
import kdev.prayertimes.schedule.NotificationItem
import kdev.prayertimes.storage.PreferencesProvider

class SettingNotificationActivity : BaseActivity(), AlarmSettingsAdapter.SettingsListener {

    private var adapter: AlarmSettingsAdapter? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var preferences: SharedPreferences

    /**
     * Stays null until the first reported change. Each later change replaces it, so only the
     * latest config and sound name are returned.
     */
    private var resultIntent: Intent? = null

    override fun onSettingsChanged(newConfig: String, soundName: String?) {
        val intent = Intent()
        // The result uses the same "_20" key as the incoming config, with the sound name under
        // "_24".
        intent.putExtra("_20", newConfig)
        intent.putExtra("_24", soundName)
        resultIntent = intent
    }

    override fun onBackPressed() {
        if (resultIntent != null) {
            setResult(RESULT_OK, resultIntent)
            finish()
        } else {
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_notification)

        // initPreferences also wires the toolbar, so it must run after setContentView for its
        // findViewById calls to find the views.
        initPreferences()
        initRecycler()
    }

    override fun onStop() {
        super.onStop()
        // The adapter is still null if the activity finished for lack of a config, hence the safe
        // call.
        adapter?.releasePlayer()
    }

    fun initPreferences() {
        preferences = PreferencesProvider.getPreferences(this)

        initToolbar()
    }

    fun initRecycler() {
        recyclerView = findViewById(R.id.notification_items_recycler)

        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        // Extras "_22" and "_21" default to false when absent, and "_23" may be null when passed
        // as the key.
        if (intent != null && intent.hasExtra("_20")) {
            val items = NotificationItem.parseConfig(intent.getStringExtra("_20")).toMutableList()
            val key = intent.getStringExtra("_23")

            adapter = AlarmSettingsAdapter(
              this,
              this,
              intent.getBooleanExtra("_22", false),
              intent.getBooleanExtra("_21", false),
              items,
              key
            )

            recyclerView.adapter = adapter
        } else // close activity if no config was passed
            finish()
    }

    fun initToolbar() {
        val closeBtn: Button = findViewById(R.id.close)
        val titleTool: TextView = findViewById(R.id.title_tool)

        closeBtn.text = getString(R.string.notifications)
        titleTool.visibility = View.GONE

        closeBtn.setOnClickListener(SettingNotificationCloseListener(this))

        setSupportActionBar(findViewById(R.id.toolbar))
    }
}
