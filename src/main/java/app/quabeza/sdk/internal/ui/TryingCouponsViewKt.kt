/*
 * Renders a full-screen Compose panel that shows coupon-trying progress: a header with the app
 * icon and a close control, a headline message, a rounded gradient progress bar, an applied/total
 * counter, an action button and a footer. TryCouponsContent holds no state of its own. It gets
 * everything as parameters and hands progress to GradientLinearProgress through a lambda, which
 * sizes the filled part of the bar. Whether savings is empty decides both the headline pool and
 * the button label, so the two always switch together. Clicks are forwarded unchanged to
 * onButtonClick and onClose.
 */
package app.quabeza.sdk.internal.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.BorderStroke
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.quabeza.sdk.R
import app.quabeza.sdk.internal.ui.compose.AppIcon
import app.quabeza.sdk.internal.ui.compose.ExtendedTheme

import kotlin.random.Random

/**
 * bottomInset is in pixels. progress is read as a 0..1 fraction, because it picks both the
 * no-savings message band and the width fraction of the bar fill.
 */
@Composable
fun TryCouponsContent(
    bottomInset: Int,
    progress: Float,
    appliedCount: Int,
    totalCount: Int,
    savings: String,
    onButtonClick: () -> Unit,
    onClose: () -> Unit
) {
    // Converts the pixel inset with the current density, so 96 px at density 2.0 becomes 48.dp.
    // The outer box pads its bottom by this amount, which keeps the card above whatever occupies
    // that edge.
    val bottomInsetDp = LocalDensity.current.run { bottomInset.toDp() }
    val colors = ExtendedTheme.colors

    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(bottom = bottomInsetDp)
            .background(colors.backgroundColor),
        contentAlignment = Alignment.TopStart
    ) {
        // The card is centered in the outer box, inset 8dp on each side, with a surface background
        // rounded to 12dp.
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxWidth()
                .padding(horizontal = 8.dp)
                .background(colors.surfaceColor, RoundedCornerShape(12.dp)),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                // SpaceBetween pins the app icon to the left edge and the close icon to the right.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    AppIcon(modifier = Modifier.size(28.dp))

                    // The click target is only the 20dp icon itself, because clickable is applied
                    // after size.
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "Close",
                        tint = colors.contentColor,
                        modifier = Modifier
                            .size(20.dp)
                            .clickable(onClick = onClose)
                    )
                }

                // A random savings message when savings exist, otherwise a message chosen by progress
                val message = if (savings.isNotEmpty()) {
                    // Each entry is formatted with the savings text, and all nine strings are
                    // resolved whenever this branch runs.
                    val savingsMessages = listOf(
                        stringResource(id = R.string.aa_progress_savings_message_1, savings),
                        stringResource(id = R.string.aa_progress_savings_message_2, savings),
                        stringResource(id = R.string.aa_progress_savings_message_3, savings),
                        stringResource(id = R.string.aa_progress_savings_message_4, savings),
                        stringResource(id = R.string.aa_progress_savings_message_5, savings),
                        stringResource(id = R.string.aa_progress_savings_message_6, savings),
                        stringResource(id = R.string.aa_progress_savings_message_7, savings),
                        stringResource(id = R.string.aa_progress_savings_message_8, savings),
                        stringResource(id = R.string.aa_progress_savings_message_9, savings)
                    )
                    // The pick is not remembered, so each recomposition draws again. A progress
                    // change with the same savings can therefore swap the headline.
                    savingsMessages.random(Random.Default)
                } else {
                    // The branches split progress into five bands of 0.2. For example, 0.45 fails
                    // the < 0.2 and < 0.4 checks and matches < 0.6, giving message 3. Any value of
                    // 0.8 or more, including 1.0, falls to else, and negative values land in the
                    // first band.
                    when {
                        progress < 0.2f -> stringResource(id = R.string.aa_progress_no_savings_message_1)
                        progress < 0.4f -> stringResource(id = R.string.aa_progress_no_savings_message_2)
                        progress < 0.6f -> stringResource(id = R.string.aa_progress_no_savings_message_3)
                        progress < 0.8f -> stringResource(id = R.string.aa_progress_no_savings_message_4)
                        else -> stringResource(id = R.string.aa_progress_no_savings_message_5)
                    }
                }

                Spacer(modifier = Modifier.height(40.dp))

                // Setting minLines and maxLines both to 3 fixes the text height at three lines. A
                // switch between headlines of different lengths therefore never moves the bar or
                // button below it, and longer text is ellipsized.
                Text(
                    text = message,
                    style = MaterialTheme.typography.headlineSmall,
                    color = colors.contentColor,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 3,
                    minLines = 3,
                )

                Spacer(modifier = Modifier.height(56.dp))

                // The thin pill border wraps the bar, and the 1.5dp padding on the bar leaves a
                // visible gap between the border and the track.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .border(
                            width = 0.5.dp,
                            color = colors.borderColor,
                            shape = RoundedCornerShape(100.dp)
                        ),
                    contentAlignment = Alignment.TopStart
                ) {
                    GradientLinearProgress(
                        modifier = Modifier
                            .padding(1.5.dp)
                            .fillMaxWidth(),
                        progressProvider = { progress },
                        backgroundColor = colors.surfaceColor,
                        height = 18.dp,
                        cornerRadius = 100.dp
                    )
                }

                Spacer(modifier = Modifier.height(16.dp))

                // appliedCount and totalCount are passed in that order as format arguments to the
                // string resource.
                Text(
                    text = stringResource(
                        id = R.string.aa_progress_trying_coupons,
                        appliedCount,
                        totalCount
                    ),
                    style = MaterialTheme.typography.bodyMedium,
                    color = colors.textColor,
                    fontWeight = FontWeight.Normal,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )

                Spacer(modifier = Modifier.height(56.dp))
                // The button stretches to the full card width at a fixed 48dp height, with its
                // outline in the primary color.
                OutlinedButton(
                    onClick = onButtonClick,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                    border = BorderStroke(1.dp, colors.primaryColor),
                ) {
                    // Uses the same savings.isNotEmpty() test as the headline, so the label and
                    // the message pool always change together.
                    Text(
                        text = if (savings.isNotEmpty()) {
                            stringResource(id = R.string.aa_progress_stop_with_savings)
                        } else {
                            stringResource(id = R.string.aa_progress_savings_check_button_text)
                        },
                        style = MaterialTheme.typography.bodyMedium,
                        color = colors.primaryColor,
                        fontWeight = FontWeight.SemiBold,
                    )
                }

                Spacer(modifier = Modifier.height(56.dp))

                // The explicit 9.sp overrides the bodySmall font size, and fillMaxWidth lets
                // TextAlign.Center center the footer across the card.
                Text(
                    text = stringResource(id = R.string.global_powered_by_quabeza),
                    style = MaterialTheme.typography.bodySmall,
                    color = colors.footerTextColor,
                    fontWeight = FontWeight.Normal,
                    fontSize = 9.sp,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}

