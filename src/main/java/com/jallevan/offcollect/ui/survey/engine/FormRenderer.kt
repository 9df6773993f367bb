/*
 * Builds an Android form from a SurveySchema by turning each field into a small vertical view
 * group and a SimpleFieldController that reads, writes, shows and hides that field's value. render
 * empties the container and the shared controllers map, picks one create function from the
 * lowercased field type, pads and adds the view, and stores the controller under the field name.
 * Every editable widget reports edits through one onChange lambda, which first reruns all
 * registered calculator closures and then passes the field name to the caller. Capture widgets
 * such as photo, GPS, map, scan and signature hand the work to the optional FormActionHandler and
 * keep the result in local variables that their controller's getter reads.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSpinner

import com.jallevan.offcollect.R

import java.util.Calendar
import java.util.Locale

/**
 * context creates every view, and container is the parent the form is drawn into and emptied on
 * each render. actions may be null; every capture button calls it through actions?, so with no
 * handler those buttons do nothing when tapped.
 */
class FormRenderer(
    private val context: Context,
    private val container: LinearLayout,
    val actions: FormActionHandler? = null
) {

    /**
     * Controllers keyed by field name, cleared and refilled on each render, and public so callers
     * can read or set answers afterwards. If two fields share a name, the later one replaces the
     * earlier entry in the map, while both views stay on screen.
     */
    val controllers = mutableMapOf<String, SimpleFieldController>()
    /**
     * Closures that recompute calculator displays, run in list order. A calculator that reads
     * another calculator sees that one's new value in the same pass only if the other was declared
     * earlier in the schema.
     */
    private val calculators = mutableListOf<() -> Unit>()
    /**
     * Shared accent colour for labels, underlines, buttons and widget tints.
     */
    val GREEN = Color.parseColor("#008000")

    /**
     * Rebuilds the whole form from the schema, and onFieldChanged receives the name of each field
     * whose widget reports a change. A field whose creator throws is logged and skipped, so one
     * bad field does not stop the others from rendering.
     */
    fun render(schema: SurveySchema, onFieldChanged: (String) -> Unit) {
        // Clearing all three first means a second render keeps no stale views, controllers or
        // calculator closures from the previous schema.
        container.removeAllViews()
        controllers.clear()
        calculators.clear()
        // Each change recomputes the calculator fields first, so the callback sees their results.
        val onChange: (String) -> Unit = { name -> calculators.forEach { it() }; onFieldChanged(name) }
        // Screen density in pixels per dp, used to turn dp sizes into pixels: 8 dp of padding on a
        // density of 2.0 becomes 16 px.
        val dp = context.resources.displayMetrics.density

        val fields = schema.fields
        Log.d("FormRenderer", "Rendering ${fields.size} fields")
        var renderedCount = 0

        for (field in fields) {
            try {
                val name = field.name
                // Types match case-insensitively, so "Select_One" and "select_one" get the same
                // widget, and the fallback label below shows this lowercased form.
                val lowerType = field.type.lowercase()
                Log.d("FormRenderer", "Field: $name type=${lowerType} label=${field.label}")

                // Several spellings map to the same creator. Any type not listed falls back to a
                // text field whose label has the type appended: a field labelled Age with type
                // slider shows "Age (slider)", and a null label uses the field name instead.
                val controller = when (lowerType) {
                    "section"       -> createNote(field)
                    "note"          -> createNote(field)
                    "text"          -> createTextField(onChange, field)
                    "number"        -> createNumberField(field, isDecimal = false, onChange)
                    "decimal"       -> createNumberField(field, isDecimal = true, onChange)
                    "rating"        -> createRating(onChange, field)
                    "range"         -> createRange(onChange, field)
                    "date"          -> createDateField(onChange, field)
                    "time"          -> createTimeField(onChange, field)
                    "select_one",
                    "select"        -> createSelectOne(onChange, field)
                    "select_multiple" -> createSelectMultiple(onChange, field)
                    "photo"         -> createPhotoField(field)
                    "audio"         -> createAudioField(field)
                    "video"         -> createVideoField(field)
                    "file_upload"   -> createFileUploadField(field)
                    "gps","gps_point" -> createGpsField(field)
                    "geopoint","point","geo"  -> createPointField(field)

                    "geotrace","traceline","line" -> createGeoTraceField(field)
                    "geoshape","geo_shape"   -> createGeoShapeField(field)
                    "calculator"         -> createCalculatorField(field)
                    "barcode"       -> createBarcodeField(field)
                    "qrcode","qr_code"     -> createQrCodeField(field)
                    "ranking"       -> createRankingField(field)
                    "signature"     -> createSignatureField(field)
                    // Agricultural
                    "land_size","landsize"     -> createLandSizeField(field)
                    "soil_test"     -> createSoilTestField(field)
                    "deforestation_check" -> createDeforestationCheckField(field)
                    // Fallback for unknown types
                    else            -> {
                        // Show as a text field labelled with the type so the form isn't blank
                        createTextField(onChange, field.copy(
                            label = (field.label ?: name) + " ($lowerType)"
                        ))
                    }
                }

                // Padding is applied here rather than in each creator, so every field gets the
                // same 8 dp inset on all four sides.
                val padding = (8 * dp).toInt()
                controller.view.setPadding(padding, padding, padding, padding)
                // renderedCount only counts fields that reach this point, and it decides whether
                // the empty message below is shown.
                controllers[name] = controller
                container.addView(controller.view)
                renderedCount++
            } catch (e: Exception) {
                // The exception is logged and then swallowed, so render continues with the next
                // field instead of failing.
                Log.e("FormRenderer", "Failed to render field ${field.name}: ${e.message}", e)
            }
        }

        // Also shown when the schema has fields but every one of them threw while rendering.
        if (renderedCount == 0) {
            val emptyMsg = TextView(context).apply {
                text = "No fields to display"
            }
            container.addView(emptyMsg)
        }
        // One pass after all controllers exist gives calculators their first values; during
        // creation, fields declared later would not yet be in controllers.
        calculators.forEach { it() }
    }

    // ----- Label -----
    private fun labelView(text: String?, required: Boolean): TextView {
        // Builds the bold green heading used by most field types. A required field gets " *"
        // appended unless the text already ends with an asterisk, so "Name" becomes "Name *" and
        // "Name*" stays as it is; a null label shows empty text.
        return TextView(context).apply {
            this.text = text ?: ""
            if (required && !this.text.endsWith("*")) {
                this.text = "${this.text} *"
            }
            setTextColor(GREEN)
            setTypeface(typeface, Typeface.BOLD)
            textSize = 14f
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            (layoutParams as LinearLayout.LayoutParams).bottomMargin = (6 * context.resources.displayMetrics.density).toInt()
        }
    }

    // ----- TEXT -----
    private fun createTextField(
        onChange: (String) -> Unit,
        field: SchemaField
    ): SimpleFieldController {
        // Label, borderless input and green underline are stacked vertically. This local container
        // shadows the renderer's container, so the views below go into this field's group only.
        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }

        val lbl = labelView(field.label, field.required)
        val input = EditText(context).apply {
            // The placeholder wins over the label as the hint; if both are null there is no hint.
            hint = field.placeholder ?: field.label
            setTextColor(Color.BLACK)
            setHintTextColor(Color.parseColor("#9E9E9E"))
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // Remove default single bottom line and use a styled underline
            background = null
        }

        // Green underline below the input
        val divider = View(context).apply {
            // The underline is at least 2 px tall: on a density of 0.75, 2 dp truncates to 1 px
            // and is raised to 2.
            val h = (2 * context.resources.displayMetrics.density).toInt()
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, if (h < 2) 2 else h)
            setBackgroundColor(GREEN)
        }

        // afterTextChanged runs on each edit, including setText from the controller's setter, so
        // values set in code also trigger onChange and rerun the calculators.
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                onChange(field.name)
            }
        })

        container.addView(lbl)
        container.addView(input)
        container.addView(divider)

        // The getter returns null for blank input, a Double when the text parses as a number once
        // commas are removed ("1,250.5" gives 1250.5), and the raw string otherwise.
        // visibilityBinder applies a View visibility constant to the whole group, label included.
        return SimpleFieldController(
            fieldName = field.name,
            view = container,
            getter = {
                val raw = input.text.toString()
                if (raw.isBlank()) null
                else try {
                    // if numeric, attempt parse for numeric typed rules
                    val cleaned = raw.replace(",", "")
                    if (cleaned.toDoubleOrNull() != null) cleaned.toDouble()
                    else raw
                } catch (_: Exception) {
                    raw
                }
            },
            setter = { input.setText(it?.toString()) },
            visibilityBinder = { v -> container.visibility = v },
            required = field.required
        )
    }

    // ----- NUMBER & DECIMAL -----
    private fun createNumberField(
        field: SchemaField,
        isDecimal: Boolean,
        onChange: (String) -> Unit
    ): SimpleFieldController {
        // Same label, input and underline layout as the text field, but the keyboard is limited to
        // numbers.
        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }

        val lbl = labelView(field.label, field.required)

        val input = EditText(context).apply {
            // TYPE_CLASS_NUMBER alone gives a digits-only keyboard; adding
            // TYPE_NUMBER_FLAG_DECIMAL also allows a decimal point.
            inputType = if (isDecimal)
                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            else
                InputType.TYPE_CLASS_NUMBER
            hint = field.placeholder ?: field.label
            setTextColor(Color.BLACK)
            setHintTextColor(Color.parseColor("#9E9E9E"))
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // Removing the background drops the default underline; the green divider added below
            // takes its place.
            background = null
        }

        // green underline below the input
        val divider = View(context).apply {
            val h = (2 * context.resources.displayMetrics.density).toInt()
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, if (h < 2) 2 else h)
            setBackgroundColor(GREEN)
        }

        container.addView(lbl)
        container.addView(input)
        container.addView(divider)

        // Fires on every edit, including text written by the setter, so calculators that depend on
        // this number recompute.
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                onChange(field.name)
            }
        })

        // The getter yields null for empty or unparsable text such as "-", and a Double otherwise,
        // even for integer fields: "42" reads as 42.0. The setter writes value.toString(), so
        // setting 42.0 shows "42.0", and null clears the input.
        return SimpleFieldController(
            fieldName = field.name,
            view = container,
            getter = { input.text.toString().toDoubleOrNull() },
            setter = { value -> input.setText(value?.toString() ?: "") },
            visibilityBinder = { v -> container.visibility = v },
            required = field.required
        )
    }

    // ----- NOTE -----
    private fun createNote(field: SchemaField): SimpleFieldController {
        // Sections and notes share this read-only box with bold black text on a rounded light-grey
        // background.
        val note = TextView(context).apply {
            text = field.label ?: ""
            setTextColor(Color.BLACK)
            setTypeface(typeface, Typeface.BOLD)
            textSize = 16f
            // 16 dp of horizontal padding and 8 dp of vertical padding, converted to pixels with
            // the screen density.
            setPadding((16 * context.resources.displayMetrics.density).toInt(), (8 * context.resources.displayMetrics.density).toInt(), (16 * context.resources.displayMetrics.density).toInt(), (8 * context.resources.displayMetrics.density).toInt())
            val bg = GradientDrawable().apply {
                setColor(Color.parseColor("#F5F5F5"))
                cornerRadius = (8 * context.resources.displayMetrics.density).toInt().toFloat()
            }
            background = bg
        }

        // Notes carry no answer: the getter is null and required is false. The setter only
        // replaces the text when given a non-null value, so null leaves the current text in place.
        return SimpleFieldController(
            fieldName = field.name,
            view = note,
            getter = { null },
            setter = { v -> if (v != null) note.text = v.toString() },
            visibilityBinder = { v -> note.visibility = v },
            required = false
        )
    }

    // ----- RANGE (SeekBar) -----
    private fun createRange(
        onChange: (String) -> Unit,
        field: SchemaField
    ): SimpleFieldController {
        // Shows a seek bar and a value label beneath it. The bar works in offsets from min,
        // because SeekBar progress starts at 0.
        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }

        val label = labelView(field.label, field.required)

        // min/max defaults
        val min = field.min?.toInt() ?: 0
        // min and max come from the schema through toInt and default to 0 and 100 when absent.
        val max = field.max?.toInt() ?: 100

        // The tinting is in a try block, and any error leaves the default colours.
        val seek = SeekBar(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // tint track and thumb using SeekBar tint lists (API 21+)
            try {
                    // Enabled bars draw their progress in green, and any other state in light
                    // grey. The empty state array matches every state, so it has to come last,
                    // because ColorStateList uses the first set that matches.
                    val trackTint = ColorStateList(
                        arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf()),
                        arrayOf(GREEN, Color.LTGRAY).toIntArray()
                    )
                    progressTintList = trackTint
                    thumbTintList = ColorStateList.valueOf(GREEN)
            } catch (_: Exception) { /* ignore */ }
        }
        // progress runs from 0 to (max - min); the shown value is offset by min
        seek.max = max - min

        // Show current value below the bar
        val valueView = TextView(context).apply {
            // Starts at min, because offset 0 maps to min.
            text = min.toString()
            setTextColor(Color.BLACK)
        }

        seek.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Runs for user drags and also when the progress is changed in code, including by the
            // setter, so both paths update the label and call onChange.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // With min 10 and max 50 the bar runs from 0 to 40, so a progress of 15 shows and
                // stores 25.
                val actual = min + progress
                valueView.text = actual.toString()
                onChange(field.name)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        container.addView(label)
        container.addView(seek)
        container.addView(valueView)

        // The getter never returns null, so an untouched range reports min as a Double. The setter
        // parses the value's text, drops the fraction, shifts it by min and clamps it into
        // 0..seek.max. With min 10 and max 50, setting "72" gives progress 40 and shows 50, and
        // null or unparsable input resets the bar to min.
        return SimpleFieldController(
            fieldName = field.name,
            view = container,
            getter = { (min + seek.progress).toDouble() },
            setter = { value ->
                val v = value?.toString()?.toDoubleOrNull()?.toInt() ?: min
                val progress = (v - min).coerceAtLeast(0).coerceAtMost(seek.max)
                seek.progress = progress
                valueView.text = (min + progress).toString()
            },
            visibilityBinder = { v -> container.visibility = v },
            required = field.required
        )
    }

    // ----- RATING (percent of stars) -----
    private fun createRating(
        onChange: (String) -> Unit,
        field: SchemaField
    ): SimpleFieldController {
        // Stars on screen are stored as a percentage, so schemas with different star counts yield
        // comparable answers.
        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }

        val label = labelView(field.label, field.required)
        // numStars has to be set before the controller converts between stars and percent, because
        // both conversions divide or multiply by it.
        val rating = RatingBar(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // star count from the schema, only 1..10 accepted, otherwise 5
            numStars = (field.maxStars ?: 5).let { if (it in 1..10) it else 5 }
            // The user can only pick whole stars.
            stepSize = 1f
            // tint the progress drawable states
            try {
                // The first state matches disabled bars, which are drawn grey; enabled bars are
                // drawn green.
                val stateList = ColorStateList(
                    arrayOf(
                        intArrayOf(-android.R.attr.state_enabled), // not enabled
                        intArrayOf(android.R.attr.state_enabled) // enabled
                    ),
                    intArrayOf(
                        Color.GRAY,
                        GREEN
                    )
                )
                // apply to both progress and secondary progress layers
                progressTintList = stateList
                secondaryProgressTintList = stateList
                // Unfilled stars are drawn light grey.
                progressBackgroundTintList = ColorStateList.valueOf(Color.LTGRAY)
            } catch (_: Exception) {}
        }

        // Calls onChange on every rating change, whether it comes from the user or from the
        // setter.
        rating.setOnRatingBarChangeListener { _, _, _ ->
            onChange(field.name)
        }

        container.addView(label)
        container.addView(rating)

        // The getter gives 60.0 for 3 of 5 stars. Setting 60 on a 10-star bar shows 6 stars, and
        // null or unparsable input sets 0 stars.
        return SimpleFieldController(
            fieldName = field.name,
            view = container,
            getter = { rating.rating * 100.0 / rating.numStars },
            setter = { value ->
                val percent = value?.toString()?.toDoubleOrNull() ?: 0.0
                rating.rating = ((percent / 100.0) * rating.numStars).toFloat()
            },
            visibilityBinder = { v -> container.visibility = v },
            required = field.required
        )
    }

    // ----- DATE / TIME -----
    private fun createDateField(
        onChange: (String) -> Unit,
        field: SchemaField
    ): SimpleFieldController {
        // The chosen date is kept as text in the button's tag and also shown as the button's
        // caption. The getter reads the tag, so an untouched field is null.
        val container = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val lbl = labelView(field.label, field.required)
        val btn = Button(context).apply {
            text = "Select Date"
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            setTextColor(Color.WHITE)
            backgroundTintList = ColorStateList.valueOf(GREEN)
            setOnClickListener {
                // The picker opens on the current date each time, not on the value already chosen.
                val cal = Calendar.getInstance()
                DatePickerDialog(context, { _, year, month, day ->
                    val value = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day)
                    // Inside apply, tag and text refer to the button. DatePickerDialog months
                    // start at 0, hence month + 1 above: month index 2 is stored as "03", and
                    // Locale.US keeps the digits ASCII.
                    tag = value
                    text = value
                    onChange(field.name)
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show()
            }
        }

        container.addView(lbl)
        container.addView(btn)

        // The setter stores any value in the tag without checking its format and shows its text.
        // Null restores the "Select Date" caption and makes the getter return null.
        return SimpleFieldController(
            fieldName = field.name,
            view = container,
            getter = { btn.tag },
            setter = { v -> btn.tag = v; btn.text = v?.toString() ?: "Select Date" },
            visibilityBinder = { vis -> container.visibility = vis },
            required = field.required
        )
    }

    /**
     * Same pattern as the date field: a button opens a 24-hour TimePickerDialog on the current
     * time and stores "HH:mm" in the button's tag, so hour 9 and minute 5 become "09:05".
     */
    private fun createTimeField(
        onChange: (String) -> Unit,
        field: SchemaField
    ): SimpleFieldController {
        val container = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val lbl = labelView(field.label, field.required)
        val btn = Button(context).apply {
            text = "Select Time"
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            setTextColor(Color.WHITE)
            backgroundTintList = ColorStateList.valueOf(GREEN)
            setOnClickListener {
                val cal = Calendar.getInstance()
                TimePickerDialog(context, { _, hour, minute ->
                    val value = String.format(Locale.US, "%02d:%02d", hour, minute)
                    // The tag holds the value for the getter, and the caption shows it to the
                    // user.
                    tag = value
                    text = value
                    onChange(field.name)
                }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show()
            }
        }

        container.addView(lbl)
        container.addView(btn)

        return SimpleFieldController(
            fieldName = field.name,
            view = container,
            getter = { btn.tag },
            setter = { v -> btn.tag = v; btn.text = v?.toString() ?: "Select Time" },
            visibilityBinder = { vis -> container.visibility = vis },
            required = field.required
        )
    }

    // ----- SELECT ONE (Spinner) -----
    private fun createSelectOne(
        onChange: (String) -> Unit,
        field: SchemaField
    ): SimpleFieldController {
        // A spinner with a leading placeholder entry, then a green underline.
        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }

        val lbl = labelView(field.label, field.required)

        val spinner = AppCompatSpinner(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // white popup background
            try {
                // Any error here is ignored, leaving the default popup background.
                setPopupBackgroundDrawable(ColorDrawable(Color.WHITE))
            } catch (_: Throwable) {}
        }

        val options = field.options ?: emptyList()
        // Index 0 is the "Select..." placeholder, so option i sits at index i + 1, and position 0
        // means no answer.
        val spinnerItems = listOf("Select...") + options

        // String adapter with black text; dropdown rows on a white background
        val adapter = object : ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, spinnerItems) {
            // The closed spinner shows its current item in black text.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val v = super.getView(position, convertView, parent) as TextView
                v.setTextColor(Color.BLACK)
                return v
            }

            // Dropdown rows get black text on white, larger padding and a 14 sp text size.
            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val v = super.getDropDownView(position, convertView, parent) as TextView
                v.setTextColor(Color.BLACK)
                v.setBackgroundColor(Color.WHITE)
                // 12 dp of horizontal padding and 10 dp of vertical padding, converted to pixels.
                v.setPadding((12 * context.resources.displayMetrics.density).toInt(), (10 * context.resources.displayMetrics.density).toInt(), (12 * context.resources.displayMetrics.density).toInt(), (10 * context.resources.displayMetrics.density).toInt())
                v.textSize = 14f
                return v
            }
        }
        // Sets the layout used for dropdown rows; getDropDownView above then restyles each row.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter

        // A spinner also reports its initial selection after layout, so onChange can fire for
        // position 0 without any user input.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                onChange(field.name)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // Starts on the placeholder, so the field reads as unanswered.
        spinner.setSelection(0)

        val divider = View(context).apply {
            val h = (2 * context.resources.displayMetrics.density).toInt()
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, if (h < 2) 2 else h)
            setBackgroundColor(GREEN)
        }

        container.addView(lbl)
        // small gap between label and spinner
        val params = spinner.layoutParams as LinearLayout.LayoutParams
        // The layout params set at construction are reused here to add a 4 dp gap above the
        // spinner.
        params.topMargin = (4 * context.resources.displayMetrics.density).toInt()
        container.addView(spinner)
        container.addView(divider)

        // The getter returns the selected option's text, or null for the placeholder. The setter
        // looks up the value's text, where duplicate option texts resolve to the first match, and
        // falls back to the placeholder when the value is null or not an option.
        return SimpleFieldController(
            fieldName = field.name,
            view = container,
            getter = {
                val pos = spinner.selectedItemPosition
                if (pos <= 0) null else spinnerItems[pos]
            },
            setter = { value ->
                val idx = spinnerItems.indexOf(value?.toString())
                spinner.setSelection(if (idx >= 0) idx else 0)
            },
            visibilityBinder = { v: Int -> container.visibility = v },
            required = field.required
        )
    }

     // ----- SELECT MULTIPLE -----
    private fun createSelectMultiple(
        onChange: (String) -> Unit,
        field: SchemaField
    ): SimpleFieldController {

        // Label followed by one indented checkbox per option.
        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }

        val lbl = labelView(field.label, field.required)
        container.addView(lbl)

        // Options keep their schema order; a null or empty list leaves only the label.
        val options = field.options ?: emptyList()
        val checkboxList = mutableListOf<CheckBox>()

        options.forEach { opt ->
            val cb = CheckBox(context).apply {
                // The option text is both the label shown and the value the getter returns.
                text = opt
                setTextColor(Color.BLACK)

                // Add indentation + vertical spacing
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    setMargins(
                        (20 * context.resources.displayMetrics.density).toInt(), // left indent
                        (4 * context.resources.displayMetrics.density).toInt(),  // top margin
                        0,
                        (4 * context.resources.displayMetrics.density).toInt()   // bottom margin
                    )
                }

                // setChecked from the setter also fires this listener for each box whose state
                // changes, so one set can call onChange several times.
                setOnCheckedChangeListener { _, _ -> onChange(field.name) }

                // Tint checkbox button green
                    try {
                    // Any error while tinting is ignored and the default button colour stays.
                    this.buttonTintList = ColorStateList.valueOf(GREEN)
                } catch (_: Throwable) {}

                // Drawn 1.15 times larger. Scaling does not change the measured layout size, so
                // the margins above still keep the rows apart.
                scaleX = 1.15f
                scaleY = 1.15f
                setPadding(paddingLeft, (6 * context.resources.displayMetrics.density).toInt(),
                    paddingRight, (6 * context.resources.displayMetrics.density).toInt())
            }

            // This list, not the container's children, is what the getter and setter walk.
            checkboxList.add(cb)
        }

        // Add checkboxes to container
        for (cb in checkboxList) container.addView(cb)

        // The getter returns the checked option texts in display order, or an empty list when none
        // are checked. The setter only accepts a List: setting listOf("A", "C") checks A and C and
        // clears the rest, and a value that is not a list clears every box.
        return SimpleFieldController(
            fieldName = field.name,
            view = container,
            getter = {
                checkboxList
                    .filter { it.isChecked }
                    .map { it.text.toString() }
            },
            setter = { value ->
                val selected =
                    (value as? List<*>)?.map { it.toString() } ?: emptyList()

                checkboxList.forEach { cb ->
                    cb.isChecked = selected.contains(cb.text.toString())
                }
            },
            visibilityBinder = { v -> container.visibility = v },
            required = field.required
        )
    }

    // ----- PHOTO -----
    private fun createPhotoField(field: SchemaField): SimpleFieldController {
        // Label, capture button and a status line that reports whether a photo is held.
        val container = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val lbl = labelView(field.label ?: "Photo", field.required)
        val status = TextView(context).apply {
            text = "No photo selected"
            setTextColor(Color.DKGRAY)
        }
        // The path lives in a local that the click callback, getter and setter all capture, so
        // each photo field keeps its own value.
        var photoPath: String? = null
        val btn = Button(context).apply {
            text = "Take/Select Photo"
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            setTextColor(Color.WHITE)
            backgroundTintList = ColorStateList.valueOf(GREEN)
            setOnClickListener {
                // The handler's callback may pass null, which clears the path and resets the
                // status text.
                actions?.onRequestPhoto(field) { path ->
                    photoPath = path
                    status.text = if (path == null) "No photo selected" else "Photo captured"
                }
            }
        }

        container.addView(lbl)
        container.addView(btn)
        container.addView(status)

        // The setter stores toString of any value, and the status reads "Photo captured" for any
        // non-null value.
        return SimpleFieldController(
            fieldName = field.name,
            view = container,
            getter = { photoPath },
            setter = { v -> photoPath = v?.toString(); status.text = if (v==null) "No photo selected" else "Photo captured" },
            visibilityBinder = { vis -> container.visibility = vis },
            required = field.required
        )
    }

    // ----- AUDIO -----
    private fun createAudioField(field: SchemaField): SimpleFieldController {
        val container = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val lbl = labelView(field.label ?: "Audio", field.required)
        val status = TextView(context).apply { text = "No audio"; setTextColor(Color.DKGRAY) }
        // Same local-state pattern as the photo field, with a separate variable for each audio
        // field.
        var audioPath: String? = null
        val btn = Button(context).apply {
            text = "Record/Select Audio"
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            setTextColor(Color.WHITE)
            backgroundTintList = ColorStateList.valueOf(GREEN)
            setOnClickListener {
                // A null path from the handler clears the value and resets the status to "No
                // audio".
                actions?.onRequestAudio(field) { path ->
                    audioPath = path
                    status.text = if (path == null) "No audio" else "Audio captured"
                }
            }
        }
        container.addView(lbl)
        container.addView(btn)
        container.addView(status)
        // Positional arguments in the same order as the named ones above: name, view, getter,
        // setter, visibility binder, required.
        return SimpleFieldController(field.name, container, { audioPath }, { v -> audioPath = v?.toString(); status.text = if (v==null) "No audio" else "Audio captured" }, { vis -> container.visibility = vis }, field.required)
    }

    // ----- VIDEO -----
    private fun createVideoField(field: SchemaField): SimpleFieldController {
        val container = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val lbl = labelView(field.label ?: "Video", field.required)
        val status = TextView(context).apply { text = "No video"; setTextColor(Color.DKGRAY) }
        // Holds the path returned by onRequestVideo or given to the setter.
        var videoPath: String? = null
        val btn = Button(context).apply {
            text = "Record/Select Video"
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            setTextColor(Color.WHITE)
            backgroundTintList = ColorStateList.valueOf(GREEN)
            setOnClickListener {
                actions?.onRequestVideo(field) { path ->
                    videoPath = path
                    status.text = if (path == null) "No video" else "Video captured"
                }
            }
        }
        container.addView(lbl)
        container.addView(btn)
        container.addView(status)
        // Positional controller arguments: name, view, getter, setter, visibility binder,
        // required.
        return SimpleFieldController(field.name, container, { videoPath }, { v -> videoPath = v?.toString(); status.text = if (v==null) "No video" else "Video captured" }, { vis -> container.visibility = vis }, field.required)
    }

    // ----- FILE -----
    private fun createFileUploadField(field: SchemaField): SimpleFieldController {
        val container = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val lbl = labelView(field.label ?: "File Upload", field.required)
        val status = TextView(context).apply { text = "No file selected"; setTextColor(Color.DKGRAY) }
        // Holds the path from onRequestFile; the status only says whether a file is selected, not
        // which one.
        var filePath: String? = null
        val btn = Button(context).apply {
            text = "Choose File"
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            setTextColor(Color.WHITE)
            backgroundTintList = ColorStateList.valueOf(GREEN)
            setOnClickListener {
                actions?.onRequestFile(field) { path ->
                    filePath = path
                    status.text = if (path == null) "No file selected" else "File selected"
                }
            }
        }
        container.addView(lbl)
        container.addView(btn)
        container.addView(status)
        // The setter's null check decides the status text, so any non-null value shows "File
        // selected".
        return SimpleFieldController(field.name, container, { filePath }, { v -> filePath = v?.toString(); status.text = if (v==null) "No file selected" else "File selected" }, { vis -> container.visibility = vis }, field.required)
    }


    // ----- GPS LOCATION -----
    private fun createGpsField(field: SchemaField): SimpleFieldController {
        // Label, capture button, then a padded status line showing the coordinates.
        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }

        val lbl = labelView(field.label ?: "GPS Location", field.required)
        val status = TextView(context).apply {
            text = "No location captured"
            setTextColor(Color.DKGRAY)
            setPadding(0, (8 * context.resources.displayMetrics.density).toInt(), 0, (8 * context.resources.displayMetrics.density).toInt())
        }

        val btn = Button(context).apply {
            text = "Capture GPS Location"
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            setTextColor(Color.WHITE)
            backgroundTintList = ColorStateList.valueOf(GREEN)
        }

        container.addView(lbl)
        container.addView(btn)
        container.addView(status)

        // The coordinates are held separately and only form a value when both are set.
        var lat: Double? = null
        var lon: Double? = null
        btn.setOnClickListener {
            // The handler returns both coordinates at once and they replace any earlier value.
            actions?.onRequestGps(field) { latitude, longitude ->
                lat = latitude
                lon = longitude
                // Shown with six decimals, so 1.5 is displayed as 1.500000.
                status.text = String.format("Lat: %.6f, Lon: %.6f", latitude, longitude)
            }
        }

        // Helper to set GPS value
        fun setGps(l: Double?, lo: Double?) {
            // Used only by the setter; if either coordinate is null, the field counts as having no
            // location.
            lat = l
            lon = lo
            status.text = when {
                l == null || lo == null -> "No location captured"
                else -> String.format("Lat: %.6f, Lon: %.6f", l, lo)
            }
        }

        // The getter builds a new map on each call and stamps it with the current time at read,
        // not the capture time, so two reads give different timestamps.
        return SimpleFieldController(
            fieldName = field.name,
            view = container,
            getter = {
                if (lat == null || lon == null) null
                else mapOf("latitude" to lat!!, "longitude" to lon!!, "timestamp" to System.currentTimeMillis())
            },
            setter = { v ->
                when (v) {
                    is Map<*, *> -> {
                        // Map values are read under long or short key names and only as Double, so
                        // an Integer 5 becomes null and clears the location.
                        val l = (v["latitude"] as? Double) ?: (v["lat"] as? Double)
                        val lo = (v["longitude"] as? Double) ?: (v["lon"] as? Double)
                        setGps(l, lo)
                    }
                    is String -> {
                        // Text is split on commas: "12.5,-3.25" gives 12.5 and -3.25. Extra parts
                        // are ignored, and fewer than two parts clears the value.
                        val parts = v.split(",")
                        if (parts.size >= 2) {
                            val l = parts[0].toDoubleOrNull()
                            val lo = parts[1].toDoubleOrNull()
                            setGps(l, lo)
                        } else {
                            setGps(null, null)
                        }
                    }
                    else -> setGps(null, null)
                }
            },
            visibilityBinder = { v -> container.visibility = v },
            required = field.required
        )
    }

    // ----- SIGNATURE -----
