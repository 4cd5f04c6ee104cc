/*
 * Stand-in for the GeoTools WFS client API (not served by the registries here): a WFS 1.0.0
 * client over plain HTTP. The capabilities URL gives the feature types and the addresses of
 * DescribeFeatureType (each type's geometry property) and GetFeature (the features, as GML 2,
 * read into JTS geometries). A bound filter is sent as BBOX and an id filter as FEATUREID; the
 * features read are kept where the filter passes them. Read only.
 */
package org.geotools.data.wfs;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.gml2.GMLReader;
import org.geotools.data.DataStore;
import org.geotools.data.DefaultQuery;
import org.geotools.data.FeatureSource;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.FeatureType;
import org.geotools.feature.GeometryAttributeType;
import org.opengis.filter.Filter;
import org.opengis.filter.Id;
import org.opengis.filter.spatial.Intersects;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class WFSDataStore implements DataStore
{
	private static final String GML = "http://www.opengis.net/gml";

	private final URL capabilities;
	private final List<String> typeNames = new ArrayList<String>();
	private final String describeFeatureType;
	private final String getFeature;
	private final GeometryFactory geometryFactory = new GeometryFactory();

	public WFSDataStore(final URL capabilities) throws IOException
	{
		this.capabilities = capabilities;
		final Element root = read(capabilities).getDocumentElement();
		for (final Element type : descendants(root, "FeatureType"))
		{
			final List<Element> name = descendants(type, "Name");
			if (!name.isEmpty())
			{
				typeNames.add(name.get(0).getTextContent().trim());
			}
		}
		describeFeatureType = address(root, "DescribeFeatureType");
		getFeature = address(root, "GetFeature");
	}

	/** The type's name and geometry property, as the service's DescribeFeatureType gives them. */
	public FeatureType getSchema(final String typeName) throws IOException
	{
		final String type = typeName(typeName);
		final Element schema = read(request(describeFeatureType, "DescribeFeatureType", "&TYPENAME=" + encode(type)))
				.getDocumentElement();
		String geometry = null;
		for (final Element element : descendants(schema, "element"))
		{
			final String kind = element.getAttribute("type");
			final int colon = kind.indexOf(':');
			if (geometry == null && colon > 0 && kind.endsWith("PropertyType")
					&& GML.equals(element.lookupNamespaceURI(kind.substring(0, colon))))
			{
				geometry = element.getAttribute("name");
			}
		}
		final String geometryName = geometry;
		final GeometryAttributeType geometryType = geometryName == null ? null : () -> geometryName;
		return new FeatureType()
		{
			public String getTypeName()
			{
				return type;
			}

			public GeometryAttributeType getDefaultGeometry()
			{
				return geometryType;
			}
		};
	}

	public FeatureSource getFeatureSource(final String typeName) throws IOException
	{
		final String type = typeName(typeName);
		return new FeatureSource()
		{
			public FeatureCollection getFeatures() throws IOException
			{
				return getFeatures(new DefaultQuery(type));
			}

			public FeatureCollection getFeatures(final Filter filter) throws IOException
			{
				return getFeatures(new DefaultQuery(type, filter, null));
			}

			public FeatureCollection getFeatures(final DefaultQuery query) throws IOException
			{
				// The whole response is fetched and parsed on this call, whereas GeoTools feature
				// collections read the source only when they are iterated.
				return collection(read(query));
			}

			/** The service tells no bounds but by its features, so none are given here. */
			public Envelope getBounds(final DefaultQuery query)
			{
				return null;
			}
		};
	}

	/** The features of the query, by a GetFeature request. */
	private List<Feature> read(final DefaultQuery query) throws IOException
	{
		final StringBuilder params = new StringBuilder("&TYPENAME=").append(encode(typeName(query.getTypeName())));
		if (query.getPropertyNames() != null)
		{
			params.append("&PROPERTYNAME=").append(encode(String.join(",", query.getPropertyNames())));
		}
		final Filter filter = query.getFilter();
		if (filter instanceof Id)
		{
			final StringBuilder ids = new StringBuilder();
			for (final Object id : ((Id) filter).getIDs())
			{
				ids.append(ids.length() == 0 ? "" : ",").append(id);
			}
			params.append("&FEATUREID=").append(encode(ids.toString()));
		}
		else if (filter instanceof Intersects)
		{
			Object literal = ((Intersects) filter).getExpression2().evaluate(null);
			if (!(literal instanceof Geometry))
			{
				literal = ((Intersects) filter).getExpression1().evaluate(null);
			}
			if (literal instanceof Geometry)
			{
				final Envelope bound = ((Geometry) literal).getEnvelopeInternal();
				params.append("&BBOX=").append(number(bound.getMinX())).append(',').append(number(bound.getMinY()))
						.append(',').append(number(bound.getMaxX())).append(',').append(number(bound.getMaxY()));
			}
		}
		final List<Feature> features = new ArrayList<Feature>();
		final Element root = read(request(getFeature, "GetFeature", params.toString())).getDocumentElement();
		for (final Element member : descendants(root, "featureMember"))
		{
			final Element element = firstElement(member.getFirstChild());
			if (element != null)
			{
				final Feature feature = feature(element);
				if (filter == null || filter.evaluate(feature))
				{
					features.add(feature);
				}
			}
		}
		return features;
	}

	/** A feature of GML 2: its fid and its own properties, geometries read by JTS. */
	private Feature feature(final Element element) throws IOException
	{
		final String id = element.hasAttribute("fid") ? element.getAttribute("fid") : element.getAttributeNS(GML, "id");
		final Map<String, Object> attributes = new LinkedHashMap<String, Object>();
		Geometry first = null;
		for (Element property = firstElement(element.getFirstChild()); property != null;
				property = firstElement(property.getNextSibling()))
		{
			if (GML.equals(property.getNamespaceURI()))
			{
				continue;
			}
			final Element value = firstElement(property.getFirstChild());
			if (value != null && GML.equals(value.getNamespaceURI()))
			{
				final Geometry geometry = geometry(value);
				// The first geometry property in document order becomes the feature's default
				// geometry, whatever the schema says, whereas GeoTools takes the attribute its
				// feature type declares as the default.
				first = first == null ? geometry : first;
				attributes.put(property.getLocalName(), geometry);
			}
			else
			{
				// Values that are not geometries stay as trimmed text here, whereas GeoTools
				// converts each to the Java type its schema declares.
				attributes.put(property.getLocalName(), property.getTextContent().trim());
			}
		}
		final Geometry geometry = first;
		return new Feature()
		{
			public String getID()
			{
				return id;
			}

			public Geometry getDefaultGeometry()
			{
				return geometry;
			}

			public Object getAttribute(final String name)
			{
				return attributes.get(name);
			}
		};
	}

	private Geometry geometry(final Element element) throws IOException
	{
		try
		{
			final Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			final StringWriter gml = new StringWriter();
			transformer.transform(new DOMSource(element), new StreamResult(gml));
			return new GMLReader().read(gml.toString(), geometryFactory);
		}
		catch (TransformerException | SAXException | ParserConfigurationException e)
		{
			throw new IOException("GML of " + element.getLocalName() + ": " + e.getMessage(), e);
		}
	}

	private static FeatureCollection collection(final List<Feature> features)
	{
		return new FeatureCollection()
		{
			public FeatureIterator features()
			{
				final Iterator<Feature> iterator = features.iterator();
				return new FeatureIterator()
				{
					public boolean hasNext()
					{
						return iterator.hasNext();
					}

					public Feature next()
					{
						return iterator.next();
					}
				};
			}

			/** The response is read whole, so there is nothing left to release. */
			public void close(final FeatureIterator iterator)
			{
			}

			public Envelope getBounds()
			{
				final Envelope bounds = new Envelope();
				for (final Feature feature : features)
				{
					if (feature.getDefaultGeometry() != null)
					{
						bounds.expandToInclude(feature.getDefaultGeometry().getEnvelopeInternal());
					}
				}
				return bounds;
			}
		};
	}

	/** The service's name of the type, also when the prefix of its namespace is left out. */
	private String typeName(final String name) throws IOException
	{
		for (final String type : typeNames)
		{
			if (type.equals(name) || type.substring(type.indexOf(':') + 1).equals(name))
			{
				return type;
			}
		}
		throw new IOException("The WFS " + capabilities + " has no feature type " + name);
	}

	/** The HTTP GET address of the operation that the capabilities give, else the capabilities' own. */
	private String address(final Element root, final String operation)
	{
		for (final Element element : descendants(root, operation))
		{
			for (final Element get : descendants(element, "Get"))
			{
				if (get.hasAttribute("onlineResource"))
				{
					return get.getAttribute("onlineResource");
				}
			}
		}
		final String url = capabilities.toString();
		return url.indexOf('?') < 0 ? url : url.substring(0, url.indexOf('?'));
	}

	private static URL request(final String address, final String operation, final String params) throws IOException
	{
		final String separator = address.indexOf('?') < 0 ? "?" : address.endsWith("?") || address.endsWith("&") ? "" : "&";
		return new URL(address + separator + "SERVICE=WFS&VERSION=1.0.0&REQUEST=" + operation + params);
	}

	private static Document read(final URL url) throws IOException
	{
		try (InputStream in = url.openStream())
		{
			final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			final Document document = factory.newDocumentBuilder().parse(in);
			if (document.getDocumentElement().getLocalName().endsWith("ExceptionReport"))
			{
				throw new IOException(url + ": " + document.getDocumentElement().getTextContent().trim());
			}
			return document;
		}
		catch (ParserConfigurationException | SAXException e)
		{
			throw new IOException(url + ": " + e.getMessage(), e);
		}
	}

	private static List<Element> descendants(final Element element, final String localName)
	{
		final NodeList nodes = element.getElementsByTagNameNS("*", localName);
		final List<Element> elements = new ArrayList<Element>();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			elements.add((Element) nodes.item(i));
		}
		return elements;
	}

	/** The node, or the first element after it. */
	private static Element firstElement(Node node)
	{
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE)
		{
			node = node.getNextSibling();
		}
		return (Element) node;
	}

	private static String number(final double value)
	{
		return BigDecimal.valueOf(value).toPlainString();
	}

	private static String encode(final String value)
	{
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
