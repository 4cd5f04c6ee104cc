/*
 * Stand-in for the GeoTools WFS client API (not served by the registries here): the members the
 * WFS layer calls, doing a WFS 1.0.0 client's work over plain HTTP (see org.geotools.data.wfs).
 */
package org.geotools.data;

import java.io.IOException;

import com.vividsolutions.jts.geom.Envelope;
import org.geotools.feature.FeatureCollection;
import org.opengis.filter.Filter;

public interface FeatureSource
{
	FeatureCollection getFeatures() throws IOException;

	FeatureCollection getFeatures(Filter filter) throws IOException;

	FeatureCollection getFeatures(DefaultQuery query) throws IOException;

	Envelope getBounds(DefaultQuery query) throws IOException;
}
