/*
 * Two static flags whose conjunction decides whether the shared library is used.
 */
package com.obbedex.services.bridge;

/**
 * The shared-library switch. The game opts in through the client feature "enable_shared_library"
 * (outer), and the shared library itself must accept this SDK (inner). Both start off.
 */
public class MuMuSharedClient {
    /**
     * volatile makes a set from any thread visible to later reads in other threads.
     */
    private static volatile boolean sEnableSharedLibraryOuter = false;
    private static volatile boolean sEnableSharedLibraryInner = false;

    public static boolean isEnableSharedLibrary() {
        // For example outer true and inner false gives false.
        return sEnableSharedLibraryOuter && sEnableSharedLibraryInner;
    }

    public static void setEnableSharedLibraryOuter(boolean enable) {
        sEnableSharedLibraryOuter = enable;
    }

    public static void setEnableSharedLibraryInner(boolean enable) {
        sEnableSharedLibraryInner = enable;
    }
}
