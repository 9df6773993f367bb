/*
 * Shows saved survey responses in a searchable list and opens a detail screen for the one tapped.
 * onCreate binds the views and builds the adapter with a click callback that packs the response's
 * fields into Intent extras. It then wires a search box that waits for typing to pause before
 * calling adapter.filter, and sets up the toolbar. Last, it reads every response on an IO
 * coroutine and switches to the main thread to fill the adapter or show the empty message.
 */
package com.jallevan.offcollect.ui.survey

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.textfield.TextInputEditText
import com.jallevan.offcollect.OffCollectApplication
import com.jallevan.offcollect.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CompletedSurveysActivity : AppCompatActivity() {

    lateinit var toolbar: MaterialToolbar
    lateinit var recyclerView: RecyclerView
    lateinit var searchEditText: TextInputEditText
    lateinit var emptyView: TextView
    /**
     * Assigned in onCreate before the search listener or the load coroutine can touch it; reading
     * it earlier would throw.
     */
    lateinit var adapter: CompletedSurveysAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_completed_surveys)

        // Initialize views
        toolbar = findViewById(R.id.toolbar)
        recyclerView = findViewById(R.id.recyclerView)
        searchEditText = findViewById(R.id.searchEditText)
        emptyView = findViewById(R.id.emptyView)

        // Setup adapter
        adapter = CompletedSurveysAdapter { surveyResponse ->
            // Open SurveyDetailActivity with survey data
            val intent = Intent(this, SurveyDetailActivity::class.java)
            // Each field goes in as its own extra under a string key, so the receiving screen must
            // read these exact keys.
            intent.putExtra("survey_id", surveyResponse.id)
            intent.putExtra("survey_form_name", surveyResponse.formName)
            intent.putExtra("survey_answers", surveyResponse.answersJson)
            intent.putExtra("survey_created_at", surveyResponse.createdAt)
            intent.putExtra("survey_is_synced", surveyResponse.isSynced)
            startActivity(intent)
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        // Setup search functionality
        var searchHandler: Handler? = null
        var searchRunnable: Runnable? = null
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Debounce rapid input to avoid excessive filtering while typing
                searchHandler?.removeCallbacks(searchRunnable ?: return)
                // The runnable captures the text as of this change, so only the latest text is
                // filtered.
                searchRunnable = Runnable { adapter.filter(s.toString()) }
                if (searchHandler == null) searchHandler = Handler(Looper.getMainLooper())
                // With a 300 ms delay, typing "abc" with gaps under 300 ms runs filter once, with
                // "abc".
                searchHandler?.postDelayed(searchRunnable ?: return, 300)
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        // Setup toolbar with back button
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = "Completed Surveys"

        toolbar.setNavigationOnClickListener {
            finish()
        }

        // Load surveys from database
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // getAll runs off the main thread; any exception it throws lands in the catch
                // below rather than crashing the activity.
                val surveys = (application as OffCollectApplication).database.surveyResponseDao().getAll()

                // UI update on main thread
                withContext(Dispatchers.Main) {
                    if (surveys.isNotEmpty()) {
                        // Provide full dataset for filtering
                        adapter.surveyList = surveys
                        // Both lists start as the same loaded list, so an empty query shows
                        // everything.
                        adapter.filteredSurveyList = surveys
                        adapter.notifyDataSetChanged()
                        recyclerView.visibility = View.VISIBLE
                        emptyView.visibility = View.GONE
                    } else {
                        // With no rows, the list is hidden and the empty view shown instead, so
                        // the two views never appear together.
                        recyclerView.visibility = View.GONE
                        emptyView.visibility = View.VISIBLE
                        emptyView.text = "No completed surveys found"
                    }
                }
            } catch (e: Exception) {
                // UI update for error
                withContext(Dispatchers.Main) {
                    // The toast is posted on Main because it must be shown from the UI thread.
                    Toast.makeText(
                        this@CompletedSurveysActivity,
                        "Error loading surveys: ${e.message}",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }
}
