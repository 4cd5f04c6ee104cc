package com.galsavex.wc.login;

import com.galsavex.wc.wcexception.WCException;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LoginTest {
    @Test
    void theLicenceCheckRefusesHostsConnectionsAndRights() throws WCException {
        LicenseInterceptor li = LicenseInterceptor.getInstance();
        assertThrows(WCException.class, () -> li.interceptHost("localhost"));
        assertThrows(WCException.class, () -> li.interceptConnection("model", 1, true));
        assertFalse(li.isRoleRightAllowed("model", "RIGHT_CHNG_PSW"));
        assertTrue(li.getTableRights("model").isEmpty());
        assertTrue(li.getUserProperties("model").isEmpty());
    }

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
