/*
 * Analyzes an hprof heap dump in two passes over the same file. The first pass builds a filtered
 * index-based heap graph, a dominator tree and retained sizes, then picks the largest retainers
 * and the leaked activity instances and finds reference paths to them. Graph indices are then
 * turned into object ids, and the second pass indexes the file with Shark to resolve class names,
 * inspector labels and GC root types. buildHeapComponents drives this flow, and everything runs
 * inside hprof.use, so the file is closed on return or on an exception.
 */
package sg.bigo.apm.hprof

import androidx.annotation.VisibleForTesting
import app.log.Logger
import com.carrotsearch.hppc.IntHashSet
import java.io.File
import java.util.LinkedHashSet
import java.util.PriorityQueue
import kotlin.math.min
import sg.bigo.apm.hprof.core.DominatorTree
import sg.bigo.apm.hprof.core.FilterBucket
import sg.bigo.apm.hprof.core.HeapGraph
import sg.bigo.apm.hprof.core.NodePathFinder
import sg.bigo.apm.hprof.core.InstanceFilterBucket
import sg.bigo.apm.hprof.core.NoOpFilterBucket
import sg.bigo.apm.hprof.core.WebViewHelper
import sg.bigo.apm.hprof.core.SimpleHeapGraphImpl
import sg.bigo.apm.hprof.shark.BigoObjectInspectors
import sg.bigo.apm.hprof.stat.BigoHeapObject
import sg.bigo.apm.hprof.stat.FilteredHeapInstance
import sg.bigo.apm.hprof.stat.HeapComponents
import sg.bigo.apm.hprof.util.addAll
import sg.bigo.apm.hprof.util.formatReferencePath
import shark.AndroidObjectInspectors
import shark.HeapObject
import shark.Hprof
import shark.HprofHeapGraph
import shark.ObjectReporter

internal class HeapAnalyzerImpl : HeapAnalyzer {

    override fun analyze(hprofFile: File, filterMode: Int): HeapComponents {

        // Parse hprof file
        val hprof = Hprof.open(hprofFile)

        hprof.use {

            // A filterMode of 1 keeps chosen instances and 2 uses the WebView helper; any other
            // value applies no filtering.
            val bucket: FilterBucket = when (filterMode) {
                1 -> InstanceFilterBucket()
                2 -> WebViewHelper()
                else -> NoOpFilterBucket()
            }

            val graph = SimpleHeapGraphImpl(it, bucket)
            return buildHeapComponents(it, graph)
        }
    }

