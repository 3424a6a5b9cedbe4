/*
 * Checks whether a TypedArray has a value at an index, reporting false instead of throwing if the
 * lookup fails.
 */
package com.facebook.drawee.view.bigo;

import android.content.res.TypedArray;

public class TypedArrayUtil {
    public static boolean hasAttribute(TypedArray array, int attrResId) {
        try {
            return array.hasValue(attrResId);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
