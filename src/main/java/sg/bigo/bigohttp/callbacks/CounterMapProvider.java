/*
 * getPortMap must return a non-null map of string keys to integers.
 */
package sg.bigo.bigohttp.callbacks;

import androidx.annotation.NonNull;

import java.util.HashMap;

public interface CounterMapProvider {

    @NonNull
    HashMap<String, Integer> getPortMap();
}
