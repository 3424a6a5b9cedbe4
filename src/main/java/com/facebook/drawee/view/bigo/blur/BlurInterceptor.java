package com.facebook.drawee.view.bigo.blur;

import android.graphics.Bitmap;

/**
 * 模糊图片相关信息拦截类
 * <p>
 * 外部可以利用此类增加模糊图片时的相关逻辑
 */
public interface BlurInterceptor {
    /**
     * 在模糊处理前调用，可由外部接管对传入bitmap的模糊处理
     *
     * @param toTransform 需要模糊操作的图片
     * @param setting     当前模糊图片的设置
     * @return true表示已由拦截器处理，false则继续执行默认的模糊处理
     */
    boolean interceptBlur(Bitmap toTransform, BlurSettings setting);
}
