package app.quabeza.sdk.internal.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import app.quabeza.sdk.R

/**
 * Puts the coupon code on the clipboard and confirms it with a short toast.
 */
internal fun showCopiedToast(code: String, context: Context) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText(code, code))
    Toast.makeText(context, R.string.fab_popup_code_copied, Toast.LENGTH_SHORT).show()
}
