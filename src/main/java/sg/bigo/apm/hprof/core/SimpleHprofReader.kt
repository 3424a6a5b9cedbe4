package sg.bigo.apm.hprof.core

import com.carrotsearch.hppc.b0
import com.carrotsearch.hppc.k0
import com.carrotsearch.hppc.p0
import com.carrotsearch.hppc.q0
import sg.bigo.apm.hprof.HeapInfoRecorder
import sg.bigo.apm.hprof.shark.FieldValueReader
import sg.bigo.apm.hprof.shark.ValueRecord
import sg.bigo.apm.hprof.util.HeapUtils
import sg.bigo.apm.hprof.util.HppcArrays
import shark.Hprof
import shark.f
import shark.o
import shark.s

/**
 * Reads the dump in two passes. The first assigns each kept object a seq, and the second fills
 * sizes and references indexed by those seqs.
 */
class SimpleHprofReader(private val hprof: Hprof, private val filterBucket: FilterBucket) {
    /**
     * instance id -> index
     */
    private lateinit var objectIdToSeq: k0
    /**
     * index -> instance id
     */
    private lateinit var seqToObjectId: LongArray
    /**
     * index -> shallow size
     */
    private lateinit var shallowSizes: IntArray
    /**
     * index -> indexes of the objects it references
     */
    private lateinit var successors: Array<IntArray>

    /**
     * only these strings are kept in the string cache
     */
    private val ignoredClassNames = setOf(
        "image",
        "zygote",
        "android.app.Activity"
        , "java.lang.ref.Reference",
        "leakcanary.KeyedWeakReference",
        "referent"
    )

    private val heapObjectTypes = hashSetOf(
        shark.x_2.v_2::class, shark.x_2.w_2::class,
        shark.x_2.u_2::class, shark.x_2.b_2::class,
        shark.x_2.c_2::class, shark.x_2.e::class,
        shark.x_2.f::class, shark.x_2.g::class, shark.x_2.a_2::class
    )
    private val stringCache = p0<String>()
    /**
     * Seqs of the GC roots, returned as the graph's roots.
     */
    private val liveObjectIds = b0()
    private val classDumps = p0<f.y.x_2.z>()
    private val classNames = p0<String>()
    private val excludedClassIds = q0()
    /**
     * Seqs of KeyedWeakReference referents. These are kept even when their class is excluded.
     */
    private val referenceFreeIds = b0()

    // a class is excluded as soon as any class of its hierarchy is excluded
    private fun collectExcludedClasses() {
        for (cursor in classDumps) {
            val classHierarchy = getClassHierarchy(cursor.x.y())
            for (classDump in classHierarchy) {
                // At this point only the java.lang.ref.Reference class is in the set, so this
                // excludes every class that has it in its chain.
                if (excludedClassIds.y(classDump.y())) {
                    excludedClassIds.z(cursor.x.y())
                    break
                }
            }
        }
    }

