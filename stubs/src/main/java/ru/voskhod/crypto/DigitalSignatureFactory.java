/*
 * Stand-in for the factory of an outside signature service (its provider can't be had here).
 * It hands out a processor that signs with the JDK's and BouncyCastle's standard algorithms.
 */
package ru.voskhod.crypto;

public final class DigitalSignatureFactory
{
	private static DigitalSignatureProcessor processor;

	private DigitalSignatureFactory()
	{
	}

	public static synchronized void init()
	{
		if (processor == null) {
			processor = new DigitalSignatureProcessor();
		}
	}

	public static synchronized DigitalSignatureProcessor getDigitalSignatureProcessor()
	{
		if (processor == null) {
			throw new IllegalStateException("DigitalSignatureFactory.init() was not called");
		}
		return processor;
	}
}
