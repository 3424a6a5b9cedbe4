/*
 * Exposes DeeplinkBridge's behaviour unchanged under the PlatformBridgeImpl type, adding no
 * members.
 */
package sg.bigo.stalar.bridge

import sg.bigo.stalar.bridge2.DeeplinkBridge

class PlatformBridgeImpl : DeeplinkBridge()
