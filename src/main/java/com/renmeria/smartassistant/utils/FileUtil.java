/*
 * Prepares the update target. createFile points updateFile at name/name.apk under external storage
 * and records in isCreateFileSucess whether both the directory and the file exist afterwards. Both
 * fields are static, so they reflect only the latest call.
 */
package com.renmeria.smartassistant.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 更新文件：外部存储中以应用命名的目录下的apk
 */
public class FileUtil {
    public static boolean isCreateFileSucess;
    public static File updateFile;

    public static void createFile(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        updateFile = new File(dir, name + ".apk");
        try {
            // An existing directory or file counts as success; a failed mkdirs short-circuits, so
            // no file is created.
            isCreateFileSucess = (dir.isDirectory() || dir.mkdirs())
                    && (updateFile.isFile() || updateFile.createNewFile());
        } catch (IOException e) {
            isCreateFileSucess = false;
        }
    }
}
