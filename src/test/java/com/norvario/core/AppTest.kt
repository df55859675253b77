/*
 * Robolectric checks of the launcher and of a model read from JSON. The first test checks that
 * feature titles are listed in manifest order, that a tap puts an AllInOneFragment in the content
 * view, and that Back brings the list back. The second parses a LoginObject with its nested
 * dropdown item, buttons and footer.
 */
package com.norvario.core

import com.norvario.core.features.all_in_one.AllInOneFragment
import com.norvario.core.models.LoginObject
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppTest {

    @Test
    fun listsTheManifestsFeaturesAndATapShowsOne() {
        val activity = startApp()
        waitFor { screenTexts(activity).size >= 3 }
        assertEquals(listOf("Featured", "Evacuation Zone", "All Agencies"), screenTexts(activity).take(3))

        tap(activity, "All Agencies")
        assertTrue(activity.supportFragmentManager.findFragmentById(android.R.id.content) is AllInOneFragment)
        assertTrue(waitFor { "Bay Sheriff" in screenTexts(activity) })

        // Popping the back stack leaves it empty, so ManifestActivity's listener makes the list
        // visible again.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(waitFor { "Featured" in screenTexts(activity) })
    }

    @Test
    fun readsALoginObjectWithItsNestedObjects() {
        val json = """{"title": "Welcome", "showDeleteAccount": true,
            "dropdownItems": [{"title": "Lakeview", "value": "lv"}],
            "forgotPasswordButton": {"text": "Forgot?", "action": "reset"}, "footer": {"text": "Help"}}"""
        // KotlinJsonAdapterFactory maps each JSON object to the nested model of the matching
        // property.
        val login = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(LoginObject::class.java).fromJson(json)!!
        assertEquals("Welcome", login.title)
        assertEquals("lv", login.dropdownItems!![0].value)
        assertEquals("reset", login.forgotPasswordButton!!.action)
        assertEquals("Help", login.footer!!.text)
        // A nullable property absent from the JSON reads as null.
        assertEquals(null, login.registerButton)
    }
}
