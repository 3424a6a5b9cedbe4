/*
 * Base for components that set themselves up lazily, once: initialize runs onInitialize under the
 * instance lock and then marks the instance done.
 */
package app.lifecycle;

import android.content.Context;

import sg.bigo.common.Checks;

public abstract class AbstractComponent<T extends Component> implements Initializable {

    /**
     * 是否实例化
     */
    private volatile boolean initialized = false;

    /**
     * Arguments are only checked, not stored.
     */
    public AbstractComponent(Context context, T owner) {
        Checks.checkNotNull(context);
        Checks.checkNotNull(owner);
    }

    public AbstractComponent(Context context) {
        Checks.checkNotNull(context);
    }


    @Override
    public final boolean isInitialized() {
        return initialized;
    }

    @Override
    public final void initialize() {
        // If onInitialize throws, the flag stays false and the next initialize call runs it again.
        if (!initialized) {
            synchronized (this) {
                if (!initialized) {
                    onInitialize();
                    initialized = true;
                }
            }
        }
    }

    protected abstract void onInitialize();
}
