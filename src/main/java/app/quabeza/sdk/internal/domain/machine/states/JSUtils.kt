/*
 * Reads a text file from the app's assets into a string.
 */
package app.quabeza.sdk.internal.domain.machine.states

import android.content.Context

import app.quabeza.sdk.internal.utils.SLog

import java.io.BufferedReader
import java.io.InputStreamReader

object JSUtils {

    /**
     * Returns the whole asset as text. If opening or reading throws, for example because the file
     * is missing, it logs the error and returns null.
     */
    fun loadScript(context: Context, scriptName: String): String? {
        try {
            val assetManager = context.assets
            val inputStream = assetManager?.open(scriptName)
            return BufferedReader(InputStreamReader(inputStream))
                .readText()
        } catch (e: Exception) {
            SLog.error("Could not load $scriptName", e)
        }

        return null
    }
}
