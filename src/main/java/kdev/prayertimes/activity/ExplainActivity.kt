/*
 * Shows a text screen with a close button and toolbar, and sets the content view's typeface from
 * App.getTypeface with argument 2. setupViews assigns the lateinit content field, so it must run
 * after setContentView and before any code that reads content.
 */
package kdev.prayertimes.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import kdev.prayertimes.R
import kdev.prayertimes.storage.App

class ExplainActivity : BaseActivity() {

    lateinit var content: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_explain)
        setupViews()
        setupContent()
    }

    fun setupViews() {
        setupCloseButton()
        content = findViewById(R.id.content)
        content.typeface = App.getTypeface(this, 2)

    }
    
    fun setupCloseButton() {
        findViewById<TextView>(R.id.close).setOnClickListener(ExplainCloseListener(this))
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
    }
    
    fun setupContent(){
        

    }
}
