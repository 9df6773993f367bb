/*
 * Shows daily forecasts in a RecyclerView using rows inflated from item_ten_day_forecast. The view
 * holder finds its five views once, and onBindViewHolder fills them from the TenDayForecast at the
 * given position, adding unit suffixes to the numbers.
 */
package com.jallevan.offcollect.ui.weather

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jallevan.offcollect.R

class TenDayForecastAdapter : RecyclerView.Adapter<TenDayForecastAdapter.TenDayForecastViewHolder>() {

    /**
     * Both the row count and the bound data come from this list, so positions index it directly.
     */
    val forecasts = emptyList<TenDayForecast>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TenDayForecastViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_ten_day_forecast, parent, false)
        return TenDayForecastViewHolder(view)
    }

    override fun onBindViewHolder(holder: TenDayForecastViewHolder, position: Int) {
        // Numbers get their suffixes here: a precipitationChance of 40 shows as "40%", and a
        // highTemp of 24 with a lowTemp of 15 shows as "24°/15°", high first.
        val forecast = forecasts[position]

        // Set day text
        holder.dayTextView.text = forecast.day

        // Set date text
        holder.dateTextView.text = forecast.date

        // Set precipitation chance
        holder.precipitationChanceTextView.text = "${forecast.precipitationChance}%"

        // Set weather icon
        holder.weatherIconImageView.setImageResource(forecast.weatherIcon)

        // Set temperature range
        holder.temperatureRangeTextView.text = "${forecast.highTemp}°/${forecast.lowTemp}°"
    }

    override fun getItemCount(): Int = forecasts.size

    /**
     * findViewById runs once per holder, not once per bind, so recycled rows reuse these
     * references.
     */
    class TenDayForecastViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val dayTextView: TextView = itemView.findViewById(R.id.day_text_view)
        val dateTextView: TextView = itemView.findViewById(R.id.date_text_view)
        val precipitationChanceTextView: TextView = itemView.findViewById(R.id.precipitation_chance_text_view)
        val weatherIconImageView: ImageView = itemView.findViewById(R.id.weather_icon_image_view)
        val temperatureRangeTextView: TextView = itemView.findViewById(R.id.temperature_range_text_view)
    }
}
