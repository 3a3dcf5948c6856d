/*
 * Abstract TreeNode subtype with no members of its own, so subclasses still implement execute.
 */
package app.quabeza.sdk.internal.domain.machine.states

internal abstract class UiTreeNode : TreeNode() {

}
