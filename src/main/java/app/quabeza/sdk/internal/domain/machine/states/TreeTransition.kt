/*
 * The outcomes a node passes to applyTransition; the nodes shown report Positive.
 */
package app.quabeza.sdk.internal.domain.machine.states

internal sealed class TreeTransition {
    object None : TreeTransition()
    object Positive : TreeTransition()
    object Negative : TreeTransition()
}
