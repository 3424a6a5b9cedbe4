/*
 * Answers two host lookups over the TerraChannel by registering one handler per channel path when
 * an instance is created. Each handler parses the incoming argument into a DefaultReq, calls the
 * matching abstract fetch method, and passes either the HostRes as a map or the error back through
 * the channel's ObjectCallback. Subclasses supply only the two lookups. Registration runs in the
 * base init block, once for each instance constructed.
 */
package sg.bigo.stalar.bridge2

import sg.bigo.terra.terra_channel.ObjectCallback
import sg.bigo.terra.terra_channel.ObjectHandler
import sg.bigo.terra.terra_channel.TerraChannel

abstract class HostReplaceBridge {

    /**
     * The channel reply is sent only when the implementation calls the callback, so each request
     * needs a success or an onError call.
     */
    abstract fun fetchWebHost(req: DefaultReq, callback: HostCallback<HostRes>)

    /**
     * Called by the nativeGetApiHostReplace handler, which is registered first.
     */
    abstract fun fetchApiHost(req: DefaultReq, callback: HostCallback<HostRes>)

    // Registers the native handlers that answer host replacement queries.
    init {
        TerraChannel.registerHandler(
            "pigeons://HostReplaceBridge/nativeGetApiHostReplace",
            object : ObjectHandler {
                override fun handle(argument: Any?, result: ObjectCallback) {
                    // If fromMap yields null, the request is answered with error code -1 below.
                    val arg = DefaultReq.fromMap(argument as HashMap<*, *>?)
                    if (arg != null) {
                        fetchApiHost(
                            arg,
                            object : HostCallback<HostRes> {
                                // The HostRes is flattened to a map, so the channel receives a
                                // single "host" entry whose value may be null.
                                override fun success(res: HostRes) {
                                    result.success(res.toMap())
                                }

                                override fun onError(message: String?, code: Int) {
                                    result.onError(message, code)
                                }
                            }
                        )
                    } else {
                        // A parse failure is reported with code -1 and a fixed message, and
                        // fetchApiHost is never called.
                        result.onError("parse res error", -1)
                    }
                }
            }
        )
        // Same flow as the API handler, but this path routes to fetchWebHost.
        TerraChannel.registerHandler(
            "pigeons://HostReplaceBridge/nativeGetWebHostReplace",
            object : ObjectHandler {
                override fun handle(argument: Any?, result: ObjectCallback) {
                    val arg = DefaultReq.fromMap(argument as HashMap<*, *>?)
                    if (arg != null) {
                        fetchWebHost(
                            arg,
                            object : HostCallback<HostRes> {
                                override fun success(res: HostRes) {
                                    result.success(res.toMap())
                                }

                                override fun onError(message: String?, code: Int) {
                                    result.onError(message, code)
                                }
                            }
                        )
                    } else {
                        result.onError("parse res error", -1)
                    }
                }
            }
        )
    }

}
