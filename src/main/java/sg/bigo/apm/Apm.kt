/*
 * Holds the single monitoring instance built from a Builder and drives its startup.
 * initWithBuilder assigns instance first and then runs setupApplication (clock, crash handlers,
 * use timer), setupContext (plugin init, dispatcher context, listener onInit) and start (plugin
 * run, listener onStart), in that order. An uncaught exception is stored in exceptionState and
 * then passed to every plugin's onCrash.
 */
package sg.bigo.apm

import android.app.Application
import android.content.Context
import sg.bigo.apm.base.ApmPlugin
import sg.bigo.apm.common.AppUseTimer
import sg.bigo.apm.common.AppUtils
import sg.bigo.apm.common.UptimeClock
import sg.bigo.apm.dispatch.EventDispatcher
import sg.bigo.apm.dispatch.EventHandler

class Apm private constructor(
        private val plugins: Set<ApmPlugin>,
        val config: ApmConfig,
        val handlerRegistry: EventDispatcher
) {

    companion object {

        @Volatile
        private var instance: Apm? = null

        /**
         * Shared by the companion; LinkedHashSet notifies listeners in insertion order and ignores
         * duplicates.
         */
        private val listeners: MutableSet<ApmListener> = LinkedHashSet()

        @JvmStatic
        fun isInitialized() = instance != null

        @JvmStatic
        fun requireInstance(): Apm {
            // Throws IllegalStateException until initWithBuilder has assigned instance.
            return instance ?: throw IllegalStateException("must call APM.init first!")
        }

        fun initWithBuilder(app: Application, builder: Builder) {
            // A second init throws instead of replacing the running instance.
            if (instance != null) {
                throw IllegalStateException("APM has already init!")
            }
            // Assigned before setup, so isInitialized and requireInstance already succeed while
            // plugins initialize.
            instance = builder.build()
            instance!!.setupApplication(app)
            instance!!.setupContext(app)
            instance!!.start()
        }
        fun initWithConfig(app : Application, config : Builder.() -> Unit) {
            // Applies the configuration lambda to a fresh Builder, then initializes through
            // initWithBuilder.
            initWithBuilder(app, Builder().apply(config))
        }

    }

    val exceptionState = ExceptionState()
    /**
     * Registered through AppUtils.addCrashHandler in setupApplication; it records the throwable
     * before forwarding it to the plugins.
     */
    private val uncaughtHandler = Thread.UncaughtExceptionHandler { t, e: Throwable ->
        exceptionState.throwable = e
        for (plugin in plugins) {
            plugin.onCrash(t, e)
        }
    }

    fun start() {
        for (plugin in plugins) {
            plugin.run()
        }
        for (listener in listeners) {
            listener.onStart()
        }
    }


    @Suppress("UNCHECKED_CAST")
    fun <T : ApmPlugin> getPlugin(clz: Class<T>): T? {
        for (plugin in plugins) {
            if (clz.isInstance(plugin)) {
                return plugin as T
            }
        }
        return null
    }

    private fun setupApplication(application: Application) {
        UptimeClock.start()
        AppUtils.init(application)
        AppUtils.installCrashHandlers()
        AppUtils.addCrashHandler(uncaughtHandler)
        AppUseTimer.register()
    }

    private fun setupContext(context: Context) {
        for (plugin in plugins) {
            plugin.init(context)
        }
        handlerRegistry.notifyContext(context)
        for (listener in listeners) {
            listener.onInit()
        }
    }


    class Builder {
        /**
         * Insertion-ordered set, so plugins are initialized, run and told of crashes in the order
         * they were added; adding the same plugin twice keeps one.
         */
        private val plugins = LinkedHashSet<ApmPlugin>()
        private val configBuilder = ApmConfig.ConfigBuilder()
        private val handlerRegistry = EventDispatcher()

        fun addPlugin(plugin: ApmPlugin): Builder {
            plugins.add(plugin)
            return this
        }


        fun addHandler(handler: EventHandler): Builder {
            handlerRegistry.addHandler(handler)
            return this
        }

        fun setMode(mode: Mode): Builder {
            configBuilder.mode = mode
            return this
        }

        fun build(): Apm {
            return Apm(plugins, configBuilder.build(), handlerRegistry)
        }

    }
}
