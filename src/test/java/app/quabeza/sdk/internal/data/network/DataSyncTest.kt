/*
 * Follows the background chain from configuration to stored demands. The client-config worker, run
 * by hand, must fetch the configuration and nothing else. The data-sync worker, enqueued on the
 * test WorkManager, loads the config and queues a demands-sync worker tagged with its class name.
 * That worker runs only once the test driver marks its constraints met. It pages through three
 * demand pages, leaves five demands and the config in the database, and clears the stored
 * next-page URL.
 */
package app.quabeza.sdk.internal.data.network

import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import app.quabeza.sdk.appContext
import app.quabeza.sdk.backend
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.data.local.QuabezaDatabase
import app.quabeza.sdk.startSdk
import app.quabeza.sdk.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataSyncTest {

    @Test
    fun dataSyncFetchesTheConfigAndThenPagesDemandsIntoTheDatabase() {
        val server = backend
        startSdk("example-client", "example-token")
        val workManager = Deps.workManager.value!!

        // The client-config worker fetches the configuration alone.
        val configOnly = runBlocking { TestListenableWorkerBuilder<QuabezaClientConfigWorker>(appContext).build().doWork() }
        assertEquals(ListenableWorker.Result.success(), configOnly)
        assertEquals(listOf("GET /api/v1/client/configuration"), server.requests)

        val dataSync = OneTimeWorkRequestBuilder<QuabezaDataSyncWorker>().build()
        // result.get() blocks until the request is accepted; the run itself is awaited on the next
        // line.
        workManager.enqueue(dataSync).result.get()
        waitUntil { workManager.getWorkInfoById(dataSync.id).get()?.state == WorkInfo.State.SUCCEEDED }
        assertEquals("summer-campaign", Deps.sdkConfig.value.dynamicConfig?.campaignId)

        // The demands sync it queued waits for the network; the test driver says it is there.
        val demandsSync = workManager.getWorkInfosByTag(QuabezaDemandsSyncWorker::class.java.name).get().single()
        // The test driver treats constraints as unmet until told otherwise, so without this call
        // the work would stay enqueued and the wait below would time out.
        WorkManagerTestInitHelper.getTestDriver(appContext)!!.setAllConstraintsMet(demandsSync.id)
        waitUntil { workManager.getWorkInfoById(demandsSync.id).get()?.state == WorkInfo.State.SUCCEEDED }

        // Page 1 carries no page query; pages 2 and 3 follow in order, each requested once.
        assertEquals(
            listOf(
                "GET /api/v2/demand/summer-campaign",
                "GET /api/v2/demand/summer-campaign?page=2",
                "GET /api/v2/demand/summer-campaign?page=3",
            ),
            server.requests.filter { it.contains("/demand/") },
        )
        val database = QuabezaDatabase.instance(appContext, Deps.repo.value)
        assertEquals(5, runBlocking { database.demandDao().count() })
        assertEquals("summer-campaign", runBlocking { database.configDao().get() }?.campaignId)
        // An empty next-page key means a later sync starts from the first page instead of
        // resuming.
        assertNull(Deps.sdkPreferences.getString("demands_next_page_url", null))
    }
}
