package app.quabeza.sdk.internal.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import app.quabeza.sdk.internal.ui.compose.FabStickEdge

/**
 * Empty content for the product compare FAB.
 */
internal val productCompareLambda: @Composable BoxScope.(modifier: Modifier, fabStickEdge: FabStickEdge, paddingValues: PaddingValues) -> Unit = { modifier, fabStickEdge, paddingValues -> }
