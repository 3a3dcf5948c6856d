/*
 * Shared keyed store for tree nodes; values are Any?, so readers must cast.
 */
package app.quabeza.sdk.internal.domain.machine.states

internal interface TreeInventory {
    fun contains(block: TreeInventoryType): Boolean
    fun get(block: TreeInventoryType): Any?
    fun save(block: TreeInventoryType, data: Any?)
    fun remove(block: TreeInventoryType)
}
