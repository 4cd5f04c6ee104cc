/*
 * Stand-in for the GeoTools WFS client API (not served by the registries here, and no WFS server
 * can be had): the members the WFS layer calls, with no data store behind them.
 */
package org.geotools.factory;

import java.awt.RenderingHints;
import java.util.Map;

public class Hints extends RenderingHints
{
	public Hints(final Map<RenderingHints.Key, ?> init)
	{
		super(init);
	}
}