    fun buildHeapGraph(): GraphArrays {
        // the first two seqs are placeholders, seq 0 stands for a missing object
        val objectIds = mutableListOf(0L, 1L)
        val gcRoots = ArrayList<shark.x_2>()
        val gcRootIds = q0()
        val reader = hprof.y()
        hprof.c(reader.x())
        var currentHeapName = ""

        val recordReader = hprof.y()
        val recordTypes = setOf(
            f.u_2::class,
            f.x_2::class,
            f.y.z::class,
            f.y.y_2::class,
            f.y.x_2.z::class,
            f.y.x_2.w_2::class,
            f.y.x_2.u_2::class,
            f.y.x_2.b_2::class
        )
        recordReader.z(recordTypes, object : o {
            override fun z(position: Long, record: f) {
                if (record is f.u_2) {
                    // Strings not in the set are never cached, so lookups of any other name return
                    // null.
                    if (ignoredClassNames.contains(record.y())) {
                        // only the strings looked up later are cached by their id
                        stringCache.y(record.z(), record.y())
                    }
                } else if (record is f.x_2) {
                    //  class defines
                    val className = stringCache.y(record.z())
                    if (className != null) {
                        if (className == "java.lang.ref.Reference") {
                            // need to exclude ALL instances that are reference type,
                            // not only Weak Reference, Phantom Reference also need to be filtered
                            excludedClassIds.z(record.x())
                            classNames.y(record.x(), className)
                        }
                        if (className == "leakcanary.KeyedWeakReference") {
                            classNames.y(record.x(), className)
                        }
                    }
                } else if (record is f.y.z) {
                    gcRootIds.z(record.z().z())
                    gcRoots.add(record.z())

                } else if (record is f.y.y_2) {
                    // heap dump info names the heap that the following records belong to
                    currentHeapName = stringCache.z(record.z(), "")
                } else if (record is f.y.x_2.z) {
                    classDumps.y(record.y(), record)
                    // Class objects get seqs too, so their static references can become
                    // successors.
                    objectIds.add(record.y())
                } else if (record is f.y.x_2.w_2) {
                    if (currentHeapName == "image" || currentHeapName == "zygote") {
                        return
                    }
                    // GC roots are kept even when the filter would drop them.
                    if (gcRootIds.y(record.y()) || !filterBucket.shouldFilter(
                            record.z(),
                            record.y()
                        )
                    ) {
                        objectIds.add(record.y())
                    }
                } else if (record is f.y.x_2.u_2) {
                    if (currentHeapName == "image" || currentHeapName == "zygote") {
                        return
                    }
                    if (gcRootIds.y(record.y()) || !filterBucket.shouldFilter(
                            record.z(),
                            record.y()
                        )
                    ) {
                        objectIds.add(record.y())
                    }
                } else if (record is f.y.x_2.b_2) {
                    // primitive arrays
                    if (currentHeapName == "image" || currentHeapName == "zygote") {
                        return
                    }
                    // Primitive arrays are never filtered, only skipped in the image and zygote
                    // heaps.
                    objectIds.add(record.z())
                }
            }
        })

        seqToObjectId = objectIds.toLongArray()
        HeapInfoRecorder.put("instances_count", seqToObjectId.size.toString())
        val noSuccessors = IntArray(0)
        // One shared empty array avoids allocating per object. Entries are replaced, never written
        // into.
        successors = Array<IntArray>(seqToObjectId.size) {
            noSuccessors
        }

        shallowSizes = IntArray(seqToObjectId.size)

        objectIdToSeq = k0(seqToObjectId.size)
        var seq = 0
        for (objectId in seqToObjectId) {
            objectIdToSeq.y(objectId, seq)
            seq++
        }

        for (gcRoot in gcRoots) {
            if (gcRoot.z() != 0L && heapObjectTypes.contains(gcRoot::class)) {
                liveObjectIds.z(objectIdToSeq.y(gcRoot.z()))
            }
        }


        for (cursor in classDumps) {
            val classDump = cursor.x
            val staticRefs = classDump.w().asSequence()
                .filter { fieldRecord -> HeapUtils.isNonNullReference(fieldRecord.y()) }
                .map { fieldRecord -> (fieldRecord.y() as s.c_2).z() }
                .map { l -> objectIdToSeq.z(l, 0) }
                .filter { i -> i != 0 }
                .toList().toIntArray()
            if (staticRefs.isNotEmpty()) {
                // A class's successors are its static references. Targets without a seq map to 0
                // and are dropped.
                successors[objectIdToSeq.y(classDump.y())] = staticRefs
            }
        }

        // Runs only after every class dump is collected, and before the second pass reads the
        // excluded set.
        collectExcludedClasses()
        filterBucket.prepare(classDumps, objectIdToSeq)

        gcRootIds.w()
        // 节省一点内存
        gcRoots.trimToSize()
        currentHeapName = ""

        hprof.c(reader.x())
        // The second pass depends on the seq map being complete.
        hprof.y().z(
            setOf(
                f.y.y_2::class,
                f.y.x_2.x_3::class,
                f.y.x_2.v_2::class,
                f.y.x_2.b_2::class
            ), object : o {
                override fun z(position: Long, record: f) {
                    if (record is f.y.y_2) {
                        currentHeapName = stringCache.z(record.z(), "")
                    } else {
                        // Heap info records must update the heap name first. Every other record in
                        // the image or zygote heap is skipped.
                        if (currentHeapName == "image" || currentHeapName == "zygote") {
                            return
                        }
                    }

                    if (record is f.y.x_2.x_3) {
                        // KeyedWeakReference instances get no size or successors; only their
                        // referent is recorded.
                        if (handleKeyedWeakReference(record)) {
                            return
                        }

                        // Excluded instances stay only if a KeyedWeakReference seen earlier in
                        // this pass recorded them as its referent.
                        if (excludedClassIds.y(record.z()) && !referenceFreeIds.b(
                                objectIdToSeq.y(
                                    record.x()
                                )
                            )
                        ) {
                            return
                        }

                        val instanceSeq = objectIdToSeq.z(record.x(), 0)
                        // Seq 0 means the object was filtered out in the first pass.
                        if (instanceSeq == 0) return

                        val classHierarchy = getClassHierarchy(record.z())

                        // The first entry is the instance's own class, whose value is used as the
                        // shallow size.
                        val classDump = classHierarchy.firstOrNull()
                        if (classDump != null) {
                            shallowSizes[instanceSeq] = classDump.x()

                            val fieldRefs = readInstanceFields(record, classHierarchy)
                                .filter { field -> HeapUtils.isNonNullReference(field.value) }
                                .map { (it.value as s.c_2).z() }
                                .map { l -> objectIdToSeq.z(l, 0) }
                                .filter { i -> i != 0 }
                                .toList().toIntArray()

                            if (fieldRefs.isNotEmpty()) {
                                successors[instanceSeq] = fieldRefs
                            }
                        }


                    } else if (record is f.y.x_2.v_2) {
                        val arraySeq = objectIdToSeq.y(record.y())
                        var nonNullCount = 0
                        var resolvedCount = 0
                        val elementSeqs = record.z().filter { l2 ->
                            if (l2 != 0L) {
                                nonNullCount++
                                true
                            } else {
                                false
                            }
                        }.map { l2 -> objectIdToSeq.z(l2, 0) }.filter { value ->
                            // drop elements that are not in the graph
                            if (value != 0) {
                                resolvedCount++
                                true
                            } else {
                                false
                            }
                        }.toIntArray()
                        // non-null elements per element kept in the graph
                        val ratio = if (nonNullCount != 0 && resolvedCount != 0) nonNullCount / resolvedCount else 1
                        val arrayRefs = filterBucket.filterArrayReferences(arraySeq, elementSeqs, ratio)

                        if (arrayRefs.isNotEmpty()) {
                            successors[arraySeq] = arrayRefs
                        }

                        // The size counts every element, null ones included.
                        shallowSizes[arraySeq] = record.z().size * hprof.y().z()
                    } else if (record is f.y.x_2.b_2) {
                        shallowSizes[objectIdToSeq.y(record.z())] = HeapUtils.fieldByteSize(record)
                    }

                }

            })

        HeapInfoRecorder.recordJavaMemory("hprof_reader")
        // Cleared only after the second pass, which still looks up seqs. seqToObjectId is kept for
        // the result.
        objectIdToSeq.w()
        classDumps.w()

        val gcRootSeqs = HppcArrays.toIntArray(liveObjectIds)
        val referentSeqs = HppcArrays.toIntArray(referenceFreeIds)

        return GraphArrays(gcRootSeqs, successors, shallowSizes, referentSeqs, seqToObjectId)
    }

