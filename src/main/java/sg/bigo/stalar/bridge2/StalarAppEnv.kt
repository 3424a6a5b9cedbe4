/*
 * Describes the app environment as six optional parts: app info, build, env, channel, device info
 * and an Apple-login support flag.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class StalarAppEnv(
  @SerializedName(
      value = "appInfo")
  val appInfo: StalarInfo?,
  @SerializedName(
      value = "build")
  val build: Build?,
  @SerializedName(
      value = "env")
  val env: Env?,
  @SerializedName(
      value = "channel")
  val channel: ChannelInfo?,
  @SerializedName(
      value = "deviceInfo")
  val deviceInfo: DeviceInfo?,
  @SerializedName(
      value = "supportAppleLogin")
  val supportAppleLogin: Boolean?) {

  /**
   * Each sub-object is flattened by its own toMap, and the flag is passed as-is. A null part
   * becomes a null entry, not a missing key, and every key matches its SerializedName.
   */
  fun toMap(): HashMap<*, *> {
    return hashMapOf(
        "appInfo" to this.appInfo?.toMap(),
        "build" to this.build?.toMap(),
        "env" to this.env?.toMap(),
        "channel" to this.channel?.toMap(),
        "deviceInfo" to this.deviceInfo?.toMap(),
        "supportAppleLogin" to this.supportAppleLogin)
  }

  companion object {

  }
}
