package com.jallevan.offcollect.ui.survey.engine

import android.widget.TextView
import kotlin.jvm.internal.Ref

/** SIGNATURE: fired when a capture is finalized with the saved file URI. */
internal class SignatureCaptureCallback(
    private val uriRef: Ref.ObjectRef<String?>,
    private val status: TextView,
    private val renderer: FormRenderer,
) : (String) -> Unit {
    /**
     * Stores the URI first so SignatureValueGetter, sharing this ref, reports it; then marks
     * status green.
     */
    override fun invoke(signatureUri: String) {
        uriRef.element = signatureUri
        status.text = "Signature captured"
        status.setTextColor(renderer.GREEN)
    }
}
