package app.quabeza.sdk.internal.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner

import app.quabeza.sdk.R
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.ui.compose.SdkTheme

class FabDismissOverlayView {

    fun createView(
        context: Context,
        positionCallback: @Composable () -> Unit
    ): View {
        // The layout's root must be a ComposeView, or this cast throws.
        val view =
            LayoutInflater.from(context).inflate(R.layout.quabeza_fab_popup, null) as ComposeView
        // The composition is released when the view leaves the window.
        view.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
        // ComposeView needs lifecycle and saved-state owners in its view tree. The activity
        // context must implement both, or these casts throw ClassCastException.
        view.setViewTreeSavedStateRegistryOwner(Deps.activityContext() as SavedStateRegistryOwner)
        view.setViewTreeLifecycleOwner(Deps.activityContext() as LifecycleOwner)
        view.setContent {
            SdkTheme {
                overlayContent(positionCallback)
            }
        }
        return view
    }
}
