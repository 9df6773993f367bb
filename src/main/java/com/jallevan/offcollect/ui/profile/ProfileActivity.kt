/*
 * Fills the profile screen in two passes. First it shows the name and organization kept in shared
 * preferences. Then, if an agent id is stored, it loads that agent's database row, which
 * overwrites those two values and adds username, email and phone.
 */
package com.jallevan.offcollect.ui.profile

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.jallevan.offcollect.OffCollectApplication
import com.jallevan.offcollect.databinding.ActivityProfileBinding
import kotlinx.coroutines.launch

/**
 * Shows the logged-in agent as the last online login stored it.
 */
class ProfileActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setNavigationOnClickListener { finish() }

        val prefs = getSharedPreferences("farmbridge_prefs", Context.MODE_PRIVATE)
        binding.profileFullName.text = prefs.getString("agent_name", "")
        binding.profileOrganization.text = prefs.getString("org_name", "")
        // With no stored agent id, the screen keeps the preference values and no lookup runs.
        val agentId = prefs.getString("agent_id", null) ?: return
        lifecycleScope.launch {
            // Runs in lifecycleScope, so it is cancelled when the screen is destroyed; an unknown
            // id leaves the preference values in place.
            val agent = (application as OffCollectApplication).database.agentDao().getAgentById(agentId)
                ?: return@launch
            binding.profileFullName.text = agent.agentName
            binding.profileUsername.text = agent.username
            // Email and phone may be null and then show as empty text.
            binding.profileEmail.text = agent.email.orEmpty()
            binding.profilePhone.text = agent.phone.orEmpty()
            binding.profileOrganization.text = agent.orgName
        }
    }
}
