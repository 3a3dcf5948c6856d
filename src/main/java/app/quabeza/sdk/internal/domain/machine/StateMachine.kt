package app.quabeza.sdk.internal.domain.machine

import android.util.Log
import android.webkit.WebView

import app.quabeza.sdk.internal.data.network.trustedDomains
import app.quabeza.sdk.internal.domain.machine.states.TerminalNode
import app.quabeza.sdk.internal.domain.machine.states.TreeInventoryType
import app.quabeza.sdk.internal.domain.machine.states.TreeNode
import app.quabeza.sdk.internal.domain.machine.states.TreeTransition
import app.quabeza.sdk.internal.domain.machine.states.UiTreeNode
import app.quabeza.sdk.internal.ui.PopupDisplay
import app.quabeza.sdk.internal.utils.SLog

import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import unnamed.extractDomain

internal abstract class StateMachine(popupDisplay: PopupDisplay) : QuabezaStateMachine() {

    //state values for the current machine
    internal val stateValues = ConcurrentHashMap<TreeInventoryType, Any>()
    private val knownDomains = mutableSetOf<String>()

    // assign the popup displayer in init so all children have access
    init {
        stateValues[TreeInventoryType.POPUP_DISPLAY] = popupDisplay
    }

    //coroutine scope for this caller - not shared with others
    @Suppress("PropertyName")
    val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    //instance creation method
    abstract fun createInitialNode(): TreeNode

    private var currentNode: TreeNode? = null

    //a map of machine snapshots so we can resume properly
    private val snapshots = mutableMapOf<TreeNode, SnapshotNodeData>()

    internal val running = AtomicBoolean(false)
    val paused = AtomicBoolean(false)

    override fun isRunning(): Boolean {
        return running.get()
    }

    override fun updateUrl(
        url: String,
        webView: WebView,
        urlLoadFinished: Deferred<Any?>
    ) {
        val domain = extractDomain(url)
        val lastUrl = stateValues[TreeInventoryType.CURRENT_URL] as? String
        // Runs only when the URL differs from the last one and its domain is not in
        // trustedDomains, unless forceReload is set. Loading the same URL again never restarts the
        // machine.
        if (lastUrl != url && (domain !in trustedDomains || forceReload)) {
            SLog.info("[aa] starting (started=${running.get()}) machine for $url")
            running.set(true)
            // A run starts without what an earlier one found, also one that never reached
            // TerminalNode.
            listOf(
                TreeInventoryType.COUPON_INDEX_BEING_VERIFIED, TreeInventoryType.CART_INITIAL_TOTAL,
                TreeInventoryType.CART_NEW_TOTAL, TreeInventoryType.BEST_COUPON_INDEX_DETECTED,
            ).forEach { stateValues.remove(it) }
            val knownDomain = domain in knownDomains
            if (!knownDomain) knownDomains.add(domain)
            //load deferred value
            stateValues[TreeInventoryType.LOAD_FINISHED_DEFERRED] = urlLoadFinished
            //capture current url
            stateValues[TreeInventoryType.CURRENT_URL] = url
            //capture web view for later usage
            stateValues[TreeInventoryType.WEB_VIEW] = webView

            //remove values if running for a new domain
            if (lastUrl == null || extractDomain(lastUrl) != extractDomain(url)) {
                // On a change of domain, these entries are dropped so the previous site's values
                // do not carry over.
                stateValues.remove(TreeInventoryType.LAST_COPY_CODE_DOMAIN)
                stateValues.remove(TreeInventoryType.LAST_AUTO_APPLY_DOMAIN)
            }

            //build and run the tree
            currentNode = createInitialNode().apply {
                // Both handlers are set before execute, so the node can report its transitions
                // back to this machine.
                this.transitionHandler = this@StateMachine
                this.machine = this@StateMachine
            }

            // The node started here, not whichever is current when the launch runs: a quick
            // second page would otherwise run its first node twice.
            val firstNode = currentNode
            scope.launch {
                firstNode?.execute()
            }

        }
    }

