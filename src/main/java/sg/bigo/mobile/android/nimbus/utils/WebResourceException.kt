/*
 * An IOException that carries a numeric error code and, optionally, the web response behind it.
 * The message defaults to the response's message, so a failure can be reported with its HTTP
 * context.
 */
package sg.bigo.mobile.android.nimbus.utils

import java.io.IOException
import sg.bigo.mobile.android.nimbus.core.WebResponse

class WebResourceException(
    val code: Int,
    val response: WebResponse? = null,
    message: String? = response?.message,
    cause: Throwable? = null
) : IOException(message, cause) {
    /**
     * Codes run one after another, from 1 (ERR_SKIP) to 7 (DISABLE_INJECT).
     */
    companion object {
        // 跳过
        const val ERR_SKIP = 1
        // 重定向
        const val ERR_REDIRECT = ERR_SKIP + 1
        // 非法的url
        const val ERR_ILLEGAL_URL = ERR_REDIRECT + 1
        // 客户端错误
        const val ERR_CLIENT = ERR_ILLEGAL_URL + 1
        // 服务端错误
        const val ERR_SERVER = ERR_CLIENT + 1
        // 文件IO异常
        const val ERR_IO = ERR_SERVER + 1
        // 未开启资源注入
        const val DISABLE_INJECT = ERR_IO + 1
    }
}
