/*
 * Holds one hour's forecast values for a row in HourlyForecastAdapter.
 */
package com.jallevan.offcollect.ui.weather

data class HourlyForecast(
    val time: String,
    val temperature: Int,
    val weatherIcon: Int,
    val condition: String
)
