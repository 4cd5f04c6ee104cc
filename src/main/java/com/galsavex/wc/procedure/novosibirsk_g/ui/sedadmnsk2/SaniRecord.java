/*
 * Models one import entry (a department, a year, a department sort group and two GUIDs) and
 * provides static helpers over lists of such entries. parse reads SedAdmNskImport XML, where group
 * tags pass year, depart and depSort down as defaults to the element entries nested in them; write
 * emits a flat element list with only depart, year and the two GUIDs. The selection dialog drops
 * incomplete entries with excludeBreakRecords and builds a department-to-year-to-records index
 * with groupByDepartYear. It orders departments from their depSort groups via getDepartSort2group
 * and sortDeparts, and restores an earlier choice with getSaveDepart and getYears. The helpers
 * keep no shared state; each works only on the lists it is given.
 */
package com.galsavex.wc.procedure.novosibirsk_g.ui.sedadmnsk2;

import com.galsavex.wc.util.CollectionUtil;
import com.galsavex.wc.util.HashedMapIgnoreCase;
import com.galsavex.wc.util.XmlUtil;
import com.galsavex.wc.util.xml.XMLEventReaderCloseable;
import com.galsavex.wc.util.xml.XMLStreamWriterCloseable;

import java.io.InputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.collections4.comparators.ReverseComparator;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.jetbrains.annotations.NotNull;

/**
 * Содержит список GUID-ов вида:
 * <element depart="..." year="..." dataGuid="..." fileGuid="..." />
 */
public class SaniRecord implements Serializable {
    
    /**
     * Reversed case-insensitive order, so four-digit years come newest first: 2021, 2023, 2022
     * sort as 2023, 2022, 2021.
     */
    public static final Comparator<String> YEAR_COMPARATOR = new ReverseComparator<>(String.CASE_INSENSITIVE_ORDER);
    
    /**
     * The same reversed case-insensitive order, for department names.
     */
    public static final Comparator<String> DEPART_COMPARATOR = new ReverseComparator<>(String.CASE_INSENSITIVE_ORDER);
    
    /**
     * Pseudo-department key under which groupByDepartYear files every record; sortDeparts places
     * it first and getSaveDepart returns it when a selection spans several departments.
     */
    public static final String ALL_DEPART = "<Все департаменты>";
    
    private String year = null;
    
    private String depart = null;
    
    /**
     * Sort group of the department; null when absent, which getDepSort reports as
     * Integer.MAX_VALUE.
     */
    private Integer depSort = null;
    
    private String dataGuid;
    
    private String fileGuid;
    
    /**
     * Leaves year, depart and depSort null, so excludeBreakRecords drops a record built this way.
     */
    public SaniRecord(String dataGuid, String fileGuid) {
        this.dataGuid = dataGuid;
        this.fileGuid = fileGuid;
    }

    public SaniRecord(String year, String depart, String dataGuid, String fileGuid, Integer depSort) {
        this.year = year;
        this.depart = depart;
        this.dataGuid = dataGuid;
        this.fileGuid = fileGuid;
        this.depSort = depSort;
    }
    
    public String getYear() {
        return year;
    }

    public String getDepart() {
        return depart;
    }

    public String getDataGuid() {
        return dataGuid;
    }

    public String getFileGuid() {
        return fileGuid;
    }
    
    /**
     * A missing group becomes Integer.MAX_VALUE, so all departments without depSort share one
     * group that sorts after every numbered group.
     */
    public int getDepSort() {
        if (depSort == null) {
            return Integer.MAX_VALUE;
        }
        return depSort;
    }
    
    @Override
    public String toString() {
        // depSort is left out of the text form.
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
            .append("year", year)
            .append("depart", depart)
            .append("dataGuid", dataGuid)
            .append("fileGuid", fileGuid)
            .toString();
    }
    
    /**
     * Keeps only records whose four text fields are all set; depSort may be absent. Returns null
     * for null input, and otherwise a new list, leaving the input untouched.
     */
    public static List<SaniRecord> excludeBreakRecords(List<SaniRecord> records) {
        if (records == null) {
            return null;
        }
        List<SaniRecord> recList = new LinkedList<>();
        for (SaniRecord record : records) {
            if (record.getDepart() != null
                    && record.getYear() != null
                    && record.getDataGuid() != null 
                    && record.getFileGuid() != null) {
                recList.add(record);
            }
        }
        return recList;
    }
    
    
    /**
     * Each record is added twice: under its own department and year, and under ALL_DEPART for the
     * same year, so the ALL_DEPART entry exists even for an empty list. Example: records a (A,
     * 2023) and b (B, 2023) give A to {2023: [a]}, B to {2023: [b]} and ALL_DEPART to {2023: [a,
     * b]}.
     */
    public static Map<String, Map<String, List<SaniRecord>>> groupByDepartYear(List<SaniRecord> records) {
        Map<String, Map<String, List<SaniRecord>>> groupMap = new HashedMapIgnoreCase<>();
        // все департаменты
        HashMap<String, List<SaniRecord>> allRecords = new HashMap<>();
        groupMap.put(ALL_DEPART, allRecords);
        for (SaniRecord record : records) {
            Map<String, List<SaniRecord>> map = CollectionUtil.getCollectionData(groupMap, record.getDepart(), HashMap.class);
            CollectionUtil.getList(map, record.getYear()).add(record);
            // все департаменты
            CollectionUtil.getList(allRecords, record.getYear()).add(record);
        }        
        return groupMap;
    }

