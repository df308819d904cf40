/*
 * Completes a sound button's flip: when the animation ends, the listener detaches itself, shows
 * imageRes and fades the button in from fully transparent.
 */
package kdev.prayertimes.onboarding

import android.animation.Animator
import android.widget.ImageButton

class SoundIconListener(
    private val button: ImageButton,
    private val imageRes: Int
) : Animator.AnimatorListener {

    override fun onAnimationRepeat(animation: Animator?) {}
    override fun onAnimationCancel(animation: Animator?) {}
    override fun onAnimationStart(animation: Animator?) {}

    override fun onAnimationEnd(animation: Animator?) {
        // The view's animator keeps its listener for later animations, so without this the
        // fade-in's end would call this method again and repeat the fade endlessly.
        button.animate().setListener(null)
        button.alpha = 0f
        button.animate().alpha(1f).start()
        button.setImageResource(imageRes)
    }
}
