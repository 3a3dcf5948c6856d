package app.quabeza.sdk.internal

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import app.quabeza.sdk.external.QuabezaSdkFacade

/**
 * Starts the SDK when the host app starts: hands the application context to Deps and the facade.
 * Its authority, "<package>.quabeza", is also how other apps with the SDK recognise this one. It
 * serves no data.
 */
internal class QuabezaSdkInitProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        val appContext = context?.applicationContext ?: return false
        Deps.initialize(appContext)
        QuabezaSdkFacade.initialize(appContext)
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
