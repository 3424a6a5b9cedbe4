/*
 * Renders each non-null frame as Class.method followed by (Native Method), (Unknown Source) or
 * (File:line), each ending in CRLF. Both functions lock the same file class, so only one call at a
 * time uses the shared builder and hasher.
 */
@file:JvmName("StackTraceFormatter")

package sg.bigo.apm.common

@Transient
private val stackBuilder = StringBuilder(1024)
private val hasher = StackHasher()

/**
 * Util to format a stack trace to string
 */
@Synchronized
fun format(elements: Array<StackTraceElement?>?): String {
    if (null == elements) {
        return ""
    }

    stackBuilder.setLength(0)
    elements.forEach {
        if (it == null) {
            return@forEach
        }
        stackBuilder.append(it.className)
        stackBuilder.append('.')
        stackBuilder.append(it.methodName)
        if (it.isNativeMethod) {
            stackBuilder.append("(Native Method)")
        } else {
            val fName = it.fileName

            if (fName == null) {
                stackBuilder.append("(Unknown Source)")
            } else {
                val lineNum = it.lineNumber

                stackBuilder.append('(')
                stackBuilder.append(fName)
                // A negative line number is left out, giving e.g. Foo.bar(Foo.kt).
                if (lineNum >= 0) {
                    stackBuilder.append(':')
                    stackBuilder.append(lineNum)
                }
                stackBuilder.append(')')
            }
        }
        stackBuilder.append("\r\n")
    }

    // The builder is reused, so the result must be copied out before the next call clears it.
    return stackBuilder.toString()
}

@Synchronized
fun hash(elements: Array<StackTraceElement?>?): String {
    return hasher.hashStack(elements)
}
