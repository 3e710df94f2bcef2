package start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubserver.StubServer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * Plays the phone under Robolectric: keeps the stand-in server up, opens each activity that the
 * app starts (Robolectric records started intents but opens nothing itself), steps the clock and
 * the main looper while the HTTP client's threads answer, and saves what a screen shows.
 */
object Device {
    val PORT = System.getProperty("app.port", "18080").toInt()
    private var server: StubServer? = null
    val controllers = ArrayList<ActivityController<out Activity>>()
    /** Intents for other apps (settings, dialer, installer…) that follow() passed over, in order. */
    val outside = ArrayList<Intent>()

    fun serverUp(): StubServer {
        if (server == null) server = StubServer.start(PORT)
        return server!!
    }

    /** The activity in front: the newest one not finishing. */
    val front: Activity?
        get() = controllers.map { it.get() }.lastOrNull { !it.isFinishing && !it.isDestroyed }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), cls)): T {
        front?.let { f -> controllers.first { it.get() === f }.pause().stop() }
        val controller = Robolectric.buildActivity(cls, intent).setup()
        controllers.add(controller)
        return controller.get()
    }

    /** Opens every activity started since the last call. */
    @Suppress("UNCHECKED_CAST")
    fun follow() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent = app.nextStartedActivity ?: break
            if (intent.component == null) outside.add(intent)
            val name = intent.component?.className ?: continue
            val cls = try { Class.forName(name) } catch (e: ClassNotFoundException) { continue }
            if (Activity::class.java.isAssignableFrom(cls)) launch(cls as Class<Activity>, intent)
        }
        controllers.filter { it.get().isFinishing && !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
    }

    /** Lets [ms] of clock time pass, with the replies that arrive meanwhile. */
    fun step(ms: Long = 100) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        follow()
    }

    /** Steps until [done] holds or [timeoutMs] of real time have passed; tells whether it holds. */
    fun until(timeoutMs: Long = 30000, stepMs: Long = 100, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            if (System.currentTimeMillis() > end) return false
            step(stepMs)
        }
        return true
    }

    /** Saves the activity's window as a PNG in [dir] and returns the texts that it shows. */
    fun shot(activity: Activity, dir: File, name: String): List<String> {
        val root = activity.window.decorView
        val w = if (root.width > 0) root.width else 480
        val h = if (root.height > 0) root.height else 800
        if (root.width == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, w, h)
        }
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        dir.mkdirs()
        FileOutputStream(File(dir, "$name.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return texts(root)
    }

    fun texts(view: View): List<String> {
        if (!view.isShown) return emptyList()
        if (view is TextView) return listOf(view.text.toString()).filter { it.isNotBlank() }
        if (view is ViewGroup) return (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        return emptyList()
    }
}
