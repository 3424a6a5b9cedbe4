/*
 * Base for configurators that need the host view's size or draw timing; the ViewHost is kept for
 * subclasses to query.
 */
package com.facebook.drawee.view.bigo.config;

import androidx.annotation.NonNull;

/**
 * 对图片资源进行处理配置的类需要继承的基类
 * <p>
 * 此类简单的管理View，以实时获取其宽高等
 */
public abstract class BaseConfigurator implements ImageConfigurator {
    @NonNull
    protected ViewHost viewHost;

    public BaseConfigurator(@NonNull ViewHost viewHost) {
        this.viewHost = viewHost;
    }
}
