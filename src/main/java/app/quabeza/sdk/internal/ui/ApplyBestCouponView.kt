/*
 * Draws a full-screen card holding the app icon, a close icon, a title, the caller's text, a
 * message naming the host app, supporting text, an action button and a footer. The inputs are the
 * text, a bottom inset in pixels and two callbacks. The other strings come from resources, and the
 * colors come from ExtendedTheme. The close icon calls onClose directly. The button calls onApply
 * with Unit through a remembered lambda.
 */
package app.quabeza.sdk.internal.ui

import android.content.Context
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
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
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

class ApplyBestCouponView(context: Context)

@Composable
fun ApplyBestCouponContent(text: String, padding: Int = 0, onApply: (Unit) -> Unit = {}, onClose: () -> Unit = {}) {
    // The outer box fills the available area. The bottom padding comes before the background in
    // the modifier chain, so the inset strip is left unpainted.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(
                bottom = with(LocalDensity.current) { padding.toDp() }
            )
            .background(ExtendedTheme.colors.background),
        contentAlignment = Alignment.TopStart
    ) {
        // The card is centered in the outer box and spans its width minus 8.dp on each side. It
        // draws the surface color with 12.dp rounded corners.
        Box(
            modifier = Modifier.align(Alignment.Center)
                .fillMaxWidth()
                .padding(horizontal = 8.dp)
                .background(
                    color = ExtendedTheme.colors.surface,
                    shape = RoundedCornerShape(12.dp)
                )
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // SpaceBetween pushes the app icon to the left edge of the header row and the
                // close icon to the right edge.
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    AppIcon(
                        modifier =
                            Modifier.size(28.dp)
                    )
                    // Tapping this 20.dp icon calls onClose; no other element in the card is wired
                    // to that callback.
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "Close",
                        modifier = Modifier
                            .size(20.dp)
                            .clickable(onClick = onClose),
                        tint = ExtendedTheme.colors.iconTint
                    )
                }
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    text = stringResource(R.string.aa_finish_success_message),
                    modifier = Modifier
                        .fillMaxWidth(),
                    color = ExtendedTheme.colors.textPrimary,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.headlineSmall
                )
                // The caller's text sits between the fixed title and the follow-up message, styled
                // like the title but in the secondary color.
                Text(
                    text = text,
                    modifier = Modifier
                        .fillMaxWidth(),
                    color = ExtendedTheme.colors.textSecondary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.headlineSmall
                )
                // The follow-up message gets the host application's label as its format argument.
                // That label is loaded through the package manager on each recomposition.
                Text(
                    text = stringResource(
                        R.string.aa_finish_success_message_part2,
                        LocalContext.current.applicationInfo.loadLabel(LocalContext.current.packageManager).toString()
                    ),
                    modifier = Modifier
                        .fillMaxWidth(),
                    color = ExtendedTheme.colors.textPrimary,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Normal,
                    style = MaterialTheme.typography.titleLarge
                )

                Spacer(modifier = Modifier.height(12.dp))
                Text(
                    text = stringResource(R.string.aa_finish_supporting_text),
                    modifier = Modifier
                        .fillMaxWidth(),
                    color = ExtendedTheme.colors.textPrimary,
                    fontWeight = FontWeight.Normal,
                    style = MaterialTheme.typography.bodyMedium
                )
                Spacer(modifier = Modifier.height(56.dp))
                // remember, keyed on onApply, keeps the same click lambda across recompositions
                // until a different onApply is passed. The lambda adapts the (Unit) -> Unit
                // callback to the no-argument onClick by passing Unit.
                Button(
                    onClick = remember(onApply) { { onApply(Unit) } },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors().copy(
                        containerColor = ExtendedTheme.colors.buttonContainer
                    )
                ) {
                    checkoutButtonLambda()
                }
                Spacer(modifier = Modifier.height(36.dp))
                // The footer text is centered, unlike the texts above, which fill the width with
                // default alignment.
                Text(
                    text = stringResource(R.string.global_powered_by_quabeza),
                    modifier = Modifier
                        .fillMaxWidth(),
                    color = ExtendedTheme.colors.poweredBy,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.Normal,
                    style = MaterialTheme.typography.bodySmall,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}
