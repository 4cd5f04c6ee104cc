/*
 * Sends the bytes with one HTTP POST per call on a fresh HttpURLConnection and returns the whole
 * response body. The connection is disconnected in every case, including failures.
 */
package com.galsavex.wc.smev3.sender;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jetbrains.annotations.NotNull;

/**
 * Posts the SOAP message over HTTP (text/xml) and reads the service's answer; an HTTP error
 * status is an IOException with the status.
 */
public class SoapBySaajWebTransport implements WebTransport {
    @Override
    @NotNull
    public byte[] send(@NotNull String url, @NotNull byte[] soapMessage) throws IOException {
        final HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setDoOutput(true);
            c.setRequestMethod("POST"); // NON-NLS
            c.setRequestProperty("Content-Type", "text/xml; charset=UTF-8"); // NON-NLS
            final OutputStream out = c.getOutputStream();
            try {
                out.write(soapMessage);
            } finally {
                out.close();
            }
            final int status = c.getResponseCode();
            // Codes of 400 and up carry their body on the error stream. It may be null when the
            // server sent no body, and then the answer stays empty.
            final InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            final ByteArrayOutputStream answer = new ByteArrayOutputStream();
            if (in != null) {
                try {
                    final byte[] buf = new byte[8192];
                    // Reads until read reports no more bytes, holding the whole body in memory.
                    for (int n; (n = in.read(buf)) > 0; ) {
                        answer.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                }
            }
            if (status >= 400) {
                // The error body is decoded as UTF-8 whatever charset the server declared, and
                // placed in the exception text after the status, for example "HTTP 500: " followed
                // by the SOAP fault.
                throw new IOException("HTTP " + status + ": " + answer.toString("UTF-8")); // NON-NLS
            }
            return answer.toByteArray();
        } finally {
            c.disconnect();
        }
    }
}
