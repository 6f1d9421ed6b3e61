/*
 * Static helpers for files under external storage: building and creating a nested directory from
 * up to four names, checking that a path exists, and deleting a file or a whole directory tree,
 * children first.
 */
package com.jieli.component.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 拼接并创建应用目录：外部存储/appName/dirName1/dirName2/dirName3，为空的目录名跳过
     *
     * @return 目录路径（末尾不带"/"）
     */
    public static String splicingFilePath(String appName, String dirName1, String dirName2, String dirName3) {
        // Names are appended in order from the external storage root. With ("App", null, "log",
        // "") the result is <root>/App/log.
        File dir = Environment.getExternalStorageDirectory();
        String[] names = {appName, dirName1, dirName2, dirName3};
        for (String name : names) {
            if (!TextUtils.isEmpty(name)) {
                dir = new File(dir, name);
            }
        }
        // A failed mkdirs is only logged, and the path is still returned, so the directory may not
        // exist.
        if (!dir.exists() && !dir.mkdirs()) {
            com.jieli.component.Logcat.e("FileUtil", "mkdirs failed : " + dir.getPath());
        }
        return dir.getPath();
    }

    public static boolean checkFileExist(String path) {
        // A null or empty path returns false without touching the file system.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * 删除文件，目录则连同其内容一起删除
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) return false;
        if (file.isDirectory()) {
            // listFiles can return null on an I/O error, hence the check. Children go first
            // because delete fails on a non-empty directory. Their results are ignored, so the
            // return value reflects only this entry's own delete.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }
}
