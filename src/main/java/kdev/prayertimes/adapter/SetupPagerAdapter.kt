package kdev.prayertimes.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import kdev.prayertimes.onboarding.AthanNotificationFragment
import kdev.prayertimes.onboarding.LanguageFragment
import kdev.prayertimes.onboarding.LocationFragment
import kdev.prayertimes.onboarding.SetupCompleteFragment

/**
 * Setup fragment pager adapter
 */
class SetupPagerAdapter(
  var leftToRight: Boolean,
  fm: FragmentManager
) :
  FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

  /**
   * Returns view fragment for each position
   * @param position
   * @return Fragment
   */
  override fun getItem(position: Int): Fragment {
    // leftToRight true runs language → location → athan → complete; false gives the same four
    // pages in reverse order.
    var f: Fragment? = null
    if (leftToRight) {
      if (position == 0) {
        f = LanguageFragment.newInstance()
      } else if (position == 1) {
        f = LocationFragment.newInstance()
      } else if (position == 2) {
        f = AthanNotificationFragment.create()
      } else if (position == 3) {
        f = SetupCompleteFragment.create()
      }
    } else {
      if (position == 0) {
        f = SetupCompleteFragment.create()
      } else if (position == 1) {
        f = AthanNotificationFragment.create()
      } else if (position == 2) {
        f = LocationFragment.newInstance()
      } else if (position == 3) {
        f = LanguageFragment.newInstance()
      }
    }
    // Any position outside 0..3 leaves f null, so this throws instead of returning a page.
    return f!!
  }

  override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
    super.destroyItem(container, position, obj)
  }

  /**
   * Returns total pages
   * @return Int
   */
  override fun getCount(): Int {
    // Must match the four branches in getItem in each mode; a larger count reaches the throwing
    // path.
    return 4
  }

  /**
   * Callbacks for setup fragments
   */
  interface PageCallbacks {

    /**
     * Finish setup
     */
    fun onSetupDone()

    /**
     * Go to next page
     */
    fun onNextPage()

    /**
     * Kurdish or Arabic chosen: show the pages right to left
     */
    fun onRightToLeft()

    /**
     * Go to previous page
     */
    fun onPreviousPage()

    /**
     * English chosen: show the pages left to right
     */
    fun onLeftToRight()
  }
}