private fun createSignatureField(field: SchemaField): SimpleFieldController {
    // Container
    val container = LinearLayout(context).apply {
        // Stacks the label, a "Sign Here" button and a status line.
        orientation = LinearLayout.VERTICAL
    }

    // Label
    val lbl = labelView(field.label ?: "Signature", field.required)

    // Status text
    val status = TextView(context).apply {
        text = "No signature captured"
        setTextColor(Color.DKGRAY)
        setPadding(0, (8 * context.resources.displayMetrics.density).toInt(), 0, (8 * context.resources.displayMetrics.density).toInt())
    }

    // Button
    val btn = Button(context).apply {
        text = "Sign Here"
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        setTextColor(Color.WHITE)
        backgroundTintList = ColorStateList.valueOf(GREEN)
    }

    // Add views to container
    container.addView(lbl)
    container.addView(btn)
    container.addView(status)

    // Holds the string the handler returns for the signature.
    var signature: String? = null
    btn.setOnClickListener {
        // The status shows the returned string itself, or the placeholder when the result is null.
        actions?.onRequestSignature(field) { result ->
            signature = result
            status.text = result ?: "No signature captured"
        }
    }

    // Return controller
    return SimpleFieldController(
        fieldName = field.name,
        view = container,
        getter = { signature },
        setter = { v -> signature = v?.toString(); status.text = v?.toString() ?: "No signature captured" },
        visibilityBinder = { vis -> container.visibility = vis },
        required = field.required
    )
}

    
    // ----- BARCODE -----
    private fun createBarcodeField(field: SchemaField): SimpleFieldController {
        // Text input plus a scan button that fills the input.
        val container = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val lbl = labelView(field.label ?: "Barcode", field.required)
        // Unlike the text fields, this input has no text listener, so typing or scanning here does
        // not call onChange or rerun calculators.
        val input = EditText(context).apply {
            hint = "Scan or enter barcode"
            setTextColor(Color.BLACK)
            setHintTextColor(Color.parseColor("#9E9E9E"))
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        }
        val scan = Button(context).apply {
            text = "Scan"
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            setTextColor(Color.WHITE)
            backgroundTintList = ColorStateList.valueOf(GREEN)
            setOnClickListener {
                // A null scan result leaves the current text; a non-null result replaces it.
                actions?.onRequestBarcodeScan(field) { result ->
                    if (result != null) input.setText(result)
                }
            }
        }

        container.addView(lbl)
        container.addView(input)
        container.addView(scan)

        // Blank text reads as null. Any other text is returned as typed, with no numeric parsing.
        return SimpleFieldController(
            fieldName = field.name,
            view = container,
            getter = { input.text.toString().takeIf { it.isNotBlank() } },
            setter = { value -> input.setText(value?.toString() ?: "") },
            visibilityBinder = { v -> container.visibility = v },
            required = field.required
        )
    }

    // ----- QR CODE -----
    private fun createQrCodeField(field: SchemaField): SimpleFieldController {
        // Same layout and value rules as the barcode field, but it calls the QR scan handler.
        val container = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val lbl = labelView(field.label ?: "QR Code", field.required)
        val input = EditText(context).apply {
            hint = "Scan or enter QR"
            setTextColor(Color.BLACK)
            setHintTextColor(Color.parseColor("#9E9E9E"))
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        }
        val scan = Button(context).apply {
            text = "Scan"
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            setTextColor(Color.WHITE)
            backgroundTintList = ColorStateList.valueOf(GREEN)
            setOnClickListener {
                // A null result keeps whatever text is already in the input.
                actions?.onRequestQrScan(field) { result ->
                    if (result != null) input.setText(result)
                }
            }
        }

        container.addView(lbl)
        container.addView(input)
        container.addView(scan)

        // Blank input reads as null, and the setter writes the value's text or clears the input.
        return SimpleFieldController(
            fieldName = field.name,
            view = container,
            getter = { input.text.toString().takeIf { it.isNotBlank() } },
            setter = { value -> input.setText(value?.toString() ?: "") },
            visibilityBinder = { v -> container.visibility = v },
            required = field.required
        )
    }
    // ----- CALCULATOR -----
    private fun createCalculatorField(field: SchemaField): SimpleFieldController {
        // A read-only display whose number is recomputed from other fields.
        val container = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val lbl = labelView(field.label ?: "Calculator", field.required)
        val display = TextView(context).apply {
            text = "0"
            setTextColor(Color.BLACK)
        }

        container.addView(lbl)
        container.addView(display)
        // A closure is only added when the schema has a formula. It resolves field names through
        // controllers each time it runs and shows "0" when evaluation gives null. If building the
        // formula throws, render's catch skips the whole field.
        field.formula?.let { CalculatorFormula(it) }?.let { formula ->
            calculators.add { display.text = formula.evaluate { controllers[it]?.getValue() }?.toString() ?: "0" }
        }

        // The displayed text is the only stored state: the getter parses it back to a Double, so a
        // non-numeric result reads as null. A recomputed result does not call onChange.
        return SimpleFieldController(
            fieldName = field.name,
            view = container,
            getter = { display.text.toString().toDoubleOrNull() },
            setter = { value -> display.text = value?.toString() ?: "0" },
            visibilityBinder = { v -> container.visibility = v },
            required = field.required
        )
    }
 
    // ----- RANKING -----
    private fun createRankingField(field: SchemaField): SimpleFieldController {
        // The answer is the current order of the options, which the user changes with up and down
        // buttons.
        val container = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val lbl = labelView(field.label ?: "Ranking", field.required)
        val status = TextView(context).apply { 
            text = "Tap options in order (top=highest)"
            setTextColor(Color.DKGRAY)
        }
        // A mutable copy of the options, where index 0 is the highest rank.
        val options = (field.options ?: emptyList()).toMutableList()
        val listContainer = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

        // Redraws every row from options. Each row's buttons capture their index, and that index
        // stays correct because every swap calls rebuild and replaces all rows.
        fun rebuild() {
            listContainer.removeAllViews()
            options.forEachIndexed { index, label ->
                val row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
                val tv = TextView(context).apply {
                    text = label
                    setTextColor(Color.BLACK)
                    layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                }
                // Icon-only button; the empty text keeps the 40 dp square from holding any label.
                val up = Button(context).apply { 
                    text = ""
                    // app drawable: up arrow, drawn at the end of the button
                    setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0)
                    contentDescription = "Move up"
                    setBackgroundColor(GREEN)
                    // 40 dp square buttons with 8 dp padding, placed after a label that takes the
                    // remaining width.
                    layoutParams = LinearLayout.LayoutParams((40 * context.resources.displayMetrics.density).toInt(), (40 * context.resources.displayMetrics.density).toInt())
                    setPadding((8 * context.resources.displayMetrics.density).toInt(), (8 * context.resources.displayMetrics.density).toInt(), (8 * context.resources.displayMetrics.density).toInt(), (8 * context.resources.displayMetrics.density).toInt())
                    setTextColor(Color.WHITE)
                }
                val down = Button(context).apply { 
                    text = ""
                    // app drawable: down arrow, drawn at the end of the button
                    setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0)
                    contentDescription = "Move down"
                    setBackgroundColor(GREEN)
                    layoutParams = LinearLayout.LayoutParams((40 * context.resources.displayMetrics.density).toInt(), (40 * context.resources.displayMetrics.density).toInt())
                    setPadding((8 * context.resources.displayMetrics.density).toInt(), (8 * context.resources.displayMetrics.density).toInt(), (8 * context.resources.displayMetrics.density).toInt(), (8 * context.resources.displayMetrics.density).toInt())
                    setTextColor(Color.WHITE)
                }
                // Reordering does not call onChange, so calculators are not rerun after a move.
                up.setOnClickListener {
                    // Swaps with the row above, and the first row's up button does nothing: moving
                    // B up in [A, B, C] gives [B, A, C].
                    if (index > 0) { val tmp = options[index-1]; options[index-1] = options[index]; options[index] = tmp; rebuild() }
                }
                down.setOnClickListener {
                    // Swaps with the row below, and the last row's down button does nothing.
                    if (index < options.size - 1) { val tmp = options[index+1]; options[index+1] = options[index]; options[index] = tmp; rebuild() }
                }
                row.addView(tv)
                row.addView(up)
                row.addView(down)
                listContainer.addView(row)
            }
        }

        rebuild()
        container.addView(lbl)
        container.addView(status)
        container.addView(listContainer)

        // The getter hands out the live list, so a caller that keeps it sees later moves. The
        // setter replaces the order with each item's text and rebuilds, and a value that is not a
        // list empties the ranking.
        return SimpleFieldController(
            fieldName = field.name,
            view = container,
            getter = { options },
            setter = { v -> 
                val arr = (v as? List<*>)?.map{ it.toString() } ?: emptyList()
                options.clear(); options.addAll(arr); rebuild()
            },
            visibilityBinder = { vis -> container.visibility = vis },
            required = field.required
        )
    }

    // ----- POINT -----
    private fun createPointField(field: SchemaField): SimpleFieldController {
        // A map-picked point with the same value handling as the GPS field, but with no timestamp.
        val container = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val lbl = labelView(field.label ?: "Point", field.required)
        val status = TextView(context).apply { 
            text = "No point captured"
            setTextColor(Color.DKGRAY)
            setPadding(0, (8 * context.resources.displayMetrics.density).toInt(), 0, (8 * context.resources.displayMetrics.density).toInt())
        }
        val btn = Button(context).apply {
            text = "Pick Point on Map"
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            setTextColor(Color.WHITE)
            backgroundTintList = ColorStateList.valueOf(GREEN)
        }
        container.addView(lbl); container.addView(btn); container.addView(status)
        // The point exists only when both coordinates are non-null.
        var lat: Double? = null; var lon: Double? = null
        btn.setOnClickListener {
            actions?.onRequestPoint(field) { latitude, longitude ->
                lat = latitude; lon = longitude
                status.text = String.format("Lat: %.6f, Lon: %.6f", latitude, longitude)
            }
        }
        // Either coordinate null resets the status to "No point captured".
        fun setPt(l: Double?, lo: Double?) { lat=l; lon=lo; status.text = if (l==null||lo==null) "No point captured" else String.format("Lat: %.6f, Lon: %.6f", l, lo) }
        // The getter returns a two-key map, or null when no point is set.
        return SimpleFieldController(
            fieldName = field.name,
            view = container,
            getter = { if (lat==null||lon==null) null else mapOf("latitude" to lat!!, "longitude" to lon!!) },
            setter = { v ->
                when (v) {
                    is Map<*, *> -> {
                        // Accepts long or short key names, but only Double values; any other
                        // number type clears the point.
                        val l = (v["latitude"] as? Double) ?: (v["lat"] as? Double)
                        val lo = (v["longitude"] as? Double) ?: (v["lon"] as? Double)
                        setPt(l,lo)
                    }
                    is String -> {
                        // "lat,lon" text: with fewer than two parts, or parts that do not parse,
                        // the point is cleared.
                        val parts = v.split(","); if (parts.size>=2){ setPt(parts[0].toDoubleOrNull(), parts[1].toDoubleOrNull()) } else setPt(null,null)
                    }
                    else -> setPt(null,null)
                }
            },
            visibilityBinder = { vis -> container.visibility = vis },
            required = field.required
        )
    }

    // ----- GEO TRACE -----
    private fun createGeoTraceField(field: SchemaField): SimpleFieldController {
        val container = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val lbl = labelView(field.label ?: "GeoTrace", field.required)
        val status = TextView(context).apply { 
            text = "No path drawn"
            setTextColor(Color.DKGRAY)
            setPadding(0, (8 * context.resources.displayMetrics.density).toInt(), 0, (8 * context.resources.displayMetrics.density).toInt())
        }
        val btn = Button(context).apply {
            text = "Draw Path on Map"
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            setTextColor(Color.WHITE)
            backgroundTintList = ColorStateList.valueOf(GREEN)
        }
        container.addView(lbl); container.addView(btn); container.addView(status)
        // The path is kept exactly as the handler returns it and is also shown verbatim as the
        // status.
        var trace: String? = null
        btn.setOnClickListener {
            // A null result clears the path and restores the placeholder text.
            actions?.onRequestGeoTrace(field) { result ->
                trace = result
                status.text = result ?: "No path drawn"
            }
        }
        // The setter stores the value's toString and shows the same text.
        return SimpleFieldController(field.name, container, { trace }, { v -> trace = v?.toString(); status.text = v?.toString() ?: "No path drawn" }, { vis -> container.visibility = vis }, field.required)
    }

    // ----- GEO SHAPE -----
    private fun createGeoShapeField(field: SchemaField): SimpleFieldController {
        val container = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val lbl = labelView(field.label ?: "GeoShape", field.required)
        val status = TextView(context).apply { 
            text = "No shape drawn"
            setTextColor(Color.DKGRAY)
            setPadding(0, (8 * context.resources.displayMetrics.density).toInt(), 0, (4 * context.resources.displayMetrics.density).toInt())
        }
        val btn = Button(context).apply {
            text = "Draw Shape on Map"
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            setTextColor(Color.WHITE)
            backgroundTintList = ColorStateList.valueOf(GREEN)
        }
        container.addView(lbl); container.addView(btn); container.addView(status)
        // The shape is stored as the handler's string and shown as the status text.
        var shape: String? = null
        btn.setOnClickListener {
            // A null result clears the shape.
            actions?.onRequestGeoShape(field) { result ->
                shape = result
                status.text = result ?: "No shape drawn"
            }
        }
        // Positional arguments: name, view, getter, setter, visibility binder, required.
        return SimpleFieldController(field.name, container, { shape }, { v -> shape = v?.toString(); status.text = v?.toString() ?: "No shape drawn" }, { vis -> container.visibility = vis }, field.required)
    }

    // ----- LAND SIZE -----
    private fun createLandSizeField(field: SchemaField): SimpleFieldController {
        // Captures an area with a unit from the land-size handler and shows it to three decimals.
        val container = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val lbl = labelView(field.label ?: "Land Size", field.required)
        val status = TextView(context).apply { 
            text = "No land size captured"
            setTextColor(Color.DKGRAY)
            setPadding(0, (8 * context.resources.displayMetrics.density).toInt(), 0, (4 * context.resources.displayMetrics.density).toInt())
        }
        val btn = Button(context).apply {
            text = "Capture Land Size"
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            setTextColor(Color.WHITE)
            backgroundTintList = ColorStateList.valueOf(GREEN)
        }
        container.addView(lbl); container.addView(btn); container.addView(status)
        // The size is null until the handler or the setter provides one.
        var size: Double? = null
        // The unit starts from the schema, or "hectare" when the schema gives none.
        var unit: String? = field.unit ?: "hectare"
        // boundary keeps the third value passed to the handler's callback.
        var boundary: Any? = null
        btn.setOnClickListener {
            actions?.onRequestLandSize(field) { s, u, b ->
                size = s
                // A null unit from the handler keeps the previous unit.
                if (u != null) unit = u
                boundary = b
                // 1.5 with unit "hectare" shows "1.500 hectare"; "ha" is only used when unit is
                // null.
                status.text = if (s == null) "No land size captured" else String.format("%.3f %s", s, (unit ?: "ha"))
            }
        }
        // Unlike the callback, this overwrites unit even with null, after which the display falls
        // back to "ha" and the getter's map holds a null unit.
        fun setValue(v: Double?, u: String?) { size=v; unit=u; status.text = if (v==null) "No land size captured" else String.format("%.3f %s", v, (u?:"ha")) }
        // The getter returns a map of size and unit, or null when there is no size. The setter
        // accepts a map (size only as Double, unit falling back to the current one), a numeric
        // string, or a Number: setting 2 gives 2.0 in the current unit, and anything else clears
        // the size.
        return SimpleFieldController(field.name, container, { if (size==null) null else mapOf("size" to size!!, "unit" to unit) }, { v ->
            when (v) {
                is Map<*, *> -> setValue((v["size"] as? Double), (v["unit"] as? String) ?: unit)
                is String -> setValue(v.toDoubleOrNull(), unit)
                is Number -> setValue(v.toDouble(), unit)
                else -> setValue(null, unit)
            }
        }, { vis -> container.visibility = vis }, field.required)
    }

    // ----- SOIL TEST -----
    private fun createSoilTestField(field: SchemaField): SimpleFieldController {
        // Label, button and status line.
        val container = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val lbl = labelView(field.label ?: "Soil Test", field.required)
        val status = TextView(context).apply { text = "Open soil test"; setTextColor(Color.DKGRAY) }
        val btn = Button(context).apply {
            text = "Start Soil Test"
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        }
        container.addView(lbl); container.addView(btn); container.addView(status)
        // The value is whatever was last stored in the status view's tag, and in this renderer
        // only the setter writes it.
        return SimpleFieldController(field.name, container, { status.tag }, { v -> status.tag = v }, { vis -> container.visibility = vis }, field.required)
    }

    // ----- DEFORESTATION CHECK -----
    private fun createDeforestationCheckField(field: SchemaField): SimpleFieldController {
        // Label, button and status line.
        val container = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val lbl = labelView(field.label ?: "Deforestation Check", field.required)
        val status = TextView(context).apply { text = "No check run"; setTextColor(Color.DKGRAY) }
        val btn = Button(context).apply {
            text = "Run Check"
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        }
        container.addView(lbl); container.addView(btn); container.addView(status)
        // The answer lives in the status view's tag, which only the setter writes here.
        return SimpleFieldController(field.name, container, { status.tag }, { v -> status.tag = v }, { vis -> container.visibility = vis }, field.required)
    }

}
