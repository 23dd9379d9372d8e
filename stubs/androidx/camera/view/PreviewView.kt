// Stand-in for CameraX's PreviewView (CameraX is not served here, and the camera is a device): a
// FrameLayout whose stream state turns STREAMING once a camera is bound and a preview attached.
package androidx.camera.view

import android.content.Context
import android.widget.FrameLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class PreviewView(context: Context) : FrameLayout(context) {
    enum class StreamState { IDLE, STREAMING }

    private val streamState = MutableLiveData(StreamState.IDLE)
    val previewStreamState: LiveData<StreamState> get() = streamState
    private var cameraBound = false
    private var surfaceAttached = false

    fun bindCamera() {
        cameraBound = true
        updateStreamState()
    }

    fun attachSurface() {
        surfaceAttached = true
        updateStreamState()
    }

    private fun updateStreamState() {
        // Nothing here turns the state back to IDLE, whereas CameraX reports IDLE again when the
        // preview stops.
        if (cameraBound && surfaceAttached) streamState.value = StreamState.STREAMING
    }
}
