package com.galsavex.wc.securitymodel;

import apphost.TestHost;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.Locale;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class GetterKeyStoreClientTest {
    @Test
    void beforeTheLoginTheHostShowsItsCertificateAndItsModels() throws Exception {
        final GetterKeyStoreClient client = new GetterKeyStoreClient(TestHost.address());
        final KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(TestHost.keyStore())) {
            keyStore.load(in, "changeit".toCharArray());
        }
        assertEquals(keyStore.getCertificate("host"),
                client.getValidServerCert("GEE_EJB3Beans/SessionInstance/remote"));
        assertArrayEquals(new String[][] {{"gee", "GEE"}}, client.getModelsList(Locale.ENGLISH));
        client.close();
    }
}
