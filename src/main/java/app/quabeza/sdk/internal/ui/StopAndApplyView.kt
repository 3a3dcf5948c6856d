/*
 * Renders a stop-confirmation screen in Jetpack Compose: a full-size backdrop, raised by a bottom
 * padding given in pixels, holds a centered rounded card. The card shows the app icon and a close
 * icon, a headline split around the caller's message, a line naming the host app, supporting text,
 * a confirm button, a close button and a footer. The close icon and the close button both call
 * onClose, and only the confirm button calls onConfirm, passing Unit. The screen keeps no state of
 * its own, so any dismissal or stop action is left to the callbacks.
 */
package app.quabeza.sdk.internal.ui

import android.content.Context
import android.view.View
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
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.quabeza.sdk.R
import app.quabeza.sdk.internal.ui.compose.AppIcon
import app.quabeza.sdk.internal.ui.compose.ExtendedTheme

internal class StopAndApplyView(context: Context) {
    /**
     * Nullable holder for a platform View, starting as null.
     */
    var view: View? = null
}

/**
 * bottomPadding is in pixels and is turned into dp with the current density. onConfirm defaults to
 * a no-op, but onClose has no default, so every caller must supply it.
 */
@Composable
fun StopAndApplyContent(
    bottomPadding: Int,
    message: String,
    onConfirm: (Unit) -> Unit = {},
    onClose: () -> Unit
) {
    // Read during composition so the host app's label can be looked up further down.
    val context = LocalContext.current

    // Used to turn the pixel padding into dp; for example, 84 px at density 2.0 gives 42 dp.
    val density = LocalDensity.current

    // Padding comes before background in the modifier chain, so the theme background covers only
    // the area above the bottom strip, and the strip stays unpainted by this box.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(bottom = with(density) {
                bottomPadding.toDp()
            })
            .background(ExtendedTheme.colors.backgroundColor),
        contentAlignment = Alignment.TopStart

    ) {

        // The card is centered, spans the full width minus 8 dp on each side and has 12 dp rounded
        // corners. Its height follows its content.
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxWidth()
                .padding(horizontal = 8.dp)
                .background(ExtendedTheme.colors.surface, RoundedCornerShape(12.dp)),
            contentAlignment = Alignment.TopStart
        ) {

            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                // SpaceBetween pushes the app icon to the left edge and the close icon to the
                // right edge.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    AppIcon(Modifier.size(28.dp))

                    // Only the 20 dp icon itself is clickable, so its touch area is no larger than
                    // the drawn icon.
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "Close",
                        modifier = Modifier
                            .size(20.dp)
                            .clickable(onClick = onClose),
                        tint = ExtendedTheme.colors.iconColor
                    )
                }

                Spacer(Modifier.height(16.dp))

                Text(text = stringResource(R.string.aa_stop_confirmation_success_message_part_1), color=ExtendedTheme.colors.textPrimary, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.SemiBold)

                // The caller's message goes between the two headline parts, in bold secondary
                // colour and at full width.
                Text(message, color=ExtendedTheme.colors.textSecondary, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, modifier = Modifier.fillMaxWidth())

                // The host app's label, from its string resource or its literal text.
                val appName = context.applicationInfo.loadLabel(context.packageManager).toString()
                // appName fills the format argument of the second-part string.
                Text(text = stringResource(R.string.aa_stop_confirmation_success_message_part_2, appName), color=ExtendedTheme.colors.textPrimary, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Normal, fontSize = 18.sp)

                Spacer(Modifier.height(8.dp))
                Text(
                    text = stringResource(R.string.aa_stop_confirmation_success_supporting_text),
                    color=ExtendedTheme.colors.textPrimary,
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Normal,
                )

                Spacer(Modifier.height(56.dp))

                // The first positional argument of copy is containerColor, so the button is filled
                // with the theme primary colour and its content is white.
                val buttonColors = ButtonDefaults.buttonColors()
                    .copy(ExtendedTheme.colors.primary, contentColor = Color.White)
                // Unit is passed because onConfirm is typed (Unit) -> Unit. Nothing here hides the
                // screen after the click.
                Button(
                    onClick = {
                        onConfirm(Unit)
                    },
                    modifier = Modifier
                        .fillMaxWidth(),
                    colors = buttonColors,
                    ) {
                    Text("I understand and would like to stop now")
                }

                Spacer(Modifier.height(8.dp))

                // Calls the same onClose as the close icon, so both ways of dismissing behave
                // alike. Its colours invert the confirm button: a surface fill with
                // primary-coloured text.
                Button(
                    onClick = onClose,
                    modifier = Modifier
                        .fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors().copy(ExtendedTheme.colors.surface, contentColor = ExtendedTheme.colors.primary)
                ) {
                    Text("Close")
                }

                Spacer(Modifier.height(20.dp))
                // Footer
                Text(
                    text = stringResource(R.string.global_powered_by_quabeza),
                    fontSize = 9.sp,
                    color = ExtendedTheme.colors.footerTextColor,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .fillMaxWidth(),
                    style = MaterialTheme.typography.bodySmall,
                    fontWeight = FontWeight.Normal,
                )
            }
        }
    }
}
