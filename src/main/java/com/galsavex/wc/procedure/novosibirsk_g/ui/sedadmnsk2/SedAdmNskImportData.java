/*
 * Holds the state for picking an imported document: its title, number and date, a list of Record
 * rows, and the index of the chosen row. Each Record wraps a column-to-value map in which a column
 * may be stored under its own name or with an ows_ prefix. A value may pack an id and a text as
 * id;#text; getValue returns the text part and getId the id part. getSelectedRecord ties index to
 * recordList, and clear resets the document fields and rows.
 */
package com.galsavex.wc.procedure.novosibirsk_g.ui.sedadmnsk2;

import com.galsavex.wc.util.format.DateTimeUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.jetbrains.annotations.Nullable;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.temporal.TemporalAccessor;

public class SedAdmNskImportData implements Serializable {
    
    /**
     * One row: two list names plus raw column values; the typed getters are views over getValue.
     */
    public static class Record implements Serializable {
        
        private String listName;
        
        private String fileListName;
        
        private Map<String, String> values;

        public Record(String listName, String fileListName, Map<String, String> values) {
            this.listName = listName;
            this.fileListName = fileListName;
            this.values = values;
        }
        
        public String getId() {
            return getValue("ID");
        }
        
        public String getListName() {
            return listName;
        }

        public String getFileListName() {
            return fileListName;
        }

        public String getDocNumber() {
            return getValue("RegNumber");
        }
        
        public String getTitle() {
            return getValue("Title");
        }
        
        /**
         * Null when RegDate is missing; otherwise the text after any ;# prefix is handed to
         * DateTimeUtil.
         */
        @Nullable
        public LocalDateTime getDate() {
            String regDate = getValue("RegDate");
            if (regDate == null) {
                return null;
            }
            return DateTimeUtil.parseDateTimeDefault(regDate);
        }
        
        public String getFileRef() {
            return getValue("FileRef");
        }
        
        /**
         * Prefixes the FileRef text part, taken through getValue, with a fixed file-server base;
         * returns null when FileRef is absent.
         */
        public String getFullFileRef() {
            String fileRef = getValue("FileRef");
            if (fileRef != null) {
                return "http://files.example/" + fileRef;
            }
            return null;
        }
        
        /**
         * Builds /group/id/ from the id part of DocGroupLink and the text part of ID. Example:
         * DocGroupLink 7;#Orders and ID 42 give /7/42/.
         */
        public String getFileGroupLink() {
            String id = getId();
            String link =  getId("DocGroupLink");
            return "/" + link +  "/" + id + "/";
        }
        
        
        public Map<String, String> getValues() {
            return values;
        }

        public void setValues(Map<String, String> values) {
            this.values = values;
        }
        
        /**
         * Looks up the plain column name first, then ows_ plus the name. If the value contains ;#,
         * returns what follows the first occurrence. Example: 12;#Orders gives Orders, and a value
         * without ;# is returned as is.
         */
        public String getValue(String column) {
            String value = values.get(column);
            if (value == null) {
                value = values.get("ows_" + column);
            }
            
            if (StringUtils.contains(value, SPLIT_STR)) {
                value = StringUtils.substringAfter(value, SPLIT_STR);
            }
            return value;
        }

        /**
         * Same lookup as getValue, but keeps the part before the first ;#, so 12;#Orders gives 12.
         */
        public String getId(String column) {
            String value = values.get(column);
            if (value == null) {
                value = values.get("ows_" + column);
            }
            if (StringUtils.contains(value, SPLIT_STR)) {
                value = StringUtils.substringBefore(value, SPLIT_STR);
            }
            return value;
        }
        
        public String toString() {
            return "listName = " + listName + " " + Objects.toString(values);
        }
        
    }
    
    /**
     * Separator between id and text in packed column values, used by Record.
     */
    private static final String SPLIT_STR = ";#";
    
    private String title;
    
    private String docNumber;
    
    private TemporalAccessor date;
    
    private List<Record> recordList;
    
    /**
     * Position of the chosen row in recordList, or null when no row is chosen.
     */
    private Integer index;
    
    public SedAdmNskImportData() {
    }

    public SedAdmNskImportData(String title, String docNumber, TemporalAccessor date) {
        this.title = title;
        this.docNumber = docNumber;
        this.date = date;
    }

    public String getDocNumber() {
        return docNumber;
    }

    public void setDocNumber(String docNumber) {
        this.docNumber = docNumber;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public TemporalAccessor getDate() {
        return date;
    }

    public void setDate(TemporalAccessor date) {
        this.date = date;
    }

    public List<Record> getRecordList() {
        return recordList;
    }

    public void setRecordList(List<Record> recordList) {
        this.recordList = recordList;
    }
    
    /**
     * Null unless both index and recordList are set; otherwise the row at index.
     */
    public Record getSelectedRecord() {
        if (index == null) {
            return null;
        }
        if (recordList == null) {
            return null;
        }
        return recordList.get(index);
    }
    
    public void setIndex(Integer index) {
        this.index = index;
    }

    public Integer getIndex() {
        return index;
    }

    /**
     * title and index are kept; only docNumber, date and the rows are reset.
     */
    public void clear() {
        docNumber = null;
        date = null;
        recordList = null;
    }
    
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
            .append("docNumber", docNumber)
            .append("title", title)
            .append("date", date)
            .append("index", index)
            .toString();
    }
}
