package sg.bigo.mobile.android.nimbus.engine

import java.util.concurrent.ConcurrentHashMap

/**
 * The engine factory of each type; a page asks for the type its url needs.
 */
internal object EngineRegistry {
    private val factories = ConcurrentHashMap<EngineType, EngineView.Factory>()

    fun register(type: EngineType, factory: EngineView.Factory) {
        factories[type] = factory
    }

    fun getEngine(type: EngineType): EngineView.Factory {
        return factories[type] ?: throw IllegalStateException("no engine registered for $type")
    }
}
