/*
 * Draws a square thumbnail, clipped to the given shape and outlined with a 1.dp border. An empty
 * URL shows a tinted shopping-bag icon; any other URL is loaded through Coil with a crossfade and
 * the same icon as placeholder. Padding and background colour live in remembered state and are
 * read through two small helpers.
 */
package app.quabeza.sdk.internal.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage as SingletonAsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade

@Composable
internal fun AsyncImage(
    modifier: Modifier = Modifier,
    configuration: ImageSizeConfiguration = ImageSizeConfiguration.Fixed(90.dp),
    shape: Shape,
    thumbnailUrl: String,
    backgroundColor: Color = Color.Black,
    borderColor: Color = MaterialTheme.colorScheme.primary,
) {
    // Padding and background of the image are kept as remembered state
    val paddingSize = remember { mutableStateOf(0.dp) }
    // remember has no key, so only the backgroundColor from the first composition is kept; later
    // arguments do not replace it.
    val imageBackgroundColor = remember { mutableStateOf(backgroundColor) }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // With the default Fixed(90.dp), the image box is 90.dp square.
        val size = when (configuration) {
            is ImageSizeConfiguration.Fixed -> configuration.size
        }
        val imageModifier = Modifier.size(size)

        // Only an empty string takes this branch; a non-empty URL that fails to load still goes to
        // Coil.
        if (thumbnailUrl.isEmpty()) {
            Icon(
                painter = rememberVectorPainter(image = Icons.Default.ShoppingBag),
                contentDescription = null,
                modifier = imageModifier
                    .clip(shape)
                    .border(1.dp, borderColor, shape)
                    .padding(getPaddingValue(paddingSize)),
                tint = ExtendedTheme.colors.iconTint
            )
            // Ends the Box content early, so no image request is built for an empty URL.
            return@Box
        }

        val model = ImageRequest.Builder(LocalContext.current)
            .data(thumbnailUrl)
            .crossfade(true)
            .build()

        val placeholder = rememberVectorPainter(image = Icons.Default.ShoppingBag)

        // Modifier order matters here: the background is drawn in the shape first, then clipping
        // and border apply, and padding (0.dp at start) insets the image inside the border.
        SingletonAsyncImage(
            model = model,
            contentDescription = null,
            modifier = imageModifier
                .background(getBackgroundColor(imageBackgroundColor), shape)
                .clip(shape = shape)
                .border(width = 1.dp, color = borderColor, shape = shape)
                .padding(getPaddingValue(paddingSize)),
            placeholder = placeholder,
            contentScale = ContentScale.Fit
        )
    }
}

/**
 * Reading the state value during composition makes this composable recompose when that value
 * changes.
 */
private fun getPaddingValue(paddingSize: MutableState<Dp>) = paddingSize.value

private fun getBackgroundColor(imageBackgroundColor: MutableState<Color>) =
    imageBackgroundColor.value
