/*
 * Turns a list of AthkarModel into RecyclerView rows. The view type chosen by position decides
 * which layout is inflated, and onBindViewHolder then fills whichever holder kind it gets from the
 * model at the same index. The adapter keeps the caller's ArrayList itself rather than a copy, so
 * later changes to it show only after the caller notifies the adapter.
 */
package kdev.prayertimes.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kdev.prayertimes.R
import kdev.prayertimes.schedule.AthkarModel

/**
 * Athkar list: row 0 is the header with the title, every other row a dhikr with its repeat count
 * and meaning.
 */
class AthkarAdapter(
    private val activity: Activity,
    private val models: ArrayList<AthkarModel>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = models.size

    /**
     * Only index 0 is type 0; an empty list draws no header at all.
     */
    override fun getItemViewType(position: Int) = if (position == 0) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            HeaderHolder(activity.layoutInflater.inflate(R.layout.header_item, parent, false))
        } else {
            AthkarHolder(activity.layoutInflater.inflate(R.layout.athkar_item, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = models[position]
        if (holder is HeaderHolder) {
            holder.titleView.text = item.text
        } else if (holder is AthkarHolder) {
            holder.textView.text = item.text
            // repeating is shown as its plain number, so 3 becomes "3".
            holder.repeatView.text = item.repeating.toString()
            holder.meaningView.text = item.meaning
        }
    }

    class AthkarHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = view.findViewById(R.id.athkarTxt)
        val repeatView: TextView = view.findViewById(R.id.repeatTxt)
        val meaningView: TextView = view.findViewById(R.id.meaningTxt)
    }
}
