package com.calsano.applock.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.calsano.applock.R

/**
 * Ends the closing reveal of a SearchView: the search field is hidden once it has shrunk away.
 */
class ConcealAnimationListener(private val owner: SearchView, private val animator: Animator) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        owner.findViewById<View>(R.id.search_open_view).visibility = View.INVISIBLE
        animator.removeListener(this)
    }
}
