package com.jallevan.offcollect.ui.survey.engine

/**
 * CALCULATOR: a field's formula, arithmetic (+ - * /, parentheses, numbers) over the names of
 * other fields, e.g. "trees + shade_trees * 2".
 */
internal class CalculatorFormula(formula: String) {
    private val tokens = Regex("""\d*\.\d+|\w+|\S""").findAll(formula).map { it.value }.toList()
    private var pos = 0
    private var values: (String) -> Any? = { null }

    /**
     * A field with no numeric answer yet counts as 0, just as the calculator's own display starts
     * at "0". A malformed formula or a result that is not finite (a division by 0) gives null.
     */
    fun evaluate(values: (String) -> Any?): Double? {
        this.values = values
        pos = 0
        return try {
            expression().takeIf { pos == tokens.size && it.isFinite() }
        } catch (e: Exception) {
            null
        }
    }

    private fun expression(): Double {
        var v = term()
        while (pos < tokens.size && tokens[pos] in setOf("+", "-")) v = if (tokens[pos++] == "+") v + term() else v - term()
        return v
    }

    private fun term(): Double {
        var v = factor()
        while (pos < tokens.size && tokens[pos] in setOf("*", "/")) v = if (tokens[pos++] == "*") v * factor() else v / factor()
        return v
    }

    private fun factor(): Double {
        val t = tokens[pos++]
        return when {
            t == "(" -> expression().also { check(tokens[pos++] == ")") }
            t == "-" -> -factor()
            t[0].isDigit() || t[0] == '.' -> t.toDouble()
            t[0].isLetter() || t[0] == '_' -> values(t)?.toString()?.toDoubleOrNull() ?: 0.0
            else -> throw IllegalArgumentException("Unexpected '$t' in formula")
        }
    }
}
