/*
 * Serializes a coordinate reference system into an indented XML string by feeding SAX element
 * events to a TransformerHandler. crsToXml builds the handler and a string sink, then writeCrs
 * emits one root element whose tag comes from the CRS subtype and whose attributes carry identity
 * and display flags. For single CRSs the root also nests the coordinate system with its axes, and
 * the datum, which for a geodetic datum holds an ellipsoid and a prime meridian. writeAliases is
 * shared by the CRS, coordinate system, axis and datum levels, and its ALIAS children come before
 * any other child. Each helper pairs its startElement with an endElement before returning, and all
 * methods are static synchronized, so concurrent calls run one at a time on the class lock.
 */
package com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem;

import com.galsavex.wc.spatial_referencing.CD_Datum.CD_Datum;
import com.galsavex.wc.spatial_referencing.CD_Datum.CD_Ellipsoid;
import com.galsavex.wc.spatial_referencing.CD_Datum.CD_EngineeringDatum;
import com.galsavex.wc.spatial_referencing.CD_Datum.CD_GeodeticDatum;
import com.galsavex.wc.spatial_referencing.CD_Datum.CD_PrimeMeridian;
import com.galsavex.wc.spatial_referencing.CD_Datum.CD_SecondDefiningParameter;
import com.galsavex.wc.spatial_referencing.CS_CoordinateSystem.CS_CartesianCS;
import com.galsavex.wc.spatial_referencing.CS_CoordinateSystem.CS_CoordinateSystem;
import com.galsavex.wc.spatial_referencing.CS_CoordinateSystem.CS_CoordinateSystemAxis;
import com.galsavex.wc.spatial_referencing.CS_CoordinateSystem.CS_EllipsoidalCS;
import com.galsavex.wc.spatial_referencing.IO_IdentifiedObject.IO_IdentifiedObjectBase;

