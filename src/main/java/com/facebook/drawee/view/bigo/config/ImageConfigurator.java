package com.facebook.drawee.view.bigo.config;

import android.content.res.TypedArray;

import com.facebook.drawee.view.bigo.options.ImageOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * 对图片资源处理相关配置进行配置和应用的接口
 * <p>
 * 外部可以依照此接口进行扩展，此接口提供读取xml属性以及应用相关配置的方法
 */
public interface ImageConfigurator {
    /**
     * 从xml文件中读取配置属性
     *
     * @param optionsBuilder 要设置的图片属性
     * @param typedArray     xml文件内的属性集合
     */
    void readAttributes(ImageOptions.Builder optionsBuilder, TypedArray typedArray);

    /**
     * 根据配置的信息，对Request进行修改
     *
     * @param imageRequestBuilder Request的Builder
     * @param options             配置的图片相关资源信息
     */
    void applyToRequest(ImageRequestBuilder imageRequestBuilder, ImageOptions options);

    /**
     * 也需要判断如果是自动缩放
     * 需要在View绘制显示之前再调整Request
     * 以保障能够获取View的实际尺寸
     *
     * @param optionsBuilder Options的Builder
     * @return 是否需要在绘制时设置Request
     */
    boolean applyAutoResize(ImageOptions.Builder optionsBuilder);
}
