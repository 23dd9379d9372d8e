// Stand-in for CameraX's video Recorder (CameraX is not served here, and the camera is a device):
// a recording writes a placeholder file and finalizes, on a thread of its own, when stopped.
package androidx.camera.video

import java.io.File
import java.util.function.Consumer
import kotlin.concurrent.thread

class Recorder {
    fun start(file: File, withAudio: Boolean, listener: Consumer<VideoRecordEvent>): Recording {
        // Start arrives synchronously on the calling thread, whereas CameraX delivers record
        // events through the listener's executor.
        listener.accept(VideoRecordEvent.Start())
        return Recording {
            thread {
                file.writeText("placeholder video, audio: $withAudio\n")
                listener.accept(VideoRecordEvent.Finalize())
            }
        }
    }
}

class Recording internal constructor(private val onStop: () -> Unit) {
    fun stop() = onStop()
}

sealed class VideoRecordEvent {
    class Start : VideoRecordEvent()
    class Finalize : VideoRecordEvent()
}
