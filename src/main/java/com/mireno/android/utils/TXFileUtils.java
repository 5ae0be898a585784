package com.mireno.android.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class TXFileUtils {

    public static void createDir(String path) {
        if (path != null) new File(path).mkdirs();
    }

    /** Appends content as it is (UTF-8) to the file, creating it and its folders; errors are dropped. */
    public static void writeFileSdcard(String fileName, String content) {
        if (fileName == null || content == null) return;
        File file = new File(fileName);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file, true)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            TXDebug.log("TXFileUtils", "write " + fileName + " failed: " + e);
        }
    }
}
