/*
 * Returns a context whose resources use the language tag stored under "language_key" in the SDK
 * prefs. A null context, or no stored tag, yields Deps.context instead.
 */
package app.quabeza.sdk.internal.utils

import android.content.Context
import android.content.res.Configuration
import app.quabeza.sdk.internal.Deps
import java.util.Locale

internal object Localization {

    fun localize(
        context: Context?,
    ): Context {
        if (context == null) return Deps.context

        val sdkConfig = Deps.sdkConfig.value
        val locale =
            sdkConfig.prefs.getString("language_key", null)?.takeIf { it.isNotEmpty() }?.let { tag ->
                Locale.forLanguageTag(tag)
            }
        locale ?: return Deps.context
        // Works on a copy, so the caller's context keeps its own locale.
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }

}
