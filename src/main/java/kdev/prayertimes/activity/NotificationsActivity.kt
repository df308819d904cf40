/*
 * Lists the entries loaded by NotificationItem.loadItems. When one is chosen through the adapter,
 * it opens SettingNotificationActivity for a result. The row index is kept in editingIndex so that
 * onActivityResult can pass the returned "_20" and "_24" strings to the adapter for that row. When
 * the screen is destroyed, widgets are refreshed and alarms are scheduled again, so the edited
 * settings take effect.
 */
package kdev.prayertimes.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kdev.prayertimes.R
import kdev.prayertimes.adapter.SoundListAdapter
import kdev.prayertimes.schedule.NotificationItem
import kdev.prayertimes.prayerManager.AlarmManagers
import kdev.prayertimes.prayerManager.WidgetUpdater

class NotificationsActivity : BaseActivity(), SoundListAdapter.SoundSelectionListener {

    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: LinearLayoutManager
    private val notifications = ArrayList<NotificationItem>()
    /**
     * Ties the result from SettingNotificationActivity back to this request.
     */
    private val REQUEST_CODE = 150

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        setupViews()
        setupRecycler()
    }

    override fun onSoundSelected(
        notification: NotificationItem, selectedPosition: Int,
        hasPreFajr: Boolean, locked: Boolean, key: String
    ) {
        // انتقل لشاشة الإعدادات
        val intent = Intent(this, SettingNotificationActivity::class.java).apply {
            // Sends the key as "_23", the item's toConfig string as "_20", and the two flags as
            // "_22" and "_21".
            putExtra("_23", key)
            putExtra("_20", notification.toConfig())
            putExtra("_22", hasPreFajr)
            putExtra("_21", locked)
        }
        // Recorded before the launch so the result can be matched to the row that was tapped.
        editingIndex = selectedPosition
        startActivityForResult(intent, REQUEST_CODE)
    }

    /**
     * -1 means no edit has started yet, and any result that arrives is ignored.
     */
    private var editingIndex = -1

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (editingIndex == -1) return
        // Results with another request code, a cancelled result, or a result without data are
        // dropped.
        if (data == null || requestCode != REQUEST_CODE || resultCode != RESULT_OK) return

        val adapter = recyclerView.adapter as SoundListAdapter
        adapter.updateSetting(
            editingIndex,
            data.getStringExtra("_20"),
            data.getStringExtra("_24")
        )
    }

    override fun onDestroy() {
        WidgetUpdater.updateWidgets(applicationContext)
        AlarmManagers().scheduleAlarms(applicationContext)
        super.onDestroy()
    }

    fun setupViews() {
        setupCloseButton()
    }

    fun setupRecycler() {
        recyclerView = findViewById(R.id.notification_items_recycler)
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.itemAnimator = null
        NotificationItem.loadItems(notifications, this)
        recyclerView.adapter = SoundListAdapter(this, notifications, this)
    }

    fun setupCloseButton() {
        findViewById<Button>(R.id.close).setOnClickListener(NotificationsCloseListener(this))
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
    }
}
