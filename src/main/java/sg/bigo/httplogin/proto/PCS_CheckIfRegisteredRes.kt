package sg.bigo.httplogin.proto

/**
 * 无返回值
 */
class PCS_CheckIfRegisteredRes : BaseLoginRes()
