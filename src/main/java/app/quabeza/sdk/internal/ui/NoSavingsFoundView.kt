package app.quabeza.sdk.internal.ui

import android.content.Context
import androidx.compose.runtime.Composable
import app.quabeza.sdk.internal.ui.compose.SdkTheme

internal class NoSavingsFoundView(context: Context) {
    /**
     * Keeps the arguments so the content can be composed later, always wrapped in SdkTheme.
     */
    internal class CreateViewContent(
        private val messageResId: Int,
        private val onAction: (String?) -> Unit,
        private val onDismiss: () -> Unit
    ) {
        @Composable
        fun Content() {
            SdkTheme {
                NoSavingsFoundContent(messageResId, onAction, onDismiss)
            }
        }
    }
}
