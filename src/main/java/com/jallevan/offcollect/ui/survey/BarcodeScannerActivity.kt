/*
 * Reads barcodes from the camera. A CameraX controller bound to this activity's lifecycle passes
 * each frame to decode on one background thread, and decode runs ZXing over the frame's brightness
 * plane. A frame with no code is dropped. The first decoded text is posted to the main thread, set
 * as the result, and the activity finishes. The flashlight button switches the torch.
 */
package com.jallevan.offcollect.ui.survey

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.ImageProxy
import androidx.camera.core.TorchState
import androidx.camera.view.LifecycleCameraController
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.jallevan.offcollect.databinding.ActivityBarcodeScannerBinding
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Camera preview whose frames are decoded with ZXing; the first barcode or QR text found is
 * returned as EXTRA_RESULT and the screen closes.
 */
class BarcodeScannerActivity : AppCompatActivity() {

    private lateinit var binding: ActivityBarcodeScannerBinding
    private lateinit var controller: LifecycleCameraController
    /**
     * One thread handles the frames one after another, so the shared reader is never used by two
     * frames at once.
     */
    private val analysisExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    private val reader = MultiFormatReader()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBarcodeScannerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        controller = LifecycleCameraController(this)
        controller.setImageAnalysisAnalyzer(analysisExecutor) { image -> decode(image) }
        controller.bindToLifecycle(this)
        binding.cameraPreview.controller = controller

        binding.flashlightButton.setOnClickListener {
            // torchState.value can be null before the camera starts, and anything other than ON
            // turns the torch on.
            controller.enableTorch(controller.torchState.value != TorchState.ON)
        }
    }

    private fun decode(image: ImageProxy) {
        // The first plane of a YUV frame is its brightness, which is all ZXing needs.
        val plane = image.planes[0]
        // Copies the plane's remaining bytes; rowStride is passed as the data width because rows
        // can be padded past the image width.
        val bytes = ByteArray(plane.buffer.remaining()).also { plane.buffer.get(it) }
        val source = PlanarYUVLuminanceSource(bytes, plane.rowStride, image.height, 0, 0, image.width, image.height, false)
        // A ReaderException only means this frame held no code; the next frame tries again.
        val text = try {
            reader.decodeWithState(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: ReaderException) {
            null
        } finally {
            // reset clears the reader between frames, and close must run for every frame, decoded
            // or not, or CameraX stops sending new ones.
            reader.reset()
            image.close()
        }
        if (text != null) runOnUiThread {
            // Later frames can decode before finish takes effect; the isFinishing check keeps only
            // the first result.
            if (!isFinishing) {
                setResult(RESULT_OK, Intent().putExtra(EXTRA_RESULT, text))
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the analysis thread once the screen is gone.
        analysisExecutor.shutdown()
    }

    companion object {
        const val EXTRA_RESULT = "scan_result"
    }
}
