package sg.bigo.stalar.bridge

import sg.bigo.stalar.bridge2.DefaultReq
import sg.bigo.stalar.bridge2.DefaultRes
import sg.bigo.stalar.bridge2.HostCallback

/**
 * Implements bridge2.AlphaBridge. The tree
 * holds no alpha update channel, so every check answers that there is no update (resCode 0).
 */
class AlphaBridge : sg.bigo.stalar.bridge2.AlphaBridge() {
    override fun checkAlphaUpdate(req: DefaultReq, callback: HostCallback<DefaultRes>) {
        callback.success(DefaultRes(0L, null))
    }
}
