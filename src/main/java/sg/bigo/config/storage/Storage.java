/*
 * Abstract source of key-value pairs whose factories choose the backing: the empty variant, the
 * shared global_config file, or an AB file per uid.
 */
package sg.bigo.config.storage;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

import sg.bigo.config.SdkConfig;

/**
 * 存储接口
 */
public abstract class Storage {

    /**
     * @return 返回一个空实现
     */
    public static Storage createEmpty() {
        return new SharedPrefsStorage.NullStorage();
    }

    /**
     * @return 返回全局配置
     */
    public static Storage createGlobal(Context context) {
        return new SharedPrefsStorage(context, "global_config");
    }

    /**
     * @param suffix 每个uid对应一个新的AB配置文件
     *
     * @return 返回AB配置，suffix为空时不加后缀
     */
    public static Storage createAb(Context context, String suffix) {
        // Suffix "42" gives ab_config_42, while null or "" gives plain ab_config. All callers
        // without a uid therefore share one file.
        String storageName = !TextUtils.isEmpty(suffix) ? "ab_config_" + suffix : "ab_config";
        return new SharedPrefsStorage(context, storageName);
    }

    /**
     * 获取所有key-value
     *
     * @return key-value
     */
    public abstract Map<String, ?> getAll();
}
