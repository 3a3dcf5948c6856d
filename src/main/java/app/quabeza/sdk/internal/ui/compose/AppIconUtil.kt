/*
 * Draws the host app's own launcher icon as a Compose Icon, converted once into a bitmap painter.
 */
package app.quabeza.sdk.internal.ui.compose

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.platform.LocalContext
import androidx.core.graphics.drawable.toBitmap

@Composable
fun AppIcon(modifier: Modifier) {
    val context = LocalContext.current
    // Without keys, the icon lookup and bitmap conversion run once per entry into composition, not
    // on every recomposition.
    val drawable = remember {
        val appIconDrawable = context.packageManager.getApplicationIcon(context.packageName)
        BitmapPainter(appIconDrawable.toBitmap().asImageBitmap())
    }
    // Unspecified tint keeps the icon's own colors, and the null description marks it as
    // decorative for accessibility.
    Icon(
        painter = drawable,
        contentDescription = null,
        modifier = modifier,
        tint = Color.Unspecified
    )
}
