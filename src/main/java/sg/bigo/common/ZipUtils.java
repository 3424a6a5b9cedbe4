package sg.bigo.common;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

/**
 * Zips with zip4j; a non-empty password encrypts the entries with standard zip encryption.
 */
public final class ZipUtils {
    private ZipUtils() {
    }

    /**
     * Zips srcPath (a file, or a folder with the files the filter accepts; null takes all) into
     * destPath. A non-empty tag becomes the archive comment. Returns false when zipping fails.
     */
    public static boolean zip(String srcPath, String destPath, String password, FileFilter filter, String tag) {
        boolean encrypt = password != null && !password.isEmpty();
        ZipParameters params = new ZipParameters();
        params.setEncryptFiles(encrypt);
        if (encrypt) {
            params.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        }
        if (filter != null) {
            params.setExcludeFileFilter(file -> file.isFile() && !filter.accept(file));
        }
        File src = new File(srcPath);
        try (ZipFile zip = new ZipFile(destPath, encrypt ? password.toCharArray() : null)) {
            if (src.isDirectory()) {
                zip.addFolder(src, params);
            } else {
                zip.addFile(src, params);
            }
            if (tag != null && !tag.isEmpty()) {
                zip.setComment(tag);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
