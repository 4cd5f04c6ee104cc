package com.galsavex.wc.kernel.diagnostics;

/**
 * Local view of DiagnosticsEjbInterface.
 */
public interface DiagnosticsEjbLocalInterface extends DiagnosticsEjbInterface {
}
