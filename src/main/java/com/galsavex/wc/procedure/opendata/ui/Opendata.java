/*
 * Holds one dataset's publication settings and converts them to and from XML. A dataset is
 * identified by a fact-description id and has text metadata keyed by the Field enum, named links,
 * per-column attribute records and an optional filter. toXml writes the sections as meta, links,
 * attrs, then the filter, using a fact-description unique key in place of the id. fromXml turns
 * that key back into an id and hands the same event reader to parseXml, which fills each section
 * as its start element is met.
 */
package com.galsavex.wc.procedure.opendata.ui;

import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.filtermodel.xml.FilterXmlParser;
import com.galsavex.wc.metamodel.MetaUtil;
import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.swing.component.table.MutableTableModelAdv;
import com.galsavex.wc.util.StringUtil;
import com.galsavex.wc.util.XmlUtil;
import com.galsavex.wc.util.annotations.Title;
import com.galsavex.wc.util.xml.XMLEventReaderCloseable;
import com.galsavex.wc.util.xml.XMLStreamWriterCloseable;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.DateTimeFormatterBuilder;
import org.threeten.bp.format.SignStyle;
import org.threeten.bp.temporal.ChronoField;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Serializable, with a nested Field enum for metadata keys and an AttrRecord type for table rows.
 */
public class Opendata implements Serializable {

    /**
     * The year is padded to at least four digits and may take up to ten, followed by a two-digit
     * month and a two-digit day with no separators, so years 0 to 9999 give eight digits.
     * EXCEEDS_PAD adds a sign only to negative years or years wider than four digits. On parsing,
     * the fixed-width month and day after the variable-width year let the year take the leading
     * digits.
     */
    private static final DateTimeFormatter DATE_FORMAT = new DateTimeFormatterBuilder()
            .appendValue(ChronoField.YEAR, 4, 10, SignStyle.EXCEEDS_PAD)
            .appendValue(ChronoField.MONTH_OF_YEAR, 2)
            .appendValue(ChronoField.DAY_OF_MONTH, 2)
            .toFormatter();

    /**
     * Element and attribute names shared by the writer and the parser, so both sides of the round
     * trip use the same tags.
     */
    private static final String OPENDATA = "opendata";
    private static final String FDKEY = "fdkey";

    private static final String META = "meta";
    private static final String LINKS = "links";
    private static final String LINK = "link";

    private static final String FIELD = "field";
    private static final String NAME = "name";

    private static final String ATTRS = "attrs";
    private static final String ATTR = "attr";
    private static final String ALIAS = "alias";
    private static final String EN = "en";
    private static final String RU = "ru";
    private static final String TYPE = "type";

    /**
     * The fact-description object id, set only by the constructor; toXml and parseXml look up the
     * fact description from it.
     */
    private Object fdId;

    /**
     * An EnumMap iterates in Field declaration order, so toXml writes metadata in that order
     * whatever order the values were set in.
     */
    private Map<Field, String> meta = new EnumMap<Field, String>(Field.class);

    /**
     * The default HashMap has no fixed order, so the order of written links follows whatever map
     * is in use.
     */
    private Map<String, String> links = new HashMap<String, String>();

    private List<Opendata.AttrRecord> attrRecords = new ArrayList<Opendata.AttrRecord>();

    private AddSqlValue filter;

    public Opendata(Object fdId) {
        this.fdId = fdId;
    }

    public void setLinks(Map<String, String> links) {
        this.links = links;
    }

    public Map<String, String> getLinks() {
        // setLinks accepts null, and this fallback keeps the loop in toXml from failing on it.
        return ObjectUtils.defaultIfNull(links, Collections.<String, String>emptyMap());
    }

    public Object getFdId() {
        return fdId;
    }

    public void setMeta(Field field, String value) {
        meta.put(field, value);
    }

    public String getMeta(Field field) {
        return meta.get(field);
    }

    public void setMetaDate(Field field, LocalDate date) {
        // A null date clears the stored value to null, which toXml then skips as blank.
        setMeta(field, (date == null) ? null : DATE_FORMAT.format(date));
    }

