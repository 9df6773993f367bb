/*
 * Shows hourly forecasts in a RecyclerView. Each row is inflated from item_hourly_forecast, and
 * the view holder looks up the row's three views once. onBindViewHolder then copies one
 * HourlyForecast into them by position.
 */
package com.jallevan.offcollect.ui.weather

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jallevan.offcollect.R

class HourlyForecastAdapter : RecyclerView.Adapter<HourlyForecastAdapter.HourlyForecastViewHolder>() {

    /**
     * getItemCount reads this list's size, so the RecyclerView asks for exactly that many rows.
     */
    val forecasts = emptyList<HourlyForecast>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HourlyForecastViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_hourly_forecast, parent, false)
        return HourlyForecastViewHolder(view)
    }

    override fun onBindViewHolder(holder: HourlyForecastViewHolder, position: Int) {
        val forecast = forecasts[position]
        holder.timeTextView.text = forecast.time
        // Temperature shows as the whole number with a degree sign; for example, 21 gives "21°".
        holder.temperatureTextView.text = "${forecast.temperature}°"
        // weatherIcon is passed on as a drawable resource id.
        holder.weatherIconImageView.setImageResource(forecast.weatherIcon)
    }

    override fun getItemCount(): Int = forecasts.size

    class HourlyForecastViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val timeTextView: TextView = itemView.findViewById(R.id.time_text_view)
        val temperatureTextView: TextView = itemView.findViewById(R.id.temperature_text_view)
        val weatherIconImageView: ImageView = itemView.findViewById(R.id.weather_icon_image_view)
    }
}
