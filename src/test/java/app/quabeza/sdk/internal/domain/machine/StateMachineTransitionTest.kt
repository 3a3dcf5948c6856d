/*
 * Checks that once a second URL has started a new run of the state machine, a node left over from
 * the first run cannot move the machine on. The test expects each updateUrl call to start a run
 * from a fresh node made by createInitialNode. Both Step nodes wait on their own
 * CompletableDeferred and are then released, oldest first, and only the second run's follow-on
 * node may appear in the shared log.
 */
package app.quabeza.sdk.internal.domain.machine

import android.webkit.WebView
import app.quabeza.sdk.appContext
import app.quabeza.sdk.internal.domain.machine.states.TreeNode
import app.quabeza.sdk.internal.domain.machine.states.TreeTransition
import app.quabeza.sdk.internal.ui.PopupDisplay
import app.quabeza.sdk.waitUntil
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CompletableDeferred
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StateMachineTransitionTest {

    /**
     * A copy-on-write list, because nodes append to it from the machine's side while the test
     * thread polls and reads it.
     */
    private val ran = CopyOnWriteArrayList<String>()

    /** A logic node that finishes when told to, and then goes on to a node named after it. */
    private inner class Step(private val name: String) : TreeNode() {
        val done = CompletableDeferred<Unit>()
        override suspend fun execute() {
            ran += "start $name"
            // Holds the node here until the test completes done, so the first nodes of both runs
            // are in flight at the same time.
            done.await()
            // If the transition handler is null, this call does nothing and the node never leads
            // on.
            transitionHandler?.applyTransition(this, TreeTransition.Positive)
        }
        override fun nextNode(): TreeNode = object : TreeNode() {
            override suspend fun execute() { ran += "after $name" }
        }
    }

    @Test
    fun aLogicNodeOfAnEarlierRunCannotMoveTheMachineOn() {
        val steps = CopyOnWriteArrayList<Step>()
        val machine = object : StateMachine(PopupDisplay()) {
            // Names each node by how many were made before it, so the first run's node is "run 1"
            // and the second's is "run 2".
            override fun createInitialNode(): TreeNode = Step("run ${steps.size + 1}").also { steps += it }
        }
        val webView = WebView(appContext)
        machine.updateUrl("https://shop.example/a", webView, CompletableDeferred("https://shop.example/a"))
        machine.updateUrl("https://shop.example/b", webView, CompletableDeferred("https://shop.example/b"))

        waitUntil { ran.size == 2 }
        // The stale run is released first, so if its transition were honoured, "after run 1" would
        // be logged.
        steps[0].done.complete(Unit)
        steps[1].done.complete(Unit)
        waitUntil { "after run 2" in ran }
        // Gives a late transition from run 1 time to land before the log is checked.
        Thread.sleep(200)
        // Each run's first node ran once, and only the later run went on.
        assertEquals(listOf("after run 2", "start run 1", "start run 2"), ran.sorted())
    }
}
