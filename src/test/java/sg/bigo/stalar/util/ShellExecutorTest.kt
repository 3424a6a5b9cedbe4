package sg.bigo.stalar.util

import org.junit.Assert.assertEquals
import org.junit.Test

/** The shell commands that the crash dumps run. */
class ShellExecutorTest {

    @Test(timeout = 30000)
    fun aCommandWritingMoreThanAPipeHoldsStillEnds() {
        val status = ShellExecutor.execute(
            "i=0; while [ \$i -lt 4000 ]; do echo \"lsof: no pwd entry for pid \$i\" >&2; i=\$((i+1)); done; echo done",
            false
        )
        assertEquals(0, status.getCode())
        assertEquals("done", status.getMessage())
        assertEquals(4000, status.getDetail()!!.lines().size)
    }
}
