package sg.bigo.apm.plugins.memoryinfo.hprof

import android.Manifest.permission.BIND_JOB_SERVICE
import android.app.Notification
import android.app.Service
import android.app.job.IJobCallback
import android.app.job.IJobService
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobWorkItem
import android.content.Intent
import android.os.Looper
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowJobScheduler
import sg.bigo.apm.Apm
import sg.bigo.apm.base.ApmPlugin
import sg.bigo.apm.base.MonitorEvent
import sg.bigo.apm.dispatch.EventHandlerAdapter
import sg.bigo.apm.plugins.memoryinfo.hprof.stat.HeapAnalyzeFailureStat
import sg.bigo.stalar.LoopbackOnly

/** The app as the manifest starts it: a queued heap analysis runs as a job and its result comes back to the controller. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HeapAnalyzeServiceTest.ShadowJobWork::class])
class HeapAnalyzeServiceTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun guard() = LoopbackOnly.install()
    }

    /** Robolectric's JobScheduler, which also keeps the work enqueued for the system to hand out. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    class ShadowJobWork : ShadowJobScheduler.ShadowJobSchedulerImpl() {
        @Implementation
        override fun enqueue(job: JobInfo, work: JobWorkItem): Int {
            queued.add(work)
            return super.enqueue(job, work)
        }

        companion object {
            val queued = LinkedBlockingQueue<JobWorkItem>()
        }
    }

    /** The system's side of a job: it binds the job's service (declared, with the job permission) and hands it the queued work. */
    private fun runJob(job: JobInfo) {
        val declared = RuntimeEnvironment.getApplication().packageManager.getServiceInfo(job.service, 0)
        assertEquals(BIND_JOB_SERVICE, declared.permission)
        @Suppress("UNCHECKED_CAST")
        val service = Robolectric.buildService(Class.forName(declared.name) as Class<Service>).create().get()
        val system = object : IJobCallback.Stub() {
            override fun dequeueWork(jobId: Int): JobWorkItem? = ShadowJobWork.queued.poll()
            override fun completeWork(jobId: Int, workId: Int) = true
            override fun jobFinished(jobId: Int, reschedule: Boolean) {}
            override fun acknowledgeStartMessage(jobId: Int, ongoing: Boolean) {}
            override fun acknowledgeStopMessage(jobId: Int, reschedule: Boolean) {}
            override fun acknowledgeGetTransferredDownloadBytesMessage(jobId: Int, workId: Int, bytes: Long) {}
            override fun acknowledgeGetTransferredUploadBytesMessage(jobId: Int, workId: Int, bytes: Long) {}
            override fun updateEstimatedNetworkBytes(jobId: Int, item: JobWorkItem?, down: Long, up: Long) {}
            override fun updateTransferredNetworkBytes(jobId: Int, item: JobWorkItem?, down: Long, up: Long) {}
            override fun setNotification(jobId: Int, id: Int, notification: Notification?, policy: Int) {}
        }
        IJobService.Stub.asInterface(service.onBind(Intent())).startJob(
            JobParameters(system, null, job.id, job.extras, null, null, 0, false, false, false, null, null, null))
    }

    @Test
    fun aQueuedDumpIsAnalysedAndItsResultReachesTheController() {
        val app = RuntimeEnvironment.getApplication()
        val results = LinkedBlockingQueue<HeapAnalyzeFailureStat>()
        Apm.requireInstance().handlerRegistry.addHandler(object : EventHandlerAdapter() {
            override fun onEvent(plugin: ApmPlugin, event: MonitorEvent) {
                if (event is HeapAnalyzeFailureStat) results.add(event)
            }
        })
        val dump = File(app.filesDir, "left.hprof").apply { writeText("not a heap dump") }

        HeapAnalyzeService.enqueueAnalysis(dump.path)
        runJob(app.getSystemService(JobScheduler::class.java)!!.getPendingJob(1027)!!)
        var result: HeapAnalyzeFailureStat? = null
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            result = results.poll(50, TimeUnit.MILLISECONDS) ?: continue
            break
        }
        // The unreadable dump is reported as a failed analysis through HeapAnalyzeReceiver, then deleted.
        assertEquals(15L, result!!.analysis.heapDumpFileSize)
        assertEquals(false, dump.exists())
    }
}
