/*
 * Robolectric checks of the featureToggle feature, run through ManifestActionRunner with a
 * FeatureObject whose only setting is the feed. They check that the feed's feature shows in the
 * toggle's container and is cached under feature_toggle/feature, and that a later empty reply
 * falls back to that cached feature. They also check that a missing feature and an empty feed each
 * give their own toast, that the blog key is taken from the feed's name, and that the loading bar
 * stops on every path that shows nothing.
 */
package com.norvario.core

import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.norvario.core.features.all_in_one.AllInOneFragment
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.manifest.runners.ManifestActionRunner
import com.norvario.core.models.FeatureObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class FeatureToggleTest {

    /**
     * The toggle is built here, not read from the manifest, so each test picks its own feed.
     */
    private fun toggle(activity: ManifestActivity, feed: String) = ManifestActionRunner.getInstance(activity)
        .runFeature(activity.parser.appManifest!!, FeatureObject("featureToggle", "Toggle", mapOf("feed" to feed)))

    /**
     * Success means the toggle's fraggy_container holds an AllInOneFragment, the fragment of the
     * feature the feed names.
     */
    private fun toggled(activity: ManifestActivity) = waitFor { activity.supportFragmentManager.findFragmentById(R.id.fraggy_container) is AllInOneFragment }

    @Test
    fun showsTheFeedsFeatureAndCachesIt() {
        val activity = startApp()
        tap(activity, "Featured")
        // the earliest normal entry of blog_featured names "agencies"
        assertTrue(toggled(activity))
        // FeatureObject is a data class, so the copy loaded from the file equals the manifest
        // entry when type, title and settings match.
        assertEquals(activity.parser.appManifest!!.features["agencies"], activity.transactionCoordinator.load("feature_toggle", "feature"))
        // APICoordinator keeps the parameter order and appends appID last, since the appID is not
        // empty.
        assertTrue(StubServer.requests[0].contains("blogKey=blog_featured&limit=250&sort=dateAsc&type=normal&page=1&appID=norvario"))
    }

    @Test
    fun anEmptyReplyAfterAGoodOneShowsTheCachedFeature() {
        val first = startApp()
        toggle(first, "https://cdn.example/blog_featured.json")
        assertTrue(toggled(first))
        // The new activity reads the same files dir, so the feature cached in the first run is
        // still there when the empty reply comes.
        val restarted = startApp()
        toggle(restarted, "https://cdn.example/blog_unknown.json")
        assertTrue(toggled(restarted))
    }

    @Test
    fun reportsAFeatureTheManifestLacksAndAFeedWithNoEntries() {
        val activity = startApp()
        toggle(activity, "https://cdn.example/blog_retired.json")
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "Feature Toggle is not set up correctly" })
        toggle(activity, "https://cdn.example/blog_drafts.json")
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "Nothing is being displayed at this time" })
    }

    @Test
    fun asksForTheBlogKeyInTheFeedsName() {
        val activity = startApp()
        // The blog key is the feed's last path segment without ".json": blog_abc.json gives
        // blog_abc, and both news.json and news give news.
        for (feed in listOf("https://cdn.example/x/blog_abc.json", "feeds/news.json", "feeds/news")) toggle(activity, feed)
        assertTrue(waitFor { StubServer.requests.size == 3 })
        assertEquals(listOf("blog_abc", "news", "news"), StubServer.requests.map { it.substringAfter("blogKey=").substringBefore("&") })
    }

    /**
     * single() needs exactly one ProgressBar among the content's children, and CoordinatorActivity
     * adds its lazy bar there only once.
     */
    private fun loading(activity: ManifestActivity) = activity.findViewById<ViewGroup>(android.R.id.content)!!
        .let { content -> (0 until content.childCount).map { content.getChildAt(it) } }.filterIsInstance<ProgressBar>().single().visibility == View.VISIBLE

    @Test
    fun stopsLoadingWhenNothingCanBeShown() {
        val activity = startApp()
        // a feed with no ".json" after its key, an empty reply with nothing cached, a failed request
        toggle(activity, "https://cdn.example/blog_abc")
        idle()
        assertTrue(waitFor { !loading(activity) })
        toggle(activity, "https://cdn.example/blog_unknown.json")
        idle()
        assertTrue(waitFor { !loading(activity) })
        // Mode 0 is MODE_PRIVATE. The api_host setting replaces the URL's scheme and host but
        // keeps the path, so the next request fails.
        activity.getSharedPreferences("settings", 0).edit().putString("api_host", "http://127.0.0.1:1").commit()
        toggle(activity, "https://cdn.example/blog_featured.json")
        idle()
        assertTrue(waitFor { !loading(activity) })
        // Back before the reply
        val again = startApp()
        toggle(again, "https://cdn.example/blog_featured.json")
        // Popping the toggle before its reply arrives must still leave the loading bar stopped.
        again.supportFragmentManager.popBackStackImmediate()
        assertTrue(waitFor { !loading(again) })
    }
}
