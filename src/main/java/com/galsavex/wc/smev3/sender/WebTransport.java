/*
 * One call sends one message and returns the raw answer bytes; failures come as IOException.
 */
package com.galsavex.wc.smev3.sender;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Carries a signed SMEV 3 SOAP message to the service and brings back the answer.
 */
public interface WebTransport {
    @NotNull
    byte[] send(@NotNull String url, @NotNull byte[] soapMessage) throws IOException;
}
