/*
 * Executes the SHOW_OBJECT command. A SAX parser reads the XML text, and its Handler resolves, in
 * document order, a model, a bank, a fact descriptor and an optional filter against the meta-model
 * managers obtained from Kernel. After a successful parse, adding the fact is queued on the Swing
 * event thread with the handler's bank, descriptor and filter, and the caller gets "OK" at once.
 * Any failure during parser setup or parsing, including a SAXException from Handler, surfaces as a
 * WCException with ERROR_XML_PARSE, and nothing is queued.
 */
package com.galsavex.wc.semantic.actions.simple;

import com.galsavex.wc.factmodel.Condition;
import com.galsavex.wc.factmodel.Condition.Oper;
import com.galsavex.wc.factmodel.Filter;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.ModelValue;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.semantic.desktop.Kernel;
import com.galsavex.wc.simple.GeeSimpleInvoker;
import com.galsavex.wc.util.FieldTypes;
import com.galsavex.wc.wcexception.CommonErrors;
import com.galsavex.wc.wcexception.WCException;

import java.io.StringReader;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Инвокер команды SHOW_OBJECT {@link ShowObject}.
 * 
 */
class ShowObject implements GeeSimpleInvoker {

    /**
     * Example: <SHOW_OBJECT><MODEL>5</MODEL><BANK valueType="name">Main</BANK><OBJECT
     * type="fact">12</OBJECT></SHOW_OBJECT> resolves model id 5, the bank named Main and
     * descriptor id 12 in that bank. With no FILTER element, addFactInternal receives a null
     * filter.
     */
    public String invoke(final String command) throws WCException {
        SAXParser parser = null;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // запрет DOCTYPE: защита от внешних сущностей
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            parser = factory.newSAXParser();
        } catch (Exception e) {
            throw new WCException(CommonErrors.ERROR_XML_PARSE, e);
        }

        InputSource in = new InputSource(new StringReader(command));
        // Declared final so the Runnable below can read the bankId, fd and filter that the parse
        // left in it.
        final Handler handler = new Handler();
        try {
            // Every lookup runs inside Handler callbacks, so runtime exceptions from them are
            // wrapped here too, such as NumberFormatException for a non-numeric id.
            parser.parse(in, handler);
        } catch (Exception e) {
            throw new WCException(CommonErrors.ERROR_XML_PARSE, e);
        }

