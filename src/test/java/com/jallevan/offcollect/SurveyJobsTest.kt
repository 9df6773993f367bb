/*
 * Runs the survey screens as a user would and checks what ends up stored or shown: the forms list
 * synced from the backend, a form whose logic shows and hides a field, one value for every field
 * type, a live calculator, required-field checks on submit, and the completed list with search and
 * detail view. Forms come either from the backend after loginAgent or straight from insertForm,
 * and SurveyFormActivity renders them asynchronously into formContainer. The field helper finds a
 * rendered field by the first text in its subtree, and input and click reach widgets inside it.
 * Saved answers are read back from surveyResponseDao and compared as answers JSON keyed by field
 * name.
 */
package com.jallevan.offcollect

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RatingBar
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.jallevan.offcollect.data.model.FormEntity
import com.jallevan.offcollect.data.repository.AuthRepository
import com.jallevan.offcollect.data.repository.SurveyResponseRepository
import com.jallevan.offcollect.ui.survey.AudioRecorderDialog
import com.jallevan.offcollect.ui.survey.BarcodeScannerActivity
import com.jallevan.offcollect.ui.survey.CompletedSurveysActivity
import com.jallevan.offcollect.ui.survey.GeoShapePickerDialog
import com.jallevan.offcollect.ui.survey.GeoTracePickerDialog
import com.jallevan.offcollect.ui.survey.GpsPickerDialog
import com.jallevan.offcollect.ui.survey.LandSizePickerDialog
import com.jallevan.offcollect.ui.survey.SurveyActivity
import com.jallevan.offcollect.ui.survey.SurveyDetailActivity
import com.jallevan.offcollect.ui.survey.SurveyFormActivity
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The survey jobs as a user runs them: forms list, filling, capture, submit, completed list. */
@RunWith(OffCollectTestRunner::class)
class SurveyJobsTest {

