/*
 * Renders the coupon-trying popup content under the SDK theme. It reads label, progress, position
 * and total from the shared view's state flows, so the content recomposes whenever updateProgress
 * pushes new values.
 */
package app.quabeza.sdk.internal.ui

import android.annotation.SuppressLint
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.quabeza.sdk.internal.ui.compose.SdkTheme

internal class TryingCouponsCreateLambda(
    private val view: TryingCouponsView,
    private val index: Int,
    private val onPrimary: () -> Unit,
    private val onSecondary: () -> Unit,
) {
    @Composable
    @SuppressLint("ComposableNaming")
    operator fun invoke() {
        SdkTheme {
            // Collection is tied to the lifecycle, so updates are only observed while it is at
            // least started.
            val label: String by view.label.collectAsStateWithLifecycle()
            val progress: Float by view.progress.collectAsStateWithLifecycle()
            val position: Int by view.position.collectAsStateWithLifecycle()
            val total: Int by view.total.collectAsStateWithLifecycle()
            TryCouponsContent(index, progress, position, total, label, onPrimary, onSecondary)
        }
    }
}
