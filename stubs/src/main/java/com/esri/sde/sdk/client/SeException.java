/*
 * Stand-in for the ArcSDE client SDK (not served by the registries here, and no ArcSDE server can
 * be had): the members the ArcSDE layer calls, over a PostgreSQL database (see SeConnection for
 * the tables of a layer). Read only.
 */
package com.esri.sde.sdk.client;

public class SeException extends Exception
{
	private static final long serialVersionUID = 1L;

	public SeException(final String message)
	{
		super(message);
	}
}
