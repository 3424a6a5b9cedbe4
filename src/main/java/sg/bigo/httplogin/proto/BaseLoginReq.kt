package sg.bigo.httplogin.proto

import com.google.gson.annotations.SerializedName
import sg.bigo.httplogin.x.JsonMarshallable
import sg.bigo.httplogin.HttpLoginConfig
import sg.bigo.httplogin.ext.RequestIdGenerator.nextId

/**
 * 登录请求基类，带公共字段
 */
abstract class BaseLoginReq(
    @SerializedName("seqid")
    val seqid: Int = nextId(),
    @SerializedName("appid")
    val appid: Int = HttpLoginConfig.appId,
    @SerializedName("client_info")
    val clientInfo: ClientInfo = HttpLoginConfig.clientInfoBuilder()
) : JsonMarshallable
