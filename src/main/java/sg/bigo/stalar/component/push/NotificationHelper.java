/*
 * Reports whether the app may post notifications and manages notification channels by id.
 * getNotificationStatus caches the result of checkNotificationEnabled for 19 seconds in two static
 * fields. That check uses NotificationManagerCompat on API 24 and up, and below it reads the
 * post-notification app-op by reflection. Status values are 1 for allowed, -1 for blocked, and 0
 * when the reflective lookup fails. The channel methods go through the system NotificationManager
 * on API 26 and up, and ensureChannel creates a missing channel at maximum importance.
 */
package sg.bigo.stalar.component.push;

import android.app.AppOpsManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationManagerCompat;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import sg.bigo.common.AppContext;
import sg.bigo.stalar.util.SLog;

/**
 * @description : 判断通知栏权限
 */

public class NotificationHelper {
  //检查频率 19s
  private static final long checkIntervalMillis = TimeUnit.SECONDS.toMillis(19);
  /**
   * Starting at 0 makes the first getNotificationStatus call run a real check, since the current
   * time minus 0 exceeds the interval.
   */
  private static long lastCheckTime = 0;
  //权限缓存
  private static int cachedPermission = 0;

  //检查渠道通知是否打开
  public static boolean isChannelEnabled(String channelId) {
    if (TextUtils.isEmpty(channelId)) {
      return false;
    }
    if (VERSION.SDK_INT >= VERSION_CODES.O) {
      NotificationChannel channel = getNotificationChannel(channelId);
      // A channel the lookup cannot find counts as disabled. Below API 26 channels do not exist,
      // so any non-empty id is treated as enabled.
      return channel != null && channel.getImportance() > NotificationManager.IMPORTANCE_NONE;
    } else {
      return true;
    }
  }
  //检查通知栏是否打开
  static int queryOpStatus(Context context) {
    int status = 0;  //false
    AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
    ApplicationInfo appInfo = context.getApplicationInfo();
    String pkg = context.getApplicationContext().getPackageName();
    int uid = appInfo.uid;

    Class appOpsClass;
    try {
      appOpsClass = Class.forName(AppOpsManager.class.getName());
      Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
      Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

      // OP_POST_NOTIFICATION is static, so Field.get ignores the object passed to it. The value
      // read is the op code that checkOpNoThrow takes along with the app's uid and package.
      int value = (Integer) opPostNotificationValue.get(Integer.class);
      status = (Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg);
      status = (status == AppOpsManager.MODE_ALLOWED) ? 1 : 0;

    } catch (ClassNotFoundException ignored) {
      return 0;
    } catch (NoSuchMethodException ignored) {
      return 0;
    } catch (NoSuchFieldException ignored) {
      return 0;
    } catch (InvocationTargetException e) {
      return 0;
    } catch (IllegalAccessException ignored) {
      return 0;
    } catch (RuntimeException ignored) {
      return 0;
    }
    // Maps the 1/0 result to 1 for allowed and -1 for any other mode, so 0 is returned only when
    // one of the reflective steps above threw.
    return (status == 0) ? -1 : 1;
  }
  //获取通知权限
  public static int getNotificationStatus(Context context) {
    long now = System.currentTimeMillis();
    // Re-checks only once 19 seconds have passed since the last real check. For example, calls at
    // 0s and 10s share one result, and a call at 19s refreshes it.
    if (now - lastCheckTime >= checkIntervalMillis) {
      cachedPermission = checkNotificationEnabled(context);
      lastCheckTime = now;
    }
    return cachedPermission;
  }

  public static int checkNotificationEnabled(Context context) {
    if (VERSION.SDK_INT >= VERSION_CODES.N) {
      boolean enabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
      return enabled ? 1 : -1;
    } else { // below N, read the post-notification app-op via reflection
      return queryOpStatus(context);
    }
  }

  @RequiresApi(api = VERSION_CODES.O)
  private static void createNotificationChannel(String channelId) {
    // The id doubles as the channel's user-visible name and its description.
    NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_MAX);
    channel.setDescription(channelId);
    try {
      NotificationManager notifyManager = AppContext.getContext().getSystemService(NotificationManager.class);
      notifyManager.createNotificationChannel(channel);
    } catch (Exception e) {
      SLog.errorWithThrowable("log-notification", "create notification error.", e);
    }
  }

  public static void ensureChannel(String channelId) {
    if (TextUtils.isEmpty(channelId)) {
      return;
    }
    if (VERSION.SDK_INT >= VERSION_CODES.O) {
      NotificationChannel channel = getNotificationChannel(channelId);
      // An existing channel is left as it is, so its importance is not reset here. A lookup that
      // failed and returned null also leads to a creation attempt.
      if (channel == null) {
        createNotificationChannel(channelId);
      }
    }
  }

  public static NotificationChannel getNotificationChannel(String channelId) {
    if (TextUtils.isEmpty(channelId)) {
      return null;
    }
    if (VERSION.SDK_INT >= VERSION_CODES.O) {
      try {
        Context context = AppContext.getContext();
        NotificationManager notifyManager = context.getSystemService(NotificationManager.class);
        return notifyManager.getNotificationChannel(channelId);
      } catch (Exception e) {
        SLog.errorWithThrowable("log-notification", "get notification error.", e);
      }
    }
    return null;
  }
}
