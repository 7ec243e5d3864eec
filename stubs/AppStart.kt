/*
 * The start command's launcher (not part of the app): does the host's part under Robolectric. It
 * starts the stub server, points the app at it, starts MainActivity as Android would, and writes
 * what the first screen shows: its texts to target/start/screen.txt and a PNG to
 * target/start/screen.png.
 */
package com.syrino.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.syrino.android.contexts.MainActivity
import com.syrino.android.models.utils.SharedPrefUtil
import com.syrino.android.presenters.integration.JiraFiler
import com.syrino.android.presenters.network.NetworkPresenter
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppStart {
    @Test
    fun start() {
        val server = StubServer().start()
        try {
            SharedPrefUtil.putString(NetworkPresenter.BASE_URL_KEY, server.baseUrl)
            SharedPrefUtil.putString(JiraFiler.BASE_URL_KEY, server.baseUrl + "/jira")
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // Let the first screen load from the server.
            val deadline = System.currentTimeMillis() + (System.getProperty("start.wait.ms") ?: "3000").toLong()
            while (System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(50)
            }
            val root = activity.window.decorView
            val texts = ArrayList<String>()
            collectTexts(root, texts)
            val out = File("target/start").apply { mkdirs() }
            File(out, "screen.txt").writeText(texts.joinToString("\n") + "\n")
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File(out, "screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("First screen (${root.width}x${root.height}): ${out.absolutePath}/screen.png")
            texts.forEach { println("  $it") }
        } finally {
            server.stop()
        }
    }

    private fun collectTexts(view: View, texts: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), texts)
    }
}
