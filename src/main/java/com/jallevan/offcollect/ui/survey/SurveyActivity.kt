/*
 * Shows the active survey forms and can refresh them from the server. A lifecycle-bound coroutine
 * collects the DAO's active-form stream, converts each entity row into a FormApiModel and hands
 * the whole list to SurveyAdapter, toggling the empty and progress views on every emission. Server
 * sync is a separate path, started once from onCreate and again from the refresh menu item. That
 * path never touches the adapter; any new rows reach the screen only through the DAO observation.
 * Both entry points share the isRefreshing flag, so a second sync is skipped while one is running.
 */
package com.jallevan.offcollect.ui.survey

import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.jallevan.offcollect.OffCollectApplication
import com.jallevan.offcollect.R
import com.jallevan.offcollect.data.api.FormApiModel
import com.jallevan.offcollect.data.repository.FormRepository
import com.jallevan.offcollect.utils.NetworkUtils
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class SurveyActivity : AppCompatActivity() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var emptyView: TextView
    private val adapter = SurveyAdapter()
    /**
     * True from just before the sync coroutine launches until its finally block runs; the login
     * and network checks return before it is set, so a rejected attempt never leaves it stuck.
     */
    private var isRefreshing = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_survey)

        val toolbar = findViewById<MaterialToolbar>(R.id.topAppBar)
        toolbar.title = "Surveys"
        toolbar.navigationIcon = AppCompatResources.getDrawable(this, R.drawable.ic_arrow_smooth_back)
        toolbar.setNavigationOnClickListener { finish() }
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        recyclerView = findViewById(R.id.recyclerView)
        progressBar = findViewById(R.id.progressBar)
        emptyView = findViewById(R.id.emptyView)

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        val dao = (application as OffCollectApplication).database.formDao()

        // Observe active forms from DB (offline cache)
        lifecycleScope.launch {
            // Each emission is a complete snapshot of active forms and replaces the adapter's
            // list; collectLatest drops work on an older snapshot if a newer one arrives first.
            dao.observeActive().collectLatest { list ->
                val mapped = list.map { e ->
                    FormApiModel(
                        id = e.id,
                        name = e.name,
                        description = e.description,
                        form_type = e.formType,
                        schema_json = e.schemaJson,
                        version = e.version,
                        active = e.active,
                        updated_at = e.updatedAt
                    )
                }
                // The adapter diffs this list against the previous one by id, so only changed rows
                // rebind.
                adapter.submitList(mapped)
                // Zero active rows, for example on first launch before any sync has stored forms,
                // shows the empty view instead of a blank list.
                emptyView.visibility = if (mapped.isEmpty()) View.VISIBLE else View.GONE
                // Any emission hides the spinner, including the first load from the cache.
                progressBar.visibility = View.GONE
            }
        }

        // Auto-refresh forms from server on screen open (if authenticated)
        syncFormsFromServer()
    }

    /**
     * The refresh branch below only fires if this inflated menu defines action_refresh.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_dashboard, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            R.id.action_refresh -> {
                // Add rotation animation to refresh icon
                item.actionView?.startAnimation(
                    AnimationUtils.loadAnimation(
                        this,
                        R.anim.rotate
                    )
                )
                // The animation starts even when this call returns early on the refresh guard, the
                // login check or the network check.
                syncFormsFromServer()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Sync forms from server to SQLite database
     */
    private fun syncFormsFromServer() {
        // Prevent multiple simultaneous refreshes
        if (isRefreshing) {
            Log.d("SurveyActivity", "Already refreshing, skipping")
            return
        }

        // A sync needs both is_logged_in set to true and a non-empty token; if either is missing,
        // only the login toast is shown and no request is made.
        val prefs = getSharedPreferences("farmbridge_prefs", MODE_PRIVATE)
        val token = prefs.getString("token", null)
        val isLoggedIn = prefs.getBoolean("is_logged_in", false)

        if (!isLoggedIn || token.isNullOrEmpty()) {
            Toast.makeText(this, "Please login first", Toast.LENGTH_SHORT).show()
            return
        }

        // Checked before isRefreshing is set, so an offline tap leaves the flag clear for the next
        // attempt.
        if (!NetworkUtils.hasInternetAccess(this)) {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show()
            return
        }

        isRefreshing = true
        progressBar.visibility = View.VISIBLE

        lifecycleScope.launch {
            try {
                // A new repository is built for each sync over the same DAO that the list observer
                // reads.
                val formRepository = FormRepository(this@SurveyActivity, (application as OffCollectApplication).database.formDao())

                val result = formRepository.refreshFormsFromServer()

                if (result.isSuccess) {
                    // A success result carrying null is reported as 0 synced forms.
                    val count = result.getOrNull() ?: 0
                    Toast.makeText(
                        this@SurveyActivity,
                        "Synced $count forms",
                        Toast.LENGTH_SHORT
                    ).show()
                    Log.d("SurveyActivity", "Forms synced successfully: $count forms")
                } else {
                    // A failure result with no exception message falls back to "Unknown error".
                    val error = result.exceptionOrNull()?.message ?: "Unknown error"
                    Toast.makeText(
                        this@SurveyActivity,
                        "Sync failed: $error",
                        Toast.LENGTH_SHORT
                    ).show()
                    Log.e("SurveyActivity", "Forms sync failed: $error")
                }

            } catch (e: Exception) {
                // Covers exceptions thrown by the repository call itself rather than returned
                // inside the Result.
                Toast.makeText(
                    this@SurveyActivity,
                    "Error: ${e.message}",
                    Toast.LENGTH_SHORT
                ).show()
                Log.e("SurveyActivity", "Error during forms sync", e)
            } finally {
                // Runs on success, on a failure result and on a thrown exception, so the flag and
                // spinner are always reset once the coroutine ends.
                isRefreshing = false
                progressBar.visibility = View.GONE
            }
        }
    }
}
