/*
 * Builds a runtime permission request with a fluent chain,
 * from(activity).permissions(...).requestCode(...).request(), and then decides between asking the
 * system and calling back right away. The callback is the target's own method annotated
 * @OnPermissionGranted with the same request code, found and invoked through reflection.
 * Permission checks and method lookup come from PermissionUtil.
 */
package sg.bigo.stalar.util.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

import androidx.fragment.app.Fragment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class PermissionRequest {
    /**
     * Set by permissions(). It must be non-null before request(), since the denied-permission
     * check loops over it.
     */
    private String[] permissions;
    private Object target;
    /**
     * Stays 0 unless requestCode() is called. The same value is passed to the system and used to
     * pick the annotated method.
     */
    private int requestCode;


    private PermissionRequest(Object target) {
        this.target = target;
    }


    public static PermissionRequest from(Activity activity) {
        return new PermissionRequest(activity);
    }

    /**
     * Permissions to request
     */
    public PermissionRequest permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * Request code of the permission request
     */
    public PermissionRequest requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /**
     * Requests the permissions that are not granted yet.
     * Below Android M, or when none is missing, the method annotated with
     * {@link OnPermissionGranted} for the request code is invoked instead.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void request() {
        requestPermissions(target, requestCode, permissions);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void requestPermissions(Object object, int requestCode, String[] permissions) {
        if (!PermissionUtil.isMarshmallow()) {
            invokeGranted(object, requestCode);
            return;
        }

        // On M and above, the system is asked only for the denied subset, and its answer arrives
        // through the target's own permission-result callback rather than here.
        List<String> deniedPermissionList = PermissionUtil.getDeniedPermissions(PermissionUtil.getActivity(object), permissions);
        if (deniedPermissionList.size() > 0) {
            if (object instanceof Activity) {
                ((Activity) object).requestPermissions(deniedPermissionList.toArray(new String[deniedPermissionList.size()]), requestCode);
            } else if (object instanceof Fragment) {
                ((Fragment) object).requestPermissions(deniedPermissionList.toArray(new String[deniedPermissionList.size()]), requestCode);
            } else {
                throw new IllegalArgumentException(object.getClass().getName() + " is not supported");
            }
        } else {
            invokeGranted(object, requestCode);
        }
    }

    private static void invokeGranted(Object object, int requestCode) {
        Method accessGrantedMethod = PermissionUtil.findAnnotatedMethod(object.getClass(), OnPermissionGranted.class, requestCode);
        invokeMethod(object, accessGrantedMethod);
    }

    private static void invokeDenied(Object object, int requestCode) {
        Method accessDeniedMethod = PermissionUtil.findAnnotatedMethod(object.getClass(), OnPermissionDenied.class, requestCode);
        invokeMethod(object, accessDeniedMethod);
    }

    /**
     * A null method is a no-op. Otherwise the method is called with no arguments and made
     * accessible so private methods work; any reflection failure is printed and swallowed, so the
     * caller continues.
     */
    private static void invokeMethod(Object object, Method method) {
        if (method != null) {
            try {
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                method.invoke(object);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
}
