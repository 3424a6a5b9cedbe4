@file:JvmName("AnalyzeExecutor")

package sg.bigo.apm.plugins.uiblock

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 分析线程池
 */
val impl: ExecutorService by lazy { Executors.newSingleThreadExecutor() }
