/*
 * Holds a random 20-character session id and per-uri event sequence counters. generateSession
 * replaces the id, and rotateSession reports whether the id changed since its previous call. exit
 * clears both the current and last ids, so the next rotateSession reports no change. Counters
 * start at zero on first use for a uri and are kept across session changes.
 */
package sg.bigo.sdk.stat

import android.util.SparseArray
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import sg.bigo.sdk.stat.log.StatLog
import sg.bigo.sdk.stat.util.HashUtil

class Session {

    @Volatile
    private var sessionId: String = ""

    /**
     * Changed only by rotateSession and exit; it holds the id seen at the previous rotateSession
     * call.
     */
    private var lastSessionId: String = ""
    private val eventSeqs: SparseArray<AtomicInteger> = SparseArray()

    init {
        generateSession()
    }

    override fun toString(): String {
        return "Session($sessionId[$eventSeqs])"
    }

    fun rotateSession(): Boolean {
        val currSessionId = getSessionId()
        // Example: the first call, with last empty, returns false; after generateSession, the next
        // call returns true; a second call without a new id returns false.
        val rotated = lastSessionId.isNotEmpty() && currSessionId.isNotEmpty() && lastSessionId != currSessionId
        lastSessionId = currSessionId
        return rotated
    }

    fun getSessionId(): String {
        return sessionId
    }

    fun generateSession() {
        val sessionId = try {
            val uuid = UUID.randomUUID().toString()
            val md5uuid = HashUtil.md5Hex(uuid)
            // The 32-character MD5 hex string is cut to its first 20 characters.
            md5uuid.substring(0, 20)
        } catch (e: Exception) {
            StatLog.error { "Generate session exception: $e" }
            ""
        }
        
        this.sessionId = sessionId
    }

    fun exit() {
        StatLog.debug { "Session($sessionId/$lastSessionId) exit" }
        sessionId = ""
        lastSessionId = ""
    }

    /**
     * The first call for a uri creates a counter at 0 and returns 1; any exception yields 0.
     */
    fun incAndGetEventSeq(uri: Int): Int {
        return try {
            var eventSeq = eventSeqs[uri]
            if (eventSeq == null) {
                eventSeq = AtomicInteger(0)
                eventSeqs.put(uri, eventSeq)
            }

            eventSeq.incrementAndGet().also { nextSeq ->
                StatLog.debug { "Session($sessionId): incAndGetEventSeq seq: $nextSeq, uri: $uri" }
            }
        } catch (e: Exception) {
            StatLog.error { "Session($sessionId): incAndGetEventSeq exception: $e" }
            0
        }
    }

    /**
     * Reads the counter without incrementing it, creating one at 0 if the uri has none yet.
     */
    fun getEventSeq(uri: Int): Int {
        return try {
            var eventSeq = eventSeqs[uri]
            if (eventSeq == null) {
                eventSeq = AtomicInteger(0)
                eventSeqs.put(uri, eventSeq)
            }

            eventSeq.get()
        } catch (e: Exception) {
            StatLog.error { "Session($sessionId): getEventSeq exception:$e" }
            0
        }
    }
}
