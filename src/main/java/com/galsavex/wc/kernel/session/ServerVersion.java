/*
 * Reads the Implementation-Version of this class's package, which the JVM takes from the jar
 * manifest; when getPackage gives null, the result is null.
 */
package com.galsavex.wc.kernel.session;

import org.jetbrains.annotations.Nullable;

/**
 * Version of the server's build, read from the manifest of the archive the kernel classes are
 * loaded from; null when they are not loaded from a built archive.
 */
public final class ServerVersion {
    private ServerVersion() {
    }

    @Nullable
    public static String getServerVersion() {
        final Package p = ServerVersion.class.getPackage();
        return p == null ? null : p.getImplementationVersion();
    }
}
