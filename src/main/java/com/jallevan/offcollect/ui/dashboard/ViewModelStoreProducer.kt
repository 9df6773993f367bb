/*
 * Function object that returns the activity's view model store on each call, scoping view models
 * to it.
 */
package com.jallevan.offcollect.ui.dashboard

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * Supplies the activity's view model store
 */
class ViewModelStoreProducer(
    private val activity: ComponentActivity
) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore = activity.viewModelStore
}
