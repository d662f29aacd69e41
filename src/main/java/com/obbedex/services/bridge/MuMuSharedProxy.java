package com.obbedex.services.bridge;

/**
 * A proxy that can route its calls to the host's shared library instead of the local code.
 */
public interface MuMuSharedProxy {
    /**
     * True when calls go to the shared library.
     */
    boolean enableSharedLibrary();
}
