/*
 * Lists the capture requests FormRenderer can make of its host. Media, file, scan, signature and
 * path requests return a string or null. GPS and point requests return two numbers. Land size
 * returns a number, a text and an untyped value. The host calls back once the result is ready,
 * which may be after other screens or dialogs.
 */
package com.jallevan.offcollect.ui.survey.engine

/**
 * What FormRenderer's capture buttons ask of their host: each request gets the field and a
 * callback for the result.
 */
interface FormActionHandler {
    fun onRequestPhoto(field: SchemaField, callback: (String?) -> Unit)
    fun onRequestAudio(field: SchemaField, callback: (String?) -> Unit)
    fun onRequestVideo(field: SchemaField, callback: (String?) -> Unit)
    fun onRequestFile(field: SchemaField, callback: (String?) -> Unit)
    fun onRequestGps(field: SchemaField, callback: (Double, Double) -> Unit)
    fun onRequestPoint(field: SchemaField, callback: (Double, Double) -> Unit)
    fun onRequestSignature(field: SchemaField, callback: (String?) -> Unit)
    fun onRequestBarcodeScan(field: SchemaField, callback: (String?) -> Unit)
    fun onRequestQrScan(field: SchemaField, callback: (String?) -> Unit)
    fun onRequestGeoTrace(field: SchemaField, callback: (String?) -> Unit)
    fun onRequestGeoShape(field: SchemaField, callback: (String?) -> Unit)
    /**
     * The host hands this callback to its picker unchanged, so the picker sets all three values.
     */
    fun onRequestLandSize(field: SchemaField, callback: (Double?, String?, Any?) -> Unit)
}
