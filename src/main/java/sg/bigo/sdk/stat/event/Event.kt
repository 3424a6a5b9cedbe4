/*
 * Declares a marshallable stat event: a protocol uri plus two steps that fill its fields before it
 * is packed.
 */
package sg.bigo.sdk.stat.event

import android.content.Context
import sg.bigo.sdk.stat.Session
import sg.bigo.sdk.stat.config.Config
import sg.bigo.svcapi.proto.Marshallable

interface Event : Marshallable {
    fun uri(): Int
    fun fillNecessaryFields(context: Context, config: Config)
    fun fillExtraFields(context: Context, config: Config, session: Session, extraMap: Map<String, String>)
}
