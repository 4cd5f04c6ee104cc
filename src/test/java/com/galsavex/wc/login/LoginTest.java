/*
 * Checks how LoginData.Name.fromString splits an @-separated principal name: the first part is the
 * user, the second the model, and an optional third the address, which is null when absent.
 */
package com.galsavex.wc.login;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class LoginTest {

    @Test
    void thePrincipalNameGivesUserModelAndAddress() {
        LoginData.Name plain = LoginData.Name.fromString("ivanov@city");
        assertEquals("ivanov", plain.getName());
        assertEquals("city", plain.getModel());
        assertNull(plain.getAddr());

        LoginData.Name web = LoginData.Name.fromString("ivanov@city@10.0.0.7");
        assertEquals("city", web.getModel());
        assertEquals("10.0.0.7", web.getAddr());
    }
}
