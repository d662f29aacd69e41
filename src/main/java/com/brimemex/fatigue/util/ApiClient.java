/*
 * Appends text plus a newline to the file at path as UTF-8, creating the file if it is absent;
 * failures go to Logger.printException.
 */
package com.brimemex.fatigue.util;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 调试日志写文件：每次追加一行，失败只打印异常
 */
public class ApiClient {

    public static void writeToFile(String path, String text) {
        try (OutputStream out = new FileOutputStream(path, true)) {
            out.write((text + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Logger.printException(e);
        }
    }
}
