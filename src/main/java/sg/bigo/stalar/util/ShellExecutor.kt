/*
 * Runs shell commands by starting sh, or su for root, and feeding the commands through its
 * standard input, followed by exit. The call blocks: it drains standard output on the caller's
 * thread and standard error on a helper thread, waits for the process, then closes every stream
 * and destroys the process. The result carries the exit code, which is -1 when the run failed, and
 * the collected text only if output was requested.
 */
package sg.bigo.stalar.util

import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStreamReader

/**
 * 执行shell脚本
 */
object ShellExecutor {
    private val LINE_SEPARATOR = System.getProperty("line.separator")

    @JvmStatic
    fun execute(command: String, root: Boolean): StatusInfo =
        executeCommands(arrayOf(command), root, true)

    /**
     *
     * @param commands Array<String?>? commands
     * @param isRoot Boolean whether need to get root permission
     * @param needOutPut Boolean whether need to get result information
     * @return StatusInfo exit status code (-1 represents failure) with output and error messages
     */
    fun executeCommands(commands: Array<String?>?, isRoot: Boolean, needOutPut: Boolean): StatusInfo {
        // Null or empty input returns -1 with no output and starts no process.
        if (commands.isNullOrEmpty()) {
            return StatusInfo(-1, null, null)
        }

        // Stays -1 if any step throws before waitFor returns.
        var exitCode = -1

        var process: Process? = null
        var successResult: BufferedReader? = null
        var errorResult: BufferedReader? = null
        var os: DataOutputStream? = null
        var successMsg: StringBuilder? = null
        var errorMsg: StringBuilder? = null

        try {
            process = Runtime.getRuntime().exec(if (isRoot) "su" else "sh")
            os = DataOutputStream(process.outputStream)
            for (command in commands) {
                // Null entries are skipped; if every entry is null, only exit is sent.
                if (command == null) continue
                // write command
                os.write(command.toByteArray())
                os.writeBytes(LINE_SEPARATOR)
                os.flush()
            }
            // Without exit the shell keeps reading stdin, so neither the reads nor waitFor would
            // end.
            os.writeBytes("exit" + LINE_SEPARATOR)
            os.flush()

            // reading output while the process runs: stderr is drained on its own thread, so
            // neither pipe can fill up and block the command
            val outBuilder = StringBuilder()
            val errBuilder = StringBuilder()
            // Both streams are drained either way; the builders are only exposed when output is
            // wanted, otherwise both messages come back null.
            if (needOutPut) {
                successMsg = outBuilder
                errorMsg = errBuilder
            }
            successResult = BufferedReader(InputStreamReader(process.inputStream, "UTF-8"))
            errorResult = BufferedReader(InputStreamReader(process.errorStream, "UTF-8"))
            val errReader: BufferedReader = errorResult
            val errThread = Thread {
                try {
                    readLines(errReader, errBuilder)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            errThread.start()
            readLines(successResult, outBuilder)
            // join makes sure the error text is complete before waitFor and the result are built.
            errThread.join()

            // waiting for execution completion
            exitCode = process.waitFor()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                os?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            try {
                successResult?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            try {
                errorResult?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            process?.destroy()
        }

        return StatusInfo(exitCode, successMsg?.toString(), errorMsg?.toString())
    }

    private fun readLines(reader: BufferedReader, builder: StringBuilder) {
        var line = reader.readLine()
        // Lines are joined by the separator with none at the end, so "a" and "b" give "a",
        // separator, "b"; no output gives an empty string.
        if (line != null) {
            builder.append(line)
            line = reader.readLine()
            while (line != null) {
                builder.append(LINE_SEPARATOR).append(line)
                line = reader.readLine()
            }
        }
    }
}
