/*
 * Turns an HPROF heap dump into compact int-indexed graph arrays by reading the record stream
 * twice. The first pass caches a few strings, collects class dumps and GC roots, and numbers each
 * kept object in the order its record appears. It skips the image and zygote heaps and instances
 * the FilterBucket rejects. Between passes it builds the id and seq maps, static-field edges, the
 * root set and the set of Reference-derived classes. The second pass relies on those maps to read
 * instance and array contents into shallow sizes and edges, and it gathers KeyedWeakReference
 * referents before all is returned as GraphArrays.
 */
package sg.bigo.apm.hprof.core

import com.carrotsearch.hppc.IntHashSet
import com.carrotsearch.hppc.LongHashSet
import com.carrotsearch.hppc.LongIntHashMap
import com.carrotsearch.hppc.LongObjectHashMap
import sg.bigo.apm.hprof.HeapInfoRecorder
import sg.bigo.apm.hprof.shark.FieldValueReader
import sg.bigo.apm.hprof.shark.ValueRecord
import sg.bigo.apm.hprof.util.fieldByteSize
import sg.bigo.apm.hprof.util.isNonNullReference
import sg.bigo.apm.hprof.util.toIntArray
import shark.GcRoot
import shark.Hprof
import shark.HprofRecord
import shark.HprofRecord.HeapDumpRecord.GcRootRecord
import shark.HprofRecord.HeapDumpRecord.HeapDumpInfoRecord
import shark.HprofRecord.HeapDumpRecord.ObjectRecord.ClassDumpRecord
import shark.HprofRecord.HeapDumpRecord.ObjectRecord.InstanceDumpRecord
import shark.HprofRecord.HeapDumpRecord.ObjectRecord.InstanceSkipContentRecord
import shark.HprofRecord.HeapDumpRecord.ObjectRecord.ObjectArrayDumpRecord
import shark.HprofRecord.HeapDumpRecord.ObjectRecord.ObjectArraySkipContentRecord
import shark.HprofRecord.HeapDumpRecord.ObjectRecord.PrimitiveArraySkipContentRecord
import shark.HprofRecord.LoadClassRecord
import shark.HprofRecord.StringRecord
import shark.OnHprofRecordListener
import shark.ValueHolder

/**
 * buildHeapGraph is the only public entry; it assigns the lateinit arrays, and the private helpers
 * read the maps it fills.
 */
class SimpleHprofReader(private val hprof: Hprof, private val filterBucket: FilterBucket) {
    /**
     * instance id -> index
     */
    private lateinit var objectIdToSeq: LongIntHashMap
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
    private val cachedStrings = setOf(
        "image",
        "zygote",
        "android.app.Activity"
        , "java.lang.ref.Reference",
        "leakcanary.KeyedWeakReference",
        "referent"
    )

    /**
     * Only roots of these kinds enter the returned root set; roots of other kinds still keep their
     * objects from being filtered in the first pass through gcRootIds.
     */
    private val gcRootTypes = hashSetOf(
        GcRoot.JniGlobal::class, GcRoot.JavaFrame::class,
        GcRoot.JniLocal::class, GcRoot.MonitorUsed::class,
        GcRoot.NativeStack::class, GcRoot.StickyClass::class,
        GcRoot.ThreadBlock::class, GcRoot.ThreadObject::class, GcRoot.JniMonitor::class
    )
    /**
     * String id to text, only for names in cachedStrings; it resolves class, heap and field names
     * in both passes.
     */
    private val stringCache = LongObjectHashMap<String>()
    /**
     * A set, so an object named by several root records appears only once in the result.
     */
    private val gcRootSeqSet = IntHashSet()
    /**
     * Class id to its dump; getClassHierarchy walks superclass links through this map, so it must
     * be complete before any hierarchy lookup.
     */
    private val classDumps = LongObjectHashMap<ClassDumpRecord>()
    /**
     * Holds names only for the java.lang.ref.Reference and leakcanary.KeyedWeakReference classes,
     * so a lookup of any other class id gives null.
     */
    private val classNames = LongObjectHashMap<String>()
    /**
     * Starts with java.lang.ref.Reference and is widened to all its subclasses by
     * collectExcludedClasses.
     */
    private val excludedClassIds = LongHashSet()
    /**
     * Seqs of objects held as referent by a KeyedWeakReference; such objects keep their edges even
     * when their class is excluded.
     */
    private val keyedReferentSeqs = IntHashSet()

