/*
 * Static helpers behind PermissionRequest: an API-level check, permission checks through Activity
 * or PackageManager, and reflective lookup of methods annotated with OnPermissionGranted or
 * OnPermissionDenied for a request code. getActivity turns a request target into the Activity used
 * for checks.
 */
package sg.bigo.stalar.util.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.fragment.app.Fragment;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class PermissionUtil {

    public static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static List<String> getDeniedPermissions(Activity activity, String... permissions) {
        List<String> deniedPermissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissionList.add(permission);
            }
        }
        return deniedPermissionList;
    }

    public static boolean hasPermission(String permission) {
        return PermissionUtil.checkPermission(sg.bigo.common.AppContext.getContext(), permission);
    }

    /**
     * Checks the grant for this app's own package through PackageManager. If the check throws, the
     * trace is printed and false is returned.
     */
    public static boolean checkPermission(Context context, String permission) {
        boolean result = false;

        PackageManager pm = context.getPackageManager();
        try {
            if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Any annotation class other than the two handled here gives false. The method must carry the
     * annotation, which findAnnotatedMethod checks before calling.
     */
    public static boolean matchesRequestCode(Method method, Class annotation, int requestCode) {
        boolean result = false;
        if (annotation.equals(OnPermissionGranted.class)) {
            OnPermissionGranted onPermissionGranted = method.getAnnotation(OnPermissionGranted.class);
            result = requestCode == onPermissionGranted.requestCode();
        } else if (annotation.equals(OnPermissionDenied.class)) {
            OnPermissionDenied onPermissionDenied = method.getAnnotation(OnPermissionDenied.class);
            result = requestCode == onPermissionDenied.requestCode();
        }
        return result;
    }

    /**
     * Looks only at methods declared on clazz itself, not inherited ones. It returns the first
     * method whose annotation requestCode matches, or null; getDeclaredMethods has no set order,
     * so two methods with the same code have no fixed winner.
     */
    public static <A extends Annotation> Method findAnnotatedMethod(Class clazz, Class<A> annotation, int requestCode) {
        for (Method method : clazz.getDeclaredMethods()) {
            if (method.isAnnotationPresent(annotation)) {
                if (matchesRequestCode(method, annotation, requestCode)) {
                    return method;
                }
            }
        }
        return null;
    }

    /**
     * A Fragment yields its host Activity, which is null while the Fragment is not attached; any
     * type other than Fragment or Activity yields null.
     */
    public static Activity getActivity(Object object) {
        if (object instanceof Fragment) {
            return ((Fragment) object).getActivity();
        } else if (object instanceof Activity) {
            return (Activity) object;
        } else {
            return null;
        }
    }

}
