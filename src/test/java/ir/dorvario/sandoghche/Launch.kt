/*
 * Native graphics mode makes drawing produce real pixels. The test fails if the laid-out window
 * has zero width or height, because createBitmap rejects that.
 */
package ir.dorvario.sandoghche

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The start: `mvn -B -q test -Dtest=Launch` opens MainActivity and draws its window into target/screen.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    @Test
    fun start() {
        // setup() runs the activity through create, start and resume, so with fresh preferences
        // the first intro slide is on screen.
        val window = Robolectric.buildActivity(MainActivity::class.java).setup().get().window.decorView
        val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(bitmap))
        val file = File("target/screen.png").absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println(file)
    }
}