    /**
     * Inverts the records into a map from sort group to distinct department names; records without
     * depSort fall into the Integer.MAX_VALUE group.
     */
    private static Map<Integer, List<String>> getGroup2departSort(List<SaniRecord> records) {
        Map<Integer, List<String>> departSortMap = new HashMap<Integer, List<String>>();
        for (SaniRecord record : records) {
            List<String> list = CollectionUtil.getList(departSortMap, record.getDepSort());
            CollectionUtil.addValueUnique(list, record.getDepart());
        }
        return departSortMap;
    }
    
    /**
     * Flips the group map into department to group. If one department appears under several
     * groups, the group visited last in HashMap iteration order wins.
     */
    public static Map<String, Integer> getDepartSort2group(List<SaniRecord> records) {
        Map<Integer, List<String>> group2depart = getGroup2departSort(records);
        Map<String, Integer> depart2group = new HashedMapIgnoreCase<>();
        for (Map.Entry<Integer, List<String>> entry : group2depart.entrySet()) {
            Integer group = entry.getKey();
            List<String> departs = entry.getValue();
            for (String depart : departs) {
                depart2group.put(depart, group);
            }
        }
        return depart2group;
    }
    
    /**
     * Returns the department shared by all records, compared ignoring case and keeping the first
     * spelling. Returns ALL_DEPART as soon as two departments differ, and null for an empty list.
     * Example: A, a, A gives A; A, B gives ALL_DEPART.
     */
    public static String getSaveDepart(List<SaniRecord> records) {
        String depart = null;
        for (SaniRecord record : records) {
            if (depart == null) {
                depart = record.getDepart();                
            } else {
                if (!depart.equalsIgnoreCase(record.getDepart())) {
                    // границы департаментов попадает, надо выбрать <все депарартаменты>
                    depart = ALL_DEPART;
                    break;
                }
            }
        }
        return depart;
    }
    
    /**
     * Both public entry points close the reader through try-with-resources once the shared parse
     * returns.
     */
    public static List<SaniRecord> parse(String data) throws XMLStreamException {
        try (XMLEventReaderCloseable reader = XmlUtil.newReader(data)) {
            return parse(reader);
        }
    }

    public static List<SaniRecord> parse(InputStream is) throws XMLStreamException {
        try (XMLEventReaderCloseable reader = XmlUtil.newReader(is)) {
            return parse(reader);
        }
    }

    /**
     * Scans the whole stream and parses each SedAdmNskImport element it finds, starting with no
     * inherited defaults; events outside such elements are ignored.
     */
    @NotNull
    private static List<SaniRecord> parse(XMLEventReaderCloseable reader) throws XMLStreamException {
        List<SaniRecord> records = new LinkedList<>();
        while (reader.hasNext()) {
            XMLEvent event = reader.nextEvent();
            if (XmlUtil.isStartElement(event, "SedAdmNskImport")) {
                parseElements(records, reader, event, null, null, null);
            }
        }
        return records;
    }

    /**
     * Reads events until the end of startEvent. An element tag yields one record; a group tag
     * recurses with its own attributes, each falling back to the enclosing default. Example: group
     * year=2022 depart=A holding element dataGuid=g1 fileGuid=f1 gives the record (2022, A, g1,
     * f1). Other tags are skipped, but element tags inside them are still read at this level.
     */
    private static void parseElements(List<SaniRecord> records, XMLEventReaderCloseable reader, XMLEvent startEvent,
                                      String defYear, String defDepart, String defDepSort) throws XMLStreamException {
        while (reader.hasNext()) {
            XMLEvent event = reader.nextEvent();
            if (XmlUtil.isEndElement(event, startEvent)) {
                break;
            }
            if (XmlUtil.isStartElement(event, "element")) {
                // Objects.toString returns the inherited default only when the attribute is
                // missing and the value is null.
                String year = Objects.toString(XmlUtil.getAttrValByName(event, "year"), defYear);
                String depart = Objects.toString(XmlUtil.getAttrValByName(event, "depart"), defDepart);
                String depSort = Objects.toString(XmlUtil.getAttrValByName(event, "depSort"), defDepSort);
                String dataGuid = XmlUtil.getAttrValByName(event, "dataGuid");
                String fileGuid = XmlUtil.getAttrValByName(event, "fileGuid");
                records.add(new SaniRecord(year, depart, dataGuid, fileGuid, XmlUtil.parseInt(depSort)));
            } else if (XmlUtil.isStartElement(event, "group")) {
                String year = Objects.toString(XmlUtil.getAttrValByName(event, "year"), defYear);
                String depart = Objects.toString(XmlUtil.getAttrValByName(event, "depart"), defDepart);
                String depSort = Objects.toString(XmlUtil.getAttrValByName(event, "depSort"), defDepSort);
                parseElements(records, reader, event, year, depart, depSort);
            } 
        }
    }
    
