/*
 * Makes new file paths for captures; whoever gets a path writes the file.
 */
package sdkfiles

import android.content.Context
import java.io.File

/** The files that pictures and videos are saved into, in the app's own storage. */
class SdkFilesManager(context: Context) {
    private val dir = File(context.filesDir, "sdk")

    fun newPictureFile(): File = newFile("jpg")

    fun newVideoFile(): File = newFile("mp4")

    private fun newFile(extension: String): File {
        dir.mkdirs()
        // Named by System.nanoTime, e.g. 123456789.jpg. If sdk exists as a plain file, mkdirs
        // fails and writes to this path fail.
        return File(dir, "${System.nanoTime()}.$extension")
    }
}
