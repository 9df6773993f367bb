/*
 * Hosts one form built from a stored schema and serves the renderer's capture requests. onCreate
 * finds the form by id and parses its schema; FormRenderer then builds the field views, and
 * LogicEngine reapplies the rules after each change. A capture request first passes
 * withPermissions, then opens a system activity, a dialog or the scanner. Activity results come
 * back through pendingResult, which holds one callback at a time. submit checks the required
 * fields that are visible and saves the visible answers through SurveyResponseRepository before
 * closing.
 */
package com.jallevan.offcollect.ui.survey

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.jallevan.offcollect.OffCollectApplication
import com.jallevan.offcollect.R
import com.jallevan.offcollect.data.repository.SurveyResponseRepository
import com.jallevan.offcollect.ui.survey.engine.FormActionHandler
import com.jallevan.offcollect.ui.survey.engine.FormRenderer
import com.jallevan.offcollect.ui.survey.engine.LogicEngine
import com.jallevan.offcollect.ui.survey.engine.SchemaField
import com.jallevan.offcollect.ui.survey.engine.SurveySchema
import java.io.File
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Fills in one form: started from SurveyAdapter with form_id and form_name, renders the stored
 * schema, applies its logic on every change, and on submit saves the answers as
 * {"answers": {name: value}} for a later sync.
 */
class SurveyFormActivity : AppCompatActivity(), FormActionHandler {

    private lateinit var renderer: FormRenderer
    private var schema: SurveySchema? = null
    /**
     * Set to -1 when the intent has no form_id; the lookup in onCreate then matches no form unless
     * one has that id.
     */
    private var formId = 0
    /**
     * Replaced by the stored form's name once it loads; this is the name saved with the response.
     */
    private var formName = ""

    // One capture is open at a time; its callback waits here for the result.
    private var pendingResult: ((String?) -> Unit)? = null
    /**
     * The file uri handed to the camera before launch, read back on success, since photo and video
     * results only report ok.
     */
    private var pendingUri: Uri? = null
    /**
     * The action to run once the permission request returns; cleared after every answer.
     */
    private var afterPermission: (() -> Unit)? = null

