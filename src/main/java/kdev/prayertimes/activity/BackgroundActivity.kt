/*
 * Shows a vertical list of background images and marks the one saved under preference key "_25",
 * with a close button and toolbar. onCreate sets the layout before setupViews and setupRecycler
 * because both look up views in it.
 */
package kdev.prayertimes.activity

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kdev.prayertimes.R
import kdev.prayertimes.adapter.BackgroundAdapter
import kdev.prayertimes.storage.PreferencesProvider

class BackgroundActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_background)
        setupViews()
        setupRecycler()
    }

    fun setupViews() {
        setupCloseButton()
    }

    fun setupRecycler() {
        val recycler = findViewById<RecyclerView>(R.id.bcg_items_recycler)
        recycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The value is a drawable resource id, the same one MainActivity draws as its background.
        // bg_4 is the fallback when the key was never written.
        val selectedImage = PreferencesProvider.getPreferences(applicationContext).getInt("_25", R.drawable.bg_4)
        recycler.adapter = BackgroundAdapter(this, selectedImage)
        recycler.itemAnimator = null
    }

    fun setupCloseButton() {
        findViewById<Button>(R.id.close).setOnClickListener(BackgroundCloseListener(this))
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
    }

}
