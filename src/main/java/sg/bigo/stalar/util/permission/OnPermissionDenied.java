/*
 * Marks a method, read by reflection at runtime, that PermissionUtil.findAnnotatedMethod can
 * select by matching requestCode.
 */
package sg.bigo.stalar.util.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnPermissionDenied {
    int requestCode();
}