    /**
     * Every requested permission must be granted; a partial grant counts as a denial and the
     * waiting action is dropped.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
        if (granted.values.all { it }) afterPermission?.invoke()
        else Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show()
        afterPermission = null
    }
    /**
     * On cancel nothing is delivered, and the next capture replaces the waiting callback.
     */
    private val takePicture = registerForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        if (ok) deliver(pendingUri.toString())
    }
    private val captureVideo = registerForActivityResult(ActivityResultContracts.CaptureVideo()) { ok ->
        if (ok) deliver(pendingUri.toString())
    }
    private val getContent = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        // The picked file is copied in, since the right to read another app's uri ends with this
        // screen and the upload comes later.
        if (uri != null) {
            // An unknown MIME type gets the extension "bin", so such a file is saved as
            // file_<ms>.bin.
            val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri)) ?: "bin"
            val file = captureFile("file", ext)
            contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
            deliver(Uri.fromFile(file).toString())
        }
    }
    /**
     * The scanner sets its extra only on success; Back leaves data null, so nothing is delivered.
     */
    private val scan = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        result.data?.getStringExtra(BarcodeScannerActivity.EXTRA_RESULT)?.let { deliver(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_survey_form)

        formId = intent.getIntExtra("form_id", -1)
        formName = intent.getStringExtra("form_name") ?: ""

        val toolbar = findViewById<MaterialToolbar>(R.id.surveyFormToolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = formName
        toolbar.setNavigationOnClickListener { finish() }

        renderer = FormRenderer(this, findViewById<LinearLayout>(R.id.formContainer), this)
        findViewById<MaterialButton>(R.id.submitSurveyButton).setOnClickListener { submit(it) }

        lifecycleScope.launch {
            // Loads every form and keeps the first one whose id matches.
            val form = (application as OffCollectApplication).database.formDao().getAll().firstOrNull { it.id == formId }
            // A schema that fails to parse is handled like a missing form.
            val parsed = try {
                form?.let { SurveySchema.parse(it.schemaJson) }
            } catch (e: Exception) {
                null
            }
            if (form == null || parsed == null) {
                Toast.makeText(this@SurveyFormActivity, "Form not found", Toast.LENGTH_SHORT).show()
                finish()
                return@launch
            }
            formName = form.name
            schema = parsed
            // The engine reads the renderer's live controller map, so it sees the fields once
            // render has built them; the first pass sets each rule's starting state.
            val logic = LogicEngine(parsed, renderer.controllers)
            renderer.render(parsed) { logic.applyForField(it) }
            logic.applyForField("")
        }
    }

    private fun submit(button: View) {
        // Does nothing until the schema has loaded.
        val schema = schema ?: return
        // Fields hidden by logic are neither checked nor saved.
        val visible = renderer.controllers.filterValues { it.view.visibility == View.VISIBLE }
        // Walks the fields in schema order, so the topmost missing field is reported. A field is
        // missing when it is visible, required, and its value is null, blank text or an empty
        // collection.
        val missing = schema.fields.firstOrNull { f ->
            visible[f.name]?.let { it.required && isEmpty(it.getValue()) } == true
        }
        if (missing != null) {
            Toast.makeText(this, "${missing.label ?: missing.name} is required", Toast.LENGTH_SHORT).show()
            return
        }

        // Null values are left out, so an unanswered optional field has no key in answers.
        val answers = visible.mapNotNull { (name, c) -> c.getValue()?.let { name to it } }.toMap()
        // For example, trees=12 and crop="maize" give {"answers":{"trees":12,"crop":"maize"}}.
        val json = JSONObject(mapOf("answers" to answers)).toString()
        val prefs = getSharedPreferences("farmbridge_prefs", MODE_PRIVATE)
        // Disabled before the save starts so a second tap cannot store the response twice; the
        // screen closes afterwards, so the button is not enabled again.
        button.isEnabled = false
        lifecycleScope.launch {
            val dao = (application as OffCollectApplication).database.surveyResponseDao()
            SurveyResponseRepository(this@SurveyFormActivity, dao).saveLocal(
                formId,
                prefs.getString("agent_id", null) ?: "",
                prefs.getString("agent_username", null),
                formName,
                json
            )
            Toast.makeText(this@SurveyFormActivity, "Survey saved", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    /**
     * Text that is only whitespace counts as empty.
     */
    private fun isEmpty(value: Any?): Boolean =
        value == null || (value is String && value.isBlank()) || (value is Collection<*> && value.isEmpty())

    // ----- FormActionHandler -----

    override fun onRequestPhoto(field: SchemaField, callback: (String?) -> Unit) =
        withPermissions(Manifest.permission.CAMERA) { capture(takePicture, "photo", "jpg", callback) }

    /**
     * Same camera permission and file flow as photos, with an mp4 file.
     */
    override fun onRequestVideo(field: SchemaField, callback: (String?) -> Unit) =
        withPermissions(Manifest.permission.CAMERA) { capture(captureVideo, "video", "mp4", callback) }

    /**
     * Needs no permission; the picked content is copied into app storage by getContent's callback.
     */
    override fun onRequestFile(field: SchemaField, callback: (String?) -> Unit) {
        pendingResult = callback
        getContent.launch("*/*")
    }

    /**
     * The audio dialog calls the callback directly instead of going through pendingResult.
     */
    override fun onRequestAudio(field: SchemaField, callback: (String?) -> Unit) =
        withPermissions(Manifest.permission.RECORD_AUDIO) { AudioRecorderDialog(this, field.maxDuration, callback).show() }

    /**
     * Location requests need both fine and coarse permission to be granted before the picker
     * opens.
     */
    override fun onRequestGps(field: SchemaField, callback: (Double, Double) -> Unit) =
        withLocation { GpsPickerDialog(this, callback).show() }

    override fun onRequestPoint(field: SchemaField, callback: (Double, Double) -> Unit) =
        withLocation { GpsPickerDialog(this, callback).show() }

    // Paths and shapes come back as "lat,lon;lat,lon;...".
    override fun onRequestGeoTrace(field: SchemaField, callback: (String?) -> Unit) =
        withLocation { GeoTracePickerDialog(this) { callback(it.joinToString(";") { p -> "${p.first},${p.second}" }) }.show() }

    /**
     * Uses the same "lat,lon;..." format as the trace.
     */
    override fun onRequestGeoShape(field: SchemaField, callback: (String?) -> Unit) =
        withLocation { GeoShapePickerDialog(this) { callback(it.joinToString(";") { p -> "${p.first},${p.second}" }) }.show() }

    /**
     * The unit is "hectare" when the field sets none.
     */
    override fun onRequestLandSize(field: SchemaField, callback: (Double?, String?, Any?) -> Unit) =
        withLocation { LandSizePickerDialog(this, field.unit ?: "hectare", callback).show() }

    /**
     * Barcode and QR requests share one scanner, whose MultiFormatReader handles both.
     */
    override fun onRequestBarcodeScan(field: SchemaField, callback: (String?) -> Unit) = startScan(callback)

    override fun onRequestQrScan(field: SchemaField, callback: (String?) -> Unit) = startScan(callback)

    /**
     * A plain drawing pad; Save writes it to a PNG and hands back the file's uri.
     */
    override fun onRequestSignature(field: SchemaField, callback: (String?) -> Unit) {
        // One Path gathers every stroke; each touch-down starts a new subpath.
        val path = Path()
        val paint = Paint().apply {
            color = Color.BLACK
            style = Paint.Style.STROKE
            // 3 dp, e.g. 9 px on a screen with density 3.
            strokeWidth = 3 * resources.displayMetrics.density
            isAntiAlias = true
        }
        val pad = object : View(this) {
            override fun onDraw(canvas: Canvas) {
                canvas.drawColor(Color.WHITE)
                canvas.drawPath(path, paint)
            }

            override fun onTouchEvent(event: MotionEvent): Boolean {
                // Every move, and the final lift, draws a line from the last point.
                if (event.action == MotionEvent.ACTION_DOWN) path.moveTo(event.x, event.y) else path.lineTo(event.x, event.y)
                invalidate()
                return true
            }
        }
        // 240 dp tall.
        pad.minimumHeight = (240 * resources.displayMetrics.density).toInt()
        AlertDialog.Builder(this)
            .setTitle(field.label ?: "Signature")
            .setView(pad)
            .setPositiveButton("Save") { _, _ ->
                val bitmap = Bitmap.createBitmap(pad.width.coerceAtLeast(1), pad.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
                // draw also paints the white background, so the PNG has no transparent areas.
                pad.draw(Canvas(bitmap))
                val file = captureFile("signature", "png")
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                // The result goes straight to the callback, not through pendingResult; Cancel
                // delivers nothing.
                callback(Uri.fromFile(file).toString())
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    // ----- helpers -----

    private fun startScan(callback: (String?) -> Unit) = withPermissions(Manifest.permission.CAMERA) {
        // The callback is stored only after permission is settled, so a denial leaves any earlier
        // callback waiting.
        pendingResult = callback
        scan.launch(Intent(this, BarcodeScannerActivity::class.java))
    }

    private fun capture(launcher: ActivityResultLauncher<Uri>, prefix: String, ext: String, callback: (String?) -> Unit) {
        // FileProvider gives the camera app a content uri it may write to; the authority must
        // match a provider declared as the package name plus ".fileprovider".
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", captureFile(prefix, ext))
        pendingUri = uri
        pendingResult = callback
        launcher.launch(uri)
    }

    /**
     * Files are named from the current time in ms, e.g. photo_<ms>.jpg, under filesDir/captures,
     * which is created on demand.
     */
    private fun captureFile(prefix: String, ext: String): File =
        File(File(filesDir, "captures").apply { mkdirs() }, "${prefix}_${System.currentTimeMillis()}.$ext")

    /**
     * Cleared after use, so a later second result cannot reach an old callback.
     */
    private fun deliver(value: String) {
        pendingResult?.invoke(value)
        pendingResult = null
    }

    private fun withLocation(action: () -> Unit) =
        withPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, action = action)

    /**
     * When all permissions are already granted, the action runs at once; otherwise it waits in
     * afterPermission, and a newer request replaces it.
     */
    private fun withPermissions(vararg permissions: String, action: () -> Unit) {
        if (permissions.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }) {
            action()
        } else {
            afterPermission = action
            permissionLauncher.launch(arrayOf(*permissions))
        }
    }
}
