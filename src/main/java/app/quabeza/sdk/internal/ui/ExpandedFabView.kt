package app.quabeza.sdk.internal.ui

import android.content.Context
import android.view.View
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Holds a [ViewModelStore] for the ViewModels used by the Compose content of the expanded FAB
 * window.
 */
internal class ExpandedFabView(context: Context) : ViewModelStoreOwner {

    lateinit var view: View

    /**
     * One store per instance, so every window instance gets its own ViewModels.
     */
    override val viewModelStore: ViewModelStore = ViewModelStore()

}
