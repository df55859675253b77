/*
 * Robolectric checks of the Evacuation Zone feature. The first test reads the zone, address, cone
 * and status texts, then moves the device and refreshes to get a second zone. The second checks
 * that with no location a toast is shown, and that with permission denied a refresh asks for fine
 * location and sends no request. The third checks that the info button opens the feature named in
 * the widget's payload, here an AllInOneFragment.
 */
package com.norvario.core

import android.Manifest
import android.view.View
import com.norvario.core.features.all_in_one.AllInOneFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class ArcGisWidgetTest {

    @Test
    fun fillsTheCardsAndRefreshShowsTheNewZone() {
        // zone A under "Yes", inside the 5-day cone and a parcel
        val activity = startApp(27.05, -82.55)
        tap(activity, "Evacuation Zone")
        assertTrue(waitFor { screenTexts(activity).any { it.startsWith("Last Refreshed: ") } })
        // The first five texts must be, in order, the zone letter, the zone name, the address, the
        // cone and the status word.
        assertEquals(listOf("A", "Zone A", "100 Bayshore Drive", "5-DAY", "EVACUATE"), screenTexts(activity).take(5))

        // zone B under "Partial", inside the 3-day cone, on no parcel
        moveDevice(27.15, -82.55)
        activity.findViewById<View>(R.id.refresh_tab_btn)!!.performClick()
        assertTrue(waitFor { "Zone B" in screenTexts(activity) })
        // With no parcel at the point, the address text falls back to the boundary message.
        assertEquals(listOf("B", "Zone B", "Not in a Lakeview Property Boundary", "3-DAY", "EVACUATE"), screenTexts(activity).take(5))
    }

    @Test
    fun asksNothingWithoutALocationOrPermission() {
        val activity = startApp()
        tap(activity, "Evacuation Zone")
        // With no point given, the screen reports that no location was found.
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "Couldn't get your location!" })

        // With the permission denied, the refresh must ask for it. PermissionCoordinator puts
        // ACCESS_FINE_LOCATION first in its request array, and that is the first permission
        // checked.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        moveDevice(27.05, -82.55)
        activity.findViewById<View>(R.id.refresh_tab_btn)!!.performClick()
        idle()
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        // No request may go out while there is no location.
        assertEquals(listOf<String>(), StubServer.requests)
    }

    @Test
    fun infoRunsThePayloadsFeature() {
        val activity = startApp(27.05, -82.55)
        tap(activity, "Evacuation Zone")
        activity.findViewById<View>(R.id.info_tab_btn)!!.performClick()
        // The payload's featureID names the allInOne feature, so its fragment replaces the widget.
        assertTrue(waitFor { activity.supportFragmentManager.findFragmentById(android.R.id.content) is AllInOneFragment })
    }
}
