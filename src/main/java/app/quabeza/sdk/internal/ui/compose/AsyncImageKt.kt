/*
 * Renders a fixed-size thumbnail from a URL with Kamel, and shows a shopping bag vector while the
 * URL is empty or the image is still loading. The extension of the URL path picks both the cache
 * lookup and the loader, so svg, xml vector and bitmap images each take their own route. A cached
 * resource, if one is found, becomes the first state, so a cache hit draws at once; otherwise the
 * state starts at Loading with zero progress. Each emitted Resource is turned into a Painter
 * before drawing, and a failed load draws nothing inside the box.
 */
package app.quabeza.sdk.internal.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

import io.kamel.core.Resource
import io.kamel.core.config.ResourceConfigBuilder
import io.kamel.core.loadCachedResourceOrNull
import io.kamel.core.loadImageBitmapResource
import io.kamel.core.loadImageVectorResource
import io.kamel.core.loadSvgResource
import io.kamel.image.PainterFailure
import io.kamel.image.config.LocalKamelConfig
import io.ktor.http.Url

/**
 * Shows the image at [thumbnailUrl] clipped to [shape] with a border, or a shopping bag
 * placeholder while the URL is empty or the image is still loading.
 */
@Composable
fun AsyncImage(
    modifier: Modifier,
    fixed: ImageSizeConfiguration.Fixed,
    shape: Shape,
    thumbnailUrl: String,
    color: Color = Color.Black,
    borderColor: Color,) {
    // Starts at zero and is never changed here, so all three branches below apply no inner
    // padding.
    val padding = remember { mutableStateOf(0.dp) }
    // This remember has no key, so it keeps the first color passed in; later changes to color do
    // not reach the background.
    val backgroundColor = remember { mutableStateOf(color) }

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // An empty URL never starts a load; the icon is tinted from the theme and gets no
        // background.
        if (thumbnailUrl.isEmpty()) {
            Icon(
                painter = rememberVectorPainter(image = Icons.Default.ShoppingBag),
                contentDescription = null,
                modifier = Modifier.size(fixed.size).clip(shape).border(1.dp, borderColor, shape).padding(padding.value),
                tint = ExtendedTheme.colors.tint
            )
        } else {
            val filterQuality = DrawScope.DefaultFilterQuality
            // Both handlers always return a failure, so the getOrElse calls below fall back to the
            // raw resource: Loading stays Loading and Failure stays Failure.
            val onLoading: @Composable (Float) -> Result<Painter> = { Result.failure(PainterFailure()) }
            val onFailure: @Composable (Throwable) -> Result<Painter> = { Result.failure(PainterFailure()) }

            val kamelConfig = LocalKamelConfig.current
            val density = LocalDensity.current

            val coroutineScope = rememberCoroutineScope()

            // Rebuilt when the URL or the density changes, which in turn restarts the loading flow
            // that is keyed on this config.
            val config = remember(
                thumbnailUrl,
                density
            ) {
                ResourceConfigBuilder(coroutineScope.coroutineContext).apply {
                    this.density = density
                }.build()
            }

            // The file extension of the URL path decides which cache and decoder are used.
            val cachedResource = remember(thumbnailUrl) {
                // For the path "/img/logo.svg" this yields "svg". If Url parsing throws, the whole
                // string is used instead. A path with no dot gives the whole path back, which
                // falls to the bitmap cache.
                val extension = runCatching { Url(thumbnailUrl).encodedPath }.getOrElse { thumbnailUrl }.substringAfterLast('.')
                when (extension) {
                    "svg" -> kamelConfig.loadCachedResourceOrNull(thumbnailUrl, kamelConfig.svgCache)
                    "xml" -> kamelConfig.loadCachedResourceOrNull(thumbnailUrl, kamelConfig.imageVectorCache)
                    else -> kamelConfig.loadCachedResourceOrNull(thumbnailUrl, kamelConfig.imageBitmapCache)
                }
            }

            val resourceFlow = remember(thumbnailUrl, config) {
                // Has to match the extension rule above, so that the cache lookup and the loader
                // choose the same image kind.
                val extension = runCatching { Url(thumbnailUrl).encodedPath }.getOrElse { thumbnailUrl }.substringAfterLast('.')
                when (extension) {
                    "svg" -> kamelConfig.loadSvgResource(thumbnailUrl, config)
                    "xml" -> kamelConfig.loadImageVectorResource(thumbnailUrl, config)
                    else -> kamelConfig.loadImageBitmapResource(thumbnailUrl, config)
                }
            }

            // Collected on the config's coroutine context, which comes from the composition's
            // scope.
            val resource = resourceFlow.collectAsState(
                initial = cachedResource ?: Resource.Loading(0f),
                context = config.coroutineContext,
            )

            val resourceValue = resource.value

            // Gives a loading handler or failure handler the chance to supply a substitute
            // painter; a successful resource passes through untouched.
            val processedResource = when (resourceValue) {
                is Resource.Loading -> onLoading(resourceValue.progress)
                    .mapCatching { painter -> Resource.Success(painter) }
                    .getOrElse { resource.value }

                is Resource.Success -> resource.value

                is Resource.Failure -> onFailure(resourceValue.exception)
                    .mapCatching { painter -> Resource.Success(painter) }
                    .getOrElse { resource.value }
            }.let {
                // Each result is rebuilt with its original source, so only the Success value
                // changes type.
                return@let when (it) {
                    is Resource.Loading -> Resource.Loading(it.progress, it.source)

                    is Resource.Success -> {
                        // Vectors and bitmaps are wrapped in painters that are remembered for each
                        // value. Any other value must already be a Painter for the cast to
                        // succeed.
                        val painter = when (val value = it.value) {
                            is ImageVector -> rememberVectorPainter(value)
                            is ImageBitmap -> remember(value) {
                                BitmapPainter(
                                    value,
                                    filterQuality = filterQuality,
                                )
                            }

                            else -> remember(value) { value as Painter }
                        }
                        Resource.Success(painter, it.source)
                    }

                    is Resource.Failure -> Resource.Failure(it.exception, it.source)
                }
            }

            when (processedResource) {
                is Resource.Success -> {
                    // The background is drawn in the shape before clipping, the border is drawn
                    // over the clipped image, and Fit scales the image to lie fully inside the
                    // fixed size.
                    Image(
                        painter = processedResource.value,
                        contentDescription = null,
                        modifier = Modifier
                            .size(fixed.size)
                            .background(backgroundColor.value, shape)
                            .clip(shape)
                            .border(1.dp, borderColor, shape)
                            .padding(padding.value),
                        contentScale = ContentScale.Fit,
                    )
                }

                is Resource.Loading -> {
                    // Unlike the empty-URL icon, this placeholder is an untinted Image with the
                    // background color behind it.
                    Image(
                        painter = rememberVectorPainter(image = Icons.Default.ShoppingBag),
                        contentDescription = null,
                        modifier = Modifier
                            .size(fixed.size)
                            .background(backgroundColor.value, shape)
                            .clip(shape)
                            .border(1.dp, borderColor, shape)
                            .padding(padding.value)
                        )
                }

                is Resource.Failure -> Unit
            }
        }
    }
}
