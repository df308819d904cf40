package kdev.prayertimes.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kdev.prayertimes.R

/**
 * Row holder for header_item, shared by every list adapter's header rows.
 */
class HeaderHolder(view: View) : RecyclerView.ViewHolder(view) {
    val titleView: TextView = view.findViewById(R.id.titleTxt)
}
