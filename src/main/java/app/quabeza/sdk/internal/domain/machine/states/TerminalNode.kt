/*
 * Removes per-run cart, URL and coupon-verification values from the machine's shared state when
 * the flow ends.
 */
package app.quabeza.sdk.internal.domain.machine.states

internal class TerminalNode: TreeNode() {

    override suspend fun execute() {
        // Other entries, such as the coupon list and the best coupon index, are left in place.
        machine?.stateValues?.remove(TreeInventoryType.COUPON_INDEX_BEING_VERIFIED)
        machine?.stateValues?.remove(TreeInventoryType.CART_INITIAL_TOTAL)
        machine?.stateValues?.remove(TreeInventoryType.CART_NEW_TOTAL)
        machine?.stateValues?.remove(TreeInventoryType.CURRENT_URL)
    }
}
