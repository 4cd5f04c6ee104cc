/*
 * Checks WCException's texts for code 65 in English and Russian with both parameters filled in. It
 * also checks that a text with an apostrophe and no placeholders comes out unchanged, that an
 * unknown code gives a fixed fallback text, and that a cause without a message still shows its
 * class name.
 */
package com.galsavex.wc.wcexception;

import java.util.Locale;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Error texts with the parameters the server passes (the maintenance lock of a session start).
 */
class WCExceptionTest {

    @Test
    void parametersFillTheTextOfTheCode() {
        WCException e = new WCException(65, new Object[]{"10:00", "backup"});
        // getMessage puts the code and a colon in front, while getErrorCodeMessage gives the bare
        // text.
        assertEquals("65: The server is closed for maintenance until 10:00: backup", e.getMessage(Locale.ENGLISH));
        assertEquals("Сервер закрыт на обслуживание до 10:00: backup",
                e.getErrorCodeMessage(new Locale("ru", "RU")));
    }

    @Test
    void textsWithoutPlacesKeepTheirApostrophes() {
        assertEquals("Can't get access to metamodel",
                new WCException(CommonErrors.CANT_GET_METASOURCE, new Object[]{"x"}).getErrorCodeMessage(Locale.ENGLISH));
        // 99999 has no text of its own, so the fallback comes back.
        assertEquals("Error code was not translated", new WCException(99999, new Object[]{"x"}).getErrorCodeMessage(Locale.ENGLISH));
    }

    @Test
    void aDriverErrorWithoutTextIsStillReported() {
        WCException e = new WCException(65, new java.sql.SQLException(), new Object[]{"10:00", "backup"});
        // The SQLException has no message, so only its class name follows the main message after a
        // newline.
        assertEquals(e.getMessage(Locale.ENGLISH) + "\njava.sql.SQLException", e.getAdvancedMessageStack(Locale.ENGLISH));
    }
}
