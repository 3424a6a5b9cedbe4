/*
 * Package-private callback pair, onActive and onInactive, for state changes.
 */
package sg.bigo.web.jsbridge.core;

interface JsLifecycleListener {

    void onActive();

    void onInactive();
}
