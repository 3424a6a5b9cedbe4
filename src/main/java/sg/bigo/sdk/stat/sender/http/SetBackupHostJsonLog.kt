/*
 * Supplies a lazy log message showing the backup host JSON.
 */
package sg.bigo.sdk.stat.sender.http

internal class SetBackupHostJsonLog(private val json: String?) : () -> String {
    override fun invoke(): String {
        return "Set Backup Host Json: $json"
    }
}