    private fun buildHeapComponents(hprof: Hprof, graph: HeapGraph): HeapComponents {

        // Build a dominator tree
        val dominatorTree = DominatorTree(graph)
        // The resulting array is indexed by graph object index, not by heap object id, so each
        // lookup into it must use indices from the same graph.
        val retainedSizes = computeRetainedSizes(graph, dominatorTree)
        val topInstanceList = findTopInstances(dominatorTree, retainedSizes)
        val leakInstanceIds = graph.leakActivityIds
        val ref = IntHashSet()
        // Top-instance and leak indices share one set so NodePathFinder resolves every path in one
        // pass; an index found in both lists is stored once.
        ref.addAll(topInstanceList.map { it.first })
        ref.addAll(leakInstanceIds)

        val refPaths = NodePathFinder(graph, ref).paths
        // Ordered by the second component of each class's pair; classEntries re-sorts by
        // retainedSize later, after dropping ids that Shark cannot resolve to a class.
        val topInstances =
            graph.getClassInstanceCounts().toList().sortedByDescending { it.second.second }

        val topHeapObjs = topInstanceList.map { (objIndex, size, path) ->
            Triple(graph.getObjectId(objIndex), size, path.map { graph.getObjectId(it) })
        }

        val leakHeapObjs = leakInstanceIds.map {
            graph.getObjectId(it) to retainedSizes[it]
        }

        val topClasses = topInstances.map {
            graph.getObjectId(it.first) to it.second
        }

        val idPathsMap = refPaths.map { cursor ->
            graph.getObjectId(cursor.key) to cursor.value.map { graph.getObjectId(it) }.toLongArray()
        }.toMap()

        // Rewinds the reader so Shark indexing starts from the beginning of the file, wherever the
        // first graph left the reader.
        hprof.moveReaderTo(hprof.reader.startPosition)
        val sharkGraph = HprofHeapGraph.indexHprof(hprof)
        HeapInfoRecorder.recordJavaMemory("shark_graph")

        // Drop top instances whose second path node is a PathClassLoader
        val retainedTopInstances = topHeapObjs.filter { (_, _, path) ->
            val index = path.getOrNull(1) ?: return@filter true
            // The path holds object ids at this point, so Shark can look it up directly; a path
            // with fewer than two nodes keeps its instance.
            val className = sharkGraph.findObjectByIdOrNull(index)?.asInstance?.instanceClassName
            className != "dalvik.system.PathClassLoader"
        }

        // Collects every object id on the reference paths of the kept top instances and the leaks;
        // the LinkedHashSet drops repeats and keeps first-seen order. Only objects with at least
        // one label stay, and the map is mutable so appendGcRootInfo can add to it.
        val instancesLabels = let {
            val pathObjIds = LinkedHashSet<Long>()
            retainedTopInstances.mapNotNull { (objId, _, _) -> idPathsMap[objId] }
                .forEach { path -> pathObjIds.addAll(path.asList()) }
            leakHeapObjs.mapNotNull { idPathsMap[it.first] }
                .forEach { path -> pathObjIds.addAll(path.asList()) }
            inspectHeapObjects(pathObjIds, sharkGraph)
                .map { (objId, obj) -> objId to obj.labels }
                .filter { !it.second.isNullOrEmpty() }
                .toMap()
                .toMutableMap()
        }

        // insert GC root type to the results
        appendGcRootInfo(
            instancesLabels, sharkGraph,
            retainedTopInstances.map { it.first }.asSequence(),
            leakHeapObjs.asSequence().map { it.first }
        )

        // The depth passed is the dominator path length, so a top entry whose dominator path is
        // [0, 4, 9] gets depth 3.
        val topInstanceEntries = retainedTopInstances.mapNotNull { (objId, size, path) ->
            buildBigoHeapObject(
                sharkGraph, objId, size, idPathsMap[objId], path.size
            )
        }

        // Leak entries keep the default depth of -1 because they have no dominator path of their
        // own here.
        val leakInstanceObjs = leakHeapObjs.mapNotNull { (objId, size) ->
            buildBigoHeapObject(
                sharkGraph, objId, size, idPathsMap[objId]
            )
        }.filter {
            // A leak whose reference path formats as blank is logged and dropped instead of being
            // reported without a route to a GC root.
            if (it.pathToGcRoot.isBlank()) {
                Logger.error(
                    "HeapAnalyzerImpl",
                    "ignore instance for no reference path to gc root: ${it.className}"
                )
                return@filter false
            } else {
                return@filter true
            }
        }.sortedWith { o1, o2 -> compareValues(o1.className, o2.className) }

        // Ids that are missing from the Shark graph, or that are not class objects there, are
        // skipped.
        val classEntries = topClasses.mapNotNull { (objId, countAndSize) ->
            sharkGraph.findObjectByIdOrNull(objId)?.asClass?.let {
                FilteredHeapInstance(it.name, countAndSize.first, countAndSize.second)
            }
        }.sortedWith { o1, o2 -> compareValues(o2.retainedSize, o1.retainedSize) }

        return HeapComponents(
            topInstances = topInstanceEntries,
            leakInstances = leakInstanceObjs,
            filteredInstances = classEntries, instancesLabels = instancesLabels
        )
    }

    /**
     * Returns null when the id is absent from the Shark graph; the boolean is false only for class
     * objects and true for instances and both array kinds.
     */
    private fun buildBigoHeapObject(
        sharkGraph: shark.HeapGraph, objId: Long, retainedSize: Int,
        refPath: LongArray?, idomDepth: Int = -1
    ): BigoHeapObject? {
        val heapObj = sharkGraph.findObjectByIdOrNull(objId) ?: return null

        // This holds the name of the first path node that exists in sharkGraph, or "" when
        // there is no path or no such node.
        val firstResponsiblePath = refPath?.firstOrNull {
            sharkGraph.objectExists(it)
        }?.let { pathId ->
            val responsibleTarget = sharkGraph.findObjectById(pathId)
            // The when covers all four HeapObject subtypes, so it needs no else branch.
            when (responsibleTarget) {
                is HeapObject.HeapInstance -> responsibleTarget.instanceClassName
                is HeapObject.HeapObjectArray -> responsibleTarget.arrayClassName
                is HeapObject.HeapClass -> responsibleTarget.name
                is HeapObject.HeapPrimitiveArray -> responsibleTarget.arrayClassName
            }
        } ?: ""

        val referencePath = sharkGraph.formatReferencePath(refPath)

        return when (heapObj) {
            is HeapObject.HeapObjectArray -> BigoHeapObject(
                heapObj.arrayClassName, true, retainedSize,
                referencePath, firstResponsiblePath, idomDepth
            )

            is HeapObject.HeapClass -> BigoHeapObject(
                heapObj.name, false, retainedSize,
                referencePath, firstResponsiblePath, idomDepth
            )

            is HeapObject.HeapInstance -> BigoHeapObject(
                heapObj.instanceClassName, true, retainedSize,
                referencePath, firstResponsiblePath, idomDepth
            )

            is HeapObject.HeapPrimitiveArray -> BigoHeapObject(
                heapObj.arrayClassName, true, retainedSize,
                referencePath, firstResponsiblePath, idomDepth
            )
        }
    }

