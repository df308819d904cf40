package kdev.prayertimes.adapter

import android.app.Activity
import android.content.SharedPreferences
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Switch
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import kdev.prayertimes.R
import kdev.prayertimes.home.ImeNextFocusListener
import kdev.prayertimes.schedule.AdjustmentItem
import kdev.prayertimes.storage.PreferencesProvider

/**
 * Adjustment adapter
 *
 * @param[context] current context
 * @param[listener] base location callback
 * @param[baseLocationName] saved base location
 *
 */
class PrayerAdjustmentAdapter(
  private val context: Activity,
  listener: BaseLocationListener?,
  baseLocationName: String
) :
  RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * Items list
   */
  private val items = ArrayList<AdjustmentItem>()

  /**
   * Base location listener
   */
  private var listener: PrayerAdjustmentAdapter.BaseLocationListener? = null

  private val prefs: SharedPreferences
  /**
   * One key per stepper row. Row 4 maps to index 0 and row 9 to index 5, so more than six stepper
   * rows would overflow this list.
   */
  private val prefKeys = arrayListOf("_2", "_3", "_4", "_5", "_6", "_7")

  companion object {

    // The whole list relies on fixed positions: 0 header, 1 switch, 2 base location, 3 region, and
    // 4 onward steppers. setBaseLocation and saveMinuteOffset depend on this layout.
    const val PREF_AUTO_ADJUST = "_1" // Auto adjust enabled
    const val PREF_REGION_NAME = "_12"

    /**
     * View types
     */
    const val TYPE_HEADER = 0
    const val TYPE_SWITCH = 1
    const val TYPE_BASE_ON = 2
    const val TYPE_REGION_NAME = 3
    const val TYPE_STEPPER = 4
  }

  /**
   * Listener for base on item
   */
  interface BaseLocationListener {

    /**
     * Click Event for base on item
     */
    fun onBaseLocationClick()
  }

  /**
   * Action: on switch toggle
   */
  inner class SwitchHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Switch
     */
    val switchView: Switch
    val titleView: TextView

    init {
      titleView = itemView.findViewById(R.id.titleTxt)
      switchView = itemView.findViewById(R.id.switch_view)
      // Writes on every click, so the stored flag follows the switch state with no separate save
      // step.
      switchView.setOnClickListener {
        synchronized(this) {
          val editor = prefs.edit()
          editor.putBoolean(PREF_AUTO_ADJUST, switchView.isChecked).apply()
          items[1].isEnabled = switchView.isChecked
        }
      }
    }
  }

  inner class BaseLocationHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Base on location name view
     *
     */
    val baseOnView: TextView
    val titleView: TextView

    init {
      titleView = itemView.findViewById(R.id.titleTxt)
      baseOnView = itemView.findViewById(R.id.base_on)
      baseOnView.setOnClickListener { listener?.onBaseLocationClick() }
    }
  }

  inner class RegionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Region name to edit
     */
    val regionView: EditText
    val titleView: TextView

    init {
      titleView = itemView.findViewById(R.id.titleTxt)
      regionView = itemView.findViewById(R.id.region_name)
      regionView.setOnEditorActionListener(ImeNextFocusListener())
      regionView.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}

        override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}

        // setText in onBindViewHolder also fires this, so binding a row writes the shown text back
        // under PREF_REGION_NAME. The row's item keeps the edit, so a re-bind shows it again. A
        // null editable is stored as an empty string.
        override fun afterTextChanged(editable: Editable?) {
          synchronized(this) {
            val editor = prefs.edit()
            items[3].customRegionName = editable?.toString() ?: ""
            editor.putString(PREF_REGION_NAME, editable?.toString() ?: "").apply()
          }
        }
      })
    }
  }

  /**
   * Minute offset stepper for each prayer item
   */
  inner class StepperHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    /**
     * Minus and plus button,
     * Which is used for to substract or plus value
     *
     */
    private val minusButton: ImageButton
    private val plusButton: ImageButton

    /**
     * Prayer name which minute differences value has changes
     *
     */
    val titleView: TextView

    /**
     * Text view which contains string value
     * for minute differences
     */
    val minuteView: TextView

    init {
      titleView = itemView.findViewById(R.id.titleTxt)
      minusButton = itemView.findViewById(R.id.minus)
      minusButton.setOnClickListener(this)
      minuteView = itemView.findViewById(R.id.minute)
      plusButton = itemView.findViewById(R.id.plus)
      plusButton.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
      val position = adapterPosition
      // The row is no longer bound to a position, so the click is ignored.
      if (position == RecyclerView.NO_POSITION) return
      var value = items[position].differenceTime

      // Any view other than minus, including null, counts as plus.
      when {
        view?.id == R.id.minus -> {
          value -= 1
          // Offsets stay within -30..30. For example, minus at -30 stays -30 and plus at 30 stays
          // 30, but the clamped value is still saved.
          if (value < -30) value = -30
          minuteView.text = "$value"
          items[position].differenceTime = value
        }
        else -> {
          ++value
          if (value > 30) value = 30
          minuteView.text = "$value"
          items[position].differenceTime = value
        }
      }

      saveMinuteOffset(position, value)
      notifyItemChanged(position)
    }

    /**
     * Save minute offset for each prayer
     */
    private fun saveMinuteOffset(position: Int, minuteOffset: Int) {
      synchronized(this) {
        // Valid only for stepper rows. Position 5 writes prefKeys[1], "_3", and positions below 4
        // would give a negative index.
        prefs.edit().putInt(prefKeys[position - 4], minuteOffset).apply()
      }
    }
  }

  /**
   * Set base location
   *
   * Update location name
   * @param[location] location name e.g., Sulaymaniyah
   */
  fun setBaseLocation(location: String) {
    // Index 2 is always the base-location row, as getItemViewType shows.
    items[2].baseLocation = location
    notifyItemChanged(2)
  }

  override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
    when (i) {
      TYPE_HEADER -> return HeaderHolder(inflate(R.layout.header_item, viewGroup))
      TYPE_SWITCH -> return SwitchHolder(inflate(R.layout.adjustment1, viewGroup))
      TYPE_BASE_ON -> return BaseLocationHolder(inflate(R.layout.adjustment2, viewGroup))
      TYPE_REGION_NAME -> return RegionHolder(inflate(R.layout.adjustment3, viewGroup))
      else -> return StepperHolder(inflate(R.layout.adjustment4, viewGroup))
    }
  }

  override fun getItemCount(): Int {
    return items.size
  }

  /**
   * Inflate view from layout
   *
   * Returns layout view
   * @param layout layout resource id
   * @param parent container used to inflate
   * @return View
   */
  private fun inflate(
    @LayoutRes layout: Int,
    parent: ViewGroup
  ): View {
    return context.layoutInflater.inflate(layout, parent, false)
  }

  override fun onBindViewHolder(
    holder: RecyclerView.ViewHolder,
    pos: Int
  ) {
    val item = items[pos]
    if (holder is HeaderHolder) {
      holder.titleView.text = item.title
    } else if (holder is SwitchHolder) {
      holder.titleView.text = item.title
      holder.switchView.isChecked = item.isEnabled ?: false

    } else if (holder is BaseLocationHolder) {
      holder.titleView.text = item.title
      // If no base location is set, this name is shown instead.
      holder.baseOnView.text = item.baseLocation ?: "Sulaymaniyah"

    } else if (holder is RegionHolder) {
      holder.titleView.text = item.title
      holder.regionView.setText("${item.customRegionName}")

    } else if (holder is StepperHolder) {
      val differences = item.differenceTime
      holder.titleView.text = item.title
      holder.minuteView.text = differences.toString()

    }
  }

  /**
   * The view type depends only on position, not on item content. Reordering items therefore
   * changes which holder each item gets.
   */
  override fun getItemViewType(position: Int): Int {
    when (position) {
      0 -> return TYPE_HEADER
      1 -> return TYPE_SWITCH
      2 -> return TYPE_BASE_ON
      3 -> return TYPE_REGION_NAME
      else -> return TYPE_STEPPER
    }
  }

  init {
    // prefs must be set before any holder is created, because every holder writes through it.
    prefs = PreferencesProvider.getPreferences(context)
    AdjustmentItem.populate(items, context, baseLocationName)
    this.listener = listener // BaseLocationListener
  }
}
