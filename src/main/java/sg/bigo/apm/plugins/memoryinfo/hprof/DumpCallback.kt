package sg.bigo.apm.plugins.memoryinfo.hprof

/**
 * hprof dump 状态回调
 */
interface DumpCallback {
    /**
     * dump hprof 开始
     */
    fun onStart()

    /**
     * @param costTime dump 所花费时间
     */
    fun onDumpSuccess(costTime: Long)


    /**
     * 保存 hprof 到本地失败的回调
     *
     * @param code 对应的错误码
     */
    fun onDumpFailed(code: Int)
}
