/*
 * Base for native event sources that JavaScript subscribes to. Each subscription stores a
 * responder, and dispatchToCallbacks resolves every stored responder with the same payload. An
 * observable is active only while it is visible and has at least one subscriber, and entering or
 * leaving that state calls onActive or onInactive once. State changes go through
 * MainThreadUtils.runOnMainThread.
 */
package sg.bigo.web.jsbridge.core;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.bigo.common.MainThreadUtils;

public abstract class NativeObservable implements JsLifecycleListener {
    private final Map<String, JsResponder> callbacksById = new HashMap<>();
    /**
     * Second index of the same responders, keyed by the request params object and open to
     * subclasses; removeCallback keeps it in step with callbacksById.
     */
    protected Map<JSONObject,JsResponder> callbacksByRequest = new HashMap<>();
    /**
     * Starts false, so nothing activates until markVisible is called, even when subscribers exist.
     */
    private boolean visible;
    private boolean active;

    public abstract String getName();

    /**
     * Being hidden or losing the last subscriber is enough to deactivate, and the active check
     * makes onInactive fire once per transition.
     */
    private void deactivateIfUnused() {
        if (active) {
            if (!visible || callbacksById.isEmpty()) {
                active = false;
                onInactive();
            }
        }
    }

    private void activateIfUsed() {
        if (!active) {
            if (visible && !callbacksById.isEmpty()) {
                active = true;
                onActive();
            }
        }
    }

    final void markHidden() {
        MainThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                visible = false;
                deactivateIfUnused();
            }
        });
    }

    final void markVisible() {
        MainThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                visible = true;
                activateIfUsed();
            }
        });
    }

    void addCallback(@NonNull final JSONObject request, @NonNull final String callbackId, @NonNull final JsResponder responder) {
        MainThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callbacksByRequest.put(request,responder);
                callbacksById.put(callbackId, responder);
                activateIfUsed();
            }
        });
    }

    void removeCallback(final String callbackId) {
        MainThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                JsResponder removeResponder = callbacksById.remove(callbackId);

                // Keys are gathered first and removed afterwards, because removing during the
                // entrySet loop would throw ConcurrentModificationException.
                ArrayList<JSONObject> changeList = new ArrayList<>();
                for (Map.Entry<JSONObject, JsResponder> entry:callbacksByRequest.entrySet()) {
                    JsResponder responder =  entry.getValue();
                    // Compares by identity, since the same responder is stored in both maps. An
                    // unknown callbackId gives null, which matches no stored responder.
                    if (responder == removeResponder){
                        changeList.add(entry.getKey());
                    }
                }

                for (JSONObject method : changeList) {
                    callbacksByRequest.remove(method);
                }


                deactivateIfUnused();
            }
        });
    }

    public final void dispatchToCallbacks(final JSONObject map) {
        MainThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Each subscriber receives the payload as a success result, and its subscription
                // stays, so one callback id can get many replies.
                for (JsResponder responder : callbacksById.values()) {
                    responder.resolve(map);
                }
            }
        });
    }

}
