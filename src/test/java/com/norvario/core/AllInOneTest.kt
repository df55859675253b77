/*
 * Robolectric walk-through of the All Agencies list with one cached favorite. It checks the
 * favorites-first order under each of the three sorts as the button cycles. It then adds a
 * favorite and checks the order, the cached favorites set and the push registration for the cached
 * device id. Last, it removes both favorites in edit mode until the section headers are gone.
 */
package com.norvario.core

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.AgencyService

// One test: Compose recomposes only in the first test that a JVM runs under Robolectric.
@RunWith(RobolectricTestRunner::class)
class AllInOneTest {

    private val agencies = listOf("Lakeview Fire Rescue", "Bay Sheriff", "Anchor Point Police", "Cove Emergency Management")

    /**
     * Keeps only agency names, the sort label and the two section headers, so that the order
     * checks ignore other texts.
     */
    private fun list(activity: Activity) = screenTexts(activity).filter { it in agencies || it.startsWith("Sort by") || it.endsWith(" Agencies") }

    @Test
    fun favoritesComeFirstSortGoesTitleCityLocationAndAddAndRemoveChangeCacheAndPush() {
        val activity = startApp()
        // Cached before the list opens, so fetchDepartments marks cove-emergency as a favorite.
        activity.transactionCoordinator.cache("all_in_one", "favorites", hashSetOf("cove-emergency"))
        tap(activity, "All Agencies")
        assertTrue(waitFor { "Bay Sheriff" in screenTexts(activity) })
        // Under the title sort, the favorite heads its own section and the rest go Anchor, Bay,
        // Lakeview; the button names the current sort.
        assertEquals(listOf("Sort by Title", "Your Agencies", "Cove Emergency Management", "Other Agencies",
            "Anchor Point Police", "Bay Sheriff", "Lakeview Fire Rescue"), list(activity))
        // Each tap moves the sort on by one and relabels the button.
        tap(activity, "Sort by Title")
        assertEquals(listOf("Sort by City", "Your Agencies", "Cove Emergency Management", "Other Agencies",
            "Anchor Point Police", "Bay Sheriff", "Lakeview Fire Rescue"), list(activity))
        tap(activity, "Sort by City")
        assertEquals(listOf("Sort by Location", "Your Agencies", "Cove Emergency Management", "Other Agencies",
            "Lakeview Fire Rescue", "Bay Sheriff", "Anchor Point Police"), list(activity))
        // This third tap wraps the index from 2 back to 0, so the Add below happens under the
        // title sort.
        tap(activity, "Sort by Location")

        // Add on the last row, Lakeview; by title it then follows Cove among the favorites
        tap(activity, "Add", 2)
        assertEquals(listOf("Sort by Title", "Your Agencies", "Cove Emergency Management", "Lakeview Fire Rescue",
            "Other Agencies", "Anchor Point Police", "Bay Sheriff"), list(activity))
        assertEquals(hashSetOf("cove-emergency", "lakeview-fire"), activity.transactionCoordinator.load("all_in_one", "favorites"))
        // The device id is cached on the UI thread while the register request is built, so it can
        // be read right after the tap.
        val device = activity.transactionCoordinator.load("all_in_one", "device")
        assertTrue(waitFor { AgencyService.registrations[device] == setOf("lakeview-fire") })

        // Remove is composed only in edit mode.
        assertTrue("Remove" !in screenTexts(activity))
        tap(activity, "Edit")
        // Remove at index 0 is the first favorite, Cove, which then sorts by title into the other
        // section.
        tap(activity, "Remove", 0)
        assertEquals(listOf("Sort by Title", "Your Agencies", "Lakeview Fire Rescue", "Other Agencies",
            "Anchor Point Police", "Bay Sheriff", "Cove Emergency Management"), list(activity))
        assertEquals(hashSetOf("lakeview-fire"), activity.transactionCoordinator.load("all_in_one", "favorites"))
        tap(activity, "Remove", 0)
        // Removing the last favorite must also unregister it, leaving the device with no
        // registrations.
        assertTrue(waitFor { AgencyService.registrations[device] == setOf<String>() })
        // With no favorites left, neither section header is listed.
        assertEquals(listOf("Sort by Title", "Anchor Point Police", "Bay Sheriff", "Cove Emergency Management", "Lakeview Fire Rescue"), list(activity))
    }
}
