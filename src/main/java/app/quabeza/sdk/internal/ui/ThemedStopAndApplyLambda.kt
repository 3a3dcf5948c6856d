/*
 * Composable function object that builds a StopAndApplyLambda from its four values and calls it
 * inside SdkTheme, so the stop-confirmation content is composed under that theme.
 */
package app.quabeza.sdk.internal.ui

import androidx.compose.runtime.Composable
import app.quabeza.sdk.internal.ui.compose.SdkTheme

internal class ThemedStopAndApplyLambda(
    private val defaultTabIndex: Int,
    private val productTitle: String,
    val onTabSelected: (Unit) -> Unit,
    val onStop: () -> Unit
) : @Composable () -> Unit {

    // Wraps the stop-and-apply content in the SDK theme
    @Composable
    override fun invoke() {
        SdkTheme {
            // Through the inner wrapper, defaultTabIndex ends up as the content's bottom padding
            // in pixels and productTitle as its message.
            StopAndApplyLambda(
                defaultTabIndex,
                productTitle,
                onTabSelected,
                onStop
            ).invoke()
        }
    }
}
