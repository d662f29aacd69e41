/*
 * Holds one sample of this process's memory figures, formatted for sending as a comma list.
 */
package com.brimemex.upsdk;

/**
 * Memory figures of this process in kB: vss from /proc/<pid>/status, pss, uss (private dirty) and
 * rss (shared dirty) from Debug.MemoryInfo.
 */
public class MemoryInfo
{
    /**
     * All four fields start at 0 until set, so a reading that was never filled shows as 0.
     */
    public int pss;
    public int uss;
    public int rss;
    public int vss;

    /**
     * "vss,pss,uss,rss", the order GetMemoryDataAsync sends to Unity.
     */
    @Override
    public String toString()
    {
        return vss + "," + pss + "," + uss + "," + rss;
    }
}
