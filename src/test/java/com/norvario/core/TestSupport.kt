package com.norvario.core

import android.Manifest
import android.app.Activity
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.norvario.core.manifest.ManifestActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StubServer
import java.time.Duration

// Plays the host's and the user's part for the tests and the launcher.
val server by lazy { StubServer.start() }

// Points the app at the stand-ins, gives the device a location (none when lat is null) and
// grants or refuses location permission, then starts ManifestActivity.
fun startApp(lat: Double? = null, lon: Double = 0.0, grant: Boolean = true): ManifestActivity {
    val app = RuntimeEnvironment.getApplication()
    app.getSharedPreferences("settings", 0).edit().putString("api_host", "http://127.0.0.1:${server.address.port}").commit()
    if (grant) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    if (lat != null) moveDevice(lat, lon)
    StubServer.requests.clear()
    return Robolectric.buildActivity(ManifestActivity::class.java).setup().get()
}

fun moveDevice(lat: Double, lon: Double) {
    val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lon; time = System.currentTimeMillis() }
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)).simulateLocation(location)
}

// Runs the main looper until the condition holds, for at most ten seconds.
fun waitFor(condition: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < end) {
        idle()
        Thread.sleep(10)
    }
    idle()
    return condition()
}

fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

private fun views(view: View): Sequence<View> =
    sequenceOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).asSequence().flatMap { views(group.getChildAt(it)) } } ?: emptySequence())

private fun nodes(node: SemanticsNode): Sequence<SemanticsNode> = sequenceOf(node) + node.children.asSequence().flatMap { nodes(it) }

@OptIn(ExperimentalComposeUiApi::class)
private fun composeNodes(activity: Activity) = views(activity.window.decorView).filter { it.isShown }
    .filterIsInstance<ViewRootForTest>().onEach { it.measureAndLayoutForTest() }.flatMap { nodes(it.semanticsOwner.unmergedRootSemanticsNode) }

private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

// the texts on the screen, views' and Compose's, in order
fun screenTexts(activity: Activity): List<String> =
    views(activity.window.decorView).filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }.toList() +
        composeNodes(activity).flatMap { it.texts() }.toList()

// taps the index-th thing that shows this text: a list row, or a Compose node that takes clicks
fun tap(activity: Activity, text: String, index: Int = 0) {
    val view = views(activity.window.decorView).filter { it is TextView && it.isShown && it.text.toString() == text }.elementAtOrNull(index)
    val list = view?.parent as? ListView
    when {
        list != null -> list.performItemClick(view, list.getPositionForView(view), 0)
        else -> generateSequence(composeNodes(activity).filter { text in it.texts() }.elementAt(index)) { it.parent }
            .first { SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!()
    }
    idle()
}
