/*
 * Keeps a per-session store of values keyed by TreeInventoryType, implementing TreeInventory. The
 * companion registry hands out one cache per session id.
 */
package app.quabeza.sdk.internal.domain.machine

import app.quabeza.sdk.internal.domain.machine.states.TreeInventoryType

import java.util.concurrent.ConcurrentHashMap

internal class QuabezaStateMachineCache: TreeInventory {

    private val data = ConcurrentHashMap<TreeInventoryType, Any>()
    override fun get(type: TreeInventoryType): Any? {
        return data[type]
    }

    override fun put(type: TreeInventoryType, data: Any?) {
        if (data == null)
            return

        // The first value wins: a later put for the same type is ignored until remove clears it.
        // Null puts are dropped.
        this.data.putIfAbsent(type, data)
    }

    override fun remove(type: TreeInventoryType) {
        data.remove(type)
    }

    companion object Factory {
        private val sessions: ConcurrentHashMap<String, QuabezaStateMachineCache> = ConcurrentHashMap()

        fun getOrCreate(sessionId: String): QuabezaStateMachineCache {
            // If two threads race here, putIfAbsent keeps whichever cache landed first, and both
            // callers receive that one.
            return sessions[sessionId] ?: QuabezaStateMachineCache().let {
                sessions.putIfAbsent(sessionId, it) ?: it
            }
        }

        fun store(sessionId: String, cache: QuabezaStateMachineCache) {
            // Unlike getOrCreate, this overwrites any cache already registered for the id.
            sessions[sessionId] = cache
        }
    }
}
