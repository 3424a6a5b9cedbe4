package sg.bigo.arch.mvvm

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The first-frame event that removes the splash: posted by name from any thread, seen by live observers of that name. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveEventBusTest {
    @Test
    fun postedEventReachesObserversOfItsNameWhileStarted() {
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry.createUnsafe(this)
            override fun getLifecycle(): Lifecycle = registry
        }
        owner.registry.currentState = Lifecycle.State.RESUMED
        val seen = ArrayList<String>()
        LiveEventBus.obtain("event_flutter_first_frame_done").observe(owner, Observer { seen.add("done") })
        LiveEventBus.obtain("other").observe(owner, Observer { seen.add("other") })

        val poster = Thread { LiveEventBus.eventBus.get("event_flutter_first_frame_done").post(SharedInstance) }
        poster.start(); poster.join()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("done"), seen)

        owner.registry.currentState = Lifecycle.State.DESTROYED
        LiveEventBus.eventBus.get("event_flutter_first_frame_done").post(SharedInstance)
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("done"), seen)
    }
}
