/*
 * Bound mutable property reference that reads and writes MemoryInfoTracker's exceptionHandlerProxy
 * on its receiver, and reports the property's name, owning class and getter signature to
 * reflection.
 */
package sg.bigo.apm.plugins.memoryinfo

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer
import sg.bigo.apm.common.DelegatingExceptionHandler

internal class MemoryInfoTrackerStartReference(receiver: MemoryInfoTracker) : MutablePropertyReference0(receiver) {

    override fun get(): Any? {
        return (receiver as MemoryInfoTracker).exceptionHandlerProxy
    }

    /**
     * The cast throws for null or any value that is not a DelegatingExceptionHandler.
     */
    override fun set(value: Any?) {
        (receiver as MemoryInfoTracker).exceptionHandlerProxy = value as DelegatingExceptionHandler
    }

    override val name: String
        get() = "exceptionHandlerProxy"

    override fun getOwner(): KDeclarationContainer {
        return MemoryInfoTracker::class
    }

    override fun getSignature(): String {
        return "getExceptionHandlerProxy()Lsg/bigo/apm/common/UncaughtExceptionHandlerProxy;"
    }
}