    /**
     * Compute the retained size of each object by walking its chain of immediate dominators.
     */
    @VisibleForTesting
    fun computeRetainedSizes(graph: HeapGraph, dominatorTree: DominatorTree): IntArray {

        val idom = dominatorTree.idom
        val retainedSizes = IntArray(graph.objectCount)
        // Adds each object's shallow size to itself and to every dominator above it, stopping at
        // the first node that is its own idom. With shallow 16 and chain 5→3→0, where idom[0] = 0,
        // entries 5 and 3 each gain 16 and entry 0 gains nothing. Indices 0 and 1, and objects
        // whose idom is 0, are skipped.
        idom.forEachIndexed { heapObjIndex, idomIndex ->
            if (heapObjIndex <= 1 || idomIndex == 0) return@forEachIndexed
            val shallowSize = graph.getShallowSize(heapObjIndex)
            var i = heapObjIndex
            while (idom[i] != i) {
                retainedSizes[i] += shallowSize
                i = idom[i]
            }
        }
        // Extra sizes are gathered apart from the array so that each read at retainedSizes[index]
        // below still sees the first-pass value, whatever the map order.
        val additions = mutableMapOf<Int, Int>()
        fun putOrAdd(index: Int, value: Int) {
            additions[index] = (additions[index] ?: 0) + value
        }
        val objectArrayCounts = graph.getObjectArrayCounts()
        objectArrayCounts.forEach { (index, count) ->
            var currentCount = count
            // extraSize is what the object dominates beyond its own shallow size.
            val extraSize = retainedSizes[index] - graph.getShallowSize(index)
            // Scales by element count: with count 3, retained 100 and shallow 20, extraSize is 80,
            // so index gains 160. A parent with count 2 then gains 320, and a parent with no entry
            // counts as 1 and gains 320 too.
            if (currentCount > 1 && extraSize > 0) {
                --currentCount
                var additionalSize = extraSize * currentCount
                putOrAdd(index, additionalSize)
                var i = idom[index]
                while (idom[i] != i) {
                    val elementCount = objectArrayCounts[i] ?: 1
                    additionalSize *= elementCount
                    putOrAdd(i, additionalSize)
                    i = idom[i]
                }
            }
        }
        additions.forEach { (index, value) ->
            retainedSizes[index] += value
        }
        // Index 1 is forced to zero after every addition, including any it got from the array
        // pass.
        retainedSizes[1] = 0
        return retainedSizes
    }

    @VisibleForTesting
    fun findTopInstances(
        dominatorTree: DominatorTree, retainedSizes: IntArray, topK: Int = 20
    ): List<Triple<Int, Int, List<Int>>> {
        // A min-heap on size, so peek always gives the smallest retained size kept so far.
        val queue = PriorityQueue<Pair<Int, Int>>(topK) { o1, o2 -> o1.second - o2.second }
        // The first topK indices are seeded regardless of size, so small or zero entries can sit
        // in the heap until they are evicted.
        for (i in 0 until min(topK, retainedSizes.size)) {
            queue.add(i to retainedSizes[i])
        }
        for (i in topK until retainedSizes.size) {
            val size = retainedSizes[i]
            // Any object of at least 1 shl 20 (1,048,576) is added without evicting anything, so
            // the heap can grow past topK.
            if (size >= 1 shl 20) {
                queue.add(i to size)
                continue
            }
            // Below that threshold, an object only replaces the current minimum when it is
            // strictly larger; ties keep the earlier index.
            if (size > queue.peek()!!.second) {
                queue.poll()
                queue.add(i to size)
            }
        }

        val result = sortTopInstances(queue.toList(), dominatorTree, retainedSizes)
        // The list is truncated only after sorting, so the cut follows dominator-path order rather
        // than raw size order.
        return if (result.size <= HprofConfig.maxEntries) {
            result
        } else {
            result.subList(0, HprofConfig.maxEntries)
        }
    }

