/*
 * Evaluates show, hide, enable, disable and require rules between survey fields. For each schema
 * field with logic enabled and a rule, it reads the current value of the field the rule depends on
 * through its controller. It compares that value with the rule's target string and applies the
 * Boolean result to the child field's controller. Ordered comparisons try, in turn, a time of day,
 * an age from a date, a date against a date, a number against a number, and finally plain string
 * order. The companion's date helpers are public, so other code can call them.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.util.Log
import java.util.Calendar
import java.util.Date

class LogicEngine(
    private val schema: SurveySchema,
    private val controllers: Map<String, FieldController>
) {

    /**
     * Each call re-evaluates the rule of every field, whatever name is passed, in schema order. A
     * rule is skipped when it is disabled or missing, or when the child or the field it depends on
     * has no controller; the child then keeps its current state.
     */
    fun applyForField(changedName: String) {
        for (sf in schema.fields) {
            if (!sf.logicEnabled) continue
            val rule = sf.logic ?: continue

            val childName = sf.name
            val child = controllers[childName] ?: continue
            val depName = rule.field ?: continue

            val depController = controllers[depName] ?: continue
            val depValue = depController.getValue()

            // Only the operator name is matched without regard to case. A missing operator means
            // "equals", and a missing target means an empty string.
            val operator = (rule.operator ?: "equals").lowercase()
            val target = rule.value ?: ""

            // compare (date uses age; time supports HH:MM; others lexicographic/numeric fallback)
            val ok = try {
                when (operator) {
                    "equals" -> {
                        val s = toStringVal(depValue)
                        // If it parses as a date and target is numeric, treat as age
                        if (s.contains("-") && target.toDoubleOrNull() != null && parseDate(s) != null) {
                            val dob = parseDate(s)
                            dob != null && calculateAge(dob) == target.toDouble().toInt()
                        } else s == target
                    }

                    "not_equals" -> toStringVal(depValue) != target

                    "contains" -> toStringVal(depValue).contains(target, ignoreCase = true)

                    "greater_than" -> compareOrdered(depValue, target) > 0
                    "less_than" -> compareOrdered(depValue, target) < 0
                    "greater_than_or_equal" -> compareOrdered(depValue, target) >= 0
                    "less_than_or_equal" -> compareOrdered(depValue, target) <= 0

                    "between" -> {
                        // The target reads "low,high" and both bounds are included. Pieces that
                        // are not numbers are dropped, so "1,x,5" gives bounds 1 and 5. A
                        // dependency value that is not a number becomes NaN and fails both tests.
                        val parts = target.split(',').mapNotNull { it.trim().toDoubleOrNull() }
                        if (parts.size < 2) false
                        else {
                            val v = toDouble(depValue)
                            v >= parts[0] && v <= parts[1]
                        }
                    }

                    "in" -> {
                        // Items are trimmed, then matched exactly and with case against the
                        // dependency's string form.
                        val list = target.split(',').map { it.trim() }
                        list.contains(toStringVal(depValue))
                    }

                    else -> false
                }
            } catch (e: Exception) {
                Log.e("LogicEngine", "compare failed: ${e.message}")
                false
            }

            // A missing behavior means "show", and an unknown one leaves the child untouched.
            val behavior = (rule.behavior ?: "show").lowercase()

            when (behavior) {
                "show" -> child.setVisible(ok)
                "hide" -> child.setVisible(!ok)
                "enable" -> child.setEnabled(ok)
                "disable" -> child.setEnabled(!ok)
                "require" -> child.required = ok
            }
        }
    }

    // ---------------- helpers ----------------

    private fun toStringVal(v: Any?): String = when (v) {
        null -> ""
        // Whole numbers drop the ".0", so a value read as 5.0 matches a rule written as "5".
        is Double -> if (v % 1.0 == 0.0) v.toLong().toString() else v.toString()
        is List<*> -> v.joinToString(",") { it?.toString().orEmpty() }
        else -> v.toString()
    }

    /**
     * Returns NaN, not null, for anything that is not a number; callers check for NaN.
     */
    private fun toDouble(v: Any?): Double {
        if (v is Number) return v.toDouble()
        if (v is String) v.toDoubleOrNull()?.let { return it }
        return Double.NaN
    }

    /**
     * Returns a negative, zero or positive result, taken from the first step whose parsing
     * succeeds.
     */
    private fun compareOrdered(depValue: Any?, target: String): Int {
        val s = toStringVal(depValue)

        // 1) Time HH:MM
        if (s.contains(":") || target.contains(":")) {
            val a = parseTimeMinutes(s)
            // A target that is a bare integer is read as hours, so "14:30" against "14" compares
            // 870 with 840 minutes.
            val b = parseTimeMinutes(target) ?: target.toIntOrNull()?.let { it * 60 }
            if (a != null && b != null) return a.compareTo(b)
        }

        // 2) Date vs numeric target -> age compare
        if (s.contains("-") && target.toDoubleOrNull() != null) {
            val dob = parseDate(s)
            if (dob != null) {
                val age = calculateAge(dob).toDouble()
                return age.compareTo(target.toDouble())
            }
        }

        // 3) Date vs Date (rough by YYYY-MM-DD day)
        if (s.contains("-") || target.contains("-")) {
            val a = parseEpochDay(s)
            val b = parseEpochDay(target)
            if (a != null && b != null) return a.compareTo(b)
        }

        // 4) Numeric
        val dv = toDouble(depValue)
        val tv = target.toDoubleOrNull()
        // "5" against "10" gives a negative result here, whereas the string fallback would order
        // "5" after "10".
        if (!dv.isNaN() && tv != null) return dv.compareTo(tv)

        // 5) Lexicographic fallback
        return s.compareTo(target)
    }

    /**
     * Returns minutes after midnight. Missing or non-numeric minutes count as 0, anything after
     * the second part is ignored, and hours are not range-checked, so "25:00" gives 1500.
     */
    private fun parseTimeMinutes(hhmm: String): Int? {
        val p = hhmm.split(":")
        if (p.size < 2) return null
        val h = p[0].toIntOrNull() ?: return null
        val m = p[1].toIntOrNull() ?: 0
        return h * 60 + m
    }

    /**
     * Divides epoch milliseconds by the length of a day. At least three parts are needed and extra
     * parts are ignored. Calendar is lenient by default, so a month of 13 rolls into the next
     * year.
     */
    private fun parseEpochDay(ymd: String): Int? {
        val p = ymd.split("-")
        if (p.size < 3) return null
        val y = p[0].toIntOrNull() ?: return null
        val m = p[1].toIntOrNull() ?: return null
        val d = p[2].toIntOrNull() ?: return null
        return try {
            val cal = Calendar.getInstance().apply {
                set(Calendar.YEAR, y)
                set(Calendar.MONTH, m - 1)
                set(Calendar.DAY_OF_MONTH, d)
            }
            (cal.timeInMillis / (24L * 60L * 60L * 1000L)).toInt()
        } catch (_: Throwable) { null }
    }

    companion object {
        /**
         * Counts whole years up to now and takes one off if this year's birthday is still to come:
         * born 2000-06-15, on 2024-06-14 the age is 23.
         */
        fun calculateAge(dob: Date): Int {
            val today = Calendar.getInstance()
            val birth = Calendar.getInstance().apply { time = dob }
            var age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR)
            // Month and day are compared, since a day of year shifts by one after February in leap
            // years.
            if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH) ||
                (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH) &&
                    today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) age--
            return age
        }

        /**
         * Unlike parseEpochDay, this needs exactly three parts. The time of day in the result is
         * taken from the current time.
         */
        fun parseDate(yyyyMmDd: String): Date? {
            val p = yyyyMmDd.split("-")
            if (p.size != 3) return null
            val y = p[0].toIntOrNull() ?: return null
            val m = p[1].toIntOrNull() ?: return null
            val d = p[2].toIntOrNull() ?: return null
            return try {
                val cal = Calendar.getInstance()
                cal.set(y, m - 1, d)
                cal.time
            } catch (_: Exception) {
                null
            }
        }
    }
}
