package sg.bigo.pay.sdk.web.dialog.exit

/**
 * 主动退出选项数据类
 * @param id 选项id
 * @param adviceDesc 选项描述
 * @param select 选择状态
 */
data class ExitItem
@JvmOverloads
constructor(
    val id: Int,
    val adviceDesc: String,
    var select: Boolean,
)
