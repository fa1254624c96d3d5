package com.captainjacksparrow.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class FileUtils {

    /** Creates the folder and the file in it when they are missing; null on failure. */
    public static File createNewFile(String dirPath, String fileName) {
        File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, fileName);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    /** Replaces the file's content with the text. */
    public static boolean writeTextToFile(File file, String text) {
        return writeTextToFile(file, text, false);
    }

    /** Writes the text to the file, after its content when append is true; false when it can't. */
    public static boolean writeTextToFile(File file, String text, boolean append) {
        if (file == null || text == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, append);
            out.write(text.getBytes(Charset.forName("UTF-8")));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
