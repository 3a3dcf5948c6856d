/*
 * Holds a mutable list of untyped items, with no constraint on what they are.
 */
package app.quabeza.sdk.internal.data.network

internal class PostConfigWork() {
    val items = ArrayList<Any>()
}
