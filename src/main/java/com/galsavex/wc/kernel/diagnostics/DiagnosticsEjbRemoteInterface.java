package com.galsavex.wc.kernel.diagnostics;

/**
 * Remote view of DiagnosticsEjbInterface.
 */
public interface DiagnosticsEjbRemoteInterface extends DiagnosticsEjbInterface {
}
