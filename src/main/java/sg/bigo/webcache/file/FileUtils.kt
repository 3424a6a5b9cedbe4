/*
 * Collects stateless file-system helpers for the web cache: reading and writing text, checking,
 * sizing, creating, copying, renaming and deleting files and directories. Most public methods take
 * a path string, wrap it in a File and report failure through a Boolean, an empty result or a
 * logged error rather than by throwing. getSize branches between a single-file reader and a
 * recursive directory walk, while deleteDirectory hands off to deleteRecursively, which walks the
 * tree with an explicit stack.
 */
package sg.bigo.webcache.file

import android.text.TextUtils
import sg.bigo.webcache.cache.CacheLogger
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.LinkedList

/**
 * 文件操作工具类
 */
object FileUtils {

    /**
     * 读取文件内容
     */
    private fun readFile(buffer: StringBuffer, path: String) {
        // Both handles start as null so the finally block can close whatever was opened before a
        // failure.
        var fis: InputStream? = null
        var reader: BufferedReader? = null
        try {
            fis = FileInputStream(path)
            reader = BufferedReader(InputStreamReader(fis))
            var text: String? = reader.readLine()
            while (text != null) {
                // readLine strips line endings, so every line is rejoined with "\n"; for example
                // "a\r\nb" comes back as "a\nb\n".
                buffer.append(text).append("\n")
                text = reader.readLine()
            }
        } catch (e: Exception) {
            // A failure is only logged, so readText returns whatever was read so far, or an empty
            // string if the file could not be opened.
            CacheLogger.error(e.toString())
        } finally {
            try {
                reader?.close()
                fis?.close()
            } catch (e: IOException) {
                CacheLogger.error(e.toString())
            }
        }
    }

    /**
     * 读取文件为字符串
     */
    fun readText(filePath: String): String {
        val buffer = StringBuffer()
        readFile(buffer, filePath)
        return buffer.toString()
    }

    /**
     * 判断文件是否存在
     */
    fun exists(filePath: String?): Boolean {
        // Null or empty paths return false before the !! assertion, so it cannot throw here.
        if (TextUtils.isEmpty(filePath)) return false
        val file = File(filePath!!)
        return file.exists()
    }

    /**
     * 获取文件大小
     */
    fun getSize(filePath: String): Double {
        val file = File(filePath)
        var size: Long = 0

        // A missing path yields 0.0 instead of an exception.
        if (!file.exists()) {
            return size.toDouble()
        }

        try {
            size = if (file.isDirectory) {
                getDirSize(file)
            } else {
                getFileSize(file)
            }
        } catch (e: Exception) {
            // If the walk throws, size keeps its initial 0, so errors also report 0.0.
            e.printStackTrace()
        }

        // The byte count is returned as a Double, e.g. 1536 bytes gives 1536.0.
        return size.toDouble()
    }

    /**
     * 删除文件
     */
    fun delete(filePath: String?): Boolean {
        if (TextUtils.isEmpty(filePath)) return false
        val file = File(filePath!!)
        return file.delete()
    }

    /**
     * 递归删除目录及其内容
     */
    fun deleteDirectory(dirPath: String): Boolean {
        if (TextUtils.isEmpty(dirPath)) return false
        val dir = File(dirPath)
        return deleteRecursively(dir)
    }

    /**
     * 创建目录
     */
    fun createDir(filePath: String?): Boolean {
        if (filePath != null) {
            val file = File(filePath)
            // False is returned both for a null path and for a directory that already exists, so
            // false does not always mean a failure.
            if (!file.exists()) return file.mkdirs()
        }
        return false
    }

    /**
     * 写文本到文件
     */
    fun writeText(destFileName: String?, content: String?) {
        var bw: BufferedWriter? = null
        try {
            // FileWriter replaces any existing content and encodes with the platform default
            // charset.
            bw = BufferedWriter(FileWriter(destFileName))
            bw.write(content)
            bw.flush()
            bw.close()
        } catch (e: IOException) {
            CacheLogger.error(e.toString())
            // On the error path the writer is closed here so the file handle is released.
            try { bw?.close() } catch (e: Exception) { CacheLogger.error(e.toString()) }
        }
    }

    /**
     * 重命名文件：把 newFile 重命名为 oldFile
     */
    fun rename(targetPath: String, sourcePath: String): Boolean {
        // The file at sourcePath is moved to targetPath.
        val source = File(sourcePath)
        val target = File(targetPath)
        return source.renameTo(target)
    }

    private fun getFileSize(file: File): Long {
        var size: Long = 0

        if (file.exists()) {
            val fis = FileInputStream(file)
            // The size is taken from the available() count of a freshly opened stream on the file.
            size = fis.available().toLong()
            fis.close()
        }

        return size
    }

    private fun getDirSize(file: File): Long {
        var size: Long = 0
        val children = file.listFiles()
        for (f in children) {
            // Nested directories are descended recursively and their totals added in.
            size += if (f.isDirectory) getDirSize(f) else getFileSize(f)
        }
        return size
    }

    /**
     * 创建文件
     */
    fun createFile(destFileName: String): Boolean {
        if (TextUtils.isEmpty(destFileName)) return false

        val file = File(destFileName)
        // Any existing file is removed first, so a successful call always leaves a new, empty
        // file.
        if (file.exists()) file.delete()

        // This check runs after the delete above; a trailing separator names a directory, so
        // nothing is created and false is returned.
        if (destFileName.endsWith(File.separator)) return false

        val parent = file.parentFile
        if (parent != null && !parent.exists()) {
            // Missing parent directories are created; if that fails no file is attempted.
            if (!parent.mkdirs()) return false
        }

        return try {
            file.createNewFile()
        } catch (e: IOException) {
            false
        }
    }

    /**
     * 复制文件
     */
    fun copyFile(oldPath: String, newPath: String) {
        try {
            val fs = File(oldPath)
            if (fs.exists()) {
                // use closes both streams even on error; newPath is overwritten, and a missing
                // source makes the call do nothing.
                FileInputStream(oldPath).use { ins ->
                    FileOutputStream(newPath).use { out ->
                        val buffer = ByteArray(1024 * 4)
                        var byteSum: Int
                        // Data is copied in 4 KB chunks until read returns -1 at end of stream.
                        while (ins.read(buffer).also { byteSum = it } != -1) {
                            out.write(buffer, 0, byteSum)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 递归删除文件或目录
     */
    fun deleteRecursively(dir: File): Boolean {
        // A path that does not exist counts as already deleted.
        if (!dir.exists()) return true

        val stack = LinkedList<File>()
        stack.addFirst(dir)

        while (!stack.isEmpty()) {
            // remove takes from the head and addFirst pushes onto the head, so the list behaves as
            // a LIFO stack.
            val cur = stack.remove()
            if (cur.isFile) {
                if (!cur.delete()) {
                    // The first failed delete stops the walk and leaves the remaining entries in
                    // place.
                    return false
                }
            } else if (cur.isDirectory) {
                val files = cur.listFiles()
                if (files != null && files.isNotEmpty()) {
                    // The directory is pushed back beneath its children so it is met again once
                    // they are gone; e.g. d holding f gives [f, d], f is deleted, then d lists
                    // empty and is deleted.
                    stack.addFirst(cur)
                    for (f in files) {
                        stack.addFirst(f)
                    }
                } else if (!cur.delete()) {
                    return false
                }
            }
        }
        return true
    }
}
