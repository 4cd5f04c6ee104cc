package com.galsavex.wc.kernel.session;

import com.galsavex.wc.metamodel.RuntimeMetaException;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertThrows;

class BankCodesCacheTest {

    /** A model whose manager cannot be had reports the failure on every lookup, not "no such bank". */
    @Test
    void failedListingIsReportedAndNotCached() {
        SessionInstanceInterface si = (SessionInstanceInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SessionInstanceInterface.class},
                (proxy, method, args) -> method.getName().equals("getModel") ? "no-such-model" : null);
        assertThrows(RuntimeMetaException.class, () -> BankCodesCache.getId(si, "B1"));
        assertThrows(RuntimeMetaException.class, () -> BankCodesCache.getCode(si, 1));
    }
}
