/*
 * Reports whether the device is x86, first by matching Build.ID against three fixed values and
 * otherwise by reading the machine field of the system libc's ELF header.
 */
package com.obbedex.services.external.hex;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ProcessChecker {

    /**
     * Exact, case-sensitive match against the three IDs.
     */
    public static boolean isSpecialBuild() {
        return "V417IR".equals(Build.ID) || "PI".equals(Build.ID) || "W528JS".equals(Build.ID);
    }

    /**
     * 判断是否为 x86 设备：特定 Build.ID 直接视为是；否则读取 libc 的 ELF e_machine 字段
     *
     * @return true - e_machine 为 x86(3) 或 x86_64(62)；false - 其他或读取失败
     */
    public static boolean isLibcX86() {
        if (isSpecialBuild()) {
            return true;
        }
        // When the library is missing, the result is false.
        File file = new File(Environment.getRootDirectory(), "lib/libc.so");
        if (file.exists()) {
            RandomAccessFile randomAccessFile = null;
            try {
                randomAccessFile = new RandomAccessFile(file, "r");
                // ELF 头偏移 18 处为 e_machine（小端 2 字节）
                randomAccessFile.seek(18L);
                byte[] bytes = new byte[2];
                randomAccessFile.readFully(bytes);
                // Little-endian: bytes 0x3E, 0x00 give 62.
                int flag = ((bytes[0] & 255) | ((bytes[1] & 255) << 8));
                return (flag == 3 || flag == 62);
            } catch (IOException e) {
                // Read failures are logged and end in false; the finally block closes the file on
                // every path, including the early return.
                Logger.log(e);
            } finally {
                if (randomAccessFile != null) {
                    try {
                        randomAccessFile.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return false;
    }

}
