/*
 * Exercises the form's rule layer along two paths: LogicEngine running a single rule against fake
 * field controllers, and SurveySchema.parse reading literal JSON. run builds a two-field schema in
 * which "child" watches "dep", fires the engine for "dep", and returns the fake child so that a
 * test can read its shown, enabled or required state. The fake views need the Robolectric
 * application, which is why the class runs under OffCollectTestRunner.
 */
package com.jallevan.offcollect

import android.view.View
import com.jallevan.offcollect.ui.survey.engine.FieldController
import com.jallevan.offcollect.ui.survey.engine.LogicEngine
import com.jallevan.offcollect.ui.survey.engine.SchemaField
import com.jallevan.offcollect.ui.survey.engine.SchemaLogic
import com.jallevan.offcollect.ui.survey.engine.SurveySchema
import java.time.LocalDate
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The rules the form rests on: skip logic and the schema parser. */
@RunWith(OffCollectTestRunner::class)
class SurveyRulesTest {

    /**
     * Fake controller that records what the engine sets on it; it starts shown, enabled and not
     * required, so every assertion detects a change away from those defaults.
     */
    private class Field(val answer: Any?) : FieldController {
        override val view = View(app)
        override var required = false
        var on = true
        var shown = true
        override fun getValue() = answer
        override fun setEnabled(enabled: Boolean) { on = enabled }
        override fun setVisible(visible: Boolean) { shown = visible }
    }

    /** Runs one rule on "child", which depends on "dep" holding [value]; returns the child. */
    private fun run(value: Any?, operator: String?, target: String?, behavior: String? = null, enabled: Boolean = true): Field {
        val child = Field(null)
        val schema = SurveySchema(null, listOf(
            SchemaField(type = "text", name = "dep", label = null),
            SchemaField(type = "text", name = "child", label = null, logicEnabled = enabled, logic = SchemaLogic("dep", operator, target, behavior))))
        // Fires the engine as though "dep" had just changed, so the child's state afterwards is
        // the outcome of its rule.
        LogicEngine(schema, mapOf("dep" to Field(value), "child" to child)).applyForField("dep")
        return child
    }

    /**
     * With no behaviour given, the rule is expected to act as show, so shown reports whether the
     * rule held.
     */
    private fun holds(value: Any?, operator: String?, target: String) = run(value, operator, target).shown

    @Test
    fun operatorsCompareNumbersTextDatesTimesAndLists() {
        // A date 20 years in the past, so date answers compare as an age: it equals 20, is at
        // least 18 and is not under 18.
        val adult = LocalDate.now().minusYears(20).toString()
        // Each case pairs (answer, operator, target) with the expected result. A null operator
        // counts as equals and operator names ignore case. Text equality keeps case, but contains
        // on a list does not. A null answer equals an empty target. between includes both ends and
        // is false for text. Targets in lists may carry spaces, and an unknown operator never
        // holds.
        val cases = listOf(
            Triple(5.0, null, "5") to true, Triple(-5.0, "EQUALS", "-5") to true, Triple("Yes", "equals", "yes") to false,
            Triple(5.0, "not_equals", "5") to false, Triple(null, "equals", "") to true,
            Triple(adult, "equals", "20") to true,
            Triple(listOf("Maize", "Beans"), "contains", "beans") to true,
            Triple(10.0, "greater_than", "9") to true, Triple("b", "greater_than", "a") to true,
            Triple("09:30", "less_than", "10") to true, Triple("10:30", "less_than", "10:15") to false,
            Triple(adult, "greater_than_or_equal", "18") to true, Triple(adult, "less_than", "18") to false,
            Triple("2024-01-15", "less_than_or_equal", "2024-02-01") to true,
            Triple(20.0, "between", "10, 20") to true, Triple(20.5, "between", "10,20") to false, Triple("x", "between", "1,2") to false,
            Triple(3.0, "in", "1, 3, 5") to true, Triple("c", "in", "a,b") to false,
            Triple(5.0, "matches", "5") to false)
        for ((case, expected) in cases) assertEquals(case.toString(), expected, holds(case.first, case.second, case.third))
    }

    @Test
    fun behaviorsShowHideEnableDisableAndRequire() {
        // A failing show rule hides the field, a holding hide rule hides it, and a failing hide
        // rule shows it; enable and disable act in the same way on the enabled flag.
        assertFalse(run("No", "equals", "Yes", "show").shown)
        assertFalse(run("Yes", "equals", "Yes", "hide").shown)
        assertTrue(run("No", "equals", "Yes", "hide").shown)
        assertFalse(run("No", "equals", "Yes", "enable").on)
        assertFalse(run("Yes", "equals", "Yes", "disable").on)
        assertTrue(run("Yes", "equals", "Yes", "require").required)
        assertFalse(run("No", "equals", "Yes", "require").required)
        // Unknown behaviours and rules that are switched off leave the field as it was.
        run("No", "equals", "Yes", "blink").let { assertTrue(it.shown && it.on && !it.required) }
        assertTrue(run("No", "equals", "Yes", "show", enabled = false).shown)
    }

    @Test
    fun schemaParserReadsMetaFieldsAndLogic() {
        val schema = SurveySchema.parse("""{"meta":{"name":"Visit","type":"General"},"fields":[
            {"type":"Rating","name":"r","label":"Soil","required":true,"maxStars":"7","min":"low","max":10,"options":[]},
            {"type":"land_size","name":"l","unit":"acre","maxCount":-1,"logicEnabled":true,
             "logic":{"field":"r","operator":"greater_than","value":3,"behavior":"require"}}]}""")
        assertEquals("Visit", schema.meta!!.name)
        assertEquals(0, schema.meta!!.version)
        val (r, l) = schema.fields
        // maxStars "7" becomes 7, the non-numeric min becomes null, the integer max is read as a
        // double, and an empty options array stays an empty list.
        assertEquals(listOf("Rating", "r", "Soil", true, 7, null, 10.0, emptyList<String>()),
            listOf(r.type, r.name, r.label, r.required, r.maxStars, r.min, r.max, r.options))
        // Absent options give null, and a maxCount of -1 also reads back as null.
        assertNull(l.options)
        assertNull(l.maxCount)
        assertEquals("acre", l.unit)
        // The numeric logic value 3 comes back as the string "3".
        assertEquals(SchemaLogic("r", "greater_than", "3", "require"), l.logic)
        assertTrue(l.logicEnabled)
        // A fields object instead of an array yields no fields, while an array entry that is not
        // an object makes parse throw.
        assertEquals(0, SurveySchema.parse("""{"fields":{}}""").fields.size)
        assertTrue(runCatching { SurveySchema.parse("""{"fields":["text"]}""") }.exceptionOrNull() is JSONException)
    }
}
