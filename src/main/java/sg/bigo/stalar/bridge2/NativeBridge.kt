package sg.bigo.stalar.bridge2

import sg.bigo.terra.terra_channel.ObjectCallback
import sg.bigo.terra.terra_channel.ObjectHandler
import sg.bigo.terra.terra_channel.TerraChannel

/**
 * A concrete host class must supply all thirteen operations, and creating an instance is what
 * wires up the paths.
 */
abstract class NativeBridge {

  /**
   * Runs inside the base-class constructor, so registration happens once per instance and before
   * subclass initializers run; the abstract methods run only later, when a message arrives.
   */
  init {
    // Every handler below follows this same shape; only the path, the parser and the result type
    // differ.
    TerraChannel.registerHandler(
      "pigeons://SystemBridge/nativeHome",
      object : ObjectHandler {
        override fun handle(o: Any?, result: ObjectCallback) {
          // The cast throws ClassCastException if the payload is non-null and not a HashMap; a
          // null payload reaches the parser as null.
          val req = DefaultReq.fromMap(o as HashMap<*, *>?)
          // When the parser returns null, the subclass is not called and the caller gets the error
          // branch below.
          if (null != req) {
            // The anonymous HostCallback turns the typed reply back into calls on the channel's
            // untyped ObjectCallback.
            openHome(req, object : HostCallback<DefaultRes> {
              override fun success(res: DefaultRes) {
                // Results cross the channel only as maps, so every response type used here must
                // provide toMap.
                result.success(res.toMap())
              }

              // The message and code pass through untouched, so the subclass chooses its own error
              // codes.
              override fun onError(s: String?, i: Int) {
                result.onError(s, i)
              }
            })
          } else {
            // The fixed message and code -1 mark a parse failure; a subclass error looks the same
            // only if it also uses -1.
            result.onError("parse res error", -1)
          }
        }
      })

    TerraChannel.registerHandler(
      "pigeons://SystemBridge/nativeUploadLog",
      object : ObjectHandler {
        override fun handle(o: Any?, result: ObjectCallback) {
          val req = DefaultReq.fromMap(o as HashMap<*, *>?)
          if (null != req) {
            uploadLog(req, object : HostCallback<DefaultRes> {
              override fun success(res: DefaultRes) {
                result.success(res.toMap())
              }

              override fun onError(s: String?, i: Int) {
                result.onError(s, i)
              }
            })
          } else {
            result.onError("parse res error", -1)
          }
        }
      })

    TerraChannel.registerHandler(
      "pigeons://SystemBridge/nativeResume",
      object : ObjectHandler {
        override fun handle(o: Any?, result: ObjectCallback) {
          // nativeResume only forwards to onResume; this class keeps no lifecycle state of its
          // own.
          val req = DefaultReq.fromMap(o as HashMap<*, *>?)
          if (null != req) {
            onResume(req, object : HostCallback<DefaultRes> {
              override fun success(res: DefaultRes) {
                result.success(res.toMap())
              }

              override fun onError(s: String?, i: Int) {
                result.onError(s, i)
              }
            })
          } else {
            result.onError("parse res error", -1)
          }
        }
      })

    TerraChannel.registerHandler(
      "pigeons://SystemBridge/nativeSplashDidCompleted",
      object : ObjectHandler {
        override fun handle(o: Any?, result: ObjectCallback) {
          val req = DefaultReq.fromMap(o as HashMap<*, *>?)
          if (null != req) {
            onSplashCompleted(req, object : HostCallback<DefaultRes> {
              override fun success(res: DefaultRes) {
                result.success(res.toMap())
              }

              override fun onError(s: String?, i: Int) {
                result.onError(s, i)
              }
            })
          } else {
            result.onError("parse res error", -1)
          }
        }
      })

    TerraChannel.registerHandler(
      "pigeons://SystemBridge/nativeJumpToUpdate",
      object : ObjectHandler {
        override fun handle(o: Any?, result: ObjectCallback) {
          val req = DefaultReq.fromMap(o as HashMap<*, *>?)
          if (null != req) {
            jumpToUpdate(req, object : HostCallback<DefaultRes> {
              override fun success(res: DefaultRes) {
                result.success(res.toMap())
              }

              override fun onError(s: String?, i: Int) {
                result.onError(s, i)
              }
            })
          } else {
            result.onError("parse res error", -1)
          }
        }
      })

    TerraChannel.registerHandler(
      "pigeons://SystemBridge/nativeGetTrackingStatus",
      object : ObjectHandler {
        override fun handle(o: Any?, result: ObjectCallback) {
          val req = DefaultReq.fromMap(o as HashMap<*, *>?)
          if (null != req) {
            // Same flow as above, except that the reply is a TrackingStatus converted with its own
            // toMap.
            getTrackingStatus(req, object : HostCallback<TrackingStatus> {
              override fun success(res: TrackingStatus) {
                result.success(res.toMap())
              }

              override fun onError(s: String?, i: Int) {
                result.onError(s, i)
              }
            })
          } else {
            result.onError("parse res error", -1)
          }
        }
      })

    TerraChannel.registerHandler(
      "pigeons://SystemBridge/nativeGetNetworkStatus",
      object : ObjectHandler {
        override fun handle(o: Any?, result: ObjectCallback) {
          val req = DefaultReq.fromMap(o as HashMap<*, *>?)
          if (null != req) {
            getNetworkStatus(req, object : HostCallback<NetworkAuthorizedStatus> {
              override fun success(res: NetworkAuthorizedStatus) {
                result.success(res.toMap())
              }

              override fun onError(s: String?, i: Int) {
                result.onError(s, i)
              }
            })
          } else {
            result.onError("parse res error", -1)
          }
        }
      })

    TerraChannel.registerHandler(
      "pigeons://SystemBridge/nativeJumpToAppSettings",
      object : ObjectHandler {
        override fun handle(o: Any?, result: ObjectCallback) {
          val req = DefaultReq.fromMap(o as HashMap<*, *>?)
          if (null != req) {
            openAppSettings(req, object : HostCallback<DefaultRes> {
              override fun success(res: DefaultRes) {
                result.success(res.toMap())
              }

              override fun onError(s: String?, i: Int) {
                result.onError(s, i)
              }
            })
          } else {
            result.onError("parse res error", -1)
          }
        }
      })

    TerraChannel.registerHandler(
      "pigeons://SystemBridge/nativeGetAlwaysFinishActivity",
      object : ObjectHandler {
        override fun handle(o: Any?, result: ObjectCallback) {
          val req = DefaultReq.fromMap(o as HashMap<*, *>?)
          if (null != req) {
            getAlwaysFinishActivity(req, object : HostCallback<AlwaysFinishActivity> {
              override fun success(res: AlwaysFinishActivity) {
                result.success(res.toMap())
              }

              override fun onError(s: String?, i: Int) {
                result.onError(s, i)
              }
            })
          } else {
            result.onError("parse res error", -1)
          }
        }
      })

    TerraChannel.registerHandler(
      "pigeons://SystemBridge/nativeGetWebViewVersion",
      object : ObjectHandler {
        override fun handle(o: Any?, result: ObjectCallback) {
          val req = DefaultReq.fromMap(o as HashMap<*, *>?)
          if (null != req) {
            // The WebView version reply is sent as whatever map WebViewVersionRes.toMap builds.
            getWebViewVersion(req, object : HostCallback<WebViewVersionRes> {
              override fun success(res: WebViewVersionRes) {
                result.success(res.toMap())
              }

              override fun onError(s: String?, i: Int) {
                result.onError(s, i)
              }
            })
          } else {
            result.onError("parse res error", -1)
          }
        }
      })

    TerraChannel.registerHandler(
      "pigeons://SystemBridge/nativeGetSessionId",
      object : ObjectHandler {
        override fun handle(o: Any?, result: ObjectCallback) {
          // The session id goes back through GetSessionIdRes.toMap, which gives a one-entry map
          // keyed sessionId.
          val req = DefaultReq.fromMap(o as HashMap<*, *>?)
          if (null != req) {
            getSessionId(req, object : HostCallback<GetSessionIdRes> {
              override fun success(res: GetSessionIdRes) {
                result.success(res.toMap())
              }

              override fun onError(s: String?, i: Int) {
                result.onError(s, i)
              }
            })
          } else {
            result.onError("parse res error", -1)
          }
        }
      })

    TerraChannel.registerHandler(
      "pigeons://SystemBridge/nativeActivityIsForeground",
      object : ObjectHandler {
        override fun handle(o: Any?, result: ObjectCallback) {
          val req = DefaultReq.fromMap(o as HashMap<*, *>?)
          if (null != req) {
            // The foreground state comes from the subclass; this class only relays it.
            isActivityForeground(req, object : HostCallback<ActivityForegroundRes> {
              override fun success(res: ActivityForegroundRes) {
                result.success(res.toMap())
              }

              override fun onError(s: String?, i: Int) {
                result.onError(s, i)
              }
            })
          } else {
            result.onError("parse res error", -1)
          }
        }
      })

    TerraChannel.registerHandler(
      "pigeons://SystemBridge/nativeMarkLaunchAction",
      object : ObjectHandler {
        override fun handle(o: Any?, result: ObjectCallback) {
          // This is the only handler that parses with LaunchAction.fromMap rather than
          // DefaultReq.fromMap; a null result takes the same error branch.
          val req = LaunchAction.fromMap(o as HashMap<*, *>?)
          if (null != req) {
            markLaunchAction(req, object : HostCallback<DefaultRes> {
              override fun success(res: DefaultRes) {
                result.success(res.toMap())
              }

              override fun onError(s: String?, i: Int) {
                result.onError(s, i)
              }
            })
          } else {
            result.onError("parse res error", -1)
          }
        }
      })

  }

