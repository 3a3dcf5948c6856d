/*
 * Contract for reading, storing and removing untyped values keyed by TreeInventoryType.
 */
package app.quabeza.sdk.internal.domain.machine

import app.quabeza.sdk.internal.domain.machine.states.TreeInventoryType

interface TreeInventory {
    fun get(type: TreeInventoryType): Any?
    fun put(type: TreeInventoryType, data: Any?)
    fun remove(type: TreeInventoryType)
}
