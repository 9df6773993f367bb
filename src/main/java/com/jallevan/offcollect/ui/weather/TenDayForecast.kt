/*
 * Holds one day's forecast values for a row in TenDayForecastAdapter.
 */
package com.jallevan.offcollect.ui.weather

data class TenDayForecast(
    val day: String,
    val date: String,
    val precipitationChance: Int,
    val weatherIcon: Int,
    val highTemp: Int,
    val lowTemp: Int
)
