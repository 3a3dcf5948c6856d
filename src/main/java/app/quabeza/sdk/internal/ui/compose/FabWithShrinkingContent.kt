/*
 * Shows a rounded panel of caller content with a circular gradient icon button pinned to one edge,
 * then collapses the panel down to the button alone. A single Animatable runs from 1 to 0 after a
 * delay and scales the panel's height and width. An isShrunk flag then swaps the full-width layout
 * for a fixed button-sized one. Widths measured with onGloballyPositioned feed later frames: the
 * panel width while it is expanded, and the button width once it is shrunk. onShrinkingFinished
 * fires only after the shrunk layout has reported a nonzero width.
 */
package app.quabeza.sdk.internal.ui.compose

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.max
import androidx.compose.ui.unit.times

import app.quabeza.sdk.R

@Composable
fun FabWithShrinkingContent(
    arrowUpVisible: Boolean = false,
    height: Dp,
    fabDisplayContent: @Composable BoxScope.(Modifier, FabStickEdge, PaddingValues) -> Unit,
    animateShrink: Boolean = true,
    fabExpandHorizontally: Boolean = false,
    fabStickEdge: FabStickEdge = FabStickEdge.End,
    onShrinkingFinished: () -> Unit,
    fabHeight: Dp = FabConstants.fabSize
) {
    val density = LocalDensity.current
    // The extra 8dp of padding sits on the stuck edge, so the button is 4dp from the panel on its
    // inner side and 8dp from the screen edge.
    val contentPadding = when (fabStickEdge) {
        FabStickEdge.Start -> PaddingValues(start = 8.dp, top = 4.dp, end = 4.dp, bottom = 4.dp)
        FabStickEdge.End -> PaddingValues(start = 4.dp, top = 4.dp, end = 8.dp, bottom = 4.dp)
    }

    val animatable = remember {  Animatable(initialValue = 1f)}
    val isShrunk = remember { mutableStateOf(false) }
    // Stays true once the animation leaves 1, including after it ends at 0, so the content hides
    // and the alignment switches to bottom for the rest of the collapse.
    var isShrinking = animatable.value != 1f

    if (animateShrink) {
        // Collapse the content after a delay, then mark the FAB as shrunk
        LaunchedEffect(0f) {
            animatable.animateTo(
                targetValue = 0f, animationSpec = tween(
                    durationMillis = 200,
                    delayMillis = 2000,
                    easing = LinearEasing
                )
            )
            isShrunk.value = true
        }
    } else {
        // Without animation, the composable goes straight to the shrunk layout on its first
        // composition, and the content is never drawn.
        isShrinking = false
        isShrunk.value = true
    }
    val expandedArrowWidth = remember { mutableStateOf(0.dp) }
    val shrunkArrowWidth = remember { mutableStateOf(0.dp) }

    // Notify only once the shrunk layout has been measured
    if (isShrunk.value && expandedArrowWidth.value != 0.dp) {
        // Keyed on isShrunk, which is true here, so the callback runs once and is not re-fired by
        // later recompositions while the condition holds.
        LaunchedEffect(isShrunk.value) {
            onShrinkingFinished()
        }
    }
    // A height equal to the button size gets the vertical content padding added. For example,
    // 56.dp becomes 56 + 4 + 4 = 64.dp, so the padded button fits. Any other height is used as
    // given.
    val calculatedHeight = if (height == fabHeight) {
        fabHeight + contentPadding.calculateTopPadding() + contentPadding.calculateBottomPadding()
    } else {
        height
    }

    // Once shrunk, the outer box is the button plus its horizontal padding (4 + 8 = 12dp) plus an
    // extra 4dp gap on the inner side. Before that it fills the width.
    val columnModifier = if (isShrunk.value) {
        if (fabStickEdge == FabStickEdge.End) {
            Modifier.padding(start = 4.dp)
                .width(fabHeight + contentPadding.calculateStartPadding(LayoutDirection.Ltr) + contentPadding.calculateRightPadding(LayoutDirection.Ltr))
                .onGloballyPositioned {
                    // Written only in the shrunk layout. Its first nonzero value unblocks
                    // onShrinkingFinished.
                    expandedArrowWidth.value = with(density) { it.size.width.toDp() }
                }
        } else {
            Modifier.padding(end = 4.dp)
                .width(fabHeight + contentPadding.calculateEndPadding(LayoutDirection.Ltr) + contentPadding.calculateLeftPadding(
                    LayoutDirection.Ltr))
                .onGloballyPositioned {
                    expandedArrowWidth.value = with(density) { it.size.width.toDp() }
                }
        }
    } else {
        Modifier.fillMaxWidth()
            .onGloballyPositioned {
                // The full-width size measured here is the starting width for the collapse when
                // the panel does not expand horizontally.
                shrunkArrowWidth.value = with(density) { it.size.width.toDp() }
            }
    }.height(calculatedHeight)

    Box(
        modifier = columnModifier,
        contentAlignment = Alignment.TopStart
    ) {
        val arrowUpWidth = remember { mutableStateOf(0.dp) }
        // The panel is centred vertically while expanded and drops to the bottom, level with the
        // button, once shrinking starts.
        val boxAlignment = if (fabStickEdge == FabStickEdge.End) {
            if (isShrinking) Alignment.BottomEnd else Alignment.CenterEnd
        } else {
            if (isShrinking) Alignment.BottomStart else Alignment.CenterStart
        }
        // Height is the animated fraction of the padded height, but never below the button size,
        // and it is 0 once shrunk. For example, a height of 120.dp at value 0.5 gives max(64.dp,
        // fabHeight).
        Box(modifier = Modifier
            .padding(horizontal = 8.dp)
            .align(boxAlignment)
            .height(
                if (isShrunk.value) 0.dp else max(
                    animatable.value * (height + contentPadding.calculateTopPadding() + contentPadding.calculateBottomPadding()),
                    fabHeight
                )
            )
            .background(
                color = ExtendedTheme.colors.container.copy(alpha = .85f),
                shape = RoundedCornerShape(40.dp)
            )
            .then(
                if (fabExpandHorizontally) {
                    // Measure the natural width first, then animate from it
                    if (arrowUpWidth.value == 0.dp)
                        // On the first pass the natural width is measured. Later passes animate
                        // from that width down to the button size.
                        Modifier
                            .wrapContentWidth()
                            .onGloballyPositioned {
                                arrowUpWidth.value = with(density) { it.size.width.toDp() }
                            }
                    else
                        Modifier.width(
                            if (isShrunk.value) 0.dp else max(
                                animatable.value * arrowUpWidth.value,
                                fabHeight
                            )
                        )
                } else {
                    // Until the outer width is measured, shrunkArrowWidth is 0, so the panel
                    // starts at the button width for one frame.
                    Modifier.width(
                        if (isShrunk.value) 0.dp else max(
                            animatable.value * shrunkArrowWidth.value,
                            fabHeight
                        )
                    )
                }
            ),
            contentAlignment = Alignment.TopStart) {
                // Content is drawn only while the animation has not started, so it never appears
                // squeezed during the collapse.
                if (!isShrinking) {
                    this.fabDisplayContent(
                        Modifier,
                        fabStickEdge,
                        if (fabStickEdge == FabStickEdge.End) {
                            // This reserves the button's width plus 12dp on the stuck side so the
                            // content does not run under the button.
                            PaddingValues(start = 24.dp, end = 12.dp + fabHeight)
                        } else {
                            PaddingValues(start = 12.dp + fabHeight, end = 24.dp)
                        }
                    )
                }
            }

        // This is the backing behind the button, rounded only on the side away from the screen
        // edge. It is transparent when arrowUpVisible is set, and otherwise uses the same
        // translucent container colour as the panel.
        Box(
            modifier = Modifier
                .align(if (fabStickEdge == FabStickEdge.End) Alignment.BottomEnd else Alignment.BottomStart)
                .background(
                    color = if (arrowUpVisible) {
                        Color.Transparent
                    } else {
                        ExtendedTheme.colors.container.copy(alpha = .85f)
                    },
                    shape = if (fabStickEdge == FabStickEdge.End) {
                        RoundedCornerShape(
                            topStart = 100.dp,
                            topEnd = 0.dp,
                            bottomEnd = 0.dp,
                            bottomStart = 100.dp
                        )
                    } else {
                        RoundedCornerShape(
                            topStart = 0.dp,
                            topEnd = 100.dp,
                            bottomEnd = 100.dp,
                            bottomStart = 0.dp
                        )
                    }
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // Holds the button's measured pixel size so the gradient can end at its far corner. It
            // is zero on the first frame.
            val sizeState = remember { mutableStateOf(IntSize.Zero) }

            // The button is a square of fabHeight inside contentPadding. Each gradient stop is
            // fully opaque unless the FAB is shrunk and arrowUpVisible is false, in which case it
            // drops to 0.85 alpha.
            Box(
                modifier = Modifier
                    .padding(contentPadding)
                    .height(fabHeight)
                    .aspectRatio(1f)
                    .onGloballyPositioned { sizeState.value = it.size }
                    .background(
                        brush = Brush.linearGradient(
                            colorStops = arrayOf(
                                0f to Color(
                                    0.09f, 0.08f, 0.19f,
                                    if (arrowUpVisible || !isShrunk.value) 1f else 0.85f
                                ),
                                0.05f to Color(
                                    0.18f, 0.16f, 0.39f,
                                    if (arrowUpVisible || !isShrunk.value) 1f else 0.85f
                                ),
                                0.22f to Color(
                                    0.32f, 0.29f, 0.67f,
                                    if (arrowUpVisible || !isShrunk.value) 1f else 0.85f
                                ),
                                0.61f to Color(
                                    0f, 0.77f, 0.8f,
                                    if (arrowUpVisible || !isShrunk.value) 1f else 0.85f
                                ),
                            ),
                            start = Offset(
                                x = -0.04f,
                                y = 0.07f
                            ),
                            end = Offset(
                                x = sizeState.value.width * .95f,
                                y = sizeState.value.height * 1f
                            ),
                        ),
                        shape = CircleShape
                    ),
                contentAlignment = Alignment.TopStart
            ) {
                // A null contentDescription leaves the icon unannounced by accessibility services.
                Icon(
                    painter = painterResource(id = R.drawable.discount_fire_icon),
                    contentDescription = null, modifier = Modifier.align(Alignment.Center)
                )
            }
        }
    }
}