    // a class is excluded as soon as any class of its hierarchy is excluded
    private fun collectExcludedClasses() {
        // Each class checks its own chain, itself first and then its superclasses, so loop order
        // does not matter: a subclass of Reference at any depth finds the Reference class in its
        // chain.
        for (cursor in classDumps) {
            val classHierarchy = getClassHierarchy(cursor.value.id)
            for (classDump in classHierarchy) {
                if (excludedClassIds.contains(classDump.id)) {
                    excludedClassIds.add(cursor.value.id)
                    break
                }
            }
        }
    }

    fun buildHeapGraph(): GraphArrays {
        // the first two seqs are placeholders, seq 0 stands for a missing object
        val objectIds = mutableListOf(0L, 1L)
        // All root records are kept for the conversion to seqs after the pass, and their ids go
        // into a set for quick checks while objects stream by.
        val gcRoots = ArrayList<GcRoot>()
        val gcRootIds = LongHashSet()
        val reader = hprof.reader
        // Rewinds to the start of the records, so the pass covers the whole dump wherever the
        // reader was left.
        hprof.moveReaderTo(reader.startPosition)
        // Heap of the records now being read; a heap name that was not cached resolves to an empty
        // string, and those records are kept.
        var currentHeapName = ""

        val recordReader = hprof.reader
        // Skip-content records give only ids and class ids, which is all this pass needs to number
        // objects.
        val recordTypes = setOf(
            StringRecord::class,
            LoadClassRecord::class,
            GcRootRecord::class,
            HeapDumpInfoRecord::class,
            ClassDumpRecord::class,
            InstanceSkipContentRecord::class,
            ObjectArraySkipContentRecord::class,
            PrimitiveArraySkipContentRecord::class
        )
        recordReader.readHprofRecords(recordTypes, object : OnHprofRecordListener {
            override fun onHprofRecord(position: Long, record: HprofRecord) {
                if (record is StringRecord) {
                    if (cachedStrings.contains(record.string)) {
                        // only the strings looked up later are cached by their id
                        stringCache.put(record.id, record.string)
                    }
                } else if (record is LoadClassRecord) {
                    //  class defines
                    val className = stringCache.get(record.classNameStringId)
                    if (className != null) {
                        if (className == "java.lang.ref.Reference") {
                            // need to exclude ALL instances that are reference type,
                            // not only Weak Reference, Phantom Reference also need to be filtered
                            excludedClassIds.add(record.id)
                            classNames.put(record.id, className)
                        }
                        if (className == "leakcanary.KeyedWeakReference") {
                            classNames.put(record.id, className)
                        }
                    }
                } else if (record is GcRootRecord) {
                    // The root check at an object's record can only see root records read before
                    // it.
                    gcRootIds.add(record.gcRoot.id)
                    gcRoots.add(record.gcRoot)

                } else if (record is HeapDumpInfoRecord) {
                    // heap dump info names the heap that the following records belong to
                    currentHeapName = stringCache.getOrDefault(record.heapNameStringId, "")
                } else if (record is ClassDumpRecord) {
                    classDumps.put(record.id, record)
                    objectIds.add(record.id)
                } else if (record is InstanceSkipContentRecord) {
                    // Objects on the image and zygote heaps get no seq, so no edge can point at
                    // them and they are absent from the graph, even when they are GC roots.
                    if (currentHeapName == "image" || currentHeapName == "zygote") {
                        return
                    }
                    // A GC root is always numbered; any other instance is numbered unless the
                    // FilterBucket asks to skip it for its class and id.
                    if (gcRootIds.contains(record.id) || !filterBucket.skipReference(
                            record.classId,
                            record.id
                        )
                    ) {
                        objectIds.add(record.id)
                    }
                } else if (record is ObjectArraySkipContentRecord) {
                    if (currentHeapName == "image" || currentHeapName == "zygote") {
                        return
                    }
                    if (gcRootIds.contains(record.id) || !filterBucket.skipReference(
                            record.arrayClassId,
                            record.id
                        )
                    ) {
                        objectIds.add(record.id)
                    }
                } else if (record is PrimitiveArraySkipContentRecord) {
                    // primitive arrays
                    if (currentHeapName == "image" || currentHeapName == "zygote") {
                        return
                    }
                    // Primitive arrays outside image and zygote are never filtered.
                    objectIds.add(record.id)
                }
            }
        })

        // An object's seq is its position here: 0 and 1 are placeholders, then objects follow in
        // record order, so the first class dump read gets seq 2.
        seqToObjectId = objectIds.toLongArray()
        // The count includes the two placeholder seqs.
        HeapInfoRecorder.put("instances_count", seqToObjectId.size.toString())
        // One shared empty array fills every slot and is only ever replaced, never written into.
        val noSuccessors = IntArray(0)
        successors = Array<IntArray>(seqToObjectId.size) {
            noSuccessors
        }

        shallowSizes = IntArray(seqToObjectId.size)

        // Id 0 maps to seq 0, so lookups that default to 0 treat null and unknown ids alike as
        // missing.
        objectIdToSeq = LongIntHashMap(seqToObjectId.size)
        var seq = 0
        for (objectId in seqToObjectId) {
            objectIdToSeq.put(objectId, seq)
            seq++
        }

        for (gcRoot in gcRoots) {
            // Root id 0 is ignored, and only kinds listed in gcRootTypes become roots.
            if (gcRoot.id != 0L && gcRootTypes.contains(gcRoot::class)) {
                gcRootSeqSet.add(objectIdToSeq.get(gcRoot.id))
            }
        }


        // Static reference fields become the class object's outgoing edges; targets without a seq
        // are dropped.
        for (cursor in classDumps) {
            val classDump = cursor.value
            val staticRefs = classDump.staticFields.asSequence()
                .filter { fieldRecord -> fieldRecord.value.isNonNullReference() }
                .map { fieldRecord -> (fieldRecord.value as ValueHolder.ReferenceHolder).value }
                .map { objectId -> objectIdToSeq.getOrDefault(objectId, 0) }
                .filter { targetSeq -> targetSeq != 0 }
                .toList().toIntArray()
            if (staticRefs.isNotEmpty()) {
                // Every class dump was numbered in the first pass, so a direct get finds its seq.
                successors[objectIdToSeq.get(classDump.id)] = staticRefs
            }
        }

        // Needs the complete classDumps, hence after the first pass and before the second, which
        // consults excludedClassIds.
        collectExcludedClasses()
        filterBucket.recordClassDumps(classDumps, objectIdToSeq)

        // Root ids were only needed to guard filtering in the first pass.
        gcRootIds.release()
        // 节省一点内存
        gcRoots.trimToSize()
        // Reset, so the second pass counts as outside image and zygote until a heap info record
        // says otherwise.
        currentHeapName = ""

        // The second pass reads full instance and object-array contents; by now every id to seq
        // lookup is final.
        hprof.moveReaderTo(reader.startPosition)
        hprof.reader.readHprofRecords(
            setOf(
                HeapDumpInfoRecord::class,
                InstanceDumpRecord::class,
                ObjectArrayDumpRecord::class,
                PrimitiveArraySkipContentRecord::class
            ), object : OnHprofRecordListener {
                override fun onHprofRecord(position: Long, record: HprofRecord) {
                    if (record is HeapDumpInfoRecord) {
                        currentHeapName = stringCache.getOrDefault(record.heapNameStringId, "")
                    } else {
                        // Every object record in image or zygote is skipped, matching the
                        // numbering of the first pass.
                        if (currentHeapName == "image" || currentHeapName == "zygote") {
                            return
                        }
                    }

                    if (record is InstanceDumpRecord) {
                        // KeyedWeakReference instances only contribute their referent and are left
                        // with no edges and zero size.
                        if (handleKeyedWeakReference(record)) {
                            return
                        }

                        // Instances of Reference subclasses are dropped unless the instance is
                        // itself a recorded keyed referent.
                        if (excludedClassIds.contains(record.classId) && !keyedReferentSeqs.contains(
                                objectIdToSeq.get(
                                    record.id
                                )
                            )
                        ) {
                            return
                        }

                        val instanceSeq = objectIdToSeq.getOrDefault(record.id, 0)
                        // Instances rejected by the FilterBucket in the first pass have no seq and
                        // are skipped here.
                        if (instanceSeq == 0) return

                        val classHierarchy = getClassHierarchy(record.classId)

                        // The first element is the instance's own class, whose instanceSize gives
                        // the shallow size; an unknown class leaves size 0 and no edges.
                        val classDump = classHierarchy.firstOrNull()
                        if (classDump != null) {
                            shallowSizes[instanceSeq] = classDump.instanceSize

                            // Fields of every class in the hierarchy are read, so references
                            // declared in superclasses become edges too.
                            val fieldRefs = readInstanceFields(record, classHierarchy)
                                .filter { field -> field.value.isNonNullReference() }
                                .map { (it.value as ValueHolder.ReferenceHolder).value }
                                .map { objectId -> objectIdToSeq.getOrDefault(objectId, 0) }
                                .filter { targetSeq -> targetSeq != 0 }
                                .toList().toIntArray()

                            if (fieldRefs.isNotEmpty()) {
                                successors[instanceSeq] = fieldRefs
                            }
                        }


                    } else if (record is ObjectArrayDumpRecord) {
                        val arraySeq = objectIdToSeq.getOrDefault(record.id, 0)
                        if (arraySeq == 0) return
                        var nonNullCount = 0
                        var resolvedCount = 0
                        // Null elements are dropped first, then ids with no seq, with each stage
                        // counted.
                        val elementSeqs = record.elementIds.filter { elementId ->
                            if (elementId != 0L) {
                                nonNullCount++
                                true
                            } else {
                                false
                            }
                        }.map { elementId -> objectIdToSeq.getOrDefault(elementId, 0) }.filter { value ->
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
                        // Integer division, and resolvedCount never exceeds nonNullCount: 10
                        // non-null with 4 resolved gives 2, 9 with 9 gives 1. The FilterBucket
                        // decides the final edges from these seqs and the ratio.
                        val arrayRefs = filterBucket.filterArray(arraySeq, elementSeqs, ratio)

                        if (arrayRefs.isNotEmpty()) {
                            successors[arraySeq] = arrayRefs
                        }

                        // Counts only the element slots: 100 elements with 4-byte identifiers give
                        // 400.
                        shallowSizes[arraySeq] = record.elementIds.size * hprof.reader.identifierByteSize
                    } else if (record is PrimitiveArraySkipContentRecord) {
                        // Every primitive array outside image and zygote was numbered in the first
                        // pass, so a direct get finds it; the size comes from fieldByteSize.
                        shallowSizes[objectIdToSeq.get(record.id)] = record.fieldByteSize()
                    }

                }

            })

        HeapInfoRecorder.recordJavaMemory("hprof_reader")
        // Freed once both passes are done; no helper that reads classDumps runs after this.
        objectIdToSeq.release()
        classDumps.release()

        val gcRootSeqs = gcRootSeqSet.toIntArray()
        val referentSeqs = keyedReferentSeqs.toIntArray()

        return GraphArrays(gcRootSeqs, successors, shallowSizes, referentSeqs, seqToObjectId)
    }

    /**
     * Returns true only when the instance's class id is the KeyedWeakReference class, telling the
     * caller to drop it; along the way it records the seq of a non-null referent field declared by
     * java.lang.ref.Reference. A subclass of KeyedWeakReference has another class id and gets
     * false.
     */
    private fun handleKeyedWeakReference(record: InstanceDumpRecord): Boolean {
        if (classNames.get(record.classId) == "leakcanary.KeyedWeakReference") {
            for (field in readInstanceFields(
                record,
                getClassHierarchy(record.classId)
            )) {
                if (classNames.get(field.classId) == "java.lang.ref.Reference") {
                    if (stringCache.get(field.nameStringId) == "referent" && field.value is ValueHolder.ReferenceHolder && !field.value.isNull) {
                        val referentSeq = objectIdToSeq.getOrDefault(field.value.value, 0)
                        if (referentSeq != 0) {
                            keyedReferentSeqs.add(referentSeq)
                        }
                    }
                }
            }
            return true
        } else {
            return false
        }
    }

    /**
     * Returns a lazy sequence, so values are read only as it is iterated. A single
     * FieldValueReader serves every field in hierarchy order from the instance's own class up, and
     * each value is tagged with its declaring class id and name id.
     */
    private fun readInstanceFields(
        record: InstanceDumpRecord,
        classHierarchy: Sequence<ClassDumpRecord>
    ): Sequence<ValueRecord> {
        val fieldReader = FieldValueReader(
            record, hprof.reader.identifierByteSize
        )
        return classHierarchy.map { classDumpRecord ->
            classDumpRecord.fields.asSequence().map { fieldRecord ->
                ValueRecord(classDumpRecord.id, fieldRecord.nameStringId, fieldReader.readValue(fieldRecord))
            }
        }.flatten()
    }

    /**
     * Yields the class and then its superclasses, stopping at superclass id 0 or at a superclass
     * with no dump; an unknown class gives an empty sequence.
     */
    private fun getClassHierarchy(classId: Long): Sequence<ClassDumpRecord> {
        val classDump = classDumps.get(classId)
        return classDump?.let {
            generateSequence(it) { record ->
                if (record.superclassId == 0L) null else classDumps.get(record.superclassId)
            }
        } ?: emptySequence()

    }
}
