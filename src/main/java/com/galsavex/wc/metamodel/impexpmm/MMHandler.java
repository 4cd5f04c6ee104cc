/*
 * Reads a metamodel XML export with SAX and recreates its objects and links through a
 * MetaModelManager. The root METAMODEL element must carry a MODE that testMode accepts, or parsing
 * stops. A tag whose name starts with LINK_ links two objects that already exist. Any other tag
 * outside an open object starts a new object: its fields come from attributes and child-element
 * text, and its closing tag creates it. Each created object's file id is mapped to its new id in
 * idToId, so links and references must come after the objects they name. endDocument then fixes
 * references that could not be resolved while parsing.
 */
package com.galsavex.wc.metamodel.impexpmm;

import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectCreator;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.metamodel.valueobject.ClobType;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.ReportValue;
import com.galsavex.wc.metamodel.valueobject.XmlValue;
import com.galsavex.wc.util.ErrorDialog;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MMHandler extends DefaultHandler {

    static final String MODE_STRING_ALL = "all";
    static final String MODE_STRING_MAIN = "main";

    static final String ATTR_MODE = "MODE";
    /**
     * Progress attributes: mmCountLeft gives the size of a new progress block, mmCountNext set to
     * anything but "true" suppresses the listener.next() step, and any mmCountIgnore value skips
     * progress reporting for that element.
     */
    static final String ATTR_COUNT_LEFT = "mmCountLeft";
    static final String ATTR_COUNT_NEXT = "mmCountNext";
    static final String ATTR_COUNT_IGNORE = "mmCountIgnore";

    /**
     * Object being built between its opening and closing tags; null while no object is open, which
     * is how startElement knows the next tag begins a new object.
     */
    private MetaObject mo;
    /**
     * Index into mo's field names whose text is being collected into sb; -1 means characters()
     * drops the text.
     */
    private int field = -1;
    private StringBuilder sb = new StringBuilder(100);
    /**
     * Upper-cased name of the last progress block, so the block header prints once per run of
     * same-named tags rather than once per element.
     */
    private String prevTag;
    // per object type: id from the imported file -> id of the created object
    protected Map<Object, Object>[] idToId = new HashMap[MetaObjectTypes.MAX_TYPE + 1];
    /**
     * New table id mapped to the file id held in that table's field 4. These are resolved in
     * endDocument because the referenced table may be created after the one that names it.
     */
    private Map<Object, Object> exTableIds;
    protected MetaModelManager mmm;
    /**
     * May be null, and then no progress is reported.
     */
    private XMLParserListener listener;

    protected ErrorDialog errors;

    public MMHandler(MetaModelManager mmm, XMLParserListener listener, ErrorDialog errors) {
        this.mmm = mmm;
        this.listener = listener;
        this.errors = errors;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

        // Tags are matched upper-cased, so the XML's tag case does not matter.
        String upperName = qName.toUpperCase();

        if ("METAMODEL".equals(upperName)) {
            String mode = attributes.getValue(ATTR_MODE);

            if (testMode(mode)) {
                return;
            }

            throw new SAXException("Invalid mode " + mode);
        }

        if (upperName.startsWith("LINK_")) {

            String ignore = attributes.getValue(ATTR_COUNT_IGNORE);

            // For example, 300 consecutive LINK_X_TO_Y elements print the header once. If the
            // first of them has no mmCountLeft, the listener gets a block of the default size
            // 2500.
            if (!upperName.equals(prevTag)) {
                prevTag = upperName;

                if (ignore == null) {
                    System.out.print(upperName + "... ");
                    String countLeft = attributes.getValue(ATTR_COUNT_LEFT);

                    if (countLeft == null) {
                        System.out.println("Count unknown");

                        if (listener != null) {
                            listener.nextBlock(upperName, 2500);
                        }
                    }
                }
            }

            if (listener != null && ignore == null) {
                String countLeft = attributes.getValue(ATTR_COUNT_LEFT);

                // A count on any element, not only the first of a run, starts a new block of that
                // size.
                if (countLeft != null) {
                    System.out.println(countLeft);
                    listener.nextBlock(upperName, Integer.parseInt(countLeft));
                }

                String countNext = attributes.getValue(ATTR_COUNT_NEXT);

                // Boolean.parseBoolean ignores case, so "TRUE" also advances the progress.
                if (countNext == null || Boolean.parseBoolean(countNext)) {
                    listener.next();
                }
            }

            try {
                // For "LINK_X_TO_Y", index1 is the position of the first "_TO_", type1 is "X"
                // (text after the 5-character prefix) and type2 is "Y". A name without "_TO_"
                // gives index1 -1 and substring throws, which the catch below reports.
                int index1 = upperName.indexOf("_TO_");
                String type1 = upperName.substring(5, index1);
                String type2 = upperName.substring(index1 + 4);
                createLink(MetaObjectCreator.getTypeByName(type1), MetaObjectCreator.getTypeByName(type2), attributes);

            } catch (Exception e) {
                System.out.println("Can't parse or create link " + qName);
                errors.showError(e);

                if (e.getCause() instanceof SQLException) {
                    System.out.println(e);
                } else {
                    errors.showError(e);
                }
            }
        }

        else if ("SETTINGS".equals(upperName) && mo != null && mo.getMetaObjectType() == 17) {
            // Text of a SETTINGS element inside a type 17 object is collected for field 3 and is
            // turned into a separate object in endElement.
            field = 3;
            sb = new StringBuilder();
        }

        else if (mo != null) {
            // A child tag that matches no field name leaves field at -1, so its text is ignored
            // and its closing tag changes nothing.
            String[] fields = mo.getMetaObjectFieldNames();

            for (int i = 0; i < fields.length; i++) {

                if (upperName.equals(fields[i])) {
                    field = i;
                    sb.setLength(0);
                    break;
                }
            }
        }

        else {
            String ignore = attributes.getValue(ATTR_COUNT_IGNORE);

            if (!upperName.equals(prevTag)) {
                prevTag = upperName;

                if (ignore == null) {
                    System.out.print(upperName + "... ");
                    String countLeft = attributes.getValue(ATTR_COUNT_LEFT);

                    if (countLeft == null) {
                        System.out.println("Count unknown");

                        if (listener != null) {
                            listener.nextBlock(upperName, 2500);
                        }
                    }
                }
            }

            if (listener != null && ignore == null) {
                String countLeft = attributes.getValue(ATTR_COUNT_LEFT);

                if (countLeft != null) {
                    System.out.println(countLeft);
                    listener.nextBlock(upperName, Integer.parseInt(countLeft));
                }

                String countNext = attributes.getValue(ATTR_COUNT_NEXT);

                if (countNext == null || Boolean.parseBoolean(countNext)) {
                    listener.next();
                }
            }

            try {
                // If creation fails, mo stays null, so the next tag is again treated as the start
                // of an object.
                mo = initObject(upperName, attributes);
            } catch (Exception e) {
                System.out.println("Can't create object: " + qName);
                errors.showError(e);
            }
        }
    }

    protected boolean testMode(String mode) {
        return MODE_STRING_ALL.equals(mode) || MODE_STRING_MAIN.equals(mode);
    }

    /**
     * cid and pid are the ids used in the file for the first and second object. They are
     * translated through idToId for their types. A missing attribute makes Integer.valueOf throw,
     * and startElement catches it.
     */
    protected void createLink(int type1, int type2, Attributes attributes) throws MetaException {
        Integer id1 = Integer.valueOf(attributes.getValue("cid"));
        Integer id2 = Integer.valueOf(attributes.getValue("pid"));

        Object objId1 = null;
        Object objId2 = null;

        MetaObject mo1 = null;
        MetaObject mo2 = null;

        Map<Object, Object> map1 = idToId[type1];

        if (map1 != null) {
            objId1 = map1.get(id1);
            mo1 = MetaObject.getMetaObject(type1, objId1, mmm);
        }

        Map<Object, Object> map2 = idToId[type2];

        if (map2 != null) {
            objId2 = map2.get(id2);
            mo2 = MetaObject.getMetaObject(type2, objId2, mmm);
        }

        // If either side could not be resolved, the link is skipped with a message and no
        // exception.
        if (mo1 != null && mo2 != null) {
            mmm.link(mo1, mo2);
        }

        else {
            System.out.println("Can't link " + type1 + " (old=" + id1 + " new=" + objId1 +
                    ") to " + type2 + " (old=" + id2 + " new=" + objId2 + "), one of object is null");
        }
    }

    protected MetaObject initObject(String moTag, Attributes attributes) {
        // The object type is chosen by tag name. Each field whose name also appears as an
        // attribute is set from its string value; the other fields keep the values the new object
        // starts with.
        MetaObject mo = MetaObjectCreator.getObjectByName(moTag);
        String[] fields = mo.getMetaObjectFieldNames();

        for (int i = 0; i < fields.length; i++) {
            String v = attributes.getValue(fields[i]);

            if (v != null) {
                mo.setStringMetaObjectFieldValue(i, v);
            }
        }

        return mo;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {

        // SAX may split one text node into several calls, so text is appended until endElement
        // stores it.
        if (field >= 0) {
            sb.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String upperName = qName.toUpperCase();

        if ("METAMODEL".equals(upperName)) {
            return;
        }

        if (upperName.startsWith("LINK_")) {
            return;
        }

        if ("SETTINGS".equals(upperName)) {
            // Requires the SETTINGS branch of startElement to have set field and sb for the open
            // object. The collected text becomes an XmlValue named after the owner, and the
            // owner's field then holds the new value's id.
            MetaObject lv = new XmlValue(mo.getName(), ClobType.LayerSettings, sb.toString());

            Object objId = createObject(lv);

            // The XmlValue has no id in the file, so its new id is mapped to itself.
            addToIdMap(lv.getMetaObjectType(), objId, objId);

            mo.setMetaObjectFieldValue(field, objId);
            field = -1;
            sb.setLength(0);
        }

        else if (mo != null) {
            if (field >= 0) {
                // Closing tag of a field element: the collected text is stored as a string and
                // collection ends.
                mo.setStringMetaObjectFieldValue(field, sb.toString());
                field = -1;
                sb.setLength(0);
            }

            else if (mo.getMetaObjectName().equals(upperName)) {
                createObject(mo);
                mo = null;
            }
        }
    }

    protected Object createObject(MetaObject mo) {
        // Each row of types is {object type, field index}. The field's file id is replaced by the
        // mapped new id, or by null if that type has no map yet or the id is unknown. For example,
        // row {5, 2} with field 2 = 40 and idToId[5] = {40 -> 812} sets field 2 to 812.
        int[][] types = mo.getLinkedObjectTypes();

        if (types != null) {

            for (int i = 0; i < types.length; i++) {
                Object oid = null;
                Map<Object, Object> map = idToId[types[i][0]];

                if (map != null) {
                    oid = map.get(mo.getMetaObjectFieldValue(types[i][1]));
                }

                mo.setMetaObjectFieldValue(types[i][1], oid);
            }
        }

        return createObjectImpl(mo);
    }

    protected Object createObjectImpl(MetaObject mo) {
        Object objId = null;
        Object obj = null;

        // Field 4 of a type 11 object is set aside and cleared, so the object can be created even
        // if the object it refers to does not exist yet.
        if (mo.getMetaObjectType() == 11) {
            obj = mo.getMetaObjectFieldValue(4);
            mo.setMetaObjectFieldValue(4, null);
        }

        // The idToId key is the id read from the file; the object is stored under a new id, as the
        // file's ids may be taken in the target model.
        Integer moId = mo.getObjectId();
        mo.setMetaObjectFieldValue(0, null);

        boolean flag = false;

        try {
            objId = mmm.create(mo);
        } catch (MetaException e) {

            // On error 1002 the existing object that matches the unique fields is reused. If none
            // is found, the object is dropped and not mapped, so later references to it resolve to
            // null.
            if (e.getErrorCode() == 1002) {
                objId = processUniqueViolation(mo);

                if (objId == null) {
                    return null;
                }

                flag = true;
            }

            else if (e.getErrorCode() == 1001 && e.getCause() instanceof SQLException) {
                System.out.println("Can't create " + mo.getMetaObjectName() + ' ' + mo);
                errors.showError(e);
                return null;
            }

            else {
                return null;
            }
        }

        // The deferred fix is skipped when an existing table was reused, and when field 4 was
        // zero.
        if (!flag && mo.getMetaObjectType() == 11 && obj != null && ((Number) obj).intValue() != 0) {
            if(exTableIds == null) {
                exTableIds = new HashMap<Object, Object>();
            }

            exTableIds.put(objId, obj);
        }

        // Maps the file id to the new id or to the reused one.
        addToIdMap(mo.getMetaObjectType(), moId, objId);

        return objId;
    }

    protected Object processUniqueViolation(MetaObject mo) {

        Object objId = null;

        // Only the first unique key set (row 0) is searched. The result is the first id the
        // manager finds for those field values, or null if there is no key set or no match.
        int[][] linkedKeys = mo.getUniqueFields();

        if (linkedKeys != null) {
            int[] types = linkedKeys[0];

            Object[] vals = new Object[types.length];

            for (int i = 0; i < types.length; i++) {
                vals[i] = mo.getMetaObjectFieldValue(types[i]);
            }

            List<Object> ids = mmm.findIdsByFieldValues(mo.getMetaObjectType(), types, vals);

            if (!ids.isEmpty()) {
                objId = ids.get(0);
            }
        }

        System.out.println("Unique constraint violation for " + mo + ". Prev object id=" + objId);

        return objId;
    }

    /**
     * The map for a type is created on first use. A repeated file id overwrites the earlier
     * mapping.
     */
    protected final void addToIdMap(int type, Object oldId, Object id) {
        Map<Object, Object> map = idToId[type];

        if (map == null) {
            map = new HashMap<Object, Object>();
            idToId[type] = map;
        }

        map.put(oldId, id);
    }

    @Override
    public void endDocument() throws SAXException {
        System.out.println("Fix ids");

        if (exTableIds != null) {
            System.out.println(MetaObjectCreator.getMetaObjectName(11) + "... ");

            for (Map.Entry<Object, Object> entry : exTableIds.entrySet()) {

                // Each remembered table is reloaded, and its field 4 is set to the new id of the
                // table it referenced in the file.
                MetaObject mo = MetaObject.getMetaObject(MetaObjectTypes.TABLE, entry.getKey(), mmm);
                // idToId[MetaObjectTypes.TABLE] exists here because every entry put into exTableIds is followed by
                // addToIdMap for type 11. An old id with no mapping sets null.
                mo.setMetaObjectFieldValue(4, idToId[MetaObjectTypes.TABLE].get(entry.getValue()));

                try {
                    mmm.update(mo);
                } catch (MetaException e) {
                    System.out.println("Can't update " + mo.getMetaObjectName() + ' ' + mo);
                    errors.showError(e);

                    if (e.getCause() instanceof SQLException) {
                        System.out.println(e);
                    } else {
                        errors.showError(e);
                    }
                }
            }

            System.out.println(exTableIds.size());
        }

        Map<Object, Object> reportsMap = idToId[MetaObjectTypes.REPORT];

        int count = 0;

        if (reportsMap != null) {
            System.out.println(MetaObjectCreator.getMetaObjectName(46) + "... ");

            // Report entries map file ids to new ids. The same map translates the ids inside each
            // report's XML.
            for (Map.Entry<Object, Object> entry : reportsMap.entrySet()) {
                XmlValue xml = ReportValue.getReport(entry.getValue(), mmm).getXmlValue();

                String str = xml.getXmlData();

                // replace old subreport ids with the new ones
                boolean doUpdate = false;
                int idx2;

                // Example: with `<subreport id="7"/>` and 7 -> 19 in the map, idx1 points just
                // after id=", idx2 at the closing quote, and the text becomes `<subreport
                // id="19"/>`. The search resumes from the old idx2, and ids missing from the map
                // are left unchanged.
                for (int i = 0; str.indexOf("<subreport ", i) != -1; i = idx2) {
                    int index2 = str.indexOf("<subreport ", i);
                    int idx1 = str.indexOf("id=\"", index2) + 4;
                    idx2 = str.indexOf('"', idx1);
                    String id1 = str.substring(idx1, idx2);

                    Integer id2 = (Integer)reportsMap.get(new Integer(id1));

                    if (id2 != null) {
                        str = str.substring(0, idx1) + id2 + str.substring(idx2);
                        doUpdate = true;
                    }
                }

                // Only reports whose XML changed are written back. The printed line gives updated
                // reports out of all imported reports.
                if (doUpdate) {
                    xml.setXmlData(str);

                    try {
                        mmm.update(xml);

                        count++;
                    } catch (MetaException e) {
                        errors.showError(e);
                    }
                }
            }

            System.out.println(count + " from " + reportsMap.size());
        }

        System.out.println("Done!");
    }
}
