/*
 * Static helpers around Google Play services and Firebase Instance ID. They check device support,
 * turn the SDK's Firebase messaging service on or off, fetch a token and delete the instance id.
 * The support check and the token fetch turn exceptions into false or an empty string. deleteToken
 * runs on ThreadPool and only prints failures. The enable switch throws outside the UI process.
 */
package sg.bigo.sdk.push.fcm;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.annotation.WorkerThread;

import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.iid.FirebaseInstanceId;

import sg.bigo.sdk.push.PushSdk;
import sg.bigo.sdk.push.util.NameFilter;
import sg.bigo.sdk.push.util.ThreadPool;

public class FcmHelper {
    private static boolean checkPlayServices(Context context) {
        int resultCode = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        // Any result other than SUCCESS, including states the user could resolve by updating Play
        // services, counts as unsupported.
        if (resultCode != ConnectionResult.SUCCESS) {
            PushSdk.logError("bigo-push", "FCM is not supported on this device. resultCode=" + resultCode);
            return false;
        }
        return true;
    }

    /**
     * enable or disable the fcm push service
     */
    public static void setFcmEnabled(Context context, boolean isEnabled) {
        // Component state is changed only in the UI process; anywhere else this throws.
        if (!PushSdk.isUiProcess()) {
            throw new IllegalStateException("do not enable fcm in non-ui process!");
        }

        // NameFilter is initialised with the context ahead of the component change;
        // FcmPush.getValidToken later checks tokens against it.
        NameFilter.init(context);
        setComponentEnabled(context, MyFirebaseMessagingService.class, isEnabled);
    }

    /**
     * get fcm support status
     */
    public static boolean isFcmSupported(Context context){
        try {
            return checkPlayServices(context);
        }catch (Exception e){
            PushSdk.logError("bigo-push", "Device not support fcm, " + e);
            return false;
        }
    }

    /**
     * returns "" if getting the token fails.
     */
    @WorkerThread
    public static String getCacheToken(String senderId) {
        // Compares loopers to detect the main thread, because getToken blocks until the token is
        // available.
        if(Looper.getMainLooper() == Looper.myLooper()){
            throw new IllegalStateException("do not call this function from ui thread!!!");
        }

        try{
            return FirebaseInstanceId.getInstance().getToken(senderId, "FCM");
        }catch (Exception e) {
            PushSdk.logError("bigo-push", "getCacheToken failed. senderid=" + senderId + ", " + e);
            // Any exception from Firebase yields the empty string rather than null, as the
            // method's contract says.
            return "";
        }
    }

    public static void deleteToken() {
        // Runs asynchronously, so the caller returns before deletion happens and never learns
        // whether it failed; exceptions are only printed.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * enable or disable the Push
     * @param context application context
     * @param clazz ComponentName service
     * @param isEnabled enable or not
     */
    @SuppressLint("WrongConstant")
    private static void setComponentEnabled(Context context, Class clazz, boolean isEnabled) {
        ComponentName cn = new ComponentName(context, clazz);
        // DONT_KILL_APP keeps the app process alive while the service component's state changes;
        // the PackageManager keeps the setting across restarts.
        context.getPackageManager().setComponentEnabledSetting(cn, isEnabled ?
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