    private fun handleKeyedWeakReference(record: f.y.x_2.x_3): Boolean {
        // Matches the exact class id only, so subclasses of KeyedWeakReference are not handled
        // here.
        if (classNames.y(record.z()) == "leakcanary.KeyedWeakReference") {
            for (field in readInstanceFields(
                record,
                getClassHierarchy(record.z())
            )) {
                // Only the referent field declared on java.lang.ref.Reference counts. Referents
                // without a seq are not recorded.
                if (classNames.y(field.declaringClassId) == "java.lang.ref.Reference") {
                    if (stringCache.y(field.nameStringId) == "referent" && field.value is s.c_2 && !(field.value as s.c_2).y()) {
                        val referentSeq = objectIdToSeq.z((field.value as s.c_2).z(), 0)
                        if (referentSeq != 0) {
                            referenceFreeIds.z(referentSeq)
                        }
                    }
                }
            }
            return true
        } else {
            return false
        }
    }

    private fun readInstanceFields(
        record: f.y.x_2.x_3,
        classHierarchy: Sequence<f.y.x_2.z>
    ): Sequence<ValueRecord> {
        val fieldReader = FieldValueReader(
            record, hprof.y().z()
        )
        // The sequence is lazy, so field values are read only as it is consumed.
        return classHierarchy.map { classDumpRecord ->
            classDumpRecord.z().asSequence().map { fieldRecord ->
                ValueRecord(classDumpRecord.y(), fieldRecord.z(), fieldReader.readValue(fieldRecord))
            }
        }.flatten()
    }

    /**
     * The chain starts with the class's own dump and follows the linked id until it is 0 or
     * unknown. An unknown class gives an empty sequence, so its instances get no size or fields.
     */
    private fun getClassHierarchy(classId: Long): Sequence<f.y.x_2.z> {
        val classDump = classDumps.y(classId)
        return classDump?.let {
            generateSequence(it) { record ->
                if (record.v() == 0L) null else classDumps.y(record.v())
            }
        } ?: emptySequence()

    }
}
