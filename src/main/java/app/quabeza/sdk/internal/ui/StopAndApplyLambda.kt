/*
 * Packs four values into a composable function object whose call renders StopAndApplyContent, so
 * the screen can be passed wherever a composable lambda is expected.
 */
package app.quabeza.sdk.internal.ui

import androidx.compose.runtime.Composable

internal class StopAndApplyLambda(
    private val tabIndex: Int,
    private val tabTitle: String,
    private val onTabSelected: (Unit) -> Unit,
    private val onStop: () -> Unit
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Arguments are positional, so tabIndex becomes bottomPadding and tabTitle becomes
        // message.
        StopAndApplyContent(
            tabIndex,
            tabTitle,
            onTabSelected,
            onStop
        )
    }
}
