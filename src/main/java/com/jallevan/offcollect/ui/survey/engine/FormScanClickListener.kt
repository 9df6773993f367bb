/*
 * Starts a QR or barcode scan through the renderer's action handler and passes a non-null result
 * to a handler built around the target text field. A null result or a missing action handler does
 * nothing.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.view.View
import android.widget.EditText

class FormScanClickListener(
    private val renderer: FormRenderer,
    private val field: SchemaField,
    private val text: EditText,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        // kind 0 scans a QR code, anything else a barcode
        when (kind) {
            0 -> renderer.actions?.onRequestQrScan(field) { it?.let(QrCodeResultHandler(text)) }
            else -> renderer.actions?.onRequestBarcodeScan(field) { it?.let { BarcodeFieldResultReceiver(text)(it) } }
        }
    }
}
