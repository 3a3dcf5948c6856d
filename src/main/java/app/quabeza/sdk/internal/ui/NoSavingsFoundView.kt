/*
 * Shows a full-screen notice that no savings were found, as a centred card with the app icon, a
 * close icon, a title, an illustration, an OK button and a powered-by footer. CreateViewContent
 * stores its constructor values and, when Content is composed, passes them positionally to
 * NoSavingsFoundContent inside SdkTheme. NoSavingsFoundContent keeps no state of its own, and
 * every action leaves through its callbacks. The outer class keeps no reference to the Context it
 * receives.
 */
package app.quabeza.sdk.internal.ui

import android.content.Context
import androidx.compose.runtime.Composable
import app.quabeza.sdk.internal.ui.compose.SdkTheme
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.quabeza.sdk.R
import app.quabeza.sdk.internal.ui.compose.AppIcon
import app.quabeza.sdk.internal.ui.compose.ExtendedTheme

internal class NoSavingsFoundView(context: Context) {
    /**
     * Holds the values for one rendering; none of them can change, so each composition of Content
     * gets the same inputs.
     */
    internal class CreateViewContent(
        private val messageResId: Int,
        private val onAction: (Unit) -> Unit,
        private val onDismiss: () -> Unit
    ) {
        @Composable
        fun Content() {
            SdkTheme {
                // Arguments are matched by position: messageResId goes to bottomInsetPx, onAction
                // goes to onDismiss, and onDismiss goes to onClose.
                NoSavingsFoundContent(messageResId, onAction, onDismiss)
            }
        }
    }
}

/**
 * bottomInsetPx is in pixels and becomes bottom padding; onDismiss fires from the OK button with
 * Unit, and onClose fires from the close icon and defaults to doing nothing.
 */
@Composable
internal fun NoSavingsFoundContent(
    bottomInsetPx: Int,
    onDismiss: (Unit) -> Unit,
    onClose: () -> Unit = {},
) {
    val density = LocalDensity.current
    // Converts using the current screen density; for example, 126 px at density 3.0 gives 42.dp.
    val bottomPadding = with(density) { bottomInsetPx.toDp() }

    // Padding comes before background, so the backdrop colour stops above the bottom inset and
    // leaves that strip unpainted by this box.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(bottom = bottomPadding)
            .background(ExtendedTheme.colors.backgroundColor)
    ) {
        // Center card
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxWidth()
                .padding(horizontal = 8.dp)
                .background(ExtendedTheme.colors.cardColor, RoundedCornerShape(12.dp))
        ) {
            // The card's 8.dp horizontal padding comes before its background and acts as an outer
            // margin, while this 16.dp sits inside the rounded card.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Header row: 28×28 icon left — 20×20 close right
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    AppIcon(
                        modifier = Modifier.size(28.dp)
                    )
                    // Only the 20.dp icon itself is clickable, and with the default onClose a tap
                    // has no effect.
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "Close",
                        modifier = Modifier
                            .size(20.dp)
                            .clickable(onClick = onClose),
                        tint = ExtendedTheme.colors.iconTint
                    )
                }

                // Fixed gaps of 32, 24 and 36 dp set the card's vertical spacing, while the title
                // and the illustration sit directly against each other.
                Spacer(modifier = Modifier.height(32.dp))

                // Title
                Text(
                    text = stringResource(R.string.aa_finish_already_best_price),
                    style = MaterialTheme.typography.headlineSmall,
                    color = ExtendedTheme.colors.titleColor,
                    fontWeight = FontWeight.SemiBold
                )

                // Illustration
                Icon(
                    painter = painterResource(id = R.drawable.auto_apply_no_savings_icon),
                    contentDescription = null,
                    tint = Color.Unspecified  // preserve original drawable colours
                )

                Spacer(modifier = Modifier.height(24.dp))

                // Confirm button — full width
                Button(
                    onClick = { onDismiss(Unit) },
                    modifier = Modifier
                        .fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors().copy(
                        containerColor = ExtendedTheme.colors.buttonColor,
                    )
                ) {
                    // The text colour is set here because the copied button colours replace only
                    // the container colour.
                    Text(
                        text = stringResource(R.string.agh_ok_button),
                        color = ExtendedTheme.colors.buttonText,
                    )
                }

                // The footer's 9.sp overrides the font size from bodySmall and keeps the rest of
                // that style.
                Spacer(modifier = Modifier.height(36.dp))

                // "Powered by" footer
                Text(
                    text = stringResource(R.string.global_powered_by_quabeza),
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodySmall,
                    color = ExtendedTheme.colors.bodyColor,
                    fontWeight = FontWeight.Normal,
                    fontSize = 9.sp
                )
            }
        }
    }
}
