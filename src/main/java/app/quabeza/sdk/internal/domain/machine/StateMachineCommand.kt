/*
 * Closed set of commands for the state machine: a node transition, a URL update, a pause, and a
 * resume from an optional node. Being sealed, it lets when-expressions be exhaustive.
 */
package app.quabeza.sdk.internal.domain.machine

import app.quabeza.sdk.internal.domain.machine.states.TreeNode
import app.quabeza.sdk.internal.domain.machine.states.TreeTransition

internal sealed class StateMachineCommand {
    data class Transition(
        val node: TreeNode,
        val transition: TreeTransition
    ) : StateMachineCommand()

    data class UpdateUrl(val url: String) : StateMachineCommand()

    object Pause : StateMachineCommand()

    data class Resume(
        val fromNode: TreeNode?
    ) : StateMachineCommand()
}