    /**
     * Distinct years, newest first via sortYears.
     */
    public static List<String> getYears(Collection<SaniRecord> records) {
        Set<String> years = new HashSet<>();
        for (SaniRecord record : records) {
            years.add(record.getYear());
        }
        return sortYears(years);
    }

    /**
     * Returns a new list of the given years, ordered by YEAR_COMPARATOR.
     */
    @NotNull
    public static List<String> sortYears(Set<String> years) {
        List<String> yearList = new LinkedList<>(years);
        Collections.sort(yearList, YEAR_COMPARATOR);
        return yearList;
    }
    
    /**
     * Orders ALL_DEPART first, then by sort group ascending, then by name ignoring case;
     * departments missing from sortMap count as Integer.MAX_VALUE. Example: sortMap {B:1, A:2} and
     * the set {C, A, ALL_DEPART, B} give ALL_DEPART, B, A, C.
     */
    @NotNull
    public static List<String> sortDeparts(Set<String> departs, Map<String, Integer> sortMap) {
        List<String> departList = new LinkedList<>(departs);
        Collections.sort(departList, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                Integer group1 = getGroup(o1, sortMap);
                Integer group2 = getGroup(o2, sortMap);
                // Integer.compare is used because subtracting MIN_VALUE from MAX_VALUE would
                // overflow.
                int compare = Integer.compare(group1, group2);
                if (compare == 0) {
                    compare = String.CASE_INSENSITIVE_ORDER.compare(o1, o2);
                }
                return compare;
            }
            
            protected Integer getGroup(String depart, Map<String, Integer> sortMap) {
                if (ALL_DEPART.equals(depart)) {
                    return Integer.MIN_VALUE;
                }
                return ObjectUtils.defaultIfNull(sortMap.get(depart), Integer.MAX_VALUE);
            }
            
        });
        return departList;
    }

    
    /**
     * Distinct departments in natural, case-sensitive String order, unlike the group-based
     * sortDeparts.
     */
    public static List<String> getDeparts(Collection<SaniRecord> records) {
        Set<String> departs = new HashSet<>();
        for (SaniRecord record : records) {
            departs.add(record.getDepart());
        }
        List<String> departList = new LinkedList<>(departs);
        Collections.sort(departList);
        return departList;
    }
    
    /**
     * Keeps records whose department matches exactly, case included, and whose year is in years,
     * preserving the input order.
     */
    public static List<SaniRecord> filter(List<SaniRecord> records, String depart, List<String> years) {
        List<SaniRecord> filteredList = new LinkedList<>();
        for (SaniRecord record : records) {
            if (depart.equals(record.getDepart()) && years.contains(record.getYear())) {
                filteredList.add(record);
            }
        }
        return filteredList;
    }
    
    /**
     * Writes one element per record, in list order, under a single SedAdmNskImport root. depSort
     * and grouping are not written, so parsing the result yields records whose getDepSort is
     * Integer.MAX_VALUE.
     */
    public static String write(List<SaniRecord> records) throws XMLStreamException {
        StringWriter sw = new StringWriter();
        try (XMLStreamWriterCloseable writer = XmlUtil.newWriter(sw)) {
            writer.writeStartDocument();
            writer.writeStartElement("SedAdmNskImport");
            for (SaniRecord record : records) {
                writer.writeStartElement("element");
                writer.writeAttribute("depart", record.getDepart());
                writer.writeAttribute("year", String.valueOf(record.getYear()));
                writer.writeAttribute("dataGuid", record.getDataGuid());
                writer.writeAttribute("fileGuid", record.getFileGuid());
                writer.writeEndElement();
            }
            writer.writeEndElement();
            writer.writeEndDocument();
        }
        return sw.toString();
    }

    /**
     * Debug driver: parses an XML resource from the classpath and prints each department's year
     * groups and their records.
     */
    public static void main(String[] args) throws Exception {
        try (InputStream is = SaniRecord.class.getResourceAsStream("/com/galsavex/wc/procedure/novosibirsk_g/sedadmnsk2/SedAdmNskImport.xml")) {
            List<SaniRecord> records = parse(is);
            Map<String, Map<String, List<SaniRecord>>> groupMap = groupByDepartYear(records);
            for (Map.Entry<String, Map<String, List<SaniRecord>>> entry : groupMap.entrySet()) {
                System.out.println();
                System.out.println("=== " + entry.getKey() + " ===");
                Map<String, List<SaniRecord>>  map = entry.getValue();
                for (Map.Entry<String, List<SaniRecord>> entry2 : map.entrySet()) {
                    System.out.println(entry2.getKey());
                    for (SaniRecord record: entry2.getValue()) {
                        System.out.println(record);
                    }
                }
            }
        }
    }
    
}