    /**
     * Inspect heap objects using the Android and Bigo object inspectors
     */
    private fun inspectHeapObjects(
        objIds: Set<Long>, sharkGraph: shark.HeapGraph
    ): Map<Long, ObjectReporter> {
        // Ids that Shark cannot find get no reporter and are left out of the returned map.
        val reporters = objIds.mapNotNull { sharkGraph.findObjectByIdOrNull(it) }.map { ObjectReporter(it) }
        val inspectors = AndroidObjectInspectors.appDefaults + BigoObjectInspectors.inspectors
        inspectors.forEach { inspector ->
            reporters.forEach { reporter ->
                try {
                    // Every inspector runs on every reporter, so the labels from all inspectors
                    // collect on the same reporter.
                    inspector.inspect(reporter)
                } catch (e: Throwable) {
                    // a failing inspector must not break the analysis
                }
            }
        }
        return reporters.associateBy { it.heapObject.objectId }
    }

    private fun appendGcRootInfo(
        inspectInfoMap: MutableMap<Long, LinkedHashSet<String>>,
        sharkGraph: shark.HeapGraph, vararg sequences: Sequence<Long>
    ) {
        // Merges all given id sequences into one set; an id that appears in more than one sequence
        // is checked once.
        val refsToChecked = sequences.fold(mutableSetOf<Long>(), { refs, seq ->
            @Suppress("ReplaceAddCallWithPlusAssign")
            refs.addAll(seq)
            refs
        })
        if (refsToChecked.isEmpty()) {
            return
        }
        // Each GC root whose id is in the set adds a label naming its root record class; getOrPut
        // creates a label set for objects that had no inspector labels.
        sharkGraph.gcRoots.asSequence().filter {
            refsToChecked.contains(it.id)
        }.forEach {
            inspectInfoMap.getOrPut(it.id, { LinkedHashSet() }).add(
                "GcRoot type: ${it.javaClass.name}"
            )
        }
    }

    /**
     * Gather the dominator paths and sort the instances
     */
    private fun sortTopInstances(
        topInstances: List<Pair<Int, Int>>, dominatorTree: DominatorTree, sizes: IntArray
    ): List<Triple<Int, Int, List<Int>>> {
        // Each dominator path is fetched once here rather than on every comparison.
        val paths = topInstances.associate { it.first to dominatorTree.getDominatorPath(it.first) }
        val comparator = Comparator<Pair<Int, Int>> { o1, o2 ->
            val obj1 = o1.first
            val obj2 = o2.first
            val path1 = paths[obj1] ?: emptyList()
            val path2 = paths[obj2] ?: emptyList()
            // Instances with an empty path sort before all others.
            if (path1.isEmpty()) return@Comparator -1
            if (path2.isEmpty()) return@Comparator 1

            // find where they diverge
            var divergeIndex = 0
            // The scan stops at the first differing position, or at the last index of the shorter
            // path. For [0,4,9] against [0,4,7,8], len is 2 and the paths diverge at 2, so
            // sizes[9] and sizes[7] decide and the larger goes first.
            val len = min(path1.lastIndex, path2.lastIndex)
            for (i in 0..len) {
                if (path1[i] != path2[i] || i == len) {
                    divergeIndex = i
                    break
                }
            }

            val node1 = path1[divergeIndex]
            val node2 = path2[divergeIndex]
            // compare by size, larger first, then by node index
            if (node1 == node2) {
                // Equal nodes at the stop point put the shorter path first. For [0,4] against
                // [0,4,7] this gives 2 - 3, so an ancestor precedes its dominated objects.
                path1.size - path2.size
            } else if (sizes[node1] == sizes[node2]) {
                // Equal sizes fall back to the smaller node index, which keeps the order
                // deterministic.
                node1 - node2
            } else {
                sizes[node2] - sizes[node1]
            }
        }

        return topInstances
            .sortedWith(comparator)
            .map { Triple(it.first, it.second, paths[it.first] ?: emptyList()) }
    }
}
