package sg.bigo.framework.service.uploadfile;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileFilter;

import app.lifecycle.Initializable;

/**
 * 主要功能为上传附件给服务器。
 */
public interface FileUploader extends Initializable {

    /**
     * 扫描dir目录下所有符合 {@param fileFilter} 的文件，经过压缩加密后上传到服务器；
     *
     * @param dir           目标文件目录
     * @param fileFilter    文件过滤器
     * @param uploadChannel 上传渠道
     * @param uploadType    上传类型
     * @param password      加密压缩所使用密码
     * @param tag           压缩包标识符
     * @param callback      上传回调
     */
    void uploadFilteredDir(@NonNull File dir, FileFilter fileFilter, int uploadChannel, int uploadType, String password, String tag, UploadCallback callback);

    /**
     * 将file文件直接上传到服务器
     *
     * @param file          目标文件
     * @param uploadChannel 上传渠道
     * @param uploadType    上传类型
     * @param callback      上传回调
     */
    void uploadFile(@NonNull File file, int uploadChannel, int uploadType, UploadCallback callback);

}