import java.io.StringWriter;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class SC_CrsWriter {
    /**
     * SAX attribute type used for every attribute written here, so each value is treated as plain
     * character data.
     */
    private static final String CDATA = "CDATA";

    /**
     * Creates a new handler for each call and collects its output in a StringWriter, which is
     * returned as text. The input, show and def flags pass unchanged to writeCrs. A SAXException
     * is printed, and whatever was written before it is still returned.
     */
    public static synchronized String crsToXml(final SC_CRS crs, boolean input, boolean show, boolean def){
        final StringWriter crsWriter = new StringWriter();

        final SAXTransformerFactory factory = (SAXTransformerFactory) SAXTransformerFactory.newInstance();

        TransformerHandler tHandler = null;

        try {
            tHandler = factory.newTransformerHandler();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        }

        Transformer t = tHandler.getTransformer();

        t.setOutputProperty(OutputKeys.INDENT, "yes");
        // This output property key is specific to Apache/Xalan-style transformers; with it, each
        // nesting level is indented by two spaces.
        t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        // The result is a character Writer, so UTF-16 only shapes the XML declaration text; the
        // returned String is not re-encoded.
        t.setOutputProperty(OutputKeys.ENCODING, "UTF-16");
        tHandler.setResult(new StreamResult(crsWriter));

        try {
            // startDocument must come before any element event, and endDocument completes the
            // output before the writer is read.
            tHandler.startDocument();
            writeCrs(tHandler, crs, input, show, def);
            tHandler.endDocument();
        } catch (SAXException e) {
            e.printStackTrace();
        }

        return crsWriter.toString();
    }
    /**
     * Public so that a caller can embed CRS elements in a document it is already writing with its
     * own handler. The tag is chosen by instanceof checks in the order shown. Attributes appear in
     * the order they are added; for example, a derived CRS named "A" whose base is "B" starts as
     * SC_DERIVED_CRS baseCrsName="B" name="A" followed by the id and flag attributes.
     */
    public static synchronized void writeCrs(final TransformerHandler tHandler,
                                             final SC_CRS crs, boolean input, boolean show, boolean def)
            throws SAXException {
        String name = null;
        final AttributesImpl att = new AttributesImpl();

        if(crs instanceof SC_EngineeringCRS){
            name = "SC_ENGINEERING_CRS";
        }
        else if(crs instanceof SC_GeographicCRS){
            name = "SC_GEOGRAPHIC_CRS";
        }
        else if(crs instanceof SC_DerivedCRS){
            name = "SC_DERIVED_CRS";
            final SC_DerivedCRS derivedCrs = (SC_DerivedCRS)crs;
            if(derivedCrs.getBaseCrsName() != null)
                att.addAttribute("", "", "baseCrsName", CDATA, derivedCrs.getBaseCrsName());
        }

        else if(crs instanceof SC_TreeNodeCRS) {
            name = "SC_TREENODE_CRS";
        }

        if(crs.getName() != null)
            att.addAttribute("", "", "name", CDATA, crs.getName());

        // At the CRS level, remarks are written under the attribute name "notes", while the nested
        // elements use "remarks"; a reader of this XML must expect both names.
        if(crs.getRemarks() != null)
            att.addAttribute("", "", "notes", CDATA, crs.getRemarks());

        // The id is written with no null check, so every CRS passed in must have a non-null id.
        att.addAttribute("", "", "id", CDATA, crs.getId().toString());

        if(crs.getParentId() != null)
            att.addAttribute("", "", "parentId", CDATA, crs.getParentId().toString());

        // isinput and isshow are always present as "true" or "false". The default attribute
        // appears only when def is true and is left out entirely otherwise.
        att.addAttribute("", "", "isinput", CDATA, Boolean.toString(input));
        att.addAttribute("", "", "isshow", CDATA, Boolean.toString(show));
        if(def)
            att.addAttribute("", "", "default", CDATA, "true");

        tHandler.startElement("", "", name, att);

        writeAliases(tHandler, crs);

        // Only single CRSs carry a coordinate system and a datum. A tree node CRS element
        // therefore holds nothing but its aliases.
        if(crs instanceof SC_SingleCRS){
            final SC_SingleCRS singleCrs = (SC_SingleCRS)crs;

            writeCs(tHandler, singleCrs);
            writeDatum(tHandler, singleCrs);
        }

        tHandler.endElement("", "", name);
    }

    /**
     * Writes nothing when the CRS has no coordinate system. Otherwise the element's children are
     * its aliases and then one CS_AXIS per axis.
     */
    private static synchronized void writeCs(final TransformerHandler tHandler, final SC_SingleCRS crs)
            throws SAXException {
        final CS_CoordinateSystem cs = crs.getCoordinateSystem();
        if(cs != null){
            String name = null;
            final AttributesImpl att = new AttributesImpl();

            if(cs instanceof CS_CartesianCS){
                name = "CS_CARTESIAN_CS";
            }
            else if(cs instanceof CS_EllipsoidalCS){
                name = "CS_ELLIPSOIDAL_CS";
            }

            if(cs.getName() != null)
                att.addAttribute("", "", "name", CDATA, cs.getName());

            if(cs.getRemarks() != null)
                att.addAttribute("", "", "remarks", CDATA, cs.getRemarks());

            if(cs.getParamForProj4j() != null)
                att.addAttribute("", "", "paramForProj4j", CDATA, cs.getParamForProj4j());

            tHandler.startElement("", "", name, att);
            writeAliases(tHandler, cs);
            writeAxises(tHandler, cs);
            tHandler.endElement("", "", name);
        }
    }

    /**
     * Emits one CS_AXIS element per array entry, in array order, each holding only that axis's
     * aliases. The minimum and maximum are always written using Double.toString, so bounds of -90
     * and 90 appear as "-90.0" and "90.0". Direction, range meaning and unit are written through
     * their toString and are left out when null.
     */
    private static synchronized void writeAxises(final TransformerHandler tHandler,
                                                 final CS_CoordinateSystem cs) throws SAXException {
        final CS_CoordinateSystemAxis[] axises = cs.getAxises();
        final String name = "CS_AXIS";
        if(axises != null){
            for(int i = 0; i < axises.length; i++){
                final CS_CoordinateSystemAxis axis = axises[i];
                final AttributesImpl att = new AttributesImpl();

                if(axis.getName() != null)
                    att.addAttribute("", "", "name", CDATA, axis.getName());

                if(axis.getRemarks() != null)
                    att.addAttribute("", "", "remarks", CDATA, axis.getRemarks());

                if(axis.getAxisAbbrev() != null)
                    att.addAttribute("", "", "axisAbbrev", CDATA, axis.getAxisAbbrev());

                if(axis.getAxisDirection() != null)
                    att.addAttribute("", "", "axisDirection", CDATA, axis.getAxisDirection().toString());

                att.addAttribute("", "", "minimumValue", CDATA,
                        Double.toString(axis.getMinimumValue()));

                att.addAttribute("", "", "maximumValue", CDATA,
                        Double.toString(axis.getMaximumValue()));

                if(axis.getRangeMeaning() != null)
                    att.addAttribute("", "", "rangeMeaning", CDATA,
                            axis.getRangeMeaning().toString());

                if(axis.getAxisUnit() != null)
                    att.addAttribute("", "", "uom", CDATA,
                            axis.getAxisUnit().toString());

                tHandler.startElement("", "", name, att);

                writeAliases(tHandler, axis);

                tHandler.endElement("", "", name);
            }
        }
    }

    /**
     * Writes nothing when the datum is null. The attributes are collected before the subtype
     * check, so a datum that is neither engineering nor geodetic produces no element at all.
     */
    private static synchronized void writeDatum(final TransformerHandler tHandler,
                                                final SC_SingleCRS crs) throws SAXException {
        final CD_Datum datum = crs.getDatum();
        if(datum != null){
            final AttributesImpl att = new AttributesImpl();

            if(datum.getName() != null)
                att.addAttribute("", "", "name", CDATA, datum.getName());

            if(datum.getRemarks() != null)
                att.addAttribute("", "", "remarks", CDATA, datum.getRemarks());

            if(datum.getScope() != null)
                att.addAttribute("", "", "scope", CDATA, datum.getScope());

            if(datum.getDomainOfValidity() != null)
                att.addAttribute("", "", "domainOfValidity", CDATA,
                        datum.getDomainOfValidity().toFormattedString());

            // Each anchor point entry becomes its own attribute, named by the key's toString and
            // in the map's iteration order. For example, a key "x" mapped to 10.0 yields x="10.0".
            // Entries whose value is null are skipped.
            final Map anchorPoint = datum.getAnchorPoint();

            if(anchorPoint != null){
                final Object[] keys = anchorPoint.keySet().toArray();
                if(keys != null){
                    for(int i = 0; i < keys.length; i++){
                        final Object value = anchorPoint.get(keys[i]);
                        if(value != null)
                            att.addAttribute("", "", keys[i].toString(), CDATA, value.toString());
                    }
                }
            }

            if(datum instanceof CD_EngineeringDatum){
                final String name = "CD_ENGINEERING_DATUM";
                tHandler.startElement("", "", name, att);
                writeAliases(tHandler, datum);
                tHandler.endElement("", "", name);
            }

            else if(datum instanceof CD_GeodeticDatum){
                final String name = "CD_GEODETIC_DATUM";
                tHandler.startElement("", "", name, att);
                writeAliases(tHandler, datum);
                // Ellipsoid comes before the prime meridian, and both follow the datum's aliases
                // inside CD_GEODETIC_DATUM.
                writeEllipsoid(tHandler, (CD_GeodeticDatum)datum);
                writeMeridian(tHandler, (CD_GeodeticDatum)datum);
                tHandler.endElement("", "", name);
            }
        }
    }

    /**
     * The second defining parameter adds at most one attribute: isSphere="true", or semiMinorAxis,
     * or inverseFlattening with its double value. For instance, an inverse flattening of 300.0
     * becomes inverseFlattening="300.0". An empty attName means no case matched, so only
     * semiMajorAxis is written. The element is empty and has no aliases.
     */
    private static synchronized void writeEllipsoid(final TransformerHandler tHandler,
                                                    final CD_GeodeticDatum datum) throws SAXException {
        final CD_Ellipsoid ellipsoid = datum.getEllipsoid();
        if(ellipsoid != null){
            String attName = "";
            String attValue = "";
            final String name = "CD_ELLIPSOID";
            final CD_SecondDefiningParameter secondDefiningParameter
                    = ellipsoid.getSecondDefiningParameter();

            if(secondDefiningParameter instanceof CD_SecondDefiningParameter.Sphere){
                attName = "isSphere";
                attValue = "true";
            }
            else if(secondDefiningParameter instanceof CD_SecondDefiningParameter.SemiMinorAxis){
                attName = "semiMinorAxis";
                attValue = Double.toString(((CD_SecondDefiningParameter.SemiMinorAxis)secondDefiningParameter)
                        .getSemiMinorAxis());
            }
            else if(secondDefiningParameter instanceof CD_SecondDefiningParameter.InverseFlattening){
                attName = "inverseFlattening";
                attValue = Double.toString(((CD_SecondDefiningParameter.InverseFlattening)secondDefiningParameter)
                        .getInverseFlattening());
            }

            final AttributesImpl att = new AttributesImpl();

            if(ellipsoid.getName() != null)
                att.addAttribute("", "", "name", CDATA, ellipsoid.getName());

            if(ellipsoid.getRemarks() != null)
                att.addAttribute("", "", "remarks", CDATA, ellipsoid.getRemarks());

            att.addAttribute("", "", "semiMajorAxis", CDATA,
                    Double.toString(ellipsoid.getSemiMajorAxis()));

            if(attName.length() > 0)
                att.addAttribute("", "", attName, CDATA, attValue);

            tHandler.startElement("", "", name, att);
            tHandler.endElement("", "", name);
        }
    }

    /**
     * Writes an empty CD_PRIME_MERIDIAN element. greenwichLongitude is always present, for example
     * "0.0" for a zero longitude.
     */
    private static synchronized void writeMeridian(final TransformerHandler tHandler,
                                                   final CD_GeodeticDatum datum) throws SAXException {
        final CD_PrimeMeridian meridian = datum.getPrimeMeridian();
        if(meridian != null){
            final String name = "CD_PRIME_MERIDIAN";
            final AttributesImpl att = new AttributesImpl();

            if(meridian.getName() != null)
                att.addAttribute("", "", "name", CDATA, meridian.getName());

            if(meridian.getRemarks() != null)
                att.addAttribute("", "", "remarks", CDATA, meridian.getRemarks());

            att.addAttribute("", "", "greenwichLongitude", CDATA,
                    Double.toString(meridian.getGreenwichLongitude()));

            tHandler.startElement("", "", name, att);
            tHandler.endElement("", "", name);
        }
    }

    /**
     * Each alias becomes a separate ALIAS element whose text is the alias, and the handler escapes
     * markup characters. A null array writes nothing.
     */
    private static synchronized void writeAliases(final TransformerHandler tHandler,
                                                  final IO_IdentifiedObjectBase iObj) throws SAXException {
        final String[] aliases = iObj.getAliases();
        final String name = "ALIAS";

        if(aliases != null){
            for(int i = 0; i < aliases.length; i++){
                final AttributesImpl att = new AttributesImpl();
                tHandler.startElement("", "", name, att);
                tHandler.characters(aliases[i].toCharArray(), 0, aliases[i].length());
                tHandler.endElement("", "", name);
            }
        }
    }
}
