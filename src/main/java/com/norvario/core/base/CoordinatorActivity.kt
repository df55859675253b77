/*
 * Base activity whose fragments share four coordinators, for network requests, the file cache,
 * location and permissions, each built on first use and bound to this activity. It also owns a
 * single progress bar, added over the content the first time loading starts or stops, and shows
 * long toasts.
 */
package com.norvario.core.base

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.norvario.core.transactions.APICoordinator
import com.norvario.core.transactions.TransactionCoordinator
import com.norvario.core.utility.LocationCoordinator
import com.norvario.core.utility.PermissionCoordinator

open class CoordinatorActivity : FragmentActivity() {

    val apiCoordinator by lazy { APICoordinator(this) }
    val transactionCoordinator by lazy { TransactionCoordinator(this) }
    val locationCoordinator by lazy { LocationCoordinator(this) }
    val permissionCoordinator by lazy { PermissionCoordinator(this) }

    /**
     * The value -2 is WRAP_CONTENT, and the bar is centered in the content frame.
     */
    private val loading by lazy {
        ProgressBar(this).also { addContentView(it, FrameLayout.LayoutParams(-2, -2, Gravity.CENTER)) }
    }

    fun startLoading() {
        loading.visibility = View.VISIBLE
        // Fragments added to the content after the bar would cover it, so bringToFront puts it
        // back on top.
        loading.bringToFront()
    }

    fun stopLoading() {
        loading.visibility = View.GONE
    }

    fun displayToast(text: String) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show()
    }
}
