/*
 * Holds a fixed registry of named integer flags, here only the ToggleFlag "ac01", which callers
 * can toggle by name or copy into a string map. A ToggleFlag reads 1 before any toggle and after
 * the first one, then 0 from the second toggle on.
 */
package sg.bigo.stalar

import sg.bigo.stalar.util.SLog

private class ToggleFlag(name: String) : FlagRegistry.Flag(name) {
    private var state: Int? = null

    // The first toggle sets the state to 1, every later one to 0.
    @Synchronized
    override fun toggle(): FlagRegistry.Flag {
        val prev = state
        state = if (state == null) 1 else 0
        SLog.warn("log-app-env", "flag [${this.name}]: $prev -> $state")
        return this
    }

    override val value: Int
        get() {
            // A null state means the flag was never toggled, and it still reads 1.
            return state ?: 1
        }
}

object FlagRegistry {
    private val flags = mapOf<String, Flag>(
        Pair("ac01", ToggleFlag("ac01"))
    )

    abstract class Flag(val name: String) {
        abstract fun toggle(): Flag

        abstract val value: Int
    }

    /**
     * An unknown name returns null and changes nothing.
     */
    fun toggleByName(name: String): Flag? {
        return flags[name]?.also {
            it.toggle()
        }
    }

    /**
     * Writes every flag under its own name, replacing any value already stored for that key.
     */
    fun exportTo(reserveMap: MutableMap<String, String>) {
        for (flag in flags.values) {
            reserveMap[flag.name] = flag.value.toString()
        }
    }
}
