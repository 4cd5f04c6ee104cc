/*
 * Carries the search filters and results for the document import dialog: a title, number and date
 * used as filters, the fetched Record list, and the index of the chosen record. Each Record wraps
 * a map of string columns, reads a key either plain or with an "ows_" prefix, and splits compound
 * values at SPLIT_STR. The dialog writes the filters, clear drops old results before a new search,
 * and setIndex plus getSelectedRecord resolve the user's choice.
 */
package com.galsavex.wc.procedure.novosibirsk_g.ui;

import com.galsavex.wc.util.format.DateTimeUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.temporal.TemporalAccessor;

public class SedAdmNskImportData implements Serializable {

    /**
     * Marks compound values: getValue keeps the text after the first marker and getId keeps the
     * text before it.
     */
    private static final String SPLIT_STR = ";#";
	
	private String title;
	private String docNumber;
	private TemporalAccessor date;
	private List<Record> recordList;
	private Integer index;

    /**
     * One fetched row, made up of its list names and its column map; all typed getters read
     * through getValue.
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

        public LocalDateTime getDate() {
        	return DateTimeUtil.parseDateTimeDefault(getValue("RegDate"));
        }

        public String getFileRef() {
            return getValue("FileRef");
        }

        /**
         * Returns null when FileRef is absent; otherwise it adds a fixed base address in front of
         * the raw FileRef.
         */
        public String getFullFileRef() {
            String fileRef = getValue("FileRef");
            if (fileRef != null) {
                return "http://docs.portal.example/" + fileRef;
            }
            return null;
        }

        /**
         * Example: with ID "7" and DocGroupLink "12;#Orders", getId reads "7" and
         * getId("DocGroupLink") keeps "12", so the result is "/12/7/".
         */
        public String getFileGroupLink() {
            String id = getId();
            String link = getId("DocGroupLink");
            return "/" + link + "/" + id + "/";
        }

        public Map<String, String> getValues() {
            return values;
        }

        public void setValues(Map<String, String> values) {
            this.values = values;
        }

        /**
         * Example: "5;#Report" gives "Report", and "a;#b;#c" gives "b;#c", because only the first
         * marker splits the value. A value missing under both keys stays null, since
         * StringUtils.contains is false for null.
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
         * Same lookup as getValue but keeps the part before the first marker, so "5;#Report" gives
         * "5".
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

        @Override
        public String toString() {
            return "listName = " + listName + " " + Objects.toString(values);
        }
    }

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
     * Null if no choice was made or no list is loaded; otherwise index must fall within
     * recordList, because List.get throws when it is out of range.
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
	 * Only the number, date and results are reset; title and index keep their values.
	 */
	public void clear() {
		docNumber = null;
		date = null;
        recordList = null;
    }

    @Override
    public String toString() {
        // recordList is left out, so the output stays short however many records are loaded.
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append("docNumber", docNumber)
				.append("title", title)
				.append("date", date)
				.append("index", index)
				.toString();
    }
}