    fun resume() {
        // Resumes from the snapshot with the newest timestamp. With no snapshots, currentNode
        // becomes null and nothing executes.
        val newNode =
            snapshots.entries.sortedByDescending { it.value.timestamp  }.firstOrNull()?.key
        SLog.info("[aa] resuming state machine from $newNode")
        currentNode = newNode
        currentNode?.let { current ->
            //get cached vals from entry
            val newState = if (newNode != null) snapshots[newNode] else snapshots[current]
            val cache = newState?.cache
            if (newState != null && cache != null) {
                //now load state
                @Suppress("UNCHECKED_CAST")
                stateValues.putAll(cache as Map<TreeInventoryType, Any>)
            }
        }
        running.set(true)
        paused.set(false)
        scope.launch {
            currentNode?.execute()
        }
    }

    fun pause() {
        // Nothing is paused without a node or after a terminal node, so paused stays false then.
        if (currentNode != null && currentNode !is TerminalNode) {
            // The node current now: stop() replaces it with a terminal node before this runs.
            val node = currentNode
            scope.launch {
                node?.pause()
            }
            paused.set(true)
        }
    }

    override fun stop() {
        Log.i("[quabeza]", "[aa] ending state machine")
        SLog.customLogger?.i("[aa] ending state machine")
        pause()
        val terminalNode = TerminalNode()
        terminalNode.machine = this
        currentNode = terminalNode
        // runBlocking lets the terminal node finish before running is cleared and the snapshots
        // are dropped.
        runBlocking {
            terminalNode.execute()
        }
        running.set(false)
        paused.set(false)
        snapshots.clear()
    }

    /**
     * apply a transition of some type to the machine
     * @param node the node making the transition
     * @param transition the type of transition
     */
    fun <T : TreeNode> applyTransition(node: T, transition: TreeTransition) {

        // Transitions that arrive after stop or after a terminal node are dropped.
        if (!running.get()) {
            return
        }
        //while a UI node is current, ignore any transition that isn't from it; a logic node that is
        //no longer current (an earlier run's, or one still working when the user stopped) is ignored
        //too, while a UI node may answer from its popup after the machine has moved on
        if (currentNode != node && (currentNode is UiTreeNode || node !is UiTreeNode)) {
            SLog.info("[aa] ${node.javaClass.simpleName} requested transition to $transition, but ignoring since currentNode is ${currentNode?.javaClass?.simpleName}")
            return
        }

        //get the next node to go to
        val nextNode = when (transition) {
            TreeTransition.Positive -> node.nextNode()
            TreeTransition.Negative -> node.fallbackNode()
            // None yields a null next node, so currentNode ends up null while running stays true.
            TreeTransition.None -> null
        }?.apply {
            this.machine = this@StateMachine
            this.transitionHandler = this@StateMachine
        }

        SLog.info("[aa] trying to transition from ${node.javaClass.simpleName} to ${nextNode?.javaClass?.simpleName}")

        currentNode?.let {
            if (it !is TerminalNode) {
                // Snapshots the node being left, keyed by that node, with a copy of stateValues. A
                // later snapshot of the same node replaces the earlier one.
                snapshots[it] =
                    SnapshotNodeData(Instant.now().toEpochMilli(), stateValues.toMap())
            }
        }

        // Current before it runs, so its own transition is heard however soon it comes.
        currentNode = nextNode
        if (currentNode is TerminalNode) {
            Log.i("[quabeza]", "[aa] ending state machine due to terminal node")
            SLog.customLogger?.i("[aa] ending state machine due to terminal node")
            running.set(false)
            paused.set(false)
        }

        scope.launch {
            nextNode?.execute()
        }
    }

    override fun activateMachine() {
        // A paused machine picks up again from its newest snapshot.
        if (paused.get()) resume()
    }

    override fun reset() {
        // Ends a running tree, which also dismisses its popup, so the page can go to another
        // machine.
        if (running.get()) stop()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getStateValue(type: TreeInventoryType): T? = stateValues[type] as T?

    override fun setInventoryValue(type: TreeInventoryType, value: Any?) {
        // Null is ignored, so an existing value cannot be cleared through this method.
        if (value == null) return
        stateValues[type] = value
    }

    companion object {
        @JvmField
        var forceReload = false
    }

}