    public LocalDate getMetaDate(Field field) {
        String val = meta.get(field);
        if (null == val) {
            return null;
        }
        // Parsing a stored string that does not match DATE_FORMAT throws a DateTimeException
        // rather than returning null.
        return LocalDate.from(DATE_FORMAT.parse(val));
    }

    public Map<Field, String> getMeta() {
        // This guards against setMeta(Map) having stored null. When a map is present it is
        // returned itself, so callers can change the stored values.
        if (null == meta) {
            return Collections.emptyMap();
        }
        return meta;
    }

    public void setMeta(Map<Field, String> meta) {
        this.meta = meta;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<Opendata.AttrRecord> getAttrRecords() {
        return attrRecords;
    }

    public void setAttrRecords(List<Opendata.AttrRecord> attrRecords) {
        this.attrRecords = attrRecords;
    }

    public AddSqlValue getFilter() {
        return filter;
    }

    public void setFilter(AddSqlValue filter) {
        this.filter = filter;
    }

    public static String toXml(MetaModelManager mmm, Object modelId, Opendata opendata) throws Exception {
        final StringWriter sw = new StringWriter();
        // The string is read only after the try block has closed the writer.
        try (XMLStreamWriterCloseable writer = XmlUtil.newWriter(sw, true, "UTF-8")) {
            toXml(mmm, modelId, writer, opendata);
        }
        return sw.toString();
    }

    private static void toXml(MetaModelManager mmm, Object modelId, XMLStreamWriter writer, Opendata opendata) throws Exception {
        writer.writeStartDocument();
        writer.writeStartElement(OPENDATA);
        // The id is written as the fact description's unique key for this model rather than as the
        // raw id. modelId must be an Integer here, otherwise the cast throws ClassCastException.
        writer.writeAttribute(FDKEY, MetaUtil.getFd(opendata.getFdId(), mmm).getFactDscrUniqueKey((Integer) modelId));

        // meta
        writer.writeStartElement(META);
        // Blank values (null, empty or whitespace) are left out. The name attribute is the enum
        // constant name, because Field does not override toString.
        for (Map.Entry<Field, String> entry : opendata.getMeta().entrySet()) {
            Field field = entry.getKey();
            String value = entry.getValue();
            if (!StringUtils.isBlank(value)) {
                XmlUtil.writeTagValue(writer, FIELD, value, NAME, field.toString());
            }
        }
        writer.writeEndElement(); // META

        // links
        writer.writeStartElement(LINKS);
        // Blank links are skipped, while the name is written as stored.
        for (Map.Entry<String, String> entry : opendata.getLinks().entrySet()) {
            final String name = entry.getKey();
            final String link = entry.getValue();
            if (!StringUtils.isBlank(link)) {
                XmlUtil.writeTagValue(writer, LINK, link, NAME, name);
            }
        }
        writer.writeEndElement(); // LINKS

        // ATTRS
        writer.writeStartElement(ATTRS);
        for (AttrRecord record : opendata.getAttrRecords()) {
            String alias = record.getAlias();
            String en = record.getEnglish();
            String ru = record.getRussian();
            String type = record.getType();
            // A record is written only when its alias is non-blank. The other three attributes are
            // written as held, without a blank check.
            if (!StringUtils.isBlank(alias)) {
                writer.writeStartElement(ATTR);
                writer.writeAttribute(ALIAS, alias);
                writer.writeAttribute(EN, en);
                writer.writeAttribute(RU, ru);
                writer.writeAttribute(TYPE, type);
                writer.writeEndElement(); // ATTR
            }
        }
        writer.writeEndElement(); // ATTRS

        // filter
        AddSqlValue filter = opendata.getFilter();
        // The filter is written through a SAX handler wrapping the same writer, so its elements
        // nest inside the opendata element. An empty filter adds nothing.
        if (!AddSqlValue.isEmpty(filter)) {
            DefaultHandler handler = XmlUtil.writer2handler(writer);
            FilterXmlParser.toXml(filter, handler, mmm, modelId);
        }

        writer.writeEndElement(); // OPENDATA
        writer.writeEndDocument();
    }

    public static Opendata fromXml(MetaModelManager mmm, Object modelId, String xml) throws Exception {
        try (XMLEventReaderCloseable reader = XmlUtil.newReader(xml)) {
            while (reader.hasNext()) {
                XMLEvent event = reader.nextEvent();
                // Events before the opendata start element, such as the document start, are
                // skipped.
                if (!XmlUtil.isStartElement(event, OPENDATA)) {
                    continue;
                }
                String fdkey = XmlUtil.getAttrValByName(event, FDKEY);
                // This undoes the unique-key step in toXml. The new object gets the resolved fact
                // description's object id.
                FactDscrValue fd = MetaUtil.getFdByUniqueKey(fdkey, modelId, mmm);
                Opendata opendata = new Opendata(fd.getObjectId());
                return parseXml(mmm, modelId, reader, opendata);
            }
            // Returned when the stream holds no opendata element.
            return null;
        }
    }

    private static Opendata parseXml(MetaModelManager mmm, Object modelId, XMLEventReader reader, Opendata opendata) throws Exception {
        // The fact description is fetched once up front because the filter parser needs it.
        FactDscrValue fd = MetaUtil.getFd(opendata.getFdId(), mmm);
        while (reader.hasNext()) {
            XMLEvent event = reader.nextEvent();

            // Each section parser reads up to its own end element. A section missing from the XML
            // keeps the constructor defaults: empty meta, links and attrs, and a null filter. A
            // repeated section replaces the earlier one.
            if (XmlUtil.isStartElement(event, META)) {
                opendata.setMeta(parseMeta(mmm, modelId, reader, event));
            } else if (XmlUtil.isStartElement(event, LINKS)) {
                opendata.setLinks(parseLinks(reader, event));
            } else if (XmlUtil.isStartElement(event, ATTRS)) {
                opendata.setAttrRecords(parseAttrs(reader, event));
            } else if (XmlUtil.isStartElement(event, "FILTER")) {
                opendata.setFilter(parseFilter(fd, modelId, reader, event));
            }
        }
        return opendata;
    }

    private static Map<Field, String> parseMeta(MetaModelManager mmm, Object modelId, XMLEventReader reader, XMLEvent startEvent) throws Exception {
        Map<Field, String> meta = new EnumMap<Field, String>(Field.class);
        while (reader.hasNext()) {
            XMLEvent event = reader.nextEvent();
            // The loop stops at the end element that matches the meta start element passed in.
            if (XmlUtil.isEndElement(event, startEvent)) {
                break;
            }

            if (XmlUtil.isStartElement(event, FIELD)) {
                String name = XmlUtil.getAttrValByName(event, NAME);
                // getElementText reads the text and moves the reader to the field's end element,
                // so the next loop step starts after it.
                String value = reader.getElementText();
                Field field = StringUtil.enumValueOf(Field.class, name);
                // When a field name repeats, the last value wins.
                meta.put(field, value);
            }
        }
        return meta;
    }

    private static Map<String, String> parseLinks(XMLEventReader reader, XMLEvent startEvent) throws Exception {
        // Reads the link elements under the start element, keyed by their name attribute.
        return XmlUtil.readTagsAttrMap(reader, startEvent, LINK, NAME);
    }

    private static List<Opendata.AttrRecord> parseAttrs(XMLEventReader reader, XMLEvent startEvent) throws Exception {
        // Each attr element yields one map of the four listed attributes. An absent attribute
        // gives null in the matching AttrRecord slot.
        List<Map<String, String>> list = XmlUtil.readGroupValues(reader, startEvent, ATTR, new String[]{ALIAS, EN, RU, TYPE});
        List<Opendata.AttrRecord> attrs = new ArrayList<Opendata.AttrRecord>();
        for (Map<String, String> values : list) {
            attrs.add(new Opendata.AttrRecord(values.get(ALIAS), values.get(EN), values.get(RU), values.get(TYPE)));
        }
        return attrs;
    }

    private static AddSqlValue parseFilter(FactDscrValue fd, Object modelId, XMLEventReader reader, XMLEvent startEvent) throws Exception {
        // The filter is rebuilt against the dataset's fact description and model, with the
        // StringUtil.RU constant passed to the parser.
        return FilterXmlParser.fromXml(fd, StringUtil.RU, modelId, reader, startEvent);
    }


    /**
     * Metadata keys. The toXml and parseMeta methods in this class use the constant name, not the
     * title string.
     */
    public enum Field {
        @Title("Версия методических рекомендаций")
        STANDARD_VERSION("standardversion", false, null, "http://opendata.gosmonitor.ru/standard/3.0"),
        @Title("Идентификационный номер")
        IDENTIFIER("identifier", false, null, "ИНН-"),
        @Title("Наименование набора данных")
        TITLE("title"),
        @Title("Описание набора данных")
        DESCRIPTION("description"),
        @Title("Владелец набора данных")
        CREATOR("creator"),
        @Title("Дата первой публикации набора данных")
        CREATED("created", true),
        @Title("Дата последнего внесения изменений")
        MODIFIED("modified", true),
        @Title("Ключевые слова, соответствующие содержанию набора данных")
        SUBJECT("subject"),
        @Title("Формат данных")
        FORMAT("format", false, "csv"),
        @Title("Содержание последних изменений")
        PROVENANCE("provenance"),
        @Title("Дата актуальности")
        VALID("valid", true),

        @Title("Ответственное лицо")
        PUBLISHER_NAME("publishername"),
        @Title("Телефон ответственного лица")
        PUBLISHER_PHONE("publisherphone"),
        @Title("Адрес электронной почты ответственного лица")
        PUBLISHER_MBOX("publishermbox");

        /**
         * These are the lower-case strings passed as the first constructor argument.
         */
        private String title;

        /**
         * Only CREATED, MODIFIED and VALID set this flag to true.
         */
        private boolean date;

        /**
         * Only FORMAT supplies a fixVal.
         */
        private String fixVal;

        /**
         * Only STANDARD_VERSION and IDENTIFIER supply a defVal.
         */
        private String defVal;

        /**
         * The shorter constructors leave date false and fixVal and defVal null.
         */
        Field(String title) {
            this.title = title;
        }

        Field(String title, boolean date) {
            this.title = title;
            this.date = date;
        }

        Field(String title, boolean date, String fixVal) {
            this.title = title;
            this.date = date;
            this.fixVal = fixVal;
        }

        Field(String title, boolean date, String fixVal, String defVal) {
            this.title = title;
            this.date = date;
            this.fixVal = fixVal;
            this.defVal = defVal;
        }

        public String getTitle() {
            return title;
        }

        public boolean isDate() {
            return date;
        }

        public String getFixVal() {
            return fixVal;
        }

        public String getDefVal() {
            return defVal;
        }
    }

    /**
     * One row per dataset column, whose annotated fields define the table columns. It is rebuilt
     * from the alias, en, ru and type attributes by parseAttrs.
     */
    public static class AttrRecord implements Serializable {

        @MutableTableModelAdv.Column("Поле")
        private String alias;

        /**
         * Only the English and Russian descriptions are marked editable. Alias and type are shown
         * but not marked for editing.
         */
        @MutableTableModelAdv.Column(value = "Английское описание", edit = true)
        private String english;

        @MutableTableModelAdv.Column(value = "Русское описание", edit = true)
        private String russian;

        @MutableTableModelAdv.Column("Тип")
        private String type;

        public AttrRecord(String alias, String english, String russian, String type) {
            this.alias = alias;
            this.english = english;
            this.russian = russian;
            this.type = type;
        }

        public String getAlias() {
            return alias;
        }
        public void setAlias(String alias) {
            this.alias = alias;
        }
        public String getEnglish() {
            return english;
        }
        public void setEnglish(String english) {
            this.english = english;
        }
        public String getRussian() {
            return russian;
        }
        public void setRussian(String russian) {
            this.russian = russian;
        }
        public String getType() {
            return type;
        }
        public void setType(String type) {
            this.type = type;
        }
    }

}
