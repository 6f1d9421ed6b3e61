/*
 * Opens a file as an InputStream; when the file cannot be found, it logs the path and returns an
 * empty stream instead.
 */
package com.jieli.component.utils;

import com.jieli.component.Logcat;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 流工具
 */
public class StreamUtil {

    /**
     * @return 文件输入流，文件不存在时为空流
     */
    public static InputStream getFileInputStream(String path) {
        try {
            return new FileInputStream(path);
        } catch (FileNotFoundException e) {
            Logcat.e("StreamUtil", "file not found : " + path);
            // The empty stream returns -1 on the first read, so callers see end of data, not an
            // exception, and cannot tell a missing file from an empty one.
            return new ByteArrayInputStream(new byte[0]);
        }
    }
}
