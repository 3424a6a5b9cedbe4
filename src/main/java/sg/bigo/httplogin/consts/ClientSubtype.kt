package sg.bigo.httplogin.consts

//客户端渠道
enum class ClientSubtype(val value: Int) {
    // 正式线渠道
    Production(0),
    
    //ALPHA渠道
    Alpha(1),
}
