package start

import android.Manifest
import android.app.Activity
import android.content.Intent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: the stand-in server, then the app from the manifest's launcher activity, stepping the
 * clock through the splash; each screen that it shows is saved as out/screens/NN-Name.png and its
 * visible texts are printed. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        run(File(System.getProperty("screens", "out/screens")), 20000)
    }

    companion object {
        /** Runs the app for [ms] of clock time and returns the activities that it showed, in order. */
        fun run(dir: File, ms: Long): List<Activity> {
            Device.serverUp()
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.CAMERA)
            val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            Device.launch(Class.forName(launcher.component!!.className).asSubclass(Activity::class.java), launcher.addCategory(Intent.CATEGORY_LAUNCHER))
            val shown = ArrayList<Activity>()
            var clock = 0L
            while (clock < ms) {
                val front = Device.front
                if (front != null && shown.lastOrNull() !== front) {
                    shown.add(front)
                    Device.step(1000)
                    val name = String.format("%02d-%s", shown.size, front.javaClass.simpleName)
                    println("== $name: " + Device.shot(front, dir, name).joinToString(" | "))
                }
                Device.step(500)
                clock += 500
            }
            return shown
        }
    }
}
