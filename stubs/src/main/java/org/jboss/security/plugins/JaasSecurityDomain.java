/*
 * Stand-in for the application server's security domain object (the server is not rebuilt): bound
 * under java:/jaas/<domain>, it gives the keystore whose certificate chain the host presents.
 */
package org.jboss.security.plugins;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.security.KeyStore;

public class JaasSecurityDomain implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String keyStoreFile;
	private final char[] keyStorePass;

	public JaasSecurityDomain(final String keyStoreFile, final char[] keyStorePass)
	{
		this.keyStoreFile = keyStoreFile;
		this.keyStorePass = keyStorePass;
	}

	public KeyStore getKeyStore() throws Exception
	{
		// The keystore file is read anew on every call, whereas the server's domain loads it once
		// at start and returns that one.
		final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = new FileInputStream(keyStoreFile))
		{
			keyStore.load(in, keyStorePass);
		}
		return keyStore;
	}
}
