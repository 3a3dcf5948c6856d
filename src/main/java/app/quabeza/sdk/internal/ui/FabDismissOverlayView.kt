/*
 * Builds a ComposeView from the fab_popup layout and attaches lifecycle and saved-state owners
 * taken from Deps.context. It then sets the Compose content, forwarding the caller's position
 * callback.
 */
package app.quabeza.sdk.internal.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner

import app.quabeza.sdk.R
import app.quabeza.sdk.internal.Deps

class FabDismissOverlayView {

    fun createView(
        context: Context,
        positionCallback: (Float, Float) -> Unit
    ): View {
        // Inflated with no parent, so the root layout params from the XML are not applied. The
        // layout's root must be a ComposeView, or the cast throws.
        val view =
            LayoutInflater.from(context).inflate(R.layout.fab_popup, null) as ComposeView
        // The composition is released when the view is detached from its window.
        view.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
        // ComposeView needs lifecycle and saved-state owners in its view tree. The overlay
        // context must implement both, or these casts throw ClassCastException.
        view.setViewTreeSavedStateRegistryOwner(Deps.context as SavedStateRegistryOwner)
        view.setViewTreeLifecycleOwner(Deps.context as LifecycleOwner)
        view.setContent {
            FabDismissOverlayThemedContent(positionCallback)
        }
        return view
    }
}
