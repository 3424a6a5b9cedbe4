package com.facebook.drawee.view.bigo.config;

/**
 * 用于告知配置器，其关联着一个View
 */
public interface ViewHost {
    /**
     * ResizeConfigurator calls this from its runOnNextPreDraw callback when auto-resize is
     * pending.
     */
    void onPendingTaskFinished();

    /**
     * 当View绘制动作发生时，即View需要显示了，回调Runnable
     *
     * @param runnable 回调的函数
     */
    void runOnNextPreDraw(Runnable runnable);

    /**
     * 获取View的宽
     *
     * @return 宽
     */
    int getViewWidth();

    /**
     * 获取View的高
     *
     * @return 高
     */
    int getViewHeight();
}
