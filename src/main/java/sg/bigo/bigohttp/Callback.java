/*
 * Receives a single value of type T through onResult().
 */
package sg.bigo.bigohttp;

public interface Callback<T> {
    void onResult(T t);
}