/**
 * Draws a rounded track of the given height whose gradient fill covers a fraction of its width
 * equal to progress.
 */
@Composable
fun GradientLinearProgress(
    modifier: Modifier,
    progressProvider: () -> Float,
    backgroundColor: Color,
    height: Dp,
    cornerRadius: Dp
) {
    // The provider is called during composition, so a new progress value recomposes this function
    // instead of only redrawing.
    val progress = progressProvider()
    // Three fixed colors at half alpha. The horizontal gradient uses default bounds, so it spans
    // the fill box's own width and compresses as progress shrinks.
    val gradientColors = listOf(
        Color(0xFF4DDB89).copy(alpha = 0.5f),
        Color(0xFF5DADE2).copy(alpha = 0.5f),
        Color(0xFFD986F0).copy(alpha = 0.5f)
    )

    // Clipping comes before the background, so the track and anything drawn inside it are cut to
    // the rounded shape.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(height)
            .clip(RoundedCornerShape(cornerRadius))
            .background(backgroundColor)
    ) {
        // The fill is sized by progress, so 0.25 on a 300dp track gives 75dp and 0 gives no width.
        // Its own rounded background shape keeps the leading edge rounded too.
        Box(
            modifier = Modifier
                .background(
                    brush = Brush.horizontalGradient(colors = gradientColors),
                    shape = RoundedCornerShape(cornerRadius)
                )
                .fillMaxHeight()
                .fillMaxWidth(fraction = progress)
        )
    }
}
