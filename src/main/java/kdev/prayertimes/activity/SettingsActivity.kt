/*
 * Settings menu screen. MenuAdapter lists the entries and reports taps by position, and
 * onItemClicked maps each position to an action. Positions 0 to 3 and 8 open other screens of the
 * app. Position 5 shares a text, 6 composes a feedback email and 7 opens the app's store listing.
 * Position 4 and any other value do nothing.
 */
package kdev.prayertimes.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kdev.prayertimes.R
import kdev.prayertimes.adapter.MenuAdapter

class SettingsActivity : BaseActivity(), MenuAdapter.MenuItemListener {

    override fun onItemClicked(position: Int) {
        when (position) {
            0 -> startActivity(Intent(this, LocationActivity::class.java))
            1 -> startActivity(Intent(this, NotificationsActivity::class.java))
            2 -> startActivity(Intent(this, BackgroundActivity::class.java))
            3 -> startActivity(Intent(this, LanguageActivity::class.java))
            5 -> {
                // Shares a plain-text message from resources through a system chooser.
                // FLAG_ACTIVITY_NEW_TASK is set on both the send intent and the chooser.
                val sendIntent = Intent(Intent.ACTION_SEND)
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                sendIntent.setType("text/plain")
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_content))

                val intent = Intent.createChooser(sendIntent, getString(R.string.share_to))
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                startActivity(intent)
            }
            6 -> {
                // ACTION_SENDTO with a mailto URI offers only apps that handle mailto. The subject
                // is blank and the body comes from a string resource.
                val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@mail.example", null))
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "")
                emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.message))
                startActivity(Intent.createChooser(emailIntent, getString(R.string.send_feedback)))
            }
            7 -> {
                // Tries the market: scheme first. If no activity handles it, this falls back to
                // the Play Store web page for the same package id. If that also finds no handler,
                // the tap does nothing.
                val applicationPackage = getPackageName()

                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$applicationPackage")))
                } catch (anfe: ActivityNotFoundException) {
                    try {
                        startActivity(Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=$applicationPackage")))
                    } catch (anfe2: ActivityNotFoundException) { }
                }
            }
            8 -> startActivity(Intent(this, ExplainActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        
        super.onCreate(savedInstanceState)
        
        setContentView(R.layout.activity_settings)
        
        initLayout()
        initRecycler()
    }

    fun initLayout() {
        
        initToolbar()
    }
    
    fun initRecycler() {
        
        val recyclerView: RecyclerView = findViewById(R.id.setting_items_recycler)

        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // This activity serves as both the adapter's context and its click listener.
        recyclerView.adapter = MenuAdapter(this, this)
    }
    
    fun initToolbar() {
        val closeBtn: TextView = findViewById(R.id.close)

        closeBtn.setOnClickListener(SettingsCloseListener(this))

        setSupportActionBar(findViewById(R.id.toolbar))
    }
}
