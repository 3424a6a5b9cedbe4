/*
 * Finds, by breadth-first search from a start object, a shortest reference path to each object in
 * a target set. parents doubles as the visited marker, with 0 meaning unreached and startId
 * marking its direct references. The shared targets set shrinks as paths are found, and the search
 * stops once it is empty. Reading paths calls run() and then returns the collected map.
 */
package sg.bigo.apm.hprof.core

import com.carrotsearch.hppc.IntArrayDeque
import com.carrotsearch.hppc.IntHashSet
import com.carrotsearch.hppc.IntObjectHashMap

class NodePathFinder(graph: HeapGraph, nodes: IntHashSet) : GraphTraversal(graph) {

    private val targets = nodes
    private val foundPaths = IntObjectHashMap<IntArray>()
    private val parents = IntArray(graph.objectCount)
    private val queue = IntArrayDeque(graph.objectCount)

    val paths: IntObjectHashMap<IntArray>
        get() {
            run()
            return foundPaths
        }

    private fun pathTo(target: Int): MutableList<Int> {
        var cur = target
        val path = mutableListOf<Int>(target)
        // The walk stops at the first node whose parent is 0, so each path ends at the start
        // object.
        while (parents[cur] != 0) {
            cur = parents[cur]
            path.add(cur)
        }
        path.reverse()
        return path
    }

    /**
     * Refs from startId
     */
    override fun visit(startId: Int) {
        // 从startId 的所有引用入手
        graph.getSuccessors(startId).forEach {
            parents[it] = startId // 记录原始对象
            queue.addLast(it)
        }
        while (!targets.isEmpty() && !queue.isEmpty()) {
            val current = queue.removeFirst()
            // BFS, 第一找到的就是最短路径，无需接着寻找
            if (parents[current] != startId) {
                if (targets.remove(current)) {
                    foundPaths.put(current, pathTo(current).toIntArray())
                    if (targets.isEmpty()) {
                        return
                    }
                }
            }
            graph.getSuccessors(current).forEach { next ->
                when (parents[next]) {
                    0 -> {
                        parents[next] = current
                        queue.addLast(next)
                    }
                    // startId的直接引用经由current再次到达
                    startId -> {
                        // The stored path is the path to current plus next, for example [start, a,
                        // b] followed by next.
                        if (targets.remove(next)) {
                            (pathTo(current) + next).toIntArray().also {
                                foundPaths.put(next, it)
                            }
                            if (targets.isEmpty()) {
                                return
                            }
                        }
                    }
                }
            }
        }
    }

}
