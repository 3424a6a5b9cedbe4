/*
 * Implements SdkConfig.StatSink with no members; StatManager.init passes one to addListener.
 */
package sg.bigo.pay.sdk.stat

import sg.bigo.pay.sdk.base.utils.SdkConfig

class DefaultStatSink : SdkConfig.StatSink {

}
