/*
 * Declares an empty internal interface that has no members to implement.
 */
package app.quabeza.sdk.internal.data.local

internal interface DatabaseDestructiveMigrationListener
