/*
 * Stand-in for the processor of an outside signature service (its provider can't be had here):
 * a detached PKCS#7 (CMS) signature made by BouncyCastle with SHA-256 and the key's own algorithm,
 * or GOST R 34.11/34.10-2012 (256) for a GOST key.
 */
package ru.voskhod.crypto;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

public class DigitalSignatureProcessor
{
	DigitalSignatureProcessor()
	{
	}

	public byte[] signPKCS7Detached(final InputStream data, final PrivateKey key, final X509Certificate certificate)
			throws GeneralSecurityException, IOException
	{
		try {
			final String algorithm = key.getAlgorithm().contains("GOST3410-2012") ? "GOST3411-2012-256withECGOST3410-2012-256"
					: "SHA256with" + ("EC".equals(key.getAlgorithm()) ? "ECDSA" : key.getAlgorithm());
			final CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
			generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
					.build(new JcaContentSignerBuilder(algorithm).build(key), certificate));
			generator.addCertificates(new JcaCertStore(Collections.singletonList(certificate)));
			return generator.generate(new CMSProcessableByteArray(data.readAllBytes()), false).getEncoded();
		} catch (OperatorCreationException | CMSException e) {
			throw new GeneralSecurityException(e.getMessage(), e);
		}
	}
}