  /**
   * Outbound call that sends the request map on the flutterImageMonitorReport path and reports
   * back through the optional callback; passing null sends the request without watching for the
   * reply.
   */
  fun reportImageMonitor(req: ImageReportInfoReq, callback: Callback<DefaultRes>?) {
    TerraChannel.sendObject(
      method = "pigeons://SystemBridge/flutterImageMonitorReport",
      arguments = req.toMap(),
      callback = ImageMonitorCallback(callback)
    )
  }

  /**
   * Turns the channel's untyped reply into Callback<DefaultRes> calls; every branch does nothing
   * when the callback is null.
   */
  class ImageMonitorCallback(private val callback: Callback<DefaultRes>?) : ObjectCallback {
    override fun success(o: Any?) {
      // This is the same cast as in the inbound handlers, so a reply that is not a HashMap throws
      // instead of reaching the error branch.
      val res = DefaultRes.fromMap(o as HashMap<*, *>?)
      if (null != res) {
        callback?.success(res)
      } else {
        // A reply the parser rejects is reported as an error with code -1 and never as a success.
        callback?.onError("parse res error cause res is null", -1)
      }
    }

    /**
     * Transport errors keep their original message and code.
     */
    override fun onError(s: String?, i: Int) {
      callback?.onError(s, i)
    }
  }

