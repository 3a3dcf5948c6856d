/*
 * Routes each page URL to one of two inner machines, one for checkout pages and one for the rest,
 * after looking up the URL's checkout config in the coupons repo. Inventory values set here go to
 * both machines, while config and coupons go only to the machine chosen for the URL.
 * activateMachine picks the current machine, and stop and isRunning act only on that pick.
 */
package app.quabeza.sdk.internal.domain.machine

import android.util.Log
import android.webkit.WebView
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.domain.CouponsRepo
import app.quabeza.sdk.internal.domain.machine.states.TreeInventoryType
import app.quabeza.sdk.internal.ui.PopupDisplay
import app.quabeza.sdk.internal.utils.SLog
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal open class QuabezaStateMachineCoordinator: QuabezaStateMachine(){

    private val couponsRepo: Lazy<CouponsRepo> = lazy { Deps.repo.value }

    /**
     * A parallelism of one keeps launched URL blocks off two threads at once, SupervisorJob keeps
     * one failed block from cancelling the scope for later URLs, and the handler only logs the
     * failure.
     */
    private val scope = CoroutineScope(Dispatchers.Default.limitedParallelism(1) + SupervisorJob() + CoroutineExceptionHandler { _, throwable ->
        Log.e("[quabeza]", "Something went wrong", throwable)
        SLog.customLogger?.e("Something went wrong", throwable)
    })


    private val nonCheckoutMachine = QuabezaNonCheckoutPageStateMachine(PopupDisplay())
    private val checkoutMachine = QuabezaCheckoutPageStateMachine(PopupDisplay())

    private var currentMachine: StateMachine? = null

    override fun isRunning(): Boolean {
        return currentMachine?.running?.get() ?: false
    }

    override fun updateUrl(url: String, webView: WebView, urlLoadFinished: Deferred<Any?>) {
        scope.launch {
            val domainData = couponsRepo.value.getCheckoutConfig(url)
            // first: the other machine, to be reset if it is running; second: the machine that handles this URL
            val machines = if (domainData != null && !domainData.checkoutConfig?.selectorCouponInput.isNullOrEmpty()) {
                (if (nonCheckoutMachine.running.get()) nonCheckoutMachine else null) to checkoutMachine
            } else {
                (if (checkoutMachine.running.get()) checkoutMachine else null) to nonCheckoutMachine
            }
            // A running machine of the other kind is reset, so that only the chosen machine goes
            // on with this page.
            machines.first?.reset()
            // The page gets only its own domain's config and coupons, none when it has no data.
            machines.second.stateValues.remove(TreeInventoryType.CHECKOUT_CONFIG)
            machines.second.stateValues.remove(TreeInventoryType.COUPON_LIST)
            domainData?.let {
                // Example: a domain with coupons but no checkoutConfig ends with COUPON_LIST set
                // and CHECKOUT_CONFIG absent, because the removal above is not undone.
                it.checkoutConfig?.let { config -> machines.second.stateValues[TreeInventoryType.CHECKOUT_CONFIG] = config }
                machines.second.stateValues[TreeInventoryType.COUPON_LIST] = it.coupons
            }

            machines.second.updateUrl(url, webView, urlLoadFinished)
        }

    }

    override fun stop() {
        currentMachine?.stop()
        currentMachine = null
    }

    override fun activateMachine() {
        val list: List<StateMachine> = listOf(checkoutMachine, nonCheckoutMachine)
        // Keeps an existing pick. Otherwise it takes the first running machine, checking the
        // checkout machine first, and stays null when neither runs, which leaves stop with nothing
        // to stop.
        currentMachine = currentMachine ?: list.firstOrNull { machine -> machine.running.get() }
        list.forEach { machine: StateMachine ->
            machine.activateMachine()
        }
    }

    override fun reset() {
        currentMachine = null
        checkoutMachine.reset()
        nonCheckoutMachine.reset()
    }

    override fun setInventoryValue(type: TreeInventoryType, any: Any?) {
        // Null is ignored, so the key keeps whatever value each machine already had instead of
        // being cleared.
        any?.let {
            checkoutMachine.stateValues[type] = any
            nonCheckoutMachine.stateValues[type] = any
        }
    }

}
