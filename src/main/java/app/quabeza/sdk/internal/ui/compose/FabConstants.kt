/*
 * Holds the floating button sizes: 52 dp by default and 102 dp expanded.
 */
package app.quabeza.sdk.internal.ui.compose

import androidx.compose.ui.unit.dp

object FabConstants {
    val fabSize = 52.dp
    val expandedFabSize = 102.dp

}
