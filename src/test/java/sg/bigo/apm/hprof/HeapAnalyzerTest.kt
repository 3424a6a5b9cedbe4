package sg.bigo.apm.hprof

import android.app.Application
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import shark.GcRoot
import shark.HprofRecord.HeapDumpRecord.GcRootRecord
import shark.HprofRecord.HeapDumpRecord.ObjectRecord.ClassDumpRecord
import shark.HprofRecord.HeapDumpRecord.ObjectRecord.ClassDumpRecord.FieldRecord
import shark.HprofRecord.HeapDumpRecord.ObjectRecord.InstanceDumpRecord
import shark.HprofRecord.HeapDumpRecord.ObjectRecord.PrimitiveArrayDumpRecord.ByteArrayDump
import shark.HprofRecord.LoadClassRecord
import shark.HprofRecord.StringRecord
import shark.HprofWriter
import shark.PrimitiveType
import shark.ValueHolder

/** The dominator-tree analysis of a small heap dump: what an object keeps alive is charged to it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HeapAnalyzerTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun holderIsChargedWithTheArrayItAloneKeeps() {
        val file = tmp.newFile("heap.hprof")
        HprofWriter.open(file).use { w ->
            fun clazz(id: Long, nameId: Long, name: String, superId: Long, size: Int, fields: List<FieldRecord>) {
                w.write(StringRecord(nameId, name))
                w.write(LoadClassRecord(id.toInt(), id, 0, nameId))
                w.write(ClassDumpRecord(id, 0, superId, 0, 0, 0, size, emptyList(), fields))
                w.write(GcRootRecord(GcRoot.StickyClass(id)))
            }
            w.write(StringRecord(1000, "data"))
            clazz(100, 1001, "java.lang.Object", 0, 0, emptyList())
            clazz(101, 1002, "Holder", 100, 8, listOf(FieldRecord(1000, PrimitiveType.REFERENCE_HPROF_TYPE)))
            clazz(102, 1003, "byte[]", 100, 0, emptyList())
            // Holder 200 keeps a 10000-byte array; holder 201 keeps nothing. Both are JNI globals.
            w.write(InstanceDumpRecord(200, 0, 101, w.valuesToBytes(listOf(ValueHolder.ReferenceHolder(300)))))
            w.write(InstanceDumpRecord(201, 0, 101, w.valuesToBytes(listOf(ValueHolder.ReferenceHolder(0)))))
            w.write(ByteArrayDump(300, 0, ByteArray(10000)))
            w.write(GcRootRecord(GcRoot.JniGlobal(200, 0)))
            w.write(GcRootRecord(GcRoot.JniGlobal(201, 0)))
            // The top list is seeded with the first 20 seqs, so the dump holds more objects than that.
            for (id in 400L until 420L) w.write(InstanceDumpRecord(id, 0, 100, ByteArray(0)))
        }

        val components = HeapAnalyzer.defaultAnalyzer.analyze(file, 0)!!

        val top = components.topInstances.map { it.className to it.retainedSize }
        assertTrue(top.containsAll(listOf("Holder" to 10008, "Holder" to 8, "byte[]" to 10000)))
    }
}