    /**
     * Depth-first list of a view and all its descendants, the view itself first. A view that is
     * not a ViewGroup gives just itself.
     */
    private fun View.tree(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).tree() } } ?: emptyList())

    /**
     * Text of the most recent toast, or null when none has been shown since the last reset.
     */
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /**
     * Logs agent1 in through the repository without any login screen, so the survey screens find a
     * logged-in agent; getOrThrow fails the test if the login Result is a failure.
     */
    private fun loginAgent() = runBlocking {
        val db = app.database
        AuthRepository(app, db.agentDao(), db.sessionDao(), db.credentialsDao()).loginOnline("agent1", "secret1").getOrThrow()
    }

    private fun insertForm(id: Int, name: String, schema: String) = runBlocking {
        // Writes one form with the given id, name and schema JSON straight to the database,
        // without going through the backend.
        app.database.formDao().upsertAll(arrayListOf(FormEntity(id, name, null, null, schema, 1, 1, null, null)))
    }

    private fun openForm(id: Int, name: String): SurveyFormActivity {
        val intent = Intent(app, SurveyFormActivity::class.java).putExtra("form_id", id).putExtra("form_name", name)
        val activity = Robolectric.buildActivity(SurveyFormActivity::class.java, intent).setup().get()
        // The form is rendered after the activity starts, so this waits for its first field to
        // appear.
        idleUntil { activity.findViewById<ViewGroup>(R.id.formContainer).childCount > 0 }
        return activity
    }

    /** The rendered field whose label (less the required mark) is [label]. */
    private fun Activity.field(label: String): View = findViewById<ViewGroup>(R.id.formContainer).let { c -> (0 until c.childCount).map(c::getChildAt) }
        .first { it.tree().filterIsInstance<TextView>().first().text.toString().removeSuffix(" *") == label }

    private inline fun <reified T : View> Activity.input(label: String): T = field(label).tree().filterIsInstance<T>().first()
    /**
     * Buttons are matched by text or by content description, so icon buttons such as "Move down"
     * can be clicked too.
     */
    private fun Activity.click(label: String, button: String) =
        field(label).tree().filterIsInstance<Button>().first { it.text == button || it.contentDescription == button }.performClick()

    /** Taps a dialog's positive button; the dialog hands the tap on through the main looper. */
    private fun confirm(dialog: android.app.Dialog) {
        // android.R.id.button1 is the positive button in both platform and AppCompat dialogs.
        dialog.findViewById<Button>(android.R.id.button1).performClick()
        idleUntil { !dialog.isShowing }
    }

    private fun submit(activity: Activity) = activity.findViewById<View>(R.id.submitSurveyButton).performClick()

    private fun responses() = runBlocking { app.database.surveyResponseDao().getAll() }

    @Test
    fun formsListPullsTheActiveFormsFromTheBackend() {
        setNetwork(true)
        val before = Robolectric.buildActivity(SurveyActivity::class.java).setup().get()
        assertEquals("Please login first", toast())
        // Without a login the list shows a toast and ends on its empty view.
        idleUntil { before.findViewById<View>(R.id.emptyView).isShown }

        loginAgent()
        // Form 99 exists only locally; after the sync the list holds just the backend's two forms,
        // so a sync drops forms the backend no longer lists.
        insertForm(99, "Withdrawn form", "{}")
        val activity = Robolectric.buildActivity(SurveyActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { toast() == "Synced 2 forms" }
        idleUntil { list.tree().filter { it.id == R.id.tvTitle }.map { (it as TextView).text } == listOf("Soil check", "Farm visit") }
        assertFalse(activity.findViewById<View>(R.id.emptyView).isShown)

        setNetwork(false)
        // The refresh action is a toolbar menu view that exists only after the menu is laid out.
        idleUntil { activity.findViewById<View>(R.id.action_refresh)?.isShown == true }
        activity.findViewById<View>(R.id.action_refresh).performClick()
        // Offline, refresh stops with a toast and makes no request.
        assertEquals("No internet connection", toast())
        setNetwork(true)
        // Clears the toast from the first sync, so the wait below needs a new "Synced 2 forms".
        ShadowToast.reset()
        assertTrue(activity.findViewById<View>(R.id.action_refresh).isShown)
        activity.findViewById<View>(R.id.action_refresh).performClick()
        idleUntil { toast() == "Synced 2 forms" }
    }

    @Test
    fun aFormOpensFromTheListAndItsRulesShowFields() {
        setNetwork(true)
        loginAgent()
        val list = Robolectric.buildActivity(SurveyActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { list.tree().any { it.id == R.id.tvTitle && (it as TextView).text == "Farm visit" } }
        // Clears earlier starts so nextStarted returns the one the card click makes.
        drainStarted()
        list.tree().first { it.id == R.id.card && it.tree().any { t -> t is TextView && t.text == "Farm visit" } }.performClick()
        val intent = nextStarted()
        assertEquals(SurveyFormActivity::class.java.name, intent.component!!.className)

        val form = Robolectric.buildActivity(SurveyFormActivity::class.java, intent).setup().get()
        // The backend's Farm visit form renders nine fields.
        idleUntil { form.findViewById<ViewGroup>(R.id.formContainer).childCount == 9 }
        assertEquals("Farm visit", form.supportActionBar!!.title)
        val plot = form.field("Plot size")
        assertEquals(View.GONE, plot.visibility)
        // Spinners put a placeholder at index 0 before the options, so index 1 is the first
        // option; here it shows Plot size, and index 2 hides it again.
        form.input<Spinner>("Owns land?").setSelection(1)
        idleUntil { plot.visibility == View.VISIBLE }
        form.input<Spinner>("Owns land?").setSelection(2)
        idleUntil { plot.visibility == View.GONE }
        // The toolbar's only ImageButton is its navigation button, which closes the form.
        form.findViewById<androidx.appcompat.widget.Toolbar>(R.id.surveyFormToolbar).tree()
            .first { it is android.widget.ImageButton }.performClick()
        assertTrue(form.isFinishing)
    }

    @Test
    fun everyFieldTypeTakesAValue() {
        insertForm(50, "All types", """{"fields":[
            {"type":"text","name":"t","label":"Text"}, {"type":"number","name":"n","label":"Number"},
            {"type":"decimal","name":"d","label":"Decimal"}, {"type":"rating","name":"r","label":"Rating","maxStars":5},
            {"type":"range","name":"g","label":"Range","min":10,"max":50}, {"type":"date","name":"dt","label":"Date"},
            {"type":"time","name":"tm","label":"Time"}, {"type":"select_one","name":"s1","label":"One","options":["A","B"]},
            {"type":"select_multiple","name":"sm","label":"Many","options":["X","Y","Z"]},
            {"type":"ranking","name":"rk","label":"Rank","options":["R1","R2","R3"]}, {"type":"calculator","name":"c","label":"Calc"},
            {"type":"photo","name":"p","label":"Photo"}, {"type":"video","name":"v","label":"Video"},
            {"type":"file_upload","name":"f","label":"File"}, {"type":"audio","name":"a","label":"Audio"},
            {"type":"signature","name":"sg","label":"Signature"}, {"type":"barcode","name":"b","label":"Barcode"},
            {"type":"qrcode","name":"q","label":"QR"}, {"type":"gps","name":"gp","label":"GPS"},
            {"type":"point","name":"pt","label":"Point"}, {"type":"geotrace","name":"tr","label":"Trace"},
            {"type":"geoshape","name":"sh","label":"Shape"}, {"type":"land_size","name":"ls","label":"Land","unit":"acre"}]}""")
        // With these permissions granted, each capture button goes straight to its intent or
        // dialog without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val form = openForm(50, "All types")
        val screen = shadowOf(form)

        form.input<EditText>("Text").setText("Ama")
        form.input<EditText>("Number").setText("42")
        form.input<EditText>("Decimal").setText("6.5")
        // 3 of 5 stars is saved as 60, a percentage.
        form.input<RatingBar>("Rating").rating = 3f
        // Range runs from 10 to 50 and progress counts from the minimum, so 20 is saved as 30.
        form.input<SeekBar>("Range").progress = 20
        form.click("Date", "Select Date")
        // DatePicker months are zero-based, so month 0 is saved as "2024-01-15".
        confirm((ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2024, 0, 15) })
        form.click("Time", "Select Time")
        // Saved zero-padded as "09:05".
        confirm((ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(9, 5) })
        // Index 2 is "B" because index 0 is the placeholder.
        form.input<Spinner>("One").setSelection(2)
        // Ticks X and Z and leaves Y, which gives ["X","Z"].
        form.field("Many").tree().filterIsInstance<CheckBox>().filter { it.text != "Y" }.forEach { it.performClick() }
        // The first Move down button moves R1 below R2, giving ["R2","R1","R3"].
        form.click("Rank", "Move down")

        form.click("Photo", "Take/Select Photo")
        val photo = screen.nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.action)
        // The camera returns no data, so the answer is the file the form passed in, a FileProvider
        // content URI for a numbered photo_ jpg.
        screen.receiveResult(photo, Activity.RESULT_OK, null)
        form.click("Video", "Record/Select Video")
        val video = screen.nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.action)
        screen.receiveResult(video, Activity.RESULT_OK, null)
        form.click("File", "Choose File")
        val picked = File(app.cacheDir, "report.pdf").apply { writeText("pdf") }
        // The picked file comes back as a file URI; the saved answer still points at a file that
        // reads "pdf".
        screen.receiveResult(screen.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        form.click("Audio", "Record/Select Audio")
        val audio = ShadowDialog.getLatestDialog() as AudioRecorderDialog
        // Record, stop and save gives a file URI for a numbered audio_ m4a.
        listOf(R.id.recordButton, R.id.stopButton, R.id.saveButton).forEach { audio.findViewById<View>(it).performClick() }
        form.click("Signature", "Sign Here")
        // The signature is confirmed unsigned; a PNG is saved anyway, and bytes 1 to 3 of every
        // PNG read "PNG".
        confirm(ShadowDialog.getLatestDialog() as AlertDialog)
        form.input<EditText>("Barcode").setText("4006381333931")
        form.click("QR", "Scan")
        val scan = screen.nextStartedActivityForResult.intent
        assertEquals(BarcodeScannerActivity::class.java.name, scan.component!!.className)
        // The scanner returns its text in EXTRA_RESULT.
        screen.receiveResult(scan, Activity.RESULT_OK, Intent().putExtra(BarcodeScannerActivity.EXTRA_RESULT, "QR-1"))

        // Each map dialog opens from its field; its own Save is MapsTest's, so its result is handed
        // straight to the callback that the form gave it.
        val path = listOf(9.0 to 7.0, 9.1 to 7.1, 9.2 to 7.0)
        // Opens a map dialog from its field, checks it is the right class and showing, closes it,
        // then reads by reflection its first field holding a Kotlin function. That is the callback
        // the form gave it, returned unchecked as T so the test can call it as the dialog's Save
        // would.
        fun <T> mapDialog(label: String, button: String, cls: Class<*>): T {
            form.click(label, button)
            val dialog = ShadowDialog.getLatestDialog().also { assertTrue(cls.isInstance(it) && it.isShowing) }
            dialog.dismiss()
            @Suppress("UNCHECKED_CAST")
            return cls.declaredFields.first { Function::class.java.isAssignableFrom(it.type) }.apply { isAccessible = true }.get(dialog) as T
        }
        mapDialog<(Double, Double) -> Unit>("GPS", "Capture GPS Location", GpsPickerDialog::class.java)(9.5, 7.25)
        mapDialog<(Double, Double) -> Unit>("Point", "Pick Point on Map", GpsPickerDialog::class.java)(9.0, 7.0)
        // Two points are saved as "latitude,longitude" pairs joined by ";".
        mapDialog<(List<Pair<Double, Double>>) -> Unit>("Trace", "Draw Path on Map", GeoTracePickerDialog::class.java)(path.take(2))
        mapDialog<(List<Pair<Double, Double>>) -> Unit>("Shape", "Draw Shape on Map", GeoShapePickerDialog::class.java)(path)
        // The land size is saved as an object holding the size and the unit the dialog passed
        // back.
        mapDialog<(Double, String, List<Pair<Double, Double>>) -> Unit>("Land", "Capture Land Size", LandSizePickerDialog::class.java)(2.5, "acre", path)

        submit(form)
        idleUntil { form.isFinishing }
        val a = JSONObject(responses().single().answersJson).getJSONObject("answers")
        assertEquals("""{"t":"Ama","n":42,"d":6.5,"r":60,"g":30,"dt":"2024-01-15","tm":"09:05","s1":"B","sm":["X","Z"],"rk":["R2","R1","R3"],"c":0,""" +
            """"pt":{"latitude":9,"longitude":7},"tr":"9.0,7.0;9.1,7.1","sh":"9.0,7.0;9.1,7.1;9.2,7.0","ls":{"size":2.5,"unit":"acre"}}""",
            JSONObject(a.toString()).apply { listOf("p", "v", "f", "a", "sg", "b", "q", "gp").forEach { remove(it) } }.toString())
        assertEquals(listOf(9.5, 7.25), a.getJSONObject("gp").let { listOf(it.getDouble("latitude"), it.getDouble("longitude")) })
        assertTrue(a.getString("p").matches(Regex("content://com.jallevan.offcollect.fileprovider/captures/photo_\\d+\\.jpg")))
        assertTrue(a.getString("v").matches(Regex("content://com.jallevan.offcollect.fileprovider/captures/video_\\d+\\.mp4")))
        assertEquals("pdf", File(Uri.parse(a.getString("f")).path!!).readText())
        assertTrue(a.getString("a").matches(Regex("file://.*/audio_\\d+\\.m4a")))
        assertTrue(File(Uri.parse(a.getString("sg")).path!!).readBytes().copyOfRange(1, 4).contentEquals("PNG".toByteArray()))
        assertEquals("4006381333931", a.getString("b"))
        assertEquals("QR-1", a.getString("q"))
    }

    @Test
    fun calculatorComputesFromTheNumericAnswers() {
        // Empty inputs count as 0: (0 + 0) * 2 − 1/4 = −0.25. Division binds tighter than
        // subtraction.
        insertForm(70, "Trees", """{"fields":[{"type":"number","name":"trees","label":"Trees"},
            {"type":"decimal","name":"shade","label":"Shade trees"},
            {"type":"calculator","name":"total","label":"Total","formula":"(trees + shade) * 2 - 1 / 4"}]}""")
        val form = openForm(70, "Trees")
        val total = form.field("Total").tree().filterIsInstance<TextView>().last()
        assertEquals("-0.25", total.text.toString())
        form.input<EditText>("Trees").setText("3")
        form.input<EditText>("Shade trees").setText("1.5")
        // Updated as the inputs change, with no submit: (3 + 1.5) * 2 − 0.25 = 8.75.
        assertEquals("8.75", total.text.toString())
        submit(form)
        idleUntil { form.isFinishing }
        // The number is saved as the integer 3 and the decimal as 1.5, and the calculator's result
        // is stored too.
        assertEquals("""{"answers":{"trees":3,"shade":1.5,"total":8.75}}""", responses().single().answersJson)
    }

    @Test
    fun submitNeedsEveryShownRequiredFieldAndSavesEachResponse() {
        insertForm(60, "Household", HOUSEHOLD)
        val form = openForm(60, "Household")
        submit(form)
        // The toast names the head-of-household field, the first required field that is empty, and
        // the form stays open.
        assertEquals("Head of household is required", toast())
        form.input<EditText>("Head of household").setText("Ama Mensah")
        // Index 2 is "No", so the children-count field stays hidden and is not required.
        form.input<Spinner>("Children?").setSelection(2)
        submit(form)
        idleUntil { form.isFinishing }
        assertEquals("Survey saved", toast())

        val second = openForm(60, "Household")
        second.input<EditText>("Head of household").setText("Kofi Owusu")
        second.input<Spinner>("Children?").setSelection(1)
        // "Yes" shows the count field, and from then on it is required.
        idleUntil { second.field("How many children").isShown }
        submit(second)
        assertEquals("How many children is required", toast())
        assertFalse(second.isFinishing)
        second.input<EditText>("How many children").setText("2")
        submit(second)
        idleUntil { second.isFinishing }

        // Both submissions are saved locally and unsynced; a hidden field is left out of the
        // answers, and a visible number is saved as a number.
        val saved = responses().sortedBy { it.id }
        assertEquals(2, saved.size)
        assertEquals(listOf(60, 60), saved.map { it.formId })
        assertEquals(listOf("Household", "Household"), saved.map { it.formName })
        assertFalse(saved.any { it.isSynced })
        assertEquals("""{"answers":{"text_head_name_1":"Ama Mensah","select_has_kids_2":"No"}}""", saved[0].answersJson)
        assertEquals("""{"answers":{"text_head_name_1":"Kofi Owusu","select_has_kids_2":"Yes","number_kids_3":2}}""", saved[1].answersJson)
    }

    @Test
    fun completedSurveysListSearchAndOpenDetails() {
        insertForm(60, "Household", HOUSEHOLD)
        // saveLocal returns the new row's id, which markSynced takes so that one of the two rows
        // is marked synced.
        val repository = SurveyResponseRepository(app, app.database.surveyResponseDao())
        runBlocking {
            repository.saveLocal(60, "AG001", "agent1", "Household", """{"answers":{"text_head_name_1":"Ama Mensah","select_has_kids_2":"No"}}""")
            val kofi = repository.saveLocal(60, "AG001", "agent1", "Household",
                """{"answers":{"text_head_name_1":"Kofi Owusu","select_has_kids_2":"Yes","number_kids_3":2}}""")
            app.database.surveyResponseDao().markSynced(listOf(kofi), System.currentTimeMillis())
        }
        val activity = Robolectric.buildActivity(CompletedSurveysActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        fun rows() = list.tree().filter { it.id == R.id.surveyTitle }.map { (it as TextView).text.toString() }
        idleUntil { rows().size == 2 }
        assertEquals(setOf("Ama Mensah", "Kofi Owusu"), rows().toSet())
        // Each row's second line starts with "Completed: " and ends with the sync state; one row
        // ends in "Synced: Yes" and the other does not.
        assertEquals(setOf(true, false), list.tree().filter { it.id == R.id.surveyName }
            .map { (it as TextView).text.toString().let { s -> assertTrue(s.startsWith("Completed: ")); s.endsWith("Synced: Yes") } }.toSet())

        // The lower-case "kofi" still finds "Kofi Owusu", so the search ignores case.
        activity.findViewById<EditText>(R.id.searchEditText).setText("kofi")
        idleUntil { rows() == listOf("Kofi Owusu") }
        drainStarted()
        // The clickable row is the title's parent view.
        list.tree().first { it.id == R.id.surveyTitle }.let { it.parent as View }.performClick()
        val detail = Robolectric.buildActivity(SurveyDetailActivity::class.java, nextStarted()).setup().get()
        val answers = detail.findViewById<TextView>(R.id.answersText)
        idleUntil { answers.text.isNotEmpty() }
        // Details show each answer under its schema label, one per paragraph, in schema order.
        assertEquals("Head of household: Kofi Owusu\n\nChildren?: Yes\n\nHow many children: 2", answers.text.toString())
        assertEquals("Synced", detail.findViewById<TextView>(R.id.statusText).text.toString())
        assertEquals("Household", detail.findViewById<TextView>(R.id.formNameText).text.toString())
    }

    companion object {
        /**
         * Three required fields; the children count is shown only when select_has_kids_2 equals
         * "Yes", so its requirement applies only then.
         */
        const val HOUSEHOLD = """{"meta":{"name":"Household"},"fields":[
            {"type":"text","name":"text_head_name_1","label":"Head of household","required":true},
            {"type":"select_one","name":"select_has_kids_2","label":"Children?","required":true,"options":["Yes","No"]},
            {"type":"number","name":"number_kids_3","label":"How many children","required":true,"logicEnabled":true,
             "logic":{"field":"select_has_kids_2","operator":"equals","value":"Yes","behavior":"show"}}]}"""
    }
}
