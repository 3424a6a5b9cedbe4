package sg.bigo.pay.sdk.web.advice

/**
 * 建议数据类
 * @param id 建议id
 * @param adviceDesc 建议描述
 */
data class AdviceData
@JvmOverloads
constructor(
    val id: Int,
    val adviceDesc: String,
)
