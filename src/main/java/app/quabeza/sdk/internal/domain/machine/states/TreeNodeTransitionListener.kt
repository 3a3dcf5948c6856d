package app.quabeza.sdk.internal.domain.machine.states

/**
 * Delegate responsible for being notified about state transitions.
 */
internal interface TreeNodeTransitionListener {

    /**
     * Suspending call. Transition may be null, so implementers must handle that.
     */
    suspend fun onTransition(node: TreeNode, transition: TreeTransition?)
}
