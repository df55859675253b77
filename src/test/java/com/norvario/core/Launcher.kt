package com.norvario.core

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

// README's run command: starts the app under Robolectric, its host here, with the stand-ins of
// stubs/, taps the feature titled by -Dfeature (none: the list stays), waits for the replies,
// prints the screen's texts and saves target/screen.png. -Dlat, -Dlon and -Dgrant=false change
// the device's location and refuse location permission.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {

    @Test
    fun run() {
        val activity = startApp(System.getProperty("lat", "27.05").toDouble(), System.getProperty("lon", "-82.55").toDouble(),
            System.getProperty("grant") != "false")
        System.getProperty("feature")?.let { tap(activity, it) }
        // the replies have landed once the screen has not changed for a second
        var shown = listOf<String>()
        var since = System.currentTimeMillis()
        waitFor {
            val texts = screenTexts(activity)
            if (texts != shown) {
                shown = texts
                since = System.currentTimeMillis()
            }
            System.currentTimeMillis() - since > 1000
        }
        println("== screen\n" + shown.joinToString("\n"))
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
