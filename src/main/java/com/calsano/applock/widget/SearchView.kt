/*
 * Provides a header bar with a search button that circular-reveals an input field and reports each
 * text change to a registered SearchQueryListener. The constructor inflates view_search into the
 * view itself and wires the open and close buttons to SearchButtonClickListener instances in modes
 * 0 and 1. Callers must set the listener before calling setIsSearchable(true) and before typing
 * starts, because the watcher reaches the lateinit listener directly.
 */
package com.calsano.applock.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewAnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.calsano.applock.R

class SearchView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    interface SearchQueryListener {
        fun onQueryChanged(query: String)
    }

    /**
     * Looked up on each access in the inflated layout, so they resolve only after init has
     * inflated view_search.
     */
    private val open_search_button: View get() = findViewById(R.id.open_search_button)
    private val close_search_button: View get() = findViewById(R.id.close_search_button)
    private val search_open_view: View get() = findViewById(R.id.search_open_view)
    private val search_input_text: EditText get() = findViewById(R.id.search_input_text)
    private val tvSearchHeader: TextView get() = findViewById(R.id.tvSearchHeader)

    /**
     * Read by the text watcher; if it is still unset when the text changes, Kotlin throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var listener: SearchQueryListener

    fun setOnSearchQueryChangedListener(listener: SearchQueryListener) {
        this.listener = listener
    }

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_search, this, true)

        open_search_button.setOnClickListener(SearchButtonClickListener(INITIAL_STATE, this))
        close_search_button.setOnClickListener(SearchButtonClickListener(1, this))
    }

    /**
     * Each true call adds another watcher, so two calls deliver every query twice; false only
     * hides the button and keeps any earlier watchers.
     */
    fun setIsSearchable(searchable: Boolean) {
        if (searchable) {
            open_search_button.visibility = View.VISIBLE
            search_input_text.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(sequence: CharSequence, p1: Int, p2: Int, p3: Int) {
                    // Ignore
                }

                override fun onTextChanged(sequence: CharSequence, p1: Int, p2: Int, p3: Int) {
                    listener.onQueryChanged(sequence.toString())
                }

                override fun afterTextChanged(sequence: Editable) {
                    // Ignore
                }
            })
        } else {
            open_search_button.visibility = View.GONE
        }
    }

    fun setSearchHeader(searchHeader: Int) {
        tvSearchHeader.setText(searchHeader)
    }

    // Mode 0 opens the search field, mode 1 closes it
    class SearchButtonClickListener(private val mode: Int, private val owner: SearchView) : View.OnClickListener {
        override fun onClick(v: View) {
            when (mode) {
                INITIAL_STATE -> {
                    // When searchable, clearing the field first fires onQueryChanged with an empty
                    // string, so the caller resets its query before the field appears.
                    owner.findViewById<EditText>(R.id.search_input_text).setText("")
                    owner.search_open_view.visibility = View.VISIBLE
                    // Centred on the midpoint of the open button (left 900 and right 1000 give x
                    // 950), with the radius growing from 0 to the full view width over 300 ms.
                    val circularReveal = ViewAnimationUtils.createCircularReveal(owner.search_open_view,
                            (owner.open_search_button.right + owner.open_search_button.left) / 2,
                            (owner.open_search_button.bottom + owner.open_search_button.top) / 2, 0f, owner.width.toFloat())
                    circularReveal.setDuration(300L)
                    circularReveal.start()
                    owner.findViewById<EditText>(R.id.search_input_text).requestFocus()
                    val inputMethodManager = owner.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // Because this toggles rather than shows, a keyboard that is already open is
                    // hidden instead.
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
                }

                1 -> {
                    // Uses the same centre as the reveal, with the radius shrinking from the view
                    // width to 0. This branch never changes visibility, and the listener is
                    // attached after start while the animation runs.
                    val circularConceal = ViewAnimationUtils.createCircularReveal(owner.search_open_view, (owner.open_search_button.right + owner.open_search_button.left) / 2,
                            (owner.open_search_button.bottom + owner.open_search_button.top) / 2, owner.width.toFloat(), 0f)
                    circularConceal.setDuration(300L)
                    circularConceal.start()
                    circularConceal.addListener(ConcealAnimationListener(owner, circularConceal))
                }

                else -> throw NullPointerException()
            }
        }
    }

    companion object {
        /**
         * Value for the opening mode; closing uses the literal 1.
         */
        const val INITIAL_STATE = 0
    }
}
