package sg.bigo.arch.adapter

/**
 * An item that tells DefaultDiffCallback whether it is the same item and the same content as
 * another.
 */
interface DiffItem {
    fun compareItem(other: DiffItem): Boolean

    fun compareContent(other: DiffItem): Boolean
}
