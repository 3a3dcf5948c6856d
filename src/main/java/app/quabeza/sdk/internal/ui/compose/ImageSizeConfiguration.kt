/*
 * Describes image sizing; Fixed, its only case, holds one Dp size.
 */
package app.quabeza.sdk.internal.ui.compose

import androidx.compose.ui.unit.Dp

sealed class ImageSizeConfiguration {
    data class Fixed(val size: Dp) : ImageSizeConfiguration()
}
