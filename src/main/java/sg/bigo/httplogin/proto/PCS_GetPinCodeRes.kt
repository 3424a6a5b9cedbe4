package sg.bigo.httplogin.proto

/** The reply to get-pin-code: its callers read only the rescode. */
class PCS_GetPinCodeRes : BaseLoginRes()
