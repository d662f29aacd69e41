/*
 * Reads a text file line by line into a list, logging instead of throwing when reading fails.
 */
package com.brimemex.upsdk;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ReadSystemInfoUtils
{
    /**
     * The lines of a system file such as /proc/<pid>/status; none when it cannot be read.
     */
    public static List<String> readInfoFromSystemFile(String path)
    {
        List<String> lines = new ArrayList<>();
        // try-with-resources closes the reader on both the normal and the failing path.
        try (BufferedReader reader = new BufferedReader(new FileReader(path)))
        {
            for (String line; (line = reader.readLine()) != null; )
            {
                lines.add(line);
            }
        }
        catch (IOException e)
        {
            // An error partway through keeps the lines already read, so the returned list can be
            // partial.
            Log.e(CaptureUtils.TAG, "readInfoFromSystemFile: " + path, e);
        }
        return lines;
    }
}
