package app.quabeza.sdk.internal.ui

import android.content.Context
import android.view.View

internal class StopAndApplyView(context: Context) {
    /**
     * Null until a view is assigned; check before use.
     */
    var view: View? = null
}
