/*
 * Base for fragments built from a layout resource: onCreateView keeps the saved state, has the
 * subclass set layoutID through setLayoutID, and inflates that layout; onViewCreated then calls
 * onViewInflated, from which views can be looked up.
 */
package com.norvario.core.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class OCVFragment : BaseFragment(), View.OnClickListener {

    var layoutID = 0
    var savedInstanceState: Bundle? = null
    var usesToolbar = true

    abstract fun setLayoutID()

    // called once the view exists
    abstract fun onViewInflated()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        this.savedInstanceState = savedInstanceState
        setLayoutID()
        return inflater.inflate(layoutID, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        onViewInflated()
    }

    /**
     * requireView throws if this is called before onCreateView returns or after the view is
     * destroyed.
     */
    fun <T : View> findViewById(id: Int): T = requireView().findViewById<T>(id) as T
}
