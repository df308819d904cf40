package kdev.prayertimes.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager whose swiping can be switched off. While pagingEnabled is false, both touch hooks
 * return false without running ViewPager's handling, so drags never change the page.
 * setCurrentItem is not overridden, so changing the page in code still works.
 */
class MyPager : ViewPager {
    private var pagingEnabled = true

    /**
     * Only the constructor used when inflating from layout XML is provided.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (pagingEnabled) super.onInterceptTouchEvent(event) else false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (pagingEnabled) super.onTouchEvent(event) else false
    }

    /**
     * Takes effect from the next touch event.
     */
    fun setPagingEnabled(enabled: Boolean) {
        pagingEnabled = enabled
    }
}
