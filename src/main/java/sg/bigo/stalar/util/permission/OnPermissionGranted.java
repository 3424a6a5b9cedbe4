/*
 * Marks a no-argument method that PermissionRequest calls by reflection when every permission for
 * the matching requestCode is held.
 */
package sg.bigo.stalar.util.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnPermissionGranted {
    int requestCode();
}
