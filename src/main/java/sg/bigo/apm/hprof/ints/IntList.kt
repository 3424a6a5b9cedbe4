/*
 * Growable list of primitive ints backed by an IntArray, so values are stored without boxing. add
 * appends, forEach walks only the filled prefix, and trimToSize shrinks storage to the count.
 */
package sg.bigo.apm.hprof.ints

class IntList(private var capacity: Int = 8) {

    private var size: Int = 0
    private var elements: IntArray = IntArray(capacity)

    private fun ensureCapacity(minCapacity: Int) {
        val currentCapacity = capacity
        if (minCapacity > currentCapacity) {
            // Grows to the larger of the request and one and a half times the old size. For
            // example, capacity 8 becomes 12, and capacity 1 becomes 2.
            val newCapacity = maxOf(minCapacity, (currentCapacity * 1.5).toInt())
            val newArray = IntArray(newCapacity)
            elements.copyInto(newArray, 0, 0, size)
            elements = newArray
            capacity = newCapacity
        }
    }

    fun add(value: Int) {
        ensureCapacity(size + 1)
        elements[size++] = value
    }

    fun trimToSize() {
        if (size < capacity) {
            elements = elements.copyOf(size)
            capacity = size
        }
    }

    fun forEach(block: (Int) -> Unit) {
        for (i in 0 until size) {
            block(elements[i])
        }
    }
}
