package sg.bigo.stalar

import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sg.bigo.framework.service.uploadfile.manage.LogUploader
import sg.bigo.stat.StatTestSupport

/** The app as the manifest starts it: LogUnit registers the file uploader that log uploads use. */
@RunWith(RobolectricTestRunner::class)
class AppStartLogTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun guard() = LoopbackOnly.install()
    }

    @Test
    fun aLogFolderIsZippedAndItsFailedUploadIsQueued() {
        val dir = File(RuntimeEnvironment.getApplication().filesDir, "xlog-start")
        dir.mkdirs()
        File(dir, "a.log").writeText("hello log")
        val failed = CountDownLatch(1)
        // The upload host is a placeholder, refused here: the zip waits in the upload queue.
        LogUploader.LogUploadBuilder(4).setSourceFile(dir.path).setCallback(object : LogUploader.UploadCallback {
            override fun onFailure(code: Int, msg: String?, t: Throwable?) = failed.countDown()
            override fun onSuccess(code: Int, msg: String?) {}
        }).upload()
        assertTrue(failed.await(20, TimeUnit.SECONDS))
        assertEquals(1, StatTestSupport.rows("upload_record", "upload_record"))
    }
}
