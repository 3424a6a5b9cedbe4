/*
 * Builds a thread-safe set whose members are the keys of a ConcurrentHashMap, handed out
 * read-only.
 */
package sg.bigo.mobile.android.nimbus.utils

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

fun <T> newConcurrentSet(): Set<T> = Collections.newSetFromMap(ConcurrentHashMap())
