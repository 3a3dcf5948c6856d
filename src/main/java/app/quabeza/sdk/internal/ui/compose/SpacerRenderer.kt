/*
 * Provides lazy-list items that insert a fixed 24 dp vertical gap.
 */
package app.quabeza.sdk.internal.ui.compose

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val spacerComposable: @Composable LazyItemScope.() -> Unit = @Composable {
    Spacer(modifier = Modifier.height(24.dp))
}

/**
 * This value gives the same 24 dp gap as spacerComposable but is held as a separate private value.
 */
private val couponsSpacerRenderer: @Composable LazyItemScope.() -> Unit = @Composable {
    Spacer(modifier = Modifier.height(24.dp))
}
