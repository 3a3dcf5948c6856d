/*
 * Defines the owner that scopes the expanded FAB window's ViewModels, plus one bottom-navigation
 * entry used inside that window. ExpandedFabViewContent passes an ExpandedFabView as the
 * ViewModelStoreOwner when it requests its ViewModels. NavigationItem draws an icon above a label.
 * When selected, it puts a pill behind the icon and tints both the icon and the label, and it
 * reports taps through onTap.
 */
package app.quabeza.sdk.internal.ui

import android.content.Context
import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp
import app.quabeza.sdk.internal.ui.compose.ExtendedTheme
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Holds a [ViewModelStore] for the ViewModels used by the Compose content of the expanded FAB
 * window.
 */
internal class ExpandedFabView(context: Context) : ViewModelStoreOwner {

    /**
     * Must be assigned before it is read, because reading an unassigned lateinit property throws
     * UninitializedPropertyAccessException.
     */
    lateinit var view: View

    /**
     * Created once per instance, so every viewModel call that names this owner gets the same
     * ViewModel for a given class until the store is cleared.
     */
    override val viewModelStore: ViewModelStore = ViewModelStore()

}

@Composable
internal fun NavigationItem(
    modifier: Modifier = Modifier,
    label: String,
    painter: Painter,
    selected: Boolean,
    onTap: () -> Unit,
) {
    // Because clickable is applied to the Column, the whole 88dp column, label included, is the
    // tap target.
    Column(
        modifier = modifier
            .width(88.dp)
            .padding(vertical = 4.dp)
            .clickable(onClick = onTap),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .then(
                    if (selected) {
                        // Padding comes before background in the chain, so the pill is inset 16dp
                        // on each side: 88dp minus 32dp gives a 56dp wide pill, and the icon's 8dp
                        // vertical padding around its 24dp size makes the pill 40dp tall.
                        Modifier
                            .background(
                                color = ExtendedTheme.colors.accent,
                                shape = RoundedCornerShape(100.dp),
                            )
                    } else {
                        Modifier
                    },
                ),
            contentAlignment = Alignment.TopStart,
        ) {
            // The icon and the label use the same pair of colors, so both switch together with
            // selected.
            val iconColor = if (selected) Color(0xffe3e1ff) else Color(0xff918fb9)
            Icon(
                painter = painter,
                contentDescription = label,
                modifier = Modifier
                    .padding(horizontal = 16.dp, vertical = 8.dp)
                    .align(Alignment.Center)
                    .size(24.dp),
                tint = iconColor,
            )
        }
        val textColor = if (selected) Color(0xffe3e1ff) else Color(0xff918fb9)
        Text(
            text = label,
            color = textColor,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
