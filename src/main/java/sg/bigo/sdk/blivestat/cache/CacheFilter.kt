/*
 * Defines one predicate that decides, from a type, name and count, whether an entry is accepted.
 */
package sg.bigo.sdk.blivestat.cache

interface CacheFilter {

    fun accept(
        type: Int,
        name: String,
        count: Int
    ): Boolean
}
