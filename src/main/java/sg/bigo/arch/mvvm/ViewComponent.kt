/*
 * Base class for lifecycle-aware UI parts hosted by a FragmentActivity or a Fragment. It acts as a
 * LifecycleOwner by delegating to its host, and as a LifecycleEventObserver it routes each event
 * to an overridable callback. onDestroy unsubscribes and drops every host reference, after which
 * lifecycle resolves to an owner that is always DESTROYED.
 */
package sg.bigo.arch.mvvm

import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Lifecycle.Event
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

abstract class ViewComponent(owner: LifecycleOwner) : LifecycleOwner, LifecycleEventObserver {

    /**
     * Nullable so that onDestroy can release the host; lifecycleOwner then falls back to the empty
     * owner.
     */
    private var owner: LifecycleOwner? = owner

    private var attachedActivity: FragmentActivity? = null

    var fragment: Fragment? = null
        private set

    init {
        // Any other kind of LifecycleOwner throws here, during construction.
        when (owner) {
            is FragmentActivity -> {
                attachedActivity = owner
                fragment = null
            }
            is Fragment -> {
                fragment = owner
                // This is null for a fragment that is not yet attached; activity reads
                // fragment.activity again later.
                attachedActivity = owner.activity
            }
            else -> throw IllegalArgumentException("ViewComponent must attach to `ComponentActivity` or `Fragment`")
        }
    }

    //构造一个没有实体的 LifecycleOwner
    private val emptyOwner: Lazy<LifecycleOwner> = lazy {
        // A LifecycleEventObserver added after destruction gets ON_DESTROY at once, so it tears
        // down immediately.
        object : LifecycleOwner {
            override fun getLifecycle() = object : Lifecycle() {
                override fun addObserver(observer: LifecycleObserver) {
                    if (observer is LifecycleEventObserver) {
                        observer.onStateChanged(lifecycleOwner, Event.ON_DESTROY)
                    }
                }

                override fun removeObserver(observer: LifecycleObserver) {
                }

                override fun getCurrentState() = State.DESTROYED
            }
        }
    }

    private val emptyLifecycleOwner: LifecycleOwner
        get() = emptyOwner.value

    val lifecycleOwner: LifecycleOwner
        get() = owner ?: emptyLifecycleOwner

    override fun getLifecycle(): Lifecycle = lifecycleOwner.lifecycle

    /**
     * Re-reads fragment.activity when nothing was captured, so a fragment attached after
     * construction still resolves; null once destroyed.
     */
    val activity
        get() = attachedActivity ?: fragment?.activity

    override fun onStateChanged(source: LifecycleOwner, event: Event) {
        // ON_ANY is ignored; every other event reaches its callback along with the event source.
        when (event) {
            Event.ON_CREATE -> onCreate(source)
            Event.ON_START -> onStart(source)
            Event.ON_RESUME -> onResume(source)
            Event.ON_PAUSE -> onPause(source)
            Event.ON_STOP -> onStop(source)
            Event.ON_DESTROY -> onDestroy(source)
            Event.ON_ANY -> Unit
        }
    }

    @CallSuper
    protected open fun onCreate(lifecycleOwner: LifecycleOwner) = Unit

    @CallSuper
    protected open fun onStart(lifecycleOwner: LifecycleOwner) = Unit

    @CallSuper
    protected open fun onResume(lifecycleOwner: LifecycleOwner) = Unit

    @CallSuper
    protected open fun onPause(lifecycleOwner: LifecycleOwner) = Unit

    @CallSuper
    protected open fun onStop(lifecycleOwner: LifecycleOwner) = Unit

    /**
     * The observer must be removed before owner is cleared, or lifecycle would already be the
     * empty owner's. Overrides must call super to release the host.
     */
    @CallSuper
    protected open fun onDestroy(lifecycleOwner: LifecycleOwner) {
        lifecycle.removeObserver(this)
        fragment = null
        attachedActivity = null
        owner = null
    }
}
