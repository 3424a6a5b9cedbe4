/*
 * Holds one static method whose body is empty, so calling it does nothing.
 */
package com.facebook.internal.instrument.a

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal object z {
    @JvmStatic
    fun z() {
        // empty
    }
}