  /**
   * Each hook must in the end call success or onError on its callback, because the registered
   * handler answers the channel only from inside that callback.
   */
  abstract fun openHome(req: DefaultReq, callback: HostCallback<DefaultRes>)
  abstract fun openAppSettings(req: DefaultReq, callback: HostCallback<DefaultRes>)
  abstract fun jumpToUpdate(req: DefaultReq, callback: HostCallback<DefaultRes>)
  abstract fun onResume(req: DefaultReq, callback: HostCallback<DefaultRes>)
  abstract fun onSplashCompleted(req: DefaultReq, callback: HostCallback<DefaultRes>)
  abstract fun uploadLog(req: DefaultReq, callback: HostCallback<DefaultRes>)
  abstract fun getWebViewVersion(req: DefaultReq, callback: HostCallback<WebViewVersionRes>)
  abstract fun getTrackingStatus(req: DefaultReq, callback: HostCallback<TrackingStatus>)
  abstract fun getSessionId(req: DefaultReq, callback: HostCallback<GetSessionIdRes>)
  abstract fun getNetworkStatus(
    req: DefaultReq,
    callback: HostCallback<NetworkAuthorizedStatus>
  )
  abstract fun getAlwaysFinishActivity(
    req: DefaultReq,
    callback: HostCallback<AlwaysFinishActivity>
  )
  /**
   * Takes a LaunchAction rather than a DefaultReq, to match the parser used for
   * nativeMarkLaunchAction.
   */
  abstract fun markLaunchAction(req: LaunchAction, callback: HostCallback<DefaultRes>)
  abstract fun isActivityForeground(
    req: DefaultReq,
    callback: HostCallback<ActivityForegroundRes>
  )

}
