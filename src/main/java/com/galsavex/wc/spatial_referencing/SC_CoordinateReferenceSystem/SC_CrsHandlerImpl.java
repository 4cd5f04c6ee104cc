/*
 * Builds a coordinate reference system object from a SAX parse of an XML description. Each
 * recognised opening tag builds one model object from its attributes, links most of them to the
 * object then on top of the stack, and pushes it, so nesting in the XML mirrors ownership in the
 * model. Closing tags pop, and text inside ALIAS elements is collected in a buffer and added to
 * the parent's aliases on close. init can be called before parsing to supply an id, name and notes
 * that take precedence over the attributes, and result holds the outermost CRS once its element
 * closes.
 */
package com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.spatial_referencing.CD_Datum.CD_Ellipsoid;
import com.galsavex.wc.spatial_referencing.CD_Datum.CD_EngineeringDatum;
import com.galsavex.wc.spatial_referencing.CD_Datum.CD_GeodeticDatum;
import com.galsavex.wc.spatial_referencing.CD_Datum.CD_PrimeMeridian;
import com.galsavex.wc.spatial_referencing.CD_Datum.CD_SecondDefiningParameter;
import com.galsavex.wc.spatial_referencing.CS_CoordinateSystem.CS_AxisDirection;
import com.galsavex.wc.spatial_referencing.CS_CoordinateSystem.CS_CartesianCS;
import com.galsavex.wc.spatial_referencing.CS_CoordinateSystem.CS_CoordinateSystem;
import com.galsavex.wc.spatial_referencing.CS_CoordinateSystem.CS_CoordinateSystemAxis;
import com.galsavex.wc.spatial_referencing.CS_CoordinateSystem.CS_EllipsoidalCS;
import com.galsavex.wc.spatial_referencing.CS_CoordinateSystem.CS_RangeMeaning;
import com.galsavex.wc.spatial_referencing.IO_IdentifiedObject.IO_IdentifiedObjectBase;
import com.galsavex.wc.spatial_referencing.units.UnitOfMeasure;
import com.galsavex.wc.util.WCStack;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SC_CrsHandlerImpl extends CrsHandler
{
	/**
	 * Identifier from init; when set, it is given to every CRS element in the document, otherwise
	 * each CRS element takes its own id attribute.
	 */
	protected SC_CrsId id;
	/**
	 * Name and notes from init; a non-null value replaces the name or notes attribute of each CRS
	 * element.
	 */
	protected String name;
	protected String notes;
	/**
	 * Stack of partly built objects, created in startDocument and dropped in endDocument; each
	 * recognised opening tag pushes one object and each closing tag pops one.
	 */
	protected WCStack<Object> stack;
	/**
	 * Outermost object of the parse, set when a closing tag leaves the stack empty.
	 */
	protected SC_CRS result;

	public void init(SC_CrsId id, String name, String notes)
	{
		this.id = id;
		this.name = name;
		this.notes = notes;
	}

	@Override
	public void startDocument() throws SAXException
	{
		// A fresh stack per document lets the same handler parse again after endDocument has
		// cleared it.
		stack = new WCStack<Object>();
	}

	@Override
	public void endDocument() throws SAXException
	{
		stack = null;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		String _id = attributes.getValue("id");
		SC_CrsId id = this.id;
		// Example: with no id from init and id="12", the CRS gets new SC_CrsId("12"); with
		// neither, its id stays null.
		if(this.id == null && _id != null)
			id = new SC_CrsId(_id);

		SC_CrsId parentId = null;
		String _parentId = attributes.getValue("parentId");
		if (_parentId != null)
			parentId = new SC_CrsId(_parentId);

		if (qName.equalsIgnoreCase("SC_ENGINEERING_CRS"))
		{
			// isshow and isinput go through Boolean.parseBoolean, so a missing attribute or any
			// value other than true, in any case, yields false.
			SC_EngineeringCRS crs = new SC_EngineeringCRS(id, name == null ? attributes.getValue("name") : name, null,
					notes == null ? attributes.getValue("notes") : notes, null, null, null, parentId,
					Boolean.parseBoolean(attributes.getValue("isshow")), Boolean.parseBoolean(attributes.getValue("isinput")));
			// Runs after the CRS is built and before it is pushed; it does nothing here, so a
			// subclass can override it to read further attributes.
			initCrs(attributes);
			stack.push(crs);
		}
		else if (qName.equalsIgnoreCase("SC_GEOGRAPHIC_CRS"))
		{
			SC_GeographicCRS crs = new SC_GeographicCRS(id, name == null ? attributes.getValue("name") : name, null,
					notes == null ? attributes.getValue("notes") : notes, null, null, null, parentId,
					Boolean.parseBoolean(attributes.getValue("isshow")), Boolean.parseBoolean(attributes.getValue("isinput")));
			initCrs(attributes);
			stack.push(crs);
		}
		else if (qName.equalsIgnoreCase("SC_DERIVED_CRS"))
		{
			// Only this element also reads baseCrsName.
			SC_DerivedCRS crs = new SC_DerivedCRS(id, name == null ? attributes.getValue("name") : name, null,
					notes == null ? attributes.getValue("notes") : notes, null, null, null, attributes.getValue("baseCrsName"), parentId,
					Boolean.parseBoolean(attributes.getValue("isshow")), Boolean.parseBoolean(attributes.getValue("isinput")));
			initCrs(attributes);
			stack.push(crs);
		}

		else if (qName.equalsIgnoreCase("SC_TREENODE_CRS"))
		{
			SC_TreeNodeCRS crs = new SC_TreeNodeCRS(id, name == null ? attributes.getValue("name") : name, null,
					notes == null ? attributes.getValue("notes") : notes, null, parentId,
					Boolean.parseBoolean(attributes.getValue("isshow")), Boolean.parseBoolean(attributes.getValue("isinput")));
			initCrs(attributes);
			stack.push(crs);
		}

		else if (qName.equalsIgnoreCase("ALIAS"))
		{
			// The pushed buffer makes characters collect the alias text until the matching end
			// tag.
			StringBuffer sb = new StringBuffer();
			stack.push(sb);
		}
		else
		{
			// Coordinate system
			if (qName.equalsIgnoreCase("CS_CARTESIAN_CS"))
			{
				// A coordinate system must sit directly inside a CRS element: the top object is
				// cast to SC_SingleCRS to receive it, then the system is pushed so axis elements
				// can attach to it.
				CS_CartesianCS cs = new CS_CartesianCS(null, attributes.getValue("name"), null, attributes.getValue("remarks"), null);
				cs.setParamForProj4j(attributes.getValue("paramForProj4j"));
				((SC_SingleCRS) stack.peek()).setCoordinateSystem(cs);
				stack.push(cs);
			}
			else if (qName.equalsIgnoreCase("CS_ELLIPSOIDAL_CS"))
			{
				CS_EllipsoidalCS cs = new CS_EllipsoidalCS(null, attributes.getValue("name"), null, attributes.getValue("remarks"), null);
				cs.setParamForProj4j(attributes.getValue("paramForProj4j"));
				((SC_SingleCRS) stack.peek()).setCoordinateSystem(cs);
				stack.push(cs);
			}
			else if (qName.equalsIgnoreCase("CS_AXIS"))
			{
				UnitOfMeasure uom = null;
				// The unit is optional and stays null when absent; a nested UNIT element can still
				// set it.
				String sUom = attributes.getValue("uom");
				if (sUom != null)
					uom = UnitOfMeasure.valueOf(sUom);

				// minimumValue and maximumValue are parsed with Double.parseDouble, so both must
				// be present and numeric.
				CS_CoordinateSystemAxis axis = new CS_CoordinateSystemAxis(null,
						attributes.getValue("name"),
						null,
						attributes.getValue("remarks"),
						attributes.getValue("axisAbbrev"),
						CS_AxisDirection.valueOf(attributes.getValue("axisDirection")),
						uom,
						Double.parseDouble(attributes.getValue("minimumValue")),
						Double.parseDouble(attributes.getValue("maximumValue")),
						CS_RangeMeaning.valueOf(attributes.getValue("rangeMeaning")));

				// The axis must be nested in a coordinate system element, which is on top of the
				// stack here.
				CS_CoordinateSystem cs = (CS_CoordinateSystem) stack.peek();
				CS_CoordinateSystemAxis[] cs_CoordinateSystemAxises = cs.getAxises();
				// Appends by copying into an array one longer, keeping document order; for example
				// axes [a, b] plus c become [a, b, c].
				if (cs_CoordinateSystemAxises == null)
					cs_CoordinateSystemAxises = new CS_CoordinateSystemAxis[]
					{
							axis
					};
				else
				{
					CS_CoordinateSystemAxis[] tmp = cs_CoordinateSystemAxises;
					cs_CoordinateSystemAxises = new CS_CoordinateSystemAxis[tmp.length + 1];
					System.arraycopy(tmp, 0, cs_CoordinateSystemAxises, 0, tmp.length);
					cs_CoordinateSystemAxises[tmp.length] = axis;
				}

				cs.setAxises(cs_CoordinateSystemAxises);

				// Pushed so a nested UNIT element can find the axis on top.
				stack.push(axis);
			}
			else if (qName.equalsIgnoreCase("UNIT"))
			{
				UnitOfMeasure uom = UnitOfMeasure.valueOf(attributes.getValue("name"));
				// Only an enclosing axis takes the unit; elsewhere the unit is still pushed so its
				// end tag has something to pop.
				if (stack.peek() instanceof CS_CoordinateSystemAxis)
					((CS_CoordinateSystemAxis) stack.peek()).setAxisUnit(uom);

				stack.push(uom);
			}
			else
			// Datum
			if (qName.equalsIgnoreCase("CD_ENGINEERING_DATUM"))
			{
				Map<String, String> anchorDefinitions = null;
				// Every attribute except name, remarks, scope and domainOfValidity becomes an
				// anchor definition keyed by its qualified name; e.g. name="D" and a="1" give
				// {a=1}, and a datum with only those four attributes gets a null map.
				for (int i = 0; i < attributes.getLength(); i++)
				{
					String aname = attributes.getQName(i);
					if (aname.equals("name") || aname.equals("remarks") || aname.equals("scope") || aname.equals("domainOfValidity"))
						continue;
					if (anchorDefinitions == null)
						anchorDefinitions = new HashMap<String, String>();
					anchorDefinitions.put(aname, attributes.getValue(i));
				}

				// domainOfValidity is turned into a bounding rectangle by
				// BoundRect.fromFormattedString.
				CD_EngineeringDatum datum = new CD_EngineeringDatum(null, attributes.getValue("name"), null, attributes.getValue("remarks"),
						anchorDefinitions, null, BoundRect.fromFormattedString(attributes.getValue("domainOfValidity")), attributes.getValue("scope"));
				((SC_SingleCRS) stack.peek()).setDatum(datum);
				stack.push(datum);
			}
			else if (qName.equalsIgnoreCase("CD_GEODETIC_DATUM"))
			{
				// Same attribute split as for engineering datums.
				Map<String, String> anchorDefinitions = null;
				for (int i = 0; i < attributes.getLength(); i++)
				{
					String aname = attributes.getQName(i);
					if (aname.equals("name") || aname.equals("remarks") || aname.equals("scope") || aname.equals("domainOfValidity"))
						continue;
					if (anchorDefinitions == null)
						anchorDefinitions = new HashMap<String, String>();
					anchorDefinitions.put(aname, attributes.getValue(i));
				}

				// Ellipsoid and prime meridian are left null here and set later by nested
				// elements.
				CD_GeodeticDatum datum = new CD_GeodeticDatum(null, attributes.getValue("name"), null, attributes.getValue("remarks"),
						anchorDefinitions, null, BoundRect.fromFormattedString(attributes.getValue("domainOfValidity")),
						attributes.getValue("scope"), null, null);
				((SC_SingleCRS) stack.peek()).setDatum(datum);
				stack.push(datum);
			}
			else if (qName.equalsIgnoreCase("CD_ELLIPSOID"))
			{
				double semiMajorAxis = Double.parseDouble(attributes.getValue("semiMajorAxis"));
				CD_SecondDefiningParameter cd_SecondDefiningParameter = null;

				// The second parameter comes from the first attribute present, in the order
				// isSphere, semiMinorAxis, inverseFlattening; isSphere counts by presence alone,
				// so isSphere="false" still makes a sphere, and with none of the three the
				// parameter is null.
				if (attributes.getValue("isSphere") != null)
				{
					cd_SecondDefiningParameter = new CD_SecondDefiningParameter.Sphere(true);
				}
				else
					if (attributes.getValue("semiMinorAxis") != null)
					{
						cd_SecondDefiningParameter = new CD_SecondDefiningParameter.SemiMinorAxis(
								Double.parseDouble(attributes.getValue("semiMinorAxis")));
					}
					else
						if (attributes.getValue("inverseFlattening") != null)
						{
							cd_SecondDefiningParameter = new CD_SecondDefiningParameter.InverseFlattening(
									Double.parseDouble(attributes.getValue("inverseFlattening")));
						}

				// Ellipsoid and prime meridian need a geodetic datum on top of the stack, since it
				// is cast to CD_GeodeticDatum to receive them.
				CD_Ellipsoid ellipsoid = new CD_Ellipsoid(null, attributes.getValue("name"), null, attributes.getValue("remarks"), semiMajorAxis, cd_SecondDefiningParameter);

				((CD_GeodeticDatum) stack.peek()).setEllipsoid(ellipsoid);
				stack.push(ellipsoid);
			}
			else if (qName.equalsIgnoreCase("CD_PRIME_MERIDIAN"))
			{
				CD_PrimeMeridian cd_PrimeMeridian = new CD_PrimeMeridian(null, attributes.getValue("name"), null, attributes.getValue("remarks"),
						Double.parseDouble(attributes.getValue("greenwichLongitude")));
				((CD_GeodeticDatum) stack.peek()).setPrimeMeridian(cd_PrimeMeridian);
				stack.push(cd_PrimeMeridian);
			}
		}
	}

	protected void initCrs(Attributes attributes)
	{

	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		// Text is kept only while an alias buffer is on top; a parser may split one text run
		// across several calls, so the pieces are appended.
		if (!stack.isEmpty() && stack.peek() instanceof StringBuffer)
		{
			StringBuffer sb = (StringBuffer) stack.peek();
			sb.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if (stack.isEmpty())
			return;

		// Removes the object pushed by the matching opening tag, leaving its parent on top.
		Object top = stack.pop();

		if (qName.equalsIgnoreCase("ALIAS"))
		{
			// The popped buffer's text is added to the aliases of the enclosing identified object;
			// e.g. existing {"A"} and text B give {"A", "B"}.
			IO_IdentifiedObjectBase obj = (IO_IdentifiedObjectBase) stack.peek();
			String[] aliases = obj.getAliases();
			if (aliases == null)
				aliases = new String[]
				{
					top.toString()
				};
			else
			{
				String[] tmp = aliases;
				aliases = new String[tmp.length + 1];
				System.arraycopy(tmp, 0, aliases, 0, tmp.length);
				aliases[tmp.length] = top.toString();
			}
			obj.setAliases(aliases);
		}

		else
		{
			// An empty stack after the pop means the outermost element just closed; it is kept as
			// result and must be an SC_CRS.
			if (stack.isEmpty())
			{
				result = (SC_CRS) top;
			}
		}
	}
}