        // The fact is added later on the event dispatch thread, so "OK" only reports that parsing
        // and lookups succeeded. Errors inside run never reach the caller.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The BankValue comes from the manager returned for a null argument, the same
                // manager the MODEL and BANK lookups use.
                BankValue bank = BankValue.getBank(handler.bankId, Kernel.getInstance().getMetaModelManager(null));
                Kernel.getInstance().addFactInternal(bank, handler.fd, false, handler.filter, null);
            }
        });
        Kernel.getInstance().getMainForm().requestFocus();

        return "OK";
    }

    /**
     * Внутренний обработчик
     */
    private static class Handler extends DefaultHandler {

        /** Выбранная модель. */
        private Object modelId;
        /** Выбранный банк. */
        private Object bankId;
        /** Выбранный дексриптор. */
        private FactDscrValue fd;
        /** Фильтр выборки. */
        private Filter filter;
        /** Найденный атрибут. */
        private FactDscrAttrValue fda;

        /**
         * Element names are compared case-insensitively, so <model> matches MODEL.
         */
        private static final String TAG_SHOW_OBJECT = "SHOW_OBJECT";
        private static final String TAG_DESCRIPTOR = "DESCRIPTOR";
        private static final String TAG_MODEL = "MODEL";
        private static final String TAG_BANK = "BANK";
        private static final String TAG_OBJECT = "OBJECT";
        private static final String TAG_FILTER = "FILTER";
        private static final String TAG_SET = "SET";
        private static final String TAG_CONDITION = "CONDITION";
        private static final String TAG_FIELD = "FIELD";

        private static final String ATTR_VALUE_TYPE = "valueType";
        private static final String ATTR_TYPE = "type";

        /**
         * valueType values choose how the element text is matched; a missing valueType is treated
         * as id, and pk is accepted only by OBJECT.
         */
        private static final String AV_ID = "id";
        private static final String AV_NAME = "name";

        /**
         * type values for OBJECT and FIELD choose between a table and a fact descriptor.
         */
        private static final String AV_TABLE = "table";
        private static final String AV_FACT = "fact";

        private static final String AV_PK = "pk";

        /**
         * type and valueType hold the attributes of the most recently opened element, and the next
         * start tag overwrites them.
         */
        private String type;
        private String valueType;
        /**
         * Collects the text of the element being read; while it is null, text is ignored.
         */
        private StringBuilder sb;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // Clearing sb first keeps container elements such as SHOW_OBJECT, FILTER and SET from
            // collecting text. Only value elements get a fresh buffer below.
            sb = null;
            if (qName.equalsIgnoreCase(TAG_SHOW_OBJECT)) return;
            else if (qName.equalsIgnoreCase(TAG_DESCRIPTOR)) return;
            else if (qName.equalsIgnoreCase(TAG_MODEL)) {
                sb = new StringBuilder();
                valueType = attributes.getValue(ATTR_VALUE_TYPE);
            } else if (qName.equalsIgnoreCase(TAG_BANK)) {
                sb = new StringBuilder();
                valueType = attributes.getValue(ATTR_VALUE_TYPE);
            } else if (qName.equalsIgnoreCase(TAG_OBJECT)) {
                // OBJECT is resolved within the chosen model and bank, so MODEL and BANK must both
                // be closed earlier in the document.
                if (modelId == null || bankId == null) {
                    throw new SAXException("MODEL and BANK must be defined before OBJECT");
                }
                sb = new StringBuilder();
                type = attributes.getValue(ATTR_TYPE);
                valueType = attributes.getValue(ATTR_VALUE_TYPE);
            } else if (qName.equalsIgnoreCase(TAG_FILTER)) {
                if (modelId == null || bankId == null || fd == null) {
                    throw new SAXException("MODEL, BANK and OBJECT must be defined before FILTER");
                }
                type = attributes.getValue(ATTR_TYPE);
                filter = new Filter();
                // Only type="and", in any case, sets byAnd to true; a missing attribute or any
                // other value, e.g. "or", sets it to false.
                filter.setByAnd("and".equalsIgnoreCase(type));
            } else if (qName.equalsIgnoreCase(TAG_SET)) {
                // Each SET starts without a field, so a CONDITION must follow a FIELD inside the
                // same SET.
                fda = null;
            } else if (qName.equalsIgnoreCase(TAG_FIELD)) {
                sb = new StringBuilder();
                type = attributes.getValue(ATTR_TYPE);
                valueType = attributes.getValue(ATTR_VALUE_TYPE);
            } else if (qName.equalsIgnoreCase(TAG_CONDITION)) {
                if (fda == null) {
                    throw new SAXException("FIELD must be defined before CONDITION");
                }
                sb = new StringBuilder();
                type = attributes.getValue(ATTR_TYPE);
            } else {
                // Any element outside this list aborts the parse.
                throw new SAXException("Unknown element: " + qName);
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            // A parser may deliver one element's text in several chunks, so the text is appended
            // rather than assigned.
            if (sb != null) {
                sb.append(ch, start, length);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if (qName.equalsIgnoreCase(TAG_SHOW_OBJECT)) {
            } else if (qName.equalsIgnoreCase(TAG_DESCRIPTOR)) {
            } else if (qName.equalsIgnoreCase(TAG_MODEL)) {
                String val = sb.toString();
                List modelIds;
                // Without valueType the text is read as a numeric id: <MODEL>5</MODEL> searches
                // models whose ID is 5, while valueType="name" searches by NAME.
                if (valueType == null || valueType.equalsIgnoreCase(AV_ID)) {
                    // Models and banks are searched through the manager returned for a null
                    // argument. Objects and fields later use the manager of the resolved bank.
                    modelIds = Kernel.getInstance().getMetaModelManager(null).findIdsByFieldValues(
                            MetaObjectTypes.MODEL,
                            ModelValue.ID,
                            new Integer(val));
                } else if (valueType.equalsIgnoreCase(AV_NAME)) {
                    modelIds = Kernel.getInstance().getMetaModelManager(null).findIdsByFieldValues(
                            MetaObjectTypes.MODEL,
                            ModelValue.NAME,
                            val);
                } else {
                    throw new SAXException("Unknown valueType for MODEL: " + valueType);
                }
                if (modelIds.isEmpty()) {
                    throw new SAXException("MODEL not found for " + valueType + '=' + val);
                }
                // When several models match, the first returned id is kept.
                modelId = modelIds.get(0);
            } else if (qName.equalsIgnoreCase(TAG_BANK)) {
                String val = sb.toString();
                List bankIds;
                if (valueType == null || valueType.equalsIgnoreCase(AV_ID)) {
                    bankIds = Kernel.getInstance().getMetaModelManager(null).findIdsByFieldValues(
                            MetaObjectTypes.BANK,
                            BankValue.ID,
                            new Integer(val));
                } else if (valueType.equalsIgnoreCase(AV_NAME)) {
                    bankIds = Kernel.getInstance().getMetaModelManager(null).findIdsByFieldValues(
                            MetaObjectTypes.BANK,
                            BankValue.NAME,
                            val);
                } else {
                    throw new SAXException("Unknown valueType for BANK: " + valueType);
                }
                if (bankIds.isEmpty()) {
                    throw new SAXException("BANK not found for " + valueType + '=' + val);
                }
                // As with MODEL, the first matching bank id is kept.
                bankId = bankIds.get(0);
            } else if (qName.equalsIgnoreCase(TAG_OBJECT)) {
                // fd is cleared first so the null check below reports a failed lookup instead of
                // keeping the descriptor from an earlier OBJECT.
                fd = null;
                String val = sb.toString();
                int tp;
                // type must be table or fact, in any case; any other value is rejected.
                if (type.equalsIgnoreCase(AV_TABLE)) {
                    tp = MetaObjectTypes.TABLE;
                } else if (type.equalsIgnoreCase(AV_FACT)) {
                    tp = MetaObjectTypes.FACTDSCR;
                } else {
                    throw new SAXException("Unknown OBJECT type: " + type);
                }
                // Tables, descriptors and attributes are looked up in the selected bank's manager.
                MetaModelClientManager mc = Kernel.getInstance().getMetaModelManager(bankId);
                if (valueType == null || valueType.equalsIgnoreCase(AV_ID)) {
                    if (tp == MetaObjectTypes.TABLE) {
                        // For a table, the descriptor is the first one the table has for the
                        // chosen model. A table with none leaves fd null, and the check below then
                        // fails.
                        List tblIds = mc.findIdsByFieldValues(
                                MetaObjectTypes.TABLE,
                                TableValue.ID,
                                new Integer(val));
                        if (!tblIds.isEmpty()) {
                            List fds = TableValue.getTable(tblIds.get(0), mc).getFactDscrs((Integer) modelId);
                            if (!fds.isEmpty()) {
                                fd = (FactDscrValue) fds.get(0);
                            }
                        }
                    } else {
                        // A fact id selects the descriptor directly. Only the name lookup below
                        // narrows matches to the chosen model.
                        List ids = mc.findIdsByFieldValues(
                                MetaObjectTypes.FACTDSCR,
                                FactDscrValue.ID,
                                new Integer(val));
                        if (!ids.isEmpty()) {
                            fd = FactDscrValue.getFactDscr(ids.get(0), mc);
                        }
                    }
                } else if (valueType.equalsIgnoreCase(AV_NAME)) {
                    if (tp == MetaObjectTypes.TABLE) {
                        List tblIds = mc.findIdsByFieldValues(
                                tp,
                                TableValue.NAME,
                                val);
                        if (!tblIds.isEmpty()) {
                            List fds = TableValue.getTable(tblIds.get(0), mc).getFactDscrs((Integer) modelId);
                            if (!fds.isEmpty()) {
                                fd = (FactDscrValue) fds.get(0);
                            }
                        }
                    } else {
                        List ids = mc.findIdsByFieldValues(
                                tp,
                                FactDscrValue.NAME,
                                val);
                        // Name matches are narrowed to descriptors of modelId before the first one
                        // is taken.
                        ids = FactDscrValue.filterFactDscrIdsByModelId(ids, (Integer) modelId, mc);
                        if (!ids.isEmpty()) {
                            fd = FactDscrValue.getFactDscr(ids.get(0), mc);
                        }
                    }
                } else if (valueType.equalsIgnoreCase(AV_PK)) {
                    // With valueType pk, the text and the model id go to
                    // getFactDscrByPKTableFieldNameAndInnerType, whichever OBJECT type was given.
                    fd = FactDscrValue.getFactDscrByPKTableFieldNameAndInnerType(val, (Integer) modelId, mc);
                } else {
                    throw new SAXException("Unknown valueType for OBJECT: " + valueType);
                }
                if (fd == null) {
                    throw new SAXException("FACTDSCR not found for " + type + '.' + valueType + '=' + val);
                }
            } else if (qName.equalsIgnoreCase(TAG_FILTER)) {
                // заглушка
            } else if (qName.equalsIgnoreCase(TAG_SET)) {
                // Clearing fda again means a CONDITION after a closed SET is rejected until a new
                // FIELD appears.
                fda = null;
            } else if (qName.equalsIgnoreCase(TAG_FIELD)) {
                // FIELD resolves an attribute of fd, the descriptor that OBJECT selected.
                String val = sb.toString();
                int tp;
                if (type.equalsIgnoreCase(AV_TABLE)) {
                    tp = MetaObjectTypes.TABLEFIELD;
                } else if (type.equalsIgnoreCase(AV_FACT)) {
                    tp = MetaObjectTypes.FACTDSCRATTR;
                } else {
                    throw new SAXException("Unknown FIELD type: " + type);
                }
                MetaModelClientManager mc = Kernel.getInstance().getMetaModelManager(bankId);
                if (valueType == null || valueType.equalsIgnoreCase(AV_ID)) {
                    if (tp == MetaObjectTypes.TABLEFIELD) {
                        // A table field id or name is mapped through fd itself to the attribute
                        // bound to that field, without a manager lookup.
                        fda = fd.getFactDscrAttrByTableFieldId(new Integer(val));
                    } else {
                        // A fact attribute id is looked up in the bank, and the attribute found
                        // must belong to fd.
                        List ids = mc.findIdsByFieldValues(
                                MetaObjectTypes.FACTDSCRATTR,
                                FactDscrAttrValue.ID,
                                new Integer(val));
                        if (!ids.isEmpty()) {
                            fda = FactDscrAttrValue.getFactDscrAttr(ids.get(0), mc);
                            if (fda.getFactDscrId() != fd.getId()) {
                                throw new SAXException("FIELD id=" + val + " is from another FACTDSCR");
                            }
                        }
                    }
                } else if (valueType.equalsIgnoreCase(AV_NAME)) {
                    if (tp == MetaObjectTypes.TABLEFIELD) {
                        fda = fd.getFactDscrAttrByTableFieldName(val);
                    } else {
                        fda = fd.getFactDscrAttrByName(val);
                    }
                } else {
                    throw new SAXException("Unknown valueType for FIELD: " + valueType);
                }
                if (fda == null) {
                    throw new SAXException("FIELD not found for " + type + '.' + valueType + '=' + val);
                }
            } else if (qName.equalsIgnoreCase(TAG_CONDITION)) {
                // The CONDITION type attribute names the operator, and Oper.getByName looks it up.
                Oper op = Oper.getByName(type);
                if (op == null) {
                    throw new SAXException("Unknown condition type: " + type);
                }
                Object val = null;
                // The four null and zero tests compare no value, so their text is ignored. Every
                // other operator needs text convertible to the attribute's type, e.g. "10" for a
                // numeric attribute.
                if (op != Oper.ISNULL && op != Oper.ISNOTNULL && op != Oper.ISNULLORZERO && op != Oper.ISNOTNULLNOTZERO) {
                    val = FieldTypes.castToTypeNotNull(sb, fda.getType());
                }
                // Each CONDITION in a SET reuses the same fda, so a FIELD followed by two
                // CONDITIONs adds two conditions on that attribute.
                filter.addCondition(new Condition(
                        fda,
                        op,
                        val));
            } else {
                throw new SAXException("Unknown element: " + qName);
            }
            // Resetting sb after each end tag keeps text between sibling elements out of a
            // finished buffer.
            sb = null;
        }
    }
}
